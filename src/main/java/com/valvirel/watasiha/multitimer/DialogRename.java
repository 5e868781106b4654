/*
 * Shows a dialog without a title, holding a text field prefilled with a name. OK hands the field's
 * text to the OKButtonClicked callback and closes the dialog, while cancel only closes it.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class DialogRename {

    private Dialog dialog;
    private String currentName;

    public DialogRename(Activity activity, String currentName, final OKButtonClicked okButtonClicked) {
        this.currentName = currentName;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = dialog.findViewById(R.id.name);
                String str = editText.getText().toString();
                // The callback runs before dismiss and receives whatever was typed, including an
                // empty string.
                okButtonClicked.execute(str);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The field is reset to currentName on each show, so text typed before a cancel does not carry
     * into the next showing.
     */
    public void show() {
        EditText editText = dialog.findViewById(R.id.name);
        editText.setText(currentName);
        dialog.show();
    }

    /**
     * This single-string callback is also reused by DialogSelectAlarmRingingDuration.
     */
    public interface OKButtonClicked {
        public void execute(String string);
    }
}
