/*
 * Fills a fixed rectangle with one solid color, using a Paint created at construction that clear
 * releases.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BackgroundColorObject implements GraphicsObject{
    private Paint mPaint;
    protected float mLeft,mTop,mRight,mBottom;
    protected int mColor;

    /**
     * The no-argument form leaves all four edges and the color at zero, so a fill drawn from it
     * covers no area until the protected fields are set.
     */
    public BackgroundColorObject() {
        mPaint = new Paint();
    }

    public BackgroundColorObject(float left, float top, float right,
            float bottom, int color) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mColor = color;
        mPaint = new Paint();
    }

    @Override
    public void clear() {
        mPaint = null;
    }

    @Override
    public void paint(float dx, float dy, Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(2);
        canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
    }
}
