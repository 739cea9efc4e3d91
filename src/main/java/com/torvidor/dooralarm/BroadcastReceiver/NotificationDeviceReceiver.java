/*
 * Wakes the device when this broadcast arrives while the screen is not interactive; if the screen
 * is already interactive it only logs.
 */
package com.torvidor.dooralarm.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class NotificationDeviceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context mContext, Intent arg1) {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        boolean isScreenActive = powerManager.isInteractive();
        Log.e("onReceiveBroadcast", "" + isScreenActive);
        if(!isScreenActive) {

            //Acquire the lock
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            // Both locks are taken with a 10000 ms timeout, so the system releases them after ten
            // seconds without any explicit release call.
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyCpuLock");
            wl_cpu.acquire(10000);
        }

    }
}
