/*
 * Stores and reads download records in the download table and their related fascicle rows, turning
 * cursor columns into DownloadData objects by fixed position. All code goes through one shared
 * instance, and every instance method is synchronized, so calls run one at a time. Most methods
 * first check isDbClosedOrLocked and return null, an empty list, false or -1 without touching the
 * database. Several reads left-join download to fascicle on content_id, and two of the list reads
 * fold several rows of one book into a single entry. Writes build ContentValues from DownloadData
 * fields, but insert and update treat blank values differently. The static close shuts the
 * database handle that all of these methods share.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PinyinUtils;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Data-access object for download and fascicle rows. Since the constructor is private, callers can
 * only get it through Instance().
 */
public class DownloadDAO extends AbsDatabaseDao {
    /**
     * Private so that the nested holder class is the only place an instance is made.
     */
    private DownloadDAO() {
    }

    /**
     * Removes the content's fascicle rows and its download rows.
     */
    public synchronized void deleteDownLoadDataByContentId(String contentId) {
        // When the database is closed or locked, nothing is deleted and the caller gets no sign of
        // it, because the method returns void.
        if (!isDbClosedOrLocked()) {
            String sql = "delete from fascicle where content_id=?";
            // Both statements bind contentId as an argument rather than splicing it into the SQL
            // text.
            _db.execSQL(sql, new Object[]{contentId});
            _db.execSQL("delete from download where content_id=?", new Object[]{contentId});
        }
    }

    /**
     * Returns column 19 of the download row that matches both ids. Other reads put that column
     * into description. The result is null when either id is null, the database is unavailable or
     * no row matches. If several rows match, the loop overwrites res each time, so the last row's
     * value is returned.
     */
    public synchronized String getDownloadDataDescByContentID(String contentId, String chapterId) {
        String res;
        res = null;
        if (!isDbClosedOrLocked() && contentId != null && chapterId != null) {
            String[] args = {contentId, chapterId};
            Cursor cursor = _db.rawQuery("select * from download where content_id=? and chapter_id=?", args);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        res = cursor.getString(19);
                    }
                } catch (Exception e) {
                    NLog.e("downloaddao", e.toString());
                }
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Builds one DownloadData from the first row of the download–fascicle join for contentID.
     * Returns null for a null or empty id, an unavailable database or no matching row.
     */
    public synchronized DownloadData getBookList(String contentID) {
        DownloadData downloadData;
        downloadData = null;
        if (!StringUtil.isNullOrEmpty(contentID) && !isDbClosedOrLocked()) {
            // The left join keeps a download row even when no fascicle row shares its content_id.
            // The column positions read below assume select * lists download's columns first.
            Cursor cursor = _db.rawQuery(String.valueOf("select * from download left join fascicle on download.content_id = fascicle.content_id") + " where download.content_id=?", new String[]{contentID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only the first joined row is mapped. Later rows for the same content are
                    // read from the cursor and ignored.
                    if (downloadData == null) {
                        downloadData = new DownloadData();
                        downloadData.id = cursor.getInt(0);
                        downloadData.name = cursor.getString(1);
                        downloadData.status = cursor.getInt(2);
                        downloadData.totalSize = cursor.getString(3);
                        downloadData.contentID = cursor.getString(5);
                        downloadData.contentName = cursor.getString(6);
                        downloadData.downloadTime = cursor.getLong(7);
                        downloadData.localPath = cursor.getString(8);
                        downloadData.URL = cursor.getString(9);
                        downloadData.downloadSize = cursor.getInt(10);
                        downloadData.localImagePath = cursor.getString(11);
                        downloadData.chargeMode = cursor.getInt(12);
                        downloadData.contentType = cursor.getString(13);
                        downloadData.chapterID = cursor.getString(14);
                        downloadData.imageURL = cursor.getString(16);
                        downloadData.chapterName = cursor.getString(17);
                        downloadData.position = cursor.getInt(18);
                        downloadData.description = cursor.getString(19);
                        downloadData.initial = cursor.getString(20);
                        downloadData.readProgress = cursor.getString(23);
                        // The stored int becomes true only when it equals 1. Any other value, 0
                        // included, gives false.
                        boolean z = false;
                        if (cursor.getInt(24) == 1) {
                            z = true;
                        }
                        downloadData.isOrdered = z;
                        downloadData.isUpdate = cursor.getInt(25);
                        downloadData.bookMarkId = cursor.getString(26);
                        downloadData.folderID = cursor.getString(27);
                        downloadData.hasOccuredPaused = cursor.getInt(28) == 1;
                        downloadData.isSteal = cursor.getInt(29);
                        downloadData.bigLogo = (!"".equals(downloadData.imageURL) && !"null".equals(downloadData.imageURL) && downloadData.imageURL != null && downloadData.imageURL.contains("http://")) ? downloadData.imageURL : downloadData.localImagePath;
                        downloadData.showBackGroudFlag = true;
                    }
                }
                cursor.close();
            }
        }
        return downloadData;
    }

    public synchronized List getDownloadData() {
        List res;
        res = new ArrayList();
        // When the database is closed or locked, an empty list is returned. Rows
        // come back ordered by update_order, so the list keeps the order in which each book first
        // appears.
        if (isDbClosedOrLocked()) {
            return res;
        }
        // update_order is set to the current time on insert when no updateDate is given, so this
        // order usually follows insertion order.
        Cursor cursor2 = _db.rawQuery("select * from download left join fascicle on download.content_id = fascicle.content_id order by update_order", null);
        if (cursor2 != null) {
            while (cursor2.moveToNext()) {
                // These two values decide whether the row may merge into an entry already in the
                // list.
                String temp_contentID = cursor2.getString(5);
                // Column 32 of the joined row acts as the merge flag. When it is null or empty,
                // the row never merges.
                String temFlag = cursor2.getString(32);
                // Rows of the same book that carry fascicle data are merged into one entry
                DownloadData tempData = null;
                // The id and flag checks sit inside the loop, so for an empty list no check runs
                // and a new entry is made. For a row with a null or empty id or flag, the first
                // pass breaks with tempData still null. Example: two rows with id "A" and flag "x"
                // give one entry. Two rows with id "A" and a null flag give two entries.
                Iterator it2 = res.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    DownloadData data = (DownloadData) it2.next();
                    if (temp_contentID == null || temp_contentID.equals("") || temFlag == null) {
                        break;
                    } else if (temFlag.equals("")) {
                        break;
                    } else if (temp_contentID.equals(data.contentID)) {
                        tempData = data;
                        break;
                    }
                }
                if (tempData == null) {
                    tempData = new DownloadData();
                    res.add(tempData);
                }
                // Every field is overwritten from the current row, so a merged entry holds the
                // values of the last row folded into it. Only the entry's position in the list
                // comes from the first row.
                tempData.id = cursor2.getInt(0);
                tempData.name = cursor2.getString(1);
                tempData.status = cursor2.getInt(2);
                tempData.totalSize = cursor2.getString(3);
                tempData.contentID = cursor2.getString(5);
                tempData.contentName = cursor2.getString(6);
                tempData.downloadTime = cursor2.getLong(7);
                tempData.localPath = cursor2.getString(8);
                tempData.URL = cursor2.getString(9);
                tempData.downloadSize = cursor2.getInt(10);
                tempData.localImagePath = cursor2.getString(11);
                tempData.chargeMode = cursor2.getInt(12);
                tempData.contentType = cursor2.getString(13);
                tempData.chapterID = cursor2.getString(14);
                tempData.speed = cursor2.getString(15);
                tempData.imageURL = cursor2.getString(16);
                tempData.chapterName = cursor2.getString(17);
                tempData.position = cursor2.getInt(18);
                tempData.description = cursor2.getString(19);
                tempData.initial = cursor2.getString(20);
                tempData.updateDate = cursor2.getLong(21);
                tempData.mimeType = cursor2.getString(22);
                tempData.readProgress = cursor2.getString(23);
                boolean z = false;
                if (cursor2.getInt(24) == 1) {
                    z = true;
                }
                tempData.isOrdered = z;
                tempData.isUpdate = cursor2.getInt(25);
                tempData.bookMarkId = cursor2.getString(26);
                tempData.folderID = cursor2.getString(27);
                tempData.hasOccuredPaused = cursor2.getInt(28) == 1;
                tempData.isSteal = cursor2.getInt(29);
                tempData.bigLogo = ("".equals(tempData.imageURL) || "null".equals(tempData.imageURL) || tempData.imageURL == null || !tempData.imageURL.contains("http://")) ? tempData.localImagePath : tempData.imageURL;
                tempData.showBackGroudFlag = true;
                tempData.status = cursor2.getInt(2);
                tempData.totalSize = cursor2.getString(3);
                tempData.localPath = cursor2.getString(8);
                tempData.URL = cursor2.getString(9);
                tempData.downloadSize = cursor2.getInt(10);
                tempData.mimeType = cursor2.getString(22);
            }
            cursor2.close();
        }
        return res;
    }

    /**
     * Returns null when the database is unavailable, otherwise a list that may be empty.
     * conditions and sortOrder are inserted into the SQL text as written. Only conditionParameters
     * are bound, and they must match the ? placeholders in conditions.
     */
    public synchronized List getDownloadDataByCondition(String conditions, String[] conditionParameters, String sortOrder) {
        List res;
        res = null;
        if (!isDbClosedOrLocked()) {
            res = new ArrayList();
            String sql = "select * from download left join fascicle on download.content_id = fascicle.content_id ";
            // A null or empty condition leaves out the where clause, so every joined row is read.
            if (conditions != null && !conditions.equals("")) {
                sql = String.valueOf(String.valueOf(sql) + "where ") + conditions;
            }
            // sortOrder is used as given. A null value keeps the order SQLite chooses.
            if (sortOrder != null) {
                sql = String.valueOf(sql) + " order by " + sortOrder;
            }
            Cursor cursor2 = _db.rawQuery(sql, conditionParameters);
            if (cursor2 != null) {
                while (cursor2.moveToNext()) {
                    // contentType is read before the search because it decides whether this row
                    // may join an existing entry. Example: two rows for content "B" with type "1"
                    // give one entry, while two rows with type "2" give two.
                    String temp_contentID = cursor2.getString(5);
                    String contentType = cursor2.getString(13);
                    DownloadData tempData = null;
                    Iterator it2 = res.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        DownloadData data = (DownloadData) it2.next();
                        // Only rows whose content_type is "1" are merged into an entry with the
                        // same content id. Rows of any other type always add a new entry.
                        // An entry read with a null content_id is never merged into.
                        if (data.contentID != null && data.contentID.equals(temp_contentID) && "1".equals(contentType)) {
                            tempData = data;
                            break;
                        }
                    }
                    if (tempData == null) {
                        tempData = new DownloadData();
                        res.add(tempData);
                    }
                    // As in getDownloadData, a merged entry ends up with the fields of its last
                    // row. Unlike that method, updateDate is not read here.
                    tempData.id = cursor2.getInt(0);
                    tempData.name = cursor2.getString(1);
                    tempData.status = cursor2.getInt(2);
                    tempData.totalSize = cursor2.getString(3);
                    tempData.contentID = cursor2.getString(5);
                    tempData.contentName = cursor2.getString(6);
                    tempData.downloadTime = cursor2.getLong(7);
                    tempData.localPath = cursor2.getString(8);
                    tempData.URL = cursor2.getString(9);
                    tempData.downloadSize = cursor2.getInt(10);
                    tempData.localImagePath = cursor2.getString(11);
                    tempData.chargeMode = cursor2.getInt(12);
                    tempData.contentType = cursor2.getString(13);
                    tempData.chapterID = cursor2.getString(14);
                    tempData.speed = cursor2.getString(15);
                    tempData.imageURL = cursor2.getString(16);
                    tempData.chapterName = cursor2.getString(17);
                    tempData.position = cursor2.getInt(18);
                    tempData.description = cursor2.getString(19);
                    tempData.initial = cursor2.getString(20);
                    tempData.mimeType = cursor2.getString(22);
                    tempData.readProgress = cursor2.getString(23);
                    boolean z = false;
                    if (cursor2.getInt(24) == 1) {
                        z = true;
                    }
                    tempData.isOrdered = z;
                    tempData.isUpdate = cursor2.getInt(25);
                    tempData.bookMarkId = cursor2.getString(26);
                    tempData.folderID = cursor2.getString(27);
                    tempData.hasOccuredPaused = cursor2.getInt(28) == 1;
                    tempData.isSteal = cursor2.getInt(29);
                    tempData.bigLogo = ("".equals(tempData.imageURL) || "null".equals(tempData.imageURL) || tempData.imageURL == null || !tempData.imageURL.contains("http://")) ? tempData.localImagePath : tempData.imageURL;
                    tempData.showBackGroudFlag = true;
                    tempData.status = cursor2.getInt(2);
                    tempData.totalSize = cursor2.getString(3);
                    tempData.localPath = cursor2.getString(8);
                    tempData.URL = cursor2.getString(9);
                    tempData.downloadSize = cursor2.getInt(10);
                    tempData.mimeType = cursor2.getString(22);
                }
                cursor2.close();
            }
        }
        return res;
    }

    /**
     * Reads only the download table, with no join and no merging, so each row becomes its own
     * entry in cursor order. Returns null when the database is unavailable.
     */
    public synchronized List getDownloadDataByCondition(String selection, String[] selectionArgs, String orderBy, boolean isDesc) {
        List res;
        res = null;
        if (!isDbClosedOrLocked()) {
            res = new ArrayList();
            String sql = "select * from download";
            if (selection != null && !selection.equals("")) {
                sql = String.valueOf(sql) + " where " + selection;
            }
            // isDesc matters only when orderBy is non-null. Example: orderBy "update_order" with
            // isDesc true gives "select * from download order by update_order desc ".
            if (orderBy != null) {
                sql = String.valueOf(sql) + " order by " + orderBy;
                if (isDesc) {
                    sql = String.valueOf(sql) + " desc ";
                }
            }
            // selection is spliced into the SQL text, and selectionArgs fill its ? placeholders in
            // order.
            Cursor cursor2 = _db.rawQuery(sql, selectionArgs);
            if (cursor2 != null) {
                while (cursor2.moveToNext()) {
                    DownloadData tempData = new DownloadData();
                    tempData.id = cursor2.getInt(0);
                    tempData.name = cursor2.getString(1);
                    tempData.status = cursor2.getInt(2);
                    tempData.totalSize = cursor2.getString(3);
                    tempData.contentID = cursor2.getString(5);
                    tempData.contentName = cursor2.getString(6);
                    tempData.downloadTime = cursor2.getLong(7);
                    tempData.localPath = cursor2.getString(8);
                    tempData.URL = cursor2.getString(9);
                    tempData.downloadSize = cursor2.getInt(10);
                    tempData.localImagePath = cursor2.getString(11);
                    tempData.chargeMode = cursor2.getInt(12);
                    tempData.contentType = cursor2.getString(13);
                    tempData.chapterID = cursor2.getString(14);
                    tempData.speed = cursor2.getString(15);
                    tempData.imageURL = cursor2.getString(16);
                    tempData.chapterName = cursor2.getString(17);
                    tempData.position = cursor2.getInt(18);
                    tempData.description = cursor2.getString(19);
                    tempData.initial = cursor2.getString(20);
                    tempData.mimeType = cursor2.getString(22);
                    tempData.readProgress = cursor2.getString(23);
                    boolean z = false;
                    if (cursor2.getInt(24) == 1) {
                        z = true;
                    }
                    tempData.isOrdered = z;
                    tempData.isUpdate = cursor2.getInt(25);
                    tempData.bookMarkId = cursor2.getString(26);
                    tempData.folderID = cursor2.getString(27);
                    tempData.hasOccuredPaused = cursor2.getInt(28) == 1;
                    tempData.isSteal = cursor2.getInt(29);
                    tempData.bigLogo = ("".equals(tempData.imageURL) || "null".equals(tempData.imageURL) || tempData.imageURL == null || !tempData.imageURL.contains("http://")) ? tempData.localImagePath : tempData.imageURL;
                    tempData.showBackGroudFlag = true;
                    res.add(tempData);
                }
                cursor2.close();
            }
        }
        return res;
    }

    /**
     * Checks only that the handle is non-null and open, not isDbClosedOrLocked. Returns a new
     * DownloadData, never null, even when no row has that _id, so callers cannot tell a miss from
     * a hit by a null check.
     */
    public synchronized DownloadData getImportBookmarkById(int bookmarkId) {
        DownloadData ret = new DownloadData();
        Cursor cursor3 = null;
        try {
            if (_db == null || !_db.isOpen()) {
                return ret;
            }
            // bookmarkId is an int, so the concatenated SQL always holds a plain number.
            String sql = "select * from download where _id = " + bookmarkId;
            cursor3 = _db.rawQuery(sql, null);
            if (cursor3 != null) {
                while (cursor3.moveToNext()) {
                    ret.id = cursor3.getInt(0);
                    ret.name = cursor3.getString(1);
                    ret.status = cursor3.getInt(2);
                    ret.totalSize = cursor3.getString(3);
                    ret.contentID = cursor3.getString(5);
                    ret.contentName = cursor3.getString(6);
                    ret.downloadTime = cursor3.getLong(7);
                    ret.localPath = cursor3.getString(8);
                    ret.URL = cursor3.getString(9);
                    ret.downloadSize = cursor3.getInt(10);
                    // Here bigLogo takes column 11 directly. The other readers store that column
                    // as localImagePath and pick bigLogo with the http check.
                    ret.bigLogo = cursor3.getString(11);
                    ret.chargeMode = cursor3.getInt(12);
                    ret.contentType = cursor3.getString(13);
                    ret.chapterID = cursor3.getString(14);
                    ret.speed = cursor3.getString(15);
                    ret.imageURL = cursor3.getString(16);
                    ret.chapterName = cursor3.getString(17);
                    ret.position = cursor3.getInt(18);
                    ret.description = cursor3.getString(19);
                    ret.initial = cursor3.getString(20);
                    ret.updateDate = cursor3.getLong(21);
                    ret.mimeType = cursor3.getString(22);
                    ret.readProgress = cursor3.getString(23);
                    boolean z = false;
                    if (cursor3.getInt(24) == 1) {
                        z = true;
                    }
                    ret.isOrdered = z;
                    ret.isUpdate = cursor3.getInt(25);
                    ret.bookMarkId = cursor3.getString(26);
                    ret.folderID = cursor3.getString(27);
                    ret.hasOccuredPaused = cursor3.getInt(28) == 1;
                    ret.isSteal = cursor3.getInt(29);
                    ret.showBackGroudFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor3 != null) {
                cursor3.close();
            }
        }
        return ret;
    }

    public synchronized DownloadData getDownloadDataByContentID(String contentID) {
        // A null chapter makes the two-argument lookup match on content_id alone.
        return getDownloadDataByContentID(contentID, null);
    }

    /**
     * Returns a new object for each matching row, so the last row wins. Returns null when
     * contentID is null, the database is unavailable or nothing matches.
     */
    public synchronized DownloadData getDownloadDataByContentID(String contentID, String chapterID) {
        Cursor cursor;
        DownloadData res;
        res = null;
        if (!isDbClosedOrLocked()) {
            // With a chapterID both ids are required. Without one the lookup uses content_id only.
            // A null contentID returns null in both branches.
            if (chapterID != null) {
                if (contentID == null) {
                    return res;
                }
                String[] args = {contentID, chapterID};
                cursor = _db.rawQuery("select * from download where content_id=? and chapter_id=?", args);
            } else if (contentID == null) {
                return res;
            } else {
                String[] args2 = {contentID};
                cursor = _db.rawQuery("select * from download where content_id = ?", args2);
            }
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        res = new DownloadData();
                        res.id = cursor.getInt(0);
                        res.name = cursor.getString(1);
                        res.status = cursor.getInt(2);
                        res.totalSize = cursor.getString(3);
                        res.contentID = cursor.getString(5);
                        res.contentName = cursor.getString(6);
                        res.downloadTime = cursor.getLong(7);
                        res.localPath = cursor.getString(8);
                        res.URL = cursor.getString(9);
                        res.downloadSize = cursor.getInt(10);
                        res.localImagePath = cursor.getString(11);
                        res.chargeMode = cursor.getInt(12);
                        res.contentType = cursor.getString(13);
                        res.chapterID = cursor.getString(14);
                        res.speed = cursor.getString(15);
                        res.imageURL = cursor.getString(16);
                        res.bigLogo = (!"".equals(res.imageURL) && !"null".equals(res.imageURL) && res.imageURL != null && res.imageURL.contains("http://")) ? res.imageURL : res.localImagePath;
                        res.chapterName = cursor.getString(17);
                        res.position = cursor.getInt(18);
                        res.description = cursor.getString(19);
                        res.initial = cursor.getString(20);
                        res.mimeType = cursor.getString(22);
                        res.readProgress = cursor.getString(23);
                        boolean z = false;
                        if (cursor.getInt(24) == 1) {
                            z = true;
                        }
                        res.isOrdered = z;
                        res.isUpdate = cursor.getInt(25);
                        res.bookMarkId = cursor.getString(26);
                        res.folderID = cursor.getString(27);
                        res.hasOccuredPaused = cursor.getInt(28) == 1;
                        res.isSteal = cursor.getInt(29);
                        res.showBackGroudFlag = true;
                    }
                } catch (Exception e) {
                    NLog.e("downloaddao", e.toString());
                }
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Selects only content_id and checks the cursor's row count. Returns false for a null
     * contentId, an unavailable database or no match. A null chapterId matches any chapter.
     */
    public synchronized boolean isBookInDownloadTable(String contentId, String chapterId) {
        boolean ret;
        ret = false;
        if (!isDbClosedOrLocked()) {
            Cursor cursor = null;
            if (chapterId != null) {
                if (contentId == null) {
                    return false;
                }
                String[] args = {contentId, chapterId};
                cursor = _db.rawQuery("select content_id from download where content_id=? and chapter_id=?", args);
            } else if (contentId == null) {
                return false;
            } else {
                String[] args2 = {contentId};
                cursor = _db.rawQuery("select content_id from download where content_id = ?", args2);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ret = true;
                }
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Checks for any row with this content id whatever its chapter. Any exception from the lookup
     * is swallowed and reported as false.
     */
    public synchronized boolean isExistInDownloadTable(String contentId) {
        boolean ret;
        ret = false;
        try {
            ret = isBookInDownloadTable(contentId, null);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns the new row id, or -1 when the database is closed or locked. The values are built
     * before that check, so PinyinUtils runs even when nothing is inserted.
     */
    public synchronized long insertDownloadData(DownloadData data) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", data.name);
        initialValues.put("type", Integer.valueOf(data.status));
        initialValues.put("size", data.totalSize);
        // The uri column takes ticketURL, while URL goes to send_url. The readers map column 9
        // back to URL.
        initialValues.put("uri", data.ticketURL);
        initialValues.put("download_time", Long.valueOf(data.downloadTime));
        initialValues.put("content_id", data.contentID);
        initialValues.put("content_name", data.contentName);
        initialValues.put("path", data.localPath);
        initialValues.put("send_url", data.URL);
        initialValues.put("download_size", Integer.valueOf(data.downloadSize));
        initialValues.put("image_path", data.localImagePath);
        initialValues.put("charge_mode", Integer.valueOf(data.chargeMode));
        initialValues.put("content_type", data.contentType);
        initialValues.put("chapter_id", data.chapterID);
        initialValues.put("speed", data.speed);
        initialValues.put("image_uri", data.imageURL);
        initialValues.put("chapter_name", data.chapterName);
        initialValues.put("page", Integer.valueOf(data.position));
        initialValues.put("desc", data.description);
        // initial is computed from name through PinyinUtils instead of being copied from
        // data.initial.
        initialValues.put("initial", PinyinUtils.getInstance().getFirstPinYin(data.name));
        // A zero updateDate means none was given, so the current time in milliseconds is stored.
        // This keeps getDownloadData's update_order sort near insertion order.
        if (data.updateDate == 0) {
            initialValues.put("update_order", Long.valueOf(System.currentTimeMillis()));
        } else {
            initialValues.put("update_order", Long.valueOf(data.updateDate));
        }
        initialValues.put("mime_type", data.mimeType);
        // Every new row starts at a read progress of "0.0%", whatever data.readProgress holds.
        initialValues.put("read_progress", "0.0%");
        if (data.isOrdered) {
            initialValues.put("is_ordered", (Integer) 1);
        } else {
            initialValues.put("is_ordered", (Integer) 0);
        }
        if (data.hasOccuredPaused) {
            initialValues.put("has_occured_pause", (Integer) 1);
        } else {
            initialValues.put("has_occured_pause", (Integer) 0);
        }
        initialValues.put("is_update", Integer.valueOf(data.isUpdate));
        initialValues.put("book_mark_id", data.bookMarkId);
        initialValues.put("is_steal", Integer.valueOf(data.isSteal));
        if (isDbClosedOrLocked()) {
            return -1;
        }
        return _db.insert("download", null, initialValues);
    }

    /**
     * Sets is_update on every row with this content_id and returns the number of rows changed.
     * Returns -1 when the database is unavailable and 0 when the update throws.
     * IllegalStateException is logged and other exceptions are dropped.
     */
    public synchronized int updateDownloadIsupdate(int isUpdate, String contentID) {
        int i = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put("is_update", Integer.valueOf(isUpdate));
        if (isDbClosedOrLocked()) {
            i = -1;
        } else {
            try {
                i = _db.update("download", initialValues, "content_id = ?", new String[]{contentID});
            } catch (IllegalStateException e) {
                NLog.i("dao_debug", "<DownloadDAO> bug#30502" + e.toString());
            } catch (Exception e2) {
            }
        }
        return i;
    }

    /**
     * Updates the single row whose _id equals data.id and returns the count of rows changed, or -1
     * when the database is unavailable.
     */
    public synchronized int updateDownload(DownloadData data) {
        int i;
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", data.name);
        initialValues.put("type", Integer.valueOf(data.status));
        // Fields guarded like this are left out when null or "", so the stored value stays.
        // Unguarded fields are written even when null. Example: totalSize "" keeps the stored
        // size, while a null chapterName clears chapter_name.
        if (!(data.totalSize == null || data.totalSize.equals(""))) {
            initialValues.put("size", data.totalSize);
        }
        if (!(data.ticketURL == null || data.ticketURL.equals(""))) {
            initialValues.put("uri", data.ticketURL);
        }
        initialValues.put("download_time", Long.valueOf(data.downloadTime));
        // update_order changes only when updateDate is non-zero, so a normal update keeps the
        // row's place in the update_order sort.
        if (0 != data.updateDate) {
            initialValues.put("update_order", Long.valueOf(data.updateDate));
        }
        initialValues.put("content_id", data.contentID);
        initialValues.put("content_name", data.contentName);
        if (!(data.localPath == null || data.localPath.equals(""))) {
            initialValues.put("path", data.localPath);
        }
        if (!(data.URL == null || data.URL.equals(""))) {
            initialValues.put("send_url", data.URL);
        }
        initialValues.put("download_size", Integer.valueOf(data.downloadSize));
        initialValues.put("image_path", data.localImagePath);
        initialValues.put("charge_mode", Integer.valueOf(data.chargeMode));
        initialValues.put("content_type", data.contentType);
        initialValues.put("chapter_id", data.chapterID);
        initialValues.put("speed", data.speed);
        if (!(data.imageURL == null || data.imageURL.equals(""))) {
            initialValues.put("image_uri", data.imageURL);
        }
        initialValues.put("chapter_name", data.chapterName);
        initialValues.put("page", Integer.valueOf(data.position));
        if (!(data.description == null || data.description.equals(""))) {
            initialValues.put("desc", data.description);
        }
        // initial is recomputed from the new name. read_progress is not in these values, so the
        // stored progress stays as it is.
        initialValues.put("initial", PinyinUtils.getInstance().getFirstPinYin(data.name));
        initialValues.put("mime_type", data.mimeType);
        initialValues.put("book_mark_id", data.bookMarkId);
        initialValues.put("is_update", Integer.valueOf(data.isUpdate));
        if (data.hasOccuredPaused) {
            initialValues.put("has_occured_pause", (Integer) 1);
        } else {
            initialValues.put("has_occured_pause", (Integer) 0);
        }
        initialValues.put("is_steal", Integer.valueOf(data.isSteal));
        if (data.isOrdered) {
            initialValues.put("is_ordered", (Integer) 1);
        } else {
            initialValues.put("is_ordered", (Integer) 0);
        }
        if (isDbClosedOrLocked()) {
            i = -1;
        } else {
            i = _db.update("download", initialValues, "_id = ?", new String[]{String.valueOf(data.id)});
        }
        return i;
    }

    /**
     * Writes only the type column, from status, for the row with data.id. Returns the rows
     * changed, or -1 when the database is unavailable.
     */
    public synchronized int updateDownloadStatus(DownloadData data) {
        int i;
        ContentValues initialValues = new ContentValues();
        initialValues.put("type", Integer.valueOf(data.status));
        if (isDbClosedOrLocked()) {
            i = -1;
        } else {
            i = _db.update("download", initialValues, "_id = ?", new String[]{String.valueOf(data.id)});
        }
        return i;
    }

    /**
     * Deletes download rows matching where and selectionArgs and reports nothing back. With a null
     * where every download row is removed.
     */
    public synchronized void deleteDownLoadData(String where, String[] selectionArgs) {
        if (!isDbClosedOrLocked()) {
            _db.delete("download", where, selectionArgs);
        }
    }

    /**
     * Same delete as above, but returns the count of rows removed, or -1 when the database is
     * closed or locked.
     */
    public synchronized int deleteDownloadDataByCondition(String whereClause, String[] whereValues) {
        int i;
        if (isDbClosedOrLocked()) {
            i = -1;
        } else {
            i = _db.delete("download", whereClause, whereValues);
        }
        return i;
    }

    /**
     * The caller supplies the column values and filter for the fascicle table. Returns the rows
     * changed, or -1.
     */
    public synchronized int updateFascicleData(ContentValues initialValues, String where, String[] selectionArgs) {
        int i;
        if (isDbClosedOrLocked()) {
            i = -1;
        } else {
            i = _db.update("fascicle", initialValues, where, selectionArgs);
        }
        return i;
    }

    /**
     * Removes only fascicle rows that match both content_id and fascicle_id.
     */
    public synchronized void deleteFascicle(String content_id, String fascicle_id) {
        if (!isDbClosedOrLocked()) {
            String sql = "delete from fascicle where content_id=? and fascicle_id = ?";
            _db.execSQL(sql, new Object[]{content_id, fascicle_id});
        }
    }

    /**
     * Removes every fascicle row of content_id, then the download row whose _id is localId.
     * localId is an int, so the concatenated SQL holds only a number.
     */
    public synchronized void deleteFascicle(String content_id, String fascicle_id, int localId) {
        if (!isDbClosedOrLocked()) {
            String sql = "delete from fascicle where content_id=?";
            _db.execSQL(sql, new Object[]{content_id});
            String sql_download = "delete from download where _id = " + localId;
            _db.execSQL(sql_download);
        }
    }

    /**
     * Removes every fascicle row of this content and leaves its download rows in place.
     */
    public synchronized void deleteFascicle(String content_id) {
        if (!isDbClosedOrLocked()) {
            String sql = "delete from fascicle where content_id = ?;";
            _db.execSQL(sql, new Object[]{content_id});
        }
    }

    /**
     * Static and not synchronized, so it takes no lock on the instance while it closes the
     * database handle used by all methods.
     */
    public static void close() {
        if (_db != null) {
            _db.close();
        }
    }

    /**
     * Always returns the same instance. It is created when SingletonClassInstance is first loaded,
     * that is, on the first call here.
     */
    public static DownloadDAO Instance() {
        return SingletonClassInstance.self_;
    }

    /**
     * Holder class for lazy creation: the JVM runs its static initializer once, and class
     * initialization is thread-safe.
     */
    private static class SingletonClassInstance {
        private static final DownloadDAO self_ = new DownloadDAO();
    }
}
