/*
 * Static helper that resolves colors and default cover images against a main Resources set and an
 * optional remote one. setMainApplicationContext must run first, because each color, cover and
 * drawable lookup returns 0 or null while mMainResources is unset. Colors prefer a same-named
 * entry in the remote resources. Covers are drawn into RGB_565 bitmaps with the book name in bold
 * white text, and the Drawable overloads wrap those bitmaps in a BitmapDrawable tied to the main
 * Resources.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.StringUtil;

public class ResourcesUtil {
	 /**
	  * Package name passed to getIdentifier when a main color's entry name is matched in the
	  * remote resources.
	  */
	 private static String mRemotePackageName = null;

	    /**
	     * Set from the main context; the null checks at the start of each lookup depend on it.
	     */
	    private static Resources mMainResources = null;
	    /**
	     * Non-null only after setRemoteApplicationContext received a non-null context, and only
	     * then can remote colors override main ones.
	     */
	    private static Resources mRemoteResources = null;
	
	private static Context mMainContext = null;
    private static Context mRemoteContext = null;
    

    /**
     * 获取color值，远程资源中有同名color时优先使用远程资源
     * return: 返回colorId对应的color值
     */
    public static int getColor(int colorId){
        int ret = 0;

        if (mRemoteResources != null && mMainResources != null){
            // The entry name is read from the main package before matching it remotely.
            String mColorTypeName = mMainResources.getResourceEntryName(colorId);
            // getIdentifier returns 0 when no remote color has that entry name, so a color named
            // title_bg in main but absent remotely falls back to the main value.
            int mColorRemoteId = mRemoteResources.getIdentifier(mColorTypeName, "color", mRemotePackageName);

            if (mColorRemoteId == 0){
                ret = mMainResources.getColor(colorId);
            }
            else{
                ret = mRemoteResources.getColor(mColorRemoteId);
            }
        }
        else if (mMainResources != null){
            ret = mMainResources.getColor(colorId);
	    }
	   

        // Returns 0 when the main Resources set is not available.
        return ret;
    }
    
    /**
     * 获取缺省封面合成图片
     * 参数: defBkBmpId->封面背景图id，bookName->绘制在封面上的图书名称
     * return: 返回缺省封面的Bitmap
     */
    public static Bitmap getCoverBitmap(int defBkBmpId, String bookName){
    	Bitmap ret = null;

        if (mMainResources == null){
            return ret;
        }

        Bitmap defBkBmp = null;
        Bitmap tmpBmp = null;
        int sampleSize=0;
        // Screens narrower than 480 px decode the background at half size: width 320 gives
        // sampleSize 2, width 720 gives 1.
        if (BPlusCApp.getScreenWidth() < 480) {
            sampleSize = 2;
        }else
            sampleSize = 1;
        defBkBmp = BitmapUtil.getImgWithResAfterCompress(defBkBmpId, sampleSize, true, true);
        if(defBkBmp != null){
            // The copy is made mutable because a Canvas can only draw into a mutable bitmap.
            tmpBmp = defBkBmp.copy(Bitmap.Config.RGB_565, true);
        }
        else{
            // Plain decode of the same resource, used when the compressed decode yields null.
            tmpBmp = BitmapFactory.decodeResource( mMainResources, defBkBmpId).copy(Bitmap.Config.RGB_565, true);
        }

        if (!StringUtil.isNullOrEmpty(bookName)){
            int tmpWidth = tmpBmp.getWidth();
             int tmpHeight = tmpBmp.getHeight();

            Canvas canvas = new Canvas(tmpBmp);
            if (null != canvas) {
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setFilterBitmap(true);
                Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG); 
                mRectPaint.setTextSize(22);
                mRectPaint.setTypeface(Typeface.DEFAULT_BOLD);
                mRectPaint.setColor(Color.WHITE); 
               // The name starts at one twentieth of the width with its baseline at one eighth of
               // the height; for a 180x240 bitmap that is (9, 30).
               canvas.drawText(bookName, tmpWidth/20f, tmpHeight/8f, mRectPaint);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
            }
        }

        ret = tmpBmp;

        return ret;
    }
    
    /**
     * 获取缺省封面合成图片
     * 参数: bookName->绘制在封面上的图书名称
     * return: 返回缺省封面的Bitmap
     */
    public static Bitmap getCoverBitmap(String bookName){
    	Bitmap ret = null;

        if (mMainResources == null){
        	return ret;
        }

        Bitmap defBkBmp = null;
        // With this fixed size the name position computed below is always (9, 30).
        int bmpWidth   = 180;
        int bmpHeight  = 240;

        defBkBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
        
        Canvas canvas = new Canvas(defBkBmp);
        if (null != canvas) {
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // The whole bitmap is filled with one opaque color first, so a null or empty name
            // still yields a plain colored cover.
            canvas.drawColor(0xff12bfc2);

            if (!StringUtil.isNullOrEmpty(bookName)){

                Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG); 
                mRectPaint.setTextSize(22);
                mRectPaint.setTypeface(Typeface.DEFAULT_BOLD);
                mRectPaint.setColor(Color.WHITE); 
                           
                canvas.drawText(bookName, bmpWidth/20f, bmpHeight/8f, mRectPaint);
            }
        
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }

        ret = defBkBmp;

        return ret;
    }

    /**
     * 获取defBkBmpId对应的Drawable
     *
     * return: 返回对应的Drawable，未找到时返回null
     */
    public static Drawable getDrawable(int defBkBmpId) {
        Drawable ret = null;

         	// The lookup goes through mMainResources, so the check requires it to be set.
         	if (mMainResources != null) {
			try {
				// A missing id raises NotFoundException, which is turned into a null result.
				ret = mMainResources.getDrawable(defBkBmpId);
			} catch (Resources.NotFoundException e) {
				ret = null;
			}
        	     }
        
        return ret;
    }    

    /**
     * 获取带图书名称的缺省封面Drawable
     * 参数：defBkBmpId->drawable的id
     * bookName->封面上的图书名称
     *
     * return: 返回缺省封面的Drawable
     */
    public static Drawable getDrawable(int defBkBmpId, String bookName) {
        Drawable ret = null;

        if (mMainResources == null){
        	return ret;
        }

        // Goes through the decoded-background path, so the screen-width sampling above applies to
        // this drawable too.
        Bitmap tmpBmp = getCoverBitmap(defBkBmpId, bookName);

        ret = new BitmapDrawable(mMainResources, tmpBmp);
        
        return ret;
    }

    
    /**
     * 获取纯色背景、带图书名称的缺省封面Drawable
     * 参数：bookName->封面上的图书名称
     *
     * return: 返回缺省封面的Drawable
     */
    public static Drawable getDrawable(String bookName) {
        Drawable ret = null;

        if (mMainResources == null){
        	return ret;
        }

        Bitmap tmpBmp = getCoverBitmap(bookName);

        ret = new BitmapDrawable(mMainResources, tmpBmp);
        
        return ret;
    }
    /**
     * 获取主Context
     * 
     * @return Context
     */
    public static Context getMainApplicationContext(){
        return mMainContext;
    }

    /**
     * 设置主Context
     */
    public static void setMainApplicationContext(Context context){
    	 mMainContext = context;

        // A null context clears mMainContext but keeps any previously loaded mMainResources,
        // unlike the remote setter, which clears its Resources.
        if (mMainContext != null){
            mMainResources = mMainContext.getResources();
        }
    }
    
    /**
     * 设置远程Context
     */
    public static void setRemoteApplicationContext(Context context){
    	 mRemoteContext = context;

        if (mRemoteContext != null){
            mRemoteResources = mRemoteContext.getResources();
        }
        else{
            // With the remote Resources cleared, getColor returns main colors only.
            mRemoteResources = null;
        }
    }
    
}
