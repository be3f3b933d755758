/*
 * Sends a request to each of a list of HTTP(S) URLs in turn on a background thread and reports the
 * outcome to an optional callback. A constructor takes or splits the URLs, and init keeps the
 * trimmed ones that pass isValidUrl; putDataToCallback can add extra entries before the run. run
 * calls CommuHandle.sendRequest for each URL and counts the outcomes. It then hands
 * callback.onFinished a CallbackResult with a summary text, the URLs that got no response, and the
 * extras.
 */
package com.belratix.mandroid.thread;

import android.content.Context;

import com.belratix.mandroid.handle.CommuHandle;
import com.belratix.mandroid.itf.ThreadCallbackInterface;
import com.belratix.mandroid.pojo.CallbackResult;
import com.belratix.mandroid.tools.TLog;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class CommonHttpTouchThread implements Runnable {
	protected List<String> urls = new ArrayList<String>(1);
	protected ThreadCallbackInterface callback = null;
	protected Context ctx = null;
	protected Map<String, Object> dataToCallback = null;
	
	/**
	 * Pause in milliseconds after each request that threw nothing, applied only when more than one
	 * URL is queued.
	 */
	protected static final int milliseconds = 200;
	
	public CommonHttpTouchThread(Context ctx, String url) {
		try {
			this.ctx = ctx;
			// One string may carry several URLs separated by newlines; a null url throws here, is
			// logged, and leaves the list empty.
			String[] us = url.split("\n");
			init(us);
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
	}
	
	public CommonHttpTouchThread(Context ctx, String url,
			ThreadCallbackInterface callback) {
		try {
			this.ctx = ctx;
			String[] us = url.split("\n");
			init(us);
			// The callback is assigned after init, so if splitting or init throws, it stays null
			// and run reports to no one.
			this.callback = callback;
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
	}
	
	public CommonHttpTouchThread(Context ctx, String[] urls) {
		try {
			this.ctx = ctx;
			init(urls);
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
	}
	
	public CommonHttpTouchThread(Context ctx, String[] urls,
			ThreadCallbackInterface callback) {
		try {
			this.ctx = ctx;
			init(urls);
			this.callback = callback;
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
	}

	/**
	 * Returns false only for a null array, otherwise true even if no entry was valid; duplicates
	 * are kept, and a null element throws out of init after earlier entries were added.
	 */
	public boolean init(String[] urls) {
		boolean succ = false;
		
		if (urls != null) {
			for (String u : urls) {
				String oneurl = u.trim();
				if (isValidUrl(oneurl)) {
					this.urls.add(oneurl);
				}
			}
			
			succ = true;
		}
		
		return succ;
	}
	
	public boolean putDataToCallback(String key, Object data) {
		boolean succ = false;
		
		try {
			if (dataToCallback == null) {
				// Created lazily; ConcurrentHashMap rejects a null key or value, which throws
				// here, is logged, and makes the method return false.
				dataToCallback = new ConcurrentHashMap<String, Object>();
			}
			
			dataToCallback.put(key, data);
			succ = true;
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
		
		return succ;
	}
	
	protected boolean isValidUrl(String url) {
		return (url.length() >= 10 && (url.startsWith("http://")
				|| url.startsWith("https://"))) ? true : false;
	}
	
	/**
	 * 是否允许发送标志
	 * @return 默认返回true,子类可根据业务需要覆盖该方法
	 */
	protected boolean isAllowSend() {
		return true;
	}
	
	@Override
	public void run() {
		try {
			boolean succ;
			int failedNum = 0;
			int succNum = 0;
			int totalnum = urls.size();
			List<String> faildUrls = new ArrayList<String>();
			
			succ = false;
			
			for (String url : urls) {
				try {
					///发送请求
					if (isAllowSend()) {
						if (CommuHandle.sendRequest(url) != null ) {
							succ = true;
						}
					}
					
					///未抛出异常即计为成功
					succNum++;
					
					///休眠一会
					if (totalnum > 1 ) {
						try {
							Thread.sleep(milliseconds);
						} catch (Exception e2) {
							TLog.log(new StringBuilder("URL::::::").append(url).toString(), e2);
						}
					}
				} catch (ConnectTimeoutException e) {
					TLog.log(new StringBuilder("URL::::::").append(url).toString(), e);
					failedNum++;
				} catch (SocketTimeoutException e) {
					TLog.log(new StringBuilder("URL::::::").append(url).toString(), e);
					failedNum++;
				} catch (Exception e) {
					TLog.log(new StringBuilder("URL::::::").append(url).toString(), e);
					failedNum++;
				} finally {
					// A URL goes into faildUrls whenever no non-null response was seen for it,
					// including when isAllowSend refused or an exception was thrown; succ is then
					// reset for the next URL.
					if (!succ) {
						faildUrls.add(url);
					}

					succ = false;
				}
			}
			
			
			String msg = new StringBuilder("成功").append("：").append(succNum).append("个请求，失败：")
					.append(failedNum).append("个请求.").toString();
			
			if (callback != null) {
				try {
					int succOrFailed = 1;
					// Example: three URLs where one throws give succNum 2, failedNum 1 and status
					// 1; status 6 is used only when no URL finished without an exception.
					if (succNum == 0) {
						succOrFailed = 6;
					}
					CallbackResult cbr = new CallbackResult(succOrFailed, msg, faildUrls);
					if (dataToCallback != null) {
						for (String key : dataToCallback.keySet()) {
							cbr.putExtra(key, dataToCallback.get(key));
						}
					}
					callback.onFinished(cbr);
					TLog.log("CommonHttpTouchThread callback success.");
				} catch (Throwable e) {
					TLog.log(e.toString());
				}
			}
			
			TLog.log(new StringBuilder("CommonHttpTouchThread ").append(msg).toString());
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
	}
}
