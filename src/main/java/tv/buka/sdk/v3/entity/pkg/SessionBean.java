/*
 * Holds the session id and token from the server's session package. toSession copies them into a
 * fresh Session, which ConnectManager stores and hands to the waiting connect receipts.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Session;

/**
 * Type.V3_S2C_SESSION 的内容：订阅成功后服务器给出的会话
 */
public class SessionBean {

    private String session_id;
    private String session_token;

    /**
     * A new Session on every call.
     */
    public Session toSession() {
        Session session = new Session();
        session.setSession_id(this.getSession_id());
        session.setSession_token(this.getSession_token());
        return session;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getSession_token() {
        return session_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

}
