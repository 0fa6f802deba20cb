/*
 * Reads result codes and JSON payloads out of server reply strings; each parse failure is printed
 * and turned into a fallback value (-100 or null) instead of an exception.
 */
package tv.buka.sdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务端返回的JSON结果
 */
public class ResponseUtils{

	/**
	 * @Description 判断命令是否成功
	 */
	public static boolean isSuccessStr(String resultString){
		// True only when getCode yields 0, which includes array replies and objects with neither
		// code key.
		if (getCode(resultString)==0) {
			return true;
		}else {
			return false;
		}
	}

	public static int getCode(String resultString){

		if (resultString==null) {
			return -1;
		}
		
		// A reply beginning with "[" counts as success without parsing, so "[]" gives 0; leading
		// whitespace before it skips this check.
		if (resultString.startsWith("[")) {
			return 0;
		}
		
		int errCode = -100;
		// "Code" wins over "errorcode": {"Code":3,"errorcode":5} gives 3, {"msg":"x"} gives 0, and
		// unparseable text or a non-numeric code leaves -100.
		try {
			JSONObject obj = new JSONObject(resultString);
			if (obj.has("Code")) {
				errCode = obj.getInt("Code");
			}else if (obj.has("errorcode")) {
				if (obj.has("errorcode")) {
					errCode = obj.getInt("errorcode");
				}else {
					errCode = -100;
				}
			}else {
				errCode = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errCode;
	}

	/**
	 * @Description 返回jsonObject，解析失败返回null
	 */
	public static JSONObject getJSONObject(String resultString){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(resultString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * @Description 返回Data中的jsonObject
	 */
	public static JSONObject getDataJSONObject(String resultString){
		JSONObject jsonObject = null;
		try {
			// Null when the text doesn't parse or "Data" is missing or not an object.
			jsonObject = new JSONObject(resultString).getJSONObject("Data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * @Description 返回jsonArray，解析失败返回null
	 */
	public static JSONArray getJSONArray(String resultString){
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(resultString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

}
