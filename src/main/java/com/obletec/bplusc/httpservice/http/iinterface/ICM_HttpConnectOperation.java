package com.obletec.bplusc.httpservice.http.iinterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * http连接操作接口
 */
public interface ICM_HttpConnectOperation {

	/**
	 * 请求方式
	 */
	public enum CM_HttpRequestType {
		HTTP_GET, HTTP_POST
	}

	/**
	 * POST实体类型
	 */
	public enum CM_PostEntityType {
		APPLICATION_XML
	}

	/**
	 * 响应码
	 */
	public enum CM_HttpResponseCode {
		/**
		 * Only HTTP_OK is named; other statuses are read through getResponseCodeToInt.
		 */
		HTTP_OK
	}

	void setConnectTimeout(int time);

	void setSocketTimeout(int time);

	/**
	 * 添加请求头, 发送时会补入通用请求头
	 */
	void addHeaders(Map headers);

	/**
	 * Body for a POST. APPLICATION_XML is the only entity type declared.
	 */
	void addHttpEntity(CM_PostEntityType type, Object data);

	/**
	 * 执行请求
	 * 
	 * @param url 请求地址
	 * @param requestType 请求方式
	 * @param isGeneralHeaders 是否添加通用请求头
	 * @return 是否收到响应
	 */
	boolean executeRequest(String url, CM_HttpRequestType requestType, boolean isGeneralHeaders)
			throws IOException;

	/**
	 * Read after executeRequest; it refers to the response of that request.
	 */
	String getResponseHeader(String key);

	/**
	 * @return http状态码, 0表示没有响应
	 */
	int getResponseCodeToInt();

	/**
	 * Body of the response from executeRequest.
	 */
	InputStream getResponseEntityStream();
}
