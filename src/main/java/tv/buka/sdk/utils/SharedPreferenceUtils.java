/*
 * Reads and writes string values in the context's default SharedPreferences; each call fetches
 * that store afresh, and an absent value reads as the empty string.
 */
package tv.buka.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences中字符串的读写工具
 */
public class SharedPreferenceUtils {

	/**
	 * 默认String
	 */
	private static final String defaultValue = "";

	/**
	 * @param key
	 * @param context
	 * @return 是否存在
	 */
	public static boolean hasString(String key, Context context) {
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A key holding "" counts as absent, so a stored empty string and a missing key look the
		// same to callers.
		if (sPrefs.contains(key) && !getStringForKey(key, context).equals(defaultValue)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param key
	 * @param value
	 * @param context
	 */
	public static void setString(String key, String value, Context context) {
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, blocking the caller until storage is done; its success flag
		// is ignored.
		sPrefs.edit().putString(key, value).commit();
	}

	/**
	 * @param key
	 * @param context
	 * @return String
	 */
	public static String getStringForKey(String key, Context context) {
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Throws ClassCastException if the key holds a non-String value written elsewhere.
		return sPrefs.getString(key, defaultValue);
	}

	/**
	 * @param key
	 * @param context
	 */
	public static void removeStringForKey(String key, Context context) {
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		sPrefs.edit().remove(key).commit();
	}

}
