/*
 * A horizontal rule that draws nothing and has no children or Meb length. Its only effect is to
 * end page layout when it is a direct child of HtmlBody with class pageBreakBefore.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

import java.util.List;

/**
 * 此类对应为 Html 水平线标签
 */
public class HtmlHr extends AbsHtmlElement {

	public static final String ELEMENT = "hr";

	/**
	 * 构造函数
	 * @param tag
	 * @param baseUri
	 */
	public HtmlHr(Tag tag, String baseUri) {
		super(tag, baseUri);
	}

	/**
	 * 构造函数
	 * @param tag
	 * @param baseUri
	 * @param attribute
	 */
	public HtmlHr(Tag tag, String baseUri, Attributes attribute) {
		super(tag, baseUri, attribute);
	}

	@Override
	public boolean setLayoutInformation(MebPageEntry mebPage,
			LayoutInfo layoutInfo, LayoutContext layoutContext) {
		return true;
	}

	@Override
	public void layoutStage1(MebPageEntry mebPage, LayoutInfo layoutInfo,
			LayoutStage stage, LayoutContext context) {
		if (parent() instanceof HtmlBody) {
			String pageclass = getClassName();
			// The class must equal pageBreakBefore ignoring case; a class attribute holding it
			// alongside other names does not match.
			if (pageclass != null && pageclass.length() > 0&&pageclass.equalsIgnoreCase("pageBreakBefore")) {
				int cursor = mebPage.getOffsetInChapter();
				boolean layoutToRight = mebPage.getLayoutOrder();
				// In one layout order, the page ends when the cursor is still before the rule's
				// offset. In the other order, it ends when the cursor lies past the rule's end.
				if (layoutToRight) {
					if (cursor < mOffset) {
						/** cursor is at the forward of this node */
						mebPage.setIsPageLayoutOver(true);
					}
				} else {
					if (cursor > (mOffset + mContentLength)) {
						/** cursor is at the back of this node */
						mebPage.setIsPageLayoutOver(true);
					}
				}
			}
		}
	}

	@Override
	public void layoutStage2(MebPageEntry mebPage, LayoutInfo layoutInfo,
			LayoutContext context) {
	}

	@Override
	public int getNodeMebLength() {
		// The rule adds nothing to the Meb content length.
		return 0;
	}

	@Override
	public List getChildrenToDraw() {
		return null;
	}

	@Override
	public List getChildrenToLayout() {
		return null;
	}

}
