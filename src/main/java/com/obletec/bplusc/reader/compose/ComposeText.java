/*
 * Integer codes for the two layout directions: forward is 1 and backward is 2.
 */
package com.obletec.bplusc.reader.compose;

public class ComposeText {
	/**
	 * 正向排版模式
	 */
	public static final int COMPOSE_FORWARD = 1;

	/**
	 * 逆向排版模式
	 */
	public static final int COMPOSE_BACKWARD = 2;
}
