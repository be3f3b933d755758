/*
 * Wraps the Apache HttpClient to send GET, POST and DELETE requests that carry a shared set of
 * default headers, and returns the response body as a decoded string, raw bytes or an open stream.
 * Each call builds a new DefaultHttpClient from the timeout parameters set in the constructor and
 * stores the built request in the request field, so cancel can abort it. Headers are added through
 * setHeaders, and the outcome is reported through the caller's ResponseInfo. Bodies are read by
 * readEntryContent, which takes the charset from the response and inflates gzip or single-entry
 * zip content. POST bodies are either URL-encoded pairs or multipart/form-data written by hand
 * around a fixed boundary.
 */
package com.md.yunread.app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dalroro.android.common.entity.MediaBean;
import com.dalroro.android.common.net.DownloadProgressListener;
import com.dalroro.android.common.net.ResponseInfo;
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
import org.apache.http.util.EntityUtils;

/**
 * One instance keeps only the last request it built, so cancel reaches only the most recent call.
 * The headers and headerFields maps persist between calls.
 */
public class ALDHttpRequest {
    /**
     * readEntryContent reads a response as a zip archive when its X-stream-type header equals this
     * value exactly.
     */
    private static final String ZIPSTREAM = "zip-stream";
    private static final String XSTREAMTYPE = "X-stream-type";
    static final String TAG = "ALDHttpRequest";
    private HttpParams requestParams;
    /**
     * Default headers built by initHeaders and added to each request by setHeaders.
     * requestCanBinary changes Content-Type in this map in place, and the change stays for later
     * calls until initHeaders runs again.
     */
    private HashMap<String, String> headers;
    public static final String DEFAULT_DECODE = "UTF-8";
    /**
     * Charset for outgoing string bodies and header values, and the fallback for responses that
     * name no charset. It is static and is not reassigned anywhere in this class, so it stays
     * UTF-8.
     */
    private static String requestEncoding = DEFAULT_DECODE;
    public static final String HTTPPOST = "POST";
    public static final String HTTPGET = "GET";
    public static final String HTTPDELETE = "DELETE";
    /**
     * A multipart delimiter line is two dashes followed by BOUNDARY, and the closing line adds two
     * more dashes. Both match the boundary that is announced in the multipart Content-Type header.
     */
    public static final String MP_BOUNDARY = "--616c6964616f2e636f6d";
    public static final String END_MP_BOUNDARY = "--616c6964616f2e636f6d--";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    public static final String BOUNDARY = "616c6964616f2e636f6d";
    /**
     * Set by every request-building method and read by cancel. When several calls share one
     * instance, only the newest request can be cancelled.
     */
    private HttpUriRequest request;
    private Context context;
    /**
     * Caller-supplied headers from setHeaderFields. setHeaders adds them before the defaults, so a
     * name present in both maps is sent twice, except Content-Type, where this map's value wins.
     */
    private HashMap<String, String> headerFields;
    public ALDHttpRequest(Context context)
    {
        // Defaults to 8000 ms to connect and 30000 ms of socket read timeout.
        this(context,8000,30000);
    }
    public ALDHttpRequest(Context context, int conTimeOutMs, int soTimeOutMs){
        this.context=context;
        // These params are passed to each DefaultHttpClient the request methods create, so both
        // timeouts apply to every call.
        requestParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(requestParams, conTimeOutMs);
        HttpConnectionParams.setSoTimeout(requestParams, soTimeOutMs);
        initHeaders();
    }
    /**
     * Replaces the map with a new one, so a Content-Type left in it by an earlier requestCanBinary
     * call is discarded.
     */
    public void initHeaders() {
        headers = new HashMap<>();
        headers.put("Content-Type", "text/plain;charset=" + requestEncoding);
        headers.put( "User-Agent",
                "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8)");
        headers.put("Accept",
                "*/*");
        headers.put("Accept-Encoding",
                "gzip"); // 必须，
        // 用于gzip压缩
        headers.put("X-provider-name",
                "metadata");
        // Content-Encoding here carries the charset name rather than a compression token.
        headers.put("Content-Encoding", requestEncoding);
        headers.put("X_platform", "android");
    }
    /**
     * Sends one request and returns the body decoded with the charset that readEntryContent leaves
     * in encoding.encoding, or null when the status is not 200. A non-empty imagefile turns a POST
     * into multipart: the params become text parts and the decoded image becomes a PNG part.
     * Otherwise the params are URL-encoded into the body. Connection and read errors are not
     * converted to codes; they propagate as IOException.
     */
    public String request(String url, String httpMethod, HashMap<String, String> params,String imagefile, ResponseInfo encoding) throws IOException{
        String res=null;
        DefaultHttpClient httpclient = new DefaultHttpClient(requestParams);
        if(httpMethod.equals(HTTPGET)){ // 如果是get方式
            // In this method only GET gets the custom retry handler; POST and DELETE run without
            // it.
            httpclient.setHttpRequestRetryHandler(getRetryHandler());
            String theUrl = encodeUrl(url, params);
            LogCat.w("url:"+theUrl);
            request = new HttpGet(theUrl);
        }else if(httpMethod.equals(HTTPPOST)){ // 如果是post方式
            HttpPost httpPost = new HttpPost(url);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024);
            byte[] data;
            // TextUtils.isEmpty treats null and "" alike, so either one selects the URL-encoded
            // branch.
            if (!TextUtils.isEmpty(imagefile)) {
                // The text parts must be written before imageContentToUpload, because that method
                // writes the closing delimiter that ends the body.
                paramToUpload(bos, params);
                // Set directly on the request. setHeaders later adds the shared headers too,
                // but keeps this Content-Type instead of the shared text/plain one.
                httpPost.setHeader("Content-Type", MULTIPART_FORM_DATA
                        + "; boundary=" + BOUNDARY);
                final Bitmap bf = BitmapFactory.decodeFile(imagefile);
                imageContentToUpload(bos, bf);
            } else {
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                data = encodePostParameters(params).getBytes("UTF-8");
                bos.write(data);
            }
            // Both branches end with the whole body buffered in memory, so the entity is sent with
            // a known length.
            data = bos.toByteArray();
            bos.close();
            ByteArrayEntity formEntity = new ByteArrayEntity(data);
            httpPost.setEntity(formEntity);
            request=httpPost;
        }else if(httpMethod.equals(HTTPDELETE)){
            request = new HttpDelete(url);
        }
        // GET and DELETE have no Content-Type set beforehand, so they carry the default text/plain
        // one unless headerFields supplies one.
        setHeaders(request, headers);
        HttpResponse response = httpclient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        // For 401 and 304 the body is not read and the result stays null. Any other non-200 status
        // is reported as -400.
        if (statusCode == 401 || statusCode == 304) {
            encoding.code =statusCode;
        } else if (statusCode == 200) {
            byte[] buf = readEntryContent(response, encoding);
            // readEntryContent has just set the charset. For example, a Content-Type of
            // "text/html; charset=gbk" gives "GBK", and a Content-Type without a charset gives
            // UTF-8.
            res= new String(buf, encoding.encoding);
            encoding.code = statusCode;
        } else {
            encoding.code = -400;
        }
        return res;
    }
    /**
     * Returns null for a null or empty map, and also when the UTF-8 charset is rejected, a case
     * the catch only logs.
     */
    UrlEncodedFormEntity getPostParamters(HashMap<String, String> httpParams) {
        UrlEncodedFormEntity entity = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            if (httpParams != null && httpParams.size() >= 1) {
                String key = null;
                String value = null;
                Iterator<String> keys = httpParams.keySet().iterator();
                while (keys.hasNext()) {
                    key = keys.next();
                    value = httpParams.get(key);
                    BasicNameValuePair pair = new BasicNameValuePair(key, value);
                    params.add(pair);
                }
                entity = new UrlEncodedFormEntity(params, DEFAULT_DECODE);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }
    /**
     * Posts postData as a string entity in requestEncoding with the default headers, so
     * Content-Type is text/plain with UTF-8 unless headerFields supplies one. Unlike request, this
     * method never throws. A null postData gives -500, and any exception gives -400, both with a
     * null result. The synchronized modifier serializes calls to this method on one instance.
     */
    public synchronized byte[] httpPostByte( String url, String postData,
                                             ResponseInfo encoding) {
        byte[] res=null;
        DefaultHttpClient httpclient = new DefaultHttpClient(requestParams);
        HttpPost httpPost=null;
        // With this handler a POST is retried only after a NoHttpResponseException, because it
        // encloses an entity.
        httpclient.setHttpRequestRetryHandler(getRetryHandler());
        if (postData == null) {
            encoding.code =-500;
            return res;
        }
        try {
            httpPost = new HttpPost(url);
            request=httpPost;
            setHeaders(httpPost, headers);
            StringEntity formEntity = new StringEntity(postData, requestEncoding);
            httpPost.setEntity(formEntity);

            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // The status handling matches request: 401 and 304 pass through with a null result,
            // and any other non-200 status becomes -400.
            if (statusCode == 401 || statusCode == 304) {
                encoding.code = statusCode;
            } else if (statusCode == 200) {
                res = readEntryContent(response, encoding);
                encoding.code =200;
            } else {
                LogCat.e("httpPostByte", "error code:" + statusCode);
                encoding.code = -400;
            }
        } catch (IllegalArgumentException e) {
            encoding.code=-400;
            LogCat.e("httpGetByte", "IllegalArgumentException error url:" + url, e);
        } catch (Exception e) {
            encoding.code=-400;
            LogCat.e("httpPostByte", "Exception error url:" + url, e);
        } finally {
            // This runs after readEntryContent has copied the whole body into memory, so aborting
            // only releases the connection and loses no data.
            if (httpPost != null && !httpPost.isAborted()) {
                httpPost.abort();
            }
        }
        return res;
    }
    /**
     * Decodes the bytes from httpPostByte with the charset it recorded. A null from httpPostByte
     * returns null and leaves the code that httpPostByte set.
     */
    public String httpPost(String url, String postData, ResponseInfo encoding) {
        String res = null;
        byte[] buf = httpPostByte(url, postData, encoding);
        if (buf == null) {
            return res;
        }
        try {
            // An unknown charset name makes the String constructor throw
            // UnsupportedEncodingException, which turns the result into null with code -400.
            res = new String(buf, encoding.encoding);
            encoding.code = 200;
        } catch (Exception e) {
            LogCat.e("httpPost", "IOException error",e);
            encoding.code = -400;
        }
        return res;
    }
    /**
     * Intended to be called from another thread while a request runs. It does nothing if no
     * request has been built yet or if the last one is already aborted.
     */
    public void cancel() {
        if (request != null && !request.isAborted()) {
            request.abort();
        }
    }
    /**
     * 解析响应的字符编码并写入responseInfo
     */
    private void getResponseContent(HttpResponse response, ResponseInfo responseInfo){
        // Prefers the entity's Content-Encoding value, which is how "gzip" reaches
        // readEntryContent. The charset parameter of Content-Type is parsed only when
        // Content-Encoding is absent.
        HttpEntity entity = response.getEntity();
        String receiveEncoding = null;
        Header head = entity.getContentEncoding();
        if (head != null) {
            receiveEncoding = head.getValue().trim();
        } else {
            head = entity.getContentType();
            String contentType = "";
            if (head != null) {
                contentType = head.getValue();
            }
            // Upper-casing lets the search find the charset parameter in any letter case. The name
            // comes out in upper case too, which Java charset lookup accepts because charset names
            // are case-insensitive.
            contentType = contentType.trim().toUpperCase();
            String[] kvs = contentType.split(";");
            // Example: "TEXT/HTML; CHARSET=GBK" splits into "TEXT/HTML" and " CHARSET=GBK", and
            // the second part yields "GBK". If several parts contain CHARSET, the last one wins.
            for (int i = 0, len = kvs.length; i<len; i++) {
                if (kvs[i].indexOf("CHARSET")!=-1) {
                    String[] charset =  kvs[i].split("=");
                    if (charset.length > 1) {
                        receiveEncoding = charset[1];
                    }
                }
            }
        }
        // Falls back to requestEncoding when no header gave a name, for example with a
        // Content-Type of application/json and no charset.
        if (receiveEncoding == null || receiveEncoding.trim().equals("")) {
            receiveEncoding = requestEncoding;
        }
        responseInfo.encoding=receiveEncoding;
    }
    /**
     * Reads the whole entity into memory, inflating gzip or zip content where indicated, and
     * leaves the charset for decoding it in encoding.encoding. The call to getResponseContent must
     * come first, because the gzip test below reads the value it writes.
     */
    public byte[] readEntryContent(HttpResponse response, ResponseInfo encoding)
            throws IOException {
        byte[] res;
        String header = "";
        // When this header is missing, header stays "", which never equals ZIPSTREAM, so the plain
        // path is used.
        Header streamHeader = response.getFirstHeader(XSTREAMTYPE);
        if (streamHeader != null) {
            header = streamHeader.getValue();
        }
        getResponseContent(response, encoding);
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        // The comparison is exact and case-sensitive, so "GZIP" or " gzip" goes to the plain path
        // and comes back still compressed. After inflating, the charset is taken from the
        // Content-Type, or requestEncoding if none is given, because "gzip" is not a charset.
        if (encoding.encoding.equals("gzip")) {
            String charset = EntityUtils.getContentCharSet(entity);
            encoding.encoding = TextUtils.isEmpty(charset) ? requestEncoding : charset.trim();
            res= releaseGzipBuf(is);
        } else if(header.equals(ZIPSTREAM)) {
            res= releaseZipBuf(is);
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies the stream in BUFSIZE chunks until read returns -1. Closing bis also closes
            // the entity stream beneath it.
            BufferedInputStream bis = new BufferedInputStream(is, BUFSIZE);
            byte[] buf = new byte[BUFSIZE];
            int readLen = -1;
            do {
                readLen = bis.read(buf);
                if (readLen == -1) {
                    break;
                } else {
                    bos.write(buf, 0, readLen);
                }
            } while (true);
            bos.flush();
            bis.close();
            res = bos.toByteArray();
        }
        return res;
    }
    /**
     * Chunk size in bytes for every copy loop and buffered stream in this class.
     */
    private static final int BUFSIZE = 8192;
    /**
     * Inflates the entire gzip stream into memory. Input that is not gzip makes the
     * GZIPInputStream constructor throw a ZipException, which is an IOException, before anything
     * is read.
     */
    public byte[] releaseGzipBuf(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream bis = new BufferedInputStream(in, BUFSIZE);
        GZIPInputStream gInputStream = new GZIPInputStream(bis);
        byte[] buf = new byte[BUFSIZE];
        int readLen = -1;
        do {
            readLen = gInputStream.read(buf);
            if (readLen == -1) {
                break;
            }
            bos.write(buf, 0, readLen);

        } while (true);
        bos.flush();
        bis.close();
        return bos.toByteArray();
    }
    /**
     * Allows at most three attempts in total. It always retries a NoHttpResponseException and
     * never an SSL handshake failure. Any other IOException is retried only when the request has
     * no entity, so bodies such as a POST are not sent twice.
     */
    private HttpRequestRetryHandler getRetryHandler() {
        return new HttpRequestRetryHandler() {
            public boolean retryRequest(IOException exception, int executionCount,
                                        HttpContext context) {
                if (executionCount >= 3) {
                    return false;
                }
                if (exception instanceof NoHttpResponseException) {
                    return true;
                }
                if (exception instanceof SSLHandshakeException) {
                    return false;
                }
                // The request is taken from the execution context because the handler has no other
                // reference to it. A POST built by this class is an HttpEntityEnclosingRequest.
                HttpRequest request = (HttpRequest) context
                        .getAttribute(ExecutionContext.HTTP_REQUEST);
                boolean enclosesEntity = (request instanceof HttpEntityEnclosingRequest);
                if (!enclosesEntity) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Reads only the first entry of the archive and ignores any later ones. If the archive has no
     * entries, getNextEntry returns null, read then returns -1 at once, and the result is an empty
     * array.
     */
    public byte[] releaseZipBuf(InputStream in) throws IOException {
        ZipInputStream zis = new ZipInputStream(in);
        zis.getNextEntry();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        BufferedInputStream bis = new BufferedInputStream(zis, BUFSIZE);
        byte[] buf = new byte[BUFSIZE];
        int readLen = -1;
        do {
            readLen = bis.read(buf);
            if (readLen == -1) {
                break;
            }
            bos.write(buf, 0, readLen);
        } while (true);
        bos.flush();
        bis.close();
        return bos.toByteArray();
    }
    /**
     * 设置http头域
     * @param req
     */
    protected void setHeaders(HttpUriRequest req,Map<String, String> headers) {
        Iterator<String> keys = null;
        String key = null;
        String value = null;
        if (headerFields != null) {
            keys = headerFields.keySet().iterator();
            while (keys.hasNext()) {
                key = keys.next();
                value = headerFields.get(key);
                req.addHeader(key, value);
            }
        }
        if (headers != null) {
            keys = headers.keySet().iterator();
            while (keys.hasNext()) {
                key = keys.next();
                value = headers.get(key);
                if ("Content-Type".equalsIgnoreCase(key) && req.containsHeader(key)) {
                    continue;
                }
                req.addHeader(key, value);
            }
        }
    }
    /**
     * Encode parameters in a url.
     *
     * @param url
     *            The base url.
     * @param params
     *            The parameters supplied by the user.
     * @return The url with the encoded parameters appended.
     */
    private String encodeUrl(String url, HashMap<String, String> params) {
        String param_url = url;
        if (params == null || params.size() <= 0) {
            return param_url;
        }
        // A URL that already has "?" gets "&" before the new pairs, unless it already ends with
        // "?" or "&".
        if (param_url.indexOf("?") == -1) {// not include parameters
            param_url += "?";
        } else if (!param_url.endsWith("?") && !param_url.endsWith("&")) {
            param_url += "&";
        }
        StringBuilder sb=new StringBuilder();
        boolean first = true;
        Iterator<String> keys = params.keySet().iterator();
        String key;
        String value;
        while (keys.hasNext()) {
            key = keys.next();
            value = params.get(key);
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            try {
                sb.append(URLEncoder.encode(key, DEFAULT_DECODE))
                        .append("=")
                        .append(URLEncoder.encode(value, DEFAULT_DECODE));
            } catch (Exception e2) {
                LogCat.e(TAG,"URLEncoder.encode error",e2);
            }
        }
        param_url+=sb.toString();
        return param_url;
    }
    /**
     * Builds UTF-8 URL-encoded key=value pairs joined by "&" for a form body. A null or empty map
     * gives "", so the POST is sent with an empty body. A null value is not caught here, so the
     * NullPointerException from URLEncoder propagates to the caller.
     */
    private String encodePostParameters(HashMap<String, String> httpParams) {
        if (httpParams == null || httpParams.size() < 1) {
            return "";
        }

        String key = null;
        String value = null;
        StringBuilder buf = new StringBuilder();
        boolean first = true;
        Iterator<String> keys = httpParams.keySet().iterator();
        while (keys.hasNext()) {
            key = keys.next();
            value = httpParams.get(key);
            if (first) {
                first = false;
            } else {
                buf.append("&");
            }
            try {
                buf.append(URLEncoder.encode(key, DEFAULT_DECODE)).append("=")
                        .append(URLEncoder.encode(value, DEFAULT_DECODE));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return buf.toString();
    }
    /**
     * Writes one multipart text part per param: the delimiter line, a content-disposition header,
     * a blank line, the value and then CRLF. getBytes() without arguments uses the platform
     * default charset, not requestEncoding. A null map writes nothing.
     */
    private static void paramToUpload(OutputStream baos,
                                      HashMap<String, String> params) throws IOException {
        if(params != null){
            String key = null;
            String value = null;
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                key = keys.next();
                value = params.get(key);
                StringBuilder temp = new StringBuilder(10);
                temp.setLength(0);
                temp.append(MP_BOUNDARY).append("\r\n");
                temp.append("content-disposition: form-data; name=\"").append(key)
                        .append("\"\r\n\r\n");
                temp.append(value).append("\r\n");
                byte[] res = temp.toString().getBytes();
                baos.write(res);
            }
        }
    }
    /**
     * Writes the single file part and then the closing delimiter, which ends the body, so this
     * must be the last write. The bitmap is re-encoded as PNG whatever the source file's format,
     * under field name pic and filename news_image. The quality value 75 has no effect, because
     * PNG is lossless and ignores it.
     */
    private static void imageContentToUpload(OutputStream out,
                                             Bitmap bitmap) throws IOException {
        final StringBuilder temp = new StringBuilder();
        temp.append(MP_BOUNDARY).append("\r\n");
        temp.append("Content-Disposition: form-data; name=\"pic\"; filename=\"")
                .append("news_image").append("\"\r\n");
        final String filetype = "image/png";
        temp.append("Content-Type: ").append(filetype).append("\r\n\r\n");

        byte[] res = temp.toString().getBytes();
        BufferedInputStream bis = null;
        try {
            out.write(res);
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
            out.write("\r\n".getBytes());
            // 定义最后数据分隔线，即--加上BOUNDARY再加上--。
            byte[] end_data = ("\r\n" + END_MP_BOUNDARY).getBytes();
            out.write(end_data);
        } catch (IOException e) {
            throw e;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stores the map by reference, so later changes to it show up in later requests. Passing null
     * stops setHeaders from adding any extra headers.
     */
    public void setHeaderFields(HashMap<String, String> headerFields) {
        this.headerFields = headerFields;
    }
    /**
     *
     * @param url
     *            请求地址
     * @param httpMethod
     *            请求方式 GET或者POST
     * @param params
     *            请求参数
     * @param fileDatas
     *            需要上传的二进制文件
     * @param encoding
     *            请求时返回的编码
     * @return 响应内容字符串
     * @throws IOException
     */
    public String requestCanBinary(String url, String httpMethod, HashMap<String, String> params,
                             HashMap<String, MediaBean> fileDatas, ResponseInfo encoding) throws IOException {
        // Rebuilding the defaults first discards any Content-Type a previous call left in the
        // shared map, so GET and DELETE go out with text/plain.
        initHeaders();
        DefaultHttpClient httpclient = new DefaultHttpClient(requestParams);
        if (httpMethod.equals(HTTPGET)) { // 如果是get方式
            httpclient.setHttpRequestRetryHandler(getRetryHandler());
            String theUrl = encodeUrl(url, params);
            request = new HttpGet(theUrl);
        } else if (httpMethod.equals(HTTPPOST)) { // 如果是post方式
            HttpPost httpPost = new HttpPost(url);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024);
            byte[] data;
            if (fileDatas != null && fileDatas.size() > 0) {
                // Unlike request, this method puts Content-Type into the shared headers map rather
                // than onto the request. The value stays after this call, so request and
                // httpPostByte also send it until initHeaders runs again.
                headers.put("Content-Type", MULTIPART_FORM_DATA
                        + "; boundary=" + BOUNDARY);
                postBody(bos, params, fileDatas);
            } else {
                headers.put("Content-Type",
                        "application/x-www-form-urlencoded");
                data = encodePostParameters(params).getBytes("UTF-8");
                bos.write(data);
            }
            data = bos.toByteArray();
            bos.close();
            ByteArrayEntity formEntity = new ByteArrayEntity(data);
            httpPost.setEntity(formEntity);
            request = httpPost;
        } else if (httpMethod.equals(HTTPDELETE)) {
            request = new HttpDelete(url);
        }
        setHeaders(request, headers);
        HttpResponse response = httpclient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        String res =null;
        if (statusCode == 401 || statusCode == 304) {
            encoding.code =statusCode;
        } else if (statusCode == 200) {
            byte[] buf = readEntryContent(response, encoding);
            res= new String(buf, encoding.encoding);
            encoding.code = statusCode;
        } else {
            encoding.code = -400;
        }
        return res;
    }
    /**
     * Writes every param as a text part and every fileDatas entry as a binary part, then the
     * closing delimiter. Each part begins with CRLF and then the delimiter, so the body opens with
     * a blank line and a part's data carries no trailing CRLF of its own. The closing delimiter is
     * followed by CRLF.
     */
    private void postBody(OutputStream out, HashMap<String, String> params, HashMap<String, MediaBean> fileDatas) throws IOException {
        final String bodyPrefixString = "\r\n" + MP_BOUNDARY
                + "\r\n";
        final String bodySuffixString = "\r\n" + END_MP_BOUNDARY
                + "\r\n";
        bodyPrefixString.toString().getBytes();
        String key;
        if (params != null && params.size() > 0) { // 如果包含参数

            String value = null;
            Iterator<String> keys = params.keySet().iterator();

            while (keys.hasNext()) {
                key = keys.next();
                value = params.get(key);
                StringBuilder temp = new StringBuilder(10);
                temp.setLength(0);
                temp.append(bodyPrefixString);
                temp.append("Content-Disposition: form-data; name=\"")
                        .append(key).append("\"\r\n\r\n").append(value);
                byte[] res = temp.toString().getBytes();
                out.write(res);
            }
        }
        if (fileDatas != null && fileDatas.size() > 0) {
            Iterator<String> keys = fileDatas.keySet().iterator();
            while (keys.hasNext()) {
                key = keys.next();
                MediaBean mediaBean = fileDatas.get(key);
                // Inline fileData takes priority over filePath. A bean with neither, or with an
                // empty path, makes readFile return null and the call fails with an IOException.
                // The body is still only buffered at that point, so nothing is sent.
                byte[] data = mediaBean.fileData;
                if(data==null){
                    data = readFile(mediaBean.filePath);
                }

                if(data==null){
                    throw new IOException("Media data can't be null");
                }
                // When contentType is null the part is labelled "content/unknown".
                String contentType = mediaBean.contentType;
                if(contentType==null){
                    contentType = "content/unknown";
                }
                StringBuilder temp = new StringBuilder(10);
                temp.setLength(0);
                temp.append(bodyPrefixString);
                // Example: key avatar with extension "jpg" gives the filename avatar.jpg. The
                // extension ".jpg" gives the same result, and a null extension leaves just avatar.
                String ext = mediaBean.extension;
                if(ext==null){
                    ext = "";
                }else {
                    if(!ext.startsWith(".")){
                        ext = "."+ext;
                    }
                }
                temp.append("Content-Disposition: form-data; name=\"")
                        .append(key)
                        .append("\"; filename=\"")
                        .append(key + ext + "\"\r\n");
                temp.append("Content-Type: ").append(contentType)
                        .append("\r\nContent-Transfer-Encoding: binary\r\n\r\n");

                out.write(temp.toString().getBytes());
                out.write(data);
            }
        }

        byte[] suffBytes = bodySuffixString.getBytes();
        out.write(suffBytes);
    }
    /**
     * Returns null for a null or empty name. A missing or unreadable file throws an IOException,
     * which is rethrown after both streams are closed.
     */
    byte[] readFile(String fileName) throws IOException {
        byte[] result = null;
        if(fileName!=null&&!fileName.equals("")){
            File file= new File(fileName);
            BufferedInputStream bis = null;
            ByteArrayOutputStream bos = null;
            try{
                bos = new ByteArrayOutputStream();
                bis = new BufferedInputStream(new FileInputStream(file), BUFSIZE);
                byte[] buf = new byte[BUFSIZE];
                int readLen;
                do {
                    readLen = bis.read(buf);
                    if (readLen == -1) {
                        break;
                    }
                    bos.write(buf, 0, readLen);
                } while (true);
                bos.flush();
                result = bos.toByteArray();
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
        return result;
    }
    /**
     * Builds the request the same way as request, but on 200 returns the open entity stream
     * instead of reading it. Before that it calls onDownloadStart with 0 and the entity's content
     * length, which is negative when the server sends none. The caller owns the stream and must
     * read and close it to release the connection. Here a 304 is reported as code 0, not 304.
     */
    public InputStream requestFile(String url, String httpMethod, HashMap<String, String> params,String imagefile, ResponseInfo encoding,DownloadProgressListener listener) throws IOException{
        InputStream res=null;
        DefaultHttpClient httpclient = new DefaultHttpClient(requestParams);
        if(httpMethod.equals(HTTPGET)){ // 如果是get方式
            httpclient.setHttpRequestRetryHandler(getRetryHandler());
            String theUrl = encodeUrl(url, params);
            request = new HttpGet(theUrl);
        }else if(httpMethod.equals(HTTPPOST)){ // 如果是post方式
            HttpPost httpPost = new HttpPost(url);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024);
            byte[] data;
            if (!TextUtils.isEmpty(imagefile)) {
                paramToUpload(bos, params);
                httpPost.setHeader("Content-Type", MULTIPART_FORM_DATA
                        + "; boundary=" + BOUNDARY);
                final Bitmap bf = BitmapFactory.decodeFile(imagefile);
                imageContentToUpload(bos, bf);
            } else {
                httpPost.setHeader("Content-Type",
                        "application/x-www-form-urlencoded");
                String postParam = encodePostParameters(params);
                data = postParam.getBytes("UTF-8");
                bos.write(data);
            }
            data = bos.toByteArray();
            bos.close();
            ByteArrayEntity formEntity = new ByteArrayEntity(data);
            httpPost.setEntity(formEntity);
            request=httpPost;
        }else if(httpMethod.equals(HTTPDELETE)){
            request = new HttpDelete(url);
        }
        setHeaders(request, headers);
        // Setting the handler here applies it to every method, so POST and DELETE use it too. For
        // GET it repeats the earlier call.
        httpclient.setHttpRequestRetryHandler(getRetryHandler());
        HttpResponse response = httpclient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 401) {
            encoding.code =statusCode;
        }else if (statusCode == 304) {
            encoding.code = 0;
        } else if (statusCode != 200) {
            encoding.code = -400;
        } else {
            long countLength = response.getEntity().getContentLength();
            if (listener != null) {
                listener.onDownloadStart(0, countLength);
            }
            // Only the charset is recorded here. The returned stream is not gunzipped or unzipped,
            // whatever Content-Encoding or X-stream-type says.
            getResponseContent(response, encoding);
            res=response.getEntity().getContent();
            encoding.code =200;
        }
        return res;
    }
}
