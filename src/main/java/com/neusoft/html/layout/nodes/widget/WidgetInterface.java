/*
 * Declares the touch handling and click setup that CNView implements for widget nodes.
 */
package com.neusoft.html.layout.nodes.widget;

import android.view.MotionEvent;

public interface WidgetInterface {
	boolean onTouchEvent(MotionEvent event);
	
	void setClickable(boolean clickable);

	void setOnClickListener(CNView.OnClickListener listener);
}
