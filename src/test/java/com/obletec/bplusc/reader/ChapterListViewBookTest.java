/*
 * Builds a ChapterListViewBook on a plain Activity, after granting the permissions ObleTec.init
 * needs and initialising that singleton, then feeds it the extras of an online book. Tests stand
 * in for the presenter: they queue a "c1_<page>" key in mRequestOrderList and call handleResult
 * with a status, the what value 67 and a reply built by page(). Then they read the current page
 * index, the total page count and the row count of mChapterListLayout. The last test uses
 * ChapterListLayoutCommon on its own to see which activity a tapped chapter starts for content
 * types 3 and 2.
 */
package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.reader.book.chapter.ChapterListLayoutCommon;
import com.obletec.bplusc.reader.mag.MagazineReader;

import com.obletec.sdk.ObleTec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The book reader's chapter list: pages of 100 chapters, filled from the chapter-list replies. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListViewBookTest {

    /**
     * A new view per test, so each test starts with page index 2 and an empty request queue.
     */
    private ChapterListViewBook view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.SEND_SMS",
                "android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_NETWORK_STATE");
        // The shared ObleTec singleton must be initialised before the view is created.
        ObleTec.getInstance().init(activity, activity.getResources().getDisplayMetrics(), null);
        view = new ChapterListViewBook(activity);
        // chapter 150 of an online book: the list opens on page 2
        view.getIntentData(new Intent().putExtra("CONTENT_ID_TAG", "c1")
                .putExtra(ChapterListView.CONTENT_TYPE_TAG, "1").putExtra("isonline", true)
                .putExtra("ORDER_NUM", 150));
    }

    /**
     * Every reply claims 250 chapters in all, in one volume named "v" that holds the given ids. At
     * 100 chapters a page, 250 gives 3 pages, which is the mTotalPageNum the first test expects.
     */
    private static ChapterListRsp page(String... ids) {
        ChapterListRsp rsp = new ChapterListRsp();
        rsp.setTotalRecordCount(250);
        ChapterListRsp_VolumnInfo volumn = new ChapterListRsp_VolumnInfo();
        volumn.setVolumnName("v");
        for (String id : ids) {
            ChapterListRsp_ChapterInfo chapter = new ChapterListRsp_ChapterInfo();
            chapter.setChapterID(id);
            chapter.setChapterName("chapter " + id);
            volumn.addChapterInfo(chapter);
        }
        rsp.addVolumnInfo(volumn);
        return rsp;
    }

    /** A reply as the chapter-list presenter delivers it, for the page whose key was queued. */
    private void reply(String status, int pageIndex, ChapterListRsp rsp) {
        // Queues the key as content id, underscore, page index, so it matches "c1" from setUp.
        // handleResult takes each reply as the answer to a queued key.
        view.mRequestOrderList.add("c1_" + pageIndex);
        view.handleResult(status, 67, rsp);
    }

    @Test
    public void replyForTheShownPageFillsTheList() {
        assertEquals(2, view.mChapterListCurrPageIndex);
        // Before any reply the shown page has no chapters, so the view still asks for them.
        assertTrue(view.needFectChapters());
        reply("0", 2, page("101", "150", "160"));
        assertFalse(view.needFectChapters());
        assertEquals(3, view.mTotalPageNum);
        int unDownloaded = view.mChapterListLayout.getCount();
        // The same page again must replace the rows, not append them, so the count stays where it
        // was.
        reply("0", 2, page("101", "150", "160"));
        assertEquals("a refreshed page counts its rows anew", unDownloaded, view.mChapterListLayout.getCount());
        // A static flag, so its value carries over between tests in the same JVM.
        assertTrue(ChapterListViewBook.mItemClickable);
    }

    @Test
    public void failedOrStaleRepliesKeepTheShownPage() {
        reply("0", 2, page("101"));
        int shown = view.mChapterListLayout.getCount();
        // Moving to page 3 makes the queued page-2 reply below stale, and it must be dropped.
        view.mChapterListCurrPageIndex = 3;
        reply("0", 2, page("998", "999"));
        assertEquals("a reply for a page already left is dropped", shown, view.mChapterListLayout.getCount());
        // A failed reply for page 3 puts the index back to 2, the page whose rows are still shown.
        reply("-1", 3, null);
        assertEquals(2, view.mChapterListCurrPageIndex);
    }

    @Test
    public void aRefusedPageLeavesTheNextReplyShown() {
        reply("0", 2, page("101"));
        int shown = view.mChapterListLayout.getCount();
        view.mChapterListCurrPageIndex = 3;
        // A refusal status for page 3 also puts the index back to the shown page 2.
        reply("2013", 3, null);
        assertEquals(2, view.mChapterListCurrPageIndex);
        view.mChapterListCurrPageIndex = 1;
        reply("0", 1, page("1", "2", "3"));
        // The list goes from the single chapter "101" to the three chapters of page 1, so the row
        // count grows by exactly 2.
        assertEquals("the next reply is not matched against the refused page", shown + 2,
                view.mChapterListLayout.getCount());
    }

    @Test
    public void aTappedMagazineChapterOpensTheMagazineReaderAndAComicOneNothing() {
        // Built but not set up, which is enough for it to serve as the context that starts
        // activities.
        BookChapterList list = Robolectric.buildActivity(BookChapterList.class).get();
        ChapterListLayoutCommon layout = new ChapterListLayoutCommon(list);
        layout.setContentType("3", null);
        layout.startReadOnLineActivity("c1", "one");
        assertEquals(MagazineReader.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        layout.setContentType("2", null);
        layout.startReadOnLineActivity("c1", "one");
        // Null here means that content type "2" starts no activity at all.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
