/*
 * Asks ConnectivityManager for the active network and returns 0 when there is none or it is not
 * connected, 4 for Wi-Fi, and 1 for any other connected type.
 */
package com.md.yunread.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型: 0 无网络, 1 移动网络, 4 WIFI (下载不需提示)
 */
public class NetWorkStateUtil {

	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 1;
	}
}
