/*
 * Stores a user's bookmarks in a local SQLite table through the query, insert, update and delete
 * helpers of BaseDao. createValues turns a BookMarkInfo into column values, and insert uses it to
 * save a bookmark as an upsert. The other methods select, update or delete rows by markId, by
 * recordId, or by position within a record, each scoped to a userId. Every method catches
 * exceptions and logs them, so callers get false, null or an empty list rather than an exception.
 * Reads go through defCols, so the stored articalContent column fills the articleContent field.
 */
package com.md.yunread.app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import com.dalroro.android.common.utils.LogCat;
import com.md.yunread.app.model.BookMarkInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BookMarkDao extends BaseDao {

	/**
	 * Table name, handed to the BaseDao constructor and also returned by getTblName.
	 */
	public static final String TB_BOOK = "tb_one_book_mark_type";
	
	/**
	 * Columns read back by the queries, in this order; the stored articalContent column is read
	 * into the articleContent field.
	 */
	private String[] defCols = new String[] {
			"id", "markId",
            "recordId", "userId", "addTime", "upload", "articalContent as articleContent", "curpageNum", "cursection","position","isDelete","isUpdate"
	};

	public BookMarkDao(Context context) {
		super(context, TB_BOOK);
	}

	@Override
	public String getTblName() { 
		return TB_BOOK;
	}

	@Override 
	public String getCreateTableSql() { 
		// The unique(userId,markId) constraint lets each user hold a given markId only once; id is
		// assigned by SQLite, since createValues never sets it.
		return " CREATE TABLE IF NOT EXISTS " + TB_BOOK + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				 + "markId VARCHAR , "
				 + "recordId VARCHAR , "
				 + "userId VARCHAR, "
				 + "addTime VARCHAR,"
				 + "upload INTEGER" + ","
				 + "articalContent VARCHAR, " + "curpageNum VARCHAR,"
				 + "cursection VARCHAR,"
				 + "position VARCHAR,"
				 + "isDelete INTEGER,"
				 + "isUpdate INTEGER,"
				 + "unique(userId,markId)" 
				+ ")";
	}
	
	/**
	 * Maps every column except id; the articleContent field is written to the articalContent
	 * column, matching the alias in defCols so the text comes back on read.
	 */
	public ContentValues createValues(BookMarkInfo bookmark) {
		ContentValues cv = new ContentValues();
		cv.put("markId", bookmark.markId);
		cv.put("recordId", bookmark.recordId);
		cv.put("addTime", bookmark.addTime);
		cv.put("upload", bookmark.upload);
		cv.put("articalContent", bookmark.articleContent);  
		cv.put("curpageNum", bookmark.curpageNum);
		cv.put("cursection", bookmark.cursection);
		cv.put("position", bookmark.position);
		cv.put("userId", bookmark.userId);
		cv.put("isDelete", bookmark.isDelete);
		cv.put("isUpdate", bookmark.isUpdate);
		return cv;
	}
	
	public boolean insert(BookMarkInfo bookmark) {
		boolean isSuc = false;
		String whereClause = "markId=? and userId=?";
		String[] args = new String[] { bookmark.markId, bookmark.userId};
		ContentValues cv = createValues(bookmark);
		BookMarkInfo temp;
		  try {
			  // Upsert: if a row with the same markId and userId is found it is updated in place,
			  // otherwise a new row is inserted, so saving one bookmark twice does not collide
			  // with the unique constraint.
			  temp = queryForObject(BookMarkInfo.class, whereClause, args,  defCols, null);
			  if(temp != null){ 
		        	isSuc = update(cv, whereClause, args);
		        }else{
		        	isSuc = insert(cv);
		        }
		    } catch (Exception e) {
		      LogCat.e(e.getMessage(), e);
		    }
		return isSuc;
	}
	
	public boolean updata(BookMarkInfo bookmark) {
		boolean updata = false;
		String cols[] = new String[] { bookmark.markId,bookmark.userId};
		ContentValues cv = createValues(bookmark);
		try {
			// Unlike insert, this only updates, so if no row matches markId and userId nothing is
			// written.
			updata = update(cv, "markId=?and userId=?", cols);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return updata;
	}

	public boolean deleteClass(String markId, String userId) {
		boolean delete = false;
		String cols[] = new String[] { markId, userId };
		try {
			delete = delete("markId=? and userId=?", cols);

		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return delete;
	}
	
	public boolean deleteMarkByRate(String position, String userId, String recordId) {
		boolean delete = false;
		String cols[] = new String[] { position, userId, recordId};
		try {
			// Removes the user's bookmarks at one reading position of one record; the argument
			// order matches the placeholders.
			delete = delete("position=? and userId=? and recordId=?", cols);

		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return delete;
	}
	
	public List<BookMarkInfo> getBookMarkInfo(String userId, String recordId) {
		List<BookMarkInfo> list_NoteBookInfo = null;
		try {
			// Newest first: AUTOINCREMENT ids grow with each insert, so "id desc" puts the most
			// recently added bookmarks at the top.
			list_NoteBookInfo = queryForList(BookMarkInfo.class, "userId=? and recordId=?", new String[] { userId, recordId },
					defCols, null,
					  "id desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		// Only this lookup replaces a failed or null result with an empty list; the other list
		// getters here can return null.
		if (null == list_NoteBookInfo) {
			list_NoteBookInfo = new ArrayList<BookMarkInfo>();
		}
		return list_NoteBookInfo;
	}
	
	public List<BookMarkInfo> getAllBookMarkInfo(String userId) {
		List<BookMarkInfo> list_NoteBookInfo = null;
		try {
			list_NoteBookInfo = queryForList(BookMarkInfo.class, "userId=?", new String[] { userId },
					defCols, null,
					  "id desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list_NoteBookInfo;
	}
	
	public List<BookMarkInfo> selectBookMarkInfo(String userId) {
		List<BookMarkInfo> list_NoteBookInfo = null;
		try {
			// Runs the same query as getAllBookMarkInfo, newest first.
			list_NoteBookInfo = queryForList(BookMarkInfo.class, "userId=?", new String[] { userId },
					defCols, null,
					  "id desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list_NoteBookInfo;
	} 
	
	public List<BookMarkInfo> selectBookMarkInfoByID(String recordId, String userId) {
		List<BookMarkInfo> list_NoteBookInfo = null;
		try {
			list_NoteBookInfo = queryForList(BookMarkInfo.class, "recordId=? and userId=?", new String[] { recordId, userId },
					defCols, null,
					  "id desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list_NoteBookInfo;
	} 

	public BookMarkInfo getBookMarkByRate(String position,String recordid,String userId) {
		BookMarkInfo bookMark = null;
		String whereClause = "position=? and userId=? and recordId=?";
		// The parameters arrive as position, recordid, userId but are reordered here to follow the
		// where clause.
		String[] args = new String[] { position, userId, recordid };
		try {
			bookMark =
					queryForObject(BookMarkInfo.class, whereClause, args, defCols, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return bookMark;
	}
	
	public boolean deleteBookMarkByID(BookMarkInfo bookMarkInfo) {
		boolean flag = false;
		if(bookMarkInfo!=null){
			String cols[] = new String[] {bookMarkInfo.markId, bookMarkInfo.userId};
			try {
				// Deletes by markId and userId, the same pair the unique constraint covers, so at
				// most one row matches; a null argument returns false with no query.
				if (delete("markId=? and userId =?", cols)) { 
					flag = true;
				}
			} catch (Exception e) {
				LogCat.e(e.getMessage(), e);
			} 
		} 
		return flag;
	}

	public List<BookMarkInfo> getBookNeedUpdateMark(String userId) {
		List<BookMarkInfo> list = null;
		String whereClause = "userId=? and upload=?";
		// Selects rows whose upload flag is 1, in no set order; the flag is passed as the string
		// "1" because selection arguments are strings.
		String[] args = new String[] { userId, "1" };
		try {
			list = queryForList(BookMarkInfo.class, whereClause, args,
					defCols, null, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}
}
