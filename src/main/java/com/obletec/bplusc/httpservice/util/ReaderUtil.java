/*
 * Static helpers for reader data. They build cache file paths, open the shared preferences of the
 * main package, and read a server response stream into a string. They rely on PhysicalStorage for
 * the cache directory and on HttpUtils holding a context.
 */
package com.obletec.bplusc.httpservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 阅读器工具类
 *
 */
public class ReaderUtil {
	private static final String TAG = "ReaderUtil";
	
	/**
	 * 获取存储下载文件的名字
	 * @param filename 文件名
	 * @param fileformat 文件格式
	 * @return 返回文件永久存储名字
	 */
	public static String getCachedFileName(String filename, String fileformat){
		String cachedFilename = PhysicalStorage
				.getCachedFilePath();

		// The format is appended after an underscore unless it is empty. For example, cache path
		// "/c/" with "book" and "epub" gives "/c/book_epub", and with "" gives "/c/book". A null
		// format takes the underscore branch.
		if ("".equals(fileformat)) {
			cachedFilename = cachedFilename + filename;
		} else {
			cachedFilename = cachedFilename + filename + "_" + fileformat;
		}
		NLog.i(TAG, "ReaderUtil cachedFilename="+cachedFilename);
		return cachedFilename;
	}

	/**
	 * @return 返回公共首选项设置
	 */
	public static SharedPreferences getClientSharedPreferences() {
		SharedPreferences sp = null;
		try {
			// Uses HttpUtils's context, so HttpUtils.setContext must have run first. Returns null
			// when the package cannot be found.
			Context storeContext =  HttpUtils.getContext()
					.createPackageContext("com.obletec.bplusc",
							Context.CONTEXT_IGNORE_SECURITY);
			sp = storeContext.getSharedPreferences(
					"CMReader", Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return sp;
	}

	/**
	 * 解析从服务器下载的数据流文件
	 * @param is 从服务器返回的数据流
	 * @return 返回读出的字符串
	 */
	public static String parseBookContentToGetJson(InputStream is) {
		String jsonString = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// Reads in 5 KB chunks until end of stream. An IOException stops the reading and keeps
		// what was read so far. The stream is not closed here.
		byte[] b = new byte[5 * 1024];
		int len = 0;
		try {
			while ((len = is.read(b)) != -1) {
				bos.write(b, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Decodes the bytes with the platform default charset.
		jsonString = bos.toString();
		NLog.i(TAG, "ReaderUtil jsonString="+jsonString);
		return jsonString;
	}
}
