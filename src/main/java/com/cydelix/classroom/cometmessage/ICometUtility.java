/*
 * Reads and writes string values in the private shared preferences file com.cydelix.classroom. The
 * file holds login state, sign URL, cname, sign cookie, a service-start marker and version-update
 * data. ICometClient reads the sign URL, cname and cookie from here and stores a new cookie when a
 * sign request is redirected. setLogin and setLogout write the login values. Every getter returns
 * null for a key never written. Every setter uses commit(), which writes synchronously on the
 * calling thread.
 */
package com.cydelix.classroom.cometmessage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelix.classroom.log.LogUtil;

/**
 * Helpers for values kept in the shared preferences
 */
public class ICometUtility {
    private static final String TAG = ICometUtility.class.getSimpleName();

    public static String getSignUrl(Context context) {
        // Null until setLogin stores a URL, and an empty string after setLogout.
        SharedPreferences sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE);

        String strSignUrl = sharedata.getString("signurl", null);
        return strSignUrl;
    }


    public static String getCname(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE);
        // Sent as the cname parameter of the sign URL; null before login and empty after logout.
        String strCname = sharedata.getString("cname", null);
        return strCname;
    }

    public static String getServiceFromStart(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE);
        String strServiceFromStart = sharedata.getString("serviceFromStart", null);
        return strServiceFromStart;
    }

    public static void setServiceFromStart(Context context, String strServiceFromStart) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE).edit();
        sharedata.putString("serviceFromStart", strServiceFromStart);
        // commit() returns whether the write succeeded, and that result is ignored here and in
        // every other setter.
        sharedata.commit();
    }

    /**
     * judge logout status
     */
    public static boolean isLogout(Context context) {
        boolean bIsLogout = false;
        SharedPreferences sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE);
        String strIsLogout = sharedata.getString("isLogout", null);
        // Only the exact value logout counts; login, stopService or a missing key all return
        // false.
        if (strIsLogout != null && strIsLogout.compareTo("logout") == 0) // 已经退出的
        {
            LogUtil.i(TAG, "IsLogout - app has logout, wait login...");
            bIsLogout = true;
        }
        return bIsLogout;
    }


    /**
     * set the logique status
     */
    public static void setLogin(Context context, String strSignUrl, String strCname) {
        // 将登录状态和登录成功之后返回的CNAME、SIGNURL保存到共享里面
        SharedPreferences.Editor sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE).edit();
        // All three values are written in one commit.
        sharedata.putString("signurl", strSignUrl);
        sharedata.putString("cname", strCname);
        sharedata.putString("isLogout", "login");
        sharedata.commit();
    }

    /**
     * set the logout status
     */
    public static void setLogout(Context context) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE).edit();
        // The values are overwritten with empty strings rather than removed, so the getters then
        // return empty, not null.
        sharedata.putString("signurl", "");
        sharedata.putString("cname", "");
        sharedata.putString("isLogout", "logout");
        sharedata.commit();
    }

    /**
     * stop pushmessage service
     */
    public void setStopMsgService(Context context) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE).edit();
        // Shares the isLogout key, so isLogout() returns false after this; unlike the other
        // helpers, it is an instance method.
        sharedata.putString("isLogout", "stopService");
        sharedata.commit();
    }

    /**
     * set apk download address
     */
    public static void setVersionUpdateDownloadAdress(Context context, String strDownloadAddress) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE).edit();
        sharedata.putString("downloadpackageurl", strDownloadAddress);
        sharedata.commit();
    }

    /**
     * get apk download address
     */
    public static String getVersionUpdateDownloadAdress(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE);
        // Returns null when no download address has been stored.
        String strDownloadpackageurl = sharedata.getString("downloadpackageurl", null);
        return strDownloadpackageurl;
    }

    /**
     * set apk update flag
     */
    public static void setVersionUpdateFlag(Context context, String strVersionUpdateFlag) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE).edit();
        sharedata.putString("versionupdateflag", strVersionUpdateFlag);
        sharedata.commit();
    }

    /**
     * get apk update flag
     */
    public static String getVersionUpdateFlag(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE);
        String strVersionUpdateFlag = sharedata.getString("versionupdateflag", null);
        return strVersionUpdateFlag;
    }

    /**
     * set cookie
     */
    public static void setSignMessageCookie(Context context, String strCookie) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE).edit();
        // Stored as the raw set-cookie header value and sent back unchanged as the Cookie header
        // of later sign requests.
        sharedata.putString("signMessageCookie", strCookie);
        sharedata.commit();
    }

    /**
     * get cookie
     */
    public static String getSignMessageCookie(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("com.cydelix.classroom", Context.MODE_PRIVATE);
        // Null until a redirected sign response has supplied a cookie, and sign requests then go
        // out without a Cookie header.
        String strCookie = sharedata.getString("signMessageCookie", null);
        return strCookie;
    }
}
