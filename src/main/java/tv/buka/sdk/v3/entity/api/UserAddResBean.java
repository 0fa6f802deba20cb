/*
 * Holds the response of a room user add call: a last_index string and the list of users, each
 * mapped as a UserInBean.
 */
package tv.buka.sdk.v3.entity.api;

import java.util.List;

import tv.buka.sdk.v3.entity.pkg.UserInBean;

public class UserAddResBean {

    private String last_index;

    private List<UserInBean> user_list;

    public String getLast_index() {
        return last_index;
    }

    public void setLast_index(String last_index) {
        this.last_index = last_index;
    }

    public List<UserInBean> getUser_list() {
        return user_list;
    }

    /**
     * The list reference is stored and returned as is, not copied.
     */
    public void setUser_list(List<UserInBean> user_list) {
        this.user_list = user_list;
    }

}
