/*
 * Keeps process-wide bandwidth figures: the last receive rate per stream id and one send rate,
 * both written by IAveObserver's bandwidth callbacks. It also keeps two growing lists of
 * audio/video id pairs for play and publish disconnects. Getters return 0 when nothing has been
 * stored.
 */
package com.minerel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StreamBandwidth {
    HashMap<Long, Long> map_ = new HashMap<Long, Long>();
    long send_bandwidth_ = 0;
    private static StreamBandwidth __pInstance = null;

    /**
     * Created lazily on first call, so every caller shares one map and one send value.
     */
    public static StreamBandwidth GetInstance()
    {
        if(__pInstance == null)
        {
            __pInstance = new StreamBandwidth();
        }
        return __pInstance;
    }

    /**
     * Both branches leave the map holding the latest value for the id. For example,
     * UpdateBandwidth(7, 12000) and then UpdateBandwidth(7, 9000) makes GetBandwidth(7) return
     * 9000.
     */
    public void UpdateBandwidth(long streamid, long Bps)
    {
        if(map_.containsKey(streamid))
        {
            map_.remove(streamid);
            map_.put(streamid, Bps);
        }
        else {
            map_.put(streamid, Bps);
        }
    }

    public void DeleteStream(long streamid)
    {
        if (map_.containsKey(streamid))
        {
            map_.remove(streamid);
        }
    }

    /**
     * An unknown or deleted id yields 0, which looks the same as a stream that reported 0.
     */
    public long  GetBandwidth(long streamid)
    {
        long ret = 0;
        if (map_.containsKey(streamid))
        {
            ret = map_.get(streamid);
        }
        return ret;
    }

    public void UpdateSendBandwidth(long Bps)
    {
        send_bandwidth_ = Bps;
    }

    public long GetSendBandwidth()
    {
        return send_bandwidth_;
    }

    public void DeleteSendStream()
    {
        send_bandwidth_ = 0;
    }

    private List<String> disConnetPlay = new ArrayList<String>();
    private List<String> disConnetPublish = new ArrayList<String>();


    /**
     * Keys are audio id, then "_", then video id, so ids 3 and 5 give "3_5". Repeated calls append
     * duplicates.
     */
    public void setDisConnetPlay(long nAudioStreamId, long nVideoStreamId) {
        disConnetPlay.add(nAudioStreamId + "_" + nVideoStreamId);
    }

    /**
     * Returns the field itself, so callers see later additions and any change they make alters
     * this store.
     */
    public List<String>  getDisConnetPlay(){
        return disConnetPlay;
    }


    public void setDisConnetPublish(long nAudioStreamId, long nVideoStreamId) {
        disConnetPublish.add(nAudioStreamId + "_" + nVideoStreamId);
    }

    public List<String>  getDisConnetPublish(){
        return disConnetPublish;
    }

}
