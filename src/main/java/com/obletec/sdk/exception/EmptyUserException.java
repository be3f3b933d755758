/*
 * Checked exception for empty user information, carrying an error code returned by getCode.
 */
package com.obletec.sdk.exception;

/**
 * 用户信息为空时抛出
 */
public class EmptyUserException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误码
	 */
	private final int code;

	public EmptyUserException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
