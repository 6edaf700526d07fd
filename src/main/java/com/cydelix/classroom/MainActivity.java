/*
 * Hosts the Qt app as an Android activity and connects its native side to phone features: push
 * service, version check, sharing, contacts, photos, window flags, analytics and third-party
 * launch parameters. Most entry points are static and reach the single live activity through
 * m_instance and mContext, which the constructor and onCreate set, so they need onCreate to have
 * run first. Work that touches the window, services or activity results is posted to the instance
 * Handler `handler`, so it runs on the thread that built the activity even when the caller is a
 * worker thread. Launch parameters from a VIEW link or from intent extras become one JSON string
 * in `param`. That string is either pulled once through getThirdPartyAppJoinMeetingParam or pushed
 * to ExtendsQtNative when a new intent arrives.
 */
package com.cydelix.classroom;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cydelix.classroom.addressbook.AddressbookGeter;
import com.cydelix.classroom.cometmessage.ICometUtility;
import com.cydelix.classroom.log.LogUtil;
import com.cydelix.classroom.phonemanager.HeadsetPlugStateReceiver;
import com.cydelix.classroom.phonemanager.NetworkUtil;
import com.cydelix.classroom.phonemanager.PhoneState;
import com.cydelix.classroom.phonemanager.PowerManagerWakeLock;
import com.cydelix.classroom.service.PushService;
import com.cydelix.classroom.share.ShareQQ;
import com.cydelix.classroom.share.ShareWX;
import com.cydelix.classroom.utils.CommonFunUtils;
import com.cydelix.classroom.utils.ConstantsUtils;
import com.cydelix.classroom.utils.Downloadupdate;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.webrtc.JAVEngine;
import org.webrtc.videoengine.ViERenderer;

/**
 * Only one instance is expected at a time: the constructor overwrites the static m_instance, and
 * every static method acts on the latest one.
 */
public class MainActivity extends QtActivity {

	private final static String TAG = MainActivity.class.getSimpleName();

	/**
	 * Request codes that onActivityResult uses to tell the camera, album and crop results apart;
	 * they must stay distinct.
	 */
	private static final int FROM_CAMERA = 1;  
	private static final int FROM_ALBUM = 2;  
	private static final int FROM_CAMERA_CROP = 3; 
	/**
	 * Output location given to the camera app; takeImageFromCamera stores it in imageUri, and the
	 * crop step later reads the photo from there.
	 */
	private static final String PHOTO_TEMP = "file:///sdcard/temp.png";
	private static final String PHOTO_FILE_TYPE = ".png";
	/**
	 * Static so the camera request, onActivityResult and the handler's crop step all share one
	 * pending photo URI; null means no camera capture has been started.
	 */
	private static Uri imageUri = null;
	private static File imageFile = null;
	private static Bitmap bitmap = null;

	/**
	 * `what` codes understood only by the instance Handler `handler`, not by m_handler.
	 */
	public static final int MESSAGEWHAT_STARTPUSHSERVICE = 100;
	public static final int MESSAGEWHAT_STOPPUSHSERVICE = 101;
	public static final int MESSAGEWHAT_VERSIONUPDATE = 102;
	public static final int MESSAGEWHAT_SETINPUTMODE_RESIZE = 103;
	public static final int MESSAGEWHAT_SETINPUTMODE_PAN = 104; 
	public static final int MESSAGEWHAT_TAKEPHOTO_CROP = 105; 
	public static final int MESSAGEWHAT_SWITCH_FULLSCREEN = 106; 
	public static final int MESSAGEWHAT_TOGGLE_STATUSBAR = 107; 
	public static final int MESSAGEWHAT_THIRD_PARTY_APP_CALL = 108;

	/**
	 * The constructor and onCreate fill these, and the static methods use them without null
	 * checks, so they throw if called before the activity exists.
	 */
	private static Context mContext = null;
	private static Downloadupdate mDownloadUpdate = null;
	private static MainActivity m_instance = null;

	/**
	 * Created on first use by the handler, GetServerVersionTask and notifyQt, so whichever runs
	 * first creates it.
	 */
	public static ExtendsQtNative m_nativeNotify = null;
	/**
	 * Set by startPushMsgService. signUri is always hostUri plus the sign path, so hostUri "H"
	 * gives "H/message/message/signMessage".
	 */
	public static String hostUri, cname;
	public static String signUri;

	/**
	 * Keeps the most recent dialog title and text passed to showGlobalAlertDialog.
	 */
	public static String strMsgDlgTitle, strMsgDlgContent;
	

	private static HeadsetPlugStateReceiver headsetPlugReceiver;
	private static SurfaceView localCaptureView;
	private static SurfaceView localPreview;
	
	private InputAdjustSizeHelper inputAdjustSizeHelper;
	private MessageReceiver timeTickReceiver = null;
	/**
	 * Pending launch parameters as JSON text; null means none are waiting. setThridPartyAppParam
	 * fills it and getThirdPartyAppJoinMeetingParam clears it.
	 */
	private static String param = null;  
	
	private static boolean isThirdPartyAppJniMethodRegister = false;
	
	/**
	 * m_instance is set here, before onCreate, because onCreate itself calls through m_instance.
	 */
	public MainActivity()
	{
		m_instance = this;
		ave = JAVEngine.GetInstance();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Makes the hardware volume keys adjust the voice-call stream while this activity has
		// focus.
		m_instance.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		// The translucent status bar is requested only from KitKat on; older versions get an
		// explicitly shown status bar in onStart instead.
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
		
		mContext = this;
		
		mDownloadUpdate = Downloadupdate.getInstance(m_instance);
		// Resets the stored update flag to "0" on every launch, so getVersionUpdateStatus reports
		// 0 until a new server check changes it.
		ICometUtility.setVersionUpdateFlag(mContext, "0");
		PhoneState.getInstance(m_instance).registerTeleService();
		
		// Uploads crash reports; the later try blocks send caught startup exceptions here as well.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", 
				false);
		
		Intent intent = getIntent();
		Log.w(TAG, "##class action "+intent.getAction());
		// For a VIEW link, missing or empty username and password become "". Every other query key
		// is joined as key=value with "&". For example, "?username=a&password=b&room=5&x=" gives
		// username "a" and other "room=5&x=". Keys equal to username or password in any letter
		// case are left out of other, but their values are read only under the exact lowercase
		// names.
		if (Intent.ACTION_VIEW.equals(intent.getAction())){
			Uri data = intent.getData();
			String username  =  TextUtils.isEmpty( data.getQueryParameter("username")) ? "" :  data.getQueryParameter("username");
			String password = TextUtils.isEmpty( data.getQueryParameter("password")) ? "" :  data.getQueryParameter("password");
						
			ArrayList<String> otherArray = new ArrayList<String>();
			Set<String> others = data.getQueryParameterNames();
			for(String key : others){
				if(!"username".equalsIgnoreCase(key) && !"password".equalsIgnoreCase(key)) {
					String val = data.getQueryParameter(key);
					val = TextUtils.isEmpty(val) ? "" : val;
					otherArray.add(key+"="+val);
				}					
			}			
			String other = TextUtils.join("&", otherArray);
			Log.w(TAG, "##classroom 获取参数2" +" "+username+"  ***  "+other);
			// On a cold start the from field is the literal "from", and no message is posted, so
			// the Qt side must pull the result through getThirdPartyAppJoinMeetingParam.
			setThridPartyAppParam(username,password, "", "", "from", other);
		}
		else{
			thirdPartyAppJoinMeeting(intent);
		}			
		
		LogUtil.i(TAG, "call ShareQQ.getInstance(m_instance).registerQQApi(appQQID) ");
		// A failed share registration is reported to CrashReport and does not stop onCreate.
		try{
			ShareQQ.getInstance(m_instance).registerQQApi("YOUR_QQ_APP_ID");
		}catch(Exception e){
			CrashReport.postCatchedException(e);
		}
		
		LogUtil.i(TAG, "call ShareWX.getInstance(m_instance).registerWXApi(appWXID)");
		try{	
			ShareWX.getInstance(m_instance).registerWXApi("YOUR_WX_APP_ID");
		}catch(Exception e){
			CrashReport.postCatchedException(e);
		}
		
		// The status bar height is measured once here; setInputMehodResizePrivate uses the helper
		// only below KitKat.
		inputAdjustSizeHelper = new InputAdjustSizeHelper(this.getStatusbarHeight());
		LogUtil.i(TAG, "onCreate end");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same parsing as onCreate, except that the from field is "" here.
		if (Intent.ACTION_VIEW.equals(intent.getAction())){
			Uri data = intent.getData();
			String username  =  TextUtils.isEmpty( data.getQueryParameter("username")) ? "" :  data.getQueryParameter("username");
			String password = TextUtils.isEmpty( data.getQueryParameter("password")) ? "" :  data.getQueryParameter("password");

			ArrayList<String> otherArray = new ArrayList<String>();
			Set<String> others = data.getQueryParameterNames();
			for(String key : others){
				if(!"username".equalsIgnoreCase(key) && !"password".equalsIgnoreCase(key)) {
					String val = data.getQueryParameter(key);
					val = TextUtils.isEmpty(val) ? "" : val;
					otherArray.add(key+"="+val);
				}					
			}			
			String other = TextUtils.join("&", otherArray);
			Log.w(TAG, "##classroom 获取参数2" +" "+username+"  ***  "+other);
			setThridPartyAppParam(username,password, "", "", "", other);
		}
		else{
			thirdPartyAppJoinMeeting(intent);
		}
		// Unlike onCreate, a new intent pushes the parameters straight to the native side through
		// the handler. If the intent was neither a VIEW link nor carried extras, the message
		// carries whatever `param` already held, possibly null. `param` is not cleared here.
		Message msg = handler.obtainMessage(MESSAGEWHAT_THIRD_PARTY_APP_CALL);
		msg.getData().putString("PARAM", param);
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onStart() {
		// All Android version below 4.4 can show status bar 
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			changeStatusBarVisible(true);
		}
		// The status bar flags are applied before super.onStart, so they are already set when the
		// activity becomes visible.
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The wake lock is held only between onResume and onPause. onDestroy releases it again in
		// case onPause's release was the last one.
		PowerManagerWakeLock.acquireWakeLock(mContext);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		synchronized(this){
			PowerManagerWakeLock.releaseWakeLock();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		synchronized(this){
			PowerManagerWakeLock.releaseWakeLock();
		}
	}
	
	// Returns the pending third-party parameters once, then clears them
	public static String getThirdPartyAppJoinMeetingParam() {
		String result = param;
		param = null;
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * Does nothing when the intent has no extras. getStringExtra gives null for non-String extras,
	 * so those keys appear in other as "key=" with an empty value. The order of pairs follows the
	 * Bundle key set and is not fixed.
	 */
	public void thirdPartyAppJoinMeeting(Intent intent){
		String username,password;
		if (intent != null && intent.getExtras() != null) {
			username = TextUtils.isEmpty(intent.getStringExtra("username")) ? "" : intent.getStringExtra("username");
			password = TextUtils.isEmpty(intent.getStringExtra("password")) ? "" : intent.getStringExtra("password");

			Log.w(TAG,"接收到的第三方参数 : "+username+"  ***");

			ArrayList<String> otherArray = new ArrayList<String>();
			Set<String> others = intent.getExtras().keySet();
			for(String key : others){
				if(!"username".equalsIgnoreCase(key) && !"password".equalsIgnoreCase(key)) {
					String val = intent.getStringExtra(key);
					val = TextUtils.isEmpty(val) ? "" : val;
					otherArray.add(key+"="+val);
				}					
			}
			String other = TextUtils.join("&", otherArray);			
			Log.w(TAG, "##classroom 设置参数 "+username+"  ***  "+other);
			setThridPartyAppParam(username,password, "", "", "", other);
		}
	}
	
	public static void closeApplication(){
		LogUtil.i(TAG, "closeApplication end");
		// Ends the whole process at once; no further lifecycle callbacks such as onPause or
		// onDestroy run.
		System.exit(0);
	}
	
	/**
	 * Reads the int meta-data "appType" from the manifest. Any failure, including an application
	 * with no meta-data bundle, is caught and returns 0.
	 */
	public static int getAppType(){
		int appType = 0;
		try{
			ApplicationInfo appInfo = mContext.getPackageManager().
					getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			appType = appInfo.metaData.getInt("appType");
		}catch(Exception e){
			e.printStackTrace();
		}
		return appType;
	}
	
	/**
	 * The worker thread only posts the message. The download itself starts on the handler's
	 * thread, where the running-download check also happens.
	 */
	private void updateVersion(final String downloadUrl)
	{
		LogUtil.i(TAG, "updateVersion start");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MESSAGEWHAT_VERSIONUPDATE;
				Bundle bundle = new Bundle();
				bundle.putString("downloadUrl", downloadUrl);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Posts the start request so that PushService is started and the receiver registered on the
	 * handler's thread, not on the caller's.
	 */
	private void loginPushService(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MESSAGEWHAT_STARTPUSHSERVICE;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	
	private void logoutPushService(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MESSAGEWHAT_STOPPUSHSERVICE;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Shared with the video engine through GetMessage and SendMessage; its no-argument constructor
	 * binds it to the looper of the thread that initializes this class. Missing Bundle ints read
	 * as 0.
	 */
	static public Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			JAVEngine ave = JAVEngine.GetInstance();

			int groupID = msg.getData().getInt("groupID");
			int x = msg.getData().getInt("x");
			int y = msg.getData().getInt("y");
			int width = msg.getData().getInt("w");
			int height = msg.getData().getInt("h");
			int cmdID = msg.what;

			LogUtil.i(TAG, "Handler, get message:" + cmdID + ":" +    groupID + ":"  + x + ":" + y + ":" + width + ":" + height + ":");
	
			switch (cmdID) {
			case JAVEngine.ANDROID_CMD_START_PREVIEW: {
				// The local capture view is added as a 1x1 surface at (x, y) and kept below other
				// surfaces, so it exists for capture without being visibly shown.
				localCaptureView = ViERenderer.CreateLocalRenderer(m_instance);
				FrameLayout.LayoutParams paramCapture;
				paramCapture = new FrameLayout.LayoutParams(1, 1);
				paramCapture.setMargins(x, y, 0, 0);
				m_instance.addContentView(localCaptureView, paramCapture);
				localCaptureView.setZOrderOnTop(false);
				break;
			}
			case JAVEngine.ANDROID_CMD_STOP_PREVIEW: {
				ave.StopPreview();
				break;
			}
			}

			// After every message, one thread waiting on the m_handler monitor is woken. A caller
			// can therefore post a command and wait until it has been handled; a notify with no
			// waiter has no effect.
			synchronized (m_handler) {

				LogUtil.i(TAG, "before notify");
				m_handler.notify();
			}

		}

	};

	/**
	 * Hands out a pooled message aimed at m_handler; the caller fills its Bundle with groupID, x,
	 * y, w and h before SendMessage.
	 */
	public static Message GetMessage(int msgid) {
		LogUtil.i(TAG, "GetMessage.... " + msgid);
		return m_handler.obtainMessage(msgid);
	}

	public static void SendMessage(Message msg) {
		LogUtil.i(TAG, "SendMessage...." + msg.what);
		m_handler.sendMessage(msg);
	}

	/**
	 * Surfaces larger than 1x1 are drawn above the window, and a 1x1 placeholder stays behind it.
	 * For example, w=320, h=240 is placed on top, while w=1, h=1 is not.
	 */
	public void SetSurface(SurfaceView view, int x, int y, int w, int h) {
		LogUtil.i(TAG, "SetSurface....");
		FrameLayout.LayoutParams para;
		para = new FrameLayout.LayoutParams(w, h);

		para.setMargins(x, y, 0, 0);

		m_instance.addContentView(view, para);
		if (w > 1 && h > 1) {
			view.setZOrderOnTop(true);
		} else {
			view.setZOrderOnTop(false);
		}

	}

	/**
	 * The view must currently be attached; a detached view has no parent, and the cast call
	 * throws.
	 */
	public void RemoveSurface(SurfaceView view) {
		LogUtil.i(TAG, "RemoveSurface....");
		((ViewGroup) view.getParent()).removeView(view);
	}

	/**
	 * Field initializers run before the constructor body, so this null is replaced by the
	 * constructor's JAVEngine instance.
	 */
	private JAVEngine ave = null;

	/**
	 * hostUri, signUri and cname are set before the start message and the version task, because
	 * both read these statics when they run.
	 */
	public static void startPushMsgService(String strSignUri, String strCname){
		LogUtil.i(TAG, "start startPushMsgService hostUri: " + strSignUri + ",strCname: " + strCname);
		hostUri = strSignUri;
		signUri = hostUri + "/message/message/signMessage";
		cname = strCname;
		m_instance.loginPushService();
		m_instance.new GetServerVersionTask().start();
		LogUtil.i(TAG, "startPushMsgService end");
	}
	
	public static void stopPushMsgService(){
		LogUtil.i(TAG, "stopPushMsgService start");
		// Clears the update flag on logout so the next session starts from 0.
		ICometUtility.setVersionUpdateFlag(mContext, "0");
		m_instance.logoutPushService();
		LogUtil.i(TAG, "stopPushMsgService end");
	}


	public static void showGlobalAlertDialog(int timeout, String strMsgTitle, String strMsgContent){
		LogUtil.i(TAG, "showGlobalAlertDialog: ");
		strMsgDlgTitle = strMsgTitle;
		strMsgDlgContent = strMsgContent;

		// When isXiaomiDevice is true, a notification is shown instead of the dialog and `timeout`
		// is not used. The notification id is a random value from 0 to 9, so two such
		// notifications can share an id.
		if(CommonFunUtils.isXiaomiDevice()) {
			com.cydelix.classroom.cometmessage.Message.NotifyMessage msg
					= new com.cydelix.classroom.cometmessage.Message.NotifyMessage();
			msg.msgid = (int) (Math.random() * 10);
			msg.title = strMsgDlgTitle;
			msg.content = strMsgDlgContent;
			CommonFunUtils.showNotify(mContext, msg);
		}
		else {
			CommonFunUtils.showGlobalAlertDialog(mContext, timeout, strMsgDlgTitle, strMsgDlgContent);
		}
	}

	/**
	 * The non-null check keeps repeated push-service starts from registering a second time-tick
	 * receiver for the same activity.
	 */
	public static void registerSysTemTimeTickReceiver(){
		LogUtil.i(TAG, "registerSysTemTimeTickReceiver");
		if (m_instance.timeTickReceiver != null) {
			return; // registered once for this activity
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		MessageReceiver receiver = new MessageReceiver();
		m_instance.timeTickReceiver = receiver;
		mContext.registerReceiver(receiver, filter);
	}

	/**
	 * Built in a field initializer, so it runs messages on the looper of the thread that
	 * constructs the activity. Static callers post here instead of touching the window or services
	 * directly.
	 */
	private Handler handler = new Handler() {
		@Override  
		public void handleMessage(Message msg) {  
			switch (msg.what) {
			case MESSAGEWHAT_STARTPUSHSERVICE:
			{		
				// The login and the start source are saved before the service starts, so
				// PushService can find them when it begins.
				ICometUtility.setLogin(m_instance, signUri, cname);
				final Intent intent = new Intent(m_instance, PushService.class);  

				intent.putExtra("signurl", signUri);  
				intent.putExtra("cname", cname); 
				ICometUtility.setServiceFromStart(m_instance, "tangAppActivity");

				// The service and the time-tick receiver are started only when mContext exists;
				// old log files are pruned either way.
				if(mContext != null)
				{
					mContext.startService(intent);
					registerSysTemTimeTickReceiver();
				}			
				LogUtil.deleteOldLogFile();
				break;
			}
			case MESSAGEWHAT_STOPPUSHSERVICE:
			{
				// Login state and the sign cookie are cleared before the service stops, so a
				// restart does not reuse them.
				ICometUtility.setLogout(mContext);
				ICometUtility.setSignMessageCookie(mContext, "");
				Intent intent = new Intent(mContext, PushService.class);//创建Intent对象
				mContext.stopService(intent);	
				break;
			}
			case MESSAGEWHAT_VERSIONUPDATE:
			{
				LogUtil.i(TAG, "handle MESSAGEWHAT_VERSIONUPDATE ");
				// Skipped while a download is in progress, so repeated downloadPackageInstall
				// calls never start a second parallel download.
				if(mDownloadUpdate != null &&
					!mDownloadUpdate.isVersionUpdateRunning())
				{
					LogUtil.i(TAG, "handle MESSAGEWHAT_VERSIONUPDATE isVersionUpdateRunning: " + mDownloadUpdate.isVersionUpdateRunning());
					String strDownloadUrl = msg.getData().getString("downloadUrl");
					mDownloadUpdate.downloadAndroidPackage(strDownloadUrl);
				}
				
				break;
			}
			case MESSAGEWHAT_SETINPUTMODE_RESIZE:
			{
				setInputMehodResizePrivate(true);
				break;
			}
			case MESSAGEWHAT_SETINPUTMODE_PAN:
			{
				setInputMehodResizePrivate(false);
				break;
			}
			case MESSAGEWHAT_TAKEPHOTO_CROP:
			{
				doCropPhoto(imageUri);
				break;
			}
			case MESSAGEWHAT_SWITCH_FULLSCREEN:
			{
				setFullScreen(msg.arg1 == 1);
				break;
			}
			case MESSAGEWHAT_TOGGLE_STATUSBAR:
			{
				changeStatusBarVisible(msg.arg1 == 1);
				break;
			}
			case MESSAGEWHAT_THIRD_PARTY_APP_CALL:
			{
				Log.d(TAG, "MESSAGEWHAT_THIRD_PARTY_APP_CALL: ENVIRONMENT_VARIABLES=" + ENVIRONMENT_VARIABLES);
				String strParam = msg.getData().getString("PARAM");
				Log.d(TAG, "MESSAGEWHAT_THIRD_PARTY_APP_CALL: strParam"+ strParam +"m_nativeNotify null is" +  (m_nativeNotify == null));
				// The native side receives the PARAM string as sent, which may be null.
				if(m_nativeNotify == null) m_nativeNotify = new ExtendsQtNative();
				m_nativeNotify.onThirdPartyAppJoinMeeting(strParam);
				Log.d(TAG, "send onThirdPartyAppJoinMeeting");
				break;
			}
			}  
		}  	  
	};


	/**
	 * Checks the server version for client type "2". It calls getServerVersion up to 30 times and
	 * sleeps 1, 2, ... 29 seconds between failures, at most 435 seconds in all. It reports the
	 * stored flag whether or not a check succeeded. A non-numeric flag throws inside the try, and
	 * then nothing is reported.
	 */
	private class GetServerVersionTask extends Thread {

		public void run() {			
			try {
				String strGetVersionUrl = hostUri + "/account/mobile/getVersion/" + "2" + "/" + cname;  
				LogUtil.i(TAG, "GetServerVersionTask -run() strGetVersionUrl: " + strGetVersionUrl);
				int nTryCounts = 1;
				// Fetched again because this runs on its own thread and may start before onCreate
				// has stored the instance.
				mDownloadUpdate = Downloadupdate.getInstance(m_instance);
				while(mDownloadUpdate != null && !mDownloadUpdate.getServerVersion(strGetVersionUrl) && nTryCounts < 30)
				{  
					Thread.sleep(nTryCounts * 1000);
					nTryCounts ++;
					LogUtil.i(TAG, "GetServerVersionTask -run() nTryCounts: " + nTryCounts);
				}

				int nVerFlag = 0;
				String strVerFlag = ICometUtility.getVersionUpdateFlag(mContext);
				if(!TextUtils.isEmpty(strVerFlag))
				{
					nVerFlag = Integer.parseInt(strVerFlag);
				}

				Log.d(TAG, "Java Native will notify up layer - OnVersionUpdateNotify flag: " + nVerFlag);
				if(m_nativeNotify == null) {
					m_nativeNotify = new ExtendsQtNative();
				}
				//将版本更新标志通知上层
				m_nativeNotify.OnVersionUpdateNotify(nVerFlag);

			} catch (Exception e) {  
				e.printStackTrace();  
			}  		
		}  
	}

	
	/**
	 * Returns 0 for an empty flag. A non-numeric flag throws NumberFormatException to the caller,
	 * because nothing here catches it.
	 */
	public static int getVersionUpdateStatus(){
		Log.d(TAG, "Get getVersionUpdateStatus.");
		String strVerFlag = ICometUtility.getVersionUpdateFlag(mContext);
		return !TextUtils.isEmpty(strVerFlag) ? Integer.parseInt(strVerFlag) : 0;		
	}

	public static void downloadPackageInstall(String downloadUrl){
		Log.d(TAG, "Get DownloadPackageInstall...");
		m_instance.updateVersion(downloadUrl);
	}

	public static int getNetworkStatus(){
		Log.d(TAG, "Get getNetworkStatus.");
		return NetworkUtil.getCurrentNetStatus(mContext);
	}

	public static int getNetworkType(){
		Log.d(TAG, "Get getNetworkType.");
		return NetworkUtil.getCurrentNetType(mContext);
	}

	public static void openNetworkSetting(){
		Log.d(TAG, "openNetworkSetting");
		// Above API 10 the general settings screen opens; older versions open the wireless
		// settings screen.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			//3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
			m_instance.startActivity(new Intent(Settings.ACTION_SETTINGS));
		} else {
			m_instance.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	/**
	 * Every call creates a new receiver and overwrites the field, so only the most recent
	 * registration can be undone by stopHeadsetPlugStateReceiver; start and stop calls should be
	 * paired one to one.
	 */
	public static void startHeadsetPlugStateReceiver(){
		LogUtil.i(TAG, "register startHeadsetPlugStateReceiver");
		IntentFilter headsetPlugFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetPlugReceiver = new HeadsetPlugStateReceiver();
		mContext.registerReceiver(headsetPlugReceiver, headsetPlugFilter);
	}

	public static void stopHeadsetPlugStateReceiver(){
		LogUtil.i(TAG, "unRegister stopHeadsetPlugStateReceiver");
		mContext.unregisterReceiver(headsetPlugReceiver);
	}

	public static void startPhoneStateListener(){
		Log.d(TAG, "Get startPhoneStateListener.");
		PhoneState.getInstance(m_instance).setIsNeedNotify(true);
	}

	public static String getPhoneNumber(){
		Log.d(TAG, "Get getPhoneNumber.");
		TelephonyManager tm = (TelephonyManager) m_instance.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null or an empty string when the SIM does not provide the
		// number.
		return tm.getLine1Number();
	}
	
	public static void addNewContacts(String strContactsName, String strPhoneNumber){
		Log.d(TAG, "addNewContacts strContactsName: " + strContactsName + " strPhoneNumber: " + strPhoneNumber);
		AddressbookGeter.getInstance(m_instance).AddNewContacts(strContactsName, strPhoneNumber);
	}
	
	public static void deleteContacts(String strContactsName){
		Log.d(TAG, "deleteContacts strContactsName: " + strContactsName);
		AddressbookGeter.getInstance(m_instance).deleteContact(strContactsName);
	}

	public static String getAddressbook(){
		Log.d(TAG, "Get getAddressbook.");
		if (!AddressbookGeter.getInstance(m_instance).requestPermission()){
			Log.d(TAG, "Get getAddressbook - not Permission");
			// Without contacts permission the caller gets "[]" instead of the address book.
			return "[]";
		}
		return AddressbookGeter.getInstance(m_instance).getAddressbook();
	}
	

	public static String getCurrentAppVersion(){
		Log.d(TAG, "Get getCurrentAppVersion.");
		// Returns "" until onCreate has created mDownloadUpdate.
		return mDownloadUpdate != null ? Downloadupdate.getCurPackageVersionName() : "";
	}

	public static void callNumbers(String strCallNumbers){
		Log.d(TAG, "callNumbers");
		//用intent启动拨打电话  
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + strCallNumbers));  
		m_instance.startActivity(intent);   
	}


	public static void takeImageFromCamera() {
		Log.d(TAG, "Get takeImageFromCamera start...");
		// imageUri must be set before the camera starts, because the result and the crop step both
		// read it.
		imageUri = Uri.parse(PHOTO_TEMP);  
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);       
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
		m_instance.startActivityForResult(intent, FROM_CAMERA); 
	}

	public static void takeImageFromAlbum() {
		Log.d("MyActivity", "Get getImageFromAlbum start...");
		Intent intent = new Intent();  
		intent.setType("image/*");  
		intent.setAction(Intent.ACTION_PICK);  
		// Asks the picker for a 1:1 crop of 200x200 pixels returned inline as the "data" extra,
		// which onActivityResult reads as a Bitmap.
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 200);  
		intent.putExtra("outputY", 200);  
		intent.putExtra("return-data", true);  
		m_instance.startActivityForResult(intent, FROM_ALBUM);   
	}

	/**
	 * Posts to `handler` because setSoftInputMode must run on the window's thread.
	 */
	public static void setInputMehodResize(boolean bResize){
		Message msg = new Message();
		msg.what = bResize ? MESSAGEWHAT_SETINPUTMODE_RESIZE : MESSAGEWHAT_SETINPUTMODE_PAN;
		m_instance.handler.sendMessage(msg);
	}

	public static void setCrashReportUserInfo(String strUserName, String strUserId){
		LogUtil.i(TAG, "call setCrashReportUserInfo strUserName: " + strUserName + ",strUserId: " + strUserId);
		// The crash-report user id is "name(id)"; for example name "u" and id "7" give "u(7)".
		CrashReport.setUserId(strUserName + "(" + strUserId + ")");
		LogUtil.i(TAG, "call setCrashReportUserInfo end");
	}

	public static void sendTextToQQSceneSession(String title, String summary, String imageUrl, String clickUrl){
		LogUtil.d("TAG","sendTextToQQSceneSession"+
				" title="+title+",summary="+summary+",imageUrl="+imageUrl+",clickUrl="+clickUrl);
		ShareQQ.getInstance(m_instance).sendTextToQQSceneSession(title, summary,imageUrl,clickUrl);
	}
	
	public static void sendTextToWXSceneSession(String title, String description, String clickUrl, String imageName){
		LogUtil.d("TAG","sendTextToWXSceneSession"+
                " title="+title+",description="+description+",clickUrl="+clickUrl+",imageName="+imageName);
		ShareWX.getInstance(m_instance).sendTextToWXSceneSession(title, description,clickUrl,imageName);
	}
	
	public static void sendTextToWXTimeline(String title, String description, String clickUrl, String imageName){
        LogUtil.d("TAG","sendTextToWXTimeline"+
                " title="+title+",description="+description+",clickUrl="+clickUrl+",imageName="+imageName);
		ShareWX.getInstance(m_instance).sendTextToWXTimeline(title, description,clickUrl,imageName);
	}
	
	public static boolean isWXAppInstalled(){
		return ShareWX.getInstance(m_instance).isWXAppInstalled();
	}
	
	public static boolean isQQAppInstalled(){
		return ShareQQ.getInstance(m_instance).isQQAppInstalled();
	}
	
	/**
	 * SOFT_INPUT_STATE_UNCHANGED keeps the keyboard's current visibility, so only the resize or
	 * pan behaviour changes.
	 */
	private void setInputMehodResizePrivate(boolean bResize){
		if(bResize){
			// Below KitKat the helper sized with the status bar height assists resizing; it is
			// undone on the pan path.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				inputAdjustSizeHelper.assist(this);
			}
			modifyInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		}
		else{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				inputAdjustSizeHelper.unAssist(this);
			}
			modifyInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		}
	}

	private void modifyInputMethodMode(int mode){
		getWindow().setSoftInputMode(mode);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. A camera result is not cropped here; instead a
		// message is posted, and the handler then calls doCropPhoto with the stored imageUri.
		if (resultCode == RESULT_OK) { 
			if (requestCode == FROM_CAMERA) {  
				if(imageUri == null)
				{
					return;
				}
				Message msg = new Message();
				msg.what = MESSAGEWHAT_TAKEPHOTO_CROP;
				m_instance.handler.sendMessage(msg);
			}  
			else if (requestCode == FROM_ALBUM) {  
				// The album picker returns the cropped image inline. It is also kept in the static
				// bitmap field, while the crop branch below uses a local variable.
				bitmap = data.getParcelableExtra("data");  
				if (bitmap != null) {  
					imageFile = saveImage(bitmap);
					notifyQt(imageFile);
				}  
			}else if (requestCode == FROM_CAMERA_CROP) {
				if(imageUri == null)
				{
					return;
				}
				Bitmap bitmap = data.getParcelableExtra("data");  
				if (bitmap != null) {  
					imageFile = saveImage(bitmap);
					notifyQt(imageFile);
				}  
			}
		}  
	}  

	/**
	 * Opens the system crop screen for a 200x200 square PNG returned inline with request code
	 * FROM_CAMERA_CROP.
	 */
	private void doCropPhoto(Uri uri){  
		try {  
			// 启动gallery去剪辑这个照片  
			final Intent intent = new Intent("com.android.camera.action.CROP");  
			intent.setDataAndType(uri, "image/*");  
			intent.putExtra("crop", "true");  
			intent.putExtra("aspectX", 1);  
			intent.putExtra("aspectY", 1);  
			intent.putExtra("outputX", 200);  
			intent.putExtra("outputY", 200);  
			intent.putExtra("return-data", true);  
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());  
			startActivityForResult(intent, FROM_CAMERA_CROP);  
		} catch(Exception e) {  
			Log.d(TAG, "Get getImageFromCamera fail..");
			// without a crop the photo is taken as it is
			Bitmap photo = decodeUriAsBitmap(uri);
			if (photo != null) {
				imageFile = saveImage(photo);
				notifyQt(imageFile);
			}
		}    
	}

	/**
	 * Returns null when the URI cannot be opened, and also when decodeStream cannot decode the
	 * data.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){  
		Bitmap bitmap = null;  
		try {  
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
			return null;  
		}  
		return bitmap;  
	}  

	private File saveImage(Bitmap bitmap) {
		String filePath = ConstantsUtils.PHOTO_DIR;  
		File dirPath = new File(filePath);  
		dirPath.mkdirs();  
		// The file name is the current time to the second plus ".png", so two saves within the
		// same second use the same path and the later overwrites the earlier.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");  
		Date   curDate = new Date();
		String   time = formatter.format(curDate);  
		String strFileName = time + PHOTO_FILE_TYPE;
		String srtImagePath = filePath + File.separator + strFileName;
		FileOutputStream fos = null;  
		try {
			fos = new FileOutputStream(srtImagePath);

			if (null != fos) {  
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				return new File(srtImagePath);
			}  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		} finally {
			if(fos != null)
			{
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null is returned when the file cannot be opened, for example if the directory could not
		// be created.
		return null;
	}  

	private void notifyQt(File imageFile) {
		if(m_nativeNotify == null) m_nativeNotify = new ExtendsQtNative();
		String strImageFilePath = "";
		if(imageFile != null){
			strImageFilePath = "file://";
			strImageFilePath += imageFile.getPath();
		}
		Log.d(TAG, "Get notifyQt image path..: " + strImageFilePath);
		m_nativeNotify.OnImagePathChangedNotify(strImageFilePath);
	}

	/**
	 * The boolean travels as arg1 (1 or 0) because the handler reads arg1 == 1.
	 */
	public static void switchFullScreen(boolean isFullScreen) {
		Log.d(TAG, "MainActivity.switchFullScreen isFullScreen=" + isFullScreen);
		Message msg = new Message();
		msg.arg1 = isFullScreen ? 1 : 0;
		msg.what = MESSAGEWHAT_SWITCH_FULLSCREEN;
		m_instance.handler.sendMessage(msg);
	}

	public static void toggleStatusBar(boolean isShow) {
		Log.d(TAG, "MainActivity.toggleStatusBar isShow=" + isShow);
		Message msg = new Message();
		msg.arg1 = isShow ? 1 : 0;
		msg.what = MESSAGEWHAT_TOGGLE_STATUSBAR;
		m_instance.handler.sendMessage(msg);
	}

	private void setFullScreen(boolean isFullScreen) {
		Log.d(TAG, "setFullScreen isFullScreen=" + isFullScreen);
		if (isFullScreen) {
			// Each call replaces the whole system UI flag set; SYSTEM_UI_FLAG_VISIBLE clears every
			// flag.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	private void changeStatusBarVisible(boolean isShow) {
		Log.d(TAG, "toggle status bar isShow=" + isShow);
		if (isShow) {
			// LAYOUT_FULLSCREEN stays set in both branches, so the content keeps its layout under
			// the status bar and does not jump when the bar shows or hides.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
	
	private int getStatusbarHeight(){
	    int result = 0;
	    // Returns 0 when the platform defines no status_bar_height dimension.
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	
	//-------------------TencentMTA

    public static void trackCustomEvent(String eventName, String prop)
    {
        StatService.trackCustomEvent(m_instance, eventName, prop);
    }
    /**
     * A null or empty propString sends nothing. Each top-level JSON value is turned into text, so
     * {"a":1,"b":"x"} gives the properties a="1" and b="x", and nested objects become their JSON
     * text. Invalid JSON is caught and no event is sent.
     */
    public static void trackCustomKVEvent(String eventName, String propString)
    {
        if(propString == null || propString.equals(""))
        {
            return;
        }
        Properties props = new Properties();
        try {
            JSONObject jsonObj = new JSONObject(propString);

            Iterator<String> it = jsonObj.keys();
            while (it.hasNext())
            {
                String key = it.next();
                String value = jsonObj.get(key).toString();

                props.setProperty(key, value);
            }
            StatService.trackCustomKVEvent(m_instance, eventName, props );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onPageStart(String pageName)
    {
        StatService.trackBeginPage(m_instance, pageName);
    }
    public static void onPageEnd(String pageName)
    {
        StatService.trackEndPage(m_instance, pageName);
    }
    /**
     * Enabling turns on debug output, leaves automatic exception capture off and starts the
     * service with the key and version "2.0.4". A start failure is only logged. Disabling switches
     * the service off through StatConfig.
     */
    public static void setMTAEnable(boolean enable)
    {
        if(enable)
        {
			String appKey = "YOUR_MTA_APP_KEY";
			StatConfig.setDebugEnable(true);
			StatConfig.setAutoExceptionCaught(false);
			try {
				StatService.startStatService(m_instance,appKey,"2.0.4");
			} catch (Exception e) {
				LogUtil.i("mtasdk","MTA Service start failed");
			}
        }
        else
        {
			StatConfig.setEnableStatService(false);
        }
    }

    /**
     * Same JSON-to-Properties conversion as trackCustomKVEvent, but marks the start of a timed
     * event.
     */
    public static void trackCustomKVEventBegin(String eventName, String propString)
    {
        if(propString == null || propString.equals(""))
        {
            return;
        }
        Properties props = new Properties();
        try {
            JSONObject jsonObj = new JSONObject(propString);

            Iterator<String> it = jsonObj.keys();
            while (it.hasNext())
            {
                String key = it.next();
                String value = jsonObj.get(key).toString();

                props.setProperty(key, value);
            }
            StatService.trackCustomBeginKVEvent(m_instance, eventName, props );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same conversion, but marks the end of a timed event.
     */
    public static void trackCustomKVEventEnd(String eventName, String propString)
    {
        if(propString == null || propString.equals(""))
        {
            return;
        }
        Properties props = new Properties();
        try {
            JSONObject jsonObj = new JSONObject(propString);

            Iterator<String> it = jsonObj.keys();
            while (it.hasNext())
            {
                String key = it.next();
                String value = jsonObj.get(key).toString();

                props.setProperty(key, value);
            }
            StatService.trackCustomEndKVEvent(m_instance, eventName, props );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any pending `param` with a JSON object holding all six fields. For example
     * ("u","p","","","from","room=5") gives username "u", password "p", pcode "", appkey "", from
     * "from" and other "room=5". A JSONException is rethrown unchecked.
     */
    public void setThridPartyAppParam(String userName,String password,String pcode,String appKey,String from,String other) {
		try {	
			JSONObject json = new JSONObject();
			json.put("username", userName);
			json.put("password", password);
			json.put("pcode", pcode);
			json.put("appkey", appKey);
			json.put("other", other);
			json.put("from", from);
			param = json.toString();	
		} catch(JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

}
