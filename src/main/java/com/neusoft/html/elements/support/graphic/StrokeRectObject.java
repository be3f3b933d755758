/*
 * Draws a thin rectangle outline, then fills the same box with a layer color, both shifted by the
 * offset passed to paint. Unlike RectFillObject it stores right and bottom edges rather than a
 * width and height.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.neusoft.fontprovider.AndroidFont;

public class StrokeRectObject implements GraphicsObject {

    private float mLeft;

    private float mTop;

    private float mRight;

    private float mBottom;

    private int mColor;

    private Paint mPaint;

    /**
     * ARGB color used for the one-pixel outline stroke.
     */
    private static final int Shader_Color = 0x30000000;

    public static final int SHADERLAYER_COLOR = 0xFFFFFFFF;

    public StrokeRectObject(float left, float top, float right, float bottom,
            int layerColor) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mColor = layerColor;
        // The anti-alias flag is passed at construction, and the Paint is then set to stroke only.
        mPaint = new AndroidFont(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Shader_Color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
    }

    public void clear() {

    }

    public void paint(float x, float y, Canvas canvas) {

        float left = x + mLeft;
        float top = y + mTop;
        float right = x + mRight;
        float bottom = y + mBottom;
        canvas.drawRect(left, top, right, bottom, mPaint);

        // Saving and restoring around the clip keeps drawColor, which paints the whole clip area,
        // inside this box, and later drawing on the canvas is not clipped.
        canvas.save();

        canvas.clipRect(left, top, right, bottom);
        canvas.drawColor(mColor);

        canvas.restore();
    }

}
