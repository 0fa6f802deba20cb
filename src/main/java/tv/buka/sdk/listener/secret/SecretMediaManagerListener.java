/*
 * Declares a receiver for media events with fourteen methods that match MediaListener's callbacks
 * one for one, with the same parameter lists in the same order and each name prefixed with
 * onSecret. It holds no state and needs no call order.
 */
package tv.buka.sdk.listener.secret;

import java.nio.ByteBuffer;

public interface SecretMediaManagerListener {
    void onSecretOutAveLocalYuv(byte[] yuvBytes, int width, int height, int rotateDegrees, int surfacedId);

    void onSecretOutAveRemoteYuv(byte[] yuvBytes, int width, int height, int rotateDegrees, int surfacedId);

    void onSecretOutAveLocalPcm(int speechEnergyFullScale, int noSpeechDurationMs);

    void onSecretOutAveRemotePcm(int speechEnergyFullScale, int noSpeechDurationMs);

    void onSecretOutAveBandwidth(long inBandwidth, long outBandwidth);

    void onSecretOutAveStreamBandwidth(long streamId, long bandwidth);

    void onSecretOutAveAlarmLog(int level, int classType, String type, int des);

    void onSecretRtcpStatus(int ssrc, int fractionLost, int cumulativeLost, int jitter, boolean isVideo);

    void onSecretRemoteVolumeLevel(int streamId, int level);

    void onSecretRemotePcm(int streamId, int width, ByteBuffer buffer, int height);

    void onSecretLocalPcm(int streamId, int width, ByteBuffer buffer, int height);

    /**
     * Overloads the ByteBuffer form above with a byte array. Width comes before the buffer and
     * height after it, as in MediaListener.
     */
    void onSecretRemotePcm(int streamId, int width, byte[] buffer, int height);

    void onSecretLocalPcm(int streamId, int width, byte[] buffer, int height);

    void onSecretTraceLog(int level, int type, String classType, int submodule);
}
