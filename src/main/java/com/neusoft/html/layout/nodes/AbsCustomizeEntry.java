/*
 * Implements a customizable layout node that holds a LayoutInfo for its own box and a list of
 * child nodes, and passes most tree operations down to those children. The constructor links the
 * LayoutInfo back to this node as its owner. Drawing paints the LayoutInfo's graphics objects at
 * its position and then draws each child in list order. Layout stage 2, relative moves, bottom
 * elastic space and unit-node collection all recurse into the children, while stage 1, line
 * breaking and the child-update hooks do nothing here. After clear() the node draws nothing and
 * hit() returns false.
 */
package com.neusoft.html.layout.nodes;

import android.graphics.Canvas;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.graphic.GraphicsObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.RemoveResult;
import com.neusoft.html.view.annotion.SpanAnnotation;
import com.neusoft.html.view.region.TextRegion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AbsCustomizeEntry implements CustomizeNode {

	protected LayoutableNode mParentNode;
	protected LayoutContext mLayoutContext;
	/**
	 * Entries are cast to LayoutableNode in the layout methods and to CustomizeNode in draw(), so
	 * each child must work as both.
	 */
	protected List mChildrenNodes;
	/**
	 * Cache filled once by pickUpUnitNodes(); it is not rebuilt if the children change later.
	 */
	protected List mUnitNodes;
	protected List mSpanAnnotions;
	private List mTextRegions;
	protected String mBackgroundColor;
	public LayoutInfo mLayoutInfo;
	protected Object mObjectTag;
	protected int mContentLength = 0;
	protected int mOffset;
	protected int mMebOffset;
	protected int mMebContentLength;
	protected String mText;
	/**
	 * Tolerance that hit() passes to LayoutInfo.hit.
	 */
	public static final int MAX_DISTANCE = 10;

	public AbsCustomizeEntry(LayoutInfo info) {
		mBackgroundColor = null;
		mLayoutInfo = info;
		mChildrenNodes = new ArrayList();
		// A null info is allowed here. The owner link is set only in the constructor, not by
		// setLayoutInfo or setLayoutInformation.
		if (mLayoutInfo != null) {
			mLayoutInfo.setOwner(this);
		}
	}

	@Override
	public void addSpanAnnotation(SpanAnnotation spanAnnotation) {
		// The list is created on first use, so nodes without annotations keep it null.
		if (mSpanAnnotions == null) {
			mSpanAnnotions = new ArrayList();
		}

		mSpanAnnotions.add(spanAnnotation);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		mLayoutContext = context;

		return mLayoutContext;
	}

	@Override
	public float caculateBottomElasticSpace() {
		float space = 0;

		if (mChildrenNodes == null || mChildrenNodes.size() <= 0) {
			return 0;
		}

		// Removes children that have no LayoutInfo, adjusting i and childCount so that no element
		// is skipped. For example, with [A(no info), B], i=0 removes A, childCount becomes 1, and
		// i goes back to 0 to check B.
		int childCount = mChildrenNodes.size();
		for (int i = 0; i < childCount; i++) {
			LayoutableNode node = (LayoutableNode) mChildrenNodes.get(i);
			if (node.getLayoutInfo() == null) {
				childCount--;
				i--;
				mChildrenNodes.remove(node);
			}
		}

		if (childCount <= 0) {
			return 0;
		}

		// Only the last remaining child adds to the space, through its own recursive calculation.
		space = space
				+ ((LayoutableNode) mChildrenNodes.get(childCount - 1))
						.caculateBottomElasticSpace();

		mLayoutInfo.setElasticSpace(space);

		return space;
	}

	@Override
	public int caculateNodeLenght(int pageid, int preSpanid,
			boolean isCaculateFirst) {
		// Ignores its arguments and returns the stored length.
		return mContentLength;
	}

	@Override
	public void clear() {
		if (mChildrenNodes != null) {
			mChildrenNodes.clear();
		}

		// Nulling the list after clearing it makes draw(), layoutStage2() and
		// caculateBottomElasticSpace() skip the children from now on.
		mChildrenNodes = null;
		mLayoutContext = null;

		if (mLayoutInfo != null) {
			mLayoutInfo.clear();
		}

		if (mUnitNodes != null) {
			mUnitNodes.clear();
			mUnitNodes = null;
		}

		if (mTextRegions != null) {
			mTextRegions.clear();
			mTextRegions = null;
		}

		if (mSpanAnnotions != null) {
			mSpanAnnotions.clear();
		}

		mSpanAnnotions = null;
		mLayoutInfo = null;
	}

	/**
	 * Draw the dom node with the canvas
	 * 
	 * @param canvas
	 */
	@Override
	public void draw(Canvas canvas) {
		float originalX = 0;
		float originalY = 0;

		if (mLayoutInfo != null) {
			originalX = mLayoutInfo.getPosX();
			originalY = mLayoutInfo.getPosY();
			List objects = mLayoutInfo.getGraphicObjects();
			// Expects getGraphicObjects() to return a non-null list. Each object is painted
			// relative to this node's position.
			for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
				GraphicsObject object = (GraphicsObject) iterator.next();
				object.paint(originalX, originalY, canvas);
			}
		}

		// Children are drawn after this node's own graphics, so they paint on top of them.
		if (mChildrenNodes != null) {
			for (Iterator Iterator = mChildrenNodes.iterator(); Iterator
					.hasNext();) {
				((CustomizeNode) Iterator.next()).draw(canvas);
			}
		}

	}

	@Override
	public List getChildrenToDraw() {
		return mChildrenNodes;
	}

	@Override
	public List getChildrenToLayout() {
		return mChildrenNodes;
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
		return mLayoutInfo;
	}

	@Override
	public LayoutableNode getNextNode(int pageId) {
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
		return mParentNode;
	}

	@Override
	public LayoutableNode getParentNode() {
		return mParentNode;
	}

	@Override
	public Object getTag() {
		return mObjectTag;
	}

	@Override
	public String getText() {
		return mText;
	}

	/**
	 * Return whether the point(x, y) is over the dom node
	 * 
	 * @param x
	 * @param y
	 */
	@Override
	public boolean hit(int x, int y) {
		return mLayoutInfo != null && mLayoutInfo.hit(x, y, MAX_DISTANCE);
	}

	@Override
	public boolean isBlock() {
		return false;
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	public void layoutStage1(MebPageEntry page, LayoutInfo info,
			LayoutStage layoutStage, LayoutContext context) {

	}

	@Override
	public void layoutStage2(MebPageEntry page, LayoutInfo info,
			LayoutContext context) {

		// With no info or no children, it returns before marking the info as STAGE2.
		if (info == null || mChildrenNodes == null || mChildrenNodes.size() <= 0) {
			return;
		}

		// Prevents running the children again once this info has reached STAGE2. Each child gets
		// its own info and context, not the arguments passed in here.
		if (info.getLayoutStage() != LayoutStage.STAGE2) {
			Iterator iterator = mChildrenNodes.iterator();
			while (iterator.hasNext()) {
				LayoutableNode node = (LayoutableNode) iterator.next();
				node.layoutStage2(page, node.getLayoutInfo(),
						node.getLayoutContext());
			}

		}

		info.setLayoutStage(LayoutStage.STAGE2);
	}

	@Override
	public void lineBreaking(MebPageEntry page, LayoutInfo currentInfo,
			LayoutContext context, LayoutableNode childNode,
			LineEntry lineEntry, LayoutInfo childLineInfo,
			boolean afterLineLayout) {

	}

	@Override
	public RemoveResult moveRelative(MebPageEntry page, float deltaX,
			float deltaY, float clipHeightTop, float clipHeightBottom,
			boolean wholeEntry, boolean isOntheSameLine) {
		RemoveResult result = null;

		if (mLayoutInfo != null) {
			mLayoutInfo.moveRelative(deltaX, deltaY);

			List childNodes = getChildrenToDraw();
			// The clip bounds are narrowed by this node's border and margin before they reach the
			// children. For example, clipHeightTop 100, borderTop 2 and marginTop 5 give the
			// children 107.
			float clipTop = clipHeightTop + mLayoutInfo.getBorderTop()
					+ mLayoutInfo.getMarginTop();
			float clipBottom = clipHeightBottom - mLayoutInfo.getBorderBottom()
					- mLayoutInfo.getMarginBottom();

			if (childNodes != null) {
				for (Iterator iterator = childNodes.iterator(); iterator
						.hasNext();) {
					LayoutableNode childNode = (LayoutableNode) iterator.next();
					RemoveResult childResult = childNode.moveRelative(page,
							deltaX, deltaY, clipTop, clipBottom, wholeEntry,
							isOntheSameLine);
					// Only the first child receives the caller's isOntheSameLine; every later
					// child gets false.
					isOntheSameLine = false;

					// Keeps the first non-null child result and ignores the later ones.
					if (childResult != null && result == null) {
						result = childResult;
					}
				}
			}
		}

		// A non-zero result type triggers layoutStage1, which does nothing in this class unless a
		// subclass overrides it.
		if (result != null && result.mType != 0) {
			layoutStage1(page, mLayoutInfo, LayoutStage.STAGE1, null);
		}

		return result;
	}

	@Override
	public void onDraw(Canvas canvas) {
		draw(canvas);
	}

	@Override
	public List pickUpUnitNodes() {
		// Built recursively on the first call from each child's unit nodes, then returned
		// unchanged afterwards.
		if (mUnitNodes == null) {
			mUnitNodes = new ArrayList();
			if (mChildrenNodes != null) {
				Iterator iterator = mChildrenNodes.iterator();
				while (iterator.hasNext()) {
					LayoutableNode node = (LayoutableNode) iterator.next();
					mUnitNodes.addAll(node.pickUpUnitNodes());
				}
			}
		}

		return mUnitNodes;
	}

	protected void removeTextRegion(TextRegion region) {
		// Does nothing if no regions were ever stored or if region is null.
		if (mTextRegions == null || region == null) {
			return;
		}

		mTextRegions.remove(region);
	}

	@Override
	public void setBackground(String bgColor) {
		mBackgroundColor = bgColor;
	}

	@Override
	public void setChildLayoutInformation(MebPageEntry page,
			LayoutInfo currentInfo, LayoutContext context,
			LayoutableNode childNode, LayoutInfo childLineInfo,
			boolean afterLineLayout) {

	}

	@Override
	public void setContentLength(int lenght) {
		mContentLength = lenght;
	}

	@Override
	public void setLayoutInfo(LayoutInfo info) {
		mLayoutInfo = info;
	}

	@Override
	public boolean setLayoutInformation(MebPageEntry page, LayoutInfo info,
			LayoutContext context) {
		// Replaces the info without setting its owner and always reports success.
		mLayoutInfo = info;
		return true;
	}

	@Override
	public void setOffset(int offset) {
		mOffset = offset;
	}

	@Override
	public void setParentNode(LayoutableNode parentNode) {
		mParentNode = parentNode;
	}

	@Override
	public void setTag(Object tag) {
		mObjectTag = tag;
	}

	@Override
	public void setText(String text) {
		mText = text;
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry page, LayoutInfo info,
			LayoutContext context, LayoutableNode childNode,
			LayoutInfo lineInfo) {

	}

}
