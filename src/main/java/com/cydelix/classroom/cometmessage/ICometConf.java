/*
 * Mutable settings shared with ICometClient; the client fills in and rewrites the comet channel
 * and the URLs while it runs.
 */
package com.cydelix.classroom.cometmessage;

/**
 * Initializes comet client service, incloud app sign server channel,
 * CometServer Channel and message handler
 */
public class ICometConf {
    public Channel mAppServerSignChannel = null;
    public Channel mCometServerChannel = null;
    public PushMessageHandler mPushMsgHandler = null;

    public String appServer_sign_url;

    public String connect_comet_url;
    public String connect_comet_sub_url;
}
