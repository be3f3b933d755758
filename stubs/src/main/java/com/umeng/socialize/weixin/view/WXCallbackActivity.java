package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Umeng social SDK's WeChat callback activity (outside code, not on Maven
 * Central). WeChat is not on this machine, so no callback ever arrives: the screen just closes.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Umeng's activity hands the intent to its WeChat handler; this only closes.
		finish();
	}
}
