/*
 * Builds a horizontal tab bar of two or three tabs; the third appears only when the reader's
 * library id is not -1. init inflates one tab_item per label and keeps its CheckedTextView,
 * indicator image and root view at the same index in three parallel lists. It also tags each text
 * view with that index. A tab click runs setTabsDisplay to check and color the matching tab, then
 * tells the registered listener. onMeasure takes the bar height from the background drawable
 * unless an exact height is given.
 */
package com.md.yunread.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.md.yunread.app.R;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class EbookTopTabWidget extends LinearLayout {

	public interface OnEbookTabListener {
		void onTabSelected(int tabIndex);
	}
	private static final String TAG = "EbookTabWidget";
	private CharSequence[] mLabels;
	private int[] mDrawableIds;
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private List<View> mViewList = new ArrayList<View>();
	private OnEbookTabListener mTabListener;
	private List<ImageView> mIndicateImgs = new ArrayList<ImageView>();

	public EbookTopTabWidget(Context context) {
		super(context);
		init(context);
	}
    
	@SuppressLint("NewApi")
	public EbookTopTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
	}
	
	/**
	 * Replaces only the array read by the log line in setTabsDisplay. Tabs already built keep the
	 * text they got in init.
	 */
	public void setMLabels(CharSequence[] mLabels) {
		this.mLabels = mLabels;
	}

	public EbookTopTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		// Labels and drawable ids are paired by index, so the two arrays must stay the same
		// length.
		if (Reader.getInstance(context).getLibraryid() != -1) {
			mDrawableIds = new int[] { R.drawable.bg_xinshu, R.drawable.bg_hot,
					R.drawable.bg_tsg };
			mLabels = new String[] { "新书榜", "热读榜", "本馆电子书" };
		} else {
			mDrawableIds = new int[] { R.drawable.bg_xinshu, R.drawable.bg_hot};
			mLabels = new String[] { "新书榜", "热读榜"};
		}
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(R.drawable.index_bottom_bar);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// Weight 1 on every tab splits the spare width evenly among them.
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		for (int i = 0, size = mLabels.length; i < size; i++) {
			final int index = i;
			View menuView = inflater.inflate(R.layout.tab_item, null);
			CheckedTextView menuItem = (CheckedTextView) menuView
					.findViewById(R.id.item_name);
			menuItem.setCompoundDrawablesWithIntrinsicBounds(null, context
					.getResources().getDrawable(mDrawableIds[i]), null, null);
			menuItem.setText(mLabels[i]);
			addView(menuView, params);
			// The tag is the only link setTabsDisplay uses to match a tab to an index.
			menuItem.setTag(index);
			mCheckedList.add(menuItem);
			ImageView indicateImg = (ImageView) menuView
					.findViewById(R.id.indicate_img);
			mIndicateImgs.add(indicateImg);
			mViewList.add(menuView);
			menuView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabsDisplay(context, index);
					if (mTabListener != null) {
						mTabListener.onTabSelected(index);
					}
				}
			});
			// Only the check state is set here. Text colors come from the tab_item layout until
			// setTabsDisplay first runs.
			if (i == 0) {
				menuItem.setChecked(true);
			} else {
				menuItem.setChecked(false);
			}
		}
	}

	public void setIndicateDisplay(Context ctx, int index, boolean isNeedDisplay) {
		int size = mIndicateImgs.size();
		// Indexes at or past the tab count are ignored.
		if (size > index) {
			ImageView indicateImg = mIndicateImgs.get(index);
			indicateImg.setVisibility(isNeedDisplay ? View.VISIBLE : View.GONE);
		}

	}

	public void setTabsDisplay(Context ctx, int index) {
		int size = mCheckedList.size();
		for (int i = 0; i < size; i++) {
			CheckedTextView checkedTextView = mCheckedList.get(i);
			// An index that matches no tag leaves every tab unchecked, and the label lookup below
			// runs only on a match.
			if ((Integer) checkedTextView.getTag() == index) {
				MyLog.i(TAG, mLabels[index] + "被选中了！");
				checkedTextView.setChecked(true);
				checkedTextView.setTextColor(Color.parseColor("#1DC9B7"));
			} else {
				checkedTextView.setChecked(false);
				checkedTextView.setTextColor(Color.parseColor("#666666"));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// A non-exact size drops to 0, so the max below picks the measured or background value.
		// For example, an AT_MOST height of 500 with a 96-pixel background yields 96, while an
		// EXACTLY height of 120 stays 120.
		if (widthMode != MeasureSpec.EXACTLY)
			widthSize = 0;
		if (heightMode != MeasureSpec.EXACTLY)
			heightSize = 0;
		widthSize = Math.max(getMeasuredWidth(), widthSize);		
		heightSize = Math.max(getBackground().getIntrinsicHeight(), heightSize);
		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * Holds one listener: a new call replaces it, and null stops the callbacks.
	 */
	public void setOnTopIndicatorListener(OnEbookTabListener httpTabListener) {
		mTabListener = httpTabListener;
	}

}
