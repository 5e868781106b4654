/*
 * Runs one step of a sequence: when it finishes it takes the next TimerValues from the shared
 * SequentialTimerValues and asks the service to start and show it.
 */
package com.valvirel.watasiha.multitimer.Timer;

public class LinkedTimer extends MyTimer{
    private SequentialTimerValues sequentialTimerValues;
    private TimerValues next;

    LinkedTimer(TimerValues timerValues) {
        super(timerValues);
    }

    void setSequentialTimerValues(SequentialTimerValues sequentialTimerValues){
        this.sequentialTimerValues = sequentialTimerValues;
    }

    @Override
    public void finished(){
        // Read before super.finished, so observers notified there can already see getNext;
        // setSequentialTimerValues must have been called first.
        next = sequentialTimerValues.next();
        super.finished();
        if(next != null)timerService.makeView(timerService.start(next,sequentialTimerValues));
    }

    TimerValues getNext() {
        return next;
    }

    String getProgress() {
        return sequentialTimerValues.getProgress();
    }

    String getFolder(){
        return sequentialTimerValues.getFolder();
    }
}
