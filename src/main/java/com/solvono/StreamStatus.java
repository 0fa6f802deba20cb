/*
 * Result record from the stream-start calls. play_video_type starts at -1, and the other fields
 * start at zero or false.
 */
package com.solvono;

public class StreamStatus{
	public int return_value;
	public int play_video_type = -1;
	public int play_aid;
	public int play_vid;
	public int publish_stream_id;
	public int capture_id;
	public int play_stream_id;
	public boolean isIpCamera;
}
