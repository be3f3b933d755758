/*
 * Describes one border line: its style, color and width, whether its color is automatic, and the
 * start and end coordinates that setLayoutParams stores for drawing.
 */
package com.neusoft.html.elements.support.border;

import com.neusoft.html.context.BorderStyle;

/**
 * 元素边框
 */
public class SingleBorder {
	public float mEndX;
	public float mEndY;
	public float mStartX;
	public float mStartY;

	/**
	 * Only the one-argument constructor sets this; the other constructors and all setters leave it
	 * false.
	 */
	private boolean mIsAutoColor = false;

	private int mColor = 0xff000000;

	private BorderStyle mStyle = BorderStyle.NONE;

	private int mWidth = 1;

	public SingleBorder() {

	}

	public SingleBorder(final BorderStyle style, final int color, final int width) {
		mStyle = style;
		mColor = color;
		mWidth = width;
	}

	public SingleBorder(final boolean isAutoColor) {
		mIsAutoColor = isAutoColor;
	}

	public int getColor() {
		return mColor;
	}

	public BorderStyle getStyle() {
		return mStyle;
	}

	public int getWidth() {
		return mWidth;
	}

	public boolean isAutoColor() {
		return mIsAutoColor;
	}

	public void setLayoutParams(final float startX, final float startY,
			final float endX, final float endY) {

		mStartX = startX;
		mEndX = endX;
		mStartY = startY;
		mEndY = endY;
	}

	/**
	 * Choosing NONE or null also forces the width to 0, while any other style keeps the current
	 * width; setUp and setWidth do not apply this rule.
	 */
	public void setStyle(final BorderStyle style) {
		mStyle = style;
		if (mStyle == BorderStyle.NONE) {
			mWidth = 0;
		} else if (mStyle == null) {
			mWidth = 0;
		}
	}

	/**
	 * 设置边框
	 *
	 * @param style
	 * @param color
	 * @param width
	 */
	public void setUp(final BorderStyle style, final int color, final int width) {
		mStyle = style;
		mColor = color;
		mWidth = width;
	}

	public void setWidth(final int width) {
		mWidth = width;
	}
}
