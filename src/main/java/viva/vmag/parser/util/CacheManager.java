/*
 * Reads a work directory path stored under the "workDirectory" key of the private "cache" shared
 * preferences. isWorkDirExists checks that the path is set and exists on disk, and getWorkDir
 * returns it, or null if unset.
 */
package viva.vmag.parser.util;

import android.content.Context;

import java.io.File;

/**
 * the storegy to manage the cache
 * 
 * 
 */
public class CacheManager {

	private static final String KEY_CACHE_PREF = "cache";
	private static final String KEY_WORK_DIRECTORY = "workDirectory";
	private  Context mContext;
	public CacheManager(Context context) {
		this.mContext = context;
	}
	
	public  boolean isWorkDirExists(){

		String path = mContext.getSharedPreferences(
				KEY_CACHE_PREF, Context.MODE_PRIVATE).
								getString(KEY_WORK_DIRECTORY, null);
		
		return path!=null && new File(path).exists();
	}
	

	
	public String getWorkDir(){
		String path = 
			mContext.getSharedPreferences(
				KEY_CACHE_PREF, Context.MODE_PRIVATE).
								getString(KEY_WORK_DIRECTORY, null);
		return path;
	}
	
	public boolean makeWorkDir(){

		return false;
	}
	
}
