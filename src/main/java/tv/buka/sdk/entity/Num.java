/*
 * Wraps a single long count with a getter and setter.
 */
package tv.buka.sdk.entity;

/**
 * 房间在线人数
 */
public class Num {

	private long value;

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

}
