/*
 * Parses HTML text into a flat list of top-level layout nodes, lays out one page of that list at a
 * time going forward or backward from a character offset, and draws the chosen page with its
 * annotation regions. parseHtmlDocument runs the parser, and processMebDocumentRsp gives every
 * body child its chapter offset and length, grouping runs of inline children into HtmlExtraBlock
 * entries. layoutParagraphList finds the entry that covers the offset, then layoutForward or
 * layoutBackward calls the recursive layoutNode and finishes the MebPageEntry with layoutStage1
 * and layoutStage2. Font, color and spacing setters write into the one shared mLayoutContextImpl,
 * which every later layout reads, and setLayoutScale sets the page geometry. showPageEntry or
 * setPageEntry stores a page for onDraw, and a static field keeps the viewer that was constructed
 * last.
 */
package com.neusoft.html;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.fontprovider.AndroidFont;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.LayoutContextImpl;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.HtmlElementFactory;
import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlExtraBlock;
import com.neusoft.html.elements.presentation.HtmlExtralTitle;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.attributes.PageType;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontBackgroundColor;
import com.neusoft.html.elements.support.font.FontColor;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.RemoveResult;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.Document;
import com.neusoft.html.parser.tree.Parser;
import com.neusoft.html.view.annotion.Annotation;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.neusoft.html.view.region.BookDigestRegionSoul;
import com.neusoft.html.view.region.FootNoteRegionSoul;
import com.neusoft.html.view.region.Rectangle;
import com.neusoft.html.view.region.TextRegion;
import com.neusoft.text.elements.ParagraphParser;
import com.neusoft.text.elements.TextParagraph;
import com.neusoft.text.layout.nodes.TextPageEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most public methods are synchronized on the viewer, so layout, parsing and the setters that
 * change the shared layout context never run at the same time on one instance.
 */
public class HtmlViewer extends RelativeLayout {
	String TAG = "HtmlViewer";
	public static String DefaultImagePath = "";
	/**
	 * setTextSize uses this view only to turn an sp size into pixels. It sets the size in sp and
	 * reads back getTextSize.
	 */
	protected TextView tempTextView;
	// 字体颜色
	private int mTextColor;
	// 背景颜色
	private int mTextBackgroundColor;
	// 额外标题颜色
	private int mExtralTitleColor;
	// 缩进
	private boolean mIsParaIndented;
	// 绘制顶点坐标y
	private float mTopPosY = 0;
	// 绘制底部坐标y
	private float mBottomPosY = 854;
	// 行距倍数
	private float mLineSpaceMulti = 0;
	// 段间距倍数
	private float mParSpaceMulti = 0;
	// 行距
	private float mLineSpace = 0;
	// 段间距
	private float mParSpace = 0;
	// 单行字体高度
	private float mFontHeight;
	// 字体Size
	private float mTextSize;
	// 额外添加的行间距
	private float mAddLineSpace;
	// 画纸高度
	private float mDrawHeight = 854;
	// 画纸宽度
	private float mDrawWidth = 480;

	// 全局的画纸宽度
	private float mGloableWidth = 480;
	/**
	 * Both this and mGloableWidth become the layout size of each new page's LayoutInfo. The loops
	 * that decide when a page is full compare against mDrawHeight, which setLayoutScale derives
	 * from these values minus the margins.
	 */
	private float mGloableHeight = 854;

	/**
	 * Copied into each page's LayoutInfo margin. setLayoutScale replaces it with the caller's
	 * Margin object.
	 */
	private Margin mPageMargin = new Margin(0, 0, 0, 0);

	// 单例
	private static HtmlViewer mInstance = null;
	// 全局Context
	private Context mContext;

	// 解析器
	private Parser mParser;
	// 布局及绘制所用Paint
	private AndroidFont mPaint;

	private AndroidFont mTempPaint;

	// 布局及绘制所用LayoutContext，包含文档所有样式信息，仅内部使用
	private LayoutContextImpl mLayoutContextImpl;

	/**
	 * The page shown now. setPageEntry and showPageEntry set it, onDraw draws it and getPartText
	 * reads text from it.
	 */
	private MebPageEntry mPageEntry = null;

	/**
	 * init fills this from the Activity's default display. getDensity falls back to
	 * DEFAULT_DENSITY once clear has set it to null.
	 */
	private DisplayMetrics mMetrics;
	private Bitmap mBookMarkBitmap;
	/**
	 * Returned by getDensity only when no display metrics are held, for example after clear.
	 */
	private static final float DEFAULT_DENSITY = 1.5f;

	// 添加下划线
	private Paint mLinePaint;
	// 添加笔注图片
	private Paint mFootNotePaint;
	/**
	 * init draws a round badge into this bitmap. setFootNoteBitmap can replace it, and
	 * createBookNoteRegion uses its size to place the note marker next to annotated text.
	 */
	private Bitmap mFootNoteBitmap;

	public Version version = Version.LAYOUT_2014_01;

	/**
	 * Returns the attribute object held in the shared layout context. setTextColor writes its
	 * value, and refreshPageFontColor passes it to a page that is already laid out.
	 */
	public FontColor getFontColor() {
		return (FontColor) mLayoutContextImpl
				.getParameter(Parameter.FONT_COLOR);
	}

	public FontBackgroundColor getFontBackgroundColor() {
		return (FontBackgroundColor) mLayoutContextImpl
				.getParameter(Parameter.FONT_BACKGROUND_COLOR);
	}

	public FontColor getExtralTitleFontColor() {
		return (FontColor) mLayoutContextImpl
				.getParameter(Parameter.EXTRAL_TITLE_COLOR);
	}

	/**
	 * Returns the attribute stored for that key. The setters in this class change layout by
	 * calling setValue on this same lookup, so later layouts see any value written here.
	 */
	public FontAttribute getFontAttribute(Parameter attri) {
		return mLayoutContextImpl.getParameter(attri);
	}

	public DisplayMetrics getDisplayMetrics() {
		return mMetrics;
	}

	/**
	 * Example: with no metrics held, the result is 1.5. Otherwise it is the display density read
	 * in init.
	 */
	public float getDensity() {
		float density = DEFAULT_DENSITY;
		if (mMetrics != null) {
			density = mMetrics.density;
		}
		return density;
	}

	/**
	 * Each new viewer replaces the static instance, so getInstance returns the one constructed most
	 * recently.
	 */
	public HtmlViewer(Context context) {
		super(context);
		if (mInstance != this) {
			mInstance = null;
		}
		mInstance = this;
		// init casts the context to Activity to read the display metrics, so the context passed
		// here must be an Activity.
		init(context);
	}

	/**
	 * Returns null once clear has run on the viewer that was constructed last.
	 */
	public static HtmlViewer getInstance() {
		return mInstance;
	}

	public Context getApplication() {
		return mContext;
	}

	/**
	 * 初始化属性值
	 */
	private void init(Context context) {
		mContext = context;
		tempTextView = new TextView(mContext);
		// The context must exist before initLocalValues, because its setters write font size and
		// color parameters into it.
		mLayoutContextImpl = new LayoutContextImpl();

		mParser = Parser.htmlParser();
		// Runs after tempTextView and mLayoutContextImpl are created, since setTextSize needs
		// both.
		initLocalValues(mLayoutContextImpl);

		mLinePaint = new Paint(); // 画出下划线
		mLinePaint.setColor(Color.parseColor("#cc3300"));
		// The stroke is 1.75 sp, truncated to whole pixels by sp2px. Example: a scaledDensity of 2
		// gives (int) 3.5 = 3.
		mLinePaint.setStrokeWidth(sp2px(mContext, 1.75f));

		mFootNotePaint = new Paint();
		mFootNotePaint.setAntiAlias(true);
		mFootNotePaint.setFilterBitmap(true);

		if (mBookMarkBitmap != null && !mBookMarkBitmap.isRecycled()) {
			mBookMarkBitmap.recycle();
			mBookMarkBitmap = null;
		}

		if (mFootNoteBitmap != null && !mFootNoteBitmap.isRecycled()) {
			mFootNoteBitmap.recycle();
			mFootNoteBitmap = null;
		}
		// 创建笔图片
		final int wh = sp2px(mContext, 14);
		final int textSize = sp2px(mContext, 10);
		// The badge is wh by wh pixels. Example: at scaledDensity 1.5, wh = (int) 21.0 = 21 and
		// the glyph size is 15.
		mFootNoteBitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
		final Canvas nCanvas = new Canvas(mFootNoteBitmap);
		final Paint nTextPaint = new Paint();
		nTextPaint.setColor(Color.parseColor("#cc3300"));
		nTextPaint.setAntiAlias(true);
		nTextPaint.setTextSize(textSize);
		// RectF format: left, top, right, bottom
		nCanvas.drawRoundRect(new RectF(0, 0, wh, wh), wh / 2, wh / 2,
				nTextPaint);
		// The same paint first fills the rounded square in red, with corner radius wh/2 (10 for wh
		// 21). It is then recolored white to draw the single glyph with its baseline at textSize +
		// 1.
		nTextPaint.setColor(Color.WHITE);
		nCanvas.drawText("笔", 3, nTextPaint.getTextSize() + 1, nTextPaint);

		mTempPaint = new AndroidFont(1);
		mTempPaint.setDensity(context.getResources().getDisplayMetrics().density);

		// Throws ClassCastException if the context is not an Activity.
		mMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);
	}

	/**
	 * 初始化及重置局部变量
	 * 
	 * @param context
	 */
	private synchronized void initLocalValues(LayoutContextImpl context) {
		// The draw width stays 0 until setLayoutScale, setDrawScale or setDrawWidth sets it.
		mDrawWidth = 0;
		// A new paint must exist before setTextSize and setTextColor, which both write to mPaint.
		mPaint = new AndroidFont(1);

		mAddLineSpace = 0;
		mParSpace = 0;
		mParSpaceMulti = 0;
		mTextSize = 24;
		mPaint.setAntiAlias(true);
		// 24 is read as sp and stored back as pixels. Example: at scaledDensity 1.5, mTextSize
		// becomes 36.
		setTextSize(mTextSize);
		setTextColor(Color.BLACK);
		setExtralTitleColor(Color.BLACK);

		mFontHeight = getFontHeight();
	}

	/**
	 * 按page布局文档，定位到offset所在的MebPageEntry
	 * 
	 * @param rsp
	 *            文档
	 * @param offset
	 *            起始位置，相对于文档起始位置
	 * @param isForward
	 *            布局方向
	 * @return
	 */
	public synchronized MebPageEntry seekToPageByOffset(HtmlDocumentRsp rsp,
			int offset, boolean isForward) {
		// All paging goes through layoutParagraphList. Only the direction differs between nextPage
		// and prePage.
		MebPageEntry nPageEntry = layoutParagraphList(rsp, offset, isForward);

		return nPageEntry;
	}

	/** 向后取一页数据 **/
	public synchronized MebPageEntry nextPage(HtmlDocumentRsp rsp, int offset) {
		return seekToPageByOffset(rsp, offset, true);
	}

	/** 向前取一页数据 **/
	public synchronized MebPageEntry prePage(HtmlDocumentRsp rsp, int offset) {
		return seekToPageByOffset(rsp, offset, false);
	}

	/**
	 * 布局pagaNode，如果文档为空则返回null
	 * 
	 * @param rsp
	 * @param startPosition
	 *            数据中的offset，而不是整个文档的offset。实际获取时应该先剪去Document的起始位置之前的数据。
	 * @param isForward
	 *            布局方向
	 * @return
	 */
	public synchronized MebPageEntry layoutParagraphList(HtmlDocumentRsp rsp,
			int startPosition, boolean isForward) {
		MebPageEntry nPageEntry = null;
		// null is returned only when there is no document or paragraph list. Every other path
		// returns a page, even an empty one.
		if (rsp == null || rsp.mParagraphList == null) {
			return nPageEntry;
		}

		List nParagraphList = rsp.mParagraphList;
		// Each call builds fresh page geometry from the current margin and global size, so
		// setLayoutScale takes effect on the next page that is laid out.
		LayoutInfo layoutInfo = new LayoutInfoImpl(null);
		layoutInfo.setPosX(0);
		layoutInfo.setPosY(0);
		layoutInfo.setMargin(mPageMargin.left, mPageMargin.top,
				mPageMargin.right, mPageMargin.bottom);
		layoutInfo.setLayoutHeight(mGloableHeight);
		layoutInfo.setLayoutWidth(mGloableWidth);
		nPageEntry = new MebPageEntry(layoutInfo, mLayoutContextImpl,
				rsp.getDataOffsetInChapter(), rsp.mContentLength);
		nPageEntry.mTopY = mTopPosY;
		nPageEntry.mBottomY = mBottomPosY;

		// Nodes store chapter offsets while startPosition is relative to this document's data.
		// Example: document base 1000 and startPosition 50 give 1050.
		int offsetInChapter = rsp.getDataOffsetInChapter() + startPosition;
		int index = 0;
		// 找到offsetInChapter对应的LayoutNode(如果是Text，就可能是HTMLParagraph)
		if (isForward) {
			for (Object object : nParagraphList) {
				LayoutableNode layoutableNode = (LayoutableNode) object;
				int nodeStartPosition = layoutableNode.getOffset();
				if (nodeStartPosition
						+ layoutableNode.getContentLength() <= offsetInChapter) {
					index++;
				} else {
					break;
				}
			}
		} else {
			for (Object object : nParagraphList) {
				LayoutableNode layoutableNode = (LayoutableNode) object;
				int nodeStartPosition = layoutableNode.getOffset();
				if (nodeStartPosition
						+ layoutableNode.getContentLength() < offsetInChapter) {
					index++;
				} else {
					break;
				}
			}
		}
		nPageEntry.setOffsetInChapter(offsetInChapter);

		// If the offset lies past the last node, or the list is empty, the page is empty with
		// start equal to end. Example: contentLength 500 and startPosition 600 give 499.
		// contentLength 0 gives 0.
		if (nParagraphList == null || nParagraphList.size() <= 0
				|| index >= nParagraphList.size()) {
			if (startPosition >= rsp.mContentLength) {
				startPosition = rsp.mContentLength - 1;
				if (startPosition < 0) {
					startPosition = 0;
				}
			}
			nPageEntry.setStartInData(startPosition);
			nPageEntry.setEndInData(startPosition);
			nPageEntry.setHtmlDocumentRsp(rsp);
			return nPageEntry;
		}

		nPageEntry.setLayoutOrder(isForward);
		if (isForward) {
			nPageEntry = layoutForward(nPageEntry, layoutInfo, nParagraphList,
					index, offsetInChapter);
		} else {
			nPageEntry = layoutBackward(nPageEntry, layoutInfo, nParagraphList,
					index, offsetInChapter);
		}
		// Converts the finished page's chapter offset back to a data offset and sets the end from
		// the page's content length.
		nPageEntry.setStartInData(nPageEntry.getOffset()
				- rsp.getDataOffsetInChapter());
		nPageEntry.setEndInData(nPageEntry.getStartInData()
				+ nPageEntry.getContentLength());
		nPageEntry.setHtmlDocumentRsp(rsp);
		return nPageEntry;
	}

	private synchronized MebPageEntry layoutForward(
			final MebPageEntry parentNode, final LayoutInfo parentLayoutInfo,
			final List childrenToLayout, final int startPosition, int offset) {
		// Accumulates top margin, content height and bottom margin for each top-level node.
		// Example: mDrawHeight 800 and nodes of 300, 300 and 250 stop after the third, at 850.
		// That third node has already gone through layoutNode.
		float nAllOffsets = 0;
		final LayoutContext layoutContext = mLayoutContextImpl;
		LayoutInfo nLineInfo = null;
		LayoutableNode childNode = null;
		// 从startPosition开始layout，直到数据结束或高度超过指定范围
		final int size = childrenToLayout.size();
		for (int index = startPosition; index < size; index++) {
			childNode = (LayoutableNode) childrenToLayout.get(index);

			LayoutStage stage = LayoutStage.STAGE2;
			nLineInfo = layoutNode(parentNode, childNode, stage, layoutContext);

			float nLineHeight = nLineInfo.getContentHeight()
					+ nLineInfo.getMarginBottom();

			nAllOffsets += nLineInfo.getMarginTop() + nLineHeight;

			if (parentNode.isPageLayoutOver() || nAllOffsets > mDrawHeight) {
				break;
			}
		}

		// 完成对parentNode的stage1的layout
		final LayoutStage nStage = LayoutStage.STAGE1;
		// STAGE1 for the page runs only after all chosen children are laid out.
		parentNode.layoutStage1(parentNode, parentLayoutInfo, nStage,
				parentNode.getLayoutContext());

		// Image pages skip endLastBlock and the moveRelative pass and go straight to STAGE2.
		if (parentNode.getPageType() == PageType.IMGPAGE) {
			parentNode.layoutStage2(parentNode, parentLayoutInfo,
					parentNode.getLayoutContext());
			return parentNode;
		}

		parentNode.endLastBlock(parentNode, true, false);

		// 处理弹性空间，移动所有节点
		List children = parentNode.getChildrenToLayout();
		// Each child gets moveRelative with a zero shift and the page's top and bottom limits. The
		// last flag is true only for the first child.
		Iterator iterator = children.iterator();
		boolean isFirstNode = true;

		while (iterator.hasNext()) {
			final LayoutableNode childLayoutableNode = (LayoutableNode) iterator
					.next();

			childLayoutableNode.moveRelative(parentNode, 0, 0,
					parentNode.mTopY, parentNode.mBottomY, true, isFirstNode);
			if (isFirstNode == true) {
				isFirstNode = false;
			}
		}

		// The elastic space result is not used on this path. layoutBackward adds it to its shift.
		parentNode.caculateBottomElasticSpace();

		parentNode.layoutStage2(parentNode, parentLayoutInfo,
				parentNode.getLayoutContext());

		return parentNode;
	}

	private synchronized MebPageEntry layoutBackward(
			final MebPageEntry parentNode, final LayoutInfo parentLayoutInfo,
			final List childrenToLayout, final int startPosition, int offset) {
		// Walks from the node at the offset toward index 0, adding getHeight() of each node. It
		// stops when the total exceeds mDrawHeight or the page reports it is full.
		float nAllOffsets = 0;
		final LayoutContext layoutContext = mLayoutContextImpl;

		// 前去一页数据不是自下而上，因此必须先计算出具体的高度，再把节点补齐

		// 从offset所属的LayoutNode开始layout，直到高度超过范围，记录第一个LayoutNode
		for (int index = startPosition; index >= 0; index--) {
			final LayoutStage stage = LayoutStage.STAGE2;
			float nHeight = 0.0f;
			nHeight = layoutNode(
					parentNode,
					(LayoutableNode) childrenToLayout.get(index),
					stage, layoutContext).getHeight()
					;

			nAllOffsets += nHeight;

			if (parentNode.isPageLayoutOver() || nAllOffsets > mDrawHeight) {
				break;
			}
		}

		// layoutStage 1，从第一个LayoutNode重新layout，从而将前后空的去掉
		if (parentNode.getPageType() == PageType.IMGPAGE) {
			parentNode.layoutStage1(parentNode, parentNode.getLayoutInfo(), LayoutStage.STAGE1, layoutContext);
			parentNode.layoutStage2(parentNode, parentLayoutInfo,
					parentNode.getLayoutContext());
			return parentNode;
		}

		parentNode.endLastBlock(parentNode, true, false);

		// A negative value is the overflow the page must shed at the top. Example: mDrawHeight
		// 800, total 950 and elastic space 20 give -130. A total of 700 would give +100, which is
		// clamped to 0.
		float bottomOffset = mDrawHeight - nAllOffsets;

		bottomOffset += parentNode.caculateBottomElasticSpace();
		if (bottomOffset > 0) {
			bottomOffset = 0;
		}
		
		List children = parentNode.getChildrenToLayout();
		Iterator iterator = children.iterator();
		LayoutableNode lastNode = null;
		boolean isFirstNode = true;

		if (children.size() > 0) {
			// lastNode is the final entry of the page's child list. Its moveRelative calls get
			// true for the last flag.
			lastNode = (LayoutableNode) children.get(children.size() - 1);
		}

		BlockContainer firstBlock = null;
		while (iterator.hasNext()) {
			final LayoutableNode layoutableNode = (LayoutableNode) iterator
					.next();

			boolean isLastNode = (lastNode == layoutableNode);
			LayoutInfo lLayoutInfo = layoutableNode.getLayoutInfo();
			// The layout info and height are read before moveRelative, because the move can remove
			// the node's layout info.
			float height = lLayoutInfo.getHeight();

			// Assumes every child of the page is a BlockContainer.
			Margin margin = ((BlockContainer) layoutableNode).getMargin();
			// Shifts the node by the running offset. A non-zero result type sends it to the branch
			// below, which the comment there describes as removed or above the top bar.
			RemoveResult result = layoutableNode.moveRelative(parentNode, 0,
					bottomOffset, parentNode.mTopY, parentNode.mBottomY, true,
					isLastNode);

			// firstBlock is the first node that still has layout info after its move.
			if (firstBlock == null && layoutableNode.getLayoutInfo() != null) {
				firstBlock = (BlockContainer) layoutableNode;
			}

			// 自下而上移动，最终一个被移动到顶端端节点
			// 1、如果该节点被完全去掉或者在顶部panelbar之上，就把它移动到顶部。
			if (result != null && result.mType != 0) {
				float absoluteTop = 0;
				if (layoutableNode.getLayoutInfo() == null) {
					// 表示节点被去除了
					absoluteTop = lLayoutInfo.getPosY() + height
							- parentNode.mTopY;
				} else {
					absoluteTop = (lLayoutInfo.getPosY() - parentNode.mTopY);
					if (isFirstNode == true && firstBlock != null
							&& margin.isSystemSetting == true
							&& margin.top != 0) {
						absoluteTop += margin.top;
					}
				}

				// A positive gap moves the node up by that amount and subtracts it from the
				// running offset, so the nodes after it move up by the same amount. Example: mTopY
				// 40 and posY 70 give a move of 30.
				if (absoluteTop > 0) {
					layoutableNode.moveRelative(parentNode, 0, -absoluteTop,
							parentNode.mTopY, parentNode.mBottomY, false,
							isLastNode);
					bottomOffset -= absoluteTop;
				}
			} else {
				// 2、直接把第一个BlockLayoutNode往上移动到离顶部一个margin.top的位置
				if (isFirstNode == true && firstBlock != null
						&& margin.isSystemSetting == true && margin.top != 0) {
					// Example: posY 100, margin.top 12 and mTopY 40 give absoluteTop 72, which
					// becomes the upward move.
					float absoluteTop = (lLayoutInfo.getPosY() + margin.top - parentNode.mTopY);
					layoutableNode.moveRelative(parentNode, 0, -absoluteTop,
							parentNode.mTopY, parentNode.mBottomY, false,
							isLastNode);
					bottomOffset -= absoluteTop;
				}
			}

			// The shift passed to the next node's moveRelative includes the captured heights of
			// all nodes before it.
			bottomOffset += height;

			// The first-block margin adjustment applies only until a node that keeps its layout
			// info has been seen.
			if (firstBlock != null) {
				isFirstNode = false;
			}
		}

		// Runs both stages again on the page's own layout info after all moves.
		parentNode.layoutStage1(parentNode, parentNode.getLayoutInfo(), LayoutStage.STAGE1, layoutContext);
		parentNode.layoutStage2(parentNode, parentLayoutInfo,
				parentNode.getLayoutContext());

		return parentNode;
	}

	/**
	 * <p>
	 * 
	 * @param parentNode
	 *            画布
	 * @param childNode
	 *            要布局的节点
	 * @param parentLayoutContext
	 *            所有节点共享的全局信息
	 */
	public synchronized LayoutInfo layoutNode(final MebPageEntry parentNode,
			final LayoutableNode childNode, LayoutStage stage,
			final LayoutContext parentLayoutContext) {

		// The page hands out the layout info for each node, so the page owns it. A false result
		// from setLayoutInformation returns without laying out children or running layoutStage1.
		LayoutInfo nLayoutInfo = parentNode.getLayoutInfo(childNode);
		LayoutContext nNewLayoutContextImpl = childNode
				.applyStyleAttributes(parentLayoutContext);

		if (!childNode.setLayoutInformation(parentNode, nLayoutInfo,
				nNewLayoutContextImpl)) {
			return nLayoutInfo;
		}

		List childrenToLayout = childNode.getChildrenToLayout();
		Iterator iterator = null;
		LayoutStage nStage = LayoutStage.STAGE2;

		if (childrenToLayout != null) {
			iterator = childrenToLayout.iterator();
		}
		if (iterator != null) {
			while (iterator.hasNext()) {
				// Checked before each child, so once the page is full the remaining children are
				// left unlaid.
				if (parentNode.isPageLayoutOver()) {
					break;
				}
				LayoutableNode layoutableNode = (LayoutableNode) iterator
						.next();
				childNode.setChildLayoutInformation(parentNode, nLayoutInfo,
						nNewLayoutContextImpl, layoutableNode,
						parentNode.getLayoutInfo(layoutableNode), false);
				LayoutInfo lLayoutInfo = layoutNode(parentNode,
						layoutableNode, LayoutStage.STAGE1,
						nNewLayoutContextImpl);

				// The stage given to this node's layoutStage1 is STAGE2 unless a child reports
				// STAGE1, which then stays for the rest of the loop.
				if (LayoutStage.STAGE1.equals(lLayoutInfo.getLayoutStage())) {
					nStage = LayoutStage.STAGE1;
				}

				childNode.updateFromLayoutedChild(parentNode, nLayoutInfo,
						nNewLayoutContextImpl, layoutableNode, lLayoutInfo);
			}
		}

		/** 父节点进行layoutStage1，子节点为size 进行处理 **/
		childNode.layoutStage1(parentNode, nLayoutInfo, nStage,
				nNewLayoutContextImpl);

		return nLayoutInfo;
	}

	public LayoutInfo layoutCustomizeNode(
			final MebPageEntry parentNode, final LayoutableNode childNode,
			LayoutStage stage, final LayoutContext parentLayoutContext) {
		// Same recursion as layoutNode, except each node supplies its own layout info. The result
		// of setLayoutInformation is not checked, so children are always visited.
		LayoutInfo nLayoutInfo = childNode.getLayoutInfo();
		LayoutContext nNewLayoutContextImpl = childNode
				.applyStyleAttributes(parentLayoutContext);

		childNode.setLayoutInformation(parentNode, nLayoutInfo,
				nNewLayoutContextImpl);

		List childrenToLayout = childNode.getChildrenToLayout();
		Iterator iterator = null;
		LayoutStage nStage = LayoutStage.STAGE2;
		if (childrenToLayout != null) {
			iterator = childrenToLayout.iterator();
		}

		if (iterator != null) {
			while (iterator.hasNext()) {
				if (parentNode.isPageLayoutOver()) {
					break;
				}

				LayoutableNode layoutableNode = (LayoutableNode) iterator
						.next();
				childNode.setChildLayoutInformation(parentNode, nLayoutInfo,
						nNewLayoutContextImpl, layoutableNode,
						layoutableNode.getLayoutInfo(), false);
				LayoutInfo lLayoutInfo = layoutCustomizeNode(parentNode,
						layoutableNode, LayoutStage.STAGE1,
						nNewLayoutContextImpl);
				if (LayoutStage.STAGE1.equals(lLayoutInfo.getLayoutStage())) {
					nStage = LayoutStage.STAGE1;
				}
				childNode.updateFromLayoutedChild(parentNode, nLayoutInfo,
						nNewLayoutContextImpl, layoutableNode, lLayoutInfo);
			}
		}

		/** 父节点进行layoutStage1，子节点为size 进行处理 **/
		childNode.layoutStage1(parentNode, nLayoutInfo, nStage,
				nNewLayoutContextImpl);

		return nLayoutInfo;
	}

	/**
	 * 对文本段落进行layout。如果按自上而下布局，layout
	 * Stage1后，各个LayoutNode大小已确定，但是并非要填满。
	 * 如果按自下而上布局，则需要在layout Stage1
	 * 后，重新移动各个LayoutNode，默认加到底部，但是可能需要移动到顶部获取超出空间的填充。
	 * 
	 * @param paragraph
	 * @param isForward
	 *            布局方向
	 * @return
	 */
	public synchronized TextPageEntry layoutParagraph(
			final TextParagraph paragraph, final boolean isForward,
			final boolean isFont, final HtmlViewerObserver htmlViewerObserver) {

		// The page is built with the same geometry as layoutParagraphList but as a TextPageEntry,
		// and it has no document offset.
		LayoutInfo layoutInfo = new LayoutInfoImpl(null);
		final TextPageEntry nPageEntry = new TextPageEntry(layoutInfo,
				mLayoutContextImpl);

		layoutInfo.setPosX(0);
		layoutInfo.setPosY(0);
		layoutInfo.setMargin(mPageMargin.left, mPageMargin.top,
				mPageMargin.right, mPageMargin.bottom);
		layoutInfo.setLayoutHeight(mGloableHeight);
		layoutInfo.setLayoutWidth(mGloableWidth);
		nPageEntry.mTopY = mTopPosY;
		nPageEntry.mBottomY = mBottomPosY;

		boolean isFirstNode = true;

		int index = 0;
		// A null or empty first paragraph returns the bare page without a layout order and without
		// either layout stage.
		if (paragraph == null || paragraph.getContent() == null
				|| paragraph.getContent().length() <= 0) {
			return nPageEntry;
		}

		nPageEntry.setLayoutOrder(isForward);
		LayoutInfo lInfo = null;
		float nAllOffsets = 0;
		List childrenToLayout;

		LayoutableNode childNode;
		TextParagraph curParagraph = paragraph;
		// Each pass parses one paragraph into nodes and lays them out. If the page is not yet
		// full, it asks the observer for the next paragraph in the same direction. A null or empty
		// reply ends the loop.
		while (true) {
			if (curParagraph == null || curParagraph.getContent() == null
					|| curParagraph.getContent().length() <= 0) {
				break;
			}

			childrenToLayout = ParagraphParser.parserParagraph(curParagraph, 0,
					isFont);
			final int size = childrenToLayout.size();
			index = 0;

			if (isForward) {
				/** 从上至下加载 **/
				for (index = 0; index < size; index++) {
					childNode = (LayoutableNode) childrenToLayout.get(index);

					LayoutStage stage = LayoutStage.STAGE2;
					lInfo = layoutNode(nPageEntry, childNode, stage,
							mLayoutContextImpl);

					float nLineHeight = lInfo.getContentHeight();
					nLineHeight += lInfo.getMarginBottom();

					nAllOffsets += lInfo.getMarginTop() + nLineHeight;

					if (nPageEntry.isPageLayoutOver()
							|| nAllOffsets > mDrawHeight) {
						break;
					}
				}

				// The paragraph loop ends when the page reports it is full or the height
				// overflows. Otherwise more data is requested.
				if (nPageEntry.isPageLayoutOver() || nAllOffsets > mDrawHeight) {
					break;
				} else {
					curParagraph = htmlViewerObserver.needMoreData(isForward);
				}
				continue;
			} else {
				/** 从下至上加载 **/
				for (index = size - 1; index >= 0; index--) {
					lInfo = layoutNode(nPageEntry,
							(LayoutableNode) childrenToLayout.get(index),
							LayoutStage.STAGE2, mLayoutContextImpl);
					nAllOffsets += lInfo.getHeight();
				}

				if (nAllOffsets > mDrawHeight) {
					break;
				} else {
					curParagraph = htmlViewerObserver.needMoreData(isForward);
				}
			}
		}

		// Both branches repeat the finishing passes of layoutForward and layoutBackward on the
		// text page.
		if (isForward) {
			// 完成对parentNode的stage1的layout
			final LayoutStage nStage = LayoutStage.STAGE1;
			nPageEntry.layoutStage1(nPageEntry, layoutInfo, nStage,
					nPageEntry.getLayoutContext());

			if (nPageEntry.getPageType() == PageType.IMGPAGE) {
				nPageEntry.layoutStage2(nPageEntry, layoutInfo,
						nPageEntry.getLayoutContext());
				return nPageEntry;
			}

			nPageEntry.endLastBlock(nPageEntry, true, false);

			// 处理弹性空间，移动所有节点
			List children = nPageEntry.getChildrenToLayout();
			Iterator iterator = children.iterator();
			isFirstNode = true;

			while (iterator.hasNext()) {
				final LayoutableNode layoutableNode = (LayoutableNode) iterator
						.next();

				layoutableNode.moveRelative(nPageEntry, 0, 0,
						nPageEntry.mTopY, nPageEntry.mBottomY, true,
						isFirstNode);
				if (isFirstNode == true) {
					isFirstNode = false;
				}
			}

			nPageEntry.caculateBottomElasticSpace();

			nPageEntry.layoutStage2(nPageEntry, layoutInfo,
					nPageEntry.getLayoutContext());

		} else {
			// layoutStage 1，从第一个LayoutNode重新layout，从而将前后空的去掉
			if (nPageEntry.getPageType() == PageType.IMGPAGE) {
				nPageEntry.layoutStage1(nPageEntry,
						nPageEntry.getLayoutInfo(), LayoutStage.STAGE1,
						mLayoutContextImpl);
				nPageEntry.layoutStage2(nPageEntry, layoutInfo,
						nPageEntry.getLayoutContext());
				return nPageEntry;
			}

			nPageEntry.endLastBlock(nPageEntry, true, false);

			// Same overflow shift as in layoutBackward: leftover height plus elastic space,
			// clamped so it is never above 0.
			float bottomOffset = mDrawHeight - nAllOffsets;

			bottomOffset += nPageEntry.caculateBottomElasticSpace();

			if (bottomOffset > 0) {
				bottomOffset = 0;
			}
			List children = nPageEntry.getChildrenToLayout();
			Iterator iterator = children.iterator();
			LayoutableNode lastNode = null;
			isFirstNode = true;

			if (children.size() > 0) {
				lastNode = (LayoutableNode) children.get(children.size() - 1);
			}

			BlockContainer firstBlock = null;
			while (iterator.hasNext()) {
				final LayoutableNode layoutableNode = (LayoutableNode) iterator
						.next();

				// The node loop below matches layoutBackward step for step, using nPageEntry's top
				// and bottom limits.
				boolean isLastNode = (lastNode == layoutableNode);
				LayoutInfo lLayoutInfo = layoutableNode.getLayoutInfo();
				float height = lLayoutInfo.getHeight();

				Margin margin = ((BlockContainer) layoutableNode).getMargin();
				RemoveResult result = layoutableNode.moveRelative(nPageEntry,
						0, bottomOffset, nPageEntry.mTopY,
						nPageEntry.mBottomY, true, isLastNode);

				if (firstBlock == null && layoutableNode.getLayoutInfo() != null) {
					firstBlock = (BlockContainer) layoutableNode;
				}

				// 自下而上移动，最终一个被移动到顶端端节点
				// 1、如果该节点被完全去掉或者在顶部panelbar之上，就把它移动到顶部。
				if (result != null
						&& result.mType != 0) {
					float absoluteTop = 0;
					if (layoutableNode.getLayoutInfo() == null) {
						// 表示节点被去除了
						absoluteTop = lLayoutInfo.getPosY() + height
								- nPageEntry.mTopY;
					} else {
						absoluteTop = (lLayoutInfo.getPosY() - nPageEntry.mTopY);
						if (isFirstNode == true && firstBlock != null
								&& margin.isSystemSetting == true
								&& margin.top != 0) {
							absoluteTop += margin.top;
						}
					}

					if (absoluteTop > 0) {
						layoutableNode.moveRelative(nPageEntry, 0,
								-absoluteTop, nPageEntry.mTopY,
								nPageEntry.mBottomY, false, isLastNode);
						bottomOffset -= absoluteTop;
					}
				} else {
					// 2、直接把第一个BlockLayoutNode往上移动到离顶部一个margin.top的位置
					if (isFirstNode == true && firstBlock != null
							&& margin.isSystemSetting == true && margin.top != 0) {
						float absoluteTop = (lLayoutInfo.getPosY()
								+ margin.top - nPageEntry.mTopY);
						layoutableNode.moveRelative(nPageEntry, 0,
								-absoluteTop, nPageEntry.mTopY,
								nPageEntry.mBottomY, false, isLastNode);
						bottomOffset -= absoluteTop;
					}
				}

				bottomOffset += height;

				if (firstBlock != null) {
					isFirstNode = false;
				}
			}

			nPageEntry.layoutStage1(nPageEntry, nPageEntry.getLayoutInfo(),
					LayoutStage.STAGE1, mLayoutContextImpl);
			nPageEntry.layoutStage2(nPageEntry, layoutInfo,
					nPageEntry.getLayoutContext());
		}
		return nPageEntry;
	}

	/**
	 * 根据parseType解析html文本为 html结构
	 * 
	 * @param htmlText
	 *            html文本
	 * @param parseType
	 *            解析文件类型
	 * @param appendBody
	 *            是否需要填充html结构
	 * @param offset
	 *            数据偏移量
	 * @param extralTitle
	 *            额外标题，一般都为章节名
	 */
	public synchronized HtmlDocumentRsp parseHtmlDocument(String htmlText,
			HtmlParseType parseType, boolean appendBody, int offset,
			String extralTitle) {
		// Delegates with an empty rspName.
		return parseHtmlDocument(htmlText, parseType, appendBody, offset, "",
				extralTitle);
	}

	/**
	 * 根据parseType解析html文本为 html结构
	 * 
	 * @param htmlText
	 *            html文本
	 * @param parseType
	 *            解析文件类型
	 * @param appendBody
	 *            是否需要填充html结构
	 * @param offset
	 *            数据偏移量
	 * @param rspName
	 *            构造html文件名字
	 * @param extralTitle
	 *            额外标题，一般都为章节名
	 */
	public synchronized HtmlDocumentRsp parseHtmlDocument(String htmlText,
			HtmlParseType parseType, boolean appendBody, int offset,
			String rspName, String extralTitle) {
		// A null text returns null before any document object is created.
		if (htmlText == null) {
			return null;
		}
		String nTmpHtmlText = "";
		// 是否需要在数据上加一个body
		if (appendBody == true) {
			// With appendBody set, only the content of the body tags in the text is kept. See
			// createHtmlContent.
			nTmpHtmlText = createHtmlContent(htmlText);
		} else {
			nTmpHtmlText = htmlText;
		}

		HtmlDocumentRsp document = new HtmlDocumentRsp(rspName);
		// The new document is registered with the element factory before parseInput runs.
		HtmlElementFactory.registDocumentObserver(document);
		Document nHtmlDocument = mParser.parseInput(nTmpHtmlText, "");
		// All three cases make the same call with isForce true.
		switch (parseType) {
		case PARSE_MEB_BOOK:
			processMebDocumentRsp(document, nHtmlDocument, offset, true,
					extralTitle);
			break;
		case PARSE_NORMAL:
			processMebDocumentRsp(document, nHtmlDocument, offset, true,
					extralTitle);
			break;
		default:
			processMebDocumentRsp(document, nHtmlDocument, offset, true,
					extralTitle);
			break;
		}
		return document;
	}

	/**
	 * 加载html文本数据，数据格式加载为'<body>...</body>'
	 * 
	 * @param htmlText
	 *            html文本，字符流格式
	 * @param parseType
	 *            解析类型
	 * @param appendBody
	 *            是否需要在数据中填充html对象
	 * @param extralTitle
	 *            额外标题，一般为章节名(用于数据中)
	 */
	public synchronized HtmlDocumentRsp loadHtmlContent(String htmlText,
			HtmlParseType parseType, boolean appendBody, int offset,
			String extralTitle) {

		// Same as parseHtmlDocument with an empty rspName.
		return parseHtmlDocument(htmlText, parseType, appendBody, offset, "",
				extralTitle);
	}

	/**
	 * 加载html文本数据，数据格式加载为'<body>...</body>'
	 * 
	 * @param htmlText
	 *            html文本，字符流格式
	 * @param parseType
	 *            解析类型
	 * @param appendBody
	 *            是否需要在数据中填充html对象
	 * @param extralTitle
	 *            额外标题，一般为章节名(用于数据中)
	 * @param rspName
	 *            填充html对象名字
	 */
	public synchronized HtmlDocumentRsp loadHtmlContent(String htmlText,
			HtmlParseType parseType, boolean appendBody, int offset,
			String rspName, String extralTitle) {

		// Passes straight through to parseHtmlDocument.
		return parseHtmlDocument(htmlText, parseType, appendBody, offset,
				rspName, extralTitle);
	}

	/**
	 * 重新组成html数据，格式为<body>...</body>
	 * 
	 * @param pHtmlString
	 *            html文本，字符流形式
	 * @return 构造后的数据
	 */
	public synchronized String createHtmlContent(String pHtmlString) {
		// Joins the inner content of every body tag found. Example: "<body
		// class=a>x</body><body>y</body>" gives "<html><head></head><body>xy</body></html>". Text
		// with no body tag yields an empty body.
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("<html><head></head><body>");
		if (pHtmlString != null && pHtmlString.length() > 0) {
			// The matcher is held in a static field, so all viewers share it.
			HTML_BODY_MATCHER = HTML_BODY_PATTERN.matcher(pHtmlString);
			while (HTML_BODY_MATCHER.find()) {
				stringBuffer.append(HTML_BODY_MATCHER.group(1));
			}
		}

		stringBuffer.append("</body></html>");
		return stringBuffer.toString();
	}

	/**
	 * Group 1 lazily captures the content after an opening body tag up to the first closing tag
	 * that follows. The match ignores case.
	 */
	public static final String HTML_BODY = "<body\\s*?[\\s\\S]*?>([\\s\\S]*?)</body>";
	public static final Pattern HTML_BODY_PATTERN = Pattern.compile(HTML_BODY,
			Pattern.CASE_INSENSITIVE);
	public static Matcher HTML_BODY_MATCHER;

	private synchronized void processMebDocumentRsp(HtmlDocumentRsp nDocument,
			Document pHtmlDocument, int globleOffset, boolean isForce,
			String extralTitle) {
		nDocument.setDataOffsetInChapter(globleOffset);
		nDocument.mDocument = pHtmlDocument;
		// Assumes the parsed document's first child is the html element and that element's last
		// child is the body.
		nDocument.mHtmlElement = pHtmlDocument.children().first();
		nDocument.mBodyElement = nDocument.mHtmlElement.children().last();

		/** 设置额外的标题 **/
		nDocument.mExtralTitle = extralTitle;
		// The title is prepended before lengths are counted, so it takes up offsets at the start
		// of the document like any other body child.
		if (extralTitle != null && extralTitle.length() > 0) {
			/** 拼接body的标题 **/
			nDocument.mBodyElement.prependChild(new HtmlExtralTitle(
					extralTitle));
		}
		/**获取body下面的孩子们**/
		List childrenToLayout = ((LayoutableNode) nDocument.mBodyElement)
				.getChildrenToLayout();
		List paragraphList = new ArrayList();
		Iterator iterator = childrenToLayout.iterator();
		List nTmpNodeList = null;
		HtmlExtraBlock paragraph = null;
		int nAllLength = 0;
		int blockMebLength = 0;
		int nodeMebLength = 0;
		int dataOffset = globleOffset;
		int mebNodeOffset = globleOffset;
		int allContentLength = 0;
		int mebAllLength = 0;
		int nodeLength = 0;
		LayoutableNode childLayoutNode;
		// Block children go into the list directly and close any open inline group. Each run of
		// inline children becomes one HtmlExtraBlock holding the summed lengths. Example: offset
		// 100 and children inline 5, inline 3, block 10, inline 2 give an extra block at 100 of
		// length 8, the block, then an extra block at 118 of length 2. The total is 20.
		while (iterator.hasNext()) {
			childLayoutNode = (LayoutableNode) iterator.next();

			nodeLength = childLayoutNode.caculateNodeLenght(dataOffset,
					mebNodeOffset, false);
			nodeMebLength = childLayoutNode.getNodeMebLength();

			if (childLayoutNode.isBlockLayoutNode()) {
				paragraphList.add(childLayoutNode);
				if (paragraph != null) {
					paragraph = null;
					nAllLength = 0;
					nTmpNodeList = null;
					blockMebLength = 0;
				}
			} else {

				if (paragraph == null) {
					paragraph = new HtmlExtraBlock();
					nTmpNodeList = new ArrayList();
					paragraph.setInlineNodes(nTmpNodeList);
					paragraph.setOffset(dataOffset);
					paragraph.setNodeMebOffset(mebNodeOffset);

					paragraphList.add(paragraph);
					nAllLength = 0;
					blockMebLength = 0;
				}
				nAllLength += nodeLength;
				blockMebLength += nodeMebLength;
				nTmpNodeList.add(childLayoutNode);
				paragraph.setContentLength(nAllLength);
				paragraph.setNodeMebLength(blockMebLength);
			}

			// Both offset counters advance for every child, block or inline, so the next group
			// starts right after the previous child.
			dataOffset += nodeLength;
			mebNodeOffset += nodeMebLength;
			allContentLength += nodeLength;
			mebAllLength += nodeMebLength;
		}
		
		nDocument.mParagraphList = paragraphList;
		nDocument.mContentLength = allContentLength;
		nDocument.mMebContentLength = mebAllLength;
		((HtmlBody) nDocument.mBodyElement).setOffset(nDocument
				.getDataOffsetInChapter());
		((HtmlBody) nDocument.mBodyElement)
				.setContentLength(allContentLength);

		// Finds the deepest node whose range contains offset 0. If that node is an image, whether
		// it is a page image is recorded on the document.
		LayoutableNode firstNode = getNodeByLayoutOffset(
				(LayoutableNode) nDocument.mBodyElement, 0);
		if (firstNode != null && firstNode instanceof HtmlImg) {
			nDocument.mHasPageImage = ((HtmlImg) firstNode).isPageImg();
		}
	}

	/**
	 * Ranges are half open, from offset up to offset + length, so a zero-length node never
	 * matches. The search goes depth first and returns the first child subtree that matches, or
	 * the node itself when no child matches.
	 */
	private LayoutableNode getNodeByLayoutOffset(LayoutableNode node, int mOffset) {
		int nodeOffset = node.getOffset();
		int nodeContentLength = node.getContentLength();
		if (nodeOffset <= mOffset && nodeOffset + nodeContentLength > mOffset) {
			List childNodes = node.getChildrenToLayout();
			if (childNodes != null && childNodes.size() > 0) {
				LayoutableNode target = null;
				Iterator iter = childNodes.iterator();
				while (iter.hasNext()) {
					LayoutableNode childNode = getNodeByLayoutOffset(
							(LayoutableNode) iter.next(), mOffset);
					if (childNode != null) {
						target = childNode;
						break;
					}
				}
				if (target != null) {
					return target;
				} else {
					return node;
				}
			}
			return node;
		}
		return null;
	}

	/** 获取当前页中的部分文本 **/
	public String getPartText(int begin, int end) {
		// Returns an empty string when no page is shown.
		return mPageEntry != null ? mPageEntry.getTextInPage(begin, end) : "";
	}

	/**
	 * 重新设置HtmlViewer的全局宽高及页边距，绘制宽高为全局宽高减去页边距
	 * 
	 * @param width
	 *            画纸宽度
	 * @param height
	 *            画纸高度
	 * @param margin
	 *            页边距
	 */

	public synchronized void setLayoutScale(int width, int height,Margin margin) {
		// Example: 480x854 with left and right margins of 20, top 40 and bottom 30 gives a draw
		// area of 440x784, mTopPosY 40 and mBottomPosY 824. The Margin object is kept by
		// reference.
		mGloableWidth = width;
		mGloableHeight = height;
		mPageMargin = margin;
		mDrawWidth = width - margin.left - margin.right;
		mDrawHeight = height - margin.top - margin.bottom;
		mLayoutContextImpl.getParameter(Parameter.LAYOUT_WIDTH).setValue(
				mDrawWidth);
		mLayoutContextImpl.getParameter(Parameter.LAYOUT_HEIGHT).setValue(
				mDrawHeight);
		mTopPosY = margin.top;
		mBottomPosY = height - margin.bottom;
	}

	/**
	 * 设置整个画幅的范围。
	 * 
	 * @param width
	 *            画纸宽度
	 * @param height
	 *            画纸高度
	 */
	public synchronized void setDrawScale(float width, float height) {
		// Changes only the local height budget and width. Unlike setLayoutScale, it does not
		// update LAYOUT_WIDTH or LAYOUT_HEIGHT in the layout context.
		mDrawWidth = width;
		mDrawHeight = height;
	}

	/**
	 * 设置整个画幅的高度。
	 * 
	 * @param height
	 *            画纸高度
	 */
	public synchronized void setDrawHeight(float height) {
		mDrawHeight = height;
	}

	/**
	 * 设置整个画幅的宽度。
	 * 
	 * @param width
	 *            画纸宽度
	 */
	public synchronized void setDrawWidth(float width) {
		mDrawWidth = width;
	}

	/**
	 * 获取字体绘制高度(用于设置行间距)
	 * 
	 * @return 单行绘制高度(根据对应字体类型的实体宽度)
	 */
	public synchronized float getFontHeight() {
		// ascent is negative, so the difference is the full glyph height. Example: ascent -30 and
		// descent 8 give 38.
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	/**
	 * 获取页面绘制的数量，始终返回0
	 */
	public synchronized int getPageLength() {
		return 0;
	}

	public synchronized AndroidFont getPaint() {
		return mPaint;
	}

	/**
	 * 设置默认字体类型 字体类型不一样显示效果也不相同
	 * 
	 * @param typeFace
	 *            字体类型
	 */
	public synchronized void setDefaultFont(String typeFace) {
		// The null check covers calls made after clear.
		if (mLayoutContextImpl != null) {
			mLayoutContextImpl.getParameter(Parameter.FONT_FAMILY).setValue(
					typeFace);
		}
	}

	/**
	 * 获取绘制宽度
	 * 
	 * @return
	 */
	public synchronized float getDrawWidth() {
		return mDrawWidth;
	}

	/**
	 * 获取绘制高度
	 * 
	 * @return
	 */
	public synchronized float getDrawHeight() {
		return mDrawHeight;
	}

	/**
	 * 设置段落缩进
	 * 
	 * @param isParaIndented
	 *            设置缩进
	 */
	public synchronized void setParaIndented(boolean isParaIndented) {
		mIsParaIndented = isParaIndented;
	}

	/**
	 * 设置行间距
	 * 
	 * @param lineSpaceMulti
	 *            行距
	 * @param lineSpaceDivider
	 *            行距倍数
	 */
	public synchronized void setLineSpace(float lineSpaceMulti,
			float lineSpaceDivider) {
		// The first argument is an absolute line height and the second a multiplier of the font
		// height. The extra space is the multiplied height minus the font height when that is at
		// least both values, otherwise the absolute height minus the font height when larger,
		// otherwise 0. Example with font height 40: (0, 1.5) gives 20, (70, 1.5) gives 30 and (30,
		// 0.5) gives 0.
		mLineSpaceMulti = lineSpaceDivider;
		mLineSpace = lineSpaceMulti;
		// 计算添加的额外行距
		final float curHeight = mFontHeight * lineSpaceDivider;
		if ((curHeight >= mFontHeight) && (curHeight >= lineSpaceMulti)) {
			mAddLineSpace = curHeight - mFontHeight;
		} else if (lineSpaceMulti > mFontHeight) {
			mAddLineSpace = lineSpaceMulti - mFontHeight;
		} else {
			mAddLineSpace = 0;
		}

		// Only the multiplier goes into the layout context. The extra spacing is kept locally for
		// getLineSpace and getLineHeight.
		mLayoutContextImpl.getParameter(Parameter.BASE_LINE_RELATIVE_HEIGHT)
				.setValue(lineSpaceDivider);
	}

	/**
	 * 获取额外添加的行间距
	 * 
	 * @return
	 */
	public synchronized float getLineSpace() {
		return mAddLineSpace;
	}

	/**
	 * 获取当前行高度
	 * 
	 * @return
	 */
	public synchronized float getLineHeight() {
		return getFontHeight() + mAddLineSpace;
	}

	/**
	 * 设置段落间距
	 * 
	 * @param paraSizeDirect
	 * @param paraSizeRate
	 *            段间距倍数
	 */
	public synchronized void setParagraphSpace(float paraSizeDirect,
			float paraSizeRate) {
		// Only the rate is used. Example: font height 40 and rate 0.5 give a spacing of 20. A rate
		// of 0 or less sets both fields to 0.
		mParSpaceMulti = 0;
		mParSpace = 0;
		float curPar = mFontHeight * paraSizeRate;
		if (curPar > 0.) {
			mParSpace = curPar;
			mParSpaceMulti = paraSizeRate;
		}
		mLayoutContextImpl.getParameter(Parameter.BASE_PARAGRAPH_MARGIN)
				.setValue(mParSpaceMulti);
	}

	/**
	 * 获取段落间距
	 * 
	 * @return
	 */
	public synchronized float getParagraphSpace() {
		return mParSpace;
	}

	/**
	 * 设置文本绘制背景颜色
	 * 
	 * @param textBackgroundColor
	 */
	public synchronized void setTextBackgroundColor(int textBackgroundColor) {
		// Only the context parameter changes here. No paint is touched.
		mTextBackgroundColor = textBackgroundColor;
		mLayoutContextImpl.getParameter(Parameter.FONT_BACKGROUND_COLOR)
				.setValue(mTextBackgroundColor);
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param color
	 */
	public synchronized void setTextColor(final int color) {
		mTextColor = color;
		// Updates both the draw paint and the context, which affects pages laid out afterward.
		// refreshPageFontColor updates a page that already exists.
		mPaint.setColor(color);
		mLayoutContextImpl.getParameter(Parameter.FONT_COLOR).setValue(
				mTextColor);
	}

	/**
	 * 获取字体颜色
	 * 
	 * @return 0xAARRGGBB，如0xFFFF0000代表全不透明的红色
	 */
	public synchronized int getTextColor() {
		return mTextColor;
	}

	/**
	 * 设置额外标题颜色
	 * 
	 * @param extralTitleColor
	 */
	public synchronized void setExtralTitleColor(int extralTitleColor) {
		mExtralTitleColor = extralTitleColor;
		mLayoutContextImpl.getParameter(Parameter.EXTRAL_TITLE_COLOR).setValue(
				mExtralTitleColor);
		// The color is also stored in Resource under its own key.
		Resource.setColor("color_extral_title",
				extralTitleColor);
	}

	public void setUnderLineColor(int color) {
		// Recreates the paint when it is missing, and only then sets the stroke width.
		if (mLinePaint == null) {
			mLinePaint = new Paint();
			mLinePaint.setStrokeWidth(sp2px(mContext, 1.75f));
		}
		mLinePaint.setColor(color);
	}

	public void setFootNoteBitmap(Bitmap footNoteBitmap) {
		// The given bitmap replaces the current one, and clear later recycles whichever bitmap is
		// held.
		mFootNoteBitmap = footNoteBitmap;
	}

	private void createBookNoteRegion(MebPageEntry pageNode,
			BookNoteAnnotation annotation, boolean isfirstPage) {
		// Gets the character rectangles of the annotated range. With none, the method adds no
		// region at all.
		Rectangle[] nRects = pageNode.findMaxCharacterRectangle(
				annotation.fromIndex(), annotation.toIndex());
		Rectangle[] notesRects = null;
		if (nRects != null && nRects.length > 0) {
			if (annotation.isEmptyNote() == false && mFootNoteBitmap != null
					&& !mFootNoteBitmap.isRecycled()) {

				notesRects = new Rectangle[1];
				Rectangle rectangle = nRects[0];
				// On the first page the marker's left edge aligns with the first rectangle and it
				// is centered vertically on that rectangle's bottom. Example: bitmap 21x21, left
				// 50 and bottom 200 give (50,190)-(71,211). Otherwise it is centered on the
				// bottom-right corner of the last rectangle, so right 300 gives left 290.
				if (isfirstPage == true) {
					notesRects[0] = new Rectangle();
					notesRects[0].left = rectangle.left;
					notesRects[0].top = rectangle.bottom
							- mFootNoteBitmap.getHeight() / 2;
					notesRects[0].right = rectangle.left
							+ mFootNoteBitmap.getWidth();
					notesRects[0].bottom = notesRects[0].top
							+ mFootNoteBitmap.getHeight();
				} else {
					rectangle = nRects[nRects.length - 1];
					notesRects[0] = new Rectangle();
					notesRects[0].left = rectangle.right
							- mFootNoteBitmap.getWidth() / 2;
					notesRects[0].top = rectangle.bottom
							- mFootNoteBitmap.getHeight() / 2;
					notesRects[0].right = notesRects[0].left
							+ mFootNoteBitmap.getWidth();
					notesRects[0].bottom = notesRects[0].top
							+ mFootNoteBitmap.getHeight();
				}
			}
			// The underline region is always added. The marker region is added only for a
			// non-empty note with a live bitmap, and the two regions are linked both ways.
			BookDigestRegionSoul bookDigestregionSoul = new BookDigestRegionSoul(
					annotation, nRects, mLinePaint);
			TextRegion bookDigest = new TextRegion(bookDigestregionSoul, nRects);
			pageNode.addBackgroundRegion(bookDigest);

			if (notesRects != null && notesRects[0] != null) {
				FootNoteRegionSoul footNoteRegionSoul = new FootNoteRegionSoul(
						annotation, mFootNoteBitmap, notesRects[0],
						mFootNotePaint);
				TextRegion bookNotes = new TextRegion(footNoteRegionSoul,
						notesRects);
				pageNode.addFrontRegion(bookNotes);
				bookDigestregionSoul.setFootRegion(bookNotes);
				footNoteRegionSoul.setDigestRegion(bookDigest);
			}
		}
	}

	/**
	 * 绘制图书注释 下划线
	 * 
	 * @param mCanvas
	 * @param isfirstPage
	 */
	public synchronized void drawBookAnnotations(Canvas mCanvas,
			MebPageEntry pageNode, boolean isfirstPage) {
		List annotations = pageNode.getExtraAnnotations();
		if (annotations == null) {
			return;
		}
		// Regions are built once per page and a flag is set, so isfirstPage only matters on the
		// first call for that page.
		if (pageNode.hasCreateExtraRegion() == false) {
			Iterator extraAnnotations = annotations.iterator();
			while (extraAnnotations != null && extraAnnotations.hasNext()) {
				Annotation annotation = (Annotation) extraAnnotations.next();
				if (annotation instanceof BookNoteAnnotation) {
					createBookNoteRegion(pageNode,
							(BookNoteAnnotation) annotation, isfirstPage);
				}
			}
			pageNode.setHasCreateExtraRegion(true);

		}
		// Background regions are drawn before front regions, so note markers appear over the
		// underlines.
		List nTextRegions = pageNode.getBackgroundRegions();

		if (nTextRegions != null) {
			Iterator iterator = nTextRegions.iterator();
			while (iterator.hasNext()) {
				final TextRegion region = (TextRegion) iterator.next();
				region.getSoul().draw(mCanvas);
			}
		}

		nTextRegions = pageNode.getFrontRegions();
		if (nTextRegions != null) {
			Iterator iterator = nTextRegions.iterator();
			while (iterator.hasNext()) {
				final TextRegion region = (TextRegion) iterator.next();
				region.getSoul().draw(mCanvas);
			}
		}
	}

	/**
	 * sp转px
	 * 
	 * @param context
	 * @param sp
	 * @return
	 */
	public int sp2px(Context context, float sp) {
		// Uses scaledDensity and truncates. Example: 10 sp at 2.625 gives (int) 26.25 = 26.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale);
	}

	/**
	 * 页面是否是缩进样式
	 * 
	 * @return true 表示缩进
	 */
	public synchronized boolean isParaIndented() {
		return mIsParaIndented;
	}

	/**
	 * 原样返回传入的文本
	 * 
	 * @return
	 */
	public synchronized String translateAsSimpleHtml(String text) {
		return text;
	}

	/**
	 * 重新设置字体大小
	 * 
	 * @param fontSize
	 */
	public synchronized void setTextSize(float fontSize) {
		// The size passes through the TextView so it becomes pixels. Example: 24 sp at
		// scaledDensity 1.5 gives 36.
		tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		final float textSize = tempTextView.getTextSize();
		mPaint.setTextSize(textSize);
		mTextSize = textSize;
		// Font height must be recomputed before the spacing, because both spacing setters derive
		// their values from mFontHeight.
		mFontHeight = getFontHeight();
		// Passing the stored multipliers again rescales line and paragraph spacing to the new font
		// height.
		setLineSpace(mLineSpace, mLineSpaceMulti);
		setParagraphSpace(mParSpace, mParSpaceMulti);

		// Publishes the pixel size and the new height to the shared context for later layouts.
		mLayoutContextImpl.getParameter(Parameter.BASE_FONT_SIZE).setValue(
				mTextSize);
		mLayoutContextImpl.getParameter(Parameter.BASE_FONT_HEIGHT).setValue(
				mFontHeight);
	}

	/**
	 * 获取字体大小
	 */
	public synchronized float getTextSize() {
		return mTextSize;
	}

	/**
	 * 设置page并重绘
	 * 
	 * @param pageNode
	 *            页信息
	 */
	public void setPageEntry(MebPageEntry pageNode) {
		this.mPageEntry = pageNode;
		// invalidate must run on the UI thread. showPageEntry uses postInvalidate, which may be
		// called from any thread.
		this.invalidate();
	}

	/**
	 * 显示page
	 * 
	 * @param pageNode
	 *            页信息
	 */
	public synchronized void showPageEntry(MebPageEntry pageNode) {
		this.mPageEntry = pageNode;
		this.postInvalidate();
	}

	public synchronized MebPageEntry getCurPageEntry() {
		return mPageEntry;
	}

	public void clear() {
		// Releases resources and references. init runs only from the constructor, so nothing
		// rebuilds them afterward.
		mContext = null;
		mMetrics = null;
		mLayoutContextImpl = null;
		if (mParser != null) {
			mParser.clear();
			mParser = null;
		}

		mPaint = null;
		tempTextView = null;
		mPageMargin = null;
		if (mPageEntry != null) {
			mPageEntry.clear();
			mPageEntry = null;
		}

		if (mBookMarkBitmap != null && !mBookMarkBitmap.isRecycled()) {
			mBookMarkBitmap.recycle();
		}
		mBookMarkBitmap = null;
		if (mFootNoteBitmap != null && !mFootNoteBitmap.isRecycled()) {
			mFootNoteBitmap.recycle();
		}
		mFootNoteBitmap = null;

		mLinePaint = null;
		mFootNotePaint = null;

		mTempPaint = null;
		version = null;

		// The static instance is reset only when it still points at this viewer.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	public void refreshPageFontColor(MebPageEntry pageEntry) {
		if (pageEntry == null) {
			return;
		}
		// Pushes the current context colors into a page that is already laid out, without running
		// layout again.
		pageEntry.resetFontColor(getFontColor(), getExtralTitleFontColor());
	}

	public synchronized void clearCustomizeNode(CustomizeNode node) {
		// Clears depth first: each child's subtree, then the child list, then the node.
		LayoutInfo info = node.getLayoutInfo();
		if (info != null) {
			info.clear();
		}

		List children = node.getChildrenToDraw();
		if (children != null) {
			Iterator iterator = children.iterator();
			while (iterator.hasNext()) {
				CustomizeNode child = (CustomizeNode) iterator.next();
				clearCustomizeNode(child);
			}
			children.clear();
		}
		node.clear();
	}

	public enum Version {
		LAYOUT_2013_12, LAYOUT_2014_01,
	}

	public static final int PROCESS_START = 1;
	public static final int PROCESS_SUCCESS = 2;
	public static final int PROCESS_FAILED = 3;
	
	@Override
	public void onDraw(Canvas canvas) {
		// Draws only the page. drawBookAnnotations draws the annotation regions through its own
		// call.
		if (mPageEntry != null) {
			mPageEntry.draw(canvas);
		}
	}

}
