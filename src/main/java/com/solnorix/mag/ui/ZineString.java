/*
 * Wraps a single text string given at construction, and paint draws nothing.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;

public class ZineString extends ZineFather {
	String str = null;

	public ZineString( String str ){
		this.str = str;
	}

	@Override
	public void paint(Canvas g) {

	}

}
