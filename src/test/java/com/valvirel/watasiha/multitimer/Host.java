/*
 * Sets up under Robolectric what Android gives the app on a device, and tears it down between
 * tests. launch registers media details and the media provider, installs the ringtone player, sets
 * the music volume, creates TimerService and routes bindService to it, then starts Main2Activity
 * and waits until it reports the service bound. waitFor is the polling loop all tests use to let
 * main-looper work catch up, and reset clears the app's static state so the next test starts from
 * nothing.
 */
package com.valvirel.watasiha.multitimer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Looper;

import com.valvirel.watasiha.multitimer.Timer.SystemTimer;
import com.valvirel.watasiha.multitimer.Timer.TimerService;
import com.valvirel.watasiha.multitimer.Timer.TimerValues;
import com.valvirel.watasiha.multitimer.Timer.TimerViewTemplate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Stack;
import java.util.function.BooleanSupplier;

import devicemedia.MediaStoreStandIn;
import devicemedia.RingtonePlayerStandIn;

/**
 * What Android does for the app on a device, done by hand under Robolectric: media info for
 * MediaPlayer, its volume, the device's ringtones and ringtone player (stubs/), and the bound TimerService.
 */
public class Host {
    /**
     * Created in launch; tests read running timers through it, and reset destroys it.
     */
    public static TimerService service;
    public static ActivityController<Main2Activity> controller;

    public static Main2Activity launch() throws Exception {
        // Every data source reports a 1000 ms duration with no preparation delay, so MediaPlayer
        // works on any ringtone URI.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        RingtonePlayerStandIn.install(app);
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The service must exist and its component be registered before the activity starts,
        // because bindService from Main2Activity is answered with this service's binder.
        service = Robolectric.buildService(TimerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TimerService.class), service.onBind(null));
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity activity = controller.get();
        // The bind callback arrives through the main looper, so waitFor idles it until the
        // activity reports the connection.
        waitFor(() -> activity.doesServiceBinded());
        return activity;
    }

    /** Runs the main looper, which background threads post to, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Allows 10 s of wall-clock time, idling the main looper before each check and sleeping 10
        // ms between tries so other threads can post; past the deadline the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The app's singletons outlive a Robolectric test; each test starts them afresh. */
    public static void reset() throws Exception {
        // Stops the service's timer ticking before destroying it, so nothing keeps running into
        // the next test.
        service.cancelRunningTimerTicking();
        service.onDestroy();
        // The database class is looked up by name; clearing its instance makes the next test open
        // a new database.
        setStatic(Class.forName("com.valvirel.watasiha.multitimer.database.myDatabase"), "instance", null);
        setStatic(TimerValues.class, "stack", new Stack<>());
        setStatic(TimerViewTemplate.class, "stack", new Stack<>());
        setStatic(Phone.class, "idle", true);
        SystemTimer.instance = null;
    }

    /**
     * Writes a static field by reflection, opening access first; null clears it.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
