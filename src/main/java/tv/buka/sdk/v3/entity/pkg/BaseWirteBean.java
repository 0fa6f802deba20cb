/*
 * Carries a last_index and current_index pair as strings, through plain accessors; nothing here
 * compares or orders them.
 */
package tv.buka.sdk.v3.entity.pkg;

public class BaseWirteBean {

    private String last_index;
    private String current_index;

    public String getLast_index() {
        return last_index;
    }

    public void setLast_index(String last_index) {
        this.last_index = last_index;
    }

    public String getCurrent_index() {
        return current_index;
    }

    public void setCurrent_index(String current_index) {
        this.current_index = current_index;
    }

}
