/*
 * Checks Wi-Fi state whenever a broadcast arrives, and only when Wi-Fi is connected starts a new
 * background thread running SendOfflineThread with the context and the label "WIFI".
 */
package com.belratix.mandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belratix.mandroid.thread.SendOfflineThread;

public class NetInfoBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		@SuppressWarnings("deprecation")
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
		.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo leaves state null, so the check below is skipped instead of throwing.
		NetworkInfo.State state = info != null ? info.getState() : null;
		//切换到Wifi网络才去提交离线日志
		if (state != null && NetworkInfo.State.CONNECTED == state) {
			Log.i("netInfo switch to wifi:", "start thread to check offline log...");
			new Thread(new SendOfflineThread(context, "WIFI")).start();
		}
	}

}
