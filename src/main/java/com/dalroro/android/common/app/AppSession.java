/*
 * Keeps one process-wide AppSession that opens a private SharedPreferences file, named "session"
 * until setSessionName switches it, and holds an app id, serial and configuration id in memory.
 * getInstance creates the instance once under a lock; later calls only replace the static context.
 */
package com.dalroro.android.common.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 记录SESSION_NAME的基类<br/>
 * 用来保存一些常用的配置信息<br/>
 */
public class AppSession {

	private static AppSession session = null;
	private static Object lock = new Object();  
	public static final String SESSION_NAME = "session";
	private SharedPreferences sp;
	private long confId;
	private String appid;
	private String appSn;
	private static Context CONTEXT; 

	private AppSession(Context context){ 
		CONTEXT = context;
		sp = CONTEXT.getSharedPreferences(SESSION_NAME, Context.MODE_PRIVATE);
	}
	public static AppSession getInstance(Context context) {  
		if (session == null) {  
			synchronized (lock) {  
				if (session == null) {  
					session = new AppSession(context);  
				}  
			}  
		}
		// Runs on every call, so setSessionName opens its file from the most recently passed
		// context, not the one used at creation.
		CONTEXT=context;
		return session;
	}


	/**
	 * 设置session name
	 * @param sessionName
	 */
	public void setSessionName(String sessionName){
		// Empty or null names are ignored and the current preferences file stays in use.
		if(!TextUtils.isEmpty(sessionName) && CONTEXT!=null){
			sp=CONTEXT.getSharedPreferences(sessionName, Context.MODE_PRIVATE);
		}
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getAppSn() {
		return appSn;
	}
	public void setAppSn(String appSn) {
		this.appSn = appSn;
	}
	public long getConfId() {
		return confId;
	}
	public void setConfId(long confId) {
		this.confId = confId;
	}
}
