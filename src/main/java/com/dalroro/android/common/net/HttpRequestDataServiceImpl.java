/*
 * Performs blocking HTTP GET and POST calls through the Apache HttpClient, turning each response
 * into bytes or a decoded string and reporting the outcome through a ResponseInfo code and
 * encoding. Each request builds a fresh DefaultHttpClient from the shared timeout params, adds
 * every entry of the headers map, and installs a retry handler. A 200 response goes through
 * readEntryContent, which picks the charset, stores any session id the server sends, and unpacks
 * gzip or zip bodies. The session id lives in the headers map and in the "global_sp" shared
 * preferences, so a later instance built with an empty xsid reuses the saved one. The byte methods
 * are synchronized and record the live request in fields, so setStop, called from another thread,
 * can abort it; their finally blocks set stop and notify waiters on lock.
 */
package com.dalroro.android.common.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalroro.android.common.utils.LogCat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP 请求服务类<br>
 * GET POST XSID处理,GZIP压缩处理
 * 
 */
public class HttpRequestDataServiceImpl implements HttpRequestDataService {

    private final String TAG = "HttpRequestDataServiceImpl";
    /**
     * 编码类型
     */
    public static String requestEncoding = "UTF-8";
    /**
     * 请求头
     */
    protected HashMap<String, String> headers;

    /**
     * sessionID Key
     */
    public static final String NORMAL_XSID_KEY = "x-sid";
    /**
     * Response header whose value, when equal to ZIPSTREAM, makes readEntryContent unpack the body
     * as a zip archive instead of reading it raw.
     */
    private static final String XSTREAMTYPE = "x-stream-type";
    private static final String ZIPSTREAM = "zip-stream";

    /**
     * 请求参数
     */
    private HttpParams params;

    /**
     * Used only to open the "global_sp" preferences; when null, the session id is neither loaded
     * nor saved.
     */
    private Context context;
    /**
     * xsid的key
     */
    private String xsidKey = NORMAL_XSID_KEY;

    /**
     * 是否已停止
     */
    private boolean stop = false;
    /**
     * 线程同步锁
     */
    private Object lock = new Object();

    /**
     * XSID
     */
    protected String xsid = "0";

    /**
     * 请求超时标记
     */
    private boolean timeout = false;

    /**
     * Latest POST started by either httpPostByte overload, kept so setStop can abort it from
     * another thread; the field is never cleared after the request ends.
     */
    @SuppressWarnings("unused")
    private HttpPost httpPost;
    /**
     * Latest GET started by loadFile or httpGetByte, kept for the same abort in setStop.
     */
    @SuppressWarnings("unused")
    private HttpGet httpGet;

    /**
     * 默认字节缓存
     */
    private static final int BUFSIZE = 8192;

    /**
     * HTTP 请求服务类<br>
     * GET POST XSID处理,GZIP压缩处理
     * 
     * @param conTimeOutMs 链接超时时间
     * @param soTimeOutMs 请求读取数据超时时间
     * @param context
     * @param xsid
     */
    public HttpRequestDataServiceImpl(int conTimeOutMs, int soTimeOutMs, Context context, String xsid) {

        // An empty or null xsid falls back first to the id saved in preferences by
        // getResponseContent, then, in initHeaders, to a system property or "0".
        this.xsid = xsid;
        if (TextUtils.isEmpty(this.xsid)) {
            // global_sp
            if (prefs == null && context != null) {
                // prefs is still null here because its declaration has no initializer; once opened
                // it is reused by getResponseContent when it saves a new id.
                prefs = context.getSharedPreferences("global_sp", Context.MODE_PRIVATE);
            }
            if (prefs != null) {
                // Yields null when nothing was saved yet, which initHeaders then treats as empty.
                this.xsid = prefs.getString("global_xisd", null);
            }
        }
        this.context = context;
        // These params are handed to every DefaultHttpClient this instance creates, so both
        // timeouts apply to all of its requests.
        params = new BasicHttpParams();

        // Timeouts are in milliseconds; zero means no limit in HttpClient.
        HttpConnectionParams.setConnectionTimeout(params, conTimeOutMs);
        HttpConnectionParams.setSoTimeout(params, soTimeOutMs);
        // Must run after xsid is resolved, because the header map captures its value at this
        // moment.
        initHeaders();
    }

    /**
     * HTTP 请求服务类<br>
     * GET POST XSID处理,GZIP压缩处理<br>
     * 默认链接超时时间 8000ms<br>
     * 默认请求读取超时时间 10000ms
     * 
     * @param context
     * @param xsid
     */
    public HttpRequestDataServiceImpl(Context context, String xsid) {

        // Delegates with an 8 s connect and 10 s read timeout; an empty xsid still triggers the
        // preferences lookup.
        this(8000, 10000, context, xsid);

    }

    /**
     * HTTP 请求服务类<br>
     * GET POST XSID处理,GZIP压缩处理<br>
     * 默认xsid=0<br>
     * 默认链接超时时间 8000ms<br>
     * 默认请求读取超时时间 10000ms
     * 
     * @param context
     */
    public HttpRequestDataServiceImpl(Context context) {
        // Passing "0" makes xsid non-empty, so this constructor never consults the saved
        // preferences value.
        this(8000, 10000, context, "0");
    }

    /**
     * 初始化请求头
     */
    public void initHeaders() {
        // Replaces any map set through setHeaders, discarding custom headers; requestEncoding and
        // xsidKey are read at call time, so change those first.
        headers = new HashMap<String, String>();
        // This Content-Type goes out with GET and raw string POST bodies; the form POST overwrites
        // it.
        headers.put("Content-Type", "text/plain;charset=" + requestEncoding);
        headers.put("user-agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8)");
        headers.put("accept", "*/*");
        headers.put("accept-language", "zh-cn,zh;q=0.5");
        headers.put("x-provider-name", "exampleco");
        headers.put("x-platform", "android");
        if (TextUtils.isEmpty(xsid)) {
            // Looked up under the current key name, e.g. a system property named "x-sid"; with
            // none set, the header value becomes "0".
            xsid = System.getProperty(getXsidKey(), "0");
        }
        headers.put(getXsidKey(), xsid);
        // Content-Encoding here carries the charset name rather than a compression scheme.
        headers.put("Content-Encoding", requestEncoding);
    }

    /**
     * 获得上下文
     * 
     * @return
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置Http request header.
     * 
     * @param headers 需要设置的请求头
     */
    public void setHeaders(HashMap<String, String> headers) {
        // The given map is stored by reference, so setXsid later writes into the caller's map, and
        // any change to it affects every following request.
        this.headers = headers;
    }

    /**
     * Unlike the byte methods this is not synchronized, does not touch stop, and lets network
     * exceptions propagate; on success it returns the open entity stream, which the caller must
     * close, with no gzip or zip handling.
     */
    public InputStream loadFile(String url, ResponseInfo resInfo,
            DownloadProgressListener listener) throws IOException {

        InputStream ios = null;
        DefaultHttpClient httpclient = new DefaultHttpClient(params);
        httpGet = new HttpGet(url);
        setHeaders(httpGet, headers);
        httpclient.setHttpRequestRetryHandler(getRetryHandler());
        HttpResponse response = httpclient.execute(httpGet);
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        // Status mapping: 401 is passed through, 304 becomes 0 (httpGetByte reports 304 instead),
        // and any other non-200 becomes -400, each returning a null stream.
        if (statusCode == 401) {
            resInfo.code = statusCode;
            return ios;
        } else if (statusCode == 304) {
            resInfo.code = 0;
            return ios;
        } else if (statusCode != 200) {
            resInfo.code = -400;
            return ios;
        }

        // HttpClient reports a negative length when the server sends none, so the listener may
        // receive -1 as the total.
        long length = response.getEntity().getContentLength();

        if (listener != null) {
            listener.onDownloadStart(0, length);
        }
        // Called only for its side effects: sets resInfo.encoding and saves any session id header.
        getResponseContent(response, resInfo);
        HttpEntity httpEntity = response.getEntity();
        ios = httpEntity.getContent();
        resInfo.code = 200;
        return ios;
    }

    /*
     * (非 Javadoc)
     * <p>Title: httpGetByte</p>
     * <p>Description: </p>
     * @param requestURl
     * @param resInfo
     * @return
     * @see com.dalroro.android.common.net.HttpRequestDataService#httpGetByte(
     * java.lang.String, com.dalroro.android.common.net.ResponseInfo)
     */
    @Override
    public synchronized byte[] httpGetByte(String requestURl, ResponseInfo resInfo) {

        byte[] reponseBuf = null;
        // Clears flags left by the previous call; a setStop(true) made before this call starts is
        // forgotten, and only one landing after this reset is seen by the checks below.
        stop = false;
        timeout = false;
        DefaultHttpClient httpclient = new DefaultHttpClient(params);
        HttpGet get = null;

        httpclient.setHttpRequestRetryHandler(getRetryHandler());
        try {

            try {
                get = new HttpGet(requestURl);
                // Published in the field so setStop on another thread can abort this request; an
                // abort during execute or the body read raises an exception, which the catch
                // blocks report as -400.
                httpGet = get;
                setHeaders(get, headers);
                // Catches a stop requested between the reset above and here, before any network
                // traffic.
                if (stop) {
                    resInfo.code = -200;
                    return reponseBuf;
                }
                HttpResponse response = httpclient.execute(get);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();

                // Same mapping as loadFile except that 304 stays 304, so callers can tell an
                // unchanged resource from other results.
                if (statusCode == 401) {
                    resInfo.code = statusCode;
                    return reponseBuf;
                } else if (statusCode == 304) {
                    resInfo.code = 304;// 请求返回的资源，没有变化
                    return reponseBuf;
                } else if (statusCode != 200) {
                    resInfo.code = -400;
                    return reponseBuf;
                }
                // Reads and, when needed, decompresses the whole body into memory; it also sets
                // resInfo.encoding.
                reponseBuf = readEntryContent(response, resInfo);
                // A stop flagged while the body was being read discards the data and reports -200.
                if (stop) {
                    resInfo.code = -200;
                    return null;
                }
                resInfo.code = 200;

            } catch (java.lang.IllegalArgumentException ex) {

                // The HttpGet constructor throws IllegalArgumentException for a malformed URL.
                resInfo.code = -400;
                LogCat.e(TAG, "httpGetByte IllegalArgumentException error url:" + requestURl, ex);
            } catch (Exception ex) {

                resInfo.code = -400;
                LogCat.e(TAG, "httpGetByte Exception error url:" + requestURl, ex);
            }
        } finally {
            // The timeout flag overrides every other code with -100.
            if (timeout) {
                resInfo.code = -100;
            }
            // Leaving stop true after each request means isStop reports true while no request
            // runs.
            stop = true;
            synchronized (lock) {
                // Wakes any thread waiting on lock, after success and failure alike.
                lock.notifyAll();
            }
            // Aborting releases the connection even when the entity was not fully read, as on the
            // early status returns.
            if (get != null && !get.isAborted()) {
                get.abort();
            }
        }
        return reponseBuf;

    }

    /*
     * (非 Javadoc)
     * <p>Title: httpGet</p>
     * <p>Description: </p>
     * @param requestURl
     * @param resInfo
     * @return
     * @see com.dalroro.android.common.net.HttpRequestDataService#httpGet(java.
     * lang.String, com.dalroro.android.common.net.ResponseInfo)
     */
    @Override
    public String httpGet(String requestURl, ResponseInfo resInfo) {
        String reponsStr = null;

        // Decoding uses the charset readEntryContent stored, e.g. "GBK" from a Content-Type of
        // text/html;charset=GBK; for a gzip body it was already reset to requestEncoding.
        byte[] result = httpGetByte(requestURl, resInfo);
        // A null result covers failures, stops, 304 and 401; resInfo.code tells them apart.
        if (result == null) {
            return reponsStr;
        }
        try {

            reponsStr = new String(result, resInfo.encoding);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name, such as a Content-Encoding value like deflate, ends here as
            // -400.
            resInfo.code = -400;
            LogCat.e(TAG, "httpGet UnsupportedEncodingException error", e);
        }
        return reponsStr;
    }

    /**
     * Sends the map as an application/x-www-form-urlencoded body encoded with requestEncoding;
     * status and stop handling match httpGetByte, with 304 reported as 304.
     */
    @Override
    public synchronized byte[] httpPostByte(String requestURl, Map<String, String> postDataMap,
            ResponseInfo resInfo) {

        stop = false;
        timeout = false;
        DefaultHttpClient httpclient = new DefaultHttpClient(params);
        UrlEncodedFormEntity entity = null;
        HttpPost httpPost = null;
        byte[] reponseBuf = null;
        httpclient.setHttpRequestRetryHandler(getRetryHandler());
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        if (postDataMap != null) {
            // A null map sends an empty form body rather than failing.
            Set<String> keSet = postDataMap.keySet();
            for (Iterator<String> itr = keSet.iterator(); itr.hasNext();) {
                String key = itr.next();
                String value = postDataMap.get(key);
                formparams.add(new BasicNameValuePair(key, value));
            }
        }

        try {
            httpPost = new HttpPost(requestURl);
            // The local shadows the field; both refer to the same request so setStop can abort it.
            this.httpPost = httpPost;
            setHeaders(httpPost, headers);
            if (stop) {
                resInfo.code = -200;
                return reponseBuf;
            }
            // An unknown requestEncoding makes this throw UnsupportedEncodingException, which the
            // generic catch reports as -400.
            entity = new UrlEncodedFormEntity(formparams, requestEncoding);
            // setHeader replaces the text/plain Content-Type added from the headers map, leaving a
            // single Content-Type header.
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpPost.setEntity(entity);
            HttpResponse response = httpclient.execute(httpPost);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == 401) {
                resInfo.code = statusCode;
                return reponseBuf;
            } else if (statusCode == 304) {
                resInfo.code = statusCode;// 304
                return reponseBuf;
            } else if (statusCode != 200) {
                resInfo.code = -400;
                return reponseBuf;
            }
            reponseBuf = readEntryContent(response, resInfo);
            if (stop) {
                resInfo.code = -200;
                return null;
            }
            resInfo.code = 200;

        } catch (java.lang.IllegalArgumentException ex) {

            resInfo.code = -400;
            LogCat.e("httpPostByte", "IllegalArgumentException error url:" + requestURl, ex);
        } catch (Exception ex) {

            resInfo.code = -400;
            LogCat.e("httpPostByte", "Exception error url:" + requestURl, ex);
        } finally {
            if (timeout) {
                resInfo.code = -100;
            }
            stop = true;
            if (httpPost != null && !httpPost.isAborted()) {
                httpPost.abort();
            }
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        return reponseBuf;

    }

    /*
     * (非 Javadoc)
     * <p>Title: httpPost</p>
     * <p>Description: </p>
     * @param requestURl
     * @param postData
     * @param resInfo
     * @return
     * @see com.dalroro.android.common.net.HttpRequestDataService#httpPost(java.
     * lang.String, java.util.Map, com.dalroro.android.common.net.ResponseInfo)
     */
    @Override
    public String httpPost(String requestURl, Map<String, String> postData, ResponseInfo resInfo) {

        String reponsStr = null;
        byte[] result = httpPostByte(requestURl, postData, resInfo);

        if (result == null) {
            return reponsStr;
        }
        try {
            // On successful decoding the code is set to 200, overwriting whatever the byte method
            // left.
            reponsStr = new String(result, resInfo.encoding);

            resInfo.code = 200;
        } catch (Exception ex) {

            resInfo.code = -400;
            LogCat.e("httpPost", "IOException error", ex);
        }

        return reponsStr;
    }

    /**
     * Sends postData as a raw body encoded with requestEncoding, keeping the text/plain
     * Content-Type from the headers map.
     */
    public synchronized byte[] httpPostByte(String requestURl, String postData,
            ResponseInfo resInfo) {
        stop = false;
        timeout = false;
        byte[] reponseBuf = null;
        DefaultHttpClient httpclient = new DefaultHttpClient(params);
        HttpPost httpPost = null;
        httpclient.setHttpRequestRetryHandler(getRetryHandler());

        // A null body returns -500 before the try, so the finally block does not run: stop stays
        // false and no waiters are notified.
        if (postData == null) {
            resInfo.code = -500;
            return reponseBuf;
        }

        try {

            httpPost = new HttpPost(requestURl);
            this.httpPost = httpPost;
            setHeaders(httpPost, headers);

            if (stop) {
                resInfo.code = -200;
                return reponseBuf;
            }
            StringEntity entity = new StringEntity(postData, requestEncoding);

            httpPost.setEntity(entity);

            HttpResponse response = httpclient.execute(httpPost);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == 401) {
                resInfo.code = statusCode;
                return reponseBuf;
            } else if (statusCode == 304) {
                resInfo.code = statusCode;// 304
                return reponseBuf;
            } else if (statusCode != 200) {
                // Only this overload logs the unexpected status before reporting -400.
                LogCat.e("httpPostByte", "error code:" + statusCode);
                resInfo.code = -400;
                return reponseBuf;
            }
            reponseBuf = readEntryContent(response, resInfo);
            if (stop) {
                resInfo.code = -200;
                return null;
            }
            resInfo.code = 200;

        } catch (java.lang.IllegalArgumentException ex) {

            resInfo.code = -400;
            LogCat.e(TAG, "httpGetByte IllegalArgumentException error url:" + requestURl, ex);
        } catch (Exception ex) {

            resInfo.code = -400;
            LogCat.e(TAG, "httpPostByte Exception error url:" + requestURl, ex);
        } finally {
            if (timeout) {
                resInfo.code = -100;
            }
            stop = true;
            synchronized (lock) {
                lock.notifyAll();
            }
            if (httpPost != null && !httpPost.isAborted()) {
                httpPost.abort();
            }
        }

        return reponseBuf;
    }

    /*
     * (非 Javadoc)
     * <p>Title: httpPost</p>
     * <p>Description: </p>
     * @param requestURl
     * @param postData
     * @param resInfo
     * @return
     */
    public String httpPost(String requestURl, String postData, ResponseInfo resInfo) {

        String reponsStr = null;
        byte[] result = httpPostByte(requestURl, postData, resInfo);

        if (result == null) {
            return reponsStr;
        }
        try {

            // Same decoding as the map overload; an unknown charset name gives -400.
            reponsStr = new String(result, resInfo.encoding);
            resInfo.code = 200;
        } catch (Exception ex) {

            LogCat.e("HttpRequestDataServiceImpl", "httpPost IOException error", ex);
            resInfo.code = -400;
        }
        return reponsStr;
    }

    /**
     * 设置HTTP 请求头
     * 
     * @param httpGet
     * @param headers
     */
    private void setHeaders(HttpRequestBase httpGet, Map<String, String> headers) {
        // A null map sends no custom headers; addHeader appends, so a name already on the request
        // would get a second value.
        if (headers != null) {
            Set<String> keSet = headers.keySet();
            for (Iterator<String> itr = keSet.iterator(); itr.hasNext();) {
                String key = itr.next();
                String value = headers.get(key);
                httpGet.addHeader(key, value);
            }
        }
    }

    /**
     * Works out the body charset into resInfo.encoding and persists any session id header;
     * readEntryContent and loadFile rely on both side effects.
     */
    private void getResponseContent(HttpResponse response, ResponseInfo resInfo) {

        HttpEntity entity = response.getEntity();

        String charset = null;
        // A Content-Encoding value such as gzip is stored as the charset, which readEntryContent
        // then uses to choose decompression.
        Header head = entity.getContentEncoding();
        if (head != null) {
            charset = head.getValue().trim();
        } else {
            head = entity.getContentType();
            String contentType;
            if (head != null) {
                contentType = head.getValue();
            } else {
                contentType = "";
            }
            // Example: "text/html; charset=GBK" becomes "TEXT/HTML; CHARSET=GBK", split into
            // "TEXT/HTML" and " CHARSET=GBK", giving "GBK"; upper-casing makes the match
            // case-insensitive, and the last segment containing CHARSET wins.
            String[] values = contentType.trim().toUpperCase().split(";");// 文档类型 比如：text/html;charset=GBK
            for (int jj = 0, len = values.length; jj < len; jj++) {
                if (values[jj].indexOf("CHARSET") != -1) {
                    String[] tmpvalue = values[jj].split("=");
                    if (tmpvalue.length > 1) {
                        charset = tmpvalue[1];
                    }
                }
            }
        }
        // No Content-Encoding and no charset parameter, or an empty one as in "charset=", falls
        // back to requestEncoding.
        if (charset == null || charset.trim().equals("")) {
            charset = requestEncoding;
        }
        resInfo.encoding = charset;
        Header[] header = response.getHeaders(getXsidKey());
        String msid = null;
        // Only the first header value is kept; it goes to preferences, not to the headers map, so
        // this instance keeps sending its old xsid until setXsid is called.
        if (header != null && header.length > 0) {
            msid = header[0].getValue();

            if (prefs == null) {
                if (context == null) {
                    // Without a context the id is dropped; the encoding was already set above.
                    return;
                }
                prefs = context.getSharedPreferences("global_sp", Context.MODE_PRIVATE);
            }

            SharedPreferences.Editor preferenceEdit = prefs.edit();
            preferenceEdit.putString("global_xisd", msid);
            // commit writes synchronously on the calling thread, here the request thread.
            preferenceEdit.commit();
        }

    }

    /*
     * (非 Javadoc)
     * <p>Title: readEntryContent</p>
     * <p>Description: </p>
     * @param response
     * @param resInfo
     * @return
     * @throws IOException
     */
    public byte[] readEntryContent(HttpResponse response, ResponseInfo resInfo) throws IOException {
        // The stream-type header is read before the body so the zip choice is known when the
        // content stream is opened.
        Header[] header = response.getHeaders(XSTREAMTYPE);
        String streamType = "";
        if (header != null && header.length > 0) {
            streamType = header[0].getValue();
        }
        getResponseContent(response, resInfo);
        HttpEntity entity = response.getEntity();
        byte[] retBuf = null;
        InputStream is = entity.getContent();

        // gzip takes priority over a zip stream type; the encoding is reset so later
        // byte-to-string decoding uses requestEncoding instead of the name gzip.
        if (resInfo.encoding.equals("gzip")) {
            resInfo.encoding = requestEncoding;
            retBuf = releaseGzipBuf(is);
        } else if (streamType.equals(ZIPSTREAM)) {

            // Only the first archive entry is returned.
            retBuf = releaseZipBuf(is);

        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Copies the stream in BUFSIZE chunks until read returns -1; an empty body yields an
            // empty array.
            BufferedInputStream bis = new BufferedInputStream(is, BUFSIZE);
            byte[] buf = new byte[BUFSIZE];
            int retLen = 0;
            while (!((retLen = bis.read(buf)) == -1)) {
                bos.write(buf, 0, retLen);
            }
            bos.flush();
            bis.close();
            retBuf = bos.toByteArray();

        }

        return retBuf;
    }

    /**
     * 解压GZIP流
     * 
     * @param is GZIP流
     * @return 解压后的字节数组
     * @throws IOException IO异常
     */
    public byte[] releaseGzipBuf(InputStream is) throws IOException {
        byte[] retBuf = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        BufferedInputStream bis = new BufferedInputStream(is, BUFSIZE);

        // The GZIPInputStream constructor reads the gzip header, so a body that is not gzip fails
        // here with an IOException.
        GZIPInputStream gInputStream = new GZIPInputStream(bis);
        byte[] buf = new byte[BUFSIZE];
        int retLen = 0;
        while (!((retLen = gInputStream.read(buf)) == -1)) {
            bos.write(buf, 0, retLen);
        }
        bos.flush();
        // Closing the buffered stream also closes the underlying entity stream.
        bis.close();
        retBuf = bos.toByteArray();
        return retBuf;
    }

    /**
     * 获得重试处理器
     * 
     * @return
     */
    private HttpRequestRetryHandler getRetryHandler() {
        // A new handler per client; HttpClient calls retryRequest after each failed execution with
        // the number of attempts made so far.
        HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {

            public boolean retryRequest(IOException exception, int executionCount,
                    HttpContext context) {
                // With at most three executions, a request is tried once and retried up to twice.
                if (executionCount >= 3) {
                    // Do not retry if over max retry count
                    return false;
                }
                if (exception instanceof NoHttpResponseException) {
                    // Retry if the server dropped connection on us
                    return true;
                }
                if (exception instanceof SSLHandshakeException) {
                    // Do not retry on SSL handshake exception
                    return false;
                }
                // The variable named idempotent is true for requests carrying an entity, so GETs
                // reach the retry branch below and POSTs with a body are not retried here.
                HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                boolean idempotent = (request instanceof HttpEntityEnclosingRequest);
                if (!idempotent) {
                    // Retry if the request is considered idempotent
                    return true;
                }

                return false;
            }
        };
        return myRetryHandler;

    }

    /**
     * 读取Zip文件流
     * 
     * @param is 文件流
     * @return 字节数组
     * @throws IOException IO异常
     */
    public byte[] releaseZipBuf(InputStream is) throws IOException {
        byte[] retBuf = null;
        ZipInputStream zis = new ZipInputStream(is);
        // Positions the stream at the first entry; with no entry at all, reads return -1 at once
        // and the result is empty.
        zis.getNextEntry();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        BufferedInputStream bis = new BufferedInputStream(zis, BUFSIZE);
        int retLen = 0;
        byte[] buf = new byte[BUFSIZE];
        // Reads stop at the end of the first entry, since ZipInputStream returns -1 per entry.
        while (!((retLen = bis.read(buf)) == -1)) {
            bos.write(buf, 0, retLen);
        }
        bos.flush();
        bis.close();
        retBuf = bos.toByteArray();
        return retBuf;
    }

    /**
     * 是否已停止
     * 
     * @return 是否已停止
     */
    public boolean isStop() {
        return stop;
    }

    /**
     * 设置HTTP请求是否停止
     * 
     * @param stop 是否停止
     */
    public void setStop(boolean stop) {
        // Sets the flag first so the checks in a running byte method see it, then aborts both
        // recorded requests; not being synchronized lets this run while a request method holds the
        // instance lock.
        this.stop = stop;
        try {
            // Both fields keep their last request, so a finished request may be aborted again;
            // isAborted skips those already aborted.
            if (httpGet != null && !httpGet.isAborted()) {

                httpGet.abort();
            }
            if (httpPost != null && !httpPost.isAborted()) {

                httpPost.abort();
            }
        } catch (Exception ex) {

            LogCat.e(TAG, "setStop", ex);
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * 获得XSID key
     * 
     * @return XSID key
     */
    public String getXsidKey() {
        return xsidKey;
    }

    /**
     * 设置sid解析key.
     * 
     * @param xsidKey
     */
    public void setXsidKey(String xsidKey) {
        // The new name is used for system properties, response headers and setXsid, but the
        // headers map keeps the old name until initHeaders runs again.
        this.xsidKey = xsidKey;
    }

    /**
     * 获得已设置的XSID
     * 
     * @return XSID
     */
    public String getXsid() {
        return xsid;
    }

    /**
     * 设置XSID,向服务端请求时，会将该值放入请求头中
     * 
     * @param xsid XSID
     */
    public void setXsid(String xsid) {
        // Updates the live map in place, so the next request sends the new id; the preferences
        // copy is not changed.
        this.xsid = xsid;
        if (headers != null) {
            headers.put(getXsidKey(), xsid);
        }
    }

    /**
     * Lazily opened "global_sp" preferences, shared by the constructor and getResponseContent.
     */
    private SharedPreferences prefs;

}
