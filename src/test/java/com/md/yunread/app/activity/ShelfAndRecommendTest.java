package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.md.yunread.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShelfAndRecommendTest {

	/** Opens a book's page (reader 1, library 301) once its holding state has loaded. */
	private static PaperBookInfoActivity3 openBook(long bookID) throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PaperBookInfoActivity3.class).putExtra("bookID", bookID);
		PaperBookInfoActivity3 detail = Portal.open(PaperBookInfoActivity3.class, open);
		final TextView hold = (TextView) detail.findViewById(R.id.holdStateView);
		// An empty hold state means the page's holding query has not answered yet; every test acts
		// on the page only after it has.
		Portal.settle(() -> hold.getText().length() > 0);
		return detail;
	}

	/** A book added to the shelf from its page shows on "my shelf" (paper books, all categories). */
	@Test
	public void bookAddedToShelfIsOnMyShelf() throws Exception {
		// Page handlers are called directly, with null in place of the clicked view.
		openBook(1004).addBookshelf(null);
		assertEquals("加入书架成功！", Portal.awaitToast("加入书架成功！"));
		YydMyBookShelfActivity shelf = Portal.open(YydMyBookShelfActivity.class, new Intent());
		final GridView books = (GridView) shelf.findViewById(R.id.bookShelf_EbookGV);
		Portal.settle(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0);
		// Exactly one book: the tests that add to reader 1's shelf take their book off again.
		assertEquals(1, books.getAdapter().getCount());
	}

	/** A recommended book shows in "my recommendations". */
	@Test
	public void recommendedBookIsListed() throws Exception {
		// a book the reader's library does not hold
		PaperBookInfoActivity3 detail = openBook(1011);
		// This book must show no holding, so the recommendation goes to a book the library lacks.
		assertEquals("无馆藏", ((TextView) detail.findViewById(R.id.holdStateView)).getText().toString());
		detail.recommend(null);
		assertEquals("荐购成功！", Portal.awaitToast("荐购成功！"));
		// from the "mine" tab, as a user goes there
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.gotoMenu(3);
		// The recommendation row exists only once the tab's view is built, so its lookup is
		// polled.
		Portal.settle(() -> main.findViewById(R.id.my_recommend_layout) != null);
		main.findViewById(R.id.my_recommend_layout).performClick();
		// Robolectric records the click's intent without launching it, so the screen is opened
		// from that intent.
		MyRecommendActivity mine = Portal.open(MyRecommendActivity.class, shadowOf(main).getNextStartedActivity());
		final ListView list = (ListView) mine.findViewById(R.id.recommend_book_listview);
		Portal.settle(() -> list.getAdapter() != null);
		ListAdapter shown = list.getAdapter();
		assertTrue(shown.getCount() > 0);
	}

	/** Tapping the "no more" row that closes the recommendations opens nothing. */
	@Test
	public void recommendationsEndRowOpensNothing() throws Exception {
		openBook(1005).recommend(null);
		assertEquals("荐购成功！", Portal.awaitToast("荐购成功！"));
		MyRecommendActivity mine = Portal.open(MyRecommendActivity.class, new Intent());
		final ListView list = (ListView) mine.findViewById(R.id.recommend_book_listview);
		Portal.settle(() -> list.getAdapter() != null);
		// The last row is the "no more" row that closes the list.
		int end = list.getAdapter().getCount() - 1;
		list.performItemClick(null, end, list.getAdapter().getItemId(end));
		// Null means the tap started no activity.
		assertNull(shadowOf(mine).getNextStartedActivity());
	}
}
