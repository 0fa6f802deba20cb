/*
 * Adds user identity to the base block: user id, login id, integer role, nickname and session id;
 * the chat, rpc and stream blocks extend it. Subclasses override json() and start from this one's
 * result, so tlv() here serializes whatever layers the runtime class adds. The string constructor
 * parses received user data, and bean() turns it into a User entity.
 */
package tv.buka.sdk.entity.block;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.entity.User;
import tv.buka.sdk.manager.PackageManager;

public class UserBlock extends BaseBlock {

    private String mUserId;
    private String mLoginId;
    private int mRole;
    private String mUserNickname;
    private String mSessionId;

    private final String KEY_USER_ID = "user_id";
    private final String KEY_LOGIN_ID = "login_id";
    private final String KEY_ROLE = "role";
    private final String KEY_USER_NICKNAME = "user_nickname";
    private final String KEY_SESSION_ID = "session_id";

    /**
     * The implicit BaseBlock() call first fills device, os, sdk and version code from the local
     * device.
     */
    public UserBlock(String sessionId, String userId, String loginId, int role,String userNickname) {
        setSessionId(sessionId);
        setUserId(userId);
        setRole(role);
        setLoginId(loginId);
        setUserNickname(userNickname);

    }

    /**
     * role, user_id, login_id, user_nickname and session_id are all required and read in this
     * order; a missing key throws and skips the rest, so any earlier gap also leaves the session
     * id null.
     */
    public UserBlock(String json) {
        super(json);
        try {
            JSONObject obj = new JSONObject(json);
            setRole(obj.getInt(KEY_ROLE));
            setUserId(obj.getString(KEY_USER_ID));
            setLoginId(obj.getString(KEY_LOGIN_ID));
            setUserNickname(obj.getString(KEY_USER_NICKNAME));
            setSessionId(obj.getString(KEY_SESSION_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads the field, not the getter, so a null here is seen before getSessionId replaces it
        // with an empty string.
        if(mSessionId == null){
            Log.e("devtag","session_id is null :::"+json);
        }
    }

    public User bean() {
        return new User(getSdk(), getVersion_code(), getDevice(), getOs(), getSessionId(),getUserId(), getLoginId(), getRole(), getUserNickname());
    }

    public byte[] tlv(char tag) {
        return PackageManager.getInstance().writeTlv(tag, json().toString());
    }

    protected JSONObject json() {
        JSONObject json = super.baseJson();
        try {
            json.put(KEY_USER_ID, getUserId());
            json.put(KEY_ROLE, getRole());
            json.put(KEY_USER_NICKNAME, getUserNickname());
            json.put(KEY_LOGIN_ID, getLoginId());
            json.put(KEY_SESSION_ID, getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getLoginId() {
        return mLoginId;
    }

    public void setLoginId(String loginId) {
        mLoginId = loginId;
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public String getUserNickname() {
        return mUserNickname;
    }

    public void setUserNickname(String userNickname) {
        mUserNickname = userNickname;
    }

    /**
     * Never returns null: a null id is replaced by the empty string and stored, so json() always
     * writes a session_id key.
     */
    public String getSessionId() {
        if (mSessionId == null) {
            mSessionId = "";
        }
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

}
