/*
 * Drives the bulk-editing screen the way a user reaches it. Each test first lets AppCase launch
 * the main screen, then opens its saved-timer menu, picks bulk editing, and builds
 * BulkEditingActivity from the intent the main screen started. Tests then tick rows and attribute
 * checkboxes, press apply, delete or move, and check the outcome in the database through DBTimers
 * and DBFolders as well as in the views. The folder ids passed to saved() assume the seeded
 * folders history, sec, min, hr and pomodoro have ids 1 to 5 in that order.
 */
package com.valvirel.watasiha.multitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.Timer.TimerValues;
import com.valvirel.watasiha.multitimer.database.DBFolders;
import com.valvirel.watasiha.multitimer.database.DBTimers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import devicemedia.MediaStoreStandIn;

public class BulkEditingTest extends AppCase {
    /**
     * The activity under test, rebuilt before every test from the intent Main2Activity sent, so no
     * state is carried over between tests.
     */
    private BulkEditingActivity bulk;

    @Before
    public void openBulkEditing() {
        // JUnit runs AppCase's launch before this method, so the main screen is already up. Its
        // templateMenu button sits under root, and choosing the bulk_editing item makes
        // Main2Activity start BulkEditingActivity.
        menu(activity.findViewById(R.id.root), R.id.templateMenu, R.id.bulk_editing);
        // Robolectric only records a started activity, so it is built here by hand from that
        // recorded intent; setup() drives it through create, start and resume.
        bulk = Robolectric.buildActivity(BulkEditingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void rowsAreTheCurrentFoldersTimersAndFoldersCanBeChanged() {
        // The screen opens on the main screen's current folder, sec, with one checkbox per timer
        // whose text is the name, a newline and the duration.
        assertEquals("sec", ((TextView) bulk.findViewById(R.id.currentFolder)).getText().toString());
        assertEquals(10, rows().getChildCount());
        assertEquals("5sec\n0:00:05", ((CheckBox) rows().getChildAt(0)).getText().toString());

        // The menu's check-all and uncheck-all items tick or clear every row at once; checked()
        // collects the indexes of ticked rows.
        menu(bulk.findViewById(R.id.templateMenu), R.id.templateMenu, R.id.checkAll);
        assertEquals(10, checked().size());
        menu(bulk.findViewById(R.id.templateMenu), R.id.templateMenu, R.id.uncheckAll);
        assertEquals(0, checked().size());

        // Tapping a folder tab swaps the heading and the rows in place: pomodoro holds 6 timers.
        tab("pomodoro").performClick();
        assertEquals("pomodoro", ((TextView) bulk.findViewById(R.id.currentFolder)).getText().toString());
        assertEquals(6, rows().getChildCount());

        // A long click on a tab opens that folder's menu; renaming the open folder updates the
        // heading at once.
        tab("pomodoro").performLongClick();
        clickMenuItem(R.id.rename);
        type(dialog(), R.id.name, "focus");
        click(dialog(), R.id.ok);
        assertEquals("focus", ((TextView) bulk.findViewById(R.id.currentFolder)).getText().toString());
        tab("focus").performLongClick();
        clickMenuItem(R.id.copy);
        // The copy is appended with a " copy" suffix and holds all 6 timers. Its id is taken as
        // its position in the index-ordered labels plus one, so this lookup holds only while ids
        // follow that order.
        assertEquals(6, new DBTimers(bulk).selectInsideFolder(labels().indexOf("focus copy") + 1).size());
        tab("focus copy").performLongClick();
        clickMenuItem(R.id.delete);
        // Deleting a folder asks first; only the positive button removes it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, labels().indexOf("focus copy"));

        // Back finishes this screen and starts Main2Activity again, as the next started activity
        // shows.
        bulk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bulk.isFinishing());
        assertEquals(Main2Activity.class.getName(), shadowOf(bulk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeviceWithNoRingtonesOpensWithNoEndSound() {
        // The "media" authority is replaced by a provider whose every query finds no rows, which
        // looks like a device without ringtones.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // An empty cursor still carries the requested columns, so lookups by column name
                // work but there are zero rows to read.
                return new MatrixCursor(projection);
            }
        });
        // The activity is built afresh after the provider swap, without the main screen's intent,
        // so its end-sound label must fall back to "none".
        bulk = Robolectric.buildActivity(BulkEditingActivity.class).setup().get();
        assertEquals("none", ((TextView) bulk.findViewById(R.id.end_sound_selected)).getText().toString());
    }

    @Test
    public void applyChangesTheTickedAttributesOfTheCheckedTimers() {
        // Apply with no row checked changes nothing: the first sec timer keeps its loop count of
        // 1.
        click(bulk.findViewById(R.id.apply), R.id.apply);
        assertEquals(1, saved(2).get(0).getLoopNum());

        ((EditText) bulk.findViewById(R.id.loop_num)).setText("4");
        // An attribute is written only when its own checkbox is ticked, so every value set below
        // is followed by ticking its box.
        tick(R.id.loop_num_checkbox);
        ((EditText) bulk.findViewById(R.id.memo)).setText("note");
        tick(R.id.memo_checkbox);
        // The colour button opens the swatch dialog; the fifth swatch's tag is the colour string
        // that the stored background is later compared with through Color.parseColor.
        bulk.findViewById(R.id.bgcolor).performClick();
        ViewGroup swatches = dialog().findViewById(R.id.colors);
        swatches.getChildAt(4).performClick();
        tick(R.id.bgcolor_checkbox);
        // The ringing-duration dialog gets 7; it is expected back as "n7" on changed timers,
        // against the seeded "n3".
        bulk.findViewById(R.id.alarm_duration_for_ended_button).performClick();
        type(dialog(), R.id.value, "7");
        click(dialog(), R.id.ok);
        tick(R.id.alarm_duration_for_ended);
        bulk.findViewById(R.id.end_sound_selected).performClick();
        RadioGroup sounds = dialog().findViewById(R.id.radio_group);
        // The sound list may fill after the dialog opens, so waitFor runs the main looper until
        // its three choices are there; picking the first is expected to store "none".
        Host.waitFor(() -> sounds.getChildCount() == 3);
        ((RadioButton) sounds.getChildAt(0)).setChecked(true);
        click(dialog(), R.id.ok);
        tick(R.id.end_sound);
        bulk.findViewById(R.id.tts_pattern_ended_button).performClick();
        // The third speech pattern is picked by clicking its label; changed timers are expected to
        // hold pattern id 3, the others the seeded 2.
        click(((LinearLayout) dialog().findViewById(R.id.lists)).getChildAt(2), R.id.label);
        tick(R.id.tts_pattern_ended);

        ((CheckBox) rows().getChildAt(1)).setChecked(true);
        ((CheckBox) rows().getChildAt(3)).setChecked(true);
        // Only rows 1 and 3 are checked, so the toast counts 2 and the loop below expects the
        // other eight timers to keep every seeded value.
        bulk.findViewById(R.id.apply).performClick();
        assertEquals("2 timers were updated", ShadowToast.getTextOfLatestToast());
        ArrayList<TimerValues> stored = saved(2);
        for (int i = 0; i < 10; i++) {
            boolean changed = i == 1 || i == 3;
            TimerValues v = stored.get(i);
            assertEquals(changed ? 4 : 1, v.getLoopNum());
            assertEquals(changed ? "note" : "", v.getMemo());
            assertEquals(changed ? Color.parseColor((String) swatches.getChildAt(4).getTag()) : Color.WHITE, v.getBgColor());
            assertEquals(changed ? "n7" : "n3", v.getAlarmDurationForEnded());
            assertEquals(changed ? "none" : "content://media/internal/audio/media/1", v.getRingtoneUriString());
            assertEquals(changed ? 3 : 2, v.getReadOutLoudPatternIdForEnded());
        }

        // A long click on apply first lists each ticked attribute on its own line, then writes
        // them to every stored timer in all folders, 35 here, so pomodoro's first timer also gets
        // 4 loops.
        bulk.findViewById(R.id.apply).performLongClick();
        assertEquals("loops\nend sound\nspeech when the timer ends\nringing when the timer ends\nmemo\nbackground colour\n",
                ((TextView) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("35 timers were updated", ShadowToast.getTextOfLatestToast());
        assertEquals(4, saved(5).get(0).getLoopNum());
        // The default timer is not one of those 35 and keeps loop count 1.
        assertEquals(1, new DBTimers(bulk).selectDefault().getLoopNum());
    }

    @Test
    public void checkedTimersAreDeletedOrMoved() {
        ((CheckBox) rows().getChildAt(0)).setChecked(true);
        ((CheckBox) rows().getChildAt(2)).setChecked(true);
        // Deleting rows 0 and 2 (5sec and 15sec) asks first, then leaves 8 rows with 10sec first
        // and indexes renumbered 0 to 7 without gaps.
        bulk.findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(8, rows().getChildCount());
        ArrayList<TimerValues> left = saved(2);
        assertEquals("10sec", left.get(0).getName());
        for (int i = 0; i < left.size(); i++) assertEquals(i, left.get(i).getIndex());

        ((CheckBox) rows().getChildAt(0)).setChecked(true);
        ((CheckBox) rows().getChildAt(1)).setChecked(true);
        // Moving asks for confirmation and then shows a folder list, whose hr label picks the
        // target.
        bulk.findViewById(R.id.move_to_another_folder).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        LinearLayout folders = dialog().findViewById(R.id.lists);
        for (int i = 0; i < folders.getChildCount(); i++) {
            TextView label = folders.getChildAt(i).findViewById(R.id.folder_label);
            // Labels are unique, so exactly one row is clicked.
            if (label.getText().toString().equals("hr")) label.performClick();
        }
        assertEquals(6, rows().getChildCount());
        ArrayList<TimerValues> hr = saved(4);
        // hr held 9 timers, so the two moved ones are appended at indexes 9 and 10 in their old
        // order, while the 6 left in sec are renumbered 0 to 5.
        assertEquals(11, hr.size());
        assertEquals("10sec", hr.get(9).getName());
        assertEquals("20sec", hr.get(10).getName());
        assertEquals(10, hr.get(10).getIndex());
        for (int i = 0; i < 6; i++) assertEquals(i, saved(2).get(i).getIndex());
    }

    private LinearLayout rows() {
        return bulk.findViewById(R.id.template);
    }

    private ArrayList<Integer> checked() {
        ArrayList<Integer> checked = new ArrayList<>();
        // Rows are CheckBox views directly, so the row itself is what gets ticked.
        for (int i = 0; i < rows().getChildCount(); i++) if (((CheckBox) rows().getChildAt(i)).isChecked()) checked.add(i);
        return checked;
    }

    private void tick(int id) {
        ((CheckBox) bulk.findViewById(id)).setChecked(true);
    }

    /**
     * Reads a folder's timers straight from the database, in stored index order.
     */
    private ArrayList<TimerValues> saved(int folderId) {
        return new DBTimers(bulk).selectInsideFolder(folderId);
    }

    private ArrayList<String> labels() {
        ArrayList<String> labels = new ArrayList<>();
        // Folder labels ordered by folder index, the same order the tabs are laid out in.
        for (Pair<Integer, String> p : new DBFolders(bulk).getFolderIdAndLabelPairsOrderByIndex()) labels.add(p.second);
        return labels;
    }

    private View tab(String label) {
        // A tab is found by its label's position in that index order; a missing label gives -1 and
        // so a null tab.
        return ((LinearLayout) bulk.findViewById(R.id.folders)).getChildAt(labels().indexOf(label));
    }
}
