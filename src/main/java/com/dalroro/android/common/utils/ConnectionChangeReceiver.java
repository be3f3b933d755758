/*
 * Tracks whether the mobile or Wi-Fi network is connected by listening for the connectivity-change
 * broadcast with one shared receiver instance. registerReceiver creates the instance if needed,
 * stores the handler and registers it with the system once. onReceive then refreshes the two flags
 * and calls the handler whenever some network is up. unRegisterReceiver drops both the
 * registration and the instance, so the next registration builds a fresh receiver.
 */
package com.dalroro.android.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 该类提供网络断网连接广播接收者
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static boolean hasRegister = false;
	private static Object lock = new Object();
	private static ConnectionChangeHandler mChangeHandler;
	private static ConnectionChangeReceiver mReceiver;
	private ConnectivityManager connectivityManager;

	private boolean isGprsConnect = false;
	private boolean isWifiConnect = false;

	/**
	 * Seeds the flags from the current network state. Mobile is checked first, so if both networks
	 * are up only isGprsConnect becomes true.
	 */
	private ConnectionChangeReceiver(Context context) {
		if (context != null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobNetInfo != null && mobNetInfo.isConnected()) {
				isGprsConnect = true;
				LogCat.i("ConnectionChangeReceiver init", "GPRS网络已连接");
			} else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
				isWifiConnect = true;
				LogCat.i("ConnectionChangeReceiver init", "Wifi网络已连接");
			}
		}

	}

	/**
	 * Unlike registerReceiver, this only builds the instance and does not register it. Until
	 * registration, the flags keep the values set during construction.
	 */
	public static ConnectionChangeReceiver getInstance(Context context) {
		if (mReceiver == null) {
			synchronized (lock) {
				if (mReceiver == null) {
					mReceiver = new ConnectionChangeReceiver(context);
				}
			}
		}

		return mReceiver;
	}

	/**
	 * 一旦网络发生改变
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// 可能只有一个网络为连接状态，但两个网络均监听，所以都返回。
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// When neither network is connected, both flags are cleared and the handler is not called,
		// so it hears about connections but never about disconnects.
		if ((mobNetInfo == null || !mobNetInfo.isConnected())
				&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			// 两个网络均未连接
			isGprsConnect = false;
			isWifiConnect = false;
			LogCat.i("ConnectionChangeReceiver", "网络断开");
		} else {
			// 有网络连接时，优先判断GPRS
			if (mobNetInfo != null && mobNetInfo.isConnected()) {
				// When mobile and Wi-Fi are both connected, only isGprsConnect is set, so the two
				// flags are never true together after an update.
				isGprsConnect = true;
				isWifiConnect = false;
				if (mChangeHandler != null) {
					// 回调接口实现类中的方法
					mChangeHandler.onNetChanged();
				}
				LogCat.i("ConnectionChangeReceiver", "GPRS网络已连接");
			} else {
				isWifiConnect = true;
				isGprsConnect = false;
				if (mChangeHandler != null) {
					mChangeHandler.onNetChanged();
				}
				LogCat.i("ConnectionChangeReceiver", "Wifi网络已连接");
			}
		}
	}

	/**
	 * 注册本广播接收者，同时设置网络状态改变接收接口的实现类
	 * 
	 * @param context
	 */
	public static void registerReceiver(Context context, ConnectionChangeHandler changeHandler) {
		
		if (mReceiver == null) {
			synchronized (lock) {
				if (mReceiver == null) {
					mReceiver = new ConnectionChangeReceiver(context);
				}
			}
		}

		// The handler is replaced on every call, even when the receiver is already registered, so
		// callbacks go to the last caller's handler.
		mChangeHandler = changeHandler;
		// hasRegister stops the same receiver from being registered with the system twice.
		if (!hasRegister) {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(mReceiver, mFilter);
			hasRegister = true;
			
		}else{
			LogCat.v("ConnectionChangeReceiver registerReceiver", "Receiver has bean register,needn't register again!");
		}
	}

	/**
	 * 取消注册广播接收者
	 * 
	 * @param context
	 */
	public static void unRegisterReceiver(Context context) {
		synchronized (lock) {
			if (mReceiver == null) {
				return;
			}
			// Clearing mReceiver lets the next registerReceiver or getInstance build a new
			// receiver with freshly seeded flags. mChangeHandler is not cleared here.
			if (hasRegister) {
				hasRegister = false;
				context.unregisterReceiver(mReceiver);
				mReceiver = null;
				
			}
		}
	}

	/**
	 * Returns the value from the last constructor or onReceive update, not a live query of the
	 * network.
	 */
	public boolean isGprsConnect() {
		return isGprsConnect;
	}

	public boolean isWifiConnect() {
		return isWifiConnect;
	}
}
