/*
 * One step of a logistics trace: a status text and its time, both kept as plain strings.
 */
package com.md.yunread.app.model;

/**
 * 物流信息中的一条: 状态和时间
 */
public class Logisinfo {
	private String status;
	private String time;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
