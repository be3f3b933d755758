/*
 * Builds a horizontal bottom tab bar whose labels come from the first entry of the TabWidget
 * styleable. It inflates one tab_item per label, with an icon chosen by position. A click restyles
 * every tab through setTabsDisplay, then passes the position to the OnTabSelectedListener if one
 * is set. setIndicateDisplay toggles a tab's indicator image. The one-argument constructor leaves
 * mLabels null, which gives a bar with a background and no tabs.
 */
package com.md.yunread.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.md.yunread.app.R;
import com.md.yunread.app.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class StarMenuWidget extends LinearLayout {
	private static final String TAG = "MenuTabWidget";
	/**
	 * Tab i uses icon i, so more than four labels would make init index past this array.
	 */
	private int[] mDrawableIds = {R.drawable.bg_paperbook, R.drawable.bg_sao_sao, R.drawable.bg_bookshelf, R.drawable.bg_home};
	private CharSequence[] mLabels;
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private List<View> mViewList = new ArrayList<View>();
	private List<ImageView> mIndicateImgs = new ArrayList<ImageView>();
	private OnTabSelectedListener mTabListener;

	public StarMenuWidget(Context context) {
		super(context);
		init(context);
	}

	public StarMenuWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Labels are attribute 0 of the styleable. With none, init is skipped, and the bar has
		// neither tabs nor a background.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabWidget, defStyle, 0);
		mLabels = a.getTextArray(0);
		if (null != mLabels && mLabels.length > 0) {
			a.recycle();
			init(context);
		} else
			a.recycle();
	}

	public StarMenuWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.index_bottom_bar);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Weight 1 on wrap-content tabs splits the leftover width evenly between them.
		params.weight = 1;
		params.gravity = Gravity.CENTER;

		for (int i = 0; null != mLabels && i < mLabels.length; i++) {
			final int index = i;
			final View view = inflater.inflate(R.layout.tab_item, null);
			CheckedTextView item = (CheckedTextView) view.findViewById(R.id.item_name);
			Drawable imgDrawable = context.getResources().getDrawable(mDrawableIds[i]);
			item.setCompoundDrawablesWithIntrinsicBounds(null, imgDrawable, null, null);
			item.setText(mLabels[i]);
			addView(view, params);
			item.setTag(index);
			mCheckedList.add(item);
			// 指示器
			ImageView imageView = (ImageView) view.findViewById(R.id.indicate_img);
			mIndicateImgs.add(imageView);
			mViewList.add(view);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked tab is restyled before the listener is told, so the listener
					// sees the new selection.
					setTabsDisplay(context, index);
					if (null != mTabListener) {
						mTabListener.onTabSelected(index);
					}
				}
			});
			// These starting colours differ from the ones setTabsDisplay applies, so its first
			// call replaces this palette on every tab.
			if (i == 0) {
				item.setChecked(true);
				item.setTextColor(Color.rgb(247, 88, 123));
			} else {
				item.setChecked(false);
				item.setTextColor(Color.rgb(19, 12, 14));
			}
		}
	}

	/**
	 * 显示或隐藏指示器
	 */
	public void setIndicateDisplay(Context context, int index, boolean visable) {
		int childCount = mIndicateImgs.size();
		// An index at or beyond the tab count is ignored.
		if (childCount > index) {
			ImageView imageView = mIndicateImgs.get(index);
			imageView.setVisibility(visable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置被选中的Tab顶层菜单项
	 */
	public void setTabsDisplay(Context context, int index) {
		int count = mCheckedList.size();
		for (int i = 0; i < count; i++) {
			CheckedTextView item = mCheckedList.get(i);
			// Matches by the position stored in each tab's tag. An index that matches no tab
			// unchecks all of them and logs nothing.
			if ((Integer) item.getTag() == index) {
				MyLog.i(TAG, mLabels[index] + "被选中了！");
				item.setChecked(true);
				item.setTextColor(Color.parseColor("#1DC9B7"));
			} else {
				item.setChecked(false);
				item.setTextColor(Color.parseColor("#666666"));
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
		// A mode other than EXACTLY turns the size into MeasureSpec.UNSPECIFIED, which is 0, so
		// only an exact spec competes in the max below.
		widthSize = (widthMode == MeasureSpec.EXACTLY) ? widthSize : MeasureSpec.UNSPECIFIED;
		heightSize = (heightMode == MeasureSpec.EXACTLY) ? heightSize : MeasureSpec.UNSPECIFIED;

		widthSize = Math.max(getMeasuredWidth(), widthSize);
		// Height ignores the children and is the larger of the exact height and the background's
		// intrinsic height. For example, EXACTLY 120 with an 80 px background gives 120, while
		// AT_MOST 200 gives 80.
		heightSize = Math.max(null != this.getBackground() ? this.getBackground().getIntrinsicHeight() : 0, heightSize);
		setMeasuredDimension(widthSize, heightSize);
	}

	// tab item 点击监听器
	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener tabListener) {
		mTabListener = tabListener;
	}
}
