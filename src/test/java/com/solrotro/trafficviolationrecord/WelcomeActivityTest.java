/*
 * Robolectric tests of WelcomeActivity's start-up. The activity asks for four permissions with
 * request code 0 when they are not all granted. A denied storage read makes it finish; otherwise
 * it starts MainActivity 1.5 s after setup or after the answer. The tests grant permissions on the
 * shadow application or call onRequestPermissionsResult by hand, then move the main looper's clock
 * with idle() and read started intents from the shadow.
 */
package com.solrotro.trafficviolationrecord;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * The order of the request; index 0, the storage read, is the only answer the tests find
     * decisive.
     */
    private static final String[] ASKED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Whether the activity has started MainActivity since last asked (the permission screen aside). */
    private static boolean startedMain(WelcomeActivity a) {
        boolean main = false;
        // Drains the shadow's queue of started intents, so each call sees only starts since the
        // last one; intents without MainActivity as component, such as the permission screen,
        // leave the result false.
        for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
            main |= next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        }
        return main;
    }

    /** Checks that MainActivity opens 1.5 s after the clock showed since (not before). */
    private static void opensMainAfterOneAndAHalfSeconds(WelcomeActivity a, long since) {
        // Moves the clock to since + 1490 ms and expects no start, then 20 ms more (since + 1510)
        // and expects MainActivity started and the splash finishing.
        idle(since + 1490 - SystemClock.uptimeMillis());
        assertFalse(startedMain(a));
        idle(20);
        assertTrue(startedMain(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withPermissionsGrantedTheSplashOpensMainAfterOneAndAHalfSeconds() {
        // All four are granted before setup, so no request is made and the timer runs from setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        long start = SystemClock.uptimeMillis();
        WelcomeActivity a = Robolectric.setupActivity(WelcomeActivity.class);

        assertNull(shadowOf(a).getLastRequestedPermission());
        opensMainAfterOneAndAHalfSeconds(a, start);
    }

    @Test
    public void itAsksForAllFourAndADeniedStorageReadEndsIt() {
        WelcomeActivity a = Robolectric.setupActivity(WelcomeActivity.class);

        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertArrayEquals(ASKED, asked.requestedPermissions);
        // Read storage denied, the rest granted: the activity finishes and, even 3 s later, has
        // not started MainActivity.
        a.onRequestPermissionsResult(0, ASKED, new int[]{D, G, G, G});
        idle(3000);
        assertTrue(a.isFinishing());
        assertFalse(startedMain(a));
    }

    @Test
    public void withStorageAlreadyGrantedItStillAsksForAllAndOnlyTheStorageReadDecides() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED[0], ASKED[1]);
        WelcomeActivity a = Robolectric.setupActivity(WelcomeActivity.class);

        assertArrayEquals(ASKED, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        long answered = SystemClock.uptimeMillis();
        // Storage granted, camera and audio denied: the activity stays and the 1.5 s count runs
        // from this answer.
        a.onRequestPermissionsResult(0, ASKED, new int[]{G, G, D, D});
        assertFalse(a.isFinishing());
        opensMainAfterOneAndAHalfSeconds(a, answered);
    }
}
