/*
 * Parses a received JSON message for its session id on top of the base fields; without a
 * session_id key the id stays null.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionBlock extends BaseBlock {

	private String mSessionId;
	private final String KEY_SESSION_ID = "session_id";

	public SessionBlock(String json) {
		super(json);
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has(KEY_SESSION_ID)) {
				setSessionId(obj.getString(KEY_SESSION_ID));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

}
