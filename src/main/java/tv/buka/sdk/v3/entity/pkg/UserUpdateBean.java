/*
 * Carries a session id and a new user_extend. changeUser never compares session ids, so the caller
 * must pick the matching User itself; passing User.clone keeps the original unchanged.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.User;

public class UserUpdateBean {

    private String session_id;
    private String user_extend;

    /**
     * Mutates and returns the given User, like StatusUpdateBean.changeStatus; only user_extend
     * changes.
     */
    public User changeUser(User user) {
        user.setUser_extend(this.getUser_extend());
        return user;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUser_extend() {
        return user_extend;
    }

    public void setUser_extend(String user_extend) {
        this.user_extend = user_extend;
    }

}
