/*
 * Loads images for Android callers in the background through one lazily created shared instance.
 * Each request becomes a load task on the bounded loadQue; a dispatcher thread moves tasks into a
 * thread pool, and the task listener records the outcome in a LoadResult that loadingImages shares
 * per url. A second thread takes callback entries from imageCallQue and, once a LoadResult's state
 * is 1 (loaded) or -1 (failed), posts the drawable or bitmap to that caller's Handler; otherwise
 * it queues the entry again and waits up to 100 ms on loadingImages. Loaded drawables may be kept
 * in a small soft-reference cache, and local files can be read directly through ImagesDao or a
 * configured path prefix. getInstance must run before any other member, and shutdown sets the flag
 * the two loops check and drops the instance.
 */
package com.dalroro.android.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步图片加载器
 */
public class AsyncImageLoader {

    /**
     * The one instance, built in getInstance under lock and set back to null by shutdown, so a
     * later getInstance builds a new one.
     */
    private static AsyncImageLoader asyncImageLoader;

    /**
     * Overwritten by every getInstance call, so it holds the last context passed; the
     * constructor's cleanup thread reads it.
     */
    private static Context context;

    /**
     * When imageCache holds this many entries or more, onLoaded removes a batch before adding a
     * new drawable.
     */
    private static final int maxCacheSize = 10;
    /**
     * The eviction loop breaks only after ++i passes this value, so one pass removes up to 6 keys:
     * i reaches 6 on the sixth key and 6 > 5 ends the loop.
     */
    private static final int oneceClearSize = 5;

    private static int corePoolSize = 3;// 维持线程池中的线程数

    private static int maximumPoolSize = 10;// 线程池中允许的最大线程数

    private static long keepAliveTime = 60;// 线程池中的线程的存活时间

    /**
     * Capacity of both loadQue and imageCallQue; the thread pool's own queue is a separate one of
     * 20.
     */
    private static int maxquecount = 100;// 队列最多能容纳的任务数

    /**
     * Monitor for the second null check in getInstance.
     */
    private static Object lock = new Object();

    /**
     * Prefix that loadLocalImage requires on its file argument and strips off; set by
     * setImagesDir.
     */
    private String filename_head = "";

    /**
     * Directory under the external storage root that loadLocalImage places before the stripped
     * name.
     */
    private String confdata_path = "";

    /**
     * External storage path, looked up on the first loadLocalImage call that needs it and reused
     * after that.
     */
    private String root = null;

    /**
     * Directory handed to every load task created after it is set.
     */
    private String imagesDirRoot = "dalroro/temp/.images";

    /**
     * Read by both worker loops and by putImage and putImages; nothing in this class sets it back
     * to false.
     */
    private boolean shutdown = false;

    /**
     * With 3 core threads, at most 10 threads and a 20-slot queue, CallerRunsPolicy makes the
     * dispatcher thread run a task itself when all are busy, so it stops draining loadQue until
     * that task ends.
     */
    private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(20), new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * Keyed by url; a SoftReference whose get() returns null means the GC freed the drawable and
     * the callers treat it as a miss.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    /**
     * A url is in this map while its task is queued or running, and both listener callbacks remove
     * it. The map is also the monitor the callback thread waits on and the listeners notify.
     */
    private HashMap<String, LoadResult> loadingImages = new HashMap<String, LoadResult>();

    // 加载客户端图片任务的队列
    private LinkedBlockingQueue<ImageLoadTask> loadQue = new LinkedBlockingQueue<ImageLoadTask>(maxquecount);

    // 返回客户端图片的任务队列
    private LinkedBlockingQueue<ImageCallbackBean> imageCallQue = new LinkedBlockingQueue<ImageCallbackBean>(
            maxquecount);

    /**
     * Starts the dispatcher and callback threads, then a one-off thread that asks ImagesDao to
     * clear overdue records 2 s later, using the static context set by getInstance.
     */
    private AsyncImageLoader() {

        getExecuteThread().start();
        getCallbackThread().start();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // An interrupt only shortens the delay; the cleanup still runs.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }

                ImagesDao dao = new ImagesDao(context);
                dao.clearBeOverdueCache();
            }
        }).start();
    }

    public static AsyncImageLoader getInstance(Context ctx) {
        // Assigned before the null check, so the constructor's cleanup thread sees this context on
        // first creation too.
        context = ctx;
        if (asyncImageLoader == null) {
            synchronized (lock) {
                // Checked again inside the lock, so two threads that both passed the first check
                // build only one instance.
                if (asyncImageLoader == null) {
                    asyncImageLoader = new AsyncImageLoader();
                }
            }
        }
        return asyncImageLoader;
    }

    /**
     * 设置图片缓存根目录
     *
     * @param imagesDirRoot 缓存位置
     */
    public void setImagesDir(String imagesDirRoot, String filename_head, String confdata_path) {
        // Tasks already queued keep the old directory; loadLocalImage reads the prefix and path
        // anew on each call.
        this.imagesDirRoot = imagesDirRoot;
        this.filename_head = filename_head;
        this.confdata_path = confdata_path;
    }

    /**
     * 设置线程池数量
     *
     * @param maximumPoolSize 线程池数量
     */
    public void setMaximumPoolSize(int maximumPoolSize) {
        if (this.threadPool != null) {
            // ThreadPoolExecutor throws IllegalArgumentException if the value is below the core
            // size of 3 or not positive.
            this.threadPool.setMaximumPoolSize(maximumPoolSize);
        }
    }

    public void removeCacheImage(String url) {
        // Affects only the in-memory drawable; disk files and DAO records stay.
        imageCache.remove(url);
    }

    public void clearCacheImage() {
        // Empties only the in-memory cache; loads in flight still add their drawables when they
        // finish.
        imageCache.clear();
    }

    private Thread getExecuteThread() {
        // Returned unstarted; the constructor starts it.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                while (!shutdown) {
                    try {
                        // take() blocks until a task arrives, so a shutdown flag set meanwhile is
                        // seen only after the next task or an interrupt.
                        ImageLoadTask task = loadQue.take();
                        LogCat.i("ExecuteThread run", "任务添加到线程池中执行！url=" + task.getImageUrl() + " 剩余队列数："
                                + loadQue.size());
                        // After threadPool.shutdown(), CallerRunsPolicy drops rejected tasks
                        // instead of running them.
                        threadPool.execute(task);
                    } catch (InterruptedException ex) {
                        // An interrupt is logged and the loop goes on while the flag is false.
                        LogCat.e(AsyncImageLoader.class.getSimpleName(), "ExecuteThread", ex);
                    }
                }
            }
        });
        return t;
    }

    private Thread getCallbackThread() {
        // Returned unstarted; each pass handles one callback entry, then pauses.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                while (!shutdown) {

                    try {
                        ImageCallbackBean imageCall = imageCallQue.take();

                        LoadResult loadResult = imageCall.loadResult;

                        Message msg = Message.obtain();
                        Handler handler = imageCall.handler;
                        // The state is read under the same lock the listeners use when they set
                        // it, so a result is never seen half written.
                        synchronized (loadingImages) {
                            String url = loadResult.url;
                            int state = loadResult.state;

                            // type 1: drawable, state -1: failed, state 1: loaded
                            if (loadResult.type == 1) {
                                // Drawable cases: a live cached drawable is sent at once whatever
                                // the state; a cleared reference with state 1 or -1 sends
                                // loadResult.drawable, which is null on failure; a cleared
                                // reference still loading drops the stale cache entry and queues
                                // the entry again.
                                SoftReference<Drawable> softRef = imageCache.get(url);
                                if (softRef != null) {
                                    Drawable drawable = softRef.get();
                                    if (drawable != null) {
                                        if (handler != null) {
                                            msg.obj = drawable;
                                            msg.getData().putString("imageUrl", url);
                                            handler.sendMessage(msg);
                                        }
                                    } else if (state == -1 || state == 1) {
                                        if (handler != null) {
                                            msg.obj = loadResult.drawable;
                                            msg.getData().putString("imageUrl", url);
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        synchronized (imageCache) {
                                            imageCache.remove(url);
                                        }
                                        // offer returns false on a full queue, and then this entry
                                        // is not put back.
                                        imageCallQue.offer(imageCall);
                                    }
                                } else if (state == -1 || state == 1) {
                                    // No cache entry and the load is done: the drawable itself, or
                                    // null for a failure, goes to the handler.
                                    if (handler != null) {
                                        msg.obj = loadResult.drawable;
                                        msg.getData().putString("imageUrl", url);
                                        handler.sendMessage(msg);
                                    }
                                } else {

                                    // Still loading with no cache entry, so the entry goes to the
                                    // tail of the queue and is checked again on a later pass.
                                    imageCallQue.offer(imageCall);

                                }
                            } else {// bitmap
                                // Type 2 comes from the bitmap loaders; bitmaps never go through
                                // imageCache, so only the state decides.
                                if (state == -1 || state == 1) {
                                    Bitmap bitmap = loadResult.bitmap;
                                    if (handler != null) {
                                        msg.obj = loadResult.bitmap;
                                        msg.getData().putString("imageUrl", url);
                                        handler.sendMessage(msg);
                                    } else if (bitmap != null) {
                                        // No handler will take this bitmap here, but other callers
                                        // may share the same result, so its memory is left for GC.
                                    }
                                } else {

                                    // Not done yet; this entry is checked again after the other
                                    // queued entries.
                                    imageCallQue.offer(imageCall);

                                }
                            }
                            // The wait releases loadingImages so listeners can store results, and
                            // it paces the loop. With 5 entries still loading and no notifyAll,
                            // each one is checked about every 500 ms.
                            loadingImages.wait(100);
                        }
                    } catch (InterruptedException ex) {
                        LogCat.e(AsyncImageLoader.class.getSimpleName(), "CallbackThread", ex);
                    }
                }
            }
        });
        return t;
    }

    /**
     * 添加一条图片缓存加载任务到线程池中执行
     *
     * @param url 图片url
     */
    public boolean putImage(Context context, String url) {
        // Prefetch only: the task runs with needCache false, so the drawable is never put in
        // imageCache.
        boolean result = false;
        // A null or empty url is logged and refused, and false is returned.
        if (url == null || url.equals("")) {
            LogCat.i("AsyncImageLoader addLoaderTask", "不接收空对象! url=" + url);
        } else {
            if (shutdown) {
                LogCat.i("AsyncImageLoader addLoaderTask", "execute has been shut down! url=" + url);
            } else {
                result = addLoadTask(context, url);
            }
        }
        return result;
    }

    /**
     * 添加一组图片缓存加载任务到线程池中执行
     *
     * @param urls 图片url地址数组
     */
    public boolean putImages(Context context, List<String> urls) {
        // The result is true once the list is walked, even if some urls failed to queue.
        boolean result = false;
        if (urls == null || urls.size() < 1) {
            LogCat.i("AsyncImageLoader addLoaderTask", "不接收空数据对象! urls=" + urls);
        } else {
            if (shutdown) {
                LogCat.i("AsyncImageLoader addLoaderTask", "execute has been shut down! urls=" + urls);
            } else {
                // The whole batch runs under loadingImages; addLoadTask locks the same monitor
                // again, which Java allows for the thread that already holds it.
                synchronized (loadingImages) {
                    int len = urls.size();
                    String url;
                    for (int i = 0; i < len; i++) {
                        url = urls.get(i);
                        addLoadTask(context, url);
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean addLoadTask(Context context, String url) {
        // Three checks return true without queueing anything: the url is already in flight, a live
        // drawable is in memory, or the DAO has a record whose file still exists.
        LoadResult loadResult = loadingImages.get(url);
        if (loadResult != null) {
            return true;
        }
        SoftReference<Drawable> softRef = imageCache.get(url);
        if (softRef != null) {
            Drawable dr = softRef.get();
            if (dr != null) {
                return true;
            }
        }
        // 先在本地数据库中找
        ImagesDao dao = new ImagesDao(context);
        // Looks the url up among the images already saved to disk.
        Result<ImagesBean> result = dao.getImage(url);
        if (result.isSuccess()) {
            ImagesBean image = result.getRecord();
            if (image != null) {
                String path = image.getPath();
                File file = new File(path);
                if (file.exists()) {
                    return true;
                }
            }
        }

        // Type 1 makes the callback thread read the drawable field.
        loadResult = new LoadResult(url, 1);
        synchronized (loadingImages) {
            loadingImages.put(url, loadResult);
        }

        // needCache false matches putImage: the result lands on disk but not in memory.
        ImageLoadTask task = new ImageLoadTask(context, url, imagesDirRoot, false, getLoadTaskListener(false));
        boolean result2 = loadQue.offer(task);
        if (!result2) {

            // On a full queue the oldest waiting task is dropped to make room. That task's url
            // is taken out of loadingImages and marked failed, so its callers are answered and a
            // later call can queue it again.
            ImageLoadTask dropped = loadQue.poll();
            LogCat.w("addLoaderTask", "队列已满,丢弃旧任务！" + dropped);
            if (dropped != null) {
                synchronized (loadingImages) {
                    LoadResult droppedResult = loadingImages.remove(dropped.getImageUrl());
                    if (droppedResult != null) {
                        droppedResult.state = -1;
                    }
                }
            }
            // Returns the outcome of this second offer.
            result2 = loadQue.offer(task);
        }
        return result2;
    }

    public OnLoadTaskListener getLoadTaskListener(final boolean needCache) {
        // Both callbacks remove the url from loadingImages, set state 1 or -1 under its lock and
        // call notifyAll to wake the callback thread; callback entries still hold the LoadResult,
        // so removing it from the map loses nothing.
        OnLoadTaskListener listener = new OnLoadTaskListener() {
            @Override
            public void onLoaded(Drawable drawable, String url) {
                synchronized (loadingImages) {
                    LoadResult load = loadingImages.remove(url);
                    load.drawable = drawable;
                    if (drawable == null) {
                        // A null drawable marks a failure; the callback thread then sends null to
                        // the handler.
                        load.state = -1;
                    } else {
                        load.state = 1;
                        // Once size reaches 10, the first keys in HashMap iteration order are
                        // removed, which is neither age nor use order. From 10 entries 6 go,
                        // leaving 4, and the put below makes 5.
                        if (imageCache.size() >= maxCacheSize) {
                            synchronized (imageCache) {
                                int i = 0;

                                // Keys are copied first because removing from imageCache while
                                // looping over its keySet would throw
                                // ConcurrentModificationException.
                                List<String> deleteKeys = new ArrayList<String>();
                                for (String key : imageCache.keySet()) {
                                    deleteKeys.add(key);
                                    if (++i > oneceClearSize) {
                                        break;
                                    }
                                }
                                for (String key : deleteKeys) {
                                    imageCache.remove(key);
                                }
                            }
                        }
                        // Eviction above runs even when needCache is false; only the put depends
                        // on it.
                        if (needCache) {
                            synchronized (imageCache) {
                                imageCache.put(url, new SoftReference<Drawable>(drawable));
                            }
                        }
                    }
                    // Wakes the callback thread from its 100 ms wait so the result goes out
                    // without delay.
                    loadingImages.notifyAll();
                }
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, String url) {
                synchronized (loadingImages) {
                    LoadResult load = loadingImages.remove(url);
                    load.bitmap = bitmap;
                    if (bitmap == null) {
                        load.state = -1;
                    } else {
                        load.state = 1;
                    }
                    loadingImages.notifyAll();
                }
            }
        };
        return listener;
    }

    /**
     * 同步并发 加载一张图片
     */
    public synchronized Drawable loadDrawable(Context context, final String imageUrl,
                                              final OnSetImageCallback<Drawable> imageCallback) {
        // Declared synchronized, so the load methods on this instance run one at a time. Returns a
        // live cached drawable at once; otherwise it returns null and the drawable comes later
        // through imageCallback.
        Drawable result = null;
        if (TextUtils.isEmpty(imageUrl)) {
            return result;
        }
        SoftReference<Drawable> softReference;
        synchronized (imageCache) {
            softReference = imageCache.get(imageUrl);
        }
        if (softReference != null) {
            result = softReference.get();
            if (result != null) {
                return result;
            }
        }


        Handler handler = null;
        if (imageCallback != null) {
            // new Handler() ties to the calling thread's Looper and throws if that thread has
            // none, so this must run on a Looper thread such as the main thread.
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // A null or non-Drawable obj reaches the callback as null, which is how
                    // failures show up.
                    Drawable drawable = message.obj == null || !(message.obj instanceof Drawable) ? null
                            : (Drawable) message.obj;
                    String url = message.getData().getString("imageUrl");
                    imageCallback.imageLoaded(drawable, url);
                }
            };
        }
        // Used only on failure paths; its obj stays null, so the callback gets null for this url.
        Message msg = Message.obtain();
        msg.getData().putString("imageUrl", imageUrl);

        LoadResult loadResult;
        synchronized (loadingImages) {
            // An entry left by putImage or an earlier call is shared, so each url has at most one
            // task in flight.
            loadResult = loadingImages.get(imageUrl);
            if (loadResult == null) {
                loadResult = new LoadResult(imageUrl, 1);
                loadingImages.put(imageUrl, loadResult);

                // needCache true, so a successful drawable enters imageCache for later calls.
                ImageLoadTask task = new ImageLoadTask(context, imageUrl, imagesDirRoot, true, getLoadTaskListener(true));
                boolean result2 = loadQue.offer(task);
                if (!result2) {// 如果没有添加到队列中，尝试重新添加
                    result2 = loadQue.offer(task);
                }
                // When both offers fail, the handler gets a message with a null obj so the caller
                // learns of the failure. The LoadResult is taken out of loadingImages, so a later
                // call starts a new load.
                if (!result2) {
                    loadingImages.remove(imageUrl);
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                    return null;
                }
            }
        }
        // Each caller gets its own entry with its own handler, even when several share one
        // LoadResult.
        ImageCallbackBean callbackBean = new ImageCallbackBean(loadResult, handler);

        boolean result2 = imageCallQue.offer(callbackBean);
        if (!result2) {// 如果没有添加到队列中，尝试重新添加
            result2 = imageCallQue.offer(callbackBean);
        }
        // Both offers to the callback queue failed; the caller gets the null-drawable message at
        // once.
        if (!result2) {
            if (handler != null) {
                handler.sendMessage(msg);
            }
            return null;
        }
        // A live cached drawable would have returned already, so this is null and the real image
        // comes through the handler.
        return result;
    }

    /**
     * 加载一张图片
     */
    public synchronized Bitmap loadBitmap(Context context, final String imageUrl, int inBitmapSize,
                                          final OnSetImageCallback<Bitmap> imageCallback) {
        // Same flow as loadDrawable but for bitmaps, scaled by inBitmapSize inside BitmapLoadTask;
        // it always returns null.
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        Handler handler = null;
        if (imageCallback != null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    Bitmap bitmap = message.obj == null || !(message.obj instanceof Bitmap) ? null
                            : (Bitmap) message.obj;
                    String url = message.getData().getString("imageUrl");
                    imageCallback.imageLoaded(bitmap, url);
                }
            };
        }
        Message msg = Message.obtain();
        msg.getData().putString("imageUrl", imageUrl);

        LoadResult loadResult = loadingImages.get(imageUrl);
        if (loadResult == null) {
            // Type 2 makes the callback thread read loadResult.bitmap.
            loadResult = new LoadResult(imageUrl, 2);
            loadingImages.put(imageUrl, loadResult);

            // Bitmaps never enter imageCache; the listener's needCache is false.
            BitmapLoadTask task = new BitmapLoadTask(context, imageUrl, imagesDirRoot, true, inBitmapSize,
                    getLoadTaskListener(false));
            boolean result2 = loadQue.offer(task);
            if (!result2) {// 如果没有添加到队列中，尝试重新添加
                result2 = loadQue.offer(task);
            }
            if (!result2) {
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                return null;
            }
        }
        ImageCallbackBean callbackBean = new ImageCallbackBean(loadResult, handler);

        boolean result2 = imageCallQue.offer(callbackBean);
        if (!result2) {// 如果没有添加到队列中，尝试重新添加
            // On a full callback queue the oldest entry is dropped and logged, and that entry's
            // caller gets no message.
            LogCat.v("add ImageCallback Task", "队列已满,丢弃旧任务！" + imageCallQue.poll());
            result2 = imageCallQue.offer(callbackBean);
        }
        if (!result2 && handler != null) {
            handler.sendMessage(msg);
        }
        // The bitmap comes only through the handler.
        return null;
    }

    /**
     * 加载一张图片 先从本地 后加入加载队列
     */
    public synchronized Bitmap loadBitmapSyncLocal(Context context, final String imageUrl, int inBitmapSize,
                                                   final OnSetImageCallback<Bitmap> imageCallback) {
        // Tries the disk copy on the calling thread first and returns that bitmap directly; if
        // there is none, it queues a load as loadBitmap does.
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        ImagesDao dao = new ImagesDao(context);
        Result<ImagesBean> result = dao.getImage(imageUrl);
        if (result.isSuccess()) {
            ImagesBean image = result.getRecord();
            if (image != null) {
                String path = image.getPath();
                File file = new File(path);
                // The file length is used only when inBitmapSize is 0 or less, to pick a sample
                // size via calculateSize.
                long flen = file.length();
                FileInputStream fis = null;
                Bitmap bitmap = null;
                try {
                    fis = new FileInputStream(file);
                    if (inBitmapSize <= 0) {
                        inBitmapSize = BitmapLoadTask.calculateSize(flen);
                    }
                    bitmap = BitmapLoadTask.readBitMap(fis, inBitmapSize);
                } catch (Exception e) {
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // A decoded bitmap updates the record's read time; if that update throws, it is
                // logged and the bitmap is still returned.
                if (bitmap != null) {
                    try {
                        dao.updateReadTime(image.getId(), DateFormatUtils.formatDate(System.currentTimeMillis()));
                    } catch (Exception e) {
                        LogCat.e("loadBitmapSyncLocal", "updateReadTime Exception error", e);
                    }
                    return bitmap;
                }
            }
        }
        Handler handler = null;
        if (imageCallback != null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    Bitmap bitmap = message.obj == null || !(message.obj instanceof Bitmap) ? null
                            : (Bitmap) message.obj;
                    String url = message.getData().getString("imageUrl");
                    imageCallback.imageLoaded(bitmap, url);
                }
            };
        }
        Message msg = Message.obtain();
        msg.getData().putString("imageUrl", imageUrl);

        LoadResult loadResult = loadingImages.get(imageUrl);
        if (loadResult == null) {
            loadResult = new LoadResult(imageUrl, 2);
            loadingImages.put(imageUrl, loadResult);

            BitmapLoadTask task = new BitmapLoadTask(context, imageUrl, imagesDirRoot, true, inBitmapSize,
                    getLoadTaskListener(false));
            // hasFindCache is set here because this method has just done its own DAO lookup.
            task.hasFindCache = true;
            boolean result2 = loadQue.offer(task);
            if (!result2) {// 如果没有添加到队列中，尝试重新添加
                result2 = loadQue.offer(task);
            }
            if (!result2) {
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                return null;
            }
        }
        ImageCallbackBean callbackBean = new ImageCallbackBean(loadResult, handler);

        // If the queue is still full after dropping its oldest entry, the handler gets a null
        // bitmap at once.
        boolean result2 = imageCallQue.offer(callbackBean);
        if (!result2) {// 如果没有添加到队列中，尝试重新添加
            LogCat.v("add ImageCallback Task", "队列已满,丢弃旧任务！" + imageCallQue.poll());
            result2 = imageCallQue.offer(callbackBean);
        }
        if (!result2) {
            if (handler != null) {
                handler.sendMessage(msg);
            }
            return null;
        }
        // Both paths return null; the bitmap comes through the handler.
        return null;
    }

    /**
     * 从本地加载
     *
     * @param clazz          指定加载的图片类型 为bitmap或drawable 其它类型则直接返回null
     * @param file           文件路径
     * @param inBitmapSize   如果小于等于0 则按文件大小计算缩放比例  因为图片过大手机可能爆掉
     * @return 如果加载失败则返回null
     */
    @SuppressWarnings("unchecked")
    public <T> T loadLocalImage(Class<T> clazz, String file, int inBitmapSize) {
        // Only names starting with filename_head are read. With filename_head "img:" and
        // confdata_path "conf", "img:/a.png" becomes root + "/conf/a.png".
        T result = null;
        if (file.startsWith(filename_head)) {
            if (root == null) {
                root = Environment.getExternalStorageDirectory().getPath();
            }
            String filename = file.substring(filename_head.length());
            filename = root + "/" + confdata_path + filename;
            File f = new File(filename);
            // A missing file, or any class other than Drawable or Bitmap, leaves result null.
            if (f.exists()) {
                LogCat.v("--------loadLocalImage", filename);
                if (Drawable.class.isAssignableFrom(clazz)) {
                    Drawable drawable = null;
                    try {
                        // createFromPath returns null when the file can't be decoded, so result
                        // can be null with no exception.
                        drawable = Drawable.createFromPath(filename);
                    } catch (Exception e) {
                        LogCat.v("AsyncImageLoader", "load Drawable error,filename" + filename, e);
                    }
                    result = (T) drawable;
                } else if (Bitmap.class.isAssignableFrom(clazz)) {
                    long flen = f.length();

                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(f);
                        Bitmap bitmap;
                        // Changes only this call's copy of the parameter.
                        if (inBitmapSize <= 0) {
                            inBitmapSize = BitmapLoadTask.calculateSize(flen);
                        }
                        bitmap = BitmapLoadTask.readBitMap(fis, inBitmapSize);
                        result = (T) bitmap;
                    } catch (Exception e) {
                        LogCat.v("AsyncImageLoader loadLocalImage", "Load Bitmap error,filename=" + filename, e);
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 加载远程图片完成事件
     */
    public interface OnSetImageCallback<T> {
        /**
         * @param t  完成加载的Bitmap对象或Drawable对象
         * @param imageUrl 图片Url地址
         */
        public void imageLoaded(T t, String imageUrl);
    }

    public void shutdown() {
        // Also stops putImage and putImages from queueing new work.
        this.shutdown = true;
        // Tasks already in the pool still run; tasks handed over later are dropped by
        // CallerRunsPolicy.
        threadPool.shutdown();
        // The next getInstance builds a new instance with new threads; this one's threads keep
        // their own references.
        asyncImageLoader = null;
    }

}
