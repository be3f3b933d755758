/*
 * Stores and reads click-flag and client-version records in the scrawlcount table through one
 * shared DAO instance. addScrawCountData writes a row as a literal SQL insert, escaping each value
 * with quote. getScrawCountData maps the first row back into a ScrawCountData, and getValue reads
 * one named column of the first row. updateScrawCount passes a ContentValues update straight to
 * the database. Every public method is synchronized on the single instance and uses the _db handle
 * inherited from AbsDatabaseDao, so calls from different threads run one at a time.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.obletec.bplusc.database.form.ScrawCountData;

public class ScrawCountDAO extends AbsDatabaseDao {

    /**
     * Private, so Instance() is the only way to obtain the DAO.
     */
    private ScrawCountDAO() {

    }

    /**
     * Returns the same object on every call. The holder class is loaded, and the DAO built, on the
     * first call, and JVM class initialization guarantees that creation happens once even when
     * several threads call at the same moment.
     */
    public static ScrawCountDAO Instance() {
        return SingletonClassInstance.self_;
    }
    
    private static class SingletonClassInstance {
        private static final ScrawCountDAO self_ = new ScrawCountDAO();
    }
    
    /**
     * Builds a positional insert, so the seventeen values after NULL must follow the table's
     * column order exactly, with NULL given for the first column. Returns true only when execSQL
     * completes; any exception is printed and gives false.
     */
    public synchronized boolean addScrawCountData(ScrawCountData data) {
        boolean addResult = false;
        try {
            StringBuilder insertSql = new StringBuilder();
            insertSql.append("insert into ").append("scrawlcount");
            insertSql.append(" values(NULL,'");
            // Each value sits between single quotes after quote doubles any quote inside it, e.g.
            // it's becomes 'it''s', so the literal ends where intended.
            insertSql.append(quote(data.user_id)).append("','");
            insertSql.append(quote(data.user_clicked_falg)).append("','");
            insertSql.append(quote(data.user_comic_clicked_falg)).append("','");
            insertSql.append(quote(data.user_magzine_clicked_falg)).append("','");
            insertSql.append(quote(data.user_bookshelf_clicked_falg)).append("','");
            insertSql.append(quote(data.user_book_clicked_falg)).append("','");
            insertSql.append(quote(data.user_mnpaper_clicked_falg)).append("','");
            insertSql.append(quote(data.user_mnpaper_meb_clicked_falg)).append("','");
            insertSql.append(quote(data.user_listen_clicked_falg)).append("','");
            insertSql.append(quote(data.client_version)).append("','");
            insertSql.append(quote(data.magzine_client_version)).append("','");
            insertSql.append(quote(data.comic_client_version)).append("','");
            insertSql.append(quote(data.bookshelf_client_version)).append("','");
            insertSql.append(quote(data.book_client_version)).append("','");
            insertSql.append(quote(data.mnpaper_client_version)).append("','");
            insertSql.append(quote(data.mnpaper_meb_client_version)).append("','");
            insertSql.append(quote(data.listen_client_version)).append("'");
            insertSql.append(");");
            _db.execSQL(insertSql.toString());
            addResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addResult;
    }

    // 转义单引号，使值能安全放入 SQL 字符串字面量
    private static String quote(Object value) {
        // String.valueOf turns a null field into the four-letter text null, and that text is what
        // gets written for it.
        return String.valueOf(value).replace("'", "''");
    }
    
    /**
     * Reads only the first row of the table. Returns null when the table is empty or when anything
     * throws while reading, and the cursor is closed in every case.
     */
    public synchronized ScrawCountData getScrawCountData() {
        ScrawCountData data = null;
        Cursor cursor = null;
        try {
            StringBuilder querySql = new StringBuilder();
            querySql.append("select * from ").append("scrawlcount");
            cursor = _db.rawQuery(querySql.toString(), null);
            if (null != cursor && cursor.moveToNext()) {
                data = new ScrawCountData();
                data.id = cursor.getString(cursor.getColumnIndex("id"));
                data.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                data.user_clicked_falg = cursor.getString(cursor.getColumnIndex("user_clicked_falg"));
                data.user_comic_clicked_falg = cursor.getString(cursor.getColumnIndex("user_comic_clicked_falg"));
                data.user_magzine_clicked_falg = cursor.getString(cursor.getColumnIndex("user_magzine_clicked_falg"));
                data.user_bookshelf_clicked_falg = cursor.getString(cursor.getColumnIndex("user_bookshelf_clicked_falg"));
                data.user_book_clicked_falg = cursor.getString(cursor.getColumnIndex("user_book_clicked_falg"));
                data.user_mnpaper_clicked_falg = cursor.getString(cursor.getColumnIndex("user_mnpaper_clicked_falg"));
                data.user_mnpaper_meb_clicked_falg = cursor.getString(cursor.getColumnIndex("user_mnpaper_menu_clicked_falg"));
                data.user_listen_clicked_falg = cursor.getString(cursor.getColumnIndex("user_listen_clicked_falg"));
                data.client_version = cursor.getString(cursor.getColumnIndex("client_version"));
                data.magzine_client_version = cursor.getString(cursor.getColumnIndex("magzine_client_version"));
                data.comic_client_version = cursor.getString(cursor.getColumnIndex("comic_client_version"));
                data.bookshelf_client_version = cursor.getString(cursor.getColumnIndex("bookshelf_client_version"));
                data.book_client_version = cursor.getString(cursor.getColumnIndex("book_client_version"));
                data.mnpaper_client_version = cursor.getString(cursor.getColumnIndex("mnpaper_client_version"));
                data.mnpaper_meb_client_version = cursor.getString(cursor.getColumnIndex("mnpaper_menu_client_version"));
                data.listen_client_version = cursor.getString(cursor.getColumnIndex("listen_client_version"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }
    
    /**
     * getValue selects just the requested column, so its value sits at position 0 of the cursor.
     */
    private static final int CONTENT_ID_INDEX = 0;
    
    /**
     * 根据指定的column_name返回对应的值，读取出错时返回null。
     * 
     * @param column_name
     *            列名
     */
    public synchronized String getValue(String column_name) {
        // An empty table also gives null. Only exceptions from getString are caught here, so a
        // failure inside rawQuery reaches the caller. The cursor is closed on both branches.
        String result = null;
        StringBuilder querySql = new StringBuilder();
        querySql.append("select ").append(column_name).append(" from ").append("scrawlcount");
        Cursor cursor = _db.rawQuery(querySql.toString(), null);
        if (null != cursor && cursor.moveToFirst()) {
            try {
                result = cursor.getString(CONTENT_ID_INDEX);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                cursor = null;
            }
        } else if (null != cursor) {
            cursor.close();
        }
        return result;
    }
    
    /**
     * Returns true whenever update does not throw, even when no row matched whereClause, because
     * the affected-row count that update returns is not checked.
     */
    public synchronized boolean updateScrawCount(ContentValues values, String whereClause, String[] whereArgs) {
        boolean updateResult = false;
        try {
            _db.update("scrawlcount", values, whereClause, whereArgs);
            updateResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateResult;
    }
}
