/*
 * Checks that a freshly built LayoutContextImpl gives every Parameter a default of the type layout
 * code reads. Text alignment must be PositionType.NORMAL, the three colour keys Integers, the
 * three font flags Boolean.FALSE, the family "normal", and every other key a Float.
 */
package com.neusoft.html.context;

import static org.junit.Assert.*;

import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.font.FontColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutContextImplTest {
	@Test
	public void everyParameterHasTheValueTypeLayoutReads() {
		LayoutContextImpl context = new LayoutContextImpl();
		for (Parameter key : Parameter.values()) {
			Object value = context.getParameter(key).getValue();
			switch (key) {
			case TEXT_ALIGN:
				assertEquals(PositionType.NORMAL, value);
				break;
			case FONT_COLOR: case FONT_BACKGROUND_COLOR: case EXTRAL_TITLE_COLOR:
				assertTrue(key.name(), value instanceof Integer);
				break;
			case FONT_WEIGHT: case FONT_STYLE: case FONT_DECORATION:
				assertEquals(key.name(), Boolean.FALSE, value);
				break;
			case FONT_FAMILY:
				assertEquals("normal", value);
				break;
			default:
				assertTrue(key.name(), value instanceof Float);
			}
		}
		// Besides its value's type, the colour parameter object itself must be a FontColor.
		assertTrue(context.getParameter(Parameter.FONT_COLOR) instanceof FontColor);
	}
}
