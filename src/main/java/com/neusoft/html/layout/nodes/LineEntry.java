/*
 * Holds one line of inline child nodes and turns them into a line box. layoutStage1 scans the
 * children to set the line height to the tallest child, derives the baseline from that child's
 * bottom margin, and sets the line's offset and content length. layoutStage2 rebuilds the line
 * text from each child's fake character, zeroes the width of trailing whitespace and passes X
 * positioning to TextHelper.parsingLinePosX. moveRelative shifts the line, and when it crosses a
 * clip bar it either scales images through modifyScale or clears the line, reporting a
 * RemoveResult over its offset range. mark records where the next node on the line would start.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.text.TextHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.RemoveResult;
import com.neusoft.html.layout.nodes.widget.CNImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 行布局条
 * 
 */
public class LineEntry extends AbsCustomizeEntry {
	// 标识是否为每行的第一个节点
	private boolean mIsLineHead = false;
	/**
	 * Set only by mark, to the right edge of the last child, or to the line's own X when the line
	 * has no children.
	 */
	private float mWillNodePosX = 0.0F; // 预设的节点之X坐标

	public LineEntry(LayoutInfo layoutInfo, int offset) {
		super(layoutInfo);
		mChildrenNodes = new ArrayList<>();
		mOffset = offset;
	}

	/**
	 * Only these five ASCII characters count, so a non-breaking or other Unicode space returns
	 * false.
	 */
	public static boolean isWhitespace(int selectChar) {
		switch (selectChar) {
		case ' ':
		case '\t':
		case '\n':
		case '\f':
		case '\r':
			return true;
		default:
			return false;
		}
	}

	/**
	 * Null or empty lists are ignored. Other methods cast the stored elements to LayoutableNode or
	 * CustomizeNode, so the list must hold those.
	 */
	public void addAll(List unitNodes) {
		if (unitNodes != null && unitNodes.size() > 0) {
			this.mChildrenNodes.addAll(unitNodes);
		}
	}

	public void addChild(LayoutableNode childNode) {
		this.mChildrenNodes.add(childNode);
	}

	@Override
	public float caculateBottomElasticSpace() {
		float elasticSpace = 0;
		if (this.mChildrenNodes != null && this.mChildrenNodes.size() > 0) {
			elasticSpace = this.mLayoutInfo.getMarginBottom();
			this.mLayoutInfo.setElasticSpace(elasticSpace);
		}
		return elasticSpace;
	}

	/**
	 * 计算结束的偏移
	 * 
	 * @return
	 */
	public int caculateEndIndex() {
		// The last child is taken as the end of the line. For example, offset 40 with content
		// length 3 gives 43. An empty line gives 0.
		int endIndex = 0;
		if (this.mChildrenNodes != null && this.mChildrenNodes.size() > 0) {
			LayoutableNode lastNode = (LayoutableNode) this.mChildrenNodes
					.get(this.mChildrenNodes.size() - 1);
			int lastPos = lastNode.getOffset();
			endIndex = lastPos + lastNode.getContentLength();
		}
		return endIndex;
	}

	/**
	 * 获取选中的文本
	 * 
	 * @param startIndex
	 * @param endIndex
	 * @return String
	 */
	public String getSelectText(int startIndex, int endIndex) {
		StringBuilder builder = new StringBuilder();
		char selectChar;
		// Both bounds are inclusive child indices, not text offsets, so 2..4 appends three
		// characters. Each child there must be a CustomizeNode.
		for (int i = startIndex; i <= endIndex; i++) {
			selectChar = ((CustomizeNode) this.mChildrenNodes.get(i))
					.getLayoutInfo().getFakeCharactor();

			builder.append(selectChar);
		}

		return builder.toString();
	}

	public float getWillNodesPosX() {
		return this.mWillNodePosX;
	}

	public boolean hasChildrenNode() {
		return (this.mChildrenNodes != null) && (this.mChildrenNodes.size() != 0);
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	/**
	 * 判读是否为图片节点
	 * 
	 * @return
	 */
	public boolean isImageBlock() {
		boolean isImage = false;
		// True only when the line holds exactly one child and that child is a CNImage.
		if (this.mChildrenNodes != null && this.mChildrenNodes.size() == 1) {
			LayoutableNode node = (LayoutableNode) this.mChildrenNodes.get(0);
			if (node instanceof CNImage) {
				isImage = true;
			}
		}
		return isImage;
	}

	public boolean isLineHead() {
		return mIsLineHead;
	}

	@Override
	public void layoutStage1(MebPageEntry entry, LayoutInfo roof,
			LayoutStage newStage, LayoutContext ctx) {
		// 行高取子节点高度的最大值，基线为该节点高度减去其下边距
		if ((this.mChildrenNodes != null) && (this.mChildrenNodes.size() > 0)) {
			float rHeight = 0;
			LayoutInfo rLayout = null;
			LayoutableNode child;
			LayoutInfo childLayout;
			float ch;
			int totalLength = 0;
			// The walk runs from the end and uses <=, so on equal heights the child with the lower
			// index wins. With heights [20,30,30], index 1 supplies the bottom margin.
			for (int i = this.mChildrenNodes.size() - 1; i >= 0; i--) {
				child = (LayoutableNode) this.mChildrenNodes.get(i);
				childLayout = child.getLayoutInfo();
				ch = childLayout.getHeight();
				if (rHeight <= ch) {
					rHeight = ch;
					rLayout = childLayout;
				}
				totalLength += child.getContentLength();
			}
			// 若整行的高度为0,则不需要
			if (rHeight <= 0) {
				roof.setContentHeight(0);
				roof.setLayoutStage(newStage);
				return;
			}
			roof.setContentHeight(rHeight);
			// For example, height 30 with a bottom margin of 6 gives baseline 24.
			roof.setBaseLine(rHeight - rLayout.getMarginBottom());
			roof.setLayoutStage(LayoutStage.STAGE1);
			setOffset(((LayoutableNode) this.mChildrenNodes.get(0)).getOffset());
			setContentLength(totalLength);
		}
	}

	@Override
	public void layoutStage2(MebPageEntry entry, LayoutInfo roof,
			LayoutContext ctx) {
		if ((this.mChildrenNodes != null) && (this.mChildrenNodes.size() > 0)) {
			StringBuilder builder = new StringBuilder();
			// Because the flag starts true, only the run of whitespace at the end of the line gets
			// zero width. The first non-whitespace character met from the end stops it, so inner
			// spaces keep their width.
			boolean preIsWhite = true;
			LayoutableNode child;
			LayoutInfo childLayout;
			float cMargin;
			char ch;
			float lMargin = 0;
			// 从行尾向前收集文本，行尾的空白字符宽度置为0
			for (int i = this.mChildrenNodes.size() - 1; i >= 0; i--) {
				child = (LayoutableNode) this.mChildrenNodes.get(i);
				childLayout = child.getLayoutInfo();
				cMargin = childLayout.getMarginBottom();
				if (lMargin <= cMargin) {
					lMargin = cMargin;
				}
				ch = childLayout.getFakeCharactor();
				// Inserting at index 0 while walking backwards keeps the text in left-to-right
				// order.
				builder.insert(0, ch);
				if (preIsWhite) {
					if (isWhitespace(ch)) {
						childLayout.setContentWidth(0);
					} else {
						preIsWhite = false;
					}
				}
			}
			String lineText = builder.toString();
			roof.setText(lineText);
			trimEnd();
			// 计算行内各节点的X坐标
			TextHelper.parsingLinePosX(entry, this, roof, lineText);
			roof.setLayoutStage(LayoutStage.STAGE2);
			setOffset(((LayoutableNode) this.mChildrenNodes.get(0)).getOffset());
		}
	}

	/**
	 * The line counts as its own head when the next node would start at the line's X. That happens
	 * when there are no children or the last child ends exactly there, using an exact float
	 * comparison.
	 */
	public void mark() {
		this.mIsLineHead = false;
		this.mWillNodePosX = this.getLayoutInfo().getPosX();
		LayoutInfo lastNodeLayoutInfo;
		if ((this.mChildrenNodes != null) && (this.mChildrenNodes.size() > 0)) {
			lastNodeLayoutInfo = ((CustomizeNode) this.mChildrenNodes
					.get(this.mChildrenNodes.size() - 1)).getLayoutInfo();
			this.mWillNodePosX = (lastNodeLayoutInfo.getPosX() + lastNodeLayoutInfo
					.getContentWidth());
		}
		if (this.mWillNodePosX == this.getLayoutInfo().getPosX()) {
			this.mIsLineHead = true;
		}
	}

	/**
	 * offsetLength is the height available to each CNImage. If any image reports a change, the
	 * line is laid out again in stage 1 with a null context.
	 */
	public void modifyScale(float posy, float clipBottom, boolean moveUp) {
		if (mLayoutInfo != null) {
			float offsetLength = clipBottom - posy;
			List<LayoutableNode> children = getChildrenToDraw();
			boolean invalidateLayout = false;
			for (LayoutableNode child : children) {
				if (child instanceof CNImage) {
					if (((CNImage) child).modifyScale(offsetLength)
							&& !invalidateLayout) {
						invalidateLayout = true;
					}
				}
			}
			if (moveUp) {
				mLayoutInfo.setPosY(posy);
			}
			if (invalidateLayout) {
				// 重新计算行布局
				layoutStage1(mLayoutInfo.getPageEntry(), mLayoutInfo,
						LayoutStage.STAGE1, null);
			}
		}
	}

	/**
	 * The line box moves first and is then tested against the clip bar. When the layout order is
	 * true the bottom is checked against clipBarBottom, otherwise the top against clipBarTop. Code
	 * 3 means the images were scaled and code 2 means the line was cleared. Both return before the
	 * children move. A null result means the line is kept.
	 */
	@Override
	public RemoveResult moveRelative(MebPageEntry entry, float dx, float dy,
			float clipBarTop, float clipBarBottom, boolean clip,
			boolean layoutAll) {
		if (mLayoutInfo != null) {
			mLayoutInfo.moveRelative(dx, dy);
			float topY = mLayoutInfo.getPosY();
			float bottomY = mLayoutInfo.getPosY() + mLayoutInfo.getContentHeight();
			if (clip) {
				// 如果需要被裁切
				if (entry.getLayoutOrder()) {
					if (bottomY > clipBarBottom) {
						if (layoutAll) {
							// 需要按照比例缩放图片等带框的节点
							modifyScale(topY, clipBarBottom, false);
							return new RemoveResult(3, mOffset, mOffset
									+ mContentLength);
						} else {
							clear();
							return new RemoveResult(2, mOffset, mOffset
									+ mContentLength);
						}
					}
				} else {
					if (topY < clipBarTop) {
						// 需要按照比例缩放图片等带框的节点
						if (layoutAll) {
							// The bar becomes the new top and the line's bottom is the limit, so
							// the available height is bottomY - clipBarTop, and moveUp places the
							// line at the bar.
							modifyScale(clipBarTop, bottomY, true);
							return new RemoveResult(3, mOffset, mOffset
									+ mContentLength);
						} else {
							clear();
							return new RemoveResult(2, mOffset, mOffset
									+ mContentLength);
						}
					}
				}
			}
			List<LayoutableNode> children = getChildrenToDraw();
			if (children != null) {
				// Children get the same clip flag but layoutAll false, and their RemoveResults are
				// discarded.
				for (LayoutableNode child : children) {
					child.moveRelative(entry, dx, dy, clipBarTop, clipBarBottom,
							clip, false);
				}
			}
			return null;
		} else {
			// 没有布局信息时整体移除
			return new RemoveResult(2, mOffset, mOffset + mContentLength);
		}
	}

	@Override
	public List pickUpUnitNodes() {
		// The list is built once and cached, so children added later are not included.
		if (mUnitNodes == null) {
			mUnitNodes = new ArrayList<>();
			if (this.mChildrenNodes != null) {
				mUnitNodes.addAll(this.mChildrenNodes);
			}
		}
		return mUnitNodes;
	}

	@Override
	public void setChildLayoutInformation(MebPageEntry entry,
			LayoutInfo roof, LayoutContext layoutContext,
			LayoutableNode childNode, LayoutInfo childLayout, boolean isFirst) {
	}

	@Override
	public boolean setLayoutInformation(MebPageEntry entry,
			LayoutInfo roof, LayoutContext layoutContext) {
		return true;
	}

	public void trimEnd() {
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry entry, LayoutInfo roof,
			LayoutContext ctx, LayoutableNode childNode,
			LayoutInfo childLayout) {
	}
}
