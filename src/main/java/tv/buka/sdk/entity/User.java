/*
 * Holds one room member's session id, two extend strings and room_sdk_id, and can copy itself.
 * UserUpdateBean.changeUser overwrites user_extend on the User it is given, so a clone taken first
 * keeps the old value.
 */
package tv.buka.sdk.entity;

/**
 * 房间内的一个用户，以 session_id 唯一标识
 */
public class User implements Cloneable {

	private String session_id;
	private String session_extend;
	private String user_extend;
	private String room_sdk_id;

	/**
	 * Shallow copy, like Status.clone; all fields are Strings.
	 */
	public User clone() {
		try {
			// Object.clone copies every field and does not throw here, because the class
			// implements Cloneable.
			return (User) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getSession_extend() {
		return session_extend;
	}

	public void setSession_extend(String session_extend) {
		this.session_extend = session_extend;
	}

	public String getUser_extend() {
		return user_extend;
	}

	public void setUser_extend(String user_extend) {
		this.user_extend = user_extend;
	}

	public String getRoom_sdk_id() {
		return room_sdk_id;
	}

	public void setRoom_sdk_id(String room_sdk_id) {
		this.room_sdk_id = room_sdk_id;
	}

}
