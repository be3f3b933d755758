package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for libwebp's Java binding (a native library that can't be had): decodes with
 * Android's own WebP decoder and hands the pixels back as A, R, G, B bytes per pixel.
 */
public class libwebp {

	public static byte[] WebPDecodeARGB(byte[] data, long data_size, int[] width, int[] height) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, (int) data_size);
		if (bitmap == null) {
			return null;
		}
		width[0] = bitmap.getWidth();
		height[0] = bitmap.getHeight();
		int[] pixels = new int[width[0] * height[0]];
		bitmap.getPixels(pixels, 0, width[0], 0, 0, width[0], height[0]);
		java.nio.ByteBuffer argb = java.nio.ByteBuffer.allocate(pixels.length * 4);
		argb.asIntBuffer().put(pixels);
		return argb.array();
	}
}
