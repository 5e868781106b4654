/*
 * Reuses the timer edit dialog for the stored default timer: values are loaded from and saved to
 * the default row through DBTimers, and nothing on screen is repainted on OK.
 */
package com.valvirel.watasiha.multitimer;

import com.valvirel.watasiha.multitimer.Timer.TimerValues;
import com.valvirel.watasiha.multitimer.database.DBTimers;

public class DialogEditDefaultTimer extends DialogEditTimer {


    public DialogEditDefaultTimer(Main2Activity activity) {
        super(activity);
    }

    @Override
    protected TimerValues getTemp() {
        return new DBTimers(getContext()).selectDefault();
    }

    @Override
    protected void updateView() {
    }

    @Override
    protected void updateDb(TimerValues values) {
        new DBTimers(getContext()).updateDefault(values);
    }

}
