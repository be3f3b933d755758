/*
 * Formats the current time with a fixed pattern under Locale.CHINA, so the output does not change
 * with the device's language setting.
 */
package com.md.yunread.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DataUtils {
	/**
	 * 当前系统时间的文本, 可按字符串排序; "1" 只取日期, 其它 ("2") 取日期和时间
	 */
	public static String getStrSystemTime(String fmt) {
		String pattern = "1".equals(fmt) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
