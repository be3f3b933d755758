package com.md.yunread.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DataUtils {
	/** 格式 "2": 可按字符串排序的时间, Tools.countDaysRemaining 按同一格式解析 */
	public static final String FORMAT_2 = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前系统时间的文本; "1" 只取日期, 其它取日期和时间
	 */
	public static String getStrSystemTime(String fmt) {
		String pattern = "1".equals(fmt) ? "yyyy-MM-dd" : FORMAT_2;
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
