/*
 * Wraps the bold flag under the FONT_WEIGHT key; true means bold.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * 是否粗体
 */
public class FontWeight extends FontAttribute {
	public FontWeight(boolean bold) {
		super(Parameter.FONT_WEIGHT, bold);
	}
}
