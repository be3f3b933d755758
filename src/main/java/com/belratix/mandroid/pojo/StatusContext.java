/*
 * One-way flag: once setTimeOver is called, it stays true for this object.
 */
package com.belratix.mandroid.pojo;

/**
 * 状态行为的状态：超时后必须重新显式进入
 */
public class StatusContext {

	private boolean timeOver;

	public void setTimeOver() {
		timeOver = true;
	}

	public boolean isTimeOver() {
		return timeOver;
	}
}
