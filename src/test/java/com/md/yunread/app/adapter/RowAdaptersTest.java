/*
 * Checks four list adapters by calling getView directly, with a null convertView and a null
 * parent, on a one- or two-item model list. It then reads the TextViews or the cover ImageView of
 * the row that comes back. Before binding, the cover test sets the static image host and
 * initialises the ImageLoader singleton. The progress test first stores a BookInfor record through
 * BookInforDao, so the ebook adapter has a saved rate to show.
 */
package com.md.yunread.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookSortInfo;
import com.md.yunread.app.model.Logisinfo;
import com.md.yunread.app.model.Reader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** List adapters binding a row from their model onto their row layout. */
@RunWith(RobolectricTestRunner.class)
public class RowAdaptersTest {
	/**
	 * The Robolectric application, which serves both for inflating rows and for opening the
	 * database.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Casts the found view to TextView, so an id missing from the row layout shows up as an
	 * exception rather than a wrong value.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void logisticsStepShowsItsStatusAndTime() {
		Logisinfo step = new Logisinfo();
		step.setStatus("已签收");
		step.setTime("2024-05-01 10:00");
		View row = new LogisAdapter(Arrays.asList(step), context).getView(0, null, null);
		assertEquals("已签收", text(row, R.id.tv_logis_status));
		assertEquals("2024-05-01 10:00", text(row, R.id.tv_logis_time));
	}

	@Test
	public void sortRowShowsTheCategoryName() {
		SortAdapter adapter = new SortAdapter(Arrays.asList(new BookSortInfo(1, "文学"), new BookSortInfo(2, "历史")), context);
		// This first row is handed back as the convertView for position 1 in the next call.
		View row = adapter.getView(0, null, null);
		// A recycled row takes the next category.
		assertEquals("历史", text(adapter.getView(1, row, null), R.id.sortName));
	}

	@Test
	public void shelfCoverIsAskedOfTheImageHost() {
		// A static field; the value stays set for any later test in the same JVM.
		URLConstants.SPACEFACTORY = "http://127.0.0.1:9";
		// Initialises the ImageLoader singleton so that the adapter can hand the cover over to it
		// for loading.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		BookInfo book = new BookInfo();
		book.setPicfile("covers/1002.png");
		View row = new BookShelfBookListAdapter(Arrays.asList(book), context).getView(0, null, null);
		String asked = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.ivbookshelf_Cover));
		assertTrue(asked, asked.startsWith("http://127.0.0.1:9/covers/1002.png"));
	}

	@Test
	public void ebookShelfRowShowsTheStoredReadingProgress() {
		BookInfor stored = new BookInfor();
		stored.recordid = "2001";
		stored.rackid = "1";
		stored.moduleID = "1";
		stored.rate = "35";
		// The record is stored under the current Reader's id, so the row for recordid 2001 can
		// find its rate "35", which is shown as "已读:35%".
		new BookInforDao(context).insert(stored, String.valueOf(Reader.getInstance(context).getReaderid()));
		BookInfo book = new BookInfo();
		book.setRecordid(2001);
		book.setPicfile("");
		BookInfo unread = new BookInfo();
		unread.setPicfile("");
		BShelfEbookAdapter adapter = new BShelfEbookAdapter(Arrays.asList(book, unread), context);
		assertEquals("已读:35%", text(adapter.getView(0, null, null), R.id.tvDays_Remaining));
		// a book with no stored record
		assertEquals("未读:", text(adapter.getView(1, null, null), R.id.tvDays_Remaining));
	}
}
