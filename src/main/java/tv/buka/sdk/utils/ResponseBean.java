/*
 * Holds one HTTP outcome: status code, request body text, reply text, method name and URL, filled
 * through the constructor by HttpUtils and read back through getters or turned into JSON when a
 * request fails.
 */
package tv.buka.sdk.utils;

class ResponseBean {

	/**
	 * Real status for non-200 replies, -1 when an exception occurred, 0 in ResponseSuccessBean.
	 */
	private int http_code;

	private String request_args;

	/**
	 * Response body on success; otherwise the status text or the exception message.
	 */
	private String reply_args;

	private String request_type;

	private String request_url;

	public ResponseBean(int http_code, String request_args, String reply_args, String request_type, String request_url) {
		super();
		this.http_code = http_code;
		this.reply_args = reply_args;
		this.request_args = request_args;
		this.request_type = request_type;
		this.request_url = request_url;
	}

	public int getHttp_code() {
		return http_code;
	}

	public void setHttp_code(int http_code) {
		this.http_code = http_code;
	}

	public String getReply_args() {
		return reply_args;
	}

	public void setReply_args(String reply_args) {
		this.reply_args = reply_args;
	}

	public String getRequest_args() {
		return request_args;
	}

	public void setRequest_args(String request_args) {
		this.request_args = request_args;
	}

	public String getRequest_type() {
		return request_type;
	}

	public void setRequest_type(String request_type) {
		this.request_type = request_type;
	}

	public String getRequest_url() {
		return request_url;
	}

	public void setRequest_url(String request_url) {
		this.request_url = request_url;
	}
}
