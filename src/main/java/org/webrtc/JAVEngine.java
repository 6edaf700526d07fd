/*
 * Wraps one shared ViEAndroidJavaAPI object behind static voice methods and instance video
 * methods, mostly turning non-zero engine results into log lines. GetAVEngine must run first,
 * because it creates the API object and the four lookup maps that the video methods read;
 * ReleaseAVEngine counts callers down before dropping it. Local capture is opened on demand by the
 * preview and share methods. These share cameraId, isRender and shareStatus to decide whether a
 * camera is still needed when one of them stops. Remote views map a group id to an engine channel,
 * and NotifyUI posts layout data to MainActivity's handler and blocks until that handler object is
 * notified.
 */
package org.webrtc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;

import com.cydelix.classroom.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.videoengineapp.IViEAndroidCallback;
import org.webrtc.videoengineapp.ViEAndroidJavaAPI;

public class JAVEngine implements IViEAndroidCallback {

    private Activity m_act;
    private Context inst;
    /**
     * Set by the private constructor and by GetInstance, and cleared by DestoryInstance.
     */
    private static JAVEngine m_instance;
    /**
     * Null until GetAVEngine runs, and null again once ReleaseAVEngine brings refCount to 0. Only
     * the two loudspeaker methods check for null; every other method dereferences it directly.
     */
    private static ViEAndroidJavaAPI m_vieAndroidAPI = null;
    /**
     * Activity given to the first GetAVEngine call; its application context feeds VoE_Create and
     * the capture VM setup.
     */
    private static Activity m_avEngineAct = null;
    /**
     * The same activity cast to MainActivity; getCameraOrientation reads the display rotation
     * through it.
     */
    private static MainActivity mainAct;
    // UI状态
    public static int voiceChannel = -1;
    /**
     * Cached result of the last VoE_NumOfCodecs call, -1 before any call.
     */
    public static int numVoiceCodec = -1;
    /**
     * Refreshed by VoE_GetLoudspeakerStatus and returned as-is when the API object is null.
     */
    public static boolean speakerStatus = false;
    /**
     * Updated only by VoE_GetInputMute; VoE_SetInputMute does not change it.
     */
    public static boolean muteStatus = false;
    /**
     * True from StartShare until StopShare. While it is true, StopPreview leaves the camera
     * running for the share channel.
     */
    public static boolean shareStatus = false;
    // video
    private SurfaceView remoteSurfaceView = null;
    private SurfaceView remoteSurfaceView2 = null;
    private SurfaceView svLocal = null;
    /**
     * Default receive size (320 by 240) used when StartView or VideoStartView creates a channel;
     * SetView can change a channel's size later.
     */
    private int codecSizeWidth = 320;
    private int codecSizeHeight = 240;
    /**
     * Chooses device number 1 (front) when true and 0 (back) when false. SwitchCamera sets it and
     * VideoStartAnotherPreview flips it.
     */
    private boolean usingFrontCamera = true;
    /**
     * Raw orientation from the engine for the chosen camera; getCameraOrientation combines it with
     * the display rotation only when a camera is newly started.
     */
    private int currentCameraOrientation = 0;
    /**
     * -1 means no local camera. Otherwise it holds a positive id from StartCamera or from
     * mapDeviceIDtoCameraID.
     */
    private int cameraId = -1;//作为是哪一个摄像头id返回
    /**
     * -1 when no share is running; StartShare sets it and StopShare resets it.
     */
    private int shareVideoChannel = -1;
    /**
     * 0 or 1: whether the local preview renderer is attached and rendering. StopShare reads it to
     * decide whether the camera is still needed.
     */
    private int isRender = 0;
    /**
     * Guards SetUpVideo so the engine is initialised once; only Exit clears it.
     */
    private boolean isVideoInited = false;
    /**
     * Starts true. SetUpVideo sets it false when capture setup returns -1, and VideoStartPreview
     * retries the setup while it stays false.
     */
    private boolean isVideoCaptureInited = true;
    /**
     * Number of GetAVEngine calls not yet matched by ReleaseAVEngine; never below 0.
     */
    private static int refCount = 0;
    private static final String TAG = "JAVEngine";
    // GroupID <---> Video EngineChannleID 映射表
    private static Map<Integer, Integer> mapGroupIDtoVideoChannel;
    /**
     * Reverse of the group map for GetGroupID. Only VideoStartView adds to it, so channels created
     * by StartView are missing here.
     */
    private static Map<Integer, Integer> mapVideoChanneltoGroupID;
    /**
     * Device number (1 front, 0 back) to the camera id from StartCamera. A device present here
     * counts as already capturing, so it is reused instead of started again.
     */
    private static Map<Integer, Integer> mapDeviceIDtoCameraID;
    /**
     * Reverse of the device map. Each stop path looks up the device number here so that it can
     * remove both entries together.
     */
    private static Map<Integer, Integer> mapCameraIDtoDeviceID;
    private boolean enableTrace = true;

    // 远程视频的渲染类型
    RenderType renderType = RenderType.OPENGL;

    /**
     * Java层的命令标识
     */
    public static final int ANDROID_CMD_START_PREVIEW = 101;
    public static final int ANDROID_CMD_STOP_PREVIEW = 102;
    public static final int ANDROID_PREVIEW_ID = 201;

    /**
     * 初始化码率
     */
    private static final int INIT_BITRATE = 512;
    /**
     * 发送帧率
     */
    private static final int SEND_CODEC_FRAMERATE = 12;
    /**
     * 接收帧率
     */
    private static final int RECEIVE_CODEC_FRAMERATE = 15;

    public enum RenderType {
        OPENGL, SURFACE, MEDIACODEC
    }

    /**
     * 底层回调使用的视频编码类型
     */
    private int codecType = 3;

    /**
     * Private. Each construction stores itself in m_instance, so GetInstance and direct
     * construction both set the static field.
     */
    private JAVEngine() {
        m_instance = this;
    }

    /**
     * 功能：GetAVEngine
     * engine： AV Engion实例化对象
     * 程序入口函数
     */
    public static ViEAndroidJavaAPI GetAVEngine(Activity act) {
        // Only the first call, or the first call after the API was dropped, builds the API object
        // and fresh maps; later calls reuse both. act must be a MainActivity, or the cast throws
        // ClassCastException.
        if (m_vieAndroidAPI == null) {
            Log.d(TAG, "GetAVEngine");
            m_avEngineAct = act;
            m_vieAndroidAPI = new ViEAndroidJavaAPI(act.getApplicationContext());
            mainAct = (MainActivity) act;
            mapGroupIDtoVideoChannel = new HashMap<Integer, Integer>();
            mapVideoChanneltoGroupID = new HashMap<Integer, Integer>();
            mapDeviceIDtoCameraID = new HashMap<Integer, Integer>();
            mapCameraIDtoDeviceID = new HashMap<Integer, Integer>();
        }
        // Counted on every call. Example: two calls leave 2, the first ReleaseAVEngine leaves 1
        // and keeps the API, and the second leaves 0 and drops it.
        refCount++;
        Log.d(TAG, "GetAVEngine:" + refCount);
        return m_vieAndroidAPI;
    }

    /**
     * 功能：ReleaseAVEngine
     * engine： AV Engion资源释放
     */
    public static void ReleaseAVEngine() {
        // The guard holds the count at 0 on extra releases, so a release with no matching get
        // still nulls the reference.
        if (refCount > 0)
            refCount--;
        if (refCount == 0) {
            // Only the reference is dropped. The maps and activities keep their values until the
            // next first GetAVEngine replaces them.
            m_vieAndroidAPI = null;
        }
        Log.d(TAG, "ReleaseAVEngine:" + refCount);
    }

    /**
     * 功能：SetUpAudio
     * 初始化Audio
     */
    public static void SetUpAudio(int callBack) {
        Log.d(TAG, "SetUpAudio:" + callBack);
        // Creates and initialises the voice engine with the caller's callback. It then builds a
        // scratch channel only to try a send destination, and deletes it again.
        m_vieAndroidAPI.VoE_Create(m_avEngineAct.getApplicationContext(), callBack);
        m_vieAndroidAPI.VoE_Init(true);

        // This channel is deleted a few lines below and voiceChannel is left alone, so callers
        // still create their own channel with VoE_CreateChannel.
        int ch = m_vieAndroidAPI.VoE_CreateChannel();
        if (m_vieAndroidAPI.VoE_SetSendDestination(ch, 1234, "127.0.0.1") != 0) {
            Log.d(TAG, "VoE set send  destination failed");
        }
        m_vieAndroidAPI.VoE_DeleteChannel(ch);
    }

    /**
     * 功能：VoE_RegisterVoiceEngineObserver
     * 监听事件注册
     */
    public static void VoE_RegisterVoiceEngineObserver(int callBack) {
        // Like most voice wrappers below, a non-zero engine result is only logged and never
        // reaches the caller.
        if (m_vieAndroidAPI.VoE_RegisterVoiceEngineObserver(callBack) != 0) {
            Log.d(TAG, "VoE RegisterVoiceEngineObserver failed");
        }
    }

    /**
     * 功能：VoE_DeRegisterVoiceEngineObserver
     * 去监听事件注册
     */
    public static void VoE_DeRegisterVoiceEngineObserver() {
        if (m_vieAndroidAPI.VoE_DeRegisterVoiceEngineObserver() != 0) {
            Log.d(TAG, "VoE DeRegisterVoiceEngineObserver failed");
        }
    }

    /**
     * 功能：VoE_Delete
     * VE删除
     */
    public static void VoE_Delete() {
        m_vieAndroidAPI.VoE_Delete();
    }

    /**
     * 功能：VoE_Terminate
     * VE终止
     */
    public static void VoE_Terminate() {
        if (m_vieAndroidAPI.VoE_Terminate() != 0) {
            Log.d(TAG, "VoE terminate failed");
        }
    }

    /**
     * 功能：VoE_CreateChannel
     * VE创建Channel
     */
    public static int VoE_CreateChannel() {
        // Also stored in the public static voiceChannel so that other code can read the last id.
        voiceChannel = m_vieAndroidAPI.VoE_CreateChannel();
        Log.d(TAG, "get voiceChannel:" + voiceChannel);
        return voiceChannel;
    }

    /**
     * 功能：VoE_DeleteChannel
     * VE删除Channel
     */
    public static void VoE_DeleteChannel(int ch) {
        if (m_vieAndroidAPI.VoE_DeleteChannel(ch) != 0) {
            Log.d(TAG, "VoE delete channel failed");
        }
    }

    /**
     * 功能：VoE_RegisterExternalTransport
     * 向VoiceEngine注册传输模块。
     */
    public static void VoE_RegisterExternalTransport(int ch) {
        if (m_vieAndroidAPI.VoE_RegisterExternalTransport(ch) != 0) {
            Log.d(TAG, "VoE Register External Transport failed");
        }
    }

    /**
     * 功能：VoE_DeRegisterExternalTransport
     * 注销传输模块。
     */
    public static void VoE_DeRegisterExternalTransport(int ch) {
        if (m_vieAndroidAPI.VoE_DeRegisterExternalTransport(ch) != 0) {
            Log.d(TAG, "VoE DeRegister External Transport failed");
        }
    }

    /**
     * 功能：VoE_StartListen
     * 开始接收语音数据包。当从网络收到语音数据时，VoiceEngine会将该数据传送给传输模块接口(指定通道的注册传输模块)。
     */
    public static void VoE_StartListen(int ch) {
        if (m_vieAndroidAPI.VoE_StartListen(ch) != 0) {
            Log.d(TAG, "VoE start listen failed");
        }
    }

    /**
     * 功能：VoE_StartPlayout
     * 开始播放接收到的语音数据。当从网络收到语音数据（通过网络端处理函数接口提供），将被处理后送到播放设备上并输出。
     */
    public static int VoE_StartPlayout(int ch) {
        // Maps any non-zero engine result to -1 and success to 0, so callers can test the result,
        // unlike the void wrappers around it.
        int ret = 0;
        if (m_vieAndroidAPI.VoE_StartPlayout(ch) != 0) {
            Log.d(TAG, "VoE start playout failed");
            ret = -1;
        }
        return ret;
    }

    /**
     * 功能：VoE_StartSend
     * 开始通过外部传输模块(与指定通道号向关联)发送语音数据。
     */
    public static int VoE_StartSend(int ch) {
        // Same 0 or -1 mapping as VoE_StartPlayout.
        int ret = 0;
        if (m_vieAndroidAPI.VoE_StartSend(ch) != 0) {
            Log.d(TAG, "VoE stop send failed");
            ret = -1;
        }
        return ret;
    }

    /**
     * 功能：VoE_StopListen
     * 停止播放接收到的语音数据。注意，在StartListen前需要调用StartPlayout。
     */
    public static void VoE_StopListen(int ch) {
        if (m_vieAndroidAPI.VoE_StopListen(ch) != 0) {
            Log.d(TAG, "VoE stop listen failed");
        }
    }

    /**
     * 功能：VoE_StopPlayout
     * 停止播放接收到的语音数据（即不进行语音播放）。
     */
    public static void VoE_StopPlayout(int ch) {
        if (m_vieAndroidAPI.VoE_StopPlayout(ch) != 0) {
            Log.d(TAG, "VoE stop playout failed");
        }
    }

    /**
     * 功能：VoE_StopSend
     * 停止声视解码音数据传输
     */
    public static void VoE_StopSend(int ch) {
        if (m_vieAndroidAPI.VoE_StopSend(ch) != 0) {
            Log.d(TAG, "VoE stop send failed");
        }
    }

    /**
     * 功能：VoE_PlayAudio
     * 播放内部声音
     */
    public static void VoE_PlayAudio(int channel, int data, int len) {
        // channel, data and len reach the engine unchanged, with none of the checks that PlayVideo
        // makes before its own engine call.
        if (m_vieAndroidAPI.VoE_PlayAudio(channel, data, len) != 0) {
            Log.d(TAG, "VoE play audio failed");
        }
    }

    ///////////////////////
    // Audio Control
    ///////////////////////

    /**
     * 功能：VoE_SetSpeakerVolume
     * 设置音量
     *
     * @param volume ：音量
     */
    public static void VoE_SetSpeakerVolume(int volume) {
        if (m_vieAndroidAPI.VoE_SetSpeakerVolume(volume) != 0) {
            Log.d(TAG, "VoE set speaker volume failed");
        }
    }

    /**
     * 功能：VoE_GetInputMute
     *
     * @return 是否静音
     * 获取输入设备的mute状态
     */
    public static boolean VoE_GetInputMute() {
        // Reads the engine on every call and refreshes the muteStatus cache.
        boolean ret = m_vieAndroidAPI.VoE_GetInputMute();
        muteStatus = ret;
        Log.d(TAG, "GetInputMute:" + ret);
        return ret;
    }

    /**
     * 功能：VoE_SetInputMute
     * 输入静音
     */
    public static void VoE_SetInputMute(boolean enable) {
        // muteStatus is not changed here; it catches up on the next VoE_GetInputMute.
        if (m_vieAndroidAPI.VoE_SetInputMute(enable) != 0) {
            Log.d(TAG, "VoE_SetInputMute failed");
        }
    }

    /**
     * 功能：VoE_GetLoudspeakerStatus
     *
     * @return 是否有扬声器设备
     * 获取扬声器设备是否存在
     */
    public static boolean VoE_GetLoudspeakerStatus() {
        // With no API object this returns the last cached value instead of throwing, which is
        // false if the status was never read.
        if (m_vieAndroidAPI == null) {
            Log.d(TAG, "VoE_GetLoudspeakerStatus failed with audio is not init");
            return speakerStatus;
        }
        boolean ret = m_vieAndroidAPI.VoE_GetLoudspeakerStatus();
        speakerStatus = ret;
        Log.d(TAG, "VoE_GetLoudspeakerStatus: " + ret);
        return ret;
    }

    /**
     * 功能：VoE_SetLoudspeakerStatus
     * 启用/禁用扬声器
     *
     * @param enable bool，扬声器状态
     */
    public static void VoE_SetLoudspeakerStatus(boolean enable) {
        // With no API object the request is dropped and only logged.
        if (m_vieAndroidAPI == null) {
            Log.d(TAG, "VoE_SetLoudspeakerStatus failed with audio is not init");
            return;
        }
        Log.d(TAG, "VoE_SetLoudspeakerStatus: " + enable);
        if (m_vieAndroidAPI.VoE_SetLoudspeakerStatus(enable) != 0) {
            Log.d(TAG, "VoE_SetLoudspeakerStatus failed");
        }
    }

    /**
     * 功能：VoE_SetRecordingDevice
     * 设置声音的录制设备
     */
    public static void VoE_SetRecordingDevice(int index) {
        // index is passed unchanged; its valid range is decided by the engine.
        if (m_vieAndroidAPI.VoE_SetRecordingDevice(index) != 0) {
            Log.d(TAG, "VoE set Recording Device status failed");
        }
    }

    /**
     * 功能：VoE_SetChannelOutputVolumeScaling
     * 设置远端的音量
     */
    public static void VoE_SetChannelOutputVolumeScaling(int channel, float volume) {
        // Scales output for one channel only; volume passes through as a float.
        if (m_vieAndroidAPI.VoE_SetChannelOutputVolumeScaling(channel, volume) != 0) {
            Log.d(TAG, "VoE Set Channel Output Volume Scaling status failed");
        }
    }

    /**
     * 功能：VoE_StartPlayingFileLocally
     * 播放指定的本地文件
     */
    public static void VoE_StartPlayingFileLocally(int channel, String fileName, boolean loop) {
        // With loop true the engine is asked to repeat the file; the file name is not checked
        // here.
        if (m_vieAndroidAPI.VoE_StartPlayingFileLocally(channel, fileName, loop) != 0) {
            Log.d(TAG, "VoE Start Playing File Locally failed");
        }
    }

    /**
     * 功能：VoE_StopPlayingFileLocally
     * 停止指定的本地文件播放
     */
    public static void VoE_StopPlayingFileLocally(int channel) {
        if (m_vieAndroidAPI.VoE_StopPlayingFileLocally(channel) != 0) {

            Log.d(TAG, "VoE Stop Playing File Locally failed");
        }
    }

    /**
     * 功能：VoE_NumOfCodecs
     */
    public static int VoE_NumOfCodecs() {
        // Also caches the count in numVoiceCodec.
        numVoiceCodec = m_vieAndroidAPI.VoE_NumOfCodecs();
        Log.d(TAG, "get codec:" + numVoiceCodec);
        return numVoiceCodec;
    }

    /**
     * 功能：VoE_SetSendCodec
     */
    public static void VoE_SetSendCodec(int channel, int index) {
        // index selects a codec for the channel; this wrapper does no range check against
        // numVoiceCodec.
        if (m_vieAndroidAPI.VoE_SetSendCodec(channel, index) != 0) {
            Log.d(TAG, "VoE set send codec failed");
        }
    }

    /**
     * 功能：VoE_GetSendCodec
     */
    public static void VoE_GetSendCodec(int channel) {
        // Only the success or failure code comes back; the codec itself is not returned to the
        // caller.
        if (m_vieAndroidAPI.VoE_GetSendCodec(channel) != 0) {
            Log.d(TAG, "VoE get send codec failed");
        }
    }

    /**
     * 功能：VoE_SetECStatus
     */
    public static void VoE_SetECStatus(boolean enable) {
        // This flag and the two below apply to the engine as a whole, with no channel argument,
        // unlike VoE_SetVADStatus.
        if (m_vieAndroidAPI.VoE_SetECStatus(enable) != 0) {
            Log.d(TAG, "VoE set EC Status failed");
        }
    }

    /**
     * 功能：VoE_SetAGCStatus
     */
    public static void VoE_SetAGCStatus(boolean enable) {
        if (m_vieAndroidAPI.VoE_SetAGCStatus(enable) != 0) {
            Log.d(TAG, "VoE set AGC Status failed");
        }
    }

    /**
     * 功能：VoE_SetNSStatus
     */
    public static void VoE_SetNSStatus(boolean enable) {
        if (m_vieAndroidAPI.VoE_SetNSStatus(enable) != 0) {
            Log.d(TAG, "VoE set NS Status failed");
        }
    }

    /**
     * 功能：VoE_SetVADStatus
     */
    public static void VoE_SetVADStatus(int channel, boolean enable, int mode,
                                        boolean disableDTX) {
        // mode and disableDTX reach the engine unchanged for the given channel.
        if (m_vieAndroidAPI.VoE_SetVADStatus(channel, enable, mode, disableDTX) != 0) {
            Log.d(TAG, "VoE set vad Status failed");
        }
    }

    /*****************************************************************************************
     * 功能：GetInstance
     * 获取单例
     *****************************************************************************************/
    public static JAVEngine GetInstance() {
        // Creates the object on the first call or after DestoryInstance, and returns the same
        // object until then.
        if (m_instance == null) m_instance = new JAVEngine();
        Log.d(TAG, "GetInstance");
        return m_instance;
    }

    public static void DestoryInstance() {
        // Drops only the static reference. A later GetInstance builds an object with cameraId -1
        // and isRender 0, while the static maps can still hold camera ids started by the old
        // object.
        if (m_instance != null) m_instance = null;
        Log.d(TAG, "Destory this Instance");

    }

    /******************************************************************
     * 功能：SetUpVideo
     * 初始化Video
     ***********************************************************************/
    public void SetUpVideo() {
        // Runs its body once until Exit. The steps go in this order: capture VM setup, render VM
        // setup, GetVideoEngine, then Init(true).
        if (!isVideoInited) {
            Log.d(TAG, "SetUpVideo");
            int ret = m_vieAndroidAPI.VideoSetCaptureAndroidVM(m_avEngineAct.getApplicationContext());
            Log.d(TAG, "VideoSetCaptureAndroidVM end ret: " + ret);
            // Only -1 marks capture as not ready; any other result, negative or not, counts as
            // ready.
            if(ret == -1){
                isVideoCaptureInited = false;
            }else{
                isVideoCaptureInited = true;
            }

            // The render setup result is only logged and does not affect any flag.
            ret = m_vieAndroidAPI.VideoSetRenderAndroidVM();
            Log.d(TAG, "VideoSetRenderAndroidVM end ret: " + ret);

            m_vieAndroidAPI.GetVideoEngine();
            Log.d(TAG, "Init");

            m_vieAndroidAPI.Init(true);
            // Set even when capture setup failed, so the capture retry happens in
            // VideoStartPreview and not here.
            isVideoInited = true;

        }
    }

    /*****************************************************************************************
     * 功能：GetCameraPermission
     * android：是否有摄像头权限判断函数
     *****************************************************************************************/
    public boolean GetCameraPermission() {
        Log.d(TAG, "GetCameraPermission");
        boolean bIsOpen = false;
        try {
            // Cameras are probed only on API levels above FROYO; on older levels the method
            // returns false without touching a camera.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                Log.d(TAG, "GetCameraPermission up to Android 2.3");
                int num = Camera.getNumberOfCameras();
                Log.d(TAG, "GetCameraPermission: num " + num);
                // The camera count is read again on each pass; num is only logged.
                for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {   // 获取摄像头个数
                    Camera.CameraInfo tCameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, tCameraInfo);
                    //分别获取每一个摄像头的ID和录像方向; open打开摄像头
                    if (tCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        Log.d(TAG, "GetCameraPermission Camera " + i + ", Facing back, Orientation " + tCameraInfo.orientation);
                    } else {
                        Log.d(TAG, "GetCameraPermission Camera " + i + ", Facing front, Orientation " + tCameraInfo.orientation);
                    }
                    // Camera.open throws a RuntimeException when a camera can't be opened. That
                    // exception skips the assignment below, so one camera that fails makes the
                    // whole result false.
                    Camera tempCamera = Camera.open(i);//打开i这个摄像头
                    tempCamera.release();
                }
                // Reached only if every camera opened and was released. A device that reports zero
                // cameras also gets true.
                bIsOpen = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to GetCameraPermission ex" + ex.getLocalizedMessage());
        }
        Log.d(TAG, "GetCameraPermission Camera bIsOpen: " + bIsOpen);
        return bIsOpen;
    }

    /*****************************************************************************************
     * 功能：SetCameraOrientation
     * 根据用户朝向，设置传送视频帧的旋转角度
     * oldOrientation, newOrientation;  1、2横屏，3、4竖屏
     * 旋转角度0、90、180、270（顺时针）
     *****************************************************************************************/
    public void SetCameraOrientation(int oldOrientation, int newOrientation) {
        // Needs a positive cameraId, so both -1 and 0 count as no started camera. The rotation
        // depends only on newOrientation and the camera side.
        if (cameraId > 0) {
            int neededRotation = 0;
            if (usingFrontCamera) {
                // Front camera: 1 or 2 gives 270, 3 gives 180, and 4 or any other value gives 0.
                // Example: newOrientation 2 gives 270 here but 90 for the back camera.
                switch (newOrientation) {
                    case 1:
                    case 2:
                        neededRotation = 270;
                        break;
                    case 3:
                        neededRotation = 180;
                        break;
                    case 4:
                        neededRotation = 0;
                        break;
                    default:
                        neededRotation = 0;
                        break;
                }
            } else {
                switch (newOrientation) {
                    case 1:
                    case 2:
                        neededRotation = 90;
                        break;
                    case 3:
                        neededRotation = 180;
                        break;
                    case 4:
                        neededRotation = 0;
                        break;
                    default:
                        neededRotation = 0;
                        break;
                }
            }
            // The rotation is applied to the capture device id, so every channel connected to that
            // camera gets rotated frames.
            m_vieAndroidAPI.SetRotation(cameraId, neededRotation);
        } else {
            Log.d(TAG, "video do not startPreview");
        }
    }

    /*****************************************************************************************
     * 功能：getCameraOrientation
     * 根据摄像头朝向，修改预览页面里角度，使界面一直保持正立
     *****************************************************************************************/
    public int getCameraOrientation(int cameraOrientation) {
        // Needs mainAct, which is only set by GetAVEngine.
        Display display = mainAct.getWindowManager().getDefaultDisplay();
        int displatyRotation = display.getRotation();
        int degrees = 0;
        // Turns the Surface rotation constant into degrees; any other value leaves 0.
        switch (displatyRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        int realCameraOrientation = cameraOrientation;
        // Sensor angles above 180 add the display rotation and others subtract it, wrapped into
        // 0..359. Example: 270 with display 90 gives (270+90)%360=0; 90 with display 270 gives
        // (90-270+360)%360=180.
        if (realCameraOrientation > 180) {
            result = (realCameraOrientation + degrees) % 360;
        } else {
            result = (realCameraOrientation - degrees + 360) % 360;
        }
        Log.d(TAG, "GetCameraOrientation:" + realCameraOrientation + ":" + degrees + ":" + cameraOrientation + ":" + result);
        return result;
    }

    /*****************************************************************************************
     * 功能：SetLog
     * 设置SDK输入日志路径，可动态修改。传入路径格式为logs/xxx
     *****************************************************************************************/
    public void SetLog(String logPath) {
        // The path is handed to the engine as given and logged under the avtrace tag rather than
        // TAG.
        Log.d("avtrace", "SetLog:" + logPath);
        m_vieAndroidAPI.SetLog(logPath);
    }


    /*****************************************************************************************
     * 功能：NotifyUI
     * 底层调用，可动态修改。
     *****************************************************************************************/
    public void NotifyUI(int id, int channel, Rect rc) {
        // rc must not be null, since this log line already reads its fields.
        Log.d("avtrace", "JAVEngine NotifyUI id:" + id + ":" + channel + ":" + rc.left + ":" + rc.top + ":" + rc.width() + ":" + rc.height() + ":");
        // The monitor must be held on MainActivity.m_handler for the wait below to be legal. wait
        // releases it while parked, so the code that notifies can take it.
        synchronized (MainActivity.m_handler) {
            Log.d("avtrace", "JAVEngine NotifyUI id:" + id + ":" + channel + ":" + rc.left + ":" + rc.top + ":" + rc.width() + ":" + rc.height() + ":");
            Message message;
            message = MainActivity.GetMessage(id);
            Bundle bundle = new Bundle();
            // The engine's channel argument goes under the key groupID as-is, without a lookup in
            // the channel maps.
            bundle.putInt("groupID", channel);
            bundle.putInt("x", rc.left);
            bundle.putInt("y", rc.top);
            bundle.putInt("w", rc.width());
            bundle.putInt("h", rc.height());
            message.setData(bundle);
            MainActivity.SendMessage(message);
            try {
                Log.d("avtrace", "JAVEngine NotifyUI start.");
                // No timeout: this thread stays here until another thread calls notify or
                // notifyAll on the same m_handler object. The notifying code must therefore run on
                // a different thread from this caller.
                MainActivity.m_handler.wait();
                Log.d("avtrace", "JAVEngine NotifyUI finish.");
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("avtrace", "JAVEngine NotifyUI error.");
            }
        }
    }

    /*****************************************************************************************
     * 功能：SwitchCamera
     * 切换前置/后置摄像头
     *****************************************************************************************/
    public void SwitchCamera(int iMode) {
        Log.d(TAG, "SwitchCamera:" + iMode);
        // Only records the choice: 1 picks the front camera and any other value the back. A
        // running camera is not switched; the next start call reads the flag.
        usingFrontCamera = (iMode == 1);
    }

    /*****************************************************************************************
     * 功能：VideoStartPreview
     * 开始视频预览
     *****************************************************************************************/
    public void VideoStartPreview(int callBack) {
        Log.d(TAG, "VideoStartPreview");
        // Does nothing after the first successful run, so repeated previews don't reinitialise the
        // engine.
        SetUpVideo(); //初始化
        int ret = -1;
        // Retries capture setup that failed in SetUpVideo; only a result of 0 marks it ready. If
        // it stays not ready, the whole preview is skipped.
        if(!isVideoCaptureInited){
            ret = m_vieAndroidAPI.VideoSetCaptureAndroidVM(m_avEngineAct.getApplicationContext());
            Log.d(TAG, "VideoSetCaptureAndroidVM for previous not deny or allow with user, end ret: " + ret);
            if(ret == 0){
                isVideoCaptureInited = true;
            }
        }
        if(isVideoCaptureInited){
            // The engine is asked for the orientation of the chosen side, 1 for front and 0 for
            // back.
            currentCameraOrientation = m_vieAndroidAPI.GetCameraOrientation(usingFrontCamera ? 1 : 0);
            Log.d(TAG, "GetCameraOrientation:" + currentCameraOrientation);

            Log.d(TAG, "StartPrevie eX:" + cameraId);
            int CameraNumberTmp = 0;
            if (usingFrontCamera) {    //前置摄像头
                CameraNumberTmp = 1;
            } else {    //后置摄像头
                CameraNumberTmp = 0;
            }
            Log.d(TAG, "VideoStartPreview CameraNumberTmp :" + CameraNumberTmp);
            int camID;
            // Device number 1 is the front camera and 0 the back camera. A camera already started
            // for that device is reused and becomes cameraId; the rotation is set only when a
            // camera is newly started.
            if (mapDeviceIDtoCameraID.containsKey(Integer.valueOf(CameraNumberTmp))) {
                camID = mapDeviceIDtoCameraID.get(Integer.valueOf(CameraNumberTmp));
                cameraId = camID;
                Log.d(TAG, "new camera already startcapture:" + CameraNumberTmp);
            } else {
                // 打开摄像头
                camID = m_vieAndroidAPI.StartCamera(-1, usingFrontCamera ? 1 : 0);
                Log.d(TAG, "StartPrevieww:" + camID);
                if (camID > 0) {
                    cameraId = camID;
                    Log.d(TAG, "VideoStartPreview cameraId :" + camID);
                    mapDeviceIDtoCameraID.put(Integer.valueOf(CameraNumberTmp), camID);
                    mapCameraIDtoDeviceID.put(Integer.valueOf(camID), CameraNumberTmp);
                    // Rotation for the new camera combines its sensor orientation with the current
                    // display rotation, as worked through in getCameraOrientation.
                    int neededRotation = getCameraOrientation(currentCameraOrientation);
                    ret = m_vieAndroidAPI.SetRotation(camID, neededRotation);
                }
            }
            // Attaches the external renderer and starts rendering only once per preview, and only
            // to a started camera; StopPreview sets isRender back to 0.
            if (0 == isRender && camID > 0) {
                Log.d(TAG, "new camera already capture id:"+camID);
                ret = m_vieAndroidAPI.AddExternalRenderer(camID, callBack);
                Log.d(TAG, "AddExternalRenderer ret" + ret);
                Log.d(TAG, "AddExternalRenderer cameraId" + camID);
                ret = m_vieAndroidAPI.StartRender(camID);
                isRender = 1;
            }
            // ret here holds StartRender, SetRotation, the capture retry or -1, depending on which
            // path ran.
            Log.d(TAG, "StartRender ret" + ret);
        }
    }

    /*****************************************************************************************
     * 功能：VideoStartAnotherPreview
     * 切换到另一个摄像头并开始视频预览
     *****************************************************************************************/
    public void VideoStartAnotherPreview(int callBack) {
        Log.d(TAG, "VideoStartPreview");
        // The flip comes before anything else, so every later step uses the other camera. Unlike
        // VideoStartPreview, there is no capture setup retry here.
        usingFrontCamera = !usingFrontCamera;
        SetUpVideo(); //初始化
        int ret = -1;
        currentCameraOrientation = m_vieAndroidAPI.GetCameraOrientation(usingFrontCamera ? 1 : 0);
        Log.d(TAG, "GetCameraOrientation:" + currentCameraOrientation);

        Log.d(TAG, "StartPrevie eX:" + cameraId);
        int CameraNumberTmp = 0;
        if (usingFrontCamera) {    //前置摄像头
            CameraNumberTmp = 1;
        } else {    //后置摄像头
            CameraNumberTmp = 0;
        }
        Log.d(TAG, "VideoStartPreview CameraNumberTmp :" + CameraNumberTmp);
        int camID;
        if (mapDeviceIDtoCameraID.containsKey(Integer.valueOf(CameraNumberTmp))) {
            camID = mapDeviceIDtoCameraID.get(Integer.valueOf(CameraNumberTmp));
            cameraId = camID;
            Log.d(TAG, "new camera already startcapture:" + CameraNumberTmp);
        } else {
            // 打开摄像头
            camID = m_vieAndroidAPI.StartCamera(-1, usingFrontCamera ? 1 : 0);
            Log.d(TAG, "StartPrevieww:" + camID);
            if (camID > 0) {
                cameraId = camID;
                Log.d(TAG, "VideoStartPreview cameraId :" + camID);
                mapDeviceIDtoCameraID.put(Integer.valueOf(CameraNumberTmp), camID);
                mapCameraIDtoDeviceID.put(Integer.valueOf(camID), CameraNumberTmp);
                int neededRotation = getCameraOrientation(currentCameraOrientation);
                ret = m_vieAndroidAPI.SetRotation(camID, neededRotation);
            }
        }
        // Reattaches rendering only when a preview was already rendering, the opposite test to
        // VideoStartPreview, and isRender stays 1.
        if (1 == isRender) {
            Log.d(TAG, "new camera already capture id:"+camID);
            ret = m_vieAndroidAPI.AddExternalRenderer(camID, callBack);
            Log.d(TAG, "AddExternalRenderer ret" + ret);
            Log.d(TAG, "AddExternalRenderer cameraId" + camID);
            ret = m_vieAndroidAPI.StartRender(camID);
        }
        Log.d(TAG, "StartRender ret" + ret);
    }

    /*****************************************************************************************
     * 功能：ConnectGroupToDevice
     * 切换摄像头后重新连接到分享通道
     *****************************************************************************************/
    public void ConnectGroupToDevice(int callback) {
        // Order matters. StopLocalDevice disconnects the share channel and resets cameraId to -1,
        // and VideoStartAnotherPreview then sets cameraId to the other camera, which is
        // the id connected back to shareVideoChannel below. StopLocalDevice leaves isRender
        // unchanged, so a running preview is reattached to the new camera.
        StopLocalDevice();
        VideoStartAnotherPreview(callback);
        Log.d(TAG, "ConnectGroupToDevice end shareVideoChannel :" + shareVideoChannel);
        // If the other camera could not start, cameraId is still -1 from StopLocalDevice, and that
        // is the value passed here.
        m_vieAndroidAPI.ConnectCaptureDevice(cameraId, shareVideoChannel);
    }

    /*****************************************************************************************
     * 功能：StopPreview
     * 停止视频预览
     *****************************************************************************************/
    public void StopPreview() {
        Log.d(TAG, "StopPreview cameraId :" + cameraId);
        Log.d(TAG, "StopPreview shareStatus:" + shareStatus);
        // Rendering is stopped even while sharing, and isRender goes to 0 either way.
        m_vieAndroidAPI.StopRender(cameraId);
        m_vieAndroidAPI.RemoveRemoteRenderer(cameraId);
        isRender = 0;
        if (!shareStatus) {
            Log.d(TAG, "StopPreview stopcamera");
            m_vieAndroidAPI.StopCamera(cameraId);
            // Both map entries are removed so that the next start call opens the device again
            // instead of reusing a stopped id.
            if (mapCameraIDtoDeviceID.containsKey(Integer.valueOf(cameraId))) {
                int CameraNumDelete = mapCameraIDtoDeviceID.get(Integer.valueOf(cameraId));
                mapCameraIDtoDeviceID.remove(Integer.valueOf(cameraId));
                mapDeviceIDtoCameraID.remove(Integer.valueOf(CameraNumDelete));
            }
            // Only reset when not sharing. While sharing, cameraId stays set so that StopShare can
            // stop this camera once the share ends.
            cameraId = -1;//恢复初始设置
        }
    }


    /**
     * Unlike StopPreview, this stops the camera even while sharing, first detaching it from the
     * share channel. It leaves isRender and shareStatus unchanged.
     */
    public void StopLocalDevice() {
        Log.d(TAG, "StopPreview cameraId :" + cameraId);
        Log.d(TAG, "StopPreview shareStatus:" + shareStatus);
        m_vieAndroidAPI.StopRender(cameraId);
        m_vieAndroidAPI.RemoveRemoteRenderer(cameraId);
        Log.d(TAG, "DisconnectCaptureDevice shareVideoChannel:" + shareVideoChannel);
        // A negative value means no share channel exists, so there is nothing to disconnect.
        if (shareVideoChannel >= 0) {
            m_vieAndroidAPI.DisconnectCaptureDevice(shareVideoChannel);
        }
        Log.d(TAG, "StopPreview stopcamera");
        m_vieAndroidAPI.StopCamera(cameraId);
        if (mapCameraIDtoDeviceID.containsKey(Integer.valueOf(cameraId))) {
            int CameraNumDelete = mapCameraIDtoDeviceID.get(Integer.valueOf(cameraId));
            mapCameraIDtoDeviceID.remove(Integer.valueOf(cameraId));
            mapDeviceIDtoCameraID.remove(Integer.valueOf(CameraNumDelete));
        }
        cameraId = -1;//恢复初始设置

    }

    /**
     * StartShare hands this object to SetCallback on the share channel. The statistics are ignored
     * here and 0 is returned.
     */
    @Override
    public int updateStats(int inFrameRateI, int inBitRateI, int inPacketLoss,int inFrameRateO, int inBitRateO) {

        return 0;
    }

    /**
     * called when share video
     * 功能：SetShare
     * 分享视频设置
     */
    public void SetShare(int groupID, int w, int h) {
        Log.d(TAG, "SetShare" + groupID + ":" + w + "x" + h);
        // groupID is only logged. The codec change targets shareVideoChannel, which is -1 when no
        // share is running.
        int ret = m_vieAndroidAPI.SetSendCodec(shareVideoChannel,  //channel
                codecType, INIT_BITRATE, w, h, SEND_CODEC_FRAMERATE);
        Log.d(TAG, "SetShare ok:" + ret);

    }

    public void SetView(int groupID, int w, int h) {
        Log.d(TAG, "SetView " + groupID + ": " + w + "x " + h);
        // Changes only the receive codec of a group that already has a channel; an unknown group
        // is only logged.
        if(mapGroupIDtoVideoChannel.containsKey(groupID)){
            int channel = mapGroupIDtoVideoChannel.get(groupID);
            Log.d(TAG, "SetView: " + channel);
            int ret = m_vieAndroidAPI.SetReceiveCodec(channel, codecType, INIT_BITRATE, w, h,
                    RECEIVE_CODEC_FRAMERATE);
            Log.d(TAG, "SetView ok: " + ret);
        } else {
            Log.d(TAG, "SetView error not find this groupID: " + groupID);
        }

    }

    /**
     * called when on share start
     * 功能：StartShare
     * 分享视频 开始
     */
    public void StartShare(int w, int h, int trans) {
        Log.d(TAG, "StartShare:" + w + ":" + h + ":" + trans + ":" + codecType);
        // Set before anything else, so a StopPreview during the share keeps the camera running.
        shareStatus = true;
        // A camera already started, for example by a preview, is reused as it is. Otherwise this
        // runs the same lookup or start steps as VideoStartPreview, without the capture retry; on
        // failure, cameraId stays -1 for the calls below.
        if (cameraId == -1) {
            Log.d(TAG, "StartShare VideoStartCapture");
            SetUpVideo();

            currentCameraOrientation = m_vieAndroidAPI.GetCameraOrientation(usingFrontCamera ? 1 : 0);
            Log.d(TAG, "GetCameraOrientation:" + currentCameraOrientation);

            Log.d(TAG, "StartPrevie eX:" + cameraId);
            int CameraNumberTmp = 0;
            if (usingFrontCamera) {	//前置摄像头
                CameraNumberTmp = 1;
            } else {	//后置摄像头
                CameraNumberTmp = 0;
            }
            Log.d(TAG, "VideoStartPreview CameraNumberTmp :" + CameraNumberTmp);
            if (mapDeviceIDtoCameraID.containsKey(Integer.valueOf(CameraNumberTmp))) {
                cameraId = mapDeviceIDtoCameraID.get(Integer.valueOf(CameraNumberTmp));
                Log.d(TAG, "new camera already startcapture:" + CameraNumberTmp);
            } else {
                int camID = m_vieAndroidAPI.StartCamera(-1, usingFrontCamera ? 1 : 0);
                Log.d(TAG, "StartPrevieww:" + camID);
                if (camID > 0) {
                    cameraId = camID;
                    Log.d(TAG, "VideoStartPreview cameraId :" + camID);
                    mapDeviceIDtoCameraID.put(Integer.valueOf(CameraNumberTmp), camID);
                    mapCameraIDtoDeviceID.put(Integer.valueOf(camID), CameraNumberTmp);
                    int neededRotation = getCameraOrientation(currentCameraOrientation);
                    m_vieAndroidAPI.SetRotation(camID, neededRotation);
                }
            }
        }
        // register send transport
        m_vieAndroidAPI.RegisterSendTransport(true, false, trans);

        // Each call creates a new channel and overwrites shareVideoChannel.
        shareVideoChannel = m_vieAndroidAPI.CreateChannel(-1);
        Log.d("avtrace", "Create channel ok: " + shareVideoChannel);
        m_vieAndroidAPI.ConnectCaptureDevice(cameraId, shareVideoChannel);// connect capture device to channel
        // Port 5555 is the same local port that StartView and VideoStartView pass to
        // SetLocalReceiver.
        m_vieAndroidAPI.SetSendDestination(shareVideoChannel, 5555, "127.0.0.1");//设置发送目标端
        // Size comes from the caller, with bitrate 512 and 12 frames per second from the
        // constants.
        m_vieAndroidAPI.SetSendCodec(shareVideoChannel,  codecType, INIT_BITRATE, w, h,
                SEND_CODEC_FRAMERATE);    //设置发送编码
        m_vieAndroidAPI.StartSend(shareVideoChannel);
        m_vieAndroidAPI.SetCallback(shareVideoChannel, this);

    }

    public void StopShare(int groupID) {
        // Cleared first, so later preview stops may release the camera again.
        shareStatus = false;
        Log.d(TAG, "StopShare:" + groupID + ":" + shareVideoChannel);
        // Sending is stopped before the camera is disconnected and the channel deleted; afterwards
        // shareVideoChannel goes back to -1.
        int ret = m_vieAndroidAPI.StopSend(shareVideoChannel);
        Log.d(TAG, "StopSend:" + ret);
        ret = m_vieAndroidAPI.DisconnectCaptureDevice(shareVideoChannel);
        Log.d(TAG, "DisconnectCaptureDevice:" + ret);
        ret = m_vieAndroidAPI.DeleteChannel(shareVideoChannel);
        Log.d(TAG, "DeleteChannel:" + ret);
        shareVideoChannel = -1;
        // The camera is kept while a preview still renders from it. Example: with isRender 1 it
        // stays open; with share only, it is stopped and cameraId returns to -1.
        if (0 == isRender) {
            Log.d(TAG, "StopShare:StopCamera");
            m_vieAndroidAPI.StopCamera(cameraId);
            if (mapCameraIDtoDeviceID.containsKey(Integer.valueOf(cameraId))) {
                int CameraNumDelete = mapCameraIDtoDeviceID.get(Integer.valueOf(cameraId));
                mapCameraIDtoDeviceID.remove(Integer.valueOf(cameraId));
                mapDeviceIDtoCameraID.remove(Integer.valueOf(CameraNumDelete));
            }
            cameraId = -1;
        }

    }

    /**
     * called when on view start
     * 功能：StartView
     * 视频会议视频数据 开始
     */
    public void StartView(int groupID, SurfaceView sv) {
        Log.d(TAG, "StartView:" + groupID + ":" + codecSizeWidth + ":" + codecSizeHeight + ":" + codecType);
        // Each call registers the transport and creates a channel. put replaces any earlier
        // channel id for the same group without deleting that channel.
        m_vieAndroidAPI.RegisterSendTransport(true, false, 0);
        int channel = m_vieAndroidAPI.CreateChannel(-1);
        Log.d(TAG, "StartView create channel," + channel);
        mapGroupIDtoVideoChannel.put(groupID, channel);
        Log.d(TAG, "StartView get channel:" + groupID + ":" + channel);

        remoteSurfaceView = sv;
        // Frames render into the given SurfaceView; StopView removes this renderer.
        m_vieAndroidAPI.AddRemoteRenderer(channel, remoteSurfaceView);
        m_vieAndroidAPI.SetReceiveCodec(channel, codecType, INIT_BITRATE, codecSizeWidth, codecSizeHeight, RECEIVE_CODEC_FRAMERATE);
        int ret = m_vieAndroidAPI.StartRender(channel);
        Log.d(TAG, "StartRender:" + ret);
        // Listens on 5555, the port the share channel sends to.
        ret = m_vieAndroidAPI.SetLocalReceiver(channel, 5555);
        Log.d(TAG, "SetLocalReceiver:" + ret);
        ret = m_vieAndroidAPI.StartReceive(channel);
        Log.d(TAG, "StartReceive:" + ret);

    }

    public void VideoStartView(int groupID, int callback) {
        Log.d(TAG, "VideoStartView: " + groupID + ": " + codecSizeWidth + ": " + codecSizeHeight + ": " + codecType);
        // For a new group, this creates a channel and fills both maps. It sets the default receive
        // codec (320 by 240 at 15 frames per second) and starts receiving on 5555 before a
        // renderer is attached.
        SetUpVideo();
        int channel = -1;
        int ret;

        if (!mapGroupIDtoVideoChannel.containsKey(groupID)) {
            channel = m_vieAndroidAPI.CreateChannel(-1);
            Log.d(TAG, "VideoStartView create channel " + channel);
            mapGroupIDtoVideoChannel.put(groupID, channel);
            mapVideoChanneltoGroupID.put(channel, groupID);
            Log.d(TAG, "VideoStartView get channel: " + groupID + ": " + channel);

            ret = m_vieAndroidAPI.SetReceiveCodec(channel, codecType, INIT_BITRATE, codecSizeWidth, codecSizeHeight,
                    RECEIVE_CODEC_FRAMERATE);
            Log.d(TAG, "SetReceiveCodec: " + ret);

            ret = m_vieAndroidAPI.RegisterSendTransport(true, false, 0);
            Log.d(TAG, "RegisterSendTransport: " + ret);

            ret = m_vieAndroidAPI.SetLocalReceiver(channel, 5555);
            Log.d(TAG, "SetLocalReceiver: " + ret);
            ret = m_vieAndroidAPI.StartReceive(channel);
            Log.d(TAG, "StartReceive: " + ret);

        }
        else {
            channel = mapGroupIDtoVideoChannel.get(groupID);
            // An existing group only gets another external renderer and render start; receive
            // settings are left unchanged.
            Log.d(TAG, "VideoStartView find a channel, only to append render " + groupID + ": " + channel);
        }

        // A negative channel can only come from CreateChannel, and by then the group mapping has
        // already been stored.
        if(channel >= 0){
            ret = m_vieAndroidAPI.AddExternalRenderer(channel, callback);
            Log.d(TAG, "AddExternalRenderer: " + ret);

            ret = m_vieAndroidAPI.StartRender(channel);
            Log.d(TAG, "StartRender: " + ret);
        } else {
            Log.d(TAG, "VideoStartView error channel is not exit: " + channel);
        }
    }

    public void PlayVideo(int groupID, int data, int len) {
        // Unknown groups are dropped silently. Only a -1 result from the engine is logged.
        if(mapGroupIDtoVideoChannel.containsKey(groupID)){
            int channel = mapGroupIDtoVideoChannel.get(groupID);
            if(channel >= 0){
                // data must be non-zero and len positive before the call; both reach the engine
                // unchanged.
                if(data != 0 && len > 0){
                    if(m_vieAndroidAPI.ViEPlayVideo(channel, data, len) == -1){
                        Log.d(TAG, "PlayVideo failed.");
                    }
                } else {
                    Log.d(TAG, "PlayVideo data ==0 or len <=0."); // 虽然不正常，但是多从底下再判断一次也是好的
                }
            } else {
                Log.d(TAG, "PlayVideo channel: " + channel);
            }
        }
    }

    /**
     * Tears down in this order: stop receive, stop render, remove renderer, delete channel, then
     * both map entries. An unknown group is only logged.
     */
    public void StopView(int groupID, SurfaceView sv) {
        Log.d(TAG, "StopView:" + groupID);
        int ret;
        if (mapGroupIDtoVideoChannel.containsKey(groupID)) {
            int channel = mapGroupIDtoVideoChannel.get(groupID);
            Log.d(TAG, "StopView:" + channel);
            ret = m_vieAndroidAPI.StopReceive(channel);
            Log.d(TAG, "StopReceive" + ret);
            ret = m_vieAndroidAPI.StopRender(channel);
            Log.d(TAG, "StopRender" + ret);
            ret = m_vieAndroidAPI.RemoveRemoteRenderer(channel);
            Log.d(TAG, "RemoveRemoteRenderer" + ret);
            ret = m_vieAndroidAPI.DeleteChannel(channel);
            Log.d(TAG, "DeleteChannel" + ret);
            mapGroupIDtoVideoChannel.remove(Integer.valueOf(groupID));
            mapVideoChanneltoGroupID.remove(Integer.valueOf(channel));
        } else {
            Log.d(TAG, "not find this groupid :" + groupID);
        }
    }


    /**
     * Differs from StopView: it stops rendering before receiving and also deregisters the decoder
     * observer. It returns the DeleteChannel result, or 0 for an unknown group.
     */
    public int VideoStopView(int groupID) {
        Log.d(TAG, "VideoStopView: " + groupID);
        int ret = 0;
        if (mapGroupIDtoVideoChannel.containsKey(groupID)) {
            int channel = mapGroupIDtoVideoChannel.get(groupID);
            Log.d(TAG, "VideoStopView: " + channel);
            ret = m_vieAndroidAPI.StopRender(channel);
            Log.d(TAG, "StopRender " + ret);
            ret = m_vieAndroidAPI.RemoveRemoteRenderer(channel);
            Log.d(TAG, "RemoveRemoteRenderer " + ret);
            ret = m_vieAndroidAPI.StopReceive(channel);
            Log.d(TAG, "StopReceive " + ret);
            ret = m_vieAndroidAPI.DeregisterDecoderObserver(channel);
            Log.d(TAG, "DeregisterDecoderObserver " + ret);
            ret = m_vieAndroidAPI.DeleteChannel(channel);
            Log.d(TAG, "DeleteChannel " + ret);
            mapGroupIDtoVideoChannel.remove(Integer.valueOf(groupID));
            mapVideoChanneltoGroupID.remove(Integer.valueOf(channel));

        } else {
            Log.d(TAG, "not find this groupid :" + groupID);
        }
        return ret;
    }

    public int GetVideoNum() {
        // Returns the engine's camera count unchanged; no state here depends on it.
        int ret = m_vieAndroidAPI.GetCameraNum();
        Log.d(TAG, "GetCameraNum:" + ret);
        return ret;
    }

    public int SetDownLayer(int groupID, int requestDownLayer) {
        int ret = 0;
        if (mapGroupIDtoVideoChannel.containsKey(groupID)) {
            int channel = mapGroupIDtoVideoChannel.get(groupID);
        } else {
            Log.d(TAG, "not find this groupid :" + groupID);
        }
        return ret;
    }


    /**
     * Returns 0 when the channel is unknown, so a real group 0 and a miss look the same. Only
     * channels created by VideoStartView are found.
     */
    public int GetGroupID(int channelID) {
        int groupID = 0;
        if (mapVideoChanneltoGroupID.containsKey(channelID)) {
            groupID = mapVideoChanneltoGroupID.get(channelID);
        } else {
            Log.d(TAG, "GetGroupID not find this channelID :" + channelID);
        }

        return groupID;
    }

    public void Exit() {
        Log.d(TAG, "Exit");
        // Terminates the engine and resets local state, so the next start call runs SetUpVideo
        // again. m_vieAndroidAPI and refCount are not changed.
        int ret = m_vieAndroidAPI.Terminate();
        Log.d(TAG, "Terminate:" + ret);
        mapGroupIDtoVideoChannel.clear();
        mapVideoChanneltoGroupID.clear();
        // The terminated engine's cameras are gone with it. shareVideoChannel keeps its value.
        mapDeviceIDtoCameraID.clear();
        mapCameraIDtoDeviceID.clear();
        cameraId = -1;
        isRender = 0;
        isVideoInited = false;
    }

}
