/*
 * Plain holder for a session id and token. SessionBean.toSession copies both into a new instance,
 * and Example uses the id as a package target.
 */
package tv.buka.sdk.entity;

/**
 * 当前会话：session_id 在房间内标识自己，session_token 随每个请求发给服务器
 */
public class Session {

	private String session_id;
	private String session_token;

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getSession_token() {
		return session_token;
	}

	public void setSession_token(String session_token) {
		this.session_token = session_token;
	}

}
