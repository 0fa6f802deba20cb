/*
 * Remote call block: a UserBlock plus sender, optional receiver, optional message, an integer
 * type, a send time in seconds and an optional execute time. Locally built instances serialize
 * through json() and tlv(). Received JSON is parsed by the string constructor and handed on as an
 * Rpc entity by getBean.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.manager.PackageManager;

public class RpcBlock extends UserBlock {

	private String mSendId;
	private String mReceiverId;
	private String mMessage;
	private long mTimestamp;
	/**
	 * Boxed so that null means no execute time; null is omitted from the JSON, and an absent key
	 * leaves it null when parsing.
	 */
	private Long mExecuteTimestamp;
	private int mType;
	private final String KEY_RECEIVER_ID = "receiver_id";
	private final String KEY_SEND_ID = "send_id";
	private final String KEY_TIMESTAMP = "timestamp";
	private final String KEY_MESSAGE = "message";
	private final String KEY_EXECUTE_TIMESTAMP = "execute_timestamp";
	private final String KEY_TYPE = "type";


	public RpcBlock(String sessionId, String userId,String loginId, int role, String userNickname,
					String sendId, String receiverId, String message, int type,
					Long executeTimestamp) {
		super(sessionId, userId, loginId,role,userNickname);
		setSendId(sendId);
		setReceiverId(receiverId);
		setMessage(message);
		// The send time comes from the clock in seconds, while executeTimestamp is passed through
		// unchanged.
		setTimestamp(System.currentTimeMillis() / 1000);
		setExecuteTimestamp(executeTimestamp);
		setType(type);
	}

	public RpcBlock(String json) {
		super(json);
		try {
			JSONObject obj = new JSONObject(json);
			// Required keys are send_id, timestamp and type; receiver_id, message and
			// execute_timestamp are optional. A missing required key throws there and later keys
			// are not read, so JSON lacking timestamp also leaves message null and type 0.
			if (obj.has(KEY_RECEIVER_ID)) {
				setReceiverId(obj.getString(KEY_RECEIVER_ID));
			}
			setSendId(obj.getString(KEY_SEND_ID));
			setTimestamp(obj.getLong(KEY_TIMESTAMP));
			if (obj.has(KEY_MESSAGE)) {
				setMessage(obj.getString(KEY_MESSAGE));
			}
			setType(obj.getInt(KEY_TYPE));
			if (obj.has(KEY_EXECUTE_TIMESTAMP)) {
				setExecuteTimestamp(obj.getLong(KEY_EXECUTE_TIMESTAMP));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positional arguments must follow the Rpc constructor order, with type and execute time
	 * before the send time.
	 */
	public Rpc getBean() {
		return new Rpc(getSdk(), getVersion_code(), getDevice(), getOs(),
				getSessionId(), getUserId(),getLoginId(), getRole(),getUserNickname(), getSendId(),
				getReceiverId(), getMessage(), getType(), getExecuteTimestamp(),
				getTimestamp());
	}

	public byte[] tlv() {
		return PackageManager.getInstance().writeTlv(
				'\u0013', json().toString());
	}

	/**
	 * Public here, unlike the protected json() of the other user blocks, so callers can take the
	 * JSONObject directly.
	 */
	public JSONObject json() {
		JSONObject json = super.json();
		try {
			if (getMessage() != null) {
				json.put(KEY_MESSAGE, getMessage());
			}
			if (getReceiverId() != null) {
				json.put(KEY_RECEIVER_ID, getReceiverId());
			}
			json.put(KEY_SEND_ID, getSendId());
			json.put(KEY_TIMESTAMP, getTimestamp());
			json.put(KEY_TYPE, getType());
			if (getExecuteTimestamp() != null) {
				json.put(KEY_EXECUTE_TIMESTAMP, getExecuteTimestamp());
			}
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

	public Long getExecuteTimestamp() {
		return mExecuteTimestamp;
	}

	public void setExecuteTimestamp(Long executeTimestamp) {
		mExecuteTimestamp = executeTimestamp;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

}
