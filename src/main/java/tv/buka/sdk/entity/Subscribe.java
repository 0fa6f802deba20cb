/*
 * Holds the fields sent to the server as JSON right after the signal link comes up. ConnectManager
 * fills use_id and version in connect and serializes the whole object with JsonUtils.toJson when
 * the link reports status 0.
 */
package tv.buka.sdk.entity;

/**
 * 订阅：连接建立后作为 Type.V3_C2S_SUBSCRIBE 的内容发给服务器
 */
public class Subscribe {

	/**
	 * Gson writes each field under its own name, so renaming a field changes the key the server
	 * receives.
	 */
	private String device;
	private String os;
	private int sdk;
	private int version_code;
	/**
	 * 用户ID，connect 时给出，也是媒体消息里的 user_id
	 */
	private String use_id;
	/**
	 * connect 时给出的版本
	 */
	private String version;

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public int getSdk() {
		return sdk;
	}

	public void setSdk(int sdk) {
		this.sdk = sdk;
	}

	public int getVersion_code() {
		return version_code;
	}

	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}

	public String getUse_id() {
		return use_id;
	}

	public void setUse_id(String use_id) {
		this.use_id = use_id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
