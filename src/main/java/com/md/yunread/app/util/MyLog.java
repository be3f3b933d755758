/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at debug, error and
 * info level.
 */
package com.md.yunread.app.util;

import android.util.Log;

/**
 * 日志输出，转给 android.util.Log
 */
public class MyLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
