/*
 * Keeps a signed-in user's collected books in one SQLite table, where userid and collectid form a
 * unique pair and an empty or null userid marks books kept before sign-in. Writes go through
 * createValues and an upsert that queries for an existing row, then updates it or inserts a new
 * one. Removal is usually soft: isDelete is set to 1, and almost every list read filters on
 * isDelete 0. Categories live in sortid, where the notSort name maps to 0 and other names resolve
 * through the BookClassDao table. addLocalToUser moves the anonymous rows onto a user and flags
 * the ones that user did not already have.
 */
package com.md.yunread.app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.dalroro.android.common.utils.LogCat;
import com.md.yunread.app.constant.Constants;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookInfor;

import java.util.List;

/**
 * 收藏夹图书数据表
 */
@SuppressLint("NewApi")
public class CollectBookDao extends BaseDao {
    /**
     * DBHelper.onUpgrade also uses this name when it alters the table on a schema upgrade.
     */
    public static final String TB_BOOK = "tb_my_shelf_collect_books";

    public CollectBookDao(Context context) {
        super(context);
    }

    /**
     * @return 数据表名
     */
    public String getTblName() {
        return TB_BOOK;
    }

    /**
     * @return 创建数据表SQL
     */
    public String getCreateTableSql() {
        // Column order here matches defCols; a column added here must also go into defCols and
        // createValues or it is never read or written. uploadStatus is the exception: only the
        // rate query filters on it, and tables made without it must still read and write.
        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE IF NOT EXISTS ").append(TB_BOOK).append("(");
        sql.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("userid").append(" VARCHAR,");
        sql.append("recordid").append(" VARCHAR,");
        sql.append("collectid").append(" VARCHAR,");
        sql.append("isbn").append(" VARCHAR,");
        sql.append("booktitle").append(" VARCHAR,");
        sql.append("author").append(" VARCHAR,");
        sql.append("publish").append(" VARCHAR,");
        sql.append("price").append(" VARCHAR,");
        sql.append("publishDate").append(" VARCHAR,");
        sql.append("picurl").append(" VARCHAR,");
        sql.append("bookNote").append(" VACHAR,");
        sql.append("bookDesc").append(" VARCHAR,");
        sql.append("fullurl").append(" VARCHAR,");
        sql.append("booktype").append(" VACHAR,");
        sql.append("sortid").append(" INTEGER,");
        sql.append("isDelete").append(" INTEGER,");
        sql.append("uploadStatus").append(" INTEGER DEFAULT (0),");
        sql.append("needAddToColl").append(" INTEGER DEFAULT (0),");
        sql.append("unique(userid,collectid))");
        return sql.toString();
    }
    /**
     * Leaves out id, which SQLite assigns, and uploadStatus. An update through these values keeps
     * the row's current uploadStatus, and a new row gets the column default of 0.
     */
    public ContentValues createValues(BookInfor book) {
        ContentValues values = new ContentValues();
        values.put("userid", book.userid);
        values.put("recordid", book.recordid);
        values.put("collectid", book.collectid);
        values.put("isbn", book.isbn);
        values.put("booktitle", book.booktitle);
        values.put("author", book.author);
        values.put("publish", book.publish);
        values.put("price", book.price);
        values.put("publishDate", book.publishDate);
        values.put("booktype", book.booktype);
        values.put("picurl", book.picurl);
        values.put("fullurl",book.fullurl);
        values.put("bookDesc", book.bookDesc);
        values.put("sortid", book.sortid);
        values.put("isDelete", book.isDelete);
        values.put("bookNote", book.bookNote);
        values.put("needAddToColl", book.needAddToColl);
        return values;
    }

    /**
     * Hard delete of the one row with this unique pair. Any exception is logged and the method
     * returns false.
     */
    public boolean deleteBook(String collectid, String userid) {
        boolean isSuc = false;
        String[] args = {collectid, userid};
        try {
            isSuc = delete("collectid=? and userid=?", args);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return isSuc;
    }

    /**
     * Matches on the same condition as deleteBook(collectid, userid), so it removes the same row.
     */
    public boolean deleteBookByCollectid(String collectid, String userid) {
        boolean isSuc = false;
        String[] args = {collectid, userid};
        try {
            isSuc = delete("collectid=? and userid=?", args);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return isSuc;
    }

    /**
     * Finds the non-deleted row by recordid. An anonymous row (empty userid) is removed outright.
     * Any other row gets isDelete 1 and is saved through the collectid upsert. Only that
     * soft-delete path can return true; the hard-delete branch leaves false.
     */
    public boolean addDelete(String recordid, String userid) {
        boolean isSuc = false;
        BookInfor binfo = getBookById(recordid, userid);
        if (binfo != null) {
            if (TextUtils.isEmpty(binfo.userid)) {
                deleteBook(binfo.collectid, userid);
            } else {
                binfo.isDelete = 1;
                isSuc = insert(binfo, userid);
            }

        }
        return isSuc;
    }

    /**
     * Hard-deletes by recordid, not collectid, reusing one args array whose first slot is
     * overwritten for each book. The count is the number of delete calls that reported success,
     * and a failing book is logged and skipped.
     */
    public int deleteBook(List<BookInfor> books, String userid) {
        int count = 0;
        String[] args = {"", userid};
        for (BookInfor book : books) {
            args[0] = book.recordid;
            try {
                if (delete("recordid=? and userid=?", args)) {
                    count++;
                }
            } catch (Exception e) {
                LogCat.e(e.getMessage(), e);
            }
        }
        return count;
    }

    /**
     * 向数据库中插入图书
     *
     * @param books 图书list
     * @return 插入图书总数
     */
    public int insert(List<BookInfor> books, String userid) {
        // Upserts each book keyed by collectid and userid, the table's unique pair (a book added by
        // hand has no recordid). Each book is stamped with the given userid and its sortid is reset
        // to 0 before writing, so this batch path moves every book to the unsorted class. Null or
        // empty input returns 0.
        int count = 0;
        if (null == books || books.size() < 1) {
            return count;
        }
        final String whereClause = "collectid=? and userid=?";
        String[] args = {"", userid};
        String[] cols = {"recordid"};

        for (BookInfor book : books) {
            boolean isRes;
            book.userid = userid;
            args[0] = book.collectid;
            book.sortid = 0;
            ContentValues values = createValues(book);
            try {
                // The query only tests whether the row exists, so it asks for the recordid column
                // alone.
                BookInfor temp = queryForObject(BookInfor.class, whereClause, args, cols, null);
                if (null != temp) {
                    isRes = update(values, whereClause, args);
                } else {
                    isRes = insert(values);
                }
                if (isRes)
                    count++;
            } catch (Exception e) {
                LogCat.e(e.getMessage(), e);
            }
        }
        return count;
    }

    /**
     * 向数据库中插入图书
     *
     * @param book 图书对象
     * @return true 插入成功 false 插入失败
     */
    public boolean insert(BookInfor book, String userid) {
        boolean isSuc = false;
        final String whereClause = "userid=?and collectid=? ";
        String[] args = {userid, book.collectid};
        // Overwrites userid on the caller's object. Unlike the batch insert, this keeps the book's
        // own sortid, which is why changeBookCls saves through this overload.
        book.userid = userid;

        ContentValues values = createValues(book);
        try {
            BookInfor temp = queryForObject(BookInfor.class, whereClause, args, null, null);
            if (null != temp) {
                isSuc = update(values, whereClause, args);
            } else {
                isSuc = insert(values);
            }
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return isSuc;
    }

    /**
     * The existence check and the update both match on recordid and userid. The cols array is not
     * used.
     */
    public boolean insert(BookInfor book, String userid, int newcls) {
        boolean isSuc = false;
        final String whereClause = "sortid=?";
        String sortID = String.valueOf(newcls);
        final String whereClause2 = "recordid=?and userid=?";
        String[] args = {sortID};
        String[] cols2 = {book.recordid, userid};
        String[] cols = {"recordid"};


        // Also stamps userid on the caller's object. Because the match is on recordid, a book with
        // the same collectid under a different recordid falls to the plain insert, and the unique
        // pair can then make that insert fail.
        book.userid = userid;
        ContentValues values = createValues(book);
        try {
            BookInfor temp = queryForObject(BookInfor.class, whereClause2, cols2, null, null);
            if (null != temp) {
                isSuc = update(values, whereClause2, cols2);
            } else {
                isSuc = insert(values);
            }
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return isSuc;
    }

    /**
     * Uses book.userid exactly as it is set, so the caller must fill it in. A null userid binds as
     * a value that never equals, so the existence check finds nothing.
     */
    public boolean insert(BookInfor book) {
        boolean isSuc = false;
        final String whereClause = "collectid=? and userid=?";
        String[] args = {book.collectid, book.userid};
        String[] cols = {"collectid"};

        ContentValues values = createValues(book);
        try {
            BookInfor temp = queryForObject(BookInfor.class, whereClause, args, cols, null);
            if (null != temp) {
                isSuc = update(values, whereClause, args);
            } else {
                isSuc = insert(values);
            }
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return isSuc;
    }

    /**
     * Column projection used by every read below; it must stay in sync with getCreateTableSql
     * (uploadStatus aside).
     */
    private String[] defCols = {"id", "userid", "recordid", "collectid", "isbn", "booktitle", "author",
            "publish", "price", "publishDate", "picurl", "bookNote", "bookDesc", "fullurl", "booktype", "sortid", "isDelete", "needAddToColl"};

    /**
     * 查询书籍信息
     *
     * @param userid  用户id
     * @param collectid         收藏id
     * @return BookInfor
     */
    public BookInfor getBook(String userid, String collectid) {
        // Reads a row whether or not it is soft-deleted. Any exception is logged and the method
        // returns null.
        BookInfor book = null;
        String whereClause = "userid=?and collectid=?";
        String[] args = {userid, collectid};
        try {
            book = queryForObject(BookInfor.class, whereClause, args, defCols, null);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return book;
    }


    /**
     * 获取所有图书
     *
     * @return List<bookinfor> 书籍列表
     */
    public List<BookInfor> getAllBooks(String userid) {
        // Includes soft-deleted rows, newest first by the autoincrement id.
        List<BookInfor> list = null;
        String[] args = {userid};
        String whereClause = "userid=?";
        try {
            list = queryForList(BookInfor.class, whereClause, args, defCols, null, "id desc");
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return list;
    }

    /**
     * Lists only live rows for the user. addLocalToUser uses this list to see which recordids the
     * user already holds.
     */
    public List<BookInfor> getBookById(String userid) {
        List<BookInfor> list = null;
        String whereClause = "userid=? and isDelete=?";
        String[] args = {userid, "0"};
        try {
            list = queryForList(BookInfor.class, whereClause, args, defCols, null, null);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return list;
    }

    /**
     * 获取需要更新阅读率的图书
     */
    public List<BookInfor> getBookNeedUpdateRate(String userid) {
        // No method here writes uploadStatus. A row inserted through this class starts at its
        // default of 0 and does not match until something sets it to 1.
        List<BookInfor> list = null;
        String whereClause = "userid=? and isDelete=? and uploadStatus=?";
        String[] args = {userid, "0", "1"};
        try {
            list = queryForList(BookInfor.class, whereClause, args, defCols, null, null);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return list;
    }


    /**
     * Lists only the soft-deleted rows for one recordid, which is the opposite of
     * getBookById(recordid, userid).
     */
    public List<BookInfor> getDeleteBookById(String userid, String recordid) {
        List<BookInfor> list = null;
        String whereClause = "userid=? and isDelete=? and recordid=?";
        try {
            list = queryForList(BookInfor.class, whereClause, new String[]{userid, "1", recordid}, defCols, null, null);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return list;
    }


    /**
     * Lists the books addLocalToUser flagged needAddToColl 1.
     */
    public List<BookInfor> getAddCollbyId(String userid) {
        List<BookInfor> list = null;
        String whereClause = "userid=? and " +
                "needAddToColl=?";
        try {
            list = queryForList(BookInfor.class, whereClause, new String[]{userid,
                    "1"}, defCols, null, null);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return list;
    }

    /**
     * Picks the filter from the class name. "全部" lists every live book, notSort lists sortid 0,
     * and any other name uses sortinfo.sortid, so sortid 5 binds as "5". A null sortname throws
     * inside the try, is logged, and the method returns null.
     */
    public List<BookInfor> getAllCollBookbyCls(BookClass sortinfo, String userid) {
        List<BookInfor> list = null;
        String cls = sortinfo.sortname;
        String sortid = String.valueOf(sortinfo.sortid);
        try {
            if (cls.equals("全部")) {
                list = queryForList(BookInfor.class, "(userid =?) and isDelete=?", new String[]{userid, "0"}, defCols, null, "id desc");
            } else if (cls.equals(Constants.AppConfig.notSort)) {
                list = queryForList(BookInfor.class, " userid =? and isDelete=? and sortid=?", new String[]{userid, "0", "0"}, defCols, null, "id desc");
            } else {
                list = queryForList(BookInfor.class, "userid =? and isDelete=? and sortid=?", new String[]{userid, "0", sortid}, defCols, null, "id desc");
            }

        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return list;
    }

    /**
     * Rows with booktype '2' are included whatever booktype is asked for. For example, booktype
     * "1" returns the type 1 books plus the type 2 books.
     */
    public List<BookInfor> getAllBook(String userid, String booktype) {
        List<BookInfor> list = null;
        try {
            // booktype为2的条目也一并查出
            list = queryForList(BookInfor.class, "(booktype=? or booktype='2') and userid =? and isDelete=? ", new String[]{
                    booktype, userid, "0"}, defCols, null, null);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return list;
    }

    /**
     * The sortname and sortid arguments are ignored; no ordering is applied. An empty userid
     * also matches rows whose userid is NULL.
     */
    public List<BookInfor> getBookByCls(String userid, String sortname, int sortid) {
        List<BookInfor> list = null;
        try {
            if (TextUtils.isEmpty(userid))
                list = queryForList(BookInfor.class, "isDelete=? and (userid is null or userid=?)", new String[]{"0", ""}, defCols, null, null);
            else
                list = queryForList(BookInfor.class, "isDelete=? and userid=?", new String[]{"0", userid}, defCols, null, null);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return list;
    }

    /**
     * Both lists are read before the anonymous rows are deleted, because the rows are then written
     * back under userid through the collectid upsert. A book the user already holds by recordid
     * keeps needAddToColl 0, and each other book gets 1. Any failed insert makes the result false,
     * but the loop still tries the remaining books.
     */
    public boolean addLocalToUser(String userid) {
        List<BookInfor> books = getBooksWithoutId();
        List<BookInfor> userbooks = getBookById(userid);
        deleteBooksWithoutId();
        boolean addsuc = true;
        for (BookInfor book : books) {
            book.needAddToColl = 1;
            for (BookInfor ub : userbooks) {
                if (ub.recordid.equals(book.recordid)) {
                    book.needAddToColl = 0;
                    break;
                }
            }
            if (!insert(book, userid)) {
                addsuc = false;
            }
        }
        return addsuc;
    }

    /**
     * Removes every anonymous row, soft-deleted ones included. getBooksWithoutId reads only live
     * rows, so during addLocalToUser the soft-deleted anonymous rows are dropped and not moved.
     */
    public boolean deleteBooksWithoutId() {
        String[] args = {""};
        boolean sucess = false;
        try {
            sucess = delete("userid is null or userid=?", args);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return sucess;
    }

    public List<BookInfor> getBooksWithoutId() {
        List<BookInfor> books = null;
        String whereClause = "(userid=? or userid is null) and isDelete=?";
        try {
            books = queryForList(BookInfor.class, whereClause, new String[]{"", "0"}, defCols, null, null);

        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return books;
    }

    /**
     * A null userid becomes "", which selects the anonymous branch that also matches NULL userid.
     * For example, getBookById("r1", null) finds a live row r1 whose userid is NULL or empty.
     */
    public BookInfor getBookById(String recordid, String userid) {
        if (null == userid) {
            userid = "";
        }
        BookInfor book = null;
        String whereClause = "";
        if (TextUtils.isEmpty(userid)) {
            whereClause = "recordid=? and (userid=? or userid is null) and isDelete=?";
        } else {
            whereClause = "recordid=? and userid=? and isDelete=?";
        }
        try {
            book = queryForObject(BookInfor.class, whereClause, new String[]{
                    recordid, userid, "0"}, defCols, null);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return book;
    }

    /**
     * Returns true only when a live row matches and its title is non-empty. "全部" ignores the
     * class, notSort binds sortid "0", and other names bind the given sortid. The sortname check
     * runs outside the try, so a null sortname throws to the caller. When no row matches, the
     * exception from reading its title is logged and false is returned.
     */
    public boolean makeSureBookById(String recordid, String userid, String sortid, String sortname) {
        boolean flag = false;
        BookInfor book;
        if (null == userid) {
            userid = "";
        }
        String whereClause = "";
        String sortID = "";
        if (sortname.equals("全部")) {
            sortID = "";
            whereClause = "recordid=? and userid=? and isDelete=?";
        } else if (sortname.equals(Constants.AppConfig.notSort)) {
            sortID = "0";
            whereClause = "recordid=? and userid=? and isDelete=?and sortid=?";
        } else {
            sortID = sortid;
            whereClause = "recordid=? and userid=? and isDelete=?and sortid=?";
        }
        try {
            book = queryForObject(BookInfor.class, whereClause, sortname.equals("全部") ? new String[]{
                    recordid, userid, "0"} : new String[]{recordid, userid, "0", sortID}, defCols, null);
            if (!book.booktitle.isEmpty()) flag = true;
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return flag;
    }

    /**
     * Works like makeSureBookById, but matches on collectid instead of recordid.
     */
    public boolean makeSureBookByColId(String colid, String userid, String sortid, String sortname) {
        boolean flag = false;
        BookInfor book;
        if (null == userid) {
            userid = "";
        }
        String whereClause = "";
        String sortID = "";
        // For "全部" the where clause has three placeholders and three args are passed.
        if (sortname.equals("全部")) {
            sortID = "";
            whereClause = "collectid=? and userid=? and isDelete=?";
        } else if (sortname.equals(Constants.AppConfig.notSort)) {
            sortID = "0";
            whereClause = "collectid=? and userid=? and isDelete=?and sortid=?";
        } else {
            sortID = sortid;
            whereClause = "collectid=? and userid=? and isDelete=?and sortid=?";
        }
        try {
            book = queryForObject(BookInfor.class, whereClause, sortname.equals("全部") ? new String[]{
                    colid, userid, "0"} : new String[]{colid, userid, "0", sortID}, defCols, null);
            if (!book.booktitle.isEmpty()) flag = true;
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return flag;
    }

    /**
     * Changes sortid on the passed object, then saves it through the collectid upsert. Failures
     * are only logged, and nothing tells the caller.
     */
    public void changeBookCls(String username, BookInfor books, int newcls) {
        try {
            books.sortid = newcls;
            insert(books, username);
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
    }

    /**
     * Gives every matched book newcls's sortid (looked up by name, notSort is 0) and saves each
     * through the collectid-keyed insert, as the batch insert resets sortid to 0.
     */
    public void changeBookCls(String username, String oldcls, String newcls) {
        // With an empty username, getBookbyCls ignores oldcls, so every anonymous live book is
        // moved.
        List<BookInfor> list = getBookbyCls(oldcls, username);
        if (list != null && list.size() > 0) {
            try {
                // notSort maps to 0 without a query, and any other name is looked up as sortid in
                // the user's category table. If no category matches, the null Integer throws when
                // it is unboxed for the first book, the exception is logged, and no book is
                // changed.
                Integer newclsid = newcls.equals(Constants.AppConfig.notSort) ? Integer.valueOf(0) : queryForObject(Integer.class, BookClassDao.TB_BOOK, "sortname=? and userid=?", new String[]{newcls, username}, new String[]{"sortid"}, null);
                for (BookInfor book : list) {
                    changeBookCls(username, book, newclsid);
                }
            } catch (Exception e) {
                LogCat.e(e.getMessage(), e);
            }
        }
        return;
    }

    /**
     * With an empty userid, bookCls is ignored and all anonymous non-deleted books are returned.
     * For a signed-in user, notSort is sortid 0 and any other name is looked up in the user's
     * category table, as books keep their class as sortid.
     */
    public List<BookInfor> getBookbyCls(String bookCls, String userid) {
        List<BookInfor> list = null;
        try {
            if (TextUtils.isEmpty(userid)) {
                list = queryForList(BookInfor.class, "(userid =? or userid is null) and isDelete=?", new String[]{"", "0"}, defCols, null, null);
            } else {
                if (bookCls.equals(Constants.AppConfig.notSort)) {
                    list = queryForList(BookInfor.class, "sortid=?and userid =? and isDelete=?", new String[]{ "0",
                            userid, "0"}, defCols, null, null);
                } else
                    list = queryForList(BookInfor.class, "sortid in (select sortid from " + BookClassDao.TB_BOOK + " where sortname=? and userid=?) and userid =? and isDelete=?", new String[]{ bookCls,
                            userid, userid, "0"}, defCols, null, null);
            }
        } catch (Exception e) {
            LogCat.e(e.getMessage(), e);
        }
        return list;
    }

}
