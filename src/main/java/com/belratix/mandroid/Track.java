/*
 * Reports debug mode. Boolean.getBoolean is true only when the property text equals "true",
 * ignoring case.
 */
package com.belratix.mandroid;

/**
 * 统计SDK入口；调试模式由系统属性 belratix.debug=true 打开
 */
public class Track {

	public static boolean isDebugMode() {
		return Boolean.getBoolean("belratix.debug");
	}
}
