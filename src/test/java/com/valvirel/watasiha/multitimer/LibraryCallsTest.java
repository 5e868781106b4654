/*
 * Checks three helpers of the running app that wrap platform services: CheckPermission,
 * myPreferences and RingtonePlayer. The field allowed counts calls to onPermissionAllowed, so each
 * assertion on it states how often the callback has run so far.
 */
package com.valvirel.watasiha.multitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.Ringtone;

import com.valvirel.watasiha.multitimer.checkPermission.CheckPermission;
import com.valvirel.watasiha.multitimer.checkPermission.CheckPermissionInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class LibraryCallsTest extends AppCase {
    /**
     * Grants seen so far; it starts at 0 for each test because JUnit makes a new instance per
     * test.
     */
    private int allowed;

    @Test
    public void checkPermissionCallsBackWhenThePermissionIsOrGetsGranted() {
        // With the permission granted up front, check calls back at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        CheckPermission.getInstance().check(activity, permission(Manifest.permission.VIBRATE));
        assertEquals(1, allowed);

        // RECORD_AUDIO is not granted, so check asks for it with request code 8 and does not call
        // back yet.
        CheckPermission.getInstance().check(activity, permission(Manifest.permission.RECORD_AUDIO));
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, allowed);
        // A denial only shows a toast; a later grant answered with the same code calls back.
        CheckPermission.getInstance().onRequestPermissionsResult(activity, 8, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, allowed);
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
        CheckPermission.getInstance().onRequestPermissionsResult(activity, 8, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, allowed);
    }

    @Test
    public void preferencesKeepTheRemoveAdsExpiry() {
        // -1 is what readRemoveAdsExpire gives before anything has been written.
        assertEquals(-1, myPreferences.getInstance().readRemoveAdsExpire(activity));
        myPreferences.getInstance().writeRemoveAdsExpire(activity, 1767225600000L);
        assertEquals(1767225600000L, myPreferences.getInstance().readRemoveAdsExpire(activity));
    }

    @Test
    public void ringtonePlayerPlaysForThreeSeconds() throws Exception {
        // The running service serves as the player's context.
        RingtonePlayer player = new RingtonePlayer(Host.service);
        player.play("content://media/internal/audio/media/2");
        Field f = RingtonePlayer.class.getDeclaredField("ringtone");
        f.setAccessible(true);
        // The private ringtone field is read to see whether playback is still going.
        Ringtone ringtone = (Ringtone) f.get(player);
        assertTrue(ringtone.isPlaying());
        Thread.sleep(2000);
        assertTrue(ringtone.isPlaying());
        // Still playing after 2 s, it must then stop by itself within waitFor's 10 s.
        Host.waitFor(() -> !ringtone.isPlaying());
    }

    private CheckPermissionInterface permission(String name) {
        // Counts each grant for one permission name in allowed.
        return new CheckPermissionInterface() {
            @Override
            public void onPermissionAllowed() {
                allowed++;
            }

            @Override
            public String getPermission() {
                return name;
            }
        };
    }
}
