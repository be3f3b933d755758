/*
 * Renders book pages into the page-flip widget's cached bitmaps and draws a footer over them.
 * Setup reads the display metrics, builds a PageContentManager and takes its footer, then
 * registers receivers for clock ticks, time changes and battery updates, which push the time and
 * battery level into that footer. Margins and line spacing are derived from display density and
 * passed to both the content manager and the LayoutView panel, which setIsMebAndOnline must supply
 * before setReadContent is called. drawPageBitmap tags each PageBitmap with the PageInfo it holds,
 * and drawStatic uses that tag to choose between the cached bitmap and the plain background. clear
 * unregisters both receivers and drops every reference.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obletec.bplusc.reader.compose.CoverPageInfo;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.neusoft.html.LayoutView;
import com.neusoft.html.elements.support.attributes.PageType;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PageContentView extends PageFlipWidget {

	private Context mContext;
	private DisplayMetrics mDisplayMetrics;

	/**
	 * Page last passed to setReadContent; drawCurPageBitmap renders it and getPercentText reads
	 * it, and it stays null until then.
	 */
	private PageInfo mCurPageInfo = null;
	private PageContentManager mPageContentManager;
	private TextView mTempText;
	private PageBitmapManager mPageBitmapManager;
	private FooterArea mFooter;

	/**
	 * Kept so refreshScreenSize can pass the same flag and panel again after the display changes;
	 * mReadPanel stays null until setIsMebAndOnline is called.
	 */
	private boolean mIsMebAndOnline = false;
	private LayoutView mReadPanel;

	public PageContentView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public PageContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		init();
	}
	
	private void init() {
		// The context must be an Activity, because its window manager supplies the metrics; the
		// bitmap manager below is sized to the full display, not to this view.
		mDisplayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mTempText = new TextView(mContext);
		mPageBitmapManager = new PageBitmapManager(
				mDisplayMetrics.widthPixels, 
				mDisplayMetrics.heightPixels);
		mPageContentManager = new PageContentManager(mContext);
		// The footer belongs to the content manager; this view only forwards time, battery level,
		// percent text and theme to it.
		mFooter = mPageContentManager.getFooterArea();
		// ACTION_TIME_TICK arrives once a minute and keeps the HH:mm clock current, while
		// ACTION_TIME_CHANGED covers a manual clock change; both receivers stay registered until
		// clear.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		mContext.registerReceiver(systemTimeChangeReceiver, intentFilter);
		mContext.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Must run after mTempText and mFooter are set, since it reads the text paint and hands it
		// to the footer.
		refreshScreenSize();
		updateStatusTime();
		// Border of 8 dp; at density 2.0 that is 16 pixels.
		setBorderWidth(8 * mDisplayMetrics.density);
	}

	/**
	 * 监听系统时间变更。
	 */
	private BroadcastReceiver systemTimeChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateStatusTime();
		}
	};

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives level 0.
			int level = intent.getIntExtra("level", 0);
			int scale = intent.getIntExtra("icon-small", 0);	
			updateBatInfo(level, scale);
		}
	};

	final void updateBatInfo(int level, int scale) {
		if (mFooter != null) {
			mFooter.setBatteryLevel(level);
		} 
	}

	/**
	 * 更新系统时间。
	 */
	final void updateStatusTime() {
		// Does nothing once clear has set the footer to null.
		if (mFooter != null) {
			Date now=new Date(System.currentTimeMillis());
			// 24-hour format, so five past two in the afternoon shows as 14:05.
			String statusTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(now);
			mFooter.setTime(statusTime);
			// postInvalidate queues the redraw and may be called from any thread.
			this.postInvalidate();
		} 
	}

	@Override
	public void clear() {
		super.clear();
		// Receivers are unregistered before mContext is nulled below, since unregistering needs
		// the context.
		mContext.unregisterReceiver(systemTimeChangeReceiver);
		systemTimeChangeReceiver = null;
		mContext.unregisterReceiver(mBatInfoReceiver);
		mBatInfoReceiver = null;
		if (mPageContentManager != null) {
			mPageContentManager.clear();
			mPageContentManager = null;
		}
		mTempText = null;
		mDisplayMetrics = null;
		if (mPageBitmapManager != null) {
			mPageBitmapManager.clear();
			mPageBitmapManager = null;
		}

		if (mCurPageInfo != null) {
			mCurPageInfo.clear();
			mCurPageInfo = null;
		}

		mContext = null;
		setBackgroundDrawable(null);

		mFooter = null;

	}

	/**
	 * Renders the page last set by setReadContent into p; does nothing while no page is set,
	 * because drawPageBitmap returns on a null page.
	 */
	public void drawCurPageBitmap(PageBitmapManager.PageBitmap p,
			boolean isFlush) {
		drawPageBitmap(p, mCurPageInfo, isFlush);
	}

	/**
	 * 绘制一页数据。
	 * @param canvas 需要绘制的画布。
	 * @param pageInfo 需要绘制的页的信息。
	 */
	public void drawPage(Canvas canvas, PageInfo pageInfo) {
		// Skips drawing after clear has released the manager, or when no page is given.
		if (mPageContentManager != null && pageInfo != null) {
			mPageContentManager.drawPage(canvas, pageInfo);
		} 
	}

	/**
	 * 绘制一页到页流中
	 * @param p 页流中的一页
	 * @param pageInfo 需要绘制的页信息
	 * @param isFlush 是否需要刷新
	 */
	public void drawPageBitmap(PageBitmapManager.PageBitmap p,
			PageInfo pageInfo, boolean isFlush) {
		//如果参数中的PageBitmap或其bitmap为null,或者pageInfo为null,那么终止该方法
		if (pageInfo == null || p == null || p.getBitmap() == null) {
			return;
		}
		//已绘制过同一页且无需刷新时不重绘
		if (p.getTag() == pageInfo && !isFlush) {
			return;
		}
		// The tag is set before drawing so drawStatic can tell a filled bitmap from one never
		// drawn.
		p.setTag(pageInfo);
		
		// Covers and image-only pages are drawn without the page border; every other page gets
		// one.
		if(pageInfo != null && (pageInfo instanceof CoverPageInfo || (pageInfo.getPageEntry() != null && pageInfo.getPageEntry().getPageType() == PageType.IMGPAGE))) {
			p.setHasBorder(false);
		} else {
			p.setHasBorder(true);
		}

	    // Draws straight into the cached bitmap, so the result persists until a different page is
	    // tagged or isFlush forces a redraw.
	    drawPage(new Canvas(p.getBitmap()), pageInfo);
	}

	/**
	 * 画面静态时调用。
	 */
	@Override
	public void drawStatic(Canvas canvas) {
		// Falls back to the plain background when there is no shared manager, it is empty, the
		// cached bitmap is missing or recycled, or that bitmap was never tagged with a page.
		PageBitmapManager.PageBitmap curPageBitmap = null;

		if (PageBitmapManager.getInstance() == null
				|| PageBitmapManager.getInstance().isEmpty()) {
			curPageBitmap = null;
		} else {
			/**
			 *  取出缓存到PageBitmapManager的
			 *  mCurBitmap，即当前页的bitmap
			 */
			curPageBitmap = PageBitmapManager.getInstance().getPageBitmap(PageBitmapManager.PageIndex.CUR_PAGE);
		}

		if (curPageBitmap != null) {
			Bitmap bitmap = curPageBitmap.getBitmap();

			boolean justDrawBg = (bitmap == null ||bitmap.isRecycled());
			if (justDrawBg) {
				/**
				 * 当bitmap为null或者被释放时，直接绘制bg
				 */
				mPageContentManager.drawBackground(canvas);
			} else {
				// An untagged bitmap has never been filled by drawPageBitmap, so its pixels are
				// not a page.
				if (curPageBitmap.getTag() == null) {
					mPageContentManager.drawBackground(canvas);
				} else {
					/**
					 * 绘制PageBitmap
					 */
					canvas.drawBitmap(bitmap, 0, 0, null);
				}
			}
		} else {
			mPageContentManager.drawBackground(canvas);//绘制背景bg
		}
		// The text selection is drawn last so it lies over the page or background.
		mPageContentManager.drawTextSelector(canvas);
	}

	public void freeBackground() {
		if (mPageContentManager != null) {
			mPageContentManager.freeBackground();
		}
	}

	public String getPercentText() {
		// Returns the empty string, never null, when no page is set or the page has no percent
		// text.
		String percentText = "";
		if (mCurPageInfo != null) {
			String tempPercentText = mCurPageInfo.getPercentText();
			if (tempPercentText != null) {
				percentText = tempPercentText;
			}
		}

		return percentText;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The footer is drawn after super.onDraw so it stays above the page.
		mPageContentManager.drawFooter(canvas); 
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 重新设置屏幕尺寸
	 */
	public void refreshScreenSize() {
		// Re-reads the metrics so a new display size is picked up; margins are dp times density,
		// so at density 2.0 the top margin is 80 px and each side 50 px.
		mDisplayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().
		getMetrics(mDisplayMetrics);
		float LINE_SPACE = 18 * mDisplayMetrics.density;
		float PAGE_TOP_MARGIN = 40 * mDisplayMetrics.density;
		float PAGE_BOTTOM_MARGIN = 25 * mDisplayMetrics.density;
		float PAGE_LEFT_MARGIN = 25 * mDisplayMetrics.density;
		float PAGE_RIGHT_MARGIN = 25 * mDisplayMetrics.density;
		// The panel exists only after setIsMebAndOnline; before that only the content manager
		// receives the new layout.
		if (mReadPanel != null) {
			mReadPanel.setLayoutScale(
					mDisplayMetrics.widthPixels, 
					mDisplayMetrics.heightPixels, 
					PAGE_LEFT_MARGIN, 
					PAGE_TOP_MARGIN, 
					PAGE_RIGHT_MARGIN, 
					PAGE_BOTTOM_MARGIN);
		}
		Paint textPaint=mTempText.getPaint(); 

		Point lineSpace = new Point();
		// x holds the left margin in whole pixels: 25 dp at density 1.5 is 37.5, truncated to 37.
		lineSpace.x = (int) PAGE_LEFT_MARGIN;
		float descent = textPaint.getFontMetrics().descent;
		// Line spacing is 18 dp plus the paint's descent, truncated; at density 2.0 with descent
		// 7.5 that is (int)(36 + 7.5) = 43.
		lineSpace.y = (int) (LINE_SPACE + descent);

		mPageContentManager.setIsMebAndOnline(mIsMebAndOnline, mReadPanel, textPaint, lineSpace, textPaint);
		mPageContentManager.setLayoutScale(
				mDisplayMetrics.widthPixels, 
				mDisplayMetrics.heightPixels, 
				PAGE_LEFT_MARGIN, 
				PAGE_TOP_MARGIN, 
				PAGE_RIGHT_MARGIN, 
				PAGE_BOTTOM_MARGIN);
		mFooter.setPaint(textPaint);

	}

	/**
	 * 设置底部页脚是否可用
	 * @param enable
	 */
	public void setFooterEnable(boolean enable) {
		if (mFooter != null) {
			mFooter.setEnable(enable);
		}
	}

	public void setFooterShareTip(String text) {
		if (mFooter != null) {
			mFooter.setShare(text);
		}
	}

	/**
	 * Same layout steps as refreshScreenSize, but readPanel must not be null and the stored
	 * metrics are reused rather than re-read.
	 */
	public void setIsMebAndOnline(boolean isMebAndOnline, LayoutView readPanel) {
		mIsMebAndOnline = isMebAndOnline;
		mReadPanel = readPanel;
		mReadPanel.setHighlightColor(1258537469);
		float LINE_SPACE = 18 * mDisplayMetrics.density;
		float PAGE_TOP_MARGIN = 40 * mDisplayMetrics.density;
		float PAGE_BOTTOM_MARGIN = 25 * mDisplayMetrics.density;
		float PAGE_LEFT_MARGIN = 25 * mDisplayMetrics.density;
		float PAGE_RIGHT_MARGIN = 25 * mDisplayMetrics.density;
		mReadPanel.setLayoutScale(
				mDisplayMetrics.widthPixels, 
				mDisplayMetrics.heightPixels, 
				PAGE_LEFT_MARGIN, 
				PAGE_TOP_MARGIN, 
				PAGE_RIGHT_MARGIN, 
				PAGE_BOTTOM_MARGIN);
		Paint textPaint=mTempText.getPaint(); 

		Point lineSpace = new Point();
		lineSpace.x = (int) PAGE_LEFT_MARGIN;
		float descent = textPaint.getFontMetrics().descent;
		lineSpace.y = (int) (LINE_SPACE + descent);

		mPageContentManager.setIsMebAndOnline(mIsMebAndOnline, mReadPanel, textPaint, lineSpace, textPaint);
		mPageContentManager.setLayoutScale(
				mDisplayMetrics.widthPixels, 
				mDisplayMetrics.heightPixels, 
				PAGE_LEFT_MARGIN, 
				PAGE_TOP_MARGIN, 
				PAGE_RIGHT_MARGIN, 
				PAGE_BOTTOM_MARGIN);
		mFooter.setPaint(textPaint);
	}

	public void setPageStyle(int id, Bitmap bg, int fontColor, int bgColor, int footerColor) {
		if (mPageContentManager != null) {
			mPageContentManager.setPageStyle(id, bg, fontColor, bgColor, footerColor);
		}
		// The footer theme is set even when the manager is gone, so mFooter must still exist;
		// invalidate repaints with the new style.
		mFooter.setTheme(id, footerColor);
		invalidate();
	}

	public void setReadContent(PageInfo pageInfo, boolean isFlush) {
		// pageInfo must not be null, and mReadPanel must already be set by setIsMebAndOnline.
		mCurPageInfo = pageInfo;
		MebPageEntry entry = mCurPageInfo.getPageEntry();
		mReadPanel.setPageContent(entry);
		// Image pages hide the footer and blank its percent; other pages show it with the page's
		// percent text.
		if(entry != null && entry.getPageType() == PageType.IMGPAGE) {
			mFooter.setPercent("");
			mFooter.setEnable(false);
		} else {
			mFooter.setEnable(true);
			mFooter.setPercent(pageInfo.getPercentText());
		}
		this.invalidate();
	}
}
