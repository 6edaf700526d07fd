/*
 * Keeps a long-polling push connection alive. A background thread signs in to an app server, which
 * returns a channel name, sequence, token and subscription URL, then repeatedly opens a comet GET
 * built from those values and reads batches of messages. Static volatile flags, shared by the
 * caller, the worker and timer threads, track signing, stop requests, running and exit. prepare()
 * must run before startComet(). Data messages advance the sequence, noop and 429 messages back
 * off, a 401 forces a new sign-in, and an exception in the worker schedules reStartComet().
 */
package com.cydelix.classroom.cometmessage;

import android.content.Context;
import android.text.TextUtils;

import com.cydelix.classroom.log.LogUtil;
import com.cydelix.classroom.phonemanager.NetworkUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ICometClient {
    private static final String TAG = ICometClient.class.getSimpleName();
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ICometClient mClient = null;
    /**
     * When true, the worker calls sign() before its next poll. A successful sign clears it; a 401,
     * a failed comet URL build or a sign exception sets it again.
     */
    private static volatile boolean bIsNeedSigned = true;
    /**
     * Set by stopComet to stop the worker loop and the retry loops in sign() and
     * getMessageFromComet(). stopConnect clears it again so a later start is not stopped at once.
     */
    private static volatile boolean bIsNeedQuitThread = false;
    /**
     * Set only by stopConnect after the worker has left its loop normally; startComet clears it.
     */
    private static volatile boolean bIsExit = false;
    /**
     * Set true at the top of every worker iteration. It is cleared when a worker dies from an
     * exception or stops, and reStartComet polls it to learn that a new worker is up.
     */
    private static volatile boolean bIsRunning = false;//线程是否还在正常运行
    private PushMessageHandler mPushMsgHandler;
    private ICometConf mCometConf;
    private HttpURLConnection mCometConn; // After sign, comet clients establish
    // a HTTP GET persistent connection to
    // comet server.
    private HttpURLConnection mAppConn;
    /**
     * Kept as a field so that stopConnect can close a request still in flight on the timer thread
     * of sendActiveConnectionMsg.
     */
    private HttpURLConnection mSendActiveConn;
    /**
     * Stream over the current comet GET response; it is replaced by every successful connectComet
     * and read by the worker right after.
     */
    private MessageInputStream mConnCometInputStream;
    private MessageInputStream mConnAppInputStream;
    /**
     * Static so that timer tasks and utility calls use it; it is set by the private constructor,
     * so the first caller's context is kept.
     */
    private static Context currentContext = null;

    /**
     * initialize contet before ICometClient instance
     *
     * @param context context
     */
    private ICometClient(Context context) {
        currentContext = context;
    }

    /**
     * get ICometClient instance
     *
     * @param context contet
     * @return ICometClient instance
     */
    public static ICometClient getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (mClient == null) {
            mClient = new ICometClient(context);
        }
        return mClient;
    }

    /**
     * initialize  AppServer Channel, CometServer Channel, msg handler
     *
     * @param conf ICometConf
     */
    public void prepare(ICometConf conf) {
        if (conf == null) {
            LogUtil.i(TAG, "ICometClient prepare() - conf is null.");
        }
        mCometConf = conf;
        // The handler is copied out of conf here, so replacing conf.mPushMsgHandler later changes
        // nothing, while channel and URL fields of conf are read live.
        mPushMsgHandler = conf.mPushMsgHandler;
    }

    /**
     * start comet serive
     */
    public void startComet() {
        LogUtil.i(TAG, "ICometClient startComet() - sign and startComet");
        // Resetting every flag lets a new worker start after stopComet or a crash, and forcing
        // bIsNeedSigned makes each start begin with a fresh sign-in.
        bIsExit = false;
        bIsRunning = false;
        bIsNeedSigned = true;
        bIsNeedQuitThread = false;
        // Each call starts another worker thread, and all workers share the static flags and the
        // connection fields.
        SubThread thread = new SubThread();
        thread.start();
    }

    /**
     * stop comet serive
     */
    public void stopComet() {
        LogUtil.i(TAG, "ICometClient stopComet()");
        // This only requests a stop. The worker notices it at the top of its loop or in a retry
        // loop, so a blocking read or sleep finishes first.
        bIsNeedQuitThread = true; // 需要退出线程
    }

    /**
     * begin connect to http sign server and get cookie from   Header  set-cookie
     *
     * @return return the result of the function
     */
    private boolean sign() {
        // Returns true only when connectAppServer succeeds. It then clears bIsNeedSigned, so the
        // worker skips signing until a 401 or a failed comet URL build.
        boolean bIsSigned = false;
        LogUtil.i(TAG, "begin sign...");
        /*
         * Sign to the app server with parameter cname.
		 */
        buildAppServerURL();
        // buildAppServerURL writes its result into mCometConf.appServer_sign_url, which this check
        // reads; its boolean return value is not used.
        if (0 >= mCometConf.appServer_sign_url.length()) {
            LogUtil.i(TAG, "sign() appServer_sign_url is null.");
        } else {
            // After the first failure the retry runs immediately. Each further failure increments
            // nTryCounts and sleeps nTryCounts × 3 s, giving pauses of 6 s, 9 s, 12 s and so on.
            int nTryCounts = 1;
            try {
                boolean bIsConSuc = connectAppServer(mCometConf.appServer_sign_url);
                while (!bIsConSuc && !bIsNeedQuitThread) {
                    LogUtil.i(TAG, "sign() sign nTryCounts: " + nTryCounts);
                    bIsConSuc = connectAppServer(mCometConf.appServer_sign_url);
                    if (!bIsConSuc) {
                        nTryCounts++;
                        Thread.sleep(nTryCounts * 3000);
                    }
                }
                // Reached when a stop request broke the retries; bIsNeedSigned stays true, so the
                // next start signs again.
                if (!bIsConSuc) {
                    return bIsSigned;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bIsNeedSigned = true;
                return bIsSigned;
            }
            bIsNeedSigned = false;
            bIsSigned = true;
        }

        return bIsSigned;
    }

    /**
     * connect to http server
     *
     * @param strUrl url
     * @return return the result of the function
     */
    public boolean connectAppServer(String strUrl) {
        LogUtil.i(TAG, "connecting app server - strUrl: " + strUrl);
        int nHttpResponseCode;
        // Performs a single sign request. On 200 with a sign-type first message carrying a token,
        // it fills the comet channel and the subscription URL that buildCometServerURL needs;
        // anything else returns false.
        boolean bIsSuccess = true;

        try {
            // Blocks until the network is reported available, with no timeout and no check of the
            // stop flag.
            isNetworkAvailable();
            LogUtil.i(TAG, "connecting app server - network is normal and begin connectAppServer");
            mAppConn = null;
            mAppConn = (HttpURLConnection) new URL(strUrl).openConnection();
            if (mAppConn == null) {
                return false;
            }

            mAppConn.setRequestMethod("GET");
            mAppConn.setConnectTimeout(15000);
            mAppConn.setUseCaches(false); // important
			/*
			 * Set cookie if we have it, such as redirect from other proxy,
			 * we need keep a correct connection.
			 */
            String strCookie = ICometUtility.getSignMessageCookie(currentContext);
            // The cookie was stored by the 444 branch below during an earlier attempt, so a
            // redirect takes effect on the next call.
            if (!TextUtils.isEmpty(strCookie)) {
                mAppConn.setRequestProperty("Cookie", strCookie);
                LogUtil.i(TAG, "connecting app server - get cookie from getSharedPreferences and set cookie: " + strCookie);
            } else {
                LogUtil.i(TAG, "connecting app server - get cookie from getSharedPreferences set cookie is null.");
            }
            /* Connection method */
            nHttpResponseCode = mAppConn.getResponseCode();
            // getResponseCode sends the request. Any status other than 200 or 444 just counts as a
            // failure, and sign() retries.
            if (nHttpResponseCode == HttpURLConnection.HTTP_OK) {
                mConnAppInputStream = null;
                mConnAppInputStream = new MessageInputStream(mAppConn.getInputStream());
                if (mConnAppInputStream == null) {
                    bIsSuccess = false;
                    LogUtil.i(TAG, "connecting app server - mConnAppInputStream is null.");
                } else {
                    // Only the first message of the response is used.
                    Message msg = mConnAppInputStream.readMessage().get(0);
                    if (msg == null) {
                        bIsSuccess = false;
                        LogUtil.i(TAG, "connecting app server - msg is null.");
                    } else {
                        if (!msg.type.equals(Message.Type.TYPE_SIGN) || msg.token == null || 0 >= msg.token.length()) {
                            bIsSuccess = false;
                            LogUtil.i(TAG, "connecting app server - msg.type is error.");
                        } else {
                            if (mCometConf.mCometServerChannel == null) {
                                mCometConf.mCometServerChannel = new Channel();
                            }
                            mCometConf.mCometServerChannel.cname = msg.cname;
                            // msg.seq arrives as a string; a non-numeric value throws, and the
                            // catch below turns that into a failed attempt.
                            mCometConf.mCometServerChannel.seq = Integer.parseInt(msg.seq);
                            mCometConf.mCometServerChannel.token = msg.token;
                            // noop restarts at 0 on every sign, while seq and token come from the
                            // server.
                            mCometConf.mCometServerChannel.noop = 0;

                            mCometConf.connect_comet_sub_url = msg.sub_url;
                            LogUtil.i(TAG, "sign succ cname: " + mCometConf.mCometServerChannel.cname
                                    + " ,suburl: " + mCometConf.connect_comet_sub_url);
                        }
                    }
                }
                mAppConn.disconnect();
                mAppConn = null;
            } else if (nHttpResponseCode == 444) {
                // 444 is special http code send from proxy, please change url
                // and reconnect.
                String sCookie = mAppConn.getHeaderField("set-cookie");
                // The new cookie is saved to shared preferences and sent on the next attempt, but
                // this attempt still returns false, so sign() retries.
                if (!TextUtils.isEmpty(sCookie)) {
                    ICometUtility.setSignMessageCookie(currentContext, sCookie);
                    LogUtil.i(TAG, "connecting app server - http httpResponseCode is 4444, need redirect to other server via cokie: " + sCookie);
                } else {
                    LogUtil.i(TAG, "connecting app server - http httpResponseCode is 4444，cannot get cookie.");
                }
                mAppConn.disconnect();
                mAppConn = null;
                bIsSuccess = false;
            } else {
                LogUtil.i(TAG, "connecting app server - other error, http httpResponseCode is:  " + nHttpResponseCode);
                mAppConn.disconnect();
                mAppConn = null;
                bIsSuccess = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mAppConn != null) {
                mAppConn.disconnect();
                mAppConn = null;
            }
            bIsSuccess = false;
        }
        return bIsSuccess;
    }

    /**
     * get the push msg from comet service
     *
     * @return return the result of the function
     */
    private boolean getMessageFromComet() {
        LogUtil.i(TAG, "start getMessageFromComet...");
        // Returns true once a comet GET has answered 200. It does not read messages; the worker
        // reads them from mConnCometInputStream.
        boolean bIsSuccess = true;

        try {
            int nTryCounts = 1;
            boolean bIsConSuc;

            // Fails when there is no comet channel yet, and forcing a sign supplies the cname, seq
            // and token the URL needs.
            if (!buildCometServerURL()) {
                bIsNeedSigned = true;
                return false;
            }

            // Uses the same backoff as sign(): an immediate retry, then 6 s, 9 s, 12 s between
            // attempts.
            bIsConSuc = connectComet(mCometConf.connect_comet_url);
            while (!bIsConSuc && !bIsNeedQuitThread) {
                LogUtil.i(TAG, "getMessageFromComet() nTryCounts: " + nTryCounts);
                bIsConSuc = connectComet(mCometConf.connect_comet_url);
                if (!bIsConSuc) {
                    nTryCounts++;
                    Thread.sleep(nTryCounts * 3000);
                }
            }
            // False only when a stop request broke the retries or an exception occurred.
            bIsSuccess = bIsConSuc;
        } catch (Exception e) {
            e.printStackTrace();
            bIsSuccess = false;
        }
        return bIsSuccess;
    }

    /**
     * connect to comet service
     *
     * @param strUrl url
     * @return return the result of the function
     */
    public boolean connectComet(String strUrl) {
        LogUtil.i(TAG, "connecting comet server - strUrl: " + strUrl);
        try {
            isNetworkAvailable();
            LogUtil.i(TAG, "connectComet - network is normal and begin connectComet");
            // Releases the previous poll's connection and stream before opening the next one.
            if (mCometConn != null) {
                mCometConn.disconnect(); // the previous sub's connection and its stream
            }
            mCometConn = null;
            mCometConn = (HttpURLConnection) new URL(strUrl).openConnection();
            if (mCometConn == null) {
                return false;
            }

            mCometConn.setRequestMethod("GET");
            // Only the connect timeout is set, so reading this stream waits as long as the server
            // holds the poll open.
            mCometConn.setConnectTimeout(120000); // 2 minutes

            int nResponseCode = mCometConn.getResponseCode();
            if (nResponseCode != HttpURLConnection.HTTP_OK) {
                if (mCometConn != null) {
                    mCometConn.disconnect();
                    mCometConn = null;
                }
                LogUtil.i(TAG, "connectComet - nResponseCode: " + nResponseCode);
                return false;
            }
            // The worker reads this stream right after getMessageFromComet returns true.
            mConnCometInputStream = new MessageInputStream(mCometConn.getInputStream());
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mCometConn != null) {
                mCometConn.disconnect();
            }
            return false;
        }

        LogUtil.i(TAG, "connect Comet server succeed.");
        return true;
    }

    /**
     * disconnect http server and comet service
     */
    public void stopConnect() {
        // Called by the worker when it leaves its loop normally. It closes whatever connections
        // remain, marks the client exited for isCanExit, and clears the quit request.
        LogUtil.i(TAG, "start stopConnect()");
        if (mCometConn != null) {
            mCometConn.disconnect();
            mCometConn = null;
        }

        if (mAppConn != null) {
            mAppConn.disconnect();
            mAppConn = null;
        }

        if (mSendActiveConn != null) {
            mSendActiveConn.disconnect();
            mSendActiveConn = null;
        }
        bIsExit = true;
        bIsRunning = false;
        bIsNeedQuitThread = false;
        LogUtil.i(TAG, "stopConnect() end");
    }

    /**
     * get the thread status
     */
    public boolean isCanExit() {
        LogUtil.i(TAG, "isCanExit " + bIsExit);
        // True only after a worker has finished through stopConnect, and until the next
        // startComet.
        return bIsExit;
    }


    /**
     * restart  comet service
     */
    private boolean reStartComet() {
        // Waits 2 s on a timer thread, then calls startComet every 3 s while bIsRunning is false.
        // startComet resets bIsRunning before spawning, so the loop ends only after a new worker
        // has entered its loop.
        LogUtil.i(TAG, "reStartComet()");
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                int nTryCounts = 1;
                try {
                    while (!bIsRunning) { // 线程未运行则重试
                        LogUtil.i(TAG, "reStartComet nTryCounts: " + nTryCounts);
                        startComet();
                        Thread.sleep(3000);
                        nTryCounts++;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Cancelling the timer ends its thread once the single task is done.
                timer.cancel();
            }
        }, 2000);// 2s后执行
        return true;
    }

    /**
     * wait until the network is available
     */
    public void isNetworkAvailable() {
        // Returns nothing; it blocks the calling thread, checking every 3 s until
        // NetworkUtil.getCurrentNetState reports true. An exception such as an interrupt during
        // the sleep ends the wait early.
        boolean bIsNetWorkAvailable = NetworkUtil.getCurrentNetState(currentContext);
        if (!bIsNetWorkAvailable) {
            try {
                while (!bIsNetWorkAvailable) {
                    LogUtil.i(TAG, "Please you check your network and if open wifi or 2G/3G/4G.");
                    Thread.sleep(3000);
                    bIsNetWorkAvailable = NetworkUtil.getCurrentNetState(currentContext);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * send active connection msg
     */
    public void sendActiveConnectionMsg() {
        LogUtil.i(TAG, "sendActiveConnMsg...");
        // Runs the request on a one-shot timer thread after 1 ms, so the caller is never blocked
        // by the network wait or the HTTP call.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    String strPushToCometUrl = buildSendActiveMsgURL();
                    // A null URL, which happens when there is no comet channel yet, skips the
                    // request.
                    if (!TextUtils.isEmpty(strPushToCometUrl)) {
                        LogUtil.i(TAG, "begin sendActiveConnMsg - url: " + strPushToCometUrl);
                        isNetworkAvailable();

                        mSendActiveConn = (HttpURLConnection) new URL(strPushToCometUrl)
                                .openConnection();
                        if (mSendActiveConn != null) {
                            mSendActiveConn.setRequestMethod("GET");
                            mSendActiveConn.setConnectTimeout(60000);
                            mSendActiveConn.setDoInput(true);
                            mSendActiveConn.setUseCaches(false); // important
                            mSendActiveConn.connect();
                            // The body is never read; getInputStream forces the response, and an
                            // error status throws into the catch below.
                            mSendActiveConn.getInputStream();
                            mSendActiveConn.disconnect();
                            mSendActiveConn = null;
                            LogUtil.i(TAG, "sendActiveConnMsg suc...");
                        }
                    } else {
                        LogUtil.i(TAG, "sendActiveConnMsg - url is null.");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                timer.cancel();
            }
        }, 1);
    }

    /**
     * build the url of the active connection msg
     */
    private String buildSendActiveMsgURL() {
        String strUrl = null;
        // Returns a fixed URL whenever a comet channel exists; no channel fields go into it.
        if (null == mCometConf || null == mCometConf.mCometServerChannel) {
            LogUtil.i(TAG, "buildSendActiveMsgURL() mConf.mCometServerChannel is null.");
        } else {
            strUrl = "http://message.example/rest/message/message/createMessage?msgType=10000&fromUser=1000001&description=2222&toUser=user@mail.example&env=A";
        }
        return strUrl;
    }

    /**
     * build comet server url
     */
    private boolean buildCometServerURL() {
        StringBuilder sb;
        boolean bIsBuilt = true;
        if (null == mCometConf || null == mCometConf.mCometServerChannel) {
            LogUtil.i(TAG, "buildCometServerURL() mConf.mCometServerChannel is null.");
            bIsBuilt = false;
        } else {
            sb = new StringBuilder();
            mCometConf.connect_comet_url = "";

            if (mCometConf.connect_comet_sub_url == null || !mCometConf.connect_comet_sub_url.startsWith("https://")) {
                sb.append("https://");
            }
            if (!TextUtils.isEmpty(mCometConf.connect_comet_sub_url)) {
                sb.append(mCometConf.connect_comet_sub_url);
            }
            sb.append("?");
            sb.append("cname=").append(mCometConf.mCometServerChannel.cname);
            // seq is read live, so the worker's increment after each data message makes the next
            // poll request the following message.
            sb.append("&").append("seq=").append(mCometConf.mCometServerChannel.seq);
            sb.append("&").append("noop=").append(mCometConf.mCometServerChannel.noop);
            sb.append("&").append("token=").append(mCometConf.mCometServerChannel.token);
            mCometConf.connect_comet_url = sb.toString();
        }
        return bIsBuilt;
    }

    /**
     * create app server url
     */
    private boolean buildAppServerURL() {
        StringBuilder sb;
        boolean bIsBuilt = true;
        // mAppServerSignChannel is only checked for presence; the URL itself comes from the sign
        // URL and cname stored by setLogin.
        if (null == mCometConf || null == mCometConf.mAppServerSignChannel) {
            LogUtil.i(TAG, "buildAppServerURL() mConf.mAppServerSignChannel is null.");
            bIsBuilt = false;
        } else {
            /* get app server sign request url set by app */
            String strSignUrl = ICometUtility.getSignUrl(currentContext);
            sb = new StringBuilder();
            if (!strSignUrl.startsWith("https://")) {
                sb.append("https://");
            }
            if (!TextUtils.isEmpty(strSignUrl)) {
                sb.append(strSignUrl);
            }
            sb.append("?");
            sb.append("cname=").append(ICometUtility.getCname(currentContext));

            mCometConf.appServer_sign_url = sb.toString();
            LogUtil.i(TAG, "buildAppServerURL - sign url: " + sb.toString());
        }

        return bIsBuilt;
    }

    /**
     * 子线程
     */
    private class SubThread extends Thread {
        public SubThread() {
        }

        @Override
        public void run() {
            super.run();

            try {
                List<Message> msgList;
                // Each pass signs if needed, opens a comet poll, blocks on one readMessage, then
                // applies every message in the batch before polling again.
                while (!bIsNeedQuitThread) {
                    bIsRunning = true;//置线程为运行状态
                    /* Sign to comet server */
                    if (bIsNeedSigned) {
                        // A failed sign restarts the loop, which rechecks the quit flag, so
                        // stopping during sign ends in stopConnect.
                        if (!sign()) {
                            continue;
                        }
                    }
                    /* Get message */
                    if (getMessageFromComet()) {
                        // A failed poll simply loops again; when the comet channel is missing,
                        // getMessageFromComet has already set bIsNeedSigned.
                        if (null == mConnCometInputStream) {
                            continue;
                        }
                        LogUtil.i(TAG, "Connect comet server succ and wait comet server push message - comet next push message seq: "
                                + mCometConf.mCometServerChannel.seq);
                        msgList = mConnCometInputStream.readMessage();
                        if (msgList != null && msgList.size() > 0) {
                            LogUtil.i(TAG, "New push message arrive msgList.size(): " + msgList.size());
                            // The handler receives the whole batch along with the seq this poll
                            // requested, before the loop below advances it.
                            if (mPushMsgHandler != null) {
                                mPushMsgHandler.onMsgArrived(msgList, mCometConf.mCometServerChannel.seq);
                            }
                            for (int i = 0; i < msgList.size(); i++) {
                                Message msg = msgList.get(i);
                                if (msg == null) {
                                    continue;
                                }
                                // Data messages need non-empty content. A data message with empty
                                // content falls through the later checks and reaches
                                // onErrorMsgArrived.
                                if (msg.type.equals(Message.Type.TYPE_DATA) && msg.content != null && msg.content.length() > 0) {
                                    // Push
                                    int nMsgSeq = Integer.parseInt(msg.seq);
                                    // seq is only pulled back, never forward. Current 10 with
                                    // message 7 sets it to 7 and then 8, while message 12 just
                                    // advances 10 to 11.
                                    if (mCometConf.mCometServerChannel.seq > nMsgSeq) {
                                        LogUtil.i(TAG, "run() - seq error, need do some deal - comet msg arrive: msgseq = "
                                                + nMsgSeq + " ,currentMsgseq = " + mCometConf.mCometServerChannel.seq);
                                        mCometConf.mCometServerChannel.seq = nMsgSeq;
                                    }
                                    // The wrap test uses the message's seq: a message with
                                    // Integer.MAX_VALUE sets the counter to Integer.MIN_VALUE
                                    // instead of incrementing.
                                    if (Integer.MAX_VALUE == nMsgSeq) {
                                        mCometConf.mCometServerChannel.seq = Integer.MIN_VALUE; // reset
                                    } else {
                                        mCometConf.mCometServerChannel.seq++;
                                    }
                                } else if (msg.type.equals(Message.Type.TYPE_NOOP)) {
                                    LogUtil.i(TAG, "no message push - TYPE_NOOP");
                                    // The noop counter wraps to Integer.MIN_VALUE instead of
                                    // overflowing, and it is sent as the noop parameter of the
                                    // next poll.
                                    if (mCometConf.mCometServerChannel.noop == Integer.MAX_VALUE) {
                                        mCometConf.mCometServerChannel.noop = Integer.MIN_VALUE; // reset
                                    } else {
                                        mCometConf.mCometServerChannel.noop++;
                                    }
                                    // Sleep for a random while
                                    int nRandom = (int) (Math.random() * 10);
                                    // Math.random() * 10 truncates to 0–9, so the pause is 2 to 20
                                    // s in 2 s steps.
                                    Thread.sleep(nRandom * 2000 + 2000);
                                } else if (msg.type.equals(Message.Type.TYPE_404)) {
                                    // Only logged; the next pass polls the same channel again.
                                    LogUtil.i(TAG, "channel not exists - TYPE_404");
                                } else if (msg.type.equals(Message.Type.TYPE_429)) {
                                    LogUtil.i(TAG, "too many connections - TYPE_429");
                                    // Again after a random while
                                    int nRandom = (int) (Math.random() * 10);
                                    // Pauses 5 to 50 s in 5 s steps before the next poll.
                                    Thread.sleep(nRandom * 5000 + 5000);
                                } else if (msg.type.equals(Message.Type.TYPE_401)) {
                                    // The following sign replaces cname, seq and token and resets
                                    // noop to 0.
                                    LogUtil.e(TAG, "token error - TYPE_401");
                                    // Again to sign
                                    bIsNeedSigned = true;
                                } else if (mPushMsgHandler != null) {
                                    mPushMsgHandler.onErrorMsgArrived(msg);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception ends this worker, including an interrupt or a non-numeric seq. It
                // clears bIsRunning so reStartComet keeps starting workers, and it skips
                // stopConnect, so isCanExit stays false.
                LogUtil.i(TAG, "TaskThread thow exception...");
                ex.printStackTrace();
                bIsRunning = false;//置线程为非正常运行状态
                reStartComet();
                return;
            }
            LogUtil.i(TAG, "TaskThread will quit...");
            // Normal exit after stopComet.
            stopConnect();
        }
    }
}
