/*
 * Sends one HTTP GET or POST at a time through a single Apache DefaultHttpClient and keeps the
 * last response for the getters to read. A caller first sets any optional state: an extra header
 * map, a proxy host and port, a POST body and timeouts. Then sendRequest or executeRequest reads
 * the network type, builds the request from common headers plus the caller's map, and executes it
 * in up to three attempts. Headers, body, host and port are cleared after every send, so they must
 * be set again before each request, while timeouts persist. The static print methods log traffic
 * and keep the last request URI, status line and Action header in fields shared by all instances.
 */
package com.obletec.bplusc.httpservice.http.connect;

import android.net.Uri;
import android.os.Build;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation.CM_HttpRequestType;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation.CM_HttpResponseCode;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation.CM_PostEntityType;
import com.obletec.bplusc.httpservice.netstate.CM_ProxyType;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CM_ClientManager implements ICM_HttpConnectOperation
{
    private final static String TAG = "CM_ClientManager";

    /**
     * This is the number of attempts per send, not the number of retries after the first. Both
     * send loops run while the counter is below it, so 3 means at most three executes.
     */
    public final static int RETRY_TIMES = 3;
    private final static int PDP_CONNECT_TIMES = 3;

    private final static String DEFAULT_HTTP_HOST = "10.0.0.172";// cmwap

    private final static int DEFAULT_HTTP_PORT = 80;

    // Connect time out
    private int mConnectTimeout = 0;
    // Read time out
    private int mSocketTimeout = 0;

    // Default connect time out 12000 millisecond
    private final static int DEFAULT_CONNECT_TIMEOUT = 12000;
    // Default socket time out 12000 millisecond
    private final static int DEFAULT_SOCKET_TIME = 12000;

    /**
     * Set on each send from isGeneralHeaders. When it is false, the GET builder still fills the
     * msisdn and enterprise entries of the map, while the POST builder adds only the caller's map.
     */
    private boolean mGeneralHeaders;
    private CM_HttpRequestType mRequestType;
    /**
     * Body source for POST. It is sent as the bytes of its toString() in the platform default
     * charset, so any object is accepted but only its string form goes out.
     */
    private Object mPostData;
    private CM_PostEntityType mPostEntityType;
    /**
     * Raw map whose keys and values are cast to String in setHeaders and the builders, so other
     * types throw ClassCastException. The builders may insert entries into this caller-supplied
     * map.
     */
    private Map mHeaderMap;
    /**
     * A null host together with port 0 selects the gateway host in initHTTPHost. Any other pair is
     * used as given.
     */
    private String mHost;
    private int mPort;
    private Uri mRequestUri;

    // Request parts
    private HttpHost mHttpHost;
    private HttpGet mHttpGet;
    private HttpPost mHttpPost;
    /**
     * Replaced on every send by initHttpParams and pushed into mHttpClient, so timeout changes
     * take effect on the next request.
     */
    private HttpParams mHttpParams;
    private DefaultHttpClient mHttpClient;
    /**
     * Read from NetState at each sendRequest. It chooses the bearer headers and, for MOBILE_WAP,
     * routing through mHttpHost.
     */
    private CM_ProxyType mProxyType;

    // Response parts
    private HttpResponse mHttpResponse;
    
    /**
     * The client is built once. If building throws, the exception is only printed and mHttpClient
     * stays null.
     */
    public CM_ClientManager()
    {
        try {
            mHttpClient = getHttpClient();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds headers to mHttpGet, so sendRequest must already have set mHttpGet and mProxyType. The
     * bearer header depends on the network: WLAN for WIFI, CMNET for MOBILE_NET, and for
     * MOBILE_WAP a Host header holding the gateway IP instead. user-id is added here only when the
     * caller's map lacks that key, so a caller value is used instead of being sent twice.
     */
    private void addGetRequestHeaders()
    {
        if (mGeneralHeaders) {
            switch (mProxyType) {
                case WIFI:
                    mHttpGet.addHeader("x-up-bear-type", "WLAN");
                    break;
                case MOBILE_WAP:// Wap Add
                                // Host
                    mHttpGet.addHeader("Host", HttpUtils.getmWapGatewayIP());
                    break;
                case MOBILE_NET:
                    mHttpGet.addHeader("x-up-bear-type", "CMNET");
                    break;
                default:
                    break;

            }

            mHttpGet.addHeader("ClientHash", HttpUtils.buildClientHash(false));
            mHttpGet.addHeader("Client-Agent", BPlusCApp.getClientVersion() + "/"
                + HttpUtils.getResolution() + "/" + "xxxxxxxx");
            mHttpGet.addHeader("X-Channel-Code", HttpUtils.getChannel());
            mHttpGet.addHeader("APIVersion", "1.0.0");
            mHttpGet.addHeader("Content-Type", "application/xml");
            mHttpGet.addHeader("encoding-type", "gzip");

            mHttpGet.addHeader("terminalUniqueId", PhoneState.Instance().getIMEI());// IMEI
            mHttpGet.addHeader("AccessPlatform", "3");
            mHttpGet.addHeader("DeviceType", Build.MODEL);

            if  (!(null != mHeaderMap && mHeaderMap.containsKey("user-id")))
            {
                // With a valid login the stored user ID is sent; otherwise the login model's own
                // user ID is sent.
                if (LoginModel.hasValidLogin()) 
                { 
                    mHttpGet.addHeader("user-id", ReaderPreferences.getUserID()); 
                } 
                else 
                { 
                    mHttpGet.addHeader("user-id", LoginModel.getUserId());
                }
            }
        }

        // mHeaderMap is created here when missing, outside the mGeneralHeaders block, so a GET
        // always has a header map. The null check lower down can never be false once this
        // line has run.
        if (mHeaderMap == null)
        {
            mHeaderMap = new HashMap();
        }
        // Fills x-obletec-msisdn when the key is absent, maps to null, or holds only blanks. For
        // example "  " is replaced by the SDK user name, while a non-blank caller value is kept.
        if (mHeaderMap.get("x-obletec-msisdn") == null)
        {
            mHeaderMap.put("x-obletec-msisdn", ReaderPreferences.getSDKUserName());
        }
        else
        {
            if ("".equalsIgnoreCase(((String) mHeaderMap.get("x-obletec-msisdn")).trim()))
            {
                mHeaderMap.remove("x-obletec-msisdn");
                mHeaderMap.put("x-obletec-msisdn", ReaderPreferences.getSDKUserName());
            }
        }

        // The same fill rule applies to x-enterprise-Id, taken from the stored enterprise ID.
        if (mHeaderMap.get("x-enterprise-Id") == null)
        {
            mHeaderMap.put("x-enterprise-Id", ReaderPreferences.getEnterpriseID());
        }
        else
        {
            if ("".equalsIgnoreCase(((String) mHeaderMap.get("x-enterprise-Id")).trim()))
            {
                mHeaderMap.remove("x-enterprise-Id");
                mHeaderMap.put("x-enterprise-Id", ReaderPreferences.getEnterpriseID());
            }
        }

        if (mHeaderMap != null)
        {
            setHeaders(mHeaderMap);
        }
    }

    /**
     * Builds a fresh ByteArrayEntity on each call, and sendPostRequest calls it again before each
     * retry so that every attempt carries its own entity. The whole body is logged at error level.
     * With mPostData null, no entity is set.
     */
    private void addHttpEntity()
    {
        if (mPostData != null)
        {
            NLog.e(TAG, mPostData.toString());
            ByteArrayEntity strEntity = new ByteArrayEntity(mPostData.toString().getBytes());
            mHttpPost.setEntity(strEntity);
        }
    }

    /**
     * Differs from the GET builder in three ways. The cookie from HttpUtils is sent only on WIFI
     * and MOBILE_NET, and MOBILE_WAP gets no bearer or Host header. The msisdn and enterprise
     * entries are filled only when general headers are on; otherwise only the caller's map, if one
     * was given, is added.
     */
    private void addPostRequestHeaders()
    {
        if (mGeneralHeaders) { // 根据类型增加通用head
            String cookie = HttpUtils.getCookie();
            switch (mProxyType) {
                case WIFI:
                    mHttpPost.addHeader("x-up-bear-type", "WLAN");
                    if (cookie != null && !"".equals(cookie))
                    {
                        mHttpPost.addHeader("Cookie", cookie);
                    }
                    break;
                case MOBILE_NET:
                    mHttpPost.addHeader("x-up-bear-type", "CMNET");
                    if (cookie != null && !"".equals(cookie))
                    {
                        mHttpPost.addHeader("Cookie", cookie);
                    }
                    break;

                default:
                    break;
            }

            mHttpPost.addHeader("ClientHash", HttpUtils.buildClientHash(false));
            mHttpPost.addHeader("Client-Agent", BPlusCApp.getClientVersion() + "/"
                + HttpUtils.getResolution() + "/" + "xxxxxxxx");
            mHttpPost.addHeader("X-Channel-Code", HttpUtils.getChannel());
            mHttpPost.addHeader("APIVersion", "1.0.0");
            mHttpPost.addHeader("Content-Type", "application/xml");
            mHttpPost.addHeader("encoding-type", "gzip");

            mHttpPost.addHeader("AccessPlatform", "3");
            mHttpPost.addHeader("DeviceType", Build.MODEL);


            if  (!(null != mHeaderMap && mHeaderMap.containsKey("user-id")))
            {
          
                // For POST, a valid login sends the SDK user name as user-id, not the stored user
                // ID that the GET builder uses.
                if (LoginModel.hasValidLogin())
                {
                    mHttpPost.addHeader("user-id", ReaderPreferences.getSDKUserName()); 
                }
                else
                {
                    mHttpPost.addHeader("user-id", LoginModel.getUserId());
                }

            }

            mHttpPost.addHeader("terminalUniqueId", PhoneState.Instance().getIMEI());// IMEI

            if (mHeaderMap == null)
            {
                mHeaderMap = new HashMap();
            }
            if (mHeaderMap.get("x-obletec-msisdn") == null)
            {
                //如果為空
                mHeaderMap.put("x-obletec-msisdn", ReaderPreferences.getSDKUserName());
            }
            else
            {
                if ("".equalsIgnoreCase(((String) mHeaderMap.get("x-obletec-msisdn")).trim()))
                {
                    mHeaderMap.remove("x-obletec-msisdn");
                    mHeaderMap.put("x-obletec-msisdn", ReaderPreferences.getSDKUserName());
                }
            }

            if (mHeaderMap.get("x-enterprise-Id") == null)
            {
                //如果為空
                mHeaderMap.put("x-enterprise-Id", ReaderPreferences.getEnterpriseID());
            }
            else
            {
                if ("".equalsIgnoreCase(((String) mHeaderMap.get("x-enterprise-Id")).trim()))
                {
                    mHeaderMap.remove("x-enterprise-Id");
                    mHeaderMap.put("x-enterprise-Id", ReaderPreferences.getEnterpriseID());
                }
            }
        }

        if (mHeaderMap != null)
        {
            setHeaders(mHeaderMap);
        }

    }

    private String getCorrectUrl(String url)
    {
        StringBuffer httpUrl = new StringBuffer();
        URI uri = URI.create(url);
        if (uri != null && uri.isAbsolute())
        {
            httpUrl.append(uri.getScheme());
            httpUrl.append("://");
            httpUrl.append(uri.getHost());
            httpUrl.append(uri.getPort() == -1 ? ":80" : ":" + uri.getPort());
            httpUrl.append(uri.getPath());
            if (uri.getQuery() != null)
            {
                httpUrl.append("?" + uri.getQuery());
            }
        }
        else
        {
            httpUrl.append(uri.getScheme() == null ? "http" : uri.getScheme());
            httpUrl.append("://");
            httpUrl.append(uri.getHost() == null ? BPlusCApp.getServiceAddress() : uri.getHost());
            httpUrl.append(uri.getPort() == -1 ? ":80" : ":" + uri.getPort());
            httpUrl.append(uri.getPath());
            if (uri.getQuery() != null)
            {
                httpUrl.append("?" + uri.getQuery());
            }
        }
        NLog.e(TAG, httpUrl.toString());
        return httpUrl.toString();
    }

    /**
     * Called from the constructor while both timeout fields are still 0, so the client starts with
     * 12000 ms connect and read timeouts, which initHttpParams later replaces per request. Plain
     * sockets are registered on 80 and the default SSL factory on 443. Both sit under one
     * ThreadSafeClientConnManager used by every request from this instance.
     */
    private DefaultHttpClient getHttpClient() throws Exception
    {
        mHttpParams = new BasicHttpParams();
        if (mConnectTimeout != 0)
        {
            HttpConnectionParams.setConnectionTimeout(mHttpParams, mConnectTimeout);
        }
        else
        {
            HttpConnectionParams.setConnectionTimeout(mHttpParams, DEFAULT_CONNECT_TIMEOUT);
        }

        if (mSocketTimeout != 0)
        {
            HttpConnectionParams.setSoTimeout(mHttpParams, mSocketTimeout);
        }
        else
        {
            HttpConnectionParams.setSoTimeout(mHttpParams, DEFAULT_SOCKET_TIME);
        }

        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(mHttpParams, schemeRegistry);
        return new DefaultHttpClient(ccm, mHttpParams);
    }

    /**
     * The resulting host is used only as the proxy for MOBILE_WAP sends. If addHttpHost was not
     * called since the last send, it is the gateway IP from HttpUtils on port 80. Any other host
     * and port pair, including a host with port 0, is taken as given.
     */
    private void initHTTPHost()
    {
        if (mHost == null && mPort == 0)
        {
            mHttpHost = new HttpHost(HttpUtils.getmWapGatewayIP(), DEFAULT_HTTP_PORT);
        }
        else
        {
            // Use the 3rd party host.
            mHttpHost = new HttpHost(mHost, mPort);
        }
    }

    /**
     * Dispatches on mRequestType, which sendRequest sets first. The matching request object must
     * already exist, because the builders add headers to it directly.
     */
    private void initHttpHeader()
    {
        switch (mRequestType)
        {
            case HTTP_GET:
                addGetRequestHeaders();
                break;
            case HTTP_POST:
                addPostRequestHeaders();
                break;
            default:
                break;
        }
    }

    /**
     * A timeout of 0 means the 12000 ms default. For example, setConnectTimeout(5000) with the
     * socket timeout left at 0 gives a 5000 ms connect timeout and a 12000 ms read timeout.
     */
    private void initHttpParams()
    {
        mHttpParams = new BasicHttpParams();
        if (mConnectTimeout != 0)
        {
            HttpConnectionParams.setConnectionTimeout(mHttpParams, mConnectTimeout);
        }
        else
        {
            HttpConnectionParams.setConnectionTimeout(mHttpParams, CM_ClientManager.DEFAULT_CONNECT_TIMEOUT);
        }

        if (mSocketTimeout != 0)
        {
            HttpConnectionParams.setSoTimeout(mHttpParams, mSocketTimeout);
        }
        else
        {
            HttpConnectionParams.setSoTimeout(mHttpParams, CM_ClientManager.DEFAULT_SOCKET_TIME);
        }
        mHttpClient.setParams(mHttpParams);
    }

    /**
     * Static, so these three values are shared by all instances and threads. The print methods
     * overwrite them on every request and response they log.
     */
    private static String mInterfaceName = "unknown";
    private static String mHttpRequestLine = "unknown";
    private static String mResponseStatusLine = "unknown";

    /**
     * Logs the method, URI, every header, protocol version, and any request-level proxy and local
     * address, then stores the URI in mHttpRequestLine. A proxy appears only for MOBILE_WAP sends,
     * where the send methods set it on the request params; other sends log none.
     */
    public static void printRequest(String tag, HttpRequest req) {
        // Print request
        NLog.i(tag, "Print Reques " + "###");
        NLog.i(tag, "Print Reques RequestLine_Method : " + req.getRequestLine().getMethod());
        NLog.i(tag, "Print Reques RequestLine_Uri : " + req.getRequestLine().getUri());
        if (req != null) {
            mHttpRequestLine = req.getRequestLine().getUri();
        }
        Header[] headers = req.getAllHeaders();
        Header header;
        for (int i = 0; i < headers.length; i++) {
            header = headers[i];
            NLog.i(tag, "Print Reques " + "header Name : " + header.getName() + " : " + header.getValue());
        }

        NLog.i(tag, "Print Reques " + "ProtocolVersion : "
                + req.getProtocolVersion());

        HttpParams params = req.getParams();
        if (params != null) {
            HttpHost proxy = (HttpHost) params
                    .getParameter(ConnRoutePNames.DEFAULT_PROXY);
            InetAddress localAddress = ConnRouteParams.getLocalAddress(params);

            NLog.i(tag, "Print Reques "
                    + ConnRoutePNames.DEFAULT_PROXY
                    + " : "
                    + ((proxy == null) ? "none" : proxy
                            .toHostString()));

            NLog.i(tag, "Print Reques "
                    + ConnRoutePNames.LOCAL_ADDRESS
                    + " : "
                    + ((localAddress == null) ? "none" : localAddress
                            .toString()));
        }

        NLog.i(tag, "###");
    }

    /**
     * Any exception inside the try is caught and only resets mResponseStatusLine to "unknown", so
     * a failure while reading the response is not passed to the caller. mInterfaceName is
     * rewritten for each header, so it ends as the Action value only when the last header starts
     * with "Action". With headers Action then Date it ends as "unknown".
     */
    public static void printResponse(String tag, HttpResponse response) {
        /** Print response */
        NLog.w(tag, "Print response " + "###");
        try {
            Header[] headers = response.getAllHeaders();
            Header header;
            for (int i = 0; i < headers.length; i++) {
                header = headers[i];
                NLog.w(tag, "Print response " + "header Name : " + header.getName()
                        + " : " + header.getValue());

                if (header.getName().startsWith(
                        "Action")) {
                    mInterfaceName = header.getValue();
                } else {
                    mInterfaceName = "unknown";
                }

            }

            NLog.w(tag, "Print response " + "ProtocolVersion : "
                    + response.getProtocolVersion());

            HttpParams params = response.getParams();
            if (params != null) {
                HttpHost proxy = (HttpHost) params
                        .getParameter(ConnRoutePNames.DEFAULT_PROXY);
                InetAddress localAddress = ConnRouteParams.getLocalAddress(params);

                NLog.w(tag, "Print response "
                        + ConnRoutePNames.DEFAULT_PROXY
                        + " : "
                        + ((proxy == null) ? "none" : proxy
                                .toHostString()));

                NLog.w(tag, "Print response "
                        + ConnRoutePNames.LOCAL_ADDRESS
                        + " : "
                        + ((localAddress == null) ? "none" : localAddress
                                .toString()));
            }

            if (response != null) {
                mResponseStatusLine = response.getStatusLine().toString();
            }
            NLog.w(tag, "Print response " + "StatusLine : "
                    + response.getStatusLine().toString());
        } catch (Exception e) {
            e.printStackTrace();
            NLog.e(tag, "Print response error.");
            mResponseStatusLine = "unknown";
        } 
        NLog.w(tag, "###");
    }

    /**
     * Timeouts, the request objects and mHttpResponse are left in place, so the getters still read
     * the last response after the send returns.
     */
    private void releaseLocalVariable()
    {
        mHeaderMap = null;
        mPostData = null;
        mHost = null;
        mPort = 0;
    }

    /**
     * Appends each entry with addHeader, so a key that a builder also added is sent twice. The
     * map's iteration order sets the header order.
     */
    private void setHeaders(Map map)
    {
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String)iter.next();
            String value = (String)map.get(key);
            switch (mRequestType)
            {
                case HTTP_GET:
                    mHttpGet.addHeader(key, value);
                    break;
                case HTTP_POST:
                    mHttpPost.addHeader(key, value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts on the request of whichever type sendRequest last set, so that request object must
     * already exist.
     */
    public void abortHttpRequest()
    {
        switch (mRequestType)
        {
            case HTTP_GET:
                mHttpGet.abort();
                break;
            case HTTP_POST:
                mHttpPost.abort();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the caller's map itself. The header builders may add msisdn and enterprise entries to
     * it, and the reference is dropped after the next send.
     */
    public void addAttachementHeaders(Map mHeaderMap)
    {
        this.mHeaderMap = mHeaderMap;
    }

    /**
     * Takes effect only for the next send, since releaseLocalVariable clears it afterwards. The
     * pair is used only as the MOBILE_WAP proxy.
     */
    public void addHttpHost(String mHost, int mPort)
    {
        this.mHost = mHost;
        this.mPort = mPort;
    }

    /**
     * Returns the configured value; 0 means the 12000 ms default is in use.
     */
    public int getConnectTimeout()
    {
        return mConnectTimeout;
    }

    public CM_HttpResponseCode getResponseCode()
    {
        // Returns null when there is no response and for every status code except 200; use
        // getResponseCodeToInt for the status itself.
        CM_HttpResponseCode responseCode = null;
        if (mHttpResponse != null) {

            switch (mHttpResponse.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    responseCode = CM_HttpResponseCode.HTTP_OK;
                    break;

            }
        }

        return responseCode;

    }

    /**
     * Returns 0 when the last send received no response; otherwise it returns the raw status code,
     * for example 404.
     */
    public int getResponseCodeToInt()
    {
        int responseCode = 0;
        if (mHttpResponse != null) {

            responseCode = mHttpResponse.getStatusLine().getStatusCode();
        }

        return responseCode;

    }

    /**
     * Returns the whole header's text with its name included, such as "Content-Type: text/xml",
     * not just the media type.
     */
    public String getResponseEntityType()
    {
        String entityType = null;
        if (mHttpResponse != null) {
            entityType = mHttpResponse.getEntity().getContentType().toString();
        }
        return entityType;

    }

    /**
     * Only the first of repeated headers is returned. The result is null when the header is absent
     * or there is no response.
     */
    public String getResponseHeader(String key)
    {
        String headerValue = null;
        if (mHttpResponse != null) {
            if (mHttpResponse.getFirstHeader(key) != null)
            {
                headerValue = mHttpResponse.getFirstHeader(key).getValue();
            }
        }
        return headerValue;

    }

    /**
     * Returns null both when there is no response and when getting the content throws, so callers
     * cannot tell these cases apart.
     */
    public InputStream getResponseInputStream()
    {
        InputStream inputStream = null;
        if (mHttpResponse != null) {
            try {
                inputStream = mHttpResponse.getEntity().getContent();
            }
            catch (IllegalStateException e) {
            }
            catch (IOException e) {
            }
        }
        return inputStream;
    }

    public int getSocketTimeout()
    {
        return mSocketTimeout;
    }

    
    /**
     * An UnknownHostException ends the loop at once without a retry. Protocol, I/O and
     * null-pointer errors wait 6000 ms and retry, up to three attempts. The wait also follows the
     * third failure, so a GET that fails three times spends 18 seconds sleeping on top of its
     * timeouts.
     */
    public boolean sendGetRequest()
    {
        boolean isRequestSuccess = false;
        boolean needRetry = false;
        int requestRetryTimes = 0;
        
        initHttpParams();
        initHttpHeader();
        // For WAP the request is routed through mHttpHost as a proxy. The route parameter is set
        // on this request's params, not on the client.
        if (mProxyType == CM_ProxyType.MOBILE_WAP) {
            mHttpGet.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mHttpHost);
        }
         for (requestRetryTimes = 0; requestRetryTimes < RETRY_TIMES; requestRetryTimes++) {
            needRetry = false;
            
            try {
                if(this.mHttpGet==null){
                    NLog.d(TAG, "mHttpGet is NULL " + Thread.currentThread().getName());
                }
                NLog.d(TAG, "Send Request of the thread is " + Thread.currentThread().getName());
                printRequest("newnet", mHttpGet);
                // Success here means only that a response arrived. A status such as 500 still
                // returns true, so callers must check the status code.
                mHttpResponse = mHttpClient.execute(mHttpGet);
                isRequestSuccess = true;
                printResponse("newnet", mHttpResponse);
                break;
            }
            catch (UnknownHostException e) {
                needRetry = false;
                e.printStackTrace();
                break;
            }
            catch (ClientProtocolException e) {
                needRetry = true;
                e.printStackTrace();
                if (RETRY_TIMES - 1 == requestRetryTimes) {
                    NLog.e(TAG, "sendGetRequest method exception message is " + e.toString());
                }
            }
            catch (IOException e) {
                needRetry = true;
                e.printStackTrace();
                if (RETRY_TIMES - 1 == requestRetryTimes) {
                    NLog.e(TAG, "sendGetRequest method exception message is " + e.toString());
                }
            }
            catch (NullPointerException e) {
                needRetry = true;
                e.printStackTrace();
            }            
            
            if (!needRetry) {
                break;
            }

            // 等待6秒重新请求
            try
            {
                Thread.sleep(3 * 2000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        
        return isRequestSuccess;
    }

    
    /**
     * Uses the same loop as the GET send, except that an UnknownHostException is retried as well.
     * The entity is built before the loop and built again before attempts two and three.
     */
    public boolean sendPostRequest()
    {
        boolean isRequestSuccess = false;
        boolean needRetry = false;
        int requestRetryTimes = 0;

        initHttpParams();
        initHttpHeader();
        addHttpEntity();
        if (mProxyType == CM_ProxyType.MOBILE_WAP) {// Wap
            mHttpPost.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mHttpHost);
        }
        
        
        for(requestRetryTimes=0; requestRetryTimes<RETRY_TIMES; requestRetryTimes++) {
          needRetry = false;
          try {
              // Rebuild the entity before each retry
              if (requestRetryTimes != 0)
              {
                  addHttpEntity();
              }
              printRequest("newnet", mHttpPost);
              mHttpResponse = mHttpClient.execute(mHttpPost);
              isRequestSuccess = true;
              printResponse("newnet", mHttpResponse);
              NLog.e(TAG, "send request success");
              break;
          } catch (UnknownHostException e) {
              needRetry = true;
              e.printStackTrace();
          }
          catch (ClientProtocolException e) {
              needRetry = true;
              e.printStackTrace();
              if (RETRY_TIMES - 1 == requestRetryTimes) {
                  NLog.e(TAG, "sendPostRequest method exception message is " + e.toString());
              }
          }
          catch (IOException e) {
              needRetry = true;
              e.printStackTrace();
              if (RETRY_TIMES - 1 == requestRetryTimes) {
                  NLog.e(TAG, "sendPostRequest method exception message is " + e.toString());
              }
          }
          catch (NullPointerException e) {
              needRetry = true;
              e.printStackTrace();
          }
          
          if (!needRetry) {
              break;
          }
          
          //等待6秒重新请求
          try {
              Thread.sleep(3 * 2000);
          } catch (InterruptedException e) {

              e.printStackTrace();
          }
        }

        return isRequestSuccess;
    }

    
    /**
     * Sets the network type, the general-header flag and the request type before building the
     * host, because every later step switches on these fields. The previous response is cleared
     * first, so after a failed send getResponseCodeToInt returns 0 and the stream getter returns
     * null. A pending request of the other type is not aborted.
     */
    public boolean sendRequest(CM_HttpRequestType requestType, String url, boolean isGeneralHeaders)
    {

        NLog.e(TAG, "request url = "+url);
        boolean isSuccess = false;
        mRequestUri = Uri.parse(url);
        mProxyType = NetState.getInstance().getProxyType();
        mGeneralHeaders = isGeneralHeaders;
        mRequestType = requestType;
        initHTTPHost();

        if (mHttpResponse != null) {
            mHttpResponse = null;
        }

        switch (mRequestType)
        {
            case HTTP_GET:
                // If last GET exist, abort it.
                if (mHttpGet != null && !mHttpGet.isAborted())
                {
                    mHttpGet.abort();
                    mHttpGet.setURI(URI.create(url));
                }
                // A new request object is made for each send. The previous one of this type was
                // aborted above unless it was already aborted.
                mHttpGet = new HttpGet(url);
                isSuccess = sendGetRequest();
                break;
            case HTTP_POST:

                // If last POST exist, abort it.
                if (mHttpPost != null && !mHttpPost.isAborted())
                {
                    mHttpPost.abort();
                    mHttpPost.setURI(URI.create(url));
                }
                mHttpPost = new HttpPost(url);
                isSuccess = sendPostRequest();
                break;
            default:
                break;
        }

        // Runs whether the send succeeded or failed. The next sendRequest starts with no header
        // map, so a caller that skips addAttachementHeaders gets only the default headers from
        // the header builders.
        releaseLocalVariable();
        return isSuccess;
    }

    /**
     * Value in milliseconds. It is kept across sends and applied at the next initHttpParams; 0
     * restores the default.
     */
    public void setConnectTimeout(int time)
    {
        mConnectTimeout = time;
    }

    /**
     * addHttpEntity sends data as the bytes of its toString(). Because each send clears the data,
     * it must be set again before every POST.
     */
    public void setHttpEntity(CM_PostEntityType type, Object data)
    {
        mPostEntityType = type;
        mPostData = data;
    }

    public void setSocketTimeout(int time)
    {
        mSocketTimeout = time;
    }

    // ICM_HttpConnectOperation: the interface names of the methods above

    public void addHeaders(Map headers)
    {
        addAttachementHeaders(headers);
    }

    public void addHttpEntity(CM_PostEntityType type, Object data)
    {
        setHttpEntity(type, data);
    }

    /**
     * Same as sendRequest with the first two arguments swapped. Failures are reported through the
     * returned boolean rather than thrown.
     */
    public boolean executeRequest(String url, CM_HttpRequestType requestType, boolean isGeneralHeaders)
        throws IOException
    {
        return sendRequest(requestType, url, isGeneralHeaders);
    }

    public InputStream getResponseEntityStream()
    {
        return getResponseInputStream();
    }

}
