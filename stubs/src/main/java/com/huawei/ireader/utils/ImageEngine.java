package com.huawei.ireader.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Stand-in for the host's image helper (outside code that can't be had): drawables from
 * resources, scaling, and bitmaps decoded from assets.
 */
public class ImageEngine {

	public static Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	/** Draws the drawable at w x h into a new bitmap; null stays null. */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/** Decodes an asset; null when it is missing or no image. */
	public static Bitmap initMap(Context context, String assetName) {
		try (InputStream is = context.getAssets().open(assetName)) {
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			return null;
		}
	}
}
