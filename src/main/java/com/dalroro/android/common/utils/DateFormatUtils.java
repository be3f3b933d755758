/*
 * Formats epoch milliseconds in the device's default time zone. A new SimpleDateFormat is made per
 * call, so no instance is shared between threads.
 */
package com.dalroro.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化：yyyy-MM-dd HH:mm:ss，按字符串比较即按时间先后
 */
public class DateFormatUtils {

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String formatDate(long millis) {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date(millis));
	}
}
