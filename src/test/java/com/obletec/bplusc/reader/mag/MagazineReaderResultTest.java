/*
 * Builds a MagazineReader without its lifecycle, fills in the fields the handlers read, and has
 * presenters deliver through the UI handler. Each test calls a presenter's onResponse, or playEnd,
 * and idles the main looper. It then checks the latest toast and whether the reader is closing.
 * The UI handler flag is static, so tearDown clears it after each test.
 */
package com.obletec.bplusc.reader.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.GetChapterInfoPresenter;
import com.obletec.bplusc.presenter.GetPartContentPresenter;
import com.obletec.bplusc.presenter.SubscribeContent4Presenter;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.util.BPlusCApp;

import com.obletec.sdk.ObleTec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The magazine reader's result handlers act on the replies as the presenters send them. */
@RunWith(RobolectricTestRunner.class)
public class MagazineReaderResultTest {

    private MagazineReader reader;

    @Before
    public void setUp() {
        // get() without setup() runs no lifecycle callbacks, so the context and online flag are
        // set by hand below.
        reader = Robolectric.buildActivity(MagazineReader.class).get();
        shadowOf(reader.getApplication()).grantPermissions("android.permission.SEND_SMS",
                "android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_NETWORK_STATE");
        ObleTec.getInstance().init(reader, reader.getResources().getDisplayMetrics(), null);
        reader.mContext = reader;
        reader.readOnLine = true;
        // Replies then reach the handlers through the main looper, hence the idle in each test.
        AbsPresenter.SetUseUIHandlerFlag(true);
    }

    @After
    public void tearDown() {
        AbsPresenter.SetUseUIHandlerFlag(false);
    }

    /**
     * Resolves a string by resource name, so expected toasts follow the app's own text.
     */
    private String string(String name) {
        return reader.getString(ResourceConfig.getStringResource(name));
    }

    @Test
    public void chapterInfoReplyWithoutNetworkLeavesTheReader() {
        // Status "-2" must show the app's response text for that code and close the reader.
        new GetChapterInfoPresenter(reader, new MagazineResultHandler(reader)).onResponse("-2", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BPlusCApp.getResponseInfo("-2"), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void unreadablePartContentReplyLeavesTheReader() throws Exception {
        // The file holds text that is not a reply. isXML and filename tell the presenter to parse
        // it from there, and the failed parse shows format_error and closes the reader.
        java.io.File reply = new java.io.File(reader.getCacheDir(), "part.xml");
        java.nio.file.Files.write(reply.toPath(), "not a reply".getBytes("UTF-8"));
        Bundle extra = new Bundle();
        extra.putBoolean("isXML", true);
        extra.putString("filename", reply.getPath());
        new GetPartContentPresenter(reader, new MagazinePartContentHandler(reader)).onResponse("0", extra);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string("format_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void failedSubscriptionIsReportedAsFailed() {
        // Status "-1" shows the failure toast, but the reader stays open.
        new SubscribeContent4Presenter(reader, new MagazinePartContentHandler(reader)).onResponse("-1", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string("boutique_reserve_failed"), ShadowToast.getTextOfLatestToast());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void endOfMagazineOffersToLeave() {
        reader.mBookName = "M1";
        // An empty ChapterInfoRsp gives playEnd one to read.
        reader.mChapterInfoRsp = new ChapterInfoRsp();
        reader.playEnd();
        CMReaderAlertDialog dialog = reader.mShowEndPlayDialogOffline;
        assertTrue(dialog.isShowing());
        TextView name = (TextView) dialog.findViewById(ResourceConfig.getIdResource("DialogText"));
        assertEquals("M1", name.getText().toString());
        // Button slot 1 of the end dialog must close the reader.
        dialog.getButton(1).performClick();
        assertTrue(reader.isFinishing());
    }
}
