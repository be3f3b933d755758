/*
 * Broadcast receiver owned by MainService that flushes its parked requests. A connectivity change
 * triggers a flush only when the active network is CONNECTED and a user is logged in. The
 * authentication-success action flushes unconditionally.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.BPlusCApp;

class NetworkReceiver extends BroadcastReceiver {

	final MainService mainService;

	NetworkReceiver(MainService mainService) {
		this.mainService = mainService;
	}

	// 接受网络可用及认证成功的通知，收到后发送所有延迟的请求
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(
				"android.net.conn.CONNECTIVITY_CHANGE")) {
			// A missing ConnectivityManager or a missing active network skips the flush.
			final ConnectivityManager connectivityManager = (ConnectivityManager) BPlusCApp
					.getAppContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				final NetworkInfo netWorkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (netWorkInfo != null
						&& netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
					// 已登录时才发送
					if (LoginModel.isLoggedIn()) {
						mainService.pushAllDelayedRequest();// 把所有延迟的请求发送出去
					}
				}
			}

		} else if (intent.getAction().equals(
				"AUTHENTICATE_SUCCESScom.ixmerex.sdk")) {
			// Unlike the connectivity branch, this branch does not check the login state, since
			// the broadcast itself signals authentication.
			mainService.pushAllDelayedRequest();// 把所有延迟的请求发送出去
		}
	}

}
