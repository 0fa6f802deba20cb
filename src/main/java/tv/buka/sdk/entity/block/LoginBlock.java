/*
 * Builds the JSON text sent for a login: the local device fields from BaseBlock plus organization
 * cipher, user name, password, room id, role and nickname. It only serializes; no constructor here
 * reads a received login back.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBlock extends BaseBlock {

    private String userName;
    private String userPwd;
    private String organizationCipher;
    private String roomId;
    private String userNickname;
    /**
     * Boxed so a role can be left unset; a null role is not written to the JSON.
     */
    private Integer userRole;
    private final String KEY_ORGANIZATION_CIPHER = "organization_cipher";
    private final String KEY_USER_NAME = "user_name";
    private final String KEY_USER_PWD = "user_pwd";
    private final String KEY_ROOM_ID = "room_id";
    private final String KEY_USER_ROLE = "user_role";
    private final String KEY_USER_NICKNAME = "user_nickname";

    /**
     * The implicit BaseBlock() call runs first, so device, os, sdk and version code come from the
     * local device and Config before these fields are set.
     */
    public LoginBlock(String organizationCipher, String userName, String userPwd, String roomId, String userNickname, Integer userRole) {
        this.setOrganizationCipher(organizationCipher);
        this.setUserName(userName);
        this.setUserPwd(userPwd);
        this.setRoomId(roomId);
        this.setUserNickname(userNickname);
        this.setUserRole(userRole);

    }

    /**
     * Unlike the other blocks this returns the serialized string rather than a JSONObject. Any
     * null field is left out because JSONObject.put removes null values; e.g. a null nickname
     * gives an object with no user_nickname key.
     */
    public String json() {
        JSONObject json = super.baseJson();
        try {
            json.put(KEY_ORGANIZATION_CIPHER, getOrganizationCipher());
            json.put(KEY_USER_NAME, getUserName());
            json.put(KEY_USER_PWD, getUserPwd());
            json.put(KEY_ROOM_ID, getRoomId());
            json.put(KEY_USER_ROLE, getUserRole());
            json.put(KEY_USER_NICKNAME, getUserNickname());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public Integer getUserRole() {
        return userRole;
    }

    public void setUserRole(Integer userRole) {
        this.userRole = userRole;
    }

    public String getOrganizationCipher() {
        return organizationCipher;
    }

    public void setOrganizationCipher(String organizationCipher) {
        this.organizationCipher = organizationCipher;
    }


}
