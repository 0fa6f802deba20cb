/*
 * Applies an update to an existing Status instead of building a new one, and caches nothing.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Status;

public class StatusUpdateBean {

    private String status_id;
    private String status_extend;

    /**
     * Overwrites status_id and status_extend on the given object in place and returns that same
     * object. A null argument throws NullPointerException, and null fields here are written
     * through as null.
     */
    public Status changeStatus(Status status) {
        status.setStatus_id(this.getStatus_id());
        status.setStatus_extend(this.getStatus_extend());
        return status;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getStatus_extend() {
        return status_extend;
    }

    public void setStatus_extend(String status_extend) {
        this.status_extend = status_extend;
    }

}
