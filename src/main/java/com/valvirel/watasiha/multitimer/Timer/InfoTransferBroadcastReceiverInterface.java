/*
 * Callback given the type string of a fired timer alarm.
 */
package com.valvirel.watasiha.multitimer.Timer;

import java.util.EventListener;

public interface InfoTransferBroadcastReceiverInterface extends EventListener {
    void wakeupAlarm(String message);
}
