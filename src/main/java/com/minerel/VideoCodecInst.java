/*
 * Mutable video codec settings passed into bkrtc_impl.AveSetVideoSendCodec and
 * AveSetVideoReceiveCodec.
 */
package com.minerel;

public class VideoCodecInst {
    public int width;
    public int height;
    public String plName;
    public int maxFramerate;
    public int startBitrate;
    public int maxBitrate;
    public int minBitrate;
    public int targetBitrate;
    public int useX264;
}
