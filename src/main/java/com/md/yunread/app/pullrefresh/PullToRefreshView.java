package com.md.yunread.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical container of a pull-to-refresh page. The screens hold it as a field only and call none
 * of its members, so it adds nothing to LinearLayout.
 */
public class PullToRefreshView extends LinearLayout {

	public PullToRefreshView(Context context) {
		super(context);
	}

	/**
	 * Both constructors only pass through; the AttributeSet one lets layouts inflate this view.
	 */
	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
