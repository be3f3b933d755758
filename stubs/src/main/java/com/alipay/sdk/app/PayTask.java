package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK's PayTask (billing; the SDK is not served). Nothing is ever paid:
 * payInterceptorWithUrl takes no page, so the caller's WebView loads it as it is. Only a test's own
 * call to setTestResult makes it take the next page and answer with that result.
 */
public class PayTask {

	private static H5PayResultModel testResult;

	public PayTask(Activity activity) {
	}

	/** for tests only: the result the next intercepted page answers with (null: none) */
	public static void setTestResult(H5PayResultModel result) {
		testResult = result;
	}

	/** @return true when the page was taken as a payment and callback will get its result */
	public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
		// Here url is unread; Alipay's SDK takes only its payment urls.
		final H5PayResultModel result = testResult;
		if (result == null) {
			return false;
		}
		testResult = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(result);
			}
		}).start();
		return true;
	}
}
