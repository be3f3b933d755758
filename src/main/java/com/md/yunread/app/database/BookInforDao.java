/*
 * Stores each user's shelf of books in one SQLite table through BaseDao's query, insert, update
 * and delete helpers, turning BookInfor objects into rows with createValues. The save methods
 * first look a row up by userid with rackid and/or recordid, then either update it or insert a new
 * one. The read methods filter by userid plus flags such as isDelete, uploadStatus,
 * noteNeedUpload, needAddToColl, moduleID and sortid. Rows with a null or empty userid form an
 * anonymous set, which addLocalToUser moves under a user. Category names are turned into sortid
 * values through BookClassDao's table, and database exceptions are caught and logged, so callers
 * get null, false or a zero count instead.
 */
package com.md.yunread.app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.dalroro.android.common.utils.LogCat;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookInfor;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class BookInforDao extends BaseDao {
	/**
	 * getTblName returns this name, but getCreateTableSql writes the same name out literally, so a
	 * rename must change both places.
	 */
	public static final String TB_BOOK = "tb_one_shelfstore_allbooks";
	/**
	 * Projection for the read queries, so each BookInfor is filled from every table column. The
	 * batch insert's existence check projects only recordid because it only tests whether a row
	 * exists.
	 */
	private String[] defCols = { "id", "userid", "rackid", "recordid", "moduleID", "IsEbookStatus", "IsPaperBookStatus",
			"IsDownload", "booktitle", "picurl", "fullurl", "rate", "bookPath", "bookOpenTime", "uploadStatus", "noteNeedUpload", "IsSelect", "sortid", "noteID", "noteContent" ,"sectiontitle", "noteAddTime", "pagenum", "isDelete", "borrowTime", "bookNote", "paperReadState", "isbn", "needAddToColl" };

	public BookInforDao(Context cx) {
		super(cx);
	}

	@Override
	public String getTblName() {
		return TB_BOOK;
	}

	@Override
	public String getCreateTableSql() {

		// The unique(userid,rackid) constraint allows one row per user and rack. SQLite treats
		// NULLs as distinct in a UNIQUE constraint, so rows whose userid is null never clash with
		// each other. The DEFAULT (0) columns matter only for rows written without those keys,
		// since createValues puts uploadStatus, noteNeedUpload and needAddToColl.
		return " CREATE TABLE IF NOT EXISTS tb_one_shelfstore_allbooks("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," // 自增主键
				+ "userid VARCHAR,"
				+ "rackid VARCHAR,"
				+ "recordid VARCHAR,"
				+ "moduleID VARCHAR,"
				+ "IsEbookStatus VACHAR,"
				+ "IsPaperBookStatus VACHAR,"
				+ "IsDownload VACHAR,"
				+ "booktitle VARCHAR,"
				+ "picurl VARCHAR,"
				+ "fullurl VARCHAR,"
				+ "rate VARCHAR,"
				+ "bookPath VARCHAR,"
				+ "bookOpenTime VARCHAR,"
				+ "uploadStatus INTEGER DEFAULT (0),"
				+ "noteNeedUpload INTEGER DEFAULT (0),"
				+ "IsSelect VARCHAR,"
				+ "sortid INTEGER,"
				+ "noteID INTEFER,"
				+ "noteContent VARCHAR,"
				+ "sectiontitle VARCHAR,"
				+ "noteAddTime VACHAR,"
				+ "pagenum VACHAR,"
				+ "isDelete INTEGER," 
				+ "borrowTime VARCHAR," 
				+ "bookNote VARCHAR,"
				+ "paperReadState INTEGER,"
				+ "isbn VACHSR,"
				+ "needAddToColl INTEGER DEFAULT (0),"
				+ "unique(userid,rackid))";

	}

	public ContentValues createValues(BookInfor book) {
		// Builds the column values for both insert and update. It puts neither id nor
		// sectiontitle, so SQLite assigns id through AUTOINCREMENT on insert, and an update leaves
		// both columns as they were.
		ContentValues values = new ContentValues();
		values.put("userid", book.userid);
		values.put("recordid", book.recordid);
		values.put("rackid", book.rackid);
		values.put("moduleID", book.moduleID);
		values.put("booktitle", book.booktitle);
		values.put("picurl", book.picurl);
		values.put("IsSelect", book.IsSelect);
		values.put("fullurl", book.fullurl);
		values.put("rate", book.rate);
		values.put("bookPath", book.bookPath);
		values.put("bookOpenTime", book.bookOpenTime);
		values.put("uploadStatus", book.uploadStatus);
		values.put("sortid", book.sortid);
		values.put("isDelete", book.isDelete);
		values.put("borrowTime", book.borrowTime);
		values.put("IsPaperBookStatus", book.IsPaperBookStatus);
		values.put("IsEbookStatus", book.IsEbookStatus);
		values.put("IsDownload", book.IsDownload);
		values.put("bookNote", book.bookNote);
		values.put("paperReadState", book.paperReadState);
		values.put("noteID", book.noteID);
		values.put("noteContent", book.noteContent);
		values.put("noteAddTime", book.noteAddTime);
		values.put("pagenum", book.pagenum);
		values.put("noteNeedUpload", book.noteNeedUpload);
		values.put("isbn", book.isbn);
		values.put("needAddToColl", book.needAddToColl);

		return values;
	}

	/**
	 * 删除一本书
	 * 
	 * @param rackid
	 * @param recordid
	 * @param userid
	 * @return
	 */
	public boolean deleteBook(String rackid, String recordid, String userid) {
		// Arguments bind in the order of the placeholders, so this array must stay rackid,
		// recordid, userid. A thrown exception is logged and reported as false.
		String[] cols = { rackid, recordid, userid };
		boolean delete = false;
		try {
			delete = delete("rackid=?and recordid=? and userid=?", cols);
		} catch (Exception ex) {
			LogCat.e(ex.getMessage(), ex);

		}
		return delete;

	}

	public boolean deleteBookByRackid(String rackid, String userid) {
		// Deletes by rack and user whatever recordid the row holds. Under unique(userid,rackid)
		// that is at most one row for a non-null userid.
		String[] cols = { rackid, userid };
		boolean delete = false;
		try {
			delete = delete("rackid=? and userid=?", cols);
		} catch (Exception ex) {
			LogCat.e(ex.getMessage(), ex);

		}
		return delete;

	}

	// 删除一个集合
	public int deleteBook(List<BookInfor> books, String userid) {
		// The array is built once and only slot 0 is replaced for each book, so userid stays bound
		// while each recordid is swapped in. The count includes only books whose delete reported
		// true. A failing delete is logged and the loop moves on to the next book.
		String[] cols = { "", userid };
		int count = 0;
		for (BookInfor book : books) {
			cols[0] = book.recordid;
			try {
				boolean isRes = delete("recordid=? and userid=?", cols);
				if (isRes) {
					count++;
				}
			} catch (Exception ex) {
				LogCat.e(ex.getMessage(), ex);

			}
		}
		return count;
	}

	// 插入一个集合
	public int insert(List<BookInfor> books, String userid) {
		// A null or empty list returns 0 before any query runs.
		if (books == null) {
			return 0;
		}
		if (books.size() < 1) {
			return 0;
		}
		int count = 0;
		BookInfor temp = null;
		String whereClause = "recordid=? and userid=?";
		String[] args = { "", userid };
		String[] cols = { "recordid" };
		for (BookInfor book : books) {

			// Each book is stamped with the given userid and has its sortid reset to 0 before its
			// values are built, so every book saved here ends up in sortid 0.
			book.userid = userid;
			args[0] = book.recordid;
			boolean isRes = false;
			book.sortid = 0;
			ContentValues values = createValues(book);
			try {
				// Upsert keyed on recordid and userid. For example, a list holding two books with
				// recordid "7" inserts the first; the second finds that row and updates it,
				// leaving one row.
				temp = queryForObject(BookInfor.class, whereClause, args, cols, null);
				if (temp != null) {
					isRes = update(values, whereClause, args);
				} else {
					isRes = insert(values);
				}
				if (isRes) {
					count++;
				}
			} catch (Exception ex) {
				LogCat.e(ex.getMessage(), ex);
			}

		}
		return count;
	}

	/**
	 * 插入一本书
	 * 
	 * @param book
	 * @param userid
	 * @return
	 */
	public boolean insert(BookInfor book, String userid) {
		boolean isSuc = false;
		// A book lacking recordid or rackid returns false without touching the table.
		if (book.recordid == null || book.rackid == null) {
			return isSuc;
		}
		BookInfor sameRecord = null;
		BookInfor sameRack = null;
		String whereClause = "rackid=? and  userid=?";
		String whereClause1 = "rackid=? and  recordid=? and  userid=?";
		String[] argss = new String[] { book.rackid, book.recordid, userid };
		String[] args = new String[] { book.rackid, userid };
		book.userid = userid;
		ContentValues values = createValues(book);
		try {
			// sameRack matches the rack for this user and sameRecord matches rack and record. When
			// the rack row exists under a different recordid, neither branch runs and false is
			// returned.
			sameRack = queryForObject(BookInfor.class, whereClause, args, null, null);
			sameRecord = queryForObject(BookInfor.class, whereClause1, argss, null, null);
			if (sameRecord != null) {
				// The update is keyed on rack and user only. Under unique(userid,rackid) that is
				// the single row that sameRecord matched.
				isSuc = update(values, whereClause, args);
			} else if (sameRack == null && sameRecord == null) {
				isSuc = insert(values);
			}
		} catch (Exception ex) {
			LogCat.e(ex.getMessage(), ex);
		}
		return isSuc;
	}

	// 书已存在时更新，否则插入
	public boolean insert(BookInfor book, String userid, int newCls) {
		// Existence is checked by recordid and userid, and the update matches that same row.
		String whereClause = "sortid=?";
		String sortID = String.valueOf(newCls);
		String whereClause2 = "recordid=?and userid=?";
		String[] args = { sortID };
		String[] args2 = { book.recordid, userid };
		String[] cols = { "recordid" };
		BookInfor temp = null;
		// userid is written onto the caller's own object, so the book keeps its new owner after
		// the call.
		book.userid = userid;
		boolean isRes = false;
		ContentValues values = createValues(book);
		try {
			// Unlike the rack-keyed overload, rackid plays no part in the match. An existing row
			// with the same recordid is updated, and its stored rackid is replaced by the book's.
			temp = queryForObject(BookInfor.class, whereClause2, args2, null, null);
			if (temp != null) {
				isRes = update(values, whereClause2, args2);
			} else {
				isRes = insert(values);
			}
		} catch (Exception ex) {
			LogCat.e(ex.getMessage(), ex);
		}
		return isRes;
	}

	public boolean insert(BookInfor book) {
		BookInfor temp = null;
		boolean isSuc = false;
		// Uses the userid already on the book rather than taking a parameter, and does not set it.
		String whereClause = "rackid=? and userid=?";
		String whereClause1 = "rackid=? and  recordid=? and  userid=?";
		String[] args = new String[] { book.rackid, book.userid, };
		String[] argss = new String[] { book.rackid, book.recordid, book.userid, };

		ContentValues values = createValues(book);
		try {
			// Looks for an exact rack, record and user match, but updates through the
			// rack-and-user clause. With no exact match it inserts a new row.
			temp = queryForObject(BookInfor.class, whereClause1, argss, null, null);
			if (temp != null) {
				isSuc = update(values, whereClause, args);
			} else {
				isSuc = insert(values);
			}
		} catch (Exception ex) {
			LogCat.e(ex.getMessage(), ex);
		}
		return isSuc;

	}

	public List<BookInfor> getBook(String userid, String IsCollectBook, int sortid, int booktype) {
		List<BookInfor> list = null;
		String whereClause;
		String sortID;
		String[] args;
		// Example: booktype 1 with sortid 5 binds userid, "5", "1" and keeps rows in category 5
		// whose moduleID is 1 or 2.
		String booktype_str = String.valueOf(booktype);
		// sortid -1, 0 or 2 means no sortid filter, so the query keeps only the userid and
		// booktype conditions. The shelf stores the book type in moduleID.
		if (sortid == -1 || sortid == 0 || sortid == 2) {
			whereClause = "userid=? and (moduleID=? or moduleID=2)";
			args = new String[] { userid, booktype_str };
		} else {
			sortID = String.valueOf(sortid);
			whereClause = "userid=? and sortid=? and (moduleID=? or moduleID=2)";
			args = new String[] { userid, sortID, booktype_str };
		}
		try {
			// rate is declared VARCHAR, which gives it SQLite text affinity, so "rate desc"
			// compares text; "9" comes before "10".
			list = queryForList(BookInfor.class, whereClause, args, defCols, null, "rate desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 查询出所有书
	 * 
	 * @param userid
	 * @return
	 */
	public List<BookInfor> getAllBooks(String userid) {
		List<BookInfor> list = null;
		// Returns all of the user's rows, soft-deleted ones included.
		String whereClause = "userid=?";
		String[] args = { userid };
		try {
			list = queryForList(BookInfor.class, whereClause, args, defCols, null, "rate desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 根据recorid查询出某本书
	 * 
	 * @param userid
	 * @return
	 */
	public BookInfor getBookByBookTitle(String booktitle, String userid) {
		BookInfor book = null;
		String whereClause;
		// A null userid becomes the empty string so no bound argument is null. The query then
		// matches rows saved with an empty userid.
		if (userid == null) {
			userid = "";
		}
		// The booktitle argument is bound to recordid, and only rows with moduleID 1 match.
		whereClause = "recordid=? and userid=? and moduleID=?";
		try {
			book = queryForObject(BookInfor.class, whereClause, new String[] { booktitle, userid, "1" }, defCols, null);
			// A book is returned only while its bookPath still exists on disk. When no row is
			// found, reading bookPath from the null result throws into the catch, which also
			// leaves null.
			File file = new File(book.bookPath);
			if (!file.exists()) {
				book = null;
			}
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return book;
	}

	/**
	 * 获取所有数据
	 * 
	 * @param userid
	 * @return
	 */
	public List<BookInfor> getBookById(String userid) {
		List<BookInfor> list = null;
		// Non-deleted rows (isDelete 0) in table order. addLocalToUser uses this list to find
		// recordids the user already holds.
		String whereClause = "userid=? and isDelete=?";
		String[] args = new String[] { userid, "0" };
		try {
			list = queryForList(BookInfor.class, whereClause, args, defCols, null, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 获取所有需要提交星级的书籍
	 * 
	 * @param userid
	 * @return
	 */
	public List<BookInfor> getBookNeedUpdateRate(String userid) {
		List<BookInfor> list = null;
		// Selects the user's rows with uploadStatus 1 that are not soft-deleted.
		String whereClause = "userid=? and isDelete=? and uploadStatus=?";
		String[] args = { userid, "0", "1" };
		try {
			list = queryForList(BookInfor.class, whereClause, args, defCols, null, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 获取所有需要提交笔记的书籍
	 * 
	 * @param userid
	 * @return
	 */
	public List<BookInfor> getBookNeedUpdateNote(String userid) {
		List<BookInfor> list = null;
		// There is no isDelete filter, so soft-deleted rows with noteNeedUpload 1 are returned
		// too.
		String whereClause = "userid=? and noteNeedUpload=?";
		String[] args = { userid, "1" };
		try {
			list = queryForList(BookInfor.class, whereClause, args, defCols, null, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 获取所有删除的书籍
	 * 
	 * @param userid
	 * @param recordid
	 * @return
	 */
	public List<BookInfor> getDeleteBookById(String userid, String recordid) {
		// Returns a list because the unique key allows one recordid under several racks.
		String whereClause = "userid=? and isDelete=? and recordid=?";
		List<BookInfor> list = null;
		String[] args = new String[] { userid, "1", recordid };
		try {
			list = queryForList(BookInfor.class, whereClause, args, defCols, null, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 获取所有需要上传到收藏列表的图书
	 * 
	 * @param userid
	 * @return
	 */
	public List<BookInfor> getAddCollbyId(String userid) {
		// addLocalToUser sets needAddToColl to 1 for anonymous books the user did not already
		// hold.
		String whereClause = "userid=? and needAddToColl=?";
		List<BookInfor> list = null;
		String[] args = new String[] { userid, "1" };
		try {
			list = queryForList(BookInfor.class, whereClause, args, defCols, null, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 获取某一分类下所有的书籍
	 * 
	 * @param sortInfo
	 * @param userid
	 * @param moduleID
	 * @return
	 */

	public List<BookInfor> getAllBookbyCls(BookClass sortInfo, String userid, String moduleID) {
		String cls = null;
		String sortid = null;
		List<BookInfor> list = null;
		if (!sortInfo.equals("")) {
			cls = sortInfo.sortname;
			sortid = String.valueOf(sortInfo.sortid);
		}
		try {
			// Three sortname values are handled specially. "全部" takes every row of the moduleID,
			// and "未分类" takes sortid 0. "最近阅读" ignores moduleID and orders by bookOpenTime
			// ascending. Any other name filters by the BookClass's numeric sortid. All branches
			// except "最近阅读" sort by id, newest first.
			if (cls.equals("全部")) {
				list = queryForList(BookInfor.class, "userid =?and moduleID =?", new String[] { userid, moduleID }, defCols, null, "id desc");
			} else if (cls.equals("未分类")) {
				list = queryForList(BookInfor.class, "moduleID=? and userid =?and sortid=?", new String[] { moduleID, userid, "0" }, defCols, null, "id desc");
			} else if (cls.equals("最近阅读")) {
				list = queryForList(BookInfor.class, "userid=?", new String[] { userid }, defCols, null, "bookOpenTime");
			} else {
				list = queryForList(BookInfor.class, "moduleID=? and userid =?  and sortid=?", new String[] { moduleID, userid, sortid }, defCols, null, "id desc");
			}
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 获取某一用户所有的书籍
	 * 
	 * @param userid
	 * @return
	 */

	public List<BookInfor> getUserAllBooks(String userid) {
		List<BookInfor> list = null;
		try {
			// Returns the same rows as getAllBooks, but in table order.
			list = queryForList(BookInfor.class, " userid =?", new String[] { userid }, defCols, null, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	public List<BookInfor> getAllCollBookbyCls(BookClass sortInfo, String userid) {
		List<BookInfor> list = null;
		// Like getAllBookbyCls, but with no moduleID filter and only rows with isDelete 0. It has
		// no "最近阅读" case, so that name takes the sortid branch.
		String cls = sortInfo.sortname;
		String sortid = String.valueOf(sortInfo.sortid);
		try {
			if (cls.equals("全部")) {
				list = queryForList(BookInfor.class, "(userid =?) and isDelete=?", new String[] { userid, "0" }, defCols, null, null);
			} else if (cls.equals("未分类")) {
				list = queryForList(BookInfor.class, " userid =? and isDelete=? and sortid=?", new String[] { userid, "0", "0" }, defCols, null, null);
			} else {
				list = queryForList(BookInfor.class, "userid =? and isDelete=? and sortid=?", new String[] { userid, "0", sortid }, defCols, null, null);
			}
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	public List<BookInfor> getAllBook(String userid, String booktype) {
		List<BookInfor> list = null;
		try {
			// Rows with moduleID '2' are included whatever booktype is passed, as in getBook.
			list = queryForList(BookInfor.class, "(moduleID=? or moduleID='2') and userid =? and isDelete=? ", new String[] { booktype, userid, "0" }, defCols, null, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 获取用户未删除的书籍，按打开时间排序
	 * 
	 * @param userid
	 * @return
	 */
	public List<BookInfor> getBookByCls(String userid, String recordid, int sortid) {
		List<BookInfor> list = null;
		// An empty userid lists the anonymous rows (null or empty userid); otherwise the user's
		// rows are listed. Both branches keep isDelete 0 and order by bookOpenTime ascending.
		if (TextUtils.isEmpty(userid)) {

			try {
				list = queryForList(BookInfor.class, "isDelete=? and (userid is null or userid=?)", new String[] { "0", "" }, defCols, null, "bookOpenTime");
			} catch (Exception e) {
				LogCat.e(e.getMessage(), e);
			}

		} else {
			try {
				list = queryForList(BookInfor.class, "isDelete=? and userid=?", new String[] { "0", userid }, defCols, null, "bookOpenTime");
			} catch (Exception e) {
				LogCat.e(e.getMessage(), e);
			}
		}
		return list;
	}

	// 最近阅读
	public List<BookInfor> getRecentlyBook(String userid) {
		List<BookInfor> list = null;
		try {
			// The limit clause is appended to the ORDER BY text, so SQLite returns at most 6 rows
			// starting at offset 0, latest bookOpenTime first.
			list = queryForList(BookInfor.class, "userid=? and moduleID=?", new String[] { userid, "1" }, defCols, null, "bookOpenTime desc limit 0,6");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 上传无id的至用户名下
	 * 
	 * @return
	 */
	public boolean addLocalToUser(String userid) {
		// Both lists are read before deleteBooksWithoutId runs, so the anonymous books are still
		// held in memory when they are saved again under userid.
		boolean success = true;
		List<BookInfor> books = getBooksWithoutId();
		List<BookInfor> userbooks = getBookById(userid);
		deleteBooksWithoutId();
		for (BookInfor book : books) {
			// needAddToColl starts at 1 and drops to 0 when the user already holds the same
			// recordid. For example, an anonymous book "12" is saved with 0 if the user already
			// has "12".
			book.needAddToColl = 1;
			for (BookInfor userbook : userbooks) {
				if (userbook.recordid.equals(book.recordid)) {
					book.needAddToColl = 0;
					break;
				}
			}
			// Saves through the rack-keyed insert. A book missing recordid or rackid, or whose
			// rack the user already holds under another recordid, returns false. That turns the
			// overall result false, but the loop continues.
			boolean isSucc = insert(book, userid);
			if (!isSucc) {
				success = false;
			}
		}
		return success;
	}

	public boolean deleteBooksWithoutId() {
		// Removes rows with a null or empty userid, including rows with isDelete 1, which
		// getBooksWithoutId does not read.
		String[] cols = { "" };
		boolean sucess = false;

		try {
			sucess = delete("userid is null or userid=?", cols);
		} catch (Exception ex) {
			LogCat.e(ex.getMessage(), ex);

		}
		return sucess;
	}

	public List<BookInfor> getBooksWithoutId() {
		List<BookInfor> books = null;
		// The OR is in parentheses so that isDelete=0 applies to both the empty-userid and the
		// null-userid case.
		String whereClause = "(userid=? or userid is null) and isDelete=?";
		try {
			books = queryForList(BookInfor.class, whereClause, new String[] { "", "0" }, defCols, null, null);
		} catch (Exception ex) {
			LogCat.e(ex.getMessage(), ex);
		}
		return books;
	}

	public BookInfor getBookById(String recordid, String userid, String rackid) {
		BookInfor book = null;
		String whereClause;
		// A null userid is replaced by the empty string, so the lookup finds books stored without
		// an owner.
		if (userid == null) {
			userid = "";
		}
		whereClause = "recordid=? and userid=? and rackid=?";
		try {
			book = queryForObject(BookInfor.class, whereClause, new String[] { recordid, userid, rackid }, defCols, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return book;
	}

	public BookInfor getBookByRId(String recordid) {
		BookInfor book = null;
		String whereClause;
		// There is no userid or rackid filter, so one recordid can match rows of several users or
		// racks.
		whereClause = "recordid=? ";
		try {
			book = queryForObject(BookInfor.class, whereClause, new String[] { recordid }, defCols, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return book;
	}

	public BookInfor getBookByRecordId(String recordid, String userid, String moduleID) {
		BookInfor book = null;
		String whereClause;
		if (userid == null) {
			userid = "";
		}
		whereClause = "recordid=? and userid=? and moduleID=?";
		try {
			book = queryForObject(BookInfor.class, whereClause, new String[] { recordid, userid, moduleID }, defCols, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return book;
	}

	public BookInfor makeSureBookById(String recordid, String userid) {
		BookInfor book = null;
		String whereClause;
		// moduleID is fixed at 1 and userid is bound exactly as given.
		whereClause = "recordid=? and userid=? and moduleID=?";
		try {
			book = queryForObject(BookInfor.class, whereClause, new String[] { recordid, userid, "1" }, defCols, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return book;
	}
	
	public boolean makeSureBookByColId(String colid,String userid,String sortid,String sortname){
		BookInfor book = null;
		if (userid == null) {
			userid = "";
		}
		boolean flag = false;
		String whereClause = "";
		String sortID="";
		// colid is the shelf entry's own id, kept in rackid (the collection keeps it in collectid).
		if(sortname.equals("全部")){
			sortID="";
			whereClause = "rackid=? and userid=? and isDelete=?";	
		}else if(sortname.equals("未分类")){
			sortID="0";
			whereClause = "rackid=? and userid=? and isDelete=?and sortid=?";	
		}else{
			sortID=sortid;
			whereClause = "rackid=? and userid=? and isDelete=?and sortid=?";	
		}
		try {
			// The "全部" case binds three arguments and the others bind four, matching the clause
			// chosen above.
			book = queryForObject(BookInfor.class, whereClause, sortname.equals("全部") ? new String[] { colid, userid, "0" } : new String[] { colid, userid, "0",sortID}, defCols, null);
			// Returns true only when a row is found with a non-empty booktitle. With no row, book
			// is null, the dereference throws into the catch, and false is returned.
			if(!book.booktitle.isEmpty()){
				flag=true;
			}
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return flag;
	}

	public void changeBookCls(String userid, BookInfor books, int newClsid) {
		try {
			// The new sortid is written onto the caller's object before saving, and the rack-keyed
			// insert's result is discarded.
			books.sortid = newClsid;
			insert(books, userid);
		} catch (Exception ex) {
			LogCat.e(ex.getMessage(), ex);
		}
	}

	public void changeBookCls(String userid, String oldCls, String newCls) {
		// Gives every matched book newCls's sortid (looked up by name, 未分类 is 0) and saves each
		// through the rack-keyed insert, as the batch insert resets sortid to 0.
		List<BookInfor> infos = getBookbyCls(oldCls, userid);
		if (infos != null && infos.size() > 0) {
			try {
				// A null lookup result would throw when unboxed for the int parameter, ending the
				// loop in the catch.
				Integer newClsid = newCls.equals("未分类") ? Integer.valueOf(0) : queryForObject(Integer.class, BookClassDao.TB_BOOK, "sortname=? and userid=?", new String[] { newCls, userid }, new String[] { "sortid" }, null);
				for (BookInfor info : infos) {
					changeBookCls(userid, info, newClsid);
				}
			} catch (Exception ex) {
				LogCat.e(ex.getMessage(), ex);
			}
		}

	}

	public List<BookInfor> getBookbyCls(String cls, String userid) {
		List<BookInfor> list = null;
		// Without a userid the category name is ignored, and every non-deleted anonymous row is
		// returned.
		if (TextUtils.isEmpty(userid)) {

			try {
				list = queryForList(BookInfor.class, "(userid =? or userid is null) and isDelete=?", new String[] { "", "0" }, defCols, null, null);
			} catch (Exception e) {
				LogCat.e(e.getMessage(), e);
			}

		} else {
			try {
				// Books keep their category as sortid: 未分类 is sortid 0, any other name is looked up
				// in the user's category table.
				if (cls.equals("未分类")) {
					list = queryForList(BookInfor.class, "sortid=?and userid =? and isDelete=?", new String[] { "0", userid, "0" }, defCols, null, null);
				} else {
					// userid is bound twice, once for the category subquery and once for the
					// books. For example, a name whose category row has sortid 4 selects the
					// user's non-deleted books with sortid 4.
					list = queryForList(BookInfor.class, "sortid in (select sortid from " + BookClassDao.TB_BOOK + " where sortname=? and userid=?) and userid =? and isDelete=?", new String[] { cls, userid, userid, "0" }, defCols, null, null);
				}
			} catch (Exception e) {
				LogCat.e(e.getMessage(), e);
			}
		}
		return list;
	}

}
