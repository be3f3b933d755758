/*
 * Runs OfflineDataHandle's offline-data upload on a background thread, passing the netAllowed
 * value given at construction together with true; any exception is logged, not rethrown.
 */
package com.belratix.mandroid.thread;

import android.content.Context;

import com.belratix.mandroid.handle.OfflineDataHandle;
import com.belratix.mandroid.tools.TLog;

/**
 * 上传离线信息线程
 *
 */
public class SendOfflineThread implements Runnable {
	private Context ctx = null;
	private String netAllowed = "";
	
	public SendOfflineThread(Context ctx, String netAllowed) {
		try {
			this.ctx = ctx;
			this.netAllowed = netAllowed;
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
	}
	
	@Override
	public void run() {
		try {
			TLog.log("enter SendOfflineThread");
			OfflineDataHandle offdh = OfflineDataHandle.getInstance(ctx);
			offdh.sendOfflineData(netAllowed, true);
		}  catch (Throwable e) {
			TLog.log("SendOfflineThread异常", e);
		}
	}
}
