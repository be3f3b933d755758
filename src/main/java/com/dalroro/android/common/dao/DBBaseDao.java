/*
 * Base for table access objects over SQLite: a subclass supplies the open helper and table name,
 * and gets insert, update, delete, count and query methods on that table. Every read and write
 * runs inside the static lock, which all subclasses share, so database calls from any of them are
 * serialized within the process. Query methods turn each result row into one of two things. For
 * primitive, number or string target classes it is a single value from the first column. Otherwise
 * it is a new instance whose declared fields are filled by reflection from column names,
 * optionally renamed through a map. Database exceptions are wrapped in DaoException.
 */
package com.dalroro.android.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.TypeValidation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public abstract class DBBaseDao {
	
	protected Context context;
	/**
	 * Table used by the methods that take no table argument; set in the constructor, and
	 * subclasses may reassign it afterwards.
	 */
	protected String TBL_NAME;
	protected SQLiteDatabase wdb;
	protected SQLiteDatabase rdb;
	
	/**
	 * Created once per instance by getDbHelper; each operation asks it for a database again
	 * instead of using wdb or rdb.
	 */
	private final SQLiteOpenHelper dbHelper;
	/**
	 * Static, so one monitor serializes operations across every DAO instance and subclass, not
	 * just per table.
	 */
	public static final Object lock = new Object();
	
	public DBBaseDao(Context context){
		this(context,null);
	}
	
	public DBBaseDao(Context context,String tblName){
		this.context=context;
		this.dbHelper=getDbHelper(context);
		// getTblName runs inside the constructor, before subclass fields are initialised, so an
		// override should return a constant rather than read instance state.
		this.TBL_NAME = tblName==null?getTblName():tblName;
		// Both databases are opened eagerly, so constructing a DAO may create or upgrade the
		// database through the helper.
		wdb=dbHelper.getWritableDatabase();
		rdb=dbHelper.getReadableDatabase();
	}
	
	/**
	 * 获取数据库帮助类
	 * @return
	 */
	public abstract SQLiteOpenHelper getDbHelper(Context context);
	
	
	/**
	 * 获取表名称
	 * @return
	 */
	public abstract String getTblName();
	
	/**
	 *  新增数据 ，返回主键ID
	 * @param values
	 * @return
	 * @throws DaoException
	 */
	public long insertBackId(ContentValues values) throws DaoException{
		synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long re = 0;
			try {
				// Returns the new row id, or -1 when SQLite reports a failure without throwing;
				// the caller receives that -1 unchanged.
				re = db.insert(this.TBL_NAME, null, values);
			} catch (Exception e) {
				throw new DaoException("insert DaoEception", e);
			}
			return re;
		}
	}


	
	/**
	 *  新增数据
	 * @param values
	 * @return
	 * @throws DaoException
	 */
	public boolean insert(ContentValues values) throws DaoException{
		synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// SQLiteDatabase.insert signals failure with -1 instead of an exception, so that
				// case maps to false.
				return db.insert(this.TBL_NAME, null, values) != -1;
			} catch (Exception e) {
				throw new DaoException("insert DaoEception", e);
			}
		}
	}


	
	/**
	 * 删除表中满足条件的记录
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 * @throws DaoException
	 */
	public boolean delete(String whereClause, String[] whereArgs) throws DaoException{
		synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int res = 0;
			try {
				res = db.delete(this.TBL_NAME, whereClause, whereArgs);
			} catch (Exception e) {
				throw new DaoException("delete DaoEception", e);
			}
			// Counts affected rows: a where clause matching nothing gives false, not an error, and
			// a null whereClause deletes every row.
			return res > 0;
		}
	}


	
	/**
	 * 更新表记录
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 * @throws DaoException
	 */
	public boolean update(ContentValues values, String whereClause, String[] whereArgs) throws DaoException{
		synchronized (lock) {
			SQLiteDatabase db = dbHelper
					.getWritableDatabase();
			int res = 0;
			try {
				res = db.update(this.TBL_NAME, values, whereClause, whereArgs);
			} catch (Exception e) {
				throw new DaoException("update DaoEception", e);
			}
			// True only when at least one row changed; an unmatched clause returns false.
			return res > 0;
		}
	}


	
	/**
	 * 根据查询条件，得到一条记录
	 * @param <T>
	 * @param clazz
	 * @param whereClause
	 * @param whereArgs
	 * @param columns
	 * @return
	 * @throws DaoException
	 */
	public <T> T queryForObject(Class<T> clazz, String whereClause,
			String[] whereArgs, String[] columns, Map<String, String> paramMap)
			throws DaoException {
		T t = null;
		Cursor c = null;
		// Opened outside the lock; only the query and the row mapping are serialized.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (lock) {
			try {
				// distinct is true, so duplicate rows collapse; no limit is passed, so every match
				// is fetched and only the first is used.
				c = db.query(true, this.TBL_NAME, columns, whereClause, whereArgs,
						null, null, null, null);
				// With no rows t stays null, so callers treat null as not found.
				if (c.getCount() > 0) {
					c.moveToFirst();
					// Scalar targets read only column 0 through getPrimitiveValue, whatever other
					// columns were requested.
					if (clazz.isPrimitive() || TypeValidation.isNumber(clazz)
							|| TypeValidation.isString(clazz)) {
						t = getPrimitiveValue(c, clazz);
					} else {
						// Needs an accessible no-argument constructor; otherwise the reflection
						// exception is wrapped in DaoException.
						t = clazz.newInstance();
						int columnCount = c.getColumnCount();
						for (int i = 0; i < columnCount; i++) {
							String name = c.getColumnName(i);
							String key = name;
							if (paramMap != null) {
								// paramMap renames a column to a field name, and unmapped columns
								// fall back to their own name. Example: {"last_read_time" ->
								// "lastReadTime"} fills the lastReadTime field from that column.
								key = paramMap.get(name);
								if (key == null) {
									key = name;
								}
							}
							// Each returned column must match a field declared on clazz itself,
							// since a missing one makes setFieldValue throw and aborts the whole
							// query.
							setFieldValue(c, i, key, t);
						}
					}
				}
			} catch (Exception e) {
				throw new DaoException("queryForObject DaoEception", e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return t;
		}

	}

	/**
	 * Same mapping as the previous overload, but run against tblName instead of the DAO's own
	 * table.
	 */
	public <T> T queryForObject(Class<T> clazz,String tblName,String whereClause,
			String[] whereArgs,String[] columns,Map<String, String> paramMap) throws DaoException
	{
		T t = null;
		Cursor c = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (lock) {
			try {				
				c = db.query(true, tblName, columns, whereClause, whereArgs,
						null, null, null, null);

				if (c.getCount() > 0) {
					c.moveToFirst();	
					if(clazz.isPrimitive() ||TypeValidation.isNumber(clazz)|| TypeValidation.isString(clazz))
					{
					    t=getPrimitiveValue( c, clazz);			
					}else {
						t = clazz.newInstance();		    		
						int columnCount = c.getColumnCount();

						for (int i = 0; i < columnCount; i++) {

							String name = c.getColumnName(i);
							String key = name;
							if(paramMap != null){
								key = paramMap.get(name);
								if(key == null) {
									key = name;
								}   						
							}

							setFieldValue(c, i, key, t);	  
						}
					}
				}
			} catch (Exception e) {
				throw new DaoException("queryForObject DaoEception", e);
			} finally {
				if (c != null){
					c.close();
				}		    	
			}
		}

		return t;		
	}
	
	
	

	
		
	/**
	 * 根据查询条件 返回所有记录   根据 临时字段 查询结果
	 * @param <T>
	 * @param clazz
	 * @param whereClause
	 * @param whereArgs
	 * @param columns
	 * @return
	 * @throws DaoException
	 */
	public <T> ArrayList<T> queryForList(Class<T> clazz, String whereClause,
			String[] whereArgs, String[] columns, Map<String, String> paramMap, String orderBy)
			throws DaoException {
		ArrayList<T> res = new ArrayList<T>();
		Cursor c = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (lock) {
			try {
				// orderBy is passed straight through; null leaves row order to SQLite.
				c = db.query(true, this.TBL_NAME, columns, whereClause, whereArgs,
						null, null, orderBy, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					if (clazz.isPrimitive() || TypeValidation.isNumber(clazz)
							|| TypeValidation.isString(clazz)) {
						T t = null;
						do {
							// getPrimitiveValue returns null for a type none of its branches
							// match, and those nulls are left out of the list.
							t = getPrimitiveValue(c, clazz);
							if (t != null) {
								res.add(t);
							}
						} while (c.moveToNext());
					} else {
						do {
							// A fresh instance per row; fields with no matching column keep the
							// values set by the constructor.
							T t = clazz.newInstance();
							int columnCount = c.getColumnCount();
							for (int i = 0; i < columnCount; i++) {
								String name = c.getColumnName(i);
								String key = name;
								if (paramMap != null) {
									key = paramMap.get(name);
									if (key == null) {
										key = name;
									}
								}

								setFieldValue(c, i, key, t);
							}
							res.add(t);
						} while (c.moveToNext());
					}

				}
			} catch (Exception e) {
				throw new DaoException("queryForList DaoException", e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return res;
		}
	}

	/**
	 * 根据查询条件 返回所有记录   根据 临时字段 查询结果
	 * @param <T>
	 * @param clazz
	 * @param tblName
	 * @param whereClause
	 * @param whereArgs
	 * @param columns
	 * @param paramMap
	 * @param orderBy
	 * @return
	 * @throws DaoException
	 */
	public <T> ArrayList<T> queryForList(Class<T> clazz,String tblName,String whereClause,String[] whereArgs,String[] columns,Map<String, String> paramMap,String orderBy) throws DaoException{
		ArrayList<T> res = new ArrayList<T>();
		Cursor c = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (lock) {
			try {
				// Same as the earlier list query but on the given table name.
				c = db.query(true, tblName, columns, whereClause, whereArgs, null, null, orderBy,null);
				if(c.getCount()>0){
					c.moveToFirst();
					if(clazz.isPrimitive() ||TypeValidation.isNumber(clazz)|| TypeValidation.isString(clazz))
					{
						T t = null;
						do {
							t=getPrimitiveValue( c, clazz);
							if(t!=null)
							{
	 							res.add(t);
							}
						}while(c.moveToNext());
					}else {
						do {
							T t = clazz.newInstance();
							int columnCount = c.getColumnCount();
							for (int i = 0; i < columnCount; i++) {
								String name = c.getColumnName(i);
								String key = name;
								if(paramMap != null){
									key = paramMap.get(name);
									if(key == null) {
										key = name;
									}   						
								}
								setFieldValue(c, i, key, t);    

							}
							res.add(t);
						} while (c.moveToNext());
					}

				}
			}catch (Exception e) {
				throw new DaoException("queryForList DaoException", e);
			}
			finally {
				if(c != null){
					c.close(); 
				}


			}
			return res;
		}
	}
	
	/**
	 * 根据查询条件 返回所有记录   根据 临时字段 查询结果
	 * @param <T>
	 * @param clazz
	 * @param whereClause
	 * @param whereArgs
	 * @param columns
	 * @return
	 * @throws DaoException
	 */
	public <T> ArrayList<T> queryForList(Class<T> clazz, String whereClause,
			String[] whereArgs, String[] columns, Map<String, String> paramMap, String groupBy, String orderBy, int firstIdx, int maxResult)
			throws DaoException {
		ArrayList<T> res = new ArrayList<T>();
		Cursor c = null;
		String limit=null;
		// A limit is built only when both bounds are usable. firstIdx 20 and maxResult 10 give
		// "20,10", SQLite's offset,count form, which returns rows 21 to 30. A maxResult of 0 or a
		// negative firstIdx fetches every row.
		if(firstIdx>=0&&maxResult>0)
		{
			limit=firstIdx+","+maxResult;
		}		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (lock) {
			try {
				c = db.query(true, this.TBL_NAME, columns, whereClause, whereArgs,
						groupBy, null, orderBy, limit);
				if (c.getCount() > 0) {
					c.moveToFirst();
					if (clazz.isPrimitive() || TypeValidation.isNumber(clazz)
							|| TypeValidation.isString(clazz)) {
						T t = null;
						do {
							t = getPrimitiveValue(c, clazz);
							if (t != null) {
								res.add(t);
							}
						} while (c.moveToNext());
					} else {
						do {
							T t = clazz.newInstance();
							int columnCount = c.getColumnCount();
							for (int i = 0; i < columnCount; i++) {
								String name = c.getColumnName(i);
								String key = name;
								if (paramMap != null) {
									key = paramMap.get(name);
									if (key == null) {
										key = name;
									}
								}

								setFieldValue(c, i, key, t);
							}
							res.add(t);
						} while (c.moveToNext());
					}

				}
			} catch (Exception e) {
				throw new DaoException("queryForList DaoException", e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return res;
		}
	}
	
	/**
	 * 根据查询条件，得到符合条件的记录总数
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 * @throws DaoException
	 */
	public long queryCount(String whereClause, String[] whereArgs)
			throws DaoException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		long res = 0;
		synchronized (lock) {
			try {
				// count(*) returns exactly one row even for an empty table, holding the number of
				// matches.
				c = db.query(this.TBL_NAME, new String[] { "count(*)" },
						whereClause, whereArgs, null, null, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					res = c.getLong(0);
				}
			} catch (Exception e) {
				throw new DaoException("queryCount DaoException", e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return res;
		}
	}
	

	
	
	//////////////////////////////private 方法///////////////////////////////////////////////////////////////
	

	@SuppressWarnings("unchecked")
	private <T> T getPrimitiveValue(Cursor c, Class clazz) {
		Object obj = null;
		int index=0;
		// Always reads column 0; the first TypeValidation check that matches clazz picks the
		// Cursor getter.
		if (TypeValidation.isShort(clazz)) {

			obj = c.getShort(index);

		} else if (TypeValidation.isInteger(clazz)) {

			obj = c.getInt(index);

		} else if (TypeValidation.isLong(clazz)) {

			obj = c.getLong(index);

		} else if (TypeValidation.isFloat(clazz)) {

			obj = c.getFloat(index);

		} else if (TypeValidation.isDouble(clazz)) {

			obj = c.getDouble(index);

		} else if (TypeValidation.isBlob(clazz)) {

			obj = c.getBlob(index);

		} else if (TypeValidation.isString(clazz)) {

			obj = c.getString(index);

		} else {
			// Unmatched types are only logged; obj stays null and that null is returned to the
			// caller.
			LogCat.e("BaseDao getPrimitiveValue", "该数据类型不是基本的数据类型！");
		}
		return (T) obj;
	}
	
	/**
     * 为属性赋值
     * 
     * @param c
     * @param index
     * @param key
     * @param t
	 * @throws DaoException 
     */
    private <T> boolean setFieldValue(Cursor c, int index, String key, T t) throws DaoException {
    	boolean res=false;
		try {
			// getDeclaredField sees only fields declared on the runtime class, not inherited ones,
			// and throws NoSuchFieldException for an unknown key.
			Field field = t.getClass().getDeclaredField(key);
			
			if (field != null) {
				
			    res=true;
				// Lets private fields be written.
				field.setAccessible(true); 
				
				Class clazz = field.getType();
				
				// The field's declared type, not the column's stored type, picks the getter, so a
				// text column mapped to an int field is converted by the Cursor.
				if (TypeValidation.isShort(clazz))
				{
					short a = c.getShort(index);
					field.set(t, a);
				} 
				else if (TypeValidation.isInteger(clazz))
				{
					int a = c.getInt(index);
					field.set(t, a);
				} 
				else if (TypeValidation.isLong(clazz))
				{
					long a = c.getLong(index);
					field.set(t, a);
				} 
				else if (TypeValidation.isFloat(clazz))
				{
					float a = c.getFloat(index);
					field.set(t, a);
				} 
				else if (TypeValidation.isDouble(clazz))
				{
					double a = c.getDouble(index);
					field.set(t, a);
				} 
				else if (TypeValidation.isBlob(clazz))
				{
					byte[] a = c.getBlob(index);
					field.set(t, a);
				} 
				else if (TypeValidation.isString(clazz))
				{
					String a = c.getString(index);
					field.set(t, a);
				} 
				else {
					LogCat.e("BaseDao setFieldValue", "属性：" + key + "的数据类型为数据库中不支持的类型！");		    
					// Unsupported field types leave the field untouched and report false; callers
					// in this class ignore the result.
					return false;
				}
			}
		} catch (SecurityException e) {
			 throw new DaoException("setFieldValue SecurityException",e);
		} catch (NoSuchFieldException e) {
			 throw new DaoException("setFieldValue NoSuchFieldException",e);
		} catch (IllegalArgumentException e) {
			 throw new DaoException("setFieldValue IllegalArgumentException",e);
		} catch (IllegalAccessException e) {
			 throw new DaoException("setFieldValue IllegalAccessException",e);
		}
		return res;
    }


	/**
	   * 清空表,并重新设置id起始值
	   * @param tbName
	   * @return
	   */
	  public int  delectAll(String tbName) throws Exception{
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  try {
			  // tbName is placed into the statement text rather than bound, so it must be an exact
			  // table name.
			  db.execSQL("delete from "+tbName);
			  db.rawQuery("select * from sqlite_sequence", null).close();
			  // Resets the AUTOINCREMENT counter for this table so the next inserted id starts
			  // again at 1; a table without AUTOINCREMENT has no row here and nothing changes.
			  db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[]{tbName});
			  return 1;
		  } catch (Exception e) {
			  // Failures are not rethrown; the method then returns 0.
			  new Throwable(e);
		  }
		  return 0;
	  }

}
