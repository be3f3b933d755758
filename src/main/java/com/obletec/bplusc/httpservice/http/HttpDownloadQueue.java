/*
 * Downloads books, chapters and an update package over HTTP, one ranged request at a time, on a
 * single background HandlerThread. Callers hand requests to downloadHttpContent, which filters
 * duplicates, records the URL in a shared list, reports the request to the service handler and
 * posts a message whose what value is the URL's hash. The thread's callback loads that request
 * into the mCurrent* fields, checks the network, then calls sendDownloadRequest to get a DRM key
 * if needed and send a GET with a Range header. saveDownloadContent then appends the body to the
 * local file, and while bytes remain it re-posts the same request at the front of the queue, so a
 * file arrives in chunks. Pause, pause-all and delete are signalled through static volatile flags
 * that the read loop polls, plus special message codes that clear the current-request fields after
 * the running message ends.
 */
package com.obletec.bplusc.httpservice.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.drm.DRMService;
import com.obletec.bplusc.httpservice.http.connect.CM_HttpConnectFactory;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.meb.observer.DrmObserver;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A process-wide singleton, reached through Instance(), that also registers itself with the DRM
 * service as an observer when it asks for content keys.
 */
public class HttpDownloadQueue implements DrmObserver {

    private static final String TAG = "HttpDownloadQueue";

    /**
     * Progress threshold in bytes (102400): the service gets a progress report once the bytes
     * counted since the last report pass this value.
     */
    private static final int DOWNLOAD_PERTIME = 100 * 1024;

    /**
     * Span of one ranged request in bytes (819200); the header asks for bytes=N-(N+819200), which
     * under HTTP's inclusive ranges covers 819201 bytes.
     */
    private static final int MAX_DOWNLOAD_SIZE = 800 * 1024;

    /**
     * Size of the read buffer (8192 bytes); each read of at most this size triggers the
     * pause/delete checks and a status update.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 8 * 1024;

    /**
     * Bytes (1048576) that must stay free on storage: a download is refused when the bytes still
     * to fetch exceed free space minus this margin.
     */
    private static final int DOWNLOAD_KEEP_FREE_SIZE = 1024 * 1024;

    /**
     * Connect and socket timeouts are both 30000 ms and are set again before every request.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;

    private static final int SOCKET_TIMEOUT = 30 * 1000;

    /**
     * The request, data and URL being worked on. The download thread fills them from each message
     * and sets them back to null when the message is done, while downloadHttpContent reads them on
     * the caller's thread to spot duplicates.
     */
    downloadContent mCurrentDownloadReq;

    DownloadData mCurrentDownloadData;

    String mCurrentDownloadURL;

    /**
     * Resume offset for fascicle downloads: sendDownloadRequest sets it to the length of the
     * existing local file, doSaveDownloadContent starts counting from it, and
     * downloadCompleteNextOperation resets it to 0.
     */
    private long mFascicleDownloadCount;

    /**
     * Bound to the looper of the download thread, so download messages and the control codes run
     * one after another in queue order.
     */
    private Handler mHandler;

    /**
     * Service-side handler that receives every status report as a Bundle under the key "download";
     * it is replaced on each downloadHttpContent call, so that call must come before any report.
     */
    Handler mServiceHandler;

    private Looper mLooper;

    private HandlerThread mHandlerThread;

    private static HttpDownloadQueue mSelf;

    private ICM_HttpConnectOperation mIConnectOperation;

    /**
     * URLs that are queued or running, wrapped in a synchronized list; its size decides the
     * noTaskInDownloadQueue flag and the pause-all count.
     */
    private List mDownloadList;

    /**
     * Flags written on the caller's thread and read by the download thread in the middle of a
     * transfer; volatile makes the read loop see a change on its next buffer. _synch_deleteBook is
     * one-shot because isDeleted clears it when read.
     */
    static volatile boolean _synch_pause;
    static volatile Context mContext;
    public static volatile boolean _synch_pauseAll;
    static volatile boolean _synch_deleteBook;
    /**
     * Number of URLs in the list when pause-all was requested; the 999999 handler sets it back to
     * 0.
     */
    static volatile int _synch_pauseAll_num;

    /**
     * Message type of the current request; it picks the file location and the resume-offset
     * source, and doSaveDownloadContent switches it to DOWNLOAD_DELETE when a delete interrupts
     * the read loop.
     */
    RequestInfoUtil.REQUEST_MSG_TYPE mCurrentMsg_TYPE;

    /**
     * Creates the instance on the first call, which also starts the download thread, and returns
     * that same instance on later calls.
     */
    public static HttpDownloadQueue Instance() {
            if (mSelf == null) {
                mSelf = new HttpDownloadQueue();
            }
            NLog.i("sunyu_2", "HttpDownloadQueue Instance Method");
            return mSelf;
    }

    /**
     * Builds the connection object through the factory, starts the download thread, and creates
     * the synchronized URL list.
     */
    private HttpDownloadQueue() {
            mIConnectOperation = CM_HttpConnectFactory
                    .createNetworkConnectOperation(0, HttpUtils.getContext());
            bindHandler();
            mDownloadList = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Rounds half up to two decimals through BigDecimal, e.g. 3.14159 becomes 3.14. An infinite
     * speed, such as 8192 bytes read in 0 ms, returns 0.0 instead.
     */
    private double roundToTwoDecimals(double v) {
        if (v == Double.NaN || Double.isInfinite(v)) {
            return 0.0D;
        } else {
            return new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    /**
     * HandlerThread.getLooper() waits until the new thread has prepared its looper, so mHandler
     * can be used as soon as this returns.
     */
    private void bindHandler() {
            mHandlerThread = new HandlerThread("DOWNLOAD_THREAD");
            mHandlerThread.start();
            mLooper = mHandlerThread.getLooper();
            mHandler = new Handler(mLooper, callback);
    }

    /**
     * Wraps the request in a Bundle under "download" and sends it to mServiceHandler; the fascicle
     * progress path passes a clone here rather than the live request.
     */
    final void callbackToService(NativeRequest req) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putSerializable("download", req);
            msg.setData(data);
            mServiceHandler.sendMessage(msg);
    }

    /**
     * Writes one ranged response to disk. It reads the total size from Content-Range, picks the
     * resume offset and target file by message type, and returns early if the file is already
     * complete. It then copies buffers while polling the pause and delete flags, and finally
     * either re-posts the request for the next range or marks the download finished. A false
     * return means the download stopped (failure, pause or delete).
     */
    private boolean doSaveDownloadContent() throws IOException {
        // The total is the text after the slash, e.g. "bytes 0-819200/2500000" gives fileTotal
        // 2500000; without this header the download is marked failed.
        String content_Length = mIConnectOperation.getResponseHeader("Content-Range");
        if (content_Length != null && !"".equals(content_Length)) {
            fileTotal = Long.parseLong(content_Length
                    .substring(content_Length.indexOf("/") + 1));
            NLog.i("qinyy", "content_range: " + content_Length);
        } else {
            updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL);
            return false;
        }
        // Resume offset: update downloads read it from the properties file, fascicles use
        // mFascicleDownloadCount, and other content uses downloadSize, which sendDownloadRequest
        // set to the current file length.
        long downloadedCount = 0;
        if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
            String downloadSize = getValueOfPropertiesByKey(UPDATE_PROPERTIES_KEY.UPDATE_FILE_DOWNLOAD_SIZE.toString());
            if (downloadSize != null) {
                downloadedCount = Long.parseLong(downloadSize);
            }
        } else {
            if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE) {
                downloadedCount = mFascicleDownloadCount;
            } else {
                downloadedCount = mCurrentDownloadData.downloadSize;
            }
            NLog.i("sunyu_5", "downloadedcount is " + downloadedCount);
        }

        InputStream result = mIConnectOperation.getResponseEntityStream();
        FileOutputStream fos = null;
        BufferedInputStream bis = new BufferedInputStream(result);
        // For book content the extension comes from this header, taken from its last dot, e.g.
        // "attachment; filename=book.epub" gives ".epub", which is appended to the URL hash to
        // form the file name.
        String contentDisposition = mIConnectOperation.getResponseHeader("Content-disposition");
        File file = null;
        String DownloadFileNameTemp = null;
        // Update packages are stored as <URL hash>.apk under Reader/Books on external storage; the
        // folder is created on demand.
        if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
            String name = HttpUtils.getHashCodeStr(mCurrentDownloadURL);
            DownloadFileNameTemp = name + ".apk";
            String path = PhysicalStorage.getExternalSdcardPath();
            File updateFolder = new File(path + "/" + "Reader/Books/");
            if (!updateFolder.exists()) {
                updateFolder.mkdirs();
            }
            path += "/" + "Reader/Books/" + DownloadFileNameTemp;
            file = new File(path);
            // The pause check runs before any byte is written. Only pause-all sends a report from
            // here, and clearing _synch_pause lets the next queued job run normally.
            if (isPaused()) {
                mCurrentDownloadData.status = 1;
                mCurrentDownloadData.hasOccuredPaused = true;
                mCurrentDownloadData.localPath = path;
                if (_synch_pauseAll) {
                    mCurrentDownloadData.needNotice = false;
                }
                mCurrentDownloadReq.setmDownloadData(mCurrentDownloadData);
                if (_synch_pauseAll) {
                    callbackToService(mCurrentDownloadReq);
                }
                NLog.v("qinyy1", "reset _synch_pause");
                _synch_pause = false;
                return false;
            }

            // If the offset already equals the total, nothing is read: the streams are closed and
            // the download is reported finished.
            if (downloadedCount == fileTotal) {
                if (mCurrentDownloadData.localPath == null) {
                    mCurrentDownloadData.localPath = path;
                }
                result.close();
                bis.close();
                updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH);
                callbackToService(mCurrentDownloadReq);
                return true;
            }
            NLog.v("qinyy", "apk file size is" + file.length());
        } else {
            // Book and chapter files go into the book folder as <URL hash><extension>; the folder
            // is created when missing.
            DownloadFileNameTemp = HttpUtils.getHashCodeStr(mCurrentDownloadURL) +
                    contentDisposition.substring(contentDisposition.lastIndexOf("."));
            File f = new File(PhysicalStorage.getBookPath());
            if (!f.exists()) {
                f.mkdirs();
            }
            // Same early finish as for updates, but it also runs downloadCompleteNextOperation,
            // which resets fileTotal to 0.
            if (downloadedCount == fileTotal) {
                mCurrentDownloadData.localPath = PhysicalStorage.getBookPath() + DownloadFileNameTemp;
                result.close();
                bis.close();
                updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH);
                callbackToService(mCurrentDownloadReq);
                downloadCompleteNextOperation();
                return true;
            }
            file = new File(PhysicalStorage.getBookPath() + DownloadFileNameTemp);
        }

        NLog.i("sunyu_3", "download filename is " + DownloadFileNameTemp);

        try {
            // Opens in append mode, so new bytes land right after the partial file, whose length
            // matches the offset that was requested in the Range header.
            fos = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            byte buffer[] = new byte[DOWNLOAD_BUFFER_SIZE];
            int count = -1;
            long chunkSize = 0;
            long startTime = System.currentTimeMillis();
            while ((count = bis.read(buffer, 0, buffer.length)) != -1) {
                NLog.i("sunyu", "HttpDownloadQueue counts is " + count);
                // Each buffer is written before the flags are checked, so bytes already read are
                // kept and the next resume starts from the new file length.
                fos.write(buffer, 0, count);
                // Pause stops the loop at once with status 1 and hasOccuredPaused set; during
                // pause-all, needNotice is cleared and the service is told right away.
                if (isPaused()) {
                    NLog.i("sunyu_3", "save download file ,current download is paused");
                    mCurrentDownloadData.status = 1;
                    mCurrentDownloadData.hasOccuredPaused = true;
                    mCurrentDownloadData.localPath = PhysicalStorage
                            .getBookPath() + DownloadFileNameTemp;
                    if (_synch_pauseAll) {
                        mCurrentDownloadData.needNotice = false;
                    }
                    mCurrentDownloadReq.setmDownloadData(mCurrentDownloadData);
                    fos.close();
                    bis.close();
                    result.close();
                    if (_synch_pauseAll) {
                        callbackToService(mCurrentDownloadReq);
                    }
                    _synch_pause = false;
                    return false;
                } else if (isDeleted()) {
                    NLog.i("sunyu_7", "save download file ,current download is paused");
                    mCurrentDownloadData.status = 1;
                    mCurrentDownloadData.localPath = PhysicalStorage
                            .getBookPath() + DownloadFileNameTemp;
                    mCurrentDownloadReq
                            .setmDownloadType(RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_DELETE);
                    mCurrentMsg_TYPE = RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_DELETE;
                    mCurrentDownloadReq.setmDownloadData(mCurrentDownloadData);
                    NLog.i("sunyu_8", "~~~~~~~~delete url and close stream ,starting...........");
                    fos.close();
                    bis.close();
                    result.close();
                    NLog.i("sunyu_8", "~~~~~~~~close stream,end!");
                    return false;
                } else {
                    downloadedCount += count;
                    chunkSize += count;
                    NLog.i("sunyu", "Read InputStream count is " + count);
                    NLog.i("sunyu", "downloadedCounts is " + downloadedCount);
                    NLog.i("sunyu", "filetotal is " + fileTotal);
                    long nowTime = System.currentTimeMillis();
                    // Speed is bytes per millisecond over the current reporting window, e.g.
                    // 102400 bytes in 400 ms gives 256.0.
                    double result_speed = (double) chunkSize
                            / (double) (nowTime - startTime);
                    if (result_speed > 0) {
                        result_speed = roundToTwoDecimals(result_speed);
                    }
                    String speed = String.valueOf(result_speed);
                    NLog.i("sunyu", "speed " + speed);
                    NLog.i("sunyu", "totalsize " + fileTotal);
                    NLog.i("sunyu", "downloadsize " + downloadedCount);
                    mCurrentDownloadData.speed = speed;
                    // A fascicle keeps the totalSize it arrived with; other content takes the
                    // total from Content-Range.
                    if(mCurrentMsg_TYPE != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE){
                        mCurrentDownloadData.totalSize = String.valueOf(fileTotal);
                    }
                    if (mCurrentMsg_TYPE != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
                        mCurrentDownloadData.localPath = PhysicalStorage
                                .getBookPath() + DownloadFileNameTemp;
                    } else {
                        // Update downloads write their offset and total to the properties file
                        // after every buffer, so a restart can resume from what is on disk.
                        updateCfgFile(downloadedCount);
                        mCurrentDownloadData.localPath =
                            PhysicalStorage.getExternalSdcardPath()
                                + "/" + "Reader/Books/" + DownloadFileNameTemp;
                    }
                    mCurrentDownloadData.downloadSize = (int) downloadedCount;
                    // Each buffer calls the STARTING update, which raises downloadCount; only the
                    // first call since the last reset records downloadStartTime.
                    updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING);
                    NLog.i(TAG, "callback service ");
                    mCurrentDownloadReq.setmDownloadData(mCurrentDownloadData);
                    // Report progress to the service after every DOWNLOAD_PERTIME bytes
                    if (chunkSize > (DOWNLOAD_PERTIME)) {
                        mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal();
                        mCurrentDownloadReq.setmDownloadData(mCurrentDownloadData);
                        // Fascicle progress goes out as clones of both the request and its data,
                        // so the service gets a snapshot that later buffers do not change.
                        if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE) {
                            downloadContent temp = null;
                            DownloadData tempData = null;
                            try {
                                temp = (downloadContent) mCurrentDownloadReq.clone();
                                tempData = (DownloadData) mCurrentDownloadData.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            temp.setmDownloadData(tempData);
                            callbackToService(temp);
                        } else {
                            callbackToService(mCurrentDownloadReq);
                        }

                        // Starts a new reporting window, so both the threshold and the speed count
                        // only the bytes read since this report.
                        startTime = System.currentTimeMillis();
                        chunkSize = 0;
                    }
                }
            }
        } finally {
            // Runs on every exit, including the early pause and delete returns that have already
            // closed these streams.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (result != null) {
                    result.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stores the final offset of this range for an update before deciding whether another
        // range is needed.
        if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
            updateCfgFile(downloadedCount);
        }
        // When bytes remain, the same request is posted at the front of the queue with what set to
        // the URL hash, so the next range runs before other queued jobs and
        // hasMessages/removeMessages can still find it. E.g. with a total of 2000000, the first
        // round ends at 819201 and the next one starts there.
        if (downloadedCount < fileTotal) {
            Message msg = new Message();
            msg.what = mCurrentDownloadData.URL.hashCode();
            Bundle data = new Bundle();
            data.putSerializable("download", mCurrentDownloadReq);
            msg.setData(data);
            mHandler.sendMessageAtFrontOfQueue(msg);
        } else if (downloadedCount == fileTotal) {
            if(mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE){

            }
            mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH.ordinal();
            downloadCompleteNextOperation();
        }
        // A true return while bytes remain still ends this message normally; the re-posted message
        // carries on the download.
        return true;
    }

    /**
     * Completes a download: it clears the update properties and deletes their file, marks the data
     * finished, resets the fascicle offset, and sets fileTotal to 0 so the next job does not
     * inherit a size. It returns false in every case.
     */
    private boolean downloadCompleteNextOperation() {
        if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
            mProperties.clear();
            HttpUtils.deleteLocalFile(PhysicalStorage.getDefaultBookPath() +
                    "_update.cfg");
        }
        updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH);
        if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE) {
            NLog.i("sunyu_3", "download fascicle completed,updateDB");
            mFascicleDownloadCount = 0; // reset download count
            downloadContent temp = null;
            DownloadData tempData = null;
            try {
                temp = (downloadContent) mCurrentDownloadReq.clone();
                tempData = (DownloadData) mCurrentDownloadData.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            temp.setmDownloadData(tempData);
        }
        fileTotal = 0;
        return false;
    }

    /**
     * Looks in the book folder for the first file whose name contains the URL hash, whatever its
     * extension, and creates the folder when it is missing; returns null when nothing matches.
     */
    private File getDownloadFileInstance() {
        File fileDownload = null;
        String fileName = HttpUtils.getHashCodeStr(mCurrentDownloadURL);
        if (null != fileName) {
            File folder = new File(PhysicalStorage.getBookPath());
            if (folder.exists()) {
                File[] fl = folder.listFiles();
                for (File f : fl) {
                    if (f.getName().contains(fileName)) {
                        return f;
                    }
                }
            } else {
                folder.mkdirs();
            }
        }
        return fileDownload;
    }

    /**
     * Loads the properties file on first use; an empty properties set is loaded again on each
     * call.
     */
    final String getValueOfPropertiesByKey(String key) {
        if (mProperties == null || mProperties.isEmpty()) {
            initUpdateConfigurationFile();
        }
        return (String) mProperties.get(key);
    }

    /**
     * Points mUpdateCfg at _update.cfg under Reader/Books and either creates it empty or loads its
     * entries into mProperties.
     */
    private void initUpdateConfigurationFile() {
        if (mProperties == null) {
            mProperties = new Properties();
        }
        mUpdateCfg = new File(PhysicalStorage.getExternalSdcardPath() + "/" +
                "Reader/Books/" + "_update.cfg");
        if (!mUpdateCfg.exists()) {
            try {
                mUpdateCfg.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mProperties.load(new FileInputStream(mUpdateCfg));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reading true clears the flag, so only the first caller after a delete request sees it. The
     * callback checks it before starting a transfer, and the read loop checks it on each buffer.
     */
    final boolean isDeleted() {
        if (_synch_deleteBook) {
            _synch_deleteBook = false;
            NLog.i("sunyu_9", "isDelete method FLAG is true  " + mCurrentDownloadData.id);
            return true;
        }
        NLog.i("sunyu_9", "isDelete method FLAG is false  " + mCurrentDownloadData.id);
        return false;
    }

    /**
     * True while either the single-pause flag or the pause-all flag is set; neither flag is
     * cleared here.
     */
    private boolean isPaused() {
        boolean result = _synch_pause;
        if (_synch_pauseAll) {
            result = true;
        }
        return result;
    }

    /**
     * Posts the pause-all code at the end of the queue, so the download messages ahead of it run
     * first and each one answers with a pause because _synch_pauseAll is set.
     */
    private void pausedAllDownload() {
        mHandler.sendEmptyMessage(999999);
    }

    /**
     * Removes the URL only when it is present and does so under the list's lock; the size in the
     * log is read after the lock has been released.
     */
    final void removeDataFromDownloadList(String url) {
        synchronized (mDownloadList) {
            if (mDownloadList.contains(url)) {
                mDownloadList.remove(url);
            }
        }
        NLog.i("sunyu_6", "remove  update downoadlist size is " + mDownloadList.size());
    }

    final boolean saveDownloadContent() throws IOException {
        return doSaveDownloadContent();
    }

    /**
     * Prepares and sends one ranged GET. It takes the resume offset from the local file or the
     * properties file, reports finish without a request when the file is complete, asks for a DRM
     * content key when starting from zero, and refuses when storage is too full. A false return
     * means no response body should be read.
     */
    final boolean sendDownloadRequest() throws IOException {
        boolean result = true;
        long downloadContentSize = 0;
        if (mCurrentMsg_TYPE != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
            if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE) {
                // A fascicle needs a key when either the recorded size or the file length is zero,
                // meaning it starts fresh.
                boolean isNeedGetDRM = false;
                File file = getDownloadFileInstance();
                if (file == null) {
                    downloadContentSize = 0;
                    mFascicleDownloadCount = (int) downloadContentSize;
                } else {
                    downloadContentSize = file.length();
                    if(mCurrentDownloadData.downloadSize == 0 || downloadContentSize == 0){
                        isNeedGetDRM = true;
                    }
                    mFascicleDownloadCount = downloadContentSize;
                    if (downloadContentSize == fileTotal && !isNeedGetDRM) {
                        if(mCurrentMsg_TYPE != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE){
                            mCurrentDownloadData.totalSize = String.valueOf(fileTotal);
                        }
                        mCurrentDownloadData.localPath = file.getPath();
                        mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH.ordinal();
                        downloadCompleteNextOperation();
                        return false;
                    }
                }
                if (mCurrentDownloadData != null && (downloadContentSize == 0 || isNeedGetDRM)) {
                    NLog.v("DRMService", "begin to get drm :  contentName is " + mCurrentDownloadData.contentName + ";  contentId is " + mCurrentDownloadData.contentID + ";  chapterName is " + mCurrentDownloadData.chapterName + ";  chapterId is " + mCurrentDownloadData.chapterID);
                    String key = null;
                    if ("" != null) {
                         key = DRMService.getInstance().getCEKey("", this, true, true);
                    }
                    // A missing or empty key fails the download before any request is sent.
                    if (key == null || key.equalsIgnoreCase("")) {
                        updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL);
                        return false;
                    }
                }
            } else {
                // For other content the file length replaces the recorded downloadSize, so what is
                // on disk decides where the download resumes.
                File file = getDownloadFileInstance();
                boolean isNeedGetDRM = false;
                if (file == null) {
                    downloadContentSize = 0;
                    mCurrentDownloadData.downloadSize = (int) downloadContentSize;
                    NLog.i("sunyu_5", "change storeage position");
                } else {
                    NLog.i("sunyu_5", "downloaded file length is " + file.length());

                    downloadContentSize = file.length();
                    // Content type "5" never asks for a key, even when it starts from zero.
                    if((mCurrentDownloadData.downloadSize == 0 || downloadContentSize == 0)&& !mCurrentDownloadData.contentType.equalsIgnoreCase("5")){
                        isNeedGetDRM = true;
                    }
                    mCurrentDownloadData.downloadSize = (int) downloadContentSize;
                    // Already complete on disk: the local path is set to the existing file and the
                    // download is marked finished without contacting the server.
                    if (downloadContentSize == fileTotal && !isNeedGetDRM) {
                        mCurrentDownloadData.localPath = PhysicalStorage
                                .getBookPath() + file.getName();
                        updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH);
                        return false;
                    }
                }
                if (mCurrentDownloadData != null && (downloadContentSize == 0 || isNeedGetDRM)) {
                    // A key is fetched only for charged content (chargeMode not 0) of type 1, 2, 3
                    // or 6; types 2 and 6 are keyed by chapterID, the others by contentID.
                    if(mCurrentDownloadData.chargeMode != 0 && (mCurrentDownloadData.contentType.equalsIgnoreCase("1") ||
                            mCurrentDownloadData.contentType.equalsIgnoreCase("2") || mCurrentDownloadData.contentType.equalsIgnoreCase("3") || mCurrentDownloadData.contentType.equalsIgnoreCase("6"))){
                        NLog.v("DRMService", "begin to get drm :  contentName is " + mCurrentDownloadData.contentName + ";  contentId is " + mCurrentDownloadData.contentID + ";  chapterName is " + mCurrentDownloadData.chapterName + ";  chapterId is " + mCurrentDownloadData.chapterID);
                        String contentid = null;
                        if(!mCurrentDownloadData.contentType.equalsIgnoreCase("2") && !mCurrentDownloadData.contentType.equalsIgnoreCase("6")){
                            contentid = mCurrentDownloadData.contentID;
                        }else{
                            contentid = mCurrentDownloadData.chapterID;
                        }
                        String key = DRMService.getInstance().getCEKey(contentid, this, true, true);
                        if (key == null || key.equalsIgnoreCase("")) {
                            updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL);
                            return false;
                        }
                    }
                }
            }
        } else {
            // Update downloads resume from the offset stored in the properties file, or from 0
            // when none is stored.
            String downloadedSize = getValueOfPropertiesByKey(UPDATE_PROPERTIES_KEY.UPDATE_FILE_DOWNLOAD_SIZE.toString());
            if (downloadedSize != null) {
                downloadContentSize = Long.parseLong(downloadedSize);
            }
            NLog.d("qinyy", "update download request begin size is   " + downloadContentSize);
        }
        // E.g. a total of 5000000 with 1000000 already stored leaves 4000000 to fetch; with
        // 4500000 bytes free the limit is 3451424, so the download is refused. A total of 0
        // (unknown) skips this check.
        if (fileTotal != 0 && fileTotal - downloadContentSize > PhysicalStorage
                .getFreeSpace() - DOWNLOAD_KEEP_FREE_SIZE) {
            // A book is paused with noSpaceInStorage set, while an update gets the SD-card-full
            // error status; in both cases no request is sent.
            if (mCurrentMsg_TYPE != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
                mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE.ordinal();
                mCurrentDownloadData.noSpaceInStorage = true;
            } else {
                mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_ERROR_SDCARD_FULL.ordinal();
            }
            result = false;
        } else {
            // Request at most MAX_DOWNLOAD_SIZE bytes per round
            Map<String, String> headerMap = new HashMap<String, String>();
            // When fewer than 819200 bytes remain, the range is left open to the end of the file;
            // otherwise it is bounded, e.g. offset 819201 gives "bytes=819201-1638401".
            if (fileTotal != 0 && (fileTotal - downloadContentSize) < MAX_DOWNLOAD_SIZE) {
                headerMap.put("Range", "bytes=" + downloadContentSize + "-");
            } else {
                headerMap.put("Range", "bytes=" + downloadContentSize + "-"
                        + (downloadContentSize + MAX_DOWNLOAD_SIZE));
            }

            mIConnectOperation.setConnectTimeout(CONNECT_TIMEOUT);
            mIConnectOperation.setSocketTimeout(SOCKET_TIMEOUT);
            mIConnectOperation.addHeaders(headerMap);
            // The result of the request decides between FAIL and STARTING; the response stream is
            // read afterwards by doSaveDownloadContent.
            result = mIConnectOperation.executeRequest(mCurrentDownloadURL,
                    ICM_HttpConnectOperation.CM_HttpRequestType.HTTP_GET, true);
            if (!result) {
                updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL);
            } else {
                updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING);
            }
        }
        return result;

    }

    /**
     * Merges the given pairs into mProperties and writes all entries back to the file, replacing
     * its old contents.
     */
    private void storeProperties(Map<String, String> propertiesMap) {
        if (mProperties == null) {
            initUpdateConfigurationFile();
        }
        for (String key : propertiesMap.keySet()) {
            mProperties.setProperty(key, propertiesMap.get(key));
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mUpdateCfg);
            mProperties.store(fos, "Update_Configuration File");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Stores both the current offset and fileTotal, which are the two values read back when an
     * update resumes.
     */
    private void updateCfgFile(long downloadedCount) {
        Map<String, String> temp = new HashMap<String, String>();
        temp.put(UPDATE_PROPERTIES_KEY.UPDATE_FILE_DOWNLOAD_SIZE.toString(),
                String.valueOf(downloadedCount));
        temp.put(UPDATE_PROPERTIES_KEY.UPDATE_FILE_TOTAL_SIZE.toString(),
                String.valueOf(fileTotal));
        storeProperties(temp);
    }

    /**
     * Maps a status onto the current data. STARTING counts calls and stamps the start time on the
     * first one. PAUSE, FINISH and FAIL reset the counter and drop the URL from the list.
     * noTaskInDownloadQueue is set only when one of those three leaves the list empty. Does
     * nothing when no data is loaded.
     */
    final void updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS result) {
        if (mCurrentDownloadData != null) {
            switch (result) {
                case DOWNLOAD_STARTING:
                    mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal();
                    if (downloadCount == 0) {
                        mCurrentDownloadData.downloadStartTime = System.currentTimeMillis();
                    }
                    downloadCount++;
                    break;
                case DOWNLOAD_PAUSE:
                    mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE.ordinal();
                    removeDataFromDownloadList(String.valueOf(mCurrentDownloadURL));
                    if (_synch_pauseAll) {
                        // During pause-all, needNotifyToUI is cleared whenever the remaining list
                        // size is a multiple of 10, which includes an empty list.
                        if (mDownloadList.size() % 10 == 0) {
                            mCurrentDownloadData.needNotifyToUI = false;
                        }
                    }
                    downloadCount = 0;
                    break;
                case DOWNLOAD_FINISH:
                    mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH.ordinal();
                    mCurrentDownloadData.downloadTime = System.currentTimeMillis();
                    mCurrentDownloadData.updateDate = System.currentTimeMillis();
                    mCurrentDownloadData.downloadEndTime = System
                            .currentTimeMillis();
                    // Elapsed time in whole seconds, e.g. a start at 1000 ms and an end at 61000
                    // ms gives 60.
                    mCurrentDownloadData.downloadUseTime = (mCurrentDownloadData.downloadEndTime - mCurrentDownloadData.downloadStartTime) / 1000;
                    downloadCount = 0;
                    // Fascicles keep their own downloadSize; other content is set to the full
                    // total.
                    if(mCurrentMsg_TYPE != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE){
                        mCurrentDownloadData.downloadSize = (int) fileTotal;
                    }
                    removeDataFromDownloadList(String.valueOf(mCurrentDownloadURL));
                    break;
                case DOWNLOAD_FAIL:
                    mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL.ordinal();
                    removeDataFromDownloadList(mCurrentDownloadURL);
                    downloadCount = 0;
                    break;
            }
            mCurrentDownloadData.noTaskInDownloadQueue = false;
            if ((result == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL
                    || result == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH
                    || result == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE)
                    && (mDownloadList == null || mDownloadList.size() == 0)) {
                mCurrentDownloadData.noTaskInDownloadQueue = true;
            }
            mCurrentDownloadReq.setmDownloadData(mCurrentDownloadData);
        }
    }

    /**
     * Moves the URL to the end of the list, so each URL appears at most once.
     */
    private void updateDownloadList(String url) {
        synchronized (mDownloadList) {
            if (mDownloadList.contains(url)) {
                mDownloadList.remove(url);
            }
            mDownloadList.add(url);
        }
        NLog.i("sunyu_6", "update downoadlist size is " + mDownloadList.size());

    }

    /**
     * Runs on the caller's thread. It sorts the request by message type, answers duplicates from
     * the current data, sends control signals for pause, pause-all and delete, and otherwise
     * records, reports and queues the request for the download thread.
     */
    public void downloadHttpContent(NativeRequest req, Handler servHandler,Context context) {
        mServiceHandler = servHandler;
        updataMode = false;
        downloadContent _req = null;
        if (req instanceof downloadContent) {
            _req = (downloadContent) req;
        }
        Message dlMsg = null;
        if (_req != null) {
            RequestInfoUtil.REQUEST_MSG_TYPE requestMsg_type = _req.getRequestMsgType();
            String downloadUrl = _req.getRequestURL();
            DownloadData _data = _req.getmDownloadData();
            boolean isExist = false;
            if (_data != null && _data.URL != null) {
                // isExist tells whether a download message for this URL (what equal to its hash)
                // is still waiting in the queue.
                isExist = mHandler.hasMessages(_data.URL.hashCode());
            }

            switch (requestMsg_type) {
                case DOWNLOAD_START:
                    String a_chapterID = _data.chapterID;
                    String contenType = _data.contentType;
                    // A start for the content that is already running is answered with the live
                    // data and not queued: always for type "1", and for other types when the
                    // chapter matches (or the current data has no chapter) and no pause is
                    // pending.
                    if (mCurrentDownloadData != null
                            && _data.contentID.equals(mCurrentDownloadData.contentID)
                            && !_synch_deleteBook
                            && mCurrentMsg_TYPE != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_DELETE) {
                        if ("1".equals(contenType)) {
                            _req.setmDownloadData(mCurrentDownloadData);
                            callbackToService(_req);
                            return;
                        } else if ((mCurrentDownloadData != null
                                ? mCurrentDownloadData.chapterID : null) == null
                                || a_chapterID != null
                                && a_chapterID
                                .equals(mCurrentDownloadData.chapterID)
                                && !_synch_pause && !_synch_pauseAll) {
                            _req.setmDownloadData(mCurrentDownloadData);
                            callbackToService(_req);
                            return;
                        }
                    } else if (isExist) {
                        return;
                    }
                    if (mDownloadList.size() >= 0) {
                        _data.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_WAIT.ordinal();
                    }
                    break;
                case DOWNLOAD_PAUSE:
                    NLog.i("sunyu_2", "httpDownloadQueue downloadHttpContent method ,pause case");
                    NLog.i("sunyu_2", "downloadurl is " + downloadUrl);
                    NLog.i("sunyu_2", "DownloadData URL is " + _data.URL);
                    NLog.i("sunyu_11", "at DownloadQueue data total is " + _data.totalSize);

                    // Pause: the request is reported paused at once. A queued message is just
                    // removed; otherwise the running loop is told to stop and 777777 is posted to
                    // clear the current fields once the running message ends.
                    _data.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE.ordinal();
                    _data.hasOccuredPaused = true;
                    if (_data.URL != null) {
                        removeDataFromDownloadList(_data.URL);
                        isExist = mHandler.hasMessages(_data.URL.hashCode());
                    }

                    NLog.i("sunyu_9", "_data ID is " + _data.id + " isExist" + isExist);

                    callbackToService(_req);
                    if (isExist) {
                        mHandler.removeMessages(_data.URL.hashCode());
                        _req.setmDownloadData(_data);
                        return;
                    } else {
                        _synch_pause = true;
                        mHandler.sendEmptyMessage(777777);
                        return;
                    }
                case DOWNLOAD_ALL_PAUSE:
                    // Pause-all keeps in the list only the URLs that are queued or running,
                    // records their count for the notice, sets the flag and queues the 999999
                    // code.
                    updateDownloadListAccordingToDownloadQueue();
                    if (mDownloadList == null) {
                        _synch_pauseAll_num = 0;
                    } else {
                        _synch_pauseAll_num = mDownloadList.size();
                    }
                    mContext = context;
                    _synch_pauseAll = true;
                    pausedAllDownload();
                    return;
                case DOWNLOAD_DELETE:
                    NLog.i("sunyu_7", "delete book status is " + RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.values()[_data.status].toString());
                    NLog.i("sunyu_7", "url is " + downloadUrl);
                    // A queued delete just drops its message; a running one sets the one-shot
                    // delete flag and queues 888888 to clear the current fields afterwards. The
                    // original request is then reported back to the service.
                    if (isExist) {
                        mHandler.removeMessages(_data.URL.hashCode());
                        NLog.i("sunyu_9", "  " + _data.contentName + "  " + _data.chapterName + "_data ID is " + _data.id + " isExist " + isExist);
                    } else {
                        NLog.i("sunyu_9", "_data ID is " + _data.id + " isExist " + isExist);
                        _synch_deleteBook = true;
                        mHandler.sendEmptyMessage(888888);
                    }
                    callbackToService(req);
                    return;
                case DOWNLOAD_UPDATE:
                    // An update always restarts from zero: the old package and the properties file
                    // are deleted and the in-memory properties cleared. updataMode marks that an
                    // update is in progress; update URLs are not added to the download list.
                    String fileName = HttpUtils.getHashCodeStr(_data.URL);
                    fileName = fileName + ".apk";
                    String path = PhysicalStorage.getExternalSdcardPath();
                    path = path + "/" + "Reader/Books/" + fileName;
                    File updateFile = new File(path);
                    if (updateFile.exists()) {
                        updateFile.delete();
                    }
                    new File(PhysicalStorage.getExternalSdcardPath() + "/" +
                            "Reader/Books/" + "_update.cfg").delete();
                    _data.msg_type = RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE;
                    _data.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal();
                    if (mProperties != null) {
                        mProperties.clear();
                    }
                    updataMode = true;
                    break;
                case DOWNLOAD_START_FASCICLE:
                    String a_chapterID1 = _data.chapterID;
                    String contenType1 = _data.contentType;
                    // For fascicles, a queued message for the URL or the same content running
                    // leads into the duplicate check; a match on type "1" or on the chapter is
                    // answered with the current data and not queued.
                    if (isExist
                            || mCurrentDownloadData != null
                            && _data.contentID
                            .equals(mCurrentDownloadData.contentID)) {
                        if ("1".equals(contenType1)) {
                            _req.setmDownloadData(mCurrentDownloadData);
                            callbackToService(_req);
                            return;
                        } else if ((mCurrentDownloadData != null
                                ? mCurrentDownloadData.chapterID : null) == null
                                || a_chapterID1 != null
                                && a_chapterID1
                                .equals(mCurrentDownloadData.chapterID)) {
                            _req.setmDownloadData(mCurrentDownloadData);
                            callbackToService(_req);
                            return;
                        }
                    }
                    // A fascicle is marked waiting only when other URLs are already in the list.
                    if (mDownloadList != null && mDownloadList.size() > 0) {
                        _data.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_WAIT.ordinal();
                    }
                    break;
            }
            // Common tail for starts, updates and fascicles: record the URL, report the request,
            // then post it with what set to the URL hash so later pause/delete calls can find it.
            _req.setmDownloadData(_data);
            if (requestMsg_type != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
                updateDownloadList(_data.URL);
            }

            callbackToService(_req);
            dlMsg = Message.obtain();
            Bundle _data1 = new Bundle();
            _data1.putSerializable("download", _req);
            dlMsg.setData(_data1);
            NLog.i("sunyu_9", "enqueue msg what is " + _data.id);
            if (_data.URL != null) {
                dlMsg.what = _data.URL.hashCode();
            }
        }
        mHandler.sendMessage(dlMsg);

    }

    /**
     * Error codes from the DRM service are ignored; a failed key request is handled through the
     * returned key in sendDownloadRequest.
     */
    @Override
    public void handleError(int retCode) {

    }

    /**
     * Removes from the list every URL with no queued message (and any null), then adds back the
     * running URL, which has no queued message while it runs. Candidates go into a separate list
     * first so the synchronized list is not changed while it is being iterated.
     */
    public void updateDownloadListAccordingToDownloadQueue() {
        List tempdownloadList = new ArrayList();
        synchronized (mDownloadList) {
            for (String url : (List<String>) mDownloadList) {
                if (url != null) {
                    if (!mHandler.hasMessages(url.hashCode())) {
                        tempdownloadList.add(url);
                    }
                } else {
                    tempdownloadList.add(url);
                }
            }
        }
        for (String item : (ArrayList<String>) tempdownloadList) {
            removeDataFromDownloadList(item);
        }
        if (mCurrentDownloadURL != null) {
            mDownloadList.add(mCurrentDownloadURL);
        }

    }

    /**
     * Runs on the download thread, one message at a time. Codes 999999, 777777 and 888888 reset
     * control state; any other message carries a request to download.
     */
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message paramMessage) {
            NLog.i("sunyu_9", "handleMessage msg what is " + paramMessage.what);

            switch (paramMessage.what) {
                // Ends pause-all: the flag and count are cleared, the service gets the same 999999
                // code, and the current fields and tempData are set to null.
                case 999999:
                    if (_synch_pauseAll_num > 0 && tempData != null) {
                        if (!updataMode) {
                            DownloadData _data = new DownloadData();
                            try {
                                _data = (DownloadData) tempData.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            if (_data != null) {
                                if (_synch_pauseAll_num > 0) {
                                    _data.multiBooksNotice = true;
                                    _data.name = String.valueOf(_synch_pauseAll_num);
                                    _data.isOrdered = false;
                                }
                                _data.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE.ordinal();
                                if (_data.contentType == null) {
                                    _data.contentType = "0";
                                }
                            }
                        }
                    }
                    mContext = null;
                    _synch_pauseAll_num = 0;
                    _synch_pauseAll = false;

                    mServiceHandler.sendEmptyMessage(999999);

                    tempData = null;
                    mCurrentDownloadData = null;
                    mCurrentDownloadReq = null;
                    mCurrentDownloadURL = null;
                    mCurrentMsg_TYPE = null;
                    return false;
                // Queued behind the message that was running when the pause came, so it clears the
                // pause flag and current fields only after that message has returned.
                case 777777:
                    _synch_pause = false;
                    mCurrentDownloadData = null;
                    mCurrentDownloadReq = null;
                    mCurrentDownloadURL = null;
                    mCurrentMsg_TYPE = null;
                    return false;
                // Same as the pause reset, but for the delete flag.
                case 888888:
                    _synch_deleteBook = false;
                    mCurrentDownloadData = null;
                    mCurrentDownloadReq = null;
                    mCurrentDownloadURL = null;
                    mCurrentMsg_TYPE = null;
                    return false;
            }
            NativeRequest _req = (NativeRequest) paramMessage.getData().getSerializable("download");
            if ((_req != null) && (_req instanceof downloadContent)) {
                mCurrentDownloadReq = (downloadContent) _req;
                mCurrentMsg_TYPE = mCurrentDownloadReq.getRequestMsgType();
                mCurrentDownloadData = mCurrentDownloadReq.getmDownloadData();
                // fileTotal comes from the data's totalSize for book content (fascicles keep the
                // previous value) and from the properties file for updates, falling back to 0
                // there.
                if (mCurrentMsg_TYPE != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
                    if ((mCurrentDownloadData.totalSize != null) && (!"".equals(mCurrentDownloadData.totalSize)) && (mCurrentMsg_TYPE != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START_FASCICLE)) {
                        fileTotal = Long.parseLong(mCurrentDownloadData.totalSize);
                    }
                    NLog.v("qinyy", "content name is :" + mCurrentDownloadData.contentName + "  file total is:" + fileTotal);
                } else {
                    String fileTotalSize = getValueOfPropertiesByKey(UPDATE_PROPERTIES_KEY.UPDATE_FILE_TOTAL_SIZE.toString());
                    if ((fileTotalSize != null) && (!"".equals(fileTotalSize))) {
                        fileTotal = Long.parseLong(fileTotalSize);
                    } else {
                        fileTotal = 0;
                    }
                }
                NLog.i("sunyu", "downloadqueue contentid " + mCurrentDownloadData.contentID);

                mCurrentDownloadURL = mCurrentDownloadData.URL;
                if (mCurrentDownloadData.status != RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal()) {
                    mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal();
                }
                // While pause-all is set, each queued request is answered as paused with
                // needNotice cleared and no network access.
                if (_synch_pauseAll) {
                    removeDataFromDownloadList(String.valueOf(mCurrentDownloadURL));
                    mCurrentDownloadReq.setmDownloadType(RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_PAUSE);
                    mCurrentDownloadData.status = 1;
                    mCurrentDownloadData.needNotice = false;
                    mCurrentDownloadReq.setmDownloadData(mCurrentDownloadData);
                    mCurrentDownloadData.hasOccuredPaused = true;
                    callbackToService(mCurrentDownloadReq);
                    return true;
                }
                // Up to two attempts; a failed attempt waits before retrying
                int i = 0;
                while (true) {
                    if (i >= 2) {
                        break;
                    }
                    String netType = NetState.getCurrentNetType();
                    // Goes ahead when connected and the net type is null, WIFI, or airplane mode
                    // is off. If connected but none of these hold, the job is paused (an update
                    // fails); if not connected, the status is set after the inner block.
                    if (NetState.getInstance().isNetWorkConnected())
                        if ((netType == null) || (netType.equals("WIFI")) || (!NetState.getInstance().isAirplaneModeOn(HttpUtils.getContext()))) {
                            // A delete that came in before this job started is consumed here, and
                            // the job ends without a report.
                            if (isDeleted()) {
                                tempData = mCurrentDownloadData;
                                mCurrentDownloadData = null;
                                mCurrentDownloadReq = null;
                                mCurrentDownloadURL = null;
                                mCurrentMsg_TYPE = null;
                                return false;
                            }
                            try {
                                updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING);
                                if (mCurrentDownloadURL != null) {
                                    // When sendDownloadRequest returns false (finished, failed or
                                    // no space), no body is read and the status is reported
                                    // through the common tail below.
                                    boolean result = sendDownloadRequest();
                                    if (result) {
                                        result = saveDownloadContent();
                                        // A false save means pause, delete or failure: a delete
                                        // ends silently, while the others report the data as it
                                        // stands.
                                        if (!result) {
                                            tempData = mCurrentDownloadData;
                                            if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_DELETE) {
                                                mCurrentDownloadData = null;
                                                mCurrentDownloadReq = null;
                                                mCurrentDownloadURL = null;
                                                mCurrentMsg_TYPE = null;
                                                return false;
                                            }
                                            mCurrentDownloadReq.setmDownloadData(mCurrentDownloadData);
                                            callbackToService(mCurrentDownloadReq);
                                            mCurrentDownloadData = null;
                                            mCurrentDownloadReq = null;
                                            mCurrentDownloadURL = null;
                                            mCurrentMsg_TYPE = null;
                                            return false;
                                        }
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Exceptions during a delete or pause end the message silently;
                                // other errors mark the job failed, wait 8 seconds and try again,
                                // and after the second failure the loop ends and FAIL is reported.
                                if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_DELETE) {
                                    return false;
                                }
                                if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_PAUSE) {
                                    return false;
                                }
                                updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL);
                                try {
                                    Thread.sleep(8000L);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                i++;
                                continue;
                            }
                            // A completed attempt, whether the file finished or the request was
                            // re-posted for the next range, leaves the loop.
                            break;
                        } else {
                            mCurrentDownloadReq.setmDownloadType(RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_ALL_PAUSE);
                            mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE.ordinal();
                            if (mCurrentMsg_TYPE == RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
                                mCurrentDownloadData.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL.ordinal();
                            }
                            break;
                        }
                    // Reached only when there is no connection: book content is paused and updates
                    // are failed.
                    if (mCurrentMsg_TYPE != RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_UPDATE) {
                        updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE);
                    } else {
                        updateCurrentDownload(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL);
                    }
                    break;
                }

                // Common tail: report the final state, keep the data in tempData, and clear the
                // current fields for the next message.
                mCurrentDownloadReq.setmDownloadData(mCurrentDownloadData);
                callbackToService(mCurrentDownloadReq);
                tempData = mCurrentDownloadData;
                mCurrentDownloadData = null;
                mCurrentDownloadReq = null;
                mCurrentDownloadURL = null;
                mCurrentMsg_TYPE = null;
            }
            return false;
        }
    };

    /**
     * The properties file that holds an update's resume offset and total size.
     */
    private File mUpdateCfg;

    private Properties mProperties;

    /**
     * Set while the last request was an update; the pause-all handler checks it.
     */
    boolean updataMode = false;

    /**
     * Data of the last job that ended; the pause-all handler reads it and sets it back to null.
     */
    DownloadData tempData = null;

    /**
     * Total size of the current file, shared by sendDownloadRequest and doSaveDownloadContent; 0
     * means unknown, which skips the space check and leaves the range bounded.
     */
    long fileTotal = 0;
    /**
     * Number of STARTING updates since the last pause, finish or fail; it is static and shared
     * across all downloads.
     */
    private static int downloadCount = 0;

    /**
     * Names of the two entries in the update properties file; toString gives the constant name,
     * which is used as the key.
     */
    enum UPDATE_PROPERTIES_KEY {
        UPDATE_FILE_TOTAL_SIZE, UPDATE_FILE_DOWNLOAD_SIZE
    }

}
