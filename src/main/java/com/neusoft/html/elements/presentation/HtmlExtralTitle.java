/*
 * Builds a synthetic title block that is not parsed from the source: the constructor gives it a
 * style taken from Resource and one text child holding the given string. applyStyleAttributes
 * turns that style into a layout context once and caches it. setLayoutInformation then puts
 * margin, background and a bottom rule on the surrounding block container. The bottom rule uses
 * the style's font color when one is set, and otherwise a SingleBorder with no color given.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.Resource;
import com.neusoft.html.context.BorderStyle;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.context.StyleAttributeLayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.border.SingleBorder;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontFamily;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;
import org.jsoup.nodes.Node;

/**
 * 这一自定义的标签对应附加的标题
 */
public class HtmlExtralTitle extends AbsHtmlElement {

	public static final String ELEMENT = "extraltitle";

	/**
	 * 构造函数
	 * @param position
	 */
	public HtmlExtralTitle(String position) {
		super(Tag.valueOf(ELEMENT), "", new Attributes());
		attr("style",Resource.getExtralTitleStyle());
		// Parses the style that was just set into mStyleMap, so the title's style values are
		// available before any layout call.
		mStyleMap = AttributeHelper.parseStyle(attr("style"));
		HtmlTextNode text = new HtmlTextNode(position, "");
		addChildren(new Node[]{text});
	}

	@Override
	public int caculateNodeLenght(int offsetInChapter, int relative, boolean genId) {
		// Node ids are always generated for the title, whatever genId the caller passes.
		return super.caculateNodeLenght(offsetInChapter, relative, true);
	}
	
	@Override
	public boolean isBlockLayoutNode() {
		return true;
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext layoutContext) {
		// The context is built once; later calls return the cached one, even when a different
		// parent context is passed.
		if (mLayoutContext != null) {
			return mLayoutContext;
		}
		String textIndent = getTextIndent();
		String textAlign = getTextAlign();
		String lineHeight = getLineHeight();
		String fontSize = getFontSize();
		String color = getFontColor();
		String fontStyle = getFontStyle();
		String fontWeight = getFontWeight();
		String fontFamily = getFontFamily();
		FontAttribute attribute;
		// Copy-on-write: tempContext stays the parent context until a parsed value is a different
		// object from the parent's entry. At that point a StyleAttributeLayoutContext wrapping the
		// parent is created once, and every later setting goes into it. When the parsed value is
		// the same object, setParameter writes it back unchanged.
		LayoutContext tempContext = layoutContext;
		if (textIndent != null) {
			attribute = tempContext.getParameter(Parameter.TEXT_RELATIVE_INDENT);
			attribute = AttributeHelper.parseTextIndent(textIndent,attribute);
			if (attribute != tempContext
					.getParameter(Parameter.TEXT_RELATIVE_INDENT)) {
				if (tempContext == layoutContext) {
					tempContext = new StyleAttributeLayoutContext(layoutContext);
				}
			}
			tempContext.setParameter(Parameter.TEXT_RELATIVE_INDENT, attribute);
		}
		if (textAlign != null) {
			FontAttribute p = tempContext.getParameter(Parameter.TEXT_ALIGN);
			FontAttribute ret = AttributeHelper.parseTextAlign(textAlign, p);
			if (p != ret) {
				if (tempContext == layoutContext) {
					tempContext = new StyleAttributeLayoutContext(layoutContext);
				}
			}
			tempContext.setParameter(Parameter.TEXT_ALIGN, ret);
		}
		if (lineHeight != null) {
			FontAttribute para = tempContext
					.getParameter(Parameter.LINE_RELATIVE_HEIGHT);
			FontAttribute ret = AttributeHelper.parseRelativeSize(lineHeight,
					para);
			if (para != ret) {
				if (tempContext == layoutContext) {
					tempContext = new StyleAttributeLayoutContext(layoutContext);
				}
			}
			tempContext.setParameter(Parameter.LINE_RELATIVE_HEIGHT, ret);
		}
		if(color != null ){
			FontAttribute para = layoutContext.getParameter(Parameter.FONT_COLOR);
			FontAttribute ret = AttributeHelper.stringToColor(color,para);
			if (para != ret) {
				if(tempContext == layoutContext){
					tempContext = new StyleAttributeLayoutContext(layoutContext);
				}
			}
			tempContext.setParameter(Parameter.FONT_COLOR, ret);
		}else{
			// With no color in the style, a derived context is always created, and its font color
			// comes from the parent's EXTRAL_TITLE_COLOR parameter.
			if(tempContext == layoutContext){
				tempContext = new StyleAttributeLayoutContext(layoutContext);
			}
			tempContext.setParameter(Parameter.FONT_COLOR, layoutContext.getParameter(Parameter.EXTRAL_TITLE_COLOR));
		}
		if (fontSize != null) {
			FontAttribute para = layoutContext.getParameter(Parameter.FONT_RELATIVE_SIZE);
			FontAttribute ret = AttributeHelper.parseRelativeSize(fontSize, para);
			if (para != ret) {
				if (tempContext == layoutContext) {
					tempContext = new StyleAttributeLayoutContext(layoutContext);
				}
			}
			tempContext.setParameter(Parameter.FONT_RELATIVE_SIZE, ret);
		}

		if (fontStyle != null) {
			FontAttribute para = layoutContext.getParameter(Parameter.FONT_STYLE);
			FontAttribute ret = AttributeHelper.parseFontStyle(fontStyle, para);
			if (ret != para) {
				if (tempContext == layoutContext) {
					tempContext = new StyleAttributeLayoutContext(layoutContext);
				}
			}
			tempContext.setParameter(Parameter.FONT_STYLE, ret);

		}

		if (fontWeight != null) {
			FontAttribute para = layoutContext.getParameter(Parameter.FONT_WEIGHT);
			FontAttribute ret = AttributeHelper.parseFontWeight(fontWeight, para);
			if (ret != para) {
				if (tempContext == layoutContext) {
					tempContext = new StyleAttributeLayoutContext(layoutContext);
				}
			}
			tempContext.setParameter(Parameter.FONT_WEIGHT, ret);

		}

		if (fontFamily != null) {
			layoutContext.getParameter(Parameter.FONT_FAMILY);
			// A font family is not compared with the parent's; a derived context is created and
			// given a new FontFamily.
			if (tempContext == layoutContext) {
				tempContext = new StyleAttributeLayoutContext(layoutContext);
			}

			tempContext
					.setParameter(Parameter.FONT_FAMILY, new FontFamily(fontFamily));

		}
		mLayoutContext = tempContext;
		return mLayoutContext;
	}

	private SingleBorder createExtralBottomBorder() {
		// With a color in the style, the rule is set up with that parsed color and the configured
		// width. Without one, a SingleBorder built with true gets only the solid style and the
		// width.
		SingleBorder extralBottomBorder = null;
		String color = getFontColor();
		int width = Resource.getExtralTitleLineWidth();
		if (color != null && color.length() > 0) {
			extralBottomBorder = new SingleBorder(false);
			// 解析失败时默认黑色
			extralBottomBorder.setUp(BorderStyle.SOLID,AttributeHelper.stringToColor(color, 0xFF000000), width);
		}else{
			extralBottomBorder = new SingleBorder(true);
			extralBottomBorder.setStyle(BorderStyle.SOLID);
			extralBottomBorder.setWidth(width);
		}
		return extralBottomBorder;
	}
	
	@Override
	public boolean setLayoutInformation(MebPageEntry mebPage,
			LayoutInfo layoutInfo, LayoutContext layoutContext) {
		boolean ok = super.setLayoutInformation(mebPage, layoutInfo, layoutContext);
		if (ok) {
			BlockContainer container = layoutInfo.getBlockContainer();
			LayoutInfo containerInfo = container.getLayoutInfo();
			// set margin
			String margin = getMargin();
			if (margin != null) {
				// parseMargin receives the context's base font height; when it returns null, the
				// container keeps its current margin.
				Float fontSize = (Float) layoutContext.getParameter(Parameter.BASE_FONT_HEIGHT).getValue();
				Margin margins = AttributeHelper.parseMargin(margin, fontSize);
				if (margins != null) {
					container.setMargin(margins);
					containerInfo.setMargin(margins.left,margins.top, margins.right, margins.bottom);
				}
			}
			/* set background */
			String background = getBackground();
			// The background is passed on even when the style has none.
			container.setBackground(background);
			SingleBorder border = createExtralBottomBorder();
			container.setExtralBottomBorder(border);
			return true;
		}
		return false;
	}

}
