/*
 * Carries only a status id and tag, and turns them into a cached Status.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Status;

public class StatusDeleteBean {

    private String status_id;
    private String tag;

    // NOTE 方便对象复用
    private Status status;

    /**
     * Only status_id and tag are set on the new Status; its other fields keep whatever Status
     * gives them by default.
     */
    public Status toStatus() {
        if (this.status == null) {
            this.status = new Status();
            this.status.setStatus_id(this.getStatus_id());
            this.status.setTag(this.getTag());
        }
        return this.status;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
