/*
 * Starts one book download through DownloadHelper and turns the result messages sent to its
 * handler into requestSuccess or requestFail calls on a callback. Each call passes back the list
 * position given at start. The handler reads a status code from arg1 and, for success statuses, a
 * message type from what. The failure path resets the batch id, request count and list before it
 * notifies the callback.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.download.DownloadHelper;
import com.obletec.bplusc.login.LoginErrorDialogHelper;
import com.obletec.bplusc.util.BPlusCApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载数据调度
 * 
 */
public class DownloadSchedule {
    /** 下载书籍数据库 */
    private DownloadDAO mDownloadDao;
    /** 上下文 */
    Context mContext;
    /** 当前要下载的书 */
    private DownloadData mDownloadData;
    /** 回调 */
    RequestCallback mCallback;
    /** handler */
    private Handler mCloudHandler;
    /** 批量下载 */
    private List mDownloadList;
    /** 批量下载ID */
    private long mBatchId;
    /** 批量下载请求数(分子) */
    private int mReqCount;
    /** 当前要下载的书 的position */
    int mPosition;

    public DownloadSchedule(Context context) {
        // The handler is made with Handler's no-argument constructor, so it binds to the
        // constructing thread's Looper; construct this on a thread that has one.
        mCloudHandler = new CloudMessageHandler( this );
        mDownloadList = new ArrayList();
        mContext = context;
        // 获取下载数据库实例
        mDownloadDao = DownloadDAO.Instance();
    }

    /**
     * 批量下载处理，远程书
     * 
     * @param alWaitDownload
     */
    private void batchToDownload(List alWaitDownload) {
        if ( mCallback != null ) {
            mCallback.requestSuccess(mPosition);
        }

        reset();
    }

    /**
     * 重置批量下载状态并通知下载失败
     */
    final void pauseAllBook() {
        // State is reset before requestFail runs, so the callback already sees cleared counters.
        reset();

        if ( mCallback != null ) {
            mCallback.requestFail(mPosition);
        }
    }

    private void reset() {
        mBatchId = 0;
        mReqCount = 0;
        mDownloadList.clear();
    }

    /**
     * Static nested handler that holds its schedule in an explicit field.
     */
    final static class CloudMessageHandler extends Handler {
        final DownloadSchedule schedule;

        CloudMessageHandler(DownloadSchedule _sch) {
            schedule = _sch;
        }

        @Override
        public void handleMessage(Message msg) {

            // Codes -1 and -2 fail and show a toast. 7187 fails, shows the login error dialog and
            // then falls through to the 0 and 2022 branch. Codes 0 and 2022 report success only
            // when what is 20. 7071 is ignored, and any other code fails.
            switch ( msg.arg1 ) {
                case -2:
                case -1:
                    schedule.pauseAllBook();
                    // The toast text is looked up by the arg1 code turned into a string.
                    Toast.makeText(
                    		schedule.mContext,BPlusCApp.getResponseInfo(String.valueOf(msg.arg1)),Toast.LENGTH_SHORT)
                            .show();
                    break;
                // Because of the fall-through, 7187 with what 20 calls requestFail and then
                // requestSuccess.
                case 7187:
                	schedule.pauseAllBook();
                	LoginErrorDialogHelper.showLoginErrorDialog(schedule.mContext);
                	// 继续检查下载完成消息
                case 0:
                case 2022:
                    // 若收到下载完成的消息则
                    switch ( msg.what ) {
                    case 20:
                        // 批量下载
                        if ( schedule.mCallback != null ) {
                        	schedule.mCallback.requestSuccess(schedule.mPosition);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 7071:
                    break;
                default:
                    schedule.pauseAllBook();
                    break;
            }

        }
    }

    /**
     * 下载回调
     */
    public static interface RequestCallback {
        void requestSuccess(int position);
        void requestFail(int position);
    }

    /**
     * 开始同步下载数据
     */
    public void startOrderAndDownload(DownloadData book,int position,RequestCallback callback) {

        mDownloadData = book;
        mPosition = position;

        // A null callback keeps the one already stored, so an earlier callback still gets the
        // results.
        if ( callback != null ) {
            mCallback = callback;
        }
        DownloadHelper.getInstance().startDownload( mContext, mDownloadData, mCloudHandler, 1 );
    }
}
