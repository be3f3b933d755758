/*
 * Reads a vmag file over HTTP with a new DefaultHttpClient for each call; ranged reads send a
 * Range header, and whole-file reads send a plain GET.
 */
package viva.vmag.parser;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @brief vmag文件阅读器(http类型)
 * @comments 通过HTTP Range请求读取指定区间的数据
 */
public class HttpVMagReader implements VMagReader{

	public static String TAG = HttpVMagReader.class.getName();
	
	/**
	 * vmag网络地址
	 */
	String uri;
	
	public HttpVMagReader(String uri) {
		this.uri = uri;
	}
	
	private HttpGet getHttpRequest(int offset,int length){
		HttpGet request = new HttpGet(uri);
		// The range end is inclusive, so offset 100 with length 18 sends bytes=100-117.
		request.setHeader("Range", "bytes=" + offset + "-" + (offset + length - 1));
		return request;
	}
	
	public byte[] getBytes(int offset, int length){
		byte[] data = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = getHttpRequest(offset, length);
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// A 206 response holds just the range; a 200 response holds the whole file, so the
			// slice is cut out locally. Any other status, or an IOException, gives null.
			if (status == HttpStatus.SC_PARTIAL_CONTENT) {
				data = EntityUtils.toByteArray(response.getEntity());
			} else if (status == HttpStatus.SC_OK) {
				byte[] whole = EntityUtils.toByteArray(response.getEntity());
				if (whole.length > offset) {
					// The slice may be shorter than requested: with a 110-byte body, offset 100
					// and length 18 give the 10 bytes from 100 to 109.
					data = Arrays.copyOfRange(whole, offset, Math.min(whole.length, offset + length));
				}
			}
			if (data != null) {
				Log.d(TAG, "=====" + data.length);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return data;
	}
	
	public InputStream getInputStream(){
		InputStream is = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(uri);
			// The returned stream wraps the open response body, so the caller must read and close
			// it.
			HttpResponse response = client.execute(request);
			is = response.getEntity().getContent();
			is = new BufferedInputStream(is);
		} catch (IOException e) {
			is = null;
			Log.e(TAG, e.getMessage());
		}
		return is;
	}
	
	public InputStream getInputStream(int offset, int length) {
		InputStream is = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = getHttpRequest(offset, length);
			// The body is returned whatever the status, so a server that ignores Range streams the
			// file from its start.
			HttpResponse response = client.execute(request);
			is = response.getEntity().getContent();
		} catch (IOException e) {
			is = null;
			Log.e(TAG, e.getMessage());
		}
		return is;
	}
	
}
