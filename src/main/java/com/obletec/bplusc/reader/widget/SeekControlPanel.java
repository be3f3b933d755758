/*
 * Bottom reader panel with previous and next chapter buttons, a page seek bar, a "page/total"
 * label and a floating page tip shown while dragging. The host supplies the page count, current
 * page and screen metrics through setters, and it receives chapter clicks and seeks through
 * SeekControlPanelListener. A drag grows the container to make room for the tip and updates the
 * label and tip on each move. On release it collapses the container, snaps the bar to the page's
 * midpoint and calls seekToPage with the new and previous page. setMTotalPage and setScreenSize
 * must run before a drag, because their values drive the page and tip math.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.util.NLog;

public class SeekControlPanel extends RelativeLayout {
	/**
	 * Full width, content height, anchored bottom-centre; applied to the panel in the constructor.
	 */
	public FrameLayout.LayoutParams DEFAULT_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

	LinearLayout.LayoutParams linearParams;
	Button mPrevButton = null;
	int mTotalPage;
	TextView mTextView;
	SeekBar mSeekBar;// 进度条
	int mMax = 0;
	TextView mTip;
	RelativeLayout mRelativeLayout;
	RelativeLayout mRelativeLayoutWithoutRTip;
	private Button mNextButton;
	/**
	 * Page last committed by setPage or a finished drag; passed as the old page to seekToPage.
	 */
	int mCurrentPage = 1;
	/**
	 * Bar position from the last user move; onStartTrackingTouch places the tip from it.
	 */
	int mProgress;
	/**
	 * Zero until setScreenSize is called, and the tip math then treats the bar padding as 0.
	 */
	float mDensity;

	private Context mContext;
	
	private int mDispWidth;

	/**
	 * Inflates the layout into this view before initView runs, because initView looks up the child
	 * views by id.
	 */
	protected SeekControlPanel(Context context, AttributeSet attrs, SeekControlPanelListener caller) {
		super(context, attrs);
		mInterface = caller;
		mContext = context;
		setLayoutParams(DEFAULT_PARAMS);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceConfig.getLayoutResource("seek_control_panel"), this, true);
		initView();
	}

	public SeekControlPanel(Context context, SeekControlPanelListener caller) {
		this(context, null, caller);
	}

	/**
	 * @param progress
	 *            当前拖动位置
	 */
	final void adjustTip(int progress) {
		// Same page mapping as the drag listener: with 10 pages and mMax 100, progress 45 gives
		// 450 / 100 + 1 = 5. mMax is the bar's layout max and must be positive, since it is the
		// divisor.
		int number = mTotalPage * progress / mMax + 1;

		if (number > mTotalPage) {
			number = mTotalPage;
		}

		// 设置页数
		mTip.setText(new StringBuilder(String.valueOf(number)).toString());

		int paddingLeft = Math.round(mSeekBar.getPaddingLeft() * mDensity);
		int barWidth = mSeekBar.getWidth();
		int tipWidth = mTip.getWidth();
		int tipLeft = barWidth - 2 * paddingLeft;
		// Centres the tip over the thumb. With a 600 px bar, scaled padding 20, a 60 px tip and
		// progress 50 of 100, left = 20 + 560 * 50 / 100 - 30 = 270. The previous button's width
		// is then added because the bar starts to its right.
		int left = paddingLeft + tipLeft * progress / mSeekBar.getMax() - tipWidth / 2;

		// 重新设定坐标
		left += mPrevButton.getWidth();
		
		// Keeps the tip within 0..mDispWidth - tipWidth. If setScreenSize was never called,
		// mDispWidth is 0, the upper bound is negative, and it wins.
		int maxLeft = mDispWidth - tipWidth;
		left = left < 0 ? 0 : left;
		left = left > maxLeft ? maxLeft : left;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTip.getLayoutParams();
		params.setMargins(left, params.topMargin, params.rightMargin, params.bottomMargin);
		mTip.setLayoutParams(params);
	}

	private void initView() {
		mRelativeLayout = (RelativeLayout) findViewById(ResourceConfig.getIdResource("seek_control_panel"));
		mRelativeLayoutWithoutRTip = (RelativeLayout) findViewById(ResourceConfig.getIdResource("floatmenulayout"));
		mPrevButton = (Button) findViewById(ResourceConfig.getIdResource("seek_control_panel_prev_chapter"));
		mNextButton = (Button) findViewById(ResourceConfig.getIdResource("seek_control_panel_next_chapter"));
		mTextView = (TextView) findViewById(ResourceConfig.getIdResource("seek_control_panel_curr_page"));
		mSeekBar = (SeekBar) findViewById(ResourceConfig.getIdResource("seek_control_panel_seekbar"));
		mTip = (TextView) findViewById(ResourceConfig.getIdResource("seekbar_tips_text"));

		mPrevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInterface.gotoPrevChapter();
			}
		});

		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInterface.gotoNextChapter();
			}
		});
		// Cached once here; the page math divides by it, so later setMax calls on the bar are not
		// seen.
		mMax = mSeekBar.getMax();
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Page picked by the current drag, committed in onStopTrackingTouch.
			private int mPage = 1;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					mPage = mTotalPage * progress / mMax + 1;

					if (mPage > mTotalPage) {
						mPage = mTotalPage;
					}
					mTextView.setText(new StringBuilder(String.valueOf(mPage)).append("/").append(mTotalPage).toString());
					adjustTip(progress);
					mProgress = progress;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Starts from the committed page, so a touch released without moving seeks to the
				// same page.
				mPage = mCurrentPage;
				// 使弹出框显示出来
				int floatHeight = mRelativeLayoutWithoutRTip.getHeight();

				RelativeLayout.LayoutParams tipLayoutParams = (RelativeLayout.LayoutParams) mTip.getLayoutParams();
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRelativeLayout.getLayoutParams();
				// Grows the container by the tip's height so the tip is not clipped;
				// onStopTrackingTouch shrinks it back.
				layoutParams.height = floatHeight + mTip.getHeight();
				mRelativeLayout.setLayoutParams(layoutParams);

				// 设置弹出框的位置
				int paddingLeft = Math.round(mSeekBar.getPaddingLeft() * mDensity);
				int barWidth = mSeekBar.getWidth();
				int tipWidth = mTip.getWidth();
				int tipLeft = barWidth - 2 * paddingLeft;

				// Uses mProgress, the position from the previous drag, and unlike adjustTip
				// applies no screen clamp; the first move then calls adjustTip with the live
				// position.
				tipLeft = paddingLeft + tipLeft * mProgress / mSeekBar.getMax() - tipWidth / 2;
				// 需要加上btnPrev的宽度
				tipLeft += mPrevButton.getWidth();
				tipLayoutParams.setMargins(tipLeft, tipLayoutParams.topMargin, tipLayoutParams.rightMargin,
						tipLayoutParams.bottomMargin);
				mTip.setLayoutParams(tipLayoutParams);
				mTip.setVisibility(View.VISIBLE);

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int floatHeight = mRelativeLayoutWithoutRTip.getHeight();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRelativeLayout.getLayoutParams();
				layoutParams.height = floatHeight;
				mRelativeLayout.setLayoutParams(layoutParams);

				mTip.setVisibility(View.GONE);

				// The bar is snapped before the listener runs and again after it, so it ends at
				// mPage's midpoint even if the listener moved it. mCurrentPage is updated last so
				// that seekToPage still receives the previous page.
				setProgress(mPage);
				mInterface.seekToPage(mPage, mCurrentPage);
				setProgress(mPage);
				mCurrentPage = mPage;
			}
		});

		// Only on API level 7 is the bar's horizontal padding set from dimension resources.
		if (Build.VERSION.SDK_INT == 7) {
			NLog.e("SeekControlPanel", "Build SDK Version is 7");
			mSeekBar.setPadding((int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("seek_bar_padding_left")), 0,
					(int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("seek_bar_padding_right")), 0);
		}
	}

	/**
	 * Puts the bar at the midpoint of aPage's span: with 4 pages and mMax 100, page 2 gives 75,
	 * halved to 37. Pages at or below 1 go to 0, except in a single-page book, which sits at mMax
	 * / 2. Pages at or above the total go to mMax.
	 */
	final void setProgress(int aPage) {
		// 此算法是为了不让计算的进度超过seek bar的max
		if (aPage <= 1) {
			if (mTotalPage == 1) {
				mSeekBar.setProgress(mMax / 2);
			} else {
				mSeekBar.setProgress(0);
			}
		} else if (aPage >= mTotalPage) {
			aPage = mTotalPage;
			mSeekBar.setProgress(mMax);
		} else {
			double pro1 = aPage * (double) 1.0f / mTotalPage * mMax;
			double pro2 = (aPage - 1) * (double) 1.0f / mTotalPage * mMax;
			mSeekBar.setProgress((int) (pro1 + pro2) / 2);
		}
	}

	public int getMTotalPage() {
		return mTotalPage;
	}

	public int getPage() {
		return mCurrentPage;
	}

	/**
	 * Returning true consumes every touch that reaches the panel, so it is not passed on to the
	 * parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Disabled buttons get text alpha 50 of 255. Their backgrounds drop to alpha 62 only when
	 * ReaderPreferences.getReaderModeValue() is false; otherwise the background alpha is left
	 * untouched.
	 */
	public void setButtonEnable(boolean pre, boolean next) {
		mPrevButton.setEnabled(pre);
		mNextButton.setEnabled(next);
		if (pre) {// 上一章
			mPrevButton.setTextColor(Color.argb(255, 255, 255, 255));
		} else {
			mPrevButton.setTextColor(Color.argb(50, 255, 255, 255));
		}
		if (next) {// 下一章
			mNextButton.setTextColor(Color.argb(255, 255, 255, 255));
		} else {
			mNextButton.setTextColor(Color.argb(50, 255, 255, 255));
		}
		if (pre) {// 上一章
			if (!ReaderPreferences.getReaderModeValue()) {
				mPrevButton.getBackground().setAlpha(255);
			}
		} else {
			if (!ReaderPreferences.getReaderModeValue()) {
				mPrevButton.getBackground().setAlpha(62);
			}
		}
		if (next) {// 下一章
			if (!ReaderPreferences.getReaderModeValue()) {
				mNextButton.getBackground().setAlpha(255);
			}
		} else {
			if (!ReaderPreferences.getReaderModeValue()) {
				mNextButton.getBackground().setAlpha(62);
			}
		}
	}

	/**
	 * A value of 1 sizes for portrait using the smaller screen dimension, and 2 for landscape
	 * using the larger; any other value keeps widthPixels. The label and bar each get that width
	 * minus twice the previous button's layout width, e.g. 1920 - 2 * 150 = 1620. mContext must be
	 * an Activity.
	 */
	public void setButtonVisible(int i) {
		mPrevButton.setVisibility(VISIBLE);
		mNextButton.setVisibility(VISIBLE);
		ViewGroup.LayoutParams textParam = mTextView.getLayoutParams();
		// 页码要根据当前所在的横竖屏进行居中显示
		ViewGroup.LayoutParams seekbarParam = mSeekBar.getLayoutParams();
		// 得到上一章按钮的参数
		ViewGroup.LayoutParams prevParam = mPrevButton.getLayoutParams();

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int paramWidth = metrics.widthPixels;
		int paramHeight = metrics.heightPixels;

		switch (i) {
		case 1:
			// 竖屏，使用较小的宽度计算
			if (paramWidth <= paramHeight) {
				paramWidth = paramWidth;
			} else {
				paramWidth = paramHeight;
			}
			break;
		case 2:
			// 横屏，直接使用较大的宽度计算位置
			if (paramWidth <= paramHeight) {
				paramWidth = paramHeight;
			} else {
				paramWidth = paramWidth;
			}
			break;
		}
		textParam.width = paramWidth - (prevParam.width) * 2;
		seekbarParam.width = paramWidth - (prevParam.width) * 2;
		mSeekBar.setLayoutParams(seekbarParam);
		mTextView.setLayoutParams(textParam);
	}

	/**
	 * Set by the constructor or setListener; must be non-null before a chapter button is pressed
	 * or a drag ends.
	 */
	SeekControlPanelListener mInterface;

	public void setListener(SeekControlPanelListener interf) {
		mInterface = interf;
	}

	public void setMTotalPage(int totalPage) {
		// Values of 0 or below become 1, so the page mappings always have at least one page.
		mTotalPage = totalPage <= 0 ? 1 : totalPage;
	}

	/**
	 * Updates the label, bar and committed page without calling the listener.
	 */
	public void setPage(int aPage) {
		mTextView.setText(new StringBuilder(String.valueOf(aPage)).append("/").append(mTotalPage).toString());
		setProgress(aPage);
		mCurrentPage = aPage;
	}

	/**
	 * Must be called before dragging: adjustTip uses dispWidth as the right-hand clamp and density
	 * to scale the bar padding.
	 */
	public void setScreenSize(int dispWidth, float density) {
		mDispWidth = dispWidth;
		mDensity = density;
	}
}
