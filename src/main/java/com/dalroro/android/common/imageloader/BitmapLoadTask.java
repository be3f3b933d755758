/*
 * Loads one image URL as a Bitmap on a worker thread. run first looks for a cached copy recorded
 * in ImagesDao and decodes it from disk, and downloads over HTTP when that yields nothing; it goes
 * straight to the download when hasFindCache is set. A download is saved to disk through saveImage
 * when external storage is mounted and then decoded from the saved file; otherwise it is decoded
 * from the network stream. Both paths share the sample size inBitmapSize, which is computed from a
 * byte length only while it is not positive. Whatever bitmap results, null included, goes to the
 * listener at the end of run.
 */
package com.dalroro.android.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoadTask extends ImageLoadTask {

	/**
	 * Sample size given to BitmapFactory. Zero or less means it is derived from a byte length by
	 * calculateSize, and once derived it is kept for any later decode by this task.
	 */
	private int inBitmapSize;
	public static final int KB50 = 50 * 1024;
	public static final int KB100 = 100 * 1024;
	public static final int KB300 = 300 * 1024;
	public static final int KB600 = 600 * 1024;
	public static final int MB = 1024 * 1024;
	public static final int MB3 = MB * 3;
	public static final int MB5 = MB * 5;
	public static final int MB8 = MB * 8;

	/**
	 * When true, run skips the local lookup and downloads.
	 */
	public boolean hasFindCache = false;

	public BitmapLoadTask(Context context, String url, String imagesDirRoot) {
		super(context, url, imagesDirRoot);
	}

	public BitmapLoadTask(Context context, String url, String imagesDirRoot, boolean needReturn, OnLoadTaskListener onLoadTaskListener) {
		super(context, url, imagesDirRoot, needReturn, onLoadTaskListener);
	}

	public BitmapLoadTask(Context context, String url, String imagesDirRoot, boolean needReturn, int inBitmapSize, OnLoadTaskListener onLoadTaskListener) {
		super(context, url, imagesDirRoot, needReturn, onLoadTaskListener);
		this.inBitmapSize = inBitmapSize;
	}

	/**
	 * Every exit, including the caught errors, passes through finally, so the listener is called
	 * once with namp, which is still null after an exception or a failed load.
	 */
	@Override
	public void run() {
		Bitmap namp = null;
		ImagesDao dao = new ImagesDao(context);
		try {
			if (hasFindCache) {
				namp = loadBitmapFromUrl(imageUrl, dao, needReturn);
				return;
			}
			// A null here covers a missing record, an unreadable file and a failed decode alike;
			// each one leads to the download.
			namp = loadBitmapFromNative(imageUrl, dao);

			if (namp == null) {// 加载失败，从网上加载
				namp = loadBitmapFromUrl(imageUrl, dao, needReturn);
				return;
			}
		} catch (IOException e) {
			LogCat.e("BitmapLoadTask run", "loadBitmapFromUrl error", e);
			return;
		} catch (OutOfMemoryError e) {
			LogCat.e("BitmapLoadTask run", "OutOfMemoryError error", e);
			// Requests a collection after the failed allocation; the listener still receives null.
			System.gc();
			return;
		} catch (Exception e) {
			LogCat.e("BitmapLoadTask run", "Exception error", e);
			return;
		} finally {
			if (onLoadTaskListener != null) {// 加载完成后调用监听
				onLoadTaskListener.onBitmapLoaded(namp, imageUrl);
			}
		}
	}

	/**
	 * Looks up the record for the task's imageUrl, opens the stored path and decodes it. Any error
	 * while opening or decoding is swallowed and gives null. Only a successful decode refreshes
	 * the record's last read time.
	 */
	public Bitmap loadBitmapFromNative(String url, ImagesDao dao) {
		Bitmap namp = null;
		Result<ImagesBean> result = dao.getImage(imageUrl);
		if (result.isSuccess()) {
			ImagesBean bean = result.getRecord();
			if (bean != null) {
				String filePath = bean.getPath();

				final File file = new File(filePath);
				long flen = file.length();

				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(file);
					// Example: a 200 KB file (204800 bytes) gives sample size 3, and that value is
					// then reused if the download path also decodes.
					if (inBitmapSize <= 0) {// 获取加载图片的像素采样
						inBitmapSize = calculateSize(flen);
					}
					namp = readBitMap(fileInputStream, inBitmapSize);
				} catch (Exception e) {

				} finally {
					try {
						if (fileInputStream != null) {
							fileInputStream.close();
						}
					} catch (Exception e) {

					}
				}

				if (namp != null) {
					try {
						dao.updateReadTime(bean.getId(), DateFormatUtils.formatDate(System.currentTimeMillis()));
					} catch (Exception e) {
						LogCat.e("BitmapLoadTask run", "updateReadTime Exception error", e);
					}
				}
			}
		}
		return namp;
	}

	/**
	 * Returns null for 400, 404, 406 and every other code except 200. On 200 it also returns null
	 * when needReturn is false or when saving fails. An IOException from connecting or reading
	 * propagates to run. Both timeouts are 20 seconds.
	 */
	public Bitmap loadBitmapFromUrl(String url, ImagesDao dao, boolean needReturn) throws IOException {
		BufferedInputStream stream = null;
		Bitmap namp = null;

		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

			urlConnection.setConnectTimeout(20 * 1000);
			urlConnection.setReadTimeout(20 * 1000);
			urlConnection.connect();

			final int responseCode = urlConnection.getResponseCode();// 获取响应码
			int length = urlConnection.getContentLength();
			switch (responseCode) {
			case 406:
				LogCat.v("BitmapLoadTask loadBitmapFromUrl", "图片加载失败!HttpURLConnection.HTTP_NOT_ACCEPTABLE url=" + imageUrl);
				return null;
			case 404:
			case 400:
				LogCat.v("BitmapLoadTask loadBitmapFromUrl", "图片加载失败!HttpURLConnection.HTTP_NOT_FOUND url=" + imageUrl);
				return null;
			case HttpURLConnection.HTTP_OK:
				InputStream input = urlConnection.getInputStream();
				stream = new BufferedInputStream(input, 8 * 1024);// 实现字符读取,并缓存其中的字符，这样可以减少IO次数
				// saveImage consumes the stream, and the decode then reads the file at bean's
				// path, because the network stream has already been read.
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					ImagesBean bean = new ImagesBean();
					bean.setUrl(url);
					boolean saveImageSuccess = saveImage(url, stream, dao, bean);
					if (saveImageSuccess && needReturn) {
						String filePath = bean.getPath();

						final File file = new File(filePath);
						long flen = file.length();

						FileInputStream fileInputStream = null;
						try {
							fileInputStream = new FileInputStream(file);
							if (inBitmapSize <= 0) {
								inBitmapSize = calculateSize(flen);
							}
							namp = readBitMap(fileInputStream, inBitmapSize);
						} catch (Exception e) {
							LogCat.v("BitmapLoadTask", "Load Bitmap from path error, url=" + imageUrl, e);
						} finally {
							try {
								if (fileInputStream != null) {
									fileInputStream.close();
								}
							} catch (Exception e) {

							}
						}
					}
				} else {
					if (needReturn) {
						if (inBitmapSize <= 0) {
							// getContentLength is -1 when the server sends no length, which
							// calculateSize maps to 1, meaning no downsampling.
							inBitmapSize = calculateSize(length);// 获取加载图片的像素采样
						}
						namp = readBitMap(stream, inBitmapSize);
						return namp;
					}
				}

				break;
			default:
				LogCat.v("BitmapLoadTask loadBitmapFromUrl", "图片加载失败! url=" + imageUrl);
				return null;
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Closing the buffered stream also closes the connection input stream it wraps.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {

			}
		}
		return namp;
	}

	// 解析二进制流，生成bitmap
	public static Bitmap readBitMap(InputStream inputStream, int compressSize) {
		// RGB_565 uses 2 bytes per pixel instead of 4, and inSampleSize N decodes about 1/N of the
		// width and height. decodeStream returns null when the data can't be decoded.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = compressSize;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(inputStream, null, opt);
	}

	/**
	 * Maps a byte count to a sample size in bands: up to 50 KB gives 1, up to 100 KB gives 2, up
	 * to 300 KB gives 3, up to 600 KB gives 4, up to 1 MB gives 5, up to 3 MB gives 8, and
	 * anything larger gives 10. For example, 2 MB (2097152 bytes) gives 8. Zero or negative counts
	 * fall in the first band.
	 */
	public static int calculateSize(long imageSize) {
		return imageSize <= KB50 ? 1
				: (imageSize > KB50 && imageSize <= KB100) ? 2
						: (imageSize > KB100 && imageSize <= KB300) ? 3
								: (imageSize > KB300 && imageSize <= KB600) ? 4
										: (imageSize > KB600 && imageSize <= MB) ? 5 : (imageSize > MB && imageSize <= MB3) ? 8 : 10;
	}

	public int getInBitmapSize() {

		return inBitmapSize;
	}

	/**
	 * Setting a positive value before run fixes the sample size, so calculateSize is skipped.
	 */
	public void setInBitmapSize(int inBitmapSize) {
		this.inBitmapSize = inBitmapSize;
	}

}
