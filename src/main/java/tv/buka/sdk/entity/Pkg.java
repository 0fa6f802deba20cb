/*
 * Carries a received package's body text, which PkgManager passes to listeners.
 */
package tv.buka.sdk.entity;

/**
 * 收到的一个数据包
 */
public class Pkg {

	private String body;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
