/*
 * Lays out an audio element as one placeholder unit on its own centred line of a page.
 * caculateNodeLenght must run first, because it fixes the node's chapter offset and a length of 1.
 * layoutStage1 compares that span with the page cursor and either skips the node, moves the cursor
 * past or before it, or builds the line. When the line is built it holds a CNAudio widget carrying
 * the parsed media data, and HtmlViewer may adjust the widget before the line itself is laid out.
 * The element exposes no children and keeps no layout info of its own.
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
import com.neusoft.html.layout.nodes.widget.CNAudio;
import com.neusoft.html.layout.nodes.widget.interactive.MediaData;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

import java.util.List;

/**
 * 此类对应 Html 音频标签
 */
public class HtmlAudio extends AbsHtmlElement {

	public static final String ELEMENT = "audio";

	/**
	 * 构造函数
	 * @param tag
	 * @param baseUri
	 */
	public HtmlAudio(Tag tag, String baseUri) {
		super(tag, baseUri);
	}

	/**
	 * 构造函数
	 * @param tag
	 * @param baseUri
	 * @param attribute
	 */
	public HtmlAudio(Tag tag, String baseUri, Attributes attribute) {
		super(tag, baseUri, attribute);
	}
	
	@Override
	public LayoutContext applyStyleAttributes(LayoutContext layoutContext) {
		// Only stores the given context; none of the element's style attributes are read.
		mLayoutContext = layoutContext;
		return mLayoutContext;
	}

	@Override
	public void setLayoutInfo(LayoutInfo layoutInfo) {
		//do nothing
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
	public LayoutableNode getParentLayoutNode() {
		return super.getParentLayoutNode();
	}

	@Override
	public LayoutInfo getLayoutInfo() {
		return null;
	}

	@Override
	public LayoutContext getLayoutContext() {
		return super.getLayoutContext();
	}

	@Override
	public Object getTag() {
		return super.getTag();
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
	}

	@Override
	public int getOffset() {
		return super.getOffset();
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	public void setOffset(int offset) {
		super.setOffset(offset);
	}

	@Override
	public int caculateNodeLenght(int offsetInChapter, int relative, boolean genId) {
		// The audio counts as one character in the chapter but none in the Meb content. With
		// offsetInChapter 120 it covers offset 120 only and returns 1, and its Meb offset is the
		// relative value passed in.
		setOffset(offsetInChapter);
		setContentLength(1);
		mMebContentLength = 0;
		mMebOffset = relative;
		return mContentLength;
	}
	
	@Override
	public LayoutableNode getNextNode(int relative) {
		return null;
	}

	
	@Override
	public void layoutStage1(MebPageEntry mebPage, LayoutInfo layoutInfo,LayoutStage stage, LayoutContext context) {
		BlockContainer container = layoutInfo.getBlockContainer();
		// The page's layout order picks which side of the node the cursor is compared against.
		boolean layoutToRight = mebPage.getLayoutOrder();
		int cursor = mebPage.getOffsetInChapter();
		if (layoutToRight) {
			// While the container's paragraph head is unconfirmed, it is settled here. It is a
			// head only if the cursor sits exactly on this node's offset. If the cursor is at or
			// past the node's end, the node is skipped. If the cursor is inside the node, the
			// cursor is moved to the node's end and the node is skipped.
			if (!container.isParaHeadConfirmed()) {
				if (cursor == this.mOffset) {
					container.setIsParaHead(true);
					container.setIsParaHeadConfirmed(true);
				} else if (cursor >= (this.mOffset + this.mContentLength)) {
					container.setIsParaHead(false);
					container.setIsParaHeadConfirmed(true);
					return;
				} else if (cursor >= this.mOffset) {
					container.setIsParaHead(false);
					container.setIsParaHeadConfirmed(true);
					mebPage.setOffsetInChapter(this.mOffset + mContentLength);
					return;
				}
			}
			// With offset 120 and length 1, a cursor of 121 or more lies behind the node, so
			// nothing is built.
			if (cursor >= (this.mOffset + this.mContentLength)) {
				return;
			}
		} else {
			// In the other order the node is built only when the cursor is at or past its end. A
			// cursor on or before its offset skips it, and a cursor inside it is moved back to the
			// offset.
			if (cursor <= this.mOffset) {
				return;
			} else if (cursor == (this.mOffset + mContentLength)
					|| cursor > (this.mOffset + mContentLength)) {
				/** do nothing */
			} else {
				mebPage.setOffsetInChapter(mOffset);
				return;
			}
		}
		layoutInfo.setFakeCharactor('\ue004');
		LayoutInfo currentLineInfo = new LayoutInfoImpl(mebPage);
		LineEntry currentLine = new LineEntry(currentLineInfo,
				mOffset);
		currentLineInfo.setBlockContainer(container);
		LayoutInfo parentInfo = container.getLayoutInfo();
		LayoutContext parentContext = container.getLayoutContext();
		// Closes the previous block and breaks a fresh line before the audio, so the widget starts
		// on its own line and takes that line's coordinates below.
		container.endLastBlock(mebPage, true, true);
		container.lineBreaking(mebPage, parentInfo, parentContext, this,
				currentLine, currentLineInfo, true);
		LayoutInfo currentImageInfo = layoutInfo.clone();
		currentImageInfo.setPosX(currentLineInfo.getPosX());
		currentImageInfo.setPosY(currentLineInfo.getPosY());
		CNAudio currentAudio = new CNAudio(currentImageInfo, mebPage);
		currentAudio.setData(MediaData.parseMediaData(this));
		currentAudio.setOffset(mOffset);
		currentAudio.setContentLength(mContentLength);
		
		currentImageInfo.setOwner(currentAudio);
		/** apply some layout to audio */
		HtmlViewer.getInstance().layoutCustomizeNode(mebPage,
				currentAudio, stage, mLayoutContext);
		
		currentLine.addChild(currentAudio);
		// The line is centred and run through stage 1 here only when it has not yet been through
		// any layout stage.
		if (LayoutStage.NONE.equals(currentLineInfo.getLayoutStage())) {
			currentLineInfo.setPositionType(PositionType.CENTER);
			currentLine.layoutStage1(mebPage, currentLineInfo, LayoutStage.STAGE1, null);
		}
	}

	@Override
	public void lineBreaking(MebPageEntry mebPage,
			LayoutInfo currentLayoutInfo, LayoutContext layoutContext,
			LayoutableNode startNode, LineEntry currentLine,
			LayoutInfo currentLineInfo, boolean firstTime) {

	}

}
