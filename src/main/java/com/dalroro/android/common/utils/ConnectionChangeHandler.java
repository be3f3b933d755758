/*
 * Callback that ConnectionChangeReceiver calls after a connectivity broadcast finds a network
 * connected.
 */
package com.dalroro.android.common.utils;

/**
 * @Description 当网络发生改变时
 */
public abstract interface ConnectionChangeHandler {
	
	public void onNetChanged();
}
