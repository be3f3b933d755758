/*
 * Static helpers for files used by the book parser: recursive deletion, name, extension, size and
 * date text, and guessing a text file's charset. getEncoding first looks for a byte-order mark in
 * the first three bytes, and only if none is found calls isUTF8NotBom, which scans the whole file
 * byte by byte. Files that pass neither check are labelled TextEncoding.ANSI. The helpers keep no
 * state between calls.
 */
package com.obletec.bplusc.reader.bookparser.util;

import com.obletec.bplusc.util.NLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FileUtil {
	/**
	 * Deletes depth-first, removing children before the directory itself, because a directory that
	 * still has entries cannot be removed. listFiles returns null for a plain file, so the loop is
	 * skipped and only the final delete runs. The results of delete are not checked, so an entry
	 * that cannot be removed stays in place without notice.
	 */
	public static void deleteDir(File file) {
		if (!file.exists()) {
			return;
		}
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteDir(files[i]);
			} else {
				files[i].delete();
			}
		}
		file.delete();
	}

	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 
	 * 方法说明： 根据Date对象得到String类型的日期
	 * 
	 * @return String
	 */
	public static String getDate(Date date) {
		String dateString = null;
		// A new formatter is made on each call and uses the default time zone; it gives a
		// four-digit year, then a two-digit month and day, joined by hyphens.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		dateString = df.format(date);

		return dateString;
	}

	/**
	 * 
	 * 方法说明： 获得文件的编码格式
	 * 
	 * @return String
	 */
	public static String getEncoding(File file) throws IOException {
		String encode = null;
		NLog.i("", "zxc filelenght = " + file.length());
		if (file != null && file.exists() && file.length() > 0) {

			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);

			// Reads up to three bytes; for a one- or two-byte file the remaining slots stay 0, so
			// no three-byte mark can match.
			byte[] b = new byte[3];
			bis.read(b);
			fis.close();
			bis.close();
			// Java bytes are signed, so these compare the marks FF FE (UTF-16LE), FE FF (UTF-16BE)
			// and EF BB BF (UTF-8).
			if (b[0] == -1 && b[1] == -2) {
				encode = TextEncoding.UNICODE;
			} else if (b[0] == -2 && b[1] == -1) {
				encode = TextEncoding.UNICODEBE;
			} else if (b[0] == -17 && b[1] == -69 && b[2] == -65) {
				encode = TextEncoding.UTF8;
			} else {
				// With no mark, a full scan decides; pure ASCII text also passes it, so such files
				// are reported as UTF-8.
				boolean bIsUTF8 = isUTF8NotBom(file);
				if (bIsUTF8) {
					encode = TextEncoding.UTF8;
				} else {
					encode = TextEncoding.ANSI;
				}
			}
		} else { // 文件不存在或为空
			encode = TextEncoding.UTF8;
		}

		return encode;
	}

	/**
	 * 
	 * 方法说明： 根据File对象得到文件最后修改的日期
	 * 
	 * @return String
	 */
	public static String getFileDate(File file) {
		Date date = new Date(file.lastModified());
		return getDate(date);
	}

	/**
	 * 
	 * 方法说明： 根据File对象得到文件的长度
	 * 
	 * @return int
	 */
	public static int getFileLength(File file) {
		// The long length is narrowed to int, so lengths above Integer.MAX_VALUE wrap around.
		return (int) file.length();
	}

	/**
	 * 
	 * 方法说明： 得到文件的名称
	 * 
	 * @return String
	 */
	public static String getFileName(File file) {
		return file.getName().toString();
	}

	public static String getFileNameNoEnd(File file) {
		String filename = file.getName().toString();
		// Cuts at the last dot: "a.b.txt" gives "a.b", ".cfg" gives an empty name, and directories
		// keep their full name.
		if (!file.isDirectory() && filename.lastIndexOf(".") >= 0) {
			filename = filename.substring(0, filename.lastIndexOf("."));
		}
		return filename;
	}

	/**
	 * 
	 * 方法说明： 得到文件的全路径
	 * 
	 * @return String
	 */
	public static String getFilePath(File file) {
		return file.getAbsolutePath();
	}

	/**
	 * 
	 * 方法说明： 得到文件的大小
	 * 
	 * @return String
	 */
	public static String getFileSize(File file) {
		long _filesize = file.length();
		file.isFile();
		// Integer division truncates, so 1536 bytes gives 1KB and 3000000 bytes gives 2MB; any
		// size from 1 to 1023 bytes shows as 1KB.
		if (_filesize >= 1073741824L)
			return _filesize / 1073741824L + "GB";

		else if (_filesize >= 1048576L)
			return _filesize / 1048576L + "MB";

		else if (_filesize >= 1024L)
			return _filesize / 1024L + "KB";

		else if (_filesize < 1024L && _filesize > 0)
			return "1KB";

		return "0KB"; // 空文件显示为0KB
	}

	/**
	 * 
	 * 方法说明： 得到文件的后缀名
	 * 
	 * @return String
	 */
	public static String getFileType(File file) {
		String fileType = "";
		String fileName = file.getName();
		// With no dot, lastIndexOf is -1 and the whole name comes back lowercased, so "README"
		// gives "readme"; a directory then overrides this with "package".
		fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		if (file.isDirectory()) {
			fileType = "package";
		}
		return fileType;

	}

	/**
	 * 
	 * 方法说明： 文件名是否包含所有关键字
	 * 
	 * @return boolean
	 */
	public static boolean isContainKeys(File file, List keys) {
		String filename = getFileName(file);
		String key = "";

		// Every key must occur in the name, case-sensitively, and an empty list gives true;
		// elements are cast to String, so any other type throws ClassCastException.
		for (Iterator it = keys.iterator(); it.hasNext();) {
			key = (String) it.next();
			if (!filename.contains(key)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks the lead/continuation structure of every byte. tag is 1 while a lead byte is
	 * expected. A lead byte with n leading one bits sets tag to n, and each following continuation
	 * byte must start with bits 10 and lowers tag by one until it is back at 1.
	 */
	public static boolean isUTF8NotBom(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fis);
		byte b = 0;
		int tag = 1;
		int iFileLen = (int) file.length();

		for (int i = 0; i < iFileLen; i++) {
			int count = -1;

			b = (byte) bis.read();

			if (tag == 1) {
				/* 如果最高位不是1，跳过处理 */
				if ((b & 0x80) != 0x80) {
					continue;
				}

				/* 判断是几位字节 */
				while (true) {
					// The compound shift narrows the result back to byte each time, so bit 7 of
					// the shifted value is what gets tested; for 0xE4 (1110 0100) two more ones
					// are found, leaving tag at 3.
					b <<= 1;
					if ((b & 0x80) != 0) {
						tag++;
						continue;
					} else {
						break;
					}
				}

				// A lone 10xxxxxx byte leaves tag at 1, and a byte with seven or more leading ones
				// pushes tag above 6; either ends the scan as not UTF-8.
				if (tag == 1 || tag > 6) {
					bis.close();
					fis.close();
					return false;
				}
			} else {
				/* 非第一位需要满足的规则 */
				if ((b & 0xC0) != 0x80) {
					bis.close();
					fis.close();
					return false;
				}

				count = --tag;
				if (count < 1) {
					bis.close();
					fis.close();
					return false;
				}
			}
		}

		bis.close();
		fis.close();
		return true;
	}
}
