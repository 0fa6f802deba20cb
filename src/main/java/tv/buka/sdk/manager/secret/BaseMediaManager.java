package tv.buka.sdk.manager.secret;

import java.nio.ByteBuffer;

import tv.buka.sdk.listener.MediaListener;
import tv.buka.sdk.manager.Manager;

/**
 * Each engine callback is passed to every registered listener in list order, on the engine's
 * calling thread. An exception thrown by one listener stops delivery to the listeners after it.
 */
public class BaseMediaManager extends Manager<MediaListener>{
	/**
	 * 本地音视频YUV数据
	 * @param data 数据
	 * @param len 数据长度
	 * @param streamid 视频流ID
	 * @param width 视频宽
	 * @param height 视频高
	 */
	protected void onOutAveLocalYuv(byte[] data, int len, int streamid, int width, int height) {
		// Every listener gets the same array instance. A change made by one listener is seen by
		// the listeners called after it.
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).outAveLocalYuv(data,len,streamid,width,height);
		}
	}
	/**
	 * 远端的音视频YUV数据
	 * @param data 数据
	 * @param len 数据长度
	 * @param streamid 视频流ID
	 * @param width 视频宽
	 * @param height 视频高
	 */
	protected void onOutAveRemoteYuv(byte[] data, int len, int streamid, int width, int height) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).outAveRemoteYuv(data,len,streamid,width,height);
		}
	}
	/**
	 * 本地说话音频平均音量和当前音量
	 * @param level 当前音量
	 * @param len 平均音量
	 */
	protected void onOutAveLocalPcm(int level, int len) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).outAveLocalPcm(level,len);
		}
	}
	/**
	 * 远端说话音频平均音量和当前音量
	 * @param level 当前音量
	 * @param len 平均音量
	 */
	protected void onOutAveRemotePcm(int level, int len) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).outAveRemotePcm(level,len);
		}
	}
	/**
	 * 本地上传下载带宽
	 * @param send_bandwidth 本地上传带宽
	 * @param recv_bandwidth 本地下载带宽
	 */
	protected void onOutAveBandwidth(long send_bandwidth, long recv_bandwidth) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).outAveBandwidth(send_bandwidth,recv_bandwidth);
		}
	}
	/**
	 * 视频流码率值
	 * @param streamid 视频流ID
	 * @param recv_bandwidth 视频码率值
	 */
	protected void onOutAveStreamBandwidth(long streamid, long recv_bandwidth) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).outAveStreamBandwidth(streamid,recv_bandwidth);
		}
	}
	/**
	 * 音视频引擎通知消息
	 * @param level 消息级别
	 * @param error_code 错误代码
	 * @param error_log 消息内容
	 * @param log_len 消息内容长度
	 */
	protected void onOutAveAlarmLog( int level,int error_code, String error_log, int log_len) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).outAveAlarmLog(level,error_code,error_log,log_len);
		}
	}
	/**
	 * 查询丢包情况
	 * @param streamId 视频流ID
	 * @param  cumulative_lost 实际丢包
	 * @param  fraction_lost 丢包百分比 0~255 0:没有丢包 255:全部丢包
	 * @param  jitter 延迟
	 * @param  upload true:查询上传丢包 false:查询下载丢包
	 */
	protected void onRtcpStatus(int streamId, int cumulative_lost,int fraction_lost,int jitter,boolean upload) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onRtcpStatus(streamId,cumulative_lost,fraction_lost,jitter,upload);
		}
	}
	/**
	 * 远端说话人的音量大小
	 * @param streamId 视频流ID
	 * @param level 说话人的音量大小
	 */
	protected void onRemoteVolumeLevel(int streamId, int level) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onRemoteVolumeLevel(streamId,level);
		}
	}
	/**
	 * 远端PCM回调
	 * @param channels 声道数
	 * @param sampleRate 采样率
	 * @param byteBuffer 远端PCM数据
	 */
	protected void onRemotePcm(int channels, int sampleRate, ByteBuffer byteBuffer, int sizeInBytes) {
		// Every listener gets the same buffer. A relative get() in one listener moves the position
		// that the next listener starts reading from.
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onRemotePcm(channels,sampleRate,byteBuffer,sizeInBytes);
		}
	}
	/**
	 * 本地PCM回调
	 * @param channels 声道数
	 * @param sampleRate 采样率
	 * @param byteBuffer 本地PCM数据
	 */
	protected void onLocalPcm(int channels, int sampleRate, ByteBuffer byteBuffer, int sizeInBytes) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onLocalPcm(channels,sampleRate,byteBuffer,sizeInBytes);
		}
	}
	/**
	 * 本地PCM回调
	 * @param channels 声道数
	 * @param sampleRate 采样率
	 * @param byteBuffer 本地PCM数据
	 */
	protected void onLocalPcm(int channels, int sampleRate, byte[] byteBuffer, int sizeInBytes) {
		// The byte[] overloads call the byte[] listener methods and the ByteBuffer overloads call
		// the ByteBuffer ones. Listeners are never converted between the two.
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onLocalPcm(channels,sampleRate,byteBuffer,sizeInBytes);
		}
	}
	
	/**
	 * 远端PCM回调
	 * @param channels 声道数
	 * @param sampleRate 采样率
	 * @param byteBuffer 远端PCM数据
	 */
	protected void onRemotePcm(int channels, int sampleRate, byte[] byteBuffer, int sizeInBytes) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onRemotePcm(channels,sampleRate,byteBuffer,sizeInBytes);
		}
	}
	/**
	 * 日志
	 * @param level 日志级别
	 * @param error_code 错误代码
	 * @param error_log 日志内容
	 * @param log_len 日志内容长度
	 */
	protected void onTraceLog(int level, int error_code, String error_log, int log_len) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onTraceLog(level,error_code,error_log,log_len);
		}
	}

}
