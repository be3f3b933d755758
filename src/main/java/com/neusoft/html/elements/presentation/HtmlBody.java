/*
 * Stands for the document body as a pass-through node: its children lists and style handling come
 * from the base class. Its own layout hooks are empty, it keeps no layout info, returns no next
 * node and is not reported as a block node. setLayoutInformation always reports success without
 * touching the page, layout info or context.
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
 * 此类对应于 Html 文档主体标签
 */
public class HtmlBody extends AbsHtmlElement {

	public static final String ELEMENT = "body";

	/**
	 * 构造函数
	 * @param tag
	 * @param uri
	 */
	public HtmlBody(Tag tag, String uri) {
		super(tag, uri);
	}

	/**
	 * 构造函数
	 * @param tag
	 * @param uri
	 * @param attributes
	 */
	public HtmlBody(Tag tag, String uri, Attributes attributes) {
		super(tag, uri, attributes);
	}

	@Override
	public void setOffset(int offset) {
		super.setOffset(offset);
	}

	@Override
	public List getChildrenToDraw() {
		return super.getChildrenToDraw();
	}

	@Override
	public List getChildrenToLayout() {
		return super.getChildrenToLayout();
	}

	@Override
	public LayoutableNode getParentLayoutNode() {
		return super.getParentLayoutNode();
	}

	@Override
	public void setLayoutInfo(LayoutInfo layoutInfo) {
	}

	@Override
	public LayoutInfo getLayoutInfo() {
		// No layout info is kept; setLayoutInfo ignores its argument, so a caller cannot read one
		// back from the body.
		return null;
	}

	@Override
	public LayoutableNode getNextNode(int index) {
		// No following node is handed out, whatever index is asked for.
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
		// Always succeeds, and sets no container data, margin or border for the body.
		return true;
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
	public boolean isBlockLayoutNode() {
		return false;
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
