/*
 * Draws a circular theme swatch: a disc filled with the color for a theme index, outlined by a
 * ring whose color shows whether it is selected. Each onDraw recomputes the geometry from the
 * current view size, then paints the fill and then the ring, both with one shared anti-aliased
 * Paint. setChecked schedules a redraw, but setTheme only updates fields.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * ThemeItem 主题项
 * 
 *
 */
public class ThemeItem extends View{
	
	private static final int STROKE_CHECKED_COLOR = 0xff12bfc2;
	private static final int STROKE_UNCHECKED_COLOR = 0xff1a1918;
	
	/**
	 * Starts checked, so a new swatch draws the selected ring until setChecked(false) is called.
	 */
	private boolean mIsChecked = true;
	
	private int mTheme;
	
	/**
	 * Stays white until setTheme assigns a color.
	 */
	private int mThemeColor = 0xffffffff;
	
	private Paint mPaint;
	
	private float mWidth;
	
	private float mHeight;
	
	/**
	 * This default and the half width below are overwritten by setDrawParams before every draw.
	 */
	private float mStrokeWidth = 4.0f;
	
	private float mHalfStrokeWidth = 2.0f;
	
	private float mCenterX = 0.0f;
	
	private float mCenterY = 0.0f;
	
	private float mRadiusLength = 0.0f;
	
	private Context mContext; 
	
	public ThemeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public ThemeItem(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	/**
	 * drawChecked
	 * 绘制选中图标
	 * 
	 * @param canvas
	 * @return void
	 *
	 */
	private void drawChecked(Canvas canvas) {
		if (mIsChecked) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(STROKE_CHECKED_COLOR);
			mPaint.setStrokeWidth(mStrokeWidth);
			// The radius is reduced by half the stroke width because the stroke is centered on the
			// path, which keeps its outer edge inside the view; for a 90x90 view, radius 45 and
			// stroke 5 give a path radius of 42.5 and an outer edge at 45.
			canvas.drawCircle(mCenterX, mCenterY, mRadiusLength - mHalfStrokeWidth, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(STROKE_UNCHECKED_COLOR);
			mPaint.setStrokeWidth(mStrokeWidth);
			canvas.drawCircle(mCenterX, mCenterY, mRadiusLength - mHalfStrokeWidth, mPaint);
		}
	}
	
	/**
	 * drawThemeBackground
	 * 绘制主题色
	 * 
	 * @param canvas
	 * @return void
	 *
	 */
	private void drawThemeBackground(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mThemeColor);
		// Uses the same reduced radius, so the ring drawn afterwards covers the edge of the fill.
		canvas.drawCircle(mCenterX, mCenterY, mRadiusLength - mHalfStrokeWidth, mPaint);
	}
	
	/**
	 * initView
	 * 初始化画笔
	 * 
	 * @return void
	 *
	 */
	private void initView() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}
	
	/**
	 * setDrawParams
	 * 绘图所使用的参数
	 * 
	 * @return void
	 *
	 */
	private void setDrawParams() {
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		// The smaller side sets the radius, so the circle fits a non-square view.
		if (mHeight > mWidth) {
			mRadiusLength = mWidth / 2;
		} else {
			mRadiusLength = mHeight / 2;
		}
		// Stroke scales with size: a radius of 45 gives a stroke of 5.
		mStrokeWidth = mRadiusLength/9;
		mCenterX = mWidth / 2;
		mCenterY = mHeight / 2;
		mHalfStrokeWidth = mStrokeWidth / 2;
	}

	/**
	 * getTheme
	 * 返回主题标识
	 * 
	 * @return int
	 *
	 */
	public int getTheme() {
		return mTheme;
	}

	/**
	 * isChecked
	 * 返回选中标识
	 * 
	 * @return boolean
	 *
	 */
	public boolean isChecked() {
		return mIsChecked;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Geometry must be computed first because both draw steps read it.
		setDrawParams();
		drawThemeBackground(canvas);
		drawChecked(canvas);
	}

	/**
	 * setChecked
	 * 设置选中标识
	 * 
	 * @param checked
	 * @return void
	 *
	 */
	public void setChecked(boolean checked) {
		this.mIsChecked = checked;
		this.postInvalidate();
	}

	/**
	 * setTheme
	 * 设置主题标识
	 * 
	 * @param theme
	 * @return void
	 *
	 */
	public void setTheme(int theme) {
		this.mTheme = theme;
		// Indices 0 to 4 have their own colors, and any other value falls back to the index 0
		// color.
		switch (theme) {
		case 0:
			mThemeColor = 0xfff9f4f0;
			break;
		case 1:
			mThemeColor = 0xff6b7d84;
			break;
		case 2:
			mThemeColor = 0xff887968;
			break;
		case 3:
			mThemeColor = 0xffefd9ea;
			break;
		case 4:
			mThemeColor = 0xff000000;
			break;
		default:
			mThemeColor = 0xfff9f4f0;
			break;
		}
	}
}
