/*
 * Wraps a single file into a password-protected zip using deflate compression and standard zip
 * encryption, or extracts an encrypted zip into the plain-book folder. Extraction checks every
 * entry's resolved path against that folder and skips entries that would land outside it. The path
 * of the last entry written is returned, or an empty string when nothing was extracted or the
 * archive failed to open.
 */
package com.md.yunread.app.encryption;

import com.md.yunread.app.util.AppConstant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipEncrypt {
	/**
	 * 将文件压缩并设置密码
	 * 
	 * @param pwd
	 *            文件解压缩的密码
	 * @param filename
	 *            源文件的路径
	 */
	public static void encodeFile2Zip(String pwd, String filename) {
		// The zip takes the source path with its last extension swapped, e.g. "/books/a.epub"
		// becomes "/books/a.zip", while "/books/a" becomes "/books/a.zip".
		String zipName = "";
		if (filename.lastIndexOf(".") != -1) {
			zipName = filename.substring(0, filename.lastIndexOf("."))
					+ ".zip";
		} else {
			zipName = filename + ".zip";
		}

		try {
			ZipFile zipFile = new ZipFile(zipName);
			ArrayList<File> filesToAdd = new ArrayList<File>();
			filesToAdd.add(new File(filename));
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // 压缩方式
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // 压缩级别
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD); // 加密方式：标准加密
			// 设置密码

			parameters.setPassword(pwd);

			zipFile.addFiles(filesToAdd, parameters);

		} catch (ZipException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将制定的文件解压缩
	 */
	public static String decodeZip(String pwd, String filename) {
		String decodedFile = "";
		ZipFile zipFile;
		List<?> fileHeaderList;
		try {
			zipFile = new ZipFile(filename);
			// The password is applied only when the archive reports encryption; a plain zip
			// extracts without one.
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(pwd);
			}

			fileHeaderList = zipFile.getFileHeaders();

			for (int i = 0; i < fileHeaderList.size(); i++) {
				FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
				// Entries such as "../x" resolve outside the target folder and are skipped without
				// being extracted.
				if (!isInsideFolder(AppConstant.LOCALPLAINBOOKPATH,
						fileHeader.getFileName())) {
					continue;
				}
				zipFile.extractFile(fileHeader, AppConstant.LOCALPLAINBOOKPATH);
				// Overwritten on each extracted entry, so with several entries the result names
				// the last one.
				decodedFile = AppConstant.LOCALPLAINBOOKPATH + "/"
						+ fileHeader.getFileName();

				if (decodedFile.endsWith(".epub")) {
					File f = new File(decodedFile);
					if (f.exists()) {
						String newName = decodedFile;
						File bookFile = new File(newName);
						if (!f.renameTo(bookFile)) {
							decodedFile = "";
						}
					}
				}
			}
		} catch (ZipException e) {
			decodedFile = "";
			e.printStackTrace();
		}

		return decodedFile;
	}

	/**
	 * Compares canonical paths so ".." segments and links are resolved first. The separator added
	 * to the prefix stops "/d/plainX" from counting as inside "/d/plain". Any IOException counts
	 * as outside.
	 */
	private static boolean isInsideFolder(String folder, String entryName) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, entryName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
