/*
 * Keeps a user's reading notes in a local SQLite table through BaseDao. Each note holds the quoted
 * article text, the note text, its page, section and position in a record, and the book's title
 * and writer. createValues maps a BookNoteInfo onto the columns, and insert saves it as an upsert
 * keyed on noteId and userId. The remaining methods update, delete, count or list notes for a user
 * and record. Failures are caught and logged, and reach the caller as false, null, zero or an
 * empty list.
 */
package com.md.yunread.app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import com.dalroro.android.common.utils.LogCat;
import com.md.yunread.app.model.BookNoteInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BookNoteDao extends BaseDao {
	
	/**
	 * Name of the notes table; it shares the constant name TB_BOOK with BookMarkDao but names a
	 * different table.
	 */
	public static final String TB_BOOK = "tb_one_booknote_type";

	/**
	 * Columns read back by the list queries; the column is named articleContent here and in the
	 * table, so no alias is needed. insert and getBookNoteByContent pass null instead of these.
	 */
	private String[] defCols = new String[] {
			"id", "noteId", "recordId",
            "userId", "addTime", "upload", "articleContent", "noteContent", "curpageNum", "cursection","position","isDelete","isUpdate",
            "booktitle","bookwriter"
	};
	
	public BookNoteDao(Context context) {
		super(context, TB_BOOK);
	}

	@Override
	public String getTblName() { 
		return TB_BOOK;
	}

	@Override 
	public String getCreateTableSql() { 
		// Only noteId is unique, so a noteId can appear in just one row of the whole table,
		// whichever user it belongs to.
		return " CREATE TABLE IF NOT EXISTS " + TB_BOOK + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				 + "noteId VARCHAR ,"
				 + "recordId VARCHAR,"
				 + "userId VARCHAR, "
				 + "addTime VARCHAR,"
				 + "upload INTEGER" + ","
				 + "articleContent VARCHAR, " 
				 + "noteContent VARCHAR,"
				 + "curpageNum VARCHAR,"
				 + "cursection VARCHAR,"
				 + "position VARCHAR,"
				 + "isDelete INTEGER,"
				 + "isUpdate INTEGER,"
				 + "booktitle VARCHAR,"
				 + "bookwriter VARCHAR,"
				 + "unique(noteId)" 
				+ ")";
	}

	/**
	 * Maps every column except the autoincrement id, including the book title and writer that the
	 * bookmark table lacks.
	 */
	public ContentValues createValues(BookNoteInfo booknote) {
		ContentValues cv = new ContentValues();
		cv.put("noteId", booknote.noteId);
		cv.put("recordId", booknote.recordId);
		cv.put("addTime", booknote.addTime);
		cv.put("upload", booknote.upload);
		cv.put("articleContent", booknote.articleContent); 
		cv.put("noteContent", booknote.noteContent);
		cv.put("curpageNum", booknote.curpageNum);
		cv.put("cursection", booknote.cursection);
		cv.put("position", booknote.position);
		cv.put("userId", booknote.userId);
		cv.put("isDelete", booknote.isDelete);
		cv.put("isUpdate", booknote.isUpdate);
		cv.put("booktitle", booknote.booktitle);
		cv.put("bookwriter", booknote.bookwriter);
		return cv;
	}
	
	public boolean insert(BookNoteInfo booknote) {
		boolean isSuc = false;
		String whereClause = "noteId=? and userId=?";
		String[] args = new String[] { booknote.noteId, booknote.userId};
		ContentValues cv = createValues(booknote);
		BookNoteInfo temp;
		  try {
			  // Looks the note up by noteId and userId; a non-null result means it exists and is
			  // updated with the new values, otherwise a row is inserted.
			  temp = queryForObject(BookNoteInfo.class, whereClause, args,
					  null, null);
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
	
	public boolean updata(BookNoteInfo booknote) {
		boolean updata = false;
		String cols[] = new String[] { booknote.noteId,booknote.userId};
		ContentValues cv = createValues(booknote);
		try {
			// Updates only, so when no note matches noteId and userId nothing is added.
			updata = update(cv, "noteId=?and userId=?", cols);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return updata;
	}

	public boolean deleteClass(String noteId, String userId) {
		boolean delete = false;
		String cols[] = new String[] { noteId, userId };
		try {
			delete = delete("noteId=? and userId=?", cols);

		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return delete;
	}
	
	public List<BookNoteInfo> getBookNoteInfo(String userId, String recordId) {
		List<BookNoteInfo> list_NoteBookInfo = null;
		try {
			list_NoteBookInfo = queryForList(BookNoteInfo.class, "userId=? and recordId=?", new String[] { userId, recordId },
					defCols, null,
					  "id desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		// Unlike the other list getters, which may return null, this one falls back to an empty
		// list.
		if (null == list_NoteBookInfo) {
			list_NoteBookInfo = new ArrayList<BookNoteInfo>();
		}
		return list_NoteBookInfo;
	}
	
	public List<BookNoteInfo> getAllBookNoteInfo(String userId) {
		List<BookNoteInfo> list_NoteBookInfo = null;
		try {
			list_NoteBookInfo = queryForList(BookNoteInfo.class, "userId=?", new String[] { userId },
					defCols, null,
					  null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list_NoteBookInfo;
	}
	
	public int getBookNoteNum(String recordId, String userId) {
		List<BookNoteInfo> list_NoteBookInfo = null;
		try {
			// Counts by loading every matching note and taking the list size, so three notes for
			// the record give 3; a failed query or a null result counts as 0.
			list_NoteBookInfo = queryForList(BookNoteInfo.class, "userId=? and recordId=? ", new String[] { userId, recordId }, defCols,
					null,
					"noteId desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		} 
		return list_NoteBookInfo == null ? 0 : list_NoteBookInfo.size();
	}
	
	public List<BookNoteInfo> getBookAllNote(String recordId, String userId) {
		List<BookNoteInfo> list_NoteBookInfo = null;
		try {
			// Same query as getBookNoteNum, but it returns the notes themselves; noteId is a
			// VARCHAR, so it sorts as text and "9" comes before "10" in descending order.
			list_NoteBookInfo = queryForList(BookNoteInfo.class, "userId=? and recordId=? ", new String[] { userId, recordId }, defCols,
					null, "noteId desc");
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list_NoteBookInfo;
	}
	
	/**
	 * 删除笔记
	 */
	public boolean deleteBookNote(BookNoteInfo bookNoteInfo) {
		// A null note returns false without touching the database; otherwise the row matching
		// noteId and userId is deleted.
		boolean flag = false;
		if(bookNoteInfo!=null){
			String cols[] = new String[] {bookNoteInfo.noteId, bookNoteInfo.userId};
			try {
				if (delete("noteId=? and userId =?", cols)) {
					flag = true;
				}
			} catch (Exception e) {
				LogCat.e(e.getMessage(), e);
			} 
		} 
		return flag;
	}
	
	public boolean deleteBookNoteByID(BookNoteInfo bookNoteInfo) {
		// Same steps as deleteBookNote.
		boolean flag = false;
		if(bookNoteInfo!=null){
			String cols[] = new String[] {bookNoteInfo.noteId, bookNoteInfo.userId};
			try {
				if (delete("noteId=? and userId =?", cols)) {
					flag = true;
				}
			} catch (Exception e) {
				LogCat.e(e.getMessage(), e);
			} 
		} 
		return flag;
	}
	
	public BookNoteInfo getBookNoteByContent(String articalContent, String noteContent,
			String userId, String recordId) {
		BookNoteInfo bookNote = null;
		// Finds a note by its exact quoted text and note text within one user's record; the args
		// follow the placeholder order.
		String whereClause = "articleContent=? and noteContent =?and userId=? and recordId=?";
		String[] args = new String[] { articalContent, noteContent, userId, recordId };
		try {
			bookNote =
					queryForObject(BookNoteInfo.class, whereClause, args, null, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return bookNote;
	}

	public List<BookNoteInfo> getBookNeedUpdateNote(String userId) {
		List<BookNoteInfo> list = null;
		String whereClause = "userId=? and upload=?";
		// Notes whose upload flag is 1, in no set order; the flag goes in as the string "1"
		// because selection arguments are strings.
		String[] args = new String[] { userId, "1" };
		try {
			list = queryForList(BookNoteInfo.class, whereClause, args,
					defCols, null, null);
		} catch (Exception e) {
			LogCat.e(e.getMessage(), e);
		}
		return list;
	}

}
