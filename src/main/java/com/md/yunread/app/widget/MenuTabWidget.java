/*
 * Builds a horizontal tab bar whose labels come from the first entry of the TabWidget styleable.
 * It inflates one tab_item per label and gives each an icon picked by position. A click restyles
 * every tab through setTabsDisplay, then passes the tab's position to the OnTabSelectedListener if
 * one is set. setIndicateDisplay toggles the indicator image inside a tab. The one-argument
 * constructor leaves mLabels null, which gives a bar with a background and no tabs.
 */
package com.md.yunread.app.widget;

import android.annotation.SuppressLint;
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

/**
 * <顶层菜单栏>
 */
@SuppressLint("NewApi")
public class MenuTabWidget extends LinearLayout {
	private static final String TAG = "MenuTabWidget";
	/**
	 * Tab i uses icon i, so more than four labels would make init index past this array.
	 */
	private int[] mDrawableIds = {R.drawable.yunyuedu, R.drawable.bg_sao_sao, R.drawable.bg_bookshelf, R.drawable.bg_home};
	private CharSequence[] mLabels;
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private List<View> mViewList = new ArrayList<View>();
	private List<ImageView> mIndicateImgs = new ArrayList<ImageView>();
	private OnTabSelectedListener mTabListener;

	public MenuTabWidget(Context context) {
		super(context);
		init(context);
	}

	public MenuTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only attribute 0 is read, as the label array. The TypedArray is recycled on both
		// branches, and init is skipped when the array is missing or empty, so that bar has no
		// tabs and no background.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabWidget, defStyle, 0);
		mLabels = a.getTextArray(0);
		if (null != mLabels && mLabels.length > 0) {
			a.recycle();
			init(context);
		} else
			a.recycle();
	}

	public MenuTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("ResourceAsColor")
	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.index_arb);
		LayoutInflater inflater = LayoutInflater.from(context);
		// With wrap-content width and weight 1 on every tab, the spare width is split evenly
		// between the tabs.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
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
					// The clicked tab is restyled before the listener runs, so the listener
					// already sees it checked.
					setTabsDisplay(context, index);
					if (null != mTabListener) {
						mTabListener.onTabSelected(index);
					}
				}
			});
			// Tab 0 starts checked, and these RGB values equal the hex colours in setTabsDisplay,
			// so the starting look matches a later selection of tab 0.
			if (i == 0) {
				item.setChecked(true);
				item.setTextColor(Color.rgb(248, 91, 31));
			} else {
				item.setChecked(false);
				item.setTextColor(Color.rgb(121, 109, 104));
			}
		}
	}

	/**
	 * 显示或隐藏指示器
	 */
	public void setIndicateDisplay(Context context, int index, boolean visable) {
		int childCount = mIndicateImgs.size();
		// An index at or past the number of tabs is ignored.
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
			// The tag holds the tab's position and is compared by value. An index matching no tab
			// unchecks every tab and logs nothing.
			if ((Integer) item.getTag() == index) {
				MyLog.i(TAG, mLabels[index] + "被选中了！");
				item.setChecked(true);
				item.setTextColor(Color.parseColor("#F85B1F"));
			} else {
				item.setChecked(false);
				item.setTextColor(Color.parseColor("#796d68"));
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
		// For any mode but EXACTLY the size becomes MeasureSpec.UNSPECIFIED, which is 0, so it
		// drops out of the max below.
		widthSize = (widthMode == MeasureSpec.EXACTLY) ? widthSize : MeasureSpec.UNSPECIFIED;
		heightSize = (heightMode == MeasureSpec.EXACTLY) ? heightSize : MeasureSpec.UNSPECIFIED;

		// Width never falls below what super measured for the children. Height ignores the
		// children and uses only the exact spec or the background.
		widthSize = Math.max(getMeasuredWidth(), widthSize);
		// Height is at least the background's intrinsic height, if there is a background. For
		// example, with AT_MOST 300 and a 96px background, the height is 96.
		Drawable background = this.getBackground();
		heightSize = Math.max(null != background ? background.getIntrinsicHeight() : 0, heightSize);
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
