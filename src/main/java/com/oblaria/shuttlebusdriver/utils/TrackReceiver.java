package com.oblaria.shuttlebusdriver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Keeps the CPU awake for trace upload while the screen is off: the wake lock is taken on screen
 * off and given back on screen on or unlock. Other actions are ignored.
 */
public class TrackReceiver extends BroadcastReceiver {

    private PowerManager.WakeLock wakeLock = null;

    public TrackReceiver(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (null != wakeLock && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            if (null != wakeLock && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
