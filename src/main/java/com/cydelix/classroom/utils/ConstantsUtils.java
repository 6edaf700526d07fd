/*
 * Holds app-wide string constants: storage folders under tangclient, intent action and key
 * strings, version-update flag values, API paths, app IDs and the main activity's simple name.
 */
package com.cydelix.classroom.utils;

import android.os.Environment;

import java.io.File;

public class ConstantsUtils {
    /******************************** tang phone ****************/
    public static final String APP_FILE_DIR = Environment.getExternalStorageDirectory() + File.separator + "tangclient" + File.separator;

    /**
     * Unlike the other folders, PHOTO_DIR has no trailing separator.
     */
    public static final String PHOTO_DIR = APP_FILE_DIR + "photo";

    public static final String LOG_DIR = APP_FILE_DIR + "pushServicelog" + File.separator;

    public static final String CRASH_LOG_DIR = APP_FILE_DIR + "crashlog" + File.separator;

    public static final String CACHE_DIR = APP_FILE_DIR + "tmp" + File.separator;

    public static final String TANGPHONE_PKG_NAME = "com.cydelix.classroom";

    public static final String downloadpackageurl = "downloadpackageurl";

    public static final String isLogout = "isLogout";

    public static final String signMessageCookie = "signMessageCookie";

    public static final String signurl = "signurl";

    public static final String versionupdateflag = "versionupdateflag";

    /**
     * The flags are strings compared as text: "1" forced, "2" normal, "0" none.
     */
    public static final String forceversionupdateflag = "1";          //1：新版本，强制升级
    public static final String normalversionupdateflag = "2";         //2：新版本，普通升级模式
    public static final String donothingversionupdateflag = "0";      //0：无升级模式

    public static final String buglyAppID = "YOUR_BUGLY_APP_ID";

    public static final String wxAppID = "YOUR_WX_APP_ID";
    public static final String qqAppID = "YOUR_QQ_APP_ID";

    /**
     * The two paths differ only by the trailing slash, so the first can take a file name directly.
     */
    public static final String PACKAGE_DOWNLOAD_SUB_DIR = "/tangclient/packagedownload/";
    public static final String PACKAGE_DOWNLOAD_SUB_DIR1 = "/tangclient/packagedownload";

    public static final String getserverversionapi = "/account/mobile/getVersion/2";
    public static final String signmessageapi = "/message/message/signMessage";

    public static final String BROADCAST_MSGARRIAVE_TO_TANGA_APP = "com.msgarrive.tang.app.action";

    public static final String tangAppActivity = "tangAppActivity";

    public static final String serviceFromStart = "serviceFromStart";

    public static final String bootCompleted = "bootCompleted";

    public static final String actiionTimeTick = "actiionTimeTick";

    public static final String cname = "cname";

    /**
     * A simple name: CommonFunUtils joins it to the package with "/." or "." to build component
     * and class names.
     */
    public static final String mainActivityName = "MainActivity";
}
