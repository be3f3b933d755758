/*
 * Stores cached image records (url, local file path, last read time, creation date) in TB_IMAGES
 * and keeps files on disk in step with them. addImage works as an upsert keyed on url, and
 * getImage reads one record by url. deleteCacheImage and clearBeOverdueCache remove local files
 * before deleting their rows. clearBeOverdueCache selects records last read more than 30 days ago.
 * Most methods log exceptions and return false or an unsuccessful Result instead of throwing.
 */
package com.dalroro.android.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.dalroro.android.common.imageloader.ImageDBHelper;
import com.dalroro.android.common.imageloader.ImagesBean;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;

import java.io.File;
import java.util.List;

public class ImagesDao extends DBBaseDao {
	
		/**
		 * The alias makes the cursor column name lastReadTime, so it lands on that field without a
		 * paramMap; every listed name must be a declared field of ImagesBean.
		 */
		private static final String[] COLS={"id","url","path","last_read_time as lastReadTime","crdate"};

	    public ImagesDao(Context context) {
	    	super(context);
	    	// Reassigns the same name that getTblName already supplied during construction.
	    	this.TBL_NAME="TB_IMAGES"; 
	    }
	    
	    
	    public boolean addImage(ImagesBean imagesBean){
			boolean res=false;
			ContentValues values=new ContentValues();
			values.put("url", imagesBean.getUrl());
			values.put("path", imagesBean.getPath());
			values.put("last_read_time", imagesBean.getLastReadTime());
			try {
				// A lookup by url decides between update and insert, so repeated calls with one
				// url update the first matching row instead of adding another.
				ImagesBean tmp_imagesBean=queryForObject(ImagesBean.class, "url=?", new String[]{imagesBean.getUrl()}, COLS, null);
				if(tmp_imagesBean!=null){
					Long id=tmp_imagesBean.getId();
					imagesBean.setId(id);
					// The matched id is copied back into the bean and used as the where clause;
					// crdate is left unchanged on update.
					res=update(values, "id="+id, null);
				}else{
					// crdate is written only for new rows.
					values.put("crdate", imagesBean.getCrdate());
					res=insert(values);
				}
			} catch (Exception e) {
				LogCat.e("ImagesDao", "ImagesDao addImage error",e);
			}
			return res;
	    }
	    
	    
	    public boolean deleteImage(long id){
	    	boolean result=false;
			try {
				// Removes only the row; any cached file at its path stays on disk.
				result=delete("id="+id, null);
			} catch (Exception e) {
				LogCat.e("ImagesDao", "deleteImage error",e);
			}
			return result;
	    }

	    
	    public boolean updateImage(ImagesBean imagesBean){
	    	boolean result=false;
			try {
				ContentValues values=new ContentValues();
				values.put("url", imagesBean.getUrl());
				values.put("path", imagesBean.getPath());
				values.put("last_read_time", imagesBean.getLastReadTime());
				result=update(values,"id="+imagesBean.getId(),null);
			} catch (Exception e) {
				LogCat.e("ImagesDao", "updateImage error",e);
			}
			return result;
	    }
	    
	    
	    public boolean updateReadTime(long id,String last_read_time){
	    	boolean result=false;
			try {
				ContentValues values=new ContentValues();
				values.put("last_read_time", last_read_time);
				result=update(values,"id="+id,null);
			} catch (Exception e) {
				LogCat.e("ImagesDao", "updateReadTime error",e);
			}
			return result;
	    }
	    

	    public Result<ImagesBean>  getImage(String url){
	    	// Starts unsuccessful, so both not-found and a logged exception return success false
	    	// with no record.
	    	Result<ImagesBean> result=new Result<ImagesBean>(false);
			try {
				ImagesBean imagesBean=queryForObject(ImagesBean.class, "url=?", new String[]{url}, COLS, null);
				if(imagesBean!=null){
					result.setSuccess(true);
					result.setRecord(imagesBean);
				}
			} catch (Exception e) {
				LogCat.e("ImagesDao getImage", "ImagesDao getImage error",e);
			}
			return result;
	    }
	    
	    /**
	     * 删除缓存图片
	     * @param imagePath
	     * @return
	     */
	    public boolean deleteCacheImage(String imagePath) {
	    	boolean result=false;
			// The argument is matched against the url column, not used as a file path.
			if(imagePath!=null&&!imagePath.equals("")){
				try {
					// The file is removed only when external storage is mounted, but the row below
					// is deleted either way.
					if(Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)){
						try {
							ImagesBean imagesBean=queryForObject(ImagesBean.class, "url=?", new String[]{imagePath}, COLS, null);
							if(imagesBean!=null){
								String path=imagesBean.getPath();
								File file=new File(path);
								if(file.exists()){
									file.delete();
								}
							}
						} catch (Exception e) {
							LogCat.e("ImagesDao getImage", "ImagesDao getImage error",e);
						}
					}
					result=delete("url=?", new String[]{imagePath});
				} catch (Exception e) {
					LogCat.e("ImagesDao", "deleteImage error",e);
				}
			}
			return result;
		}
	    /**
	     * 清空过期缓存图片
	     * @return
	     */
	    public boolean clearBeOverdueCache() {
			// 30 days in milliseconds: 30*24*60*60*1000 = 2,592,000,000, above int's maximum of
			// 2,147,483,647, so the L suffix keeps the product in long arithmetic.
			long temporaryTime = 30L * 24 * 60 * 60 * 1000;// 过期缓存图片的保留时间
			long overdueMillis = System.currentTimeMillis()
					- temporaryTime;
			String overdueTime = DateFormatUtils.formatDate(overdueMillis);
			try {
				// last_read_time<? compares stored text with the formatted cutoff, so overdue rows
				// are found only if stored times use the format DateFormatUtils.formatDate
				// produces and sort as text.
				List<ImagesBean> list=queryForList(ImagesBean.class, "last_read_time<?", new String[]{overdueTime}, COLS, null, null);
				if(list!=null&&list.size()>0){
					for(ImagesBean imagesBean:list){
						String path=imagesBean.getPath();
						File file=new File(path);
						if(file.exists()){
							file.delete();
						}
					}
					// Rows go only after their files, using the same cutoff string as the query.
					delete("last_read_time<?", new String[]{overdueTime});
					return true;
				}
			} catch (DaoException e) {
				LogCat.e("ImagesDao getImage", "ImagesDao getImage error",e);
			}
			// Reached when nothing is overdue or a DaoException was logged; both cases report
			// true.
			return true;
		}
		@Override
		public String getTblName() {
			return "TB_IMAGES";
		}
		
		@Override
		public ImageDBHelper getDbHelper(Context context) {
			// Returns a new helper on each call; DBBaseDao calls this once per DAO instance.
			return new ImageDBHelper(context);
		}

}
