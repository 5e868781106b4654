/*
 * Forwards alarm broadcasts that carry MyTimer's finish action to one listener, passing on the
 * intent type that names the timer that fired.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InfoTransferBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so the receiver instance the system creates for a broadcast sees the listener set
     * through any other instance.
     */
    private static InfoTransferBroadcastReceiverInterface listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && intent.getAction().equals(MyTimer.getBroadCastAction())) {
            listener.wakeupAlarm(intent.getType());
        }
    }

    public void setListener(InfoTransferBroadcastReceiverInterface listener) {
        this.listener = listener;
    }

    public void removeListener(){
        this.listener = null;
    }

}
