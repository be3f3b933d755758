/*
 * Represents a paragraph element. It builds its layout context from the text-indent, text-align
 * and line-height attributes, and during layout it applies margin and background to its block
 * container. The context is built once and cached in mLayoutContext, so later calls return it
 * whatever context they pass.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.context.StyleAttributeLayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

public class HtmlP extends AbsHtmlElement {

	public static final String ELEMENT = "p";

	public HtmlP(Tag tag, String data) {
		super(tag, data);
	}

	public HtmlP(Tag tag, String data, Attributes attrs) {
		super(tag, data, attrs);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		if (mLayoutContext == null) {
			String textIndent = getTextIndent();
			String textAlign = getTextAlign();
			String lineHeight = getLineHeight();
			getFontBackgroundColor();
			LayoutContext c = context;
			if (textIndent != null) {
				FontAttribute prev = context.getParameter(Parameter.TEXT_RELATIVE_INDENT);
				FontAttribute value = AttributeHelper.parseTextIndent(textIndent, prev);
				// Copy on write: a wrapper around the incoming context is created the first time a
				// parsed value differs by reference from the inherited one, and later settings go
				// into that wrapper; the parent context only receives values identical to what it
				// holds.
				if (value != prev && c == context) {
					c = new StyleAttributeLayoutContext(context);
				}
				c.setParameter(Parameter.TEXT_RELATIVE_INDENT, value);
			}

			if (textAlign != null) {
				FontAttribute prev = c.getParameter(Parameter.TEXT_ALIGN);
				FontAttribute value = AttributeHelper.parseTextAlign(textAlign, prev);
				if (prev != value && c == context) {
					c = new StyleAttributeLayoutContext(context);
				}
				c.setParameter(Parameter.TEXT_ALIGN, value);
			}

			if (lineHeight != null) {
				FontAttribute prev = c.getParameter(Parameter.LINE_RELATIVE_HEIGHT);
				FontAttribute value = AttributeHelper.parseRelativeSize(lineHeight, prev);
				if (prev != value && c == context) {
					c = new StyleAttributeLayoutContext(context);
				}
				c.setParameter(Parameter.LINE_RELATIVE_HEIGHT, value);
			}
			mLayoutContext = c;
		}
		return mLayoutContext;
	}

	@Override
	public boolean setLayoutInformation(MebPageEntry page, LayoutInfo entryInfo, LayoutContext context) {
		// Does nothing and returns false when the base class declines the layout.
		if (super.setLayoutInformation(page, entryInfo, context)) {
			BlockContainer container = entryInfo.getBlockContainer();
			LayoutInfo containerInfo = container.getLayoutInfo();

			String value = getMargin();
			if (value != null) {
				FontAttribute attribute = context.getParameter(Parameter.BASE_FONT_HEIGHT);
				// Margins are parsed relative to the base font height, which must be present in
				// the context as a Float.
				Margin m = AttributeHelper.parseMargin(value, (Float)attribute.getValue());
				if (m != null) {
					container.setMargin(m);
					// The margin goes both to the container and to its layout info.
					containerInfo.setMargin(m.left, m.top, m.right, m.bottom);
				}
			}

			// Set whether or not the attribute is present.
			value = getBackground();
			container.setBackground(value);
			return true;
		}
		return false;
	}

}
