/*
 * Produces a Bitmap for the inherited imageUrl by trying a locally cached file recorded in
 * ImagesDao and falling back to an HTTP download. A download is stored through the inherited
 * saveImage when external storage is mounted and then decoded from the saved file; otherwise it is
 * decoded straight from the response stream. The decode sample size comes from inBitmapSize, or,
 * when that is zero or less, from calculateSize applied to the byte length; the computed value is
 * stored in the field and reused by later decodes on the same object. load reports its result,
 * possibly null, to the optional listener.
 */
package com.md.yunread.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.android.common.imageloader.ImageLoadTask;
import com.dalroro.android.common.imageloader.ImagesBean;
import com.dalroro.android.common.imageloader.OnLoadTaskListener;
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

/**
 * 加载图片：先查本地缓存，再从网络下载，按文件大小设置采样率读取
 */
public class BitmapLoad extends ImageLoadTask {

	public boolean hasFindCache;// 默认为false，为true时跳过本地缓存直接加载网络图
	// byte字节
	public static final int KB50 = 50 << 10;//50KB
	/**
	 * Shifting left by 10 multiplies by 1024 and by 20 multiplies by 1048576, so KB100 is 102400
	 * bytes and MB3 is 3145728 bytes; calculateSize compares byte counts against these.
	 */
	public static final int KB100 = 100 << 10;//100KB
	public static final int KB300 = 300 << 10;//300KB
	public static final int KB600 = 600 << 10;//600KB
	public static final int MB 	  = 1 << 20;//1M
	public static final int MB3	  = 3 << 20;//3M
	public static final int MB5	  = 5 << 20;//5M
	public static final int MB8	  = 8 << 20;//8M
	// byte字节
	
	/** 
	 * inSampleSize注释:
	 * if set to a value > 1, requests the decoder to subsample the original image,
	 * returning a smaller image to save memory. The sample size is the number of pixels
	 * in either dimension that correspond to a single pixel in the decoded bitmap. For
	 * example, inSampleSize == 4 returns an image that is 1/4 the width/height of the original, and 1/16 the number of pixels. Any value <= 1 is treated the same as 1. Note: the decoder
	 * uses a final value based on powers of 2 (the next lowest power of
	 * 2). Also, w/ BitmapFactory.Options.outWidth and BitmapFactory.Options.outHeight, you can tell the image size before decode the whole image.
	 */    
	private int inBitmapSize;

	public BitmapLoad(Context context, String url, String dir) {
		super(context, url, dir);
		hasFindCache = false;
	}

	public BitmapLoad(Context context, String url, String dir, boolean isReturn, OnLoadTaskListener listener){
		super(context, url, dir,isReturn,listener);
		hasFindCache = false;
	}

	/**
	 * A positive imageSize fixes the sample size for every decode; zero or less lets the first
	 * decode derive it from the byte length.
	 */
	public BitmapLoad(Context context, String url, String dir, boolean isReturn,int imageSize, OnLoadTaskListener listener){
		super(context, url, dir,isReturn,listener);
		inBitmapSize = imageSize;
		hasFindCache = false;
	}

	/**
	 * Unless hasFindCache is set, the cache is tried first, and the network is tried only when the
	 * cached decode yields null.
	 */
	public Bitmap load() {
		Bitmap temp = null;
		ImagesDao imgDao = new ImagesDao(context);
		try {
			if (hasFindCache) {
				temp = loadBitmapFromUrl(imageUrl, imgDao, needReturn);
				return temp;
			}
			temp = loadBitmapFromNative(imageUrl, imgDao);
			if (temp != null)
				return temp;
			temp = loadBitmapFromUrl(imageUrl, imgDao, needReturn);
		} catch (IOException e) {
			LogCat.e("BitmapLoadTask run", "loadBitmapFromUrl error", e);
		} catch (OutOfMemoryError e) {
			LogCat.e("BitmapLoadTask run", "OutOfMemoryError error", e);
			// Every catch path leaves temp null, because temp is assigned only after a call
			// returns; System.gc only requests that memory be reclaimed after the failed decode.
			System.gc();
		} catch (Exception e) {
			LogCat.e("BitmapLoadTask run", "Exception error", e);
		} finally {
			// This finally block also runs for the early returns above, so the listener is called
			// once per load with the bitmap or null.
			if (onLoadTaskListener != null)
				onLoadTaskListener.onBitmapLoaded(temp, imageUrl);
		}
		return temp;
	}


	/**
	 * 从本地加载bitmap
	 * 
	 * @param url
	 *            网络Url
	 * @return
	 */
	public Bitmap loadBitmapFromNative(String url, ImagesDao imgDao) {
		Bitmap temp = null;
		Result<ImagesBean> result = imgDao.getImage(imageUrl);
		if (result.isSuccess()) {
			ImagesBean bean = result.getRecord();
			if (bean != null) {
				String path = bean.getPath();
				File file = new File(path);
				// For example, a 200 KB cache file (204800 bytes) lies between KB100 and KB300, so
				// calculateSize gives a sample size of 3 when none is set.
				long flen = file.length();
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					if (inBitmapSize <= 0){
						inBitmapSize = calculateSize(flen);
					}
					temp = readBitMap(fis, inBitmapSize);
				} catch (Exception e) {
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (Exception e) {
					}
				}

				// The read time is recorded only after a successful decode; a failure to update it
				// is logged, and the bitmap is still returned.
				if (temp != null) {
					try {
						imgDao.updateReadTime(bean.getId(),
								DateFormatUtils.formatDate(System
										.currentTimeMillis()));
					} catch (Exception e) {
						LogCat.e("BitmapLoadTask run",
								"updateReadTime Exception error", e);
					}
				}
			}
		}
		return temp;
	}

	/**
	 * 从网络加载Bitmap
	 * 
	 * @param url
	 *            网络Url
	 * @return
	 * @throws IOException
	 * @throws OutOfMemoryError
	 */
	public Bitmap loadBitmapFromUrl(String url, ImagesDao imgDao,
			boolean isReturn) throws IOException {
		Bitmap temp = null;
		BufferedInputStream urlStream = null;
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			// Connecting and reading each time out after 20000 ms.
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
			urlConnection.connect();

			int status = urlConnection.getResponseCode();
			int fileLen = urlConnection.getContentLength();
			// Statuses 406, 404 and 400 are logged separately, any other non-200 status falls to
			// the final branch, and all of them return null; the finally block still runs but has
			// no stream to close yet.
			if (HttpURLConnection.HTTP_NOT_ACCEPTABLE == status) {
				LogCat.v("BitmapLoadTask loadBitmapFromUrl",
						"图片加载失败!HttpURLConnection.HTTP_NOT_ACCEPTABLE url="
								+ imageUrl);
				return null;
			} else if (HttpURLConnection.HTTP_NOT_FOUND == status
					|| HttpURLConnection.HTTP_BAD_REQUEST == status) {
				LogCat.v("BitmapLoadTask loadBitmapFromUrl",
						"图片加载失败!HttpURLConnection.HTTP_NOT_FOUND url="
								+ imageUrl);
				return null;
			} else if (HttpURLConnection.HTTP_OK == status) {
				urlStream = new BufferedInputStream(
						urlConnection.getInputStream(), 8192);
				// With storage mounted, the image is saved first and decoded from its file, so the
				// next load for this URL can find it in the cache; the path is read from iBean
				// after saveImage reports success.
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					ImagesBean iBean = new ImagesBean();
					iBean.setUrl(url);
					boolean success = saveImage(url, urlStream, imgDao,
							iBean);
					// With isReturn false, the image is saved but not decoded, and null is
					// returned.
					if (success && isReturn) {
						// 校验读取此路径的图
						String path = iBean.getPath();
						File file = new File(path);
						long flen = file.length();
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(file);
							if (inBitmapSize <= 0) {
								inBitmapSize = calculateSize(flen);
							}
							temp = readBitMap(fis, inBitmapSize);
						} catch (Exception e) {
							LogCat.v("BitmapLoadTask",
									"Load Bitmap from path error, url="
											+ imageUrl, e);
						} finally {
							try {
								if (fis != null) {
									fis.close();
								}
							} catch (Exception e) {
							}
						}
					}
				} else {
					// Without mounted storage nothing is cached; the size comes from
					// Content-Length, which is -1 when the server omits it, so calculateSize(-1)
					// returns 1 and the image is decoded at full size.
					if (isReturn) {
						if (inBitmapSize <= 0) {
							inBitmapSize = calculateSize(fileLen);
						}
						temp = readBitMap(urlStream, inBitmapSize);
					}
				}
			} else {
				LogCat.v("BitmapLoadTask loadBitmapFromUrl", "图片加载失败! url="
						+ imageUrl);
				return null;
			}

		} finally {
			try {
				if (urlStream != null) {
					urlStream.close();
				}
			} catch (Exception e) {
			}
		}
		return temp;
	}

	/**
	 * 获取大图
	 * 
	 * @param is
	 * @param sampleSize
	 * @return
	 */
	public static Bitmap readBitMap(InputStream is, int sampleSize) {
		// RGB_565 stores 2 bytes per pixel; decodeStream returns null when the stream cannot be
		// decoded, which load treats as a cache miss.
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = sampleSize;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * 根据文件的字节数，设置图片的读取大小
	 * 
	 * @param filesize
	 */
	public static int calculateSize(long filesize) {
		// The bands include their upper bound: exactly 51200 bytes gives 1 and one byte more gives
		// 2; zero or negative lengths give 1, and anything over MB3 gives 10.
		if (filesize <= KB50) {
			return 1;
		} else if (filesize > KB50 && filesize <= KB100) {
			return 2;
		} else if (filesize > KB100 && filesize <= KB300) {
			return 3;
		} else if (filesize > KB300 && filesize <= KB600) {
			return 4;
		} else if (filesize > KB600 && filesize <= MB) {
			return 5;
		} else if (filesize > MB && filesize <= MB3) {
			return 8;
		}
		return 10;
	}

	public int getInBitmapSize() {
		return inBitmapSize;
	}

	/**
	 * Setting zero or less makes the next decode recompute the size from the byte length.
	 */
	public void setInBitmapSize(int inBitmapSize) {
		this.inBitmapSize = inBitmapSize;
	}

}
