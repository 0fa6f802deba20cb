/*
 * Describes one audio/video stream by its two ids, with a preview renderer fixed at construction
 * and settable flags for audio, video and content type. Only aid, vid and svr are set by the
 * constructor; the rest keep Java defaults (false, false, 0) until set.
 */
package tv.buka.sdk.entity;

import org.webrtc.SurfaceViewRenderer;

/**
 * 一路音视频流：aid 音频流ID、vid 视频流ID，没有的一路为0
 */
public class Stream {

	private long aid;
	private long vid;
	private SurfaceViewRenderer svr;
	private boolean hasAudio;
	private boolean hasVideo;
	private int contentType;

	public Stream(long aid, long vid, SurfaceViewRenderer svr) {
		this.aid = aid;
		this.vid = vid;
		this.svr = svr;
	}

	public long getAid() {
		return aid;
	}

	public long getVid() {
		return vid;
	}

	/**
	 * 本地预览，只有发布成功时给出的流才有
	 */
	public SurfaceViewRenderer getSvr() {
		return svr;
	}

	public boolean isHasAudio() {
		return hasAudio;
	}

	public void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	public boolean isHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

}
