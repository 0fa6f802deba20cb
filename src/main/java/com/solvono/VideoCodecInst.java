/*
 * Plain holder of video codec name, frame size, bitrate limits and maximum frame rate.
 */
package com.solvono;

public class VideoCodecInst {
	public String   plName;      // Name of the packet payload
	public int   width;
	public int   height;
	public int   targetBitrate;
   	public int   startBitrate;
   	public int   maxBitrate;

    public int   minBitrate;
    public int   maxFramerate;  
}
