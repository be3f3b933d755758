/*
 * Maps a file extension, given without the dot and in any case, to "photo" for listed image types
 * and to "file" otherwise. For example, "JPG" gives "photo" and null gives "file".
 */
package com.dalroro.android.common.utils;

import java.util.Arrays;
import java.util.List;

/**
 * 媒体类型判断
 */
public class MediaUtils {

	private static final List<String> PHOTO_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

	/**
	 * 由扩展名得到内容类型：图片为"photo"，其它为"file"
	 */
	public static String getContentType(String fileExtension) {
		if (fileExtension != null && PHOTO_EXTENSIONS.contains(fileExtension.toLowerCase())) {
			return "photo";
		}
		return "file";
	}
}
