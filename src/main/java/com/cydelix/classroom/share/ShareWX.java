/*
 * Shares web-page links to WeChat through one static IWXAPI. Calls must go in this order:
 * getInstance, then registerWXApi, then the sends or isWXAppInstalled. The API object exists only
 * after registration, and every later method uses it without a check. Both public sends build the
 * same message and differ only in scene, the chat session or the timeline.
 */
package com.cydelix.classroom.share;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.cydelix.classroom.log.LogUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Singleton: it keeps the Context from the latest getInstance call.
 */
public class ShareWX {

    private static final String TAG = ShareWX.class.getSimpleName();
    private Context mContext;

    private static ShareWX instance = null;
    /**
     * Static and set only by registerWXApi, so registerWXApi must run before the sends.
     */
    private static IWXAPI mWXApi;

    private ShareWX(Context context) {
        this.mContext = context;
    }

    public static ShareWX getInstance(Context context) {
        if (instance == null) {
            instance = new ShareWX(context);
        }
        // Replaced even on an existing instance, so registration and drawable lookups use the
        // latest caller's context.
        instance.mContext = context;
        return instance;
    }

    public void registerWXApi(String appID) {
        // Registering again replaces the shared API object for every caller.
        mWXApi = WXAPIFactory.createWXAPI(mContext, appID, true);
        mWXApi.registerApp(appID);
    }

    public void sendTextToWXSceneSession(String title, String description, String clickUrl, String imageName) {
        sendWebPage(title, description, clickUrl, imageName, SendMessageToWX.Req.WXSceneSession);
    }

    public void sendTextToWXTimeline(String title, String description, String clickUrl, String imageName) {
        sendWebPage(title, description, clickUrl, imageName, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Sends a web page message for clickUrl; imageName names the drawable used as its thumbnail.
     */
    private void sendWebPage(String title, String description, String clickUrl, String imageName, int scene) {
        LogUtil.d(TAG, "sendWebPage scene=" + scene + " imageName=" + imageName);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = clickUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // getIdentifier returns 0 when no drawable has that name, and the message then goes out
        // without a thumbnail.
        int nImageId = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
        if (nImageId != 0) {
            msg.setThumbImage(BitmapFactory.decodeResource(mContext.getResources(), nImageId));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixed with the message kind and timestamped, so requests sent in different
        // milliseconds carry different transactions.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        mWXApi.sendReq(req);
    }

    public boolean isWXAppInstalled() {
        return mWXApi.isWXAppInstalled();
    }
}
