/*
 * Decodes images from a file path, an app resource or a URL into Bitmaps shrunk by an
 * inSampleSize. computeSampleSize turns an image's bounds into a sample size through
 * computeInitialSampleSize. It rounds to a power of two up to 8 and to a multiple of 8 above. The
 * three compress methods use it with a 128*128 pixel budget, unless isSupportGifu makes them take
 * the caller's size as given. The getImage overloads instead average the width and height ratios
 * to a target size. Each method that computes a size first decodes bounds only, then decodes again
 * with inJustDecodeBounds cleared.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片处理工具类，该类可用来处理图片
 * 
 */
public class BitmapUtil {

	/**
	 * 根据给出的参数，计算最合适的 SampleSize
	 * 
	 * @param options
	 * @param minSideLength
	 *            此边的取值不能比要处理的图片尺寸小
	 * @param maxNumOfPixels
	 *            像素总数
	 * @return 合适的 SampleSize
	 */
	public static int computeInitialSampleSize(final BitmapFactory.Options options,
			final int minSideLength, final int maxNumOfPixels) {
		// 根据提供的参数调整出合适的图片倍率
		final double w = options.outWidth;
		final double h = options.outHeight;
		// lowerBound is the smallest factor that brings w*h within maxNumOfPixels, and -1 means no
		// pixel limit. For a 1024×768 image and 128*128 pixels, this is 786432/16384 = 48, sqrt
		// 6.93, ceil 7.
		final int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w
				* h / maxNumOfPixels));

		// upperBound is the largest factor that keeps both sides at least minSideLength; -1 sets
		// it to 128.
		final int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With only a pixel limit, lowerBound is used, such as 7 in the 1024×768 case. With a side
		// limit, upperBound is returned, even when a pixel limit is also set and the bounds
		// overlap.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 计算合适的 SampleSize
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return 倍率
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		// Sizes up to 8 round up to the next power of two: 7 becomes 8, 3 becomes 4, and anything
		// at or below 1 stays 1. Larger sizes round up to a multiple of 8: 9 becomes 16 and 20
		// becomes 24.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}
	
	/**
	 * @param pathName
	 * @param targetWidth
	 * @param targetHeight
	 * @return
	 */
	public static Bitmap getImage(String pathName, int targetWidth, int targetHeight)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // RGB_565 stores two bytes per pixel, half of ARGB_8888, at the cost of the alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        // 设置成了true,不占用内存，只获取bitmap宽高
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;

        int width = opts.outWidth;
        int height = opts.outHeight;

        // 取宽、高缩放比例的平均值作为倍率
        int rate = ((width / targetWidth) + (height / targetHeight)) >> 1;
        // The rate averages the integer width and height ratios by shifting right once. For
        // example, a 1200×900 image with target 400×300 gives (3+3)>>1 = 3. A target width or
        // height of 0 throws ArithmeticException. Rates at or under 1 become 1, or 2 on screens
        // narrower than 480 pixels.
        if (rate <= 1)
        {
            rate = 1;

            if (BPlusCApp.getScreenWidth() < 480)
            {
                rate = 2;
            }
        }
        opts.inSampleSize = rate;
        
        return BitmapFactory.decodeFile(pathName, opts);
    }
	
	/**
	 * @param pathName
	 * @param targetWidth
	 * @param targetHeight
	 * @param sampleSize 传递的倍率
	 * @return
	 */
	public static Bitmap getImage(String pathName, int targetWidth, int targetHeight, int sampleSize)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        // 设置成了true,不占用内存，只获取bitmap宽高
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;

        int width = opts.outWidth;
        int height = opts.outHeight;

        // 取宽、高缩放比例的平均值作为倍率
        int rate = ((width / targetWidth) + (height / targetHeight)) >> 1;
        // The larger of the computed rate and the caller's sampleSize is used, so rate 2 with
        // sampleSize 4 gives 4. Only when both are at or under 1 is the image decoded at full
        // size.
        if (rate <= 1 && sampleSize <= 1)
        {
            opts.inSampleSize = 1;
        }
        else
        {
            opts.inSampleSize = rate > sampleSize ? rate : sampleSize;
        }
        
        return BitmapFactory.decodeFile(pathName, opts);
    }

	
	/**
	 * Decodes a file at reduced size and returns null if decoding throws. With isSupportGifu,
	 * reqSampleSize is used as given. Otherwise the size is the larger of reqSampleSize and the
	 * size that keeps the image near 128*128 pixels.
	 */
	public static Bitmap getImgWithPathAfterCompress(String pathName, int reqSampleSize, boolean isSupportGifu, boolean isRGB565)
	{
		 Bitmap bitmap = null;
		 try
		 {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			// Without isRGB565, the decoder's default config is kept.
			if(isRGB565)
			{
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			
			if(isSupportGifu)
			{
				options.inSampleSize = reqSampleSize;
			}
			else
			{
		        // A bounds pass runs first, so outWidth and outHeight come from the file and the
		        // computed size is based on its real dimensions.
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(pathName, options);
		        options.inJustDecodeBounds = false;
		        // A 1024×768 file gives 8 here: the initial size 7 rounds up to the next power of
		        // two.
		        int targetSize = computeSampleSize(options, -1, 128*128);
	            if (targetSize <= 1 && reqSampleSize <= 1)
	            {
	                options.inSampleSize = 1;
	            }
	            else
	            {
	            	options.inSampleSize = targetSize > reqSampleSize ? targetSize : reqSampleSize;
	            }
			}
		 
               // decodeFile returns null for a missing or undecodable file rather than throwing,
               // so the caller gets null in that case too.
               bitmap = BitmapFactory.decodeFile(pathName, options);
		 }
		 catch (Exception e)
		 {
		     NLog.e("xr", "[BitmapUtil] getImgWithPathAfterCompress Exception = " + e.toString());
	     }
   		 return bitmap;
	}
	
	/**
	 * Applies the same sizing rule as getImgWithPathAfterCompress to a raw resource opened through
	 * the application context. The stream is closed in finally, and null comes back on any
	 * exception.
	 */
	public static Bitmap getImgWithResAfterCompress(int resId, int reqSampleSize, boolean isSupportGifu, boolean isRGB565)
	{
        Bitmap bm = null; 
        InputStream is = null;  
        try{
	        	       
	       BitmapFactory.Options opt = new BitmapFactory.Options();
	       opt.inPurgeable = true;
	       opt.inInputShareable = true;
	       if(isRGB565)
		   {
			   opt.inPreferredConfig = Bitmap.Config.RGB_565;
		   }
           Context myContext = BPlusCApp.getAppContext();
           is = myContext.getResources().openRawResource(resId);
           
           if(isSupportGifu)
           {
        	   opt.inSampleSize = reqSampleSize;
           }
           else
           {
               // A bounds pass runs first on a second stream of the resource, so the size comes
               // from the image's real dimensions.
               opt.inJustDecodeBounds = true;
               // A second stream is opened because the bounds pass consumes what it reads, which
               // leaves the stream in at its start for the full decode.
               InputStream bounds = myContext.getResources().openRawResource(resId);
               BitmapFactory.decodeStream(bounds, null, opt);
               bounds.close();
               opt.inJustDecodeBounds = false;
               int targetSize = computeSampleSize(opt, -1, 128*128);
               if (targetSize <= 1 && reqSampleSize <= 1)
               {
                   opt.inSampleSize = 1;
               }
               else
               {
                   opt.inSampleSize = targetSize > reqSampleSize ? targetSize : reqSampleSize;
               }
           }
           
           bm = BitmapFactory.decodeStream(is, null, opt);

        }catch(Exception e){
        	 bm = null;
			 NLog.e("xr", "[BitmapUtil] getImgWithResAfterCompress Exception = " + e.toString());
       }finally{
    	   if(is != null)
    	   {
    		   try {
				  is.close();
			   } catch (IOException e) {
				  e.printStackTrace();
			   }
    	   }
       }
       return bm;
	}
	
	/**
	 * Applies the same sizing rule to an image read over an HTTP connection opened on the calling
	 * thread. The call blocks until the reply is read, and any failure, a malformed URL included,
	 * returns null.
	 */
	public static Bitmap getImgWithUrlAfterCompress(String url, int reqSampleSize, boolean isSupportGifu, boolean isRGB565)
	{
         Bitmap bm = null; 
         InputStream is = null;  
         try{
         	       
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            if(isRGB565)
 		    {
 			   opt.inPreferredConfig = Bitmap.Config.RGB_565;
 		    }
            URL iconUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) iconUrl.openConnection();
            is = conn.getInputStream();
            
            if(isSupportGifu)
            {
         	   opt.inSampleSize = reqSampleSize;
            }
            else
            {
                // A bounds pass runs first on the buffered reply, which is then rewound for the
                // real decode, so the size comes from the image's real dimensions.
                is = new BufferedInputStream(is);
                // A mark limit of Integer.MAX_VALUE lets the buffer keep everything the bounds
                // pass reads, so reset can return to the first byte.
                is.mark(Integer.MAX_VALUE);
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opt);
                opt.inJustDecodeBounds = false;
                is.reset();
                int targetSize = computeSampleSize(opt, -1, 128*128);
                if (targetSize <= 1 && reqSampleSize <= 1)
                {
                    opt.inSampleSize = 1;
                }
                else
                {
                    opt.inSampleSize = targetSize > reqSampleSize ? targetSize : reqSampleSize;
                }
            }
            
            bm = BitmapFactory.decodeStream(is, null, opt);

         }catch(Exception e){
        	 bm = null;
        	 NLog.e("xr", "[BitmapUtil] getImgWithUrlAfterCompress Exception = " + e.toString());
        }finally{
        	// When the reply was wrapped, this closes the buffered stream, which also closes the
        	// connection stream beneath it.
        	if(is != null)
        	{
        		try {
             	   is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    	return bm;
	}

}
