/*
 * Starts PushService when this receiver fires, but only if a sign URL and a channel name were
 * stored earlier, and first records bootCompleted as the start source.
 */
package com.cydelix.classroom.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydelix.classroom.cometmessage.ICometUtility;
import com.cydelix.classroom.log.LogUtil;

public class BootCompletedReceiver extends BroadcastReceiver {

	/**
	 * Uses PushService's name, so every line here except the first logs under that tag.
	 */
	private static final String TAG = PushService.class.getSimpleName();
	
	@Override
	public void onReceive(final Context context, Intent intent) {

		LogUtil.i("BootCompletedReceiver", "-start PushService.");
		
		String strSignUrl = ICometUtility.getSignUrl(context);
		String strCname  = ICometUtility.getCname(context);
		
		if (!TextUtils.isEmpty(strSignUrl) && !TextUtils.isEmpty(strCname)) {
			LogUtil.i(TAG, "onReceive - get sign url and cname from SharedPreferences, " +
					"and can start comet service. strSignUrl: " + strSignUrl + " ,strCname: " + strCname);
			// Must come before startService, because when the service is created its onCreate
			// reads this value to decide whether to start the push thread.
			ICometUtility.setServiceFromStart(context, "bootCompleted");
			Intent i  = new Intent(context, PushService.class);
			context.startService(i); 
		}
		else {
			LogUtil.i(TAG, "onReceive - no sign url and cname, so cannot start comet service.");
		}
		 
	}

}
