package tv.buka.sdk.listener.manager;

import android.app.Activity;
import android.hardware.Camera;

import java.util.List;

import org.webrtc.SurfaceViewRenderer;

import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.listener.MediaListener;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * 媒体数据管理：音视频数据采集、发布、订阅、数据回调处理；日志回调处理
 */
public interface MediaManagerListener extends ManagerListener<MediaListener> {
    ///////////////////////////////////////////////////////////////////////////////
    //                              Start/Stop                                   //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 设置本地摄像头上墙
     */
    void onStart();

    /**
     * 设置本地摄像头下墙
     */
    void onStop();

    ///////////////////////////////////////////////////////////////////////////////
    //                              Send \ Recv                                  //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 创建发流，默认音频通道，无视频通道
     *
     * @param streamName 流名字，如果不设置则不能进行解流
     * @param receiptListener
     */
    void startPulish(String streamName, ReceiptListener<Stream> receiptListener);

    /**
     * 创建发流，有音频、视频通道
     *
     * @param streamName   流名字，如果不设置则不能进行解流
     * @param audio        是否开放音频通道
     * @param video        是否开发视频通道
     * @param receiptListener
     */
    void startPulish(int facing, boolean audio, boolean video, String streamName, ReceiptListener<Stream> receiptListener);

    /**
     * @param facing       0：后置摄像头；1：前置摄像头
     * @param width        视频宽度
     * @param height       视频高度
     * @param audio        是否开放音频通道
     * @param video        是否开发视频通道
     * @param streamName   流名字，如果不设置则不能进行解流
     * @param frameRate    流帧率,推荐30
     * @param startBitrate 推荐800000
     * @param minBitrate   推荐200000
     * @param maxBitrate   推荐800000
     * @param receiptListener
     */
    void startPulish(int facing, int width, int height, boolean audio, boolean video, String streamName, int frameRate,
                     int startBitrate, int minBitrate, int maxBitrate, ReceiptListener<Stream> receiptListener);

    /**
     * 停止发流
     *
     * @param receiptListener
     */
    void stopPublish(ReceiptListener<SurfaceViewRenderer> receiptListener);

    /**
     * 关闭远程流上墙；如果解本地流，则等同于stopPublish
     * @param pubUserId 远程流所属发布人UserId（仅支持本地UserId）
     * @param pubStreamId 远程流StreamId
     * @param receiptListener 回执
     */
    void stopPulish(long pubUserId, long pubStreamId, ReceiptListener<SurfaceViewRenderer> receiptListener);

    /**
     * 开启远程上墙：默认音频通道、视频通道
     * @param pubUserId 流所属用户id
     * @param pubStreamId 流streamId
     * @param receiptListener 回执（例如，人物开启失败）
     */
    void startPlay(long pubUserId, long pubStreamId, ReceiptListener<SurfaceViewRenderer> receiptListener);

    /**
     * 开启远程上墙：默认音频通道、视频通道
     * @param pubUserId pubUserId 流所属用户id
     * @param pubStreamId pubStreamId 流streamId
     * @param boolenAudio 是否接收音频
     * @param boolenVideo 是否接收视频
     * @param receiptListener 回执（例如，人物开启失败）
     */
    void startPlay(long pubUserId, long pubStreamId, boolean boolenAudio, boolean boolenVideo, ReceiptListener<SurfaceViewRenderer> receiptListener);

    /**
     * 关闭远程流上墙
     * @param pubUserId pubUserId 流所属用户id（仅支持本地UserId）
     * @param pubStreamId pubStreamId 流streamId
     * @param receiptListener receiptListener
     */
    void stopPlay(long pubUserId, long pubStreamId, ReceiptListener<SurfaceViewRenderer> receiptListener);

    /**
     * 播放流是否有存在
     *
     * @return 是否存在远程播放流
     */
    boolean isPlay();

    /**
     * 播放流是否有存在
     *
     * @param pubUserId 播放流对应的发流UserId
     * @param pubStreamId 播放流对应的发流StreamId
     * @return
     */
    boolean isPlay(long pubUserId, long pubStreamId);

    /**
     *  发送流是否有存在
     *
     * @return 是否存在发送流
     */
    boolean isPublish();

    /**
     * 该发流是否存在于本地
     * @return
     */
    boolean isPublish(long pubUserId, long pubStreamId);


    /**
     * 停止音频发布
     *
     * @param streamId
     */
    boolean stopAudioPublish(long streamId);


    /**
     * 开始音频发布
     *
     * @param streamId
     */
    boolean startAudioPublish(long streamId);


    /**
     * 停止视频发布
     *
     * @param streamId
     */
    boolean stopVideoPublish(long streamId);

    /**
     * 开始视频发布
     *
     * @param streamId
     */
    boolean startVideoPublish(long streamId);

    /**
     * 扬声器
     *
     * @param activity
     */
    void loudSpeaker(Activity activity);

    /**
     * 麦克风
     *
     * @param activity
     */
    void microSpeaker(Activity activity);

    /**
     * 摄像头切换
     *
     * @param streamId
     * @param facing
     */
    void switchCamera(long streamId, int facing);


    /**
     * 打点记录,用来创建视频关键帧，做流上云使用
     *
     * @param type             0 音频
     *                         1 视频
     * @param channelId        频道id,游戏频道：3
     * @param receiptListener
     */
    void markId(int type, String channelId, ReceiptListener<List<Long>> receiptListener);

    /**
     * @param volume 表示发送音量
     */
    void setMicVolume(int volume);

    /**
     * @param volume 表示接收音量
     */
    void setSpeakerVolume(int volume);

    /**
     * 静音
     *
     * @param mute 是否本地静音
     */
    void setInputMute(Stream stream, boolean mute);

    /**
     * 麦克风采集声音录制
     * @param shouldRecord
     */
    void setMediaShouldRecord(boolean shouldRecord);

    /**
     * 获取远程视频通道本地播放音量级别
     * @param streamId
     * @return
     */
    int GetSpeechInputLevel(long streamId);

    /**
     * 获取音频通道本地播放音量级别
     * @return
     */
    int GetSpeechInputLevel();

    /**
     * 根据StreamId获取本地发流
     * @param status
     * @return
     */
    Stream getStreamByStatus(Status status);

    /**
     * 新增隐私流UserId, Status信息
     *
     * @param userId
     * @param streamId
     */
    public void addPublishStatus(long userId, long streamId, ReceiptListener<String> receiptListener);

    /**
     * Takes no receipt listener and returns nothing, so the caller gets no confirmation that the
     * name was applied.
     */
    void setUserName(String userName);

    /**
     * Like setUserName, this gives the caller no result or receipt.
     */
    void setRoomName(String roomName);

    /**
     * 根据发布的流Id获取StreamId
     * @param streamId
     * @return
     */
    Stream getStreamByStreamId(int streamId);

    /**
     *  获取播放音量
     * @param streamId
     * @param max
     * @param receiptListener
     */
    int getSpeechOutputLevel(long streamId, long max, ReceiptListener<Object> receiptListener);

    /**
     * 获取当前设备支持的宽(竖屏设为高)，高对应的分辨率，格式：NV21
     * @param width 宽
     * @param height 高
     * @return YES：支持；NO：不支持
     */
    boolean isSupportedPreviewSizes(int width, int height, int format);

    /**
     * 获取支持的分辨率，通过数组
     */
    List<Camera.Size> getSupportedPreviewSizes(int format);
}
