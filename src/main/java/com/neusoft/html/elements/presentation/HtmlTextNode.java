/*
 * Wraps a jsoup text node so that plain text takes part in the layout tree as a leaf.
 * caculateNodeLenght records where the text sits in the chapter and how long it is. layoutStage1
 * hands the text, the page and the font set through setPaint to TextHelper for line layout, and
 * setLayoutInformation copies the width and height from the context. Style is inherited unchanged
 * from the parent context. The node reports no children, no layout info of its own and no next
 * node.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.fontprovider.CustomizeFont;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.text.TextHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.RemoveResult;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.TextNode;

import java.util.List;

public class HtmlTextNode extends TextNode implements LayoutableNode {

	protected static final String ELEMENT = "#text";

	protected Object mObjectTag;
	/**
	 * Holds the start of this text within the chapter, taken from the chapterOffset passed to
	 * caculateNodeLenght.
	 */
	protected int mOffset;
	/**
	 * Holds the character count of the whole text; it is 0 until caculateNodeLenght runs.
	 */
	protected int mContentLength = 0;
	protected LayoutContext mLayoutContext;
	/**
	 * 节点对应的meb段后的偏移量
	 */
	protected int mMebOffset;
	
	/**
	 * 节点对应的meb段中的实际长度
	 */
	private int mMebContentLength;

	/**
	 * This font is passed to TextHelper during stage one; it stays null unless setPaint is called
	 * first.
	 */
	private CustomizeFont mPaint;

	public HtmlTextNode(String text, String baseUri) {
		super(text, baseUri);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext parentLayoutContext) {
		// The parent context is reused as is, because plain text carries no style attributes of
		// its own.
		mLayoutContext = parentLayoutContext;
		return mLayoutContext;
	}

	@Override
	public float caculateBottomElasticSpace() {
		return 0;
	}

	/**
	 * Example: the text "Hello" at chapter offset 100 gives offset 100 and content length 5. The
	 * meb length is 5, or 0 when newHtml is true, and the method always returns the content
	 * length.
	 */
	@Override
	public int caculateNodeLenght(int chapterOffset, int nodeMebOffset,
			boolean newHtml) {
		int length = 0;
		// A null whole text counts as length 0.
		if (getWholeText() != null) {
			length = getWholeText().length();
		}
		setOffset(chapterOffset);
		setContentLength(length);
		if (newHtml) {
			mMebContentLength = 0;
		}else {
			mMebContentLength = length;
		}
		mMebOffset = nodeMebOffset;
		return mContentLength;
	}

	@Override
	public List getChildrenToDraw() {
		return null;
	}

	@Override
	public List getChildrenToLayout() {
		return null;
	}

	@Override
	public int getContentLength() {
		return mContentLength;
	}

	@Override
	public LayoutContext getLayoutContext() {
		return mLayoutContext;
	}

	@Override
	public LayoutInfo getLayoutInfo() {
		return null;
	}

	@Override
	public LayoutableNode getNextNode(int nextDepth) {
		return null;
	}

	@Override
	public int getNodeMebLength() {
		return mMebContentLength;
	}

	@Override
	public int getNodeMebOffset() {
		return mMebOffset;
	}

	@Override
	public int getOffset() {
		return mOffset;
	}

	@Override
	public LayoutableNode getParentLayoutNode() {
		// Only a parent that itself implements LayoutableNode is returned; any other jsoup parent
		// yields null.
		return parent() instanceof LayoutableNode ? (LayoutableNode) parent()
				: null;
	}

	@Override
	public Object getTag() {
		return mObjectTag;
	}

	@Override
	public boolean hit(int x, int y) {
		return false;
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	public void layoutStage1(MebPageEntry mebPageEntry,
			LayoutInfo parentLayoutInfo, LayoutStage layoutStage,
			LayoutContext parentLayoutContext) {
		// mPaint is passed as it stands, so TextHelper receives null if setPaint was never called.
		TextHelper.textLayout(mebPageEntry, this, parentLayoutInfo, mPaint);
		parentLayoutInfo.setLayoutStage(LayoutStage.STAGE1);
	}

	@Override
	public void layoutStage2(MebPageEntry mebPageEntry,
			LayoutInfo parentLayoutInfo, LayoutContext parentLayoutContext) {
	}

	@Override
	public void lineBreaking(MebPageEntry mebPageEntry,
			LayoutInfo parentLayoutInfo, LayoutContext parentLayoutContext,
			LayoutableNode childNode, LineEntry lineEntry,
			LayoutInfo childLayoutInfo, boolean unitContainer) {
	}

	@Override
	public RemoveResult moveRelative(MebPageEntry mebPageEntry, float x,
			float y, float verticalMax, float dieta, boolean keepPos, boolean remove) {
		return null;
	}

	@Override
	public List pickUpUnitNodes() {
		return null;
	}

	@Override
	public void setChildLayoutInformation(MebPageEntry mebPageEntry,
			LayoutInfo parentLayoutInfo,
			LayoutContext parentLayoutContext, LayoutableNode childNode,
			LayoutInfo childLayoutInfo, boolean unitContainer) {
	}

	@Override
	public void setContentLength(int contentLength) {
		mContentLength = contentLength;
	}

	@Override
	public void setLayoutInfo(LayoutInfo layoutInfo) {

	}

	@Override
	public boolean setLayoutInformation(MebPageEntry mebPageEntry,
			LayoutInfo nodeLayoutInfo, LayoutContext nodeLayoutContext) {
		// Both parameters must be present with Float values, otherwise the dereference or the cast
		// throws. In every other case the method reports success.
		nodeLayoutInfo.setLayoutWidth((Float)nodeLayoutContext.getParameter(Parameter.LAYOUT_WIDTH).getValue());
		nodeLayoutInfo.setLayoutHeight((Float)nodeLayoutContext.getParameter(Parameter.LAYOUT_HEIGHT).getValue());

		return true;
	}

	@Override
	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void setPaint(CustomizeFont paint) {
		this.mPaint = paint;
	}

	@Override
	public void setTag(Object tag) {
		mObjectTag = tag;
	}

	@Override
	public String text() {
		// This returns the raw whole text rather than jsoup's whitespace-normalised text, so its
		// length matches the content length counted by caculateNodeLenght.
		return getWholeText();
	}

	@Override
	public void clear() {
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry mebPageEntry,
			LayoutInfo parentLayoutInfo,
			LayoutContext parentLayoutContext, LayoutableNode childNode,
			LayoutInfo childLayoutInfo) {
	}

}
