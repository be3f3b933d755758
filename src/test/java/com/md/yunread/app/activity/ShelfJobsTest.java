/*
 * Drives the shelf screens for reader 1 after a full main-screen sync, and checks DAOs directly
 * under other reader ids. Screen tests open activities through Portal, answer the AlertDialogs
 * they raise with answer and confirm, find rows by title with row, and poll with Portal.settle.
 * The helpers bookPage, shelfPage, borrowedPage and borrowEbookAndOpenBorrowed each return a
 * screen or view only once the part a test needs has content. DAO tests insert BookInfor,
 * BookClass and BookNoteInfo rows and check lookups by name, moves, merges, confirmations and
 * deletes.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.BookNoteDao;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookNoteInfo;
import com.md.yunread.app.fragment.bookshelf.BookshelfCollectbookFragment;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookSortInfo;
import com.md.yunread.app.model.Borrow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shelf jobs of reader 1 after the main screen's sync (edits wait for it). */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

	@Before
	public void signInAndSync() throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		// this start's sync (the flag stays set from an earlier start)
		MainActivity.SyncIsSuccess = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		// setup() takes the main screen to resumed; the wait ends when its sync sets the static
		// flag, and the assert fails every test if it never did.
		Portal.settle(() -> MainActivity.SyncIsSuccess);
		assertTrue(MainActivity.SyncIsSuccess);
	}

	/** Types text into the edit dialog shown last and presses OK. */
	private static void answer(String text) {
		// The dialog's whole custom view is cast to EditText, so this fits only edit-box dialogs.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The row of the list whose item (category, shelf book, book or borrow) has this title, or -1. */
	private static int row(AdapterView<?> list, String title) {
		// A null adapter gives -1 rather than an error, so settle can poll before data arrives.
		ListAdapter shown = (ListAdapter) list.getAdapter();
		for (int i = 0; shown != null && i < shown.getCount(); i++) {
			Object item = shown.getItem(i);
			// Each item type keeps its title in a different place; any other type maps to null and
			// never matches.
			String t = item instanceof BookSortInfo ? ((BookSortInfo) item).getSortName()
					: item instanceof BookInfor ? ((BookInfor) item).booktitle
					: item instanceof BookInfo ? ((BookInfo) item).getBookTitle()
					: item instanceof Borrow ? ((Borrow) item).getBookInfo().getBookTitle() : null;
			if (title.equals(t)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void shelfCategoryIsAddedRenamedAndDeleted() throws Exception {
		BookSortManager manager = Portal.open(BookSortManager.class, new Intent());
		final AdapterView<?> sorts = (AdapterView<?>) manager.findViewById(R.id.sort_list);
		// add is the button handler, called with a null view; it raises the name dialog answered
		// next.
		manager.add(null);
		answer("诗歌");
		Portal.settle(() -> row(sorts, "诗歌") >= 0);
		// Clicking the new row leads to another edit dialog, first answered with a name that is
		// too long.
		sorts.performItemClick(null, row(sorts, "诗歌"), 0);
		answer("现代的诗歌");
		// answer always types into the latest dialog, so the next call tries the short name after
		// this refusal.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sortTooLongTip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		answer("诗");
		Portal.settle(() -> row(sorts, "诗") >= 0);
		int at = row(sorts, "诗");
		// The row is passed as both position and id; confirming the dialog it raises must remove
		// the category.
		sorts.getOnItemLongClickListener().onItemLongClick(null, null, at, at);
		confirm();
		Portal.settle(() -> row(sorts, "诗") < 0);
		assertEquals(-1, row(sorts, "诗"));
	}

	/** A paper book's page once its holding state has loaded. */
	private static PaperBookInfoActivity3 bookPage(long bookID) throws Exception {
		// The holding-state text starts empty, so non-empty text marks a loaded page.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PaperBookInfoActivity3.class).putExtra("bookID", bookID);
		PaperBookInfoActivity3 detail = Portal.open(PaperBookInfoActivity3.class, open);
		final TextView hold = (TextView) detail.findViewById(R.id.holdStateView);
		Portal.settle(() -> hold.getText().length() > 0);
		return detail;
	}

	/** The book grid of the shelf page of this category (null while the page has no view). */
	private static AdapterView<?> shelfPage(YydMyBookShelfActivity shelf, String sortname) {
		// Pages are the child fragments of the first top-level fragment, each tagged with its
		// category in the "sortname" argument; a page with no view yet is skipped, so callers keep
		// polling.
		for (android.support.v4.app.Fragment page : shelf.getSupportFragmentManager().getFragments().get(0)
				.getChildFragmentManager().getFragments()) {
			if (sortname.equals(page.getArguments().getString("sortname")) && page.getView() != null) {
				return (AdapterView<?>) page.getView().findViewById(R.id.bookShelf_EbookGV);
			}
		}
		return null;
	}

	@Test
	public void shelfBookMovedToACategoryShowsOnItsTab() throws Exception {
		// Book 1002 is put on the shelf first, so the new category has a book to receive.
		bookPage(1002).addBookshelf(null);
		Portal.awaitToast("加入书架成功！");
		BookSortManager manager = Portal.open(BookSortManager.class, new Intent());
		final AdapterView<?> sorts = (AdapterView<?>) manager.findViewById(R.id.sort_list);
		manager.add(null);
		answer("旅行");
		Portal.settle(() -> row(sorts, "旅行") >= 0);

		// the tabs are 全部, 旅行, 未分类
		final YydMyBookShelfActivity shelf = Portal.open(YydMyBookShelfActivity.class, new Intent());
		android.view.ViewGroup tabs = (android.view.ViewGroup) shelf.findViewById(R.id.mRadioGroup_content);
		final AdapterView<?> all = shelfPage(shelf, "全部");
		Portal.settle(() -> row(all, "城南旧事新编") >= 0);
		int at = row(all, "城南旧事新编");
		final BookInfor book = (BookInfor) all.getAdapter().getItem(at);
		// The long press raises an options list; item 0 leads to a chooser whose 旅行 row is looked
		// up by title with row.
		all.getOnItemLongClickListener().onItemLongClick(all, null, at, at);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(row(choose.getListView(), "旅行"));
		// The BookInfor held by the grid adapter is watched; a sortid other than 0 shows the move
		// reached that object.
		Portal.settle(() -> book.sortid != 0);
		// Child 1 is the 旅行 tab, given the tab order 全部, 旅行, 未分类.
		tabs.getChildAt(1).performClick();
		// The 旅行 page may have no view yet, so shelfPage is read again on every poll.
		Portal.settle(() -> shelfPage(shelf, "旅行") != null && row(shelfPage(shelf, "旅行"), "城南旧事新编") >= 0);
		final AdapterView<?> moved = shelfPage(shelf, "旅行");
		assertTrue(row(moved, "城南旧事新编") >= 0);
		// off the shelf again (other tests count reader 1's shelf)
		moved.getOnItemLongClickListener().onItemLongClick(moved, null, row(moved, "城南旧事新编"), 0);
		// Option 1 of the long-press list, then OK, takes the book off the shelf.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		confirm();
		Portal.settle(() -> row(moved, "城南旧事新编") < 0);
	}

	@Test
	public void collectedBookIsEditedAndDeleted() throws Exception {
		AddCollectPaperBookActivity add = Portal.open(AddCollectPaperBookActivity.class, new Intent());
		((EditText) add.findViewById(R.id.collectBookTitleEditView)).setText("旧信札");
		add.findViewById(R.id.addCollectPaperBookButton).performClick();
		// Waits until the save has finished the add screen.
		Portal.settle(add::isFinishing);

		// The collected-books fragment is hosted in a bare FragmentActivity; commitNow attaches it
		// at once.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BookshelfCollectbookFragment()).commitNow();
		Portal.settle(() -> host.findViewById(R.id.bookShelf_EbookGV) != null);
		final AdapterView<?> shelf = (AdapterView<?>) host.findViewById(R.id.bookShelf_EbookGV);
		Portal.settle(() -> row(shelf, "旧信札") >= 0);
		// The row click starts the detail screen; the recorded intent opens it through Portal.
		shelf.performItemClick(null, row(shelf, "旧信札"), 0);
		CollectPaperBookInfoActivity info = Portal.open(CollectPaperBookInfoActivity.class, shadowOf(host).getNextStartedActivity());
		// The handler, called with a null view, raises the title dialog; after the success toast
		// the detail view must show the new title.
		info.updateBookTitle(null);
		answer("旧信札（续）");
		assertEquals("修改成功！", Portal.awaitToast("修改成功！"));
		assertEquals("旧信札（续）", ((TextView) info.findViewById(R.id.collectBookTitleView)).getText().toString());

		// deleted from the shelf by a long press
		int at = row(shelf, "旧信札");
		// Option 1 of the long-press list, then OK, must remove the book from the grid.
		shelf.getOnItemLongClickListener().onItemLongClick(shelf, null, at, at);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		confirm();
		Portal.settle(() -> row(shelf, "旧信札") < 0);
		assertEquals(-1, row(shelf, "旧信札"));
	}

	@Test
	public void recommendationIsCancelled() throws Exception {
		// Sends the recommendation for book 1009 once its page has loaded.
		bookPage(1009).recommend(null);
		Portal.awaitToast("荐购成功！");

		MyRecommendActivity mine = Portal.open(MyRecommendActivity.class, new Intent());
		final AdapterView<?> list = (AdapterView<?>) mine.findViewById(R.id.recommend_book_listview);
		Portal.settle(() -> row(list, "水彩入门") >= 0);
		int at = row(list, "水彩入门");
		// Here the adapter's item id is passed as the id, where the category long press passes the
		// position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, at, list.getAdapter().getItemId(at));
		confirm();
		assertEquals("取消荐购成功！", Portal.awaitToast("取消荐购成功！"));
		// The row is checked right after the toast, with no wait.
		assertEquals(-1, row(list, "水彩入门"));
	}

	@Test
	public void noteIsListedAndDeleted() throws Exception {
		// a note the reader wrote in an e-book of the shelf
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The shelf e-book and its note are both stored for reader 1 under record 2003 before the
		// note list opens.
		BookInfor book = new BookInfor();
		book.recordid = "2003";
		book.userid = "1";
		book.moduleID = "1";
		book.rackid = "7001";
		book.picurl = "";
		book.bookPath = android.os.Environment.getExternalStorageDirectory() + "/bolan/books/2003";
		book.booktitle = "程序设计基础";
		new BookInforDao(app).insert(book);
		BookNoteInfo note = new BookNoteInfo();
		note.noteId = "9001";
		note.userId = "1";
		note.recordId = "2003";
		note.noteContent = "循环要有出口";
		new BookNoteDao(app).insert(note);

		BookNoteShowListActivity notes = Portal.open(BookNoteShowListActivity.class, new Intent());
		ListView books = (ListView) notes.findViewById(R.id.my_booknote_listview);
		// Header views shift positions, so the first real row sits at the header count.
		int first = books.getHeaderViewsCount();
		books.performItemClick(null, first, first);
		CurBookNoteListActivity current = Portal.open(CurBookNoteListActivity.class, shadowOf(notes).getNextStartedActivity());
		assertEquals("程序设计基础", ((TextView) current.findViewById(R.id.tv_booknote_name)).getText().toString());
		final ListView list = (ListView) current.findViewById(R.id.cur_book_note_listview);
		first = list.getHeaderViewsCount();
		// A real item view built by the adapter is passed to the click, unlike the null views
		// elsewhere.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		confirm();
		// Waits until reader 1 has no stored notes on record 2003.
		Portal.settle(() -> new BookNoteDao(app).getBookNoteNum("2003", "1") == 0);
		assertEquals(0, new BookNoteDao(app).getBookNoteNum("2003", "1"));
		// Count minus footers equals the header count, so no note rows are left.
		assertEquals(first, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	/** Deleting one note keeps the reader's other note on the same page and section. */
	@Test
	public void noteDeleteKeepsItsNeighbour() {
		BookNoteDao dao = new BookNoteDao(RuntimeEnvironment.getApplication());
		BookNoteInfo note = new BookNoteInfo();
		note.userId = "1";
		note.recordId = "2999";
		note.curpageNum = "3";
		note.cursection = "2";
		note.noteId = "9101";
		dao.insert(note);
		note.noteId = "9102";
		// The two notes share reader, record, page and section and differ only in noteId; the
		// object still holds 9102 when deleted, so 9101 must remain.
		dao.insert(note);
		assertTrue(dao.deleteBookNote(note));
		assertEquals("9101", dao.getBookAllNote("2999", "1").get(0).noteId);
	}

	/** Shelf books of one type are the reader's own: the type is kept in moduleID. */
	@Test
	public void shelfBooksOfATypeAreTheReadersOwn() {
		BookInforDao dao = new BookInforDao(RuntimeEnvironment.getApplication());
		BookInfor book = new BookInfor();
		book.moduleID = "2";
		book.recordid = "2998";
		for (String user : new String[] { "77", "78" }) {
			// The same object is stored twice, for reader 77 with rack r77 and for reader 78 with
			// rack r78.
			book.userid = user;
			book.rackid = "r" + user;
			dao.insert(book);
		}
		// Both queries for reader 77 return one book, not reader 78's copy as well.
		assertEquals(1, dao.getBook("77", null, 0, 1).size());
		assertEquals(1, dao.getAllBook("77", "1").size());
	}

	/** A shelf book is found under its category's name (its sortid), and 未分类 holds sortid 0. */
	@Test
	public void shelfBooksAreListedByCategoryName() {
		BookClass sort = new BookClass();
		sort.userid = "80";
		sort.sortname = "小说";
		sort.sortid = 7;
		new BookClassDao(RuntimeEnvironment.getApplication()).insert(sort);
		BookInforDao dao = new BookInforDao(RuntimeEnvironment.getApplication());
		BookInfor book = new BookInfor();
		book.recordid = "2997";
		book.rackid = "r80";
		book.sortid = 7;
		// The reader id comes from the second argument, not from book.userid.
		dao.insert(book, "80");
		assertEquals("2997", dao.getBookbyCls("小说", "80").get(0).recordid);
		assertTrue(dao.getBookbyCls("未分类", "80").isEmpty());
	}

	/** Moving one category's shelf books to another gives them the other's sortid. */
	@Test
	public void shelfBooksMoveToAnotherCategory() {
		BookClassDao sorts = new BookClassDao(RuntimeEnvironment.getApplication());
		for (int id : new int[] { 7, 8 }) {
			BookClass sort = new BookClass();
			sort.userid = "81";
			// The names come out as 分类7 and 分类8, matching sortids 7 and 8.
			sort.sortname = "分类" + id;
			sort.sortid = id;
			sorts.insert(sort);
		}
		BookInfor book = new BookInfor();
		book.recordid = "2996";
		book.rackid = "r81";
		book.sortid = 7;
		BookInforDao dao = new BookInforDao(RuntimeEnvironment.getApplication());
		dao.insert(book, "81");
		// The move names both categories; the book must then be listed under 分类8 with sortid 8.
		dao.changeBookCls("81", "分类7", "分类8");
		assertEquals(8, dao.getBookbyCls("分类8", "81").get(0).sortid);
	}

	/** A local shelf book merged into a reader who lacks it waits to be added to the collection. */
	@Test
	public void mergedLocalBookAwaitsCollection() {
		BookInfor book = new BookInfor();
		book.recordid = "2995";
		book.rackid = "r0";
		BookInforDao dao = new BookInforDao(RuntimeEnvironment.getApplication());
		// The book is stored with an empty reader id, then merged into reader 82.
		assertTrue(dao.insert(book, ""));
		assertTrue(dao.addLocalToUser("82"));
		// anyMatch needs record 2995 only somewhere in the pending list.
		assertTrue(dao.getAddCollbyId("82").stream().anyMatch(b -> "2995".equals(b.recordid)));
	}

	/** A shelf entry is confirmed by its rack id, under 全部 and under its own category. */
	@Test
	public void shelfEntryIsConfirmedByItsRackId() {
		BookInforDao dao = new BookInforDao(RuntimeEnvironment.getApplication());
		BookInfor book = new BookInfor();
		book.booktitle = "诗经";
		// Record id and rack id are both 2994; the book's sortid is never set.
		book.recordid = book.rackid = "2994";
		assertTrue(dao.insert(book, "83"));
		// The lookup is tried as 全部 with sortid "" and as 未分类 with "0", and both must find the
		// book.
		assertTrue(dao.makeSureBookByColId("2994", "83", "", "全部"));
		assertTrue(dao.makeSureBookByColId("2994", "83", "0", "未分类"));
	}

	/** The list of the borrowed screen's page (0 current, 1 history), once it is there. */
	private static ListView borrowedPage(MyBorrowedActivity mine, int type) {
		// Pages are framework fragments indexed by type; a missing page or one with no view yields
		// null, so callers poll.
		java.util.List<android.app.Fragment> pages = mine.getFragmentManager().getFragments();
		android.view.View page = pages.size() > type ? pages.get(type).getView() : null;
		return page == null ? null : (ListView) page.findViewById(R.id.now_borrowed_listview);
	}

	/** Borrows e-book 2005 (明清经济简史) from its page, then opens the borrowed screen once it lists the book. */
	private static MyBorrowedActivity borrowEbookAndOpenBorrowed() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), EBookInfoActivity2.class).putExtra("bookID", 2005L);
		EBookInfoActivity2 book = Portal.open(EBookInfoActivity2.class, open);
		final TextView borrow = (TextView) book.findViewById(R.id.borrowedBtn);
		// The button must read 借阅 and be shown before borrowing, and 已借阅 afterwards.
		Portal.settle(() -> "借阅".equals(borrow.getText().toString()) && borrow.isShown());
		book.borrowed(null);
		Portal.settle(() -> "已借阅".equals(borrow.getText().toString()));

		final MyBorrowedActivity mine = Portal.open(MyBorrowedActivity.class, new Intent());
		// Waits until the current page (0) lists the borrowed book.
		Portal.settle(() -> borrowedPage(mine, 0) != null && row(borrowedPage(mine, 0), "明清经济简史") >= 0);
		return mine;
	}

	@Test
	public void borrowedEbookIsReturned() throws Exception {
		final MyBorrowedActivity mine = borrowEbookAndOpenBorrowed();
		ListView now = borrowedPage(mine, 0);
		int at = row(now, "明清经济简史");
		// Long press then OK returns the book; its row must be gone from the current page right
		// after the toast.
		now.getOnItemLongClickListener().onItemLongClick(now, null, at, now.getAdapter().getItemId(at));
		confirm();
		assertEquals("归还成功！", Portal.awaitToast("归还成功！"));
		assertEquals(-1, row(now, "明清经济简史"));
		// The history text view switches to page 1, which must list the book once it loads.
		mine.findViewById(R.id.historyBorrowedTextView).performClick();
		Portal.settle(() -> borrowedPage(mine, 1) != null && row(borrowedPage(mine, 1), "明清经济简史") >= 0);
		assertTrue(row(borrowedPage(mine, 1), "明清经济简史") >= 0);
	}

	/** A long press on the "no more" row that closes the current borrowings offers no return. */
	@Test
	public void borrowedEndRowOffersNoReturn() throws Exception {
		final MyBorrowedActivity mine = borrowEbookAndOpenBorrowed();
		ListView now = borrowedPage(mine, 0);
		// The last adapter position is the closing row; its long press must return false, meaning
		// the event is not consumed.
		int end = now.getAdapter().getCount() - 1;
		assertFalse(now.getOnItemLongClickListener().onItemLongClick(now, null, end, now.getAdapter().getItemId(end)));
	}
}
