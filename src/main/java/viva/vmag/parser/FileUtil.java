/*
 * Static file helpers around two fixed SD-card directories, one for cached images and one for
 * .vmag magazine files. Lookups return null for an absent file unless asked to create it, and
 * saving images, decoding cached bitmaps and deleting a magazine all go through these lookups.
 */
package viva.vmag.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;

/**
 * @brief 文件操作工具类
 */
public class FileUtil {
	/**
	 * TAG
	 */
	public static final String TAG = FileUtil.class.getName();
	
	/**
	 * 缓存空间
	 */
	public static final long   CACHE_SIZE = 50 * 1024 * 1024; //50M

	/**
	 * 磁盘空间
	 */
	public static final long   MAGAZINE_SIZE = 1024 * 1024 * 1024; //1G
	
	/**
	 * 图片缓存的根目录
	 */
	private static String      VIVA_CACHE_PATH = "/sdcard/viva/img/";
	
	/**
	 * magazine的根目录
	 */
	private static String      VIVA_MAGZINE_PATH = "/sdcard/viva/magazine/";

	/**
	 * @param name String
	 * @brief 根据图片名字从cache中获取bitmap
	 * return Bitmap
	 */
	public static Bitmap getBitmapFromCache(String name) {
		// Delegates with a sample size of 1, so the image decodes at full size.
		return getBitmapFromCache(name, 1);
	}

	/**
	 * @param name String
	 * @param resize: int
	 * @brief 根据图片名字从cache中获取bitmap
	 * return Bitmap
	 */
	public static Bitmap getBitmapFromCache(String name, int resize) {
		Bitmap bm;
		// A missing file gives null here without being created.
		File fc = FileUtil.getImageCacheFile(name, false);
		if (fc == null) {
			bm = null;
		} else {
			bm = null;
			FileInputStream fs;
			try {
				fs = new FileInputStream(fc);
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// A value of 2 decodes at half the width and half the height; values below 1 act
				// as 1.
				bitmapOptions.inSampleSize = resize;
				bm = BitmapFactory.decodeStream(fs, null, bitmapOptions);
				fs.close();
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} catch (Error e){
				Log.e(TAG, e.getMessage());
			}
		}
		return bm;
	}

	/**
	 * @param dir
	 * @param fileName
	 * @brief 文件是否存在
	 */
	public static boolean fileExist(File dir, String fileName) {
		File file = new File(dir, fileName);
		return file.exists();
	}

	/**
	 * @brief 得到image cahce所在的目录, 路径：VIVA_CACHE_PATH
	 * @return File
	 */
	private static File getImageCachePath() {
		File f = new File(VIVA_CACHE_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * @param fileName 文件名
	 * @param isCreate 是否创建文件
	 * @brief 得到文件缓存的文件对象
	 * @return File  文件对象, 文件不存在返回null
	 */
	public static File getImageCacheFile(String fileName, boolean isCreate) {
		File dir = FileUtil.getImageCachePath();
		File file = new File(dir, fileName);
		if (!file.exists()) {
			if (isCreate) {
				try {
					// A failed creation returns null; an existing file is returned as it is, even
					// when empty.
					file.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "getImageCacheFile:" + e.getMessage());
					file = null;
				}
			} else {
				file = null;
			}
		}
		return file;
	}


	/**
	 * @param magId String
	 * @param isCreate 是否创建文件,当文件不存在时
	 * 根据magId得到对应magazine的存储位置(vmag文件)
	 *  return File
	 */
	public static File getMagFile(String magId,boolean isCreate){
		// This call always creates the magazine directory; the file name is magId plus .vmag, so
		// id 42 maps to 42.vmag.
		File dir = FileUtil.getMagazinePath(true);
		File file = new File(dir,magId + ".vmag");
		java.net.URI u = file.toURI();
		try {
			java.net.URL url = file.toURL();
			Log.d("cccccc", url.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Log.d("xxxxx", u.toString());
		if(!file.exists()){
			if (isCreate) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					// Unlike getImageCacheFile, a failed creation still returns the File object.
					Log.e(TAG, "getMagXMLFile:" + e.getMessage());
				}
			}else{
				file = null;
			}
		}
		return file;
	}
	
	/**
	 * @param isCreate 目录不存在时是否创建
	 * @return File 目录不存在且不创建时返回null
	 * 得到magazine的存储目录
	 */
	private static File getMagazinePath(boolean isCreate){
		File dir = new File(VIVA_MAGZINE_PATH);
		if (!dir.exists()) {
			if (isCreate) {
				dir.mkdirs();
			}else{
				dir = null;
			}
		}
		return dir;		
	}
	
	/**
	 * This public variant never creates the directory and returns null when it is absent.
	 */
	public static File getMagazinePath() {
		File dir = new File(VIVA_MAGZINE_PATH);
		if (!dir.exists()) {
			dir = null;
		}
		return dir;
	}
	
	/**
	 * @param magId String
	 * 删除这本期刊
	 */
	synchronized public static void deleteMagazine(String magId){
		File dir = FileUtil.getMagazinePath(false);
		if(dir != null && dir.exists()){
			File[] list = dir.listFiles();
			if(list != null){
				for(File f : list){
					if(!f.getName().equals(magId + ".vmag")){
						continue;
					}
					f.delete();
					Log.d(TAG, "删除文件 ==" + f.getAbsolutePath());	
				}				
				// Only the file named magId.vmag was removed above; deleting the directory
				// succeeds only if nothing else is left in it.
				dir.delete();
				Log.d(TAG, "删除文件夹 ==" + dir.getAbsolutePath());
			}	
		}	
	}

	/**
	 * @param fileName 文件名
	 * @param data 数据
	 * @brief 图片保存
	 */
	synchronized public static void saveImageCacheFile(String fileName, byte[] data) {
		File file = FileUtil.getImageCacheFile(fileName, true);
		try {
			// Writes only into an empty file, so a second save under the same name keeps the first
			// contents.
			if (file != null && file.length() == 0) {
				FileOutputStream os = new FileOutputStream(file);
				os.write(data);
				os.flush();
				os.close();
				Log.d(TAG, "save Image ==" + fileName);
			}
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}
	}
	
	/**
	 * @brief 递归遍历目录及子目录（不删除任何文件）
	 * @param file 起始目录
	 */
	public static void deleteFileTree(File file){
		// Recurses into every subdirectory; plain files end the descent.
		if(file.exists() && !file.isFile() && file.isDirectory()){
			File[] files = file.listFiles();
			if(files != null && files.length != 0){
				for(int i = 0; i < files.length; i++){
					deleteFileTree(files[i]);
				}
			}
		}
	}
}
