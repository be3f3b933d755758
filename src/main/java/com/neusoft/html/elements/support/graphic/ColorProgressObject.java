/*
 * Draws a horizontal progress bar as two rounded rectangles with vertical gradients: a track
 * across the full width, then a fill whose length is the ratio of the current value to the
 * maximum. Drawing uses coordinates local to the bar. The canvas is translated to left plus dx and
 * top plus dy first and restored at the end.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class ColorProgressObject implements GraphicsObject{
    public float width, height;
    public float left, top;
    private float mMaxCount = 100;//进度条最大值
    private float mCurrentCount = 0;//进度条当前值
    private Paint mPaint;
    private static final int[] BACKGROUND_COLOR = new int[]{0xffcccccc, 0xffd6d6d6, 0xffc0c0c0};
    private static final int[] PROGRESS_COLOR = new int[]{0xfffbb40a, 0xffe88300, 0xffef8603};
    public ColorProgressObject(float left,float top, float width, float height) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
    }

    @Override
    public void clear() {

    }

    @Override
    public void paint(float dx, float dy, Canvas canvas) {
        canvas.save();
        canvas.translate(left + dx, top + dy);

        //背景
        int r = (int) (height / 2);
        RectF rectBg = new RectF(2, 0, width - 2, height);
        LinearGradient shaderBg = new LinearGradient(0, 0, 0, height, BACKGROUND_COLOR, null, Shader.TileMode.MIRROR);
        mPaint.setShader(shaderBg);
        canvas.drawRoundRect(rectBg, r, r, mPaint);

        /*子进度显示*/
        float xend = mCurrentCount / mMaxCount;
        // The fill's right edge is the ratio times the width, minus 2. For example, a maximum of
        // 100, a current value of 40 and a width of 200 give 0.4 and a right edge at 78.
        RectF progressRectF = new RectF(2, 0,  xend * width - 2, height);
        LinearGradient shader = new LinearGradient(0, 0, 0, height, PROGRESS_COLOR, null, Shader.TileMode.MIRROR);
        mPaint.setShader(shader);
        canvas.drawRoundRect(progressRectF, r, r, mPaint);

        canvas.restore();
    }

    /**
     * 获取当前的进度条的值
     */
    public float getCurrentCount(){
        return mCurrentCount;
    }

    /**
     * 获取进度条的最大值
     */
    public float getMaxCount() {
        return mMaxCount;
    }

    /**
     * 设置当前的进度条的值
     */
    public void setCurrentCount(float count){
        // Values above the maximum are capped to it, so the fill never runs past the track.
        mCurrentCount = count > mMaxCount ? mMaxCount : count;
    }

    /**
     * 设置进度条的最大值
     */
    public void setMaxCount(float count) {
        mMaxCount = count;
    }
}
