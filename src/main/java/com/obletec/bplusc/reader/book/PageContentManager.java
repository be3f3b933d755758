/*
 * Draws reader pages onto a Canvas. Covers are scaled and letterboxed on black; other pages get
 * the background color and optional bitmap, the page content, the chapter title and the LayoutView
 * annotations, and the footer is painted by a separate call. setLayoutScale supplies the page
 * size, setIsMebAndOnline the panel and paints that drawing needs, and setPageStyle the colors and
 * background bitmap. The newest constructed instance is published through getInstance until its
 * clear runs.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.compose.CoverPageInfo;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.BitmapUtil;
import com.neusoft.html.LayoutView;
import com.neusoft.html.elements.support.attributes.PageType;
import com.neusoft.html.layout.nodes.MebPageEntry;

public class PageContentManager {

	private Context mContext;
	private FooterArea mFooter = null;
	private Rect mOriginalRect = null;
	private Rect mDestRect = null;
	private Bitmap mBackgroundBmp;
	private int mBackgroundColor;
	private LayoutView mReadPanel;
	private Paint mTitlePaint;
	private Paint mPercentPaint;
	private Point mTitlePos;
	/**
	 * Static and shared by all instances: drawPage sets it and drawFooter reads it, so the footer
	 * follows whichever page was drawn last.
	 */
	private static boolean isCoverPage = false;

	/**
	 * Each constructor overwrites this; clear resets it only when it still points at the instance
	 * being cleared, so clearing an older instance leaves a newer one published.
	 */
	private static PageContentManager INSTANCE = null;

	public PageContentManager(Context context) {
		super();
		mContext = context;
		mFooter = new Footer(context);
		mOriginalRect = new Rect();
		mDestRect = new Rect();
		
		if (INSTANCE != this) {
			INSTANCE = null;
		}
		INSTANCE = this;
	}

	/**
	 * Also recycles the background bitmap handed in through setPageStyle; drawFooter afterwards
	 * does nothing because mFooter is null.
	 */
	public void clear() {
		mFooter.clear();
		mFooter = null;
		mOriginalRect = null;
		mDestRect = null;
		mReadPanel = null;
		mTitlePaint = null;
		mPercentPaint = null;
		mTitlePos = null;
		mContext = null;

		if (mBackgroundBmp != null && !mBackgroundBmp.isRecycled()) {
			mBackgroundBmp.recycle();
		}
		mBackgroundBmp = null;
		
		if (mBookNoteIcon != null && !mBookNoteIcon.isRecycled()) {
			mBookNoteIcon.recycle();
		}
		mBookNoteIcon = null;

		if (INSTANCE == this) {
			INSTANCE = null;
		}
	}

	public static PageContentManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns null for an empty cover path, when decoding yields no bitmap, or on
	 * OutOfMemoryError. The bounds-only decode fills outWidth and outHeight. The scale is the
	 * smaller of the page/image height and width ratios, capped at 1, and inSampleSize is its
	 * truncated reciprocal. A 1440x1920 image on a 720x1280 page gives ratios 0.667 and 0.5, so
	 * inSampleSize is 2.
	 */
	public CoverPageInfo createCoverPageInfo(String coverPath,
			String firstChapterPath) {
		// 获取封面页的Pageinfo信息
		if (coverPath == null || coverPath.length() <= 0) {
			return null;
		}

		// 获取封面图片
		CoverPageInfo coverPageInfo = new CoverPageInfo(coverPath);
		if (firstChapterPath == null || firstChapterPath.length() <= 0) {
			coverPageInfo.setHasNextChapter(false);
		} else {
			coverPageInfo.setHasNextChapter(true);
		}

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(coverPath, opts);

		int nImgWidth = opts.outWidth;
		int nImgHeight = opts.outHeight;

		// 计算比例
		float fRadioHgtWth = mGloableHeight * 1.0f / (float) nImgHeight;
		float fRadioWidthWth = mGloableWidth * 1.0f / (float) nImgWidth;
		float fRadio = 0.0f;
		if (fRadioHgtWth < fRadioWidthWth) {
			fRadio = fRadioHgtWth;
		} else {
			fRadio = fRadioWidthWth;
		}
		if (fRadio > 1.0f) {
			fRadio = 1.0f;
		}

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = (int) (1.0f / fRadio);
		try {
			bitmap = BitmapFactory.decodeFile(coverPath, opts);
			coverPageInfo.setCoverBitmap(bitmap);
		} catch (OutOfMemoryError e) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}

		if (bitmap == null) {
			return null;
		}

		return coverPageInfo;
	}
	
	/**
	 * The color is filled first so it shows when no bitmap is set; the bitmap is stretched from
	 * its full size onto the page rectangle from setLayoutScale.
	 */
	public synchronized void drawBackground(Canvas canvas) {
	    canvas.drawColor(mBackgroundColor);
	    
	    if(mBackgroundBmp == null || mOriginalRect == null || mDestRect == null) {
	        return;
	    }
        
        canvas.drawBitmap(mBackgroundBmp, mOriginalRect, mDestRect, null);
	}
	
	public void drawBookAnnotations(Canvas canvas, MebPageEntry pageEnry) {
		mReadPanel.drawBookAnnotations(canvas, pageEnry, false);
	}

	/**
	 * The cached bitmap in coverPageInfo is reused, and the file is decoded again only when that
	 * bitmap is missing or recycled. Ratios come from the file's full size, and bWidthFit is true
	 * when the width ratio is the smaller or equal one.
	 */
	public void drawBookCover(Canvas canvas, CoverPageInfo coverPageInfo) {
		// 获取封面图片
		Bitmap bitmap = null;
		String coverPath = coverPageInfo.getCoverPath();
		if (coverPath != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(coverPath, opts);

			boolean bWidthFit = false;
			int nImgWidth = opts.outWidth;
			int nImgHeight = opts.outHeight;

			// 计算比例
			float fRadioHgtWth = mGloableHeight * 1.0f / (float) nImgHeight;
			float fRadioWidthWth = mGloableWidth * 1.0f / (float) nImgWidth;
			float fRadio = 0.0f;
			if (fRadioHgtWth < fRadioWidthWth) {
				fRadio = fRadioHgtWth;
			} else {
				fRadio = fRadioWidthWth;
				bWidthFit = true;
			}
			if (fRadio > 1.0f) {
				fRadio = 1.0f;
			}

			opts.inJustDecodeBounds = false;
			opts.inSampleSize = (int) (1.0f / fRadio);

			bitmap = coverPageInfo.getCoverBitmap();
			if (bitmap == null || bitmap.isRecycled()) {
				try {
					bitmap = BitmapFactory.decodeFile(coverPath, opts);
					coverPageInfo.setCoverBitmap(bitmap);
				} catch (OutOfMemoryError e) {
					bitmap = null;
				}
			}

			canvas.drawColor(Color.BLACK);

			if (bitmap != null && !bitmap.isRecycled()) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();

				Rect rt = new Rect();
				int l, r, t, b;
				// Width fit spans the page width and centers vertically. A 720x960 bitmap on a
				// 720x1280 page gets height 720*960/720 = 960, top (1280-960)/2 = 160 and bottom
				// 1120. Height fit mirrors this horizontally.
				if (bWidthFit) {
					l = 0;
					r = (int) mGloableWidth;
					int nPageHeight = (int) mGloableWidth * h / w;
					t = (int) ((mGloableHeight - nPageHeight) / 2);
					b = t + nPageHeight;
				} else {
					t = 0;
					b = (int) mGloableHeight;
					int nPageWidth = (int) mGloableHeight * w / h;
					l = (int) ((mGloableWidth - nPageWidth) / 2);
					r = l + nPageWidth;

				}
				rt.set(l, t, r, b);
				Rect rtSrc = new Rect(0, 0, w, h);
				canvas.drawBitmap(bitmap, rtSrc, rt, null);
			}

		}
	}

	private float mGloableWidth = 0;
    private float mGloableHeight;
    private float mDrawWidth = 0;
	/**
	 * Must run before cover or title drawing, which read these sizes; mDrawWidth is the width
	 * between the left and right margins.
	 */
	public void setLayoutScale(int w, int h, float marginLeft,float marginTop,float marginRight, float marginBottom){
		mGloableWidth = w;
        mGloableHeight = h;
        mDrawWidth = mGloableWidth - marginLeft - marginRight;
        //预渲染尺寸改变响应
		mFooter.setLayoutScale(w, h, marginLeft, marginTop, marginRight, marginBottom);
		mDestRect = new Rect(0, 0, (int) mGloableWidth, (int) mGloableHeight);
	}
	
	public FooterArea getFooterArea(){
		return mFooter;
	}
	
	public void drawFooter(Canvas canvas){
	    if(mFooter != null) {
	        mFooter.paint(canvas,isCoverPage);
	    }
	}
	
	/**
	 * Order matters: background, then page content, then the title (skipped for image pages), and
	 * annotations last so they sit on top. A null page entry still gets a title.
	 */
	public synchronized void drawPage(Canvas canvas, PageInfo pageInfo){
		if(pageInfo == null || canvas == null) {
		    return;
		}
        if (pageInfo instanceof CoverPageInfo) {
			isCoverPage = true;
			drawBookCover(canvas, (CoverPageInfo) pageInfo);
		} else {
			isCoverPage = false;
			drawBackground(canvas);
			MebPageEntry page = pageInfo.getPageEntry();
            if(page != null) {
                page.draw(canvas);
            }
			if(null == page || page.getPageType() != PageType.IMGPAGE){
				drawTitle(canvas, pageInfo.getChapterName());
			}
			drawBookAnnotations(canvas, page);
		}
	}
	
	public synchronized void drawTextSelector(Canvas canvas){
	    if(mReadPanel != null) {
	        mReadPanel.drawTextSelector(canvas);
	    }
	}
	
	/**
	 * Truncates only when the text is wider than mDrawWidth and more than two chars fit. If 20
	 * fit, the first 19 are kept plus an ellipsis.
	 */
	public void drawTitle(Canvas canvas, String pageTitle){
	    if(pageTitle != null) {
			float width = mTitlePaint.measureText(pageTitle);
			int count = mTitlePaint.breakText(pageTitle, true, mDrawWidth, null);
			boolean isNeessShow = (width>mDrawWidth&&count > 2) ;
            if(isNeessShow) {
                int index = --count;
                pageTitle = pageTitle.substring(0, index)+"\u2026";
            }
			canvas.drawText(pageTitle, mTitlePos.x, mTitlePos.y, mTitlePaint);
	    }
	}
	
	/**
	 * The recycled bitmap is the caller's own object from setPageStyle, so the caller cannot draw
	 * it afterwards.
	 */
	public void freeBackground(){
		if(mBackgroundBmp != null && !mBackgroundBmp.isRecycled()) {
		    mBackgroundBmp.recycle();
		    mBackgroundBmp = null;
		}
		
	}
	
	 //画笔颜色资源
    private final int UNDERLINE_COLOR = 0xffae8c57;//划线颜色
    
    private Bitmap mBookNoteIcon = null;
    private final int NOTE_FOOT_WIDTH = 26;
    private final int NOTE_FOOT_HEIGHT = 17;
    
    /**
     * Truncates density times dp toward zero: at density 2.0, 26x17 dp becomes 52x34 px.
     */
    private int dip2px(Context context, float dipValue) {
        // 获取当前手机的像素密度
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale * dipValue);
    }
    
	/**
     * 初始化绘图资源
     * 
     * @param panel
     *            绘制的view
     * @param titalePaint
     *            绘制标题
     * @param titlePos
     *            标题位置信息
     * @param percentPaint
     *            绘制百分比
     */
    public void setIsMebAndOnline(boolean isMebAndOnline, 
    		LayoutView panel, Paint titalePaint, Point titlePos, Paint percentPaint) {
    	mReadPanel = panel;
    	mTitlePaint = titalePaint;
    	mPercentPaint = percentPaint;
    	mTitlePos = titlePos;
    	
        if (mBookNoteIcon != null && !mBookNoteIcon.isRecycled()) {
            mBookNoteIcon.recycle();
            mBookNoteIcon = null;
        }
        
        Bitmap tempBookNoteIcon = null;
        /********* 根据屏幕宽度决定压缩比例 *********/
        if (BPlusCApp.getScreenWidth() < 480) {
        	// Screens narrower than 480 px load the icon with factor 2 instead of 1.
        	tempBookNoteIcon = 
        		BitmapUtil.getImgWithResAfterCompress(
        				ResourceConfig.getDrawableResource("book_note_foot_icon"), 2, true, true);
        }else {
        	tempBookNoteIcon = 
        		BitmapUtil.getImgWithResAfterCompress(
        				ResourceConfig.getDrawableResource("book_note_foot_icon"), 1, true, true);
        }
        
        // The matrix scales whatever size was loaded to exactly 26x17 dp.
        int width = tempBookNoteIcon.getWidth();
        int height = tempBookNoteIcon.getHeight();
        int newWith = dip2px(mContext, NOTE_FOOT_WIDTH);
        int newHeight = dip2px(mContext, NOTE_FOOT_HEIGHT);
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWith) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        mBookNoteIcon = Bitmap.createBitmap(tempBookNoteIcon, 0, 0, width,
        		height, matrix, true);
        
        // With a null panel the icon is built but handed to nothing.
        if (mReadPanel != null) {
            mReadPanel.setBookNoteFootBitmap(mBookNoteIcon);
            mReadPanel.setUnderLineColor(UNDERLINE_COLOR);
            mReadPanel.setHighlightColor(0x4c788fa6);
	    }
    }
    
	/**
	 * The bitmap is kept without being copied. mOriginalRect is updated only for a non-null bitmap,
	 * and drawBackground skips drawing when the bitmap is null.
	 */
	public void setPageStyle(int theme, Bitmap bmp,
			int nBkg, int fontColor, int foodColor){
		 mBackgroundBmp = bmp;
		 mBackgroundColor = nBkg;
		// These paints exist only after setIsMebAndOnline; calling this earlier leaves their
		// colors unset.
		if(mTitlePaint != null) {
            mTitlePaint.setColor(foodColor);
        }
		if (mPercentPaint != null) {
            mPercentPaint.setColor(foodColor);
        }
	    if(mFooter != null) {
            mFooter.setTheme(theme,foodColor);
        }
	    if(mBackgroundBmp != null) {
    	    mOriginalRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	    }
	}
}
