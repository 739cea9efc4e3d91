/*
 * Checks that an FCM push broadcast takes a wake lock only when the screen is off; push() sends
 * the push intent to the app's own package and idles the main looper, so the receiver has run
 * before the wake lock is examined.
 */
package com.torvidor.dooralarm.BroadcastReceiver;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationDeviceReceiverTest {
    /** FCM's push broadcast to the app, as Google Play services sends it for every push. */
    static void push(Application app) {
        // setPackage limits delivery to this app's receivers, so only the app's own push receiver
        // sees it.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushWakesTheScreenOnlyWhenItIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).turnScreenOn(true);
        push(app);
        // With the screen on, no wake lock has been created at all.
        assertNull(ShadowPowerManager.getLatestWakeLock());

        shadowOf(power).turnScreenOn(false);
        push(app);
        // With the screen off, the receiver's wake lock exists and is still held after handling
        // the push.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
