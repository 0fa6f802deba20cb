/*
 * Holds the fields of a received command: sender and receiver sessions, message, add time, type,
 * delay, send type and level. It turns them into an Rpc once and reuses that object on every later
 * request.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Rpc;

public class RpcReceiveBean {

    private String send_session_id;
    private String receive_session_id;
    private String message;
    private long add_time;
    private long type;
    private int delay;
    private int send_type;
    private int level;

    /**
     * Stays null until the first toRpc call; from then on every call returns this same object.
     */
    private Rpc rpc = null;

    /**
     * All eight fields are copied in one pass on the first call only. A field added to this class
     * reaches the Rpc only if it is also copied in this block. Values set after the first call
     * stay on the bean and never reach the returned Rpc, so set every field before calling this.
     */
    public Rpc toRpc() {
        if (this.rpc == null) {
            this.rpc = new Rpc();
            this.rpc.setAdd_time(this.getAdd_time());
            this.rpc.setMessage(this.getMessage());
            this.rpc.setSend_session_id(this.getSend_session_id());
            this.rpc.setReceive_session_id(this.getReceive_session_id());
            this.rpc.setDelay(this.getDelay());
            this.rpc.setType(this.getType());
            this.rpc.setSend_type(this.getSend_type());
            this.rpc.setLevel(this.getLevel());
        }
        return this.rpc;
    }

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

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
