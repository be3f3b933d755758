/*
 * Lays out a video element as a single placeholder character on a line of its own inside the
 * current block container. caculateNodeLenght gives the element a chapter length of 1 and no meb
 * length. layoutStage1 first compares the page entry's current chapter offset with that range to
 * decide whether the video is laid out now, and may move the offset past it or back to it. When
 * the video is laid out, the container's last block is ended and a new line entry is broken into
 * the container. A CNVideo widget carrying media data parsed from the element is then laid out
 * through HtmlViewer and added to that line.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.CNVideo;
import com.neusoft.html.layout.nodes.widget.interactive.MediaData;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

import java.util.List;

/**
 * 视频
 */
public class HtmlVideo extends AbsHtmlElement {

	public static final String ELEMENT = "video";

	public HtmlVideo(final Tag tag, final String baseUri) {
		super(tag, baseUri);
	}

	public HtmlVideo(final Tag tag, final String baseUri, final Attributes attributes) {
		super(tag, baseUri, attributes);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext parentLayoutContext) {
		mLayoutContext = parentLayoutContext;
		return mLayoutContext;
	}

	@Override
	public int caculateNodeLenght(int chapterOffset, int nodeMebOffset, boolean newHtml) {
		setOffset(chapterOffset);
		setContentLength(1);
		mMebContentLength = 0;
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
	public LayoutContext getLayoutContext() {
		return super.getLayoutContext();
	}

	@Override
	public LayoutInfo getLayoutInfo() {
		// No layout info is kept; setLayoutInfo ignores whatever it is given.
		return null;
	}

	@Override
	public LayoutableNode getNextNode(int nextDepth) {
		return null;
	}

	@Override
	public int getOffset() {
		return super.getOffset();
	}

	@Override
	public LayoutableNode getParentLayoutNode() {
		return super.getParentLayoutNode();
	}

	@Override
	public Object getTag() {
		return super.getTag();
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	public void layoutStage1(MebPageEntry mebPageEntry, LayoutInfo parentLayoutInfo, LayoutStage layoutStage, LayoutContext parentLayoutContext) {
		BlockContainer blockContainer = parentLayoutInfo.getBlockContainer();
		// The layout-order flag selects between two sets of offset checks. When it is true, the
		// current offset is also used to settle whether the block begins a paragraph.
		boolean layoutMode = mebPageEntry.getLayoutOrder();
		int currentChapterOffset = mebPageEntry.getOffsetInChapter();
		if (layoutMode) {
			// Example with offset 50 and length 1: a current offset of 50 marks the block as a
			// paragraph head and continues. An offset of 51 or more marks it as not a head and
			// skips the video. An offset below 50 leaves the head unsettled and still lays the
			// video out.
			if(!blockContainer.isParaHeadConfirmed()) {
				if (currentChapterOffset == mOffset) {
					blockContainer.setIsParaHead(true);
					blockContainer.setIsParaHeadConfirmed(true);
				}else if (currentChapterOffset >= mOffset + mContentLength) {
					blockContainer.setIsParaHead(false);
					blockContainer.setIsParaHeadConfirmed(true);
					return;
				}else if (currentChapterOffset >= mOffset) {
					blockContainer.setIsParaHead(false);
					blockContainer.setIsParaHeadConfirmed(true);
					mebPageEntry.setOffsetInChapter(mOffset+mContentLength);
					return;
				}
			}
			// Once the head is settled, a video that ends at or before the current offset is
			// skipped.
			if (currentChapterOffset >= mOffset+mContentLength) {
				return;
			}
		}else {
			// When the flag is false, with offset 50 and length 1, a current offset of 50 or below
			// returns at once. An offset of 51 or more falls through to lay the video out, because
			// the two branches below contain no statements.
			if (currentChapterOffset <= mOffset) {
				return;
			}else{
				if (currentChapterOffset == mOffset+mContentLength) {

				}else if (currentChapterOffset > mOffset+mContentLength) {

				}else {
					// A current offset strictly inside the range is moved back to the video's
					// start, and layout stops.
					int anchorOffset  = mOffset;
					mebPageEntry.setOffsetInChapter(anchorOffset);
					return;
				}
			}
		}
		
		// placeholder character standing for the inline video
		parentLayoutInfo.setFakeCharactor('\ue004');

		// The inline line entry is anchored at the video's chapter offset and shares the parent's
		// block container.
		LayoutInfo inLineLayoutInfo = new LayoutInfoImpl(mebPageEntry);
		LineEntry inlineLineEntry = new LineEntry(inLineLayoutInfo, mOffset);
		inLineLayoutInfo.setBlockContainer(blockContainer);
		
		LayoutInfo blockContainersLayoutInfo = blockContainer.getLayoutInfo();
		LayoutContext blockContainersLayoutContext = blockContainer.getLayoutContext();
		// The container's last block is ended before lineBreaking adds the new line entry, which
		// is passed with unitContainer set to true.
		blockContainer.endLastBlock(mebPageEntry, true,true);
		blockContainer.lineBreaking(mebPageEntry, blockContainersLayoutInfo, blockContainersLayoutContext, this, inlineLineEntry, inLineLayoutInfo, true);

		// The clone is taken after lineBreaking, because the position copied into the video comes
		// from the inline layout info that lineBreaking has just handled.
		LayoutInfo videoLayoutInfo = parentLayoutInfo.clone();
		videoLayoutInfo.setPosX(inLineLayoutInfo.getPosX());
		videoLayoutInfo.setPosY(inLineLayoutInfo.getPosY());
		CNVideo cnVideo = new CNVideo(videoLayoutInfo, mebPageEntry);
		MediaData mediaData = MediaData.parseMediaData(this);
		cnVideo.setData(mediaData);
		cnVideo.setOffset(mOffset);
		cnVideo.setContentLength(mContentLength);
		videoLayoutInfo.setOwner(cnVideo);
		// HtmlViewer lays the widget out with this element's cached context, which
		// applyStyleAttributes set to the parent's context.
		HtmlViewer.getInstance().layoutCustomizeNode(mebPageEntry, cnVideo,layoutStage, mLayoutContext);
		inlineLineEntry.addChild(cnVideo);
		
		// If nothing has laid out the inline line yet, it is centered and its stage one is run
		// here with a null context.
		if (LayoutStage.NONE.equals(inLineLayoutInfo.getLayoutStage())) {
			inLineLayoutInfo.setPositionType(PositionType.CENTER);
			inlineLineEntry.layoutStage1(mebPageEntry, inLineLayoutInfo, LayoutStage.STAGE1, null);
		}
		// When media data was parsed, its first image attribute, if non-null, is registered with
		// the page entry.
		if (mediaData != null) {
			String image = mediaData.imageAttr[0];
			if (image != null) {
				mebPageEntry.addImage(image);
			}
		}
		
	}
	
	@Override
	public void lineBreaking(MebPageEntry mebPageEntry, LayoutInfo parentLayoutInfo, LayoutContext parentLayoutContext,
			LayoutableNode childNode, LineEntry lineEntry, LayoutInfo childLayoutInfo, boolean unitContainer) {
	}

	@Override
	public void setLayoutInfo(LayoutInfo layoutInfo) {
	}

	@Override
	public void setOffset(int offset) {
		super.setOffset(offset);
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
	}

}
