/*
 * Holds one border per side of an element, each a separate SingleBorder, plus the box edges set by
 * setLayoutParams. It extends SingleBorder, so it can be passed wherever a single border is
 * expected. Only the three-argument constructor fills the inherited style, color and width.
 */
package com.neusoft.html.elements.support.border;

import com.neusoft.html.context.BorderStyle;

/**
 * 元素边框
 */
public class MultiBorder extends SingleBorder {
	public SingleBorder mBottomBorder;
	/**
	 * Box edges stored by setLayoutParams; this class never writes the inherited start and end
	 * coordinates.
	 */
	public   float mLeft;
	public float mTop;
	public float mBottom;
	public float mRight;

	public SingleBorder mLeftBorder;
	public SingleBorder mTopBorder;
	public SingleBorder mRightBorder;

	public MultiBorder() {
		// Each side gets its own instance, so restyling one side leaves the others unchanged until
		// a setter installs a shared object.
		mLeftBorder = new SingleBorder();
		mTopBorder = new SingleBorder();
		mRightBorder = new SingleBorder();
		mBottomBorder = new SingleBorder();
	}

	public MultiBorder(final BorderStyle style, final int color, final int width) {
		super(style, color, width);
		mLeftBorder = new SingleBorder(style, color, width);
		mTopBorder = new SingleBorder(style, color, width);
		mRightBorder =new SingleBorder(style, color, width);
		mBottomBorder = new SingleBorder(style, color, width);
	}

	public SingleBorder getBottomBorder() {
		return mBottomBorder;
	}

	public SingleBorder getLeftBorder() {
		return mLeftBorder;
	}

	public SingleBorder getRightBorder() {
		return mRightBorder;
	}

	public SingleBorder getTopBorder() {
		return mTopBorder;
	}

	public void setBottomBorder(final SingleBorder mBottomBorder) {
		this.mBottomBorder = mBottomBorder;
	}

	@Override
	public void setLayoutParams(final float left, final float top,
			final float right, final float bottom) {
		mLeft=left;
		mTop=top;
		mBottom=bottom;
		mRight=right;

	}

	public void setLeftBorder(final SingleBorder mLeftBorder) {
		this.mLeftBorder = mLeftBorder;
	}

	public void setRightBorder(final SingleBorder mRightBorder) {
		this.mRightBorder = mRightBorder;
	}

	public void setTopBorder(final SingleBorder mTopBorder) {
		this.mTopBorder = mTopBorder;
	}

}
