/*
 * Page background-colour element whose paint override draws nothing.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;

public class ZinePageColor extends ZineFather {
	/**
	 * 页背景色
	 */
	public ZinePageColor(){
		super();
	}

	@Override
	public void paint(Canvas g) {

	}

}
