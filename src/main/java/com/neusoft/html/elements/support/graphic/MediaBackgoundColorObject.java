/*
 * Paints a media area: a 1-pixel translucent outline around the offset rectangle, then the inside
 * filled with the media background color from the app's resources.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.neusoft.fontprovider.AndroidFont;
import com.neusoft.html.Resource;

public class MediaBackgoundColorObject implements GraphicsObject {
    private static final int Shader_Color = 0x30000000; // 透明色
    private Paint mPaint;
    private float mLeft, mRight, mTop, mBottom;
    private int mColor;

    public MediaBackgoundColorObject(float left, float top, float right, float bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mPaint = new AndroidFont(AndroidFont.ANTI_ALIAS_FLAG);
        mPaint.setColor(Shader_Color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
    }

    @Override
    public void clear() {
    }

    @Override
    public void paint(float dx, float dy, Canvas canvas) {

        float startX = mLeft + dx, startY = mTop + dy, endX = mRight + dx, endY = mBottom + dy;

        canvas.drawRect(startX, startY, endX, endY, mPaint);
        // The clip confines drawColor, which would otherwise flood the whole canvas, to the
        // rectangle. Save and restore keep the clip from reaching later drawing.
        canvas.save();
        canvas.clipRect(startX, startY, endX, endY);
        canvas.drawColor(Resource.getColor("color_media_background"));
        canvas.restore();
    }
}
