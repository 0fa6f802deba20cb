/*
 * Describes a media stream published by a user: audio and video ids, frame size, bitrate limits,
 * frame rate, codec codes, content and video type, an ip string and a timestamp, layered on the
 * user and base fields. The long constructor fills it locally. json() flattens all three layers
 * into one object, and tlv() wraps that text with a tag chosen by the caller. The string
 * constructor reads the same keys back, and bean() turns the result into a Stream entity.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.manager.PackageManager;

public class StreamBlock extends UserBlock {

    /**
     * Audio and video ids are longs, written with put and read with getLong, so values above the
     * int range survive the round trip.
     */
    private long mAid;
    private long mVid;
    private int mWidth;
    private int mHeight;
    private int mStartBitrate;
    private int mMaxBitrate;
    private int mMinBitrate;
    private int mTargetBitrate;
    private int mMaxFramerate;
    /**
     * Content type, video type and the codec codes are integers passed through unchanged; nothing
     * here checks their range.
     */
    private int mContentType;
    private int mVideoType;
    private String mIp;
    private int mVideoCodecCode;
    private int mAudioCodecCode;
    /**
     * Taken as given from the caller or the JSON; this class does not fix its unit.
     */
    private long mTimestamp;
    private final String KEY_AID = "aid";
    private final String KEY_VID = "vid";
    private final String KEY_WIDTH = "width";
    private final String KEY_HEIGHT = "height";
    private final String KEY_START_BITRATE = "start_bitrate";
    private final String KEY_MAX_BITRATE = "max_bitrate";
    private final String KEY_MIN_BITRATE = "min_bitrate";
    private final String KEY_TARGET_BITRATE = "target_bitrate";
    private final String KEY_MAX_FRAMERATE = "max_framerate";
    private final String KEY_AUDIO_CODEC_CODE = "audio_codec_code";
    private final String KEY_VIDEO_CODEC_CODE = "video_codec_code";
    private final String KEY_CONTENT_TYPE = "content_type";
    private final String KEY_VIDEO_TYPE = "video_type";
    private final String KEY_IP = "ip";
    private final String KEY_TIMESTAMP = "timestamp";

    /**
     * Unlike the chat and rpc blocks, the timestamp is supplied by the caller rather than read
     * from the clock. The parameter list puts the audio codec before the video codec.
     */
    public StreamBlock(String sessionId,
                       String userId,
                       String loginId,
                       int role,
                       String userNickname,
                       long aid,
                       long vid,
                       int width,
                       int height,
                       int startBitrate,
                       int maxBitrate,
                       int minBitrate,
                       int targetBitrate,
                       int maxFramerate,
                       int audioCodecCode,
                       int videoCodecCode,
                       int contentType,
                       int videoType,
                       String ip,
                       long timestamp) {
        // The UserBlock constructor runs BaseBlock() first, so the device fields describe the
        // local device.
        super(sessionId, userId, loginId,role,userNickname);
        setAid(aid);
        setVid(vid);
        setWidth(width);
        setHeight(height);
        setStartBitrate(startBitrate);
        setMaxBitrate(maxBitrate);
        setMinBitrate(minBitrate);
        setTargetBitrate(targetBitrate);
        setMaxFramerate(maxFramerate);
        setAudioCodecCode(audioCodecCode);
        setVideoCodecCode(videoCodecCode);
        setContentType(contentType);
        setVideoType(videoType);
        setIp(ip);
        setTimestamp(timestamp);
    }

    /**
     * Every stream key is required and read in this order. The first missing or non-numeric one
     * throws, the rest keep 0 or null, and only the stack trace records it. For example, JSON
     * without min_bitrate keeps aid, vid, width, height and start and max bitrate, but leaves min
     * and target bitrate, frame rate, codecs, types, ip and timestamp unset.
     */
    public StreamBlock(String json) {
        super(json);
        try {
            JSONObject obj = new JSONObject(json);
            setAid(obj.getLong(KEY_AID));
            setVid(obj.getLong(KEY_VID));
            setWidth(obj.getInt(KEY_WIDTH));
            setHeight(obj.getInt(KEY_HEIGHT));
            setStartBitrate(obj.getInt(KEY_START_BITRATE));
            setMaxBitrate(obj.getInt(KEY_MAX_BITRATE));
            setMinBitrate(obj.getInt(KEY_MIN_BITRATE));
            setTargetBitrate(obj.getInt(KEY_TARGET_BITRATE));
            setMaxFramerate(obj.getInt(KEY_MAX_FRAMERATE));
            setAudioCodecCode(obj.getInt(KEY_AUDIO_CODEC_CODE));
            setVideoCodecCode(obj.getInt(KEY_VIDEO_CODEC_CODE));
            setContentType(obj.getInt(KEY_CONTENT_TYPE));
            setVideoType(obj.getInt(KEY_VIDEO_TYPE));
            setIp(obj.getString(KEY_IP));
            setTimestamp(obj.getLong(KEY_TIMESTAMP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Positional call: the order, including audio codec before video codec, must match the Stream
     * constructor's parameters.
     */
    public Stream bean() {
        return new Stream(getSdk(), getVersion_code(), getDevice(), getOs(),
                getSessionId(), getUserId(),getLoginId(), getRole(),getUserNickname(),getAid(), getVid(),
                getWidth(),getHeight(),getStartBitrate(), getMaxBitrate(), getMinBitrate(),
                getTargetBitrate(), getMaxFramerate(), getAudioCodecCode(),
                getVideoCodecCode(),getContentType(), getVideoType(), getIp(), getTimestamp());
    }

    /**
     * The tag comes from the caller, so this block can be sent under different message tags; the
     * payload is the full JSON text from json().
     */
    public byte[] tlv(char tag) {
        return PackageManager.getInstance().writeTlv(
                tag, json().toString());
    }

    /**
     * Starts from UserBlock.json(), which already holds the base and user keys, so the result is
     * one flat object. ip is dropped when null because JSONObject.put removes null values.
     */
    protected JSONObject json() {
        JSONObject json = super.json();
        try {
            json.put(KEY_AID, getAid());
            json.put(KEY_VID, getVid());
            json.put(KEY_WIDTH, getWidth());
            json.put(KEY_HEIGHT, getHeight());
            json.put(KEY_START_BITRATE, getStartBitrate());
            json.put(KEY_MAX_BITRATE, getMaxBitrate());
            json.put(KEY_MIN_BITRATE, getMinBitrate());
            json.put(KEY_TARGET_BITRATE, getTargetBitrate());
            json.put(KEY_MAX_FRAMERATE, getMaxFramerate());
            json.put(KEY_AUDIO_CODEC_CODE, getAudioCodecCode());
            json.put(KEY_VIDEO_CODEC_CODE, getVideoCodecCode());
            json.put(KEY_CONTENT_TYPE, getContentType());
            json.put(KEY_VIDEO_TYPE, getVideoType());
            json.put(KEY_IP, getIp());
            json.put(KEY_TIMESTAMP, getTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public long getAid() {
        return mAid;
    }

    public void setAid(long mAid) {
        this.mAid = mAid;
    }

    public long getVid() {
        return mVid;
    }

    public void setVid(long mVid) {
        this.mVid = mVid;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getStartBitrate() {
        return mStartBitrate;
    }

    public void setStartBitrate(int mStartBitrate) {
        this.mStartBitrate = mStartBitrate;
    }

    public int getMaxBitrate() {
        return mMaxBitrate;
    }

    public void setMaxBitrate(int mMaxBitrate) {
        this.mMaxBitrate = mMaxBitrate;
    }

    public int getMinBitrate() {
        return mMinBitrate;
    }

    public void setMinBitrate(int mMinBitrate) {
        this.mMinBitrate = mMinBitrate;
    }

    public int getTargetBitrate() {
        return mTargetBitrate;
    }

    public void setTargetBitrate(int mTargetBitrate) {
        this.mTargetBitrate = mTargetBitrate;
    }

    public int getMaxFramerate() {
        return mMaxFramerate;
    }

    public void setMaxFramerate(int mMaxFramerate) {
        this.mMaxFramerate = mMaxFramerate;
    }

    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int mContentType) {
        this.mContentType = mContentType;
    }

    public int getVideoType() {
        return mVideoType;
    }

    public void setVideoType(int mVideoType) {
        this.mVideoType = mVideoType;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String mIp) {
        this.mIp = mIp;
    }

    public int getVideoCodecCode() {
        return mVideoCodecCode;
    }

    public void setVideoCodecCode(int mVideoCodecCode) {
        this.mVideoCodecCode = mVideoCodecCode;
    }

    public int getAudioCodecCode() {
        return mAudioCodecCode;
    }

    public void setAudioCodecCode(int mAudioCodecCode) {
        this.mAudioCodecCode = mAudioCodecCode;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

}
