/*
 * Loads a url into this ImageView in the background through BitmapLoad and shows a placeholder
 * resource meanwhile. All instances share one static LRU cache keyed by url. A hit is shown at
 * once; a miss starts an AsyncLoadImgTask whose result is posted to the Handler, which caches and
 * displays it on the thread that built the view. Each new loadImage call flags the previous task
 * so that its result is dropped.
 */
package com.md.yunread.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewLoader extends ImageView{
	private Context context;
	private static LruCache<String,Bitmap> mMemoryCache;
	private String imagesDirRoot = Environment.getExternalStorageDirectory().getPath()+"/"+"bolan/temp/img";
	static{
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        
        // Cache size is in bytes and sizeOf counts bytes, so a 256 MB heap gives a 32 MB cache.
        final int cacheSize = maxMemory / 8;
        
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return getBitmapSize(bitmap);
            }
        };
	}
	@SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap bitmap) {
        // getByteCount exists from API 12. Older platforms use row bytes times height; for
        // example, a 100x100 ARGB_8888 bitmap gives 400 * 100 = 40000 bytes.
        if (Integer.parseInt(Build.VERSION.SDK) > 12) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored for a url and never stores null.
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }
    /** 从LruCache中获取一张图片，如果不存在就返回null。 */
    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
	public ImageViewLoader(Context context) {
		super(context);
		this.context = context;
	}

	public ImageViewLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ImageViewLoader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	private AsyncLoadImgTask task;
	/**
	 *     加载图片
	 * @param url  路径
	 * @param resId  未获取到图片 显示的 默认资源id
	 */
	public void loadImage(String url,int resId){
		// The custom flag makes onPostExecute drop a result that finishes anyway, and cancel(true)
		// asks AsyncTask to stop and interrupt the work.
		if(task !=null)
		{
			task.cancel();
			task.cancel(true);
		}
		// An empty or null url only shows the placeholder; the old task was already cancelled
		// above.
		if(TextUtils.isEmpty(url))
		{
			setImageDrawable(context.getResources().getDrawable(resId));
		}else {
			if(getBitmapFromMemCache(url) != null){
				setImageBitmap(getBitmapFromMemCache(url));
			}else{
				setImageDrawable(context.getResources().getDrawable(resId));
				task = new AsyncLoadImgTask();
				task.execute(url);
			}
		}
		
	}
	class AsyncLoadImgTask extends AsyncTask<String, Integer, Object>
	{
		
		private String url;
		private boolean cancel = false;
		@Override
		protected Object doInBackground(String... params) {
			// Kept as the cache key for onPostExecute.
			url = params[0];
			BitmapLoad task = new BitmapLoad(context,params[0],imagesDirRoot);
        	return task.load();
		}

		@Override
		protected void onPostExecute(Object result) {
			
			// A null result sends nothing, so the placeholder stays.
			if(!cancel && result != null )
			{
				ImageBean bean = new ImageBean();
				bean.url = url;
				bean.bmp = (Bitmap)result;
				Message msg = handler.obtainMessage(0);
				msg.obj = bean;
				handler.sendMessage(msg);
			}
		}
		private void cancel(){
			cancel = true;
		}
		
	}
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			ImageBean bean = (ImageBean)msg.obj;
			// Runs on the thread that created the view, so touching the view here is allowed.
			addBitmapToMemoryCache(bean.url, bean.bmp);
			setImageBitmap(bean.bmp);
		}
	};
	
	class ImageBean
	{
		String url;
		Bitmap bmp;
	}
}
