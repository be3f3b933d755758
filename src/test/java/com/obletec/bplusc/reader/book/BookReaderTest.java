/*
 * Runs the BookReader activity under Robolectric. setUp grants permissions and initialises the SDK
 * with a progress saver. open starts the reader through the SDK and builds the activity from the
 * intent it fires. reply parses chapter XML and posts the result to the reader's result handler.
 * After every posted message or click the main looper is idled so the handler has run before the
 * asserts. The tests cover the first page, paging across chapters, bookmarks, display settings,
 * image relayout, error toasts and the tool bar.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.neusoft.reader.ui.pageflip.AnimationType;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.xmlparser.ChapterInfo2Rsp_XMLDataParser;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ToolsBarObserver;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.sdk.ObleTec;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {

    private Application app;
    /**
     * Last position the reader reported, as "book/chapter/position"; read after finish.
     */
    private String saved;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.SEND_SMS", "android.permission.INTERNET",
                "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_NETWORK_STATE");
        // The reader hands back its reading position through this AbsSaveProgress callback;
        // recording it lets a test check what is saved on leaving.
        ObleTec.getInstance().init(app, app.getResources().getDisplayMetrics(), new AbsSaveProgress() {
            public void updateSystemBookMark(String bookId, String chapterId, int position) {
                saved = bookId + "/" + chapterId + "/" + position;
            }
        });
    }

    /** Opens chapter c1 through the SDK, as the app's read button does, and lays it out. */
    private BookReader open() {
        ObleTec.getInstance().startBookReader("book1", "c1", "Book", null, "0", null, 0);
        // Robolectric only records a started activity's intent, so the reader is built here from
        // the intent the SDK fired.
        Intent intent = shadowOf(app).getNextStartedActivity();
        BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
        // Idling runs what the activity posted while starting up, such as its chapter request.
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** Hands the reader a getChapterInfo2 reply the way GetChapterInfo2Presenter does. */
    private static void reply(BookReader reader, String chapterId, String prevId, String nextId) throws Exception {
        // Without extra content the chapter is just the twenty paragraphs.
        reply(reader, chapterId, prevId, nextId, "");
    }

    /** The same with more content before the chapter's text. */
    private static void reply(BookReader reader, String chapterId, String prevId, String nextId, String extra) throws Exception {
        StringBuilder body = new StringBuilder(extra);
        // Each of the twenty paragraphs carries the chapter id, so the text differs from chapter
        // to chapter.
        for (int i = 0; i < 20; i++) {
            body.append("<p>").append(chapterId).append(" 天下大势 ").append(i).append("</p>");
        }
        String content = "<html><body>" + body + "</body></html>";
        // totalCount and the one PageInfo count both equal the content length, so the reply
        // describes one page covering the whole chapter from offset 0. PrevChapter is left out
        // when prevId is null.
        String xml = "<Response><ChapterInfo><chapterID>" + chapterId + "</chapterID><chapterName>第一章</chapterName>"
                + "<orderNum>1</orderNum><totalCount>" + content.length() + "</totalCount><totalPage>1</totalPage>"
                + "<pageOrder>0</pageOrder><PageList><PageInfo><order>0</order><offset>0</offset><count>"
                + content.length() + "</count></PageInfo></PageList>"
                + (prevId == null ? "" : "<PrevChapter><chapterID>" + prevId + "</chapterID></PrevChapter>")
                + "<NextChapter><chapterID>" + nextId + "</chapterID><chargeMode>0</chargeMode></NextChapter>"
                + "<content><![CDATA[" + content + "]]></content></ChapterInfo></Response>";
        // The parser reads from a path, so the XML is written to a temp file first.
        File file = File.createTempFile("chapter", ".xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Message message = Message.obtain();
        // what 14 and arg1 0 mirror the message the presenter sends with a chapter reply.
        message.what = 14;
        message.arg1 = 0;
        message.obj = ChapterInfo2Rsp_XMLDataParser.parseChapterInfo(file.getPath());
        reader.mResultHandler.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(android.view.View parent, String id) {
        // Looks the view up by resource name, clicks it, and idles so any work it posted has run.
        parent.findViewById(ResourceConfig.getIdResource(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingABookAsksForItsChapterAndShowsTheFirstPage() throws Exception {
        BookReader reader = open();
        // Until a reply arrives the reader is waiting for data, with c1 queued as requested.
        assertEquals(BookReader.ReaderStatus.EWaitingData, reader.mReaderStatus);
        assertTrue(reader.mDataRequestChapterIDLinkedList.contains("c1"));

        reply(reader, "c1", null, "c2");

        assertTrue(reader.mIsStartedRead);
        assertEquals("c1", reader.mDisplayedPageRsp.getChapterID());
        // The first page shown starts at offset 0 of the chapter.
        assertEquals(0, reader.mScreenDataPageInfo.getStartInChapter());
        // The page on screen is the one drawn into the current page's bitmap.
        assertEquals(reader.mScreenDataPageInfo, PageBitmapManager.getInstance().getPageBitmap(PageIndex.CUR_PAGE).getTag());
    }

    @Test
    public void pageFlipsPastTheChapterEndFetchTheNextChapterAndComeBack() throws Exception {
        BookReader reader = open();
        reply(reader, "c1", null, "c2");
        // The private flip observer is read by reflection so pages can be turned without touch
        // events.
        PageFlipWidget.PageFlipObserver flips = ReflectionHelpers.getField(reader, "mPageFlipObserver");

        // Without measured text the whole chapter is one page, so the next page is the next chapter.
        assertFalse(flips.flipPage(PageIndex.NEXT_PAGE, AnimationType.ANIM_NONE));
        // The refused flip leaves c2 queued. Replying with c2, whose previous is c1 and next c3,
        // moves the display to c2.
        assertTrue(reader.mDataRequestChapterIDLinkedList.contains("c2"));
        reply(reader, "c2", "c1", "c3");
        assertEquals("c2", reader.mDisplayedPageRsp.getChapterID());

        // Going back to c1 needs no new reply; idling lets the flip finish.
        flips.flipPage(PageIndex.PRE_PAGE, AnimationType.ANIM_NONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c1", reader.mDisplayedPageRsp.getChapterID());

        // Finishing saves the position through the callback: book1, chapter c1, offset 0.
        reader.finish();
        assertEquals("book1/c1/0", saved);
    }

    @Test
    public void pulledBookmarkIsAddedAndDeletedOnThePage() throws Exception {
        BookReader reader = open();
        reply(reader, "c1", null, "c2");

        // The private pull-to-bookmark observer is read by reflection. Adding then deleting on the
        // same page gives a count of 1 and then 0.
        PullAddBookMarkView.PullAddBookMarkViewObserver marks =
                ReflectionHelpers.getField(reader, "mPullAddBookMarkViewObserver");

        marks.addBookMark();
        assertEquals(1, reader.getCurrentBookMarks().size());

        marks.deleteBookMark();
        assertEquals(0, reader.getCurrentBookMarks().size());
    }

    @Test
    public void displaySettingsChangeFontSizeThemeAndSpacing() throws Exception {
        BookReader reader = open();
        reply(reader, "c1", null, "c2");
        // Read first so the increase is checked relative to the current size.
        int size = ReaderPreferences.getFontSize();
        ToolsBarObserver toolBar = ReflectionHelpers.getField(reader, "mToolBarObserver");
        // Pressing FONTSIZE through the tool bar observer brings up the settings view whose
        // buttons are clicked below.
        toolBar.onBottomBarChecked(ButtonType.FONTSIZE);

        click(reader.mFontSettingView, "reader_increase_font");
        // One press of the increase button raises the stored size by 2.
        assertEquals(size + 2, ReaderPreferences.getFontSize());

        click(reader.mFontSettingView, "reader_display_setting_theme_pink");
        // The pink theme is stored as 3.
        assertEquals(3, ReaderPreferences.getBookReaderTheme());

        // A vertical space equal to the paragraph space is still a change of the vertical space.
        ReaderPreferences.setParagraphSpace(30f);
        // Saving first makes 30 the stored paragraph space before the change arrives.
        ReaderPreferences.save();
        reader.mReaderUserDefinedFormatObserver.onVerticalSpaceChanged(50, 30f);
        assertEquals(30f, ReaderPreferences.getVerticalSpace(), 0f);
    }

    @Test
    public void displayPanelSetsFlipModeEyeProtectionAndBrightness() throws Exception {
        BookReader reader = open();
        reply(reader, "c1", null, "c2");
        ToolsBarObserver toolBar = ReflectionHelpers.getField(reader, "mToolBarObserver");
        toolBar.onBottomBarChecked(ButtonType.FONTSIZE);

        click(reader.mFontSettingView, "reader_display_setting_pagemode_simulate");
        // The simulate page mode is stored as 1.
        assertEquals(1, ReaderPreferences.getFlippingMode());

        click(reader.mFontSettingView, "reader_display_setting_eye_protection_layout");
        assertTrue(ReaderPreferences.getEyeProtectionTheme());

        SeekBar light = reader.mFontSettingView.findViewById(ResourceConfig.getIdResource("light_control_seekbar"));
        light.setProgress(100);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to
        // apply the brightness.
        shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
        // For progress 100 the window brightness must be 130/255, about 0.51.
        assertEquals(130 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageIsLaidOutAgainWhenItsImageArrives() throws Exception {
        BookReader reader = open();
        // The image is never fetched from this address; the test writes its file itself.
        String url = "http://127.0.0.1:9/pic.png";
        reply(reader, "c1", null, "c2", "<p><img src=\"" + url + "\"/></p>");

        // The picture comes after the page was laid out, handed on as DownloadImagePresenter does.
        Bitmap picture = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        new File(PhysicalStorage.getImagePath()).mkdirs();
        // The file is named from url.hashCode() plus ".png" under the image path, where the reader
        // looks when told the image arrived.
        try (FileOutputStream out = new FileOutputStream(PhysicalStorage.getImagePath() + url.hashCode() + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Message message = Message.obtain();
        // what 1, arg1 0 and the url in the data mirror the message the download presenter sends.
        message.what = 1;
        message.arg1 = 0;
        message.getData().putString("url", url);
        reader.mContentImageHandler.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();

        // After relayout the current page's bitmap must hold a near-pure green pixel: green above
        // 240, red and blue below 16.
        Bitmap page = PageBitmapManager.getInstance().getPageBitmap(PageIndex.CUR_PAGE).getBitmap();
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        boolean shown = false;
        for (int pixel : pixels) {
            shown |= Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16;
        }
        assertTrue(shown);
    }

    @Test
    public void subscriptionReplyIsReadFromArg2() throws Exception {
        BookReader reader = open();
        Message message = Message.obtain();
        message.what = 9;
        // The status -1 is put only in arg2; the network error toast shows that the reader reads
        // it from there.
        message.arg2 = -1;
        reader.mResultHandler.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(ResourceConfig.getStringResource("network_error_hint")),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineBookWithoutNetworkCloses() {
        // With no active network, opening an online book finishes the reader before any chapter is
        // shown.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        BookReader reader = open();
        assertTrue(reader.isFinishing());
        assertNull(reader.mDisplayedPageRsp);
    }

    @Test
    public void menuKeyShowsTheToolBarAndTheChapterListSlidesInOverIt() throws Exception {
        BookReader reader = open();
        reply(reader, "c1", null, "c2");
        // The menu key must bring the tool bar out of full screen.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(reader.mToolBar.isFullScreen());

        ToolsBarObserver toolBar = ReflectionHelpers.getField(reader, "mToolBarObserver");
        toolBar.onTopBarChecked(ButtonType.CHAPTERANDBOOKMARK, false);
        // Two seconds of looper time lets the list's posted steps run. Nothing draws here, so
        // computeScroll is called by hand to move the scroll layout on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        reader.mScrollLayout.computeScroll();
        reader.mScrollLayout.computeScroll();

        // The chapter list must now be the child scrolled into view.
        assertTrue(reader.mScrollLayout.isFistChildOnScroll());
        // The scroll layout's observer hides the tool bar once the list is in.
        assertTrue(reader.mToolBar.isFullScreen());
    }
}
