/*
 * Exercises the editor of a saved timer and its sub-dialogs: name, duration pickers, loops,
 * colours and memo; speech and vibration patterns; ringing durations; and the end sound. Each test
 * opens the editor by long-pressing a saved row and changes values through the dialog views. It
 * then checks the row and the values read back through DBTimers, and often runs the timer to see
 * the stored setting take effect. The helpers at the end find pickers, pattern rows by label and
 * colour swatches, and reach the ringtone that DialogSelectRingtone previews through reflection.
 */
package com.valvirel.watasiha.multitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.Timer.TimerValues;
import com.valvirel.watasiha.multitimer.database.DBTTSPatterns;
import com.valvirel.watasiha.multitimer.database.DBTimers;
import com.valvirel.watasiha.multitimer.database.DBVibPattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimerEditingTest extends AppCase {

    @Test
    public void theEditorChangesAndStoresASavedTimer() {
        // Row 0 is kept so the test can check that saving redraws it.
        View row = list(R.id.template).getChildAt(0);
        Dialog editor = edit(0);
        assertEquals("5sec", text(editor, R.id.name));
        assertEquals(5, picker(editor, R.id.second1).getValue());
        assertEquals(View.GONE, editor.findViewById(R.id.tts_repeat_ll).getVisibility());

        type(editor, R.id.name, "tea");
        int[] digits = {1, 2, 3, 4, 5};
        int[] pickers = {R.id.hour, R.id.minute10, R.id.minute1, R.id.second10, R.id.second1};
        // The digits 1, 2, 3, 4, 5 go into hours, tens and ones of minutes, and tens and ones of
        // seconds. That makes 1:23:45, or 3,600,000 + 23 × 60,000 + 45 × 1,000 = 5,025,000 ms.
        for (int i = 0; i < 5; i++) picker(editor, pickers[i]).setValue(digits[i]);
        type(editor, R.id.loop_num, "3");
        // With a loop count of 3, the repeat-speech settings appear.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tts_repeat_ll).getVisibility());
        // Each colour button opens a swatch dialog, and the preview text takes the chosen text
        // colour.
        click(editor, R.id.text_color);
        pickColor("#e74c3c");
        click(editor, R.id.bgcolor);
        pickColor("#f1c40f");
        assertEquals(Color.parseColor("#e74c3c"), ((TextView) editor.findViewById(R.id.color_selected)).getCurrentTextColor());
        type(editor, R.id.memo, "green");
        click(editor, R.id.ok);

        // OK closes the editor, redraws the row with the background on its ll layout, and stores
        // every field.
        assertFalse(editor.isShowing());
        assertEquals("tea", text(row, R.id.name));
        assertEquals("1:23:45", text(row, R.id.duration));
        assertEquals(" x3", text(row, R.id.loop_num));
        assertEquals(Color.parseColor("#f1c40f"), ((ColorDrawable) row.findViewById(R.id.ll).getBackground()).getColor());
        TimerValues stored = saved(0);
        assertEquals("tea", stored.getName());
        assertEquals(5025000, stored.getDuration_ms());
        assertEquals(3, stored.getLoopNum());
        assertEquals(Color.parseColor("#e74c3c"), stored.getTextColor());
        assertEquals("green", stored.getMemo());

        editor = edit(0);
        // With all pickers at zero, OK is refused with a toast and the editor stays open. Cancel
        // then leaves both the row and the database at the last saved values.
        for (int id : pickers) picker(editor, id).setValue(0);
        click(editor, R.id.ok);
        assertTrue(editor.isShowing());
        assertEquals("time should be larger than 0 ", lastToast());
        click(editor, R.id.cancel);
        assertEquals("1:23:45", text(row, R.id.duration));
        assertEquals(5025000, saved(0).getDuration_ms());
    }

    @Test
    public void speechPatternsAreChosenMadeEditedAndDeleted() throws Exception {
        Dialog editor = edit(0);
        click(editor, R.id.tts_pattern_ended_button);
        Dialog patterns = dialog();
        // Five built-in patterns are listed before any is created.
        assertEquals("[current time, elapsed time, none, default - ended, default - repeat]", labels(patterns));
        click(patterns, R.id.create);
        // substring(1, 9) skips the list's opening bracket and takes the 8 characters of
        // "PATTERN6", so the new pattern is listed first.
        assertEquals("PATTERN6", labels(patterns).substring(1, 9));
        menu(row(patterns, "elapsed time"), R.id.menu, R.id.copy);
        assertTrue(labels(patterns).contains("elapsed time copy"));

        menu(row(patterns, "PATTERN6"), R.id.menu, R.id.edit);
        Dialog pattern = dialog();
        type(pattern, R.id.label, "done");
        type(pattern, R.id.pattern, "#nm is done, #rp of #ln");
        click(pattern, R.id.ok);
        // The edited text is stored in DBTTSPatterns under id 6.
        assertEquals("#nm is done, #rp of #ln", new DBTTSPatterns(activity).getPattern(6));
        menu(row(patterns, "default - ended"), R.id.menu, R.id.edit);
        // A default pattern's label cannot take focus for editing, and default patterns cannot be
        // deleted.
        assertFalse(dialog().findViewById(R.id.label).isFocusable());
        click(dialog(), R.id.cancel);

        menu(row(patterns, "default - ended"), R.id.menu, R.id.delete);
        assertEquals("a default pattern can't be deleted", lastToast());
        // Clicking a row's label chooses that pattern and shows its name on the editor button. OK
        // then stores its id.
        click(row(patterns, "done"), R.id.label);
        assertEquals("done", text(editor, R.id.tts_pattern_ended_button));
        click(editor, R.id.ok);
        assertEquals(6, saved(0).getReadOutLoudPatternIdForEnded());

        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        startTemplate(0);
        ringNextAlarm();
        // With speech ready, the ended timer speaks the chosen pattern: #nm gives 5sec, and #rp
        // and #ln give 1 of 1 for a single loop.
        assertEquals("5sec is done, 1 of 1", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        editor = edit(0);
        click(editor, R.id.tts_pattern_ended_button);
        patterns = dialog();
        // Deleting the chosen pattern falls back to the default-ended pattern, id 2. The stored
        // timer changes too, without pressing OK in the editor.
        menu(row(patterns, "done"), R.id.menu, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(labels(patterns).contains("done"));
        assertEquals("default - ended", text(editor, R.id.tts_pattern_ended_button));
        assertEquals(2, saved(0).getReadOutLoudPatternIdForEnded());
    }

    @Test
    public void vibrationPatternsAreEditedTestedAndChosen() {
        Dialog editor = edit(0);
        click(editor, R.id.vib_pattern_ended_button);
        Dialog patterns = dialog();
        click(patterns, R.id.create);
        // The new pattern gets id 4, as the stored value below shows.
        menu(row(patterns, "PATTERN4"), R.id.menu, R.id.edit);
        Dialog pattern = dialog();
        // Text that is not digits is dropped: "1000 ms, 2000" vibrates [1000, 2000] on test and is
        // stored as "1000,2000".
        type(pattern, R.id.pattern, "1000 ms, 2000");
        click(pattern, R.id.test);
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertEquals("[1000, 2000]", Arrays.toString(shadowOf(vibrator()).getPattern()));
        click(pattern, R.id.ok);
        assertEquals("1000,2000", new DBVibPattern(activity).getPattern(4));

        click(row(patterns, "PATTERN4"), R.id.label);
        click(editor, R.id.ok);
        assertEquals(4, saved(0).getVibPatternIdForEnded());

        editor = edit(0);
        click(editor, R.id.vib_pattern_ended_button);
        // As with speech patterns, deleting the chosen vibration pattern sets the stored timer
        // back to id 2.
        menu(row(dialog(), "PATTERN4"), R.id.menu, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, saved(0).getVibPatternIdForEnded());
    }

    @Test
    public void ringingDurationsAreCountedInTimesOrSeconds() throws Exception {
        Dialog editor = edit(0);
        click(editor, R.id.alarm_duration_for_ended_button);
        Dialog duration = dialog();
        // The default ringing duration is 3 times.
        assertTrue(((RadioButton) duration.findViewById(R.id.number_of_times)).isChecked());
        assertEquals("3", text(duration, R.id.value));
        type(duration, R.id.value, "5");
        click(duration, R.id.ok);
        assertEquals("5 times", text(editor, R.id.alarm_duration_for_ended_button));
        click(editor, R.id.alarm_duration_for_repeating_button);
        duration = dialog();
        click(duration, R.id.time);
        type(duration, R.id.value, "1");
        click(duration, R.id.ok);
        assertEquals("1sec", text(editor, R.id.alarm_duration_for_repeating_button));
        // With two loops, the first alarm uses the repeating duration and the second uses the
        // ended one. Each is stored as its type letter and number.
        type(editor, R.id.loop_num, "2");
        click(editor, R.id.ok);
        assertEquals("n5", saved(0).getAlarmDurationForEnded());
        assertEquals("t1", saved(0).getAlarmDurationForRepeating());

        startTemplate(0);
        ringNextAlarm();
        // The speech engine, never ready since the start, is rebuilt and speaks once ready. Its
        // repeats end with the 1 s of ringing.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(playing());
        // Two seconds of real time pass, so the 1 s of ringing is over. The main looper then runs
        // tasks until it is idle or three texts are spoken, and only one is expected.
        Thread.sleep(2000);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!main.isIdle() && spoken().size() < 3) main.runOneTask();
        assertEquals(1, spoken().size());
        // Host.waitFor takes a boolean supplier, so the checked exception from playing() is
        // wrapped.
        Host.waitFor(() -> { try { return !playing(); } catch (Exception e) { throw new RuntimeException(e); } });
        // The second alarm ends the timer and rings 5 times. It is expected to still play after
        // 4.5 s of looper time and to have stopped one second later.
        ringNextAlarm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertTrue(playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(playing());
    }

    @Test
    public void theEndSoundIsChosenFromTheDevicesRingtones() throws Exception {
        Dialog editor = edit(0);
        assertEquals("Alarm", text(editor, R.id.end_sound_selected));
        click(editor, R.id.end_sound_selected);
        RadioGroup group = dialog().findViewById(R.id.radio_group);
        // The ringtone list fills in after the dialog opens, so the test waits for its three
        // buttons.
        Host.waitFor(() -> group.getChildCount() == 3);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) titles.add(((RadioButton) group.getChildAt(i)).getText().toString());
        assertEquals("[none, Alarm, Bell]", titles.toString());
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());

        ((RadioButton) group.getChildAt(2)).setChecked(true);
        // Checking Bell starts its preview, and OK stops it. The stored value is Bell's media URI.
        assertTrue(preview(group).isPlaying());
        click(dialog(), R.id.ok);
        assertFalse(preview(group).isPlaying());
        assertEquals("Bell", text(editor, R.id.end_sound_selected));
        click(editor, R.id.ok);
        assertEquals("content://media/internal/audio/media/2", saved(0).getRingtoneUriString());

        editor = edit(0);
        click(editor, R.id.end_sound_selected);
        // Choosing none stores the word none, and the timer then ends without starting any player.
        RadioGroup none = dialog().findViewById(R.id.radio_group);
        Host.waitFor(() -> none.getChildCount() == 3);
        ((RadioButton) none.getChildAt(0)).setChecked(true);
        click(dialog(), R.id.ok);
        assertEquals("none", text(editor, R.id.end_sound_selected));
        click(editor, R.id.ok);
        assertEquals("none", saved(0).getRingtoneUriString());
        startTemplate(0);
        ringNextAlarm();
        assertEquals(1, list(R.id.ended).getChildCount());
        assertTrue(players().isEmpty());
    }

    private static List<String> spoken() {
        // Texts recorded by the shadow of the latest TextToSpeech instance.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** Long-presses the duration of saved timer i, which opens its editor. */
    private Dialog edit(int i) {
        list(R.id.template).getChildAt(i).findViewById(R.id.duration).performLongClick();
        return dialog();
    }

    private TimerValues saved(int i) {
        // Read fresh from the database for the current folder, so it shows only what was stored.
        return new DBTimers(activity).selectInsideFolder(activity.getCurrentFolderId()).get(i);
    }

    private static void pickColor(String color) {
        ViewGroup swatches = dialog().findViewById(R.id.colors);
        // Swatches are matched by their hex-string tag, and an unknown colour clicks nothing.
        for (int i = 0; i < swatches.getChildCount(); i++)
            if (color.equals(swatches.getChildAt(i).getTag())) swatches.getChildAt(i).performClick();
    }

    private static NumberPicker picker(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String labels(Dialog patterns) {
        ArrayList<String> labels = new ArrayList<>();
        LinearLayout rows = patterns.findViewById(R.id.lists);
        for (int i = 0; i < rows.getChildCount(); i++) labels.add(text(rows.getChildAt(i), R.id.label));
        return labels.toString();
    }

    private static View row(Dialog patterns, String label) {
        LinearLayout rows = patterns.findViewById(R.id.lists);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.label).equals(label)) return rows.getChildAt(i);
        // Fails the test with the missing label and never returns null.
        throw new AssertionError(label);
    }

    /** The ringtone that DialogSelectRingtone previews, read from the listener of its radio group. */
    private static Ringtone preview(RadioGroup group) throws Exception {
        // Walks private state: the RadioGroup's change listener, then the DialogSelectRingtone
        // that encloses it through this$0, then its selectedRingtone. The walk breaks if the
        // listener stops being an inner class of DialogSelectRingtone or if a field is renamed.
        Object listener = field(RadioGroup.class, "mOnCheckedChangeListener", group);
        return (Ringtone) field(DialogSelectRingtone.class, "selectedRingtone", field(listener.getClass(), "this$0", listener));
    }

    private static Object field(Class<?> c, String name, Object owner) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones, and
        // setAccessible lets a private field be read.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
