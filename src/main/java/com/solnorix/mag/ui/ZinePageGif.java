/*
 * Page background-GIF element with no state, whose paint override draws nothing.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;

public class ZinePageGif extends ZineFather {
	/**
	 * 页背景Gif
	 */
	public ZinePageGif(){
		super();
	}

	@Override
	public void paint(Canvas g) {

	}

}
