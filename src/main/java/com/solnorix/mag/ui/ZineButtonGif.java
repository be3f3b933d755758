/*
 * ZineFather subtype whose paint leaves the canvas untouched.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;

public class ZineButtonGif extends ZineFather {


	public void paint(Canvas g) {

	}
	
}
