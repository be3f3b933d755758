/*
 * Holds a page background bitmap behind a SoftReference, so the VM may clear it under memory
 * pressure. The bitmap is filled by decoding bytes either with BitmapFactory or with libwebp.
 * getBitmap reads it back, rcBitmap releases it, and paint draws nothing.
 */
package com.solnorix.mag.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.google.webp.libwebp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ZinePageImage extends ZineFather {
	private SoftReference<Bitmap> imgReference = null;
	public void setImg(byte[] img){
		ByteArrayInputStream in = null;
		try {		
			Bitmap background = null;
			try{
				in = new ByteArrayInputStream(img);
				
				// decodeStream returns null for data it cannot decode, and the reference then
				// holds null. An exception is only printed and leaves the earlier reference in
				// place.
				background = BitmapFactory.decodeStream(in);
				
				imgReference = new SoftReference<Bitmap>(background);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{in.close();}catch(Exception e){}
			}
		} finally {
			
		}
	}
	public void setwebpToBitmap(byte img[])throws IOException{
		int width[] = new int[1];
		int height[] = new int[1];
		// width and height are one-element arrays that the decoder fills as out-parameters.
		byte byteDecodeRgb[] = libwebp.WebPDecodeARGB(img, img.length, width, height);
		
		int intArray[] = new int[byteDecodeRgb.length/4];
		
		ByteBuffer byteBuffer = ByteBuffer.wrap(byteDecodeRgb);
		// ByteBuffer is big-endian by default, so each group of four A,R,G,B bytes becomes one
		// 0xAARRGGBB int, the colour layout that createBitmap expects for ARGB_8888.
		IntBuffer intBuffer = byteBuffer.asIntBuffer();
		intBuffer.get(intArray);//intArray即为转换出来的int像素点数组
		Bitmap background = Bitmap.createBitmap(intArray, width[0], height[0], Bitmap.Config.ARGB_8888);
		
		imgReference = new SoftReference<Bitmap>(background);
	}
	/**
	 * Returns null when nothing was set, after rcBitmap, or once the collector has cleared the
	 * soft reference.
	 */
	public Bitmap getBitmap(){
		Bitmap bm = null;
		if(imgReference!=null){
			bm = imgReference.get();
		}
		return bm;
	}
	/**
	 * Recycles the bitmap only if it is still reachable and not already recycled, then drops the
	 * reference so later getBitmap calls return null.
	 */
	public void rcBitmap(){
		if(imgReference!=null){
			Bitmap bm = imgReference.get();
			if(bm!=null && !bm.isRecycled()){
				bm.recycle();
				System.gc();
			}
			imgReference.clear();
			imgReference = null;
		}
	}
	@Override
	public void paint(Canvas g) {

	}

}
