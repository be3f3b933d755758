/*
 * Converts between characters and HTML-style entities. The two parallel tables map nine characters
 * to named entities. restoreEntityToChar also decodes numeric entities, and
 * replaceAllCharWithEntity encodes only the table's characters.
 */
package com.obletec.bplusc.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 字符与实体名称对照表, 两个数组下标一一对应
	 */
	private static final String[] ENTITY_CHARS = { "&", "<", ">", "\"", "'", "\u00a0", "\u2014", "\u201c", "\u201d" };
	private static final String[] ENTITY_NAMES = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;", "&nbsp;", "&mdash;",
			"&ldquo;", "&rdquo;" };

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 字符串转整数, 不能转换(含null)时返回-1
	 */
	public static int parseInt(String str) {
		return parseInt(str, -1);
	}

	/**
	 * 字符串转整数, 不能转换(含null)时返回默认值
	 */
	public static int parseInt(String str, int defaultValue) {
		try {
			// A null str throws NullPointerException, which is caught with the rest: " 42 " gives
			// 42, while "4.2" or null gives the default.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 把文本中的转义序列(实体)还原为字符
	 */
	public static String convertEscapeSequence(String str) {
		return restoreEntityToChar(str);
	}

	/**
	 * 把实体(命名实体及&#十进制;、&#x十六进制;)还原为字符, 不认识的实体原样保留
	 */
	public static String restoreEntityToChar(String str) {
		if (isNullOrEmpty(str) || str.indexOf('&') < 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			// Only the text from '&' to the next ';' is tried. If it is unknown, just the '&' is
			// copied and scanning goes on, so "&&amp;" becomes "&&".
			int end = c == '&' ? str.indexOf(';', i) : -1;
			String ch = end > i ? entityToChar(str.substring(i, end + 1)) : null;
			if (ch == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(ch);
				i = end + 1;
			}
		}
		return sb.toString();
	}

	private static String entityToChar(String entity) {
		for (int i = 0; i < ENTITY_NAMES.length; i++) {
			if (ENTITY_NAMES[i].equals(entity)) {
				return ENTITY_CHARS[i];
			}
		}
		if (entity.startsWith("&#")) {
			// Both "&#65;" and "&#x41;" parse to code 65, giving "A".
			boolean hex = entity.length() > 3 && (entity.charAt(2) == 'x' || entity.charAt(2) == 'X');
			try {
				int code = Integer.parseInt(entity.substring(hex ? 3 : 2, entity.length() - 1), hex ? 16 : 10);
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 把对照表中的字符替换为实体名称
	 */
	public static String replaceAllCharWithEntity(String str) {
		if (isNullOrEmpty(str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			String c = String.valueOf(str.charAt(i));
			// Characters outside the table, including each half of a surrogate pair, are appended
			// unchanged.
			int index = java.util.Arrays.asList(ENTITY_CHARS).indexOf(c);
			sb.append(index < 0 ? c : ENTITY_NAMES[index]);
		}
		return sb.toString();
	}
}
