/*
 * Builds a title-less dialog that shows a folder's name and asks how many loops to run. show
 * pre-fills the count, OK hands the parsed count to the caller's callback and then closes, and
 * cancel only closes.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class DialogStartSequentialTimer
{
    private Dialog dialog;

    public DialogStartSequentialTimer(Activity activity, String folderName, final OKButtonClicked okButtonClicked)
    {
        // The dialog and its listeners are built once here, so show can be called again on the
        // same instance with a fresh initial count.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_start_sequential_timer);

        ((TextView)dialog.findViewById(R.id.folderName)).setText(folderName);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EditText loopNumView = dialog.findViewById(R.id.loop_num);
                int loopNum = mUtil.getIntValue(loopNumView, 1);
                // The callback runs before dismiss, so it sees the count while the dialog is still
                // open; cancel never invokes it.
                okButtonClicked.execute(loopNum);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    public void show(int initialLoopNum)
    {
        EditText loopNumView = dialog.findViewById(R.id.loop_num);
        // The text field is overwritten on every show, so a count typed earlier and then cancelled
        // does not carry over.
        loopNumView.setText(initialLoopNum + "");
        loopNumView.setSelection(loopNumView.getText().toString().length()); // カーソルを末尾に移動
        dialog.show();
    }

    public interface OKButtonClicked
    {
        void execute(int loopNum);
    }
}
