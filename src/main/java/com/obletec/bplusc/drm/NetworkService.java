/*
 * Sends a blocking HTTP GET for a DRM Request and hands the outcome to the request's own handler
 * as a Response. The singleton owns one connection object and one header map, both reused by every
 * call. sendRequest sets timeouts and headers, executes the request, then reads result-code, the
 * status code, the RegCode and RspDigest headers and the body. Each read sits in its own try, so
 * one failure leaves the others' defaults in place. The response stream is closed after the
 * handler returns.
 */
package com.obletec.bplusc.drm;

import com.obletec.bplusc.drm.model.Request;
import com.obletec.bplusc.drm.model.Response;
import com.obletec.bplusc.httpservice.http.connect.CM_HttpConnectFactory;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 联网类
 *
 */
public class NetworkService {
	private final String TAG = "DrmNetworkService";
	private ICM_HttpConnectOperation mIConnOP;
	/**
	 * Shared by all calls, and entries are only ever added. A header set for one request therefore
	 * stays on later requests unless a later request sets the same name.
	 */
	private Map mHttpHeaders;
	private static NetworkService networkService;

	private NetworkService() {
		mIConnOP = CM_HttpConnectFactory.createNetworkConnectOperation(0, null);
		mHttpHeaders = new HashMap();
	}

	public static NetworkService getInstance() {
		if (networkService == null) {
			networkService = new NetworkService();
		}
		return networkService;
	}

	/**
	 * 发送请求
	 * 
	 * @param request
	 */
	public void sendRequest(Request request) {
		// The same value, 12000, is used for both the connect timeout and the socket timeout.
		mIConnOP.setConnectTimeout(12000);
		mIConnOP.setSocketTimeout(12000);
		String url = "http://" + request.url;
		mHttpHeaders.put("Accept", "*/*");
		mHttpHeaders.put("User-Agent", "Mozilla/4.0");
		mHttpHeaders.put("Version", BPlusCApp.getClientVersion());
		// headInfo 按 名称、值 成对排列
		for (int i = 0; i < request.headInfo.length; i+=2) {
			// headInfo must have an even length. With an odd length, the final i+1 index is out of
			// bounds and an exception is thrown before any request is sent.
			mHttpHeaders.put(request.headInfo[i], request.headInfo[i+1]);
		}
		InputStream is = null;
		Response response = new Response();
		// 0 means not yet run, 1 means the request executed, 11 means a socket timeout and 2 means
		// any other failure.
		int status = 0;
		// Stays "0" only if the header lookup throws; otherwise it takes whatever the lookup
		// returns.
		String resultcode = "0";
		int responseCode = -1;
		String[] backHeads = new String[2];
		try {
			mIConnOP.addHeaders(mHttpHeaders);
			mIConnOP.executeRequest(url, ICM_HttpConnectOperation.CM_HttpRequestType.HTTP_GET, true);
			status = 1;
		} catch (Exception e) {
			NLog.e(TAG, "sendGetRequest failed error is " + e.toString());
			status = e instanceof SocketTimeoutException ? 11 : 2;
		}

		try {
			resultcode = mIConnOP.getResponseHeader("result-code");
		} catch (Exception ex) {
		}
		try {
			responseCode = mIConnOP.getResponseCodeToInt();
		} catch (Exception ex) {
		}
		
		try {
			backHeads[0] = mIConnOP.getResponseHeader("RegCode");
			backHeads[1] = mIConnOP.getResponseHeader("RspDigest");
		} catch (Exception ex) {
			// Both values are cleared together, so a failure on the second lookup does not leave a
			// half-filled pair.
			backHeads[0] = null;
			backHeads[1] = null;
		}
		is = mIConnOP.getResponseEntityStream();

		long contentLence = 0;
		byte[] data = null;
		try {			
			String lengthHeader = mIConnOP.getResponseHeader("Content-Length");
			// Without Content-Length, reading continues until end of stream. A non-numeric value
			// throws NumberFormatException, which the catch below turns into null data.
			contentLence = lengthHeader == null ? Long.MAX_VALUE : Long.parseLong(lengthHeader);
			
			if (contentLence < 0) {
				throw new IOException("invalid Content-Length: " + contentLence);
			}
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
		
			int read=0;
		    for(long t=0;t<contentLence;t+=read)
		    {
		        // Each read is capped at the bytes still expected. Example: with Content-Length
		        // 5000, the first read asks for 4096 and the second for 904, after which t reaches
		        // 5000 and the loop ends.
		        read=is.read(buffer, 0, (int) Math.min(buffer.length, contentLence - t));
		        			        
		        // An early end of stream stops the loop, and the bytes read so far become the
		        // data.
		        if(read==-1)
		        {
		        	NLog.i(TAG,"zxc read = -1 break!!");		            
		            break;
		        }
		        bout.write(buffer, 0, read);
		    }
		    data = bout.toByteArray();
		} catch (Exception e) {
			NLog.e(TAG, "getContent error is " + e.toString());
			data = null;
			// Any body failure also sets responseCode to -1, replacing the real HTTP code already
			// read.
			responseCode = -1;
		}
		if (data != null) {						
			NLog.v(TAG, "data begin" + data.length);				
		}
		NLog.v(TAG, "resultcode : " + resultcode);
		NLog.v(TAG, "responseCode : " + responseCode);
		NLog.v(TAG, "RegCode present : " + (backHeads[0] != null));
		NLog.v(TAG, "RspDigest : " + backHeads[1]);
		try {
			response.data = data;
			response.httpResponseCode = responseCode;
			response.sign = request.sign;
			response.status = status;
			response.resultcode = resultcode;
			response.backHeads = backHeads;			
			// The handler runs synchronously on this thread. Its exceptions are logged, not
			// rethrown, and the stream is closed only after it returns.
			request.httpHandler.response(response);
		} catch (Exception e) {
			NLog.e(TAG, "fill respone error : " + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
	}
}
