/*
 * Counts one timer down for the service: an exact system alarm marks the real end, while a
 * java.util.Timer posts ticks through a Handler so observers get the rounded remaining time once a
 * second. All timing hangs on finishing_time_ms, an absolute wall-clock time that start, repeat,
 * set and resume move and that pause freezes through paused_time_ms. When the alarm broadcast
 * reaches receiveIfMyAlarm, the loop count grows and the timer either repeats or finishes.
 * initTimerService must be called before any state change, since those use the service and the
 * alarm.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.valvirel.watasiha.multitimer.Main2Activity;
import com.valvirel.watasiha.multitimer.MyMediaPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class MyTimer {
    /**
     * Every tenth tick the schedule is realigned to the finishing time, so drift from repeated
     * scheduling does not build up.
     */
    private static final int untilCorrect = 10;
    /**
     * Zero marks that no finishing time is set yet; see setFinishingTime.
     */
    private static final int FINISHING_TIME_INITIAL_VALUE = 0;
    private Handler handler;
    protected TimerService timerService;
    private Timer timer;
    private int INTERVAL_MS = 1000;
    private long finishing_time_ms, paused_time_ms, latest_ticked_time_ms;
    private State state = State.IDLE;
    private Alarm alarm = new Alarm();
    private TimerValues timerValues;
    private ArrayList<TimerObserver> observers;
    private int count = 0;

    /**
     * Volatile because initTimerService may create the player on another thread.
     */
    private volatile MyMediaPlayer ringtonePlayer;

    public MyTimer(TimerValues timerValues) {
        this.timerValues = timerValues;
        handler = new Handler();
        initFinishingTime();
        observers = new ArrayList<>();
    }

    private Runnable handlerMessage = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public void initTimerService(TimerService timerService){
        this.timerService = timerService;
        // toString() becomes the alarm intent's type, which isMyAlarm later compares to find the
        // timer an alarm belongs to.
        alarm.init(timerService,getBroadCastAction(),toString());
        // For durations over 3 s the player is built on a background thread; shorter timers build
        // it before this returns.
        if(timerValues.getDuration_ms() > 3000)new Thread(new Runnable() {
            @Override
            public void run() {
                createRingtoneIfNull();
            }
        }).start();
        else createRingtoneIfNull();
    }

    public int getId() {
        return timerValues.getId();
    }

    public void removeTimerView() {
        // Removing through the iterator avoids a ConcurrentModificationException while scanning.
        Iterator<TimerObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof TimerViewRunning) {
                iterator.remove();
            }
        }
    }

    private boolean isMyAlarm(String type) {
        return toString().equals(type);
    }

    /**
     * Returns this when the alarm was for this timer and has been handled, and null otherwise, so
     * callers can probe each timer in turn.
     */
    MyTimer receiveIfMyAlarm(String type) {
        if (isMyAlarm(type)) {
            onReceiveAlarm();
            return this;
        } else return null;
    }

    public void addObserver(TimerObserver observer) {
        if(!observers.contains(observer)) {
            // A new observer at once gets the current state and remaining time; adding one already
            // present does nothing.
            observers.add(observer);
            observer.onRegistered(state,getRemainingTime());

        }
    }

    public void removeObserver(TimerObserver observer) {
        observers.remove(observer);
    }

    private void initFinishingTime() {
        finishing_time_ms = FINISHING_TIME_INITIAL_VALUE;
    }

    public void start() {
        timerValues.setStartedTime(System.currentTimeMillis());
        state = State.COUNTING;
        // After construction or reset the finishing time is zero, so this counts the duration from
        // now.
        setFinishingTime(getDuration_ms());
        setAlarm(finishing_time_ms);
        startCountingDown(0);
        for (TimerObserver observer : observers) observer.onStart();
        timerService.updateNotification("");
    }

    private void repeat() {
        state = State.COUNTING;
        setFinishingTime(getDuration_ms());
        setAlarm(finishing_time_ms);
        startCountingDown(0);
        for (TimerObserver observer : observers) observer.onRepeat();
    }

    /**
     * At zero it counts from now; otherwise it adds to the previous end, so repeated rounds chain
     * without the alarm's delivery delay. Example: an end of 60 000 and a duration of 5 000 give a
     * next end of 65 000, however late the alarm came.
     */
    private void setFinishingTime(long timeFromNowMs) {
        if (finishing_time_ms == FINISHING_TIME_INITIAL_VALUE) {
            finishing_time_ms = System.currentTimeMillis() + timeFromNowMs;
        } else {
            finishing_time_ms += timeFromNowMs;
        }
    }

    public void set(long timeMs) {
        // Clears the finishing time, so timeMs counts from now. Only the current round changes:
        // the loop count stays.
        initFinishingTime();
        pauseSound();
        state = State.COUNTING;
        setFinishingTime(timeMs);
        setAlarm(finishing_time_ms);
        startCountingDown(0);
        for (TimerObserver observer : observers) observer.onStart();
        timerService.updateNotification("");
    }

    private void setAlarm(long targetTime) {
        alarm.set(targetTime);
    }

    private void startCountingDown(long delayMs) {
        cancelTicking();
        timer = new Timer();
        // Ticks run every INTERVAL_MS after delayMs; the old timer is cancelled first so only one
        // schedule is active.
        timer.schedule(getTimerTask(), delayMs, INTERVAL_MS);
    }

    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the tick is handed to the Handler's looper thread,
                // where observers are called.
                handler.post(handlerMessage);
            }
        };
    }

    void cancelTicking() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Also drops a tick already posted but not yet run.
            handler.removeCallbacks(handlerMessage);
        }
    }

    private void onTick() {
        latest_ticked_time_ms = System.currentTimeMillis();
        // count starts at 0, so the first tick realigns; resetting to 0 and then incrementing
        // spaces later realignments ten ticks apart.
        if (count % untilCorrect == 0) {
            correctTime();
            count = 0;
        }
        count++;

        for (TimerObserver observer : observers) {
            observer.onTick(getRemainingTime());
        }
    }

    private void correctTime() {
        startCountingDown(getDurationUntilNextTickForCorrect());
    }

    /**
     * Example: with 4 730 ms left the delay is 730 ms, so ticks fall on whole seconds of remaining
     * time.
     */
    private long getDurationUntilNextTickForCorrect() {
        // if finishing_time_ms < 0 -> -2 % 1000 = -2 -> it should be 0
        final long l = (finishing_time_ms - System.currentTimeMillis()) % INTERVAL_MS;
        return l < 0 ? 0 : l;
    }

    /**
     * While paused, the remaining time stays frozen at its value when pause ran; otherwise it is
     * measured to now, clamped at 0 and rounded by correct.
     */
    public long getRemainingTime() {
        //if finishing_time_ms < 0 -> -2 should be 0
        if (state == State.PAUSE) return correct(finishing_time_ms - paused_time_ms);
        long l = finishing_time_ms - System.currentTimeMillis();
        return correct(l < 0 ? 0 : l);
    }

    /**
     * Rounds to the nearest whole interval, with exactly half rounding down: 4 730 gives 5 000, 4
     * 500 gives 4 000 and 4 400 gives 4 000.
     */
    private long correct(long l) {
        final long mod = l % INTERVAL_MS;
        if (mod > INTERVAL_MS / 2)
            return l - mod + INTERVAL_MS;
        else return l - mod;
    }

    public void pause() {
        if (state == State.COUNTING) {
            state = State.PAUSE;
            cancelTicking();
            // Stored so resume can shift the end by the paused length, and so the remaining time
            // stays frozen meanwhile.
            paused_time_ms = System.currentTimeMillis();
            // Without cancelling, the alarm would still fire at the old end while paused.
            cancelAlarm();
            for (TimerObserver observer : observers) {
                observer.onPause();
            }
            pauseSound();
            timerService.updateNotification("");
        }
    }

    private void cancelAlarm() {
        alarm.cancel();
    }


    public void resume() {
        if (state == State.PAUSE) {
            cancelAlarm();
            state = State.COUNTING;
            // Example: a pause of 7 000 ms moves an end of 60 000 to 67 000.
            finishing_time_ms += getPausedDuration();
            startCountingDown(getDurationUntilNextTickForResume());
            setAlarm(finishing_time_ms);
            for (TimerObserver observer : observers) {
                observer.onResume();
            }
            timerService.updateNotification("");
        }
    }

    private long getPausedDuration() {
        return System.currentTimeMillis() - paused_time_ms;
    }

    private long getDurationUntilNextTickForResume() {
        // Keeps the part of the second already ticked: a pause 300 ms after the last tick resumes
        // ticking 700 ms later. It is clamped at 0 when no tick came within the last interval.
        final long l = INTERVAL_MS - (paused_time_ms - latest_ticked_time_ms);
        return l < 0 ? 0 : l;
    }

    public void reset() {
        state = State.IDLE;
        // Clears the loop count and zeroes the finishing time, so the next start counts afresh.
        timerValues.resetRepeated();
        paused_time_ms = 0;
        latest_ticked_time_ms = 0;
        initFinishingTime();
        cancelTicking();
        cancelAlarm();
        for (TimerObserver observer : observers) observer.onReset();
        pauseSound();
        timerService.updateNotification("");
    }

    public void finished() {
        state = State.FINISHED;
        // The ended time recorded is the scheduled end, not the moment the alarm was delivered.
        timerValues.setEndedTime(finishing_time_ms);
        for (TimerObserver observer : observers) observer.onFinish();
        Log.e("myTimer","finished ");
    }

    private void onReceiveAlarm() {
        // Incremented before the check: with loopNum 3 the third alarm makes repeated 3 and ends
        // the timer, while earlier alarms repeat it.
        timerValues.increaseRepeated();
        cancelTicking();
        cancelAlarm();
        if (finishedLastLoop()) finished();
        else repeat();
    }

    public boolean finishedLastLoop(){
        return timerValues.getLoopNum() == timerValues.getRepeated();
    }

    public long getFinishing_time_ms() {
        return finishing_time_ms;
    }

    public int getINTERVAL_MS() {
        return INTERVAL_MS;
    }

    public boolean isPausing() {
        return state == State.PAUSE;
    }

    boolean isCounting() {
        return state == State.COUNTING;
    }

    boolean isIdling() {
        return state == State.IDLE;
    }

    public void screenOn() {
        startCountingDown(0);

    }

    public void screenOff() {
        // Only ticking stops; the alarm stays set, so the timer still finishes while the screen is
        // off.
        cancelTicking();
    }

    void cancel() {
        // Stops the alarm and the ticks but leaves state and finishing time unchanged.
        cancelAlarm();
        cancelTicking();
    }

    //not used
    private boolean isBackground() {
        for (TimerObserver observer : observers) {
            if (observer instanceof Main2Activity) return false;
        }
        return true;
    }

    void startPauseResumeButtonClicked() {
        switch (state) {
            case IDLE:
                start();
                break;
            case COUNTING:
                pause();
                break;
            case PAUSE:
                resume();
                break;
            case FINISHED:
                // Clears the ended loop count and finishing time, so the timer runs afresh.
                reset();
                start();
                break;
        }
    }

    long getDuration_ms() {
        return timerValues.getDuration_ms();
    }

    protected void setTimerValues(TimerValues timerValues) {
        this.timerValues = timerValues;
    }

    public TimerValues getTimerValues() {
        return timerValues;
    }

    public Pair<TimerValues, MyMediaPlayer> getTimerValuesMyMediaPlayerPair() {
        return new Pair<>(timerValues, ringtonePlayer);
    }

    void playRingtone(boolean isLimited, int alarmPlayTime, boolean isRelease) {
        if (isLimited) ringtonePlayer.playFor(alarmPlayTime, isRelease);
        else ringtonePlayer.play(alarmPlayTime, isRelease);
    }

    private void createRingtoneIfNull() {
        if (ringtonePlayer == null) {
            ringtonePlayer = new MyMediaPlayer(timerService);
            ringtonePlayer.createRingtone(getTimerValues().getRingtoneUriString());
        }
    }

    void onDelete() {
        cancel();
        // Null while a timer over 3 s is still loading its player.
        if (ringtonePlayer != null) ringtonePlayer.release();
    }

    public void startOrResume() {
        // Counting or finished timers are left unchanged.
        if (state == State.IDLE) start();
        else if (state == State.PAUSE) resume();
    }

    public void pauseSound() {
        if(ringtonePlayer != null)ringtonePlayer.pause();
    }

    public void onResumeActivity(){
        // Only a counting timer ticks; an idle or paused one keeps the time it shows.
        if (state == State.COUNTING) correctTime();
    }

    public static String getBroadCastAction() {
        return "com.valvirel.watasiha.programabletimer.Timer.finish";
    }

    public int getMinimumTimeMs(){
        return 1000;
    }

}
