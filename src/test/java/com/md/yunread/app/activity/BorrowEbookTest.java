/*
 * These tests borrow e-books from their pages as reader 1 or reader 3 and follow them into "my
 * borrowed", the reader and the local shelf. The download path runs on Robolectric's download
 * manager: it only records the request, so the test fetches the file itself and sends the
 * completion broadcast. The borrow helper waits for the borrow state before tapping and for "已借阅"
 * after. Books borrowed by other tests against the same portal are counted out by title or looked
 * up by id.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.BookNoteDao;
import com.md.yunread.app.model.BookNoteInfo;
import com.md.yunread.app.model.Borrow;
import com.md.yunread.app.model.Reader;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BorrowEbookTest {

	/** Borrowing an e-book from its page puts it in "my borrowed" (current borrows). */
	@Test
	public void borrowedEbookIsInMyBorrowed() throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		// The main screen is kept so the test can go on to its "mine" menu after borrowing.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), EBookInfoActivity2.class).putExtra("bookID", 2002L);
		EBookInfoActivity2 book = Portal.open(EBookInfoActivity2.class, open);
		final Button borrow = (Button) book.findViewById(R.id.borrowedBtn);
		final TextView title = (TextView) book.findViewById(R.id.bookTitleView);
		// the button shows once the borrow state has come
		Portal.settle(() -> title.getText().length() > 0 && borrow.getVisibility() == android.view.View.VISIBLE);
		assertEquals("借阅", borrow.getText().toString());
		book.borrowed(null);
		// The label changes to "已借阅" only after the borrow reply, so the test waits for it.
		Portal.settle(() -> "已借阅".equals(borrow.getText().toString()));
		assertEquals("已借阅", borrow.getText().toString());

		main.gotoMenu(3);
		Portal.settle(() -> main.findViewById(R.id.my_borrowed_layout) != null);
		main.findViewById(R.id.my_borrowed_layout).performClick();
		MyBorrowedActivity mine = Portal.open(MyBorrowedActivity.class, shadowOf(main).getNextStartedActivity());
		final ListView list = (ListView) mine.findViewById(R.id.now_borrowed_listview);
		Portal.settle(() -> list.getAdapter() != null);
		ListAdapter shown = list.getAdapter();
		int n = 0;
		// Only rows for this book are counted, so a second row for it would fail the check for
		// exactly one.
		for (int i = 0; i < shown.getCount(); i++) {
			// other tests may have borrowed other books from the same portal
			n += shown.getItem(i) instanceof Borrow && "山水散文集".equals(((Borrow) shown.getItem(i)).getBookInfo().getBookTitle()) ? 1 : 0;
		}
		assertEquals(1, n);
	}

	/**
	 * A borrowed e-book is downloaded on 阅读 and opens in the reader: chapter 1, then chapter 2,
	 * where a note is written and kept for the next sync.
	 */
	@Test
	public void borrowedEbookOpensInTheReader() throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		// External storage is marked as mounted so the download can be given a destination on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(MainActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		EBookInfoActivity2 book = borrow(2001);
		Dialog before = ShadowDialog.getLatestDialog();
		book.findViewById(R.id.readBtn).performClick();
		// the download is asked for on a mobile network; the device's download manager fetches
		// the file to its (mounted) storage and tells the app it is done
		assertEquals("当前为移动网络，是否确定下载？", Portal.awaitTip(before));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Robolectric's download manager records requests without fetching anything, so the test
		// waits for the app's request to be recorded.
		final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		Portal.settle(() -> downloads.getRequestCount() > 0);
		DownloadManager.Request request = downloads.getRequest(0);
		// The file is fetched from the request's URI and written to the destination the app chose,
		// as the device would.
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			Files.copy(in, Paths.get(shadowOf(request).getDestination().getPath()));
		}
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// Once the completion broadcast is handled, the book page starts the reader, and the wait
		// ends when that start is recorded.
		Portal.settle(() -> shadowOf(book).peekNextStartedActivity() != null);

		Intent opened = shadowOf(book).getNextStartedActivity();
		assertEquals(EpubReaderActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<EpubReaderActivity> opening = Robolectric.buildActivity(EpubReaderActivity.class, opened).setup();
		EpubReaderActivity reader = opening.get();
		WebView page = (WebView) reader.findViewById(R.id.chapterView);
		// The first chapter's text is what the WebView was last given to load.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("这是一本用于测试的示例电子书"));
		reader.findViewById(R.id.nextButton).performClick();
		// The next button loads chapter 2, which has the lakeside heading.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("湖畔的傍晚"));
		((EditText) reader.findViewById(R.id.noteEdit)).setText("读到湖畔");
		reader.findViewById(R.id.noteButton).performClick();
		String userid = String.valueOf(Reader.getInstance(app).getReaderid());
		// The note is looked up locally by the reader's id and the book id "2001", and the first
		// match is taken.
		BookNoteInfo note = new BookNoteDao(app).getBookNoteInfo(userid, "2001").get(0);
		assertEquals("读到湖畔", note.noteContent);
		// The note records page "2", the chapter that was showing when it was written.
		assertEquals("2", note.curpageNum);

		// turning the device recreates the reader, which opens the book again
		Configuration turned = new Configuration(reader.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange rebuilds the reader, so the WebView is looked up again on the new
		// instance.
		page = (WebView) opening.configurationChange(turned).get().findViewById(R.id.chapterView);
		assertNotNull("the book is shown again", shadowOf(page).getLastLoadDataWithBaseURL());
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("这是一本用于测试的示例电子书"));
	}

	/** Cancelling the download asked for on a mobile network leaves 试读 there, so a tap asks again. */
	@Test
	public void cancelledDownloadIsAskedAgain() throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		Robolectric.buildActivity(MainActivity.class).setup();
		EBookInfoActivity2 book = Portal.open(EBookInfoActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), EBookInfoActivity2.class).putExtra("bookID", 2003L));
		final Button read = (Button) book.findViewById(R.id.readBtn);
		// The button reads "试读" once the book page has loaded, and that is the state the tap
		// needs.
		Portal.settle(() -> "试读".equals(read.getText().toString()));
		Dialog before = ShadowDialog.getLatestDialog();
		read.performClick();
		assertEquals("当前为移动网络，是否确定下载？", Portal.awaitTip(before));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button cancels the download.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After cancelling, the label must still read "试读".
		Portal.settle(() -> "试读".equals(read.getText().toString()));
		read.performClick();
		// Passing the first dialog means only a newly shown question ends the wait.
		assertEquals("当前为移动网络，是否确定下载？", Portal.awaitTip(ask));
	}

	/** Borrows the e-book from its page once the borrow state has come. */
	private static EBookInfoActivity2 borrow(long bookID) throws Exception {
		EBookInfoActivity2 book = Portal.open(EBookInfoActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), EBookInfoActivity2.class).putExtra("bookID", bookID));
		final Button button = (Button) book.findViewById(R.id.borrowedBtn);
		// isShown also requires every parent to be visible, so the tap waits until the button can
		// really be seen.
		Portal.settle(() -> "借阅".equals(button.getText().toString()) && button.isShown());
		book.borrowed(null);
		Portal.settle(() -> "已借阅".equals(button.getText().toString()));
		assertEquals("已借阅", button.getText().toString());
		return book;
	}

	/** Two e-books borrowed one after the other both reach the shelf (its local rows, each with its shelf id). */
	@Test
	public void everyBorrowedEbookReachesTheShelf() throws Exception {
		Portal.use();
		// reader 3 (library 302), whose borrows no other test counts
		Portal.login("13900000003", "xs2024");
		Robolectric.buildActivity(MainActivity.class).setup();
		BookInforDao shelf = new BookInforDao(RuntimeEnvironment.getApplication());
		// Both ids go through the same borrow and shelf check in turn, so a second borrow that
		// misses the shelf fails on its own id.
		for (long id : new long[] {2004, 2006}) {
			borrow(id);
			// The shelf row may come after the borrow reply, so the test waits for it before
			// asserting.
			Portal.settle(() -> shelf.makeSureBookById(String.valueOf(id), "3") != null);
			assertNotNull("book " + id, shelf.makeSureBookById(String.valueOf(id), "3"));
		}
	}
}
