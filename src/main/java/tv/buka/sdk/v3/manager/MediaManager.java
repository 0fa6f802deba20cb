/*
 * Manages this client's own outgoing media streams and the remote streams it plays, on top of the
 * native bkrtc_impl engine. Starting a publish or a play runs a chain of asynchronous steps: a
 * media-server lookup over HTTP, a request for two ids, a native stream opened on each candidate
 * server in turn until one accepts, then codec, capture or receive setup. A published stream is
 * announced as a "stream" status whose extend JSON carries a StatusInfoBean under KEY, and playing
 * reads that entry back to learn the remote codec, size and bitrate. Live streams are tracked in
 * publishMap and playMap under an "aid_vid" key, and the Handler built in the constructor drives
 * the timed rePulish and rePlay retry loops. onStop and onStart pause and resume camera capture
 * and video rendering through the isRun flag.
 */
package tv.buka.sdk.v3.manager;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.minerel.IAveObserver;
import com.minerel.StreamStatus;
import com.minerel.VideoCodecInst;
import com.minerel.bkrtc_impl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.BuKaCamera;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.config.AudioCodecType;
import tv.buka.sdk.config.Type;
import tv.buka.sdk.config.VideoCodecType;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.MediaManagerListener;
import tv.buka.sdk.listener.secret.SecretMediaManagerListener;
import tv.buka.sdk.manager.secret.BaseMediaManager;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.JsonUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.utils.ToolUtils;
import tv.buka.sdk.v3.config.Url;

/**
 * Implements both listener interfaces: the onSecret* methods near the end receive engine events
 * and relay each one, with the same arguments, to the same-named callback without the Secret
 * prefix.
 */
public class MediaManager extends BaseMediaManager implements MediaManagerListener, SecretMediaManagerListener {

    /**
     * Set-up order matters: the engine is registered with the application context and created
     * before its SDK sink and trace filter are set, and the user id is pushed to it only when one
     * is already known. The Handler below uses the no-argument constructor, so it binds to the
     * Looper of the constructing thread; that thread must have a Looper, because that Handler
     * constructor throws otherwise, and every retry round posted later runs on it.
     */
    public MediaManager() {
        super();
        bkrtc_impl.GetInstance().register(BukaSDKManager.getContext());
        bkrtc_impl.GetInstance().AveCreate(false, true, 3);
        bkrtc_impl.GetInstance().AveSetSDKSink(new IAveObserver());
        bkrtc_impl.GetInstance().AveSetTraceFilter(4);
        if (getMediaUserId() != null) {
            bkrtc_impl.GetInstance().AveSetUserId(getMediaUserId());
        }
        // Both ids are final but assigned here rather than at declaration, which Java allows once
        // per constructor; they only need to differ so handleMessage can tell a republish request
        // from a replay request.
        HANDLER_RE_PUBLISH = 1;
        HANDLER_RE_PLAY = 2;
        // Each message carries a throwaway StreamStatus with only the ids and media type filled
        // in: the publish_* fields for a republish and the play_*_loc fields for a replay.
        // Handling it just starts the next retry round, and that round returns at once if the
        // stream was stopped in the meantime.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == HANDLER_RE_PUBLISH) {
                    StreamStatus streamStatus = (StreamStatus) msg.obj;
                    rePulish(streamStatus.publish_aid, streamStatus.publish_vid, streamStatus.publish_video_type);
                }

                if (msg.what == HANDLER_RE_PLAY) {
                    StreamStatus stream = (StreamStatus) msg.obj;
                    rePlay(stream.play_aid_loc, stream.play_vid_loc, stream.play_video_type);
                }

            }
        };
    }

    /**
     * True while the host is in the foreground; onStop clears it and onStart sets it. startPulish
     * and startPlay check it after their success callback, so camera capture and video rendering
     * start there only while it is true and are otherwise left to startCamera and
     * AveStartRendererVideo.
     */
    private boolean isRun = true;

    /**
     * Keyed by getStreamKey of the local publish ids, where an absent track's id is 0; for example
     * audio id 12 without video gives 12_0. An entry is added only after the status push succeeds
     * and is removed first thing in stopPulish; the retry threads in rePulish read it while other
     * callbacks change it.
     */
    private ConcurrentHashMap<String, StreamStatus> publishMap = new ConcurrentHashMap<>();//发布的流
    /**
     * Keyed by the remote aid and vid exactly as passed to startPlay, even when one of the tracks
     * was not played, so stopPlay and isPlay(aid, vid) must use those same two ids. Each
     * StreamStatus also keeps the local receive ids (play_*_loc) that rePlay and isPlayByLocalId
     * match on.
     */
    private ConcurrentHashMap<String, StreamStatus> playMap = new ConcurrentHashMap<>();//播放的流
    /**
     * Holds the status JSON text of each own stream under the same key as publishMap.
     * addPublishStatus(String) fills it before the push is attempted, so an entry survives a
     * failed push and addPublishStatus(aid, vid) can push the same text again; stopPulish removes
     * it.
     */
    private ConcurrentHashMap<String, String> publishStatusMap = new ConcurrentHashMap<>();//没有发布出去的状态

    /**
     * The StatusInfoBean is stored under this key as a JSON string nested inside the status extend
     * object, so readers call getString on it and then parse that string a second time.
     */
    private final String KEY = "stream_info";//流信息在状态中的键

    private String mediaUserId, mediaUserName, mediaRoomName;
    private boolean mediaShouldRecord;

    /**
     * Replaced by every successful getMediaServer call; the publish, play and retry paths use the
     * bean handed to their callback rather than reading this field.
     */
    private MediaServerBean mediaServerBean;
    private final int HANDLER_RE_PUBLISH;
    private final int HANDLER_RE_PLAY;
    private Handler handler;


    /**
     * Updates the local copy and the engine together, so the id used by later native calls matches
     * the one kept here.
     */
    void setUserId(String userId) {
        setMediaUserId(userId);
        bkrtc_impl.GetInstance().AveSetUserId(userId);
    }

    /**
     * Written by startPulish into the published status and read back by getStatusInfo and
     * getStreamByStatus, so renaming a field changes the shared status format. The codec fields
     * hold the enum flags from getFlag, not the native codes; startPlay converts them back with
     * getTypeByFlag before passing them to the engine. video_type uses 1 for audio only, 2 for
     * video only and 3 for both.
     */
    public class StatusInfoBean {
        private int video_codec_code;//    视频编码格式
        private int audio_codec_code;//    音频编码格式
        private int width;//    宽
        private int height;//    高
        private int max_bitrate;//    最大码率
        private int max_framerate;//    最大帧率
        private long vid;//    视频流ID
        private long aid;//    音频流ID
        /**
         * Copied from startPulish's contentType argument, which the shorter overloads set to 2,
         * and surfaced through Stream.setContentType.
         */
        private int content_type;
        private String ip;// 媒体服务器IP地址
        private String server_group;// 媒体服务器命名空间
        private boolean live = false;
        private int video_type;

        /**
         * startPulish derives the bitrate fields from maxBitrate: with 500 the status carries max
         * 500, target 500, min 250 and avg 250, while start_bitrate is not set and stays 0.
         */
        private int start_bitrate;//开始码率
        private int min_bitrate;//最小码率
        private int avg_bitrate;//平均码率
        private int target_bitrate;//目标码率


        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public long getAid() {
            return aid;
        }

        public void setAid(long aid) {
            this.aid = aid;
        }

        public long getVid() {
            return vid;
        }

        public void setVid(long vid) {
            this.vid = vid;
        }

        public int getMax_bitrate() {
            return max_bitrate;
        }

        public void setMax_bitrate(int max_bitrate) {
            this.max_bitrate = max_bitrate;
        }

        public int getMax_framerate() {
            return max_framerate;
        }

        public void setMax_framerate(int max_framerate) {
            this.max_framerate = max_framerate;
        }

        public int getAudio_codec_code() {
            return audio_codec_code;
        }

        public void setAudio_codec_code(int audio_codec_code) {
            this.audio_codec_code = audio_codec_code;
        }

        public int getContent_type() {
            return content_type;
        }

        public void setContent_type(int content_type) {
            this.content_type = content_type;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public boolean isLive() {
            return live;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public String getServer_group() {
            return server_group;
        }

        public void setServer_group(String server_group) {
            this.server_group = server_group;
        }

        public int getVideo_codec_code() {
            return video_codec_code;
        }

        public void setVideo_codec_code(int video_codec_code) {
            this.video_codec_code = video_codec_code;
        }

        public int getVideo_type() {
            return video_type;
        }

        public void setVideo_type(int video_type) {
            this.video_type = video_type;
        }

        public int getStart_bitrate() {
            return start_bitrate;
        }

        public void setStart_bitrate(int start_bitrate) {
            this.start_bitrate = start_bitrate;
        }

        public int getMin_bitrate() {
            return min_bitrate;
        }

        public void setMin_bitrate(int min_bitrate) {
            this.min_bitrate = min_bitrate;
        }

        public int getAvg_bitrate() {
            return avg_bitrate;
        }

        public void setAvg_bitrate(int avg_bitrate) {
            this.avg_bitrate = avg_bitrate;
        }

        public int getTarget_bitrate() {
            return target_bitrate;
        }

        public void setTarget_bitrate(int target_bitrate) {
            this.target_bitrate = target_bitrate;
        }
    }

    /**
     * One media server entry from the selection reply: the JSON key becomes ip and its integer
     * value becomes port.
     */
    class MediaServerIpBean {
        private String ip;

        private int port;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }

    /**
     * pubIpList is tried in order by startPulish and rePulish, subIpList by startPlay and rePlay;
     * each list follows the order in which keys() yields its JSON object's keys.
     */
    class MediaServerBean {
        private List<MediaServerIpBean> subIpList;
        private List<MediaServerIpBean> pubIpList;

        public List<MediaServerIpBean> getSubIpList() {
            return subIpList;
        }

        public void setSubIpList(List<MediaServerIpBean> subIpList) {
            this.subIpList = subIpList;
        }

        public List<MediaServerIpBean> getPubIpList() {
            return pubIpList;
        }

        public void setPubIpList(List<MediaServerIpBean> pubIpList) {
            this.pubIpList = pubIpList;
        }
    }


    /**
     * True as soon as any remote stream is being played; the two-argument form checks a single
     * stream by key.
     */
    @Override
    public boolean isPlay() {
        if (playMap != null && playMap.size() > 0) return true;
        return false;
    }

    /**
     * The ids must be the ones given to startPlay, because the key is built from them and not from
     * the play_aid and play_vid stored on the entry.
     */
    @Override
    public boolean isPlay(long aid, long vid) {
        return playMap.containsKey(getStreamKey(aid, vid));
    }

    /**
     * Looks up by the local publish ids, with 0 for a track that is not sent, exactly as
     * startPulish stored them.
     */
    @Override
    public boolean isPublish(long aid, long vid) {
        return publishMap.containsKey(getStreamKey(aid, vid));
    }

    @Override
    public boolean isPublish() {
        if (publishMap != null && publishMap.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 流媒体服务器调度
     */
    private void getMediaServer(final ReceiptListener<MediaServerBean> receiptListener) {
        // Asks the scheduling endpoint for servers in the current namespace. A reply that
        // ResponseUtils rejects goes to onError as the raw response text; a reply missing
        // server_map, rtppub or rtpsub, or holding a value that is not an int, ends in a formatted
        // unknown error. Each of rtppub and rtpsub is an object whose keys are server addresses
        // and whose values are ports.
        JSONObject obj = new JSONObject();
        try {
            // A JSONException here is only printed, so the request is still sent even if the
            // namespace could not be added.
            obj.put("namespace", getNamespace());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.startPostAsyncRequest(Url.getInstance().mediaServerSelect(), obj.toString(), 2,
                new NetWorkListener() {
                    @Override
                    public void requestDidSuccess(String res, int i) {
                        if (!ResponseUtils.isSuccessStr(res)) {
                            if (receiptListener != null) {
                                receiptListener.onError(res);
                            }
                            return;
                        }

                        JSONObject data = ResponseUtils.getDataJSONObject(res);

                        try {
                            JSONObject map = data.getJSONObject("server_map");

                            JSONObject pubObj = map.getJSONObject("rtppub");
                            Iterator<String> pubIter = pubObj.keys();
                            List<MediaServerIpBean> pubArr = new ArrayList<>();
                            while (pubIter.hasNext()) {
                                MediaServerIpBean bean = new MediaServerIpBean();
                                // The key is stored first and then used to read its own value as
                                // the port; getInt throws when the value cannot be read as an int,
                                // which lands in the catch below.
                                bean.setIp(pubIter.next());
                                bean.setPort(pubObj.getInt(bean.getIp()));
                                pubArr.add(bean);
                            }

                            JSONObject subObj = map.getJSONObject("rtpsub");
                            Iterator<String> subIter = subObj.keys();
                            List<MediaServerIpBean> subArr = new ArrayList<>();
                            while (subIter.hasNext()) {
                                MediaServerIpBean bean = new MediaServerIpBean();
                                bean.setIp(subIter.next());
                                bean.setPort(subObj.getInt(bean.getIp()));
                                subArr.add(bean);
                            }

                            // The field and the listener see the new lists only after both objects
                            // parsed, so a partial reply never replaces the previous selection.
                            mediaServerBean = new MediaServerBean();
                            mediaServerBean.setPubIpList(pubArr);
                            mediaServerBean.setSubIpList(subArr);
                            if (receiptListener != null) {
                                receiptListener.onSuccess(mediaServerBean);
                            }

                        } catch (JSONException e) {
                            if (receiptListener != null) {
                                receiptListener.onError(BukaSDK.formatUnknownError(e.getLocalizedMessage()));
                            }
                        }
                    }

                    @Override
                    public void requestDidFailed(String res, int i) {
                        if (receiptListener != null) {
                            receiptListener.onError(BukaSDK.formatHttpError(res));
                        }
                    }
                });
    }


    /**
     * Reserves count ids from the index service for the current session. The callers here always
     * ask for 2 and read element 0 as the audio id and element 1 as the video id, so they need at
     * least two entries back. Without a connection or a session it reports an error at once and
     * sends no request.
     */
    @Override
    public void markId(int count, String idExtend, final ReceiptListener<List<Long>> receiptListener) {
        if (!BukaSDKManager.getConnectManager().isConnect()) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("请先建立连接"));
            }
            return;
        }

        Session sessionBean = BukaSDKManager.getConnectManager().getSession();

        if (sessionBean == null) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatUnknownError("没有Session信息"));
            }
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("tag", "media");
            obj.put("num", count);
            obj.put("index_extend", idExtend);
            obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.startPostAsyncRequest(Url.getInstance().onlyIndex(), obj.toString(), 1,
                new NetWorkListener() {
                    @Override
                    public void requestDidSuccess(String res, int i) {
                        if (!ResponseUtils.isSuccessStr(res)) {
                            if (receiptListener != null) {
                                receiptListener.onError(res);
                            }
                            return;
                        }
                        if (receiptListener != null) {
                            // The whole response text is handed to JsonUtils.getBeanList to
                            // extract the list of ids.
                            receiptListener.onSuccess(JsonUtils.<Long>getBeanList(res, Long.class));
                        }
                    }

                    @Override
                    public void requestDidFailed(String res, int i) {
                        if (receiptListener != null) {
                            receiptListener.onError(BukaSDK.formatHttpError(res));
                        }
                    }
                });
    }

    /**
     * Shortest form: camera 0, both audio and video, and idExtend used as the status extend text,
     * which the main overload also sends to markId as index_extend.
     */
    @Override
    public void startPulish(String idExtend, final ReceiptListener<Stream> receiptListener) {
        startPulish(0, true, true, idExtend, receiptListener);
    }

    /**
     * Fills in content type 2, no camera rotation and 320x180 at a maximum bitrate of 500 and 10
     * frames per second. 320x180 is exactly 16:9, so the resolution check looks among the camera's
     * 16:9 preview sizes first.
     */
    @Override
    public void startPulish(final int cameraId,
                            final boolean hasVideo, final boolean hasAudio, final String statusExtend,
                            final ReceiptListener<Stream> receiptListener) {
        startPulish(2, cameraId, 0,
                hasVideo, hasAudio, statusExtend, 320, 180, 500, 10, receiptListener);
    }

    /**
     * Builds a publish in stages, each inside the previous one's callback: resolution check,
     * server lookup, two new ids, a native stream on the first server that accepts it, codec and
     * capture setup, then the status push. Once a server accepts, every path returns, so at most
     * one native stream stays open, and any failure in the later stages is undone with
     * stopPublishRelease before onError. The listener gets onSuccess only after the status push,
     * and the camera preview starts after that.
     */
    @Override
    public void startPulish(final int contentType, final int cameraId, final int cameraRotation,
                            final boolean hasVideo, final boolean hasAudio,
                            final String statusExtend, final int width, final int height,
                            final int maxBitrate, final int maxFramerate,
                            final ReceiptListener<Stream> receiptListener) {

        // The check runs before, and regardless of, hasVideo, so even an audio-only publish needs
        // cameraId to open and to offer a preview size of at least width by height.
        if (!isSupportedPreviewSizes(cameraId, width, height)) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("不支持当前分辨率，请重新设置"));
            }
            return;
        }

        getMediaServer(new ReceiptListener<MediaServerBean>() {
            @Override
            public void onSuccess(final MediaServerBean mediaServerBean) {
                markId(2, statusExtend, new ReceiptListener<List<Long>>() {
                    @Override
                    public void onSuccess(List<Long> t) {
                        // Worked example with ids [12, 34]: audio only gives type 1, aid 12 and
                        // vid 0; video only gives type 2, aid 0 and vid 34; both give type 3 with
                        // 12 and 34. With neither track the type stays 0 and both ids are kept.
                        int mediaType = 0;//1-只音频 2-只视频 3-音视频都有
                        long aid = t.get(0);
                        long vid = t.get(1);
                        if (hasAudio && !hasVideo) {
                            mediaType = 1;
                            vid = 0;
                        }
                        if (!hasAudio && hasVideo) {
                            mediaType = 2;
                            aid = 0;
                        }
                        if (hasAudio && hasVideo) {
                            mediaType = 3;
                        }

                        final long finalAid = aid;
                        final long finalVid = vid;


                        // Servers are tried in list order. A non-zero return_value closes that
                        // half-opened stream in the else branch and moves on; if every server
                        // refuses, or the list is empty, the loop ends and the generic failure
                        // below is reported.
                        for (MediaServerIpBean ipBean : mediaServerBean.pubIpList) {
                            final StreamStatus mStatusPublish = bkrtc_impl.GetInstance().AveStartPublishStream(mediaType, finalVid, finalAid,
                                    BukaSDKManager.getSdk(), VideoCodecType.VideoCodecTypeH264.getCode(),
                                    AudioCodecType.AudioCodecTypeOPUS.getCode(),
                                    maxBitrate, width, height, 1, 0, getMsg(), ipBean.getIp(), ipBean.getPort());
                            // The type is stored on the engine's StreamStatus because stopPulish,
                            // stopCamera and startCamera decide what to tear down or restart from
                            // it.
                            mStatusPublish.publish_video_type = mediaType;


                            if (mStatusPublish.return_value == 0) {
                                // The renderer is created for every accepted publish, even without
                                // video, because the Stream returned on success always carries it;
                                // for video its holder becomes the camera preview surface.
                                final SurfaceViewRenderer svr = new SurfaceViewRenderer(BukaSDKManager.getContext());
                                mStatusPublish.svr = svr;

                                final int finalMediaType = mediaType;

                                // Camera settings are stored only for video types, since
                                // startCamera rebuilds the camera from exactly these fields after
                                // onStart.
                                if (mediaType == 2 || mediaType == 3) {
                                    mStatusPublish.cameraId = cameraId;
                                    mStatusPublish.publish_cameraRotation = cameraRotation;
                                    mStatusPublish.publish_width = width;
                                    mStatusPublish.publish_height = height;
                                    mStatusPublish.publish_maxFramerate = maxFramerate;
                                }

                                // Bitrates derive from maxBitrate with integer halving: 500 gives
                                // start 250, min 250 and target 500, and 501 also gives 250.
                                // useX264 follows the record flag here, while startPlay always
                                // sets it to 1.
                                VideoCodecInst mPublishVcodec = new VideoCodecInst();
                                mPublishVcodec.width = width;
                                mPublishVcodec.height = height;
                                mPublishVcodec.startBitrate = maxBitrate / 2;
                                mPublishVcodec.plName = "buka";
                                mPublishVcodec.maxBitrate = maxBitrate;
                                mPublishVcodec.minBitrate = maxBitrate / 2;
                                mPublishVcodec.targetBitrate = maxBitrate;
                                mPublishVcodec.maxFramerate = maxFramerate;
                                mPublishVcodec.useX264 = isMediaShouldRecord() ? 1 : 0;

                                // The send codec is set before capture starts; if either call
                                // returns non-zero the stream is released with the final media
                                // type and ids, which runs the same native teardown steps as
                                // stopPulish.
                                if (hasVideo) {
                                    int videoSendCodec = bkrtc_impl.GetInstance().AveSetVideoSendCodec(mStatusPublish.publish_stream_id,
                                            VideoCodecType.VideoCodecTypeH264.getCode(), mPublishVcodec);


                                    if (videoSendCodec != 0) {
                                        stopPublishRelease(finalMediaType, finalAid, finalVid, mStatusPublish.publish_stream_id);

                                        if (receiptListener != null) {
                                            receiptListener.onError(BukaSDK.formatUnknownError("AveSetVideoSendCodec"));
                                        }
                                        return;
                                    }

                                    int videoCapture = bkrtc_impl.GetInstance().AveStartVideoCapture(mStatusPublish.publish_stream_id, cameraId, null);

                                    if (videoCapture != 0) {
                                        stopPublishRelease(finalMediaType, finalAid, finalVid, mStatusPublish.publish_stream_id);

                                        if (receiptListener != null) {
                                            receiptListener.onError(BukaSDK.formatUnknownError("AveStartVideoCapture"));
                                        }
                                        return;
                                    }
                                }


                                // Audio needs the send codec first and then the send start; each
                                // failure releases the stream in the same way as the video branch.
                                if (hasAudio) {
                                    int audioSendCodec = bkrtc_impl.GetInstance().AveSetAudioSendCodec(mStatusPublish.publish_stream_id,
                                            AudioCodecType.AudioCodecTypeOPUS.getCode());

                                    if (audioSendCodec != 0) {
                                        stopPublishRelease(finalMediaType, finalAid, finalVid, mStatusPublish.publish_stream_id);

                                        if (receiptListener != null) {
                                            receiptListener.onError(BukaSDK.formatUnknownError("AveSetAudioSendCodec"));
                                        }
                                        return;
                                    }

                                    int audioSend = bkrtc_impl.GetInstance().AveStartAudioSend(mStatusPublish.publish_stream_id);

                                    if (audioSend != 0) {
                                        stopPublishRelease(finalMediaType, finalAid, finalVid, mStatusPublish.publish_stream_id);

                                        if (receiptListener != null) {
                                            receiptListener.onError(BukaSDK.formatUnknownError("AveStartAudioSend"));
                                        }
                                        return;
                                    }
                                }

                                // This bean becomes the public description of the stream. aid and
                                // vid here are the values after the media-type zeroing, the codecs
                                // are stored as flags, and ip records which server accepted the
                                // stream.
                                final StatusInfoBean info = new StatusInfoBean();
                                info.setWidth(width);
                                info.setHeight(height);
                                info.setMax_bitrate(maxBitrate);
                                info.setMin_bitrate(maxBitrate / 2);
                                info.setTarget_bitrate(maxBitrate);
                                info.setMax_framerate(maxFramerate);
                                info.setAvg_bitrate(maxBitrate / 2);
                                info.setAid(aid);
                                info.setVid(vid);
                                info.setAudio_codec_code(AudioCodecType.AudioCodecTypeOPUS.getFlag());
                                info.setServer_group(getNamespace());
                                info.setIp(ipBean.getIp());

                                info.setVideo_codec_code(VideoCodecType.VideoCodecTypeH264.getFlag());
                                info.setVideo_type(mediaType);
                                info.setContent_type(contentType);

                                // statusExtend is used as the base object when it parses as a JSON
                                // object, so the caller's keys travel alongside KEY; text that
                                // does not parse is dropped and only KEY is sent. A KEY entry
                                // already in the caller's JSON is overwritten.
                                JSONObject statusObj;
                                try {
                                    statusObj = new JSONObject(statusExtend);
                                } catch (JSONException e) {
                                    statusObj = new JSONObject();
                                }
                                // A failure of this put releases the native stream directly, since
                                // nothing has been recorded in publishMap yet.
                                try {
                                    statusObj.put(KEY, JsonUtils.toJson(info).toString());
                                } catch (JSONException e) {
                                    stopPublishRelease(finalMediaType, finalAid, finalVid, mStatusPublish.publish_stream_id);
                                    if (receiptListener != null) {
                                        receiptListener.onError(BukaSDK.formatUnknownError(e.getMessage()));
                                    }
                                    return;
                                }

                                // The status push is the last step that can fail. Only on its
                                // success are statusId and the ids written and the entry added to
                                // publishMap, which makes isPublish true and lets rePulish and
                                // stopPulish find it.
                                addPublishStatus(statusObj.toString(), new ReceiptListener<String>() {
                                    @Override
                                    public void onSuccess(String statusId) {
                                        mStatusPublish.statusId = statusId;
                                        mStatusPublish.publish_aid = finalAid;
                                        mStatusPublish.publish_vid = finalVid;

                                        publishMap.put(getStreamKey(finalAid, finalVid), mStatusPublish);
                                        if (receiptListener != null) {
                                            receiptListener.onSuccess(new Stream(finalAid, finalVid, svr));
                                        }

                                        // While paused the preview is not started here; onStart's
                                        // startCamera later creates the camera from the fields
                                        // stored above.
                                        if (!isRun) return;

                                        if (finalMediaType == 2 || finalMediaType == 3) {
                                            final BuKaCamera mCamera = new BuKaCamera(BukaSDKManager.getContext(), cameraId);
                                            int rota = getRotation(cameraId);

                                            // With a non-zero rotation the capture size is
                                            // swapped: 320x180 rotated becomes
                                            // startCapture(holder, 180, 320, fps). SetStreamId
                                            // hands the camera the native publish stream id.
                                            mCamera.startCapture(svr.getHolder(), cameraRotation == 0 ? width : height, cameraRotation == 0 ? height : width, maxFramerate);
                                            mCamera.setPreviewRotation(rota);

                                            mCamera.SetStreamId(mStatusPublish.publish_stream_id);
                                            mStatusPublish.bukaCamera = mCamera;
                                        }
                                    }

                                    // A failed push tears the native stream down, but the status
                                    // text stays in publishStatusMap, where
                                    // addPublishStatus(String) put it.
                                    @Override
                                    public void onError(Object obj) {
                                        stopPublishRelease(finalMediaType, finalAid, finalVid, mStatusPublish.publish_stream_id);
                                        if (receiptListener != null) {
                                            receiptListener.onError(obj);
                                        }
                                    }
                                });
                                // Returning here ends the server loop on the first accepting
                                // server, whatever the later stages report.
                                return;
                            } else {
                                // The stop call uses the same zeroed ids and type that were passed
                                // to AveStartPublishStream.
                                bkrtc_impl.GetInstance().AveStopPublishStream(mStatusPublish.publish_stream_id, mediaType, finalVid, finalAid);
                            }
                        }

                        // Reached only when no server returned 0 from AveStartPublishStream.
                        if (receiptListener != null) {
                            receiptListener.onError(BukaSDK.formatUnknownError("发布失败"));
                        }


                    }

                    @Override
                    public void onError(Object error) {
                        if (receiptListener != null) {
                            receiptListener.onError(error);
                        }
                    }
                });
            }

            @Override
            public void onError(Object error) {
                if (receiptListener != null) {
                    receiptListener.onError(error);
                }
            }
        });
    }

    /**
     * Convenience for the single-stream case. With zero or several published streams it does
     * nothing and never calls the listener, so callers with more than one stream must use
     * stopPulish(aid, vid).
     */
    @Override
    public void stopPublish(ReceiptListener<SurfaceViewRenderer> receiptListener) {
        if (publishMap.size() == 1) {
            StreamStatus streamStatus = publishMap.values().iterator().next();
            stopPulish(streamStatus.publish_aid, streamStatus.publish_vid, receiptListener);
        }
    }

    /**
     * Tears down in reverse of startPulish: camera preview and video capture, then audio send,
     * then the native stream, and only then the status. The entry leaves publishMap before any
     * native call, so a rePulish round in flight stops at its next isPublish check. If deleting
     * the status fails, the native stream is still stopped and both maps are cleared, but the
     * renderer is not released and the listener gets onError.
     */
    @Override
    public void stopPulish(final long aid, final long vid, final ReceiptListener<SurfaceViewRenderer> receiptListener) {

        if (!isPublish(aid, vid)) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没有找到正在发布的这个流"));
            }
            return;
        }

        final StreamStatus streamStatus = publishMap.remove(getStreamKey(aid, vid));

        //1: 只有音频  2: 只有视频  3: 音视频都有
        int videoType = streamStatus.publish_video_type;

        // Video types 2 and 3 own a camera and a native capture; audio types 1 and 3 own an audio
        // send; type 0 only closes the stream below.
        if (videoType == 2 || videoType == 3) {
            if (streamStatus.bukaCamera != null) {
                streamStatus.bukaCamera.stopCapture();
            }
            bkrtc_impl.GetInstance().AveStopVideoCapture(streamStatus.publish_stream_id, 0);
        }

        publishStatusMap.remove(getStreamKey(aid, vid));

        if (videoType == 1 || videoType == 3) {
            bkrtc_impl.GetInstance().AveStopAudioSend(streamStatus.publish_stream_id);
        }

        bkrtc_impl.GetInstance().AveStopPublishStream(streamStatus.publish_stream_id, videoType, vid, aid);


        // The renderer is released and its surface torn down only after the status is gone, and
        // the released renderer is still passed to the caller on success.
        BukaSDKManager.getStatusManager().deleteStatus(streamStatus.statusId, new ReceiptListener<String>() {
            @Override
            public void onSuccess(String resp) {
                if (streamStatus.svr != null) {
                    streamStatus.svr.release();
                    streamStatus.svr.surfaceDestroyed(streamStatus.svr.getHolder());
                }

                if (receiptListener != null) {
                    receiptListener.onSuccess(streamStatus.svr);
                }
            }

            @Override
            public void onError(Object obj) {
                if (receiptListener != null) {
                    receiptListener.onError(obj);
                }
            }
        });


    }


    /**
     * Plays whatever tracks the ids suggest: a zero vid means no video and a zero aid means no
     * audio.
     */
    @Override
    public void startPlay(long aid, long vid, ReceiptListener<SurfaceViewRenderer> receiptListener) {
        startPlay(aid, vid, vid != 0, aid != 0, receiptListener);
    }

    /**
     * Finds the remote stream's published StatusInfoBean, trims the requested tracks to those the
     * remote sends, then, like startPulish, looks up servers, reserves two local ids and opens a
     * native play stream on the first subscribe server that accepts. The remote codecs, size,
     * bitrate and frame rate all come from the status, so a stream whose status is not in the
     * status list yet fails before any request is sent.
     */
    @Override
    public void startPlay(final long aid, final long vid, final boolean hasVideo, final boolean hasAudio, final ReceiptListener<SurfaceViewRenderer> receiptListener) {
        if (isPlay(aid, vid)) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("这个流已经播放了"));
            }
            return;
        }

        final StatusInfoBean statusInfoBean = getStatusInfo(aid, vid);

        if (statusInfoBean == null) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没有找到对应的状态信息"));
            }
            return;
        }

        // Worked example: a remote with video_type 1 and a request for both tracks gives _hasAudio
        // true and _hasVideo false; a remote with video_type 2 and a request for audio only leaves
        // both false, which is rejected just below.
        final boolean _hasAudio;
        final boolean _hasVideo;

        // 1: 只有音频  2: 只有视频  3: 音视频都有

        if (hasAudio && statusInfoBean.getVideo_type() == 2) {
            _hasAudio = false;
        } else {
            _hasAudio = hasAudio;
        }

        if (hasVideo && statusInfoBean.getVideo_type() == 1) {
            _hasVideo = false;
        } else {
            _hasVideo = hasVideo;
        }

        if (!_hasVideo && !_hasAudio) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("既不播放音频也不播放视频"));
            }
            return;
        }


        getMediaServer(new ReceiptListener<MediaServerBean>() {
            @Override
            public void onSuccess(final MediaServerBean mediaServerBean) {
                // The two reserved ids become the local receive ids, zeroed by the same rule as
                // publishing: ids [56, 78] for audio only leave localAid 56 and localVid 0.
                markId(2, "", new ReceiptListener<List<Long>>() {
                    @Override
                    public void onSuccess(List<Long> t) {
                        long localAid = t.get(0);
                        long localVid = t.get(1);
                        int mediaType = 0;
                        if (_hasAudio && !_hasVideo) {
                            mediaType = 1;
                            localVid = 0;
                        }
                        if (!_hasAudio && _hasVideo) {
                            mediaType = 2;
                            localAid = 0;
                        }
                        if (_hasAudio && _hasVideo) {
                            mediaType = 3;
                        }


                        // Each attempt passes the local ids first, then the remote vid and aid
                        // from the status, then the remote codec codes converted back from their
                        // stored flags.
                        for (MediaServerIpBean ipBean : mediaServerBean.subIpList) {
                            final StreamStatus streamStatus = bkrtc_impl.GetInstance().AveStartPlayStream(mediaType, localVid, localAid,
                                    statusInfoBean.getVid(), statusInfoBean.getAid(), 1,
                                    VideoCodecType.getTypeByFlag(statusInfoBean.getVideo_codec_code()).getCode(),
                                    statusInfoBean.getMax_bitrate(), statusInfoBean.getWidth(),
                                    statusInfoBean.getHeight(),
                                    AudioCodecType.getTypeByFlag(statusInfoBean.getAudio_codec_code()).getCode(),
                                    getMsg(), ipBean.getIp(), ipBean.getPort());

                            // play_aid and play_vid store the remote ids and play_*_loc the local
                            // ones, each set to 0 for a track not played; rePlay, isPlayByLocalId
                            // and GetSpeechInputLevel match on these fields, not on the map key.
                            if (_hasAudio) {
                                streamStatus.play_aid_loc = localAid;
                                streamStatus.play_aid = aid;
                            } else {
                                streamStatus.play_aid_loc = 0;
                                streamStatus.play_aid = 0;
                            }
                            if (_hasVideo) {
                                streamStatus.play_vid_loc = localVid;
                                streamStatus.play_vid = vid;
                            } else {
                                streamStatus.play_vid_loc = 0;
                                streamStatus.play_vid = 0;
                            }
                            streamStatus.play_video_type = mediaType;

                            if (streamStatus.return_value == 0) {
                                // The receive codec mirrors the publisher's settings from the
                                // status: a max_bitrate of 500 gives start 250, min 250 and target
                                // 500.
                                VideoCodecInst mPlayVcodec = new VideoCodecInst();
                                mPlayVcodec.width = statusInfoBean.getWidth();
                                mPlayVcodec.height = statusInfoBean.getHeight();
                                mPlayVcodec.startBitrate = statusInfoBean.getMax_bitrate() / 2;
                                mPlayVcodec.plName = "buka";
                                mPlayVcodec.maxBitrate = statusInfoBean.getMax_bitrate();
                                mPlayVcodec.minBitrate = statusInfoBean.getMax_bitrate() / 2;
                                mPlayVcodec.targetBitrate = statusInfoBean.getMax_bitrate();
                                mPlayVcodec.maxFramerate = statusInfoBean.getMax_framerate();
                                mPlayVcodec.useX264 = 1;

                                // The renderer is initialised with the engine's EGL context before
                                // any native renderer is attached, and set to fit the video inside
                                // the view without mirroring.
                                final SurfaceViewRenderer surface = new SurfaceViewRenderer(BukaSDKManager.getContext());
                                surface.init(bkrtc_impl.GetInstance().Egl().getEglBaseContext(), null);
                                surface.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                                surface.setMirror(false);
                                surface.requestLayout();

                                streamStatus.svr = surface;

                                // Each failure undoes the native setup with stopPlayRelease and
                                // also releases the new surface; nothing has entered playMap yet,
                                // so no map cleanup is needed.
                                if (_hasVideo) {
                                    int aveSetVideoReceiveCodec = bkrtc_impl.GetInstance().AveSetVideoReceiveCodec(streamStatus.play_stream_id,
                                            VideoCodecType.getTypeByFlag(statusInfoBean.getVideo_codec_code()).getCode(), mPlayVcodec);
                                    if (aveSetVideoReceiveCodec != 0) {
                                        stopPlayRelease(mediaType, localAid, localVid, streamStatus.play_stream_id, new VideoRenderer(surface));
                                        surface.release();

                                        if (receiptListener != null) {
                                            receiptListener.onError(BukaSDK.formatUnknownError("AveSetVideoReceiveCodec"));
                                        }
                                        return;
                                    }
                                }


                                if (_hasAudio) {
                                    int aveStartAudioReceive = bkrtc_impl.GetInstance().AveStartAudioReceive(streamStatus.play_stream_id);

                                    if (aveStartAudioReceive != 0) {
                                        stopPlayRelease(mediaType, localAid, localVid, streamStatus.play_stream_id, new VideoRenderer(surface));
                                        surface.release();

                                        if (receiptListener != null) {
                                            receiptListener.onError(BukaSDK.formatUnknownError("AveStartAudioReceive"));
                                        }
                                        return;
                                    }

                                    int aveStartAudioPlayout = bkrtc_impl.GetInstance().AveStartAudioPlayout(streamStatus.play_stream_id);

                                    if (aveStartAudioPlayout != 0) {
                                        stopPlayRelease(mediaType, localAid, localVid, streamStatus.play_stream_id, new VideoRenderer(surface));
                                        surface.release();

                                        if (receiptListener != null) {
                                            receiptListener.onError(BukaSDK.formatUnknownError("AveStartAudioPlayout"));
                                        }
                                        return;
                                    }
                                }

                                // The entry is keyed by the caller's aid and vid, and the listener
                                // hears of success before video rendering is started.
                                playMap.put(getStreamKey(aid, vid), streamStatus);
                                if (receiptListener != null) {
                                    receiptListener.onSuccess(surface);
                                }

                                // While paused, rendering is left to onStart's
                                // AveStartRendererVideo, which walks playMap.
                                if (!isRun) return;

                                if (_hasVideo) {
                                    VideoRenderer videoRenderer = new VideoRenderer(surface);

                                    int aveStartRendererVideo = bkrtc_impl.GetInstance().AveStartRendererVideo(streamStatus.play_stream_id, videoRenderer.nativeVideoRenderer);

                                    // A render failure here comes after onSuccess was already
                                    // delivered, so the listener can see onSuccess followed by
                                    // onError for the same call; the entry is removed and the
                                    // stream stopped without a renderer.
                                    if (aveStartRendererVideo != 0) {
                                        playMap.remove(getStreamKey(aid, vid));
                                        stopPlayRelease(mediaType, localAid, localVid, streamStatus.play_stream_id, null);
                                        surface.release();
                                        if (receiptListener != null) {
                                            receiptListener.onError(BukaSDK.formatUnknownError("AveStartRendererVideo"));
                                        }
                                        return;
                                    }
                                }

                                return;
                            } else {
                                // Stop the half-created stream, then try the next server.
                                if (streamStatus.play_stream_id != -1) {
                                    bkrtc_impl.GetInstance().AveStopPlayStream(streamStatus.play_stream_id, streamStatus.play_video_type, localVid, localAid);
                                }
                            }
                        }

                        // Reached when every subscribe server refused or the list was empty; this
                        // error is passed as a plain string rather than through a BukaSDK format
                        // method.
                        if (receiptListener != null) {
                            receiptListener.onError("MediaManager:播放视频失败");
                        }

                    }

                    @Override
                    public void onError(Object error) {
                        if (receiptListener != null) {
                            receiptListener.onError(error);
                        }
                    }
                });
            }

            @Override
            public void onError(Object error) {
                if (receiptListener != null) {
                    receiptListener.onError(error);
                }
            }
        });

    }

    /**
     * Stops rendering, then audio receive and playout, then the native stream, using the local ids
     * stored at start. A result of -3 from AveStopPlayStream is handled the same as 0; any other
     * non-zero result reports an error and skips releasing the renderer.
     */
    @Override
    public void stopPlay(final long aid, final long vid, final ReceiptListener<SurfaceViewRenderer> receiptListener) {
        if (!isPlay(aid, vid)) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没有找到正在播放的这个流"));
            }
            return;
        }
        // Removed before the native calls, so the entry is gone, and a rePlay round in flight
        // stops at its next check, even if the stop below reports an error.
        StreamStatus streamStatus = playMap.remove(getStreamKey(aid, vid));
        // A fresh VideoRenderer wrapper around the stored surface supplies the nativeVideoRenderer
        // handle given to AveStopRendererVideo.
        VideoRenderer videoRenderer = new VideoRenderer(streamStatus.svr);

        if (streamStatus.play_video_type == 2 || streamStatus.play_video_type == 3) {
            bkrtc_impl.GetInstance().AveStopRendererVideo(streamStatus.play_stream_id, videoRenderer.nativeVideoRenderer);
        }

        if (streamStatus.play_video_type == 1 || streamStatus.play_video_type == 3) {
            bkrtc_impl.GetInstance().AveStopAudioReceive(streamStatus.play_stream_id);
            bkrtc_impl.GetInstance().AveStopAudioPlayout(streamStatus.play_stream_id);
        }


        int success = bkrtc_impl.GetInstance().AveStopPlayStream(streamStatus.play_stream_id, streamStatus.play_video_type, streamStatus.play_vid_loc, streamStatus.play_aid_loc);


        if (success != 0) {
            if (success != -3) {
                if (receiptListener != null) {
                    receiptListener.onError(BukaSDK.formatUnknownError("AveStopPlayStream:" + success));
                }
                return;
            }
        }
        if (streamStatus.svr != null) {
            streamStatus.svr.release();
            streamStatus.svr.surfaceDestroyed(streamStatus.svr.getHolder());
        }

        if (receiptListener != null) {
            receiptListener.onSuccess(streamStatus.svr);
        }


    }

    /**
     * 将没有加入到发布状态列表中的状态添加进列表
     */
    @Override
    public void addPublishStatus(final long aid, final long vid, final ReceiptListener<String> receiptListener) {
        // Re-pushes the saved status text of one of this client's streams. It refuses when no text
        // was saved under the key, or when the current stream status list already holds a status
        // with the same aid and vid, so it never adds a second one. On success the new statusId
        // replaces the one on the publishMap entry if the stream is still published.
        if (!publishStatusMap.containsKey(getStreamKey(aid, vid))) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没有找到正在播放的这个流"));
            }
            return;
        }

        // Statuses whose extend lacks a readable KEY give a null Stream and are skipped in the
        // duplicate check.
        List<Status> statusList = BukaSDKManager.getStatusManager().getStatusArr("stream");
        if (ToolUtils.isNotBlank(statusList)) {
            for (Status status : statusList) {
                Stream stream = getStreamByStatus(status);
                if (stream != null && stream.getAid() == aid && stream.getVid() == vid) {
                    if (receiptListener != null) {
                        receiptListener.onError(BukaSDK.formatOperationError("已经存在这个状态了"));
                    }
                    return;
                }
            }
        }

        String statusStr = publishStatusMap.get(getStreamKey(aid, vid));

        if (statusStr == null) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没有找到这个状态"));
            }
            return;
        }

        addPublishStatus(statusStr, new ReceiptListener<String>() {
            @Override
            public void onSuccess(String statusId) {
                if (isPublish(aid, vid)) {
                    StreamStatus streamStatus = publishMap.get(getStreamKey(aid, vid));
                    streamStatus.statusId = statusId;
                }

                if (receiptListener != null) {
                    receiptListener.onSuccess(statusId);
                }
            }

            @Override
            public void onError(Object obj) {
                if (receiptListener != null) {
                    receiptListener.onError(obj);
                }
            }
        });

    }


    /**
     * Replaces the camera of a published stream: the old capture is stopped and a new BuKaCamera
     * opened on cameraId, previewing into the given surface at width by height exactly as passed,
     * with no swap for rotation. It acts only when the stream is published and already has a
     * camera. The cameraId stored on the StreamStatus is not changed here, so startCamera after
     * onStart opens the camera recorded there.
     */
    public void switchCamera(int cameraId, long aid, long vid, int cameraRotation, int width, int height, int maxFramerate, SurfaceViewRenderer surface) {
        if (isPublish(aid, vid)) {
            final StreamStatus publishStreamStatus = publishMap.get(getStreamKey(aid, vid));

            if (publishStreamStatus.bukaCamera != null) {
                publishStreamStatus.bukaCamera.stopCapture();
                //创建一个新的摄像头对象
                publishStreamStatus.bukaCamera = new BuKaCamera(BukaSDKManager.getContext(), cameraId);
                int rota = getRotation(cameraId);
                publishStreamStatus.bukaCamera.startCapture(surface.getHolder(), width, height, maxFramerate);
                publishStreamStatus.bukaCamera.setPreviewRotation(rota);
                publishStreamStatus.bukaCamera.SetStreamId(publishStreamStatus.publish_stream_id);
            }

        }


    }

    /**
     * Matches streamId against publish_vid, the video id from publishing, not against the native
     * publish_stream_id. The first match ends the search whether or not it had a camera;
     * ChangeCamera gets the native id, the old camera id and the new one, and the stored cameraId
     * is updated so startCamera reopens the new camera.
     */
    @Override
    public void switchCamera(long streamId, int cameraId) {
        if (publishMap != null) {
            for (StreamStatus streamStatus : publishMap.values()) {
                if (streamId == streamStatus.publish_vid) {
                    if (streamStatus.bukaCamera != null) {
                        streamStatus.bukaCamera.ChangeCamera(streamStatus.publish_stream_id, streamStatus.cameraId, cameraId);
                        streamStatus.cameraId = cameraId;
                        return;
                    }
                    return;
                }
            }

        }
    }


    /**
     * Routes audio to the loudspeaker; the volume keys of the given activity then control the
     * voice-call stream, and the audio mode is set to normal.
     */
    @Override
    public void loudSpeaker(Activity context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
        context.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Same as loudSpeaker but with the speakerphone turned off, so playback goes to the earpiece
     * route.
     */
    @Override
    public void microSpeaker(Activity context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        context.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }


    @Override
    public void setMicVolume(int volume) {
        bkrtc_impl.GetInstance().AveSetMicVolume(volume);
    }

    @Override
    public void setSpeakerVolume(int volume) {
        bkrtc_impl.GetInstance().AveSetSpeakerVolume(volume);
    }

    /**
     * Looks the stream up by its publish key; a stream that is not published here is ignored
     * without any error.
     */
    @Override
    public void setInputMute(Stream stream, boolean enable) {
        StreamStatus streamStatus = publishMap.get(getStreamKey(stream.getAid(), stream.getVid()));


        if (streamStatus != null) {
            bkrtc_impl.GetInstance().AveSetInputMute(streamStatus.publish_stream_id, enable);
        }

    }

    /**
     * Stops only the audio send of the first published stream whose publish_aid equals aid,
     * leaving the stream, its status and its map entry in place. Because audio-less streams store
     * publish_aid 0, passing 0 matches the first video-only stream. Returns false when nothing
     * matches or the engine returns non-zero.
     */
    @Override
    public boolean stopAudioPublish(long aid) {
        if (publishMap != null) {
            for (StreamStatus streamStatus : publishMap.values()) {
                if (aid == streamStatus.publish_aid) {
                    int val = bkrtc_impl.GetInstance().AveStopAudioSend(streamStatus.publish_stream_id);
                    if (val == 0) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Counterpart of stopAudioPublish; it restarts the send without setting the send codec again,
     * so it relies on the codec set when the stream was published.
     */
    @Override
    public boolean startAudioPublish(long aid) {
        if (publishMap != null) {
            for (StreamStatus streamStatus : publishMap.values()) {
                if (aid == streamStatus.publish_aid) {
                    int val = bkrtc_impl.GetInstance().AveStartAudioSend(streamStatus.publish_stream_id);
                    if (val == 0) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Stops native video capture of the first published stream whose publish_vid equals vid,
     * leaving the BuKaCamera preview running. As with audio, passing 0 matches the first
     * audio-only stream.
     */
    @Override
    public boolean stopVideoPublish(long vid) {
        if (publishMap != null) {
            for (StreamStatus streamStatus : publishMap.values()) {
                if (vid == streamStatus.publish_vid) {
                    int val = bkrtc_impl.GetInstance().AveStopVideoCapture(streamStatus.publish_stream_id, 0);
                    if (val == 0) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Restarts native capture for the first stream whose publish_vid equals vid; the BuKaCamera
     * preview is not recreated here.
     */
    @Override
    public boolean startVideoPublish(long vid) {
        if (publishMap != null) {
            for (StreamStatus streamStatus : publishMap.values()) {
                if (vid == streamStatus.publish_vid) {
                    int val = bkrtc_impl.GetInstance().AveStartVideoCapture(streamStatus.publish_stream_id, 0, null);

                    if (val == 0) {
                        return true;
                    }

                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Parses the status extend, reads KEY and maps video_type to the track flags: 3 both, 1 audio
     * only, 2 video only, and any other type leaves the Stream's defaults. The returned Stream
     * carries no renderer. Extend text that is not JSON, or that lacks KEY, makes a JSON call
     * throw and the method returns null.
     */
    @Override
    public Stream getStreamByStatus(Status status) {
        try {
            JSONObject obj = new JSONObject(status.getStatus_extend());

            StatusInfoBean statusInfoBean = JsonUtils.getBean(obj.getString(KEY), StatusInfoBean.class);
            Stream stream = new Stream(statusInfoBean.getAid(), statusInfoBean.getVid(), null);

            if (statusInfoBean.getVideo_type() == 3) {
                stream.setHasAudio(true);
                stream.setHasVideo(true);
            } else if (statusInfoBean.getVideo_type() == 1) {
                stream.setHasAudio(true);
                stream.setHasVideo(false);
            } else if (statusInfoBean.getVideo_type() == 2) {
                stream.setHasAudio(false);
                stream.setHasVideo(true);
            }

            stream.setContentType(statusInfoBean.getContent_type());

            return stream;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 重新发布
     *
     * @param aid       音频ID   没有为0
     * @param vid       视频ID   没有为0
     * @param mediaType 1: 只有音频  2: 只有视频  3: 音视频都有
     */
    public void rePulish(long aid, long vid, final int mediaType) {
        // Retry loop for one published stream; the ids are first zeroed by type so they rebuild
        // the publishMap key. Each round fetches servers and, on a worker thread, asks the engine
        // to republish on each in order, stopping at the first 0. If all fail it waits and posts
        // HANDLER_RE_PUBLISH, which calls this method again on the handler thread. Worked timing:
        // three refusing servers take 1 s after each refusal plus 4 s, about 7 s before the next
        // round, and a failed server lookup waits 5 s. Rounds continue until a server accepts or
        // the stream leaves publishMap.
        if (mediaType == 1) vid = 0;
        if (mediaType == 2) aid = 0;

        final long finalAid = aid;
        final long finalVid = vid;

        if (!isPublish(finalAid, finalVid)) {
            return;
        }

        getMediaServer(new ReceiptListener<MediaServerBean>() {
            @Override
            public void onSuccess(final MediaServerBean _mediaServerBean) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        for (MediaServerIpBean ipBean : _mediaServerBean.pubIpList) {
                            // Checked before every server so a stopPulish during the loop ends it
                            // without another native call.
                            if (!isPublish(finalAid, finalVid)) return;
                            int code = bkrtc_impl.GetInstance().AveRePublish(mediaType, finalVid, finalAid, getMsg(), ipBean.getIp(), ipBean.getPort());

                            if (code == 0) {
                                // On success a broadcast RPC of type V3_RPC_EXECUTE_TYPE_RP_PLAY
                                // is sent with the stream key, such as 12_34, as its first
                                // argument.
                                BukaSDKManager.getRpcManager().sendBroadcastRpc(getStreamKey(finalAid, finalVid),
                                        null, Type.V3_RPC_EXECUTE_TYPE_RP_PLAY, 0, Type.EXECUTE_RPC_LEVEL, null);
                                return;
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The next round is posted through handler so it starts on the handler's
                        // thread rather than on this worker thread.
                        Message msg = handler.obtainMessage();
                        StreamStatus streamStatus = new StreamStatus();
                        streamStatus.publish_aid = finalAid;
                        streamStatus.publish_vid = finalVid;
                        streamStatus.publish_video_type = mediaType;
                        msg.what = HANDLER_RE_PUBLISH;
                        msg.obj = streamStatus;
                        handler.sendMessage(msg);

                    }
                }).start();
            }

            @Override
            public void onError(Object error) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Message msg = handler.obtainMessage();
                        StreamStatus streamStatus = new StreamStatus();
                        streamStatus.publish_aid = finalAid;
                        streamStatus.publish_vid = finalVid;
                        streamStatus.publish_video_type = mediaType;
                        msg.what = HANDLER_RE_PUBLISH;
                        msg.obj = streamStatus;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    /**
     * Tells whether a play entry still exists for these local receive ids. Type 1 compares only
     * the local audio id, type 2 only the local video id and type 3 both, and the entry's own type
     * must match as well; any other mediaType gives false. For example ids (56, 0) with type 1
     * match an audio-only entry whose play_aid_loc is 56.
     */
    public boolean isPlayByLocalId(long aid, long vid, int mediaType) {
        boolean isPlay = false;

        if (playMap == null || playMap.size() == 0) return isPlay;
        for (String string : playMap.keySet()) {
            StreamStatus streamStatus = playMap.get(string);

            long play_aid_loc = streamStatus.play_aid_loc;
            long play_vid_loc = streamStatus.play_vid_loc;
            int play_video_type = streamStatus.play_video_type;

            if (mediaType == 1 && play_video_type == 1 && aid == play_aid_loc) {
                isPlay = true;
                continue;
            }

            if (mediaType == 2 && play_video_type == 2 && vid == play_vid_loc) {
                isPlay = true;
                continue;
            }

            if (mediaType == 3 && play_video_type == 3 && aid == play_aid_loc && vid == play_vid_loc) {
                isPlay = true;
                continue;
            }
        }

        return isPlay;
    }

    /**
     * 重新播放
     *
     * @param aid       这里填本地ID   没有为0
     * @param vid       这里填本地ID   没有为0
     * @param mediaType 1: 只有音频  2: 只有视频  3: 音视频都有
     */
    public void rePlay(long aid, long vid, final int mediaType) {
        // Same retry pattern and timing as rePulish, but keyed by the local receive ids, so it
        // checks isPlayByLocalId rather than a playMap key, and a successful AveRePlay just ends
        // the loop without a broadcast. stopPlay removing the entry makes the next check fail and
        // stops further rounds.
        if (mediaType == 1) vid = 0;
        if (mediaType == 2) aid = 0;

        final long finalAid = aid;
        final long finalVid = vid;

        if (!isPlayByLocalId(finalAid, finalVid, mediaType)) {
            return;
        }


        ReceiptListener<MediaServerBean> listener = new ReceiptListener<MediaServerBean>() {
            @Override
            public void onSuccess(final MediaServerBean _mediaServerBean) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (MediaServerIpBean ipBean : _mediaServerBean.subIpList) {
                            if (!isPlayByLocalId(finalAid, finalVid, mediaType))
                                return;
                            // The local ids are passed here, the same values stored as
                            // play_aid_loc and play_vid_loc.
                            int code = bkrtc_impl.GetInstance().AveRePlay(mediaType, finalVid, finalAid, getMsg(), ipBean.getIp(), ipBean.getPort());
                            if (code == 0) {
                                return;
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = handler.obtainMessage();
                        StreamStatus streamStatus = new StreamStatus();
                        streamStatus.play_aid_loc = finalAid;
                        streamStatus.play_vid_loc = finalVid;
                        streamStatus.play_video_type = mediaType;
                        msg.what = HANDLER_RE_PLAY;
                        msg.obj = streamStatus;
                        handler.sendMessage(msg);
                    }
                }).start();
            }

            @Override
            public void onError(Object error) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Message msg = handler.obtainMessage();
                        StreamStatus streamStatus = new StreamStatus();
                        streamStatus.play_aid_loc = finalAid;
                        streamStatus.play_vid_loc = finalVid;
                        streamStatus.play_video_type = mediaType;
                        msg.what = HANDLER_RE_PLAY;
                        msg.obj = streamStatus;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        };

        getMediaServer(listener);

    }

    /**
     * 获取别人流的信息
     */
    private StatusInfoBean getStatusInfo(long aid, long vid) {
        // Scans the current stream statuses for the first whose KEY entry has exactly this aid and
        // vid, so the caller must pass 0 for a track the publisher stored as 0. Statuses without
        // KEY are skipped, and one whose extend cannot be parsed is printed and skipped.
        List<Status> statusArr = BukaSDKManager.getStatusManager().getStatusArr("stream");
        if (statusArr == null) {
            return null;
        }
        for (Status status : statusArr) {
            try {
                JSONObject statusObj = new JSONObject(status.getStatus_extend());
                if (!statusObj.has(KEY)) continue;
                String infoBeanJson = statusObj.getString(KEY);
                StatusInfoBean statusInfoBean = JsonUtils.getBean(infoBeanJson, StatusInfoBean.class);
                if (statusInfoBean.getAid() == aid && statusInfoBean.getVid() == vid) {
                    return statusInfoBean;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取命名空间
     */
    private String getNamespace() {
        // A configured media-server namespace wins; otherwise a fixed default name is used for
        // server selection, the published status and getMsg alike.
        if (BukaSDK.getMediaServerNamespace() == null) {
            return "buka";
        } else {
            return BukaSDK.getMediaServerNamespace();
        }
    }

    /**
     * 获取流的统一KEY
     */
    private String getStreamKey(long aid, long vid) {
        // Single key format for publishMap, playMap and publishStatusMap: aid 12 and vid 34 give
        // 12_34, and an audio-only stream with aid 12 gives 12_0. rePulish also sends it as the
        // broadcast RPC argument.
        return aid + "_" + vid;
    }

    /**
     * Package-level lookup by a key built as in getStreamKey; returns null when nothing is playing
     * under it.
     */
    StreamStatus getPlayStreamStatus(String streamKey) {
        StreamStatus streamStatus = null;
        if (playMap != null && playMap.size() != 0) {
            if (playMap.containsKey(streamKey)) {
                streamStatus = playMap.get(streamKey);
                return streamStatus;
            }
        }
        return streamStatus;
    }

    /**
     * 添加发布状态
     */
    private void addPublishStatus(String statusStr, final ReceiptListener<String> receiptListener) {
        // Precondition: statusStr must parse to a Stream through getStreamByStatus, since the
        // result is used without a null check; both callers pass text that contains KEY. The text
        // is saved in publishStatusMap before the push, so a failed push can be repeated with
        // addPublishStatus(aid, vid). The status manager's statusId is passed on unchanged.
        Status status = new Status();
        status.setStatus_extend(statusStr);
        Stream stream = getStreamByStatus(status);
        publishStatusMap.put(getStreamKey(stream.getAid(), stream.getVid()), statusStr);
        BukaSDKManager.getStatusManager().pushStatus("stream", statusStr, new ReceiptListener<String>() {
            @Override
            public void onSuccess(String statusId) {
                if (receiptListener != null) {
                    receiptListener.onSuccess(statusId);
                }
            }

            @Override
            public void onError(Object obj) {
                if (receiptListener != null) {
                    receiptListener.onError(obj);
                }
            }
        });
    }

    /**
     * cameraId is passed to Camera.getCameraInfo. For a back camera the display
     * rotation is negated. Back camera at 90 with ROTATION_90 gives (90 + 270) % 360 = 0, and with
     * ROTATION_0 gives (90 + 360) % 360 = 90. A front camera at 270 with ROTATION_0 gives 270.
     */
    private int getRotation(int cameraId) {

        // Degrees of the display's rotation; a value outside the four Surface constants leaves 0.
        int orientation = 0;
        int rotation = 0;
        WindowManager wm = (WindowManager) BukaSDKManager.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayRotation = display.getRotation();
        switch (displayRotation) {
            case Surface.ROTATION_0:
                orientation = 0;
                break;
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // The back-camera case adds the complement of the display angle instead of subtracting
            // it, keeping the sum non-negative; ROTATION_0 gives 360, which the modulo below folds
            // back.
            orientation = 360 - orientation;
        }
        // A front camera at 270 with ROTATION_90 gives (270 + 90) % 360 = 0, the same result as a
        // back camera at 90 with ROTATION_90.
        rotation = (info.orientation + orientation) % 360;
        return rotation;
    }


    /**
     * Builds the JSON descriptor passed to every publish, play, republish and replay call. The
     * casts require the connect and user managers to be this package's ConnectManager and
     * UserManager, and getSubscribe() must return a value, since its user id is read without a
     * check. Missing user name, room id and room name are sent as empty strings, and live mirrors
     * the record flag; a JSONException is only printed, so the fields put before it are still
     * returned.
     */
    private String getMsg() {
        ConnectManager connectManager = (ConnectManager) BukaSDKManager.getConnectManager();
        UserManager userManager = (UserManager) BukaSDKManager.getUserManager();

        JSONObject object = new JSONObject();
        try {
            object.put("user_id", connectManager.getSubscribe().getUse_id());
            object.put("user_name", mediaUserName == null ? "" : mediaUserName);
            object.put("room_id", userManager.getLoginRoomSdkId() == null ? "" : userManager.getLoginRoomSdkId());
            object.put("room_name", mediaRoomName == null ? "" : mediaRoomName);
            object.put("role", 0);

            object.put("live", isMediaShouldRecord());

            object.put("namespace", this.getNamespace());
            object.put("signalling_key", BukaSDKManager.getOrganizationCipher());
            object.put("signalling_address", "0.0.0.0");
            object.put("client_type", BukaSDKManager.getSdk());
            object.put("version", BukaSDKManager.getBukaSDKVersion().getVersionCode());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 获取远端某个人声音大小
     */
    @Override
    public int GetSpeechInputLevel(long aid) {
        // Returns the output level of a played stream: the first play entry whose remote play_aid
        // equals aid is queried through AveGetSpeechOutputLevel. 0 is returned when nothing
        // matches, and since entries that do not play audio store play_aid 0, passing 0 hits the
        // first such entry.
        int level = 0;
        if (playMap == null || playMap.size() == 0) {
            return level;
        } else {
            Iterator<Map.Entry<String, StreamStatus>> iter = playMap.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, StreamStatus> entry = iter.next();
                StreamStatus streamStatus = entry.getValue();
                if (streamStatus.play_aid == aid) {
                    level = bkrtc_impl.GetInstance().AveGetSpeechOutputLevel(streamStatus.play_stream_id);
                    break;
                }
            }
            return level;
        }
    }

    /**
     * 获取自己的声音大小
     */
    @Override
    public int GetSpeechInputLevel() {
        return bkrtc_impl.GetInstance().AveGetSpeechInputLevel();
    }

    public String getMediaUserId() {
        return mediaUserId;
    }

    public void setMediaUserId(String mediaUserId) {
        this.mediaUserId = mediaUserId;
    }

    /**
     * Stored for getMsg; a name that was never set is sent as an empty string.
     */
    @Override
    public void setUserName(String userName) {
        mediaUserName = userName;
    }

    /**
     * Stored for getMsg's room_name; an unset value is sent as an empty string.
     */
    @Override
    public void setRoomName(String roomName) {
        mediaRoomName = roomName;
    }

    public boolean isMediaShouldRecord() {
        return mediaShouldRecord;
    }

    /**
     * Affects only streams started after the change: it sets useX264 in startPulish and the live
     * field built by getMsg.
     */
    @Override
    public void setMediaShouldRecord(boolean mediaShouldRecord) {
        this.mediaShouldRecord = mediaShouldRecord;
    }

    /**
     * Maps a native stream id back to a Stream, searching published streams before played ones, so
     * a published match wins. Played streams report their stored remote ids, with 0 for a track
     * not played, and null is returned when the id is unknown.
     */
    @Override
    public Stream getStreamByStreamId(int streamId) {
        Iterator<Map.Entry<String, StreamStatus>> publishIterator = publishMap.entrySet().iterator();
        while (publishIterator.hasNext()) {
            Map.Entry<String, StreamStatus> entry = publishIterator.next();
            if (entry.getValue().publish_stream_id == streamId) {
                return new Stream(entry.getValue().publish_aid, entry.getValue().publish_vid, null);
            }
        }

        Iterator<Map.Entry<String, StreamStatus>> playIterator = playMap.entrySet().iterator();
        while (playIterator.hasNext()) {
            Map.Entry<String, StreamStatus> entry = playIterator.next();
            if (entry.getValue().play_stream_id == streamId) {
                return new Stream(entry.getValue().play_aid, entry.getValue().play_vid, null);
            }
        }

        return null;
    }

    /**
     * Returns -1 and calls onError when no entry exists under the key; otherwise scans for an
     * entry whose stored play_aid and play_vid equal the arguments. The key and the stored ids can
     * differ: startPlay(12, 34) with video not played stores play_vid 0, so the key is found but
     * no entry matches and 0 is returned without calling the listener.
     */
    @Override
    public int getSpeechOutputLevel(long aid, long vid, ReceiptListener<Object> receiptListener) {
        if (!isPlay(aid, vid)) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没有找到正在播放的这个流"));
            }
            return -1;
        }
        Iterator<Map.Entry<String, StreamStatus>> playIterator = playMap.entrySet().iterator();
        while (playIterator.hasNext()) {
            Map.Entry<String, StreamStatus> entry = playIterator.next();
            if (entry.getValue().play_aid == aid && entry.getValue().play_vid == vid) {
                return bkrtc_impl.GetInstance().AveGetSpeechOutputLevel(entry.getValue().play_stream_id);
            }
        }
        return 0;
    }


    /**
     * Each onSecret* callback is relayed unchanged to its counterpart without the Secret prefix,
     * so listeners of this manager receive engine events with the same arguments.
     */
    @Override
    public void onSecretOutAveLocalYuv(byte[] data, int len, int streamid, int width, int height) {
        onOutAveLocalYuv(data, len, streamid, width, height);
    }

    @Override
    public void onSecretOutAveRemoteYuv(byte[] data, int len, int streamid, int width, int height) {
        onOutAveRemoteYuv(data, len, streamid, width, height);
    }

    @Override
    public void onSecretOutAveLocalPcm(int level, int len) {
        onOutAveLocalPcm(level, len);
    }

    @Override
    public void onSecretOutAveRemotePcm(int level, int len) {
        onOutAveRemotePcm(level, len);
    }

    @Override
    public void onSecretOutAveBandwidth(long send_bandwidth, long recv_bandwidth) {
        onOutAveBandwidth(send_bandwidth, recv_bandwidth);
    }

    @Override
    public void onSecretOutAveStreamBandwidth(long streamid, long recv_bandwidth) {
        onOutAveStreamBandwidth(streamid, recv_bandwidth);
    }

    @Override
    public void onSecretOutAveAlarmLog(int level, int error_code, String error_log, int log_len) {
        onOutAveAlarmLog(level, error_code, error_log, log_len);
    }

    @Override
    public void onSecretRtcpStatus(int streamId, int cumulative_lost, int fraction_lost, int jitter, boolean upload) {
        onRtcpStatus(streamId, cumulative_lost, fraction_lost, jitter, upload);
    }

    @Override
    public void onSecretRemoteVolumeLevel(int streamId, int level) {
        onRemoteVolumeLevel(streamId, level);
    }

    @Override
    public void onSecretRemotePcm(int channels, int sampleRate, ByteBuffer byteBuffer, int sizeInBytes) {
        onRemotePcm(channels, sampleRate, byteBuffer, sizeInBytes);
    }

    @Override
    public void onSecretLocalPcm(int channels, int sampleRate, ByteBuffer byteBuffer, int sizeInBytes) {
        onLocalPcm(channels, sampleRate, byteBuffer, sizeInBytes);
    }

    @Override
    public void onSecretRemotePcm(int channels, int sampleRate, byte[] byteBuffer, int sizeInBytes) {
        onRemotePcm(channels, sampleRate, byteBuffer, sizeInBytes);
    }

    @Override
    public void onSecretLocalPcm(int channels, int sampleRate, byte[] byteBuffer, int sizeInBytes) {
        onLocalPcm(channels, sampleRate, byteBuffer, sizeInBytes);
    }

    /**
     * Stops the preview capture of every video publish but keeps the BuKaCamera reference;
     * AveStopVideoCapture is not called, so the native streams keep running. startCamera later
     * replaces these cameras with new ones.
     */
    private void stopCamera() {
        if (publishMap == null || publishMap.size() == 0) return;
        for (String string : publishMap.keySet()) {
            StreamStatus streamStatus = publishMap.get(string);

            long aid = streamStatus.publish_aid;
            long vid = streamStatus.publish_vid;

            if (!isPublish(aid, vid)) return;
            int videoType = streamStatus.publish_video_type;
            if (videoType == 2 || videoType == 3) {
                BuKaCamera bukaCamera = streamStatus.bukaCamera;

                if (bukaCamera != null) {
                    bukaCamera.stopCapture();
                }
            }
        }
        return;
    }

    /**
     * For each video publish a separate thread waits 800 ms and then builds a new BuKaCamera from
     * the settings saved at publish time, with the same rotation swap as startPulish, previewing
     * into the stream's stored renderer surface. The new camera replaces the reference that
     * stopCamera left behind.
     */
    private void startCamera() {
        if (publishMap == null || publishMap.size() == 0) return;
        for (String string : publishMap.keySet()) {
            final StreamStatus streamStatus = publishMap.get(string);

            long aid = streamStatus.publish_aid;
            long vid = streamStatus.publish_vid;

            if (!isPublish(aid, vid)) return;
            int videoType = streamStatus.publish_video_type;
            if (videoType == 2 || videoType == 3) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        int cameraRotation = streamStatus.publish_cameraRotation;
                        int height = streamStatus.publish_height;
                        int width = streamStatus.publish_width;

                        final BuKaCamera mCamera = new BuKaCamera(BukaSDKManager.getContext(), streamStatus.cameraId);
                        int rota = getRotation(streamStatus.cameraId);

                        mCamera.startCapture(streamStatus.svr.getHolder(), cameraRotation == 0 ? width : height, cameraRotation == 0 ? height : width, streamStatus.publish_maxFramerate);
                        mCamera.setPreviewRotation(rota);

                        mCamera.SetStreamId(streamStatus.publish_stream_id);
                        streamStatus.bukaCamera = mCamera;
                    }
                }).start();


            }
        }
        return;
    }

    /**
     * Detaches rendering of every played video stream while paused, leaving audio and the native
     * streams running. An entry whose stored play_aid and play_vid do not rebuild its key, such as
     * a video-only play of a remote with both tracks (key 12_34, play_aid 0), fails the isPlay
     * check and is skipped.
     */
    private void AveStopRendererVideo() {
        if (playMap == null || playMap.size() == 0) return;
        for (String string : playMap.keySet()) {
            StreamStatus streamStatus = playMap.get(string);

            long aid = streamStatus.play_aid;
            long vid = streamStatus.play_vid;

            if (!isPlay(aid, vid)) continue;

            int videoType = streamStatus.play_video_type;
            if (videoType == 2 || videoType == 3) {
                VideoRenderer videoRenderer = new VideoRenderer(streamStatus.svr);
                bkrtc_impl.GetInstance().AveStopRendererVideo(streamStatus.play_stream_id, videoRenderer.nativeVideoRenderer);
            }
        }
        return;
    }

    /**
     * Counterpart used by onStart: reattaches each played video stream to its saved surface
     * through a fresh VideoRenderer wrapper, with the same isPlay filter as AveStopRendererVideo.
     */
    private void AveStartRendererVideo() {
        if (playMap == null || playMap.size() == 0) return;
        for (String string : playMap.keySet()) {
            StreamStatus streamStatus = playMap.get(string);

            long aid = streamStatus.play_aid;
            long vid = streamStatus.play_vid;

            if (!isPlay(aid, vid)) continue;


            int videoType = streamStatus.play_video_type;

            if (videoType == 2 || videoType == 3) {
                VideoRenderer videoRenderer = new VideoRenderer(streamStatus.svr);
                bkrtc_impl.GetInstance().AveStartRendererVideo(streamStatus.play_stream_id, videoRenderer.nativeVideoRenderer);
            }
        }
        return;
    }


    /**
     * Clears isRun first, so publish and play callbacks arriving while paused skip starting
     * cameras and renderers, then pauses capture and rendering.
     */
    @Override
    public void onStop() {
        isRun = false;
        stopCamera();
        AveStopRendererVideo();
    }

    /**
     * Sets isRun before restarting, so callbacks after this point start their own camera or
     * renderer; the cameras from startCamera come back only after its 800 ms delay.
     */
    @Override
    public void onStart() {
        isRun = true;
        startCamera();
        AveStartRendererVideo();
    }


    /**
     * Native part of a publish teardown, used when setup fails part-way: video capture for types 2
     * and 3, audio send for 1 and 3, then the stream. It touches neither the maps nor a
     * BuKaCamera, which are not yet filled at those points.
     */
    private void stopPublishRelease(int videoType, long aid, long vid, int streamId) {
        if (videoType == 2 || videoType == 3) {
            bkrtc_impl.GetInstance().AveStopVideoCapture(streamId, 0);
        }

        if (videoType == 1 || videoType == 3) {
            bkrtc_impl.GetInstance().AveStopAudioSend(streamId);
        }

        bkrtc_impl.GetInstance().AveStopPublishStream(streamId, videoType, vid, aid);
    }

    /**
     * Native part of a play teardown; the renderer is stopped only when one is passed and the type
     * carries video. Audio receive and playout are stopped for types 1 and 3 before the stream is
     * closed with the local ids.
     */
    private void stopPlayRelease(int videoType, long aid, long vid, int streamId, VideoRenderer videoRenderer) {
        if (videoRenderer != null) {
            if (videoType == 2 || videoType == 3) {
                bkrtc_impl.GetInstance().AveStopRendererVideo(streamId, videoRenderer.nativeVideoRenderer);
            }
        }

        if (videoType == 1 || videoType == 3) {
            bkrtc_impl.GetInstance().AveStopAudioReceive(streamId);
            bkrtc_impl.GetInstance().AveStopAudioPlayout(streamId);
        }

        bkrtc_impl.GetInstance().AveStopPlayStream(streamId, videoType, vid, aid);

    }

    @Override
    public void onSecretTraceLog(int level, int error_code, String error_log, int log_len) {
        onTraceLog(level, error_code, error_log, log_len);
    }

    //判断当前视频相机是否支持设置的分辨率
    @Override
    public boolean isSupportedPreviewSizes(int cameraId, int width, int height) {
        // Only exact 16:9 or 4:3 requests are checked; any other ratio returns false without
        // opening the camera. The camera is opened briefly to list its preview sizes, which are
        // grouped by exact ratio. The request counts as supported if some size is at least width
        // by height, searched first in the group of the request's ratio, in the other group only
        // when that one is empty, and across all sizes when the chosen group has no fit. Any
        // exception, such as a camera that cannot be opened, gives false.
        try {
            // Double division of an exact ratio rounds to the same value as 16.0 / 9, so 320x180
            // and 1280x720 both compare equal to radio16_9, while 1366x768 does not.
            double videoRadio = ((double) width) / ((double) height);
            double radio16_9 = ((double) 16) / ((double) 9);
            double radio4_3 = ((double) 4) / ((double) 3);

            if (videoRadio == radio16_9 || videoRadio == radio4_3) {

                Camera mCamera = android.hardware.Camera.open(cameraId);

                Camera.Parameters params = mCamera.getParameters();
                List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();

                List<Camera.Size> sizes16_9 = new ArrayList<>();
                List<Camera.Size> sizes4_3 = new ArrayList<>();

                for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                    Camera.Size size = supportedPreviewSizes.get(i);
                    double ratio = ((double) size.width) / ((double) size.height);
                    if (ratio == radio16_9) sizes16_9.add(size);
                    else if (ratio == radio4_3) sizes4_3.add(size);
                }

                // currentWidth and currentHeight hold the best fit so far, with 0 meaning none. A
                // fitting size replaces it only when it is no larger in both dimensions, so for a
                // 320x180 request with sizes 1280x720 and 640x360 the pick is 640x360; only
                // whether any fit was found decides the result.
                int currentWidth = 0, currentHeight = 0;

                if (videoRadio == radio16_9) {
                    if (sizes16_9.size() != 0) {
                        for (int i = 0; i < sizes16_9.size(); i++) {
                            Camera.Size size = sizes16_9.get(i);
                            if (width <= size.width && height <= size.height) {
                                if (currentWidth == 0 || currentHeight == 0) {
                                    currentWidth = size.width;
                                    currentHeight = size.height;
                                } else {
                                    if (currentWidth >= size.width && currentHeight >= size.height) {
                                        currentWidth = size.width;
                                        currentHeight = size.height;
                                    }
                                }
                            }
                        }
                    } else if (sizes4_3.size() != 0) {
                        for (int i = 0; i < sizes4_3.size(); i++) {
                            Camera.Size size = sizes4_3.get(i);
                            if (width <= size.width && height <= size.height) {
                                if (currentWidth == 0 || currentHeight == 0) {
                                    currentWidth = size.width;
                                    currentHeight = size.height;
                                } else {
                                    if (currentWidth >= size.width && currentHeight >= size.height) {
                                        currentWidth = size.width;
                                        currentHeight = size.height;
                                    }
                                }
                            }
                        }
                    }
                } else if (videoRadio == radio4_3) {
                    if (sizes4_3.size() != 0) {
                        for (int i = 0; i < sizes4_3.size(); i++) {
                            Camera.Size size = sizes4_3.get(i);
                            if (width <= size.width && height <= size.height) {
                                if (currentWidth == 0 || currentHeight == 0) {
                                    currentWidth = size.width;
                                    currentHeight = size.height;
                                } else {
                                    if (currentWidth >= size.width && currentHeight >= size.height) {
                                        currentWidth = size.width;
                                        currentHeight = size.height;
                                    }
                                }
                            }
                        }
                    } else if (sizes16_9.size() != 0) {
                        for (int i = 0; i < sizes16_9.size(); i++) {
                            Camera.Size size = sizes16_9.get(i);
                            if (width <= size.width && height <= size.height) {
                                if (currentWidth == 0 || currentHeight == 0) {
                                    currentWidth = size.width;
                                    currentHeight = size.height;
                                } else {
                                    if (currentWidth >= size.width && currentHeight >= size.height) {
                                        currentWidth = size.width;
                                        currentHeight = size.height;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (sizes16_9.size() != 0) {
                        for (int i = 0; i < sizes16_9.size(); i++) {
                            Camera.Size size = sizes16_9.get(i);
                            if (width <= size.width && height <= size.height) {
                                if (currentWidth == 0 || currentHeight == 0) {
                                    currentWidth = size.width;
                                    currentHeight = size.height;
                                } else {
                                    if (currentWidth >= size.width && currentHeight >= size.height) {
                                        currentWidth = size.width;
                                        currentHeight = size.height;
                                    }
                                }
                            }
                        }
                    } else if (sizes4_3.size() != 0) {
                        for (int i = 0; i < sizes4_3.size(); i++) {
                            Camera.Size size = sizes4_3.get(i);
                            if (width <= size.width && height <= size.height) {
                                if (currentWidth == 0 || currentHeight == 0) {
                                    currentWidth = size.width;
                                    currentHeight = size.height;
                                } else {
                                    if (currentWidth >= size.width && currentHeight >= size.height) {
                                        currentWidth = size.width;
                                        currentHeight = size.height;
                                    }
                                }
                            }
                        }
                    }
                }

                // Last resort across all sizes of any ratio: a 4:3 640x480 satisfies a 320x180
                // request when no 16:9 size is large enough, even though the 16:9 group was not
                // empty.
                if (currentWidth == 0 || currentHeight == 0) {
                    for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                        Camera.Size size = supportedPreviewSizes.get(i);
                        if (width <= size.width && height <= size.height) {
                            if (currentWidth == 0 || currentHeight == 0) {
                                currentWidth = size.width;
                                currentHeight = size.height;
                            } else {
                                if (currentWidth >= size.width && currentHeight >= size.height) {
                                    currentWidth = size.width;
                                    currentHeight = size.height;
                                }
                            }
                        }
                    }
                }

                // The camera opened above is released here before the result is returned.
                boolean isSupport = false;
                if (currentWidth != 0 && currentHeight != 0) isSupport = true;
                mCamera.release();
                mCamera = null;
                return isSupport;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    //获取当前视频相机支持的16:9和4:3分辨率
    @Override
    public List<Camera.Size> getSupportedPreviewSizes(int cameraId) {
        // Lists only the preview sizes whose ratio is exactly 16:9 or 4:3, in the camera's own
        // order, opening and releasing the camera to read them. A failure returns the sizes
        // gathered so far, which is an empty list if it happened before the loop.
        List<Camera.Size> resultList = new ArrayList<>();
        try {
            double radio16_9 = ((double) 16) / ((double) 9);
            double radio4_3 = ((double) 4) / ((double) 3);

            Camera mCamera = android.hardware.Camera.open(cameraId);

            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();

            for (int i = 0, length = supportedPreviewSizes.size(); i < length; i++) {
                Camera.Size size = supportedPreviewSizes.get(i);
                double tempSize = ((double) size.width) / ((double) size.height);
                if (tempSize == radio16_9 || tempSize == radio4_3) resultList.add(size);
            }
            mCamera.release();
            mCamera = null;

            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }
}
