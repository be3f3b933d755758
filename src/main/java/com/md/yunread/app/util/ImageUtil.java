/*
 * Static Bitmap helpers: decode a file, write a PNG into the app's image folder, and crop and mask
 * an image into a circle or a rounded rectangle. The rounding helpers draw into a new ARGB_8888
 * bitmap and leave the input bitmap untouched.
 */
package com.md.yunread.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具: read and save images in Tools.getImageSavePhonePath, round them for the head image.
 */
public class ImageUtil {

	public static Bitmap getBitmapBySdCard(Context context, String path) {
		// Returns null when the file is missing or cannot be decoded as an image.
		return BitmapFactory.decodeFile(path);
	}

	/** 保存到 Tools.getImageSavePhonePath(context) 下的 name */
	public static boolean saveBitmapToSDCard(Context context, Bitmap bitmap, String name) {
		File dir = new File(Tools.getImageSavePhonePath(context));
		// Creates the folder if needed; an existing file with the same name is overwritten.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			// Returns the result of compress; any I/O error is logged and reported as false.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			MyLog.e("ImageUtil", "saveBitmapToSDCard " + e);
			return false;
		}
	}

	/** 圆形图片, 取中间的正方形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Example: a 300x200 image gives size 200, left 50 and top 0, so the middle 200x200 square
		// is kept and rounded with radius 100, which makes a full circle.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
		Bitmap square = Bitmap.createBitmap(bitmap, left, top, size, size);
		return toRoundCorner(square, size / 2);
	}

	/** 圆角图片 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded shape was drawn, which leaves
		// the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
