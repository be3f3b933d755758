/*
 * Holds a worker's status, message and failed urls, plus an extras map. OfflineDataHandle reads
 * the failed urls to decide which lines stay in the log.
 */
package com.belratix.mandroid.pojo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线程回调结果：状态(1成功，6全部失败)、说明、失败的url及附加数据
 */
public class CallbackResult {

	private final int status;
	private final String msg;
	private final List<String> failedUrls;
	private final Map<String, Object> extras = new HashMap<String, Object>();

	public CallbackResult(int status, String msg, List<String> failedUrls) {
		this.status = status;
		this.msg = msg;
		this.failedUrls = failedUrls;
	}

	public void putExtra(String key, Object value) {
		extras.put(key, value);
	}

	public List<String> getFailedUrls() {
		return failedUrls;
	}
}
