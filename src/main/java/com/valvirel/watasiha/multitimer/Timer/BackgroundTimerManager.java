/*
 * Fixes the order of timer persistence steps for three events: service unbind, service bind or
 * rebind, and a received alarm. Every step method here has an empty body, so only the call order
 * is defined.
 */
package com.valvirel.watasiha.multitimer.Timer;

public class BackgroundTimerManager {
    void onServiceUnbind(){
        evacuateRunningAndEndedTimersToDB();
        instantiateAroundNextFinishTime();
    }

    void onServiceBindOrRebind(){
        destroyAllTimerInstance();
        //restoring from DB
        restoreTimersFromDB();
    }

    void onReceiveAlarm(){
        destroyAllTimerInstance();
        updateTimerStateInDB();
        instantiateAroundNextFinishTime();
    }

    private void destroyAllTimerInstance(){
    }

    private void evacuateRunningAndEndedTimersToDB(){
    }

    private void updateTimerStateInDB(){

    }

    private void restoreTimersFromDB(){
    }

    private void instantiateAroundNextFinishTime(){
    }
}
