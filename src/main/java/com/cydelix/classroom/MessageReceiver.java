/*
 * Handles two broadcasts. The custom message-arrived action is passed to the native layer as a
 * fixed notice through a shared ExtendsQtNative. The system time tick checks whether PushService
 * is running. If it is not, and a sign URL has been saved through ICometUtility, it records a
 * start-source tag and then starts the service again.
 */
package com.cydelix.classroom;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cydelix.classroom.cometmessage.ICometUtility;
import com.cydelix.classroom.log.LogUtil;
import com.cydelix.classroom.service.PushService;

public class MessageReceiver extends BroadcastReceiver {
    private static final String TAG = MessageReceiver.class.getSimpleName();

    /**
     * Static, so one instance is shared across receivers; the system creates a new receiver object
     * for each broadcast it delivers.
     */
    public static  ExtendsQtNative m_nativeNotify = null;

    //action "com.msgarrive.tang.app.action"
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the action string is checked. The native layer is sent result 0, uri "test" and the
        // same fixed text whatever the extras contain.
        if (intent.getAction().equals("com.msgarrive.tang.app.action")) {
            Bundle b = intent.getExtras();
            String s = (String) b.get("name1");
            String s1 = (String) b.get("name2");
            
            LogUtil.i(TAG, "Java native receive messageand need notify app QT C++ layer.");
            notifyQt(0, "test", "message arrive, please notice...");
        }
        

        // The system sends TIME_TICK every minute, so this branch acts as a watchdog that starts
        // PushService again within about a minute after it stops.
        if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
        	boolean isServiceRunning = false;
        	
        	ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE puts no cap on the list. PushService is matched by its fully
            // qualified class name, and the loop stops at the first hit.
            for (ActivityManager.RunningServiceInfo service :  manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.cydelix.classroom.service.PushService".equals(service.service.getClassName())) {
                	isServiceRunning = true;
                	break;
                }
            }
            
            if(isServiceRunning)
            {
            	 LogUtil.i(TAG, "System time tick message arrive... and service is running.");
            }
            else
            {
            	 LogUtil.i(TAG, "System time tick message arrive... and service is not running.");
            }

            if(!isServiceRunning)
            {
	            //获取数据
	            String strSignUrl = ICometUtility.getSignUrl(context);
	            String strCname = ICometUtility.getCname(context);
	            
	            // Only the sign URL decides whether to start the service; the cname is logged and
	            // may be null or empty. Without a URL, the service stays stopped.
	            if(strSignUrl!=null && strSignUrl.length()>0)
	            {
		            LogUtil.i(TAG , "onReceive - get sign url and cname from SharedPreferences, and can start comet service. strSignUrl: " + strSignUrl + " ,strCname: " + strCname);	            
		            
		            //置服务标识位
		            ICometUtility.setServiceFromStart(context, "actiionTimeTick");
		            
		            // Started only after the start-source tag is set, so PushService starts with
		            // the time-tick tag already stored.
		            Intent i = new Intent(context, PushService.class);
		            context.startService(i);
		            
	            }
	            else
	            {
	            	LogUtil.i(TAG , "onReceive - no start service parameter." );
	            }
            }
            
            
        }
    }
    
    /**
     * Creates the shared ExtendsQtNative on first use and reuses it afterwards. Result, uri and
     * data reach OnMsgArriveNotify unchanged.
     */
    private void notifyQt(int result, String uri, String data) {
		 if (m_nativeNotify == null) {
			 m_nativeNotify = new ExtendsQtNative();
		 }
		 
		 m_nativeNotify.OnMsgArriveNotify(result, uri, data); 
	 }
}
