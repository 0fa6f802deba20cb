// Stand-in (stubs/) for the native media engine behind com.minerel.bkrtc_impl; see the class comment and the README.
package tv.buka.stubs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.minerel.IAveObserver;
import com.minerel.StreamStatus;
import com.minerel.bkrtc_impl;

/**
 * Stand-in for the native media engine behind bkrtc_impl (stubs/: buka_rtc_sdk, c++_shared and
 * protobuf_lite.cr can't be had here). A plain Robolectric shadow: it keeps the streams it starts,
 * numbered from 1, with the message each was started with; a start or a restart needs a server
 * address and port, and a call on a stream it does not hold answers -1; 0 is success. No media
 * flows, so every speech level is 0. Native methods it leaves out answer 0.
 */
@Implements(bkrtc_impl.class)
public class ShadowBkrtcImpl {

    private static int nextStreamId = 1;
    /**
     * Stream id to the message (MediaManager.getMsg) it was started with.
     */
    public static final Map<Integer, String> streams = new ConcurrentHashMap<>();
    public static String userId;
    /**
     * The event sink the engine was handed, as the native engine keeps it.
     */
    public static IAveObserver sink;
    public static int micVolume;
    public static int speakerVolume;
    public static final Map<Integer, Boolean> inputMute = new ConcurrentHashMap<>();
    /**
     * The local video and audio ids of the last play stream started.
     */
    public static long[] playIds;
    /**
     * Each republish or replay asked for: "publish" or "play", media type, first id, second id.
     */
    public static final List<String> restarts = new CopyOnWriteArrayList<>();
    /**
     * A media server address that refuses every stream, as one that is down would.
     */
    public static String refusedServer;

    private static synchronized int start(String msg, String ip, int port) {
        if (ip == null || ip.isEmpty() || port <= 0 || ip.equals(refusedServer)) {
            return -1;
        }
        int streamId = nextStreamId++;
        streams.put(streamId, msg);
        return streamId;
    }

    private static int held(int streamId) {
        return streams.containsKey(streamId) ? 0 : -1;
    }

    @Implementation
    protected StreamStatus AveStartPublishStream(int pid, long userid, long micId, int format, int channel,
            int useHardWare, int width, int height, int frameRate, int vduId, int timeOut, String serverUrl,
            String xdirectorUrl, int encodeMix) {
        StreamStatus status = new StreamStatus();
        status.publish_stream_id = start(serverUrl, xdirectorUrl, encodeMix);
        status.return_value = status.publish_stream_id > 0 ? 0 : -1;
        return status;
    }

    @Implementation
    protected StreamStatus AveStartPlayStream(int pid, long userid, long micId, long userid_loc, long micId_loc,
            int format, int channel, int width, int height, int frameRate, int timeOut, String pszServerId,
            String xdirector_url, int encodeMix) {
        StreamStatus status = new StreamStatus();
        status.play_stream_id = start(pszServerId, xdirector_url, encodeMix);
        playIds = new long[] {userid, micId};
        status.return_value = status.play_stream_id > 0 ? 0 : -1;
        return status;
    }

    @Implementation
    protected int AveStopPublishStream(int pid, int timeOut, long userid, long micId) {
        return streams.remove(pid) != null ? 0 : -1;
    }

    @Implementation
    protected int AveStopPlayStream(int pid, int timeOut, long userid, long micId) {
        return AveStopPublishStream(pid, timeOut, userid, micId);
    }

    @Implementation
    protected int AveRePublish(int pid, long left, long right, String pszServerURL, String xdirector_URL, int timeOut) {
        return restart("publish " + pid + " " + left + " " + right, xdirector_URL, timeOut);
    }

    @Implementation
    protected int AveRePlay(int pid, long nVideoStreamId, long oldAudioStreamId, String pszServerId, String xdirector_URL, int timeOut) {
        return restart("play " + pid + " " + nVideoStreamId + " " + oldAudioStreamId, xdirector_URL, timeOut);
    }

    private static int restart(String restart, String ip, int port) {
        if (ip == null || ip.isEmpty() || port <= 0) {
            return -1;
        }
        restarts.add(restart);
        return 0;
    }

    @Implementation
    protected int AveSetSDKSink(IAveObserver obser) {
        sink = obser;
        return 0;
    }

    @Implementation
    protected int AveSetUserId(String userId) {
        ShadowBkrtcImpl.userId = userId;
        return 0;
    }

    @Implementation
    protected int AveSetMicVolume(int volume) {
        micVolume = volume;
        return 0;
    }

    @Implementation
    protected int AveSetSpeakerVolume(int volume) {
        speakerVolume = volume;
        return 0;
    }

    @Implementation
    protected int AveSetInputMute(int stream_id, boolean isMute) {
        inputMute.put(stream_id, isMute);
        return held(stream_id);
    }

    @Implementation
    protected int AveSetVideoSendCodec(int encode_id, int plfreq, com.minerel.VideoCodecInst codec) {
        return held(encode_id);
    }

    @Implementation
    protected int AveSetVideoReceiveCodec(int encode_id, int plfreq, com.minerel.VideoCodecInst code) {
        return held(encode_id);
    }

    @Implementation
    protected int AveSetAudioSendCodec(int stream_id, int codec_id) {
        return held(stream_id);
    }

    @Implementation
    protected int AveStartVideoCapture(int pid, int capability_width, Object obj) {
        return held(pid);
    }

    @Implementation
    protected int AveStopVideoCapture(int pid, int arg0) {
        return held(pid);
    }

    @Implementation
    protected int AveStartAudioSend(int stream_id) {
        return held(stream_id);
    }

    @Implementation
    protected int AveStopAudioSend(int stream_id) {
        return held(stream_id);
    }

    @Implementation
    protected int AveStartAudioReceive(int stream_id) {
        return held(stream_id);
    }

    @Implementation
    protected int AveStopAudioReceive(int stream_id) {
        return held(stream_id);
    }

    @Implementation
    protected int AveStartAudioPlayout(int stream_id) {
        return held(stream_id);
    }

    @Implementation
    protected int AveStopAudioPlayout(int stream_id) {
        return held(stream_id);
    }

    @Implementation
    protected int AveStartRendererVideo(int encode_id, long handle) {
        return held(encode_id);
    }

    @Implementation
    protected int AveStopRendererVideo(int encode_id, Object obj) {
        return held(encode_id);
    }

    @Implementation
    protected int AveGetSpeechOutputLevel(int id) {
        return held(id);
    }
}
