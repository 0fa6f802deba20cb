/*
 * Wraps a single snapshot map field; Example types its login receipt's success value as this
 * class.
 */
package tv.buka.sdk.entity;

import java.util.Map;

/**
 * 登录房间时房间的信息：snapshot_data 为快照标签到快照JSON文本，没有快照时为null
 */
public class Room {

	private Map<String, String> snapshot_data;

	public Map<String, String> getSnapshot_data() {
		return snapshot_data;
	}

	public void setSnapshot_data(Map<String, String> snapshot_data) {
		this.snapshot_data = snapshot_data;
	}

}
