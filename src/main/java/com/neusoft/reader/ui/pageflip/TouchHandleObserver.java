package com.neusoft.reader.ui.pageflip;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a host decide per event whether the page flip widget or the normal view handling gets a
 * touch.
 */
public interface TouchHandleObserver{
	/**
	 * @return true to let the page flip animation handle the touch event
	 */
	public boolean notifyHandleTouch(View view, MotionEvent event);
}
