/*
 * Receives media-engine events through static methods and fans them out to the rest of the SDK; an
 * instance of this class is the type that bkrtc_impl.AveSetSDKSink accepts. Disconnect events go
 * to the MediaManager from BukaSDKManager, which re-plays or re-publishes the streams. Bandwidth
 * reports are first cached in the StreamBandwidth singleton. Alarm logs and RTCP stats are also
 * written to the SDK log manager. Every event is then passed to the secret media-manager listener
 * when one is set, and is dropped without error when it is not.
 */
package com.minerel;

import android.util.Log;

import java.nio.ByteBuffer;

import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.v3.manager.MediaManager;

public class  IAveObserver {

    /**
     * The event carries the video id before the audio id, but rePlay takes the audio id first, so
     * the order is swapped here. Precondition: BukaSDKManager.getMediaManager() must return a
     * tv.buka.sdk.v3.manager.MediaManager, or the cast throws ClassCastException.
     */
    public static void OnAvePlayDisconnetEvent(int nMediaType, long nVideoStreamId, long nAudioStreamId) {
        Log.d("bkrtc", "OnAvePlayDisconnetEvent");
        MediaManager mMediaManager = (MediaManager) BukaSDKManager.getMediaManager();
        mMediaManager.rePlay( nAudioStreamId, nVideoStreamId, nMediaType);
    }

    /**
     * Same swap as the play case: the audio id goes first into rePulish, and the same MediaManager
     * cast rule holds.
     */
    public static void OnAvePublishDisconnetEvent(int nMediaType, long nVideoStreamId, long nAudioStreamId) {
        Log.d("bkrtc", "OnAvePublishDisconnetEvent");
        MediaManager mMediaManager = (MediaManager) BukaSDKManager.getMediaManager();
        mMediaManager.rePulish(nAudioStreamId, nVideoStreamId, nMediaType);
    }

    /**
     * Frame bytes, length, stream id and size are handed to the listener unchanged. The null check
     * means frames are discarded whenever no listener is registered; every forwarding method below
     * follows this pattern.
     */
    public static void OutAveLocalYuv(byte[] data, int len, int streamid, int _width, int _height) {
        Log.d("bkrtc", "OutAveLocalYuv");
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretOutAveLocalYuv(data, len, streamid, _width, _height);
        }
    }

    public static void OutAveRemoteYuv(byte[] data, int len, int streamid, int _width, int _height) {
        Log.d("bkrtc", "OutAveRemoteYuv");
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretOutAveRemoteYuv(data, len, streamid, _width, _height);
        }
    }

    /**
     * Only a level and a length arrive here, with no samples, so the listener gets a summary value
     * rather than audio data.
     */
    public static void OutAveLocalPcm(int level, int len) {
        Log.d("bkrtc", "OutAveLocalPcm");
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretOutAveLocalPcm(level, len);
        }
    }

    public static void OutAveRemotePcm(int level, int len) {
        Log.d("bkrtc", "OutAveRemotePcm");
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretOutAveRemotePcm(level, len);
        }
    }

    /**
     * This ByteBuffer overload writes nothing to logcat, unlike the byte[] overload further down.
     * Java picks between the two by the static type of the third argument.
     */
    public static void OnRemotePcm(int channels, int sampleRate,
                                   ByteBuffer byteBuffer, int sizeInBytes) {
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretRemotePcm(channels, sampleRate, byteBuffer, sizeInBytes);
        }
    }

    public static void OnLocalPcm(int channels, int sampleRate,
                                  ByteBuffer byteBuffer, int sizeInBytes) {
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretLocalPcm(channels, sampleRate, byteBuffer, sizeInBytes);
        }
    }


    /**
     * Only the send figure is cached in StreamBandwidth, replacing the previous value. The total
     * receive figure reaches the listener alone and is not stored.
     */
    public static void OutAveBandwidth(long send_bandwidth, long recv_bandwidth) {
        Log.d("bkrtc", "OutAveBandwidth send:" + send_bandwidth + " recv:" + recv_bandwidth);
        StreamBandwidth.GetInstance().UpdateSendBandwidth(send_bandwidth);
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretOutAveBandwidth(send_bandwidth, recv_bandwidth);
        }
    }

    /**
     * Stores this stream's receive rate under its id before forwarding, so
     * StreamBandwidth.GetBandwidth(streamid) returns it until the next report or DeleteStream.
     */
    public static void OutAveStreamBandwidth(long streamid, long recv_bandwidth) {
        Log.d("bkrtc", "OutAveStreamBandwidth streamid:" + streamid + " recv:" + recv_bandwidth);
        StreamBandwidth.GetInstance().UpdateBandwidth(streamid, recv_bandwidth);
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretOutAveStreamBandwidth(streamid, recv_bandwidth);
        }
    }

    public static void OutAveAlarmLog(int level, int error_code, String error_log, int log_len) {
        Log.d("bkrtc", "OutAveAlarmLog:" + error_log);
        // The log manager always gets the alarm, with log_len left out. The listener gets it only
        // if set, and with log_len.
        BukaSDKManager.getLogManager().onSecretError(level, error_code, error_log);
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretOutAveAlarmLog(level, error_code, error_log, log_len);
        }
    }

    //保存丢包、抖动数据
    public static void OnRtcpStatus(int id, int cumulative_lost, int fraction_lost, int jitter, boolean upload)
    {
        Log.d("bkrtc", "OnRtcpStatus id:" + id + " cumulative_lost:" + cumulative_lost + " fraction_lost:" + fraction_lost +
                " jitter:" + jitter + " upload:" + upload);
        // Statistics are recorded through the error channel with level 0 and code 0, and the text
        // starts with the bare id. For example, id 4, lost 10, fraction 2, jitter 30 and upload
        // true becomes "4 cumulative_lost:10 fraction_lost:2 jitter:30 upload:true".
        BukaSDKManager.getLogManager().onSecretError(0, 0, id + " cumulative_lost:" + cumulative_lost + " fraction_lost:" + fraction_lost +
                " jitter:" + jitter + " upload:" + upload);
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretRtcpStatus(id,cumulative_lost,fraction_lost,jitter,upload);
        }
    }

    public static void OnRemoteVolumeLevel(int id, int level)
    {
        Log.d("bkrtc", "OnRemoteVolumeLevel id:" + id + " level:" + level);
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretRemoteVolumeLevel(id,level);
        }
    }

    /**
     * The byte[] overload logs channel count, sample rate and size before forwarding to the
     * listener's byte[] variant.
     */
    public static void OnRemotePcm(int channels, int sampleRate,
                                   byte[] byteBuffer, int sizeInBytes) {
        Log.d("bkrtc", "OnRemotePcm channel:" + channels + " sample:" + sampleRate+" size:"+sizeInBytes);
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretRemotePcm(channels, sampleRate, byteBuffer, sizeInBytes);
        }
    }

    public static void OnLocalPcm(int channels, int sampleRate,
                                  byte[] byteBuffer, int sizeInBytes) {
        Log.d("bkrtc", "OnLocalPcm channel:" + channels + " sample:" + sampleRate+" size:"+sizeInBytes);
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretLocalPcm(channels, sampleRate, byteBuffer, sizeInBytes);
        }
    }

    /**
     * Unlike OutAveAlarmLog, this writes no logcat line and sends nothing to the log manager; only
     * the listener sees trace output.
     */
    public static void TraceLog(int level, int error_code, String error_log, int log_len) {
        if (BukaSDKManager.getSecretMediaManagerListener() != null) {
            BukaSDKManager.getSecretMediaManagerListener().onSecretTraceLog(level,error_code,error_log,log_len);
        }
    }

}
