/*
 * Passes no keys, so getRequestURL returns no query string and only Bundle headers apply.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * 获取系统书签(最近阅读)请求, 无参数
 */
public class getSystemBookmark extends QueryNativeRequest {

	private static final long serialVersionUID = 1L;
}
