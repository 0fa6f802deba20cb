/*
 * Java entry point to a native media engine. A static initializer loads the solvono-android
 * library, and the single instance from getInstance exposes native methods. They cover codecs,
 * devices, capture, preview, rendering, stream publish and play, RTSP or file-backed capture, and
 * UDP recording. The class keeps no state beyond the singleton; all work happens in the library.
 * Codec and camera details cross the boundary as AudioCodecInst, VideoCodecInst and CameraDesc
 * objects, stream starts return a StreamStatus, and IAveObserver objects go to the stream starts.
 */
package com.solvono;

import android.content.Context;
import android.view.SurfaceView;

public class SolvoNo {
	private final static String TAG = "SolvoNo";
	
	static {
		// Runs once during class initialisation, before any native method can be called. If the
		// library cannot be found, an UnsatisfiedLinkError is thrown and the class fails to
		// initialise.
		System.loadLibrary("solvono-android");
	}
	
	private static SolvoNo mSolvoNo = null;
	
	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private SolvoNo(){}
	
	/**
	 * @fn getInstance
	 * @brief 获取AVEngine单例
	 * @return 返回AVEngine实例
	 */
	public synchronized static SolvoNo getInstance(){
		// Synchronized on the class, so concurrent first calls still create exactly one instance,
		// and every later call returns that same object.
		if(mSolvoNo == null){
			mSolvoNo = new SolvoNo();
		}
		return mSolvoNo;
	}
	
	/**
	 * ordinal() follows declaration order, for example QUIET_EARPIECE_OR_HEADSET is 0 and
	 * SPEAKERPHONE is 3. Reordering or inserting constants changes any mapping that relies on
	 * ordinals.
	 */
	public enum AecmModes
    {
       QUIET_EARPIECE_OR_HEADSET,
       EARPIECE,
       LOUD_EARPIECE, 
       SPEAKERPHONE,
       LOUD_SPEAKERPHONE
    };
    
    public enum AgcModes
    {
       UNCHANGED,
       DEFAULT,
       ADAPTIVE_ANALOG,
       ADAPTIVE_DIGITAL,
       FIXED_DIGITAL
    };

    /**
     * NsModes and EcModes share the prefix UNCHANGED (ordinal 0) and DEFAULT (ordinal 1), as does
     * AgcModes.
     */
    public enum NsModes
    {
       UNCHANGED,
       DEFAULT,
       CONFERENCE,
       LOW_SUPPRESSION,
       MODERATE_SUPPRESSION,
       HIGH_SUPPRESSION,
       VERY_HIGH_SUPPRESSION,
    };

    public enum EcModes
    {
       UNCHANGED,
       DEFAULT,
       CONFERENCE,
       AEC,
       AECM,
    };
    
    public native void register(Context context);
    public native void unRegister(); 
    
    public native int AveCreate();
    public native int AveCreateEx();
    public native int AveDestroy();

    public native int AveGetAudioNumOfCodecs();
    /**
     * Returns an object built on the native side rather than a status code.
     */
    public native AudioCodecInst AveGetAudioCodec(int index); 

    public native int AveGetNumOfRecordingDevices();
    public native int AveGetRecordingDeviceName(int index,String device_name,String unique_device_name);
    
    public native int AveGetNumOfPlayoutDevices();
    public native int AveGetPlayoutDeviceName(int index,String device_name,String unique_device_name);

    public native int AveSetAudioSendCodec(int index,int channel);
    public native AudioCodecInst AveGetAudioSendCodec(int channel);

    public native int AveStartAudioReceive(int channel);
    public native int AveStopAudioReceive(int channel);
    public native int AveStartAudioPlayout(int channel);
    public native int AveStopAudioPlayout(int channel);
    public native int AveStartAudioSend(int channel);
    public native int AveStopAudioSend(int channel);
    
    public native int AveSetInputMute(int channel,boolean enable);
    
    public native int AveSetRecordingDevice(int index,int mode);
    public native int AveSetPlayoutDevice(int index);
    
    public native int AveSetSpeakerVolume(int volume);
    
    //AVE
    public native String AveGetVersion();
    
    //VCapDevice
    public native int AveNumberOfCaptureDevices();
    public native CameraDesc AveGetCaptureDevice(int index);
    public native int AveAllocateCaptureDevice(CameraDesc desc);
    public native int AveReleaseCaptureDevice(int index);
    
    //VCodec
	public native int AveGetVideoNumberOfCodecs();
    public native VideoCodecInst AveGetVideoCodec(int index);
    public native int AveSetVideoReceiveCodec(int channel,int index,VideoCodecInst video_codec_inst);
    public native int AveSetVideoSendCodec(int channel,int index,VideoCodecInst video_codec_inst);
    
  //VCap
    
    public native int AveStartCapture(int index);

    public native int AveStartVideoReceive(int channel);
    public native int AveStartVideoSend(int channel);
    public native int AveStopVideoSend(int channel);
    public native int AveStopVideoReceive(int channel);
    
    /**
     * jcanvas is typed Object, so any reference compiles; the native side decides what it accepts.
     */
    public native int AveStartPreviewVideo(int captureId,int videoViewType,Object jcanvas);
    public native int AveStartPreviewVideoEx(int captureId,int videoViewType,Object bmpStub,Object jcanvas);
    
    public native int AveStopPreviewVideo(int captureId,int videoViewType);
    
    public native int AveStartRendererVideo(int channel,Object jcanvas);
    /**
     * Unlike AveStartRendererVideo, this variant takes a typed SurfaceView as its drawing target.
     */
    public native int AveStartRendererVideoEx(int channel,Object bmpStub, SurfaceView sfv);
    public native int AveStopRendererVideo(int channel,Object jcanvas);
    
    public native int AveSetLoudspeakerStatus(boolean enable);
    public native boolean AveGetLoudspeakerStatus();
       
    public native int AveSetRotateCapturedFrames(int cap_id,int rotate_type);
    
//////////////Send or Publish ///////////////
   
    public native int AveConnectCaptureDevice(int cap_id,int channel);

    /**
     * Returns a StreamStatus rather than a bare int. Its return_value carries the result, and its
     * id fields, such as publish_stream_id and capture_id, describe the started stream.
     */
    public native StreamStatus AveStartPublishStream(int channel,long user_id,long session_id,int audio_codec_type,int video_codec_type,int width,int height,
    		int fps,int max_bitrate,String rtmp_name,int mix_type,IAveObserver native_observer);
    
    public native int AveRePublish(int publish_id,long user_id,long session_id,String rtmp_name,int mix_type);
    
    public native int AveStopPublishStream(int channel,int publish_id,long user_id,long session_id);
    
/////////////play or receiver///////////////
    
    public native StreamStatus AveStartPlayStream(int channel,long user_id,long session_id,long publisher_id,long peers_id,int audio_codec_type,int video_codec_type,int width,int height,
    	    int fps,int max_bitrate,String rtmp_name,int mix_type,IAveObserver native_observer);
    
    public native int AveRePlay(int pull_id,long user_id,long session_id,String rtmp_name,int rtsp_protocol);
    
    public native int AveStopPlayStream(int channel,int pull_id,long user_id,long session_id);
    
///////////////////RTSP or Fake Camera////////////////////////

    public native int AveConnectVideoStream(int channel,int cap_id); 
    
    public native int AveAllocateFakeCamera(int file_type,int picture_orientation);
    
    public native int AveConnectFakeCamere(int cap_id,int channel);
    
    public native int AveYUVResolution(int cap_id,int width,int height);

    public native int AveStartPreviewFakeVideo(int cap_id,int videoViewType,Object jcanvas);
    
    public native int AveStartRTSPCapture(int cap_id,int transtype,String sRtspUrl,String sRtspUserName,String sRtspPassWord,int nRTSPTimeOutInMs);
    
    public native int AveReleaseFakeCamera(int cap_id);
    
    public native int AveStopRTSPCapture(int cap_id);
    
    public native int AveStartFakeAudio(int play_mode, boolean loop);
    
    public native int AveStopFakeAudio(int play_id);
    
    public native int AveSetUserId(String user_id);
    
    /**
     * The only recording call here that returns a String instead of an int.
     */
    public native String AveStartUDPRecord(int cap_id,int channel,int rec_type);
    public native int AveStopUDPRecord(int cap_id,int channel,int rec_type);
    
    public native int AveStartUDPLive(int cap_id,int channel,int rec_type);
    public native int AveStopUDPLive(int cap_id,int channel,int rec_type);
    
    public native int AveStartVideoCapture(int cap_id,int transtype,Object jcanvas);
    public native int AveStopVideoCapture(int cap_id,int channel);
    
    /////////for video capture mix pcm/////////////////
    public native int AveEnableYUVToMix(int cap_id, boolean enable);
    public native int AveEnableRemotePCMToMix(int channel,boolean enable);

}
