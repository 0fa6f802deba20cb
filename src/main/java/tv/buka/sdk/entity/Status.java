/*
 * Holds one status record (session id, status id, tag and extend string) as mutable fields, and
 * can copy itself through clone().
 */
package tv.buka.sdk.entity;

public class Status implements Cloneable{

	private String session_id;

	private String status_id;
	private String tag;
	private String status_extend;

	/**
	 * super.clone() copies every field, so the copy shares the same String objects; reassigning a
	 * field on either copy through its setter does not change the other.
	 */
	public Status clone()
	{
		try {
			return (Status) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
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
