/*
 * Callbacks for a text selection's start, point-range changes, finish, clearing and redraw.
 */
package com.neusoft.html;

import android.graphics.PointF;

public interface SelectStatusNotify {
	void notifySelectStart();
	void notifySelectChange(PointF start, float start_y, PointF end, float end_y);
	void notifySelectFinish();
	void clearSelection();
	void invalidate();
}
