/*
 * Wraps one AlarmManager alarm that broadcasts to InfoTransferBroadcastReceiver with a given
 * action and type. init must run before set, setRepeating or cancel, because they all use the
 * manager and PendingIntent it creates; isManagerNull lets callers check for that.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Alarm {
    private AlarmManager alarmManager;
    private PendingIntent sender;

    public void init(Service service,String action,String type) {
        Intent intent = new Intent(service, InfoTransferBroadcastReceiver.class);
        intent.setAction(action);
        intent.setType(type);
        // Request code 0 is shared by every timer, but the intent type takes part in Intent
        // equality, so each distinct type gets its own PendingIntent.
        sender = PendingIntent.getBroadcast(service, 0, intent, 0);
        alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
    }

    public void set(long wakeupTime) {
        // From API 23 setAlarmClock fires exactly even in Doze; API 19 to 22 uses setExact; below
        // 19 plain set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(wakeupTime, null), sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, wakeupTime, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, wakeupTime, sender);
        }
    }

    void setRepeating(long interval){
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),interval, sender);
    }

    public void cancel(){
        alarmManager.cancel(sender);
    }

    boolean isManagerNull(){
        return alarmManager == null;
    }
}
