/*
 * Marks a status-200 result; http_code is fixed at 0 and reply_args holds the decoded body.
 */
package tv.buka.sdk.utils;

class ResponseSuccessBean extends ResponseBean {

	public ResponseSuccessBean( String request_args, String reply_args, String request_type, String request_url) {
		super(0, request_args, reply_args, request_type, request_url);
	}
}
