package com.valvirel.watasiha.multitimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.Timer.MyTimer;
import com.valvirel.watasiha.multitimer.database.DBTimers;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Each test starts the app from its launcher activity, with the host's part done by Host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {
    protected Main2Activity activity;

    @Before
    public void launch() throws Exception {
        activity = Host.launch();
        waitForTemplates();
    }

    @After
    public void reset() throws Exception {
        Host.reset();
    }

    /** Waits until the current folder's saved timers are all listed. */
    protected void waitForTemplates() {
        Host.waitFor(() -> list(R.id.template).getChildCount()
                == new DBTimers(activity).selectInsideFolder(activity.getCurrentFolderId()).size());
    }

    protected LinearLayout list(int id) {
        return activity.findViewById(id);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the item of the popup menu shown last. */
    protected static void clickMenuItem(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Opens a row's or a list's menu and clicks one of its items. */
    protected void menu(View parent, int menuViewId, int itemId) {
        parent.findViewById(menuViewId).performClick();
        clickMenuItem(itemId);
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
    protected static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    protected boolean stopAlarmsShown() {
        return list(R.id.firstCol).indexOfChild(activity.findViewById(R.id.stop_alarms)) >= 0;
    }

    protected Vibrator vibrator() {
        return activity.getSystemService(Vibrator.class);
    }

    /** The ringtone players that timers made and have not released yet. */
    @SuppressWarnings("unchecked")
    protected static Set<MediaPlayer> players() throws Exception {
        Field f = MyMediaPlayer.class.getDeclaredField("releaseOnExitApp");
        f.setAccessible(true);
        return (Set<MediaPlayer>) f.get(null);
    }

    protected static boolean playing() throws Exception {
        for (MediaPlayer player : players()) if (player.isPlaying()) return true;
        return false;
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Taps the duration of the saved timer in row i, which starts it. */
    protected View startTemplate(int i) {
        View row = list(R.id.template).getChildAt(i);
        row.findViewById(R.id.duration).performClick();
        return list(R.id.running).getChildAt(0);
    }

    /**
     * Fires the alarm that is due first, as the system would at that time. A timer longer than 3 s
     * makes its player on a thread of its own, which has long finished on a device by then.
     */
    protected void ringNextAlarm() throws Exception {
        Field player = MyTimer.class.getDeclaredField("ringtonePlayer");
        player.setAccessible(true);
        Host.waitFor(() -> Host.service.getRunningTimers().stream().allMatch(timer -> {
            try { return "none".equals(timer.getTimerValues().getRingtoneUriString()) || player.get(timer) != null; }
            catch (IllegalAccessException e) { throw new RuntimeException(e); }
        }));
        AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
        deliver(shadowOf(alarmManager).getNextScheduledAlarm().operation);
    }

    /**
     * Sends a broadcast PendingIntent as the system does: its explicit intent goes to a new instance
     * of the manifest receiver it names, and to no other receiver.
     */
    protected static void deliver(PendingIntent pendingIntent) throws Exception {
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName())
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
