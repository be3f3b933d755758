package com.dalroro.android.common.app;

import android.app.Application;
import android.content.Context;

import com.dalroro.android.common.utils.LogCat;

public class BaseApplication extends Application{

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		PACKAGENAME = getPackageName();
		context=this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PACKAGENAME = getPackageName();
		context=getApplicationContext();
	}
	private static String PACKAGENAME = null;
	private static Context context=null;

	/** Get static Application instance. */
	public static Context getContext() {
		if(context==null){
			context=new BaseApplication().getApplicationContext();
		}
		return context;
	}


	/**
	 * Before the application is attached, falls back to this class's Java package name, which
	 * need not match the application package.
	 */
	public static String getPackage() {
		if(PACKAGENAME==null){
			PACKAGENAME = BaseApplication.class.getPackage().getName();
		}
		LogCat.i("BaseApplication","packageName:"+PACKAGENAME);
		return PACKAGENAME;
	}
}
