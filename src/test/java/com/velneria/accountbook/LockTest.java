/*
 * Drives the gesture lock end to end. It sets the launcher gesture from the settings switch,
 * confirming it by drawing twice. It is then asked for over the main screen, counts wrong tries
 * until a lockout, and is turned off again. A second test unlocks with a fingerprint after the
 * lock screen has been stopped and restarted. draw() turns point indexes into one touch stroke
 * across the lock view, and AppPrefs is read and reset directly to check and steer the lockout
 * state between steps.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.ui.activity.SecurityLockActivity;
import com.velneria.chaojiwudi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The launcher's gesture password: set from the settings, asked at start, locked out, turned off; the fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * The top row, then the middle of the right column; the same points as the password "0125"
     * stored in the fingerprint test.
     */
    private static final int[] RIGHT = {0, 1, 2, 5};
    /**
     * The left column, then the middle of the bottom row; shares only the first point with RIGHT.
     */
    private static final int[] WRONG = {0, 3, 6, 7};

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    @Test
    public void gestureSetTwiceLocksTheNextStartUntilDrawnAndCanBeTurnedOff() {
        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_setting);
        Activity settings = Screens.follow(main);
        ((Switch) settings.findViewById(R.id.launcher_password_switch)).setChecked(true);
        // Switching it on starts the lock screen for a result; that intent is reused to open the
        // setter screens below.
        Intent set = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        // leaving the screen before drawing sets nothing, and says so
        ActivityController<SecurityLockActivity> left = Robolectric.buildActivity(SecurityLockActivity.class, set).setup();
        // Stopping before any stroke has been drawn must finish the screen with RESULT_CANCELED.
        left.pause().stop();
        assertTrue(left.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(left.get()).getResultCode());
        Activity setter = Screens.open(set);
        draw(setter, RIGHT);
        // The first stroke alone stores nothing; only the matching second stroke saves the
        // password.
        assertFalse(AppPrefs.hasLauncherPassword());
        draw(setter, RIGHT);
        assertTrue(AppPrefs.hasLauncherPassword());
        assertTrue(setter.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(setter).getResultCode());

        // the main screen asks for the gesture over itself
        Activity lock = Screens.follow(Screens.startApp());
        assertTrue(lock instanceof SecurityLockActivity);
        draw(lock, WRONG);
        assertFalse(lock.isFinishing());
        draw(lock, RIGHT);
        assertTrue(lock.isFinishing());

        Activity again = Screens.follow(Screens.startApp());
        // the app allows 10 tries: the 10th wrong one locks out
        for (int i = 0; i < 9; i++) {
            draw(again, WRONG);
        }
        assertEquals(0, AppPrefs.getLastErrorLauncherPasswordTimes());
        draw(again, WRONG);
        assertEquals(1, AppPrefs.getLastErrorLauncherPasswordTimes());
        assertEquals(View.VISIBLE, again.findViewById(R.id.countdownView).getVisibility());
        draw(again, RIGHT);
        // During the lockout even the right gesture does not open the app.
        assertFalse("locked out", again.isFinishing());
        // after the 10 s wait the right gesture opens the app
        AppPrefs.setLastErrorLauncherPasswordTime(System.currentTimeMillis() - 11000);
        draw(again, RIGHT);
        assertTrue(again.isFinishing());

        // Clears the lockout so that drawing on the screen that turns the gesture off is accepted.
        AppPrefs.setLastErrorLauncherPasswordTime(0L);
        AppPrefs.setLastErrorLauncherPasswordTimes(0);
        ((Switch) settings.findViewById(R.id.launcher_password_switch)).setChecked(false);
        Activity off = Screens.open(Shadows.shadowOf(settings).getNextStartedActivityForResult().intent);
        draw(off, RIGHT);
        assertFalse(AppPrefs.hasLauncherPassword());
    }

    @Test
    public void fingerprintStillUnlocksAfterTheLockScreenWasStopped() {
        // Storing the password directly makes the main screen start the lock screen, whose intent
        // is then picked up.
        AppPrefs.setLauncherPassword("0125");
        Intent lock = Shadows.shadowOf(Screens.startApp()).getNextStartedActivity();
        Context app = RuntimeEnvironment.getApplication();
        // Fingerprint hardware and one enrolled finger must be in place before the lock screen is
        // created.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        ActivityController<SecurityLockActivity> controller = Robolectric.buildActivity(SecurityLockActivity.class, lock).setup();
        // Runs a full stop and restart cycle before the finger is accepted.
        controller.pause().stop().restart().start().resume();
        fingerprints.authenticationSucceeds();
        Screens.idle();
        assertTrue(controller.get().isFinishing());
    }

    /** One stroke through the points (0 to 8, rows of three) of the lock view. */
    private static void draw(Activity activity, int[] points) {
        View lock = activity.findViewById(R.id.lock);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // Point p lies in column p % 3 and row p / 3, and the stroke touches the centre of
            // that cell. For example, point 5 gives x = 2.5 × width / 3 and y = 1.5 × height / 3.
            float x = (points[i] % 3 + 0.5f) * lock.getWidth() / 3f;
            float y = (points[i] / 3 + 0.5f) * lock.getHeight() / 3f;
            // The first point starts the stroke and the rest extend it; all events share one
            // timestamp.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        // Lifting the finger ends the stroke; idling lets the screen handle it before the caller
        // asserts.
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Screens.idle();
    }
}
