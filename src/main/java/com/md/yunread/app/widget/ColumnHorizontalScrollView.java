package com.md.yunread.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The scrolling strip of category tabs. The shade on either side shows only while more tabs lie
 * hidden on that side.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private int mScreenWidth;
	private LinearLayout mContent;
	private ImageView mShadeLeft;
	private ImageView mShadeRight;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param screenWidth the strip's width until it is laid out
	 * @param content     the row of tabs inside the strip
	 * @param activity    the screen, and column the layout that holds the strip and its shades:
	 *                    only the shades change, so neither is needed here
	 */
	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView shadeLeft,
			ImageView shadeRight, RelativeLayout column) {
		mScreenWidth = screenWidth;
		mContent = content;
		mShadeLeft = shadeLeft;
		mShadeRight = shadeRight;
		// Shades are set at once, because no scroll or layout may follow this call.
		updateShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades();
	}

	private void updateShades() {
		// Layout can run before setParam; until then there are no shades to set.
		if (mContent == null) {
			return;
		}
		// Before layout, getWidth() is 0, so the given screen width is used instead.
		int visible = getWidth() > 0 ? getWidth() : mScreenWidth;
		int x = getScrollX();
		mShadeLeft.setVisibility(x > 0 ? View.VISIBLE : View.GONE);
		// With scroll 100, width 720 and content 1000, 820 < 1000, so the right shade shows.
		mShadeRight.setVisibility(x + visible < mContent.getWidth() ? View.VISIBLE : View.GONE);
	}
}
