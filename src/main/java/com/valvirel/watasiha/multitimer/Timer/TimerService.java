/*
 * Runs a bound Android service that owns two lists: the running timers, and the ended timers, each
 * ended timer paired with its media player. A timer enters the running list through start. Alarm
 * broadcasts reach wakeupAlarm, which finds the timer that owns the alarm. A timer that finished
 * its last loop moves to the ended list and sounds its ended alarm; otherwise it sounds its
 * repeating alarm and stays running. Almost every change rebuilds the notification through
 * updateNotification from both lists. Binding stops alarms, resumes ticking and removes the
 * ServiceKillerPreventer observer; unbinding reverses this and may stop the app when both lists
 * are empty.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Pair;
import android.widget.Toast;

import com.valvirel.watasiha.multitimer.DialogSelectAlarmRingingDuration;
import com.valvirel.watasiha.multitimer.Main2Activity;
import com.valvirel.watasiha.multitimer.MyMediaPlayer;
import com.valvirel.watasiha.multitimer.MyTextToSpeech;
import com.valvirel.watasiha.multitimer.Phone;
import com.valvirel.watasiha.multitimer.R;
import com.valvirel.watasiha.multitimer.Translator;
import com.valvirel.watasiha.multitimer.Vib;
import com.valvirel.watasiha.multitimer.database.DBTTSPatterns;
import com.valvirel.watasiha.multitimer.database.DBTimers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Gets alarm broadcasts through wakeupAlarm and notification button presses through the
 * onReceive...Action callbacks; a bound activity reaches it through LocalBinder.
 */
public class TimerService extends Service implements InfoTransferBroadcastReceiverInterface, NotificationActionReceiver.NotificationActionListener {
    private static final String TAG = "TimerService";

    /**
     * Partial wake lock acquired in onCreate and held until onDestroy, so the CPU keeps running
     * for the whole life of the service.
     */
    private PowerManager.WakeLock wakelock;
    private InfoTransferBroadcastReceiver ibr;
    private ServiceKillerPreventer serviceKillerPreventer;
    /**
     * Gives a client in the same process a direct reference to this service through getService.
     */
    public class LocalBinder extends Binder {
        public TimerService getService() {
            return TimerService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored; START_STICKY asks the system to recreate the service if it is
        // killed while started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onBind and onRebind share onBindRebind; every client gets the same mBinder instance.
        onBindRebind();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // While no activity is bound, any playing alarm is stopped, running views are detached and
        // ticking updates are cancelled.
        stopAlarms();
        removeTimerViewRunnings();
        cancelRunningTimerTicking();
        // Only while timers are still running is the preventer registered on SystemTimer;
        // onBindRebind removes it again.
        if (runningTimers.size() > 0) {
            SystemTimer.getInstance().addObserver(serviceKillerPreventer);
        }
        stopAppIfNoTimers();
        // Cleared so that later callbacks such as makeView and the stop-alarms button calls skip
        // the UI.
        main2Activity = null;

        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        onBindRebind();
    }

    /**
     * A returning client silences any ringing alarm and restarts ticking; the preventer is only
     * needed while nothing is bound.
     */
    private void onBindRebind() {
        stopAlarms();
        resumeRunningTimerTicking();
        SystemTimer.getInstance().removeObserver(serviceKillerPreventer);
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * List order is the display order; the sort and reverse methods rewrite each timer's stored
     * index to match it.
     */
    ArrayList<MyTimer> runningTimers;
    /**
     * Each pair keeps a finished timer's values with its player; removeEnded and stopAlarms
     * release the players.
     */
    ArrayList<Pair<TimerValues, MyMediaPlayer>> ended;

    private Vib vib;
    private MyTextToSpeech myTextToSpeech;
    private MyNotification myNotification;
    private NotificationActionReceiver notificationActionReceiver;
    private Main2Activity main2Activity;
    private Phone phone;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first because onUnbind and wakeupAlarm add it to and remove it from SystemTimer.
        serviceKillerPreventer = new ServiceKillerPreventer(this);
        ibr = new InfoTransferBroadcastReceiver();
        IntentFilter intentFilterToAlarmReceiver = new IntentFilter();
        // Filters only MyTimer's broadcast action; setListener(this) routes each matching
        // broadcast to wakeupAlarm.
        intentFilterToAlarmReceiver.addAction(MyTimer.getBroadCastAction());
        ibr.setListener(this);
        registerReceiver(ibr, intentFilterToAlarmReceiver);

        notificationActionReceiver = new NotificationActionReceiver(this, this);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // newWakeLock's result is null-checked here before acquire, but onDestroy releases it
        // without a check.
        wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.valvirel.watasiha.programabletimer:PartialWakelock");
        if (wakelock != null) {
            wakelock.acquire();
        }

        vib = new Vib(this);
        myTextToSpeech = new MyTextToSpeech(this);
        myNotification = new MyNotification(this);
        runningTimers = new ArrayList<>();
        ended = new ArrayList<>();
        // An incoming call stops the alarms.
        phone = new Phone(this);
    }

    public ArrayList<MyTimer> getRunningTimers() {
        return runningTimers;
    }

    /**
     * Builds a new list holding only the TimerValues, in ended order; the players stay inside the
     * service.
     */
    public ArrayList<TimerValues> getEnded() {
        ArrayList<TimerValues> ts = new ArrayList<>();
        for (int i = 0; i < ended.size(); i++) {
            ts.add(ended.get(i).first);
        }
        return ts;
    }

    public void removeTimerViewRunnings() {
        for (MyTimer rt : runningTimers) {
            rt.removeTimerView();
        }
    }

    private void removeRunningTimer(MyTimer myTimer) {
        runningTimers.remove(myTimer);
    }

    private final int LIMIT_COUNT_OF_RUNNING_TIMERS = 50;
    /**
     * Example: 48 running plus 3 requested is 51, over the limit of 50, so this returns false.
     */
    private boolean areThereRoomFor(int hopeTimerCount) {
        return runningTimers.size() + hopeTimerCount <= LIMIT_COUNT_OF_RUNNING_TIMERS;
    }

    /**
     * Checks capacity only; the callback must do the starting, because start itself does not check
     * the limit.
     */
    public void startIfRoomExist(int hopeAddTimerCount, Main2Activity.CallbackForStart onStartCallback) {
        if  (areThereRoomFor(hopeAddTimerCount) ) {
            onStartCallback.execute();
        } else {
            Toast.makeText(this, getString(R.string.reaching_upper_limit_if_start, LIMIT_COUNT_OF_RUNNING_TIMERS), Toast.LENGTH_SHORT).show();
        }
    }

    public int getRunningTimerCount() {
        return runningTimers.size();
    }

    public void clearEnded() {
        // Players are released before the list is cleared, so none is left behind without a
        // reference.
        stopAlarms();
        ended.clear();
        updateNotification("");
    }

    public void removeEnded(TimerValues targetEndedTimerValues) {
        // Matches by reference (==), not equals; when nothing matches, the notification is still
        // refreshed.
        int index = -1;
        for (int i = 0; i < ended.size(); i++) {
            if (ended.get(i).first == targetEndedTimerValues) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            ended.get(index).second.release();
            ended.remove(index);
        }
        updateNotification("");
    }

    /**
     * Counts timers sharing an id across both lists, so ended copies count toward name numbering
     * too.
     */
    private int getTimerCount(int theTimerId) {
        int c = 0;
        for (MyTimer myTimer : runningTimers) {
            if (theTimerId == myTimer.getId()) c++;
        }
        for (Pair<TimerValues, MyMediaPlayer> pair : ended) {
            if (theTimerId == pair.first.getId()) c++;
        }
        return c;
    }

    /**
     * Resets the repeat count so a reused TimerValues starts from its first loop.
     */
    public MyTimer start(final TimerValues timerValues, final SequentialTimerValues sequentialTimerValues) {
        timerValues.resetRepeated();
        MyTimer timer;
        // A non-null SequentialTimerValues turns the timer into a LinkedTimer that steps through
        // the sequence.
        if (sequentialTimerValues == null) {
            timer = new MyTimer(timerValues);
        } else {
            // Linked timer
            timer = new LinkedTimer(timerValues);
            ((LinkedTimer) timer).setSequentialTimerValues(sequentialTimerValues);
        }
        // The timer gets its service reference before it is added to the list and started.
        timer.initTimerService(this);
        runningTimers.add(timer);
        timer.start();
        vib.executeStartPattern();

        updateNotification(Time.getCurrentTimeWithoutDate() + ": Started " + timerValues.getName());

        // Recording the recently used time runs on its own thread, off the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                new DBTimers(TimerService.this).updateRecentlyUsedTime(timerValues.getId());
            }
        }).start();
        return timer;
    }

    /**
     * Does nothing without an attached activity; otherwise it numbers the name through the
     * activity's addCount and adds a running view.
     */
    public void makeView(MyTimer myTimer) {
        if (main2Activity != null) {
            main2Activity.addCount(myTimer.getTimerValues());
            TimerViewRunning tvr = new TimerViewRunning(myTimer, main2Activity);
            main2Activity.addView(tvr);
        }
    }

    /**
     * Renames in place when another timer with the same id exists, e.g. two copies of "Tea" in the
     * lists turn this one into "Tea 2".
     */
    public void addCount(TimerValues timerValues) {
        int count = getTimerCount(timerValues.getId());
        if (count > 1) timerValues.setName(timerValues.getName() + " " + count);
    }

    /**
     * The timer is removed before onDelete, and its name is read afterward for the notification
     * line.
     */
    public void delete(MyTimer myTimer) {
        runningTimers.remove(myTimer);
        myTimer.onDelete();
        updateNotification(Time.getCurrentTimeWithoutDate() + ": deleted  " + myTimer.getTimerValues().getName());
    }

    public void startOrResumeAll() {
        for (MyTimer myTimer : runningTimers) myTimer.startOrResume();
        updateNotification(Time.getCurrentTimeWithoutDate() + ": start or resume all");
    }

    public void pauseAll() {
        for (MyTimer rt : runningTimers) rt.pause();
        updateNotification(Time.getCurrentTimeWithoutDate() + ": pause all");
    }

    public void resetAll() {
        for (MyTimer rt : runningTimers) rt.reset();
        updateNotification(Time.getCurrentTimeWithoutDate() + ": reset all");
    }

    /**
     * onDelete runs for each timer while iterating; the list is cleared only afterward, so it is
     * never changed during the loop.
     */
    public void clearRunningTimers() {
        for (MyTimer rt : runningTimers) rt.onDelete();
        runningTimers.clear();
        updateNotification(Time.getCurrentTimeWithoutDate() + ": Running timers cleared");
    }

    @Override
    public void onDestroy() {
        // Tears down, in turn, what onCreate set up: receivers, wake lock, speech, vibration,
        // players, SystemTimer and the phone listener.
        super.onDestroy();
        ibr.removeListener();
        unregisterReceiver(ibr);
        notificationActionReceiver.onDestroy();
        wakelock.release();
        myTextToSpeech.shutdown();
        vib.cancel();
        MyMediaPlayer.releaseAll();
        SystemTimer.getInstance().stop();
        phone.stopListening();
    }

    public void setMain2Activity(Main2Activity main2Activity) {
        this.main2Activity = main2Activity;
    }

    /**
     * The timer whose alarm fired most recently; speech and vibration are shared, so only this
     * timer may stop them.
     */
    private MyTimer receiveAlarmLatest;
    @Override
    public void wakeupAlarm(String alarmId) {
        MyTimer myTimer  = null;
        for (MyTimer rt : runningTimers) {
            myTimer = rt.receiveIfMyAlarm(alarmId);
            if (myTimer != null) break;
        }
        if (myTimer != null) {

            // On its last loop the timer moves to the ended list before its alarm sounds;
            // otherwise it stays running and sounds the repeating alarm.
            if (myTimer.finishedLastLoop()) {
                removeRunningTimer(myTimer);
                ended.add(myTimer.getTimerValuesMyMediaPlayerPair());
                soundAlarmForEnded(myTimer);
            } else {
                soundAlarmForRepeating(myTimer);
            }
            if (main2Activity != null) main2Activity.showStopAlarmsButton();

            updateNotification(
                    Time.getJoinedTimeWithoutDate(myTimer.getFinishing_time_ms()) +
                    ": " +
                    myTimer.getTimerValues().getName() + " ended ");

            receiveAlarmLatest = myTimer;
        }
        // Checked even when no timer matched; with nothing running, the preventer observer is
        // dropped.
        if (runningTimers.size() == 0) {
            SystemTimer.getInstance().removeObserver(serviceKillerPreventer);
        }
    }

    /**
     * Ignored for any timer other than receiveAlarmLatest, so an older timer cannot cut off a
     * newer alarm's speech or vibration.
     */
    public void stopVibAndTTS(MyTimer myTimer) {
        if (myTimer == receiveAlarmLatest) {
            myTextToSpeech.stopIfSpeaking();
            vib.cancel();
        }
    }

    private void soundAlarmForRepeating(MyTimer myTimer) {
        TimerValues timerValues = myTimer.getTimerValues();
        // A value of zero or less means the repeating alarm is silent, with no ringtone, speech or
        // vibration.
        int alarmPlayTime = DialogSelectAlarmRingingDuration.getValue(timerValues.getAlarmDurationForRepeating());
        if (alarmPlayTime > 0) {
            String ttsString = getTTSPatternForRepeating(timerValues);
            // A time-type setting sends alarmPlayTime to the ...For variants of speech and
            // vibration and passes true to playRingtone; otherwise the other variants get the same
            // value.
            if (DialogSelectAlarmRingingDuration.isTypeTime(timerValues.getAlarmDurationForRepeating())) {
                myTimer.playRingtone(true, alarmPlayTime, false);
                myTextToSpeech.speechTextFor(alarmPlayTime, ttsString);
                vib.executeFor(alarmPlayTime, timerValues.getVibPatternIdForRepeating());
            } else {
                myTimer.playRingtone(false, alarmPlayTime, false);
                myTextToSpeech.speechText(alarmPlayTime, ttsString);
                vib.execute(alarmPlayTime, timerValues.getVibPatternIdForRepeating());
            }
        }
    }

    private void soundAlarmForEnded(MyTimer myTimer) {
        TimerValues timerValues = myTimer.getTimerValues();
        int alarmPlayTime = DialogSelectAlarmRingingDuration.getValue(timerValues.getAlarmDurationForEnded());
        if (alarmPlayTime > 0) {
            String ttsString = getTTSPatternForEnded(timerValues);

            // For a linked timer, a non-empty pattern is replaced by an announcement of the next
            // timer, or by the folder name plus "ended" when the sequence is over.
            if (!"".equals(ttsString) && (myTimer instanceof LinkedTimer)) {
                LinkedTimer linkedTimer = (LinkedTimer) myTimer;
                TimerValues nextTimerValues = linkedTimer.getNext();
                if (nextTimerValues != null) {
                    ttsString = nextTimerValues.getName() + " start ";
                } else {
                    ttsString = linkedTimer.getFolder() + " " +  getString(R.string.ended);
                }
            }

            if (DialogSelectAlarmRingingDuration.isTypeTime(timerValues.getAlarmDurationForEnded())) {
                // Same split as the repeating alarm, but the last playRingtone argument is true
                // for an ended alarm.
                myTimer.playRingtone(true, alarmPlayTime, true);
                myTextToSpeech.speechTextFor(alarmPlayTime, ttsString);
                vib.executeFor(alarmPlayTime, timerValues.getVibPatternIdForEnded());
            } else {
                myTimer.playRingtone(false, alarmPlayTime, true);
                myTextToSpeech.speechText(alarmPlayTime, ttsString);
                vib.execute(alarmPlayTime, timerValues.getVibPatternIdForEnded());
            }
        }
    }

    private Translator translator = new Translator();

    private String getTTSPatternForRepeating(TimerValues timerValues) {
        int readoutLoudPatternId = timerValues.getReadOutLoudPatternIdForRepeating();
        DBTTSPatterns dbttsPatterns = new DBTTSPatterns(this);
        // A pattern id with no database row falls back to the default repeat pattern; the
        // translator then fills in the timer's values.
        String pattern = dbttsPatterns.exist(readoutLoudPatternId) ? dbttsPatterns.getPattern(readoutLoudPatternId) : translator.getDefaultRepeatPattern();
        return translator.execute(timerValues, pattern);
    }

    private String getTTSPatternForEnded(TimerValues timerValues) {
        int readoutLoudPatternId = timerValues.getReadOutLoudPatternIdForEnded();
        DBTTSPatterns dbttsPatterns = new DBTTSPatterns(this);
        // Same lookup as the repeating case, falling back to the default ended pattern.
        String pattern = dbttsPatterns.exist(readoutLoudPatternId) ? dbttsPatterns.getPattern(readoutLoudPatternId) : translator.getDefaultEndedPattern();
        return translator.execute(timerValues, pattern);
    }

    /**
     * content is the single event line; the body always lists the ended section first, then the
     * running sections.
     */
    void updateNotification(String content) {
        myNotification.notify(
                "timers info",
                content,
                endedTimersInfo() + runningTimersInfo());
    }

    /**
     * Counts are taken in a first pass so each header can show its number before the names are
     * appended.
     */
    private String runningTimersInfo() {
        StringBuilder rtis_idle = new StringBuilder();
        StringBuilder rtis_pause = new StringBuilder();
        StringBuilder rtis_play = new StringBuilder();

        int idleCount = 0;
        int pauseCount = 0;
        for (MyTimer rt : runningTimers) {
            if (rt.isIdling()) idleCount++;
            else if (rt.isPausing()) pauseCount++;
        }
        // Any timer neither idling nor pausing counts as running.
        int playCount = runningTimers.size() - idleCount - pauseCount;

        if (idleCount > 0) {
            rtis_idle.append(getString(R.string.idling));
            rtis_idle.append(" ");
            rtis_idle.append(idleCount);
            rtis_idle.append("\n");
        }
        if (pauseCount > 0) {
            rtis_pause.append(getString(R.string.pausing));
            rtis_pause.append(" ");
            rtis_pause.append(pauseCount);
            rtis_pause.append("\n");
        }

        // The running header is always written, even with a count of 0; the idle and pause headers
        // only when their count is above 0.
        rtis_play.append(getString(R.string.running));
        rtis_play.append(" ");
        rtis_play.append(playCount);
        rtis_play.append("\n");

        // Walks the list backwards, so names appear in reverse list order; e.g. [A idle, B, C]
        // gives the running line "   C,   B," after its header.
        for (int i = runningTimers.size() - 1; i >= 0; i--) {
            MyTimer rt = runningTimers.get(i);
            StringBuilder target_rtis;
            if (rt.isIdling()) target_rtis = rtis_idle;
            else if (rt.isPausing()) target_rtis = rtis_pause;
            else target_rtis = rtis_play;

            target_rtis.append("   ");
            target_rtis.append(rt.getTimerValues().getName());
            target_rtis.append(",");
        }
        // Ends each listed section's names line, so the next header starts a line of its own.
        if (idleCount > 0) rtis_idle.append("\n");
        if (pauseCount > 0) rtis_pause.append("\n");
        // Joins the sections in the fixed order idle, pause, running.
        rtis_idle.append(rtis_pause);
        rtis_idle.append(rtis_play);
        return rtis_idle.toString();
    }

    private String endedTimersInfo() {
        // The header with its count is always present; entries are listed from the last ended item
        // to the first, one per line with the ended time.
        StringBuilder endeds = new StringBuilder();
        endeds.append(getString(R.string.ended));
        endeds.append(" ");
        endeds.append(ended.size());
        endeds.append("\n");
        for (int i = ended.size() - 1; i >= 0 ; i--) {
            Pair<TimerValues, MyMediaPlayer> pair = ended.get(i);
            endeds.append("   ");
            endeds.append(Time.getJoinedTime(pair.first.getEndedTime()));
            endeds.append(" - ");
            endeds.append(pair.first.getName());
            endeds.append("\n");
        }
        return endeds.toString();
    }

    @Override
    public void onReceiveStopAlarmAction() {
        stopAlarms();
    }

    @Override
    public void onReceiveStopAppAction() {
        // Stops the app only when no timer is paused or running; an empty list counts as all
        // idling.
        if (isAllIdling()) {
            stopApp();
        }
    }

    @Override
    public void onReceiveClearEndedAction() {
        // Goes through the activity when one is attached, so its views are cleared as well;
        // otherwise only the service lists change.
        if (main2Activity != null) {
            main2Activity.clearEnded();
        } else {
            clearEnded();
        }
    }

    private boolean isAllIdling() {
        for (MyTimer rt : runningTimers) {
            if (!rt.isIdling()) return false;
        }
        return true;
    }

    /**
     * Stops the app only when both lists are empty; ended timers keep it alive.
     */
    public void stopAppIfNoTimers() {
        if (runningTimers.size() == 0 && ended.size() == 0) {
            stopApp();
        }
    }

    private void stopApp() {
        // The activity is finished before the service stops itself.
        if (main2Activity != null) {
            main2Activity.finish();
        }
        this.stopSelf();
    }

    public boolean isMannerMode() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes both count as manner mode.
        int mode = audioManager.getRingerMode();
        return mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE;
    }

    public void resumeRunningTimerTicking() {
        for (MyTimer rt : runningTimers) rt.onResumeActivity();
    }

    public void cancelRunningTimerTicking() {
        for (MyTimer rt : runningTimers) rt.cancelTicking();
    }

    /**
     * Releases every ended timer's player, pauses sounds of running (repeating) timers, then stops
     * speech and vibration and hides the activity's button.
     */
    public void stopAlarms() {
        for (Pair<TimerValues, MyMediaPlayer> pair : ended) {
            pair.second.release();
        }
        pauseSounds();
        myTextToSpeech.stopIfSpeaking();
        vib.cancel();
        if (main2Activity != null ) {
            main2Activity.hideStopAlarmsButton();
        }
    }

    private void pauseSounds() {
        for (MyTimer rt : runningTimers) {
            rt.pauseSound();
        }
    }

    public void sortRunningTimersBySetTime() {
        sortRunningTimer(new Comparator<MyTimer>() {
            @Override
            public int compare(MyTimer left, MyTimer right) {
                // The long difference is reduced to -1, 0 or 1 rather than cast to int, which
                // could lose its sign for large gaps.
                long l = left.getTimerValues().getDuration_ms() - right.getTimerValues().getDuration_ms();
                return (l > 0) ? 1 : (l == 0) ? 0 : -1;
            }
        });
    }

    public void sortRunningTimersByName() {
        sortRunningTimer(new Comparator<MyTimer>() {
            @Override
            public int compare(MyTimer left, MyTimer right) {
                // String compareTo orders by character code, so upper case names sort before lower
                // case.
                return left.getTimerValues().getName().compareTo(right.getTimerValues().getName());
            }
        });
    }

    public void sortRunningTimersByStartingTime() {
        sortRunningTimer(new Comparator<MyTimer>() {
            @Override
            public int compare(MyTimer left, MyTimer right) {
                long l = left.getTimerValues().getStartedTime() - right.getTimerValues().getStartedTime();
                return (l > 0) ? 1 : (l == 0) ? 0 : -1;
            }
        });
    }

    public void sortRunningTimersByRemainingTime() {
        sortRunningTimer(new Comparator<MyTimer>() {
            @Override
            public int compare(MyTimer left, MyTimer right) {
                // Remaining time is read at the moment of sorting, so the order can drift as
                // timers tick.
                long l = left.getRemainingTime() - right.getRemainingTime();
                return (l > 0) ? 1 : (l == 0) ? 0 : -1;
            }
        });
    }

    public void reverseRunningTimers() {
        // After reversing, every stored index is rewritten to the new position.
        Collections.reverse(runningTimers);
        for (int i = 0; i < runningTimers.size(); i++) {
            runningTimers.get(i).getTimerValues().setIndex(i);
        }
    }

    public void sortEndedTimersByName() {
        sortEnded(new Comparator<Pair<TimerValues, MyMediaPlayer>>() {
            @Override
            public int compare(Pair<TimerValues, MyMediaPlayer> left, Pair<TimerValues, MyMediaPlayer> right) {
                // Ended timers are compared by name with the same character-code order as the
                // running list.
                return left.first.getName().compareTo(right.first.getName());
            }
        });
    }

    public void sortEndedTimersByStartingTime() {
        sortEnded(new Comparator<Pair<TimerValues, MyMediaPlayer>>() {
            @Override
            public int compare(Pair<TimerValues, MyMediaPlayer> left, Pair<TimerValues, MyMediaPlayer> right) {
                // Same sign mapping, applied to the ended timers' start times.
                long l = left.first.getStartedTime() - right.first.getStartedTime();
                return (l > 0) ? 1 : (l == 0) ? 0 : -1;
            }
        });
    }

    public void sortEndedTimersBySetTime() {
        sortEnded(new Comparator<Pair<TimerValues, MyMediaPlayer>>() {
            @Override
            public int compare(Pair<TimerValues, MyMediaPlayer> left, Pair<TimerValues, MyMediaPlayer> right) {
                // Same sign mapping, applied to the set durations.
                long l = left.first.getDuration_ms() - right.first.getDuration_ms();
                return (l > 0) ? 1 : (l == 0) ? 0 : -1;
            }
        });
    }

    public void sortEndedTimersByEndedTime() {
        sortEnded(new Comparator<Pair<TimerValues, MyMediaPlayer>>() {
            @Override
            public int compare(Pair<TimerValues, MyMediaPlayer> left, Pair<TimerValues, MyMediaPlayer> right) {
                // Orders ended timers by the time each one ended, earliest first.
                long l = left.first.getEndedTime() - right.first.getEndedTime();
                return (l > 0) ? 1 : (l == 0) ? 0 : -1;
            }
        });
    }

    public void reverseEndedTimers() {
        // Reverses the ended list and renumbers each entry's index to its new position.
        Collections.reverse(ended);
        for (int i = 0; i < ended.size(); i++) {
            ended.get(i).first.setIndex(i);
        }
    }

    /**
     * Collections.sort is stable, so equal timers keep their relative order; indexes are then set
     * to list positions.
     */
    private void sortRunningTimer(Comparator<MyTimer> comparator) {
        Collections.sort(runningTimers, comparator);
        for (int i = 0; i < runningTimers.size(); i++) {
            runningTimers.get(i).getTimerValues().setIndex(i);
        }
    }
    /**
     * Ended entries are renumbered the same way so their stored index matches list order.
     */
    private void sortEnded(Comparator<Pair<TimerValues, MyMediaPlayer>> comparator) {
        Collections.sort(ended, comparator);
        for (int i = 0; i < ended.size(); i++) {
            ended.get(i).first.setIndex(i);
        }
    }

    /**
     * Returns a new list of only the timers that report isCounting, in list order.
     */
    public ArrayList<MyTimer> getCountingTimers() {
        ArrayList<MyTimer> countings = new ArrayList<>();
        for (MyTimer myTimer : runningTimers) {
            if (myTimer.isCounting()) countings.add(myTimer);
        }
        return countings;
    }
}
