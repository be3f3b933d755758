/*
 * Contract for HTTP GET and POST calls that return the body as raw bytes or text, with status
 * details written into the caller's ResponseInfo.
 */
package com.dalroro.android.common.net;

import java.util.Map;

/**
 *
 * Http请求数据服务
 */
public interface HttpRequestDataService {
	
	public byte[] httpPostByte(String url, Map<String, String> params, ResponseInfo responseInfo);
	
	public byte[] httpGetByte(String url, ResponseInfo responseInfo);
	
	public String httpGet(String url, ResponseInfo responseInfo);
	
	public String httpPost(String url, Map<String, String> params,ResponseInfo responseInfo);
}
