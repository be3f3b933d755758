/*
 * Image element holding a position, size buffers and display flags; setImg, paint and the key
 * handlers are empty, so only the x and y setters and getters act.
 */
package com.solnorix.mag.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ZineImage extends ZineFather{
	public ZineImage() {
		super();

	}
	int x;
	int y;
	int imageWidth;
	int imageHeight;

	Bitmap imgSmall = null;

	private Bitmap img = null;

	public Bitmap getImg() {
		return img;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}  

	public void setImg(byte[] iArr) {
	}	 	


	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void paint(Canvas g) {
	}  

	int transparency = 180;

	public void keyPressed(int keyCode) {

	}

	public void keyReleased(int keyCode) {
	}
 
	int sAX;
	int sAY;

	boolean isRight = false;
	boolean isLeft = false;
	boolean isDown = false;
	boolean isUp = false;
	boolean isDrawSmallImg = false; 

	String strTmp = "";

	/**
	 * Decodes two bytes big-endian with no byte swap, unlike Zine.getInt2: {0x01, 0x02} gives 258.
	 */
	public int getInt2(byte[] data) {
		int i = 0;
		int tmp = 0;
		for (int j = 0; j < 2; j++) {
			i = i << 8;
			tmp = data[j] & 0xff;
			i = i | tmp;
		}
		return i;
	}

	byte[] width = new byte[2];
	byte[] height = new byte[2];
	long imgMemorry = 0L;

}
