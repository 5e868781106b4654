/*
 * Shows a title-less dialog for editing a memo. show puts the memo given at construction into the
 * text field, OK passes the field's text to the callback and closes, and cancel just closes.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class DialogEditMemo {
    private Dialog dialog;
    private String currentMemo;

    public DialogEditMemo(Activity activity, String currentMemo, final Callback callback) {
        this.currentMemo = currentMemo;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_memo);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String memo = ((EditText) dialog.findViewById(R.id.memo)).getText().toString();
                callback.onOKClick(memo);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The field is reset from currentMemo on every show, so text left behind after a cancel does
     * not carry over to the next showing.
     */
    public void show() {
        ((EditText) dialog.findViewById(R.id.memo)).setText(currentMemo);
        dialog.show();
    }

    public interface Callback {
        void onOKClick(String memo);
    }
}
