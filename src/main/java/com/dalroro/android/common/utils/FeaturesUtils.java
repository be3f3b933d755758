/*
 * Turns a url into a cache file name.
 */
package com.dalroro.android.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 功能工具
 */
public class FeaturesUtils {

	/**
	 * 由url生成本地文件名：url的MD5值，保留url路径中的扩展名（如 .jpg）
	 */
	public static String urlToFileName(String url) {
		String path = url;
		int end = path.indexOf('?');
		if (end != -1) {
			path = path.substring(0, end);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String ext = dot == -1 ? "" : name.substring(dot);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x zero-pads, so leading zero bytes still give 32 digits. If MD5 or UTF-8 is
			// unavailable, the url's hashCode in hex is used instead.
			return String.format("%032x", new BigInteger(1, digest)) + ext;
		} catch (Exception e) {
			return Integer.toHexString(url.hashCode()) + ext;
		}
	}
}
