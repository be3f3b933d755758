/*
 * Fills a rectangle in one color, with its stored box shifted by the x and y passed to paint. One
 * Paint is made per object and set up again on every paint call.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RectFillObject implements GraphicsObject {

    protected float mLeft;

    protected float mTop;

    protected float mWidth;

    protected float mHeight;

    protected int mColor;

    private Paint mPaint;

    /**
     * Geometry and color keep their zero defaults here, so paint draws an empty box in a
     * transparent color until the protected fields are set.
     */
    public RectFillObject() {
        mPaint = new Paint();
    }

    public RectFillObject(float left, float top, float width, float height,
            int color) {
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
        mColor = color;

        mPaint = new Paint();
    }

    public void clear() {

    }

    public void paint(float x, float y, Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(2);

        // Right and bottom come from left and top plus the size; left 5, width 20 and x 100 give
        // edges 105 and 125.
        float left = x + mLeft;
        float top = y + mTop;
        float right = x + mLeft + mWidth;
        float bottom = y + mTop + mHeight;

        canvas.drawRect(left, top, right, bottom, mPaint);
    }

}
