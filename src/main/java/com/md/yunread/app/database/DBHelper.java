/*
 * Opens the app's SQLite database and keeps one writable handle and one readable handle in static
 * fields, shared by every DBHelper instance. Both getters and close lock on the DB_NAME string, so
 * they coordinate with one another. onCreate runs no SQL, and onUpgrade adds columns to the shelf
 * and collection tables when they exist. tabbleIsExist checks sqlite_master so that an upgrade
 * skips tables that were never created.
 */
package com.md.yunread.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalroro.android.common.utils.LogCat;

public class DBHelper   extends SQLiteOpenHelper{

    public static final String DB_NAME = "bolan.db";
    /**
     * onUpgrade compares the old version against this value, so raising it beyond 101 needs new
     * upgrade steps.
     */
    public static final int DB_VERSION = 101;
    private static SQLiteDatabase mWriteableDB;
    private static SQLiteDatabase mReadableDB;
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sdb) {
        // Only caches the handle that SQLiteOpenHelper passes in; no table is created here.
        mWriteableDB = sdb;
    }

    /**
     * Version 101 adds needAddToColl to a shelf or collection table made before it, and the
     * collection's uploadStatus; other tables keep their old schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ALTER TABLE ADD fails if the column is already there, so each step checks both the old
        // version and that the table exists. For example, upgrading from 100 with both tables
        // present runs three ALTERs.
        if (oldVersion < 101 && tabbleIsExist(db, BookInforDao.TB_BOOK)) {
            db.execSQL("ALTER TABLE " + BookInforDao.TB_BOOK + " ADD needAddToColl INTEGER DEFAULT (0)");
        }
        if (oldVersion < 101 && tabbleIsExist(db, CollectBookDao.TB_BOOK)) {
            db.execSQL("ALTER TABLE " + CollectBookDao.TB_BOOK + " ADD needAddToColl INTEGER DEFAULT (0)");
            db.execSQL("ALTER TABLE " + CollectBookDao.TB_BOOK + " ADD uploadStatus INTEGER DEFAULT (0)");
        }
    }

    public void clearData(SQLiteDatabase db) {

    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Checks again inside the lock so that two threads racing here open the database only
        // once. A handle that was closed is reopened.
        if (mWriteableDB == null || !mWriteableDB.isOpen()) {
            synchronized (DB_NAME) {
                if (mWriteableDB == null || !mWriteableDB.isOpen()) {
                    mWriteableDB = super.getWritableDatabase();
                }
            }
        }
        return mWriteableDB;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (mReadableDB == null || !mReadableDB.isOpen()) {
            synchronized (DB_NAME) {
                if (mReadableDB == null || !mReadableDB.isOpen()) {
                    mReadableDB = super.getReadableDatabase();
                }
            }
        }
        return mReadableDB;
    }

    @Override
    public void close() {
        // Nulls each field after closing it, so the next getter opens a fresh handle.
        synchronized (DB_NAME) {
            if (mWriteableDB != null && mWriteableDB.isOpen()) {
                mWriteableDB.close();
                mWriteableDB = null;
            }
            if (mReadableDB != null && mReadableDB.isOpen()) {
                mReadableDB.close();
                mReadableDB = null;
            }
        }
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name. A null name, no row, or
     * any error gives false, and an error is logged.
     */
    public boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            LogCat.e("drug tabbleIsExist", "drug tabbleIsExist error", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;

    }
}
