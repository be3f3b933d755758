/*
 * Adds border handling on top of the base class's block layout for a div element.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.border.MultiBorder;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

/**
 * 此类对应 Html div 标签
 */
public class HtmlDiv extends AbsHtmlElement {

	public static final String ELEMENT = "div";

	/**
	 * 构造函数
	 * @param tag
	 * @param baseUri
	 */
	public HtmlDiv(Tag tag, String baseUri) {
		super(tag, baseUri);
	}

	/**
	 * 构造函数
	 * @param tag
	 * @param baseUri
	 * @param attribute
	 */
	public HtmlDiv(Tag tag, String baseUri, Attributes attribute) {
		super(tag, baseUri, attribute);
	}

	@Override
	public boolean setLayoutInformation(MebPageEntry mebPage,
			LayoutInfo layoutInfo, LayoutContext layoutContext) {
		boolean ok = super.setLayoutInformation(mebPage, layoutInfo, layoutContext);
		// Borders are applied only after the base class accepts the layout; when it refuses, false
		// is passed on and the container is left unchanged.
		if (ok) {
			BlockContainer container = layoutInfo.getBlockContainer();
			LayoutInfo containerInfo = container.getLayoutInfo();
			MultiBorder border = processBorder(mebPage, layoutInfo,
					layoutContext);
			if (border != null) {
				// Each side's width goes into the container's layout info in left, top, right,
				// bottom order, while the container itself receives the whole border object.
				float left = border.getLeftBorder().getWidth();
				float top = border.getTopBorder().getWidth();
				float right = border.getRightBorder().getWidth();
				float bottom = border.getBottomBorder().getWidth();
				container.setBorder(border);
				containerInfo.setBorder(left, top, right, bottom);
			}
			return true;
		}
		return false;
	}

}
