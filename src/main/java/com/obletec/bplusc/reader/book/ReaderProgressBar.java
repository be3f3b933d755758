/*
 * Draws a flat horizontal progress bar on a Canvas as two filled rectangles: the full track in the
 * background color, then a fill whose width is proportional to current divided by max. Geometry
 * comes from the four-argument constructor or setLayoutParams, colors from setProgressTheme or
 * setColor, and values from setMaxCount and setCurrentCount. paint reads all of these on every
 * call, so changes show on the next draw.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ReaderProgressBar
{
    private float left;
    private float top;
    private float width;
    private float height;
    private float mMaxCount;
    private float mCurrentCount;
    private int mBackgroundColor;
    private int mProgressColor;
    private Paint mPaint;

    /**
     * Geometry stays at zero, so nothing visible is drawn until setLayoutParams is called.
     */
    public ReaderProgressBar()
    {
        this.mMaxCount = 100;
        this.mCurrentCount = 0;
        this.mBackgroundColor = 0xFFE6E6E3; // 背景色
        this.mProgressColor = 0xFF12C1C2; // 进度条颜色

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public ReaderProgressBar(float left, float top, float width, float height)
    {
        this.mMaxCount = 100;
        this.mCurrentCount = 0;
        this.mBackgroundColor = 0xFFE6E6E3; // 背景色
        this.mProgressColor = 0xFF12C1C2; // 进度条颜色

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;

    }

    /**
     * Themes 0 and 3 and any unknown value use the same colors the constructors set.
     */
    public void setProgressTheme(int theme)
    {
        switch (theme)
        {
        case 0:
            mBackgroundColor = 0xFFE6E6E3;
            mProgressColor = 0xFF12C1C2; // 进度条颜色
            break;
        case 1:
            mBackgroundColor = 0xFF6F777A;
            mProgressColor = 0xFF8B8D92;
            break;
        case 2:
            mBackgroundColor = 0xFFD3BDA3;
            mProgressColor = 0xFF8C7252;
            break;
        case 3:
            mBackgroundColor = 0xFFE6E6E3;
            mProgressColor = 0xFF12C1C2;
            break;
        case 4:
            mBackgroundColor = 0xFF312A21;
            mProgressColor = 0xFF3F372E;
            break;
        case 5:
            mBackgroundColor = 0xFF3A3A3A;
            mProgressColor = 0xFF494848;
            break;
        default:
            mBackgroundColor = 0xFFE6E6E3;
            mProgressColor = 0xFF12C1C2; // 进度条颜色
            break;
        }
    }

    public void clear()
    {

    }

    public float getMaxCount()
    {
        return mMaxCount;
    }

    public float getCurrentCount()
    {
        return mCurrentCount;
    }

    /**
     * The track is drawn first so the fill covers it; the fill's right edge is left + width *
     * current / max, e.g. width 200, current 25 and max 100 give a 50-pixel fill.
     */
    public void paint(Canvas canvas)
    {
        mPaint.setColor(mBackgroundColor);
        canvas.drawRect(left , top , left + width ,
            top + height , mPaint);
        mPaint.setColor(mProgressColor);
        canvas.drawRect(left , top ,
            left + width * mCurrentCount / this.mMaxCount ,
            top + height , mPaint);
    }

    public void setColor(int backgroundcolor, int progresscolor)
    {
        this.mBackgroundColor = backgroundcolor;
        this.mProgressColor = progresscolor;
    }

    /**
     * Values above the maximum are clamped to it; smaller values, including negatives, are stored
     * unchanged.
     */
    public void setCurrentCount(float count)
    {
        if (count > this.mMaxCount)
            mCurrentCount = mMaxCount;
        else
            mCurrentCount = count;
    }

    public void setLayoutParams(float left, float top, float width,
        float height)
    {
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
    }

    /**
     * Does not re-clamp the current count, so a max lowered below it makes the fill reach past the
     * track.
     */
    public void setMaxCount(float max)
    {
        this.mMaxCount = max;
    }
}
