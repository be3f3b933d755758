package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.neusoft.reader.ui.pageflip.AnimationType;
import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.xmlparser.ChapterInfo2Rsp_XMLDataParser;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ToolsBarObserver;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.obletec.sdk.ObleTec;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ObleTec.getInstance().init(app, app.getResources().getDisplayMetrics(), null);
    }

    /** Opens chapter c1 through the SDK, as the app's read button does, and lays it out. */
    private BookReader open() {
        ObleTec.getInstance().startBookReader("book1", "c1", "Book", null, "0", null, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** Hands the reader a getChapterInfo2 reply the way GetChapterInfo2Presenter does. */
    private static void reply(BookReader reader, String chapterId, String text) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            body.append("<p>").append(text).append(' ').append(i).append("</p>");
        }
        String content = "<html><body>" + body + "</body></html>";
        String xml = "<Response><ChapterInfo><chapterID>" + chapterId + "</chapterID><chapterName>第一章</chapterName>"
                + "<orderNum>1</orderNum><totalCount>" + content.length() + "</totalCount><totalPage>1</totalPage>"
                + "<pageOrder>0</pageOrder><PageList><PageInfo><order>0</order><offset>0</offset><count>"
                + content.length() + "</count></PageInfo></PageList><NextChapter><chapterID>c2</chapterID>"
                + "<chapterName>第二章</chapterName><chargeMode>0</chargeMode></NextChapter>"
                + "<content><![CDATA[" + content + "]]></content></ChapterInfo></Response>";
        File file = File.createTempFile("chapter", ".xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Message message = Message.obtain();
        message.what = 14;
        message.arg1 = 0;
        message.obj = ChapterInfo2Rsp_XMLDataParser.parseChapterInfo(file.getPath());
        reader.mResultHandler.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingABookAsksForItsChapterAndShowsTheFirstPage() throws Exception {
        BookReader reader = open();
        assertEquals(BookReader.ReaderStatus.EWaitingData, reader.mReaderStatus);
        assertTrue(reader.mDataRequestChapterIDLinkedList.contains("c1"));

        reply(reader, "c1", "天下大势");

        assertTrue(reader.mIsStartedRead);
        assertEquals("c1", reader.mDisplayedPageRsp.getChapterID());
        assertEquals(0, reader.mScreenDataPageInfo.getStartInChapter());
        assertTrue(reader.mScreenDataPageInfo.getEndInChapter() > 0);
    }

    @Test
    public void pageFlipsMoveForwardAndBack() throws Exception {
        BookReader reader = open();
        reply(reader, "c1", "天下大势");
        int firstEnd = reader.mScreenDataPageInfo.getEndInChapter();
        PageFlipWidget.PageFlipObserver flips = ReflectionHelpers.getField(reader, "mPageFlipObserver");

        assertTrue(flips.flipPage(PageIndex.NEXT_PAGE, AnimationType.ANIM_NONE));
        flips.flipFinished(PageIndex.NEXT_PAGE, false, AnimationType.ANIM_NONE);
        assertEquals(firstEnd, reader.mScreenDataPageInfo.getStartInChapter());

        assertTrue(flips.flipPage(PageIndex.PRE_PAGE, AnimationType.ANIM_NONE));
        assertEquals(0, reader.mScreenDataPageInfo.getStartInChapter());
    }

    @Test
    public void pulledBookmarkIsAddedAndDeletedOnThePage() throws Exception {
        BookReader reader = open();
        reply(reader, "c1", "天下大势");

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
        reply(reader, "c1", "天下大势");
        int size = ReaderPreferences.getFontSize();

        reader.mDisplaySettingViewObserver.onCheckFontSize(ButtonType.INCREASEBUTTON);
        assertEquals(size + 2, ReaderPreferences.getFontSize());

        reader.mDisplaySettingViewObserver.onCheckTheme(ButtonType.THEMEPINK);
        assertEquals(3, ReaderPreferences.getBookReaderTheme());

        // A vertical space equal to the paragraph space is still a change of the vertical space.
        float paragraph = ReaderPreferences.getParagraphSpace();
        reader.setVerticalSpace(paragraph);
        assertEquals(paragraph, ReaderPreferences.getVerticalSpace(), 0f);
    }

    @Test
    public void subscriptionReplyIsReadFromArg2() throws Exception {
        BookReader reader = open();
        Message message = Message.obtain();
        message.what = 9;
        message.arg2 = 2049;
        reader.mResultHandler.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void onlineBookWithoutNetworkCloses() {
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        BookReader reader = open();
        assertTrue(reader.isFinishing());
        assertNull(reader.mDisplayedPageRsp);
    }

    @Test
    public void chapterListOpensFromTheToolBar() throws Exception {
        BookReader reader = open();
        reply(reader, "c1", "天下大势");
        reader.mToolBar.switchShowingWithoutAnim();
        assertFalse(reader.mToolBar.isFullScreen());
        ToolsBarObserver toolBar = ReflectionHelpers.getField(reader, "mToolBarObserver");
        toolBar.onTopBarChecked(ButtonType.CHAPTERANDBOOKMARK, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, reader.mChapterListView.getVisibility());
    }
}
