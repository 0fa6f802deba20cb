/*
 * Defines the SDK's versions, each with the integer code that getVersionCode returns.
 */
package tv.buka.sdk;

/**
 * SDK版本：BukaSDK.init 只为 BukaSDKVersion3 创建管理器
 */
public enum BukaSDKVersion {
	BukaSDKVersion3(3);

	private int versionCode;

	BukaSDKVersion(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * 版本号，随订阅和媒体消息发给服务器
	 */
	public int getVersionCode() {
		return versionCode;
	}
}
