/*
 * Passes no keys, so getRequestURL returns no query string and only Bundle headers apply.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * 获取令牌请求, 无参数
 */
public class getToken extends QueryNativeRequest {

	private static final long serialVersionUID = 1L;
}
