/*
 * Serves fixed SDK identification numbers from one instance. The holder class is initialised on
 * the first getInstance call, which the JVM performs once and thread-safely.
 */
package tv.buka.sdk.config;

public class Config {
	private static class LazyHolder {
		private static final Config INSTANCE = new Config();
	}

	public static final Config getInstance() {
		return LazyHolder.INSTANCE;
	}
	/**
	 * sdk标识
	 * @return 3
	 */
	public int getSdk() {
		return 3;
	}
	/**
	 * sdk版本
	 * @return 2
	 */
	public int getVersionCode() {
		return 2;
	}
}
