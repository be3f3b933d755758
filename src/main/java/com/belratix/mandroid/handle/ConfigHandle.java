/*
 * Lazily created singleton that looks each key up in JVM system properties on every call. Nothing
 * is cached, so a changed property takes effect at once.
 */
package com.belratix.mandroid.handle;

import android.content.Context;

import com.belratix.mandroid.TObject;

/**
 * SDK配置：键KEY的值取自系统属性 belratix.KEY，如 EXP_TM（会话过期毫秒数）、SEND_URL（统计数据接收地址）
 */
public class ConfigHandle extends TObject {

	private static ConfigHandle instance;

	/**
	 * The context is ignored, so callers may pass null, as BehSendThread does.
	 */
	public static synchronized ConfigHandle getInstance(Context ctx) {
		if (instance == null) {
			instance = new ConfigHandle();
		}
		return instance;
	}

	/**
	 * @return 配置值，未配置时为null
	 */
	public String getCfgByKey(String key) {
		return System.getProperty("belratix." + key);
	}
}
