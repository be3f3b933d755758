/*
 * Wraps an int color under the FONT_BACKGROUND_COLOR key of a layout context.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * 文本背景颜色（0xAARRGGBB）
 */
public class FontBackgroundColor extends FontAttribute {
	public FontBackgroundColor(int color) {
		super(Parameter.FONT_BACKGROUND_COLOR, color);
	}
}
