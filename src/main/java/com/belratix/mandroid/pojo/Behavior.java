/*
 * A tracked user action keyed by tag#flag. The start time is taken when the object is built; the
 * end time and info map are filled in before sending.
 */
package com.belratix.mandroid.pojo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户行为：由事件标签和事件标记确定，记录开始、结束时间和附加信息
 */
public class Behavior {

	private final String behkey;
	private final long startTime = System.currentTimeMillis();
	/**
	 * Stays 0 until setEndTime is called.
	 */
	private long endTime;
	private Map<String, String> infos = new LinkedHashMap<String, String>();

	public Behavior(String eventTag, String eventFlag) {
		this.behkey = computeKey(eventTag, eventFlag);
	}

	/**
	 * 行为键：事件标签#事件标记
	 */
	public static String computeKey(String eventTag, String eventFlag) {
		// For example, tag "page" and flag "home" give "page#home"; a null part becomes the text
		// "null".
		return eventTag + "#" + eventFlag;
	}

	public String getBehkey() {
		return behkey;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Map<String, String> getInfos() {
		return infos;
	}

	public void setInfos(Map<String, String> infos) {
		this.infos = infos;
	}
}
