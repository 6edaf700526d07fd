/*
 * Broadcast receiver that reads the headset state extra and forwards it through one static
 * ExtendsQtNative, created on the first broadcast and reused after.
 */
package com.cydelix.classroom.phonemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydelix.classroom.ExtendsQtNative;

/**
 * Hands the headset's plug state (1 plugged, 0 unplugged) to the Qt side.
 */
public class HeadsetPlugStateReceiver extends BroadcastReceiver {
	private final static String TAG = HeadsetPlugStateReceiver.class.getSimpleName() + "-->";
	static public ExtendsQtNative m_nativeNotify = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra reads as 0, the unplugged state.
		int state = intent.getIntExtra("state", 0);
		Log.d(TAG, "headset plug state: " + state);

		if (m_nativeNotify == null) {
			m_nativeNotify = new ExtendsQtNative();
		}
		m_nativeNotify.OnHeadsetPlugStateChangedNotify(state);
	}
}
