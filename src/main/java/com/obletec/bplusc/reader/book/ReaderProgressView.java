/*
 * Shows a reading-position bar for the current chapter: a 0–100 seek bar, previous and next
 * chapter buttons, and a popup with the chapter name and a percent label. The host calls
 * updateCurPageInfo with each page. That call stores the PageInfo, locks or unlocks the controls,
 * moves the seek bar and sets the popup text. Dragging the seek bar updates the popup's percent
 * while the finger moves, and on release the observer gets notifyScrollChange(0, percent). Button
 * taps pass the button's ButtonType tag to the same observer.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.compose.PageInfo;

public class ReaderProgressView extends RelativeLayout {

	/**
	 * Receives seek and button events; calls are skipped while it is null.
	 */
	ScrollChangedObserver mObserver;
	SeekBar mSeekBar;

	protected LinearLayout mProgressTitleLayout;
	protected Button mPreChapterButton;
	protected Button mNextChapterButton;

	/**
	 * Last percent taken from a user drag, kept in 0..100 by the seek bar's max.
	 */
	int mProgress = 0;
	/**
	 * True while the controls are locked; it changes only in updateCurPageInfo, so lock and unlock
	 * run only when the requested state differs.
	 */
	private boolean isLocked = false;

	private Context mContext;
	private PopupWindow mChapterNamePopupWindow;
	private View mContentView;
	private TextView mPopChapterNameView;
	private TextView mPopReaderProgressView;
	private float mPopWindowLocation;
	private View view;
	private LayoutInflater inflater;
	private String mChapterName;
	private PageInfo mPageInfo;

	public ReaderProgressView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ReaderProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Drops drawables and references and removes the children. The other methods use these fields
	 * without null checks, so this is the last call made on the view.
	 */
	public void clear() {

		mObserver = null;
		mContext = null;
		if (mSeekBar != null) {
			mSeekBar.setProgressDrawable(null);
			mSeekBar.setBackgroundDrawable(null);
			mSeekBar = null;
		}
		if (mPreChapterButton != null) {
			mPreChapterButton.setBackgroundDrawable(null);
			mPreChapterButton = null;
		}
		if (mNextChapterButton != null) {
			mNextChapterButton.setBackgroundDrawable(null);
			mNextChapterButton = null;
		}
		if (mPopChapterNameView != null) {
			mPopChapterNameView.destroyDrawingCache();
			mPopChapterNameView = null;
		}
		if (mPopReaderProgressView != null) {
			mPopReaderProgressView.destroyDrawingCache();
			mPopReaderProgressView = null;
		}
		if (view != null) {
			view.destroyDrawingCache();
			view = null;
		}
		if (mChapterNamePopupWindow != null) {
			mChapterNamePopupWindow.setBackgroundDrawable(null);
			mChapterNamePopupWindow = null;
		}

		inflater = null;
		removeAllViews();
		this.setBackgroundDrawable(null);
	}

	final void startTrackOnEvent(String action, String label) {
	}

	/**
	 ***********************************************************************************************
	 * Initial the UI of view
	 ***********************************************************************************************
	 */
	private void initView() {

		// The context is cast to Activity here, so this view can only be built from an Activity
		// context.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceConfig.getLayoutResource("reader_progress_layout"), this);

		mProgressTitleLayout = (LinearLayout) this
				.findViewById(ResourceConfig.getIdResource("localbook_indicatorbar_title"));
		mSeekBar = (SeekBar) this.findViewById(ResourceConfig.getIdResource("seek_control_panel_seekbar"));
		// Sets the seek bar's max to 100 before any progress is pushed, so every later value is a
		// percent.
		setSeekBarChangeListener();
		mPreChapterButton = (Button) this.findViewById(ResourceConfig.getIdResource("prechapter_button"));
		mNextChapterButton = (Button) this.findViewById(ResourceConfig.getIdResource("nextchapter_button"));
		// The tags are read back in mButtonListener, so each button reports its own ButtonType to
		// the observer.
		mPreChapterButton.setTag(ButtonType.PREBUTTON);
		mNextChapterButton.setTag(ButtonType.NEXTBUTTON);
		mNextChapterButton.setOnClickListener(mButtonListener);
		mPreChapterButton.setOnClickListener(mButtonListener);

		mSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the relayout runs once, after the first
				// layout pass gives the seek bar a real height.
				mSeekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int seekbarHeight = mSeekBar.getHeight();
				reLayoutView(seekbarHeight);
			}
		});
	}

	/**
	 * Pushes the title row down by half the seek bar height; a 40 px bar gives a 20 px top margin.
	 */
	protected void reLayoutView(int seekbarHeight) {

		RelativeLayout.LayoutParams lytParams = (RelativeLayout.LayoutParams) mProgressTitleLayout.getLayoutParams();
		int fontSize = seekbarHeight / 2;
		int topMargin = fontSize;
		lytParams.topMargin = topMargin;
		mProgressTitleLayout.setLayoutParams(lytParams);

		this.invalidate();
	}

	private View.OnClickListener mButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mObserver != null) {
				mObserver.notifyButtonPressed((ButtonType) v.getTag());
			}
		}
	};

	/**
	 ***********************************************************************************************
	 * public methods
	 ***********************************************************************************************
	 */
	public void registerScrollableIndicatorBarObserver(ScrollChangedObserver observer) {
		mObserver = observer;
	}

	/**
	 * Grays out or restores a button's text and icon. Android returns compound drawables in the
	 * order left, top, right, bottom, so index 2 is the next button's right icon and index 0 is
	 * the previous button's left icon.
	 */
	public void setButtonEnabled(ButtonType type, boolean enable) {
		Drawable[] drawables = null;
		switch (type) {
		case NEXTBUTTON:
			mNextChapterButton.setEnabled(enable);
			drawables = mNextChapterButton.getCompoundDrawables();
			if (enable) {
				if (drawables[2] != null) {
					// 255 is full opacity; the disabled value 126 below is about half.
					drawables[2].setAlpha(255);
				}
				mNextChapterButton.setTextColor(mContext.getResources().getColor(
						ResourceConfig.getColorResource("bookreader_title_color")));

			} else {
				if (drawables[2] != null) {
					drawables[2].setAlpha(126);
				}
				// Disabled text is white at alpha 50 of 255, so it shows only faintly.
				mNextChapterButton.setTextColor(Color.argb(50, 255, 255, 255));
			}
			break;
		case PREBUTTON:
			mPreChapterButton.setEnabled(enable);
			drawables = mPreChapterButton.getCompoundDrawables();
			if (enable) {
				if (drawables[0] != null) {
					drawables[0].setAlpha(255);
				}
				mPreChapterButton.setTextColor(mContext.getResources().getColor(
						ResourceConfig.getColorResource("bookreader_title_color")));
			} else {
				if (drawables[0] != null) {
					drawables[0].setAlpha(126);
				}
				mPreChapterButton.setTextColor(Color.argb(50, 255, 255, 255));
			}
			break;
		default:
			break;
		}
	}

	public void setChapterName(String name) {
		// Despite its name, this sets the popup's progress label; the chapter name itself comes
		// from mPageInfo.
		showChapterNamePop(name);
	}

	public void setProgress(int progress) {
		mSeekBar.setProgress(progress);
	}

	/**
	 ***********************************************************************************************
	 * protected methods
	 ***********************************************************************************************
	 */
	protected void lockUI() {
		// Locking disables the seek bar and both buttons together; unlockUI reverses all three.
		mSeekBar.setEnabled(false);
		setButtonEnabled(ButtonType.NEXTBUTTON, false);
		setButtonEnabled(ButtonType.PREBUTTON, false);
	}

	/**
	 ***********************************************************************************************
	 * Initial the observer
	 * <p>
	 ***********************************************************************************************
	 */
	protected void setSeekBarChangeListener() {
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				startTrackOnEvent("book_pro_flipProBar", "");
				// Clears the selected state of this whole view, not just the seek bar, when a drag
				// begins.
				setSelected(false);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags update the label here; programmatic setProgress calls from
				// updateCurPageInfo set the label themselves.
				if (fromUser) {
					mProgress = progress;
					setChapterName(new StringBuilder(String.valueOf(mProgress)).append("%").toString());

				}

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Reads the final position from the seek bar, because onProgressChanged may not
				// have fired for a tap with no movement.
				mProgress = seekBar.getProgress();

				// progress below 1 is shown as 0
				mProgress = mProgress < 1 ? 0 : mProgress;

				setChapterName(new StringBuilder(String.valueOf(mProgress)).append("%").toString());

				if (null != mObserver) {
					// The first argument is always 0; the second is the released percent.
					mObserver.notifyScrollChange(0, mProgress);
				}
			}
		});
	}

	protected void unlockUI() {
		mSeekBar.setEnabled(true);
		setButtonEnabled(ButtonType.NEXTBUTTON, true);
		setButtonEnabled(ButtonType.PREBUTTON, true);
	}

	public void setScreenSize(int currentScreenWidth, float currentScreenHeight) {

	}

	public void setRestButtonEnabled(boolean enable) {

	}

	/**
	 ***********************************************************************************************
	 * public methods
	 ***********************************************************************************************
	 */
	public void setUIStatus(boolean status) {
		mSeekBar.setEnabled(status);
	}

	public void updateUIResource() {

	}

	/**
	 ***********************************************************************************************
	 * Initial the mChapterNamePopupWindow window and view for the bottom UI
	 * <p>
	 * ***********************************************************************************************
	 */
	public void showChapterNamePop(String name) {

		// The popup and its views are built once, on first use, and reused afterward.
		if (mChapterNamePopupWindow == null) {
			mChapterNamePopupWindow = new PopupWindow(mContext);
			mChapterNamePopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
			view = inflater.inflate(ResourceConfig.getLayoutResource("chapter_progress_popwindow"), null);
			mPopChapterNameView = (TextView) view.findViewById(ResourceConfig.getIdResource("pop_chaptername"));
			mPopReaderProgressView = (TextView) view.findViewById(ResourceConfig.getIdResource("pop_reader_prgress"));

			mChapterNamePopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			mChapterNamePopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mChapterNamePopupWindow.setContentView(view);
		}
		// Expects updateCurPageInfo to have stored a non-null PageInfo first.
		String chapterName = mPageInfo.getChapterName();
		String newChapterName = chapterName;
		if (chapterName == null || chapterName.length() == 0) {
			mPopChapterNameView.setVisibility(View.GONE);
		} else {
			// Names longer than 11 characters keep their first 11 plus "...". A 15-character name
			// shows as 14 characters.
			if (chapterName.length() > 11) {
				newChapterName = new StringBuilder(String.valueOf(chapterName.substring(0, 11))).append("...").toString();
			}
			mPopChapterNameView.setVisibility(View.VISIBLE);
			mPopChapterNameView.setText(newChapterName);
		}
		mPopReaderProgressView.setText(name);
	}

	/**
	 * Does nothing until showChapterNamePop has built the popup. y is the offset from the parent's
	 * bottom edge.
	 */
	public void showPop(BottomBar parent, int y, boolean isShowChapterName) {
		if (mChapterNamePopupWindow != null) {
			if (isShowChapterName) {
				mChapterNamePopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, y);
			} else {
				mChapterNamePopupWindow.dismiss();
			}
		}
	}

	public void updateCurPageInfo(PageInfo curPage, boolean isFinalChapter, boolean isReady) {
		mPageInfo = curPage;
		// isReady true locks the controls and false unlocks them. Comparing with the stored state
		// avoids redoing this on every page.
		if (this.isLocked != isReady) {
			if (isReady) {
				lockUI();
			} else {
				unlockUI();
			}
			this.isLocked = isReady;
		}
		if (curPage != null) {
			int curChapterLength = curPage.getChapterLength();
			if (curChapterLength != 0) {
				// Percent through the chapter, rounded: an offset of 250 in a 1000-long chapter
				// gives 25. Multiplying by 1.0 first keeps the division in floating point.
				int progress = (int) Math.round(1.0 * curPage.getOffsetInChapter() * 100.0 / curChapterLength);
				// An offset at or past the chapter length would go above 100, so the value is
				// capped.
				if (progress >= 100) {
					progress = 100;
				}
				setProgress(progress);
				setChapterName(new StringBuilder(String.valueOf(progress)).append("%").toString());
			} else {
				// A zero-length chapter would divide by zero, so it is shown as fully read.
				setChapterName("100%");
				setProgress(100);
			}

			// Next is enabled only when the controls are unlocked and either another chapter
			// exists or isFinalChapter is set.
			if (this.isLocked || !(curPage.hasNextChapter() || isFinalChapter)) {
				setButtonEnabled(ButtonType.NEXTBUTTON, false);
			} else {
				setButtonEnabled(ButtonType.NEXTBUTTON, true);
			}

			// Previous is enabled only when the controls are unlocked and an earlier chapter
			// exists.
			if (this.isLocked || !curPage.hasPreChapter()) {
				setButtonEnabled(ButtonType.PREBUTTON, false);
			} else {
				setButtonEnabled(ButtonType.PREBUTTON, true);
			}
		}
	}

}
