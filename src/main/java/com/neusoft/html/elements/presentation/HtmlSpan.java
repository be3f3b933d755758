/*
 * Builds the inline style context for a span element and attaches its background color to the text
 * it covers. applyStyleAttributes reads the span's font color, size, style, weight, family and
 * underline, and parses each one against the parent context's current value. Any changes go into a
 * single child context, which is created only when needed and cached for later calls. A span does
 * no layout of its own: stage one only marks the parent's layout info. Once the base class accepts
 * the node, setLayoutInformation adds a background annotation over the span's character range.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.context.StyleAttributeLayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontFamily;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;
import com.neusoft.html.view.annotion.BackgroundColorAnnotation;

public class HtmlSpan extends AbsHtmlElement {

	public static final String ELEMENT = "span";

	public HtmlSpan(final Tag tag, final String baseUri) {
		super(tag, baseUri);
	}

	public HtmlSpan(final Tag tag, final String baseUri, final Attributes attributes) {
		super(tag, baseUri, attributes);
	}

	/**
	 * The context is computed once; every later call returns the cached one, even when a different
	 * parent context is passed.
	 */
	@Override
	public LayoutContext applyStyleAttributes(LayoutContext parentLayoutContext) {
		if (mLayoutContext == null) {
			String fontsize = getFontSize();
			String color = getFontColor();
			getFontBackgroundColor();
			String fontStyle = getFontStyle();
			String fontWeight = getFontWeight();
			String fontFamily = getFontFamily();
			String decoration = getUnderLine();

			// This starts as the parent itself, so a span with no changed attribute shares the
			// parent context. The first attribute whose parsed value is a different object
			// replaces it with one child StyleAttributeLayoutContext. The identity check against
			// the parent then keeps every later attribute writing into that same child instead of
			// nesting another.
			LayoutContext layoutContext = parentLayoutContext;

			if(color != null) {
				FontAttribute oldFontAttr = parentLayoutContext.getParameter(Parameter.FONT_COLOR);
				FontAttribute fontColor = AttributeHelper.stringToColor(color, oldFontAttr);
				if (oldFontAttr!=fontColor&&layoutContext==parentLayoutContext) {
					layoutContext = new StyleAttributeLayoutContext(parentLayoutContext);
				}
				// If the parsed color is the same object as the parent's, no child is made. The
				// value is then written to whichever context is current, which may still be the
				// parent.
				layoutContext.setParameter(Parameter.FONT_COLOR, fontColor);
			}

			if(fontsize != null) {
				FontAttribute oldFontSize = parentLayoutContext.getParameter(Parameter.FONT_RELATIVE_SIZE);
				FontAttribute fontSize = AttributeHelper.parseRelativeSize(fontsize, oldFontSize);
				if (oldFontSize!=fontSize&&layoutContext==parentLayoutContext) {

						layoutContext = new StyleAttributeLayoutContext(
								parentLayoutContext);
				}
				layoutContext.setParameter(Parameter.FONT_RELATIVE_SIZE, fontSize);
			}
			if(fontStyle != null) {
				FontAttribute oldFontStyle = parentLayoutContext.getParameter(Parameter.FONT_STYLE);
				FontAttribute fontStyleObj = AttributeHelper.parseFontStyle(fontStyle, oldFontStyle);
				if (fontStyleObj != oldFontStyle && layoutContext == parentLayoutContext) {
					layoutContext = new StyleAttributeLayoutContext(parentLayoutContext);
				}
				layoutContext.setParameter(Parameter.FONT_STYLE, fontStyleObj);
			}
			if(fontWeight != null) {
				FontAttribute oldFontWeight = parentLayoutContext.getParameter(Parameter.FONT_WEIGHT);
				FontAttribute fontWeightObj = AttributeHelper.parseFontWeight(fontWeight, oldFontWeight);
				if(fontWeightObj != oldFontWeight && layoutContext == parentLayoutContext) {
					layoutContext = new StyleAttributeLayoutContext(parentLayoutContext);
				}
				layoutContext.setParameter(Parameter.FONT_WEIGHT, fontWeightObj);
			}
			if(fontFamily != null) {
				parentLayoutContext.getParameter(Parameter.FONT_FAMILY);
				// The family is not compared with the inherited value, so any family attribute
				// forces a child context.
				if(layoutContext == parentLayoutContext) {
					layoutContext = new StyleAttributeLayoutContext(parentLayoutContext);
				}
				layoutContext.setParameter(Parameter.FONT_FAMILY, new FontFamily(fontFamily));
			}
			if(decoration != null) {
				FontAttribute oldFontDecoration = parentLayoutContext.getParameter(Parameter.FONT_DECORATION);
				FontAttribute fontDecorationObj = AttributeHelper.parseUnderline(decoration, oldFontDecoration);
				if(oldFontDecoration != fontDecorationObj && layoutContext == parentLayoutContext) {
					layoutContext = new StyleAttributeLayoutContext(parentLayoutContext);

				}
				layoutContext.setParameter(Parameter.FONT_DECORATION, fontDecorationObj);
			}
			mLayoutContext = layoutContext;
		}
		return mLayoutContext;
	}

	@Override
	public boolean isBlockLayoutNode() {
		// The span is reported as an inline node, not a block layout node.
		return false;
	}

	@Override
	public void layoutStage1(MebPageEntry mebPageEntry, LayoutInfo parentLayoutInfo,
			LayoutStage layoutStage, LayoutContext parentLayoutContext) {
		// Marking the parent info as STAGE1 is the whole of this span's stage-one work.
		parentLayoutInfo.setLayoutStage(LayoutStage.STAGE1);
	}

	@Override
	public boolean setLayoutInformation(MebPageEntry mebPageEntry,
			LayoutInfo nodeLayoutInfo, LayoutContext nodeLayoutContext) {
		// The annotation is added only when the base class accepts the node; a false result is
		// passed through unchanged.
		if(super.setLayoutInformation(mebPageEntry, nodeLayoutInfo, nodeLayoutContext)) {
			String bgColor = getBackground();
			// A null or empty background attribute adds no annotation.
			if (bgColor!=null&&bgColor.length()>0) {
				// The annotation spans the node's own chapter range; for example, offset 40 with
				// content length 5 gives an annotation from 40 to 45.
				nodeLayoutInfo.getBlockContainer().addSpanAnnotation(new BackgroundColorAnnotation(mOffset, mOffset + mContentLength, AttributeHelper.stringToColor(bgColor, -1)));
			}

			return true;
		}
		return false;
	}


}
