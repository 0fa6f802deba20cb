/*
 * Holds one chat message as plain fields: sender and receiver session ids, text and add_time.
 * ChatManager builds one from each received chat bean, adds it to its list and then passes it to
 * listeners.
 */
package tv.buka.sdk.entity;

/**
 * 一条聊天消息；receive_session_id 为空表示发给整个房间
 */
public class Chat {

	private String send_session_id;
	private String receive_session_id;
	private String message;
	private long add_time;

	public String getSend_session_id() {
		return send_session_id;
	}

	public void setSend_session_id(String send_session_id) {
		this.send_session_id = send_session_id;
	}

	public String getReceive_session_id() {
		return receive_session_id;
	}

	public void setReceive_session_id(String receive_session_id) {
		this.receive_session_id = receive_session_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

}
