/*
 * Builds and resizes bitmaps: a vertical two-colour gradient, decoding from a stream, and scaling
 * by explicit size or to fit a target box. The fit and size helpers compute target dimensions and
 * all hand off to scale, which resizes with a Matrix.
 */
package com.solnorix.Zengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.solnorix.mag.F;

import java.io.InputStream;

/**
 * 
 * 画图，缩放用的类
 *
 */
public class ESSAImage {
    /**
     * 
     * @param w 长度
     * @param h 高度
     * @param startRgbs 起始颜色值
     * @param endRgbs 结束颜色值
     * @return 位图
     */
	public Bitmap getRGB_Image(int w, int h, int startRgbs, int endRgbs) {
		Bitmap img = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(img);

		// Only the RGB bytes are used; alpha is forced to 255 when painting.
		int start_R = (startRgbs >> 16) & 0xFF;
		int start_G = (startRgbs >> 8) & 0xFF;
		int start_B = (startRgbs) & 0xFF;

		int finish_R = (endRgbs >> 16) & 0xFF;
		int finish_G = (endRgbs >> 8) & 0xFF;
		int finish_B = (endRgbs) & 0xFF;
		for (int i = 0; i < h; i++) {
			// Linear interpolation per row with integer division: going from red 0 to 255 over h =
			// 100, row 50 gets 255 * 50 / 100 = 127.
			int R = start_R + (finish_R - start_R) * i / h;
			int G = start_G + (finish_G - start_G) * i / h;
			int B = start_B + (finish_B - start_B) * i / h;
			Paint paint = new Paint();
			paint.setARGB(255, R, G, B);
			canvas.save();
			// 从（0，i）到（w,i）这两点绘制一条直线
			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
			// Each iteration paints one full-width horizontal line, so the bitmap is filled row by
			// row.
			canvas.drawLine(0, i, w, i, paint);
		}
		return img;
	}

	/**
	 * 
	 * @param in 输入流
	 * @return 位图
	 */
	public Bitmap getImage(InputStream in) {
		Bitmap img = null;
		try {
			img = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			img = null;
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * 
	 * @param source 源图
	 * @param tw 目标长
	 * @param th 目标高
	 * @return 压缩后的位图
	 */
	public Bitmap scaleByPropotion(Bitmap source, int tw, int th) {
		Bitmap tempBitmap = null;
		if (source == null) {
			tempBitmap = null;
		} else {
			int ww = 0, hh = 0;
			float bl1, bl2;
			// Aspect ratios are compared as integer percentages, since both sides are int
			// expressions before the float assignment.
			bl1 = tw * 100 / th;
			bl2 = (source.getWidth() * 100) / source.getHeight();
			// Fits inside tw x th while keeping the source's shape. For a 400x200 source into
			// 100x100, the ratios are 200 against 100, so width becomes 100 and height 100 * 200 /
			// 400 = 50.
			if (bl1 > bl2) {
				hh = th;
				ww = hh * source.getWidth() / source.getHeight();
			} else {
				ww = tw;
				hh = ww * source.getHeight() / source.getWidth();

			}
			tempBitmap = this.scale(source, ww, hh);
		}
		return tempBitmap;
	}
	/**
	 * 
	 * @param source 源图
	 * @param oldw 源宽
	 * @param oldh 源高
	 * @param tw 目标宽
	 * @param th 目标高
	 * @return 压缩后的位图
	 */
	public Bitmap scaleByWH(Bitmap source,int oldw,int oldh, int tw, int th) {
		System.out.println(th + "========================99==="+oldh);
		int ww = 0, hh = 0;
		float bl1, bl2;
		bl1 = tw * 100 / th;
		bl2 = (oldw * 100) / oldh;
		// The factor comes from oldw/oldh against the target box but is applied to source's actual
		// size, so source need not have the old dimensions.
		if (bl1 > bl2) {
			hh = source.getHeight() * th / oldh;
			ww = source.getWidth() * th / oldh;
		} else {
			hh = source.getHeight() * tw / oldw;
			ww = source.getWidth() * tw / oldw;

		}
		F.out("ww=" + ww + " hh=" + hh);
		Bitmap tempBitmap = null;
		tempBitmap = this.scale(source, ww, hh);
		return tempBitmap;
	}

	public Bitmap scale(Bitmap source, int w, int h) {
		int beforeWidth = source.getWidth();
		int beforeHeigth = source.getHeight();
		// Float division gives separate x and y factors, so the result is stretched when w and h
		// do not match the source's shape.
		float convertWidth = (float) w / beforeWidth;
		float convertHeigth = (float) h / beforeHeigth;

		Matrix matrix = new Matrix();
		matrix.postScale(convertWidth, convertHeigth);
		return Bitmap.createBitmap(source, 0, 0, beforeWidth, beforeHeigth,
				matrix, true);
	}

	public Bitmap ZoomImage(Bitmap src, int w, int h) {
		return this.scale(src, w, h);
	}
}
