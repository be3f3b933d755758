/*
 * One daemon thread drains a static queue of finished behaviors and sends each as an encoded
 * query, falling back to the offline log. push2Queue and the empty-queue exit share the class
 * lock. So a behavior queued just as the thread ends starts a new thread instead of being
 * stranded.
 */
package com.belratix.mandroid.thread;

import com.belratix.mandroid.handle.CommuHandle;
import com.belratix.mandroid.handle.ConfigHandle;
import com.belratix.mandroid.handle.OfflineDataHandle;
import com.belratix.mandroid.pojo.Behavior;
import com.belratix.mandroid.tools.FormatTool;
import com.belratix.mandroid.tools.TLog;

import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 行为发送线程：把结束的行为逐个以 GET SEND_URL?d=... 发出，d为FormatTool编码的
 * 行为键、开始时间、结束时间、附加信息；未配置SEND_URL或发送失败的存为离线数据，WIFI连接时补发
 */
public class BehSendThread implements Runnable {

	private static final LinkedBlockingQueue<Behavior> queue = new LinkedBlockingQueue<Behavior>();
	private static Thread sender;

	/**
	 * 放入发送队列，没有发送线程时启动一个
	 */
	public static synchronized void push2Queue(Behavior beh) {
		queue.offer(beh);
		if (sender == null) {
			sender = new Thread(new BehSendThread(), "BehSendThread");
			sender.setDaemon(true);
			sender.start();
		}
	}

	@Override
	public void run() {
		while (true) {
			Behavior beh;
			synchronized (BehSendThread.class) {
				beh = queue.poll();
				if (beh == null) {
					sender = null;
					return;
				}
			}
			String query = null;
			try {
				// String.valueOf of the info map gives its toString form, for example {k=v}, in
				// insertion order.
				query = "d=" + URLEncoder.encode(FormatTool.format(beh.getBehkey(), String.valueOf(beh.getStartTime()),
						String.valueOf(beh.getEndTime()), String.valueOf(beh.getInfos())), "UTF-8");
				String sendUrl = ConfigHandle.getInstance(null).getCfgByKey("SEND_URL");
				// A null response is treated like an unset SEND_URL: the query is stored for a
				// later resend.
				if (sendUrl == null || CommuHandle.sendRequest(sendUrl + "?" + query) == null) {
					OfflineDataHandle.saveOffline(query);
				}
			} catch (InterruptedIOException e) {
				TLog.log("BehSendThread异常", e);
				// Only an InterruptedIOException keeps the query at this point.
				OfflineDataHandle.saveOffline(query);
			} catch (Throwable e) {
				// Any other failure is only logged, and the behavior is dropped.
				TLog.log("BehSendThread异常", e);
			}
		}
	}
}
