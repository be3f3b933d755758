/*
 * Root style context that gives every parameter a starting value in its constructor and stores the
 * values in an EnumMap keyed by Parameter. Lookups return the stored attribute directly with no
 * fallback, so a chain of element contexts that ends here resolves every key set below. A key
 * never set, or set to null, gives null. setParameter replaces a default in place.
 */
package com.neusoft.html.context;

import android.graphics.Color;

import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.font.CommonFloatAttribute;
import com.neusoft.html.elements.support.font.FontAlign;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontBackgroundColor;
import com.neusoft.html.elements.support.font.FontColor;
import com.neusoft.html.elements.support.font.FontDecoration;
import com.neusoft.html.elements.support.font.FontFamily;
import com.neusoft.html.elements.support.font.FontFactory;
import com.neusoft.html.elements.support.font.FontSize;
import com.neusoft.html.elements.support.font.FontStyle;
import com.neusoft.html.elements.support.font.FontWeight;

import java.util.EnumMap;
import java.util.Map;

/**
 * 文档的根布局上下文，创建时每个参数都有默认值（调用者直接读取getValue()）
 */
public class LayoutContextImpl implements LayoutContext {
	/**
	 * An EnumMap keeps one entry per key, so a later set overwrites the earlier value.
	 */
	private final Map<Parameter, FontAttribute> mParameters = new EnumMap<Parameter, FontAttribute>(Parameter.class);

	public LayoutContextImpl() {
		// Layout width and height start at 0 here.
		setParameter(Parameter.LAYOUT_WIDTH, new CommonFloatAttribute(Parameter.LAYOUT_WIDTH, 0f));
		setParameter(Parameter.LAYOUT_HEIGHT, new CommonFloatAttribute(Parameter.LAYOUT_HEIGHT, 0f));
		// Base font size and base font height both start at 24.
		setParameter(Parameter.BASE_FONT_SIZE, new FontSize(24f));
		setParameter(Parameter.BASE_FONT_HEIGHT, new CommonFloatAttribute(Parameter.BASE_FONT_HEIGHT, 24f));
		// Relative factors start at 1, and the base paragraph margin at 0.
		setParameter(Parameter.BASE_LINE_RELATIVE_HEIGHT, new CommonFloatAttribute(Parameter.BASE_LINE_RELATIVE_HEIGHT, 1f));
		setParameter(Parameter.BASE_PARAGRAPH_MARGIN, new CommonFloatAttribute(Parameter.BASE_PARAGRAPH_MARGIN, 0f));
		setParameter(Parameter.FONT_RELATIVE_SIZE, new CommonFloatAttribute(Parameter.FONT_RELATIVE_SIZE, 1f));
		setParameter(Parameter.LINE_RELATIVE_HEIGHT, new CommonFloatAttribute(Parameter.LINE_RELATIVE_HEIGHT, 1f));
		// 首行缩进两个字
		setParameter(Parameter.TEXT_RELATIVE_INDENT, new CommonFloatAttribute(Parameter.TEXT_RELATIVE_INDENT, 2f));
		// NORMAL is the starting alignment.
		setParameter(Parameter.TEXT_ALIGN, new FontAlign(PositionType.NORMAL));
		setParameter(Parameter.FONT_COLOR, new FontColor(Color.BLACK));
		// The background starts fully transparent, so text shows no fill unless a style sets one.
		setParameter(Parameter.FONT_BACKGROUND_COLOR, new FontBackgroundColor(Color.TRANSPARENT));
		// The extra title color also starts black and uses a FontColor attribute.
		setParameter(Parameter.EXTRAL_TITLE_COLOR, new FontColor(Color.BLACK));
		// Bold, italic and underline all start off.
		setParameter(Parameter.FONT_WEIGHT, new FontWeight(false));
		setParameter(Parameter.FONT_STYLE, new FontStyle(false));
		setParameter(Parameter.FONT_DECORATION, new FontDecoration(false));
		setParameter(Parameter.FONT_FAMILY, new FontFamily(FontFactory.SYSTEM_NORMAL));
	}

	@Override
	public FontAttribute getParameter(Parameter key) {
		// Returns null only for a key that was never stored or was stored as null.
		return mParameters.get(key);
	}

	@Override
	public void setParameter(Parameter key, FontAttribute value) {
		mParameters.put(key, value);
	}
}
