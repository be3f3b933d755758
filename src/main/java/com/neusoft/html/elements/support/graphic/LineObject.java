/*
 * Draws one straight border segment between the start and end points stored on a SingleBorder,
 * using the border's width as the stroke width.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.neusoft.html.Resource;
import com.neusoft.html.context.BorderStyle;
import com.neusoft.html.elements.support.border.SingleBorder;

public class LineObject implements GraphicsObject {
    private Paint mPaint;
    private SingleBorder mBorder;

    public LineObject(SingleBorder border) {
            mBorder = border;
        // Only anti-aliasing is fixed here; color and width are read from the border on each
        // paint, so changes to it show on the next draw.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void clear() {
        mPaint = null;
        mBorder = null;
    }

    @Override
    public void paint(float dx, float dy, Canvas canvas) {
            if ((mBorder == null)||
                (BorderStyle.NONE.equals(mBorder.getStyle()))) {
                    return;
            }
            // Auto-colored borders take a color looked up from the app's resources instead of
            // their own color.
            if (mBorder.isAutoColor()) {
                    mPaint.setColor(Resource.getColor("color_extral_title"));
            } else {
                    mPaint.setColor(mBorder.getColor());
            }
            mPaint.setStrokeWidth(mBorder.getWidth());
            canvas.drawLine(mBorder.mStartX, mBorder.mStartY,
                            mBorder.mEndX, mBorder.mEndY, mPaint);
    }

}
