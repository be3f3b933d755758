/*
 * A RelativeLayout that stacks a selection view under a page viewer, both filling the panel, and
 * serves LayoutView by forwarding each call to one of them. Page content, fonts, spacing, colors
 * and footnote bitmaps go to the HtmlViewer. Touch, highlight, voice-area and selection calls go
 * to the HtmlSelectView, which is given the viewer at setup. The panel itself keeps font size,
 * line space, paragraph space and the last page object. After clear both children are null.
 * Methods with a null check then do nothing, but setFontSize, setLayoutScale, touchEvent and
 * others use the children directly and would throw.
 */
package com.neusoft.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.page.SelectedContent;

/**
 * generic display <a>Canvas</a> layout
 * <a>MebReadPannel</a> has 2 children:
 * <a>HtmlSelectView</a>: determines touched words or paragraphs
 * <a>HtmlViewer</a>: draw and fill in all canvas layouts
 */
public class MebReadPannel extends RelativeLayout implements LayoutView {

	/**
	 * One params instance is shared by the panel and both children; clear sets it to null.
	 */
	private ViewGroup.LayoutParams DEFAULT_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	private Context mContext;
	private HtmlViewer mPageView;
	private HtmlSelectView mSelectView;
	private float mFontSize;
	private float mLineSpace;
	private Object mPageInfo;
	private float mParagraphSpace;

	public MebReadPannel(Context context) {
		super(context);
		this.mContext = context;
		setLayoutParams(DEFAULT_PARAMS);
		initView();
	}
	
	/**
	 * init widget
	 */
	private void initView() {
		mPageView = new HtmlViewer(mContext);
		mSelectView = new HtmlSelectView(mContext);
		// The select view gets the viewer before either is added, so selection can work on the
		// viewer's layout.
		mSelectView.setPageView(mPageView);
		addView(mSelectView, DEFAULT_PARAMS);
		// Added second, so the viewer draws above the select view. Its transparent background lets
		// the selection drawing underneath show through.
		addView(mPageView, DEFAULT_PARAMS);
		mPageView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * calculate voice synthesis
	 */
	public void caculateVoiceArea(int preparestart, int preparestart2,
			int modelKey, boolean selectedAble) {
		if (mSelectView != null) {
			mSelectView.caculateVoiceArea(preparestart, preparestart2,
					modelKey, selectedAble);
		}
	}

	public void clear() {
		DEFAULT_PARAMS = null;
		if (mSelectView != null) {
			mSelectView.clear();
			mSelectView = null;
		}
		if (mPageView != null) {
			mPageView.clear();
			mPageView = null;
		}
		mPageInfo = null;
		removeAllViews();
		setBackgroundDrawable(null);
	}
	
	/**
	 * clear voice area
	 */
	public void clearVoiceArea() {
		if (mSelectView != null) {
			mSelectView.clearVoiceArea();
		}
	}

	public void drawBookAnnotations(Canvas canvas, MebPageEntry pageNode,
			boolean override) {
		// Draws through the viewer returned by HtmlViewer.getInstance(), not through mPageView.
		HtmlViewer.getInstance().drawBookAnnotations(canvas, pageNode, override);
	}

	public void drawTextSelector(Canvas canvas) {
		if (mSelectView != null) {
			mSelectView.drawTextSelector(canvas);
		}
	}
	
	public Object getLayoutLibrary() {
		return mPageView;
	}

	public float getTextSize() {
		return mFontSize;
	}

	public float getLineSpace() {
		return mLineSpace;
	}

	public float getLineHeight() {
		return mPageView.getLineHeight();
	}

	public Paint getPaint() {
		return mPageView.getPaint();
	}

	public void setBookNoteFootBitmap(Bitmap map) {
		if (mPageView != null) {
			mPageView.setFootNoteBitmap(map);
		}
	}

	public void setDefaultFont(String altFontName) {
		if (null != altFontName) {
			mPageView.setDefaultFont(altFontName);
		}
	}

	public void setDragArea(int dragArea) {
		if (mSelectView != null) {
			mSelectView.setDragArea(dragArea);
		}
	}

	public void setExtralTitleColor(int color) {
		if (mPageView != null) {
			mPageView.setExtralTitleColor(color);
		}
	}

	public void setFontSize(float textSize) {
		// getTextSize returns this stored value rather than reading the viewer's size.
		mFontSize = textSize;
		mPageView.setTextSize(mFontSize);
	}

	public void setHighlightColor(int color) {
		if (mSelectView != null) {
			mSelectView.setHighlightColor(color);
		}
	}

	public void setUnderLineColor(int color) {
		if (mPageView != null) {
			mPageView.setUnderLineColor(color);
		}
	}

	public void setLayoutScale(int chapterType, int pageType, float left,
			float top, float right, float bottom) {
		// The four border sizes become one Margin that both children receive, so the viewer and
		// the select view lay out the same area.
		Margin margin = new Margin(left, top, right, bottom);
		mPageView.setLayoutScale(chapterType, pageType, margin);
		mSelectView.setLayoutScale(chapterType, pageType, margin);
	}

	/**
	 * set line space
	 */
	public void setLineSpace(float lineSpace) {
		mLineSpace = lineSpace;
		mPageView.setLineSpace(0, mLineSpace);
	}

	public void setPageContent(Object info) {
		if (mPageView != null) {
			// info must be a MebPageEntry or null; anything else throws ClassCastException.
			MebPageEntry mebpage = (MebPageEntry) info;
			mPageView.setPageEntry(mebpage);
		}
		// The selection cache is cleared only when a different page object arrives, compared by
		// reference. Setting the same page again keeps the current selection data.
		if (mPageInfo != info) {
			if (mSelectView != null) {
				mSelectView.clearCache();
			}
		}
		mPageInfo = info;
	}

	public void setParagraphSpace(float paragraphSpace) {
		mParagraphSpace = paragraphSpace;
		mPageView.setParagraphSpace(0, mParagraphSpace);

	}

	public void setSelectAble(boolean selectAble) {
		mSelectView.setSelectAble(selectAble);
	}

	public void setTextColor(int textColor) {
		mPageView.setTextColor(textColor);
	}

	public boolean setTouchSelect(MotionEvent motionEvent) {
		Rect rect = new Rect();
		mSelectView.getGlobalVisibleRect2(rect);
		// Touches outside the rectangle filled by getGlobalVisibleRect2 are rejected before any
		// selection work.
		if (!rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()))
			return false;
		int[] p = new int[2];
		mSelectView.getLocationOnScreen2(p);
		// The event is made relative to the select view: an event at (300, 500) with the view at
		// (20, 100) gives (280, 400).
		p[0] = (int) motionEvent.getX() - p[0];
		p[1] = (int) motionEvent.getY() - p[1];
		return mSelectView.setTouchSelect(new PointF(p[0], p[1]));
	}

	public boolean touchEvent(MotionEvent motionEvent) {
		// When selection is off the event is not forwarded. Otherwise the method returns true
		// whatever the select view does with it.
		if (!mSelectView.isSelectAble()) {
			return false;
		}
		mSelectView.touchEvent(motionEvent);
		return true;
	}

	public SelectedContent getSelectedContent() {
		return mSelectView != null ? mSelectView.getSelectedContent() : null;
	}

	public String getSelectText() {
		return mSelectView.getSelectedText();
	}

	public float getDrawWidth() {
		return mPageView.getWidth();
	}

	public float getDrawHeight() {
		return mPageView.getHeight();
	}

	public int getCurPageWordCount() {
		return mPageView.getPageLength();
	}

	public int[] getLocation() {
		// Returns {0, 0} after clear, because the array is filled only while the select view
		// exists.
		int[] location = new int[2];
		if (null != mSelectView) {
			mSelectView.getLocationOnScreen2(location);
		}
		return location;
	}

	public void registSelectObserver(Object selObserver) {
		mSelectView.registerSelectedNotify((SelectStatusNotify) selObserver);
	}
	
	public String getPartText(int startoffset, int endoffset) {
		// Returns an empty string once the viewer has been cleared.
		String rt = "";
		if (mPageView != null) {
			rt = mPageView.getPartText(startoffset, endoffset);
		}
		return rt;
	}

}
