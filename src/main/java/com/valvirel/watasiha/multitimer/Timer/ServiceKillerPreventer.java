/*
 * Starts a zero-volume sound every eighth tick of the shared SystemTimer, which it observes from
 * construction on; release frees the player.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.content.Context;
import android.media.MediaPlayer;

import com.valvirel.watasiha.multitimer.R;

public class ServiceKillerPreventer implements SystemTimer.SystemTimerObserver {
    private MediaPlayer silent;
    private int count = 0;
    private final int CYCLE_SEC = 8;

    ServiceKillerPreventer(Context context) {
        silent = MediaPlayer.create(context, R.raw.tick);
        silent.setVolume(0, 0);
        SystemTimer.getInstance().addObserver(this);
    }

    @Override
    public void onTick() {
        // count starts at 0, so the first tick plays; resetting to 0 and then incrementing leaves
        // eight ticks between plays.
        if (count % CYCLE_SEC == 0) {
            silent.start();
            count = 0;
        }
        count++;
    }

    void release() {
        silent.release();
        silent = null;
    }
}
