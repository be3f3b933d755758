/*
 * Defines the shared base for SQLite table access objects: the constructor builds a DBHelper,
 * opens a writable and a readable handle from it, fixes the table name and immediately runs the
 * subclass's create-table SQL. Table creation and clearing run under one static lock. Two private
 * reflective helpers turn cursor columns into boxed values or write them into an object's declared
 * fields, choosing the cursor getter by the target type. close() releases both handles; once it
 * has run, createTable does nothing because the writable handle is null.
 */
package com.md.yunread.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalroro.android.common.dao.DBBaseDao;
import com.dalroro.android.common.dao.DaoException;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.TypeValidation;

import java.lang.reflect.Field;

/**
 * 数据访问对象父类
 * 
 */
public abstract class BaseDao extends DBBaseDao
{
    /**
     * Both handles come from the same helper in the constructor and are set to null by close().
     */
    protected SQLiteDatabase rdb;
    protected SQLiteDatabase wdb;
    /**
     * Static, so it serializes table creation and clearing across every instance of every
     * subclass, not just within one DAO.
     */
    public static final Object lock = new Object();
    protected Context context;

    private DBHelper dbHelper;

    public BaseDao(Context context)
    {
        this(context, null);
    }

    /**
     * Order matters: the helper must exist before the handles are opened, and TBL_NAME is set
     * before createTable runs; a null dbName makes the table name come from getTblName() instead.
     */
    public BaseDao(Context context, String dbName)
    {
        super(context, dbName);

        dbHelper = new DBHelper(context);
        super.TBL_NAME = ((dbName == null) ? getTblName() : dbName);

        wdb = dbHelper.getWritableDatabase();
        rdb = dbHelper.getReadableDatabase();
        
        // Runs inside the base constructor, so a subclass's getCreateTableSql executes before that
        // subclass's own instance fields are initialized and may only rely on static or constant
        // values.
        createTable();
    }

    public void createTable()
    {
        String createTableSql;
        if (wdb != null)
        {
            // Reopens a writable handle if it was closed, but a null handle is left alone and no
            // SQL runs.
            if (!wdb.isOpen())
            {
                wdb = dbHelper.getWritableDatabase();
            }
            createTableSql = getCreateTableSql();
            synchronized (lock)
            {
                wdb.execSQL(createTableSql);
            }
        }
    }

    /**
     * Executed on every DAO construction, so the statement must tolerate an existing table, as
     * CREATE TABLE IF NOT EXISTS does.
     */
    public abstract String getCreateTableSql();
    
    @Override
    public abstract String getTblName();

    @Override
    public SQLiteOpenHelper getDbHelper(Context context)
    {
        if (dbHelper == null)
        {
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }
    
	/**
	 * Hands the current writable handle to the helper under the shared lock so clearing cannot
	 * interleave with table creation.
	 */
	public void clearData() {
		synchronized (lock) {
			SQLiteDatabase db = wdb;
			dbHelper.clearData(db);
		}
	}

    /**
     * Always reads column 0, so it fits single-column results; the first type check that matches
     * picks the getter, and an unsupported class is logged and yields null.
     */
    private <T> T getPrimitiveValue(Cursor c, Class clazz)
    {
        int fieldLocation = 0;

        T object = null;

        if (TypeValidation.isShort(clazz))
        {
            Short value = c.getShort(fieldLocation);
            object = (T) value;
        }
        else if (TypeValidation.isInteger(clazz))
        {
            Integer value = c.getInt(fieldLocation);
            object = (T) value;
        }
        else if (TypeValidation.isLong(clazz))
        {
            Long value = c.getLong(fieldLocation);
            object = (T) value;
        }
        else if (TypeValidation.isFloat(clazz))
        {
            Float value = c.getFloat(fieldLocation);
            object = (T) value;
        }
        else if (TypeValidation.isDouble(clazz))
        {
            Double value = c.getDouble(fieldLocation);
            object = (T) value;
        }
        else if (TypeValidation.isBlob(clazz))
        {
            byte[] value = c.getBlob(fieldLocation);
            object = (T) value;
        }
        else if (TypeValidation.isString(clazz))
        {
            String value = c.getString(fieldLocation);

            object = (T) value;
        }
        else
        {
            LogCat.e("BaseDao getPrimitiveValue", "该数据类型不是基本的数据类型");
        }

        return object;

    }

    /**
     * Looks up the field by name among fields declared directly on obj's runtime class, so an
     * inherited field raises NoSuchFieldException, which is wrapped in a DaoException like every
     * other reflective failure. Returns true once the value is written, and false with a log entry
     * when the field type has no matching cursor getter.
     */
    private <T> boolean setFieldValue(Cursor c, int fieldLocation, String key, T obj) throws DaoException
    {
        boolean result = false;
        try
        {

            Field field = obj.getClass().getDeclaredField(key);

            if (field != null)
            {
                // Lets private and protected fields be written through reflection.
                field.setAccessible(true);
                Class fieldType = field.getType();

                if (TypeValidation.isShort(fieldType))
                {
                    short value = c.getShort(fieldLocation);
                    field.set(obj, value);
                }
                else if (TypeValidation.isInteger(fieldType))
                {

                    int value = c.getInt(fieldLocation);
                    field.set(obj, value);
                }
                else if (TypeValidation.isLong(fieldType))
                {
                    long value = c.getLong(fieldLocation);
                    field.set(obj, value);
                }
                else if (TypeValidation.isFloat(fieldType))
                {
                    float value = c.getFloat(fieldLocation);
                    field.set(obj, value);
                }
                else if (TypeValidation.isDouble(fieldType))
                {
                    double value = c.getDouble(fieldLocation);
                    field.set(obj, value);
                }
                else if (TypeValidation.isBlob(fieldType))
                {
                    byte[] value = c.getBlob(fieldLocation);
                    field.set(obj, value);
                }
                else if (TypeValidation.isString(fieldType))
                {
                    String value = c.getString(fieldLocation);

                    field.set(obj, value);
                }
                else
                {
                    LogCat.e("BaseDao setFieldValue", "属性：" + key + "的数据类型为数据库中不支持的类型！");
                    return result;
                }

                result = true;

            }

        }
        catch (SecurityException e)
        {
            throw new DaoException("setFieldValue SecurityException", e);
        }
        catch (NoSuchFieldException e)
        {
            throw new DaoException("setFieldValue NoSuchFieldException", e);
        }

        catch (IllegalArgumentException e)
        {
            throw new DaoException("setFieldValue IllegalArgumentException", e);
        }
        catch (IllegalAccessException e)
        {
            throw new DaoException("setFieldValue IllegalAccessException", e);
        }

        return result;
    }

    public DBHelper getDbHelper()
    {
        return dbHelper;
    }

    /**
     * Any exception during closing is swallowed, so callers get no signal that closing failed.
     */
    public void close()
    {
        try
        {
            wdb.close();
            rdb.close();
            wdb = null;
            rdb = null;
        }
        catch (Exception e)
        {
        }
    }

}
