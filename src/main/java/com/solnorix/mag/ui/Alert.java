/*
 * Paintable element with a byte buffer and an id string; paint draws nothing.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;

public class Alert  extends ZineFather {
	byte[] data = null;
	String cid=null;
	

	public void paint(Canvas g) {

	}
	

}
