/*
 * Loads the account-binding web page for the current reader. When the network is up, loadDate
 * opens the page for the reader's username with JavaScript enabled and exposes BindAction to it as
 * "bindAction", so the page can pop native dialogs. Otherwise a no-network tip is shown, and its
 * retry button calls loadDate again. A loading tip covers noDateLayout until the page finishes
 * with a non-zero content height.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

/**
 * 功能：    绑定校园一卡通信息
 *  
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class BindSchoolAccountActivity extends Activity {

	private WebView bingSchoolAccountWebView;
	private LinearLayout noDateLayout;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bing_school_account);
		bingSchoolAccountWebView = (WebView) findViewById(R.id.bingSchoolAccountWebView);
		noDateLayout = (LinearLayout) findViewById(R.id.noDateLayout);
		if (Tools.getNetState(this)) {
			loadDate();
		} else {
			TipUtil.ShowNoNet(this, getWindow().getDecorView(),
					getTryAgainListener());
		}
	}

	/**
	 * 通过 WebView 加载绑定页面
	 */
	private void loadDate() {
		String username = Reader.getInstance(this).getUsername();
		// The query is the binding URL constant followed by "username=" and the reader's username.
		String url = URLConstants.getUrl(this)
				+ URLConstants.BOOK_bing_School_Account_URL + "username="+username;
		TipUtil.ShowloadingTip(this, noDateLayout);
		bingSchoolAccountWebView.loadUrl(url);
		bingSchoolAccountWebView.getSettings().setJavaScriptEnabled(true);
		bingSchoolAccountWebView.addJavascriptInterface( new BindAction(this),"bindAction");
		bingSchoolAccountWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A zero content height means nothing was rendered, so the loading tip stays
				// visible in that case.
				if (bingSchoolAccountWebView.getContentHeight() != 0) {
					TipUtil.hideTipLayout(noDateLayout);
				}
			}
		});

	}
	
	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Each retry shows the no-network toast and then calls loadDate.
				Tools.showNoNetToast(BindSchoolAccountActivity.this);
				loadDate();
			}
		};
	}
	
	

	/**
	 * 功能：返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	public void bing(View v) {
		Tools.showToast(this, "绑定成员馆！");
	}
	
	class BindAction{  
        Context mContext;  
        public BindAction(Context context){  
            mContext = context;  
        }  
        
        @JavascriptInterface
        public void showAlert(String msg){  
        	Tools.showTipDialog(mContext, msg);
        }  
    }
}
