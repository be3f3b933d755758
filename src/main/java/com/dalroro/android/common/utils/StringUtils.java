package com.dalroro.android.common.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace is not empty here, e.g. " " gives false.
		return str == null || str.length() == 0;
	}
}
