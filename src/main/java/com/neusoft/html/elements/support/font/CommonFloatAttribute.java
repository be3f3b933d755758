/*
 * Wraps a float value, optionally tagged with a Parameter key; getFloatValue unboxes it and throws
 * ClassCastException if setValue stored a non-Float.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

public class CommonFloatAttribute extends FontAttribute {
	public CommonFloatAttribute(Parameter key, final float size) {
		super();
		mKey = key;
		mValue = size;
	}

	public CommonFloatAttribute(final float inputValue) {
		super();
		mValue = inputValue;
	}

	public float getFloatValue() {
		return (Float) mValue;
	}
}
