package com.neusoft.reader.page;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Page element that draws itself and handles touch input.
 */
public interface PageModel {
    /**
     * 绘制页面元素
     * @param canvas 画布
     */
    public void draw(Canvas canvas);
    /**
     * 触屏事件处理
     * @param event 触屏事件
     */
    public boolean onTouchEvent(MotionEvent event);
}
