// Stand-in for the WebRTC voice/video engine's Java API (a native engine): it hands out voice and
// video channel ids and camera ids in turn, keeps the loudspeaker and input mute states that it is
// given, keeps the started cameras (a busy camera does not start), the camera connected to each
// channel and the cameras rendered, refusing ids of cameras not started, and answers 0, success,
// to every other call. Terminate ends its cameras.
package org.webrtc.videoengineapp;

import android.content.Context;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViEAndroidJavaAPI {

    /** Camera numbers (1 front, 0 back) that another app holds. */
    public final Set<Integer> busyCameras = new HashSet<Integer>();
    /** The camera connected to each video channel, and the cameras whose frames are rendered. */
    public final Map<Integer, Integer> captureDevices = new HashMap<Integer, Integer>();
    public final Set<Integer> renderedCameras = new HashSet<Integer>();
    private final Set<Integer> cameras = new HashSet<Integer>();

    private int nextVoiceChannel = 0;
    private int nextVideoChannel = 0;
    private int nextCamera = 1;
    private boolean loudspeaker = false;
    private boolean inputMute = false;

    public ViEAndroidJavaAPI(Context context) {
    }

    // Voice engine
    public int VoE_Create(Context context, int callBack) { return 0; }
    public int VoE_Init(boolean enableTrace) { return 0; }
    public int VoE_Delete() { return 0; }
    public int VoE_Terminate() { return 0; }
    public int VoE_CreateChannel() { return nextVoiceChannel++; }
    public int VoE_DeleteChannel(int channel) { return 0; }
    public int VoE_SetSendDestination(int channel, int port, String ip) { return 0; }
    public int VoE_RegisterVoiceEngineObserver(int callBack) { return 0; }
    public int VoE_DeRegisterVoiceEngineObserver() { return 0; }
    public int VoE_RegisterExternalTransport(int channel) { return 0; }
    public int VoE_DeRegisterExternalTransport(int channel) { return 0; }
    public int VoE_StartListen(int channel) { return 0; }
    public int VoE_StartPlayout(int channel) { return 0; }
    public int VoE_StartSend(int channel) { return 0; }
    public int VoE_StopListen(int channel) { return 0; }
    public int VoE_StopPlayout(int channel) { return 0; }
    public int VoE_StopSend(int channel) { return 0; }
    public int VoE_PlayAudio(int channel, int data, int len) { return 0; }
    public int VoE_SetSpeakerVolume(int volume) { return 0; }
    public boolean VoE_GetInputMute() { return inputMute; }
    public int VoE_SetInputMute(boolean enable) { inputMute = enable; return 0; }
    public boolean VoE_GetLoudspeakerStatus() { return loudspeaker; }
    public int VoE_SetLoudspeakerStatus(boolean enable) { loudspeaker = enable; return 0; }
    public int VoE_SetRecordingDevice(int index) { return 0; }
    public int VoE_SetChannelOutputVolumeScaling(int channel, float volume) { return 0; }
    public int VoE_StartPlayingFileLocally(int channel, String fileName, boolean loop) { return 0; }
    public int VoE_StopPlayingFileLocally(int channel) { return 0; }
    /**
     * Fixed at one here, whereas the voice engine reports how many codecs it supports.
     */
    public int VoE_NumOfCodecs() { return 1; }
    public int VoE_SetSendCodec(int channel, int index) { return 0; }
    public int VoE_GetSendCodec(int channel) { return 0; }
    public int VoE_SetECStatus(boolean enable) { return 0; }
    public int VoE_SetAGCStatus(boolean enable) { return 0; }
    public int VoE_SetNSStatus(boolean enable) { return 0; }
    public int VoE_SetVADStatus(int channel, boolean enable, int mode, boolean disableDTX) { return 0; }

    // Video engine
    public int VideoSetCaptureAndroidVM(Context context) { return 0; }
    public int VideoSetRenderAndroidVM() { return 0; }
    public int GetVideoEngine() { return 0; }
    public int Init(boolean enableTrace) { return 0; }
    public int Terminate() { cameras.clear(); captureDevices.clear(); renderedCameras.clear(); return 0; }
    public int SetLog(String logPath) { return 0; }
    /**
     * Fixed at two here, with no hardware check, whereas the engine reports the device's own
     * camera count.
     */
    public int GetCameraNum() { return 2; }
    /**
     * Always 0 here, for every camera, whereas a device reports each camera sensor's mounting
     * angle.
     */
    public int GetCameraOrientation(int cameraNum) { return 0; }
    public int StartCamera(int channel, int cameraNum) {
        if (busyCameras.contains(cameraNum)) return -1;
        cameras.add(nextCamera);
        return nextCamera++;
    }
    public int StopCamera(int cameraId) { renderedCameras.remove(cameraId); return cameras.remove(cameraId) ? 0 : -1; }
    public int SetRotation(int cameraId, int degrees) { return 0; }
    public int CreateChannel(int voiceChannel) { return nextVideoChannel++; }
    public int DeleteChannel(int channel) { return 0; }
    public int ConnectCaptureDevice(int cameraId, int channel) {
        if (!cameras.contains(cameraId)) return -1;
        captureDevices.put(channel, cameraId);
        return 0;
    }
    public int DisconnectCaptureDevice(int channel) { return captureDevices.remove(channel) != null ? 0 : -1; }
    public int RegisterSendTransport(boolean enable, boolean useExternal, int transport) { return 0; }
    public int SetSendDestination(int channel, int port, String ip) { return 0; }
    public int SetLocalReceiver(int channel, int port) { return 0; }
    public int SetSendCodec(int channel, int codecNum, int initBitrate, int width, int height, int frameRate) { return 0; }
    public int SetReceiveCodec(int channel, int codecNum, int initBitrate, int width, int height, int frameRate) { return 0; }
    public int StartSend(int channel) { return 0; }
    public int StopSend(int channel) { return 0; }
    public int StartReceive(int channel) { return 0; }
    public int StopReceive(int channel) { return 0; }
    public int AddRemoteRenderer(int channel, SurfaceView view) { return 0; }
    public int AddExternalRenderer(int channel, int callBack) {
        if (cameras.contains(channel)) renderedCameras.add(channel);
        return cameras.contains(channel) || (channel >= 0 && channel < nextVideoChannel) ? 0 : -1;
    }
    public int RemoveRemoteRenderer(int channel) { renderedCameras.remove(channel); return 0; }
    public int StartRender(int channel) { return 0; }
    public int StopRender(int channel) { return 0; }
    public int SetCallback(int channel, IViEAndroidCallback callback) { return 0; }
    public int DeregisterDecoderObserver(int channel) { return 0; }
    public int ViEPlayVideo(int channel, int data, int len) { return 0; }
}
