/*
 * Mutable four-sided margin with a flag that separates margins the layout adds from margins set by
 * style.
 */
package com.neusoft.html.elements.support.attributes;

/**
 * 外边距
 * <br>isSystemSetting: 由排版自动添加（段落间距），而非样式所设
 */
public class Margin {
	public float left;
	public float top;
	public float right;
	public float bottom;
	public boolean isSystemSetting;

	/**
	 * Margins built this way leave isSystemSetting false.
	 */
	public Margin(float left, float top, float right, float bottom) {
		setUp(left, top, right, bottom);
	}

	/**
	 * This constructor leaves all four sides at 0 until setUp is called.
	 */
	public Margin(boolean isSystemSetting) {
		this.isSystemSetting = isSystemSetting;
	}

	public void setUp(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
