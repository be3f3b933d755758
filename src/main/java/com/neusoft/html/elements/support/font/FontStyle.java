/*
 * Wraps the italic flag under the FONT_STYLE key; true means italic.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * 是否斜体
 */
public class FontStyle extends FontAttribute {
	public FontStyle(boolean italic) {
		super(Parameter.FONT_STYLE, italic);
	}
}
