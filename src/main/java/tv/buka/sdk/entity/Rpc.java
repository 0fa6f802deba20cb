/*
 * Holds one remote call record as plain mutable fields: sender and receiver session ids, a message
 * string, and numeric type, delay, send type, add time and level values. Each field is read and
 * written only through its own getter and setter, with no checks or conversion.
 */
package tv.buka.sdk.entity;

public class Rpc {

    private String send_session_id;
    private String receive_session_id;

    private String message;
    /**
     * type is a 64-bit long, as is add_time below, so values beyond the int range are kept without
     * truncation, unlike delay, send_type and level.
     */
    private long type;
    private int delay;
    private int send_type;
    private long add_time;
    private int level;

    public String getSend_session_id() {
        return send_session_id;
    }

    public void setSend_session_id(String send_session_id) {
        this.send_session_id = send_session_id;
    }

    public String getReceive_session_id() {
        return receive_session_id;
    }

    public void setReceive_session_id(String receive_session_id) {
        this.receive_session_id = receive_session_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
