/*
 * Wraps the underline flag under the FONT_DECORATION key; true means underlined.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * 是否加下划线
 */
public class FontDecoration extends FontAttribute {
	public FontDecoration(boolean underline) {
		super(Parameter.FONT_DECORATION, underline);
	}
}
