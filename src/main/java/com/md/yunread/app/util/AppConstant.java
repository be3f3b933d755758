/*
 * Builds app paths under the external storage root; LOCALPLAINBOOKPATH is computed once, when the
 * class loads.
 */
package com.md.yunread.app.util;

import android.os.Environment;

/**
 * 应用路径常量
 */
public class AppConstant {
	/** 解密后图书存放的文件夹 */
	public static String LOCALPLAINBOOKPATH = getRoot() + "/bolan/plain";

	/** 外部存储根目录 */
	public static String getRoot() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
