/*
 * Resolves image Uris to file paths, and reads or writes downscaled bitmaps. Both bitmap methods
 * first decode bounds only. They then choose inSampleSize from the size ratio, so the full image
 * is never decoded at full size.
 */
package com.dalroro.android.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：Uri转路径、缩略图读取与保存
 */
public class ImageUtils {

	/**
	 * 非标准Uri（file://）直接取路径；其它Uri返回null，由getAbsoluteImagePath查询
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 通过媒体库查询图片的绝对路径，查不到返回null
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			// For media-store Uris the DATA column holds a file path. A failing query is logged
			// and gives null, and the cursor is closed on every path.
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			LogCat.e("ImageUtils", "getAbsoluteImagePath error:" + uri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 读取缩略图：按目标尺寸取样解码，再截取 width x height 的中间部分；失败返回null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// Uses the smaller ratio so both sides stay at least the target after sampling; width and
		// height must be positive. For example, 4000x3000 to 200x200 gives min(20,15)=15, which
		// the decoder rounds down to 8.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / width, opts.outHeight / height));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			return null;
		}
		// Scales and centre-crops to exactly width x height; OPTIONS_RECYCLE_INPUT recycles the
		// decoded bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 保存缩略图（JPEG）
	 * @param filePath 原图路径
	 * @param thumbPath 缩略图保存路径
	 * @param squareSize 缩略图最大宽度，0为原图宽度
	 * @param quality 压缩质量 0-100
	 */
	public static void saveImgThumbnail(String filePath, String thumbPath, int squareSize, int quality) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0) {
			throw new IOException("not an image: " + filePath);
		}
		// Samples by width only. For example, 3000 px wide with squareSize 800 gives 3, which the
		// decoder uses as 2, decoding 1500 px.
		opts.inSampleSize = squareSize > 0 ? Math.max(1, opts.outWidth / squareSize) : 1;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			throw new IOException("decode failed: " + filePath);
		}
		if (squareSize > 0 && bitmap.getWidth() > squareSize) {
			// Keeps the aspect ratio: a 1500x1000 decode becomes 800x533, with the height held at
			// least 1.
			int h = bitmap.getHeight() * squareSize / bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, squareSize, Math.max(1, h), true);
		}
		File thumb = new File(thumbPath);
		if (thumb.getParentFile() != null) {
			thumb.getParentFile().mkdirs();
		}
		// An existing file is overwritten; the stream is closed even if compression throws.
		FileOutputStream out = new FileOutputStream(thumb);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
