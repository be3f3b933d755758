/*
 * Signs in reader 1 and builds the main screen, then waits until both the new-books grid has an
 * adapter and the category area is visible. It then taps a category tile and checks that the
 * started screen is the category list, with the category name in the "text" extra. Once opened,
 * that list must hold at least one BookInfo row after its adapter is set.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.model.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaperbookHomeTest {

	/** Home tab: categories and new books load; a category tile opens that category's book list. */
	@Test
	public void homeShowsBooksAndCategoryOpensItsList() throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView newBooks = (GridView) main.findViewById(R.id.newBook_gv);
		// Both conditions are awaited: the count check reads the grid, and the click below targets
		// the category area.
		Portal.settle(() -> newBooks.getAdapter() != null && main.findViewById(R.id.category_types).getVisibility() == View.VISIBLE);
		assertTrue(newBooks.getAdapter().getCount() > 0);

		main.findViewById(R.id.hottagTV).performClick();
		Intent category = shadowOf(main).getNextStartedActivity();
		assertEquals(TitleToSubjectActivity.class.getName(), category.getComponent().getClassName());
		// The tile's category is passed as this extra; the list screen opened next is built from
		// the same intent.
		assertEquals("WX", category.getStringExtra("text"));
		TitleToSubjectActivity list = Portal.open(TitleToSubjectActivity.class, category);
		final PullToRefreshListView books = (PullToRefreshListView) list.findViewById(R.id.list_view_newb);
		// The list's adapter appears only after its reply, so the rows are read after this wait.
		Portal.settle(() -> books.getRefreshableView().getAdapter() != null);
		ListAdapter shown = books.getRefreshableView().getAdapter();
		int n = 0;
		for (int i = 0; i < shown.getCount(); i++) {
			// Counting only BookInfo items leaves out the header and footer rows the
			// pull-to-refresh list adds, so n > 0 means at least one real book.
			n += shown.getItem(i) instanceof BookInfo ? 1 : 0;
		}
		assertTrue(n > 0);
	}
}
