/*
 * Returns the lowercase hex MD5 of a string's UTF-8 bytes, two digits a byte, so 32 characters.
 * Any failure, including null text, is logged and gives "".
 */
package com.belratix.mandroid.tools;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class Md5 {

	/**
	 * @return 32位小写十六进制摘要，出错时返回""
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Throwable e) {
			TLog.log("md5异常", e);
			return "";
		}
	}
}
