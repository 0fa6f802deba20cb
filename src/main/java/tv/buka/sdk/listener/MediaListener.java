package tv.buka.sdk.listener;

import java.nio.ByteBuffer;

///////////////////////////////////////////////////////////////////////////////
//                            Media Listener                                //
/////////////////////////////////////////////////////////////////////////////

/**
 * 音视频流变化通知接口
 */
public interface MediaListener {
    /**
     * 流状态变化的音视频回调，而且本地视频宽高有变化时
     * @param yuvBytes yuv数据
     * @param width 宽度
     * @param height 高度
     * @param rotateDegrees 目前rotateDegrees固定0°
     * @param surfacedId 目前surfacedId固定-1
     */
    void outAveLocalYuv(byte[] yuvBytes, int width, int height, int rotateDegrees, int surfacedId);

    /**
     * 远程视频yuv回调
     * @param yuvBytes yuv数据
     * @param width 宽度
     * @param height 高度
     * @param rotateDegrees 目前rotateDegrees固定0°
     * @param surfacedId 目前surfacedId固定-1
     */
    void outAveRemoteYuv(byte[] yuvBytes, int width, int height, int rotateDegrees, int surfacedId);

    /**
     * 每200ms回调是否说话以及音量大小
     * @param speechEnergyFullScale  [0,9]
     * @param noSpeechDurationMs
     */
    void outAveLocalPcm(int speechEnergyFullScale, int noSpeechDurationMs);

    /**
     * 每200ms回调是否说话以及音量大小
     * @param speechEnergyFullScale
     * @param noSpeechDurationMs
     */
    void outAveRemotePcm(int speechEnergyFullScale, int noSpeechDurationMs);

    /**
     * 每隔1s回调接收码率发送码率
     * @param inBandwidth
     * @param outBandwidth
     */
    void outAveBandwidth(long inBandwidth, long outBandwidth);

    /**
     * 视频流码率值
     * @param streamId 视频流ID
     * @param bandwidth 视频码率值（比特）
     */
    void outAveStreamBandwidth(long streamId, long bandwidth);

    /**
     * kTraceStateInfo 1	Used to report the current state or state change of an object.
     * kTraceTerseInfo 2	Reports information that should be highlighted. Normally the top level information such as major settings.
     * kTraceStateError 5	Used to report errors or warnings from the C++ layer.
     * @param level
     * @param classType
     * @param type
     * @param des
     */
    void outAveAlarmLog(int level, int classType, String type, int des);

    /**
     * Reports RTCP reception figures for one stream, identified by its ssrc. isVideo tells whether
     * the figures describe the video channel or the audio channel. No calling period is given for
     * this callback, unlike the neighbouring ones, so implementations should not count on a fixed
     * rate.
     */
    void onRtcpStatus(int ssrc ,int fractionLost, int cumulativeLost, int jitter, boolean isVideo);

    /**
     * 本地上墙播放音量变化回调
     * @param streamId
     * @param level
     */
    void onRemoteVolumeLevel(int streamId, int level);

    /**
     * 远端上墙视频yuv回调
     * @param streamId
     * @param width
     * @param buffer yuv
     * @param height
     */
    void onRemotePcm(int streamId, int width, ByteBuffer buffer, int height);

    /**
     * 本地自己视频yuv回调
     *
     * @param streamId
     * @param width
     * @param buffer yuv
     * @param height
     */
    void onLocalPcm(int streamId, int width, ByteBuffer buffer, int height);

    /**
     * 远端上墙视频yuv回调
     * @param streamId
     * @param width
     * @param buffer yuv
     * @param height
     */
    void onRemotePcm(int streamId, int width, byte[] buffer, int height);

    /**
     * 本地自己视频yuv回调
     *
     * @param streamId
     * @param width
     * @param buffer yuv
     * @param height
     */
    void onLocalPcm(int streamId, int width, byte[] buffer, int height);

    /**
     * 告警级别以上日志回调
     * @param level
     * @param type
     * @param classType
     * @param submodule
     */
    void onTraceLog(int level, int type, String classType, int submodule);
}
