/*
 * Thin static wrappers over android.util.Log. The forms without a tag log under "LogCat", and
 * verbose has no such form. String.valueOf turns a null message into the text "null" before it
 * reaches Log.
 */
package com.dalroro.android.common.utils;

import android.util.Log;

/**
 * 日志输出工具：android.util.Log 的封装，不带tag的方法使用默认tag
 */
public class LogCat {

	public static final String TAG = "LogCat";

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag, String.valueOf(msg), tr);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		e(TAG, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
