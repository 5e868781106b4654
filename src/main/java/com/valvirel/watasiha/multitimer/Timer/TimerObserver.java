/*
 * Callbacks a timer sends its listeners: remaining time on each tick, lifecycle changes, service
 * destruction, and registration with a State and a time.
 */
package com.valvirel.watasiha.multitimer.Timer;

public interface TimerObserver {
    public void onTick(long timeLeftInMillis);
    public void onStart();
    public void onPause();
    public void onResume();
    public void onRepeat();
    public void onReset();
    public void onFinish();
    public void onServiceDestroy();
    public void onRegistered(State state, long timeInMillis);
}
