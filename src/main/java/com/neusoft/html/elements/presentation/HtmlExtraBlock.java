package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

import java.util.List;

/**
 * 表示一些独立的 块级元素
 */
public class HtmlExtraBlock extends AbsHtmlElement {

	/**
	 * The inline nodes set from outside are both the draw list and the layout list; until they are
	 * set, both lists are null.
	 */
	List mInlineList;
	
	/**
	 * 构造函数
	 */
	public HtmlExtraBlock() {
		// This block has a plain div tag, an empty base URI and empty attributes, so its layout
		// relies only on what is set through the setters below.
		this(Tag.valueOf("div"), "", new Attributes());
	}

	/**
	 * 构造函数
	 * @param tag
	 * @param baseUri
	 * @param attribute
	 */
	public HtmlExtraBlock(Tag tag, String baseUri, Attributes attribute) {
		super(tag, baseUri, attribute);
	}
	
	/**
	 * 设置包含的行内节点
	 * @param inlineList
	 */
	public void setInlineNodes(List inlineList) {
		mInlineList = inlineList;
	}
	
	/**
	 * 此单元包含的字节数
	 * @param length
	 */
	public void setNodeMebLength(int length) {
		mMebContentLength = length;
	}
	
	/**
	 * 设置 Meb 文档偏移量
	 * @param offset
	 */
	public void setNodeMebOffset(int offset) {
		mMebOffset = offset;
	}

	@Override
	public boolean isBlockLayoutNode() {
		return true;
	}

	@Override
	public List getChildrenToDraw() {
		return mInlineList;
	}

	@Override
	public List getChildrenToLayout() {
		return mInlineList;
	}
	
	@Override
	public LayoutContext applyStyleAttributes(LayoutContext layoutContext) {
		// Keeps the parent context as it is, with no style attributes of its own applied.
		mLayoutContext = layoutContext;
		return mLayoutContext;
	}

}
