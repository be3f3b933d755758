/*
 * Loads one image for a URL on a background thread, first from a local cache tracked by ImagesDao
 * and then over HTTP. run tries the cached file, downloads only when that yields nothing, and
 * reports the result through the optional listener, with null on failure. When external storage is
 * mounted, a download is written to a directory there and recorded in the DAO, so later runs hit
 * the cache. Without mounted storage the image is decoded straight from the network stream and is
 * not cached. The cache directory is a static field that every constructor overwrites, so it is
 * shared by all tasks and by makeImagePath.
 */
package com.dalroro.android.common.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @description 后台执行图片加载线程
 */
public class ImageLoadTask implements Runnable {

    protected Context context;
    protected String imageUrl;
    /**
     * Relative directory under the external storage root. It is static, so the value from the most
     * recently constructed task is used by every task and by the static makeImagePath.
     */
    private static String images_dir_root = "dalroro/temp/.images";
    /**
     * When false, a download is still saved and recorded, but no drawable is decoded, so the
     * listener receives null.
     */
    protected boolean needReturn;
    protected OnLoadTaskListener onLoadTaskListener;
    /**
     * Buffer size in bytes (8192), used for both the buffered network stream and the copy loop in
     * saveImage.
     */
    public static final int BUFSIZE = 1024 * 8;

    /**
     * Returns a drawable by default and has no listener until setOnLoadTaskListener is called.
     */
    public ImageLoadTask(Context context,
                         String imageUrl, String imageDir) {
        this.imageUrl = imageUrl;
        this.context = context;
        this.images_dir_root = imageDir;
        this.needReturn = true;
    }

    public ImageLoadTask(Context context,
                         String imageUrl, String imageDir, boolean needReturn,
                         OnLoadTaskListener onLoadTaskListener) {
        this.imageUrl = imageUrl;
        this.context = context;
        this.images_dir_root = imageDir;
        this.onLoadTaskListener = onLoadTaskListener;
        this.needReturn = needReturn;
    }


    @Override
    public void run() {
        Drawable d = null;
        ImagesDao imgDao = new ImagesDao(context);
        try {

            // A cache hit returns early, yet the finally block still runs and hands the cached
            // drawable to the listener.
            d = loadImageFromNative(imageUrl, imgDao);
            if (d != null) {
                return;
            }
            d = loadImageFromUrl(imageUrl, imgDao, needReturn);
        } catch (IOException e) {
            LogCat.e("ImageLoaderTask run", "loadImageFromUrl error", e);
        } catch (OutOfMemoryError error) {
            LogCat.e("ImageLoaderTask run", "OutOfMemoryError error", error);
            System.gc();
        } catch (Exception ex) {
            LogCat.e("ImageLoaderTask run", "Exception error", ex);
        } finally {
            // Runs on every path, so a set listener gets one onLoaded call per run, with null when
            // both sources failed or an error was caught; onBitmapLoaded is not called here.
            if (onLoadTaskListener != null) {
                onLoadTaskListener.onLoaded(d, imageUrl);
            }
        }
    }

    /**
     * Returns null when the DAO lookup fails, has no record, or the file cannot be decoded. A
     * failed decode also drops the cache entry so the next call downloads again.
     */
    public Drawable loadImageFromNative(String imageUrl, ImagesDao imgDao) {

        Drawable d = null;
        Result<ImagesBean> result = imgDao.getImage(imageUrl);
        if (result.isSuccess()) {
            ImagesBean imageBean = result.getRecord();
            if (imageBean != null) {
                String path = imageBean.getPath();
                LogCat.d("ImageLoadTask", "path=" + path);
                try {
                    // Decode errors are swallowed; d stays null and the cache entry is dropped
                    // below.
                    d = Drawable.createFromPath(path);
                } catch (Exception ex) {
                }
                if (d == null) {
                    imgDao.deleteCacheImage(imageUrl);
                }
                if (d != null) {
                    // The read time is refreshed only after a successful decode, and a failure to
                    // update it is ignored without affecting the returned drawable.
                    try {
                        String lastTime = DateFormatUtils.formatDate(System.currentTimeMillis());
                        imgDao.updateReadTime(imageBean.getId(), lastTime);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        return d;

    }


    public Drawable loadImageFromUrl(String imageUrl, ImagesDao imgDao, boolean needReturn)
            throws IOException {

        Drawable d = null;
        BufferedInputStream is = null;

        try {
            URL m = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) m.openConnection();

            // Connect and read each time out after 20000 ms; a timeout surfaces as an IOException
            // that is rethrown to run.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.connect();
            int reponseCode = conn.getResponseCode();

            // Any status other than 200 yields null without reading the body, e.g. 404 or 400 in
            // the next check and 500 in the final branch.
            if (reponseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                LogCat.v("ImageLoaderTask loadImageFromUrl", "图片加载失败!HttpURLConnection.HTTP_NOT_ACCEPTABLE url=" + imageUrl);

                return null;
            }

            if (reponseCode == HttpURLConnection.HTTP_NOT_FOUND ||
                    reponseCode == HttpURLConnection.HTTP_BAD_REQUEST) {

                LogCat.v("ImageLoaderTask loadImageFromUrl", "图片加载失败!HttpURLConnection.HTTP_NOT_FOUND url=" + imageUrl);

                return null;
            } else if (reponseCode != HttpURLConnection.HTTP_OK) {

                LogCat.v("ImageLoaderTask loadImageFromUrl", "图片加载失败! url=" + imageUrl);
                return null;
            }

            is = new BufferedInputStream(conn.getInputStream(), BUFSIZE);

            // With mounted storage the body is saved to disk first and then decoded back from the
            // saved file, because saveImage consumes the stream; the decode happens only if saving
            // and the DAO insert both succeeded.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                ImagesBean imageBean = new ImagesBean();

                imageBean.setUrl(imageUrl);

                boolean result = this.saveImage(imageUrl, is, imgDao, imageBean);

                if (result && needReturn) {
                    // saveImage stores the file path on imageBean, which is how the path becomes
                    // available here.
                    d = Drawable.createFromPath(imageBean.getPath());
                }
            } else {
                if (needReturn) {
                    // Without storage the stream is decoded in memory and nothing is cached; "src"
                    // is only the source name passed to the decoder.
                    d = Drawable.createFromStream(is, "src");
                }
            }

        } catch (IOException ex) {

            // Rethrown so run logs it; the finally block still closes the stream first.
            throw ex;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {

                }
            }
        }

        return d;
    }


    /**
     * 创建存放图片的目录
     *
     * @param url 图片的URL
     * @return 返回图片存放路径的全路径，如果URL为null或SD卡未挂载，则返回null
     */
    public static String makeImagePath(String url) {

        // A null URL or unmounted storage both give null, which makes saveImage skip writing and
        // return false.
        if (url == null) {
            return null;
        }

        String imageNamePath = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


            String imageName = FeaturesUtils.urlToFileName(url);


            // A name without a dot gets .jpg appended, e.g. if the name is abc it becomes abc.jpg,
            // giving root/dalroro/temp/.images/abc.jpg with the default directory.
            if (imageName.lastIndexOf(".") == -1) {
                imageName = FeaturesUtils.urlToFileName(url) + ".jpg";
            }

            String dirRootPath = Environment.getExternalStorageDirectory().getPath();

            String dirPath = dirRootPath + "/" + images_dir_root;

            File imageDir = new File(dirPath);

            // The directory is created on demand, including any missing parents.
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }

            imageNamePath = dirPath + "/" + imageName;
        }
        return imageNamePath;
    }

    /**
     * 根据图片URL在本地存放的路径
     *
     * @param imageUrl 图片URL
     * @param is       输入流
     * @param imgDao   图片缓存DAO
     * @return true 保存成功，否则失败
     */
    public boolean saveImage(String imageUrl, BufferedInputStream is, ImagesDao imgDao, ImagesBean imageBean) {

        boolean result = false;

        String imageNamePath = makeImagePath(imageUrl);
        if (imageNamePath != null) {

            FileOutputStream fos = null;

            try {

                File imageFile = new File(imageNamePath);

                // An existing file may be left from an earlier failed download, so it is removed
                // and written again from the stream; the DAO record is then added pointing at it.
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                // Checked again after delete: if the old file could not be removed, it is not
                // rewritten, but the path is still recorded below.
                if (!imageFile.exists()) {


                    fos = new FileOutputStream(imageFile);

                    byte[] buf = new byte[BUFSIZE];

                    int byteRead;

                    // Copies until read returns -1, writing only the byteRead bytes filled on each
                    // pass, e.g. a final read of 300 bytes writes 300, not 8192.
                    while ((byteRead = is.read(buf)) != -1) {
                        fos.write(buf, 0, byteRead);
                    }

                    fos.flush();
                }

                // The path is set on the caller's bean so loadImageFromUrl can decode from it;
                // result becomes true only when the DAO insert reports success.
                imageBean.setPath(imageNamePath);

                result = imgDao.addImage(imageBean);

            } catch (FileNotFoundException ex) {

                LogCat.e("ImageLoaderTask saveImage", "saveImage FileNotFoundException", ex);

            } catch (IOException ex) {

                LogCat.e("ImageLoaderTask saveImage", "saveImage IOException", ex);

            } catch (Exception ex) {

                LogCat.e("ImageLoaderTask saveImage", "saveImage Exception", ex);

            } finally {
                // The output stream is closed on every path, and a close error is ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                    }
                }
            }

        }

        return result;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public OnLoadTaskListener getOnLoadTaskListener() {
        return onLoadTaskListener;
    }

    public void setOnLoadTaskListener(OnLoadTaskListener onLoadTaskListener) {
        this.onLoadTaskListener = onLoadTaskListener;
    }
}
