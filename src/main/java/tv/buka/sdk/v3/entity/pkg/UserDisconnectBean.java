/*
 * Single-field holder whose session_id names the member whose link dropped.
 */
package tv.buka.sdk.v3.entity.pkg;

/**
 * 用户掉线：只带离开房间的会话ID
 */
public class UserDisconnectBean {

    private String session_id;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

}
