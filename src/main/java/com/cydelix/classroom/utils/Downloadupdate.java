/*
 * Checks a server for a newer app version, downloads the package through the system
 * DownloadManager and starts its installer. getServerVersion fetches one JSON line, compares the
 * server's version name with the installed one, and stores an update flag and the download address
 * through ICometUtility. A caller then passes that address to downloadAndroidPackage. That method
 * registers the completion receiver, derives the file name, shows a repeating toast and queues the
 * request. The receiver's status query either installs the package or, on failure, stops, and ends
 * the process if the update was forced.
 */
package com.cydelix.classroom.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cydelix.classroom.cometmessage.ICometUtility;
import com.cydelix.classroom.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloadupdate {
	private static final String TAG = Downloadupdate.class.getSimpleName();

	/**
	 * Static, so the context from the first getInstance call is kept for the process and later
	 * contexts are ignored; getCurPackageVersionName needs it set first.
	 */
	private static Context mContext = null;
	/**
	 * Read by the toast timer on every tick; set true only when the download succeeds, which stops
	 * the toast being re-shown.
	 */
	private static boolean isNeedDismissTip = false;
    private static boolean isVersionUpdateRunning = false;
	private DownloadManager downloadManager;
	private String downloadUrl = null;
	private String apkName = null;
	/**
	 * Id returned by DownloadManager.enqueue; queryDownloadStatus filters on it, so it stays -1
	 * until a request is queued.
	 */
	private long downloadId = -1;
	/**
	 * Set only when the server marks the update as forced and the versions differ; a failed
	 * download then ends the process.
	 */
	private boolean forceUpdate = false;
	private static Downloadupdate downloadupdate = null;
	/**
	 * Cookie header sent with every version request; rebuilt from the Set-Cookie headers when the
	 * server answers 444.
	 */
	private static String sCookies = "";
	private InputStream inputMsgStream;
	private BufferedReader msgReader;

	private Downloadupdate(Context context) {
		mContext = context;
	}

	public static Downloadupdate getInstance(Context context) {
		if (downloadupdate == null) {
			downloadupdate = new Downloadupdate(context);
		}
		return downloadupdate;
	}
    
	public boolean isVersionUpdateRunning(){
		return isVersionUpdateRunning;
	}
	
	/**
	 * Gson target for the single JSON line the version URL returns; field names must match the
	 * JSON keys.
	 */
	public  static class ServerVersion {
		public static class Status implements Serializable {
			public boolean force_need_update;
			public String version_number;
			public String downloadpackageurl;
			@Override
			public String toString() {
				return "Status [force_need_update=" + force_need_update
						+ ", version_number=" + version_number + ", downloadpackageurl=" + downloadpackageurl + "]";
			}
		}

		public String result;
		public Status status;
		public String content_type;
	}

	/**
	 * Returns true only when a 200 reply parses into a status with both version names present. The
	 * stored flag is "1" for a forced update, "2" for a normal one and "0" when the names are
	 * equal. Any exception, non-200 code or empty reply returns false and leaves the flag
	 * unchanged. The call blocks on the network, so Android forbids running it on the main thread.
	 */
	public boolean getServerVersion(String strUrl) {

		LogUtil.i(TAG, "getServerVersion - strUrl: " + strUrl);

		HttpURLConnection conn = null;

		try {

			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15 * 1000);
			conn.setRequestProperty("Cookie", sCookies);
			int nResponseCode = conn.getResponseCode();

			if (nResponseCode == HttpURLConnection.HTTP_OK) {
				msgReader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));

				// Only the first line of the body is read, so the JSON must arrive on one line.
				String strReturn = msgReader.readLine();

				if (TextUtils.isEmpty(strReturn)) {
					LogUtil.i(TAG, "getServerVersion return is null.");
					return false;
				}

				LogUtil.i(TAG, "getServerVersion - server return: " + strReturn);

				Gson gson = new Gson();
				ServerVersion serverVer = gson.fromJson(strReturn, ServerVersion.class);
				ServerVersion.Status status = serverVer.status;

				if (null == status) {
					LogUtil.i(TAG, "getServerVersion - return data is error.");
					return false;
				}

				String strDownloadurl = status.downloadpackageurl;
				// The address is stored before the version check, so it is saved even when the
				// versions match or a name is missing.
				ICometUtility.setVersionUpdateDownloadAdress(mContext,
						strDownloadurl);

				boolean bIsForceUpdate = status.force_need_update;
				String strServerVer = status.version_number;

				String strCurPackageVer = getCurPackageVersionName();

				if (TextUtils.isEmpty(strServerVer)
						|| TextUtils.isEmpty(strCurPackageVer)) {
					LogUtil.i(TAG, "getServerVersion -  get version is error."
							+ " strServerVer: " + strServerVer
							+ ",strCurPackageVer= " + strCurPackageVer);

					return false;
				}

				if (bIsForceUpdate) {
					// compareTo is used only as an equality test: any difference, including a
					// server version lower than the installed one, counts as an update.
					if (strServerVer.compareTo(strCurPackageVer) != 0) {
						LogUtil.i(TAG, "getServerVersion - need force update.");
						ICometUtility.setVersionUpdateFlag(mContext, "1");
						forceUpdate = true;
					} else {
						LogUtil.i(TAG, "getServerVersion - do nothing.");
						ICometUtility.setVersionUpdateFlag(mContext, "0");
					}
				} else {
					if (strServerVer.compareTo(strCurPackageVer) == 0) {
						LogUtil.i(TAG, "getServerVersion - do nothing.");
						ICometUtility.setVersionUpdateFlag(mContext, "0");
					} else {
						LogUtil.i(TAG, "getServerVersion - need normal update.");
						ICometUtility.setVersionUpdateFlag(mContext, "2");
					}
				}

				return true;
			} else {

				if (null != conn) {
					// On 444 the stored cookies are replaced by every Set-Cookie value in this
					// reply, ready for the next call; cookies not repeated here are dropped.
					if (nResponseCode == 444) {
						sCookies = "";

						// Header index 0 is the status line, whose key is null, so the loop starts
						// at 1 and stops at the first null key.
						for (int i = 1; null != conn.getHeaderFieldKey(i); i++) {
							String key = conn.getHeaderFieldKey(i);
							if (key.equalsIgnoreCase("set-cookie")) {
								String cookieVal = conn.getHeaderField(i);
								// Keep only the name=value part of the cookie
								int cookieEnd = cookieVal.indexOf(";");
								if (cookieEnd >= 0) {
									cookieVal = cookieVal.substring(0, cookieEnd);
								}
								// For example "sid=abc; Path=/" followed by "lang=en" builds
								// "sid=abc;lang=en;".
								sCookies = sCookies + cookieVal + ";";
							}
						}
					}
					LogUtil.i(TAG, "getServerVersion - cookies length: " + sCookies.length());

					conn.disconnect();
					conn = null;
				}

				LogUtil.i(TAG, "getServerVersion - nResponseCode: "
						+ nResponseCode);

				return false;

			}
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns "" when the lookup throws, which getServerVersion treats as a missing version.
	 */
	public static String getCurPackageVersionName() {
		String version = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			version = packInfo.versionName;
			LogUtil.i(TAG, "getCurPackageVersionName: " + version);
		} catch (Exception e) {
			LogUtil.e(TAG, "getCurPackageVersionName exception == " + e.getMessage());
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Does nothing below API level 10 or without external storage. Otherwise it marks an update as
	 * running until the install, a failed download or a failed browser fallback clears the mark.
	 */
	public void downloadAndroidPackage(String downloadUrl) {
		LogUtil.i(TAG, "begin downloadAndroidPackage ...");
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD_MR1) {
			return;
		}
		if (!CommonFunUtils.hasSDCard()) {
			return;
		}
        isVersionUpdateRunning = true;
		// The receiver is registered before the request is queued so the completion broadcast
		// cannot be missed.
		onResume();
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		this.downloadUrl = downloadUrl;
		// For ".../files/app.apk?v=3" the name is "app.apk". Without a '?', lastIndexOf gives -1,
		// the end becomes the URL length, and ".../files/app.apk" also yields "app.apk".
		int searchParamIndex = downloadUrl.lastIndexOf("?");
		int nameStart = downloadUrl.lastIndexOf("/");
		nameStart += 1;
		if (searchParamIndex <= 0) {
			searchParamIndex = downloadUrl.length();
		}

		this.apkName = downloadUrl.substring(nameStart, searchParamIndex);
		LogUtil.i(TAG, "downloadAndroidPackage downloadUrl: " + downloadUrl + " ,apkName: " + apkName);

		showCustomeToast();
		downloadNewApk();
	}

	public void downloadNewApk() {
		LogUtil.i(TAG, "begin downloadNewApk ...");

		Uri resource = Uri.parse(downloadUrl);
		DownloadManager.Request request = new DownloadManager.Request(resource);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(downloadUrl));
		request.setMimeType(mimeString);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		try {
			request.setDestinationInExternalPublicDir(
					"/tangclient/packagedownload/", apkName);

			String localUrl = Environment.getExternalStorageDirectory()
					+ "/tangclient/packagedownload";
			File apkfile = new File(localUrl, apkName);
			// An existing file with the same name is removed, so the file installApk later finds
			// at this path comes from this download.
			if (apkfile.exists()) {
				apkfile.delete();
			}
			request.setTitle("Classroom");
			request.setDescription("下载更新安装包");
			downloadId = downloadManager.enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
			// If the request cannot be queued, the URL is handed to any app that can view it; the
			// running flag is cleared only if that also fails.
			try {
				Uri uri = Uri.parse(downloadUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			} catch (Exception be) {
				LogUtil.i(TAG, "no browser " + be.getMessage());
                isVersionUpdateRunning = false;
			}
		}
	}

	private static void showCustomeToast() {

		final Toast toast = Toast.makeText(mContext, "有新版本,正在下载安装包...",
				Toast.LENGTH_LONG);

		isNeedDismissTip = false;

		// 120000 ms total with 1000 ms ticks: the long toast is re-shown every second for up to
		// two minutes, or cancelled on the next tick once the download succeeds.
		new CountDownTimer(120000, 1000) {

			public void onTick(long millisUntilFinished) {
				if (isNeedDismissTip) {
					toast.cancel();
				} else {
					toast.show();
				}
			}

			public void onFinish() {
				toast.cancel();
			}
		}.start();
	}

	protected void onResume() {
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD_MR1) {
			return;
		}

		if (!CommonFunUtils.hasSDCard()) {
			return;
		}

		mContext.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	protected void onStop() {
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD_MR1) {
			return;
		}

		if (!CommonFunUtils.hasSDCard()) {
			return;
		}

		if (null != receiver) {
			mContext.unregisterReceiver(receiver);
		}
	}

	/**
	 * Every completion broadcast triggers a query, but the query filters on downloadId, so only
	 * this request's status decides what happens.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				queryDownloadStatus();
			}
		}
	};

	/**
	 * Statuses other than running, successful and failed are ignored, and the cursor is closed in
	 * every case.
	 */
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_RUNNING:
				LogUtil.i("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				LogUtil.i("down", "download finish and will install apk");
				isNeedDismissTip = true;
				String localUrl = Environment.getExternalStorageDirectory()+ "/tangclient/packagedownload";
				// Same directory that downloadNewApk passes to setDestinationInExternalPublicDir.
				installApk(localUrl);
				break;
			case DownloadManager.STATUS_FAILED:
				isVersionUpdateRunning = false;
				onStop();
				// With a forced update the app does not keep running without the new package: the
				// process ends.
				if (forceUpdate) {
					System.exit(0);
					LogUtil.i(TAG, "DownloadManager.STATUS_FAILED");
				}

				break;
			}
		}
		c.close();
	}

	private void installApk(String localUrl) {
		LogUtil.i(TAG, "installApk begin localUrl: " + localUrl);

		File apkfile = new File(localUrl, apkName);
		if (!apkfile.exists()) {
			LogUtil.i(TAG, "installApk !apkfile.exists()");
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + localUrl + "/" + apkName),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
		onStop();
        isVersionUpdateRunning = false;

		System.exit(0);
		LogUtil.i(TAG, "installApk end");
	}
}
