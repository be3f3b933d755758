/*
 * Fetches a byte range of a resource for a ComicDataObserver. When CommonResData.type is 0 it uses
 * HTTP with a Range header; otherwise it reads a classpath resource. Network replies arrive on
 * mHandler and are accepted only if their byte count and echoed Range match the request; otherwise
 * retryDownload sends the request again. retryNum is nonzero while a network fetch is in progress,
 * which makes getContent refuse new work. It returns to 0 on success or after the final failure is
 * reported.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.util.NLog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 *读取资源类
 */
public class CommonContentManager {
    String Tag = "CommonContentManager";
    public static int SUCCESS = 1;
    public static int FAILED = -2;
    
    private Context mContext;
    private String reqRange;
    private String mType;
    /**
     * Exact Range header value of the current request; each reply's Range must equal it, ignoring
     * case.
     */
    String headerStr;

    CommonResData mRd;
    ComicDataObserver mShowObserver;

    private DownloadContentPresenter _down;
    
    int retryNum = 0;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            byte[] data = msg.getData().getByteArray("bytes");
            String mRange = msg.getData().getString("Range");
            NLog.d(Tag,
                    "handleMessage mRd.length = "
                            + mRd.length
                            + ", data len="+(data!=null?data.length:null)+", mRange="+(mRange!=null?mRange:null));

            // 数据长度和Range不符时重试
            if (data == null || data.length == 0
                    || !(data.length == mRd.length && headerStr.equalsIgnoreCase(mRange))) {

                retryDownload();
            } else {
                NLog.i(Tag, "CommonConentManager.getContent(), "+
                        "return data len="+data.length);
                // Delivers the request descriptor together with the bytes; resetting retryNum then
                // lets getContent accept the next request.
                mShowObserver.dataReceived(SUCCESS, mRd, data);
                retryNum = 0;
            }
        }
    };

    public CommonContentManager(Context context) {
        NLog.i(Tag, "CommonContentManager.CommonContentManager() entered");
        mContext = context;
       
        _down = new DownloadContentPresenter(mContext, mHandler,
                RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_PART_CONTENT);
    }
    
    /**
     * Each call counts one send. getContent's first call makes retryNum 1, and two mismatched
     * replies raise it to 3. A third mismatch then finds retryNum above 2, so three requests go
     * out before FAILED is reported with null data.
     */
    final synchronized void retryDownload(){
        NLog.i(Tag, 
                "CommonContentManager.retryDownload() entered, retryNum="+retryNum);
        if (retryNum > 2) {
            mShowObserver.dataReceived(FAILED, mRd, null);
            retryNum = 0;
            return;
        }
        retryNum++;
        Bundle bundle = new Bundle();
        bundle.putString("url", mRd.url);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Range", headerStr);
        bundle.putSerializable("headers",
                headers);
        _down.sendRequest(bundle);
    }

    public int getContent(ComicDataObserver observer, CommonResData rd,
            String type) {
        NLog.i(Tag, "CommonConentManager.getContent() entered"
                +", rd.type="+rd.type+", rd.length ="+rd.length+", retryNum ="+retryNum);
        // A nonzero count means a network fetch is still pending, so the request is rejected
        // without replacing mRd or the observer.
        if(retryNum> 0){
            NLog.d(Tag,"busying");
            return FAILED;
        }
        mShowObserver = observer;
        mRd = rd;
        mType = type;

        if (rd.type == 0) {// 网络
            // The end of the range is inclusive, for example 0 + 1000 gives "0-999".
            reqRange = rd.offset + "-" + (rd.offset + rd.length - 1);
            // For offset 1000 and length 500 this gives "bytes=1000-1499", the value the reply's
            // Range must match.
            headerStr = "bytes=" + reqRange;
            NLog.d(Tag, "CommonContentManager.getContent(), reqRange=" + reqRange
                    + ", headerStr = " + headerStr);
            retryDownload();
        } else {
            InputStream inputStream = null;
            DataInputStream dataInputStream = null;
            try {
                // Resolves rd.url as a resource relative to the String class, then skips ahead to
                // rd.offset.
                inputStream = "".getClass().getResourceAsStream(rd.url);
                dataInputStream = new DataInputStream(inputStream);
                dataInputStream.skip(rd.offset);

                // Only lengths from 0 to 79999 are read. readFully throws if the resource ends
                // before rd.length bytes, which sends control to the catch below.
                if (rd.length >= 0 && rd.length < 80000) // 限制读取长度
                {
                    byte[] dataBuffer = new byte[rd.length];
                    dataInputStream.readFully(dataBuffer);
                    mShowObserver.dataReceived(0, rd, dataBuffer);
                }

            } catch (Exception ex) {
                StringBuilder sb = new StringBuilder();
                sb.append("CommonContentManager.getContent()")
                        .append(", rd.type!=0, read uri Exception")
                        .append("  exception = ").append(ex.toString());
                NLog.e(Tag, sb.toString());
                ex.printStackTrace();
                retryDownload();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (dataInputStream != null) {
                        dataInputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retryDownload();
                }
            }
        }
        // SUCCESS means the fetch was started or handled, not that data arrived; the actual
        // outcome reaches the observer.
        return SUCCESS;
    }

}
