/*
 * Turns notification button broadcasts into calls on a NotificationActionListener, choosing the
 * call from the action extra that MyNotification put in each button's intent. The two-argument
 * constructor registers the instance with the service as not exported, and onDestroy undoes that.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public class NotificationActionReceiver extends BroadcastReceiver {
    /**
     * Static, so an instance made through the no-argument constructor still reaches the listener
     * set by the registering one; onDestroy clears it for all instances.
     */
    private static NotificationActionListener listener;
    private Service service;

    public NotificationActionReceiver(Service service, NotificationActionListener listener) {
        this.listener = listener;
        this.service = service;
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyNotification.getBroadcastAction());
        ContextCompat.registerReceiver(service, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Leaves service null, so onDestroy may only be called on an instance built with the other
     * constructor.
     */
    public NotificationActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            if (MyNotification.getBroadcastAction().equals(intent.getAction())) {
               String action = intent.getStringExtra(MyNotification.ACTION);
                // A missing extra or an unknown action is ignored.
                if (action == null) return;
                switch (action) {
                    case MyNotification.STOP_ALARMS:
                        listener.onReceiveStopAlarmAction();
                        break;
                    case MyNotification.STOP_APP:
                        listener.onReceiveStopAppAction();
                        break;
                    case MyNotification.CLEAR_ENDED:
                        listener.onReceiveClearEndedAction();
                        break;
                }
            }
        }
    }

    public void onDestroy() {
        listener = null;
        service.unregisterReceiver(this);
    }

    public interface NotificationActionListener {
        void onReceiveStopAlarmAction();

        void onReceiveStopAppAction();

        void onReceiveClearEndedAction();
    }

}
