/*
 * Opens the image cache database and keeps one readable and one writable handle in static fields
 * shared by every instance. A handle is reopened, under a lock on the DB_NAME constant, whenever
 * it is null or closed. Each reopen creates the TB_IMAGES table if it is absent, so the table
 * exists without relying on onCreate. close releases both handles and nulls them, so the next get
 * reopens them.
 */
package com.dalroro.android.common.imageloader;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalroro.android.common.utils.LogCat;

public class ImageDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "db_image.db";
	public static final int DB_VERSION = 30;

	public static final String IMAGES_TBNAME = "TB_IMAGES";

	private final Context context;
	/**
	 * Static, so all instances and threads share these handles; calling close on any instance
	 * closes them for all.
	 */
	private static SQLiteDatabase mWriteableDB;
	private static SQLiteDatabase mReadableDB;

	public ImageDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sdb) {
		mWriteableDB = sdb;
		try {
			createTables(sdb);
		} catch (SQLException e) {
			LogCat.e("DBHelper", "create database error", e);
		}
	}

	/**
	 * Does nothing, so raising DB_VERSION keeps the existing table and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		if (mWriteableDB == null || !mWriteableDB.isOpen()) {
			// The second check inside the lock stops two threads that both passed the first check
			// from opening twice. DB_NAME is a string constant, so every instance locks the same
			// object.
			synchronized (DB_NAME) {
				if (mWriteableDB == null || !mWriteableDB.isOpen()) {
					mWriteableDB = super.getWritableDatabase();
					// 数据表若不存在,则创建
					createTables(mWriteableDB);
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
					// 数据表若不存在,则创建
					createTables(mWriteableDB);
				}
			}
		}
		return mReadableDB;
	}

	@Override
	public void close() {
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

	public void clearData(SQLiteDatabase db) {
	}

	/**
	 * Counts sqlite_master entries of type table with the trimmed name. Returns false for a null
	 * name, no match, or any query error.
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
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

	/**
	 * With a null db it fetches the writable handle. CREATE TABLE IF NOT EXISTS makes repeated
	 * calls harmless. url is UNIQUE, so a second row for the same URL violates the constraint.
	 * Returns true whenever execSQL does not throw.
	 */
	public boolean createTables(SQLiteDatabase db) {
		if (db == null) {
			db = getWritableDatabase();
		}

		// 创建表语句
		String createImagesTable = " CREATE TABLE IF NOT EXISTS " + IMAGES_TBNAME + " (";
		createImagesTable += "id Integer PRIMARY KEY AUTOINCREMENT,";
		createImagesTable += "url VARCHAR(100) UNIQUE,";
		createImagesTable += "path VARCHAR(50),";
		createImagesTable += "last_read_time VARCHAR(20),";
		createImagesTable += "crdate VARCHAR(20)";
		createImagesTable += ")";

		db.execSQL(createImagesTable);

		return true;
	}
}
