package com.md.yunread.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the full height of all its rows, for use inside a ScrollView: it never
 * scrolls by itself.
 */
public class SeGridView extends GridView {

	public SeGridView(Context context) {
		super(context);
	}

	public SeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The parent's height spec is dropped, so a fixed or match_parent height set on this view has
	 * no effect.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a MeasureSpec holds, as AT_MOST, makes the list measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
