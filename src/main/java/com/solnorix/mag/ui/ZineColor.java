/*
 * Colour element keeping three channel values and their packed RGB int; paint draws nothing.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;

public class ZineColor extends ZineFather {
	int colorR;
	int colorG;
	int colorB;
	int color;//颜色的RGB

	public ZineColor(int aRed, int aGreen, int aBlue) {

		if (aRed > 255) {
			aRed = 255;
		}
		if (aGreen > 255) {
			aGreen = 255;
		}
		if (aBlue > 255) {
			aBlue = 255;
		}

		colorR = aRed;
		colorG = aGreen;
		colorB = aBlue;
		// Example: (255, 128, 0) packs to 0xFF8000; only the upper bound of 255 is clamped before
		// packing.
		color = ((aRed << 16) | (aGreen << 8) | (aBlue));


	}

	public int getColorR() {
		return colorR;
	}

	public int getColorG() {
		return colorG;
	}

	public int getColorB() {
		return colorB;
	}

	public int getColor() {
		return color;
	}

	public void paint(Canvas g) {

	}


}
