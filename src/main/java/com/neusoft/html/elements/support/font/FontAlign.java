/*
 * Binds a PositionType to the TEXT_ALIGN parameter, so the attribute always carries that key.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.attributes.PositionType;

/**
 * 文本对齐方式
 */
public class FontAlign extends FontAttribute {
	public FontAlign(PositionType align) {
		super(Parameter.TEXT_ALIGN, align);
	}
}
