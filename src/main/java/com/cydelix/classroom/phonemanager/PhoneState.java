/*
 * Follows call-state changes through a TelephonyManager listener and turns each transition into a
 * text flag for the native layer. getInstance fixes the context, registerTeleService must follow
 * it to attach the listener, and setIsNeedNotify gates whether flags are passed on. The previous
 * call state is kept in a static field so each callback can tell a hang-up from an unanswered
 * call.
 */
package com.cydelix.classroom.phonemanager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cydelix.classroom.ExtendsQtNative;

public class PhoneState {
	private final static String TAG = PhoneState.class.getSimpleName() + "-->";
	private static PhoneState instance = null;
	private static Context mContext = null;
	private static TelephonyManager teleManager = null;
	/**
	 * Starts at 0, the IDLE value, so the first IDLE callback reports PHONE_STATE_IDLE.
	 */
	private static int nLastState = 0;
	static public boolean m_bIsNeedNotify = false;
	static public ExtendsQtNative m_nativeNotify = null;

	private PhoneState(Context context) {
		mContext = context;

	}

	/**
	 * Only the first call creates the instance, and a context passed on later calls is ignored.
	 */
	public static PhoneState getInstance(Context context) {
		if (instance == null)
			instance = new PhoneState(context);

		return instance;
	}

	public void registerTeleService() {
		Log.d(TAG, "registerTeleService");
		teleManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		teleManager.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void setIsNeedNotify(boolean bIsNeedNotify) {
		m_bIsNeedNotify = bIsNeedNotify;
	}

	class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			String nextStateFlag = "";

			// Example: RINGING then IDLE gives PHONE_STATE_NOTCALL_HANGUP, while RINGING, OFFHOOK,
			// IDLE gives PHONE_STATE_CALLING then PHONE_STATE_CALL_HANGUP. An OFFHOOK not preceded
			// by RINGING leaves the flag empty.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (nLastState == TelephonyManager.CALL_STATE_RINGING)
					nextStateFlag = "PHONE_STATE_NOTCALL_HANGUP";
				else if (nLastState == TelephonyManager.CALL_STATE_OFFHOOK)
					nextStateFlag = "PHONE_STATE_CALL_HANGUP";
				else
					nextStateFlag = "PHONE_STATE_IDLE";
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (nLastState == TelephonyManager.CALL_STATE_RINGING)
					nextStateFlag = "PHONE_STATE_CALLING";
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				nextStateFlag = "PHONE_STATE_RINGING";
				break;
			}

			if (m_nativeNotify == null) {
				m_nativeNotify = new ExtendsQtNative();
			}

			// The flag starts as an empty string, so the null test passes for every state and an
			// empty flag is also passed on when notification is on.
			if ((nextStateFlag != null) && m_bIsNeedNotify) {
				m_nativeNotify.OnPhoneStateChangedNotify(nextStateFlag);
			}

			// Updated after the notify so the comparisons above always see the state from the
			// previous callback.
			nLastState = state;

			super.onCallStateChanged(state, incomingNumber);
		}
	}

}
