/*
 * Java face of the native RTC library. Loading the class loads three shared libraries, and most
 * methods are native entry points for engine setup, audio devices and sending, video capture and
 * rendering, stream publish and play, and mixing. One lazily created instance owns a single
 * EglBase, which callers reach through Egl(). Static helpers set WebRTC's global audio-processing
 * flags and query platform echo-canceller support. Native methods need the instance from
 * GetInstance, because the constructor is private.
 */
package com.minerel;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.voiceengine.WebRtcAudioEffects;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class bkrtc_impl {
    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("protobuf_lite.cr");
        System.loadLibrary("buka_rtc_sdk");
    }

    public native void register(Context ctx);
    public native void unRegister();

    public native int AveCreate(boolean enable_auido, boolean enable_audio_processing,
                                int using_detect_unit);
    public native int AveDestroy();
    public native int AveEnableWebrtcAec(boolean enable);
    public native boolean AveBuiltInAECIsAvailable();
    public native int AveEnableBuiltInAEC(boolean enable);

    /**
     * Takes an IAveObserver object even though all of that class's callbacks are static methods.
     */
    public native int AveSetSDKSink(IAveObserver obser);
    public native int AveGetSpeakerVolume();
    public native int AveGetMicVolume();
    public native int AveSetAudioSendCodec(int stream_id,int codec_id);
    public native int AveStartAudioReceive(int stream_id);
    public native int AveStopAudioReceive(int stream_id);
    public native int AveStartAudioPlayout(int stream_id);
    public native int AveStopAudioPlayout(int stream_id);
    public native int AveStartAudioSend(int stream_id);
    public native int AveStopAudioSend(int stream_id);
    public native int AveSetInputMute(int stream_id,boolean isMute);
    public native int AveSetRecordingDevice(int index);
    public native int AveSetPlayoutDevice(int index);
    public native int AveSetLoudspeakerStatus(boolean enable);
    public native int AveSetMicVolume(int volume);
    public native int AveSetSpeakerVolume(int volume);
    public native int AveSetMixVolumeScaling(float scale);
    public native int AveExternalPcmCapture(int stream_id,boolean enable);
    public native int AveInPutPCMToMix(byte[] data,int data_len,int pcm_encoding,int sample_rate,int channel, int stream_id);
    public native int AveEnableMixMicMute(int stream_id,boolean enable);


    public native int AveOpenPlayoutDevice(int stream_id,String key);
    public native int AveClosePlayoutDevice(int stream_id,int audio_source);
    public native int AveOpenAudioRecordingDevice(int stream_id);
    public native int AveCloseAudioRecordingDevice(int stream_id,int audio_source);

    /**
     * Codec settings go in as a VideoCodecInst object rather than as separate width, height and
     * bitrate arguments.
     */
    public native int AveSetVideoReceiveCodec(int encode_id, int plfreq, VideoCodecInst code);
    public native int AveSetVideoSendCodec(int encode_id, int plfreq, VideoCodecInst codec);
    public native int AveStopPreviewVideo(int encode_id, int stream_id);
    public native int AveStartRendererVideo(int encode_id,long handle);
    public native int AveStopRendererVideo(int encode_id, Object obj);
    public native int AveOnVideoCaptureFrame(int encode_id, byte[] byte_data,
                                      int byte_length, int width, int height, int degree);
    public native int AveStartVideoFakeCapture(int encode_id,
                                        int pixelformat, Object obj);
    public native int AveStopVideoFakeCapture(int audioStreamId);

    public native int AveSetRotateCapturedFrames(int encode_id,
                                          int videoRotation);

    public native String AveGetSDKVersion();
    /**
     * Only the two start-stream calls return a StreamStatus. AveGetSDKVersion returns a String,
     * AveBuiltInAECIsAvailable a boolean, and every other native method here an int.
     */
    public native StreamStatus AveStartPublishStream(
                                              int pid,long userid, long micId,
                                              int format,int channel,int useHardWare,int width,int height,
                                              int frameRate,int vduId,int timeOut,String serverUrl,String xdirectorUrl,int encodeMix);
    public native int AveStopPublishStream(int pid, int timeOut, long userid, long micId);
    public native StreamStatus AveStartPlayStream(
            int pid, long userid, long micId, long userid_loc, long micId_loc, int format,int channel, int width, int height,
            int frameRate,int timeOut,String pszServerId,String xdirector_url,int encodeMix);
    public native int AveStopPlayStream(int pid, int timeOut, long userid, long micId);
    public native int AveRePublish(int pid, long left, long right, String pszServerURL, String xdirector_URL, int timeOut);
    public native int AveRePlay(int pid, long nVideoStreamId, long oldAudioStreamId, String pszServerId, String xdirector_URL, int timeOut);

    public native int AveSetUserId(String userId);

    public native int AveStartUDPRecord(int pid, long userid, long micId, String xdirectorUrl);
    public native int AveStopUDPRecord(int pid, long userid, long micId);

    public native int AveStartUDPLive(int pid, long userid, long micId);
    public native int AveStopUDPLive(int pid, long userid, long micId);

    public native int AveOpenVideoDevice(int pid, int width, int heigt,
                                         int capability_width_, int capability_height_, Object obj);
    public native int AveCloseVideoDevice(int pid, int yv12);
    public native int AveStartVideoCapture(int pid, int capability_width,
                                    Object obj);
    public native int AveStopVideoCapture(int pid,int arg0);


    public native int AveSendRtcpStatus(int id, int cumulative_lost, int fraction_lost, int jitter);
    public native int AveEnableYUVToMix(int id, boolean enable);
    public native int AveEnablePCMToMix(int id, boolean enable);
    public native int AveEnableRemotePCMToMix(int id, boolean enable);

    public native int AveEnableBeautifying(boolean enable);
    public native int AveSetBeautifyingLevel(float beautifyingLeve);
    public native int AveAudioSendPause(int pid, boolean enable);
    public native int AveGetSpeechOutputLevel(int id);
    public native int AveGetSpeechInputLevel();

    public native int AveSetTraceFilter(int filter);

    /**
     * Created once in the private constructor. Because the class is a singleton, every Egl()
     * caller shares this one EglBase.
     */
    private EglBase eglBase = null;

    private static bkrtc_impl __pInstance = null;
    /**
     * The first call builds the instance, and with it the EglBase. Later calls return the same
     * object.
     */
    public static bkrtc_impl GetInstance()
    {
        if(__pInstance == null)
            __pInstance = new bkrtc_impl();
        return __pInstance;
    }

    private bkrtc_impl()
    {
        eglBase =  EglBase.create();
    }

    public EglBase Egl()
    {
        return eglBase;
    }

    /**
     * The argument is inverted: true turns off WebRTC's software echo canceller and noise
     * suppressor, and false turns them on. These are static flags in WebRtcAudioUtils, so the
     * setting applies process-wide and needs no instance.
     */
    public static void SetAudioProcessUseHardware(boolean enable){
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(!enable);
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(!enable);

    }
    /**
     * Pass-through to WebRtcAudioEffects, so it can be checked before deciding on
     * SetAudioProcessUseHardware.
     */
    public static boolean isAcousticEchoCancelerSupported(){
        return WebRtcAudioEffects.isAcousticEchoCancelerSupported();
    }

    /**
     * Pass-through to WebRtcAudioEffects' check on whether the device's echo canceller is excluded
     * by UUID.
     */
    public static boolean isAcousticEchoCancelerExcludedByUUID(){
        return WebRtcAudioEffects.isAcousticEchoCancelerExcludedByUUID();
    }
}
