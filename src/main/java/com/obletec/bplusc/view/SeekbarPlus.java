/*
 * A SeekBar that swaps in its own thumb once inflated: a "paper_bottom_bar_seek_tip" bitmap scaled
 * to the sizes dip2px gives for 36 and 25, with the previous thumb offset restored afterwards. A
 * static helper replaces any SeekBar's progress drawable while keeping the old drawable's bounds,
 * and on versions before Ice Cream Sandwich it forces the progress to be applied again.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.DisplayUtil;

public class SeekbarPlus extends SeekBar {
    Context mContext;
	
	private static final int THUMB_WIDTH = 36;
	private static final int THUMB_HEIGHT = 25;
	
	public SeekbarPlus(Context context, AttributeSet attrs, int defStyle) {	  
		super(context, attrs, defStyle);
		
		mContext = context;
	}
	
	public SeekbarPlus(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mContext = context;
	}
    
	public SeekbarPlus(Context context) {
	    super(context);
        mContext = context;
	}
	
	private void resetThumb()
	{
		int width = DisplayUtil.dip2px(mContext, THUMB_WIDTH);
	    int height = DisplayUtil.dip2px(mContext, THUMB_HEIGHT);
	    int status_page = ResourceConfig.getDrawableResource("paper_bottom_bar_seek_tip");
	    
        BitmapDrawable thumbImage = getNewDrawable(mContext, status_page, width, height);
        
        // setThumb recomputes the offset from the new drawable, so the old offset is read first
        // and then restored.
        int newThumbOffset = getThumbOffset();
		if (thumbImage != null) {
		    setThumb(thumbImage);
		    setThumbOffset(newThumbOffset);
			invalidate();
		}
	}
	
    /**
     * 设置进度条图片，并保留原来的 bounds
     * 
     * @param seekBar
     * @param id
     */
    public static void setProgressDrawableWithBounds(
            SeekBar seekBar, int id) {
        // 获取原来的Rect
        Rect rect = seekBar.getProgressDrawable().getBounds();
        // 获取图片资源
        Drawable drawable = ResourcesUtil.getDrawable(id);
        // The new drawable arrives with its own bounds, so the rect captured above is applied to
        // it below.
        seekBar.setProgressDrawable(drawable);
        // 设置ImageResource之前的Rect
        drawable = seekBar.getProgressDrawable();
        if (null != drawable)
            drawable.setBounds(rect);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int progress = seekBar.getProgress();
            // Setting the same value again would be ignored, so the progress goes through 0 first
            // to force the bar to apply it to the new drawable.
            seekBar.setProgress(0);
            seekBar.setProgress(progress);
        }
    }
    
    
    public BitmapDrawable getNewDrawable(Context context, int id, int w, int h) {
        Bitmap scale = null;
        // Screens narrower than 480 px pass 2 to the loader and others pass 1. Either way the
        // bitmap is then scaled to exactly w×h with filtering.
        if (BPlusCApp.getScreenWidth() < 480) {
             // create the new Bitmap object
            scale = Bitmap.createScaledBitmap(BitmapUtil.getImgWithResAfterCompress(id, 2, true, true), w, h, true);
        }else{
             // create the new Bitmap object
            scale = Bitmap.createScaledBitmap(BitmapUtil.getImgWithResAfterCompress(id, 1, true, true), w, h, true);
        }
       
        BitmapDrawable result = new BitmapDrawable(context.getResources(), scale);
        // The target density is set from the display metrics so the drawable's size is computed
        // for this screen's density.
        result.setTargetDensity(context.getResources().getDisplayMetrics());
        return result;
    }
    
    @Override
    protected void onFinishInflate() {
        // The thumb is replaced before the superclass finishes inflation.
        resetThumb();
        super.onFinishInflate();
    }
}
