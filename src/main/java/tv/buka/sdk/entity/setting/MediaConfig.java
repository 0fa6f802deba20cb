/*
 * Holds the media encoding settings: frame size, start, target, max and min bitrates, frame rate,
 * audio and video codec types, and two flags. Fields start with defaults and are changed through
 * setters that store values as given. check() is the one place the numeric and codec limits are
 * tested, so callers learn whether a changed config is usable only by calling it.
 */
package tv.buka.sdk.entity.setting;

import tv.buka.sdk.config.AudioCodecType;
import tv.buka.sdk.config.VideoCodecType;

public class MediaConfig {

	private int width = 352;
	private int height = 288;

	/**
	 * Defaults pass check(): min 80 <= start 100 <= max 300, and target 300 <= max 300.
	 */
	private int startBitrate = 100;
	private int targetBitrate = 300;
	private int maxBitrate = 300;
	private int minBitrate = 80;
	private int maxFramerate = 12;

	private AudioCodecType audioCodecType = AudioCodecType.AudioCodecTypeOPUS;
	private VideoCodecType videoCodecType = VideoCodecType.VideoCodecTypeMC264;

	private boolean htmlppt;

	/**
	 * shouldLive starts true, while htmlppt starts false as the boolean default.
	 */
	private boolean shouldLive = true;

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

	public int getStartBitrate() {
		return startBitrate;
	}

	public void setStartBitrate(int startBitrate) {
		this.startBitrate = startBitrate;
	}

	public int getTargetBitrate() {
		return targetBitrate;
	}

	public void setTargetBitrate(int targetBitrate) {
		this.targetBitrate = targetBitrate;
	}

	public int getMaxBitrate() {
		return maxBitrate;
	}

	public void setMaxBitrate(int maxBitrate) {
		this.maxBitrate = maxBitrate;
	}

	public int getMinBitrate() {
		return minBitrate;
	}

	public void setMinBitrate(int minBitrate) {
		this.minBitrate = minBitrate;
	}

	public int getMaxFramerate() {
		return maxFramerate;
	}

	public void setMaxFramerate(int maxFramerate) {
		this.maxFramerate = maxFramerate;
	}

	public AudioCodecType getAudioCodecType() {
		return audioCodecType;
	}

	public void setAudioCodecType(AudioCodecType audioCodecType) {
		this.audioCodecType = audioCodecType;
	}

	public VideoCodecType getVideoCodecType() {
		return videoCodecType;
	}

	public void setVideoCodecType(VideoCodecType videoCodecType) {
		this.videoCodecType = videoCodecType;
	}

	/********************************配置参数检查*************************************/

	public boolean check(){
		// Returns false if a size or bitrate is zero or negative, a codec is null, or start or
		// target lies outside [min, max], or min exceeds max. Example: defaults pass;
		// setTargetBitrate(400) fails since 400 > max 300; setMinBitrate(120) fails since start
		// 100 < 120. maxFramerate, htmlppt and shouldLive play no part.
		if(width <= 0 || height <= 0 || audioCodecType == null || videoCodecType == null || maxBitrate <= 0 || targetBitrate <= 0 || startBitrate <= 0 ||  minBitrate <= 0 || minBitrate > maxBitrate || targetBitrate > maxBitrate || startBitrate > maxBitrate || targetBitrate < minBitrate || startBitrate < minBitrate) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isHtmlppt() {
		return htmlppt;
	}

	public void setHtmlppt(boolean htmlppt) {
		this.htmlppt = htmlppt;
	}

	public boolean isShouldLive() {
		return shouldLive;
	}

	public void setShouldLive(boolean shouldLive) {
		this.shouldLive = shouldLive;
	}

}
