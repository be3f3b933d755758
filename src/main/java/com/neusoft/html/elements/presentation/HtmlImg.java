/*
 * Lays out an img element as one unit of chapter content and places one of three widgets, chosen
 * by its class attribute. With class "imgpage" inside a lone paragraph of the body, a full-page
 * image replaces the page's children. With class "note", a small note button goes inline on the
 * current line. Otherwise a block image takes a line of its own. caculateNodeLenght must run
 * before layoutStage1, which compares the page's chapter offset with mOffset and mOffset +
 * mContentLength to tell whether the image lies before, at or past the page boundary, in both
 * forward and backward layout order.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.Resource;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.attributes.PageType;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.CNImage;
import com.neusoft.html.layout.nodes.widget.CNNoteButton;
import com.neusoft.html.layout.nodes.widget.CNView;
import com.neusoft.html.layout.nodes.widget.interactive.ScaleType;
import org.jsoup.nodes.Attributes;
import org.jsoup.select.Elements;
import org.jsoup.parser.Tag;

import java.util.List;

public class HtmlImg extends AbsHtmlElement {

	public static final String ELEMENT = "img";

	public HtmlImg(Tag tag, String data) {
		super(tag, data);
	}

	public HtmlImg(Tag tag, String data, Attributes attrs) {
		super(tag, data, attrs);
	}

	@Override
	public int caculateNodeLenght(int offset, int mebOffset, boolean needLayout) {
		setOffset(offset);
		// An image always spans one unit of chapter content and none of meb content; with offset
		// 40 it covers [40, 41) and the method returns 1.
		setContentLength(1);
		mMebContentLength = 0;
		mMebOffset = mebOffset;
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

	/**
	 * 在页面的特定位置创建一个图片
	 */
	private void createPageImg(MebPageEntry page, String src, LayoutInfo info, LayoutContext context) {
		// Marks the page finished and clears its children, so the image is the only node on the
		// page.
		page.setIsPageLayoutOver(true);
		page.clearChildren();
		page.setPageType(PageType.IMGPAGE); // 当页面只有一张图片时，确定此页面为图片页
		LayoutInfo pageInfo = page.getLayoutInfo();
		CNImage image = new CNImage(info, page);
		image.setIsPageImage(true);
		image.setImageHeight(getImageHeight());
		image.setImageWidth(getImageWidth());
		image.setScaleType(ScaleType.FIT_CENTER);
		image.setLocalPath(src);
		image.setOffset(mOffset);
		image.setContentLength(mContentLength);
		// The image fills the page from its origin, using the page's own layout width and height.
		info.setPosX(0);
		info.setPosY(0);
		info.setLayoutWidth(pageInfo.getLayoutWidth());
		info.setLayoutHeight(pageInfo.getLayoutHeight());
		page.addChild(image);
		HtmlViewer.getInstance().layoutCustomizeNode(page, image, LayoutStage.STAGE1, context);
		image.fitImage();
		page.addImage(src);
	}

	protected String getImageHeight() {
		return attr("height");
	}

	/**
	 * Prefers a non-empty filepath attribute and falls back to src.
	 */
	public String getImageLocalPath() {
		String localPath = attr("filepath");
		if (localPath != null && localPath.length() > 0)
			return localPath;
		else
			return getImagePath();
	}

	protected String getImagePath() {
		return attr("src");
	}

	protected String getImageWidth() {
		return attr("width");
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	/**
	 * True only when the class equals "imgpage" ignoring case, the parent is a paragraph directly
	 * under body, and the parent has exactly one child node; any sibling node, including a text
	 * node, disqualifies it.
	 */
	private boolean isPageImg(String type) {
		boolean pageImg = type != null && type.equalsIgnoreCase("imgpage") && parent() instanceof HtmlP && parent().parent() instanceof HtmlBody
				&& parent().childNodeSize() == 1;
		return pageImg;
	}

	/**
	 * Same test as the private overload, reading the class name from this element.
	 */
	public boolean isPageImg() {
		String type = getClassName();
		boolean pageImg = type != null && type.equalsIgnoreCase("imgpage") && parent() instanceof HtmlP && parent().parent() instanceof HtmlBody
				&& parent().childNodeSize() == 1;
		return pageImg;
	}
	
	/**
	 * 笔记的配置信息
	 */
	private CNNoteButton.NoteData parseNoteData() {
		// Reads the text of descendant content and notetitle elements; jsoup returns an empty
		// Elements when none exist, so the fields become empty strings.
		CNNoteButton.NoteData data = new CNNoteButton.NoteData();
		Elements contentE = this.getElementsByTag("content");
		if (contentE != null)
			data.noteContent = contentE.text();

		Elements titleE = this.getElementsByTag("notetitle");
		if (titleE != null)
			data.title = titleE.text();

		return data;
	}

	@Override
	public void layoutStage1(MebPageEntry page, LayoutInfo info, LayoutStage phase, LayoutContext context) {
		BlockContainer container = info.getBlockContainer();
		// The page's layout order selects forward layout (page starts at chapterOffset) or
		// backward layout (page ends at chapterOffset).
		boolean order = page.getLayoutOrder();
		int chapterOffset = page.getOffsetInChapter();

		if (order) {
			// With mOffset 40 and length 1, a page starting at 40 makes this image the paragraph
			// head and layout continues; a start of 41 or more marks it not a head and skips it.
			if (!container.isParaHeadConfirmed()) {
				if (chapterOffset == mOffset) {
					container.setIsParaHead(true);
					container.setIsParaHeadConfirmed(true);
				} else if (chapterOffset >= (mOffset + mContentLength)) {
					container.setIsParaHead(false);
					container.setIsParaHeadConfirmed(true);
					return;
				} else if (chapterOffset >= mOffset) {
					container.setIsParaHead(false);
					container.setIsParaHeadConfirmed(true);
					page.setOffsetInChapter((mOffset + mContentLength));
					return;
				}
			}
			// In forward order an image lying wholly before the page start is skipped.
			if (chapterOffset >= (mOffset + mContentLength)) {
				return;
			}
		} else {
			// In backward order an image at or after the page end, such as chapterOffset 40 for an
			// image at 40, is skipped.
			if (chapterOffset <= mOffset) {
				return;
			} else if (chapterOffset == (mOffset + mContentLength)) {
			} else if (chapterOffset <= (mOffset + mContentLength)) {
				chapterOffset = mOffset;
				page.setOffsetInChapter(chapterOffset);
				return;
			}
		}

		PositionType position = AttributeHelper.parseImageType(getClassName());
		String src = getImageLocalPath();
		// Set before cloning, so imgInfo carries the same placeholder character.
		info.setFakeCharactor('\ue004');
		LayoutInfo containerInfo = container.getLayoutInfo();
		LayoutContext containerContext = container.getLayoutContext();
		LayoutInfo imgInfo = info.clone();

		String type = getClassName();
		if (isPageImg(type)) {
			if (page.getLayoutOrder()) {
				// Forward: content already precedes the image on this page, so the page is closed
				// and the image is left for the next one; at exactly mOffset the image becomes the
				// whole page.
				if (chapterOffset < mOffset) {
					page.setIsPageLayoutOver(true);
					return;
				} else if (chapterOffset == mOffset) {
					createPageImg(page, src, imgInfo, context);
					return;

				}
			} else {
				// Backward: content follows the image on this page, so the page is closed; when
				// the page ends exactly after the image, the image becomes the page.
				if (chapterOffset > (mOffset + mContentLength)) {
					page.setIsPageLayoutOver(true);
					return;

				} else if (chapterOffset == (mOffset + mContentLength)) {
					createPageImg(page, src, imgInfo, context);
					return;
				}
			}
		} else if (type != null && type.equalsIgnoreCase("note")) {
			// The button is 25 units scaled by density / 1.5; density 3.0 gives a 50 by 50 button.
			float base = 1.5f;
			float density = HtmlViewer.getInstance().getDensity();
			float diff = density / base;
			float noteWidth = 25 * diff;
			float noteHeight = 25 * diff;
			LineEntry line;
			LayoutInfo lineInfo;

			// A trailing line still at stage NONE can take the button; a line already laid out
			// forces a new line.
			LayoutableNode entry = container.endLastBlock(page, false, false);
			if (entry != null && entry instanceof LineEntry) {
				line = (LineEntry)entry;
				lineInfo = line.getLayoutInfo();
				if (lineInfo.getLayoutStage() != LayoutStage.NONE) {
					lineInfo = new LayoutInfoImpl(page);
					line = new LineEntry(lineInfo, mOffset);
					lineInfo.setOwner(line);
					container.lineBreaking(page, containerInfo, containerContext, this, line, lineInfo, false);
					line.mark();
				} else {
					line.mark();
					float startX = lineInfo.getPosX();
					float width = lineInfo.getLayoutWidth();
					float right = startX + width;
					// If the button would pass the line's right edge, the line is ended and a
					// fresh one started; with posX 10 and width 300 the edge is 310, so a next x
					// of 290 plus 50 breaks.
					if (line.getWillNodesPosX() + noteWidth > right) {
						container.endLastBlock(page, true, false);
						lineInfo = new LayoutInfoImpl(page);
						line = new LineEntry(lineInfo, mOffset);
						lineInfo.setOwner(line);
						container.lineBreaking(page, containerInfo, containerContext, this, line, lineInfo, false);
						line.mark();
					}
				}
			} else {
				lineInfo = new LayoutInfoImpl(page);
				line = new LineEntry(lineInfo, mOffset);
				lineInfo.setOwner(line);
				container.lineBreaking(page, containerInfo, containerContext, this, line, lineInfo, false);
				line.mark();
			}

			// The button sits at the line's next free x and shares the line's y.
			imgInfo.setPosX(line.getWillNodesPosX());
			imgInfo.setPosY(lineInfo.getPosY());

			CNNoteButton c = new CNNoteButton(imgInfo, page);
			c.setOffset(mOffset);
			c.setContentLength(mContentLength);
			c.setText(null);
			c.setCheckStateResId(Resource.getDrawable("note_release"), Resource.getDrawable("note_pressed"));
			c.setData(parseNoteData());

			imgInfo.setLayoutWidth(noteWidth);
			imgInfo.setLayoutHeight(noteHeight);
			// Uses this element's own layout context, not the context argument.
			HtmlViewer.getInstance().layoutCustomizeNode(page, c, phase, mLayoutContext);
			line.addChild(c);//对于本件来说他是单个的、特殊的节点，放到行当中即可
		} else {
			// Ends the current block so the image starts on a line of its own, placed by
			// lineBreaking and as wide as that line.
			container.endLastBlock(page, true, true);
			LayoutInfo info2 = new LayoutInfoImpl(page);
			LineEntry line = new LineEntry(info2, mOffset);
			info2.setBlockContainer(container);
			container.lineBreaking(page, containerInfo, containerContext, this, line, info2, true);
			imgInfo.setPosX(info2.getPosX());
			imgInfo.setPosY(info2.getPosY());
			imgInfo.setLayoutWidth(info2.getLayoutWidth());
			final CNImage image = new CNImage(imgInfo, page);
			image.setLocalPath(src);
			image.setOffset(mOffset);
			image.setContentLength(mContentLength);
			image.setImageHeight(getImageHeight());
			image.setImageWidth(getImageWidth());
			image.setOnClickListener(new CNView.OnClickListener() {

				@Override
				public void onClick(CNView view) {
					// Tapping the image opens its gesture view.
					image.showImageGestureView();
				}
			});
			HtmlViewer.getInstance().layoutCustomizeNode(page, image, phase, mLayoutContext);
			line.addChild(image);
			// Only a line not yet laid out gets an alignment from the class: BLOCK_LEFT gives
			// LEFT, BLOCK_RIGHT gives RIGHT, anything else CENTER; the line is then laid out at
			// stage 1.
			if (LayoutStage.NONE.equals(info2.getLayoutStage())) {
				switch (position) {
				case BLOCK_LEFT:
					info2.setPositionType(PositionType.LEFT);
					break;
				case BLOCK_RIGHT:
					info2.setPositionType(PositionType.RIGHT);
					break;
				default:
					info2.setPositionType(PositionType.CENTER);
					break;
				}
				line.layoutStage1(page, info2, LayoutStage.STAGE1, null);
			}
		}

		// Records the path on the page on every route that reaches here, the note button included.
		page.addImage(src);
	}

}
