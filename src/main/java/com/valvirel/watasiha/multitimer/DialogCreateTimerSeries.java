/*
 * Collects a label, loop count, first duration, difference and quantity for a series of timers in
 * a title-less dialog, and passes them to the caller's OKButtonClicked when OK is pressed. Both
 * duration fields are multiplied by 1000, and the quantity is capped at the limit given to the
 * constructor. Any exception while reading the fields or running the callback is caught and
 * ignored.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class DialogCreateTimerSeries {
    private Main2Activity activity;
    private Dialog dialog;
    private int quantityLimit;

    public DialogCreateTimerSeries(final Main2Activity activity, final int quantityLimit, final OKButtonClicked okButtonClicked) {
        this.activity = activity;
        this.quantityLimit = quantityLimit;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_timer_series);
        ((TextView)dialog.findViewById(R.id.quantityLabel)).setText(activity.getString(R.string.quantityLimit, quantityLimit));
        mUtil.setDialogWidth(dialog, 0.8);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String label;
                int loopNum;
                long first_duration;
                long difference;
                int quantity;
                label = ((EditText)dialog.findViewById(R.id.label)).getText().toString();
                try {
                    loopNum = getValue(R.id.loop_num);
                    // The entered number is scaled by 1000 before it is passed on, e.g. 90 becomes
                    // 90000.
                    first_duration = getValue(R.id.first)*1000;
                    difference = getValue(R.id.difference)*1000;
                    quantity = getValue(R.id.quantity);
                    // A larger quantity is clamped rather than rejected, e.g. a limit of 10 and an
                    // entry of 25 yields 10.
                    if(quantity > quantityLimit){
                        quantity = quantityLimit;
                    }
                    okButtonClicked.execute(label, loopNum, first_duration, difference, quantity);
                } catch (Exception e) {
                }
                // This runs after the try block whether it succeeded or not, so a failure still
                // closes the dialog and shows no error.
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
     * Reads the numeric field with the given id through mUtil.getIntValue, passing 1 as its second
     * argument.
     */
    private int getValue(int id){
        EditText editText = dialog.findViewById(id);
        return mUtil.getIntValue(editText, 1);
    }

    public void show(){
        dialog.show();
    }


    public interface OKButtonClicked {
        void execute(String label, int loopNum, long first_duration, long difference, int quantity);
    }

}
