/*
 * Holds one chapter's parse result: the jsoup document, its body element, the images collected
 * while the document is walked, and the lengths and start offset used for offset mapping. As a
 * DocumentObserver it reacts only to images; the other callbacks do nothing. transformOffset maps
 * between layout offsets and micro-epub (meb) offsets. It finds the deepest node covering the
 * offset and carries the offset's distance from that node's start into the other space.
 * clearDocumentData and clear release the tree and lists, while the tree-walking branches of
 * transformOffset cast mBodyElement and so need it still set.
 */
package com.neusoft.html;

import com.neusoft.html.elements.DocumentObserver;
import com.neusoft.html.elements.content.semantic.HtmlDataNode;
import com.neusoft.html.elements.presentation.HtmlAudio;
import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlHead;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.elements.presentation.HtmlVideo;
import com.neusoft.html.layout.LayoutableNode;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**  
 * HTML解码后的执行应答实体，解析出图片，获取每段的item标签数组 
 */  
public class HtmlDocumentRsp implements DocumentObserver{
	
	/**
	 * Names the two mapping directions; transformOffset takes a boolean for the same choice, with
	 * true meaning front priority.
	 */
	public enum TranformType {
		FRONT_PRIORITY,	// 前向优先
		BACK			// 后向
	}
	
	/** 当前解析出来的document结构, 应用结束后须置空 */
	public Document mDocument; 
	
	/** 当前解析出来的html元素结构, 应用结束后须置空  */
	public Element mHtmlElement;
	
	/** 当前body元素，应用结束后须置空 */
	public Element mBodyElement; 
	
	/** 当前body元素 */
	public LayoutableNode mBodyElementf;
	
	/** 当前图片元素数组 */
	public List mImageList = new ArrayList();
	
	/** 段落数组  */
	public List mParagraphList = new ArrayList();
	
	/** 章节ID */
	private String mChapterId = null;
	
	/** 当前章节的数据起始位置 */
	public int mDataOffsetInChapter = 0;
	
	/** 当前数据长度 */
	public int mContentLength;	 
	
	/** 当前mb数据长度 */
	public int mMebContentLength = 0;	 
	
	/** 额外的标题 */
	public String mExtralTitle = null;	
	
	/** 有页面图片 */
	public boolean mHasPageImage = false;	
	
	public String getChapterId() {
		return mChapterId;
	}

	public void setChapterId(String chapterId) {
		this.mChapterId = chapterId;
	}

	public void setDataOffsetInChapter(int offset) {
		this.mDataOffsetInChapter = offset;
	}
	
	public int getDataOffsetInChapter() {
		return this.mDataOffsetInChapter;
	}
	
	public HtmlDocumentRsp(String chapterId){
		this.mChapterId = chapterId;
	}
	
	public void handleData(HtmlDataNode data) {
		
	}

	public void handleTextNode(HtmlTextNode text) {
		
	}

	public void handleComment(Comment comment) {
		
	}

	public void handleBody(HtmlBody html) {
		
	}

	public void handleHead(HtmlHead htmlHead) {
	}
	
	/**
	 * Null images are skipped, so every entry in mImageList is a non-null HtmlImg.
	 */
	public void handleHtmlImg(HtmlImg img) {
		if(img != null){
			mImageList.add(img);
		}
	}
	
	public void handleOther(Node subNode) {
		
	}

	/**
	 * Afterwards mImageList and mParagraphList are null, so handleHtmlImg must not be called on
	 * this object again.
	 */
	public void clear(){
		clearDocumentData();
		if(mImageList != null){
			mImageList.clear();
			mImageList = null;
		}
		if(mParagraphList != null){
			mParagraphList.clear();
			mParagraphList = null;
		}
	}

	/**
	 * recursively clear the node and all of its children to draw
	 */
	private void clearLayoutableNode(LayoutableNode node){
		// Post-order: each child's subtree is cleared before the child list is emptied and before
		// the node itself is cleared.
		List list = node.getChildrenToDraw();
		if(list != null){
			for(Iterator it = list.iterator(); it.hasNext();){
				LayoutableNode sub = (LayoutableNode) it.next();
				clearLayoutableNode(sub);
			}
			list.clear();
		}
		node.clear();
	}
	
	/**
	 * release the body element and the document
	 */
	synchronized public void clearDocumentData(){
		if(mBodyElement != null){
			// Requires the body Element to also be a LayoutableNode; the whole drawable tree is
			// released before the reference is dropped.
			clearLayoutableNode((LayoutableNode) mBodyElement);
			mBodyElement = null;
		}
		
		if(mDocument != null){
			mDocument.empty();
			mDocument = null;
		}
	}
	
	/**
	 * get's the deepest node whose layout range contains the offset
	 * @param node
	 * @param layOffset
	 * @return the found node, or null when the offset is outside of the node
	 */
	private LayoutableNode getNodeByLayoutOffset(LayoutableNode node, int layOffset){
		LayoutableNode rs = null;
		int start = node.getOffset();
		int length = node.getContentLength();
		
		// The range is half-open, [start, start + length), so a node of length 0 never matches.
		// For example, start 10 and length 5 cover offsets 10 to 14.
		if( (start <= layOffset) && (start + length > layOffset)){
			List childrenList = node.getChildrenToLayout();
			if(childrenList != null && childrenList.size() > 0){
				for(Iterator it = childrenList.iterator(); it.hasNext();){
					LayoutableNode subNode = (LayoutableNode) it.next();
					// Children are searched in order and the first one that contains the offset
					// wins. If none does, the node itself is the result.
					rs = getNodeByLayoutOffset(subNode, layOffset);
					if(rs != null){
						break;
					}
				}
			}
			if(rs == null){
				rs = node;
			}
		}
		return rs;
	}

	/**
	 * get's the deepest node whose micro-epub range contains the offset
	 * @param node micro-epub formatted layoutable node
	 * @param offset <a>int</a> offset data
	 * @return the found node, or null when the offset is outside of the node
	 */
	private LayoutableNode getNodeByMebOffset(LayoutableNode node, int offset) {
		LayoutableNode rs = null;
		// Same descent as getNodeByLayoutOffset, but it uses the node's meb start and length
		// instead of its layout range.
		int start = node.getNodeMebOffset();
		int length = node.getNodeMebLength();
		
		if ((start <= offset) && (start + length > offset)) {
			List childrenList = node.getChildrenToLayout();
			if (childrenList != null && childrenList.size() > 0) {
				for (Iterator it = childrenList.iterator(); it.hasNext();) {
					LayoutableNode subNode = (LayoutableNode) it.next();
					rs = getNodeByMebOffset(subNode, offset);
					if (rs != null) {
						break;
					}
				}
			}
			if (rs == null) {
				rs = node;
			}
		}
		return rs;
	}
	
	/**
	 * transform offset
	 * @param offset
	 * @param isFrontPriority
	 * @return
	 */
	public int transformOffset(int offset, boolean isFrontPriority) {
		// If no node covers the offset, rs keeps the input value, apart from the clamping done in
		// the front-priority branch.
		int rs = offset;
		if(isFrontPriority){
			// Front priority maps a layout offset to a meb offset. Offsets before the chapter data
			// start are pinned to that start.
			if (offset < mDataOffsetInChapter) {
				rs = mDataOffsetInChapter;
			} else if (0 >= mContentLength + mDataOffsetInChapter) {
				rs = mContentLength + mDataOffsetInChapter - 1;
			} else {
				int tempOffset = offset;
				// Only the body's direct layout children are tried as roots. The first root whose
				// subtree contains the offset ends the loop at the break.
				List childrenList = ((LayoutableNode) mBodyElement).getChildrenToLayout();
				if(childrenList != null){
					for (Iterator it = childrenList.iterator(); it.hasNext();) {
						LayoutableNode node = (LayoutableNode) it.next();
						node = getNodeByLayoutOffset(node, tempOffset);
						if (node != null) {
							if (node instanceof HtmlTextNode) {
								// A text node with no meb text maps to its meb start, because
								// there is no character inside it to point at.
								if(node.getNodeMebLength() == 0){
									/** when formatted mebtext length equals 0, 
									 * get's the start index of this node current mebtext */
									rs = node.getNodeMebOffset();
								}else{
									int localNodeOffset = tempOffset - node.getOffset();
									// Example: a text node at layout offset 100 with meb offset
									// 80; layout offset 105 maps to 80 + 5 = 85.
									rs = node.getNodeMebOffset() + localNodeOffset;
								}
							} else if(node instanceof HtmlImg ||
									node instanceof HtmlVideo ||
									node instanceof HtmlAudio){
								// Images, video and audio count as one meb unit, so any offset
								// inside them maps to their meb start.
								rs = node.getNodeMebOffset();
							}else {
								int localNodeOffset = tempOffset- node.getOffset();
								rs = node.getNodeMebOffset() + localNodeOffset;
							}
							break;
						}
					}
				}
				// The result is clamped to [mDataOffsetInChapter, mDataOffsetInChapter +
				// mMebContentLength - 1].
				if (rs < mDataOffsetInChapter) {
					rs = mDataOffsetInChapter;
				} else if (rs >= mMebContentLength + mDataOffsetInChapter) {
					rs = mMebContentLength + mDataOffsetInChapter - 1;
				}
			}
		}else{
			// The reverse direction maps meb to layout. Offsets at or before the start map to the
			// start. Offsets past the meb end map to the last layout offset, mDataOffsetInChapter
			// + mContentLength - 1.
			if (offset <= mDataOffsetInChapter) {
				rs = mDataOffsetInChapter;
			}else if (offset >= mMebContentLength + mDataOffsetInChapter) {
				rs = mContentLength + mDataOffsetInChapter - 1;
			}
			else{
				int tempOffset = offset;
				List childrenList = ((LayoutableNode) mBodyElement).getChildrenToLayout();
				if(childrenList != null){
					for (Iterator it = childrenList.iterator(); it.hasNext();) {
						LayoutableNode node = (LayoutableNode) it.next();
						node = getNodeByMebOffset(node, tempOffset);
						if (node != null) {
							if (node instanceof HtmlTextNode) {
								int localNodeOffset = tempOffset - node.getNodeMebOffset();
								// Example: a text node with meb offset 80 and layout offset 100;
								// meb offset 85 maps to layout offset 105. This branch does not
								// clamp the result.
								rs = node.getOffset() + localNodeOffset;
							} else if(node instanceof HtmlImg ||
									node instanceof HtmlVideo ||
									node instanceof HtmlAudio){
								rs = node.getOffset();
							}else {
								int localMebOffset = tempOffset
										- node.getNodeMebOffset();
								rs = node.getOffset() + localMebOffset;
							}
							break;
						}
					}
				}
			}
		}
		return rs;
	}
	
}
