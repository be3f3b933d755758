/*
 * Base for font-related key-value pairs: a Parameter key and an untyped value that subclasses
 * assign directly through the protected fields, with typed getters left to subclasses.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * 文本相关属性
 * 文本相关属性和文本相关属性是有差别的
 * 文本颜色为文本相关参数
 * <br>字体放大缩小为文本相关属性
 *
 */
public abstract class FontAttribute {
	protected Parameter mKey;

	protected Object mValue;

	public FontAttribute() {
		super();
	}

	protected FontAttribute( Parameter key) {
		super();
		mKey = key;
	}

	protected FontAttribute( Parameter key, final Object value) {
		super();
		mKey = key;
		mValue = value;
	}



	public Parameter getKey() {
		return mKey;
	}



	public Object getValue() {
		return mValue;
	}


	public void setValue(final Object value) {

		mValue = value;
	}

	protected void setkey(final Parameter key) {
		mKey = key;
	}



}
