package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.database.BookInforDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BorrowEbookTest {

	/** Borrowing an e-book from its page puts it in "my borrowed" (current borrows). */
	@Test
	public void borrowedEbookIsInMyBorrowed() throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), EBookInfoActivity2.class).putExtra("bookID", 2002L);
		EBookInfoActivity2 book = Portal.open(EBookInfoActivity2.class, open);
		final Button borrow = (Button) book.findViewById(R.id.borrowedBtn);
		final TextView title = (TextView) book.findViewById(R.id.bookTitleView);
		// the button shows once the borrow state has come
		Portal.settle(() -> title.getText().length() > 0 && borrow.getVisibility() == android.view.View.VISIBLE);
		assertEquals("借阅", borrow.getText().toString());
		book.borrowed(null);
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
		for (int i = 0; i < shown.getCount(); i++) {
			n += shown.getItem(i) != null ? 1 : 0;
		}
		assertEquals(1, n);
	}

	/** Borrows the e-book from its page once the borrow state has come. */
	private static void borrow(long bookID) throws Exception {
		EBookInfoActivity2 book = Portal.open(EBookInfoActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), EBookInfoActivity2.class).putExtra("bookID", bookID));
		final Button button = (Button) book.findViewById(R.id.borrowedBtn);
		Portal.settle(() -> "借阅".equals(button.getText().toString()) && button.isShown());
		book.borrowed(null);
		Portal.settle(() -> "已借阅".equals(button.getText().toString()));
		assertEquals("已借阅", button.getText().toString());
	}

	/** Two e-books borrowed one after the other both reach the shelf (its local rows, each with its shelf id). */
	@Test
	public void everyBorrowedEbookReachesTheShelf() throws Exception {
		Portal.use();
		// reader 3 (library 302), whose borrows no other test counts
		Portal.login("13900000003", "xs2024");
		Robolectric.buildActivity(MainActivity.class).setup();
		BookInforDao shelf = new BookInforDao(RuntimeEnvironment.getApplication());
		for (long id : new long[] {2004, 2006}) {
			borrow(id);
			Portal.settle(() -> shelf.makeSureBookById(String.valueOf(id), "3") != null);
			assertNotNull("book " + id, shelf.makeSureBookById(String.valueOf(id), "3"));
		}
	}
}
