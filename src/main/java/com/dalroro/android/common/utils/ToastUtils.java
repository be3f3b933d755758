/*
 * Shows a short toast; Toast calls need a Looper thread, normally the UI thread.
 */
package com.dalroro.android.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtils {

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
