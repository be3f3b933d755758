/*
 * Wraps an int color under the FONT_COLOR key of a layout context.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * 字体颜色（0xAARRGGBB）
 */
public class FontColor extends FontAttribute {
	public FontColor(int color) {
		super(Parameter.FONT_COLOR, color);
	}
}
