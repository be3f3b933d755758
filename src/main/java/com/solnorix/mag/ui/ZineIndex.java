/*
 * Element holding previous, current and next page numbers, all starting at 0; paint draws nothing.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;

public class ZineIndex extends ZineFather {
	public int iPrevPage = 0;
	public int iNoncePage = 0;
	public int iNextPage = 0;

	public void paint(Canvas g) {
		
	}


}
