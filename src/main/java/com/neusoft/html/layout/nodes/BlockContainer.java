/*
 * Lays out a block-level container: it places child blocks and lines inside its margins, borders
 * and first-line indent, adds up their heights, and turns its box into border, background, extra
 * underline and annotation graphics. Children are added through addBlock or lineBreaking. Each new
 * child starts below the content height gathered so far. endLastBlock adds the newest child's
 * height exactly once, and layoutStage1 rebuilds offset, length and height from all children.
 * layoutStage2 emits drawing objects, and moveRelative shifts the whole subtree and lays the
 * container out again when children are removed. Top and bottom edges are dropped whenever the
 * laid-out part does not reach the node's own start or end, so a block split across pages keeps
 * its edges only at its real ends.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.Resource;
import com.neusoft.html.context.BorderStyle;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.border.MultiBorder;
import com.neusoft.html.elements.support.border.SingleBorder;
import com.neusoft.html.elements.support.font.CommonFloatAttribute;
import com.neusoft.html.elements.support.graphic.BackgroundColorObject;
import com.neusoft.html.elements.support.graphic.BorderObject;
import com.neusoft.html.elements.support.graphic.LineObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.RemoveResult;
import com.neusoft.html.view.annotion.SpanAnnotation;
import com.neusoft.text.layout.nodes.ParagraphBlock;

import java.util.List;

/**
 * <p>
 * 此类用于包含本类子类中没有的块级元素。
 * </p>
 * <p>
 * 1.与文字处理模块中段落的概念不同，HTML中的段落即块级容器，使用此类包含子行，子块，每个块级子结点有对应的容器结点进行包含。此类是所有
 * 布局块容器类的基类。
 * </p>
 * 
 */

public class BlockContainer extends AbsCustomizeEntry {
	protected MultiBorder mBorder;// 块上下左右边框
	protected Margin mMargin;// 块上下左右边距

	/**
	 * 是否按子节点顺序排版，默认按顺序(true)。
	 */
	protected boolean mIsForwardOrder = true;

	// 同一段落间不应该有父容器的特殊样式，利用此标志辅助判断
	protected boolean isFromParaHead = true, isToParaEnd = true;
	// 同一父容器，同一段落间即使断页也不会添加特殊样式，如a的带下划线的那块区域
	protected boolean isParaHeadConfirmed = false, isParaEndConfirmed = false;

	// 由addExtraBlock加入的额外块容器，addBlock时重置
	public ExtraBlockContainer mExtraBlockContainer;

	/**
	 * Extra horizontal line drawn one line-spacing below the block in layoutStage2; layoutStage1
	 * drops it when only part of the block is shown.
	 */
	private SingleBorder mExtralBottomBorder;

	/**
	 * endLastBlock中已将高度累加进本容器的子结点，避免重复累加
	 */
	private LayoutableNode mMarkedNode;

	// Span Annotation Custom Node时使用子节点有关的信息
	protected int mNodeOffset;
	/**
	 * mNodeOffset and mNodeLength give the offset range the whole node covers, ending at
	 * mNodeOffset + mNodeLength; mOffset and mContentLength cover only the children actually laid
	 * out, and comparing the two ranges decides which edges are drawn.
	 */
	protected int mNodeLength;

	/**
	 * Node offset and length stay 0 with this constructor until setNodeOffset and setNodeLength
	 * are called.
	 */
	public BlockContainer(LayoutInfo layoutInfo) {
		super(layoutInfo);
		mMarkedNode = null;
	}

	/**
	 * 构造并设置结点的偏移量与子结点总长。
	 * 
	 * @param layoutInfo
	 *            布局信息
	 * @param nodeOffset
	 *            结点偏移量
	 * @param nodeLength
	 *            结点子结点总长
	 */
	public BlockContainer(LayoutInfo layoutInfo, int nodeOffset, int nodeLength) {
		super(layoutInfo);
		mNodeOffset = nodeOffset;
		mNodeLength = nodeLength;
		mMarkedNode = null;
	}

	/**
	 * 如果此容器是空的（即没有任何子结点）则调整本容器的上边框与上边距，然后设置子结点的起始坐标与布局宽度，并向mChildrenNodes中添加子结点。
	 * 
	 * @param block
	 *            待添加的子节点
	 * @param layoutInfo
	 *            <code>block</code>节点的布局信息
	 * @param offset
	 *            排版指针的位置，即待排版节点<code>block</code>的offset
	 */
	public void addBlock(BlockContainer block, LayoutInfo layoutInfo, int offset) {
		// Cleared on every add, so mExtraBlockContainer refers to an extra block only while it is
		// the most recently added child; addExtraBlock sets it again right after this call.
		mExtraBlockContainer = null;
		// 如果此容器是空的（即没有任何子结点）
		if (mChildrenNodes.size() == 0) {
			// 非段落首时移除本容器的border top，margin top
			if (!isParagraphHead(offset)) {
				// Only reached for the first child when the offset is not the paragraph head,
				// meaning the container continues earlier content, so its top edge is suppressed.
				if (mBorder != null) {
					mLayoutInfo.setBorderTop(0);
					mBorder.getTopBorder().setStyle(BorderStyle.NONE);
				}
				if (mMargin != null) {
					// （因margin设置比较复杂(其中又每个边缘的公式又不同)，直接修改相关top、bottom值比较方便，与重新setMargin结果等同）
					mLayoutInfo.setMarginTop(0);
					mMargin.top = 0;
				}
			} else {
				// 加被动的段落间距
				if (mMargin == null
						&& // 自行设置的样式留有余地
						!(mLayoutInfo.getBlockContainer()
								.isFirstChild(this))) { // 首个段落间不应该有段落距离
					// Passive paragraph spacing: top margin = base font height ×
					// BASE_PARAGRAPH_MARGIN, e.g. 20 × 0.5 = 10; because mMargin is then non-null,
					// it is created at most once per container.
					CommonFloatAttribute paragraphMargin = (CommonFloatAttribute) mLayoutContext
							.getParameter(Parameter.BASE_PARAGRAPH_MARGIN);
					// 以font-height为基本值
					float baseHeight = ((Float) mLayoutContext.getParameter(
							Parameter.BASE_FONT_HEIGHT).getValue()).floatValue();
					float top = baseHeight * paragraphMargin.getFloatValue();
					mMargin = new Margin(true);
					mMargin.setUp(0, top, 0, 0);
					mLayoutInfo.setMargin(mMargin.left, mMargin.top,
							mMargin.right, mMargin.bottom);
				}
			}
		}

		// Child x = own x + left margin + left border, e.g. 10 + 5 + 1 = 16.
		float posX = mLayoutInfo.getPosX() + mLayoutInfo.getMarginLeft(); // 父结点的起始坐标+左外边距
		posX += mLayoutInfo.getBorderLeft(); // 子结点起始坐标

		// Children are stacked: the new child starts below the height already accumulated, which
		// excludes children whose height endLastBlock or layoutStage1 has not yet added.
		float posY = mLayoutInfo.getPosY() + mLayoutInfo.getContentHeight()
				+ mLayoutInfo.getMarginTop(); // 当前的能占用的起始坐标+上外边距
		posY += mLayoutInfo.getBorderTop(); // 子结点的起始坐标

		// Example: layout width 300, margins 5 and 5, borders 1 and 1, so the child gets 288.
		float layoutWidth = mLayoutInfo.getLayoutWidth() // 父结点的布局宽度
				- mLayoutInfo.getMarginLeft() // 减左右外边距
				- mLayoutInfo.getMarginRight() // 减左右边框宽度
				- mLayoutInfo.getBorderLeft() // 剩下的就是子节点的布局宽度
				- mLayoutInfo.getBorderRight();

		float maxRightX = mLayoutInfo.getPosX() + mLayoutInfo.getLayoutWidth();
		// Clamps to a tiny positive width so children never get a zero or negative width when
		// margins and borders use up the space.
		if (posX > maxRightX) { // 极端情况下，子结点的x与y已经大于本节点范围，所以子结点布局宽度置为最小
			posX = maxRightX - 0.01f;
			layoutWidth = 0.01f;
		} else {
			if (layoutWidth < 0) {
				layoutWidth = 0.01f;
			}
		}
		// 将新block结点放入末尾
		layoutInfo.setPosX(posX);
		layoutInfo.setPosY(posY);
		mChildrenNodes.add(block);

		layoutInfo.setLayoutWidth(layoutWidth);
		// 正式修改block结点的高度与y坐标放在下次添加结点或本block的endLastBlock中
	}

	/**
	 * 添加额外块容器，并记录到mExtraBlockContainer
	 */
	public void addExtraBlock(ExtraBlockContainer block, LayoutInfo layoutInfo,
			int offset) {
		// addBlock clears mExtraBlockContainer, so the field must be set after the call.
		addBlock(block, layoutInfo, offset);
		mExtraBlockContainer = block;
	}

	@Override
	public void clear() {
		if (null != mMargin) {
			mMargin.top = 0;
		}
		super.clear();

		mBorder = null;
		mMargin = null;
		mMarkedNode = null;
		mLayoutContext = null;
		mExtralBottomBorder = null;
	}

	/**
	 * 检查本类逻辑应该排定的子节点高度，是否已写进父节点中，没有的话累加进去。
	 */
	public LayoutableNode endLastBlock(MebPageEntry pageEntry,
			boolean pageIsOver, boolean bLastBlock) {
		// Picks the child placed last, finishes it if a forced page break left it unlaid-out, then
		// adds its height to this container once; returns that child, or null when there are no
		// children.
		if (mChildrenNodes != null) {
			int nodeCount = mChildrenNodes.size();
			if (nodeCount > 0) {
				// In reverse order the child list runs opposite to placement, so the most recently
				// placed child is at index 0.
				LayoutableNode node = mIsForwardOrder ?
						(LayoutableNode) mChildrenNodes.get(nodeCount - 1)
						: (LayoutableNode) mChildrenNodes.get(0);
				LayoutInfo lastLayoutInfo = node.getLayoutInfo();
				if (lastLayoutInfo != null) {
					LayoutStage lastStage = lastLayoutInfo.getLayoutStage();
					// 被强制断页 且 本轮发现有接着加入的子节点并未排版（p标签后面如果也跟了其他文字，原来块末没有移动到行尾照样不能截断）
					if (pageIsOver && LayoutStage.NONE == lastStage) {
						if (node instanceof LineEntry) {// 把该LineEntry认为是块末该行
							// 非断页行，行的定位就是NORMAL，如果现在已经断页了就要改成断行定位，由此决定是否禁止block加下划线
							PositionType lastAlign = lastLayoutInfo
									.getPositionType();
							// A still-NORMAL line is switched to LEFT, marking it as broken by the
							// page, only for the last block and only when the paragraph end has
							// not been confirmed.
							if (PositionType.NORMAL.equals(lastAlign)
									&& bLastBlock && !isParaEndConfirmed) {
								lastLayoutInfo.setPositionType(PositionType.LEFT); // 断行位
							}
						} else {
							// Nested blocks finish their own last child first, so their height is
							// complete before they are staged here.
							if (node instanceof BlockContainer) {
								((BlockContainer) node).endLastBlock(pageEntry,
										pageIsOver, bLastBlock);
							}
						}
						// Runs stage 1 on the child with the child's own context, moving its stage
						// away from NONE so the height check below can pass.
						node.layoutStage1(pageEntry, lastLayoutInfo,
								LayoutStage.STAGE1, node.getLayoutContext());
					}
					// mMarkedNode keeps a repeat call for the same child from counting it twice:
					// content height 40 plus child height 20 gives 60, and a second call leaves
					// 60.
					if (node != mMarkedNode
							&& lastLayoutInfo.getLayoutStage() != LayoutStage.NONE) {
						// 在本次添加的最后一个端部block变为stage1后，
						// 再添加一次mContentHeight
						float contentHeight = mLayoutInfo.getContentHeight();
						mLayoutInfo.setContentHeight(contentHeight
								+ lastLayoutInfo.getHeight());// 行高叠加
						mMarkedNode = node;

						return node;
					}
				}
				// The child is returned even when its height could not be added yet.
				return node;
			}
		}
		return null;
	}

	public MultiBorder getBorder() {
		return mBorder;
	}

	public boolean getLayoutOrder() {
		return mIsForwardOrder;
	}

	public Margin getMargin() {
		return mMargin;
	}

	public int getNodeLength() {
		return mNodeLength;
	}

	public int getNodeOffset() {
		return mNodeOffset;
	}

	/**
	 * 该偏移量是否结束本结点
	 * 
	 * @param offset
	 *            偏移量
	 */
	public boolean isBlockEnd(int offset) {
		// True only one past the last character: offset 100 and length 20 give 120.
		return offset == mNodeOffset + mNodeLength;
	};

	/**
	 * 判断本块容器的最后一个孩子是否仍然是块容器。如 ol>li>ol
	 */
	public boolean isEndWithBlock() {
		return mChildrenNodes != null
				&& mChildrenNodes.size() > 0
				&& mChildrenNodes.get(mChildrenNodes.size() - 1) instanceof BlockContainer;
	}

	public boolean isFirstChild(LayoutableNode node) {
		// False for an empty or null child list.
		return mChildrenNodes != null && mChildrenNodes.size() > 0
				&& mChildrenNodes.get(0) == node;
	}

	public boolean isParaEndConfirmed() {
		return isParaEndConfirmed;
	}

	public boolean isParaHeadConfirmed() {
		return isParaHeadConfirmed;
	}

	/**
	 * 偏移量是否位于本结点首<br/>
	 * 只有段落结点才会运用段落的排他性来判断
	 * 
	 * @param offset
	 *            偏移量
	 * @return true，偏移量位于本结点首
	 */
	public boolean isParagraphHead(int offset) {
		// Paragraph blocks rely on the isFromParaHead flag; other blocks compare the offset with
		// their node start, so any offset at or before it counts as the head.
		return (this instanceof ParagraphBlock) ? isFromParaHead
				: (offset <= mNodeOffset);
	}

	@Override
	public void layoutStage1(MebPageEntry thePageEntry, LayoutInfo layoutInfo,
			LayoutStage layoutStage, LayoutContext parentContext) {
		// do/while(false) works as a breakable block: every break ends in clear(), and only a
		// complete pass returns normally.
		do {
			if (layoutInfo == null || mChildrenNodes == null) {
				break;
			}

			int nodeCount = mChildrenNodes.size();
			if (nodeCount <= 0) {
				break;
			}

			float contentHeight = 0;
			// Sums the heights of all children; a child whose layout info is gone is removed, and
			// i and nodeCount step back so the element shifted into slot i is still visited.
			for (int i = 0; i < nodeCount; ++i) { // 注意这里把contentHeight逐步累加
				LayoutableNode node = (LayoutableNode) mChildrenNodes.get(i);
				LayoutInfo childInfo = node.getLayoutInfo();
				if (childInfo != null) {
					contentHeight += childInfo.getHeight();
				} else { // 已被清空的子结点，从子结点中移除
					--nodeCount;
					--i;
					mChildrenNodes.remove(node);
				}
			}

			if (nodeCount <= 0) { // 所有子结点都被移除了
				break;
			}

			LayoutableNode firstNode = (LayoutableNode) mChildrenNodes.get(0);
			LayoutableNode lastNode = (LayoutableNode) mChildrenNodes
					.get(nodeCount - 1);
			// 容器结点的偏移
			setOffset(firstNode.getOffset());
			setContentLength(lastNode.getOffset()
					+ lastNode.getContentLength() - mOffset);

			// Laid-out content starts after the node's own start, so it continues from an earlier
			// page and loses its top edge.
			if (mOffset > mNodeOffset) { // 排除首个子节点的容器偏移后移
				if (mBorder != null) {
					layoutInfo.setBorderTop(0);
					mBorder.getTopBorder().setStyle(BorderStyle.NONE);
				}
				if (mMargin != null) {
					layoutInfo.setMarginTop(0);
					mMargin.top = 0;
				}
			}
			// Laid-out content ends before the node ends, e.g. node 100..160 and content 100..140,
			// so the bottom border and margin are dropped; the layout info's values are zeroed
			// even when mBorder or mMargin is null.
			if (mOffset + mContentLength < mNodeOffset + mNodeLength) {// 排除仅部分显示本容器内容
				if (mBorder != null) {
					mBorder.getBottomBorder().setStyle(BorderStyle.NONE);
				}
				layoutInfo.setBorderBottom(0);
				if (mMargin != null) {
					mMargin.bottom = 0;
				}
				layoutInfo.setMarginBottom(0);
				// 容器的额外底横线暂不处理
				if (mExtralBottomBorder != null)
					mExtralBottomBorder = null;
			}
			// 宽度不变，高度为叠加数值
			layoutInfo.setContentWidth(layoutInfo.getLayoutWidth()
					- layoutInfo.getMarginLeft() - layoutInfo.getMarginRight()
					- layoutInfo.getBorderLeft() - layoutInfo.getBorderRight());
			layoutInfo.setContentHeight(contentHeight);
			// y is taken back from the first child by the top border and margin, using the values
			// possibly zeroed above, so the box hugs its first child.
			layoutInfo.setPosY(firstNode.getLayoutInfo().getPosY()
					- layoutInfo.getBorderTop() - layoutInfo.getMarginTop());
			layoutInfo.setLayoutStage(layoutStage);

			return;
		} while (false);

		clear();
	}

	@Override
	public void layoutStage2(MebPageEntry thePageEntry, LayoutInfo layoutInfo,
			LayoutContext parentContext) {
		// Base-class drawing runs first; an empty or zero-width box then adds nothing more.
		super.layoutStage2(thePageEntry, layoutInfo, parentContext);

		if (layoutInfo == null) {
			return;
		}
		if (layoutInfo.getContentHeight() <= 0
				|| layoutInfo.getContentWidth() <= 0) {
			return;
		}

		// Elastic space at the bottom is left out, so the border and background stop above it.
		float placeHolderHeight = this.caculateBottomElasticSpace();

		// The border rectangle excludes margins but includes borders; the background below is
		// further inset by each border width.
		float lineStartX = layoutInfo.getPosX() + layoutInfo.getMarginLeft();
		float lineStartY = layoutInfo.getPosY();
		lineStartY += layoutInfo.getMarginTop();
		float lineEndX = layoutInfo.getPosX() + layoutInfo.getWidth()
				- layoutInfo.getMarginRight();
		float lineEndY = layoutInfo.getPosY()
				+ layoutInfo.getHeight()
				- layoutInfo.getMarginBottom()
				- placeHolderHeight;
		if (mBorder != null) { // 需要在border的两边获留出空白处，以便显示这部分的内容.
			mBorder.setLayoutParams(lineStartX, lineStartY, lineEndX, lineEndY);

			// 只添加对象，具体由装入设备的第二次FLASH中绘制
			BorderObject borderObj = new BorderObject(mBorder);
			layoutInfo.addGraphicsObject(borderObj);
		}
		if (mBackgroundColor != null && mBackgroundColor.length() > 0) {
			// -1 is the fallback for an unparseable color, in which case no background is drawn.
			int color = AttributeHelper.stringToColor(mBackgroundColor, -1);
			if (color != -1) {
				BackgroundColorObject bco = new BackgroundColorObject(
						lineStartX + layoutInfo.getBorderLeft(), lineStartY
								+ layoutInfo.getBorderTop(), lineEndX
								- layoutInfo.getBorderRight(), lineEndY
								- layoutInfo.getBorderBottom(), color);

				if (null != bco) {
					layoutInfo.addBackgroundObject(bco);
				}
			}

		}
		if (mExtralBottomBorder != null) {
			float baseFontSize = ((Float) mLayoutContext.getParameter(
					Parameter.BASE_FONT_HEIGHT).getValue()).floatValue();
			float baseLine = ((Float) mLayoutContext.getParameter(
					Parameter.BASE_LINE_RELATIVE_HEIGHT).getValue())
					.floatValue();
			float currentLine = ((Float) mLayoutContext.getParameter(
					Parameter.LINE_RELATIVE_HEIGHT).getValue()).floatValue();

			// Spacing = (baseLine × lineHeight − 1) × font height × resource factor, e.g. (1.2 ×
			// 1.5 − 1) × 20 = 16 before the factor; the underline sits that far below the box
			// bottom.
			float lineHeightStage = baseLine * currentLine - 1; // 除去一个假想中的字符高度
			float lineSpace = lineHeightStage * baseFontSize
					* Resource.getExtralTitleLineSpace();
			mExtralBottomBorder.setLayoutParams(lineStartX, lineEndY
					+ lineSpace, lineEndX, lineEndY + lineSpace);
			LineObject lineObject = new LineObject(mExtralBottomBorder);
			layoutInfo.addGraphicsObject(lineObject);
		}
		// 容器节点桥型标签的绘制
		if (mSpanAnnotions != null && mSpanAnnotions.size() > 0) {
			// Each annotation builds its graphics from the unit nodes collected in this container.
			for (SpanAnnotation annotation : (List<SpanAnnotation>) mSpanAnnotions) {
				// 由SpanAnnotation根据容器包含的单元结点生成注释图形
				layoutInfo.addGraphicsObjects(annotation
						.createGraphicObjects(pickUpUnitNodes()));
			}
		}
	}

	@Override
	public void lineBreaking(MebPageEntry thePage, LayoutInfo layoutInfo,
			LayoutContext parentContext, LayoutableNode unit,
			LineEntry baseLine, LayoutInfo baseLineInfo, boolean bCentered) {
		float posX = mLayoutInfo.getPosX() + mLayoutInfo.getMarginLeft() // 顺序敏感！
				+ mLayoutInfo.getBorderLeft();
		// An empty container starts the line at its own top; the top margin and border are added
		// further down only for the first line of a paragraph head.
		float posY = mLayoutInfo.getPosY();
		float layoutWidth = mLayoutInfo.getLayoutWidth()
				- mLayoutInfo.getMarginLeft() - mLayoutInfo.getMarginRight()
				- mLayoutInfo.getBorderLeft() - mLayoutInfo.getBorderRight();
		int nodeCount = 0;

		PositionType align = (PositionType) parentContext.getParameter(
				Parameter.TEXT_ALIGN).getValue();
		float baseFontSize = ((Float) parentContext.getParameter(
				Parameter.BASE_FONT_HEIGHT).getValue()).floatValue();

		boolean firstOfBlock = false;
		if (mChildrenNodes != null && (nodeCount = mChildrenNodes.size()) > 0) { // 计算当前应该放行的位置
			LayoutableNode lastNode = (LayoutableNode) mChildrenNodes
					.get(nodeCount - 1); // 正在排版的块区块一定不为空
			// Otherwise the line goes below the content gathered so far, inside the top margin and
			// border of the layoutInfo argument.
			posY = layoutInfo.getPosY() + layoutInfo.getMarginTop()
					+ layoutInfo.getBorderTop() + layoutInfo.getContentHeight();
			// A line that follows a block child starts a fresh run of lines and may get the
			// first-line indent.
			firstOfBlock = !(lastNode instanceof LineEntry); // 上一结点不是行标志着
																// 第一行
		} else { // 加被动的段落间距
			// Same passive paragraph spacing as in addBlock, here using the base font height from
			// parentContext.
			if (mMargin == null
					&& // 自行设置的样式留有余地
					!(mLayoutInfo.getBlockContainer().isFirstChild(this))) { // 首个段落间不应该有段落距离
				CommonFloatAttribute paragraphMargin = (CommonFloatAttribute) mLayoutContext
						.getParameter(Parameter.BASE_PARAGRAPH_MARGIN);
				// 以font-height为基本值
				float baseHeight = baseFontSize;
				float top = baseHeight * paragraphMargin.getFloatValue();
				mMargin = new Margin(true);
				mMargin.setUp(0, top, 0, 0);
				mLayoutInfo.setMargin(mMargin.left, mMargin.top,
						mMargin.right, mMargin.bottom);
			}

			firstOfBlock = true;

			// 非段落首时移除本容器的border top，margin top
			if (!isParagraphHead(baseLine.getOffset())) { // 非首行，无边框处理
				if (mBorder != null) {
					mLayoutInfo.setBorderTop(0);
					mBorder.getTopBorder().setStyle(BorderStyle.NONE);
				}
				if (mMargin != null) {
					// (因margin设置比较复杂(其中又每个边缘的公式又不同)，直接修改相关top、bottom值比较方便，与重新setMargin结果等同）
					mLayoutInfo.setMarginTop(0);
					mMargin.top = 0;
				}
			}
		}
		// Indent and top offset apply only to the first line of a run when the container begins a
		// paragraph.
		if (isFromParaHead && firstOfBlock) {
			/* 段落最开的第一行 */if (nodeCount == 0) {
				posY += mLayoutInfo.getMarginTop()
						+ mLayoutInfo.getBorderTop();
			}
			// 非断行，需要首行缩进
			if (!bCentered) {
				// Indent = TEXT_RELATIVE_INDENT × BASE_FONT_SIZE, e.g. 2 × 16 = 32, which moves x
				// right and narrows the line by the same amount.
				float fontSize = ((Float) parentContext.getParameter(
						Parameter.BASE_FONT_SIZE).getValue()).floatValue();
				float textIndent = ((Float) parentContext.getParameter(
						Parameter.TEXT_RELATIVE_INDENT).getValue())
						.floatValue() * fontSize;
				posX += textIndent;
				layoutWidth -= textIndent;
			}
		}

		float baseLine2 = ((Float) parentContext.getParameter(
				Parameter.BASE_LINE_RELATIVE_HEIGHT).getValue()).floatValue();
		float currentLine = ((Float) parentContext.getParameter(
				Parameter.LINE_RELATIVE_HEIGHT).getValue()).floatValue();

		// Extra gap kept below the line, e.g. (1.2 × 1.5 − 1) × 20 = 16; a line height under one
		// character becomes 0 instead of a negative value.
		float lineHeightStage = (baseLine2 * currentLine - 1) * baseFontSize; // 除去一个假想中的字符高度
		if (lineHeightStage < 0) {
			lineHeightStage = 0;
		}

		float maxRightX = mLayoutInfo.getPosX() + mLayoutInfo.getLayoutWidth();
		if (posX > maxRightX) { // 极端情况下，子结点的x与y已经大于本节点范围，所以子结点布局宽度置为最小
			posX = maxRightX - 0.01f;
			layoutWidth = 0.01f;
		} else {
			if (layoutWidth < 0) {
				layoutWidth = 0.01f;
			}
		}

		// 设置新行标志着的对齐与坐标
		baseLineInfo.setPositionType(align);
		baseLineInfo.setLayoutWidth(layoutWidth);
		baseLineInfo.setPosX(posX);
		baseLineInfo.setPosY(posY);
		baseLineInfo.setMarginBottom(lineHeightStage);

		// 将子节点加入孩子
		baseLine.applyStyleAttributes(parentContext);
		// The line is added before the page check, so it belongs to this container even when the
		// page breaks on it.
		mChildrenNodes.add(baseLine);

		// --主动断页需求
		// 行的顶端超出页面可排版区域底线时断页
		if (thePage.getLayoutOrder() && posY > thePage.mBottomY) {
			thePage.setIsPageLayoutOver(true);
			// 本次断页，供LineEntry计算尾部溢出时判断,
			baseLineInfo.setMarginBottom(0); // 配置末尾行后推距离为0
		}
	}

	@Override
	public RemoveResult moveRelative(MebPageEntry thePageEntry,
			float translationX, float translationY, float parentStartY,
			float parentEndY, boolean forceIt, boolean lastOfPage) {
		// result merges the removal ranges of all children; removeTest records a type-3 child that
		// asks only for this container to be laid out again.
		RemoveResult result = null;

		boolean removeTest = false; // 有子结点返回撤退结果

		if (mLayoutInfo != null) {
			// Own box moves first; each child is then moved by the same offsets.
			mLayoutInfo.moveRelative(translationX, translationY); // 所有类型的的子上作一致的移动
			List nodes = getChildrenToDraw();
			// 记录容器的上边线，供子结点使用
			float selfStartY = mLayoutInfo.getBorderTop() + parentStartY
					+ mLayoutInfo.getMarginTop();
			// 如果是系统设置的边距属性，为了显示在容器高亮时该margin top也高亮，重设坐标
			if (mMargin != null && mMargin.isSystemSetting) {
				// A system-set margin is left inside the start line so that highlighting the
				// container also covers its top margin.
				selfStartY = mLayoutInfo.getBorderTop() + parentStartY;
			}
			// 容器的结束线，去除内外边框值
			float selfEndY = parentEndY - mLayoutInfo.getBorderBottom()
					- mLayoutInfo.getMarginBottom();

			boolean isLastLine = false;
			boolean layoutOrder = thePageEntry.getLayoutOrder();
			// 上一页的最末行
			if (layoutOrder && lastOfPage) {
				isLastLine = true;
			}
			if (nodes != null) {
				boolean bLastOfBlock = true; // 容器的下边线尚未取消
				LayoutableNode lastNode = nodes.size() > 0
						? (LayoutableNode) nodes.get(nodes.size() - 1) : null;
				boolean bFirstOfBlock = true; // 容器的上边线尚未取消
				for (LayoutableNode node : (List<LayoutableNode>) nodes) {
					if (!layoutOrder) {// 逆序模式下，只有最后一个节点享受lastOfPage
						if (lastNode == node && lastOfPage) {
							isLastLine = true;
						} else {
							isLastLine = false;
						}
					}
					RemoveResult interRet = node.moveRelative(thePageEntry,
							translationX, translationY, selfStartY, selfEndY,
							forceIt, isLastLine);
					if (isLastLine && layoutOrder) {
						lastOfPage = false;// 后面的处理就不再是page整页的最后一个节点了
						isLastLine = false;// 这个程序分支只会一次
					}
					// 类型3：子结点要求撤退，只需重新排版本容器
					if (interRet != null && interRet.mType == 3) {
						interRet = null;
						removeTest = true;
					}
					// Any other nonzero result becomes one type-1 result covering the union of
					// ranges: [10,20] and [15,30] give [10,30].
					if (interRet != null && interRet.mType != 0) {
						if (result == null) {
							result = new RemoveResult(1,
									interRet.mStartCursor, interRet.mEndCursor);
						} else { // 扩展同一级移除行为的光标区间
							result.mStartCursor = Math.min(result.mStartCursor,
									interRet.mStartCursor);
							result.mEndCursor = Math.max(result.mEndCursor,
									interRet.mEndCursor);
						}
						// 包含首offset时取消block的上颈线
						if (bFirstOfBlock && result.mStartCursor == mNodeOffset) {
							bFirstOfBlock = false;
							if (mBorder != null) {
								mLayoutInfo.setBorderTop(0);
								mBorder.getTopBorder().setStyle(
										BorderStyle.NONE);
							}
							if (mMargin != null) {
								mLayoutInfo.setMarginTop(0);
								mMargin.top = 0;
							}
						}
						// 包含末offset时取消block的下颈线
						if (bLastOfBlock
								&& result.mEndCursor == mNodeOffset + mNodeLength) {
							bLastOfBlock = false;
							if (mBorder != null) {
								mLayoutInfo.setBorderBottom(0);
								mBorder.getBottomBorder().setStyle(
										BorderStyle.NONE);
							}
							if (mMargin != null) {
								mLayoutInfo.setMarginBottom(0);
								mMargin.bottom = 0;
							}
						}

						selfStartY = mLayoutInfo.getBorderTop() + parentStartY
								+ mLayoutInfo.getMarginTop();
						selfEndY = parentEndY - mLayoutInfo.getBorderBottom()
								- mLayoutInfo.getMarginBottom();
					}
				}
			}
		}

		// Evaluated as (result present and nonzero) or removeTest; the relayout passes a null
		// context.
		if (result != null && result.mType != 0 || removeTest) {
			// 子节点被移除
			layoutStage1(thePageEntry, mLayoutInfo, LayoutStage.STAGE1, null);
		}
		return result;
	}

	/**
	 * Returns the paragraph flags to their defaults: both ends assumed and neither confirmed.
	 */
	public void resetParaParams() {
		isFromParaHead = true;
		isToParaEnd = true;
		isParaHeadConfirmed = false;
		isParaEndConfirmed = false;
	}

	public void setBorder(MultiBorder border) {
		mBorder = border;
	}

	public void setExtralBottomBorder(SingleBorder border) {
		mExtralBottomBorder = border;
	}

	public void setIsParaEnd(boolean isParaEnd) {
		isToParaEnd = isParaEnd;
	}

	public void setIsParaEndConfirmed(boolean isParaEndConfirmed) {
		this.isParaEndConfirmed = isParaEndConfirmed;
	}

	public void setIsParaHead(boolean isParaHead) {
		isFromParaHead = isParaHead;
	}

	public void setIsParaHeadConfirmed(boolean isParaHeadConfirmed) {
		this.isParaHeadConfirmed = isParaHeadConfirmed;
	}

	/**
	 * 设置此容器是否按子节点排序顺序布局。true，按顺序；false，子节点排定顺序与遍历顺序相反
	 * 
	 * @param bOrdered
	 * @see BlockContainer#mIsForwardOrder
	 */
	public void setLayoutOrder(boolean bOrdered) {
		// Read by endLastBlock to choose which end of the child list holds the latest child.
		mIsForwardOrder = bOrdered;
	}

	public void setMargin(Margin margin) {
		mMargin = margin;
	}

	public void setNodeLength(int length) {
		mNodeLength = length;
	}

	public void setNodeOffset(int offset) {
		mNodeOffset = offset;
	}
}
