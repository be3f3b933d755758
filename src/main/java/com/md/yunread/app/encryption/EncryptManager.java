/*
 * Unpacks an encrypted book archive into the plain-book folder and returns the extracted file's
 * path. Each decode first wipes the files already in that folder.
 */
package com.md.yunread.app.encryption;

import com.md.yunread.app.util.AppConstant;

import java.io.File;

/**
 * 加密管理类 三步骤：decode--》读取解密后的文件--》clear
 */
public class EncryptManager {
	/**
	 * Joined with the record id to form the per-book archive password that is passed to
	 * ZipEncrypt.decodeZip.
	 */
	private static final String PASSWORD = "M7e5t*a_d+a_";
	private static EncryptManager manager;

	private EncryptManager() {
		super();
	}

	/**
	 * Lazily creates the single shared instance on first call.
	 */
	public static EncryptManager getInstance() {
		if (manager == null) {
			manager = new EncryptManager();
		}
		return manager;
	}

	/**
	 * 解密文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 新文件路径
	 */

	public String decode(String recordid, String filePath) {
		// 先把原来缓存的都进行删除
		clear();

		// 再进行解压
		return ZipEncrypt.decodeZip(PASSWORD + recordid, filePath);
	}

	

	/**
	 * 清除缓存解密后文件的文件夹
	 */
	public void clear() {
		// Exceptions from deletion are swallowed, so clear never fails the decode that calls it.
		File f = new File(AppConstant.LOCALPLAINBOOKPATH);
		try {
			removeFile(f);
		} catch (Exception e) {

		}
	}

	/**
	 * Deletes every file under f and recurses into subdirectories, but never deletes a directory
	 * whose listing succeeds. The folder tree stays and only files go. Null input is ignored.
	 */
	public static void removeFile(File f) {
		if (f == null) {
			return;
		}
		if (f.isFile()) {
			f.delete();
		} else {
			File[] flist = f.listFiles();
			if (flist == null) {
				f.delete();
			} else {
				for (int i = 0; i < flist.length; i++) {
					if (flist[i].isDirectory()) {
						removeFile(flist[i]);
					} else {
						long size = flist[i].length();
						flist[i].delete();
					}
				}
			}
		}
	}

}
