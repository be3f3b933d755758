/*
 * Base jsoup element that also acts as a layout node. It reads presentation values from attributes
 * or its inline style, assigns text offsets and lengths over its subtree, and builds the
 * block-container tree that a page is laid out into. layoutNode drives this recursively: it calls
 * applyStyleAttributes and setLayoutInformation, then, for each child, setChildLayoutInformation,
 * the child's own layout and updateFromLayoutedChild, and finally layoutStage1. caculateNodeLenght
 * must run before layout, because setLayoutInformation and getNextNode compare the offsets and
 * lengths it stores. Several LayoutableNode methods are empty or return null at this level.
 */
package com.neusoft.html.elements;

import com.neusoft.html.Resource;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.ElementListSupport;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.border.MultiBorder;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.RemoveResult;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.ExtraBlockContainer;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AbsHtmlElement extends Element implements LayoutableNode {

	/**
	 * Both constructors parse the inline style immediately. parseStyle only fills mStyleMap while
	 * it is null, so later edits to the style attribute are not reflected.
	 */
	public AbsHtmlElement(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
		parseStyle();
	}

	public AbsHtmlElement(Tag tag, String baseUri) {
		super(tag, baseUri);
		parseStyle();
	}

	/**
	 * Inline style properties keyed by property name. The getters below use this map when no
	 * attribute of the same name exists, and clear() sets it back to null.
	 */
	protected HashMap mStyleMap;
	protected LayoutContext mLayoutContext;
	/**
	 * Content offset and length of this subtree, set by caculateNodeLenght and compared against
	 * chapter offsets during layout and in getNextNode.
	 */
	protected int mContentLength = 0;
	protected int mOffset = 0;
	/**
	 * Parallel meb length and offset, built from the children's getNodeMebLength values during
	 * caculateNodeLenght.
	 */
	protected int mMebContentLength = 0;
	/**
	 * Points to the element itself until setTag replaces it.
	 */
	protected Object mObjectTag = this;
	protected int mMebOffset;

	// Lays out the node, then its children recursively until the page is full.
	public static LayoutInfo layoutNode(MebPageEntry context, LayoutableNode node,
			LayoutStage layoutStage, LayoutContext layoutContext) {
		// Layout info comes from the page entry. The context returned by applyStyleAttributes is
		// the one passed to every child, so children inherit this node's style context.
		LayoutInfo info = context.getLayoutInfo(node);
		LayoutContext curLayoutContext = node.applyStyleAttributes(layoutContext);
		node.setLayoutInformation(context, info, curLayoutContext);
		List childrenToLayout = node.getChildrenToLayout();
		// Starts as STAGE2 and drops to STAGE1 if any laid-out child is still in STAGE1.
		// layoutStage1 receives this combined stage.
		LayoutStage childStage = LayoutStage.STAGE2;
		Iterator iter = null;
		if (childrenToLayout != null) {
			iter = childrenToLayout.iterator();
		}
		if (iter != null) {
			// The page-full check runs before each child, so once the page fills, the remaining
			// children are not visited at all.
			while (iter.hasNext() && !context.isPageLayoutOver()) {
				LayoutableNode child = (LayoutableNode) iter.next();
				// Runs before the child's own layout, because the child's setLayoutInformation
				// reads the block container from its layout info.
				node.setChildLayoutInformation(context, info, curLayoutContext,
						child, context.getLayoutInfo(child), false);
				LayoutInfo childInfo = layoutNode(context, child,
						LayoutStage.STAGE1, curLayoutContext);
				if (LayoutStage.STAGE1.equals(childInfo.getLayoutStage())) {
					childStage = LayoutStage.STAGE1;
				}
				node.updateFromLayoutedChild(context, info, curLayoutContext,
						child, childInfo);
			}
		}
		// Runs after the children so that a block node measures its finished container.
		node.layoutStage1(context, info, childStage, curLayoutContext);
		return info;
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext layoutContext) {
		mLayoutContext = layoutContext;
		return mLayoutContext;
	}

	@Override
	public float caculateBottomElasticSpace() {
		return 0f;
	}

	@Override
	public int caculateNodeLenght(int offset, int mebOffset,boolean hasContent) {
		List childrenToLayout = getChildrenToLayout();
		Iterator iter = null;
		if (childrenToLayout != null) {
			iter = childrenToLayout.iterator();
		}
		int contentLength = 0;
		int mebContentLength = 0;
		if (iter != null) {
			while (iter.hasNext()) {
				LayoutableNode child = (LayoutableNode) iter.next();
				contentLength += child.caculateNodeLenght(offset+ contentLength,mebOffset+ mebContentLength, hasContent);
				mebContentLength += child.getNodeMebLength();
			}
		}
		setOffset(offset);
		setContentLength(contentLength);
		mMebContentLength = mebContentLength;
		this.mMebOffset = mebOffset;
		return contentLength;
	}

	@Override
	public void clear() {
		if (mStyleMap != null) {
			mStyleMap.clear();
			mStyleMap = null;
		}
		mLayoutContext = null;
	}

	/**
	 * A missing attribute gives null, not an empty string, so the style getters below fall back to
	 * the inline style map.
	 */
	@Override
	public String attr(String attributeKey) {
		return hasAttr(attributeKey) ? super.attr(attributeKey) : null;
	}

	/**
	 * Falls back to the style map only when a style attribute is present. getFontSize and
	 * getUnderLine follow the same pattern, while the other style getters read the map
	 * unconditionally.
	 */
	public String getBackground() {
		String s = attr("background-color");
		if (s == null) {
			if (attr("style") != null) {
				s = (String) mStyleMap.get("background-color");
			}
		}
		return s;
	}

	protected String getBorder() {
		String s = attr("border");
		if (s == null) {
			s = (String) mStyleMap.get("border");
		}
		return s;
	}

	protected String getBorderBottom() {
		String s = attr("border-bottom");
		if (s == null) {
			s = (String) mStyleMap.get("border-bottom");
		}
		return s;
	}

	protected String getBorderLeft() {
		String s = attr("border-left");
		if (s == null) {
			s = (String) mStyleMap.get("border-left");
		}
		return s;
	}

	protected String getBorderRight() {
		String s = attr("border-right");
		if (s == null) {
			s = (String) mStyleMap.get("border-right");
		}
		return s;
	}

	protected String getBorderTop() {
		String s = attr("border-top");
		if (s == null) {
			s = (String) mStyleMap.get("border-top");
		}
		return s;
	}

	public List getChildrenToDraw() {
		return ElementListSupport.createListOfLayoutChildren(this);
	}

	@Override
	public List getChildrenToLayout() {

		return ElementListSupport.createListOfLayoutChildren(this);
	}

	protected String getClassName() {
		return attr("class");
	}

	public int getContentLength() {
		return mContentLength;
	}

	/**
	 * Same lookup as getBackground, but without the style-attribute check.
	 */
	public String getFontBackgroundColor() {
		String s = attr("background-color");
		if (s == null) {
			s = (String) mStyleMap.get("background-color");
		}
		return s;
	}

	public String getFontColor() {
		String s = attr("color");
		if (s == null) {
			s = (String) mStyleMap.get("color");
		}
		return s;
	}

	/**
	 * A font-family value registered through Resource.setCustomFont is replaced by its normalized
	 * mapping; for example, "Times New Roman" is looked up under "timesnewroman". Unregistered
	 * values are returned exactly as written, spaces and case included.
	 */
	protected String getFontFamily() {
		String s = attr("font-family");
		if (s == null) {
			s = (String) mStyleMap.get("font-family");
		}
		if (s != null) {
			String font = Resource.getCustomFont(s);
			if (font != null) {
				s = font.replaceAll(" ", "").toLowerCase();
			}
		}
		return s;
	}

	public String getFontSize() {
		String s = attr("font-size");
		if (s == null) {
			if (attr("style") != null) {
				s = (String) mStyleMap.get("font-size");
			}
		}
		return s;
	}

	protected String getFontStyle() {
		String s = attr("font-style");
		if (s == null) {
			s = (String) mStyleMap.get("font-style");
		}
		return s;
	}

	protected String getFontWeight() {
		String s = attr("font-weight");
		if (s == null) {
			s = (String) mStyleMap.get("font-weight");
		}
		return s;
	}

	public LayoutContext getLayoutContext() {
		return mLayoutContext;
	}

	@Override
	public LayoutInfo getLayoutInfo() {

		return null;
	}

	protected String getLineHeight() {
		String s = attr("line-height");
		if (s == null) {
			s = (String) mStyleMap.get("line-height");
		}
		return s;
	}

	protected String getMargin() {
		String s = attr("margin");
		if (s == null) {
			s = (String) mStyleMap.get("margin");
		}
		return s;
	}

	@Override
	public LayoutableNode getNextNode(int offset) {
		List childrenToLayout = getChildrenToLayout();
		Iterator iterator = null;
		if(childrenToLayout!=null){
			iterator =childrenToLayout.iterator();
		}
		if(iterator!=null){
			while(iterator.hasNext()){
				LayoutableNode node = (LayoutableNode) iterator.next();
				if(node.getOffset()+node.getContentLength()>offset){
					return node;
				}
			}
		}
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
		return null;
	}

	@Override
	public Object getTag() {
		return mObjectTag;
	}

	protected String getTextAlign() {
		String s = attr("text-align");
		if (s == null) {
			s = (String) mStyleMap.get("text-align");
		}
		return s;
	}

	protected String getTextDecoration() {
		String s = attr("text-decoration");
		if (s == null) {
			s = (String) mStyleMap.get("text-decoration");
		}
		return s;
	}

	protected String getTextIndent() {
		String s = attr("text-indent");
		if (s == null) {
			s = (String) mStyleMap.get("text-indent");
		}
		return s;
	}

	public String getUnderLine() {
		String s = attr("text-decoration");
		if (s == null) {
			if (attr("style") != null) {
				s = (String) mStyleMap.get("text-decoration");
			}
		}
		return s;
	}

	@Override
	public boolean hit(int x, int y) {

		return false;
	}

	@Override
	public boolean isBlockLayoutNode() {
		return super.isBlock();
	}

	@Override
	public void layoutStage1(MebPageEntry context, LayoutInfo info,
			LayoutStage layoutStage, LayoutContext layoutContext) {
		if(isBlockLayoutNode()){
			BlockContainer container = info.getBlockContainer();
			container.endLastBlock(context, true, true);
			LayoutInfo layoutInfo =	container.getLayoutInfo();
			container.layoutStage1(context, layoutInfo, LayoutStage.STAGE1, layoutContext);
			info.setContentWidth(layoutInfo.getContentWidth());
			info.setContentHeight(layoutInfo.getHeight());
		}
	}

	@Override
	public void layoutStage2(MebPageEntry context, LayoutInfo info,
			LayoutContext layoutContext) {
	}

	@Override
	public void lineBreaking(MebPageEntry mebPageEntry,
			LayoutInfo curNodeLayoutInfo, LayoutContext curNodeLayoutContext,
			LayoutableNode newNode, LineEntry oldLineEntry,
			LayoutInfo childLayoutInfo, boolean isSameLine) {

	}

	@Override
	public RemoveResult moveRelative(MebPageEntry context, float deltaSelfX,
			float deltaSelfY, float deltaParentX, float deltaParentY,
			boolean paddingChanged, boolean isPagerStyle) {

		return null;
	}

	protected void parseStyle() {
		if (mStyleMap == null) {
			mStyleMap = AttributeHelper.parseStyle(attr("style"));
		}
	}

	@Override
	public List pickUpUnitNodes() {

		return null;
	}

	protected MultiBorder processBorder(MebPageEntry context, LayoutInfo info,
			LayoutContext layoutContext) {
		// The cast throws ClassCastException unless BASE_FONT_SIZE holds a Float. The font size is
		// passed to AttributeHelper together with the shorthand and the per-side border strings.
		float fontSize = (Float) layoutContext
				.getParameter(Parameter.BASE_FONT_SIZE).getValue();
		return AttributeHelper.parseBorder(getBorder(), getBorderLeft(),
				getBorderTop(), getBorderRight(), getBorderBottom(), fontSize);
	}

	@Override
	public void setChildLayoutInformation(MebPageEntry context,
			LayoutInfo curNodeLayoutInfo, LayoutContext curNodeLayoutContext,
			LayoutableNode newNode, LayoutInfo childLayoutInfo,boolean isEnd) {
		if (!newNode.isBlockLayoutNode()) {
			BlockContainer container = curNodeLayoutInfo.getBlockContainer();
			if (container.mExtraBlockContainer != null) {
				childLayoutInfo
						.setBlockContainer(container.mExtraBlockContainer);
			} else {
				if (container.isEndWithBlock()) {
					container.endLastBlock(context, true, true);
					container.resetParaParams();
					int offset = newNode.getOffset();
					int blockOffset = offset;
					// With layout order on, the block is registered no earlier than the chapter
					// offset. Offset 40 with chapter offset 100 gives 100, while the
					// ExtraBlockContainer itself keeps 40.
					if (context.getLayoutOrder()) {
						blockOffset = Math.max(offset, context.getOffsetInChapter());
					}
					LayoutInfoImpl childCurInfo = new LayoutInfoImpl(context);
					ExtraBlockContainer child = new ExtraBlockContainer(
							childCurInfo, offset);
					child.applyStyleAttributes(curNodeLayoutContext);
					childLayoutInfo.setBlockContainer(child);
					// Links both ways: the child's info points to the new container, and the new
					// container's info points back to the parent container.
					childCurInfo.setBlockContainer(container);
					container.addExtraBlock(child, childCurInfo, blockOffset);
				} else {
					childLayoutInfo.setBlockContainer(curNodeLayoutInfo.getBlockContainer());
				}
			}
		}else{
			childLayoutInfo.setBlockContainer(curNodeLayoutInfo.getBlockContainer());
		}
	}

	@Override
	public void setContentLength(int length) {
		mContentLength = length;
	}

	@Override
	public void setLayoutInfo(LayoutInfo info) {
	}

	@Override
	public boolean setLayoutInformation(MebPageEntry context, LayoutInfo info,
			LayoutContext layoutContext) {
		info.setLayoutWidth((Float) layoutContext
				.getParameter(Parameter.LAYOUT_WIDTH).getValue());
		info.setLayoutHeight((Float) layoutContext
				.getParameter(Parameter.LAYOUT_HEIGHT).getValue());
		BlockContainer container = info.getBlockContainer();
		if (isBlockLayoutNode()) {
			if (container == null) {
				container = context;
			}
			container.endLastBlock(context, true, true);
			container.resetParaParams();
			int offset = mOffset;
			if (context.getLayoutOrder()) {
				// For example, offset 20 with length 30 is skipped when the chapter offset is 50
				// or more. With chapter offset 35 the block is added at 35, while the container
				// keeps offset 20 and length 30.
				if (mOffset + mContentLength <= context.getOffsetInChapter()) {
					return false;
				}
				offset = Math.max(mOffset, context.getOffsetInChapter());
			}
			if (mContentLength == 0) {
				return false;
			}
			// The clone becomes the new block's info. This node's info then points at the new
			// block so that its children lay into it.
			LayoutInfo childCurInfo = info.clone();
			BlockContainer child = new BlockContainer(childCurInfo, mOffset,
					mContentLength);
			child.applyStyleAttributes(layoutContext);
			info.setBlockContainer(child);
			childCurInfo.setBlockContainer(container);
			container.addBlock(child, childCurInfo,offset);
			return true;
		} else {
			// Inline nodes with no container fall back to the page entry; both inline branches
			// return true.
			if (container == null) {
				info.setBlockContainer(context);
				return true;
			}
			return true;
		}
	}

	@Override
	public void setOffset(int offset) {
		mOffset = offset;
	}

	@Override
	public void setTag(Object objectTag) {
		mObjectTag = objectTag;
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry context,
			LayoutInfo curNodeLayoutInfo, LayoutContext curNodeLayoutContext,
			LayoutableNode childNode, LayoutInfo childLayoutInfo) {

	}


}
