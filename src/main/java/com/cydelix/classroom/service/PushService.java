/*
 * Runs the comet push connection as a sticky background service. Each start path checks whether
 * the launcher app is running, where the start came from, and whether a sign URL and channel name
 * are there, then launches a PushProcessTask thread that builds the configuration and starts the
 * client. The client and its configuration live in static fields, so the static stopIcomet called
 * from onDestroy can stop the client and wait for it.
 */
package com.cydelix.classroom.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.cydelix.classroom.cometmessage.Channel;
import com.cydelix.classroom.cometmessage.ICometClient;
import com.cydelix.classroom.cometmessage.ICometConf;
import com.cydelix.classroom.cometmessage.ICometUtility;
import com.cydelix.classroom.cometmessage.PushMessageHandler;
import com.cydelix.classroom.log.LogUtil;
import com.cydelix.classroom.utils.CommonFunUtils;

public class PushService extends Service {
	private static final String TAG = PushService.class.getSimpleName();
	/**
	 * Set to the application context in onCreate and used again by onStart and startIcomet.
	 */
	private static Context context = null;
	

	// app's sign url
	private String strSignUrl;
	// app's cname 
	private String strCname;
	// app's servicefromstart
	private String strServiceFromStart;
	
	/**
	 * Static so stopIcomet can reach the client without an instance; startIcomet replaces both on
	 * every run.
	 */
	private static ICometConf mConf = null;
	private static ICometClient mClient = null; 
	
	private PushMessageHandler pushMsgHandler = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		
		if (context != null) {
			// get the tang appplication run status.
			boolean bIsTangAppRunning = CommonFunUtils.isLauncherRunnig(context);
			LogUtil.i(TAG, "PushService onCreate - the tangclient app isLauncherRunnig: " + bIsTangAppRunning);
			
			strSignUrl = ICometUtility.getSignUrl(context);
			strCname = ICometUtility.getCname(context);
			strServiceFromStart = ICometUtility.getServiceFromStart(context);			
			LogUtil.i(TAG, "PushService onCreate - get sign url and cname and strServiceFromStart : " + strSignUrl + " ," + strCname + " , " + strServiceFromStart);
			
			// start push process if tang ui is not run and start service from boot completed. 
			if (bIsTangAppRunning == false && !(TextUtils.isEmpty(strSignUrl))  && !(TextUtils.isEmpty(strCname)) 
					&& !(TextUtils.isEmpty(strServiceFromStart)) 
					&& (strServiceFromStart.compareTo("bootCompleted") == 0 || strServiceFromStart.compareTo("tangAppActivity") == 0)) {

					LogUtil.i(TAG, "PushService onCreate - start service from bootcompleted or tangAppActivity, so should start push task process on on create.");
				
					// With the launcher app not running, both bootCompleted and tangAppActivity
					// start the thread here; a tangAppActivity start with the app running is left
					// to onStart.
					new PushProcessTask().start();
				
			}
			
			// start push process if tang ui is run and start service from actiionTimeTick. 
			if (bIsTangAppRunning == true && !(TextUtils.isEmpty(strSignUrl))  && !(TextUtils.isEmpty(strCname)) 
					&& !(TextUtils.isEmpty(strServiceFromStart)) && strServiceFromStart.compareTo("actiionTimeTick") == 0) {

					LogUtil.i(TAG, "PushService onCreate - start service from actiionTimeTick, so should start push task process on on create.");
				
					// This block and the one above need opposite running states, so onCreate
					// starts at most one thread.
					new PushProcessTask().start();
				
			}
		}
		
	}

	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.i(TAG, "PushService onStart...");
		
		boolean bIsTangAppRunning = CommonFunUtils.isLauncherRunnig(context);
		
		// Here the URL and channel come from the intent extras, not from storage, and only the
		// start source is read from storage; a start without extras, or while the launcher app is
		// not running, does nothing.
		if (bIsTangAppRunning && intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				strSignUrl = (String)b.get("signurl");
				strCname = (String)b.get("cname");
				strServiceFromStart = ICometUtility.getServiceFromStart(context);
				
				LogUtil.i(TAG, "PushService onStart - get sign url and cname and strServiceFromStart : " + strSignUrl + " ," + strCname + " , " + strServiceFromStart);
				
				if (!(TextUtils.isEmpty(strSignUrl))  && !(TextUtils.isEmpty(strCname)) && !(TextUtils.isEmpty(strServiceFromStart)) 
						&& strServiceFromStart.compareTo("tangAppActivity") == 0) {

					LogUtil.i(TAG, "PushService onStart - start service from tangAppActivity, so should start push task process on on onStart.");
				
					// Each qualifying start spawns a new thread, and each thread rebuilds the
					// configuration and client.
					new PushProcessTask().start();
				
				}		
			}
		}

	}

	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy - begin push meesage service destroy.");
		
		super.onDestroy();
		
		// Runs after super.onDestroy and can block for about a second while stopIcomet waits.
		stopIcomet();
		
		LogUtil.i(TAG, "onDestroy - end push meesage service.");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i(TAG, "onStartCommand - Push meesage service-onStartCommand.");
		// super.onStartCommand is what calls onStart above, and its default return asks for sticky
		// restarts, so the system may recreate the service with a null intent, which onStart
		// checks for.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		
		// Binding is not supported; the service is only started.
		return null;
	}
	
	/**
	 * Runs on a PushProcessTask thread; prepare must receive the finished configuration and run
	 * before startComet.
	 */
	public void startIcomet(String strSignUrl, String strChannelName) {
		
		LogUtil.i(TAG, "startIcomet ...");
		
		mConf = null;
		mClient = null;
		
		mConf = new ICometConf();

		mClient = ICometClient.getInstance(context);

		Channel channel = new Channel();
		channel.cname = strChannelName;
		mConf.mAppServerSignChannel = channel;
		mConf.appServer_sign_url = strSignUrl;
		
		// set push message handler.
		mConf.mPushMsgHandler = new PushMessageHandler(context);

		mClient.prepare(mConf);
		mClient.startComet();
		
	}

	public static void stopIcomet() {
		
		LogUtil.i(TAG, "begin stopIcomet...");
		
		if (mClient != null) {
			mClient.stopComet();
			// The count starts at 1 and the loop runs only while it is below 2, so there is at
			// most one one-second wait; a client that still cannot exit after that is dropped
			// anyway.
			int nTryCounts = 1;
			try {				
				while(!mClient.isCanExit() && nTryCounts < 2) {
					LogUtil.i(TAG, "stopIcomet - mClient.bIsExit = " + mClient.isCanExit());
					Thread.sleep(1 * 1000);
					nTryCounts++;
				}
			}catch(Exception e){}
			// Cleared whether the client reported it could exit or an exception ended the wait,
			// since any exception there is swallowed.
			mClient = null;
		}
		LogUtil.i(TAG, "end stopIcomet...");
	}
	
	// start push process if push service start from boot completed and start PushService process. 
	private class PushProcessTask extends Thread {
		/**
		 * Reads the service fields when the thread runs, not when it was created, so a later
		 * onStart can change the values it uses.
		 */
		public void run() {
			LogUtil.i(TAG, "PushProcessTask -run() - startIcomet - strSignUrl: " + strSignUrl + " strCname: " + strCname);
			if (!(TextUtils.isEmpty(strSignUrl)) && !(TextUtils.isEmpty(strCname))) {
				startIcomet(strSignUrl, strCname);
			}
			else {
				LogUtil.i(TAG, "PushProcessTask -run() - startIcomet fail");
			}
		}
	}
}
