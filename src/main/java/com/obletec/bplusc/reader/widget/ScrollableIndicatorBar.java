/*
 * Drives a reader toolbar bar that is either a page-progress bar or, when built with isLight, a
 * screen-brightness bar. setProgress_frac maps a page number to a bar position, snapping each page
 * to the middle of its span, and reports the page to mObserver. The drag listener maps positions
 * back to pages in mProgress. In brightness mode the bar's range is 0 to 255, the light text
 * toggles automatic brightness, and ending a drag reports the level and switches to manual
 * brightness. Content types "2", "6" and "3" also get their own layout and a "page / total" label.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.screen.ScreenUtil;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.view.SeekbarPlus;

import java.util.HashMap;

/**
 * 阅读窗进度条
 */
public class ScrollableIndicatorBar extends AbsScrollableIndicatorBar {

	/**
	 * Flips the stored auto-brightness preference, then updates the selection and bar style to
	 * match and applies the new mode to the window. mContext must be an Activity for the cast to
	 * succeed.
	 */
	private OnClickListener mLightingLayoutListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 调整屏幕亮度
			if (ReaderPreferences.getIsAutoBright()) {
				ScreenUtil.setAutoBrightness(false);
				setSelectTextView(false);
				ScreenUtil.applyBrightness((Activity) mContext, false);
			} else {
				ScreenUtil.setAutoBrightness(true);
				setSelectTextView(true);
				ScreenUtil.applyBrightness((Activity) mContext, true);
			}
		}
	};

	/**
	 * Page most recently chosen by a drag or passed to setScrollfrac; onStopTrackingTouch snaps
	 * the bar to it.
	 */
	int mProgress = 0;
	Context mContext;
	/**
	 * Stays null for the XML constructor, so the type-specific branches are skipped for such bars.
	 */
	String mContentType;
	boolean mIsLight;

	public ScrollableIndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ScrollableIndicatorBar(Context context, String contentType) {
		super(context, false);
		mContext = context;
		mContentType = contentType;
	}

	/**
	 * Only this constructor can enable brightness mode, and the light text's click handler is
	 * wired only then, so other instances never change the brightness preference through that
	 * handler.
	 */
	public ScrollableIndicatorBar(Context context, String contentType, boolean isLight) {
		super(context, isLight);
		mContext = context;
		mContentType = contentType;
		mIsLight = isLight;
		if (mIsLight) {
			initLightingLayout();
		}
	}

	private void initLightingLayout() {
		mLightText.setOnClickListener(mLightingLayoutListener);
		initLightingLayoutView();
	}
	
	/**
	 * Syncs the selection and bar style with the stored preference, so the bar opens showing the
	 * current mode.
	 */
	private void initLightingLayoutView() {
		if (ReaderPreferences.getIsAutoBright()) {
			setSelectTextView(true);
		} else {
			setSelectTextView(false);
		}
	}

	/**
	 * Positions the bar for curPage and clamps curPage to 1..mTotalPage. A single-page book sits
	 * at mMax / 2. When nonInformObs is true, the observer callback at the end is suppressed.
	 */
	final void setProgress_frac(int curPage, boolean nonInformObs) {
		NLog.e("ComicReader", "into ScrollableIndicatorBar setProgress_frac() curPage="+curPage);
		NLog.e("ComicReader", "into ScrollableIndicatorBar setProgress_frac() mTotalPage="+mTotalPage);
		if (curPage <= 1) {
			if (mTotalPage == 1) {
				mSeekBar.setProgress(mMax / 2);
				NLog.e("SeekControlPanel", "totalpage is 1,pos is 50%");
				curPage = 1;
			} else {
				mSeekBar.setProgress(0);
				curPage = 1;
				NLog.e("SeekControlPanel", "current page is 1,pos is 0");
			}
		} else if (curPage >= mTotalPage) {
			mSeekBar.setProgress(mMax);
			curPage = mTotalPage;
			NLog.e("SeekControlPanel", "current page is last page,pos is 100%");
		} else {
			double pro1 = curPage * 1.0 / mTotalPage * mMax;
			double pro2 = (curPage - 1) * 1.0 / mTotalPage * mMax;
			// Middle pages take the average of their start and end positions. The cast applies to
			// the sum, so the halving is integer division: with mTotalPage 4 and mMax 100, page 2
			// gives 75 / 2 = 37 and page 3 gives 125 / 2 = 62.
			mSeekBar.setProgress((int) (pro1 + pro2) / 2);
		}
		if (mContentType != null) {// 听书
			if (mContentType.equalsIgnoreCase("2") || mContentType.equalsIgnoreCase("6") || mContentType.equalsIgnoreCase("3")) {
				if (mListening_title_layout != null && mPageViewListening != null) {
					// Uses the clamped page, so the label never shows a page outside
					// 1..mTotalPage.
					mPageViewListening.setText(curPage + " / " + mTotalPage);
				}
			}
		}
		if ((mObserver != null) && !nonInformObs) {
			NLog.d("ScrollableIndicatorBar", "notifyScrollChange");
			// Page positions are reported as (page, 0); the brightness bar reports (0, level)
			// instead.
			mObserver.notifyScrollChange(curPage, 0);
		}
	}

	/**
	 * 设置手动和自动亮度
	 * @param isSystemBright
	 */
	final void setSelectTextView(boolean isSystemBright) {
		// 调整选中状态以及变化seekbar风格
		mLightText.setSelected(isSystemBright);
		// True marks the light text selected and gives the bar the system-brightness drawable;
		// false restores the normal drawable.
		if (isSystemBright) {
			SeekbarPlus.setProgressDrawableWithBounds(mBar, ResourceConfig.getDrawableResource("paper_reader_toolbarsystem_seekbar"));
		} else {
			SeekbarPlus.setProgressDrawableWithBounds(mBar, ResourceConfig.getDrawableResource("paper_reader_toolbar_seekbar"));
		}
	}

	private void startTrackOKEvent(String eventName, String columnName, String args) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(eventName, columnName);
	}
	final void startTrackOnEvent(String actionID, String actionContext) {
	}

	/**
	 * Reports no extra height to callers.
	 */
	public int getCustomedHeight() {
		return 0;
	}

	/**
	 * Does nothing unless mContentType is one of "2", "6" or "3"; then only the page bar and the
	 * title layout stay visible.
	 */
	public void setLayoutForListening() {
		if (mContentType != null) {
			if (mContentType.equalsIgnoreCase("2") || mContentType.equalsIgnoreCase("6") || mContentType.equalsIgnoreCase("3")) {// 听书
				mSeekbar_layout.setVisibility(View.VISIBLE);
				mChapter_layout.setVisibility(View.GONE);
				mLine.setVisibility(View.GONE);
				mLight_seekbar_layout.setVisibility(View.GONE);
				mReader_Font_layout.setVisibility(View.GONE);
				mListening_title_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Setting the bar from code reaches onProgressChanged with fromUser false, which the listener
	 * ignores, so mProgress is unchanged and nothing is reported.
	 */
	public void setLightProgress(int paramInt) {
		mBar.setProgress(paramInt);
		adjustTip(paramInt, 0);
	}

	/**
	 * Records pageNum as the current page before positioning the bar, so a later drag released
	 * without movement snaps back to it.
	 */
	public void setScrollfrac(int pageNum, boolean nonInformObs) {
		NLog.e("ComicReader", "into ScrollableIndicatorBar setScrollfrac() pageNum="+pageNum);
		mProgress = pageNum;
		if(mProgress == 1) {
			NLog.e("ComicReader", "into ScrollableIndicatorBar setScrollfrac() mTipLeft=0");
		} 
		post(new Runnable() {	
			@Override
			public void run() {
			}
		});
		setProgress_frac(pageNum, nonInformObs);
	}
	
	/**
	 * 设置进度条监听，亮度条的最大值为255
	 */
	@Override
	protected void setSeekBarChangeListener(final boolean isLight) {
		// Only the brightness bar gets a 0..255 range; a page bar keeps the max it already has.
		if (isLight) {
			mBar.setMax(255);
		} 
		mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Integer mapping from bar position to page: with mTotalPage 4 and mMax 100,
					// progress 37 gives 148 / 100 + 1 = 2, and progress 100 gives 5, which is
					// clamped to 4.
					mProgress  = mTotalPage*progress / mMax + 1;
					if (mProgress > mTotalPage) {
						mProgress = mTotalPage;
					} 
					adjustTip(progress, 0);
					NLog.e("ComicReader", "page in change is " + mProgress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				NLog.e("ComicReader", "into ScrollableIndicatorBar onStartTrackingTouch() ");
				if (mContentType != null && mContentType.equalsIgnoreCase("3")) {
					startTrackOnEvent("magz_pro_flipProBar","");
				} else if (mContentType != null && mContentType.equalsIgnoreCase("2")) {
					startTrackOnEvent("comi_pro_flipProBar","");
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				NLog.e("ComicReader", "into ScrollableIndicatorBar onStopTrackingTouch() ");
				// For a page bar, the bar is snapped to the middle of the chosen page, and the
				// observer is told about it, once dragging ends.
				if (!isLight) {
					setProgress_frac(mProgress, false);
				}
				// The brightness level goes to the observer as the second argument, with 0 for the
				// page.
				if (isLight&&(mObserver != null)) {
					mObserver.notifyScrollChange(0,seekBar.getProgress());
				}
				// A manual brightness drag turns automatic brightness off, both in the light
				// text's selection and in the stored preference.
				if (mIsLight) {
					setSelectTextView(false);
					ScreenUtil.setAutoBrightness(false);
				}
			}

		});
	}
}
