/*
 * Holds a status being added: owner session, status id, tag and extend text. It turns them into a
 * Status on first request and keeps it for reuse.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Status;

public class StatusAddBean {

    private String session_id;
    private String status_id;
    private String tag;
    private String status_extend;

    /**
     * Has no explicit initializer, but Java defaults it to null, so toStatus still builds it only
     * once.
     */
    private Status status;

    /**
     * Copies all four fields into a new Status on the first call. Later calls return the same
     * object even if setters have run in between.
     */
    public Status toStatus() {
        if (this.status == null) {
            this.status = new Status();
            this.status.setStatus_id(this.getStatus_id());
            this.status.setStatus_extend(this.getStatus_extend());
            this.status.setTag(this.getTag());
            this.status.setSession_id(this.getSession_id());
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

    public String getStatus_extend() {
        return status_extend;
    }

    public void setStatus_extend(String status_extend) {
        this.status_extend = status_extend;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

}
