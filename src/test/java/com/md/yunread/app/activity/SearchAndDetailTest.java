/*
 * Checks the search screen and the pages it leads to. A keyword search lists exactly one book, its
 * paper-book page shows the title and author, and the e-book button opens the e-book page with the
 * same title. A second test sets the "config" url preference to a closed loopback port and expects
 * the no-data tip with its retry link. Both tests poll with Portal.settle for views that fill in
 * later.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.model.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchAndDetailTest {

	@Test
	public void searchFindsTheBookAndItsPageShowsItAndItsEbook() throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		YydSearchActivity search = search("湖边");
		final PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.list_view_search);
		// Results are read only once the inner ListView has an adapter.
		Portal.settle(() -> list.getRefreshableView().getAdapter() != null);
		ListAdapter found = list.getRefreshableView().getAdapter();
		StringBuilder titles = new StringBuilder();
		// Only BookInfo items are collected, so rows of other types are ignored; the exact string
		// "湖边的夏天;" means one matching book and no other.
		for (int i = 0; i < found.getCount(); i++) {
			if (found.getItem(i) instanceof BookInfo) {
				titles.append(((BookInfo) found.getItem(i)).getBookTitle()).append(';');
			}
		}
		assertEquals("湖边的夏天;", titles.toString());

		// The id goes as a long under "bookID"; the title view is empty until the page loads,
		// hence the wait on its length.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PaperBookInfoActivity3.class).putExtra("bookID", 1001L);
		final PaperBookInfoActivity3 detail = Portal.open(PaperBookInfoActivity3.class, open);
		final TextView title = (TextView) detail.findViewById(R.id.bookTitleView);
		Portal.settle(() -> title.getText().length() > 0);
		assertEquals("湖边的夏天", title.getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.authorView)).getText().toString().contains("李云"));

		// 查看电子书 opens the page of the book's e-book edition
		detail.gotoEBookInfo(null);
		// The handler is called with a null view; the intent it recorded is handed to Portal.open,
		// so the e-book page gets the extras the paper page chose.
		EBookInfoActivity2 ebook = Portal.open(EBookInfoActivity2.class, shadowOf(detail).getNextStartedActivity());
		final TextView ebookTitle = (TextView) ebook.findViewById(R.id.bookTitleView);
		Portal.settle(() -> ebookTitle.getText().length() > 0);
		assertEquals("湖边的夏天", ebookTitle.getText().toString());
	}

	@Test
	public void searchWithNoReplyShowsTheNoReplyTipWithItsRetry() throws Exception {
		// no server: the request fails at once on a closed loopback port
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("url", "http://127.0.0.1:9").commit();
		YydSearchActivity search = search("湖边");
		final TextView retry = (TextView) search.findViewById(R.id.loadDateAgainTextView);
		// The retry link being shown is the wait signal; the tip beside it must then hold the
		// interface-error text.
		Portal.settle(() -> retry.isShown());
		assertEquals("接口错误，无返回数据！", ((TextView) search.findViewById(R.id.noDateTextView)).getText().toString());
	}

	/** Opens the search screen and searches for the keyword as the keyboard's search key does. */
	private static YydSearchActivity search(String word) throws Exception {
		YydSearchActivity search = Portal.open(YydSearchActivity.class, new Intent());
		EditText keyword = (EditText) search.findViewById(R.id.yunread_search_et);
		// Focus goes to the keyword box before the search action is fired on it.
		shadowOf(search).setCurrentFocus(keyword);
		keyword.setText(word);
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return search;
	}
}
