/*
 * Plain public-field result object that bkrtc_impl.AveStartPublishStream and AveStartPlayStream
 * return.
 */
package com.minerel;

import org.webrtc.BuKaCamera;
import org.webrtc.SurfaceViewRenderer;

public class StreamStatus {
    public String statusId;
    public long publish_aid;
    public long publish_vid;
    public long play_aid;
    public long play_vid;
    public int play_stream_id;
    public int play_video_type;
    public int return_value;
    public int publish_stream_id;
    public int publish_video_type;
    public int publish_cameraRotation;
    public int publish_width;
    public int publish_height;
    public int publish_maxFramerate;
    /**
     * Besides numeric ids and sizes, a status carries view and camera object references.
     */
    public SurfaceViewRenderer svr;
    public BuKaCamera bukaCamera;
    public int cameraId;
    public long play_aid_loc;
    public long play_vid_loc;
}
