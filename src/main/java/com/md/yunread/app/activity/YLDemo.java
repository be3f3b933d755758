/*
 * Opens a payment web page for one order in a WebView. onCreate reads ordernum, paymoney and flag
 * from the intent extras and packs the order number and amount into paynum with encryptPayparam.
 * It then builds the payment URL chosen by flag. For flag "2", paysrc depends on the reader's
 * isyunread value. MyWebViewClient sends each http(s) navigation through the Alipay SDK's PayTask
 * interceptor, and onDestroy tears down the WebView.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.util.Tools;

import it.sauronsoftware.base64.Base64;

/**
 * 支付页面的paynum参数由ordernum（订单编号）和paymoney（支付金额）加密而成：
 *    	base64("mata"+base64(paymoney)+"P"+base64(ordernum)+"data")
 *
 */
public class YLDemo extends Activity {

	private WebView webView;
	
	private Context mContext;
	
	private final static String headstr = "mata";
    private final static String tailstr = "data";
    
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yl_layout);

		mContext = this;
		
		webView = (WebView) findViewById(R.id.webViewyl);
		
		long userid = Reader.getInstance(mContext).getReaderid();
		
		Bundle mBundle = new Bundle();
		// The launching intent must carry extras with flag set, because the flag is compared
		// without a null check below.
		mBundle = getIntent().getExtras();
		String ordernum = mBundle.getString("ordernum");
		String paymoney = mBundle.getString("paymoney");
		String flag = mBundle.getString("flag");
		String params = null;
		String urls = null;
		
		
		try {
			params = encryptPayparam(ordernum,paymoney);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(flag.equals("1")){
			urls = URLConstants.getUrl(mContext)+URLConstants.YL_yinlian+
					"paynum="+params+"&clientType=2&"+
					"userid="+userid+"&"+
					"paysrc=1";
		}else if(flag.equals("2")){
			// paysrc is 0 only for flag "2" with getIsyunread() equal to 1; every other built URL
			// uses paysrc 1.
			if(Reader.getInstance(mContext).getIsyunread()==1){
				urls = URLConstants.getUrl(mContext)+URLConstants.YL_alipay+
						"paynum="+params+"&clientType=2&"+
						"userid="+userid+"&"+
						"paysrc=0";
			}else{
				urls = URLConstants.getUrl(mContext)+URLConstants.YL_alipay+
						"paynum="+params+"&clientType=2&"+
						"userid="+userid+"&"+
						"paysrc=1";
			}
		}else if(flag.equals("3")){
			
		}
		
		WebSettings settings = webView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true); 
		// The minimum font size is raised by 8 from the WebView's current default rather than set
		// to a fixed value.
		settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
		settings.setAllowFileAccess(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(urls);
		
	}
	
	/**
	 * 返回上层界面及关闭当前界面
	 */
	public void back(View v){
		// Opens CaiyunMyborgou explicitly instead of relying on the back stack, then closes this
		// screen.
		Tools.gotoActivity(mContext, CaiyunMyborgou.class);
		this.finish();
	}
	
	/**
	 * 加密
	 */
    public static String encryptPayparam(String ordernum,
    										String paymoney) throws Exception{
    	
    	// paymoney is encoded first in the output even though ordernum is computed first here; for
    	// ordernum "A1" and paymoney "10", the inner string is "mataMTA=PQTE=data", which is then
    	// Base64-encoded again as a whole.
    	String str1 = encryptBASE64(ordernum);
    	String str2 = "P"+str1;
    	
    	String firstparam = headstr+encryptBASE64(paymoney)+str2+tailstr;
    	
    	String params = encryptBASE64(firstparam);
    	
		return params;
    }
	 
	/**
	 * BASE64加密
	 */
    public static String encryptBASE64(String key) throws Exception {
        // getBytes with no argument uses the platform default charset, so the bytes of non-ASCII
        // input depend on that default.
        byte[] keyb = key.getBytes();
        Base64 b = new Base64();
        keyb = b.encode(keyb);
        String key1 = new String(keyb);
        return key1;
    }
	 
	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// Every navigation returns true, so the WebView never loads a URL by itself; http(s)
			// URLs are loaded by hand, and other schemes are dropped.
			if (url.startsWith("http") || url.startsWith("https")) {
				  PayTask task = new PayTask(YLDemo.this);
				  boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
				   @Override
				   public void onPayResult(final H5PayResultModel result) {
				    // The SDK reports the return URL through this callback; a non-empty URL is
				    // loaded on the UI thread, since the WebView must be used from it.
				    final String url = result.getReturnUrl();
				    if (!TextUtils.isEmpty(url)) {
				    YLDemo.this.runOnUiThread(new Runnable() {
				      @Override
				      public void run() {
				       view.loadUrl(url);
				      }
				     });
				    }
				   }
				  });
				  // If the SDK does not take the URL as a payment, it is loaded in the same
				  // WebView as ordinary navigation.
				  if (!isIntercepted) {
				   view.loadUrl(url);
				  }
			 }
			return true;
		}
	}
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
        if (webView != null) {  
            // Child views are removed before destroy, errors from destroy are swallowed so
            // teardown cannot crash the activity, and the field is cleared so no later code uses
            // the destroyed view.
            webView.removeAllViews();  
            try {  
                webView.destroy();  
            } catch (Throwable ex) {  
            }  
            webView = null;  
        }  
    }  

}
