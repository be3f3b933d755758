/*
 * Represents the root html element as a node that takes no part in layout or drawing. It reports
 * no children, zero content length, no layout info and no next node, and its layout stages and
 * child callbacks do nothing. Style context, offset, parent layout node and tag pass straight
 * through to the base class.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

import java.util.List;

public class HtmlHtml extends AbsHtmlElement {

	public static final String ELEMENT = "html";

	public HtmlHtml(Tag tag, String data) {
		super(tag, data);
	}

	public HtmlHtml(Tag tag, String data, Attributes attrs) {
		super(tag, data, attrs);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		return super.applyStyleAttributes(context);
	}

	@Override
	public List getChildrenToDraw() {
		// Null rather than a list, so nothing under the root is handed out for drawing through
		// this node.
		return null;
	}

	@Override
	public List getChildrenToLayout() {
		return null;
	}

	@Override
	public int getContentLength() {
		// Matches setContentLength, which pins the stored length to zero.
		return 0;
	}

	@Override
	public LayoutContext getLayoutContext() {
		return super.getLayoutContext();
	}

	@Override
	public LayoutInfo getLayoutInfo() {
		return null;
	}

	@Override
	public LayoutableNode getNextNode(int depth) {
		return null;
	}

	@Override
	public int getOffset() {
		return super.getOffset();
	}

	@Override
	public LayoutableNode getParentLayoutNode() {
		return super.getParentLayoutNode();
	}

	@Override
	public Object getTag() {
		return super.getTag();
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	public void layoutStage1(MebPageEntry page, LayoutInfo info, LayoutStage phase, LayoutContext context) {
	}

	@Override
	public void setChildLayoutInformation(MebPageEntry page, LayoutInfo self, LayoutContext context, LayoutableNode child, LayoutInfo childInfo,
			boolean mayNeedExtraRefresh) {
	}

	@Override
	public void setContentLength(int length) {
		// The argument is ignored and the stored length is reset to zero, keeping it consistent
		// with getContentLength.
		mContentLength = 0;
	}

	@Override
	public void setLayoutInfo(LayoutInfo info) {
	}

	@Override
	public boolean setLayoutInformation(MebPageEntry page, LayoutInfo self, LayoutContext context) {
		// Reports success without recording anything on the page or the info.
		return true;
	}

	@Override
	public void setOffset(int offset) {
		super.setOffset(offset);
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry page, LayoutInfo self, LayoutContext context, LayoutableNode child, LayoutInfo childInfo) {
	}
}
