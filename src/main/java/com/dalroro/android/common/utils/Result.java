/*
 * Mutable outcome holder. The success flag is set at construction and may change later; code stays
 * 0 and record stays null until their setters are called.
 */
package com.dalroro.android.common.utils;

/**
 * 操作结果：是否成功、返回码与返回记录
 */
public class Result<T> {

	private boolean success;// 是否成功
	private int code;// 返回码
	private T record;// 返回记录

	public Result(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getRecord() {
		return record;
	}

	public void setRecord(T record) {
		this.record = record;
	}
}
