package com.belratix.mandroid.handle;

import com.belratix.mandroid.TObject;
import com.belratix.mandroid.tools.TLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class CommuHandle extends TObject{
	
	private static final String CHARSET = "UTF-8";
	
	private static HttpClient my_http_client = null;
	
	
	/**
	 * Lazily builds one shared client. Synchronized so that concurrent first calls create only
	 * one. The timeouts are read here, so setParms has no effect once this client exists.
	 */
	private static synchronized HttpClient getHttpClient() {
		
		if (my_http_client == null) {
			// No client instance available, create it
	
			// Get http params instance
			HttpParams params = new BasicHttpParams();
			// Set the protocol parameters
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			// Ask for handshake before sending data
			HttpProtocolParams.setUseExpectContinue(params, true);
	
			// Set the timeout parameters for getting the connection
			ConnManagerParams.setTimeout(params, get_conn_time);
	
			// Set the timeout parameters for used in connecting to the host
			HttpConnectionParams.setConnectionTimeout(params, http_conn_time);
			// Set the default user timeout controls the timeout while reading from
			// socket.
			HttpConnectionParams.setSoTimeout(params, http_req_time);
	
			// Setup a scheme registry to be used by the ThreadSafeConnectionManager
			// in order to set the connection-pool behavior
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			// A thread-safe pool lets this single client serve concurrent requests.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			my_http_client = new DefaultHttpClient(conMgr, params);
		}
		return my_http_client;

	}
	
	// 设置http
	private static int get_conn_time = 1000;
	private static int http_conn_time = 15000;
	private static int http_req_time = 30000;
	
	/**
	 * Values are milliseconds: pool wait, connect and socket read. They apply only if set before
	 * the first sendRequest. Returns true, since plain assignments cannot throw.
	 */
	public static boolean setParms(int get_conn_time,int http_conn_time,int http_req_time){
		boolean result = false;
		try{
			CommuHandle.get_conn_time  = get_conn_time;
			CommuHandle.http_conn_time = http_conn_time;
			CommuHandle.http_req_time  = http_req_time;
			result = true;
		}catch(Throwable e){
			TLog.log(e.toString());
		}
		return result;
	}
	
	/**
	 * Returns the trimmed body on HTTP 200, otherwise null. Every Throwable is caught and logged;
	 * connect and socket timeouts are then rethrown to the caller.
	 */
	public static String sendRequest(String uriAPI) throws ConnectTimeoutException, SocketTimeoutException {
		//待返回结果默认为null
		String result = null;
		HttpGet http_request = null;
		// Stays 0 when no response arrives, which counts as a non-200 failure below.
		int httpstatus = 0;
		StringBuilder builder = new StringBuilder();
		try {
			
			HttpClient http_client = getHttpClient(); 
			HttpResponse response = null;
			http_request = new HttpGet(uriAPI);
			if (http_client != null && http_request != null) {
				response = http_client.execute(http_request);
			}

			if(response!=null){
				httpstatus = response.getStatusLine().getStatusCode();
			}
			
			if (httpstatus == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(), "UTF-8"),
						16 * 1024);
				builder = new StringBuilder();
				// Lines are joined without their line breaks.
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				// Aborting ends the request so its connection is released.
				http_request.abort();
				result =  builder.toString().trim();
			}else{
				TLog.log("sendRequest 发送http状态码错误:"+httpstatus);
				http_request.abort();
			}
			
		} catch (Throwable t) {
			TLog.log("sendRequest 发送http异常",t);
			if (http_request != null) {
				http_request.abort();
				http_request = null;
			}
			if (t instanceof ConnectTimeoutException) {
				throw (ConnectTimeoutException) t;
			}
			if (t instanceof SocketTimeoutException) {
				throw (SocketTimeoutException) t;
			}
		} finally{			
			// Logs the status, URL and body for every call. The body is empty unless a 200
			// response was read.
			TLog.log("httpstatus:"+httpstatus+",url:"+uriAPI+",content:"+builder.toString().trim());
		}
		return result;
	}

}
