/*
 * Static helpers over Android system services: they check whether the app's package has a running
 * task or foreground process, broadcast a message-arrival intent, post a notification that opens
 * MainActivity, show a delayed popup through WindowUtils (optionally blocking until it is
 * answered), and set or clear the launcher badge count. Badge calls branch on Build.MANUFACTURER,
 * each branch using its own broadcast or reflection call. The blocking popup shares a dialog
 * status with WindowUtils: it is cleared to null before the popup is posted and read back once the
 * popup stops showing.
 */
package com.cydelix.classroom.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.cydelix.classroom.MainActivity;
import com.cydelix.classroom.cometmessage.Message;
import com.cydelix.classroom.log.LogUtil;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

/**
 * 公共的工具类
 * Android 系统涉及部分接口
 */
public class CommonFunUtils {

    private static final String TAG = CommonFunUtils.class.getSimpleName();

    /**
     * 主Activity是否在运行
     * @param context - 上下
     * @return boolean - true：Activity在运行
     */
    public static boolean isLauncherRunnig(Context context) {
        boolean isAppRunning = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the app is reported as not running.
        if (am == null)
            return false;

        // Up to 100 tasks are scanned; a task matches only if both its top and base activities
        // belong to TANGPHONE_PKG_NAME.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

        Iterator<RunningTaskInfo> iterator = list.iterator();
        RunningTaskInfo info;
        while (iterator.hasNext()) {
            info = iterator.next();
            if (info.topActivity.getPackageName().equals(ConstantsUtils.TANGPHONE_PKG_NAME)
                    && info.baseActivity.getPackageName().equals(ConstantsUtils.TANGPHONE_PKG_NAME)) {
                isAppRunning = true;
                break;
            }
        }

        return isAppRunning;
    }

    /**
     * 检测TangClient是否在于当前屏幕
     * @param context - 上下
     * @return boolean - true ： 在前台运行
     */
    public static boolean isAppOnForeground(Context context) {
        boolean isAppOnFore = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses != null) {
            Iterator<RunningAppProcessInfo> iterator = appProcesses.iterator();
            RunningAppProcessInfo appProcess;
            while (iterator.hasNext()) {
                appProcess = iterator.next();

                // A match needs the exact package name as process name and IMPORTANCE_FOREGROUND;
                // a null process list gives false.
                if (appProcess.processName.equals(ConstantsUtils.TANGPHONE_PKG_NAME)
                        && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isAppOnFore = true;
                    break;
                }
            }
        }

        return isAppOnFore;
    }

    // 发消息到糖电话App
    public static void sendNotifyToTangApp(Context context) {
        Intent i = new Intent(ConstantsUtils.BROADCAST_MSGARRIAVE_TO_TANGA_APP);
        i.putExtra("name1", "messagearrive1");
        i.putExtra("name2", "messagearrive2");

        // The broadcast goes out only while isLauncherRunnig finds a matching task; otherwise it
        // is dropped and only printed.
        if (isLauncherRunnig(context))
        {
            System.out.println("isLauncherRunnig true");
            context.sendBroadcast(i);
        } else {
            System.out.println("isLauncherRunnig false");
        }
    }

    /**
     * notify Message:弹出通知窗口
     * @param context ：Activity
     * @return boolean:false 上下文、应用信息或通知服务不可用
     */
    public static boolean showNotify(Context context, Message.NotifyMessage notifyMsg) {
        try {
            if (context == null) {
                return false;
            }
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (aInfo == null) {
                return false;
            }
            int nMsgId;
            String strTitle;
            String strContent;
            String strTickerText;
            // A null message posts nothing yet returns true; only a null context, missing
            // ApplicationInfo or missing NotificationManager return false.
            if (notifyMsg != null) {
                nMsgId = notifyMsg.msgid;
                strTitle = notifyMsg.title;
                strContent = notifyMsg.content;
                // Ticker example: title "Class" and content "Starts at 9" give "Class:Starts at
                // 9".
                strTickerText = notifyMsg.title + ":" + notifyMsg.content;
            } else {
                return true;
            }
            NotificationManager NotifyMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            if (NotifyMgr == null) {
                return false;
            }
            Notification n = new Notification();
            if (n == null) {
                return false;
            }
            // The icon id comes from the manifest meta-data key com.cydelix.classroom.logo;
            // Bundle.getInt yields 0 when that key is absent.
            n.icon = aInfo.metaData.getInt("com.cydelix.classroom.logo");          //通知图标
            n.when = System.currentTimeMillis(); //触发时间
            n.tickerText = strTickerText;
            n.defaults |= Notification.DEFAULT_SOUND; //默认声音
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent(context, MainActivity.class);
            if (intent == null) {
                return false;
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, which brings MainActivity to the front, clearing activities above it.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            n.contentIntent = contentIntent;
            n.extras.putString(Notification.EXTRA_TITLE, strTitle);
            n.extras.putString(Notification.EXTRA_TEXT, strContent);

            // msgid is the notification id, so a later message with the same msgid replaces the
            // earlier notification instead of adding one.
            NotifyMgr.notify(nMsgId, n);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * 显示全局提示信息框
     * @param context
     * @param strMsgTitle
     * @param strMsgContent
     */
    public static void showGlobalAlertDialog(final Context context, int second, final String strMsgTitle, final String strMsgContent) {
        LogUtil.i(TAG, "showGlobalAlertDialog: ");
        Handler handler = new Handler(context.getMainLooper());
        // The popup runs on the main looper after second * 1000 ms, e.g. second = 3 waits 3000 ms;
        // this method returns at once.
        handler.postDelayed(new Runnable() {
            public void run() {
                WindowUtils.showPopupWindow(context, strMsgTitle, strMsgContent);
            }
        }, second * 1000);
    }

    /**
     * Blocks the calling thread, polling once a second until the user has answered this popup.
     */
    public static boolean showModalGlobalAlertDialog(final Context context, int second, final String strMsgTitle, final String strMsgContent) {
        LogUtil.i(TAG, "showGlobalAlertDialog: ");
        Handler handler = new Handler(context.getMainLooper());
        // Clearing the status first makes the loop below wait for a fresh answer from this popup,
        // not a leftover one.
        WindowUtils.setDlgStatus(null);
        handler.postDelayed(new Runnable() {
            public void run() {
                WindowUtils.showPopupWindow(context, strMsgTitle, strMsgContent);
            }
        }, second * 1000);

        //等待用户操作完毕
        boolean bRet = false;
        try {
            // Must not run on the main thread: the popup is posted to the main looper, which this
            // loop would block. The wait has no timeout, and an interrupt returns false.
            while (true) {
                if (WindowUtils.getDlgStatus() == null || WindowUtils.isShowDlg()) {
                    Thread.sleep(1000);
                    LogUtil.i(TAG, "showGlobalAlertDialog: wait user give a decision.");
                } else {
                    break;
                }
            }
        }catch (Exception ex){
            return bRet;
        }

        LogUtil.i(TAG, "showGlobalAlertDialog dddd: " + WindowUtils.getDlgStatus());
        // Only the status "clickCancel" gives false; every other status gives true.
        if (WindowUtils.getDlgStatus().compareTo("clickCancel") == 0) {
            LogUtil.i(TAG, "showGlobalAlertDialog: the user will cancel current action.");
            bRet = false;
        } else {
            bRet = true;
        }

        return bRet;
    }

    public static boolean isXiaomiDevice() {
        String manufacturer = Build.MANUFACTURER;
        LogUtil.i(TAG, "isXiaomiDevice: " + manufacturer);
        // compareTo is case-sensitive, unlike the equalsIgnoreCase check in sendBadgeNumber.
        if (manufacturer.compareTo("Xiaomi") == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasSDCard() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports another state and gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 清除角标数字
     * @param context
     */
    public static void resetBadgeNumber(Context context) {
        LogUtil.i(TAG, "resetBadgeNumber");
        // Clearing goes only through sendToSamsumg or sendToSony; other manufacturers get nothing.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            sendToSamsumg(context, "0");
        } else if (Build.MANUFACTURER.toLowerCase().contains("sony")) {
            sendToSony(context, "0");
        }
    }
    /**
     * 发送角标数字
     * @param context：传入的Activiyt
     * @param number：角标数字，传入的是0后，数字角标清除
     */
    public static void sendBadgeNumber(Context context, String number) {
        LogUtil.i(TAG, "sendBadgeNumber number: " + number);
        // The first two checks need a case-insensitive exact match, the third only a lower-case
        // substring; unmatched manufacturers get no badge update.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            sendToXiaoMi(context, number);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            sendToSamsumg(context, number);
        } else if (Build.MANUFACTURER.toLowerCase().contains("sony")) {
            sendToSony(context, number);
        }
    }

    private static void sendToXiaoMi(Context context, String number) {
        try {
            // Reflection sets messageCount on a new MiuiNotification object; if the class or field
            // is missing or setting fails, the catch block sends the broadcast instead.
            Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClass.newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            field.set(miuiNotification, number);
        } catch (Exception e) {
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            // The component is sent as "package/.MainActivity", for example
            // "com.cydelix.classroom/.MainActivity".
            localIntent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName()+"/." + ConstantsUtils.mainActivityName);
            localIntent.putExtra("android.intent.extra.update_application_message_text", number);
            context.sendBroadcast(localIntent);
        }
    }

    /**
     * Sony平台利用发广播设置角标数字
     * @param context
     * @param number：角标数字
     */
    private static void sendToSony(Context context, String number) {
        boolean isShow = true;
        // Only the exact string "0" hides the badge; e.g. "5" sends SHOW_MESSAGE true with MESSAGE
        // "5".
        if ("0".equals(number)) {
            isShow = false;
        }
        Intent localIntent = new Intent();    //set receiver
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);     //true: 显示
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", ConstantsUtils.mainActivityName);
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", number);
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(localIntent);
    }

    /**
     * Samsung平台利用发广播设置角标数字
     * @param context
     * @param number：角标数字
     */
    private static void sendToSamsumg(Context context, String number) {
        LogUtil.i(TAG, "sendToSamsumg number: " + number);
        Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // number must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException, which is not caught here.
        int nNumber = Integer.parseInt(number);
        localIntent.putExtra("badge_count", nNumber);
        localIntent.putExtra("badge_count_package_name", context.getPackageName());
        // The full class name is built as "com.cydelix.classroom.MainActivity" when the package is
        // com.cydelix.classroom.
        localIntent.putExtra("badge_count_class_name", context.getPackageName() + "." + ConstantsUtils.mainActivityName);
        context.sendBroadcast(localIntent);
    }
}
