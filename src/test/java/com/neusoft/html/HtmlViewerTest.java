/*
 * Feeds HTML chapters to the HtmlViewer singleton and checks four things: the element tree it
 * parses, how nextPage, prePage and seekToPageByOffset cut the content into pages, the mapping
 * between layout and text offsets, and what pages draw on a 480×800 bitmap. Before each test a
 * MebReadPannel of the same size with 20-pixel margins is set up, and text selection and the
 * voice-reading highlight are driven through it. Native graphics mode makes text and images really
 * rasterise, so pixel colours can be counted.
 */
package com.neusoft.html;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.neusoft.html.elements.ForeignELement;
import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlExtralTitle;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlP;
import com.neusoft.html.elements.presentation.HtmlSpan;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.elements.support.attributes.PageType;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.Sentence;

import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HtmlViewerTest {
	/**
	 * One paragraph with a comma, two full stops and a red inline span, repeated to fill as many
	 * pages as a test needs.
	 */
	private static final String PARAGRAPH = "<p>这是一段用来排版的中文文字，里面有句号。还有<span style=\"color:#ff0000\">红色的字</span>。</p>";
	private MebReadPannel mPanel;
	private HtmlViewer mViewer;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mPanel = new MebReadPannel(activity);
		// The size matches the 480×800 bitmaps drawn below, and the touches and pixel probes are
		// placed 20 pixels in, matching the last four arguments.
		mPanel.setLayoutScale(480, 800, 20, 20, 20, 20);
		mViewer = HtmlViewer.getInstance();
	}

	/**
	 * Wraps a body fragment in a full document and parses it as a book chapter starting at offset
	 * 0, with no title.
	 */
	private HtmlDocumentRsp parse(String body) {
		return mViewer.parseHtmlDocument("<html><body>" + body + "</body></html>",
				HtmlParseType.PARSE_MEB_BOOK, true, 0, null);
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(s);
		return b.toString();
	}

	/** Lays out the chapter forward page by page, as the reader does. */
	private List<MebPageEntry> pages(HtmlDocumentRsp rsp) {
		List<MebPageEntry> pages = new ArrayList<MebPageEntry>();
		// Each page must start where the last one ended and move on at least one unit. The
		// 100-page cap ends the loop if a layout stops advancing.
		for (int offset = 0; offset < rsp.mContentLength && pages.size() < 100; ) {
			MebPageEntry page = mViewer.nextPage(rsp, offset);
			pages.add(page);
			assertEquals(offset, page.getStartInData());
			assertTrue(page.getEndInData() > offset);
			offset = page.getEndInData();
		}
		return pages;
	}

	/** Pixels within 80 of the colour in each channel. */
	private static int countPixels(Bitmap bitmap, int color) {
		// Samples every second pixel in x and y, so a count is about a quarter of the true area:
		// the 60×60 green image gives 30 × 30 = 900.
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x += 2)
			for (int y = 0; y < bitmap.getHeight(); y += 2) {
				int c = bitmap.getPixel(x, y);
				if (Math.abs(Color.red(c) - Color.red(color)) < 80 && Math.abs(Color.green(c) - Color.green(color)) < 80
						&& Math.abs(Color.blue(c) - Color.blue(color)) < 80) count++;
			}
		return count;
	}

	private static Bitmap draw(MebPageEntry page) {
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A white ground lets black text, the red span and the green image be told apart.
		canvas.drawColor(Color.WHITE);
		page.draw(canvas);
		return bitmap;
	}

	@Test
	public void parseBuildsLayoutElementTree() {
		// The title "T" becomes the first body child. child counts elements only, so foo sits at
		// index 3, after the title and two paragraphs, as a ForeignELement.
		HtmlDocumentRsp rsp = mViewer.parseHtmlDocument("<html><body><p>ab<span style=\"color:red\">cd</span></p>"
				+ "<!-- note --><p><img src=\"/a.png\"/></p><foo>ef</foo></body></html>",
				HtmlParseType.PARSE_MEB_BOOK, true, 0, "T");
		Element body = rsp.mBodyElement;
		assertTrue(body instanceof HtmlBody);
		assertTrue(body.child(0) instanceof HtmlExtralTitle);
		HtmlP p = (HtmlP) body.child(1);
		assertTrue(p.childNode(0) instanceof HtmlTextNode);
		assertTrue(p.child(0) instanceof HtmlSpan);
		assertTrue(body.child(3) instanceof ForeignELement);
		assertEquals(1, rsp.mImageList.size());
		HtmlImg img = (HtmlImg) rsp.mImageList.get(0);
		assertEquals("/a.png", img.attr("src"));
		// With no width attribute, attr gives null here rather than an empty string.
		assertNull(img.attr("width"));
		// title + "abcd" + image + "ef"
		assertEquals(1 + 4 + 1 + 2, rsp.mContentLength);
	}

	@Test
	public void layoutPagesForwardAndBackward() {
		// Forty paragraphs fill at least two pages, and the last page ends at mContentLength.
		HtmlDocumentRsp rsp = parse(repeat(PARAGRAPH, 40));
		List<MebPageEntry> pages = pages(rsp);
		assertTrue(pages.size() >= 2);
		assertEquals(rsp.mContentLength, pages.get(pages.size() - 1).getEndInData());
		int second = pages.get(1).getStartInData();
		// prePage from the second page's start gives the page that ends exactly there.
		assertEquals(second, mViewer.prePage(rsp, second).getEndInData());
		// With true, the found page starts exactly at the requested offset, here 5 units into the
		// second page.
		MebPageEntry seek = mViewer.seekToPageByOffset(rsp, second + 5, true);
		assertEquals(second + 5, seek.getStartInData());

		// Twice the text, or a font size of 36, must need more pages than the first layout.
		assertTrue(pages(parse(repeat(PARAGRAPH, 80))).size() > pages.size());
		mViewer.setTextSize(36);
		assertTrue(pages(parse(repeat(PARAGRAPH, 40))).size() > pages.size());
	}

	@Test
	public void offsetsMapBetweenLayoutAndMebText() {
		// layout: a=100 b=101 img=102 c=103 d=104; the image has no mebtext
		HtmlDocumentRsp rsp = mViewer.parseHtmlDocument("<body><p>ab<img src=\"x.png\"/>cd</p></body>",
				HtmlParseType.PARSE_MEB_BOOK, true, 100, null);
		// Layout 103 (c) maps to text 102 because the image takes a layout unit but none in the
		// mebtext, and 102 maps back to 103.
		assertEquals(102, rsp.transformOffset(103, true));
		assertEquals(103, rsp.transformOffset(102, false));
		// Offsets below the start clamp to 100, and offsets past the end clamp to 103, the last
		// text offset (d).
		assertEquals(100, rsp.transformOffset(50, true));
		assertEquals(103, rsp.transformOffset(200, true));
	}

	@Test
	public void drawPageShowsTextImageAndInlineStyleColour() throws Exception {
		// A solid green 60×60 PNG in a temp file is referenced by its full path with width and
		// height 60, so it draws at its own size.
		java.io.File file = java.io.File.createTempFile("img", ".png");
		Bitmap image = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.GREEN);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap bitmap = draw(mViewer.nextPage(parse(repeat(PARAGRAPH, 3)
				+ "<p><img src=\"" + file.getPath() + "\" width=\"60\" height=\"60\"/></p>"), 0));
		// The first page must show black text, the red span and exactly the image's sampled area.
		assertTrue(countPixels(bitmap, Color.BLACK) > 100);
		assertTrue(countPixels(bitmap, Color.RED) > 20);
		assertEquals(30 * 30, countPixels(bitmap, Color.GREEN));
	}

	@Test
	public void selectTextFromTouches() {
		MebPageEntry page = mViewer.nextPage(parse(repeat(PARAGRAPH, 3)), 0);
		mPanel.setPageContent(page);
		mPanel.setSelectAble(true);
		// y is the middle of the first line below the 20-pixel top margin. A down there with
		// selection on picks one character.
		float y = 20 + mViewer.getFontHeight() / 2;
		assertTrue(mPanel.setTouchSelect(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, y, 0)));
		assertEquals(1, mPanel.getSelectText().length());
		mPanel.setDragArea(1);
		// x 440 + 19 = 459 lies just inside the right margin at 460, and y + 47 is lower down the
		// page. The resulting selection must grow past three characters yet stay inside the first
		// sentence.
		mPanel.touchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 440 + 19, y + 47, 0));
		String text = mPanel.getSelectText();
		assertTrue(text, text.length() > 3 && "这是一段用来排版的中文文字，里面有句号。".contains(text));
	}

	@Test
	public void voiceAreaHighlightsTheSentence() {
		MebPageEntry page = mViewer.nextPage(parse(repeat(PARAGRAPH, 3)), 0);
		// Sentences are cut at the comma as well as the full stop, so the first one ends with the
		// comma.
		assertEquals("这是一段用来排版的中文文字，", ((Sentence) page.findSentence().get(0)).content);
		mPanel.setPageContent(page);
		// The highlight colour rgb(174,231,232) must cover the first line at x 100. After
		// clearVoiceArea the same pixel stays white.
		mPanel.caculateVoiceArea(2, 0, 0, true);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		mPanel.drawTextSelector(new Canvas(bitmap));
		assertEquals(Color.rgb(174, 231, 232), bitmap.getPixel(100, 20 + (int) mViewer.getFontHeight() / 2));
		mPanel.clearVoiceArea();
		bitmap.eraseColor(Color.WHITE);
		mPanel.drawTextSelector(new Canvas(bitmap));
		assertEquals(Color.WHITE, bitmap.getPixel(100, 20 + (int) mViewer.getFontHeight() / 2));
	}

	@Test
	public void pageImageBeforeTextMakesImagePage() {
		// An imgpage image before any text sets mHasPageImage and gets an IMGPAGE page of its own
		// even though its file is missing, and drawing that page must not throw. The text after it
		// starts a NORMAL page.
		HtmlDocumentRsp rsp = parse("<p><img class=\"imgpage\" src=\"/missing.png\"/></p>" + PARAGRAPH);
		assertTrue(rsp.mHasPageImage);
		MebPageEntry page = mViewer.nextPage(rsp, 0);
		assertEquals(PageType.IMGPAGE, page.getPageType());
		draw(page);
		assertEquals(PageType.NORMAL, mViewer.nextPage(rsp, page.getEndInData()).getPageType());
	}

	@Test
	public void mediaWidgetsLayOutAndDraw() {
		// The video and the audio each take one content unit, so the first page ends at 2, and the
		// poster counts as that page's image.
		HtmlDocumentRsp rsp = parse("<video src=\"m.mp4\" poster=\"/p.png\" width=\"300\" height=\"200\"><source src=\"h.mp4\" quality=\"high\"/></video><audio src=\"a.mp3\"></audio>");
		MebPageEntry page = mViewer.nextPage(rsp, 0);
		assertEquals(2, page.getEndInData());
		assertTrue(page.isMediaPage());
		assertTrue(page.hasImage("/p.png"));
		draw(page);
	}

	@Test
	public void emptyOrMissingBodyGivesEmptyChapter() {
		// A null document gives null, while a document with no body tag or an empty body gives a
		// response with zero content length.
		assertNull(mViewer.parseHtmlDocument(null, HtmlParseType.PARSE_MEB_BOOK, true, 0, null));
		HtmlDocumentRsp rsp = mViewer.parseHtmlDocument("<p>no body tag</p>", HtmlParseType.PARSE_MEB_BOOK, true, 0, null);
		assertEquals(0, rsp.mContentLength);
		assertEquals(0, parse("").mContentLength);
	}
}
