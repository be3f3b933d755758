/*
 * Checks the catalogue's book lists and category screens against Portal. setUp calls Portal.use,
 * logs a reader in and builds MainActivity once. Lists are read through their adapters, counting
 * only BookInfo rows, and every wait goes through Portal.settle with a condition. Paging is driven
 * by calling the pull-to-refresh listeners, found by reflection, instead of using touch. Page
 * sizes are shrunk by setting a screen's private maxResults before it loads.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.md.yunread.app.R;
import com.md.yunread.app.fragment.ebook.EbookCategoryTabFragment;
import com.md.yunread.app.fragment.ebook.EbookFragment;
import com.md.yunread.app.fragment.ebook.EbookNewBookTabFragment2;
import com.md.yunread.app.fragment.paperbook.PaperbookCategoryNewTagFragment;
import com.md.yunread.app.fragment.paperbook.PaperbookCategoryNewTagFragment2;
import com.md.yunread.app.fragment.paperbook.PaperbookCategoryNewTagFragment3;
import com.md.yunread.app.fragment.paperbook.PaperbookCategoryXKFLFFragment;
import com.md.yunread.app.fragment.paperbook.PaperbookCategoryZTFLFFragment;
import com.md.yunread.app.fragment.paperbook.SortBookFragment;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.pullrefresh.CustomListView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Book lists and categories of the catalogue (reader 1, library 301). */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Before
	public void setUp() throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		// the app runs behind its main screen, which sets up the image loader
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The books a list shows (rows that are books, not headers). */
	private static int books(AbsListView list) {
		// A null adapter, before the first reply, counts as no books.
		Adapter shown = list.getAdapter();
		int n = 0;
		for (int i = 0; shown != null && i < shown.getCount(); i++) {
			// Items of other types, such as header rows, are not counted.
			n += shown.getItem(i) instanceof BookInfo ? 1 : 0;
		}
		return n;
	}

	/** Waits for the list's first page, pulls up for the next and returns the books shown before and after. */
	@SuppressWarnings("unchecked")
	private static int[] pageThrough(PullToRefreshAdapterViewBase<? extends AbsListView> view) throws Exception {
		AbsListView list = view.getRefreshableView();
		// The first page must show before its size is read.
		Portal.settle(() -> books(list) > 0);
		int first = books(list);
		// The listener field is private in PullToRefreshBase, so it is read by reflection and its
		// pull-up method is called directly, in place of a pull gesture.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<AbsListView>) listener.get(view)).onPullUpToRefresh((PullToRefreshBase<AbsListView>) view);
		// the next page's rows, if any (some lists send the request after a second's pause)
		final int[] turns = {0};
		Portal.settle(() -> books(list) > first || turns[0]++ > 40);
		return new int[] {first, books(list)};
	}

	private static void assertPaged(int expected, Activity screen, int listId) throws Exception {
		// shown[0] is the first page's count and shown[1] the count after one pull-up.
		int[] shown = pageThrough((PullToRefreshAdapterViewBase<? extends AbsListView>) screen.findViewById(listId));
		assertEquals(expected, shown[0]);
		// the next page is past the end: nothing is repeated
		assertEquals(expected, shown[1]);
	}

	@Test
	public void hotListPages() throws Exception {
		// every cloud book of the portal (11)
		assertPaged(11, Portal.open(HotBorrowActivity.class, new Intent()), R.id.list_view_bor);
	}

	@Test
	public void newListPages() throws Exception {
		// The first page holds all eight new books, so the pull adds none.
		assertPaged(8, Portal.open(NewBookActivity.class, new Intent()), R.id.list_view_newb);
	}

	@Test
	public void cloudListPages() throws Exception {
		// the cloud books library 301 holds (8)
		assertPaged(8, Portal.open(YunBookListActvity.class, new Intent().putExtra("text", "")), R.id.list_view_newb);
	}

	/** Opens the list with pages of four books, pulls up once and returns the books then shown. */
	@SuppressWarnings("unchecked")
	private static int openAndPage(Class<? extends Activity> screen, int listId) throws Exception {
		// maxResults is set on the built but not yet created activity, so even the first request
		// uses pages of four; setup then creates and shows it.
		ActivityController<? extends Activity> opening = Robolectric.buildActivity(screen, new Intent().putExtra("text", ""));
		Field size = screen.getDeclaredField("maxResults");
		size.setAccessible(true);
		size.set(opening.get(), 4);
		// Only the count after the pull-up is returned: eight when paging starts from page 1.
		return pageThrough((PullToRefreshAdapterViewBase<? extends AbsListView>) opening.setup().get().findViewById(listId))[1];
	}

	@Test
	public void listsPageFromTheFirstPageEachTimeTheyOpen() throws Exception {
		for (Class<? extends Activity> screen : java.util.Arrays.asList(HotBorrowActivity.class, NewBookActivity.class, YunBookListActvity.class)) {
			// HotBorrowActivity's list has its own id; the other two screens share one.
			int listId = screen == HotBorrowActivity.class ? R.id.list_view_bor : R.id.list_view_newb;
			// pages 1 and 2, the second time as the first
			assertEquals(screen.getSimpleName(), 8, openAndPage(screen, listId));
			// A second opening must start from page 1 again, not carry on from the page the first
			// one reached.
			assertEquals(screen.getSimpleName(), 8, openAndPage(screen, listId));
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void categoryListPagesFromTheFirstPageEachTimeItOpens() throws Exception {
		// 文学小说 (two books in library 301) in pages of one: pages 1 and 2, the second time as the first
		for (int time = 0; time < 2; time++) {
			// Only created, so the list fragment can be changed before start, resume and visible.
			ActivityController<TitleToSubjectActivity> opening = Robolectric.buildActivity(TitleToSubjectActivity.class, new Intent().putExtra("text", "WX")).create();
			// Runs the pending fragment transaction so that findFragmentById can find the
			// fragment.
			opening.get().getSupportFragmentManager().executePendingTransactions();
			Field size = SortBookFragment.class.getDeclaredField("maxResults");
			size.setAccessible(true);
			size.set(opening.get().getSupportFragmentManager().findFragmentById(R.id.subject_framelayout), 1);
			View list = opening.start().resume().visible().get().findViewById(R.id.list_view_newb);
			// One book per page: both books show after the pull-up.
			assertEquals(2, pageThrough((PullToRefreshAdapterViewBase<? extends AbsListView>) list)[1]);
		}
	}

	/**
	 * Hosts a fragment in a bare FragmentActivity; commitNow adds it synchronously, so its views
	 * exist when this returns.
	 */
	private static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	/** Taps the first group of a category list and returns the books the category's list shows. */
	private static SortBookListActivity openFirstCategory(FragmentActivity host, int listId) throws Exception {
		final ExpandableListView groups = (ExpandableListView) host.findViewById(listId);
		// Waits until the expandable list has at least one group from the server.
		Portal.settle(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 0);
		// Clicking group 0 with a null view starts the category's book list, which Portal.open
		// then builds.
		groups.performItemClick(null, 0, 0);
		SortBookListActivity list = Portal.open(SortBookListActivity.class, shadowOf(host).getNextStartedActivity());
		final ListView books = (ListView) list.findViewById(R.id.sort_book_lv);
		Portal.settle(() -> books(books) > 0);
		return list;
	}

	@Test
	public void subjectCategoryListsItsBooks() throws Exception {
		SortBookListActivity list = openFirstCategory(host(new PaperbookCategoryXKFLFFragment()), R.id.xkflf_expandableListView);
		// The header names the category that was clicked.
		assertEquals("文学院", ((TextView) list.findViewById(R.id.book_sort_headtv)).getText().toString());
		// the paper books of departments 101 and 102
		assertEquals(7, books((ListView) list.findViewById(R.id.sort_book_lv)));
	}

	@Test
	public void categoryListRefreshShowsItsBooksOnce() throws Exception {
		SortBookListActivity list = openFirstCategory(host(new PaperbookCategoryXKFLFFragment()), R.id.xkflf_expandableListView);
		final CustomListView books = (CustomListView) list.findViewById(R.id.sort_book_lv);
		final Adapter before = books.getAdapter();
		Field listener = CustomListView.class.getDeclaredField("mRefreshListener");
		listener.setAccessible(true);
		((CustomListView.OnRefreshListener) listener.get(books)).onRefresh();
		// A refresh installs a new adapter, so the wait is for that adapter rather than a count.
		Portal.settle(() -> books.getAdapter() != before);
		// the same seven books, not the old rows followed by the new ones
		assertEquals(7, books(books));
	}

	@Test
	public void categoriesWithoutServerOfferARetry() throws Exception {
		// Points the saved server url at a local port where nothing answers, so the first category
		// request fails.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("url", "http://127.0.0.1:9").commit();
		final FragmentActivity host = host(new PaperbookCategoryXKFLFFragment());
		final TextView tip = (TextView) host.findViewById(R.id.noDateTextView);
		Portal.settle(() -> "接口错误，无返回数据！".equals(tip.getText().toString()));
		assertEquals("接口错误，无返回数据！", tip.getText().toString());
		// After Portal.use, the retry link must load the categories, which openFirstCategory then
		// opens.
		Portal.use();
		host.findViewById(R.id.loadDateAgainTextView).performClick();
		openFirstCategory(host, R.id.xkflf_expandableListView);
	}

	@Test
	public void clcCategoryListsItsBooks() throws Exception {
		SortBookListActivity list = openFirstCategory(host(new PaperbookCategoryZTFLFFragment()), R.id.ztflf_expandableListView);
		// class I: the literature books
		assertEquals(4, books((ListView) list.findViewById(R.id.sort_book_lv)));
	}

	@Test
	public void ebookCategoryListsItsBooks() throws Exception {
		FragmentActivity host = host(new EbookCategoryTabFragment());
		final GridView categories = (GridView) host.findViewById(R.id.ebook_SortGV);
		Portal.settle(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
		// The item view comes straight from the adapter, since the grid may not have laid out its
		// children.
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		SortBookListActivity list = Portal.open(SortBookListActivity.class, shadowOf(host).getNextStartedActivity());
		final ListView books = (ListView) list.findViewById(R.id.sort_book_lv);
		Portal.settle(() -> books(books) > 0);
		// tag 文学 and its children: three e-books, each row shown
		assertEquals(3, books(books));
		// Binding the first book row must not fail.
		books.getAdapter().getView(books.getHeaderViewsCount(), null, books);
		// a row opens the e-book's page
		books.performItemClick(null, books.getHeaderViewsCount(), 0);
		// Positions include header views, so the first book sits at getHeaderViewsCount().
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(EBookInfoActivity2.class.getName(), detail.getComponent().getClassName());
		// The intent's bookID must be the record id of the clicked book.
		assertEquals(((BookInfo) books.getAdapter().getItem(books.getHeaderViewsCount())).getRecordid(), detail.getLongExtra("bookID", 0));
	}

	@Test
	public void newBookTabsShowTheNewestBooks() throws Exception {
		FragmentActivity host = host(new PaperbookCategoryNewTagFragment3());
		final AbsListView grid = ((PullToRefreshAdapterViewBase<?>) host.findViewById(R.id.newBook_lv)).getRefreshableView();
		Portal.settle(() -> books(grid) > 0);
		// the newest paper book: 程序设计基础 by 郑码
		assertEquals("郑码", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvbook_writer)).getText().toString());
		host = host(new PaperbookCategoryNewTagFragment());
		final ListView list = (ListView) ((PullToRefreshAdapterViewBase<?>) host.findViewById(R.id.lv_order)).getRefreshableView();
		Portal.settle(() -> books(list) > 0);
		// The first book row again sits after the header views.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("出版社：理工大学出版社", ((TextView) row.findViewById(R.id.tvAbstract)).getText().toString());
	}

	@Test
	public void newBookListLoadsTheBooksAfterItsFirstFifteen() throws Exception {
		PaperbookCategoryNewTagFragment2 tab = new PaperbookCategoryNewTagFragment2();
		final AbsListView list = (AbsListView) host(tab).findViewById(R.id.newBook_lv);
		Portal.settle(() -> books(list) > 0);
		assertEquals(15, books(list));
		// onLoadMore is called directly instead of scrolling to the end.
		tab.onLoadMore();
		Portal.settle(() -> books(list) > 15);
		// the sixteenth paper book, the last
		assertEquals(16, books(list));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void newEbooksWithoutServerLoadOnAPull() throws Exception {
		// Same local address as the category test, so the first load of new e-books fails.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("url", "http://127.0.0.1:9").commit();
		final FragmentActivity host = host(new EbookNewBookTabFragment2());
		final TextView tip = (TextView) host.findViewById(R.id.noDateTextView);
		Portal.settle(() -> "接口错误，无返回数据！".equals(tip.getText().toString()));
		Portal.use();
		PullToRefreshAdapterViewBase<?> view = (PullToRefreshAdapterViewBase<?>) host.findViewById(R.id.newBook_lv);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<AbsListView>) listener.get(view)).onPullDownToRefresh((PullToRefreshBase<AbsListView>) view);
		// The pull-down, made after Portal.use, must load the six new e-books.
		final AbsListView grid = view.getRefreshableView();
		Portal.settle(() -> books(grid) > 0);
		assertEquals(6, books(grid));
	}

	@Test
	public void ebookListsOpenTheBook() throws Exception {
		final FragmentActivity host = host(new EbookFragment());
		// Waits until the new-books grid is in the host's views.
		Portal.settle(() -> host.findViewById(R.id.newBook_lv) != null);
		PullToRefreshAdapterViewBase<?> grid = (PullToRefreshAdapterViewBase<?>) host.findViewById(R.id.newBook_lv);
		final AbsListView newBooks = grid.getRefreshableView();
		Portal.settle(() -> newBooks.getAdapter() != null && newBooks.getAdapter().getCount() > 0);
		assertEquals(6, newBooks.getAdapter().getCount());
		// Clicking the first item starts the e-book's page, whose title must load.
		newBooks.performItemClick(null, 0, 0);
		Intent detail = shadowOf(host).getNextStartedActivity();
		EBookInfoActivity2 book = Portal.open(EBookInfoActivity2.class, detail);
		final TextView title = (TextView) book.findViewById(R.id.bookTitleView);
		Portal.settle(() -> title.getText().length() > 0);
		assertTrue(title.getText().length() > 0);
		// The detail intent targets this app's own package.
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), detail.getComponent().getPackageName());
	}
}
