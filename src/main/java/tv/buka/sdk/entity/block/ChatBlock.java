/*
 * Chat message block: a UserBlock plus sender, optional receiver, message text and a send time in
 * seconds. Built locally, it is serialized by chaining base, user and chat fields into one JSON
 * object, then wrapped by tlv() as tagged bytes. Built from received JSON, it is parsed in the
 * same layers and converted to a Chat entity by getBean.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.manager.PackageManager;

public class ChatBlock extends UserBlock {

	private String mSendId;
	private String mReceiverId;
	private String mMessage;
	private long mTimestamp;
	private final String KEY_RECEIVER_ID = "receiver_id";
	private final String KEY_SEND_ID = "send_id";
	private final String KEY_TIMESTAMP = "timestamp";
	private final String KEY_MESSAGE = "message";

	public ChatBlock(String sessionId, String userId,String loginId, int role,String userNickname,
					 String sendId, String receiverId, String message) {
		super(sessionId, userId, loginId, role,userNickname);
		setSendId(sendId);
		setReceiverId(receiverId);
		setMessage(message);
		// Whole seconds since the epoch: 1700000000123 ms divided by 1000 gives 1700000000.
		setTimestamp(System.currentTimeMillis() / 1000);
	}

	public ChatBlock(String json) {
		super(json);
		try {
			JSONObject obj = new JSONObject(json);
			// receiver_id is optional, but send_id, timestamp and message are required and read in
			// that order; the first missing one throws, so the fields after it keep their
			// defaults.
			if (obj.has(KEY_RECEIVER_ID)) {
				setReceiverId(obj.getString(KEY_RECEIVER_ID));
			}
			setSendId(obj.getString(KEY_SEND_ID));
			setTimestamp(obj.getLong(KEY_TIMESTAMP));
			setMessage(obj.getString(KEY_MESSAGE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arguments are positional, so their order must match the Chat constructor.
	 */
	public Chat getBean() {
		return new Chat(getSdk(), getVersion_code(), getDevice(), getOs(),
				getSessionId(), getUserId(),getLoginId(), getRole(),getUserNickname(),
				getSendId(), getReceiverId(), getMessage(), getTimestamp());
	}

	public byte[] tlv() {
		return PackageManager.getInstance().writeTlv(
				'\u0011', json().toString());
	}

	protected JSONObject json() {
		JSONObject json = super.json();
		try {
			json.put(KEY_MESSAGE, getMessage());
			// A null receiver leaves the key out, which the parsing constructor accepts.
			if (getReceiverId() != null) {
				json.put(KEY_RECEIVER_ID, getReceiverId());
			}
			json.put(KEY_SEND_ID, getSendId());
			json.put(KEY_TIMESTAMP, getTimestamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getSendId() {
		return mSendId;
	}

	public void setSendId(String mSendId) {
		this.mSendId = mSendId;
	}

	public String getReceiverId() {
		return mReceiverId;
	}

	public void setReceiverId(String mReceiverId) {
		this.mReceiverId = mReceiverId;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long mTimestamp) {
		this.mTimestamp = mTimestamp;
	}

}
