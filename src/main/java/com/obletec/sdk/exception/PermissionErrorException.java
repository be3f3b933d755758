/*
 * Checked exception for a missing required permission, with an error code that getCode returns.
 */
package com.obletec.sdk.exception;

/**
 * 缺少必需权限时抛出
 */
public class PermissionErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误码
	 */
	private final int code;

	public PermissionErrorException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
