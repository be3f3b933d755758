/*
 * Lists a directory's entries as absolute paths ordered from oldest to newest last-modified time,
 * returning null when the directory is empty or cannot be listed.
 */
package viva.vmag.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 文件按最后修改时间排序
 * 
 */
public class FileLastModifiedSort
{
	public static class LastModifiedFileComparator implements Comparator<File>
	{
		@Override
		public int compare(File object1, File object2)
		{
			File f1 = object1;
			File f2 = object2;
			long r = f1.lastModified() - f2.lastModified();
			// Reduces the long difference to its sign rather than casting it to int, which could
			// overflow; times 300 and 100 give 1.
			return (r < 0 ? -1 : (r > 0 ? 1 : 0));
		}
	}

	/**
	 * 文件按修改日期排序 1、2、3。。。。。
	 * 
	 * @param path
	 * @return 文件路径数组
	 */
	public static String[] sort(String path)
	{
		File dir = new File(path);
		String[] newFileNameList = null;

		File[] files = dir.listFiles();
		if (files != null && files.length > 0)
		{

			/** 时间排序 s */
			Arrays.sort(files, new LastModifiedFileComparator());
			newFileNameList = new String[files.length];

			for (int i = 0; i < files.length; i++)
			{
				newFileNameList[i] = files[i].getAbsolutePath();
			}
			/** 时间排序 e */

		}

		return newFileNameList;
	}
}
