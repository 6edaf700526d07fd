// Stand-in for the old WeChat SDK (not served; it talks to the WeChat app): the API prints the
// requests it is handed, counts WeChat as installed when the com.tencent.mm package is, and turns
// WeChat's launch intent (the extras below) into onReq/onResp calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    /** Launch intent extras: the command type (4 show message, 2 send-message response). */
    public static final String EXTRA_COMMAND_TYPE = "wx_command_type";
    public static final String EXTRA_EXT_INFO = "wx_ext_info";
    public static final String EXTRA_ERR_CODE = "wx_err_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, whereas the SDK uses it to check the WeChat app's signing
     * certificate.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            public boolean registerApp(String id) {
                registeredAppId = id;
                System.out.println("WeChat registerApp " + id);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                switch (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0)) {
                case 4:
                    WXAppExtendObject obj = new WXAppExtendObject();
                    obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
                    ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                    req.message = new WXMediaMessage(obj);
                    handler.onReq(req);
                    return true;
                case 2:
                    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                    resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                    handler.onResp(resp);
                    return true;
                default:
                    return false;
                }
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendReq(BaseReq req) {
                // Only SendMessageToWX requests work here: any other request fails this cast with
                // ClassCastException and nothing is sent, whereas the SDK hands every request to
                // the WeChat app.
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                WXMediaMessage msg = send.message;
                String url = msg.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) msg.mediaObject).webpageUrl : null;
                System.out.println("WeChat sendReq appId=" + registeredAppId + " scene=" + send.scene + " url=" + url
                        + " title=" + msg.title + " description=" + msg.description
                        + " thumb=" + (msg.thumbData == null ? 0 : msg.thumbData.length) + " bytes");
                return true;
            }
        };
    }
}
