/*
 * Shows a full-width dialog pinned to the bottom of the screen that nudges one timer's remaining
 * time up or down. Each preset button adds or subtracts its own label's number in seconds or
 * minutes, as chosen in two radio groups, and writes the clamped result back through set on the
 * timer. The header shows the timer's label in the timer's own text and background colors.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.Timer.MyTimer;
import com.valvirel.watasiha.multitimer.Timer.TimerValues;

public class DialogUpdateRemainingTime
{
    protected Dialog dialog;
    private MyTimer myTimer;

    public DialogUpdateRemainingTime(final Main2Activity activity, MyTimer timer)
    {
        this.dialog = new Dialog(activity);

        this.dialog.setContentView(R.layout.dialog_update_remaining_time);

        this.setListener();

        this.myTimer = timer;
        this.setTimerInfo();

        // Stretches the window to the full display width in pixels and anchors it to the bottom
        // edge.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;

        dialog.getWindow().setAttributes(lp);

        // Dialog が閉じられた場合は何もしない
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void setTimerInfo()
    {
        TimerValues timerValues = this.myTimer.getTimerValues();
        TextView timerInfo = this.dialog.findViewById(R.id.timerInfo);
        timerInfo.setText(timerValues.getLabel());
        timerInfo.setTextColor(timerValues.getTextColor());
        timerInfo.setBackgroundColor(timerValues.getBgColor());
    }

    private void setListener()
    {
        int ids[] = {R.id.v1, R.id.v3, R.id.v5, R.id.v10, R.id.v30};
        for(int i = 0; i < ids.length; i++)
        {
            dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Adjustments are applied only while more than one second remains; at 1000 ms
                    // or less the click closes the dialog instead.
                    if(DialogUpdateRemainingTime.this.myTimer.getRemainingTime() > 1000)
                    {
                        DialogUpdateRemainingTime.this.setTime(view);
                    }
                    else // 残り1秒以下なら、ダイアログを抜ける
                    {
                        DialogUpdateRemainingTime.this.dialog.dismiss();
                    }
                }
            });
        }
    }

    private void setTime(View view)
    {
        String unit = getSelectedUnit();
        String operation = getSelectedOperation();
        // The amount comes from the pressed button's own text, so each of these buttons must show
        // a plain integer or parseInt throws.
        int value = Integer.parseInt(((Button)view).getText().toString());
        if(operation.equals("-")) value *= -1;
        int mul = unit.equals("m") ? 60000 : 1000;
        // Example: 2 minutes left (120000), minus and minute selected, button 5: 120000 + (-5 ×
        // 60000) = -180000, which the lower bound then lifts to 1000.
        long newValue = this.myTimer.getRemainingTime() + value * mul;
        // The result is kept between 1000 ms and 35999000 ms, which is 9:59:59.
        if(newValue > 35999000L) {newValue = 35999000L;}
        if(newValue < 1000L) {newValue = 1000L;}
        this.myTimer.set(newValue);
    }

    private String getSelectedUnit()
    {
        RadioGroup unitRadioGroup = this.dialog.findViewById(R.id.unit);
        int selectedUnitId = unitRadioGroup.getCheckedRadioButtonId();
        // Anything other than the minute button being checked, including no selection, counts as
        // seconds.
        return selectedUnitId == R.id.minute ? "m" : "s";
    }

    private String getSelectedOperation()
    {
        RadioGroup operationRadioGroup = this.dialog.findViewById(R.id.operation);
        int selectedOperationId = operationRadioGroup.getCheckedRadioButtonId();
        // Any state other than plus being checked, including none checked, subtracts.
        return selectedOperationId == R.id.plus ? "+" : "-";
    }

    public void show()
    {
        dialog.show();
    }
}
