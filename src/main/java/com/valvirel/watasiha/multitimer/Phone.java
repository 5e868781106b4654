/*
 * Tracks the phone's call state through a PhoneStateListener, which the constructor registers and
 * stopListening removes. The static idle flag is read through isIdle. Any state other than idle
 * also asks the TimerService to stop its alarms.
 */
package com.valvirel.watasiha.multitimer;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.valvirel.watasiha.multitimer.Timer.TimerService;

public class Phone {

    /**
     * Static, so isIdle answers without an instance; it is true until the listener reports a
     * state.
     */
    private static boolean idle = true;
    private TimerService timerService;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {

            if (state == TelephonyManager.CALL_STATE_IDLE) {
                idle = true;
            } else {
                // A ringing phone and an active call both count as not idle.
                idle = false;
                timerService.stopAlarms();
            }

        }
    };

    public Phone(TimerService timerService){
        TelephonyManager telephonyManager = (TelephonyManager) timerService.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        this.timerService = timerService;
    }

    public void stopListening(){
        TelephonyManager telephonyManager = (TelephonyManager) timerService.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public static boolean isIdle(){
        return idle;
    }
}
