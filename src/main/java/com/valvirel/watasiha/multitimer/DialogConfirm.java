/*
 * Wraps an AlertDialog with a title, a message and two labeled buttons. The positive button runs
 * the ClickListener callback and then dismisses; the negative button only dismisses, so the caller
 * is never told about a cancel.
 */
package com.valvirel.watasiha.multitimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogConfirm {
    private Context context;
    private String title;
    private String message;
    private ClickListener clickListener;
    private String positiveButtonLabel;
    private String negativeButtonLabel;

    public DialogConfirm(Context context, String title, String message, String positiveButtonLabel, String negativeButtonLabel, ClickListener clickListener) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveButtonLabel = positiveButtonLabel;
        this.negativeButtonLabel = negativeButtonLabel;
        this.clickListener = clickListener;
    }

    /**
     * Each call builds a new dialog from the stored fields, so one DialogConfirm can be shown more
     * than once.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickListener.OnPositiveButtonClick();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    public interface ClickListener {
        void OnPositiveButtonClick();
    }


}
