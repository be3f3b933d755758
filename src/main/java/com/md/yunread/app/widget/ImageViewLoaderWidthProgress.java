/*
 * A RelativeLayout holding an image and a progress bar inflated from imageview_load. It loads a
 * url through BitmapLoad on a shared pool of 8 threads. A static LRU cache keyed by url and
 * measured in kilobytes serves hits without a task. On a miss, the progress bar shows over the
 * placeholder until the Handler gets a success or failure message, or until a newer loadImage call
 * cancels the task.
 */
package com.md.yunread.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.md.yunread.app.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageViewLoaderWidthProgress extends RelativeLayout {
	private Context context;
	private static LruCache<String, Bitmap> mMemoryCache;
	private String imagesDirRoot = "bolan/temp/img";
	/**
	 * Static, so every instance shares these threads and up to 8 loads run at once.
	 */
	private static Executor poor = Executors.newFixedThreadPool(8);
	static {
		// Heap and entry sizes are both in kilobytes. A 256 MB heap gives 262144 KB and a cache of
		// 16384 KB, and a 100x100 ARGB_8888 bitmap counts as 40000 / 1024 = 39.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		final int cacheSize = maxMemory / 16;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return getBitmapSize(bitmap) / 1024;
			}
		};
	}

	public static int getBitmapSize(Bitmap bitmap) {
		if (Integer.parseInt(Build.VERSION.SDK) > 12) {
			return bitmap.getByteCount();
		} else {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// There is no null check here because only the success path, which has a non-null bitmap,
		// calls this.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/** 从LruCache中获取一张图片，如果不存在就返回null。 */
	private Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public ImageViewLoaderWidthProgress(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ImageViewLoaderWidthProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ImageViewLoaderWidthProgress(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private AsyncLoadImgTask task;
	private ProgressBar progress;
	private ImageView image_iv;

	/**
	 * 加载图片
	 * 
	 * @param url
	 *            路径
	 * @param resId
	 *            未获取到图片 显示的 默认资源id
	 */
	public void loadImage(String url, int resId) {
		if (task != null) {
			// cancel() hides the progress bar and flags the task so its result is dropped, and
			// cancel(true) asks AsyncTask to stop the work.
			task.cancel();
			task.cancel(true);
		}
		if (TextUtils.isEmpty(url)) {
			image_iv.setImageDrawable(context.getResources().getDrawable(resId));
		} else {
			if (getBitmapFromMemCache(url) != null) {
				image_iv.setImageBitmap(getBitmapFromMemCache(url));
			} else {
				progress.setVisibility(View.VISIBLE);
				image_iv.setImageDrawable(context.getResources().getDrawable(
						resId));
				task = new AsyncLoadImgTask();
				task.executeOnExecutor(poor, url);

			}
		}

	}
	/**
	 * Sets the inner image directly without cancelling a running load, whose result can later
	 * replace this drawable.
	 */
	public void setImageDrawable(Drawable drawable){
		image_iv.setImageDrawable(drawable);
	}

	class AsyncLoadImgTask extends AsyncTask<String, Integer, Object> {

		private String url;
		private boolean cancel = false;

		@Override
		protected Object doInBackground(String... params) {
			url = params[0];
			BitmapLoad task = new BitmapLoad(context, params[0], imagesDirRoot);
			return task.load();
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!cancel && result != null) {
				ImageBean bean = new ImageBean();
				bean.url = url;
				bean.bmp = (Bitmap) result;
				Message msg = handler.obtainMessage(LOAD_SUCESS);
				msg.obj = bean;
				handler.sendMessage(msg);
			} else if (!cancel) {
				Message msg = handler.obtainMessage(LOAD_FAIL);
				handler.sendMessage(msg);
			}
		}

		private void cancel() {
			// This runs inside loadImage, so like loadImage it must be called on the UI thread.
			progress.setVisibility(View.GONE);
			cancel = true;
		}

	}

	private static final int LOAD_SUCESS = 0;
	private static final int LOAD_FAIL = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every message. LOAD_FAIL falls to default and leaves
			// the placeholder.
			progress.setVisibility(View.GONE);
			switch (msg.what) {
			case LOAD_SUCESS:
				ImageBean bean = (ImageBean) msg.obj;
				addBitmapToMemoryCache(bean.url, bean.bmp);
				image_iv.setImageBitmap(bean.bmp);
				break;
			default:
				break;
			}
		}
	};

	class ImageBean {
		String url;
		Bitmap bmp;
	}

	private void init() {
		// Inflating with no parent drops the layout root's own layout params, so addView gives it
		// this layout's defaults. Every constructor calls this, and loadImage relies on progress
		// and image_iv being set.
		View v = LayoutInflater.from(context).inflate(
				R.layout.imageview_load, null);
		progress = (ProgressBar) v.findViewById(R.id.loading);
		image_iv = (ImageView) v.findViewById(R.id.image);
		addView(v);
	}
}
