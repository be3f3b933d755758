package com.md.yunread.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the paper-book home page. The page only declares it, so it adds nothing.
 */
public class CusViewPager extends ViewPager {

	public CusViewPager(Context context) {
		super(context);
	}

	/**
	 * Both constructors only pass through; inflation from XML uses this one.
	 */
	public CusViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
