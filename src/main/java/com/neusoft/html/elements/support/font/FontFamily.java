/*
 * Wraps a font name string under the FONT_FAMILY key.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * 字体名称
 */
public class FontFamily extends FontAttribute {
	public FontFamily(String family) {
		super(Parameter.FONT_FAMILY, family);
	}
}
