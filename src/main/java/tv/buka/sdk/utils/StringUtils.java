package tv.buka.sdk.utils;

public class StringUtils {

	/**
	 * Not null and not only white space.
	 */
	public static boolean isNotBlank(String string) {
		return string != null && string.trim().length() > 0;
	}
}
