// Stand-in for the WebRTC video engine's statistics callback.
package org.webrtc.videoengineapp;

public interface IViEAndroidCallback {

    int updateStats(int inFrameRateI, int inBitRateI, int inPacketLoss, int inFrameRateO, int inBitRateO);
}
