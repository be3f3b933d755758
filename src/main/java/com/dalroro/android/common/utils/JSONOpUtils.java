/*
 * Null-tolerant JSON helpers: blank or bad input, and missing or JSON-null keys, give null instead
 * of an exception.
 */
package com.dalroro.android.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 操作工具
 */
public class JSONOpUtils {

	/**
	 * 字符串转JSONObject，空串或格式错误返回null
	 */
	public static JSONObject getJSONObject(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			LogCat.e("JSONOpUtils", "getJSONObject error:" + json, e);
			return null;
		}
	}

	/**
	 * 取字符串值，对象为空或无此键返回null
	 */
	public static String getString(JSONObject obj, String key) {
		if (obj == null || !obj.has(key) || obj.isNull(key)) {
			return null;
		}
		// optString turns a non-string value into text; for example, 5 becomes "5".
		return obj.optString(key);
	}
}
