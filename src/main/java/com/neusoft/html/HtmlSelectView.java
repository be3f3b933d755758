/*
 * Draws a text-selection highlight and a read-aloud (voice) highlight over a laid-out HTML page,
 * and turns touch positions into character endpoints. setTouchSelect hit-tests a point against the
 * current page entry's unit nodes and starts a one-character selection. touchEvent then moves
 * whichever handle setDragArea chose, resolving each position to a selectable character through
 * caculateSelectNode before calculateSelectArea rebuilds the outline. caculateVoiceArea maps a
 * clicked character or a position range onto sentences and builds the same outline shape for the
 * voice highlight. Both outlines are painted by drawTextSelector, as a path or as per-character
 * rectangles depending on the static DRAWMODE; setLayoutScale must run first because the page
 * edges come from its margin and drawable size.
 */
package com.neusoft.html;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.Sentence;
import com.neusoft.html.view.region.Rectangle;
import com.neusoft.reader.page.SelectedContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HtmlSelectView extends View {
	/**
	 * Static, so one mode is shared by every instance, and setDrawMode changes it for all of them.
	 * Only CHARACTER_CONTAINER is handled separately: it draws per-character rectangles, while
	 * every other value draws the outline path.
	 */
	public static SelectDrawMode DRAWMODE = SelectDrawMode.LINE_CONTAINER;

	/**
	 * LINE_CONTAINER and LINE_CONTAINER_MIN both take the default path-drawing branches in this
	 * class.
	 */
	public enum SelectDrawMode {
		LINE_CONTAINER, CHARACTER_CONTAINER, LINE_CONTAINER_MIN
	};

	String TAG = "SelectTextView";

	/**
	 * Outline of the current selection. Null means drawSelectArea paints nothing, even in
	 * rectangle mode; setTouchSelect, setSelectAble and clearCache reset it.
	 */
	private Path mLastPath;

	private Paint mSelectedPaint;

	private HtmlViewer mPageView = null;

	private MebPageEntry mPageEntry;

	/**
	 * The line infos belong to the parent line nodes of the endpoint characters and supply Y and
	 * height. The node infos belong to the characters themselves and supply X, width and text
	 * offset.
	 */
	private LayoutInfo mBeginLineInfo;

	private LayoutInfo mEndLineInfo;

	private LayoutInfo mBeginNodeInfo;

	private LayoutInfo mEndNodeInfo;

	private SelectStatusNotify mNotify;

	private boolean mSelectAble = false;

	/**
	 * Which handle touchEvent moves on ACTION_MOVE. With DRAG_NONE a move only recomputes the
	 * area.
	 */
	private int dragArea = DRAG_NONE;

	public static final int DRAG_BEGIN = 0;
	public static final int DRAG_END = 1;
	public static final int DRAG_NONE = -1;

	public static int POINT_END_ERROR = 0;

	/**
	 * Subtracted from raw touch coordinates. getLocationOnScreen2 fills it with zeros, so raw
	 * screen coordinates are used unchanged.
	 */
	private int[] mLocation = new int[2];
	private PointF mBeginPoint = new PointF(0, 0);
	private PointF mEndPoint = new PointF();
	private Margin mPageMargin = new Margin(0,0,0,0);

	/**
	 * Handle offsets applied in touchEvent. The begin handle adds them and the end handle
	 * subtracts them; raw (100,200) dragging the begin handle becomes (119,247).
	 */
	public static final int PICKER_BALL_HEIGHT = 47;
	public static final int PICKER_BALL_R = 19;

	public Path voicePath;
	/**
	 * Inclusive indices into mCharacterList of the current voice range. clearVoiceArea sets both
	 * to -1.
	 */
	public int mVoiceStartIndex;
	public int mVoiceEndIndex;

	// 用于绘制语音睁读选择区域的句子队列
	public List mSentenceList;

	public HtmlSelectView(Context context) {
		super(context);
		init();
	}

	public HtmlSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both paints start as an anti-aliased fill; setHighlightColor later changes only the
	 * selection paint, which the voice area also uses.
	 */
	private void init() {
		mSelectedPaint = new Paint();
		mSelectedPaint.setStyle(Paint.Style.FILL);
		mSelectedPaint.setAntiAlias(true);
		mSelectedPaint.setColor(Color.rgb(174, 231, 232));

		testPaint = new Paint();
		testPaint.setStyle(Paint.Style.FILL);
		testPaint.setAntiAlias(true);
		testPaint.setColor(Color.rgb(174, 231, 232));
		testPaint.setTextSize(24);
		testPaint.setColor(Color.RED);

	}

	/**
	 * True only for a Character node that has layout info, positive width and a fake character
	 * that isWhitespace rejects. Spaces, zero-width nodes and non-character nodes can never be an
	 * endpoint.
	 */
	private boolean isSelectableNode(LayoutableNode node) {
		boolean selectable = false;
		if (node != null && node instanceof com.neusoft.html.layout.nodes.Character) {
			LayoutInfo layoutInfo = node.getLayoutInfo();
			if (layoutInfo != null) {
				char c = layoutInfo.getFakeCharactor();
				if ((layoutInfo.getWidth() <= 0) || isWhitespace(c)) {
					selectable = false;
				} else {
					selectable = true;
				}
			}
		}
		return selectable;

	}

	/**
	 * Covers ASCII whitespace, no-break space, ideographic space and the private-use U+E004, which
	 * getTextInPage also strips from extracted text.
	 */
	public boolean isWhitespace(int c) {

		return c == ' ' || c == '\t' || c == '\n' || c == '\f' || c == '\r'
				|| c == '\u00A0' || c == '\u3000' || c == '\uE004';

	}

	private float mCurrX;
	private float mCurrY;

	/**
	 * Needs all four endpoint infos; if any is null the exception is caught below and only a
	 * redraw happens.
	 */
	private void calculateSelectArea() {
		try {
			float tr_x, bl_x;

			float beginX = 0;
			float endX = 0;
			float topY = 0;
			float bottomY = 0;
			float beginLineY=0;
			float lineLen=0;
			float endLineLen=0;
			float endLineY=0;


			// Horizontal limits of the drawable area. Middle lines of a multi-line selection are
			// filled from edge to edge.
			tr_x = mPageMargin.left + mDrawWidth;
			bl_x = mPageMargin.left;

			beginLineY = mBeginLineInfo.getPosY();
			endLineY = mEndLineInfo.getPosY();
			beginX = mBeginNodeInfo.getPosX();
			endX = mEndNodeInfo.getPosX();

			/**
			 * 底线超出页面时需要修正，不能偏出文档（页）的边界。
			 */
			float endXLen = mEndNodeInfo.getContentWidth();
			lineLen = mBeginLineInfo.getContentHeight();
			endLineLen = mEndLineInfo.getContentHeight();
			// Despite the names, topY is the bottom of the end line and bottomY the bottom of the
			// begin line. Example: end line at y=900 with height 40, top margin 20 and drawHeight
			// 900 give a limit of 920; topY 940 is clamped to 920 and endLineLen becomes 20.
			topY = endLineY+endLineLen;
			bottomY = beginLineY+lineLen;
			if (topY > mPageMargin.top + mDrawHeight) {
				topY = mPageMargin.top + mDrawHeight;
				endLineLen = topY - endLineY;
				// When begin and end share one line object, the begin line's bottom must follow
				// the same clamp, or the shape would stick out below the page.
				if(mBeginLineInfo == mEndLineInfo){
					lineLen = endLineLen;
					bottomY = topY;
				}
			}
			// 标准四角多边形，各点顺时针的规则分布，按照各线连接的先后顺序，则保证了构成的形状不会出现交叉的线条。

			Path selectPath = new Path();

			// Eight-point outline: begin character's top-left, right edge, down to the end line,
			// end character's right edge, end line bottom, left edge, begin line bottom, back to
			// beginX. On a single line the extra segments lie along the line's edges, so the
			// filled area reduces to beginX up to the end character's right edge.
			selectPath.moveTo(beginX, beginLineY);
			// TL
			selectPath.lineTo(tr_x, beginLineY);
			// TR
			selectPath.lineTo(tr_x, endLineY);
			// R
			selectPath.lineTo(endX+endXLen, endLineY);
			// R
			selectPath.lineTo(endX + endXLen, topY);
			selectPath.lineTo(bl_x, topY);
			selectPath.lineTo(bl_x, bottomY);
			selectPath.lineTo(beginX, bottomY);
			selectPath.lineTo(beginX, beginLineY);
			// TL
			selectPath.close();
			mLastPath = selectPath;


			switch (DRAWMODE) {
				case CHARACTER_CONTAINER:
					// The range runs from the begin character's offset to the end character's
					// offset plus its content length, so the end character is included.
					// drawSelectArea draws these rectangles instead of the path.
					mSelectRects = mPageEntry.findMaxCharacterRectangle(
							mBeginNodeInfo.getOwner().getOffset(), mEndNodeInfo
									.getOwner().getOffset()
									+ mEndNodeInfo.getOwner().getContentLength());
					break;
				default:
					break;
			}

			// Both branches give the same points, since bottomY equals beginLineY+lineLen and topY
			// equals endLineY+endLineLen after any clamp. New PointF copies are passed; the
			// reported end x adds the end character's width, while mEndPoint keeps its left edge.
			if (mNotify != null) {
				switch (DRAWMODE) {
					case CHARACTER_CONTAINER:
						mBeginPoint.x = beginX;
						mBeginPoint.y = beginLineY+lineLen;
						mEndPoint.x = endX;
						mEndPoint.y = endLineY + endLineLen;
						mNotify.notifySelectChange(new PointF(mBeginPoint.x,
								mBeginPoint.y),
								lineLen, new PointF(mEndPoint.x + endXLen,
										mEndPoint.y), endLineLen);

						break;
					default:
						mBeginPoint.x = beginX;
						mBeginPoint.y = bottomY;
						mEndPoint.x = endX;
						mEndPoint.y = topY;
						mNotify.notifySelectChange(new PointF(mBeginPoint.x,
														mBeginPoint.y),
												lineLen,
												new PointF(mEndPoint.x + endXLen,
														mEndPoint.y),
												endLineLen);
						break;
				}

			}

		} catch (Exception e) {
			// The catch covers any failure while building the area; invalidate still runs, so the
			// last path stays on screen.
			e.printStackTrace();
		}
		invalidate();
	}

	/**
	 * Rectangle mode also requires mLastPath to be non-null, so nothing shows until
	 * calculateSelectArea has run.
	 */
	private void drawSelectArea(Canvas canvas) {

		if (mLastPath != null) {
			switch (DRAWMODE) {
				case CHARACTER_CONTAINER:
					if (mSelectRects != null) {
						for (Rectangle rect : mSelectRects) {
							canvas.drawRect(rect.left, rect.top, rect.right,
									rect.bottom, this.mSelectedPaint);
						}
					}
					break;

				default:
					canvas.drawPath(mLastPath, this.mSelectedPaint);
					break;
			}
		}
	}

	/**
	 * Same two drawing modes as drawSelectArea, but keyed on voicePath and mVoiceRects, with the
	 * selection paint.
	 */
	private void drawVoiceArea(Canvas canvas) {
		if (voicePath != null) {
			switch (DRAWMODE) {
				case CHARACTER_CONTAINER:
					if (mVoiceRects != null) {
						for (Rectangle rect : mVoiceRects) {
							canvas.drawRect(rect.left, rect.top, rect.right,
									rect.bottom, this.mSelectedPaint);
						}
					}
					break;

				default:
					canvas.drawPath(voicePath, this.mSelectedPaint);
					break;
			}

		}
	}

	/**
	 * Refreshes mPageEntry from the page view and returns null when there is no view or page.
	 * DRAG_BEGIN and DRAG_END read mBeginNodeInfo and mEndNodeInfo, so a selection must already
	 * exist, as setTouchSelect creates.
	 */
	public LayoutableNode caculateSelectNode(float curX, float curY,
			int dragWhich) {

		LayoutableNode candNode = null;
		if (mPageView == null)
			return candNode;
		mPageEntry = mPageView.getCurPageEntry();
		if (mPageEntry == null)
			return candNode;

		List list = this.mPageEntry.pickUpUnitNodes();
		switch (dragWhich) {
		case DRAG_BEGIN: {
			// 拖动起始点：找出距离坐标(curX,curY)最近的字符

			LayoutableNode beginNode = mBeginNodeInfo.getOwner();
			LayoutableNode endNode = mEndNodeInfo.getOwner();
			int begin_za = beginNode.getOffset();
			int end_za = endNode.getOffset();

			Rectangle maxRecExp = null;
			boolean bSelectableNode = false;
			boolean bLastUnSelectableNode = false;
			LayoutableNode back_pastNodeAlter = null;
			LayoutableNode back_preNodeAlter =  null;
			// 最近遍历到的可选择字符
			LayoutableNode lastSelectableNode = null;
			Iterator iterator = list.iterator();

			// Keeps the node whose rectangle closerThanRectYPriority ranks nearest.
			// lastSelectableNode is the latest selectable node seen. When an unselectable node
			// becomes the candidate, back_preNodeAlter takes the selectable node before it and
			// back_pastNodeAlter is cleared, so it later holds the first selectable node after
			// that candidate.
			while (iterator.hasNext()) {

				LayoutableNode exNode = (LayoutableNode) iterator.next();
				// 找到 默认选择起始点中，一个距离最近的可选择字符。
				Rectangle tempRect = exNode.getLayoutInfo().getMaxRectangle();

				bSelectableNode = !isSelectableNode(exNode) ? false : true;
				if (bSelectableNode) {
					if (bLastUnSelectableNode && back_pastNodeAlter == null) {
						lastSelectableNode = exNode;
						back_pastNodeAlter = exNode;
					} else {
						lastSelectableNode = exNode;
					}
				}
				if (maxRecExp == null) {
					candNode = exNode;
					maxRecExp = tempRect;
					bLastUnSelectableNode = !bSelectableNode;
					continue;
				}

				if (tempRect.closerThanRectYPriority(maxRecExp, curX, curY)) {
					if (!bSelectableNode) {
						back_pastNodeAlter = null;
						back_preNodeAlter = lastSelectableNode;
					}
					candNode = exNode;
					maxRecExp = tempRect;
					bLastUnSelectableNode = !bSelectableNode;
				}

			}

			// 落在不可选择的字符上时，改用附近的可选择字符
			if (candNode!=null&&bLastUnSelectableNode) {
				if (candNode.getOffset() > begin_za) {
					candNode = back_preNodeAlter == null ? back_pastNodeAlter : back_preNodeAlter;
				} else {
					candNode = back_pastNodeAlter == null ? back_preNodeAlter : back_pastNodeAlter;
				}
			}

			// The begin handle must stay before the end character. The search repeats inside the
			// end character's line only, stopping at the first child whose offset passes end_za.
			if (candNode != null && candNode.getOffset() >= end_za) {
				// 如果挪出了结束点的范围，则从局部再找一次
				candNode = null;
				Rectangle maxRect = null;
				LayoutableNode candNode2 = null;
				bSelectableNode = false;
				bLastUnSelectableNode=false;
				// 列出end_za同一行中不在它之后的字符
				// 找出一个距离坐标(curX,curY)合适的可选择字符
				LayoutableNode endNodeParent = endNode.getParentLayoutNode();
				List container = endNodeParent.getChildrenToDraw();
				LayoutableNode back_pastNodeAlter2 = null;
				LayoutableNode back_preNodeAlter2 = null;
				LayoutableNode lastSelectableNode2 = null;
				Iterator iterator2 = container.iterator();
				while (iterator2.hasNext()) {
					LayoutableNode node2 = (LayoutableNode) iterator2.next();
					if (node2.getOffset() > end_za) {
						break;
					}

					LayoutInfo tempInfo = node2.getLayoutInfo();
					Rectangle tempRect = tempInfo.getMaxRectangle();

					bSelectableNode = !isSelectableNode(node2) ? false : true;
					if (bSelectableNode) {
						if (bLastUnSelectableNode && back_pastNodeAlter2 == null) {
							lastSelectableNode2 = node2;
							back_pastNodeAlter2 = node2;
						} else {
							lastSelectableNode2 = node2;
						}
					}

					if (maxRect == null) {
						maxRect = tempRect;
						candNode2 = node2;
						continue;
					}

					if (tempRect.closerThanRectYPriority(maxRect, curX, curY)) {
						if (!bSelectableNode) {
							back_pastNodeAlter2 = null;
							back_preNodeAlter2 = lastSelectableNode2;
						}
						maxRect = tempRect;
						candNode2 = node2;
						bLastUnSelectableNode = !bSelectableNode;
					}
				}

				// Same neighbour rule as above, applied to the candidate found within the end
				// line.
				if (candNode2 != null&&bLastUnSelectableNode) {
					if (candNode2.getOffset() > begin_za) {
						candNode2 = back_preNodeAlter2 == null ? back_pastNodeAlter2 : back_preNodeAlter2;
					} else {
						candNode2 = back_pastNodeAlter2 == null ? back_preNodeAlter2 : back_pastNodeAlter2;
					}
				}

				if (candNode2 != null) {
					candNode = candNode2;
				}

			}


			// With no usable candidate, the begin collapses onto the end character.
			if (candNode == null) {
				candNode = endNode;
			}

			break;
		}
		case DRAG_END: {
			// 拖动结束点：找出距离坐标(curX,curY)最近的字符

			LayoutableNode beginNode1 = mBeginNodeInfo.getOwner();
			LayoutableNode endNode1 = mEndNodeInfo.getOwner();
			int begin_za1 = beginNode1.getOffset();
			int end_za1 = endNode1.getOffset();

			Rectangle maxRect1 = null;
			LayoutableNode candNode1 = null;
			boolean bSelectableNode1 = false;
			boolean bLastUnSelectableNode1 = false;

			LayoutableNode back_pastNodeAlter3 = null;
			LayoutableNode back_preNodeAlter3 =  null;
			// 最近遍历到的可选择字符
			LayoutableNode lastSelectableNode3 = null;
			Iterator iterator3 = list.iterator();

			while (iterator3.hasNext()) {

				LayoutableNode exNode = (LayoutableNode) iterator3.next();
				// 找到 默认选择起始点中，一个距离最近的可选择字符。
				Rectangle maxRecExp = exNode.getLayoutInfo().getMaxRectangle();

				bSelectableNode1 = !isSelectableNode(exNode) ? false : true;
				if (bSelectableNode1) {
					if (bLastUnSelectableNode1 && back_pastNodeAlter3 == null) {
						lastSelectableNode3 = exNode;
						back_pastNodeAlter3 = exNode;
					} else {
						lastSelectableNode3 = exNode;
					}
				}

				if (maxRect1 == null) {
					candNode1 = exNode;
					maxRect1 = maxRecExp;
					bLastUnSelectableNode1 = !bSelectableNode1;
					continue;
				}

				if (maxRecExp.closerThanRectYPriority(maxRect1, curX, curY)) {
					if (!bSelectableNode1) {
						back_pastNodeAlter3 = null;
						back_preNodeAlter3 = lastSelectableNode3;
					}
					candNode1 = exNode;
					maxRect1 = maxRecExp;
					bLastUnSelectableNode1 = !bSelectableNode1;
				}

			}

			// 落在不可选择的字符上时，改用附近的可选择字符
			if (candNode1!=null&&bLastUnSelectableNode1) {
				// Mirror of the begin rule, measured against the current end offset: past it the
				// preceding selectable node is preferred.
				if (candNode1.getOffset() > end_za1) {
					candNode1 = back_preNodeAlter3 == null ? back_pastNodeAlter3 : back_preNodeAlter3;
				} else {
					candNode1 = back_pastNodeAlter3 == null ? back_preNodeAlter3 : back_pastNodeAlter3;
				}
			}

			// The end handle must stay after the begin character. The rescan covers the begin
			// character's line from begin_za1 onward, ranked only by distance and without the
			// selectability fallback.
			if (candNode1 != null && candNode1.getOffset() <= begin_za1) {
				// 如果挪出了起始点的范围，则从局部再找一次
				candNode1 = null;
				Rectangle maxRect2 = null;
				// 在begin_za同一行中不在它之前的字符里
				// 找出一个距离坐标(curX,curY)最近的字符
				LayoutableNode beginNodeParent = beginNode1.getParentLayoutNode();
				List container = beginNodeParent.getChildrenToDraw();
				Iterator iterator2 = container.iterator();
				while (iterator2.hasNext()) {
					LayoutableNode node2 = (LayoutableNode) iterator2.next();
					if (node2.getOffset() < begin_za1) {
						continue;
					}
					LayoutInfo tempInfo = node2.getLayoutInfo();
					Rectangle tempRect = tempInfo.getMaxRectangle();

					if (maxRect2 == null) {
						maxRect2 = tempRect;
						candNode1 = node2;
						continue;
					}

					if (tempRect.closerThanRectYPriority(maxRect2, curX, curY)) {
						maxRect2 = tempRect;
						candNode1 = node2;
					}
				}

			}


			// Falling back to the current end node leaves the end where it was.
			if (candNode1 == null) {
				candNode1 = endNode1;
			}
			candNode = candNode1;
			break;
		}
		// Returns the first node, in list order, whose hit test contains the point truncated to
		// integers, or null when none does.
		case DRAG_NONE: {
			// 以普通方式，找出命中坐标的字符

			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				LayoutableNode exNode = (LayoutableNode) iterator.next();
				exNode.getLayoutInfo().getMaxRectangle();
				if (exNode.hit((int) curX, (int) curY)) {
					return candNode = exNode;
				}

			}
			break;
		}
		}

		return candNode;
	}

	private Paint testPaint;
	private Rectangle[] mSelectRects = null;
	private Rectangle[] mVoiceRects = null;

	/**
	 * The highlight is drawn before super.onDraw, so anything the base view draws lands on top of
	 * it.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		drawTextSelector(canvas);
		super.onDraw(canvas);
	}

	/**
	 * Draws the selection (when selectable) and the voice area onto the given canvas, e.g. a page
	 * bitmap.
	 */
	public void drawTextSelector(Canvas canvas) {
		if (mSelectAble) {
			drawSelectArea(canvas);
		}
		drawVoiceArea(canvas);
	}

	public void setPageView(HtmlViewer pageView) {
		mPageView = pageView;
	}

	/**
	 * Every redraw is also forwarded to the registered listener; calculateSelectArea,
	 * setSelectAble, clearVoiceArea and caculateVoiceArea all redraw through here.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		if (mNotify != null) {
			mNotify.invalidate();
		}
	}

	/**
	 * Begin and end share one character and its line, and the parent is cast to CustomizeNode for
	 * the line info. Returns false and changes no state when there is no page, no hit, or a
	 * non-selectable hit. It reports notifySelectFinish, not start.
	 */
	public boolean setTouchSelect(PointF pos) {
		if (this.mPageView != null) {
			this.mPageEntry = this.mPageView.getCurPageEntry();
			if (this.mPageEntry != null) {
				LayoutableNode node = this.caculateSelectNode(pos.x, pos.y, DRAG_NONE);
				if (node != null && isSelectableNode(node)) {
					this.mEndLineInfo = this.mBeginLineInfo = ((CustomizeNode) node
							.getParentLayoutNode()).getLayoutInfo();
					this.mEndNodeInfo = this.mBeginNodeInfo = ((CustomizeNode) node)
							.getLayoutInfo();
					this.mLastPath = null;
					this.mSelectAble = true;

					this.mEndPoint.x = this.mBeginPoint.x = this.mBeginNodeInfo
							.getPosX();
					this.mEndPoint.y = this.mBeginPoint.y = this.mBeginLineInfo
							.getPosY()
							+ this.mBeginLineInfo.getContentHeight();

					this.calculateSelectArea();
					this.getLocationOnScreen2(this.mLocation);
					if (this.mNotify != null) {
						this.mNotify.notifySelectFinish();
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns false only when selection is off; every other event is consumed. Coordinates are
	 * stored in mCurrX and mCurrY, then shifted by the handle offsets for moves.
	 */
	public boolean touchEvent(MotionEvent event) {
		if (!this.mSelectAble) {
			return false;
		}

		mCurrX = event.getRawX() - (float) mLocation[0];
		mCurrY = event.getRawY() - (float) mLocation[1];

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 手指按下屏幕
				if (mNotify != null) {
					mNotify.notifySelectStart();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				LayoutableNode node;
				switch (this.dragArea) {
					case DRAG_BEGIN :
						mCurrX += PICKER_BALL_R;
						mCurrY += PICKER_BALL_HEIGHT;
						node = this.caculateSelectNode(this.mCurrX, this.mCurrY,
								DRAG_BEGIN);
						// The endpoint's line is taken from the node's parent layout node,
						// matching setTouchSelect.
						this.mBeginNodeInfo = node.getLayoutInfo();
						this.mBeginLineInfo = node.getParentLayoutNode()
								.getLayoutInfo();
						this.mBeginPoint.x = this.mBeginNodeInfo.getPosX();
						this.mBeginPoint.y = this.mBeginLineInfo.getPosY()
								+ this.mBeginLineInfo.getContentHeight();
						break;

					case DRAG_END :
						mCurrX -= PICKER_BALL_R;
						mCurrY -= PICKER_BALL_HEIGHT;
						node = this.caculateSelectNode(this.mCurrX, this.mCurrY, DRAG_END);
						this.mEndNodeInfo = node.getLayoutInfo();
						this.mEndLineInfo = node.getParentLayoutNode()
								.getLayoutInfo();

						this.mEndPoint.x = this.mEndNodeInfo.getPosX();
						this.mEndPoint.y = this.mEndLineInfo.getPosY()
								+ this.mEndLineInfo.getContentHeight();
						break;
				}
				this.calculateSelectArea();
				break;
			case MotionEvent.ACTION_UP:

				if (this.mNotify != null) {
					this.mNotify.notifySelectFinish();
				}
				break;
		}

		return true;
	}

	/**
	 * Writes the static mode, so every instance switches.
	 */
	public void setDrawMode(SelectDrawMode p) {
		DRAWMODE = p;
	}

	public void setHighlightColor(int color) {
		mSelectedPaint.setColor(color);
	}

	public void registerSelectedNotify(SelectStatusNotify notify) {
		this.mNotify = notify;
	}

	private int mGloableWidth = 0;
	private int mGloableHeight = 0;
	private int mDrawWidth = 0;
	private int mDrawHeight = 0;

	/**
	 * Example: 720x1280 with margins of 30 left/right and 40 top/bottom gives a drawable 660x1200,
	 * and a right edge of 690 in calculateSelectArea. The int casts drop any fraction.
	 */
	public void setLayoutScale(int width, int height, Margin margin) {
		this.mGloableWidth = width;
		this.mGloableHeight = height;
		mPageMargin = margin;
		mDrawWidth = (int) (mGloableWidth - mPageMargin.left
				- mPageMargin.right);
		mDrawHeight = (int) (mGloableHeight - mPageMargin.top - mPageMargin.bottom);
	}

	public void getLocationOnScreen2(int[] location) {
		location[0] = 0;
		location[1] = 0;
	}

	/**
	 * Reports the full size from setLayoutScale at the origin, not the view's real on-screen
	 * rectangle.
	 */
	public void getGlobalVisibleRect2(Rect rect) {
		rect.set(0, 0, mGloableWidth, mGloableHeight);
	}

	/**
	 * Clears the drawn selection and the drag handle but keeps the endpoint infos, so
	 * getSelectedText still returns the last range.
	 */
	public void setSelectAble(boolean selectAble) {
		this.dragArea = DRAG_NONE;
		this.mLastPath = null;
		mSelectAble = selectAble;
		mSelectRects = null;
		invalidate();

	}

	/**
	 * Resetting the indices to -1 also stops the next position-based call from reusing the old
	 * start.
	 */
	public void clearVoiceArea() {
		mVoiceStartIndex = -1;
		mVoiceEndIndex = -1;
		this.voicePath = null;
		this.mVoiceRects = null;
		this.invalidate();
	}

	/**
	 *
	 * @param clickWordIndex
	 *            点击的字的索引
	 * @param sentencePos
	 *            与句子tagIndex比较的位置
	 * @param sentenceEnd
	 *            与句子endIndex比较的结束位置
	 * @param isSelectWord
	 *            是否通过选择一个字计算出选择区域
	 */
	public void caculateVoiceArea(int clickWordIndex, int sentencePos,
			int sentenceEnd, boolean isSelectWord) {
		// Reloads sentences and sequence characters when the page changed or either cache is
		// empty, for example after clearCache. mPageView must already be set, because it is read
		// here without a check.
		if (mPageEntry == null ||this.mPageEntry != this.mPageView.getCurPageEntry()||mSentenceList == null|| mCharacterList == null
				) {
			this.mPageEntry = this.mPageView.getCurPageEntry();
			if (this.mPageEntry == null) {
				return;
			}
			mSentenceList = this.mPageEntry.findSentence();
			mCharacterList = this.mPageEntry.getSequenceCharacters();
		}
		if(mPageEntry==null  || mSentenceList == null || mSentenceList.size() <=0){
			return;
		}

		int startIndex, endIndex;
		// Sentence endIndex is exclusive, hence the +1 on the clicked index. Sentences [0,12) and
		// [12,30) with a click on 12 give target 13, so the second sentence is chosen with range
		// 12..29. A click past all sentences uses the last one.
		if (isSelectWord) {
			int i = 0;
			int target = clickWordIndex+1;
			for (Iterator iterator = mSentenceList.iterator(); iterator
					.hasNext();) {
				Sentence sentence = (Sentence) iterator.next();
				if (target <= sentence.endIndex) {
					break;
				}
				i++;
			}
			if( i >= mSentenceList.size()){
				i = mSentenceList.size()-1;
			}
			// 选择某个字获得句子索引(i)
			startIndex = ((Sentence) mSentenceList.get(i)).startIndex;
			endIndex = ((Sentence) mSentenceList.get(i)).endIndex - 1;
			mVoiceStartIndex = startIndex;
			mVoiceEndIndex = endIndex;
		} else {
			// i is the first sentence whose tagIndex exceeds sentencePos, and j is the first whose
			// endIndex reaches sentenceEnd. i is pulled back to j when unset, and the loop stops
			// at j. If no sentence reaches sentenceEnd, both become the last sentence.
			int i = -1;
			int j = -1;
			for (Iterator iterator = mSentenceList.iterator(); iterator
					.hasNext();) {
				Sentence sentence = (Sentence) iterator.next();
				if (i == -1 && sentence.tagIndex > sentencePos) {
					i = mSentenceList.indexOf(sentence);
				}

				if (sentence.endIndex >= sentenceEnd) {
					j = mSentenceList.indexOf(sentence);
					if (i == -1 || i > j) {
						i = j;
					}

					break;
				} else {
					continue;
				}
			}

			if (i == -1||j == -1) {
				i =  mSentenceList.size()-1;
				j =  mSentenceList.size()-1;
			}

			// 根据位置获得句子索引
			startIndex = ((Sentence) mSentenceList.get(i)).startIndex;
			endIndex = ((Sentence) mSentenceList.get(j)).endIndex - 1;
			// When the end matches the stored voice end, the stored start is kept, so repeated
			// calls ending at the same character leave the range unchanged.
			if(endIndex == mVoiceEndIndex){
				startIndex = mVoiceStartIndex;
				endIndex = mVoiceEndIndex;
			}else{
				mVoiceStartIndex = startIndex;
				mVoiceEndIndex = endIndex;
			}
		}

		float tr_x = mPageMargin.left + mDrawWidth;

		float bl_x = mPageMargin.left;

		float beginY = 0;
		float beginX = 0;
		float endY = 0;
		float endX = 0;
		// Both indices are inclusive positions in mCharacterList; each character's parent is cast
		// to CustomizeNode to read its line.
		CustomizeNode charStart = ((CustomizeNode) mCharacterList.get(startIndex));

		CustomizeNode charEnd = ((CustomizeNode) mCharacterList.get(endIndex));
		LayoutInfo beginInfo = charStart.getLayoutInfo();
		LayoutInfo endInfo = charEnd.getLayoutInfo();
		LayoutInfo beginLineInfo = ((CustomizeNode)charStart.getParentNode()).getLayoutInfo();
		LayoutInfo endLineInfo = ((CustomizeNode)charEnd.getParentNode()).getLayoutInfo();
		beginY = beginLineInfo.getPosY();
		endY=endLineInfo.getPosY();
		beginX=beginInfo.getPosX();
		endX=endInfo.getPosX();
			float endLen = endInfo.getContentWidth();
			float beginHeight = beginLineInfo.getContentHeight();
			float endHeight = endLineInfo.getContentHeight();

		// Same outline as calculateSelectArea, but without the bottom-of-page clamp.
		Path selectPath = new Path();

		selectPath.moveTo(beginX, beginY);
		// TL
		selectPath.lineTo(tr_x, beginY);
		// TR
		selectPath.lineTo(tr_x, endY);
		// R
		selectPath.lineTo(endX+endLen, endY);
		// R
		selectPath.lineTo(endX + endLen, endY+endHeight);
		selectPath.lineTo(bl_x, endY+endHeight);
		selectPath.lineTo(bl_x, beginY+beginHeight);
		selectPath.lineTo(beginX, beginY+beginHeight);
		selectPath.lineTo(beginX, beginY);
		// TL

		selectPath.close();
		voicePath = selectPath;

		switch (DRAWMODE) {
			case CHARACTER_CONTAINER:
				// The rectangle range includes the end character's content length, as in
				// calculateSelectArea.
				mVoiceRects = mPageEntry.findMaxCharacterRectangle(beginInfo
						.getOwner().getOffset(),endInfo
						.getOwner().getOffset()+endInfo
						.getOwner().getContentLength() );
				break;
			default:
				voicePath = selectPath;
				break;
		}

		this.invalidate();

	}

	/**
	 * Characters in page order; Sentence indices point into this list. clearCache sets it to null,
	 * which forces caculateVoiceArea to reload.
	 */
	private List mCharacterList = new ArrayList();

	public boolean isSelectAble() {
		return mSelectAble;
	}

	public void setDragArea(int dragWhich) {
		this.dragArea = dragWhich;
	}

	/**
	 * Drops references to paint, listener, page, endpoints, paths, caches and mLocation.
	 * mCharacterList, mNodeList and the setLayoutScale sizes are left as they are.
	 */
	public void clear() {
		this.TAG = null;
		this.mSelectedPaint = null;
		this.mNotify = null;
		this.mLastPath = null;
		this.mLocation = null;
		this.mPageView = null;
		this.mPageEntry = null;
		this.mBeginLineInfo = null;
		this.mEndLineInfo = null;
		this.mBeginNodeInfo = null;
		this.mEndNodeInfo = null;
		this.mPageMargin = null;
		this.voicePath = null;
		this.mSentenceList = null;
		this.mSelectRects = null;
		this.mVoiceRects = null;
		this.mSentenceList = null;
	}

	/**
	 * The listener is told to clear its selection first. The page-derived caches are then dropped
	 * so the next voice calculation reloads them; the paint, listener, page view and mSelectAble
	 * are kept.
	 */
	public void clearCache() {
		// 清除选择文本时的笔迹
		if (mNotify != null) {
			mNotify.clearSelection();
		}
		this.voicePath = null;
		this.mSelectRects = null;
		this.mVoiceRects = null;
		this.mSentenceList = null;
		this.mPageEntry = null;
		this.mBeginLineInfo = null;
		this.mEndLineInfo = null;
		this.mBeginNodeInfo = null;
		this.mEndNodeInfo = null;
		this.mLastPath = null;
		mCharacterList = null;
	}

	/**
	 * Range is [begin offset, end offset + end length); begin 10 and an end node at offset 20 with
	 * length 1 give 10..21 and the text of offsets 10 to 20. Returns null with no selection.
	 */
	public SelectedContent getSelectedContent() {
		if (mBeginNodeInfo == null || mEndNodeInfo == null) {
			return null;
		}
		LayoutableNode node = mBeginNodeInfo.getOwner();
		LayoutableNode node2 = mEndNodeInfo.getOwner();
		String text = getTextInPage(node.getOffset(),
				node2.getOffset() + node2.getContentLength());
		return new SelectedContent(node.getOffset(), node2.getContentLength()
				+ node2.getOffset(), text);
	}

	/**
	 * Same range as getSelectedContent, but returns an empty string instead of null when there is
	 * no selection.
	 */
	public String getSelectedText() {
		if (mBeginNodeInfo == null || mEndNodeInfo == null) {
			return "";
		}
		LayoutableNode node = mBeginNodeInfo.getOwner();
		LayoutableNode node2 = mEndNodeInfo.getOwner();
		String text = getTextInPage(node.getOffset(),
				node2.getOffset() + node2.getContentLength());
		return text;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Last unit-node list fetched by getTextInPage. Without a current page, text is read from this
	 * earlier list.
	 */
	private List mNodeList = new ArrayList();

	/**
	 * Appends one fake character per node with layout info whose offset falls in [begin, end), in
	 * list order, whatever the node's content length. U+E004 characters are removed from the
	 * result.
	 */
	public String getTextInPage(int begin, int end) {
		String result = "";
		if (mPageView != null && mPageView.getCurPageEntry() != null) {
			this.mPageEntry = this.mPageView.getCurPageEntry();
			mNodeList = this.mPageEntry.pickUpUnitNodes();
		}

		StringBuilder builder = new StringBuilder("");
		if (mNodeList == null) {
			return builder.toString();
		}
		Iterator iterator = mNodeList.iterator();
		while (iterator.hasNext()) {
			LayoutableNode node = (LayoutableNode) iterator.next();
			LayoutInfo layoutInfo = node.getLayoutInfo();
			int offset = node.getOffset();
			if (layoutInfo != null) {
				if (offset >= begin && offset < end) {
					builder.append(layoutInfo.getFakeCharactor());
				}
			}
		}
		result = builder.toString();
		result = result.replaceAll("\ue004", "");
		return result;
	}
}
