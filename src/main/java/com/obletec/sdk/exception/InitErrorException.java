/*
 * Checked exception for a missing SDK initialisation, with an error code returned by getCode.
 */
package com.obletec.sdk.exception;

/**
 * SDK未初始化(缺少客户端参数)时抛出
 */
public class InitErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误码
	 */
	private final int code;

	public InitErrorException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
