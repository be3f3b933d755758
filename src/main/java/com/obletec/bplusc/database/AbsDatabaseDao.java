/*
 * A base class for data access objects that share one SQLite connection. On first construction it
 * creates a static open helper, writable database and single-thread executor, so all instances of
 * any subclass reuse them. isDbClosedOrLocked reopens a connection that closeDB has closed and
 * reports whether the current thread holds the database lock.
 */
package com.obletec.bplusc.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.util.BPlusCApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbsDatabaseDao
{
    protected static ReaderOpenHelper _openHelper;

    protected static SQLiteDatabase _db;

    protected Context _context;

    protected static ExecutorService _singleThreadExecutor;

    public AbsDatabaseDao()
    {
        _context = BPlusCApp.getAppContext();

        // Each of these is created only while still null, so only the first construction builds
        // them.
        if (null == _openHelper)
        {
            _openHelper = new ReaderOpenHelper(_context);
        }

        if (null == _db)
        {
            _db = _openHelper.getWritableDatabase();
        }

        if (null == _singleThreadExecutor)
        {
            // 单线程
            _singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        
        // The result is ignored here; the call only reopens a connection closed by closeDB.
        isDbClosedOrLocked();
    }
    
    /**
     * _db is not set to null, so the constructor will not replace it; reopening relies on
     * isDbClosedOrLocked.
     */
    public static void closeDB()
    {
        if (_db != null)
        {
            if (_db.isOpen())
            {
                _db.close();
            }
        }
    }
    
    /**
     * 判断DB连接是否关闭 或 锁定
     */
    protected boolean isDbClosedOrLocked()
    {

        // Starts as true, so a failed reopen or any exception from the lock check reports the
        // database as locked.
        boolean isLocked = true;
        if (!_db.isOpen())
        {
            try
            {
                _db = _openHelper.getWritableDatabase();
            }
            catch (SQLException e)
            {
                return isLocked;
            }
        }

        try
        {
            isLocked = _db.isDbLockedByCurrentThread();
        }
        catch (IllegalStateException e)
        {

        }
        catch (Exception e)
        {

        }

        return isLocked;
    }
}
