/*
 * Draws a battery outline, a fill bar sized by a charge level, and a small terminal on the right.
 * onSizeChanged derives the terminal width and half-body height from the view size, and onDraw
 * reads them along with the level and the paint. The setters store the level or color and call
 * invalidate to redraw.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 电池电量显示控件
 * 
 *
 */
public class BatteryView extends ImageView {
    private int mTotalHeight;
    private int mTotalWidth;
    private int mColor;
    private int mLevel;
    private Paint mPaint;
    /** 电池头宽度 */
    private float mMinWidth;
    private float mMinHeight;
    private float mMinSpace;

    public BatteryView(Context context) {
        super(context);
        this.mTotalHeight = 0;
        this.mTotalWidth = 0;
        this.mColor = -1;
        this.mLevel = 0;
        this.mPaint = new Paint();
        this.mMinWidth = 0;
        this.mMinHeight = 0;
        this.mMinSpace = (float) 1.8;
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mTotalHeight = 0;
        this.mTotalWidth = 0;
        this.mColor = -1;
        this.mLevel = 0;
        this.mPaint = new Paint();
        this.mMinWidth = 0;
        this.mMinHeight = 0;
        this.mMinSpace = (float) 1.8;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = mMinWidth;
        // With w=100 and h=30, mMinWidth is 10, so the body spans x from 10 to 80, leaving room
        // for the terminal.
        float right = mTotalWidth - mMinWidth * 2;
        // With h=30, mMinHeight is 10, giving a top of 4 and a bottom of 26.
        float top = mTotalHeight / 2.0F - mMinHeight - 1;
        float bottom = mTotalHeight / 2.0F + mMinHeight + 1;
        canvas.drawLine(left, top, right, top, mPaint);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        canvas.drawLine(left, top, left, bottom, mPaint);
        canvas.drawLine(right, top, right, bottom, mPaint);

        if (mLevel < 96) {
            left += mMinSpace;
        }
        // The level is read as a percentage of the body width; with left 11.8, right 80 and level
        // 50, the fill's right edge lands near 44.9.
        canvas.drawRect(left + 1, top + 2, ((right - left) / 100) * mLevel
                + left - 1, bottom - 1, mPaint);
        // The terminal sits just right of the body, inset vertically by 0.4 of mMinHeight on each
        // side.
        canvas.drawRect(right, top + (float) 0.4 * mMinHeight, right
                + mMinWidth, bottom - (float) 0.4 * mMinHeight, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mTotalHeight = h;
        mTotalWidth = w;
        mMinWidth = mTotalWidth / 10.0F;
        mMinHeight = mTotalHeight / 3.0F;
    }  

    public void setBatLevel(int level) {
        mLevel = level;
        invalidate();
    }
    
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

}
