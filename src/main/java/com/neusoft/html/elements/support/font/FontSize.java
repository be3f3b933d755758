/*
 * A font attribute always keyed BASE_FONT_SIZE, holding the size as a boxed float that
 * getFloatValue unboxes.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 *    字体大小
 */
public class FontSize extends FontAttribute {
    public FontSize(float value) {
        super();
        mKey = Parameter.BASE_FONT_SIZE;
        mValue = value;
    }

    public float getFloatValue() {
        return (Float) mValue;
    }
}
