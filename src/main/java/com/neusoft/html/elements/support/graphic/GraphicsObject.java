/*
 * A drawable item painted at a given offset, plus a clear hook.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;

/**
 * 可绘制的图形对象，页面绘制时按偏移(dx, dy)画到Canvas上
 */
public interface GraphicsObject {
	void paint(float dx, float dy, Canvas canvas);

	void clear();
}
