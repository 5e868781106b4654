package com.valvirel.watasiha.multitimer;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.database.DBTimers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Each test starts the app from its launcher activity, with the host's part done by Host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {
    protected Main2Activity activity;

    @Before
    public void launch() {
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
}
