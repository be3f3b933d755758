/*
 * Generic result holder: an int status code, a message text and a payload of type T, all set and
 * read through accessors, with no checks or defaults.
 */
package com.md.yunread.app.model;

/**
 * 回调返回值: code (200 成功, 4xx 失败), msg 和对象 obj
 */
public class CallbackReturn<T> {
	private int code;
	private String msg;
	private T obj;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}
}
