/*
 * Builds a two-row tab header: a row of fixed-width labelled tabs and, below it, a strip holding
 * an underline one tab wide. A click only reports the tab's position to the listener. The checked
 * state, text colours and underline slide change only when setTabsDisplay is called.
 * mUnderLineFromX records where the last slide ended, so the next slide starts there.
 */
package com.md.yunread.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.md.yunread.app.R;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class PaperbookTopTabWidget extends LinearLayout {
	private static final String TAG = "EbookTabWidget";
	/**
	 * These labels are read by init during construction, so calling setMLabels afterwards leaves
	 * the tabs already built unchanged.
	 */
	CharSequence[] mLabels = new CharSequence[] { 
			"分类",
			"荐购"};
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private List<View> mViewList = new ArrayList<View>();
	private OnPaperbookTabListener mTabListener;
	private View mUnderLine;
	
	private int mUnderLineWidth = 0;
	private int mUnderLineFromX = 0;

	public interface OnPaperbookTabListener {
		void onTabSelected(int index);
	}

	public PaperbookTopTabWidget(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	public PaperbookTopTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setMLabels(CharSequence[] mLabels) {
		this.mLabels = mLabels;
	}
	
	public PaperbookTopTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		float lineWidth = 65;
		// Every tab and the underline are this many pixels wide, so tab i begins at i times this
		// width.
		mUnderLineWidth = Tools.dip2px(context, lineWidth);
		setOrientation(LinearLayout.VERTICAL);

		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Weight 0 keeps every tab at exactly mUnderLineWidth instead of stretching to fill the
		// row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mUnderLineWidth,
				ViewGroup.LayoutParams.FILL_PARENT);
		params.weight = 0;
		params.gravity = Gravity.CENTER;
		for (int i = 0; i < mLabels.length; i++) {
			final int index = i;
			View view = inflater.inflate(R.layout.top_indicator_item, null);
			CheckedTextView item = (CheckedTextView) view.findViewById(R.id.item_name);
			item.setText(mLabels[i]);

			linearLayout.addView(view, params);
			item.setTag(index);
			mCheckedList.add(item);

			mViewList.add(view);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mTabListener) {
						mTabListener.onTabSelected(index);

					}
				}
			});
			if (i == 0) {
				item.setChecked(true);
				item.setTextColor(Color.parseColor("#1EC9B7"));
			} else {
				item.setChecked(false);
				item.setTextColor(Color.parseColor("#666666"));
			}
		}

		addView(linearLayout, params0);

		mUnderLine = new View(context);
		mUnderLine.setBackgroundColor(Color.parseColor("#1EC9B7"));

		// The underline is 10 px tall inside a 20 px container as wide as the whole row of tabs,
		// so sliding to the last tab stays within the container.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mUnderLineWidth, 10);
		
		LinearLayout linear = new LinearLayout(context);
		linear.addView(mUnderLine, params1);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(mUnderLineWidth * mLabels.length, 20);
		addView(linear, params2);
	}

	public void setTabsDisplay(Context context, int index) {
		int count = mCheckedList.size();
		for (int i = 0; i < count; i++) {
			CheckedTextView childTv = mCheckedList.get(i);
			if ((Integer) childTv.getTag() == index) {
				childTv.setChecked(true);
				childTv.setTextColor(Color.parseColor("#2CCBBA"));
			} else {
				childTv.setChecked(false);
				childTv.setTextColor(Color.rgb(19, 12, 14));
			}
		}
		
		// The underline slides even when index is the tab already selected; then start and end are
		// equal and it stays put.
		doUnderLineAnimation(index);
	}

	private void doUnderLineAnimation(int index) {
		// The animation moves only the drawn underline, while its layout position stays at X 0.
		// The slide therefore starts from the stored mUnderLineFromX, and fill-after holds the end
		// point. For example, with a 130 px width, going from tab 0 to tab 1 slides 0 to 130, and
		// going back to tab 0 slides 130 to 0.
		TranslateAnimation animation = new TranslateAnimation(mUnderLineFromX,
				mUnderLineWidth * index, 0, 0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(150);
		mUnderLine.startAnimation(animation);
		mUnderLineFromX = mUnderLineWidth * index;
	}

	public void setOnTopIndicatorListener(OnPaperbookTabListener tabListener) {
		mTabListener = tabListener;
	}
}
