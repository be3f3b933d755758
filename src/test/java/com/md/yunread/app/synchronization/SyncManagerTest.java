/*
 * Runs SyncManager.backgroundSync against a local server whose JSON reply is set before each step,
 * then reads the local DAOs for user "5". A handler on the main looper records every message code.
 * sync waits for the first one and requires that exactly SYNC_SUCCESS has arrived. Server lists
 * replace the local shelf, collection, note and mark rows: local rows missing from the reply are
 * gone, matching ids take the server's fields, and a reply with an empty rack list empties the
 * shelf.
 */
package com.md.yunread.app.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.BookMarkDao;
import com.md.yunread.app.database.BookNoteDao;
import com.md.yunread.app.database.CollectBookDao;
import com.md.yunread.app.model.BookMarkInfo;
import com.md.yunread.app.model.BookNoteInfo;
import com.md.yunread.app.model.Reader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Body served for the sync action; assigned before each sync call.
	 */
	private String reply;
	private final List<Integer> messages = new ArrayList<Integer>();

	/**
	 * Clears earlier codes and starts a sync on a new instance. It then pumps the main looper up
	 * to 1000 times with 10 ms sleeps until a message arrives.
	 */
	private void sync() throws InterruptedException {
		messages.clear();
		SyncManager.getNewInstance(context).backgroundSync(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		for (int i = 0; i < 1000 && messages.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("[" + SyncManager.SYNC_SUCCESS + "]", messages.toString());
	}

	/**
	 * Local rows are owned by user "5", matching the reader id set in the test, so the DAO queries
	 * below see them.
	 */
	private static BookNoteInfo note(String id) {
		BookNoteInfo n = new BookNoteInfo();
		n.noteId = id;
		n.userId = "5";
		return n;
	}

	private static BookMarkInfo mark(String id, String content) {
		BookMarkInfo m = new BookMarkInfo();
		m.markId = id;
		m.userId = "5";
		m.articleContent = content;
		return m;
	}

	@Test
	public void serverListsReplaceTheLocalShelf() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mobile/uploadDate4Mobile.action", exchange -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		Reader.getInstance(context).setReaderid(5);
		BookNoteDao notes = new BookNoteDao(context);
		BookMarkDao marks = new BookMarkDao(context);
		notes.insert(note("n1"));
		notes.insert(note("gone"));
		marks.insert(mark("m1", "old"));
		marks.insert(mark("goneMark", "x"));
		// Locally there are notes n1 and gone, and marks m1 and goneMark. The reply holds notes n1
		// and n2 and marks m1 and m2. Two rows in each list after the sync means gone and goneMark
		// were dropped and n2 and m2 were added.
		reply = "{\"returnflag\":0,\"sortlist\":[{\"sortid\":3,\"title\":\"T\"}],"
				+ "\"bookracklist\":[{\"rackid\":\"r1\",\"recordid\":\"9\",\"isbn\":\"978-1\",\"rate\":\"35%\"}],"
				+ "\"collectbooklist\":[{\"cbookid\":\"c1\",\"isbn\":\"1-2\",\"booktitle\":\"C\"}],"
				+ "\"booknotelist\":[{\"noteid\":\"n1\",\"content\":\"new\",\"userid\":\"5\"},{\"noteid\":\"n2\",\"userid\":\"5\"}],"
				+ "\"bookmarkarray\":[{\"bookmarkid\":\"m1\",\"articalcontent\":\"text\",\"userid\":\"5\"},"
				+ "{\"bookmarkid\":\"m2\",\"userid\":\"5\"}]}";
		sync();
		// Sortid 3 from sortlist becomes the class row, rate "35%" is stored as "35", and cbookid
		// lands in collectid.
		assertEquals(3, new BookClassDao(context).getAllBookClass("5").get(0).sortid);
		assertEquals("35", new BookInforDao(context).getUserAllBooks("5").get(0).rate);
		assertEquals("c1", new CollectBookDao(context).getAllBooks("5").get(0).collectid);
		List<BookNoteInfo> noteList = notes.getAllBookNoteInfo("5");
		assertEquals(2, noteList.size());
		List<BookMarkInfo> markList = marks.getAllBookMarkInfo("5");
		assertEquals(2, markList.size());
		// m1 ends second in the list, and its content is replaced by the server's articalcontent
		// value.
		assertEquals("m1", markList.get(1).markId);
		assertEquals("text", markList.get(1).articleContent);

		// This reply has only an empty bookracklist, and the shelf left by the first sync must end
		// up empty.
		reply = "{\"returnflag\":0,\"bookracklist\":[]}";
		sync();
		assertTrue(new BookInforDao(context).getUserAllBooks("5").isEmpty());
		server.stop(0);
	}
}
