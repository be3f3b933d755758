/*
 * Checked exception for a missing login token, carrying an error code read through getCode.
 */
package com.obletec.sdk.exception;

/**
 * 未登录(没有令牌)时抛出
 */
public class LoginErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误码
	 */
	private final int code;

	public LoginErrorException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
