/*
 * Static helpers for external-storage paths and files; path parsing splits on '/' only.
 */
package com.dalroro.android.common.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡上的完整路径
	 * @param filePath 相对SD卡根目录的路径
	 */
	public static String getSdcardFilePath(String filePath) {
		String root = Environment.getExternalStorageDirectory().getPath();
		// For example, "a/b.txt" and "/a/b.txt" both map to root + "/a/b.txt".
		return filePath.startsWith("/") ? root + filePath : root + "/" + filePath;
	}

	/**
	 * 扩展名（不含点，小写），没有则返回""
	 */
	public static String getFileExtension(String filePath) {
		if (filePath == null) {
			return "";
		}
		String name = getFileName(filePath);
		int dot = name.lastIndexOf('.');
		// For example, "/x/Photo.JPG" gives "jpg", and ".nomedia" gives "nomedia".
		return dot == -1 ? "" : name.substring(dot + 1).toLowerCase();
	}

	/**
	 * 路径中的文件名
	 */
	public static String getFileName(String filePath) {
		// With no '/', lastIndexOf returns -1 and the whole string is returned.
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	/**
	 * 创建文件（含上级目录），已存在则直接返回；失败返回null
	 */
	public static File createFile(String filePath) {
		File file = new File(filePath);
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// The mkdirs result is not checked; if the parent is still missing, createNewFile
				// throws and null is returned.
				parent.mkdirs();
			}
			if (file.exists() || file.createNewFile()) {
				return file;
			}
		} catch (Exception e) {
			LogCat.e("FileUtils", "createFile error:" + filePath, e);
		}
		return null;
	}
}
