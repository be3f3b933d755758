/*
 * Per-element style context that stores only the parameters its element sets and asks its parent
 * for the rest. A chain of these ending in the root context resolves each key to the nearest
 * context that set it.
 */
package com.neusoft.html.context;

import com.neusoft.html.elements.support.font.FontAttribute;

import java.util.EnumMap;
import java.util.Map;

/**
 * 元素样式的上下文：先取本元素设置的参数，没有时取父上下文的参数
 */
public class StyleAttributeLayoutContext implements LayoutContext {
	/**
	 * May be null; keys missing here then resolve to null.
	 */
	private final LayoutContext mParent;
	private final Map<Parameter, FontAttribute> mParameters = new EnumMap<Parameter, FontAttribute>(Parameter.class);

	public StyleAttributeLayoutContext(LayoutContext parent) {
		mParent = parent;
	}

	@Override
	public FontAttribute getParameter(Parameter key) {
		FontAttribute value = mParameters.get(key);
		// A stored null counts as unset and falls through to the parent. Example: a child that
		// sets only FONT_COLOR returns its own color but the parent's FONT_SIZE.
		return value != null || mParent == null ? value : mParent.getParameter(key);
	}

	@Override
	public void setParameter(Parameter key, FontAttribute value) {
		mParameters.put(key, value);
	}
}
