/*
 * Checked exception for data-access failures, built with a message and its cause.
 */
package com.dalroro.android.common.dao;

/**
 * 数据访问异常
 */
public class DaoException extends Exception {

	private static final long serialVersionUID = 1L;

	public DaoException(String message, Throwable cause) {
		super(message, cause);
	}
}
