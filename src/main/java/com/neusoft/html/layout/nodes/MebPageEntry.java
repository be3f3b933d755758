/*
 * Represents one laid-out page. It is the root block container that takes child blocks during
 * layout and records its span of document offsets. From its unit nodes it derives the page text,
 * sentence splits, hit-test rectangles and touch regions. Layout calls addBlock for each child,
 * then layoutStage1 to size the page, then layoutStage2 to fix its offset and length and to cache
 * its characters and views. Widget callbacks for media, image zoom and notes record the node in
 * progress and forward to an attached ClientInteractive. onTouchEvent turns motion events into
 * press, drag, tap and long-press handling with runnables posted to a Handler; clear() releases
 * every cache and sets most lists to null.
 */
package com.neusoft.html.layout.nodes;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.neusoft.fontprovider.CustomizeFont;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.context.BorderStyle;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.attributes.PageType;
import com.neusoft.html.elements.support.font.FontColor;
import com.neusoft.html.elements.support.graphic.RectFillObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.widget.CNAudio;
import com.neusoft.html.layout.nodes.widget.CNButton;
import com.neusoft.html.layout.nodes.widget.CNImage;
import com.neusoft.html.layout.nodes.widget.CNNoteButton;
import com.neusoft.html.layout.nodes.widget.CNVideo;
import com.neusoft.html.layout.nodes.widget.CNView;
import com.neusoft.html.layout.nodes.widget.interactive.ClientInteractive;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;
import com.neusoft.html.layout.nodes.widget.interactive.MediaData;
import com.neusoft.html.layout.nodes.widget.interactive.MediaQuality;
import com.neusoft.html.view.annotion.Annotation;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.neusoft.html.view.region.BookDigestRegionSoul;
import com.neusoft.html.view.region.FootNoteRegionSoul;
import com.neusoft.html.view.region.Rectangle;
import com.neusoft.html.view.region.Soul;
import com.neusoft.html.view.region.TextRegion;
import com.neusoft.reader.page.PageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 页面结构，继承Block,页面中承载了内容信息
 */
public class MebPageEntry extends BlockContainer implements
		EventCallback, PageModel
{
	/**
	 * Four alternatives end a sentence: a run of line breaks; a run of periods at the very end of
	 * the text; a run of listed sentence punctuation, optionally followed by closing brackets,
	 * quotes or whitespace and then line breaks; or periods followed by at least one of those
	 * closing characters or whitespace.
	 */
	protected static final String SENTENCE_BREAK = "([\r\n]+)|((\\.)+$)|([\uff0c\u3002\uff1b\uff1a\uff1f\uff01\u2026\uff5e\u2014,;:?!\uff0e]+[\uff09}\u3011\u300d\uff5e\u2019\u300b\u201d\\)\u3009\uff5d>\uff3d\" \t\f]*([\r\n]+)?)|(\\.+[\uff09}\u3011\u300d\uff5e\u2019\u300b\u201d\\)\u3009\uff5d>\uff3d\" \t\f]+([\r\n]+)?)";
	protected static final Pattern Sentence_PATTERN = Pattern.compile(SENTENCE_BREAK);// 以标点符号分句
	/**
	 * Shared by all instances and replaced on every rebuild in findSentence(); it is read only
	 * inside that method.
	 */
	protected static Matcher Sentence_MATCHER = null; // 与Sentence_PATTER对应的Matcher

	// 布局模式的信息
	protected Map mLayoutedInfos = null;
	protected int mStartInData = 0;
	protected int mFirstParaLength = 0;
	protected int mEndInData = 0;

	// 该页面的内容
	protected String mPageContent = "";
	
	// 该页面中字符的内容
	protected String mPageCharacterContent = "";

	// 保存页面中所有的插图
	protected List mImageList = null;

	// 判断是否布局到结尾
	protected boolean mIsPageLayoutOver = false;

	public float mTopY;

	public float mBottomY;

	// 该页面所在章节的id
	protected String mChapterId = null;

	// 该页面在document中的start位置
	protected int mDataStart = 0;
	
	// 该页面在章节中的偏移
	protected int mOffsetInChapter;
	
	// 该页面的中的文字
	protected List mCharacters = new ArrayList();
	protected List mSentences = new ArrayList();
	/**
	 * Text after the last break. It is null when the page ends on a break or holds at most one
	 * sentence.
	 */
	protected Sentence mInCompleteSentence = null;
	
	// 保存页面中额外的注释信息
	protected List mExtraAnnotions = new ArrayList();
	
	// 保存页面中额外的页面上层的区域信息
	protected List mFrontRegions = new ArrayList();
	
	// 保存页面中额外的页面最底层的区域信息
	protected List mBackgroundRegions = new ArrayList();
	
	// 判断页面中的额外注释信息是否已经加载
	protected boolean mHasFillExtraAnt = false;
	
	// 判断页面区域信息是否已经加载
	protected boolean mHasCreateExtraRegion = false;
	
	/**
	 * False only when the last split in findSentence() ended with trailing incomplete text and
	 * produced more than one sentence.
	 */
	protected boolean isCompleteSentencesEnd = true;
	
	private int mCharCount = 0;

	// 该Entry页面支持的client端的内部的交互
	protected ClientInteractive mClientInteractive;

	// 保存页面中出现的字体信息
	private Map mPaintMap = new HashMap();
	// 页面的类型
	private PageType mPageType = PageType.NORMAL;
	
	/**
	 * CNView unit nodes collected by getSequenceCharacters; onTouchEvent offers each event to them
	 * first. clear() sets it to null, after which addView ignores new views.
	 */
	private List mViewList = new ArrayList();
	
	public MebPageEntry(LayoutInfo layoutInfo, LayoutContext rc)
	{
		super(layoutInfo);
		// Both extra-content flags start false, so annotations and regions count as not yet
		// loaded.
		mLayoutContext = rc;
		mHasFillExtraAnt = false;
		mHasCreateExtraRegion = false;
	}
	
	public MebPageEntry(LayoutInfo layoutInfo, LayoutContext rc, int offset, int length)
	{
		super(layoutInfo);
		// The offset given here is later replaced by layoutStage1 and layoutStage2 from the
		// children actually laid out.
		mNodeOffset = offset;
		mNodeLength = length;
		mLayoutContext = rc;
		mHasFillExtraAnt = false;
		mHasCreateExtraRegion = false;
	}
	
	public void setChapterId(String chapterId)
	{
		mChapterId = chapterId;
	}

	@Override
	public List pickUpUnitNodes()
	{
		Iterator iter;
		// The list is built once and cached in mUnitNodes, even when empty. Image pages take their
		// direct children as units; other pages flatten each child's own unit nodes in child
		// order. clear() resets the cache to null so it can be rebuilt.
		if (mUnitNodes == null)
		{
			mUnitNodes = new ArrayList();

			if (mChildrenNodes != null && mChildrenNodes.size() > 0)
			{
				if (mPageType == PageType.IMGPAGE)
				{
					mUnitNodes.addAll(mChildrenNodes);
				}
				else
				{
					iter = mChildrenNodes.iterator();
					while (iter.hasNext())
					{
						LayoutableNode element = (LayoutableNode) iter.next();
						mUnitNodes.addAll(element.pickUpUnitNodes());
					}
				}
			}
		}

		return mUnitNodes;
	}

	public int getStartInData()
	{
		return mStartInData;
	}

	public int getEndInData()
	{
		return mEndInData;
	}

	public void setStartInData(int offset)
	{
		mStartInData = offset;
	}

	public void setEndInData(int offset)
	{
		mEndInData = offset;
	}

	/**
	 * 取得页面中字符的内容
	 * @return
	 */
	public String getPageCharacterContent()
	{
		// Rebuilt only when the cache is null or empty, so a page with no characters rebuilds on
		// every call. Each Character adds its getText() in sequence order.
		if (mPageCharacterContent == null || mPageCharacterContent.length() == 0)
		{
			StringBuilder stringBuffer = new StringBuilder();
			
			mCharacters = getSequenceCharacters();
			
			Iterator iter = mCharacters.iterator();
			while (iter.hasNext())
			{
				Character e = (Character) iter.next();
				stringBuffer.append(e.getText());
			}

			mPageCharacterContent = stringBuffer.toString();
			mCharCount = mPageCharacterContent.length();
		}
		
		return mPageCharacterContent;
	}
	
	/**
	 * 取得页面中sentence的内容
	 * @param fromIndex
	 * @param toIndex
	 * @return
	 */
	public String getCharacterContent(int fromIndex, int toIndex)
	{
		// Joins sentences fromIndex through toIndex - 1 of the cached split. An index out of range
		// ends the loop through the catch and returns what was joined so far; for example (1, 5)
		// on a three-sentence page yields sentences 1 and 2.
		StringBuffer stringBuffer = new StringBuffer("");
		try
		{
			mSentences = findSentence();
			
			for (int i = fromIndex; i < toIndex; i++)
			{
				Sentence e = (Sentence) mSentences.get(i);
				stringBuffer.append(e.content);
			}
		}
		catch (Exception e)
		{
			return stringBuffer.toString();
		}

		return stringBuffer.toString();
	}
	
	/**
	 * 取得不完整的句子
	 * @return
	 */
	public Sentence incompleteSentence()
	{
		// findSentence() splits only when the cached list is empty, so this returns the trailing
		// sentence recorded by the last split.
		this.findSentence();
		return mInCompleteSentence;
	}
	
	/**
	 * 获取朗读页面内容
	 * @param headMark
	 * @param withIncompleteSentence
	 * @return
	 */
	public String getVoicePageContent(String headMark, boolean withIncompleteSentence)
	{
		StringBuffer stringBuffer = new StringBuffer("");
		// The cached list itself gains or loses the trailing incomplete sentence here, so this
		// choice also changes what later findSentence() callers get.
		mSentences = findSentence(withIncompleteSentence);
		mCharacters = getSequenceCharacters();
		
		if (headMark != null && headMark.length() > 0)
		{
			stringBuffer.append(headMark);
		}
		
		this.incompleteSentence(); // 查找不完整的句子
		
		Iterator iter = mSentences.iterator();
		while (iter.hasNext())
		{
			Sentence e = (Sentence) iter.next();
			stringBuffer.append(e.content);
		}
		
		return stringBuffer.toString();
		
	}
	
	/**
	 * 
	 * 返回当前页面中的句子信息
	 * 
	 */
	public List findSentence()
	{
		// Splits only when the cache is empty. Example: "Hi\nBye" (length 6) matches the
		// line-break alternative at 2..3, giving a complete sentence (0, 2, 3, "Hi\n"); then from
		// = 3 < 6, so "Bye" becomes the incomplete sentence (3, 6, 6).
		if (mSentences == null || mSentences.size() <= 0)
		{
			mSentences = new ArrayList();
			mInCompleteSentence = null;
			isCompleteSentencesEnd = true;
			
			String pageContent = getPageCharacterContent();
			Sentence_MATCHER = Sentence_PATTERN.matcher(pageContent);
			int length = pageContent.length();
			
			int from = 0;
			int to = 0;
			while (Sentence_MATCHER.find())
			{
				int start = Sentence_MATCHER.start();
				to = Sentence_MATCHER.end();
				// Each sentence runs from the previous match end to this match end, so the
				// breaking punctuation stays with the sentence before it. The middle argument
				// records where the break itself begins.
				mSentences.add(new Sentence(from, start, to, true, pageContent.substring(from, to)));
				from = to;
			}
			
			if (from < length)
			{
				isCompleteSentencesEnd = false;
				// substring(to) equals substring(from) here, because from was last set to to.
				mInCompleteSentence = new Sentence(from, length, length, false, pageContent.substring(to));
				mSentences.add(mInCompleteSentence);
			}
			
			// 只有一句时视为完整
			if (mSentences.size() <= 1)
			{
				isCompleteSentencesEnd = true;
				mInCompleteSentence = null;
			}
		}
		
		return mSentences;
	}
	
	/**
	 * 
	 * 返回当前页面中的句子信息
	 * includeIncompleteSentence 标识是否要把不完整的句子加入到集合中
	 * 
	 */
	public List findSentence(boolean includeIncompleteSentence)
	{
		// Works on the cached list in place. Excluding removes the trailing sentence, and the next
		// findSentence() returns that shorter list unchanged because it is not empty. Including
		// adds the sentence back at the end.
		mSentences = findSentence();
		
		if (includeIncompleteSentence && !isCompleteSentencesEnd && mInCompleteSentence != null && !mSentences.contains(mInCompleteSentence))
		{
			mSentences.add(mInCompleteSentence); // 不完整句子加入最后
		}
		else if (!includeIncompleteSentence && !isCompleteSentencesEnd && mInCompleteSentence != null && mSentences.contains(mInCompleteSentence))
		{
			mSentences.remove(mInCompleteSentence); // 去掉不完整句子
		}
		
		return mSentences;
	}
	
	/**
	 * 将传入的文本分句
	 * @param pageContent
	 */
	public List findSentence(String pageContent)
	{
		// Splits the given text with a fresh matcher and touches no cached field. Unlike
		// findSentence(), a single trailing sentence is still marked incomplete here.
		Pattern MEMO_BREAK = Pattern.compile(SENTENCE_BREAK);// 以标点符号分句
		Matcher matcher = MEMO_BREAK.matcher(pageContent);

		int from = 0;
		int to = 0;
		int length = pageContent.length();
		List sentences = new ArrayList();
		
		while (matcher.find())
		{
			int start = matcher.start();
			to = matcher.end();
			sentences.add(new Sentence(from, start, to, true, pageContent.substring(from, to)));
			from = to;
		}

		if (from < length)
		{
			sentences.add(new Sentence(from, length, length, false, pageContent.substring(to)));
		}
		
		return sentences;
	}
	
	/**
	 * 寻找页面的不完整语句
	 * @return
	 */
	public Sentence getTrashSentence()
	{
		// Returns a clone of the incomplete sentence only after it has been taken out of the
		// cached list, as findSentence(false) does. While it is still in the list the result is
		// null.
		mInCompleteSentence = this.incompleteSentence();
		
		return mSentences != null && mInCompleteSentence != null && !mSentences.contains(mInCompleteSentence) ? mInCompleteSentence.clone() : null;
	}
	
	public String getTrashSentenceContent()
	{
		// Same condition as getTrashSentence, but returns the text without cloning.
		mInCompleteSentence = this.incompleteSentence();
		
		return mSentences != null && mInCompleteSentence != null && !mSentences.contains(mInCompleteSentence) ? mInCompleteSentence.content : null;
	}
	
	/**
	 * Widget nodes whose media or note action is in progress. They let later calls such as
	 * setAudioTime, recoverImage and resetMedia reach the right node.
	 */
	private CNAudio mProcessingAudio;
	private CNImage mProcessingImage;
	private CNVideo mProcessingVideo;
	private CNNoteButton mProcessingNote;
	
	@Override
	public void playAudio(CNAudio node, MediaData.MediaUrl url, int msec)
	{
		// Does nothing without an attached client. Otherwise the node becomes the current audio,
		// the page is repainted, and the client starts playback at msec.
		if (this.mClientInteractive != null)
		{
			if (mProcessingAudio != null)
			{
			}
			
			mProcessingAudio = node;
			this.mClientInteractive.invalidatePage(this); // 刷新当前页面
			this.mClientInteractive.playAudio(url, msec);
		}

	}

	@Override
	public void changeAudioQuality(CNAudio node, MediaData.MediaUrl url, MediaQuality[] audioQualities)
	{
		// Same steps as playAudio: record the node, repaint, then forward the quality change to
		// the client.
		if (this.mClientInteractive != null)
		{
			if (mProcessingAudio != null)
			{
			}
			
			mProcessingAudio = node;
			this.mClientInteractive.invalidatePage(this); // 刷新当前页面
			this.mClientInteractive.changeAudioQuality(url, audioQualities);
		}
	}

	@Override
	public void changeVideoQuality(CNVideo node, MediaData.MediaUrl url)
	{
		if (this.mClientInteractive != null)
		{
			if (mProcessingVideo != null)
			{
			}
			
			mProcessingVideo = node;
			this.mClientInteractive.invalidatePage(this); // 刷新当前页面
			this.mClientInteractive.changeVideoQuality(url);
		}
	}
	
	public void setAudioTime(String src, String time, int duration,
			boolean animation)
	{
		// Applies only to the audio node recorded by an earlier audio callback; with none
		// recorded, the call is ignored.
		if (mProcessingAudio != null)
		{
			mProcessingAudio.setAudioTime(src, time, duration, animation);

			if (mClientInteractive != null)
			{
				mClientInteractive.invalidatePage(this);
			}
		}

	}

	public void resetMedia()
	{
		// Restores each recorded media node: audio time is cleared and a zoomed image is made
		// visible again. The page repaints once, and only if at least one node was recorded. The
		// note node is left as it is.
		boolean isChanged = false;

		if (mProcessingAudio != null)
		{
			mProcessingAudio.setAudioTime(null, null, 0, false);
			mProcessingAudio = null;
			isChanged = true;
		}

		if (mProcessingImage != null)
		{
			mProcessingImage.setVisibility(CNView.VISIBLE);
			mProcessingImage = null;
			isChanged = true;
		}

		if (mProcessingVideo != null)
		{
			mProcessingVideo = null;
			isChanged = true;
		}

		if (isChanged && mClientInteractive != null)
		{
			mClientInteractive.invalidatePage(this);
		}
	}

	public void setAudioQuality(MediaQuality mediaQuality)
	{
		if (mProcessingAudio != null)
		{
			mProcessingAudio.setAudioQuality(mediaQuality);

			if (mClientInteractive != null)
			{
				mClientInteractive.invalidatePage(this);
			}
		}
	}

	@Override
	public void playVideo(CNVideo node, final MediaData.MediaUrl url, int position)
	{
		if (this.mClientInteractive != null)
		{
			if (mProcessingVideo != null)
			{
			}
			// Unlike the audio callbacks, no repaint is requested before playback is handed to the
			// client.
			mProcessingVideo = node;
			this.mClientInteractive.playVideo(url, position);
		}
	}

	@Override
	public void onAudioProgressChanged(CNAudio node, String time, int progress,
			boolean complete, int playtimeExpressed)
	{
		if (this.mClientInteractive != null)
		{
			if (mProcessingAudio != null)
			{
			}
			mProcessingAudio = node;
			this.mClientInteractive.invalidatePage(this); // 刷新当前页面
			this.mClientInteractive.onAudioProgressChanged(time, progress, complete, playtimeExpressed);
		}		
	}

	@Override
	public void invalidate(Rectangle rect)
	{
		// Only logs when a client is attached; the rectangle is not forwarded and nothing is
		// repainted.
		if (mClientInteractive != null)
		{
			Log.i("", "page invalidate(Rectangle rect)");
		}
	}

	public void recoverImage()
	{
		// Undoes showZoomedImage: the hidden image is shown again and forgotten.
		if (mProcessingImage != null)
		{
			mProcessingImage.setVisibility(CNView.VISIBLE);
			mProcessingImage = null;
			if (this.mClientInteractive != null)
			{
				mClientInteractive.invalidatePage(this); // 刷新当前页面
			}
		}

	}

	@Override
	public void showZoomedImage(CNImage node, String pageNodeID, Rectangle rect)
	{
		if (this.mClientInteractive != null)
		{
			// Switching to another image first shows the one hidden before, so at most one image
			// is hidden at a time.
			if (mProcessingImage != null && mProcessingImage != node)
			{
				mProcessingImage.setVisibility(CNView.VISIBLE);
			}
			mProcessingImage = node;
			// Hidden while its zoomed copy is shown; recoverImage or resetMedia makes it visible
			// again.
			mProcessingImage.setVisibility(CNView.INVISIBLE);
			this.mClientInteractive.invalidatePage(this); // 刷新当前页面
			this.mClientInteractive.showZoomedImage(pageNodeID, rect);
		}
	}

	@Override
	public void showNote(CNNoteButton node, String pageNodeID, Rectangle rect)
	{
		if (this.mClientInteractive != null)
		{
			if (mProcessingNote != null)
			{
			}
			// The note is only recorded; no repaint is requested.
			mProcessingNote = node;			
			this.mClientInteractive.showNote(pageNodeID, rect);
		}

	}

	@Override
	public void showBookNote(CNButton button, String noteKey, Rectangle rect)
	{
	}

	@Override
	public boolean setLayoutInformation(MebPageEntry page,
			LayoutInfo parentInfo, LayoutContext rc)
	{
		// The page takes no layout information from a parent and reports success whatever the
		// arguments.
		return true;
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry page,
			LayoutInfo parentInfo, LayoutContext lc, LayoutableNode node,
			LayoutInfo childInfo)
	{
	}

	@Override
	public void setChildLayoutInformation(MebPageEntry page,
			LayoutInfo parentInfo, LayoutContext lc, LayoutableNode prevNode,
			LayoutInfo prevInfo, boolean wholeWidth)
	{
	}

	public boolean isFirstChild(LayoutableNode childNode)
	{
		// In backward order children are inserted at the front, so no child is reported as first.
		return mIsForwardOrder ? super.isFirstChild(childNode) : false;
	}

	@Override
	public boolean isBlockLayoutNode()
	{
		return false;
	}

	@Override
	public void addBlock(BlockContainer node, LayoutInfo childInfo, int childOffset)
	{
		// Width given to a child that is pushed past the right edge, so its width never becomes
		// zero or negative.
		final float MIN_VALUE = (float) 0.01;
		if (mIsForwardOrder)
		{
			// Forward order stacks the child below the content laid out so far: y is taken from
			// the page's current content height.
			mExtraBlockContainer = null;
			// A first child starting after the page's own offset continues a block begun earlier,
			// so the page drops its top border and top margin. For example, a page at offset 100
			// whose first child is at 140.
			if (mChildrenNodes.size() == 0 && childOffset > mNodeOffset)
			{
				if (mBorder != null)
				{
					mLayoutInfo.setBorderTop(0);
					mBorder.getTopBorder().setStyle(BorderStyle.NONE);
				}

				if (mMargin != null)
				{
					mLayoutInfo.setMarginTop(0);
					mMargin.top = 0;
				}
			}

			// x is the page's left edge plus margin and border. Example: posX 0, margin left 10
			// and border left 2 give x = 12; layout width 100 with margins 10 + 10 and borders 2 +
			// 2 gives width 76.
			float x = mLayoutInfo.getPosX() + mLayoutInfo.getMarginLeft();
			x += mLayoutInfo.getBorderLeft();
			float y = mLayoutInfo.getPosY() + mLayoutInfo.getContentHeight()
					+ mLayoutInfo.getMarginTop();
			y += mLayoutInfo.getBorderTop();

			float layoutWidth = mLayoutInfo.getLayoutWidth()
					- mLayoutInfo.getMarginLeft() - mLayoutInfo.getMarginRight();
			layoutWidth -= mLayoutInfo.getBorderLeft() + mLayoutInfo.getBorderRight();

			float mX = mLayoutInfo.getPosX() + mLayoutInfo.getLayoutWidth();
			float width = MIN_VALUE;
			// If the start lies past the right edge (posX + layoutWidth), the child is pinned just
			// inside it with the minimal width. A negative available width also keeps the minimal
			// width.
			if (x > mX)
			{
				x = mX - MIN_VALUE;
			}
			else if (!(layoutWidth < 0))
			{
				width = layoutWidth;
			}

			childInfo.setPosX(x);
			childInfo.setPosY(y);
			mChildrenNodes.add(node);

			childInfo.setLayoutWidth(width);
		}
		else
		{
			// Backward order inserts the child at the front, at the top of the content area, with
			// the full inner width and no clamping.
			float x = mLayoutInfo.getPosX() + mLayoutInfo.getMarginLeft()
					+ mLayoutInfo.getBorderLeft();
			float y = mLayoutInfo.getPosY() + mLayoutInfo.getMarginTop()
					+ mLayoutInfo.getBorderTop();

			childInfo.setPosX(x);
			childInfo.setPosY(y);

			mChildrenNodes.add(0, node);

			float layoutWidth = mLayoutInfo.getLayoutWidth()
					- mLayoutInfo.getMarginLeft() - mLayoutInfo.getMarginRight();
			layoutWidth -= mLayoutInfo.getBorderLeft() + mLayoutInfo.getBorderRight();
			childInfo.setLayoutWidth(layoutWidth);
		}
	}

	@Override
	public void layoutStage1(MebPageEntry page, LayoutInfo parentInfo,
			LayoutStage layoutStage, LayoutContext rc)
	{
		if (parentInfo != null && mChildrenNodes != null)
		{
			int childrenSize = mChildrenNodes.size();
			// Page height is the sum of each child's content height plus its vertical margins and
			// borders. For example, two children of 300, each with margins of 10 top and bottom,
			// give 640.
			float pageHeight = 0;
			LayoutableNode node;
			LayoutInfo info;

			if (childrenSize > 0)
			{
				for (int i = 0; i < childrenSize; i++)
				{
					node = (LayoutableNode) mChildrenNodes.get(i);
					info = node.getLayoutInfo();
					if (info != null)
					{
						pageHeight += info.getContentHeight()
								+ info.getMarginBottom() + info.getMarginTop()
								+ info.getBorderTop() + info.getBorderBottom();
					}
					else
					{
						// Children without layout info are dropped. The size and index step back
						// so the next child, now at this index, is not skipped.
						childrenSize--;
						i--;
						mChildrenNodes.remove(node);
					}
				}

				if (childrenSize > 0)
				{
					// Content width is the layout width less horizontal margins and borders. The
					// page offset comes from its first remaining child.
					parentInfo.setContentWidth(parentInfo.getLayoutWidth()
							- parentInfo.getMarginLeft()
							- parentInfo.getMarginRight()
							- parentInfo.getBorderLeft()
							- parentInfo.getBorderRight());
					parentInfo.setContentHeight(pageHeight);
					node = (LayoutableNode) mChildrenNodes.get(0);
					info = node.getLayoutInfo();

					int offset = node.getOffset();
					setOffset(offset);
					parentInfo.setLayoutStage(layoutStage);
					return;
				}
			}
		}
		// Reached when there is no parent info, no children, or no child with layout info; clear()
		// then releases all page data.
		this.clear();
	}

	@Override
	public void layoutStage2(MebPageEntry page, LayoutInfo parentInfo,
			LayoutContext rc)
	{
		super.layoutStage2(page, parentInfo, rc);

		// Offset and length come from the first and last unit nodes. A first node at 120 and a
		// last node at 300 with length 1 give offset 120 and length 181.
		List nodes = this.pickUpUnitNodes();
		if (nodes != null && nodes.size() > 0)
		{
			int offset = ((LayoutableNode) nodes.get(0)).getOffset();
			this.setOffset(offset);

			LayoutableNode lastNode = (LayoutableNode) nodes.get(nodes.size() - 1);
			offset = lastNode.getOffset();
			this.setContentLength(lastNode.getContentLength() + offset
					- getOffset());
		}
		
		if (mPageType != null && mPageType == PageType.IMGPAGE) // 图片页面背景应该是黑色
		{
			float lw = parentInfo.getLayoutWidth();
			float lh = parentInfo.getLayoutHeight();
			// A black rectangle covering the whole layout area is drawn behind an image page.
			parentInfo.addGraphicsObject(new RectFillObject(0, 0, lw, lh, Color.BLACK));
		}
		
		// Fills the character cache and registers CNView units for touch dispatch.
		getSequenceCharacters(); // 取得章节中的文字
	}

	public void setIsPageLayoutOver(boolean layoutOver)
	{
		mIsPageLayoutOver = layoutOver;
	}

	public boolean isPageLayoutOver()
	{
		return mIsPageLayoutOver;
	}

	public void setClientInteractive(ClientInteractive ci)
	{
		mClientInteractive = ci;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Views registered by getSequenceCharacters get the event first. The first view that
		// consumes it ends handling; the page's own gesture logic runs only otherwise.
		if (mViewList != null)
		{
			Iterator it = mViewList.iterator();
			while (it.hasNext())
			{
				CNView view = (CNView) it.next();
				if (view.onTouchEvent(event))
				{
					return true;
				}
			}
		}
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		boolean handled = false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// 手指触屏
				mTouchRegion = null;
				// A pending short click means a second tap arrived within the double-tap timeout.
				// It is cancelled and a double tap is flagged instead of starting a new press.
				if (myPendingShortClickRunnable != null)
				{
					removeCallbacks(myPendingShortClickRunnable);
					myPendingShortClickRunnable = null;
					myPendingDoubleTap = true;
				}
				else
				{
					// Otherwise a long-click check is scheduled and the press is marked pending.
					// postLongClickRunnable clears myPendingPress first, so this order matters.
					postLongClickRunnable();
					myPendingPress = true;
				}
				
				// The supported region under the finger is kept for the tap or long-press
				// handlers.
				mTouchRegion = findSupportedRegion(x, y);
				
				myScreenIsTouched = true;
				myPressedX = x;
				myPressedY = y;
				break;
				
			case MotionEvent.ACTION_MOVE:
				// 拖动
				if (!myScreenIsTouched)
				{
					mTouchRegion = null;
					break;
				}
				// Movement within the system touch slop on both axes still counts as pressing.
				final int SLOP = ViewConfiguration.get(HtmlViewer.getInstance().getApplication()).getScaledTouchSlop();
				final boolean isAMiniMove = Math.abs(myPressedX - x) <= SLOP && Math.abs(myPressedY - y) <= SLOP;
				if (!isAMiniMove)
				{
					myPendingDoubleTap = false;
				}
				if (myLongClickPerformed)
				{
					onFingerMoveAfterLongPress(x, y);
				}
				else
				{
					// The first move beyond the slop turns a pending press into a drag. Scheduled
					// clicks are cancelled, and onFingerPress fires at the original point before
					// onFingerMove.
					if (myPendingPress)
					{
						if (!isAMiniMove)
						{
							if (myPendingShortClickRunnable != null)
							{
								removeCallbacks(myPendingShortClickRunnable);
								myPendingShortClickRunnable = null;
							}
							if (myPendingLongClickRunnable != null)
							{
								removeCallbacks(myPendingLongClickRunnable);
							}
							onFingerPress(myPressedX, myPressedY);
							myPendingPress = false;
						}
					}
					if (!myPendingPress)
					{
						onFingerMove(x, y);
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				// 手指离开
				if (!myScreenIsTouched)
				{
					mTouchRegion = null;
					break;
				}
				
				if (myPendingDoubleTap)
				{
					onFingerDoubleTap(x, y);
				}
				if (myLongClickPerformed)
				{
					onFingerReleaseAfterLongPress(x, y);
				}
				else
				{
					if (myPendingLongClickRunnable != null)
					{
						removeCallbacks(myPendingLongClickRunnable);
						myPendingLongClickRunnable = null;
					}
					// A press that never became a drag is a tap. With double-tap support it would
					// be deferred by the double-tap timeout so a second tap could cancel it;
					// isDoubleTapSupported returns false here, so the tap is handled at once and
					// its result returned.
					if (myPendingPress)
					{
						if (isDoubleTapSupported())
						{
							if (myPendingShortClickRunnable == null)
							{
								myPendingShortClickRunnable = new ShortClickRunnable();
							}
							postDelayed(myPendingShortClickRunnable, ViewConfiguration.getDoubleTapTimeout());
						}
						else
						{
							handled = onFingerSingleTap(x, y);
						}
					}
					else
					{
						onFingerRelease(x, y);
					}
				}
				// Per-gesture flags are reset on every up, so the next down starts fresh.
				myPendingDoubleTap = false;
				myPendingPress = false;
				myScreenIsTouched = false;
				break;
				
			default:
				// Cancel and all other actions end the gesture without firing any hook.
				myScreenIsTouched = false;
				mTouchRegion = null;
				break;
		}
		// Only an immediate single tap can report true; downs, moves and deferred taps return
		// false.
		return handled;
	}
	
	private void postDelayed(Runnable action, long delay)
	{
		// A Handler is created if missing; posted actions run on that handler's looper.
		if (mHandler == null)
		{
			mHandler = new Handler();
		}
		mHandler.postDelayed(action, delay);
	}
	
	private void postLongClickRunnable()
	{
		myLongClickPerformed = false;
		myPendingPress = false;
		if (myPendingLongClickRunnable == null)
		{
			myPendingLongClickRunnable = new LongClickRunnable();
		}
		// Long clicks are checked after twice the system long-press timeout.
		postDelayed(myPendingLongClickRunnable, ViewConfiguration.getLongPressTimeout() * 2);
	}
	
	private void removeCallbacks(Runnable action)
	{
		if (mHandler != null)
		{
			Handler myHandler = mHandler;
			myHandler.removeCallbacks(action);
		}
	}
	
	boolean onFingerSingleTap(int x, int y)
	{
		// Only a footnote region under the press acts on a single tap. The client shows its book
		// note anchored at the region's first rectangle, and the region is cleared so it is used
		// once.
		if (mTouchRegion != null && mTouchRegion != null && mTouchRegion.getSoul() != null &&
				mTouchRegion.getSoul() instanceof FootNoteRegionSoul && mClientInteractive != null)
		{
			FootNoteRegionSoul fnrs = (FootNoteRegionSoul) mTouchRegion.getSoul();
			if (fnrs != null)
			{
				Rectangle[] rects = mTouchRegion.getRects();
				mTouchRegion = null;
				return mClientInteractive.showBookNote(fnrs.getBookNoteAnnotation(), rects[0]);
			}
		}
		
		return false;
	}
	
	/**
	 * 取得页面通用的文字信息
	 * @return
	 */
	public List getSequenceCharacters()
	{
		// Rebuilds when empty: Character units are collected in unit order, CNView units are
		// handed to addView, and other units are skipped.
		if (mCharacters == null || mCharacters.size() <= 0)
		{
			mCharacters = new ArrayList();
			mUnitNodes = this.pickUpUnitNodes();
			Iterator iter = mUnitNodes.iterator();

			while (iter.hasNext())
			{
				LayoutableNode element = (LayoutableNode) iter.next();
				if (element instanceof Character)
				{
					mCharacters.add((Character)element);
				}
				else if (element instanceof CNView)
				{
					addView((CNView) element);
				}
			}
		}
		
		return mCharacters;
	}
	
	public void addBackgroundRegion(TextRegion region)
	{
		if (mBackgroundRegions == null)
		{
			mBackgroundRegions = new ArrayList();
		}
		
		mBackgroundRegions.add(region);
	}
	
	public List getBackgroundRegions()
	{
		return mBackgroundRegions;
	}

    /**
     * Gesture hooks called by onTouchEvent; they do nothing here.
     */
    void onFingerDoubleTap(int x, int y) {
    }

    void onFingerPress(int x, int y) {
    }

    void onFingerRelease(int x, int y) {
    }

    void onFingerMove(int x, int y) {
    }

    void onFingerMoveAfterLongPress(int x, int y) {
    }

    void onFingerReleaseAfterLongPress(int x, int y) {
    }
	/**
	 * 是否支持双击
	 * 
	 * @return always false
	 */
	boolean isDoubleTapSupported()
	{
		return false;
	}

	public boolean onLongPress(MotionEvent event)
	{
		// Both book-digest and footnote regions open their annotation through operateBookNote at
		// the region's first rectangle. The touch region is cleared in either case.
		if(mTouchRegion != null && mTouchRegion != null && mTouchRegion.getSoul() != null && mClientInteractive != null)
		{
			Soul soul = mTouchRegion.getSoul();
			Rectangle[] rects = mTouchRegion.getRects();
			
			if (soul instanceof BookDigestRegionSoul)
			{
				mTouchRegion = null;
				return mClientInteractive.operateBookNote(((BookDigestRegionSoul)soul).getBookNoteAnnotation(), rects[0]);
			}
			else if(mTouchRegion.getSoul() instanceof FootNoteRegionSoul && mClientInteractive != null)
			{
				mTouchRegion = null;
				return mClientInteractive.operateBookNote(((FootNoteRegionSoul) soul).getBookNoteAnnotation(), rects[0]);
			}
		}
		
		return false;
	}
	
	public boolean performLongClick()
	{
		// Always false here, so LongClickRunnable never marks a long click as performed. The
		// after-long-press move and release hooks are therefore not reached from onTouchEvent.
		return false;
	}
	
	public void addView(CNView view)
	{
		if (mViewList != null)
		{
			mViewList.add(view);
		}
	}

	private class ShortClickRunnable implements Runnable
	{
		public void run()
		{
			// Runs after the double-tap timeout if no second tap cancelled it, and fires the
			// single tap at the pressed point.
			onFingerSingleTap(myPressedX, myPressedY);
			myPendingPress = false;
			myPendingShortClickRunnable = null;
		}
	}
	
	private class LongClickRunnable implements Runnable
	{
		public void run()
		{
			if (performLongClick())
			{
				myLongClickPerformed = true;
			}
		}
	}
	/**
	 * Gesture state shared between onTouchEvent and the runnables posted to the handler.
	 */
	private volatile boolean myLongClickPerformed;
	
	private volatile LongClickRunnable myPendingLongClickRunnable;

	private volatile ShortClickRunnable myPendingShortClickRunnable;

	private volatile boolean myPendingPress;

	private volatile boolean myPendingDoubleTap;

	/**
	 * Point where the current press began; used for slop checks and deferred taps.
	 */
	private int myPressedX;

	private int myPressedY;

	private boolean myScreenIsTouched;

	/**
	 * Changes only paints whose colour is already newColor or oldColor, setting each back to that
	 * same colour so that the value it now holds is applied.
	 */
	public void resetFontColor(FontColor newColor, FontColor oldColor)
	{
		if (mPaintMap != null)
		{
			Iterator iter = mPaintMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				CustomizeFont paint = (CustomizeFont) entry.getValue();
				// Colours are compared by reference, so only the same FontColor instances match.
				if (paint.getColorAttribute() == newColor)
				{
					paint.setColorAttribute(newColor);
				}
				else if (paint.getColorAttribute() == oldColor)
				{
					paint.setColorAttribute(oldColor);
				}
			}
		}
	}

	@Override
	public void clear()
	{
		// Afterwards pickUpUnitNodes yields an empty list, addView and setPaint are ignored, and
		// getPaint returns null.
		if (mViewList != null)
		{
			mViewList.clear();
			mViewList = null;
		}
		
		if (mUnitNodes != null)
		{
			mUnitNodes.clear();
			mUnitNodes = null;
		}
		
		if (mLayoutedInfos != null)
		{
			Iterator iter = mLayoutedInfos.entrySet().iterator();
			
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				LayoutInfo info = (LayoutInfo) entry.getValue();
				// Each per-node layout info is cleared before the map is dropped.
				info.clear();
			}
			
			mLayoutedInfos.clear();
			mLayoutedInfos = null;
		}
		
		if (mChildrenNodes != null)
		{
			mChildrenNodes.clear();
			mChildrenNodes = null;
		}
		
		if (mImageList != null)
		{
			mImageList.clear();
			mImageList = null;
		}
		
		mPageContent = null;

		if (mExtraAnnotions != null)
		{
			mExtraAnnotions.clear();
			mExtraAnnotions = null;
		}
		
		if (mSentences != null)
		{
			mSentences.clear();
			mSentences = null;
		}
		
		if (mCharacters != null)
		{
			mCharacters.clear();
			mCharacters = null;
		}
		
		mInCompleteSentence = null;
		
		if (mPaintMap != null)
		{
			mPaintMap.clear();
			mPaintMap = null;
		}
		mDocumentRsp = null;
		
		super.clear();
	}

	public LayoutInfo getLayoutInfo(LayoutableNode key)
	{
		// Layout info is created on first request, keyed by the node and linked back to this page,
		// so repeated calls for one node return the same object.
		if (mLayoutedInfos == null)
		{
			mLayoutedInfos = new HashMap();
		}
		LayoutInfo value = (LayoutInfo) mLayoutedInfos.get(key);
		if (value == null)
		{
			value = new LayoutInfoImpl(key);
			mLayoutedInfos.put(key, value);

			value.setPageEntry(this);
		}
		return value;
	}

	public Map getLayoutInfos()
	{
		if (mLayoutedInfos == null)
		{
			mLayoutedInfos = new HashMap();
		}
		return mLayoutedInfos;
	}

	public int getOffsetInChapter()
	{
		return mOffsetInChapter;
	}

	public void setOffsetInChapter(int start)
	{
		mOffsetInChapter = start;
	}

	public boolean existParagraph()
	{
		// True when the page has no children, whether the list is null or empty.
		return mChildrenNodes == null || mChildrenNodes.size() <= 0;
	}

	public void addChild(LayoutableNode childNode)
	{
		if (mChildrenNodes == null)
		{
			mChildrenNodes = new ArrayList();
		}

		mChildrenNodes.add(childNode);
	}

	public void clearChildren()
	{
		if (mChildrenNodes != null)
		{
			mChildrenNodes.clear();
		}
	}
	
	public void addImage(String pageNodeID)
	{
		if (mImageList == null)
		{
			mImageList = new ArrayList();
		}

		mImageList.add(pageNodeID);
	}
	
	public boolean hasImage(String src)
	{
		// Matches by substring: a stored id such as p1/a.png matches src a.png.
		if (mImageList != null)
		{
			Iterator iter = mImageList.iterator();
			while (iter.hasNext())
			{
				String e = (String) iter.next();
				if (e.contains(src))
				{
					return true;
				}
			}
		}
		
		return false;
	}

	public TextRegion findRegion(int x, int y, TextRegion.Filter filter)
	{
		// MAX_DISTANCE is passed to the region hit test as the tolerance.
		return findRegion(x, y, MAX_DISTANCE, filter);
	}

	public static final int MAX_DISTANCE = 10;

	public void addExtraAnnotion(Annotation ann)
	{
		if (mExtraAnnotions == null)
		{
			mExtraAnnotions = new ArrayList();
		}
		
		// Annotations already present, judged by equals, are not added twice.
		if (!mExtraAnnotions.contains(ann))
		{
			mExtraAnnotions.add(ann);

		}
	}
	
	public void clearExtraAnnotations()
	{
		// Drops the annotations and both region lists, and resets both loaded flags, so
		// hasFillExtraAnt and hasCreateExtraRegion report false afterwards.
		if (mExtraAnnotions != null)
		{
			mExtraAnnotions.clear();
		}
		
		if (mFrontRegions != null)
		{
			mFrontRegions.clear();
			mFrontRegions = null;
		}
		
		if (mBackgroundRegions != null)
		{
			mBackgroundRegions.clear();
			mBackgroundRegions = null;
		}
		
		mExtraAnnotions = null;
		mHasFillExtraAnt = false;
		mHasCreateExtraRegion = false;
	}
	
	public List getExtraAnnotations()
	{
		return mExtraAnnotions;
	}
	
	public String getChapterId()
	{
		return mChapterId;
	}
	
	public int getCharacterCount()
	{
		return mCharCount;
	}
	
	public boolean hasFillExtraAnt()
	{
		return mHasFillExtraAnt;
	}
	
	public void setHasFillExtraAnt(boolean filled)
	{
		mHasFillExtraAnt = filled;
	}

	public boolean hasCreateExtraRegion()
	{
		return mHasCreateExtraRegion;
	}

	public void setHasCreateExtraRegion(boolean created)
	{
		mHasCreateExtraRegion = created;
	}

	public HtmlDocumentRsp getHtmlDocumentRsp()
	{
		return mDocumentRsp;
	}

	private HtmlDocumentRsp mDocumentRsp;

	/**
	 * 查找与指定范围相交的书签注释
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	public BookNoteAnnotation[] findIntersectBookNote(int startIndex, int endIndex)
	{
		BookNoteAnnotation[] annotions = null;
		int count = 0;
		
		if (mExtraAnnotions != null)
		{
			annotions = new BookNoteAnnotation[mExtraAnnotions.size()];
			
			Iterator iter = mExtraAnnotions.iterator();
			while (iter.hasNext())
			{
				Annotation e = (Annotation) iter.next();
				if (e instanceof BookNoteAnnotation)
				{
					int fromIndex = e.fromIndex();
					// Half-open overlap test: the range 5..10 meets a note spanning 8..12 but not
					// one spanning 10..12.
					if (startIndex < e.toIndex() && endIndex > fromIndex)
					{
						annotions[count++] = (BookNoteAnnotation) e;
					}
				}
			}			
		}
		
		// Returns null when nothing intersects; otherwise returns an array trimmed to the matches.
		if (count > 0)
		{
			BookNoteAnnotation[] result = new BookNoteAnnotation[count];
			
			if (annotions != null)
			{
				System.arraycopy(annotions, 0, result, 0, result.length);
				annotions = result;
			}
		}
		else
		{
			annotions = null;
		}
		
		return annotions;
	}
	
	/**
	 * 取得指定范围内节点的最大矩形区域
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	public Rectangle[] findMaxRectangle(int startIndex, int endIndex)
	{
		Rectangle[] rects = null;
		int elseCount = 0;
		LayoutInfo layoutInfo;
		
		List nodes = pickUpUnitNodes();
		int initStartIndex = this.getOffset();
		int initEndIndex = this.getContentLength() + initStartIndex;
		// Returns null for an empty request or one that misses the page's [offset, offset +
		// length) span.
		if (!(startIndex < endIndex && endIndex > initStartIndex && startIndex < initEndIndex && nodes != null))
		{
			return rects;
		}
		
		// The range is clamped to the page's span. With offset 100 and length 50, a request for
		// 90..120 becomes 100..120, and the buffer holds 20 entries.
		startIndex = startIndex < initStartIndex ? initStartIndex : startIndex;
		endIndex = endIndex > initEndIndex ? initEndIndex : endIndex;
		
		// The size is based on offsets, so it must hold every node in range. That holds when each
		// node covers at least one offset.
		Rectangle[] temp = new Rectangle[endIndex - startIndex];
		Rectangle perRect = temp[0];
		perRect = null;
		Iterator it = nodes.iterator();
		
		LayoutableNode lastParent = null;
		boolean isWithinRange = false;
		
		while (it.hasNext())
		{
			LayoutableNode node = (LayoutableNode) it.next();
			int contentOffset = node.getOffset();
			
			// Nodes are taken in unit order. Those before the range are skipped, and the first
			// node at or past its end stops the scan, so offsets must rise through the list.
			if (contentOffset < startIndex)
			{
				continue;
			}
			if (contentOffset >= endIndex)
			{
				break;
			}
			isWithinRange = true;
			
			layoutInfo = node.getLayoutInfo();
			Rectangle rect = new Rectangle();
			temp[elseCount++] = rect;
			
			Rectangle absNodeRect = layoutInfo.getMaxRectangle();
			// A copy is stored, so adjusting it leaves the node's own rectangle unchanged.
			rect.set(absNodeRect.left, absNodeRect.top, absNodeRect.right, absNodeRect.bottom);
			
			LayoutableNode parent = node.getParentLayoutNode();
			// 同一父节点中的前一个区域延伸到当前节点的左边
			if (perRect != null && lastParent == parent)
			{
				// Example: a previous rectangle spanning 10..20 and this node's left edge at 22
				// give the previous rectangle a right edge of 22, closing the gap between
				// neighbours in one parent.
				perRect.set(perRect.left, perRect.top, absNodeRect.left, perRect.bottom);
			}
			lastParent = parent;
			perRect = rect;
		}
		
		if (isWithinRange)
		{
			// The result is trimmed to the rectangles actually filled; if no node was in range,
			// the result is null.
			if (elseCount < temp.length)
			{
				rects = new Rectangle[elseCount];
				
				System.arraycopy(temp, 0, rects, 0, elseCount); 
				temp = rects;
			}
			
			rects = temp;
		}
		
		return rects;
	}
	
	/**
	 * 取得指定范围内文字的最大矩形区域
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	public Rectangle[] findMaxCharacterRectangle(int startIndex, int endIndex)
	{
		Rectangle[] rects = null;
		int elseCount = 0;
		LayoutInfo layoutInfo;
		
		// Same steps as findMaxRectangle, but only Character nodes are scanned, so images and
		// widgets add no rectangles.
		List nodes = getSequenceCharacters();
		int initStartIndex = this.getOffset();
		int initEndIndex = this.getContentLength() + initStartIndex;
		if (!(startIndex < endIndex && endIndex > initStartIndex && startIndex < initEndIndex && nodes != null))
		{
			return rects;
		}
		
		startIndex = startIndex < initStartIndex ? initStartIndex : startIndex;
		endIndex = endIndex > initEndIndex ? initEndIndex : endIndex;
		
		Rectangle[] temp = new Rectangle[endIndex - startIndex];
		Rectangle perRect = temp[0];
		perRect = null;
		Iterator it = nodes.iterator();
		
		LayoutableNode lastParent = null;
		boolean isWithinRange = false;
		
		while (it.hasNext())
		{
			LayoutableNode node = (LayoutableNode) it.next();
			int contentOffset = node.getOffset();
			
			if (contentOffset < startIndex)
			{
				continue;
			}
			if (contentOffset >= endIndex)
			{
				break;
			}
			isWithinRange = true;
			
			layoutInfo = node.getLayoutInfo();
			Rectangle rect = new Rectangle();
			temp[elseCount++] = rect;
			
			Rectangle absNodeRect = layoutInfo.getMaxRectangle();
			rect.set(absNodeRect.left, absNodeRect.top, absNodeRect.right, absNodeRect.bottom);
			
			LayoutableNode parent = node.getParentLayoutNode();
			// 同一父节点中的前一个区域延伸到当前节点的左边
			if (perRect != null && lastParent == parent)
			{
				perRect.set(perRect.left, perRect.top, absNodeRect.left, perRect.bottom);
			}
			lastParent = parent;
			perRect = rect;
		}
		
		if (isWithinRange)
		{
			if (elseCount < temp.length)
			{
				rects = new Rectangle[elseCount];
				
				System.arraycopy(temp, 0, rects, 0, elseCount); 
				temp = rects;
			}
			
			rects = temp;
		}
		
		return rects;
	}
	
	public String getTextInPage(int startIndex, int endIndex)
	{
		StringBuilder text = new StringBuilder("");
		
		// Reads the cached unit nodes directly, so the result is an empty string until
		// pickUpUnitNodes has run. Units whose offset lies in startIndex..endIndex-1 add their
		// getFakeCharactor text.
		if (mUnitNodes != null)
		{
			Iterator it = mUnitNodes.iterator();
			while (it.hasNext())
			{
				LayoutableNode node = (LayoutableNode) it.next();
				
				LayoutInfo layoutInfo = node.getLayoutInfo();
				int initStartIndex = node.getOffset();
				if (layoutInfo != null && initStartIndex >= startIndex && initStartIndex < endIndex)
				{
					text.append(layoutInfo.getFakeCharactor());
				}
			}
		}
		
		// One fixed marker character is removed from the joined text.
		return text.toString().replaceAll("\ue004", "");
	}

	public int transformOffset(int offset, boolean isStringIndex)
	{
		// Without a document response, the offset is returned unchanged.
		if (mDocumentRsp != null)
		{
			return this.mDocumentRsp.transformOffset(offset, isStringIndex);
		}
		return offset;
	}

	 public TextRegion findSupportedRegion(int x, int y) {
         return findRegion(x, y, MAX_DISTANCE, TextRegion.SupportedRegionFilter);
     }

     public TextRegion findBookNoteRegion(int x, int y) {
         return findRegion(x, y, MAX_DISTANCE, TextRegion.BookNoteRegionFilter);
     }

	public TextRegion findRegion(int x, int y, int maxDistance, TextRegion.Filter filter) {
		// Front regions are searched before background ones. The first region the filter accepts
		// and that is hit within maxDistance wins.
		if (mFrontRegions != null) {
			Iterator iterator = mFrontRegions.iterator();
			while (iterator.hasNext()) {
				TextRegion region = (TextRegion) iterator.next();
				if (filter.accepts(region) && region.hit(x, y, maxDistance)) {
					return region;
				}
			}
		}
		
		if (mBackgroundRegions != null) {
			Iterator iterator = mBackgroundRegions.iterator();
			while (iterator.hasNext()) {
				TextRegion region = (TextRegion) iterator.next();
				if (filter.accepts(region) && region.hit(x, y, maxDistance)) {
					return region;
				}
			}
		}
		
         return null;
     }

     /**
      * The no-argument Handler binds to the looper of the thread that constructs the page, so that
      * thread needs a looper.
      */
     private Handler mHandler = new Handler();

	public void setHtmlDocumentRsp(HtmlDocumentRsp mDocumentRsp) {
		this.mDocumentRsp = mDocumentRsp;
	}

	public PageType getPageType()
	{
		return mPageType;
	}
	
	public void setPageType(PageType pageType)
	{
		mPageType = pageType;
	}
	
	public List getFrontRegions()
	{
		return mFrontRegions;
	}
	
	public void addFrontRegion(TextRegion region)
	{
		if (mFrontRegions == null)
		{
			mFrontRegions = new ArrayList();
		}
		
		mFrontRegions.add(region);
	}

	public boolean isNoneTextPage() {
		List temp = this.getSequenceCharacters();
		return temp == null || temp.size() <= 0;
	}

	public boolean isImagePage()
	{
		// True only for a page with no characters, at least one unit node, and every unit a
		// CNImage.
		List list = this.getSequenceCharacters();
		if (list != null && list.size() > 0)
		{
			return false;
		}
		
		List images = this.pickUpUnitNodes();
		if (images != null && images.size() > 0)
		{
			Iterator iter = images.iterator();
			while (iter.hasNext())
			{
				LayoutableNode e = (LayoutableNode) iter.next();
				if (e instanceof CNImage)
				{
					continue;
				}
				return false;
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	public boolean isMediaPage()
	{
		// Like isImagePage, but video and audio units also qualify.
		List list = this.getSequenceCharacters();
		if (list != null && list.size() > 0)
		{
			return false;
		}
		
		List images = this.pickUpUnitNodes();
		if (images != null && images.size() > 0)
		{
			Iterator iter = images.iterator();
			while (iter.hasNext())
			{
				LayoutableNode e = (LayoutableNode) iter.next();
				if (e instanceof CNImage || e instanceof CNVideo || e instanceof CNAudio)
				{
					continue;
				}
				return false;
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}

	private TextRegion mTouchRegion = null;

	public CustomizeFont getPaint(LayoutContext model)
	{
		// Paints are keyed by layout context; after clear() the map is null and null is returned.
		return mPaintMap != null ? (CustomizeFont) mPaintMap.get(model) : null;
	}

	public void setPaint(LayoutContext mLayoutContext, CustomizeFont paint)
	{
		if (mPaintMap != null)
		{
			mPaintMap.put(mLayoutContext, paint);
		}
	}
}
