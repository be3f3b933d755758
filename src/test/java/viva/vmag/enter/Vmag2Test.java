/*
 * Robolectric tests for the Vmag2 engine. Each test opens a book byte array through a fresh
 * MagBooks.Host, finds the Vmag2 inside the resulting Vmag, and checks the result in three ways:
 * files written under Vmag.VMAG_PATH, the URLs last loaded into the adapter's web views, and the
 * strings the host records. Loading, rendering and turning complete asynchronously, so assertions
 * poll with waitFor. Web views never finish on their own here, so tests call finish to let the
 * engine continue.
 */
package viva.vmag.enter;

import static com.solnorix.mag.MagBooks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.solnorix.mag.MagBooks;
import com.solnorix.mag.Vmag;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import viva.vmag.parser.FileVMagReader;
import viva.vmag.render.adapter.PageView;

/** The 2012 engine (Vmag2) behind Vmag, on a book served by a host. */
@RunWith(RobolectricTestRunner.class)
public class Vmag2Test {

	/**
	 * Runs once before the first test; the AfterClass below sets the flag back to false after the
	 * last one.
	 */
	@BeforeClass
	public static void deviceSelection() { MagBooks.realSpinnerSelection(true); }

	@AfterClass
	public static void robolectricSelection() { MagBooks.realSpinnerSelection(false); }

	/**
	 * JUnit builds a new instance for each test method, so every test starts with a fresh
	 * activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Reassigned by open and by the last test; the polling lambdas read these fields, so they
	 * always see the newest host and vmag.
	 */
	private MagBooks.Host host;
	private Vmag vmag;

	/**
	 * Can be null before the engine exists, which is why one test polls for a non-null result.
	 */
	static Vmag2 engine(View v) {
		return MagBooks.find(v, Vmag2.class);
	}

	/**
	 * Returns null while the engine or adapter is missing, so polling lambdas can call it early.
	 * Pages map onto three reused views by page % 3: pages 0 and 3 share webViews[0], and page 4
	 * uses webViews[1].
	 */
	static String url(Vmag2 v, int page) {
		return v == null || v.adapter == null ? null : shadowOf(v.adapter.webViews[page % 3]).getLastLoadedUrl();
	}

	static String pageUrl(String page) {
		return "file://" + Vmag.VMAG_PATH + page + "?fontsize=" + Vmag.textViewTextSize;
	}

	private Vmag2 open(byte[] book) {
		host = new MagBooks.Host(book);
		vmag = host.open(activity, 0);
		return engine(vmag);
	}

	/** Opens the book and waits until its first page is loaded into its view. */
	private Vmag2 openLoaded() throws Exception {
		open(MagBooks.book2012());
		assertTrue(waitFor(() -> pageUrl("a1/p1.html").equals(url(engine(vmag), 0))));
		return engine(vmag);
	}

	/**
	 * Simulates the end of a page load by calling the view's client with the URL it was last
	 * given.
	 */
	private static void finish(PageView view) {
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void opensFirstPageFromItsArticleUnderTheLoadingOverlay() throws Exception {
		Vmag2 v = openLoaded();
		assertEquals(2, vmag.contentVersion());
		assertEquals(2, vmag.getPageCount());
		assertEquals("<html><body>Page 1</body></html>",
				new String(Files.readAllBytes(new File(Vmag.VMAG_PATH + "a1/p1.html").toPath()), StandardCharsets.UTF_8));
		assertTrue(Vmag2.getArticleImagePathList("a1/p1.html").contains(Vmag.VMAG_PATH + "a1/images/1.png"));
		// The CSS font size scales 48px against a 480px width, so a width of 720 gives 72px and a
		// width of 480 gives 48px.
		int width = Math.round(activity.getResources().getDisplayMetrics().density * Vmag2.screenWidth);
		assertEquals("body{font-size:" + Math.round(48f * width / 480) + "px}",
				new String(Files.readAllBytes(new File(Vmag.VMAG_PATH + "css/style.css").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(Vmag.VMAG_PATH + "js/swipe.js").length() > 0);
		assertTrue(v.adapter.webViews[0].getSettings().getAllowFileAccess());

		// The overlay stays up until the first page's view reports it has finished.
		assertEquals(View.VISIBLE, vmag.getloadingLayoutVisibility());
		finish(v.adapter.webViews[0]);
		assertTrue(waitFor(() -> vmag.getloadingLayoutVisibility() == View.GONE));
		assertTrue(host.called("loaded true"));
	}

	@Test
	public void pageScriptReachesTheBridgeAndFontSizeGoesToThePage() throws Exception {
		Vmag2 v = openLoaded();
		finish(v.adapter.webViews[0]);
		// The engine itself is the object exposed to page scripts, under the name "Android".
		assertSame(v, shadowOf(v.adapter.webViews[0]).getJavascriptInterface("Android"));
		// Each bridge method takes one String and must carry the annotation, or page script could
		// not call it.
		for (String m : new String[] {"actionForwardPage", "actionPopPictures", "actionPlayVideo"})
			assertTrue(m, Vmag2.class.getMethod(m, String.class).isAnnotationPresent(JavascriptInterface.class));

		v.actionPopPictures("a1/images/1.png");
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopDialog && ShadowDialog.getLatestDialog().isShowing()));
		v.actionPlayVideo("v.mp4");
		assertTrue(host.called("video v.mp4"));

		vmag.setTextView(20, Color.BLACK, Color.WHITE, 1.5f, false);
		// A font size of 20 reaches page 0's view as a javascript: URL.
		assertTrue(waitFor(() -> "javascript:changeFontSize('20')".equals(url(v, 0))));
		vmag.setTextView(-999, -999, -999, -999, false); // the unset (static) values again

		v.actionForwardPage("a2/p1.html");
		// Position is zero-based and the page number one-based, so a2/p1.html is position 1 and
		// page 2.
		assertTrue(waitFor(() -> v.getSelectedItemPosition() == 1 && vmag.getCurPageNum() == 2));
	}

	@Test
	public void jumpToAnArticleOpensItsFirstPage() throws Exception {
		// The book lists three pages across articles "1" and "2"; position 2 is therefore
		// 2/p1.html.
		open(MagBooks.container(new Object[] {"meta.xml", 2006, "<vmag><page>1/p1.html</page><page>1/p2.html</page>"
						.concat("<page>2/p1.html</page></vmag>").getBytes(StandardCharsets.UTF_8)},
				new Object[] {"share", 1000, MagBooks.container()},
				new Object[] {"1", 1001, MagBooks.container(new Object[] {"1/p1.html", 2006, new byte[1]},
						new Object[] {"1/p2.html", 2006, new byte[1]})},
				new Object[] {"2", 1001, MagBooks.container(new Object[] {"2/p1.html", 2006, new byte[1]})}));
		assertTrue(waitFor(() -> engine(vmag) != null && engine(vmag).adapter != null));
		vmag.jumpPage(2);
		assertTrue(waitFor(() -> engine(vmag).getSelectedItemPosition() == 2));
	}

	@Test
	public void tapOnTheRightEdgeTurnsOnceTheNextPageHasFinished() throws Exception {
		Vmag2 v = openLoaded();
		finish(v.adapter.webViews[0]);
		assertTrue(waitFor(() -> url(v, 1) != null && vmag.getloadingLayoutVisibility() == View.GONE));
		// Both touch events fall 5px inside the right edge of the engine's parent frame and are
		// 50ms apart.
		View frame = (View) v.getParent();
		float x = frame.getWidth() - 5;
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 100, 0));
		assertTrue(waitFor(() -> host.called("loading true")));
		// The turn has started, but the selection holds until the next page's view finishes.
		assertEquals(0, v.getSelectedItemPosition());
		// Page 1 lives in webViews[1], because 1 % 3 is 1.
		finish(v.adapter.webViews[1]);
		assertTrue(waitFor(() -> v.getSelectedItemPosition() == 1));
	}

	@Test
	public void brokenIndexMissingShareAndUnorderedPageAreReported() throws Exception {
		byte[] book = MagBooks.book2012();
		book[23] = 0x7f; // first id length past the end of the index
		open(book);
		assertTrue(waitFor(() -> host.called("parse 3")));
		// After a parse failure, no adapter is created.
		assertNull(engine(vmag).adapter);

		open(MagBooks.container(new Object[] {"meta.xml", 2006,
				"<vmag><page>a1/p1.html</page></vmag>".getBytes(StandardCharsets.UTF_8)}));
		assertTrue(waitFor(() -> host.called("parse 1")));

		new File(Vmag.VMAG_PATH + "a1/p1.html").delete();
		host = new MagBooks.Host(MagBooks.book2012());
		host.ordered = 0;
		vmag = host.open(activity, 0);
		assertTrue(waitFor(() -> host.called("ordered? 1")));
		// The sleep gives background work time to run; idling the main looper then flushes
		// anything it posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The page deleted above stays absent, and nothing is loaded into page 0's view.
		assertFalse(new File(Vmag.VMAG_PATH + "a1/p1.html").exists());
		assertNull(url(engine(vmag), 0));
	}

	@Test
	public void fileReaderStreamStartsAtTheOffset() throws Exception {
		File file = File.createTempFile("vmag", null);
		Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
		// Reading 4 bytes from offset 3 of "0123456789" gives "3456".
		try (InputStream in = new FileVMagReader(file).getInputStream(3, 4)) {
			assertEquals("3456", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
