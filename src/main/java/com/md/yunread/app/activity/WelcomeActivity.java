/*
 * Splash screen that, 300 ms after onCreate, opens the guide screen on first launch or the main
 * screen otherwise, then finishes itself. The first-launch flag is read once from AppInfo in
 * onCreate and reused inside the delayed runnable.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.md.yunread.app.R;
import com.md.yunread.app.model.AppInfo;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;

/**
 * 
 *  镜像：splash
 * 
 */
public class WelcomeActivity extends Activity {

	private static final String TAG = "WelcomeActivity";
	
	private boolean isStartGuide;
	
	private String parkurl = null;
	
	// 是否同步成功
	public static int Is_SYNC_SUCCESS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		
		isStartGuide = AppInfo.getInstance(this).isStartGuide();
		if(isStartGuide){//是否是第一次启动
			initAppConfig();
		}else{
			synchDate();
		}

		// The Handler is created on the main thread, so the runnable runs there; finishing removes
		// the splash from the back stack, so pressing back does not return to it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isStartGuide){
					Tools.gotoActivity(WelcomeActivity.this, GuideActivity.class);
				}else{
					Tools.gotoActivity(WelcomeActivity.this, MainActivity.class);
				}
				WelcomeActivity.this.finish();
			}
		}, 300L);
	}
	
	private void synchDate(){
	}
	
	private void initAppConfig() {
		MyLog.i(TAG, "启动服务进行数据库及其他资源的初始化！");
	}
}
