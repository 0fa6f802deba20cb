/*
 * Holds the fields of a received chat message and turns them into a Chat on demand, keeping that
 * Chat for reuse.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Chat;

public class ChatReceiveBean {

    private String send_session_id;
    private String receive_session_id;
    private String message;
    private long add_time;

    /**
     * Stays null until the first toChat call, and is then reused.
     */
    private Chat chat = null;

    /**
     * The first call copies the four current fields into a new Chat; later calls return that same
     * object. Setters called afterwards are not reflected in it, so all fields must be set before
     * the first call.
     */
    public Chat toChat() {
        if (this.chat == null) {
            this.chat = new Chat();
            this.chat.setAdd_time(this.getAdd_time());
            this.chat.setMessage(this.getMessage());
            this.chat.setSend_session_id(this.getSend_session_id());
            this.chat.setReceive_session_id(this.getReceive_session_id());
        }
        return this.chat;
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

}
