/*
 * Null and emptiness checks: isBlank is true for null and for an empty JSONArray, JSONObject, List
 * or Map, and the Not variants negate their partners.
 */
package tv.buka.sdk.utils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空值传递 检测工具类
 */
public class ToolUtils {

    public static boolean isBlank(Object object) {
        if (isNull(object)) {
            return true;
        }
        if (object instanceof JSONArray) {
            JSONArray obj = (JSONArray)object;
            if (obj.length()==0) {
                return true;
            }
        }
        if (object instanceof JSONObject) {
            JSONObject obj = (JSONObject)object;
            if (obj.length()==0) {
                return true;
            }
        }
        if (object instanceof List) {
            List<?> obj = (List<?>)object;
            if (obj.size()==0) {
                return true;
            }
        }
        if (object instanceof Map) {
            Map<?,?> obj = (Map<?,?>)object;
            if (obj.size()==0) {
                return true;
            }
        }
        // Reached only for non-null values not caught above, so it returns false; an empty String
        // or Java array is therefore not blank.
        return isNull(object);
    }

	public static boolean isNotBlank(Object object) {
		return !isBlank(object);
	}

	public static boolean isNull(Object object) {
		if (object == null) {
			return true;
		}else {
			return false;
		}
	}

	public static boolean isNotNull(Object object) {
		return !isNull(object);
	}
}
