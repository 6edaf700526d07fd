// Stand-in for the QQ open SDK (needs the QQ app and Tencent's servers): it prints the share
// request it is handed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The listener is never called here, whereas the QQ SDK reports the share's outcome through
     * it.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        System.out.println("QQ shareToQQ appId=" + appId + " title=" + params.getString("title")
                + " targetUrl=" + params.getString("targetUrl") + " summary=" + params.getString("summary")
                + " imageUrl=" + params.getString("imageUrl") + " from=" + activity);
    }
}
