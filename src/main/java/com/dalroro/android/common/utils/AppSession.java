/*
 * Process-wide holder for five string values that other code sets and reads through plain
 * accessors. getInstance lazily builds the single instance with double-checked locking on a static
 * lock object. Every value starts as null and stays null until its setter is called.
 */
package com.dalroro.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSession {

	private static AppSession mSession;
	private static Object lock = new Object();
	private static Context mContext;
	private SharedPreferences sp;

	private String appId;
	private String appSn;
	private String meetId;
	private String xuid;
	private String packageName;

	private AppSession(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call's context is used to build the instance. Every call, including later
	 * ones, overwrites the static mContext with the context passed in.
	 */
	public static AppSession getInstance(Context context) {
		if (mSession == null) {
			synchronized (lock) {
				if (mSession == null)
					mSession = new AppSession(context);

			}
		}
		mContext = context;
		return mSession;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSn() {
		return appSn;
	}

	public void setAppSn(String appSn) {
		this.appSn = appSn;
	}

	public String getMeetId() {
		return meetId;
	}

	public void setMeetId(String meetId) {
		this.meetId = meetId;
	}

	public String getXuid() {
		return xuid;
	}

	public void setXuid(String xuid) {
		this.xuid = xuid;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
