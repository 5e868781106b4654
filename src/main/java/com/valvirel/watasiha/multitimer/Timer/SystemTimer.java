/*
 * Keeps one process-wide one-second ticker and fans each tick out to a list of registered
 * observers. The constructor starts a java.util.Timer whose task posts a Runnable to an Android
 * Handler every 1000 ms, so onTick runs on the looper of the thread that first called getInstance.
 * That onTick calls each observer in list order. TimerViewTemplate observers can be taken out and
 * handed to the caller (clearTemplateViews), or parked in a second list (evacuateTemplateViews)
 * and later put back (restoreTemplateViews). stop cancels the timer and pending posts, releases
 * ServiceKillerPreventer observers, empties the list and drops the instance, so the next
 * getInstance starts a fresh ticker.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SystemTimer {

    // singleton elements
    public static SystemTimer instance;

    // UI handlers
    private Runnable handlerMessage = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    // timer
    private ArrayList<SystemTimerObserver> observers = new ArrayList<>();
    /**
     * Holds TimerViewTemplate observers taken out by evacuateTemplateViews; they get no ticks
     * until restoreTemplateViews moves them back.
     */
    private ArrayList<SystemTimerObserver> evacuatedTemplateViews = new ArrayList<>();

    private Handler handler;
    private Timer timer;

    // singleton
    public static SystemTimer getInstance(){
        // The instance is created lazily and is set back to null by stop, so a call after stop
        // builds a new Handler and Timer.
        if(instance == null){
            instance = new SystemTimer();
        }
        return instance;
    }

    private SystemTimer(){
        this.handler = new Handler();
        this.timer = new Timer();
        // A delay of 0 makes the first tick fire at once, then every 1000 ms on the Timer's own
        // background thread.
        this.timer.schedule(getTimerTask(), 0, 1000);
    }

    public void addObserver(SystemTimerObserver observer){
        // Duplicate adds are ignored, so an observer gets at most one onTick per tick.
        if(!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(SystemTimerObserver observer){
        observers.remove(observer);
    }

    /**
     * Unlike evacuateTemplateViews, the removed views are returned to the caller and not kept
     * here, so restoreTemplateViews cannot bring them back.
     */
    public ArrayList<TimerViewTemplate> clearTemplateViews(){
        ArrayList<TimerViewTemplate> ret = new ArrayList<>();
        for(SystemTimerObserver observer : observers){
            if(observer instanceof TimerViewTemplate){
                ret.add((TimerViewTemplate) observer);
            }
        }
        observers.removeAll(ret);
        return ret;
    }

    public void clearEndedViews(){
        ArrayList<SystemTimerObserver> tmp = new ArrayList<>();
        for(SystemTimerObserver observer : observers){
            if(observer instanceof TimerViewEnded){
                tmp.add(observer);
            }
        }

        observers.removeAll(tmp);
    }

    // Getting method
    public ArrayList<TimerViewTemplate> getTemplateViews(){
        ArrayList<TimerViewTemplate> ret = new ArrayList<>();
        for(SystemTimerObserver observer : observers){
            if(observer instanceof TimerViewTemplate){
                ret.add((TimerViewTemplate) observer);
            }
        }
        return ret;
    }

    // Discrimination method
    private boolean isObserversContainTemplateView(){
        for(SystemTimerObserver observer : observers){
            if(observer instanceof TimerViewTemplate){
                return true;
            }
        }
        return false;
    }


    // Evacuation methods
    public void restoreTemplateViews(){
        // Parked views come back only when no template view is currently registered; otherwise
        // they stay parked and the list is left as is.
        if(!isObserversContainTemplateView()){
            observers.addAll(evacuatedTemplateViews);
            evacuatedTemplateViews.clear();
        }
    }

    public void evacuateTemplateViews(){
        for(SystemTimerObserver observer : observers){
            if(observer instanceof TimerViewTemplate){
                evacuatedTemplateViews.add(observer);
            }
        }

        observers.removeAll(evacuatedTemplateViews);

    }

    // ticking method
    private TimerTask getTimerTask(){
        return new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer thread; posting hands the tick to the handler's
                // thread, where the observer list is walked.
                handler.post(handlerMessage);
            }
        };
    }

    private void cancelTicking(){
        if(timer != null){
            timer.cancel();
            timer.purge();
            // Cancelling the timer stops future posts, and removeCallbacks drops ticks already
            // posted but not yet run.
            handler.removeCallbacks(handlerMessage);
        }
    }

    private void onTick(){
        // Observers should not add or remove observers from inside onTick, because the ArrayList
        // iterator used here is fail-fast and would throw ConcurrentModificationException.
        for(SystemTimerObserver observer : observers){
            observer.onTick();
        }
        Log.e(getClass().getName(), "onTick " + observers.size());
    }

    void stop(){
        cancelTicking();

        // release the preventers before the observers are dropped
        for(SystemTimerObserver observer : observers){
            if(observer instanceof ServiceKillerPreventer){
                ((ServiceKillerPreventer)observer).release();
            }
        }

        observers.clear();
        // Clearing the static reference is what lets getInstance start over after stop.
        instance = null;

    }

    // Interface
    public interface SystemTimerObserver{
        /**
         * Called once per tick on the handler's thread, with no arguments; observers keep their
         * own time.
         */
        void onTick();
    }

}
