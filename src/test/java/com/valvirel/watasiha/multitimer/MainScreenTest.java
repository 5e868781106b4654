/*
 * Exercises Main2Activity as a user would, starting from the data the app seeds on first launch:
 * five folders, with sec open and holding ten timers. Tests tap, long-click and open menus through
 * the AppCase helpers, answer the dialogs that follow, then check both the rows on screen and what
 * DBTimers and DBFolders hold, since the two must stay in step. Switching folders goes through
 * tapFolder, which waits until every stored timer of the new folder is listed. Running timers are
 * ended with ringNextAlarm instead of waiting in real time.
 */
package com.valvirel.watasiha.multitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.Timer.TimerValues;
import com.valvirel.watasiha.multitimer.database.DBFolders;
import com.valvirel.watasiha.multitimer.database.DBTimers;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MainScreenTest extends AppCase {

    @Test
    public void opensOnTheSeededSecondsFolder() {
        ArrayList<String> folders = new ArrayList<>();
        for (Pair<Integer, String> p : new DBFolders(activity).getFolderIdAndLabelPairsOrderByIndex())
            folders.add(p.second);
        // Labels come back in folder index order, history first, and there is one tab per folder.
        assertEquals("[history, sec, min, hr, pomodoro]", folders.toString());
        assertEquals(5, list(R.id.folders).getChildCount());

        assertEquals("sec", text(root(), R.id.currentFolder));
        LinearLayout template = list(R.id.template);
        // The seeded sec timers run from 5sec in steps of 5 s, so row 9 is 50 s.
        assertEquals(10, template.getChildCount());
        assertEquals("5sec", text(template.getChildAt(0), R.id.name));
        assertEquals("0:00:50", text(template.getChildAt(9), R.id.duration));
    }

    @Test
    public void createStoresTheDefaultTimerUpToAHundred() {
        // A new timer takes the default's 0:00:10 and the next index, 10 after the seeded 0 to 9.
        click(root(), R.id.create_timer);
        assertEquals(11, list(R.id.template).getChildCount());
        assertEquals("0:00:10", text(list(R.id.template).getChildAt(10), R.id.duration));
        assertEquals(11, stored().size());
        assertEquals(10, stored().get(10).getIndex());

        // These clicks fill the folder up to 100; the 101st is refused with a toast and stores
        // nothing.
        for (int i = 11; i < 100; i++) click(root(), R.id.create_timer);
        assertEquals(100, stored().size());
        click(root(), R.id.create_timer);
        assertEquals(100, stored().size());
        assertTrue(ShadowToast.showedToast("a folder holds 100 timers at most"));
    }

    @Test
    public void theEditedDefaultTimerIsWhatCreateMakes() {
        // A long click on create opens the editor for the default timer rather than a new one.
        root().findViewById(R.id.create_timer).performLongClick();
        Dialog editor = dialog();
        type(editor, R.id.name, "tea");
        ((NumberPicker) editor.findViewById(R.id.minute1)).setValue(3);
        ((NumberPicker) editor.findViewById(R.id.second10)).setValue(0);
        click(editor, R.id.ok);

        click(root(), R.id.create_timer);
        View row = list(R.id.template).getChildAt(10);
        assertEquals("tea", text(row, R.id.name));
        assertEquals("0:03:00", text(row, R.id.duration));
    }

    @Test
    public void aSavedTimerIsCopiedMovedAndDeleted() {
        LinearLayout template = list(R.id.template);
        // Copying row 0 appends the copy at row 10.
        menu(template.getChildAt(0), R.id.menu, R.id.copy);
        assertEquals(11, template.getChildCount());
        View copy = template.getChildAt(10);
        // Renaming the copy through a long click on its duration leaves the original 5sec
        // untouched.
        copy.findViewById(R.id.duration).performLongClick();
        type(dialog(), R.id.name, "copy");
        click(dialog(), R.id.ok);
        assertEquals("copy", text(copy, R.id.name));
        assertEquals("5sec", stored().get(0).getName());
        assertEquals("copy", stored().get(10).getName());

        // Row 1 is 10sec; after it moves to min, the new row 1 is 15sec, which is then deleted,
        // leaving 20sec at row 1.
        menu(template.getChildAt(1), R.id.menu, R.id.move);
        clickLabel((LinearLayout) dialog().findViewById(R.id.lists), "min");
        assertEquals(10, template.getChildCount());
        menu(template.getChildAt(1), R.id.menu, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("20sec", text(template.getChildAt(1), R.id.name));
        ArrayList<TimerValues> left = stored();
        assertEquals(9, left.size());
        // After both removals the stored indexes are renumbered 0 to 8 and match the on-screen
        // order.
        for (int i = 0; i < left.size(); i++) {
            assertEquals(i, left.get(i).getIndex());
            assertEquals(text(template.getChildAt(i), R.id.name), left.get(i).getName());
        }

        tapFolder("min");
        // The moved timer is appended after min's ten timers, at row 10.
        assertEquals("10sec", text(template.getChildAt(10), R.id.name));
    }

    @Test
    public void theSavedTimerMenuSortsStartsAndMakesSeries() throws Exception {
        View root = root();
        menu(root, R.id.templateMenu, R.id.sort_by_name);
        assertEquals("10sec", text(list(R.id.template).getChildAt(9), R.id.name));
        menu(root, R.id.templateMenu, R.id.reverse);
        assertEquals("10sec", text(list(R.id.template).getChildAt(0), R.id.name));
        menu(root, R.id.templateMenu, R.id.sort_by_set_time);
        assertEquals("50sec", text(list(R.id.template).getChildAt(0), R.id.name));
        // Sorting rewrites the stored order as well as the rows.
        assertEquals("50sec", stored().get(0).getName());

        menu(root, R.id.templateMenu, R.id.sort_manually);
        LinearLayout template = list(R.id.template);
        View first = template.getChildAt(0);
        // Manual sorting shows a drag handle on each row; a touch on it starts the drag.
        assertEquals(View.VISIBLE, first.findViewById(R.id.drag_handle).getVisibility());
        first.findViewById(R.id.drag_handle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View target = template.getChildAt(2);
        drag(template, DragEvent.ACTION_DRAG_STARTED, 0, 0);
        // Sorting by set time left 50sec, 45sec, 40sec at rows 0 to 2; dropping over row 2's
        // corner moves 50sec there and shifts the other two up, so 45sec becomes row 0.
        drag(template, DragEvent.ACTION_DRAG_LOCATION, target.getLeft() + 1, target.getTop() + 1);
        drag(template, DragEvent.ACTION_DRAG_ENDED, 0, 0);
        assertEquals("50sec", text(template.getChildAt(2), R.id.name));
        assertEquals("50sec", stored().get(2).getName());
        assertEquals("45sec", stored().get(0).getName());

        // Start all starts every listed timer at once, one running row each.
        menu(root, R.id.templateMenu, R.id.start_all);
        assertEquals(10, list(R.id.running).getChildCount());

        menu(root, R.id.templateMenu, R.id.create_timer_series);
        Dialog series = dialog();
        type(series, R.id.label, "Set");
        type(series, R.id.loop_num, "1");
        type(series, R.id.first, "60");
        type(series, R.id.difference, "30");
        // A series of 3 starting at 60 s in steps of 30 s adds Set0 to Set2 with 60000, 90000 and
        // 120000 ms at indexes 10 to 12.
        type(series, R.id.quantity, "3");
        click(series, R.id.ok);
        // The new rows appear later, so waitFor runs the main looper until all 13 are listed.
        Host.waitFor(() -> list(R.id.template).getChildCount() == 13);
        ArrayList<TimerValues> stored = stored();
        for (int i = 0; i < 3; i++) {
            assertEquals("Set" + i, stored.get(10 + i).getName());
            assertEquals(10 + i, stored.get(10 + i).getIndex());
            assertEquals(60000 + 30000 * i, stored.get(10 + i).getDuration_ms());
        }

        menu(root, R.id.templateMenu, R.id.bulk_editing);
        assertEquals(BulkEditingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Bulk editing starts its own activity and finishes this one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFolderRunsAsASequenceAndKeepsItsLoopCount() throws Exception {
        tapFolder("pomodoro");
        menu(root(), R.id.templateMenu, R.id.start_sequential_timer);
        type(dialog(), R.id.loop_num, "2");
        click(dialog(), R.id.ok);
        // Starting pomodoro as a sequence with loop count 2 saves that count on the folder and
        // runs its six timers one at a time, the head line showing folder, position and loop.
        assertEquals(2, new DBFolders(activity).selectLoopNum(activity.getCurrentFolderId()));
        View row = list(R.id.running).getChildAt(0);
        assertEquals("pomodoro -1  1/2", text(row, R.id.headLine));
        assertEquals("work1", text(row, R.id.name));

        ringNextAlarm();
        row = list(R.id.running).getChildAt(0);
        assertEquals("pomodoro -2  1/2", text(row, R.id.headLine));
        assertEquals("break1", text(row, R.id.name));
        // Each ringNextAlarm ends the current timer: one ring reached break1, five more finish the
        // first loop, and six more the second, so all 12 end up as ended rows.
        for (int i = 0; i < 5; i++) ringNextAlarm();
        assertEquals("pomodoro -1  2/2", text(list(R.id.running).getChildAt(0), R.id.headLine));
        for (int i = 0; i < 6; i++) ringNextAlarm();
        assertEquals(0, list(R.id.running).getChildCount());
        assertEquals(12, list(R.id.ended).getChildCount());

        click(root(), R.id.currentFolder);
        // The folder heading opens the folder's dialog with the saved loop count.
        assertEquals("2", ((TextView) dialog().findViewById(R.id.loop_num)).getText().toString());
    }

    @Test
    public void theHistoryFolderListsUsedTimersUntilCleared() {
        // Starting a saved timer records it in the history folder, which is filled later, hence
        // waitFor.
        startTemplate(3);
        tapFolder("history");
        Host.waitFor(() -> list(R.id.template).getChildCount() == 1);
        assertEquals("20sec", text(list(R.id.template).getChildAt(0), R.id.name));
        // History has no create button, and only three of its menu items are visible; the last of
        // them, clear, empties both the list and folder 1 in the database.
        assertEquals(View.GONE, root().findViewById(R.id.create_timer).getVisibility());

        root().findViewById(R.id.templateMenu).performClick();
        ArrayList<String> titles = new ArrayList<>();
        android.view.Menu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle().toString());
        assertEquals("[bulk editing, start all, clear]", titles.toString());
        shadowOf(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(menu.getItem(menu.size() - 1));
        assertEquals(0, list(R.id.template).getChildCount());
        assertEquals(0, new DBTimers(activity).selectInsideFolder(1).size());
    }

    @Test
    public void foldersAreSwitchedCreatedRenamedCopiedSortedAndDeleted() {
        tapFolder("min");
        assertEquals("min", text(root(), R.id.currentFolder));
        assertEquals("1min", text(list(R.id.template).getChildAt(0), R.id.name));
        // The open folder's tab is drawn with a white background.
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) tab("min").getBackground()).getColor());

        click(root(), R.id.create_folder);
        // A new folder is opened at once, empty, with the default label folder 6 here.
        assertEquals("folder 6", text(root(), R.id.currentFolder));
        assertEquals(0, list(R.id.template).getChildCount());

        tab("folder 6").performLongClick();
        clickMenuItem(R.id.rename);
        // A blank name is not stored as typed; the heading then reads folder6.
        type(dialog(), R.id.name, " ");
        click(dialog(), R.id.ok);
        assertEquals("folder6", text(root(), R.id.currentFolder));

        tab("min").performLongClick();
        clickMenuItem(R.id.copy);
        tapFolder("min copy");
        assertEquals(10, list(R.id.template).getChildCount());

        tab("hr").performLongClick();
        clickMenuItem(R.id.sort);
        Dialog sort = dialog();
        // The sort dialog lists folders as rows; moving history's row to the end and pressing ok
        // stores that order.
        LinearLayout rows = sort.findViewById(R.id.folders);
        View history = rows.getChildAt(0);
        rows.removeView(history);
        rows.addView(history);
        click(sort, R.id.ok);
        assertEquals("history", labels().get(labels().size() - 1));

        // History's tab offers no folder menu.
        assertFalse(tab("history").isLongClickable());
        tab("min copy").performLongClick();
        clickMenuItem(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, labels().indexOf("min copy"));
        assertNotEquals("min copy", text(root(), R.id.currentFolder));
        // min copy was the seventh folder, id 7, and deleting it removes its timers too and opens
        // another folder.
        assertEquals(0, new DBTimers(activity).selectInsideFolder(7).size());
    }

    @Test
    public void theArrowHidesAndShowsTheFolderPanel() {
        View arrow = root().findViewById(R.id.hideShowButton);
        arrow.performClick();
        // The arrow takes inside_folder out of the root layout rather than hiding it, and puts it
        // back at position 2.
        assertEquals(-1, list(R.id.root).indexOfChild(root().findViewById(R.id.inside_folder)));
        assertEquals("←", ((TextView) arrow).getText().toString());
        arrow.performClick();
        assertEquals(2, list(R.id.root).indexOfChild(root().findViewById(R.id.inside_folder)));
        assertEquals("→", ((TextView) arrow).getText().toString());

        arrow.performClick();
        tab("sec").performLongClick();
        clickMenuItem(R.id.rename);
        type(dialog(), R.id.name, "Focus");
        click(dialog(), R.id.ok);
        // A rename made while the panel is out still shows on the heading once it is back.
        arrow.performClick();
        assertEquals("Focus", text(root(), R.id.currentFolder));
    }

    /** What the system sends while a row is dragged over the list. */
    private static void drag(View list, int action, float x, float y) {
        // Only action and position are set; the list reads the position to find the row under the
        // drag.
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
    }

    private View root() {
        return activity.findViewById(R.id.root);
    }

    private ArrayList<TimerValues> stored() {
        return new DBTimers(activity).selectInsideFolder(activity.getCurrentFolderId());
    }

    private ArrayList<String> labels() {
        ArrayList<String> labels = new ArrayList<>();
        for (Pair<Integer, String> p : new DBFolders(activity).getFolderIdAndLabelPairsOrderByIndex()) labels.add(p.second);
        return labels;
    }

    /** The folder's tab; tabs are in index order. */
    private View tab(String label) {
        // A missing label gives -1 and so a null tab.
        return list(R.id.folders).getChildAt(labels().indexOf(label));
    }

    private void tapFolder(String label) {
        tab(label).performClick();
        // Waits until the new folder's stored timers are all listed before the test reads rows.
        waitForTemplates();
    }

    private static void clickLabel(LinearLayout rows, String label) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(R.id.folder_label);
            // Each row whose folder_label matches is clicked; labels are unique here, so one is.
            if (view.getText().toString().equals(label)) view.performClick();
        }
    }
}
