/*
 * Exercises ImagesDao on a Robolectric SQLite database. addImage inserts a row, or updates it when
 * the URL is already present. getImage returns a result whose isSuccess and getRecord carry the
 * row. The generic queryForList, queryForObject, queryCount, delectAll and insertBackId helpers
 * map columns onto the requested types.
 */
package com.dalroro.android.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dalroro.android.common.imageloader.ImageDBHelper;
import com.dalroro.android.common.imageloader.ImagesBean;
import com.dalroro.android.common.utils.DateFormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The DAO base over SQLite, as the image cache table uses it. */
@RunWith(RobolectricTestRunner.class)
public class ImagesDaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void closeHandlesOfEarlierTests() {
		new ImageDBHelper(context).close();
	}

	private static ImagesBean bean(String url, String path) {
		ImagesBean b = new ImagesBean();
		b.setUrl(url);
		b.setPath(path);
		return b;
	}

	@Test
	public void addImageUpsertsByUrlAndMapsColumnsOntoTheBean() throws Exception {
		ImagesDao dao = new ImagesDao(context);
		assertTrue(dao.addImage(bean("http://h/a.png", "/tmp/a1.png")));
		// The same URL again updates the row in place, so the count stays 1 and the path is the
		// newer one.
		assertTrue(dao.addImage(bean("http://h/a.png", "/tmp/a2.png")));
		assertEquals(1, dao.queryCount(null, null));
		ImagesBean got = dao.getImage("http://h/a.png").getRecord();
		assertEquals("/tmp/a2.png", got.getPath());
		// Compares the first 10 characters, which are the day in the "yyyy-MM-dd HH:mm:ss" form
		// used later in this file, so the passing seconds do not matter.
		assertEquals(DateFormatUtils.formatDate(System.currentTimeMillis()).substring(0, 10), got.getLastReadTime().substring(0, 10));
		assertFalse(dao.getImage("http://h/none.png").isSuccess());
		// Asking for the single column "url" as String.class yields that column's values.
		List<String> urls = dao.queryForList(String.class, null, null, new String[] { "url" }, null, null);
		assertEquals("http://h/a.png", urls.get(0));
		// long.class comes back as a boxed Long; here it is id 1.
		assertEquals(Long.valueOf(1), dao.queryForObject(long.class, "url=?", new String[] { "http://h/a.png" }, new String[] { "id" }, null));
	}

	@Test
	public void clearBeOverdueCacheDeletesOnlyRowsAndFilesUnreadFor30Days() throws Exception {
		ImagesDao dao = new ImagesDao(context);
		File old = File.createTempFile("old", ".png");
		dao.addImage(bean("http://h/old.png", old.getPath()));
		dao.addImage(bean("http://h/new.png", "/tmp/new.png"));
		long id = dao.getImage("http://h/old.png").getRecord().getId();
		// 31 days in milliseconds is 31 × 24 × 3600 × 1000 = 2,678,400,000, which is past the
		// 30-day limit. The L keeps the product in long because it exceeds the int range.
		dao.updateReadTime(id, DateFormatUtils.formatDate(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
		assertTrue(dao.clearBeOverdueCache());
		// The cache file of the expired row is deleted along with the row, while the fresh row
		// stays.
		assertFalse(old.exists());
		assertFalse(dao.getImage("http://h/old.png").isSuccess());
		assertTrue(dao.getImage("http://h/new.png").isSuccess());
	}

	@Test
	public void updateImageKeepsTheReadTimeAndBadColumnsRaiseDaoException() throws Exception {
		ImagesDao dao = new ImagesDao(context);
		dao.addImage(bean("http://h/b.png", "/tmp/b.png"));
		ImagesBean got = dao.getImage("http://h/b.png").getRecord();
		// Sets a read time far in the future, so the test can see whether updateImage overwrites
		// it.
		dao.updateReadTime(got.getId(), "2030-01-01 00:00:00");
		got = dao.getImage("http://h/b.png").getRecord();
		got.setPath("/tmp/b2.png");
		assertTrue(dao.updateImage(got));
		// updateImage changed the path but kept the stored read time.
		assertEquals("2030-01-01 00:00:00", dao.getImage("http://h/b.png").getRecord().getLastReadTime());
		try {
			// An unknown column must surface as DaoException.
			dao.queryForObject(ImagesBean.class, null, null, new String[] { "no_such_column" }, null);
			throw new AssertionError("expected DaoException");
		} catch (DaoException expected) {
		}
		// A query that matches no row returns null instead of throwing.
		assertNull(dao.queryForObject(ImagesBean.class, "url=?", new String[] { "x" }, null, null));
	}

	@Test
	public void delectAllEmptiesTheTableAndRestartsIds() throws Exception {
		ImagesDao dao = new ImagesDao(context);
		dao.addImage(bean("http://h/c.png", "/tmp/c.png"));
		dao.addImage(bean("http://h/d.png", "/tmp/d.png"));
		// Two rows are deleted yet the call returns 1, so its value is not a row count.
		assertEquals(1, dao.delectAll("TB_IMAGES"));
		assertEquals(0, dao.queryCount(null, null));
		ContentValues values = new ContentValues();
		values.put("url", "http://h/e.png");
		// insertBackId returns the new row id; a value of 1 shows the id sequence restarted after
		// delectAll.
		assertEquals(1, dao.insertBackId(values));
	}
}
