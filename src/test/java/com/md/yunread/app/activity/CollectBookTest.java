/*
 * Exercises the collected-book store through CollectBookDao and BookClassDao on Robolectric's
 * application context, and the add-by-hand screen AddCollectPaperBookActivity. Each DAO test
 * builds BookInfor and BookClass objects under its own reader id, stores them, and checks one
 * query: lookup by class name, moving books between classes, merging reader-less rows into a
 * reader, and refiling the books of a deleted class. The last test writes a version-100 table by
 * hand before the DAO first opens the database.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.md.yunread.app.R;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.CollectBookDao;
import com.md.yunread.app.database.DBHelper;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectBookTest {

	/** A collected book is added by hand (a title is required); the scan tab opens the scanner. */
	@Test
	public void addsCollectedBookByHandOrScan() throws Exception {
		// Called ahead of Portal.login and every Portal.open, as in the other screen-driving
		// tests.
		Portal.use();
		Portal.login("13900000001", "123456");
		AddCollectPaperBookActivity add = Portal.open(AddCollectPaperBookActivity.class, new Intent());
		// The first click carries no title, so the latest toast must be the empty-title refusal.
		add.findViewById(R.id.addCollectPaperBookButton).performClick();
		assertEquals("书名不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.collectBookTitleEditView)).setText("旧书摊上的诗集");
		((EditText) add.findViewById(R.id.collectBookAuthorEditView)).setText("佚名");
		add.findViewById(R.id.addCollectPaperBookButton).performClick();
		// Unlike the refusal, which is read straight from ShadowToast, the success toast is
		// fetched through Portal.awaitToast with its expected text; the screen must then be
		// finishing.
		assertEquals("添加藏书成功！", Portal.awaitToast("添加藏书成功！"));
		assertTrue(add.isFinishing());

		// A fresh screen is needed for the scan path, since the first one is finishing.
		add = Portal.open(AddCollectPaperBookActivity.class, new Intent());
		add.findViewById(R.id.saoSaoAddTextView).performClick();
		// Runs the main looper's pending tasks so anything the tab switch posted has run before
		// the start button is pressed.
		ShadowLooper.idleMainLooper();
		add.findViewById(R.id.saoSaoStartButton).performClick();
		// Robolectric records the started intent instead of launching the capture screen, so only
		// its target class name is compared.
		assertEquals(MipcaActivityCapture.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	/** A reader's collected book waits for no rating upload: the query answers with an empty list. */
	@Test
	public void collectedBookAwaitsNoRateUpload() {
		CollectBookDao dao = new CollectBookDao(RuntimeEnvironment.getApplication());
		BookInfor book = new BookInfor();
		book.userid = "5";
		book.collectid = "c1";
		// This overload takes the reader id from book.userid, here 5.
		assertTrue(dao.insert(book));
		assertTrue(dao.getBookNeedUpdateRate("5").isEmpty());
	}

	/** A collected book is found under its class's name (its sortid), and 未分类 holds sortid 0. */
	@Test
	public void collectedBooksAreListedByClassName() {
		CollectBookDao dao = new CollectBookDao(RuntimeEnvironment.getApplication());
		BookInfor book = new BookInfor();
		book.collectid = "c2";
		book.sortid = 7;
		// This overload takes the reader id as a separate argument ("6") instead of from the book.
		assertTrue(dao.insert(book, "6"));
		BookClass sort = new BookClass();
		sort.sortid = 7;
		sort.sortname = "诗集";
		sort.userid = "6";
		// The class is stored after its book, so the name lookup below must work in that order.
		assertTrue(new BookClassDao(RuntimeEnvironment.getApplication()).insert(sort));
		assertEquals("c2", dao.getBookbyCls("诗集", "6").get(0).collectid);
		// The book's sortid is 7, not 0, so 未分类 comes back empty for reader 6.
		assertTrue(dao.getBookbyCls("未分类", "6").isEmpty());
	}

	/** Moving one class's collected books to another gives them the other's sortid. */
	@Test
	public void collectedBooksMoveToAnotherClass() {
		BookClassDao sorts = new BookClassDao(RuntimeEnvironment.getApplication());
		for (String name : new String[] { "甲", "乙" }) {
			BookClass sort = new BookClass();
			// 甲 gets sortid 7 and 乙 gets 8; the book starts under 7.
			sort.sortid = name.equals("甲") ? 7 : 8;
			sort.sortname = name;
			sort.userid = "7";
			assertTrue(sorts.insert(sort));
		}
		CollectBookDao dao = new CollectBookDao(RuntimeEnvironment.getApplication());
		BookInfor book = new BookInfor();
		book.collectid = "c3";
		book.sortid = 7;
		assertTrue(dao.insert(book, "7"));
		// The call names classes, not ids, so the DAO must resolve 甲 to 7 and 乙 to 8 for reader 7;
		// the book's sortid then reads 8.
		dao.changeBookCls("7", "甲", "乙");
		assertEquals(8, dao.getBook("7", "c3").sortid);
	}

	/** A local collected book merged into a reader who lacks it waits to be added to the collection. */
	@Test
	public void mergedLocalCollectedBookAwaitsCollection() {
		CollectBookDao dao = new CollectBookDao(RuntimeEnvironment.getApplication());
		// The loop builds two rows: reader 8's, with collectid c48 and recordid 3008, and a
		// reader-less one (user ""), with c4 and 300.
		for (String user : new String[] { "8", "" }) {
			BookInfor book = new BookInfor();
			book.collectid = "c4" + user;
			book.recordid = "300" + user;
			assertTrue(dao.insert(book, user));
		}
		assertTrue(dao.addLocalToUser("8"));
		// Reader 8's pending list holds only the merged c4; together with the size check, c48,
		// which reader 8 already had, is not listed.
		assertEquals("c4", dao.getAddCollbyId("8").get(0).collectid);
		assertEquals(1, dao.getAddCollbyId("8").size());
	}

	/** Deleting a class files its collected book added by hand (no record id) under 未分类. */
	@Test
	public void handAddedBookOfADeletedClassIsUnsorted() {
		// The deleted class is never stored; only its name and sortid 7 go into the lookup.
		BookClass deleted = new BookClass();
		deleted.sortname = "旧类";
		deleted.sortid = 7;
		BookInfor book = new BookInfor();
		book.userid = "9";
		book.collectid = "c6";
		book.sortid = deleted.sortid;
		CollectBookDao dao = new CollectBookDao(RuntimeEnvironment.getApplication());
		assertTrue(dao.insert(book));
		// The books of the deleted class for reader 9 are read back and re-inserted as a list,
		// which must return 1; this book has no record id.
		assertEquals(1, dao.insert(dao.getAllCollBookbyCls(deleted, "9"), "9"));
		// A sortid of 0 is what 未分类 lists.
		assertEquals(0, dao.getBook("9", "c6").sortid);
	}

	/** A collection table of an install before version 101 still takes and lists a reader's books. */
	@Test
	public void collectionTableOfAnOlderInstallIsUpgraded() {
		Context app = RuntimeEnvironment.getApplication();
		// The databases folder must exist before the raw openOrCreateDatabase call can create the
		// file.
		app.getDatabasePath(DBHelper.DB_NAME).getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBHelper.DB_NAME), null);
		// The table is hand-built under the DAO's own table name, with a composite unique key on
		// userid and collectid.
		old.execSQL("CREATE TABLE " + CollectBookDao.TB_BOOK + "(id INTEGER PRIMARY KEY AUTOINCREMENT, userid VARCHAR,"
				+ " recordid VARCHAR, collectid VARCHAR, isbn VARCHAR, booktitle VARCHAR, author VARCHAR, publish VARCHAR,"
				+ " price VARCHAR, publishDate VARCHAR, picurl VARCHAR, bookNote VACHAR, bookDesc VARCHAR, fullurl VARCHAR,"
				+ " booktype VACHAR, sortid INTEGER, isDelete INTEGER, unique(userid,collectid))");
		// The file is stamped version 100 and closed, so the DAO opens the existing file itself.
		old.setVersion(100);
		old.close();
		CollectBookDao dao = new CollectBookDao(app);
		BookInfor book = new BookInfor();
		book.userid = "10";
		book.collectid = "c7";
		assertTrue(dao.insert(book));
		assertEquals("c7", dao.getBook("10", "c7").collectid);
		// The rating-upload query must also run against this older table.
		assertTrue(dao.getBookNeedUpdateRate("10").isEmpty());
	}
}
