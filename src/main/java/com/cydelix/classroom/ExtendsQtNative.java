/*
 * Declares native callback methods through which Java hands events and their data to the native
 * layer. Each call needs an instance, and the library implementing them must be loaded first, or
 * the call throws UnsatisfiedLinkError.
 */
package com.cydelix.classroom;

public class ExtendsQtNative 
{
	public native void onAddressBookLoadProgress(int current, int total); //传递通讯录加载进度
	

	public native void onThirdPartyAppJoinMeeting(String cname); //第三方应用程序加入会议
	
	public native void OnImagePathChangedNotify(String imagePath); //传递头像路径
	
    public native void OnPhoneStateChangedNotify(String retStr);
    
    //AutoUpdate
    public native void OnVersionUpdateNotify(int versionCode);
    
    //Headset
    public native void OnHeadsetPlugStateChangedNotify(int state);
    
    //消息推送
    public native void OnMsgArriveNotify(int type, String uri, String msg);
}
