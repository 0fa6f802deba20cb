/*
 * Wraps one shared Gson instance to turn JSON into a bean or into a typed list, and objects back
 * into JSON text.
 */
package tv.buka.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson读写；解析失败返回null
 */
public class JsonUtils {

	private static final Gson gson = new Gson();

	public static <T> T getBean(String json, Class<T> clazz) {
		try {
			// Gson returns null for a null json string, so null input also gives null.
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * json must be an array, e.g. "[1,2]" with Long.class gives [1, 2].
	 */
	public static <T> List<T> getBeanList(String json, Class<T> clazz) {
		try {
			// getParameterized builds List<clazz> at run time; with a raw List, Gson would fall
			// back to its default types, turning the numbers in "[1,2]" into Doubles instead of
			// Longs.
			return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
