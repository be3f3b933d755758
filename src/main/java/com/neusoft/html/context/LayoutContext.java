/*
 * Maps each Parameter key to a FontAttribute; each implementation decides how missing keys
 * resolve.
 */
package com.neusoft.html.context;

import com.neusoft.html.elements.support.font.FontAttribute;

/**
 * 布局上下文：样式参数的容器
 */
public interface LayoutContext {
	FontAttribute getParameter(Parameter key);

	void setParameter(Parameter key, FontAttribute value);
}
