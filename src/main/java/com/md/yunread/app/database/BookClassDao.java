/*
 * Stores the user's book categories in the tb_book_type table, where one category is identified by
 * its sortid together with its userid rather than by the auto-increment id. Writes map a BookClass
 * to column values and go through the inherited insert, update and delete calls, and reads map
 * rows back into BookClass objects. Several read methods add display-only entries that are not
 * stored, such as an all-books entry and an uncategorized entry with sortid 0. Failures are logged
 * and turned into false, null or an empty result instead of being thrown.
 */
package com.md.yunread.app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import com.dalroro.android.common.dao.DaoException;
import com.dalroro.android.common.utils.LogCat;
import com.md.yunread.app.constant.Constants;
import com.md.yunread.app.model.BookClass;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BookClassDao extends BaseDao{
	
	/**
	 * Passed to the base constructor as dbName, so it also becomes TBL_NAME.
	 */
	public static final String TB_BOOK = "tb_book_type";

	/**
	 * Indices are used throughout: 1 is sortname, 2 is sortid and 5 is userid.
	 */
	private String[] defCols = { "id", "sortname", "sortid", "addDateTime",
			"uploadStatus", "userid" };

	public BookClassDao(Context context) {
		super(context, TB_BOOK);
	}

	@Override
	public String getTblName() {
		return TB_BOOK;
	}

	@Override
	public String getCreateTableSql() {
		String sql = " CREATE TABLE IF NOT EXISTS " + TB_BOOK
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + "sortname VARCHAR, " + "sortid INTEGER , "
				+ "addDateTime VARCHAR," + "uploadStatus INTEGER,"
				+ "userid VARCHAR" + ")";
		return sql;
	}

	/**
	 * Leaves out index 0 so SQLite assigns the AUTOINCREMENT id on insert.
	 */
	public ContentValues createValues(BookClass book) {
		ContentValues values = new ContentValues();
		values.put(defCols[1], book.sortname);
		values.put(defCols[2], book.sortid);
		values.put(defCols[3], book.addDateTime);
		values.put(defCols[4], book.uploadStatus);
		values.put(defCols[5], book.userid);
		return values;
	}

	/**
	 * Acts as an upsert: if a row with the same sortid and userid already exists, it is updated in
	 * place; otherwise a new row is inserted.
	 */
	public boolean insert(BookClass book) {
		boolean isSuc = false;
		String whereClause = defCols[2] + "=? and " + defCols[5] + "=?";
		String[] args = { String.valueOf(book.sortid), book.userid };
		ContentValues values = createValues(book);
		try {
			BookClass temp = queryForObject(BookClass.class, whereClause, args,
					null, null);
			if (temp != null)
				isSuc = update(values, whereClause, args);
			else
				isSuc = insert(values);
		} catch (Exception e) {
			// Any failure is logged and the method returns false.
			LogCat.e(e.getMessage(), e);
		}
		return isSuc;
	}

	/**
	 * Only changes an existing row with matching sortid and userid; it never inserts.
	 */
	public boolean updata(BookClass book) {
		boolean updata = false;
		String[] cols = { String.valueOf(book.sortid), book.userid };
		ContentValues values = createValues(book);
		try {
			updata = update(values, defCols[2] + "=?and " + defCols[5] + "=?",
					cols);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return updata;
	}


	/**
	 * The id argument is compared against the sortid column, not the row's auto-increment id.
	 */
	public boolean deleteClass(long id, String userid) {
		boolean delete = false;
		String[] cols = { String.valueOf(id), userid };
		try {
			delete = delete(defCols[2] + "=? and " + defCols[5] + "=?", cols);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return delete;
	}

	/**
	 * Stored categories come first, newest id first, and display entries are then added around
	 * them. With two stored categories, type 1 gives five entries (最近阅读 marked selected, 全部, the
	 * two stored ones, 未分类); any other type gives four (全部, the two stored ones, notSort). A
	 * failed query still yields these placeholder entries around an empty list.
	 */
	public List<BookClass> getBookClass(String userid, int type) {
		List<BookClass> list = null;
		try {
			list = queryForList(BookClass.class, defCols[5] + "=?",
					new String[] { userid }, defCols, null, "id desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		if (list == null)
			list = new ArrayList<BookClass>();

		BookClass bookclaza = new BookClass();
		BookClass bookclazb = new BookClass();

		if (type == 1) {
			bookclaza.sortname = "最近阅读";
			bookclaza.isSelect = true;
			list.add(0, bookclaza);
			BookClass claz = new BookClass();
			claz.sortname = "全部";
			list.add(1, claz);
			bookclazb.sortname = "未分类";
			list.add(bookclazb);
		} else {
			bookclaza.sortname = "全部";
			list.add(0, bookclaza);
			bookclazb.sortname = Constants.AppConfig.notSort;
			list.add(bookclazb);
		}

		return list;
	}

	/**
	 * Sorted by sortid, then addDateTime, with no display entries added; returns null if the query
	 * throws.
	 */
	public List<BookClass> getAllBookClass(String userid) {
		List<BookClass> list = null;
		try {
			list = queryForList(BookClass.class, defCols[5] + "=?",
					new String[] { userid }, defCols, null, "sortid,addDateTime");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	public List<BookClass> selectBookClass(String userid) {
		List<BookClass> list = null;
		try {
			list = queryForList(BookClass.class, defCols[5] + "=?",
					new String[] { userid }, defCols, null, "id desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		// The appended entry uses sortid 0, the same value getBookSortByid treats as
		// uncategorized.
		BookClass bookclaza = new BookClass();
		bookclaza.sortname = Constants.AppConfig.notSort;
		bookclaza.sortid = 0;
		list.add(bookclaza);
		return list;
	}

	/**
	 * Returns true only when a matching row is found with a non-empty sortname; if the query
	 * throws or the result or its sortname is null, the exception is logged and the result is
	 * false.
	 */
	public boolean getBookSort(String userid, String sortid) {
		BookClass sortResult = new BookClass();
		String whereClause = defCols[5] + "=? and " + defCols[2]
				+ "=?";
		boolean flag = false;
		try {
			sortResult = queryForObject(BookClass.class, whereClause,
					new String[] { userid, sortid }, defCols, null);
			if (sortResult.sortname.isEmpty() == false) {
				flag = true;
			}
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}

		return flag;
	}

	public BookClass getBookSortByid(String userid, String sortid) {
		BookClass sortResult = null;
		String whereClause = defCols[5] + "=? and " + defCols[2]
				+ "=?";
		// The sortid "0" is answered without querying the database, giving a synthetic
		// uncategorized entry.
		if (sortid.equals("0")) {
			sortResult = new BookClass();
			sortResult.sortid = 0;
			sortResult.sortname = Constants.AppConfig.notSort;
		} else {
			try {
				sortResult = queryForObject(BookClass.class, whereClause,
						new String[] { userid, sortid }, defCols, null);
				if (sortResult.sortname.isEmpty() == false) {
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogCat.e(e.getMessage(), e);
			}
		}

		return sortResult;
	}

	/**
	 * 判断分类是否已经存在
	 */
	public boolean existType(String userid, String type) {
		// Matches by category name and user rather than by sortid.
		String whereClause = defCols[5] + "=? and "
				+ defCols[1] + "=?";
		String[] args = { userid, type };
		List<BookClass> res = null;
		try {
			res = queryForList(BookClass.class, whereClause, args, defCols, null,
					null);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		// True when at least one row matches; if the query throws, res stays null and the answer
		// is false.
		return (res != null && res.size() > 0) ? true : false;
	}

}
