/*
 * Keeps the document head out of layout: it reports zero content length and offers no children,
 * layout info or next node. setLayoutInformation always fails, so nothing under the head is set up
 * through this node. Its stage 1 and line breaking do nothing, and it is reported as a block node.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

import java.util.List;

/**
 * 此类对应 Html 文档头部标签
 */
public class HtmlHead extends AbsHtmlElement {

	public static final String ELEMENT = "head";

	/**
	 * 构造函数
	 * @param tag
	 * @param baseUri
	 */
	public HtmlHead(Tag tag, String baseUri) {
		super(tag, baseUri);
	}

	/**
	 * 构造函数
	 * @param tag
	 * @param baseUri
	 * @param attribute
	 */
	public HtmlHead(Tag tag, String baseUri, Attributes attribute) {
		super(tag, baseUri, attribute);
	}

	@Override
	public List getChildrenToDraw() {
		// No children are offered, so nothing inside the head reaches drawing or layout through
		// this node.
		return null;
	}

	@Override
	public List getChildrenToLayout() {
		return null;
	}

	@Override
	public LayoutableNode getParentLayoutNode() {
		return super.getParentLayoutNode();
	}

	@Override
	public void setContentLength(int contentLength) {
		// Whatever length is passed, the stored field is forced to 0, so a direct read of the
		// field also sees 0.
		mContentLength = 0;
	}

	@Override
	public int getContentLength() {
		return 0;
	}

	@Override
	public void setLayoutInfo(LayoutInfo layoutInfo) {
	}

	@Override
	public LayoutInfo getLayoutInfo() {
		return null;
	}

	@Override
	public LayoutableNode getNextNode(int index) {
		return null;
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry mebPage,
			LayoutInfo layoutInfo, LayoutContext layoutContext,
			LayoutableNode child, LayoutInfo childLayoutInfo) {
	}

	@Override
	public void setChildLayoutInformation(MebPageEntry mebPage,
			LayoutInfo parentLayoutInfo, LayoutContext layoutContext,
			LayoutableNode child, LayoutInfo childLayoutInfo, boolean firstTime) {

	}


	@Override
	public boolean setLayoutInformation(MebPageEntry mebPage,
			LayoutInfo layoutInfo, LayoutContext mLayoutContext) {
		// Always refuses, unlike HtmlBody, which always accepts.
		return false;
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext layoutContext) {
		return super.applyStyleAttributes(layoutContext);
	}

	@Override
	public LayoutContext getLayoutContext() {
		return super.getLayoutContext();
	}

	@Override
	public Object getTag() {
		return super.getTag();
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
	}

	@Override
	public int getOffset() {
		return super.getOffset();
	}

	@Override
	public void setOffset(int offset) {
		super.setOffset(offset);
	}

	@Override
	public boolean isBlockLayoutNode() {
		return true;
	}

	@Override
	public void layoutStage1(MebPageEntry mebPage, LayoutInfo currentLayoutInfo, LayoutStage stage, LayoutContext layoutContext) {
	}

	@Override
	public void lineBreaking(MebPageEntry mebPage,
			LayoutInfo currentLayoutInfo, LayoutContext layoutContext,
			LayoutableNode startNode, LineEntry currentLine,
			LayoutInfo currentLineInfo, boolean firstTime) {
	}
}
