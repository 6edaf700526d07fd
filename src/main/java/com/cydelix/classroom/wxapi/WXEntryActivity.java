/*
 * Handles callbacks that WeChat delivers to the app. onCreate passes the launch intent to the SDK,
 * which then calls onReq or onResp on this activity. Each handler finishes the activity, and
 * show-message requests first pass a pcode query parameter on to MainActivity.
 */
package com.cydelix.classroom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cydelix.classroom.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	


	private IWXAPI api;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		// handleIntent returns false when the intent holds no WeChat request or response, so the
		// activity closes instead of staying open empty.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		
		
		finish();
	}
	
	private void goToGetMsg() {

		System.out.println("goTo Get Msg");
		finish();
	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		System.out.println("goTo Show Msg");
		WXMediaMessage wxMsg = showReq.message;		
		// This cast expects an app extension object whose extInfo is a URI. For example, extInfo
		// ending in ?pcode=42 gives code "42", and without pcode the extra is null.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		//然后从微信跳转到我们程序页面的时候，微信就会回调我们的handleIntent方法，然后我们就能获取到pcode参数。
		Uri launchUri=Uri.parse(obj.extInfo);
		String code=launchUri.getQueryParameter("pcode");
		
		Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);       
		intent.putExtra("pcode", code);                                           
		startActivity(intent);   
		WXEntryActivity.this.finish(); 
	}


	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // get message from WeChat
			goToGetMsg();		
			break;
		case 4: // show message from WeChat
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		// Other request types are ignored.
		default:
			finish();
			break;
		}		
	}
}
