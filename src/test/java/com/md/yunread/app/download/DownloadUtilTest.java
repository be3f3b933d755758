/*
 * Checks the two download helpers against Robolectric's shadow DownloadManager. A relative path
 * must be resolved against the "config" url. With two DownloadUtil2 downloads queued, a completion
 * broadcast for the latest request id must reach the second listener with a path built from that
 * book's isbn. A DownloadUtil receiver given an id it never queued must return without throwing.
 * Listener supplies empty bodies, so a test overrides only the method it asserts on.
 */
package com.md.yunread.app.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.md.yunread.app.model.BookInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * One class satisfies both listener interfaces with the same two empty methods, so each helper
	 * can take it.
	 */
	private static class Listener implements DownloadUtil.DownLoadListener, DownloadUtil2.DownLoadListener {
		public void start() {
		}

		public void complete(String path, Object obj1, Object obj2) {
		}
	}

	@Test
	public void bookDownloadGoesToTheConfiguredServer() {
		// Marks external storage mounted before queuing, since the expected file paths lie under
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("url", "http://127.0.0.1:9").commit();
		BookInfor book = new BookInfor();
		book.isbn = "978-7";
		// Only a relative path is passed; the expected request uri below is the "config" url
		// followed by this path.
		new DownloadUtil2(new Listener()).DownLoadFile(context, "/mobile/downloadsEbook.action?bookid=7", "bolan/books/",
				"book", book, null);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("http://127.0.0.1:9/mobile/downloadsEbook.action?bookid=7",
				shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	@Test
	public void aSecondBookCompletesWithItsOwnFile() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookInfor first = new BookInfor();
		first.isbn = "978-1";
		BookInfor second = new BookInfor();
		second.isbn = "978-2";
		// A one-element array lets the anonymous listener store the path that the assertion reads.
		final String[] done = new String[1];
		new DownloadUtil2(new Listener()).DownLoadFile(context, "http://127.0.0.1:9/1.epub", "bolan/books/", "one", first, null);
		new DownloadUtil2(new Listener() {
			public void complete(String path, Object obj1, Object obj2) {
				done[0] = path;
			}
		}).DownLoadFile(context, "http://127.0.0.1:9/2.epub", "bolan/books/", "two", second, null);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// receiver is a static field of DownloadUtil2, shared by both downloads, so it must choose
		// the listener by id. With two requests queued, getRequestCount()-1 is 1, taken here as
		// the second download's id.
		DownloadUtil2.receiver.onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) shadowOf(dm).getRequestCount() - 1));
		// The path is the storage root, then the folder argument, then the isbn with its dash
		// dropped: "978-2" gives ".../bolan/books/9782". The "two" argument does not appear.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/bolan/books/9782", done[0]);
	}

	@Test
	public void completionOfAnotherDownloadIsIgnored() {
		// No assertion follows: the test passes if onReceive for id 42, which this util never
		// queued, returns without throwing.
		DownloadUtil util = new DownloadUtil(new Listener());
		util.new DownloadCompleteReceiver().onReceive(context,
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 42L));
	}
}
