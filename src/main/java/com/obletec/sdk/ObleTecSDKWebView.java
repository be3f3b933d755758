/*
 * WebView subclass that attaches the current third-party user id to outgoing requests. URL loads
 * carry it as a Thirdparty_Uid header, and POST bodies carry it as a form field. In both paths the
 * id is added only when the caller has not already supplied one and the SDK singleton reports a
 * non-empty id.
 */
package com.obletec.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView，请求时附带第三方用户ID
 */
public class ObleTecSDKWebView extends WebView {

    
    /**
     * @param context
     */
    public ObleTecSDKWebView(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public ObleTecSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ObleTecSDKWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     * @param privateBrowsing
     */
    public ObleTecSDKWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    /**
     * Appends the SDK version info to the existing user agent, adding a ';' separator first if
     * needed, e.g. "UA" becomes "UA;<version>;".
     */
    private void addSDKUserAgent(){
        StringBuilder sb = new StringBuilder(getSettings().getUserAgentString());
        if(!sb.toString().endsWith(";")){
            sb.append(";");
        }
        sb.append(ObleTec.getVersionInfo()).append(";");
        getSettings().setUserAgentString(sb.toString());
    }
    
    /**
     * Returns the headers to send: a new map when null is passed, otherwise the caller's own map,
     * changed in place when the id is added. A Thirdparty_Uid header supplied by the caller is
     * never overwritten.
     */
    private Map getAdditionalHttpHeaders(Map addHttpHeaders) {
        boolean appendUserID = true;
        if(addHttpHeaders == null){
            addHttpHeaders = new HashMap();
        }else{
            if(addHttpHeaders.containsKey("Thirdparty_Uid")){
                appendUserID = false;
            }
        }
        
        if(appendUserID 
                && !TextUtils.isEmpty(ObleTec.getInstance().getUserID())){
            addHttpHeaders.put("Thirdparty_Uid", ObleTec.getInstance().getUserID());
        }
        
        return addHttpHeaders;
    }
    
    @Override
    public void loadUrl(String url) {
        // Routes through the header-taking overload so single-argument loads also carry the id.
        loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map addHttpHeaders) {
        addHttpHeaders = getAdditionalHttpHeaders(addHttpHeaders);
        super.loadUrl(url, addHttpHeaders);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        boolean appendUserID = true;
        String orgPostDataStr = new String(postData);
        // Any occurrence of the text Thirdparty_Uid anywhere in the body, not only as a field
        // name, stops the id from being appended.
        if(orgPostDataStr.contains("Thirdparty_Uid")){
            appendUserID = false;
        }
        if(appendUserID 
                && !TextUtils.isEmpty(ObleTec.getInstance().getUserID())){
          // Appended with a leading '&', e.g. body "a=1" becomes "a=1&Thirdparty_Uid=<id>".
          orgPostDataStr += "&Thirdparty_Uid="+ ObleTec.getInstance().getUserID();
        }
        try {
            // Re-encodes the body as UTF-8; if that throws, the original bytes are sent unchanged.
            postData =  orgPostDataStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        super.postUrl(url, postData);
    }
    
    

}
