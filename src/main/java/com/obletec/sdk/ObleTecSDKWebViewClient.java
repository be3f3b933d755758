/*
 * Wraps a platform WebViewClient so integrators can subclass this class instead. The inner
 * anonymous client forwards each callback to the matching public method here, and getWebViewClient
 * hands that inner client to code in this package that installs it on a WebView. Each overridable
 * method defaults to doing nothing, returning null or false, so a subclass overrides only what it
 * needs. For page start, page finish and resource loads the inner client also calls the platform's
 * own handler after the hook; the other callbacks call only the hook.
 */
package com.obletec.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.util.NLog;

/**
 * 
 * <!--className ObleTecSDKWebViewClient--> <!--WebViewClient的包装类-->
 *
 */
public class ObleTecSDKWebViewClient {

    private static final String TAG = "ObleTecSDKWebViewClient";
    
    /**
     * An unqualified call inside the anonymous client would resolve to its own same-named method
     * and recurse, so calls go through this reference and reach subclass overrides.
     */
    ObleTecSDKWebViewClient mInstance = this;
    /**
     * 含参构造器
     * 
     * @param context
     */
    public ObleTecSDKWebViewClient(Context context) {

    }

    /**
     * WebViewClient产生
     * 
     * @return
     */
    WebViewClient getWebViewClient() {
        // Package-private, so only classes in this package can fetch the inner client and install
        // it.
        return mWebViewClient;
    }

    /***
     * WebViewClient实例
     **/
    private WebViewClient mWebViewClient = new WebViewClient() {

        // Each override below delegates to the outer hook of the same name.
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            mInstance.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            mInstance.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            mInstance.onLoadResource(view, url);
            // The hook runs first, then the platform default.
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mInstance.onPageFinished(view, url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mInstance.onPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mInstance.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            mInstance.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            mInstance.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            mInstance.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            mInstance.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            mInstance.onUnhandledKeyEvent(view, event);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A null result lets the WebView load the resource itself.
            return mInstance.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return mInstance.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Logs every URL before the hook decides; the default false lets the WebView load it.
            NLog.d(TAG, "url = " + url);
            return mInstance.shouldOverrideUrlLoading(view, url);
        }

    };

    /**
     * Empty hooks like this one exist for subclasses to override and react to the event.
     */
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

    }

    public void onFormResubmission(WebView view, Message dontResend, Message resend) {

    }

    public void onLoadResource(WebView view, String url) {

    }

    public void onPageFinished(WebView view, String url) {

    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

    }

    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {

    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {

    }

    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {

    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Default: no substitute response.
        return null;
    }

    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Default false lets the WebView handle the key event itself.
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Default false lets the WebView load the URL itself.
        return false;
    }

}
