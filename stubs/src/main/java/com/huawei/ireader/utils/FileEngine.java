package com.huawei.ireader.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the host's file helper (outside code that can't be had): positioned reads and
 * writes, preallocation and deletion of the plugin's cache files.
 */
public class FileEngine {

	/** Deletes a file; a null path or a missing file does nothing. */
	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	public static void writeDataToFile(String path, byte[] data, int filePos, int len) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			file.seek(filePos);
			file.write(data, 0, len);
		}
	}

	/** A writable folder, ending in "/". */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public static void createFile(String path, int size) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			file.setLength(size);
		}
	}

	/** len bytes at pos, or null when they can't be read. */
	public static byte[] readDataFromFile(String path, int pos, int len) {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			byte[] data = new byte[len];
			file.seek(pos);
			file.readFully(data);
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/** Deletes everything inside the folder; the folder stays. */
	public static void delAllFile(String folder) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}

	public static void saveInFile(String path, byte[] data, int off, int len) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data, off, len);
		}
	}
}
