/*
 * Wraps one SQLite table of autoincrement ids and text values behind select, add, delete and
 * update. Each of these calls asks SQLiteOpenHelper for a readable or writable database. The
 * helper calls onCreate the first time the database is opened and calls onUpgrade when
 * DATABASE_VERSION rises above the stored version.
 */
package com.md.yunread.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据管理类,对数据库增删改查进行封装.
 */
public class BaseDBManager extends SQLiteOpenHelper {

    //数据库名称.
    private static final String DATABASE_NAME = "bolanapp_db";
    //数据版本.
    private static final int DATABASE_VERSION = 1;
    //表名.
    private static final String TABLE_NAME = "bolanapp_table";
    //字段名称.
    public static final String FIELD_id = "_id";
    public static final String FIELD_TEXT = "bolanapp_text";

    public BaseDBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //创建表.
    public void onCreate(SQLiteDatabase db) {
        // Builds "CREATE TABLE bolanapp_table (_id INTEGER primary key autoincrement,
        // bolanapp_text text)"; with AUTOINCREMENT, SQLite does not reuse the ids of deleted rows.
        String sql = "CREATE TABLE " + TABLE_NAME + " (" + FIELD_id + " INTEGER primary key autoincrement, "
                + " " + FIELD_TEXT + " text" + ")";

        db.execSQL(sql);
    }

    //更新表.
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so every stored row is lost when the
        // version number rises.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    //查询数据.
    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns every column of every row in no set order; the caller owns the cursor and must
        // close it.
        return db.query(TABLE_NAME, null, null, null, null, null, null);
    }

    //添加数据.
    public long add(String text) {
        //获取数据库.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_TEXT, text);
        // SQLiteDatabase.insert returns the new row's _id, or -1 if the insert fails.
        return db.insert(TABLE_NAME, null, cv);
    }

    //删除数据.
    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Uses a bound placeholder: id 7 gives "_id = ?" with the argument "7"; an id with no
        // matching row deletes nothing.
        String where = FIELD_id + " = ?";
        String[] whereValue = {
                Integer.toString(id)
        };
        db.delete(TABLE_NAME, where, whereValue);
    }

    //更新数据.
    public void update(int id, String text) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_id + " = ?";
        String[] whereValue = {
                Integer.toString(id)
        };
        ContentValues cv = new ContentValues();
        cv.put(FIELD_TEXT, text);
        // Replaces the text of the row whose _id matches; if no row matches, nothing changes.
        db.update(TABLE_NAME, cv, where, whereValue);
    }
}
