/*
 * Draws one string with a Paint supplied by the caller, at a stored position shifted by the paint
 * offset. clear drops the text and the Paint, and setUp sets both again, so one instance can be
 * reused.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextObject implements GraphicsObject {

    private String mText = null;

    private float mLeft = 0;

    private float mTop = 0;

    private float mBaseLine = 0;

    private Paint mPaint = null;

    public TextObject(String text, float left, float top, float baseLine,
            Paint paint) {
        // The caller's Paint object is held, not copied, so later changes to it show on the next
        // paint.
        mPaint = paint;
        mLeft = left;
        mTop = top;
        mText = text;
        mBaseLine = baseLine;
    }

    public void clear() {
        mText = null;
        mPaint = null;
    }

    public void paint(float x, float y, Canvas canvas) {
        if (mText != null && mPaint != null) {
            // drawText takes the baseline as its y, so mBaseLine, not mTop, places the glyphs.
            canvas.drawText(mText, mLeft + x, mBaseLine + y, mPaint);
        }
    }

    public void setText(String text) {
        mText = text;
    }

    public void setUp(String text, float left, float top, float baseLine,
            Paint paint) {
        mPaint = paint;
        mLeft = left;
        mTop = top;
        mText = text;
        mBaseLine = baseLine;
    }

}
