/*
 * Static holder of a single screen-bright wake lock. Acquire creates and takes a lock only when
 * none is kept. Release lets it go if held and always forgets it, so the next acquire builds a
 * fresh lock.
 */
package com.cydelix.classroom.phonemanager;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

/**
 * Keeps the screen on while the activity runs: acquired in onResume, released in onPause.
 */
public class PowerManagerWakeLock {
	private final static String TAG = "classroom:" + PowerManagerWakeLock.class.getSimpleName();
	private static WakeLock wakeLock = null;

	public static void acquireWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
			wakeLock.acquire();
		}
	}

	public static void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
