/*
 * Drives the main screen end to end through the AppCase helpers. The tests start saved timers as
 * running rows, ring their alarms through the shadowed AlarmManager, and then check the rows, the
 * running and ended lists, the service held in Host, the notification, sound, speech and
 * vibration. The assertions show saved rows 0, 1 and 2 as 5sec, 10sec and 15sec, with the shortest
 * running timer ending first. The private helpers at the bottom read the notification, the next
 * scheduled alarm and the rows' tags and texts.
 */
package com.valvirel.watasiha.multitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.valvirel.watasiha.multitimer.Timer.TimerValues;
import com.valvirel.watasiha.multitimer.database.DBTimers;

import org.junit.Test;

import java.util.ArrayList;
import org.robolectric.shadows.ShadowTextToSpeech;

public class RunningTimerTest extends AppCase {

    @Test
    public void aTapStartsARunningRowUpToFifty() {
        View row = startTemplate(0);
        // A started row takes the saved timer's name and full duration, and it offers pause at
        // once.
        assertEquals("5sec", text(row, R.id.name));
        assertEquals("0:00:05", text(row, R.id.remainingTime));
        assertEquals("pause", text(row, R.id.start_pause_resume));

        // Starting the same saved timer again while its first copy runs gives the new copy a
        // numbered name.
        assertEquals("5sec 2", text(startTemplate(0), R.id.name));
        // The two rows so far plus 48 starts for i = 2..49 make exactly 50.
        for (int i = 2; i < 50; i++) startTemplate(1);
        assertEquals(50, list(R.id.running).getChildCount());
        // The 51st start is refused with a toast and adds no row.
        startTemplate(2);
        assertEquals(50, list(R.id.running).getChildCount());
        assertEquals("50 timers can run at most", lastToast());
    }

    @Test
    public void aRunningRowPausesResetsChangesAndDeletes() throws Exception {
        // The loop count is stored through DBTimers before the start, and the test relies on this
        // for the running copy to have 2 loops.
        TimerValues saved = (TimerValues) list(R.id.template).getChildAt(9).getTag();
        saved.setLoopNum(2);
        new DBTimers(activity).update(saved);
        View row = startTemplate(9);
        // The first loop's alarm moves the counter on to the second and last loop and does not end
        // the timer.
        ringNextAlarm();
        assertEquals("2/2", text(row, R.id.repeated));
        click(row, R.id.start_pause_resume);
        assertEquals("resume", text(row, R.id.start_pause_resume));
        // While paused, the end-time field shows a state word in place of a clock time.
        assertEquals("pausing", text(row, R.id.endTime));
        click(row, R.id.start_pause_resume);
        assertEquals("pause", text(row, R.id.start_pause_resume));

        // Tapping the remaining time opens the change dialog. There v30 moves the due alarm 30 s
        // later, with 500 ms of slack for the time between reads, and leaves the loop counter
        // unchanged.
        click(row, R.id.remainingTime);
        Dialog change = dialog();
        long due = dueAt();
        click(change, R.id.v30);
        assertEquals(due + 30000, dueAt(), 500);
        assertEquals("2/2", text(row, R.id.repeated));
        // Template 9 is the 50 s timer, so the notification summary lists it under running.
        assertTrue(summary().contains("running 1\n   50sec"));
        // Choosing minute and minus and then 5 would take 5 minutes off at most 80 s left (50 s
        // plus 30 s). The due time is expected one second from now, between the clock read before
        // the click and the one after it.
        click(change, R.id.minute);
        click(change, R.id.minus);
        long before = System.currentTimeMillis();
        click(change, R.id.v5);
        assertTrue(dueAt() >= before + 1000 && dueAt() <= System.currentTimeMillis() + 1000);

        row.findViewById(R.id.memo).performClick();
        type(dialog(), R.id.memo, "tea");
        click(dialog(), R.id.ok);
        assertEquals("tea", ((TimerValues) row.getTag()).getMemo());

        // Reset asks for confirmation. The row then returns to the full 50 s, the first loop,
        // idling and a start button.
        click(row, R.id.reset);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0:00:50", text(row, R.id.remainingTime));
        assertEquals("1/2", text(row, R.id.repeated));
        assertEquals("idling", text(row, R.id.endTime));
        assertEquals("start", text(row, R.id.start_pause_resume));

        click(row, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting removes the timer from the service as well as the row.
        assertEquals(0, list(R.id.running).getChildCount());
        assertEquals(0, Host.service.getRunningTimerCount());
    }

    @Test
    public void aLoopedTimerRepeatsThenEndsWithSoundSpeechAndVibration() throws Exception {
        // Marks the last TextToSpeech instance as ready, so that the ended text is spoken and
        // recorded by the shadow.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TimerValues saved = (TimerValues) list(R.id.template).getChildAt(0).getTag();
        // The 5 s timer gets three loops: the counter reads 1/3 at start, two alarms advance it,
        // and the third alarm ends the timer.
        saved.setLoopNum(3);
        new DBTimers(activity).update(saved);
        View row = startTemplate(0);
        assertEquals("1/3", text(row, R.id.repeated));

        ringNextAlarm();
        assertEquals("2/3", text(row, R.id.repeated));
        ringNextAlarm();
        assertEquals("3/3", text(row, R.id.repeated));
        ringNextAlarm();

        // The ended timer moves from the running list to the ended list, speaks its ended text,
        // and starts sound, vibration and the stop-alarms button together.
        assertEquals(0, list(R.id.running).getChildCount());
        assertEquals(1, list(R.id.ended).getChildCount());
        assertEquals("5sec ended.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertTrue(playing());
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertTrue(stopAlarmsShown());
    }

    @Test
    public void endedRowsRestartAndAreRemoved() throws Exception {
        for (int i = 0; i < 4; i++) startTemplate(i);
        for (int i = 0; i < 4; i++) ringNextAlarm();
        LinearLayout ended = list(R.id.ended);
        assertEquals(4, ended.getChildCount());

        // The info button of an ended row starts that timer again and moves it to the running
        // list.
        click(ended.getChildAt(0), R.id.info);
        assertEquals(3, ended.getChildCount());
        assertEquals(1, list(R.id.running).getChildCount());

        // A click on the trash box removes one ended row. A long click removes every row that
        // remains, in the service too.
        click(ended.getChildAt(0), R.id.trashBox);
        assertEquals(2, ended.getChildCount());
        ended.getChildAt(0).findViewById(R.id.trashBox).performLongClick();
        assertEquals(0, ended.getChildCount());
        assertEquals(0, Host.service.getEnded().size());
    }

    @Test
    public void theRunningMenuActsOnEveryRow() throws Exception {
        // The 2 ms sleeps give each start its own starting time for the start-time sort. The
        // timers start as 15sec, 5sec, 10sec, and the newest start is listed first.
        for (int i : new int[]{2, 0, 1}) { startTemplate(i); Thread.sleep(2); }
        View running = activity.findViewById(R.id.runningMenu);
        assertEquals("[10sec, 5sec, 15sec]", names(R.id.running));
        // Set time sorts by duration, longest first, and reverse flips the current order.
        menu(running, R.id.runningMenu, R.id.sort_by_set_time);
        assertEquals("[15sec, 10sec, 5sec]", names(R.id.running));
        menu(running, R.id.runningMenu, R.id.reverse);
        assertEquals("[5sec, 10sec, 15sec]", names(R.id.running));
        // Name order compares text, greatest first: '5' beats '1', and "15sec" beats "10sec" at
        // their second character.
        menu(running, R.id.runningMenu, R.id.sort_by_name);
        assertEquals("[5sec, 15sec, 10sec]", names(R.id.running));
        menu(running, R.id.runningMenu, R.id.sort_by_starting_time);
        assertEquals("[10sec, 5sec, 15sec]", names(R.id.running));
        menu(running, R.id.runningMenu, R.id.sort_by_remaining_time);
        assertEquals("[15sec, 10sec, 5sec]", names(R.id.running));

        // Pause all and start-or-resume all act without confirmation, while reset all and clear
        // need the positive answer.
        menu(running, R.id.runningMenu, R.id.pause_all);
        assertEquals("[resume, resume, resume]", texts(R.id.running, R.id.start_pause_resume));
        menu(running, R.id.runningMenu, R.id.start_or_resume_all);
        assertEquals("[pause, pause, pause]", texts(R.id.running, R.id.start_pause_resume));
        menu(running, R.id.runningMenu, R.id.reset_all);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[idling, idling, idling]", texts(R.id.running, R.id.endTime));
        menu(running, R.id.runningMenu, R.id.clear);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list(R.id.running).getChildCount());
        assertEquals(0, Host.service.getRunningTimerCount());
    }

    @Test
    public void theEndedMenuActsOnEveryRow() throws Exception {
        // The timers start as 10sec, 5sec, 15sec and end shortest first, so 15sec, which ended
        // last, is on top.
        for (int i : new int[]{1, 0, 2}) { startTemplate(i); Thread.sleep(2); }
        for (int i = 0; i < 3; i++) ringNextAlarm();
        View ended = activity.findViewById(R.id.endedMenu);
        assertEquals("[15sec, 10sec, 5sec]", names(R.id.ended));
        // Newest start comes first: 15sec was started last and 10sec first.
        menu(ended, R.id.endedMenu, R.id.sort_by_starting_time);
        assertEquals("[15sec, 5sec, 10sec]", names(R.id.ended));
        menu(ended, R.id.endedMenu, R.id.sort_by_name);
        assertEquals("[5sec, 15sec, 10sec]", names(R.id.ended));
        menu(ended, R.id.endedMenu, R.id.sort_by_set_time);
        assertEquals("[15sec, 10sec, 5sec]", names(R.id.ended));
        menu(ended, R.id.endedMenu, R.id.reverse);
        assertEquals("[5sec, 10sec, 15sec]", names(R.id.ended));
        menu(ended, R.id.endedMenu, R.id.sort_by_ended_time);
        assertEquals("[15sec, 10sec, 5sec]", names(R.id.ended));

        assertTrue(playing());
        // Stopping alarms from the ended menu also hides the stop-alarms button.
        menu(ended, R.id.endedMenu, R.id.stop_alarms);
        assertFalse(playing());
        assertFalse(stopAlarmsShown());

        // Start all moves every ended row back to running. Clearing the ended list needs no
        // confirmation.
        menu(ended, R.id.endedMenu, R.id.start_all);
        assertEquals(0, list(R.id.ended).getChildCount());
        assertEquals(3, list(R.id.running).getChildCount());
        for (int i = 0; i < 3; i++) ringNextAlarm();
        menu(ended, R.id.endedMenu, R.id.clear);
        assertEquals(0, list(R.id.ended).getChildCount());
        assertEquals(0, Host.service.getEnded().size());
    }

    @Test
    public void theNotificationSumsUpAndItsButtonsAct() throws Exception {
        startTemplate(0);
        startTemplate(1);
        ringNextAlarm();
        Notification notification = notification();
        // The ended timer's line puts a time before its name, matched by .*, while the running
        // timer is listed by name.
        assertTrue(summary(), summary().matches("ended 1\n   .* - 5sec\nrunning 1\n   10sec,"));
        assertEquals(Main2Activity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        assertTrue(playing());
        assertTrue(shadowOf(vibrator()).isVibrating());
        // The notification's actions are ordered stop alarms, stop app, clear ended.
        deliver(notification.actions[0].actionIntent); // stop_alarms
        assertFalse(playing());
        assertFalse(shadowOf(vibrator()).isVibrating());

        deliver(notification.actions[1].actionIntent); // stop_app: one timer still counts
        // Stop app is refused while a timer still runs, so the service does not stop itself.
        assertFalse(shadowOf(Host.service).isStoppedBySelf());
        deliver(notification.actions[2].actionIntent); // clear_ended
        assertEquals(0, list(R.id.ended).getChildCount());
        assertEquals(0, Host.service.getEnded().size());

        click(list(R.id.running).getChildAt(0), R.id.reset);
        answer(DialogInterface.BUTTON_POSITIVE);
        deliver(notification.actions[1].actionIntent); // stop_app: every timer idles
        // When the service stops itself, the activity finishes as well.
        assertTrue(shadowOf(Host.service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStopAlarmsButtonAndACallSilenceTheAlarms() throws Exception {
        startTemplate(0);
        startTemplate(1);
        ringNextAlarm();
        assertTrue(playing());
        // The stop-alarms button on the main screen silences sound and vibration and hides itself.
        click(activity.findViewById(R.id.root), R.id.stop_alarms);
        assertFalse(playing());
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertFalse(stopAlarmsShown());

        ringNextAlarm();
        assertTrue(playing());
        // A ringing phone call, set through the TelephonyManager shadow, silences a newly ringing
        // alarm as well.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(playing());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void leavingKeepsTimersRunningAndComingBackRedrawsThem() throws Exception {
        // The rows are 5sec and 10sec running, template 3 paused right after its start, and
        // template 8 reset to idle. Then 5sec ends.
        startTemplate(0);
        startTemplate(1);
        click(startTemplate(3), R.id.start_pause_resume);
        click(startTemplate(8), R.id.reset);
        answer(DialogInterface.BUTTON_POSITIVE);
        ringNextAlarm();
        // Pausing the activity and unbinding leave the service up because timers remain, and the
        // 10sec alarm still ends while nothing is bound.
        Host.controller.pause();
        Host.service.onUnbind(null);
        assertFalse(shadowOf(Host.service).isStoppedBySelf());
        ringNextAlarm();
        assertEquals(2, Host.service.getEnded().size());

        Host.service.onRebind(null);
        Host.controller.resume();
        // After the rebind, the sleep and the looper idle let the posted redraw run before the
        // rows are read.
        Host.waitFor(activity::doesServiceBinded);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the idle and paused rows stay in the running list, with the idle one at its full 45
        // s. Both timers that ended meanwhile appear in the ended list.
        assertEquals("[45sec, 20sec]", names(R.id.running));
        assertEquals("[idling, pausing]", texts(R.id.running, R.id.endTime));
        assertEquals("0:00:45", text(list(R.id.running).getChildAt(0), R.id.remainingTime));
        assertEquals(2, list(R.id.ended).getChildCount());

        // With both lists cleared, the next unbind lets the service stop itself and the activity
        // finish.
        menu(activity.findViewById(R.id.root), R.id.endedMenu, R.id.clear);
        menu(activity.findViewById(R.id.root), R.id.runningMenu, R.id.clear);
        answer(DialogInterface.BUTTON_POSITIVE);
        Host.controller.pause();
        Host.service.onUnbind(null);
        assertTrue(shadowOf(Host.service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }

    private Notification notification() {
        // The app's notification is looked up under id 1.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** The notification's timer summary. */
    private String summary() {
        return notification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    /** When the alarm of the only running timer is due. */
    private long dueAt() {
        // peekNextScheduledAlarm gives the earliest alarm, which is that timer's while it is the
        // only one running.
        return shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime;
    }

    /** The rows' names top-down; an ended row shows its name after the time since it ended. */
    private String names(int listId) {
        ArrayList<String> names = new ArrayList<>();
        LinearLayout rows = list(listId);
        // The name comes from each row's TimerValues tag, so the text shown before it does not
        // matter.
        for (int i = 0; i < rows.getChildCount(); i++) names.add(((TimerValues) rows.getChildAt(i).getTag()).getName());
        return names.toString();
    }

    private String texts(int listId, int viewId) {
        ArrayList<String> texts = new ArrayList<>();
        LinearLayout rows = list(listId);
        // Trimmed so that spaces around the shown text do not affect the comparison.
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(text(rows.getChildAt(i), viewId).trim());
        return texts.toString();
    }
}
