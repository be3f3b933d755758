/*
 * Sends GET, POST and DELETE requests through the Apache HttpClient, adds app session headers, and
 * returns the body as bytes or as a decoded string. Each request method defined here builds a new
 * DefaultHttpClient from the shared timeout params. It applies the per-instance extra headers and
 * then the inherited headers map, executes the request, and maps the status into the ResponseInfo
 * passed in: 200 keeps the code and reads the body, 401 and 304 keep the code with no body, and
 * other statuses become -400. Bodies are read whole into memory by readEntryContent, which chooses
 * gzip, single-entry zip or plain reading and leaves the charset in the ResponseInfo for decoding.
 * The last request built is kept in a field so cancel can abort it.
 */
package com.dalroro.android.common.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dalroro.android.common.entity.MediaBean;
import com.dalroro.android.common.utils.AppSession;
import com.dalroro.android.common.utils.LogCat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Http网络请求方法封装。
 * 
 * 错误码： -400 IOException error -500 postData is null
 */
public class ALDHttpRequest extends HttpRequestDataServiceImpl {
	static final String TAG = "ALDHttpRequest";
	public static final String		MULTIPART_FORM_DATA	= "multipart/form-data";
	/**
	 * Delimiter lines are "--" plus the BOUNDARY text: MP_BOUNDARY opens a part and
	 * END_MP_BOUNDARY, with a trailing "--", closes the body, while BOUNDARY alone goes into the
	 * Content-Type header.
	 */
	public final static String		MP_BOUNDARY			= "--616c6964616f2e636f6d";
	public static final String		BOUNDARY			= "616c6964616f2e636f6d";
	public final static String		END_MP_BOUNDARY		= "--616c6964616f2e636f6d--";
	/**
	 * Chunk size for every copy loop and BufferedInputStream in this class.
	 */
	private static final int		BUFSIZE				= 8192;
	/**
	 * Static and shared by all instances: it names the charset in request headers, encodes string
	 * and form entities, and is the fallback response charset.
	 */
	private static String			requestEncoding		= "UTF-8";
	public static final String		HTTPGET				= "GET";
	public static final String		HTTPPOST			= "POST";
	public static final String		HTTPDELETE			= "DELETE";
	/**
	 * Response header whose value must equal ZIPSTREAM for readEntryContent to unzip the body.
	 */
	private static final String		XSTREAMTYPE			= "x-stream-type";
	private static final String		ZIPSTREAM			= "zip-stream";

	/**
	 * Most recently built request, overwritten by each request method, so cancel only reaches the
	 * latest one.
	 */
	private HttpUriRequest			request;
	private Context					context;
	/**
	 * Optional extra headers from setHeaderFields, added before the default headers on each
	 * request.
	 */
	private HashMap<String, String>	headerFields;
	/**
	 * Timeout params shared by every DefaultHttpClient this instance creates.
	 */
	private HttpParams				requestParams;

	public ALDHttpRequest(Context context,String sid) {
		// Defaults: 8 second connect timeout and 30 second read timeout.
		this(context, 8000, 30 * 1000,sid);
	}

	public ALDHttpRequest(Context context, int conTimeOutMs, int soTimeOutMs,String sid) {
		super(conTimeOutMs, soTimeOutMs, context ,sid);
		this.context = context;
		// The same timeouts go to the superclass and into requestParams, which the request methods
		// in this class use.
		requestParams = new BasicHttpParams();
		// 连接超时
		HttpConnectionParams.setConnectionTimeout(requestParams, conTimeOutMs);
		// 读取超时
		HttpConnectionParams.setSoTimeout(requestParams, soTimeOutMs);
		
		
	}

	@Override
	public void initHeaders() {
		// Rebuilds the map from scratch, so any earlier x_sid or other added header is dropped
		// until set again.
		headers = new HashMap<String, String>();
		// The POST paths overwrite this Content-Type with a multipart or form-urlencoded one.
		headers.put("Content-Type", "text/plain;charset=" + requestEncoding);
		headers.put("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8)");
		headers.put("accept", "*/*");
		headers.put("Accept-Encoding", "gzip");
		headers.put("x-provider-name", "exampleco");
		headers.put("Content-Encoding", requestEncoding);
		headers.put("x_platform", "android");
		String appid = null;
		String appsn = null;
		String xuid = null;
		String confeId = null;
		// Falls back to the superclass context when none was given to the constructor.
		if (context == null) {
			context = getContext();
		}
		String packageName = null;
		if (context != null) {
			AppSession session = AppSession.getInstance(context);
			appid = session.getAppId();
			appsn = session.getAppSn();
			xuid = session.getXuid();
			confeId = "" + session.getMeetId();
			packageName = session.getPackageName();
		}

		// Missing session values get fixed placeholders, appid "*" and appsn "1", so these two
		// headers are always sent; x_sid, x_meetId and x_package are only sent when non-empty.
		if (appid == null || appid.equals("")) {
			appid = "*";
		}
		headers.put("x_appid", appid);

		if (appsn == null || appsn.length() == 0) {
			appsn = "1";
		}
		headers.put("x_appsn", appsn);

		if (xuid != null && xuid.length() > 0) {
			headers.put("x_sid", xuid);
		}

		if (confeId != null && confeId.length() > 0) {
			headers.put("x_meetId", confeId);
		}

		if (!TextUtils.isEmpty(packageName)) {
			headers.put("x_package", packageName);
		}

		LogCat.i(TAG, "header:"+headers.toString());
	}
	
	@Override
	public void setXsid(String uid) {
		
		// An empty uid leaves both xsid and the current x_sid header unchanged; initHeaders must
		// have run first so headers is not null.
		if (!TextUtils.isEmpty(uid)) {
			xsid = uid;
			headers.put("x_sid", xsid);
			
		}
		
		
	}

	public String request(String url, String httpMethod,
			HashMap<String, String> params, String imagefile,
			ResponseInfo encoding) throws IOException {

		// Refreshes x_sid from the session before each call; an empty session xuid keeps whatever
		// x_sid is already in headers.
		AppSession session = AppSession.getInstance(context);
		if (session != null) {
			String uid = session.getXuid();

			if (uid != null && !uid.equals("")) {
				headers.put("x_sid", uid);
			}
		}
		// A new client per call, so only the timeouts are shared between calls.
		DefaultHttpClient httpclient = new DefaultHttpClient(requestParams);
		if (httpMethod.equals(ALDHttpRequest.HTTPGET)) {
			// Only GET gets the retry handler in this method; POST and DELETE are executed once.
			httpclient.setHttpRequestRetryHandler(getRetryHandler());

			String s = encodeUrl(url, params);
			LogCat.i(TAG, "request url:"+s);
			HttpGet getRequest = new HttpGet(s);
			request = getRequest;
			setHeaders(request, headers);
		} else if (httpMethod.equals(ALDHttpRequest.HTTPPOST)) {
			HttpPost postRequest = new HttpPost(url);
			request = postRequest;
			setHeaders(request, headers);

			// The whole body is assembled in memory, starting at 50 KB capacity, and then wrapped
			// in a ByteArrayEntity.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024);

			byte[] data;
			// A non-empty image path switches to multipart: text params as parts, then the decoded
			// bitmap re-encoded as PNG, then the closing delimiter.
			if (!TextUtils.isEmpty(imagefile)) {
				paramToUpload(bos, params);

				postRequest.setHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				Bitmap bf = BitmapFactory.decodeFile(imagefile);
				// decodeFile yields null for a missing or undecodable file; throwing here stops
				// the call before anything is sent.
				if (bf == null) {
					throw new IOException("Image can't be decoded: " + imagefile);
				}
				imageContentToUpload(bos, bf);
			} else {
				postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
				// Example: {a=1, b=x y} gives a=1&b=x+y, with pair order following HashMap
				// iteration; no params gives an empty body.
				String postParam = encodePostParameters(params);
				data = postParam.getBytes("UTF-8");
				bos.write(data);
			}

			data = bos.toByteArray();
			bos.close();
			ByteArrayEntity formEntity = new ByteArrayEntity(data);
			postRequest.setEntity(formEntity);
		} else if (httpMethod.equals(ALDHttpRequest.HTTPDELETE)) {
			HttpDelete delRequest = new HttpDelete(url);
			request = delRequest;
			setHeaders(request, headers);
		}

		HttpResponse response = httpclient.execute(request);
		int code = response.getStatusLine().getStatusCode();

		String s = null;
		// 401 and 304 return null with that code; 200 decodes with the charset readEntryContent
		// stored in encoding.encoding; other statuses return null with -400. IOExceptions from
		// execute reach the caller instead of becoming codes.
		if (code == 401 || code == 304) {
			encoding.code = code;
		} else if (code == 200) {
			byte[] content = readEntryContent(response, encoding);
			s = new String(content, encoding.encoding);
			encoding.code = code;
		} else {
			encoding.code = -400;
		}
		return s;
	}


	/**
	 * Posts postData as a string entity in requestEncoding and returns the raw body bytes,
	 * reporting the outcome only through encoding.code: -500 for null data, the status for 304 and
	 * 401, -400 for other statuses or any exception, and 200 on success. Synchronized, so
	 * concurrent posts on one instance run one at a time.
	 */
	@Override
	public synchronized byte[] httpPostByte(String url,
			String postData, ResponseInfo encoding) {
		byte[] result = null;
		HttpUriRequest reqPost = null;
		AppSession session = AppSession.getInstance(context);
		if (session != null) {
			String uid = session.getXuid();

			if (uid != null && !uid.equals("")) {
				// This path sends the session id under a UID header, alongside any x_sid already
				// in headers.
				headers.put("UID", uid);
			}
		}
		DefaultHttpClient httpclient = new DefaultHttpClient(requestParams);
		// Because the request carries an entity, the handler retries it only after
		// NoHttpResponseException.
		httpclient.setHttpRequestRetryHandler(getRetryHandler());
		
		// Checked before any request is built, so nothing is sent for null data.
		if (postData == null) {
			encoding.code = -500;
			return result;
		}

		try {
			HttpPost postRequest = new HttpPost(url);
			reqPost = postRequest;
			request = postRequest;

			setHeaders(reqPost, headers);

		
			StringEntity reqEntity = new StringEntity(postData,
					requestEncoding);

			postRequest.setEntity(reqEntity);

			HttpResponse response = httpclient.execute(reqPost);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_NOT_MODIFIED
					|| statusCode == HttpStatus.SC_UNAUTHORIZED) {
				encoding.code = statusCode;
				return result;
			} else if (statusCode != HttpStatus.SC_OK) {
				LogCat.e("httpPostByte", "error code:" + statusCode);
				encoding.code = -400;
				return result;
			}

			// 获取到响应数据
			result = readEntryContent(response, encoding);

			encoding.code = 200;
		} catch (IllegalArgumentException e) {
			encoding.code = -400;

			LogCat.e("httpGetByte", "IllegalArgumentException error url:"
					+ url, e);
		} catch (Exception e) {
			encoding.code = -400;

			LogCat.e("httpPostByte", "Exception error url:" + url, e);
		} finally {
			// Aborting in finally releases the connection; on success the body has already been
			// copied into result, so it is not lost.
			if (reqPost != null && !reqPost.isAborted()) {
				reqPost.abort();
			}
		}
		return result;
	}

	@Override
	public String httpPost(String url, String postData,
			ResponseInfo encoding) {
	
		String result = null;
		// Decodes with the charset readEntryContent left in encoding; a null buf leaves the code
		// that httpPostByte set.
		byte[] buf = this.httpPostByte(url, postData, encoding);
		if (buf != null) {
			try {
				result = new String(buf, encoding.encoding);
				encoding.code = 200;
			} catch (Exception e) {
				LogCat.e("httpPost", "IOException error", e);
				encoding.code = -400;
			}
		}
		return result;
	}

	/**
	 * Can be called from another thread to stop the request in progress; does nothing if none was
	 * built or it is already aborted.
	 */
	public void cancel() {
		if (request != null && !request.isAborted()) {
			request.abort();
		}
	}

	/**
	 * Stores in responseInfo.encoding the entity's Content-Encoding value if present, else the
	 * charset from Content-Type, else requestEncoding. Example: "text/html; charset=utf-8" is
	 * uppercased and split on ";" and then "=", giving "UTF-8".
	 */
	private void getResponseContent(HttpResponse response,
			ResponseInfo responseInfo) {
		HttpEntity entity = response.getEntity();
		String encoding = null;
		Header head = entity.getContentEncoding();
		if (head != null) {
			encoding = head.getValue().trim();
		} else {
			head = entity.getContentType();
			String content = head != null ? head.getValue() : "";
			content = content.trim();
			content = content.toUpperCase();
			String[] tmp = content.split(";");
			int len = tmp.length;
			for (int i = 0; i < len; i++) {
				if (tmp[i].indexOf("CHARSET") != -1) {
					String[] charset = tmp[i].split("=");
					if (charset.length > 1) {
						encoding = charset[1];
					}
				}
			}
		}
		if (encoding == null || encoding.trim().equals("")) {
			encoding = requestEncoding;
		}
		responseInfo.encoding = encoding;
	}

	@Override
	public byte[] readEntryContent(HttpResponse response,
			ResponseInfo responseInfo) throws IOException {
		// 是否特殊传输编码
		Header[] headers = response
				.getHeaders(ALDHttpRequest.XSTREAMTYPE);
		// Only the first x-stream-type header counts; without one streamType stays empty and the
		// body is read as gzip or plain.
		Header header = null;
		String streamType = "";
		if (headers != null && headers.length > 0) {
			header = headers[0];
			streamType = header.getValue();
		}

		// Must run first: it sets responseInfo.encoding, which the gzip check reads.
		getResponseContent(response, responseInfo);
		byte[] ret = null;
		HttpEntity entity = response.getEntity();

		InputStream is = entity.getContent();

		// gzip解压
		if (responseInfo.encoding.equals("gzip")) {
			// A Content-Encoding of gzip (exact, case-sensitive match) was stored as the charset,
			// so it is replaced with requestEncoding before inflating. Gzip is checked before the
			// zip-stream header and wins if both are present.
			responseInfo.encoding = requestEncoding;
			ret = releaseGzipBuf(is);
		}
		// 普通数据直接读取
		else if (!streamType.equals(ALDHttpRequest.ZIPSTREAM)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			BufferedInputStream bis = new BufferedInputStream(is, BUFSIZE);
			byte buf[] = new byte[BUFSIZE];
			int i = -1;
			while ((i = bis.read(buf)) != -1) {
				bos.write(buf, 0, i);
			}
			bos.flush();
			// Closing the buffered stream also closes the entity content stream.
			bis.close();
			ret = bos.toByteArray();

		} else // zip解压
		{
			ret = releaseZipBuf(is);
		}

		return ret;
	}

	/**
	 * Inflates the whole gzip stream into memory; closing bis also closes the caller's stream.
	 */
	@Override
	public byte[] releaseGzipBuf(java.io.InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedInputStream bis = new BufferedInputStream(in, BUFSIZE);
		GZIPInputStream gInputStream = new GZIPInputStream(bis);
		byte buf[] = new byte[BUFSIZE];
		int i = -1;
		while ((i = gInputStream.read(buf)) != -1) {
			bos.write(buf, 0, i);
		}
		bos.flush();
		bis.close();
		return bos.toByteArray();
	}

	/**
	 * Allows at most 3 executions. NoHttpResponseException is retried even for POST because it is
	 * checked before idempotency, SSL handshake failures are never retried, and other IOExceptions
	 * are retried only for requests without an entity. Example: a GET timing out on executions 1
	 * and 2 is retried, and after execution 3 the handler stops.
	 */
	private HttpRequestRetryHandler getRetryHandler() {
		return new HttpRequestRetryHandler() {

			@Override
			public boolean retryRequest(IOException exception,
					int executionCount, HttpContext context) {
				if (executionCount >= 3) {
					// 如果超过最大重试次数,那么就不要继续了
					return false;
				}
				if (exception instanceof NoHttpResponseException) {
					// 如果服务器丢掉了连接,那么就重试
					return true;
				}
				if (exception instanceof SSLHandshakeException) {
					// 不要重试SSL握手异常
					return false;
				}
				// The request under execution comes from the HttpContext, not from the request
				// field.
				HttpRequest request = (HttpRequest) context
						.getAttribute(ExecutionContext.HTTP_REQUEST);
				boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
				if (idempotent) {
					// 如果请求被认为是幂等的,那么就重试
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Reads only the first zip entry; later entries are ignored, and an archive with no entries
	 * gives an empty array.
	 */
	@Override
	public byte[] releaseZipBuf(java.io.InputStream in) throws IOException {
		ZipInputStream zis = new ZipInputStream(in);
		zis.getNextEntry();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedInputStream bis = new BufferedInputStream(zis, BUFSIZE);
		byte buf[] = new byte[BUFSIZE];
		int i = -1;
		while ((i = bis.read(buf)) != -1) {
			bos.write(buf, 0, i);
		}
		bos.flush();
		bis.close();
		return bos.toByteArray();
	}

	/**
	 * Adds headerFields first and then headers with addHeader, so a name found in both maps is
	 * sent twice instead of being replaced.
	 */
	protected void setHeaders(HttpUriRequest req, Map<String, String> headers) {
		if (headerFields != null) {
			for (Iterator<String> i = headerFields.keySet().iterator(); i
					.hasNext();) {
				String key = i.next();
				String value = headerFields.get(key);

				req.addHeader(key, value);
			}
		}

		if (headers != null) {
			for (Iterator<String> i = headers.keySet().iterator(); i.hasNext();) {
				String key = i.next();
				String value = headers.get(key);

				req.addHeader(key, value);
			}
		}
	}

	private String encodeUrl(String url, HashMap<String, String> params) {
		if (params == null || params.size() <= 0) {
			return url;
		}

		// A "?" is added only when the URL has none. If the URL already has a query, the new pairs
		// are appended after an "&" separator.
		if (url.indexOf("?") == -1) {
			url = url + "?";
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			url = url + "&";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Iterator<String> i = params.keySet().iterator(); i.hasNext();) {
			String key = i.next();
			String value = params.get(key);

			if (first) {
				first = false;
			} else {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));
		}
		url = url + sb.toString();
		return url;
	}

	/**
	 * Encodes HTTP post parameters as a URL encoded string.
	 * 
	 * @param httpParams
	 *            HTTP POST parameter
	 * @return URL encoded arguments
	 */
	private String encodePostParameters(HashMap<String, String> httpParams) {
		// A null or empty map yields an empty string, so the body is empty rather than null.
		if (null == httpParams || httpParams.size() < 1) {
			return "";
		}
		StringBuilder buf = new StringBuilder();
		int j = 0;
		for (Iterator<String> i = httpParams.keySet().iterator(); i.hasNext();) {
			String key = i.next();
			String value = httpParams.get(key);

			if (j != 0) {
				buf.append("&");
			}
			j = 1;
			try {
				buf.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException neverHappen) {
			}
		}
		return buf.toString();
	}

	/**
	 * Writes one form-data part per param: MP_BOUNDARY, a disposition line naming the key, a blank
	 * line, then the value and CRLF, in the platform default charset. No closing delimiter is
	 * written here; imageContentToUpload writes it after the image.
	 */
	private static void paramToUpload(OutputStream baos,
			HashMap<String, String> params) throws IOException {
		if (params != null) {
			for (Iterator<String> i = params.keySet().iterator(); i.hasNext();) {
				String key = i.next();
				String value = params.get(key);

				StringBuilder temp = new StringBuilder(10);
				temp.setLength(0);
				temp.append(MP_BOUNDARY).append("\r\n");
				temp.append("content-disposition: form-data; name=\"")
						.append(key).append("\"\r\n\r\n");
				temp.append(value).append("\r\n");

				byte[] res = temp.toString().getBytes();
				baos.write(res);
			}
		}
	}

	/**
	 * Writes the image part with field name pic, filename news_image and type image/png, then
	 * CRLF, a second CRLF and END_MP_BOUNDARY to close the body. PNG is lossless, so the quality
	 * value 75 has no effect.
	 */
	private static void imageContentToUpload(OutputStream out, Bitmap bitmap)
			throws IOException {
		StringBuilder temp = new StringBuilder();

		temp.append(MP_BOUNDARY).append("\r\n");
		String filename = "news_image";
		temp.append("Content-Disposition: form-data; name=\"pic\"; filename=\"")
				.append(filename).append("\"\r\n");
		String filetype = "image/png";

		temp.append("Content-Type: ").append(filetype).append("\r\n\r\n");
		byte[] res = temp.toString().getBytes();
		BufferedInputStream bis = null;
		boolean bisOpened = false;
		try {
			out.write(res);
			bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);

			out.write("\r\n".getBytes());

			byte[] end_data = ("\r\n" + END_MP_BOUNDARY).getBytes();
			out.write(end_data);

		} catch (IOException e) {
			throw e;
		} finally {
			if (bisOpened) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Stored by reference and read by setHeaders on every later request.
	 */
	public void setHeaderFields(HashMap<String, String> headerFields) {
		this.headerFields = headerFields;
	}

	/**
	 * Like request, but calls initHeaders first so session headers are rebuilt on each call, and
	 * uploads any number of files from MediaBean entries as multipart parts. GET, DELETE and the
	 * status handling match request.
	 */
	public String requestCanBinary(String url, String httpMethod,
			HashMap<String, String> params,
			HashMap<String, MediaBean> fileDatas,
			ResponseInfo encoding) throws IOException {
		initHeaders();
		DefaultHttpClient httpclient = new DefaultHttpClient(requestParams);

		if (httpMethod.equals(ALDHttpRequest.HTTPGET)) {
			httpclient.setHttpRequestRetryHandler(getRetryHandler());

			String s = encodeUrl(url, params);
			LogCat.i("request url:" + s);
			HttpGet getRequest = new HttpGet(s);
			request = getRequest;
			setHeaders(request, headers);
		} else if (httpMethod.equals(ALDHttpRequest.HTTPPOST)) {
			HttpPost postRequest = new HttpPost(url);
			request = postRequest;
			setHeaders(request, headers);

			ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024);

			byte[] data;
			// Multipart only when there is at least one file; otherwise params go out as a
			// form-urlencoded entity in requestEncoding, empty when params is null.
			if (fileDatas != null && fileDatas.size() > 0) {

				postRequest.setHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				this.postBody(bos, params, fileDatas);
				data = bos.toByteArray();
				bos.close();
				ByteArrayEntity formEntity = new ByteArrayEntity(data);
				postRequest.setEntity(formEntity);
			} else {
				data = null;
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				if (params != null) {
					for (Iterator<String> i = params.keySet().iterator(); i
							.hasNext();) {
						String key = i.next();
						String value = params.get(key);

						formparams.add(new BasicNameValuePair(key, value));
					}
				}

				UrlEncodedFormEntity requestData = new UrlEncodedFormEntity(formparams, requestEncoding);
				// Set after setHeaders so it overwrites the text/plain Content-Type from
				// initHeaders.
				postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
				postRequest.setEntity(requestData);
			
			}
		} else if (httpMethod.equals(ALDHttpRequest.HTTPDELETE)) {
			HttpDelete delRequest = new HttpDelete(url);
			request = delRequest;
			setHeaders(request, headers);
		}

		HttpResponse response = httpclient.execute(request);
		int code = response.getStatusLine().getStatusCode();

		String s = null;

		if (code == 401 || code == 304) {
			encoding.code = code;
		} else if (code == 200) {
			byte[] content = readEntryContent(response, encoding);
			s = new String(content, encoding.encoding);
			encoding.code = code;
		} else {
			encoding.code = -400;
		}
		return s;
	}
	
	/**
	 * Each part begins with CRLF, "--", BOUNDARY and CRLF, so the body starts with an empty line
	 * before the first delimiter. The body ends with CRLF, "--", BOUNDARY, "--" and CRLF. Text
	 * params come first, then files.
	 */
	private void postBody(OutputStream out, HashMap<String, String> params,
			HashMap<String, MediaBean> fileDatas) throws IOException {
		String bodyPrefixString = "\r\n--" + BOUNDARY + "\r\n";
		String bodySuffixString = "\r\n--" + BOUNDARY + "--\r\n";

		bodyPrefixString.toString().getBytes();

		if (params != null && params.size() > 0) {
			for (Iterator<String> i = params.keySet().iterator(); i.hasNext();) {
				String key = i.next();
				String value = params.get(key);
				StringBuilder temp = new StringBuilder(10);
				temp.setLength(0);
				temp.append(bodyPrefixString);
				temp.append(
						"Content-Disposition: form-data; name=\"").append(key)
						.append("\"\r\n\r\n").append(value);
				byte[] res = temp.toString().getBytes();
				out.write(res);
			}
		}

		if (fileDatas != null && fileDatas.size() > 0) {
			for (Iterator<String> i = fileDatas.keySet().iterator(); i
					.hasNext();) {
				String key = i.next();
				MediaBean mediaBean = fileDatas.get(key);
				// In-memory bytes take precedence; filePath is read only when fileData is null,
				// and a null result from both aborts the whole body with IOException.
				byte[] data = mediaBean.fileData;
				
				if(data == null)
					data = readFile(mediaBean.filePath);
				
				if (data == null) {
					throw new IOException("Media data can't be null");
				} else {
					String contentType = mediaBean.contentType;
					// A missing content type is sent as content/unknown.
					if (contentType == null)
						contentType = "content/unknown";

					StringBuilder temp = new StringBuilder(10);
					temp.setLength(0);
					temp.append(bodyPrefixString);
					// The filename is the key plus the extension with a leading dot ensured: key
					// avatar with extension jpg or .jpg gives avatar.jpg, and a null extension
					// gives avatar.
					String extension = mediaBean.extension;
					if(extension == null)
						extension = "";
					else if(!extension.startsWith("."))
						extension = "." + extension;
					temp.append(
							"Content-Disposition: form-data; name=\"")
							.append(key).append("\"; filename=\"")
							.append(key + extension+ "\"\r\n");
					temp.append("Content-Type: ").append(contentType)
							.append("\r\nContent-Transfer-Encoding: binary\r\n\r\n");

					out.write(temp.toString().getBytes());
					out.write(data);
				}
			}
		}
		// 定义最后数据分隔线
		byte[] suffBytes = bodySuffixString.getBytes();
		out.write(suffBytes);
	}
	
	/**
	 * Reads the whole file into memory. A null or empty name returns null instead of throwing,
	 * while a missing or unreadable file throws IOException. Closing bis also closes fileIn.
	 */
	byte[] readFile(String fileName) throws IOException {
		if (fileName == null || fileName.equals(""))
			return null;
		File file = new File(fileName);
		FileInputStream fileIn;
		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;
		try {
			fileIn = new FileInputStream(file);
			bos = new ByteArrayOutputStream();
			bis = new BufferedInputStream(fileIn, BUFSIZE);
			byte buf[] = new byte[BUFSIZE];
			int i = -1;
			while ((i = bis.read(buf)) != -1) {
				bos.write(buf, 0, i);
			}
			bos.flush();

			return bos.toByteArray();
		} catch (IOException e) {
			throw e;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	
	/**
	 * Refreshes appid, appsn, x_sid and x_meetId from the session on an existing map, or builds
	 * the map with initHeaders on first use, then delegates to the superclass. x_package is set
	 * only by initHeaders, and an existing x_sid stays when the session xuid is empty.
	 */
	@Override
	public String httpGet(String url,
			ResponseInfo encoding) {
		
		// 每个请求都刷新会话相关的请求头
		if (headers != null) {
			if (context != null) {
				AppSession session = AppSession.getInstance(context);
				String appid = session.getAppId();
				String appsn = session.getAppSn();
				String xuid = session.getXuid();
				String confeId = "" + session.getMeetId();
				if (appid == null || appid.equals("")) {
					appid = "*";
				}
				headers.put("x_appid", appid);

				if (appsn == null || appsn.length() == 0) {
					appsn = "1";
				}
				headers.put("x_appsn", appsn);

				if (xuid != null && xuid.length() > 0) {
					headers.put("x_sid", xuid);
				}

				if (confeId != null && confeId.length() > 0) {
					headers.put("x_meetId", confeId);
				}
			}
		}else {
			this.initHeaders();
		}
		
		return super.httpGet(url, encoding);
	
	}
	
	/**
	 * Uses the same header refresh as httpGet, then delegates the form post to the superclass.
	 */
	@Override
	public String httpPost(String url,
			Map<String, String> paramMap, ResponseInfo encoding) {
		if (headers != null) {
			if (context != null) {
				AppSession session = AppSession.getInstance(context);
				String appid = session.getAppId();
				String appsn = session.getAppSn();
				String xuid = session.getXuid();
				String confeId = "" + session.getMeetId();
				if (appid == null || appid.equals("")) {
					appid = "*";
				}
				headers.put("x_appid", appid);

				if (appsn == null || appsn.length() == 0) {
					appsn = "1";
				}
				headers.put("x_appsn", appsn);

				if (xuid != null && xuid.length() > 0) {
					headers.put("x_sid", xuid);
				}

				if (confeId != null && confeId.length() > 0) {
					headers.put("x_meetId", confeId);
				}
			}
		}else {
			this.initHeaders();
		}
		
		return super.httpPost(url, paramMap, encoding);
	}
	
}
