/*
 * Holds one room user entry (room id, session id, two extend strings and login time) as found in
 * UserAddResBean's list. It turns the entry into a User on first request and reuses it.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.User;

public class UserInBean {

    private String room_sdk_id;
    private String session_id;
    private String session_extend;
    private String user_extend;
    /**
     * toUser does not copy login_time, so this value stays only on the bean.
     */
    private long login_time;

    // NOTE 方便对象复用
    private User user = null;

    /**
     * The first call copies session id, user extend, session extend and room id into a new User;
     * every later call returns that same User. Changes made through setters afterwards are not
     * reflected in it, so fill the bean completely before converting.
     */
    public User toUser() {
        if (this.user == null) {
            this.user = new User();
            this.user.setSession_id(this.getSession_id());
            this.user.setUser_extend(this.getUser_extend());
            this.user.setSession_extend(this.getSession_extend());
            this.user.setRoom_sdk_id(this.getRoom_sdk_id());
        }
        return this.user;
    }

    public String getRoom_sdk_id() {
        return room_sdk_id;
    }

    public void setRoom_sdk_id(String room_sdk_id) {
        this.room_sdk_id = room_sdk_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public long getLogin_time() {
        return login_time;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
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

}
