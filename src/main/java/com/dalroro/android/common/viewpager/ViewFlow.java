package com.dalroro.android.common.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Horizontally flowing view whose page switches are reported to a FlowIndicator.
 */
public class ViewFlow extends FrameLayout {

	/**
	 * 页面切换监听
	 */
	public interface ViewSwitchListener {
		/**
		 * @param view 当前显示的视图
		 * @param position 当前位置
		 */
		void onSwitched(View view, int position);
	}

	/**
	 * This constructor is for building in code; the next is used when inflating from XML.
	 */
	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
