/*
 * Runs end-to-end reading jobs through the app. Each test starts StandIns, clears its log of
 * reader requests and opens CMReaderActivity as the console, then presses its buttons. It follows
 * the intents those presses start by building the activities with Robolectric, and turns pages
 * with synthetic touch and key events. Progress is read from private reader fields through
 * ReflectionHelpers (the displayed chapter id and the page's start offset in its chapter), from
 * toasts and from the request log. Time passes only through settle and frames, which idle the main
 * looper in fixed steps; every open and every drag ends with such a wait. Each test that downloads
 * a book deletes it again before it ends.
 */
package com.md.yunread.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.md.yunread.app.activity.CMReaderActivity;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.sdk.ObleTec;
import com.solnorix.mag.MagBooks;
import com.solnorix.mag.Vmag;

/**
 * The reader jobs that cross parts, run from the app's reader console (CMReaderActivity) as a user
 * reaches them, against the stand-in content and DRM servers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderJobsTest {

	private Application app;
	/**
	 * The CMReaderActivity that every press acts on, rebuilt before each test.
	 */
	private Activity console;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandIns.start(app);
		// Cleared so request checks see only this test's requests.
		StandIns.reader.requests.clear();
		console = open(new Intent(app, CMReaderActivity.class));
	}

	@Test
	public void downloadedBookTurnsPagesOpensItsChapterListAndIsDeleted() throws Exception {
		Activity list = downloads();
		list.findViewById(R.id.btn_control).performClick();
		// getNextStartedActivity pops the intent the click recorded; Robolectric does not launch
		// it, so open builds that activity itself.
		Activity reader = open(shadowOf(app).getNextStartedActivity());
		assertEquals("201", chapter(reader));
		// A tap at 95% of the width turns forward: the first turn stays in chapter 201 and the
		// second reaches 202 at this screen size.
		int first = pageStart(reader);
		tap(reader, 0.95f);
		assertTrue(pageStart(reader) > first);
		tap(reader, 0.95f);
		assertEquals("202", chapter(reader));
		// the tool bar, then a swipe to the right slides the chapter list in
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		swipe(reader, 0.1f, 0.9f);
		// The chapter list counts as open when the private mScrollLayout's isFistChildOnScroll
		// returns true.
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(field(reader, "mScrollLayout"), "isFistChildOnScroll"));
		assertTrue(shows(reader, "第三篇 每日三省"));

		// The local path is read before deleting, since the record that holds it is gone
		// afterwards.
		String file = DownloadDAO.Instance().getBookList("374150076").localPath;
		list.findViewById(R.id.btn_del).performClick();
		assertNull(DownloadDAO.Instance().getBookList("374150076"));
		assertFalse(new File(file).exists());
		// list() reaches the downloads screen's ListView through its code-built layout, which must
		// now have no rows.
		assertEquals(0, list(list).getCount());
	}

	@Test
	public void readingOnOpensTheBookLastReadWhereItWasLeft() throws Exception {
		Activity list = downloads();
		list.findViewById(R.id.btn_control).performClick();
		Activity reader = open(shadowOf(app).getNextStartedActivity());
		tap(reader, 0.95f);
		tap(reader, 0.95f);
		assertEquals("202", chapter(reader));
		// The console's read button must later reopen this book at chapter 202, where the reader
		// was left.
		reader.finish();
		// a chapter list queried meanwhile leaves the place saved
		press(R.id.bt_bookChapter);
		press(R.id.bt_read);
		Intent next = shadowOf(app).getNextStartedActivity();
		// CONTENT_ID_TAG carries the book id that the reader opens.
		assertEquals("374150076", next.getStringExtra("CONTENT_ID_TAG"));
		assertEquals("202", chapter(open(next)));
		list.findViewById(R.id.btn_del).performClick();
	}

	@Test
	public void onlineBookReadsOnToItsPaidChapterWhichIsRefused() throws Exception {
		// With nothing downloaded, the read button opens the console's book online at chapter 101.
		press(R.id.bt_read);
		Activity reader = open(shadowOf(app).getNextStartedActivity());
		assertEquals("101", chapter(reader));
		// Turns at most eight pages and stops once the log holds a subscribeContent2 request. Each
		// tap must move the page start or leave chapter 101, so a stuck turn fails with its page
		// number.
		for (int i = 0; i < 8 && !StandIns.reader.requests.toString().contains("subscribeContent2"); i++) {
			int before = pageStart(reader);
			tap(reader, 0.95f);
			assertTrue("page " + i + " turns", pageStart(reader) != before || !chapter(reader).equals("101"));
		}
		// The refusal leaves the reader on chapter 102 with the refusal toast, and the log shows
		// which product was asked for.
		assertEquals("102", chapter(reader));
		assertEquals("预订失败", ShadowToast.getTextOfLatestToast());
		assertTrue(StandIns.reader.requests.toString().contains("subscribeContent2?productId=P351832330_103"));
	}

	@Test
	public void onlineBookChapterListJumpsToAChapter() throws Exception {
		press(R.id.bt_read);
		Activity reader = open(shadowOf(app).getNextStartedActivity());
		// openChapter only clicks the row; the chapter itself loads during the two-second settle.
		openChapter(reader, "第二章 辣椒炒肉");
		settle(2000);
		assertEquals("102", chapter(reader));
	}

	@Test
	public void pulledBookmarkIsListedUnderTheBookmarkTabAndJumpedTo() throws Exception {
		press(R.id.bt_read);
		Activity reader = open(shadowOf(app).getNextStartedActivity());
		tap(reader, 0.95f);
		int marked = pageStart(reader);
		// A downward drag in the middle of the screen, from 20% to 80% of the height, adds one
		// entry to the private mBookMarks list for the page just reached.
		drag(reader, 0.5f, 0.2f, 0.5f, 0.8f);
		assertEquals(1, ((ArrayList<?>) field(reader, "mBookMarks")).size());
		// Turning on first means the later jump back has to move the page.
		tap(reader, 0.95f);
		assertTrue(pageStart(reader) != marked);
		// the swipe that slides the chapter list in leaves the page where it is
		int before = pageStart(reader);
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		swipe(reader, 0.1f, 0.9f);
		assertEquals(before, pageStart(reader));
		// the console signed the reader in through the SDK, so the bookmark tab opens
		text(reader, "书签").performClick();
		// frames lets the tab switch finish drawing before the bookmark list is read.
		frames(reader);
		ListView marks = reader.findViewById(R.id.bookmark_list);
		assertTrue(marks.isShown());
		assertEquals(1, marks.getCount());
		assertTrue(shows(reader, "第一章 剁椒鱼头"));
		// Clicking the first bookmark must return to chapter 101 at the exact start offset saved
		// before.
		marks.performItemClick(marks.getChildAt(0), 0, 0);
		frames(reader);
		settle(2000);
		assertEquals("101", chapter(reader));
		assertEquals(marked, pageStart(reader));
	}

	@Test
	public void paidChapterOfADownloadedBookIsRefusedAndTheReaderCloses() throws Exception {
		Activity list = downloads();
		list.findViewById(R.id.btn_control).performClick();
		Activity reader = open(shadowOf(app).getNextStartedActivity());
		// The chapter named here is one of the downloaded book's chapters, opened from its chapter
		// list.
		openChapter(reader, "第三篇 每日三省");
		settle(3000);
		assertEquals("该本图书企业未订购哦，暂不支持下载。", ShadowToast.getTextOfLatestToast());
		// no page to stay on: the reader closes, back to the list of downloads
		assertTrue(reader.isFinishing());
		// The downloads screen underneath stays open, so it can still delete the book.
		assertFalse(list.isFinishing());
		list.findViewById(R.id.btn_del).performClick();
	}

	@Test
	public void recentlyReadOpensTheComicAndBothMagazines() throws Exception {
		press(R.id.bt_readnewstate);
		Activity recent = open(shadowOf(app).getNextStartedActivity());
		// Each pair is a content id and the title shown on the recently-read screen.
		String[][] books = { { "384805839", "竹林小侠" }, { "420000202", "山水旅行" }, { "420000212", "城市生活" } };
		for (String[] book : books) {
			View row = text(recent, book[1]);
			// Climbs from the title's TextView to the row layout that takes the click.
			while (row.getId() != R.id.recently_read_block_item_layout) {
				row = (View) row.getParent();
			}
			row.performClick();
			Intent intent = shadowOf(app).getNextStartedActivity();
			// Each row must start a reader with the book's id and name in the intent; the reader
			// must stay open, and the log must show a request for that content id.
			assertEquals(book[0], intent.getStringExtra("CONTENT_ID_TAG"));
			assertEquals(book[1], intent.getStringExtra("BOOKNAME_TAG"));
			Activity reader = open(intent);
			assertFalse(reader.isFinishing());
			assertTrue(StandIns.reader.requests.toString().contains("contentId=" + book[0]));
		}
	}

	@Test
	public void downloaded2012MagazineWritesItsCatalogWhenOpened() throws Exception {
		// The map is handed straight to the SDK's download call, with its key names and the type
		// value 3 as they stand.
		HashMap<String, String> magazine = new HashMap<String, String>();
		magazine.put("contentID", "420000212");
		magazine.put("contentName", "城市生活");
		magazine.put("contentType", "3");
		// new Handler() binds to the test thread's main looper, so its messages run while settle
		// idles that looper.
		ObleTec.getInstance().download(magazine, new Handler());
		settle(2000);
		// The SDK only queues the download service; runDownloads runs it.
		runDownloads();
		press(R.id.bt_readlist);
		Activity list = open(shadowOf(app).getNextStartedActivity());
		list.findViewById(R.id.btn_control).performClick();
		open(shadowOf(app).getNextStartedActivity());
		// Opening the downloaded magazine must leave catalog/index.html under VMAG_PATH, which
		// waitFor must report as present.
		assertTrue(MagBooks.waitFor(() -> new File(Vmag.VMAG_PATH + "catalog/index.html").exists()));
		list.findViewById(R.id.btn_del).performClick();
	}

	@Test
	public void online2002MagazineArticleEndsWithItsLastCharacter() throws Exception {
		press(R.id.bt_readnewstate);
		Activity recent = open(shadowOf(app).getNextStartedActivity());
		// Opens the magazine from the recently-read list in the same way the previous test does.
		View row = text(recent, "山水旅行");
		while (row.getId() != R.id.recently_read_block_item_layout) {
			row = (View) row.getParent();
		}
		row.performClick();
		Activity reader = open(shadowOf(app).getNextStartedActivity());
		clickRow(reader, "古城清晨");
		settle(3000);
		String article = "清晨六点的古城还没有醒，石板路被夜里的小雨洗得发亮，只有早点铺子的蒸笼冒着白气。";
		// Finding a view by the whole article text and comparing it exactly shows that the text
		// ends with its last character.
		assertEquals(article, ((TextView) text(reader, article)).getText().toString());
	}

	@Test
	public void chapterListReplyWithoutVolumesLeavesTheConsoleUp() throws Exception {
		// A console of its own, built without open, so no settle runs and the handler is called
		// directly.
		Activity fresh = Robolectric.buildActivity(CMReaderActivity.class).setup().get();
		Handler chapters = (Handler) field(fresh, "chapterhandler");
		ChapterListRsp empty = new ChapterListRsp();
		empty.setVolumnInfoList(new ArrayList<Object>());
		// Each reply is passed with what 67 as it stands; an exception from any of the three calls
		// would fail the test.
		chapters.handleMessage(Message.obtain(null, 67, empty));
		// parsed without the list elements: no volume list, then a volume without a chapter list
		ChapterListRsp bare = new ChapterListRsp();
		chapters.handleMessage(Message.obtain(null, 67, bare));
		bare.addVolumnInfo(new ChapterListRsp_VolumnInfo());
		chapters.handleMessage(Message.obtain(null, 67, bare));
		// chapteridss stays null, so none of the three replies produced a chapter id list.
		assertNull(field(fresh, "chapteridss"));
	}

	// ------------------------------------------------------------------ what the user does

	private void press(int button) throws InterruptedException {
		// Clicks a console button, then waits two seconds of looper time for whatever it started.
		console.findViewById(button).performClick();
		settle(2000);
	}

	/** Downloads the console's book and opens the list of downloaded books. */
	private Activity downloads() throws Exception {
		// Downloads need the service run by hand before the list of downloads has anything to
		// show.
		press(R.id.bt_down);
		runDownloads();
		press(R.id.bt_readlist);
		return open(shadowOf(app).getNextStartedActivity());
	}

	/** Runs the download service the SDK started, as the system would. */
	private void runDownloads() throws Exception {
		// getNextStartedService pops each started service intent until none remain. Only classes
		// whose simple name starts with Download are created and given one start command (flags 0,
		// startId 1); all other intents are dropped.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			Class<?> type = Class.forName(service.getComponent().getClassName());
			if (type.getSimpleName().startsWith("Download")) {
				Robolectric.buildService(type.asSubclass(Service.class), service).create().startCommand(0, 1);
			}
		}
		settle(3000);
	}

	/**
	 * Builds the activity named in the intent's component, with that intent as its own, takes it
	 * to resumed, then waits three seconds for its replies.
	 */
	private static Activity open(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		settle(3000);
		return activity;
	}

	private static void tap(Activity activity, float x) throws InterruptedException {
		// A tap is a swipe that starts and ends at the same x.
		swipe(activity, x, x);
	}

	/** A touch from one place to another across the middle of the screen (in screen widths). */
	private static void swipe(Activity activity, float from, float to) throws InterruptedException {
		// The y stays at half the height, so only x moves.
		drag(activity, from, 0.5f, to, 0.5f);
	}

	/** Slides the chapter list in over the tool bar and opens the chapter with this name. */
	private static void openChapter(Activity reader, String name) throws InterruptedException {
		// The menu key brings up the tool bar, from which the swipe to the right slides the
		// chapter list in.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		swipe(reader, 0.1f, 0.9f);
		clickRow(reader, name);
		frames(reader);
	}

	/** Clicks the list row that shows this text. */
	private static void clickRow(Activity activity, String name) {
		View row = text(activity, name);
		// Climbs from the matching text to the row that is a direct child of a ListView, since
		// performItemClick needs the row and its position.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), list.getPositionForView(row));
	}

	/** A drag from one place to another (in screen widths and heights). */
	private static void drag(Activity activity, float x0, float y0, float x1, float y1) throws InterruptedException {
		// Coordinates are fractions of the decor view's size; at w360dp and xhdpi the width is 720
		// pixels, so x 0.95 lands at 684.
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth();
		int h = root.getHeight();
		// All events share one down time; ten moves follow, 8 ms apart, and the up comes at 90 ms.
		// From 0.1 to 0.9, each move adds 0.08 of the width.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 8, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 10) * w,
					(y0 + (y1 - y0) * i / 10) * h, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
		// frames then settle give a page flip or sliding list time to finish and its replies time
		// to arrive.
		frames(activity);
		settle(1500);
	}

	/** Draws frames while time passes, as the screen would while a page flips or a list slides. */
	private static void frames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Drawing into an off-screen bitmap runs the views' draw passes as a screen would.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// 30 rounds of 50 ms is 1.5 seconds of looper time.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			root.draw(new Canvas(bitmap));
		}
	}

	/** Runs the main looper while the servers' replies come in. */
	private static void settle(long millis) throws InterruptedException {
		// Each step advances looper time by 100 ms and also sleeps 100 ms so that replies from
		// other threads can arrive. A value that is not a multiple of 100 rounds up: 1550 gives 16
		// steps.
		for (long t = 0; t < millis; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}

	// ------------------------------------------------------------------ what the user sees

	private static Object field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	private static String chapter(Activity reader) {
		// The displayed chapter's id, read from the reader's private mDisplayedPageRsp.
		return ReflectionHelpers.callInstanceMethod(field(reader, "mDisplayedPageRsp"), "getChapterID");
	}

	private static int pageStart(Activity reader) {
		Object page = field(reader, "mScreenDataPageInfo");
		// -1 when no page is on screen yet, so a comparison with any real start still differs.
		return page == null ? -1 : (Integer) ReflectionHelpers.callInstanceMethod(page, "getStartInChapter");
	}

	private static View text(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Only the first view whose text matches is used, and null comes back when none does.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The list of a screen built in code: a layout holding a list. */
	private static ListView list(Activity activity) {
		// Assumes the content view holds one layout whose first child is the list.
		return (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private static boolean shows(Activity activity, String text) {
		View view = text(activity, text);
		// isShown also needs every ancestor to be visible, so text inside a hidden panel does not
		// count.
		return view != null && view.isShown();
	}
}
