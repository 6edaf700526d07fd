/*
 * Wraps the Tencent SDK to share a link card to QQ and to check whether the com.tencent.mobileqq
 * package is installed. getInstance keeps one object whose Context is swapped on each call, and
 * registerQQApi must run before sendTextToQQSceneSession, which starts the share from that Context
 * as an Activity.
 */
package com.cydelix.classroom.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cydelix.classroom.log.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Singleton: it keeps the Context from the latest getInstance call.
 */
public class ShareQQ {

    private static final String TAG = ShareQQ.class.getSimpleName();
    private Context mContext;

    private static ShareQQ instance = null;
    private static Tencent mTencent;

    private ShareQQ(Context context) {
        this.mContext = context;
    }

    /**
     * Each call overwrites the stored Context even when the instance exists, so the latest
     * caller's Context serves every later share and install check.
     */
    public static ShareQQ getInstance(Context context) {
        if (instance == null) {
            instance = new ShareQQ(context);
        }
        instance.mContext = context;
        return instance;
    }

    /**
     * mTencent is static and set only here; sendTextToQQSceneSession dereferences it, so this must
     * be called first.
     */
    public void registerQQApi(String appID) {
        mTencent = Tencent.createInstance(appID, mContext);
    }

    public void sendTextToQQSceneSession(String title, String summary, String imageUrl, String clickUrl) {

        Bundle params = new Bundle();
        LogUtil.d("TAG", "sendTextToQQSceneSession imageUrl=" + imageUrl);

        // Only the title is mapped from null to an empty string; the other values go in as given.
        params.putString("title", title == null ? "" : title);
        params.putString("targetUrl", clickUrl);
        params.putString("summary", summary);
        params.putString("imageUrl", imageUrl);
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);
        // The stored Context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) mContext;
        mTencent.shareToQQ(activity, params, mShareListener);
    }

    /**
     * All three callbacks are empty, so a share's outcome never reaches the caller.
     */
    IUiListener mShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    };

    public boolean isQQAppInstalled() {
        LogUtil.d("TAG", "isQQAppInstalled111");
        String qqPackageName = "com.tencent.mobileqq";
        return isApkInstalled(mContext, qqPackageName);
    }

    private boolean isApkInstalled(Context context, String packageName) {
        boolean ret = true;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }
        return ret;
    }
}
