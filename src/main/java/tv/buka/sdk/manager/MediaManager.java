/*
 * Wraps the SolvoNo audio/video engine as one shared session that publishes a local or IP camera
 * stream, plays remote streams, keeps the room's stream list and plays PCM audio through an
 * AudioTrack. Publishing and playing both check local state, fetch an id pair with an async GET,
 * then try each server in SpeedJNI.servers until the engine starts a stream. A started stream is
 * recorded in maps keyed by its Stream, and a publish is also announced with a POST; the stop
 * methods look streams up in those maps to tear them down. Engine events reach the class through
 * the mListener observer, which forwards disconnects to the listener list and RTSP PCM to
 * PlayAudio. The constructor must run before anything else, since it registers and creates the
 * engine and builds the audio track.
 */
package tv.buka.sdk.manager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceView;

import com.solvono.SolvoNo;
import com.solvono.IAveObserver;
import com.solvono.StreamStatus;
import com.solvono.VideoCodecInst;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.config.Url;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.block.StreamBlock;
import tv.buka.sdk.entity.setting.CameraConfig;
import tv.buka.sdk.entity.setting.IPCameraConfig;
import tv.buka.sdk.entity.setting.MediaConfig;
import tv.buka.sdk.jni.entity.Server;
import tv.buka.sdk.jni.speed.SpeedJNI;
import tv.buka.sdk.listener.MediaListener;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.StreamListener;
import tv.buka.sdk.options.AudioCodecType;
import tv.buka.sdk.options.VideoCodecType;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;

/**
 * 音视频管理类
 * @className MediaManager
 */
public class MediaManager extends Manager<MediaListener> implements NetWorkListener {

	/**
	 * The instance is built on the first getInstance call, through class initialization; the
	 * constructor reads the BukaSDK context and UserManager, so both must be ready by then.
	 */
	private static class LazyHolder {
		private static final MediaManager INSTANCE = new MediaManager();
	}
	
	private final String TAG = "MediaManager";
	
	public final static MediaManager getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	/**
	 * Marker value put into mPlayStreamSurface when a stream is played without a view, so the
	 * entry still exists but fails every instanceof SurfaceView check; getPlaySurfaceView turns it
	 * back into null.
	 */
	private class Null{}
	
	/**
	 * Tags sent with the create and delete POSTs; this class's own GB_requestDidSuccess does not
	 * read them.
	 */
	private final int TAG_REQUEST_CREATE		= 0x01;
	private final int TAG_REQUEST_DESTROYED		= 0x02;
	
	/**
	 * Room streams added by onStreamCreated and removed by onStreamDestroyed, matched on aid and
	 * vid through isSameStream; getStreamList hands out this same list object.
	 */
	private ArrayList<Stream> mStreamList;
	
	/**
	 * The three publish maps share one Stream key: they are filled together when a publish
	 * succeeds and emptied together in stopPublish, and isPublish only looks at the size of the
	 * surface map.
	 */
	private Map<Stream,SurfaceView> mPublishStreamSurface;
	private Map<Stream,StreamStatus> mPublishStreamStatus;
	private Map<Stream, StreamBlock> mPublishStreamBlock;
	/**
	 * Holds a SurfaceView or a Null marker per played stream, while mPlayStreamStatus holds the
	 * engine status whose play_video_type records which halves (1 audio, 2 video, 3 both) are
	 * playing now.
	 */
	private Map<Stream,Object> mPlayStreamSurface;
	private Map<Stream,StreamStatus> mPlayStreamStatus;
	
	/**
	 * The engine is registered with the context before AveCreate and is given the user id after
	 * it; the speakerphone is turned on, and AveAudioPlay builds an 8000 Hz mono 16-bit track that
	 * startPlay later starts.
	 */
	public MediaManager() {
		mStreamList 			= new ArrayList<Stream>();
		mPublishStreamSurface 	= new HashMap<Stream,SurfaceView>();
		mPublishStreamStatus 	= new HashMap<Stream,StreamStatus>();
		mPublishStreamBlock		= new HashMap<Stream, StreamBlock>();
		mPlayStreamSurface 		= new HashMap<Stream,Object>();
		mPlayStreamStatus 		= new HashMap<Stream,StreamStatus>();
		
		SolvoNo.getInstance().register(BukaSDK.getInstance().getContext());
		SolvoNo.getInstance().AveCreate();
		SolvoNo.getInstance().AveSetUserId(String.valueOf(UserManager.getInstance().getUserId()));
		AudioManager audioManager = (AudioManager)BukaSDK.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);  
		audioManager.setSpeakerphoneOn(true);
		AveAudioPlay(8000, 1, 16);
	}
	
	/**
	 * 是否发布
	 * @return
	 */
	public boolean isPublish() {
		// The start methods refuse while this is true, so through them at most one publish exists
		// at a time.
		if ( mPublishStreamSurface.size() > 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * 指定流是否发布
	 * @param stream
	 * @return
	 */
	public boolean isPublish(Stream stream) {
        // Plain HashMap lookup, so it depends on Stream's equals and hashCode, not on the aid/vid
        // test in isSameStream.
        return mPublishStreamSurface.containsKey(stream);
	}
	/**
	 * 开始发布音频视频到流服务器(IP摄像头)，同一时间只能有的一个流发布
	 * @param surfaceView 显示视频的surfaceView
	 * @param liveCameraConfig 直播摄像头配置信息
	 * @param previewCameraConfig 预览摄像头配置信息
	 * @param mediaConfig 音视频配置信息
	 * @param streamType 流类型
	 * @param streamListener 流相关的回调函数
	 * 
	 * */
	public void startPublishWithIPCamera(final SurfaceView surfaceView,IPCameraConfig liveCameraConfig,IPCameraConfig previewCameraConfig, MediaConfig mediaConfig,final int streamType,final StreamListener streamListener) {
		// The lock covers only the checks and the launch of the request; the server reply is
		// handled later in the listener, outside this block.
		synchronized (this) {
			if ( liveCameraConfig == null || !liveCameraConfig.check() ) {
				Log.e(TAG, "摄像头参数错误");
				return;
			} 
			if ( previewCameraConfig == null || !previewCameraConfig.check() ) {
				Log.e(TAG, "摄像头参数错误");
				return;
			} 
			// A default MediaConfig is created here and still has to pass check() below.
			if ( mediaConfig == null ) {//使用默认媒体配置
				mediaConfig = new MediaConfig();
			} 
			if ( mediaConfig != null && !mediaConfig.check() ) {
				Log.e(TAG, "媒体配置错误");
				return;
			} 
			// These early returns only log; streamListener is not called for them.
			if ( isPublish() ) {
				Log.e(TAG,"已经在发布");
				return;
			}
			final MediaConfig _mediaConfig = mediaConfig;
			// The reply must report success and carry a JSON array whose element 0 is read as the
			// video id and element 1 as the audio id.
			NetWorkListener netWorkListener = new NetWorkListener() {
				public void GB_requestDidSuccess(String res, int tag) {
					Server server;
					if (ResponseUtils.isSuccessStr(res)) {
						JSONArray arr = ResponseUtils.getJSONArrayData(res);
						long vid = 0;
						long aid = 0;
						try {
							vid = arr.getLong(0);
							aid = arr.getLong(1);
						} catch (JSONException e) {
							Log.e(TAG,e.getMessage());
							streamListener.onStreamPublishError(surfaceView);
							return;
						}
						// Only an array of exactly two ids is accepted; anything longer falls
						// through to the error callback at the end.
						if (arr.length() == 2) {
							// Servers are tried in list order and the first one the engine accepts
							// returns from the method; an empty list or a failure on every server
							// reaches the error callback.
							for ( int i = 0; i < SpeedJNI.servers.size(); i++ ) {
								server = SpeedJNI.servers.get(i);
								// A fresh StreamBlock is built for each server because it records
								// that server's ip and the current time along with the user and
								// media settings.
								final StreamBlock streamBlock = new StreamBlock(ConnectManager.getInstance().getSessionId(), 
										 				  UserManager.getInstance().getUserId(), 
										 				  UserManager.getInstance().getLoginId(), 
										 				  UserManager.getInstance().getRole(), 
										 				  UserManager.getInstance().getUserNickname(), 
										 				  aid, 
										 				  vid, 
										 				  _mediaConfig.getWidth(), 
										 				  _mediaConfig.getHeight(), 
										 				  _mediaConfig.getStartBitrate(), 
										 				  _mediaConfig.getMaxBitrate(), 
										 				  _mediaConfig.getMinBitrate(), 
										 				  _mediaConfig.getTargetBitrate(), 
										 				  _mediaConfig.getMaxFramerate(), 
										 				  _mediaConfig.getAudioCodecType().getFlag(), 
										 				  _mediaConfig.getVideoCodecType().getFlag(), 
										 				  streamType,
										 				  3, 
										 				  server.getIp(), 
										 				  System.currentTimeMillis());
			            	 StreamStatus streamStatus;
			            	 // Media type 3 asks for audio and video together; mListener is the
			            	 // observer at call time and later receives disconnect and PCM events.
			            	 streamStatus = SolvoNo.getInstance().AveStartPublishStream(3,      //媒体类型
				            		 								 vid, 				    //视频流ID（自定义）
				            		 								 aid, 					//音频流ID（自定义）
				            		 								 2,     	//视频传输协议
				            		 								 _mediaConfig.getVideoCodecType().getCode(), //视频编码格式
				            		 								 _mediaConfig.getAudioCodecType().getCode(),  //音频编码格式
				            		 								 _mediaConfig.getMaxBitrate(),           	    //最大的码率
				            		 								 _mediaConfig.getWidth(),         //视频流的宽度像素
				            		 								 _mediaConfig.getHeight(),        //视频流的高度像素
				            		 								 server.getIp(),      //推流服务器ip地址
				            		 								 server.getPublishPort(),      //推流服务器Port端口
				            		 								 mListener);      //推流状态回调接口
			            	 // Marks the status so stopPublish releases the fake camera instead of
			            	 // stopping a device capture.
			            	 streamStatus.isIpCamera = true;
			            	 // A return value of -1 is a failed start: the half-opened stream is
			            	 // stopped with the same ids and the loop moves on to the next server.
			            	 if ( streamStatus.return_value == -1 ) {
			            		 SolvoNo.getInstance().AveStopPublishStream(streamStatus.publish_stream_id, 3, vid, aid);
			            	 } else {
				            	 // This Stream becomes the key in all three publish maps and is
				            	 // the object handed to onStreamPublishSuccess.
				            	 final Stream stream = streamBlock.bean();
				            	 // The fake camera is sized from the media config; its id is kept
				            	 // as capture_id, is linked to the publish stream next and is
				            	 // released by stopPublish.
				            	 streamStatus.capture_id = SolvoNo.getInstance().AveAllocateFakeCamera(_mediaConfig.getWidth(),_mediaConfig.getHeight());
				            	//注册流并将采集跟流关联
				     			SolvoNo.getInstance().AveConnectFakeCamere(streamStatus.capture_id,streamStatus.publish_stream_id);

				     			//设置视频像素
				     			SolvoNo.getInstance().AveYUVResolution(streamStatus.publish_stream_id,_mediaConfig.getWidth(),_mediaConfig.getHeight());

				     			//设置发送视频编码格式
				     			VideoCodecInst codec = streamToVideoCodecInst(stream);
				     			SolvoNo.getInstance().AveSetVideoSendCodec(
				         				streamStatus.publish_stream_id, //发布流ID
				         				_mediaConfig.getVideoCodecType().getCode(),//视频编码格式
				         				codec);

				         				//设置发送音频编码格式
				     			SolvoNo.getInstance().AveSetAudioSendCodec(streamStatus.publish_stream_id,
				     					_mediaConfig.getAudioCodecType().getCode());
				     			
				     			//开始视频预览
				     			SolvoNo.getInstance().AveStartPreviewFakeVideo(streamStatus.publish_stream_id,
				     					streamStatus.capture_id,surfaceView);
				     			SolvoNo.getInstance().AveStartAudioSend(streamStatus.publish_stream_id);           //开始音频发送
				     			SolvoNo.getInstance().AveStartVideoSend(streamStatus.publish_stream_id);           //开始视频发送
				     			SolvoNo.getInstance().AveStartFakeAudio(streamStatus.publish_stream_id,true);
				     			// RTSP capture takes the live config's flag and flag name, then
				     			// the preview URL, then the live URL, in that order.
				     			SolvoNo.getInstance().AveStartRTSPCapture(streamStatus.publish_stream_id,
				     					liveCameraConfig.getFlag(),liveCameraConfig.getFlagName(),previewCameraConfig.getUrl(),liveCameraConfig.getUrl(),0);
				     			// The ids are cast to int, so only their low 32 bits reach the UDP
				     			// start.
				     			SolvoNo.getInstance().AveStartUDPLive(3, (int)aid, (int)vid);                  //开始UDP传输
			            	   
			            	    // The stream is registered with the room under the id built by
			            	    // getStreamId; for aid 12 and vid 34 that is "12_34". The body is
			            	    // the block's tlv form, and the reply goes to this class's
			            	    // GB_requestDidSuccess.
			            	    HttpUtils.startPostAsyncRequest(Url.getInstance().createStream(ConnectManager.getInstance().getRoomId(),ConnectManager.getInstance().getSessionId(),getStreamId(aid, vid)), streamBlock.tlv('\u0014'), TAG_REQUEST_CREATE, MediaManager.this);
								  
			            	    // The maps are filled only after the engine has started every
			            	    // stage, so a stream is never reported as published before that
			            	    // point.
			            	    mPublishStreamSurface.put(stream, surfaceView);
							    mPublishStreamStatus.put(stream, streamStatus);
							    mPublishStreamBlock.put(stream, streamBlock);

				            	streamListener.onStreamPublishSuccess(stream,surfaceView);
			            	    return;
			            	 }
							}
			            	
						}

					}
					// Reached on a non-success reply, an array of the wrong length, or when no
					// server accepted the stream.
					streamListener.onStreamPublishError(surfaceView);
				}

				public void GB_requestDidFailed(int tag) {
					streamListener.onStreamPublishError(surfaceView);
				}
			};
			// Returns at once; success or failure reaches the caller only through streamListener.
			HttpUtils.startGetAsyncRequest(Url.getInstance().stream(2), 0, netWorkListener);
			return;
		}
	}
	/**
	 * 开始发布音频视频到流服务器
	 * @param surfaceView 显示视频的surfaceView
	 * @param cameraConfig 摄像头配置信息
	 * @param streamType 流类型
	 * @param streamListener 流相关的回调函数
	 */
	public void startPublishWithLocalCamera(SurfaceView surfaceView,CameraConfig cameraConfig,int streamType,StreamListener streamListener) {
		// A null media config makes the full overload use its defaults.
		startPublishWithLocalCamera(surfaceView, cameraConfig, null, streamType, streamListener);
	}
	
	/**
	 * 开始发布音频视频到流服务器
	 * @param surfaceView 显示视频的surfaceView
	 * @param cameraConfig 摄像头配置信息
	 * @param mediaConfig 音视频配置信息
	 * @param streamType 流类型
	 * @param streamListener 流相关的回调函数
	 */
	public void startPublishWithLocalCamera(final SurfaceView surfaceView, final CameraConfig cameraConfig, MediaConfig mediaConfig,final int streamType,final StreamListener streamListener) {
		synchronized (this) {
			// The device id must be below the engine's device count; with two cameras, ids 0 and 1
			// pass and 2 is rejected.
			if ( cameraConfig == null || 
				 !cameraConfig.check() || 
				 SolvoNo.getInstance().AveNumberOfCaptureDevices() <= cameraConfig.getDeviceId() ) {
				Log.e(TAG, "摄像头参数错误");
				return;
			} 
			if ( mediaConfig == null ) {//使用默认媒体配置
				mediaConfig = new MediaConfig();
			} 
			if ( mediaConfig != null && !mediaConfig.check() ) {
				Log.e(TAG, "媒体配置错误");
				return;
			} 
			if ( isPublish() ) {
				Log.e(TAG,"已经在发布");
				return;
			} 
			final MediaConfig _mediaConfig = mediaConfig;
			NetWorkListener netWorkListener = new NetWorkListener() {
				public void GB_requestDidSuccess(String res, int tag) {
					Server server;
					if (ResponseUtils.isSuccessStr(res)) {
						JSONArray arr = ResponseUtils.getJSONArrayData(res);
						long vid = 0;
						long aid = 0;
						try {
							vid = arr.getLong(0);
							aid = arr.getLong(1);
						} catch (JSONException e) {
							Log.e(TAG,e.getMessage());
							streamListener.onStreamPublishError(surfaceView);
							return;
						}
						if (arr.length() == 2) {
							// Same server loop as the IP-camera path: the first accepted server
							// wins, and a failed start is stopped before the next server is tried.
							for ( int i = 0; i < SpeedJNI.servers.size(); i++ ) {
								server = SpeedJNI.servers.get(i);
								final StreamBlock streamBlock = new StreamBlock(ConnectManager.getInstance().getSessionId(), 
										 				  UserManager.getInstance().getUserId(), 
										 				  UserManager.getInstance().getLoginId(), 
										 				  UserManager.getInstance().getRole(), 
										 				  UserManager.getInstance().getUserNickname(), 
										 				  aid, 
										 				  vid, 
										 				  _mediaConfig.getWidth(), 
										 				  _mediaConfig.getHeight(), 
										 				  _mediaConfig.getStartBitrate(), 
										 				  _mediaConfig.getMaxBitrate(), 
										 				  _mediaConfig.getMinBitrate(), 
										 				  _mediaConfig.getTargetBitrate(), 
										 				  _mediaConfig.getMaxFramerate(), 
										 				  _mediaConfig.getAudioCodecType().getFlag(), 
										 				  _mediaConfig.getVideoCodecType().getFlag(), 
										 				  streamType,
										 				  3, 
										 				  server.getIp(), 
										 				  System.currentTimeMillis());
			            	 StreamStatus streamStatus;
			            	 streamStatus = SolvoNo.getInstance().AveStartPublishStream(3,      //媒体类型
				            		 								 vid, 				    //视频流ID（自定义）
				            		 								 aid, 					//音频流ID（自定义）
				            		 								 2,     	//视频传输协议
				            		 								 _mediaConfig.getVideoCodecType().getCode(), //视频编码格式
				            		 								 _mediaConfig.getAudioCodecType().getCode(),  //音频编码格式
				            		 								 _mediaConfig.getMaxBitrate(),           	    //最大的码率
				            		 								 _mediaConfig.getWidth(),         //视频流的宽度像素
				            		 								 _mediaConfig.getHeight(),        //视频流的高度像素
				            		 								 server.getIp(),      //推流服务器ip地址
				            		 								 server.getPublishPort(),      //推流服务器Port端口
				            		 								 mListener);      //推流状态回调接口
			            	 // A return value of -1 stops this attempt and moves on to the next
			            	 // server.
			            	 if ( streamStatus.return_value == -1 ) {
			            		 SolvoNo.getInstance().AveStopPublishStream(streamStatus.publish_stream_id, 3, vid, aid);
			            	 } else {
				            	 final Stream stream = streamBlock.bean();
				            	 // set recording device
				     			SolvoNo.getInstance().AveSetRecordingDevice(0,2);

				     			//设置发送视频编码格式
				     			VideoCodecInst codec = streamToVideoCodecInst(stream);
				     			// The send codecs are set before the matching send starts: video
				     			// before capture and video send, audio before audio send.
				     			SolvoNo.getInstance().AveSetVideoSendCodec(
				         				streamStatus.publish_stream_id,   //发布流ID
				         				_mediaConfig.getVideoCodecType().getCode(),//视频编码格式
				         				codec);
				     			
				     			//开始采集摄像头
				     			streamStatus.capture_id = SolvoNo.getInstance().
					      				AveStartVideoCapture(streamStatus.publish_stream_id,  //发布流ID
					      				cameraConfig.getDeviceId(),      //摄像头ID
					      				surfaceView);
				     			SolvoNo.getInstance().AveStartVideoSend(streamStatus.publish_stream_id);           //开始视频发送
				     			
				         		//设置发送音频编码格式
				     			SolvoNo.getInstance().AveSetAudioSendCodec(streamStatus.publish_stream_id,
				     					_mediaConfig.getAudioCodecType().getCode());
				     			SolvoNo.getInstance().AveStartAudioSend(streamStatus.publish_stream_id);

				     			// The casts keep only the low 32 bits of each id.
				     			SolvoNo.getInstance().AveStartUDPLive(3, (int)aid, (int)vid);                  //开始UDP传输
			            	   
			            	    // Announces the new stream to the room under the "aid_vid" id;
			            	    // this class receives the reply.
			            	    HttpUtils.startPostAsyncRequest(Url.getInstance().createStream(ConnectManager.getInstance().getRoomId(),ConnectManager.getInstance().getSessionId(),getStreamId(aid, vid)), streamBlock.tlv('\u0014'), TAG_REQUEST_CREATE, MediaManager.this);
								  
			            	    // The maps are updated only once capture and both sends have been
			            	    // started.
			            	    mPublishStreamSurface.put(stream, surfaceView);
							    mPublishStreamStatus.put(stream, streamStatus);
							    mPublishStreamBlock.put(stream, streamBlock);
			            	   
			            	   streamListener.onStreamPublishSuccess(stream,surfaceView);
			            	    return;
			            	 }
							}
			            	
						}

					}
					streamListener.onStreamPublishError(surfaceView);
				}

				public void GB_requestDidFailed(int tag) {
					streamListener.onStreamPublishError(surfaceView);
				}
			};
			HttpUtils.startGetAsyncRequest(Url.getInstance().stream(2), 0, netWorkListener);
			return;
		}
	}

	/**
	 * Works only when exactly one stream is published; with zero or several it returns null and
	 * the caller must name the stream.
	 */
	public SurfaceView stopPublish() {
		if ( mPublishStreamSurface.size() == 1 ) {
			Iterator<Map.Entry<Stream, SurfaceView>> iter = mPublishStreamSurface.entrySet().iterator();
			return stopPublish(iter.next().getKey());
		} else {
			return null;
		}
	}
	
	/**
	 * 停止音视频上传服务器
	 * @return
	 */
	public SurfaceView stopPublish(Stream stream) {
		// The maps are cleared first, then sends stop, the capture is released (fake camera or
		// device), the engine stream and UDP stop, and a delete POST goes out under the same
		// "aid_vid" id. The old view is returned so the caller can detach it.
		synchronized (this) {
			if ( !isPublish(stream) ) {
				return null;
			}
			SurfaceView sv = mPublishStreamSurface.remove(stream);
			StreamStatus streamStatus = mPublishStreamStatus.remove(stream);
			StreamBlock streamBlock = mPublishStreamBlock.remove(stream);
			SolvoNo.getInstance().AveStopVideoSend(streamStatus.publish_stream_id);
			SolvoNo.getInstance().AveStopAudioSend(streamStatus.publish_stream_id);
			// IP-camera publishes own a fake camera, while local ones own a device capture, so
			// each is undone differently.
			if ( streamStatus.isIpCamera )
				SolvoNo.getInstance().AveReleaseFakeCamera(streamStatus.capture_id);
			else 
				SolvoNo.getInstance().AveStopVideoCapture(streamStatus.publish_stream_id,streamStatus.capture_id);
			SolvoNo.getInstance().AveStopPublishStream(streamStatus.publish_stream_id, stream.getVideoType(), stream.getVid(),stream.getAid());
			SolvoNo.getInstance().AveStopUDPLive(stream.getVideoType(), (int)stream.getAid(), (int)stream.getVid());
			HttpUtils.startPostAsyncRequest(Url.getInstance().deleteStream(ConnectManager.getInstance().getRoomId(),ConnectManager.getInstance().getSessionId(), getStreamId(stream.getAid(), stream.getVid())), streamBlock.tlv('\u0014'), TAG_REQUEST_DESTROYED, this);
			return sv;
		}
	}
	
	/**
	 * Same single-publish shortcut as stopPublish: with no publish or several it returns null.
	 */
	public SurfaceView changeLocalCamera( SurfaceView surfaceView,CameraConfig cameraConfig ) {
		if ( mPublishStreamSurface.size() == 1 ) {
			Iterator<Map.Entry<Stream, SurfaceView>> iter = mPublishStreamSurface.entrySet().iterator();
			return changeLocalCamera(surfaceView, cameraConfig, iter.next().getKey());
		} else {
			return null;
		}
	}	
	
	/**
	 * 切换摄像头 
	 * @param surfaceView 新的surfaceView
	 * @param cameraConfig 新的cameraConfig
	 * @param stream 切换摄像头的流
	 * @return 之前的surfaceView
	 */
	public SurfaceView changeLocalCamera( SurfaceView surfaceView,CameraConfig cameraConfig,Stream stream ) {
		// The old capture is stopped before a new one starts on the given device and view. The new
		// capture id is written into the same status object the map holds, so stopPublish releases
		// the new capture. Returns the previous view, or null when the stream is not published.
		if ( isPublish(stream) ) {
			StreamStatus ss = mPublishStreamStatus.get(stream);
			SolvoNo.getInstance().AveStopVideoCapture(ss.publish_stream_id, ss.capture_id);
			SurfaceView sv = mPublishStreamSurface.get(stream);
			mPublishStreamSurface.put(stream, surfaceView);
			ss.capture_id = SolvoNo.getInstance().AveStartVideoCapture(ss.publish_stream_id,cameraConfig.getDeviceId(),surfaceView);
			return sv;
		}
		return null;
	}

	/**
	 * 工厂方法，创建用于显示编解码的SurfaceView视图.
	 * @param context 
	 * @return
	 */
	public SurfaceView createSurfaceView(Context context) {
		return new SurfaceView(context);
	}
	
	/**
	 * 是否在播放
	 * @return
	 */
	public boolean isPlay() {
		// True when any stream has a view entry, whether that entry is a real view or the Null
		// marker.
		if ( mPlayStreamSurface.size() > 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * 指定的流是否在播放
	 * @param stream 指定的流
	 * @return
	 */
	public boolean isPlay(Stream stream) {
		// Answers whether the half this stream asks for is already playing. Status 3 covers every
		// stream type, status 2 covers stream types 2 and 3, and status 1 covers types 1 and 3. So
		// a status of 1 with a type-2 stream gives false and lets startPlay add the video.
		if ( !mPlayStreamStatus.containsKey(stream) ) {
			return false;
		} else {
			StreamStatus streamStatus = mPlayStreamStatus.get(stream);
			Log.e("jdoe", "isp:" + streamStatus.play_video_type);
			// 媒体类型：1 音频，2 视频，3 音视频
			if ( streamStatus.play_video_type == 3 ) {
				return true;
			} else if ( streamStatus.play_video_type == 2 && ( stream.getVideoType() == 2 || stream.getVideoType() ==  3  )) {
				return true;
			} else if ( streamStatus.play_video_type == 1 && ( stream.getVideoType() == 1 || stream.getVideoType() ==  3  )) {
				return true;
			} 
			return false;
		}
	}
	
	/**
	 * 播放指定流
	 * @param surfaceView 创建的展示视频的视图
	 * @param stream 要播放的流实体
	 * @param streamListener
	 */
	public void startPlay(final SurfaceView surfaceView,final Stream stream,final StreamListener streamListener) {
		// A stream already playing in the half it asks for is reported as a play error without any
		// request.
		if ( isPlay(stream) ) {
			streamListener.onStreamPlayError(surfaceView);
			return;
		}
		// The shared AudioTrack is started only when no stream is playing yet.
		if ( mPlayStreamStatus.size() == 0) {
			AveAudioStartPlay();
		}

		NetWorkListener netWorkListener = new NetWorkListener() {
			public void GB_requestDidSuccess(String res, int tag) {
				Server server;
				if (ResponseUtils.isSuccessStr(res)) {
					JSONArray arr = ResponseUtils.getJSONArrayData(res);
					// Ids are read as int here, while the publish paths read them as long.
					int vid = 0;
					int aid = 0;
					try {
						vid = arr.getInt(0);
						aid = arr.getInt(1);
					} catch (JSONException e) {
						Log.e(TAG,e.getMessage());
						streamListener.onStreamPlayError(surfaceView);
						return;
					}
					// Exactly two ids are required; other lengths end in the error callback.
					if (arr.length() == 2) {
						for ( int i = 0; i < SpeedJNI.servers.size(); i++ ) {
							server = SpeedJNI.servers.get(i);
							// An existing status under this key means one half is already playing,
							// so no new engine stream is opened and the new half is merged into
							// that status.
							StreamStatus streamStatus = mPlayStreamStatus.get(stream);
							
								if ( streamStatus == null ) {
									// Type 3 passes both fetched ids plus the stream's own vid and
									// aid; type 2 zeros every audio field and type 1 zeros every
									// video field.
									if ( stream.getVideoType() == 3 ) {
						            	 streamStatus = SolvoNo.getInstance().AveStartPlayStream(stream.getVideoType(),    //媒体类型
						            		 									 vid,                                  //视频流ID（自定义）
														                		 aid,                                   //音频流ID（自定义）
														                		 stream.getVid(),  						//视频主播ID
														                		 stream.getAid(),                      //音频主播ID
														                		 2,                      //视频传输协议
														                		 VideoCodecType.getTypeByFlag(stream.getVideoCodecCode()).getCode(),  //视频编码格式（自定义）
														                		 stream.getMaxBitrate(),                                  //最大码率
														                		 stream.getWidth(),                   //视频流的宽度像素
														                		 stream.getHeight(),                  //视频流的高度像素
														                		 AudioCodecType.getTypeByFlag(stream.getAudioCodecCode()).getCode(),  //音频编码格式（自定义）
														                		 server.getIp(),                    //播放服务器ip地址
														                		 server.getPlayPort(),                   //播放服务器port端口
																				 mListener);                        //播放状态回调接口
									     // The ids are kept on the status because stopPlay passes
									     // them to AveStopPlayStream.
									     streamStatus.play_aid = aid;
									     streamStatus.play_vid = vid;
									}
									if ( stream.getVideoType() == 2 ) {
						            	 streamStatus = SolvoNo.getInstance().AveStartPlayStream(stream.getVideoType(),
						            			 									 vid,                                //视频流ID（自定义）
																                		 0L,                                 //音频流ID（自定义）
																                		 stream.getVid(),  					//视频主播ID
																                		 0L,           
																                		 2,                     //视频传输协议
																                		 VideoCodecType.getTypeByFlag(stream.getVideoCodecCode()).getCode(),  //视频编码格式（自定义）
																                		 stream.getMaxBitrate(),                                 //最大码率
																                		 stream.getWidth(),                 //视频流的宽度像素
																                		 stream.getHeight(),                //视频流的高度像素
																                		 0,                      //音频编码格式（自定义）
																                		 server.getIp(),                   //播放服务器ip地址
																                		 server.getPlayPort(),                   //播放服务器port端口
																						 mListener);                       //播放状态回调接口
									     streamStatus.play_aid = 0;
									     streamStatus.play_vid = vid;
									}
									if ( stream.getVideoType() == 1 ) {
						            	 streamStatus = SolvoNo.getInstance().AveStartPlayStream(stream.getVideoType(),
								            					         		 0L,                                 //视频流ID（自定义）
								                		                 	 aid,                                //音频流ID（自定义）
								                		                 	 0L,                         //视频主播ID
								                		                 	 stream.getAid(),           		    //音频主播ID
								                		                 	 2,                     //视频传输协议
								                		                 	 0,                                 //视频编码格式（自定义）
								                		                 	 0,                                 //最大码率
								                		                 	 0,                                 //视频流的宽度像素
								                		                 	 0,                                 //视频流的高度像素
								                		                     AudioCodecType.getTypeByFlag(stream.getAudioCodecCode()).getCode(),  //音频编码格式（自定义）
								                		                     server.getIp(),                         //播放服务器ip地址
								                		                     server.getPlayPort(),                          //播放服务器port端口
								                				             mListener);                             //播放状态回调接口
									     streamStatus.play_vid = 0;
									     streamStatus.play_aid = aid;
									}
									// A newly opened engine stream records exactly the halves its
									// stream type asked for.
									streamStatus.play_video_type = stream.getVideoType();
								} else {
									// Merge case: the id for the requested half is filled in and
									// the status becomes 3. For example, audio playing (1)
									// followed by a video request sets play_vid and moves the
									// status to 3.
									if ( stream.getVideoType() == 1 ) {
										streamStatus.play_aid = aid;
									} 
									if ( stream.getVideoType() == 2 ) {
										streamStatus.play_vid = vid;
									}
									streamStatus.play_video_type = 3;
								}
							
			            	 // A -1 result stops the engine stream and tries the next server; in
			            	 // the merge case it is the existing status's result that is checked.
			            	 if ( streamStatus.return_value == -1 ) {
								 SolvoNo.getInstance().AveStopPlayStream(streamStatus.play_stream_id, stream.getVideoType(), vid, aid);
			            	 } else {
			            		 // Video half: the receive codec is set first, then the renderer
			            		 // is attached to the view, then receiving starts.
			            		 if ( stream.getVideoType() == 2 || stream.getVideoType() == 3 ) {
									VideoCodecInst codec = streamToVideoCodecInst(stream);
			        	     		 SolvoNo.getInstance().AveSetVideoReceiveCodec(streamStatus.play_stream_id,
														                     		VideoCodecType.getTypeByFlag(stream.getVideoCodecCode()).getCode(),
														                     		codec); 
			        	     		 SolvoNo.getInstance().AveStartRendererVideo(streamStatus.play_stream_id, surfaceView);
			        	     		 SolvoNo.getInstance().AveStartVideoReceive(streamStatus.play_stream_id);
								}
			            		 
								// Audio half: playout device 0 is selected, then receiving and
								// playout start for this stream.
								if ( stream.getVideoType() == 1 || stream.getVideoType() == 3 ) {
									SolvoNo.getInstance().AveSetPlayoutDevice(0);
									SolvoNo.getInstance().AveStartAudioReceive(streamStatus.play_stream_id);
									SolvoNo.getInstance().AveStartAudioPlayout(streamStatus.play_stream_id);
								}
								// A null view is stored as the Null marker so that
								// getPlaySurfaceView and the instanceof checks can tell it apart.
								mPlayStreamSurface.put(stream, surfaceView == null ? new Null() : surfaceView);
								mPlayStreamStatus.put(stream, streamStatus);
								streamListener.onStreamPlaySuccess(stream,surfaceView);
			            		 return;
			            	 }
						}
					}
				} 
				// Reached on a non-success reply, a wrong array length, or when every server
				// failed.
				streamListener.onStreamPlayError(surfaceView);
			}
			
			public void GB_requestDidFailed(int tag) {
				streamListener.onStreamPlayError(surfaceView);
			}
		};
        HttpUtils.startGetAsyncRequest(Url.getInstance().stream(2), 0, netWorkListener);
	}
	
	
	/**
	 * 更换视频发布的视图
	 * @param stream 发布流
	 * @param surfaceView 新的要显示的视图
	 */
	public void changePublishSurfaceView(Stream stream,SurfaceView surfaceView) { 
		// The status is read before the publish check, and nothing happens for a stream that is
		// not published. Preview is moved by stopping it on the current capture and starting it
		// again with the new view.
		StreamStatus streamStatus = mPublishStreamStatus.get(stream);
		if ( isPublish(stream) ) {
			SolvoNo.getInstance().AveStopPreviewVideo(streamStatus.publish_stream_id, streamStatus.capture_id);
			SolvoNo.getInstance().AveStartPreviewVideo(streamStatus.publish_stream_id,streamStatus.capture_id,surfaceView);
			mPublishStreamSurface.put(stream,surfaceView);
		}
	}
	
	/**
	 * 更换视频流的视图
	 * @param newSurfaceView 新的要显示的视图
	 * @param stream 流
	 */
	public void changePlaySurfaceView(SurfaceView newSurfaceView ,Stream stream ) {
		// Only entries holding a real SurfaceView are switched; a stream played with the Null
		// marker keeps it and gets no view this way.
		if (  isPlay(stream) ) {
			StreamStatus streamStatus = mPlayStreamStatus.get(stream);
			Object oldPlayObject = mPlayStreamSurface.get(stream);
			if ( oldPlayObject instanceof SurfaceView ) {
				SurfaceView oldSurfaceView = (SurfaceView) oldPlayObject;
				SolvoNo.getInstance().AveStopRendererVideo(streamStatus.play_stream_id, oldSurfaceView);
				SolvoNo.getInstance().AveStopRendererVideo(streamStatus.play_stream_id, oldSurfaceView);
				SolvoNo.getInstance().AveStartRendererVideo(streamStatus.play_stream_id, newSurfaceView);
				SolvoNo.getInstance().AveStartVideoReceive(streamStatus.play_stream_id);
				mPlayStreamSurface.put(stream,newSurfaceView);
			}
		}
	}
	
	/**
	 * 停止指定流的播放
	 * @param stream 要停止播放的流
	 * @return
	 */
	public SurfaceView stopPlay(final Stream stream) {
		// Each branch stops the half named by the stream's type and, when the other half is still
		// playing, only lowers play_video_type. For example, a status of 3 stopped with a type-1
		// stream stops audio, becomes 2, keeps both map entries and returns null.
		synchronized (this) {
			Log.e("jdoe", "Play?");
			if ( isPlay(stream) ) {
				Log.e("jdoe", "isPlay");
				SurfaceView sv;
				StreamStatus streamStatus = mPlayStreamStatus.get(stream);
				Log.e("jdoe", "play:" + streamStatus.play_video_type );
				// Audio-only stop never returns a view, because the view entry stays for any
				// remaining video.
				if ( stream.getVideoType() == 1) {
					SolvoNo.getInstance().AveStopAudioReceive(streamStatus.play_stream_id);
					SolvoNo.getInstance().AveStopAudioPlayout(streamStatus.play_stream_id);
					if ( streamStatus.play_video_type == 1 ) {
						SolvoNo.getInstance().AveStopPlayStream(streamStatus.play_stream_id, stream.getVideoType(),streamStatus.play_vid,streamStatus.play_aid);
						mPlayStreamStatus.remove(stream);
						mPlayStreamSurface.remove(stream);
					} else if ( streamStatus.play_video_type == 3 ) {
						streamStatus.play_video_type = 2;
					} 
					return null;
				} else if (stream.getVideoType() == 2) {
					Object obj = mPlayStreamSurface.remove(stream);
					sv = obj instanceof SurfaceView ? (SurfaceView)obj : null;
					SolvoNo.getInstance().AveStopRendererVideo(streamStatus.play_stream_id, sv);
					SolvoNo.getInstance().AveStopVideoReceive(streamStatus.play_stream_id);
					if ( streamStatus.play_video_type == 2 ) {
						SolvoNo.getInstance().AveStopPlayStream(streamStatus.play_stream_id, stream.getVideoType(),streamStatus.play_vid,streamStatus.play_aid);
						mPlayStreamStatus.remove(stream);
					} else if ( streamStatus.play_video_type == 3 ) {
						streamStatus.play_video_type = 1;
					} 
					return sv;
				} else if (stream.getVideoType() == 3) {
					SolvoNo.getInstance().AveStopAudioReceive(streamStatus.play_stream_id);
					SolvoNo.getInstance().AveStopAudioPlayout(streamStatus.play_stream_id);

					Object obj = mPlayStreamSurface.remove(stream);
					sv = obj instanceof SurfaceView ? (SurfaceView)obj : null;
					SolvoNo.getInstance().AveStopRendererVideo(streamStatus.play_stream_id, sv);
					SolvoNo.getInstance().AveStopVideoReceive(streamStatus.play_stream_id);

					SolvoNo.getInstance().AveStopPlayStream(streamStatus.play_stream_id, stream.getVideoType(),streamStatus.play_vid,streamStatus.play_aid);
					mPlayStreamStatus.remove(stream);
					return sv;
				} 
			}
			return null;
		}
	}
	
	/**
	 * Acts only when exactly one play entry exists; otherwise the caller must name the stream.
	 */
	public SurfaceView stopPlay() {
		if ( mPlayStreamSurface.size() == 1 ) {
			Iterator<Map.Entry<Stream, Object>> iter = mPlayStreamSurface.entrySet().iterator();
			return stopPlay(iter.next().getKey());
		} else {
			return null;
		}
	}

	/**
	 * 流创建方法.
	 * @param streamBlock 流数据
	 */
	public void onStreamCreated(StreamBlock streamBlock) {
		// Duplicates are detected by aid and vid, and a match keeps the existing list object,
		// which is what listeners receive. onStreamChanged fires even when nothing was added, and
		// always before onStreamCreated.
		boolean didAdd = false;
		Stream __stream = null;
		for ( int i = 0; i < mStreamList.size(); i++ ) {
			if ( isSameStream(streamBlock.bean(), mStreamList.get(i)) ) { 
				didAdd = true;
				__stream = mStreamList.get(i); 
				break;
			}
		}
		if ( !didAdd ) { 
			__stream = streamBlock.bean();
			mStreamList.add(__stream);
		}
		for ( int i = 0; i < mListenerList.size(); i++ ) {
			mListenerList.get(i).onStreamChanged();
		}
		for ( int i = 0; i < mListenerList.size(); i++ ) {
			mListenerList.get(i).onStreamCreated(__stream);
		}
	}
	
	/**
	 * 流删除方法.
	 * @param streamBlock 流数据
	 */
	public void onStreamDestroyed(StreamBlock streamBlock) {
		// Only the first match is removed. onStreamChanged fires only when something was removed,
		// but onStreamDestroyed always fires, with null when no match was found.
		boolean change = false;
		Stream __stream = null;
		for ( int i = 0; i < mStreamList.size(); i++ ) {
			if ( isSameStream(streamBlock.bean(), mStreamList.get(i)) ) { 
				__stream = mStreamList.remove(i);
				change = true;
				break;
			}
		}
		if ( change ) {
			for ( int i = 0; i < mListenerList.size(); i++ ) {
				mListenerList.get(i).onStreamChanged();
			}
		}
		for ( int i = 0; i < mListenerList.size(); i++ ) {
			mListenerList.get(i).onStreamDestroyed(__stream);
		}
	}
	
	/**
	 * 播放端断开流的回调
	 * @param vid 视频流id
	 * @param aid 音频流id
	 */
	public void onPlayDisconnet(long vid,long aid) {
		// Called from the engine observer; finds the stream by both ids and passes null to
		// listeners when the stream is not in the list.
		Stream __stream = null;
		for ( int i = 0; i < mStreamList.size(); i++ ) {
			if ( mStreamList.get(i).getAid() == aid && mStreamList.get(i).getVid() == vid ) { 
				__stream = mStreamList.get(i);
				break;
			}
		}
		for ( int i = 0; i < mListenerList.size(); i++ ) {
			mListenerList.get(i).onPlayDisconnet(__stream);
		}
	}
	
	/**
	 * 发布端断开流的回调
	 * @param vid 视频流id
	 * @param aid 音频流id
	 */
	public void onPublishDisconnet(long vid,long aid) {
		// Same lookup as onPlayDisconnet, but listeners receive onPublishDisconnet.
		Stream __stream = null;
		for ( int i = 0; i < mStreamList.size(); i++ ) {
			if ( mStreamList.get(i).getAid() == aid && mStreamList.get(i).getVid() == vid ) { 
				__stream = mStreamList.get(i);
				break;
			}
		}
		for ( int i = 0; i < mListenerList.size(); i++ ) {
			mListenerList.get(i).onPublishDisconnet(__stream);
		}
	}
	
	/**
	 * 获取流的列表 
	 */
	public List<Stream> getStreamList() {
		// Returns the live list itself, so later create and destroy events show up in what the
		// caller holds.
		return mStreamList;
	}
	
	public void onStreamChanged() {
		for ( int i = 0; i < mListenerList.size(); i++ ) {
			mListenerList.get(i).onStreamChanged();
		}
	}
	
	/**
	 * 清除流列表 
	 */
	public void clearStreamList() {
		// Listeners hear onStreamChanged only, with no onStreamDestroyed per removed stream.
		mStreamList.clear();
		for ( int i = 0; i < mListenerList.size(); i++ ) {
			mListenerList.get(i).onStreamChanged();
		}
	}
	
	/**
	 * 摄像头数量 
	 * @return
	 */
	public int numberOfCaptureDevices() {
		return SolvoNo.getInstance().AveNumberOfCaptureDevices();
	}
	
	
	/**
	 * 设置麦克风静音开关 
	 * @param isMute 是否静音 (true 静音)
	 */
	public void setInputMuted(boolean isMute) {  
		// The microphone is muted per published stream, using the publish stream ids of every
		// entry in mPublishStreamStatus.
		if ( isPublish() ) {
			Iterator<Map.Entry<Stream, StreamStatus>> iter = mPublishStreamStatus.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry<Stream, StreamStatus> entry = iter.next();
			    StreamStatus streamStatus = entry.getValue();
				SolvoNo.getInstance().AveSetInputMute(streamStatus.publish_stream_id, isMute);
			}
		} 
	}
	
	/**
	 * 设置扬声器开关
	 * @param isLoudspeaker 扬声器开关
	 * @param context 控件上下文context
	 */
	public void setLoudspeakerStatus( boolean isLoudspeaker,Context context ) { 
		SolvoNo.getInstance().AveSetLoudspeakerStatus(isLoudspeaker);
		
	}
	
	public void setSpeakerVolume(int volume,Context context) {
		SolvoNo.getInstance().AveSetSpeakerVolume(volume);
	}
	
	public void enableYUVToMix(Stream stream,boolean enable,Context context) {
	    StreamStatus streamStatus = mPlayStreamStatus.get(stream);
		SolvoNo.getInstance().AveEnableYUVToMix(streamStatus.publish_stream_id, enable);
	}
	
	/**
	 * 判断两个流是否相等.
	 * @param a
	 * @param b
	 */
	public boolean isSameStream(Stream a,Stream b) {
		// Streams match on aid and vid alone, and two nulls count as equal; aid 5 with vid 7
		// against aid 5 with vid 8 gives false.
		if ( a == null && b == null ) return true;
		if ( a == null || b == null ) return false;
		if ( a.getAid() == b.getAid() && a.getVid() == b.getVid() ) return true;
		return false;
	}
	
	public SurfaceView getPlaySurfaceView(Stream stream) {
		// A Null marker maps to null, and an absent key also gives null, because get returns null
		// and the cast of null succeeds.
		Object obj = mPlayStreamSurface.get(stream);
		return obj instanceof Null ? null : (SurfaceView)obj;
	}
	
	private VideoCodecInst streamToVideoCodecInst(Stream stream) {
		// Copies the size, bitrate and frame rate fields from the stream; plName comes from the
		// VideoCodecType whose flag the stream stores. Used for both the send and the receive
		// codec.
		VideoCodecInst vci = new VideoCodecInst();
		vci.width = stream.getWidth();
		vci.height = stream.getHeight();
		vci.maxBitrate = stream.getMaxBitrate();
		vci.minBitrate = stream.getMinBitrate();
		vci.targetBitrate = stream.getTargetBitrate();
		vci.startBitrate = stream.getStartBitrate();
		vci.plName = VideoCodecType.getTypeByFlag(stream.getVideoCodecCode()).getName();
		vci.maxFramerate = stream.getMaxFramerate();
		return vci;
	}
	
	private String getStreamId(long aid,long vid) {
		// Builds the room-side stream id with aid first; aid 3 and vid 9 give "3_9".
		return aid + "_" + vid;
	}

	/**
	 * Receives the create and delete POST replies; failures are ignored.
	 */
	@Override
	public void GB_requestDidFailed(int tag) {}

	@Override
	public void GB_requestDidSuccess(String res, int tag) {
		// The success check's result is discarded, so a rejected create or delete has no effect
		// here.
		ResponseUtils.isSuccessStr(res);
	}
	
	/**
	 * For each played stream with a real view and a video half, rendering is detached from the
	 * view; receiving and the map entries are left as they are.
	 */
	public void applicationWillResignActive() {
		if ( isPlay() ) {
			for ( Stream stream : mPlayStreamSurface.keySet() ) {
				Object obj = mPlayStreamSurface.get(stream);
				obj = obj == null ? new Null() : obj;
				StreamStatus streamStatus = mPlayStreamStatus.get(stream);
				if ( obj instanceof SurfaceView ) {
					if ( stream.getVideoType() == 2 || stream.getVideoType() == 3 ) {
						SolvoNo.getInstance().AveStopRendererVideo(streamStatus.play_stream_id, (SurfaceView)obj);
					}
				}
			}
		}
	}
	
	/**
	 * Each played video gets a new SurfaceView, which the listener receives before the map is
	 * updated and rendering restarts on it. Replacing the value of an existing key during keySet
	 * iteration is not a structural change to the HashMap, so the loop continues normally.
	 */
	public void applicationDidBecomeActive(StreamListener listener) {
		if ( isPlay() ) {
			for ( Stream stream : mPlayStreamSurface.keySet() ) {
				Object obj = mPlayStreamSurface.get(stream);
				obj = obj == null ? new Null() : obj;
				StreamStatus streamStatus = mPlayStreamStatus.get(stream);
				if ( obj instanceof SurfaceView ) {
					if ( stream.getVideoType() == 2 || stream.getVideoType() == 3 ) {
						SurfaceView newSurfaceView = createSurfaceView(BukaSDK.getInstance().getContext());
						listener.onStreamPlaySuccess(stream, newSurfaceView);
						mPlayStreamSurface.put(stream, newSurfaceView);
						SolvoNo.getInstance().AveStartRendererVideo(streamStatus.play_stream_id, newSurfaceView);
					}
				}
			}
		}
	}
	
	/**
	 * Start calls read this field when they run, so a new observer only applies to streams started
	 * afterwards; the default observer's forwarding to the disconnect handlers is lost for those
	 * streams.
	 */
	public void setAveObserverListener(IAveObserver mListener)
	{
		this.mListener = mListener;
	}
	
	/**
	 * The default observer forwards publish and play disconnects to the handlers above and RTSP
	 * PCM to PlayAudio; the remaining callbacks do nothing.
	 */
	private IAveObserver mListener = new IAveObserver() {
		
		@Override
		public void OutAveLocalPcm(byte[] data, int len) {
		}
		
		/**
		 * 推流超时
		 */
		public void OnTimeOut() {
		}
		
		@Override
		public void OnRTSPPCM(byte[] data, int len) {
		
			// The return value of PlayAudio is dropped here.
			PlayAudio(data, len);
		}
		
		@Override
		public void OnAveRTSPDisconnetEvent(int streamid, int status) {
		}
		
		@Override
		public void OnAvePublishDisconnetEvent(int nMediaType, long nVideoStreamId,
				long nAudioStreamId) {
			onPublishDisconnet(nVideoStreamId, nAudioStreamId);
		}
		
		@Override
		public void OnAvePlayDisconnetEvent(int nMediaType, long nVideoStreamId,
				long nAudioStreamId) {
			onPlayDisconnet(nVideoStreamId, nAudioStreamId);
		}
	};
	 /**
	  * play the audio	
	  */
		private ByteBuffer _playBuffer;
		/**
		 * _bufferedPlaySamples estimates the samples written but not yet played, and _playPosition
		 * is the playback head seen at the last write.
		 */
		private byte[] _tempBufPlay;
		private int _bufferedPlaySamples = 0;
		private int _playPosition = 0;
		private boolean _doPlayInit = true;

		/**
		 * Creates the track only for 1 or 2 channels at 8 or 16 bits; any other input leaves
		 * _trackplayer as it was, which is null at first, so PlayAudio then returns -2. It also
		 * creates the 5000-chunk fair queue that AudioPlay drains.
		 */
		public void AveAudioPlay(int nSamplesPerSec, int nChannels, int nBitsSample) 
		{
			_samplesPerSec = nSamplesPerSec;
			_channels = nChannels;
			_bitsPerSample = nBitsSample;
			_minbufsize = 0;
			_mPlayOffset = 0;
			
			m_run = true;
			if (nChannels == 1) {
				if (nBitsSample == 8) {
					_bufsize = AudioTrack.getMinBufferSize(nSamplesPerSec, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT);
					_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, nSamplesPerSec, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT, _bufsize, AudioTrack.MODE_STREAM);
					_minbufsize = _bufsize;
				} else if (nBitsSample == 16) {
					_bufsize = AudioTrack.getMinBufferSize(nSamplesPerSec, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
					_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, nSamplesPerSec, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, _bufsize, AudioTrack.MODE_STREAM);
					_minbufsize = _bufsize;
					
					// For mono 16-bit, the voice-call track is released and rebuilt on the music
					// stream, while _minbufsize keeps the size measured for the first track.
					_trackplayer.release();
					_bufsize = AudioTrack.getMinBufferSize(nSamplesPerSec, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					_trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, nSamplesPerSec, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, _bufsize, AudioTrack.MODE_STREAM);
				}
				// With mono at an unsupported bit depth _minbufsize is still 0 here, so _data is
				// empty.
				_data = new byte[_minbufsize];
			} else if (nChannels == 2) {
				if (nBitsSample == 8) {
					_bufsize = AudioTrack.getMinBufferSize(nSamplesPerSec, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
					_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, nSamplesPerSec, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, _bufsize, AudioTrack.MODE_STREAM);
					_minbufsize = _bufsize;
				} else if (nBitsSample == 16) {
					_bufsize = AudioTrack.getMinBufferSize(nSamplesPerSec, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
					_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, nSamplesPerSec, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, _bufsize, AudioTrack.MODE_STREAM);
					_minbufsize = _bufsize;
				}
				_data = new byte[_minbufsize];
			}
			streamDatain = new ArrayBlockingQueue<byte[]>(5000,
					true);
		}

		/**
		 * Returns -2 without a track, -1 on a short write, and otherwise the estimate of buffered
		 * samples. Bytes are halved into 16-bit mono samples. For example, writing 320 bytes adds
		 * 160, and a head moving from 1000 to 1100 removes 100, which leaves 60 more than before.
		 */
		public int PlayAudio(byte[] data, int len) {

			if (_trackplayer == null) {
				return -2;
			}
			
			if (_doPlayInit) {

				try {
					// The priority raise applies to whichever thread makes the first call,
					// normally the engine's callback thread, and any failure is ignored.
					Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				} catch (Exception e) {
				}

				_doPlayInit = false;
			}
			
			int written = 0;
			_tempBufPlay = data;
			written = _trackplayer.write(_tempBufPlay, 0, len);

			_bufferedPlaySamples += written >> 1;
			
			int pos = _trackplayer.getPlaybackHeadPosition();
			// A head lower than the last one seen means the driver reset or wrapped it, so
			// counting starts again from 0.
			if (pos < _playPosition) {  // wrap or reset by driver
				_playPosition = 0;  // should be zero
			}
			_bufferedPlaySamples -= (pos - _playPosition);
			_playPosition = pos;
			if (written != len) {
				return -1;
			}

			return _bufferedPlaySamples;
		}
		
		/**
		 * Only starts playback of the existing track; nothing happens if it has not been built or
		 * was destroyed.
		 */
		public void AveAudioStartPlay() 
		{
			if (_trackplayer != null) {
				_trackplayer.play();
			}
		}
		
		public void AveAudioPausePlay() 
		{		
			if (_trackplayer != null) {
				_trackplayer.pause();	
			}
		}
		
		int tt = 0;
		
		private  boolean  m_run;
		private int _samplesPerSec;
		private int _channels;
		private int _bitsPerSample;
		private int _bufsize;

	
		/**
		 * Writes straight to the track, bypassing PlayAudio's buffered-sample bookkeeping.
		 */
		public void AveAudioWrite(byte[] data, int len) {
			if (_trackplayer != null) {
				_trackplayer.write(data, 0, len);
			}
		}
		
		public void AveAudioStopPlay() 
		{
			if (_trackplayer != null) {
				_trackplayer.stop();
			}
		}
		
		/**
		 * After this, PlayAudio returns -2 and the start, pause and stop calls do nothing until
		 * AveAudioPlay builds a new track.
		 */
		public void AveAudioDestroy()
		{
			
			if (_trackplayer != null) {
				_trackplayer.release();
				_trackplayer = null;
			}
		}

        public void AudioPlay()
        {
        	
			// Playback starts once more than 3000 chunks are queued and stops taking when the
			// queue is empty. For example, 3001 queued chunks start the drain, which runs to 0,
			// and taking resumes only after the queue again exceeds 3000.
			new Thread(new Runnable() {//播放线程
				public void run() {
					AveAudioStartPlay();
					boolean start_play = false;
					int m_size = 0;
					while (m_run) {
						byte[] subData = null;
						try {
							m_size = MediaManager.this.streamDatain.size();
							if(MediaManager.this.streamDatain.size() > 3000 ){
								start_play = true;
							}
							if(MediaManager.this.streamDatain.size() < 1 ){
								start_play = false;
							}
							{
								if (start_play) {									
										// take is reached only when the queue held at least one
										// chunk at the size check, so with this thread as the only
										// consumer it does not wait.
										subData = MediaManager.this.streamDatain.take();
										if (subData.length > 0) {
											_trackplayer.write(subData, 0,
													subData.length);
										}
	
								}
								Log.v("qh", "11111111111111"+Integer.toString(m_size));
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}				

					}
					// The track is stopped when m_run goes false, but it is not released.
					AveAudioStopPlay();
				}

			}).start();
 
        }
				/**
				 * The track is shared by the AveAudio methods, PlayAudio and the drain thread; it
				 * is built in AveAudioPlay and released in AveAudioDestroy.
				 */
				private AudioTrack _trackplayer = null;
				private int _minbufsize;
				private int _mPlayOffset;
				private byte[] _data;
				/**
				 * Chunks of raw PCM waiting for the AudioPlay thread; the queue is created in
				 * AveAudioPlay.
				 */
				private ArrayBlockingQueue<byte[]> streamDatain; 
}
