/*
 * Base for GET requests. setRequestParams copies the Bundle values stored under the constructor's
 * keys into an ordered map. getRequestURL turns that map into a query string starting with '?',
 * and addCustomHeaders merges the Bundle's "hesders" map into the outgoing headers. Calling
 * getRequestURL before setRequestParams gives an empty string.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET查询请求基类: 子类给出参数名, 同名的Bundle值(字符串或数字)依次拼入URL查询串,
 * 值为null的参数不发送; Bundle中"hesders"下的Map作为附加请求头。
 */
abstract class QueryNativeRequest extends NativeRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * 查询参数名, 同时是Bundle的键
	 */
	private final String[] mKeys;

	/**
	 * Insertion order is the constructor's key order, and the query string follows it.
	 */
	private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	private HashMap mHeaders;

	QueryNativeRequest(String... keys) {
		mKeys = keys;
	}

	@Override
	protected void addCustomHeaders(Map requestHeaders) {
		if (mHeaders != null) {
			requestHeaders.putAll(mHeaders);
		}
	}

	@Override
	public ICM_HttpConnectOperation.CM_HttpRequestType getRequestType() {
		return ICM_HttpConnectOperation.CM_HttpRequestType.HTTP_GET;
	}

	@Override
	public RequestInfoUtil.REQUEST_MSG_TYPE getRequestMsgType() {
		return RequestInfoUtil.REQUEST_MSG_TYPE.GENERALIZATION_HTTP;
	}

	@Override
	public String getRequestURL() {
		StringBuilder url = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : mParams.entrySet()) {
				// The first parameter starts with '?' and the rest with '&'. Only values are
				// URL-encoded: contentId "a b" and start 0 give "?contentId=a+b&start=0".
				url.append(url.length() == 0 ? '?' : '&').append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this handler is not reached
			// in practice.
			e.printStackTrace();
		}
		return url.toString();
	}

	@Override
	public String getXMLParam() {
		return null;
	}

	@Override
	public void setRequestParams(Bundle info) {
		// Cleared so that a reused request keeps no values from an earlier Bundle.
		mParams.clear();
		for (String key : mKeys) {
			Object value = info.get(key);
			if (value != null) {
				// String.valueOf turns numbers into text, so Integer 20 becomes "20"; keys that
				// are missing or null are skipped.
				mParams.put(key, String.valueOf(value));
			}
		}
		// Replaced on every call, so it becomes null when the Bundle has no such entry.
		mHeaders = (HashMap) info.getSerializable("hesders");
	}
}
