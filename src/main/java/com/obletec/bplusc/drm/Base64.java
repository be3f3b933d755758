/*
 * Wraps java.util.Base64 with the standard alphabet. encode copies the requested slice before
 * encoding it. decode strips whitespace from a substring and turns the decoder's
 * IllegalArgumentException for malformed text into an IOException.
 */
package com.obletec.bplusc.drm;

import java.io.IOException;

/**
 * Base64编解码(标准字母表, 带填充)
 */
public class Base64 {

	public static String encode(byte[] data, int offset, int length) {
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return java.util.Base64.getEncoder().encodeToString(part);
	}

	/**
	 * 解码, 忽略换行等空白
	 * 
	 * @throws IOException 不是合法的Base64文本
	 */
	public static byte[] decode(String data) throws IOException {
		return decode(data, 0, data.length());
	}

	public static byte[] decode(String data, int offset, int length) throws IOException {
		try {
			// Whitespace is removed first because the basic decoder rejects any character outside
			// the alphabet, such as a line break.
			return java.util.Base64.getDecoder().decode(data.substring(offset, offset + length).replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new IOException("invalid base64 data", e);
		}
	}
}
