/*
 * Embeds the Vmag magazine plugin in a LinearLayout and feeds it byte ranges of a magazine on
 * demand, either from a downloaded file when offline or through CommonContentManager from the
 * server when online. Each plugin pageData callback queues a key "offset-(offset+size)" in
 * requestWaitingList, with its RequestAttr in requestAttrList. A background thread started by
 * start() takes the head of that queue, fetches it, and parks in waitThread until wakeupThread is
 * called. Fetched bytes reach the plugin through DataSinkingHandler, except for pagedata2, which
 * polls until its key leaves the queue and then returns the buffered bytes. Timeouts, retries and
 * plugin errors go to MagazineReader through UpdateProgressHandler, which, like the plugin, is
 * created in start(), so start() must run before the callbacks.
 */
package com.obletec.bplusc.reader.mag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.drm.Algorithm;
import com.obletec.bplusc.drm.Base64;
import com.obletec.bplusc.drm.DRMService;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.reader.ComicDataObserver;
import com.obletec.bplusc.reader.CommonContentManager;
import com.obletec.bplusc.reader.CommonResData;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.obletec.sdk.ObleTec;
import com.huawei.ireader.utils.DataObserver;
import com.solnorix.mag.Vmag;
import com.solnorix.mag.Vmag1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * 杂志播放器，通过Vmag插件打开和播放杂志
 */
public class MagzinePlayerView extends LinearLayout implements ComicDataObserver, Runnable, DataObserver {
    
    /**
     * Log tag and class-name prefix shared by every log line here.
     */
    private String Tag = "MagazineReader";
    private final String ClassName = "MagzinePlayerView.";
    // 杂志壳的上下文
    private Context mContext;
    // 杂志播放插件
    Vmag vmag = null;

    /**
     * Message codes for mUpdatehandler; they share one switch with PROGRESS_HIDE (0) and
     * PROGRESS_SHOW (1), so they must stay distinct from those two values.
     */
    private final int UPDATE = 2;           // 更新progressbar状态的命令字
    private final int TIMEOUT = 3;          // 计算播放器超时的命令字
    private final int PLAYEND = 4;          // 计算杂志播放完成的命令字
    private final int VmagError = 5;        // 杂志播放内部错误的命令字
    private final int NoEnoughSpace = 6;    // 杂志播放内部存储空间错误命令字
    private final int MAGZINE_FIRST_CALLBACK = -1;
    
    /**
     * Holds the last state passed to vmagParseMessage.
     */
    public int lodingStatus = 0;
    /**
     * Set to true on the first successful isJump callback and never reset here.
     */
    public boolean firstPageComplated = false;
    // 是否初次加载插件的标识位，默认为false
    private boolean isFirstdownlPlugin = false;
    private CommonContentManager contentManager = null;
    /**
     * FIFO of request keys built as offset + "-" + (offset + size); offset 100 and size 50 give
     * "100-150". The head stays in the list while in flight and is removed only on arrival or when
     * the queue is cleared.
     */
    private Vector requestWaitingList = new Vector();
    /**
     * Maps the same key to its RequestAttr, so the fetch thread can rebuild the request from the
     * key alone.
     */
    private Hashtable requestAttrList = new Hashtable();
    /**
     * Key of the request currently in flight; while non-null, run() only counts toward the timeout
     * instead of starting another request.
     */
    private String mHandlingRequest = null;

    /**
     * Null until the magazine source is known; run() parks while it is null, and isContentOrdered
     * and pageData branch on it.
     */
    public String mPath;

    /**
     * Set by start() only in offline mode; fetchDataFromDownloadedFile reads from it.
     */
    public String mDownloadedBookPath = null;
    /**
     * File holding pushed part content; fetchPartContentData reads it once and deletes it.
     */
    public String mPartContentDatafilePath = null;
    public static final String mVmagCachePath = "/data/data/" + ObleTec.getInstance().getAppContext().getPackageName() + "/cache/";
    private Thread mDataFetchThread = null;
    /**
     * Loop condition for run(); destroyThread sets it to end the fetch thread.
     */
    public boolean mDataFetchStoped;
    /**
     * Guarded by this object's monitor; when true, the next waitThread call blocks until
     * wakeupThread clears it.
     */
    private boolean isThreadWaiting;
    /**
     * Milliseconds spent waiting on the in-flight request, counted in 50 ms steps; against
     * mMaxTimeOutTime of 24000, about 480 sleeps pass before TIMEOUT is posted.
     */
    private int mTimeOutCount = 0;
    /**
     * Counts consecutive failed requestingData calls; the fourth failure posts TIMEOUT.
     */
    private int mRetryCount;
    /**
     * State value handed back to the plugin together with pushed content; pageData and
     * isContentOrdered overwrite it.
     */
    private int mVmagState = 99;
    /**
     * True while pushed part content has been requested; onPartContentData consumes a pushed file
     * only while this is set.
     */
    private boolean mWaitingPageData = false;
    private int mMaxTimeOutTime = 24 * 1000;
    private boolean mIsOnLine;
    private DataSinkingHandler mDataSinker;
    /**
     * Integer.MIN_VALUE marks synchronous pagedata2 requests, so onRequestDataArrived buffers
     * their data instead of posting it to the plugin.
     */
    private final int PAGE_DATA2_STATE = Integer.MIN_VALUE;
    private final int PAGE_DATA2_TYPE = Integer.MIN_VALUE;
    /**
     * Result slot for pagedata2, filled by onRequestDataArrived.
     */
    private byte[] pageData2Buff;

    // 进度条对话框
    protected ProgressAlertDialog mProgressDialog = null;
    private String mOldContentId = null;
    private String mOldcurProcess = null;
    
    // 控制杂志播放器处理进度条消息字符
    public static final int PROGRESS_HIDE = 0;
    public static final int PROGRESS_SHOW = 1;
    
    public String playVideoinfo = null;
    private String mMimeData = null;
    
    /**
     * 构造函数
     * @param context 杂志壳的上下文
     */
    public MagzinePlayerView(Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * Reads size bytes starting at offset from the downloaded magazine file. Any exception posts
     * VmagError, which makes the reader show an error and finish.
     */
    private byte[] fetchDataFromDownloadedFile(int offset, int size){
        FileInputStream fis = null;
        DataInputStream dis = null;
        byte[] data = null;
        try{
            fis = new FileInputStream(mDownloadedBookPath);
            dis = new DataInputStream(fis);
            // Skips only for a positive offset, so offset 0 reads from the start of the file.
            if(offset>0){
                dis.skip(offset);
            }
            data = new byte[size];
            // readFully either fills the whole array or throws, so a range past the end of the
            // file goes to the catch branch.
            dis.readFully(data);
            
        }catch(Exception e){
            e.printStackTrace();
            mUpdatehandler.sendEmptyMessage(VmagError);
        }
        if(fis!=null){
            try{ fis.close(); }catch(Exception e){e.printStackTrace();}
        }
        if(dis!=null){
            try{ dis.close(); }catch(Exception e){e.printStackTrace();}
        }
        return data;
    }
    
    public File serverPushData = null;
    /**
     * Loads the whole pushed content file into memory and deletes it, so the same push is not fed
     * twice. Returns null when no path is set, the file is missing, or an exception is caught.
     */
    private byte[] fetchPartContentData(){
        if(mPartContentDatafilePath!= null){
            try{
                serverPushData = new File(mPartContentDatafilePath);
                if(serverPushData.exists()){
                    FileInputStream target = new FileInputStream(serverPushData);
                    DataInputStream dis = new DataInputStream(target);
                    int dataLen = (int) serverPushData.length();
                    byte[] data = null;
                    try{
                        data = new byte[dataLen];
                        dis.readFully(data);
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        target.close();
                        dis.close();
                    }
                    
                    serverPushData.delete();
                    
                    return data;
                }    
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Reports whether a request has left the waiting list, rebuilding the key only from offset and
     * size; offset 0 and size 4096 look up "0-4096". The key leaves the list on arrival, on a
     * failed response, on TIMEOUT, and in destroyThread.
     */
    private synchronized boolean isGetDataSuccessed(int state, int page, int offset, int size){
        StringBuilder req = new StringBuilder(String.valueOf(offset)).append("-");
        req.append(offset + size);
        boolean result = requestWaitingList.contains(req.toString());
        return !result;
    }
    
    /**
     * Runs on the looper of the thread that created it in start(), and calls vmag.setPageData
     * there; the message is dropped when stop() has already released the plugin.
     */
    private class DataSinkingHandler extends Handler{
        public void handleMessage(final Message msg) {
            Bundle bundle = msg.getData();
            if (vmag != null && bundle != null) {
                int state = bundle.getInt("state");
                int page = bundle.getInt("pageType");
                byte[] data = bundle.getByteArray("data");
                NLog.i(Tag, ClassName+"DataSinkingHandler, calling vmag.setPageData(" +
                                "state=" + state + ", page=" + page + ", data len=" + (data==null?0:data.length));
                vmag.setPageData(state, page, data); 
            }
        }
    }
    
    /**
     * Completes the in-flight request. Synchronous requests, and any empty result, go to
     * pageData2Buff; everything else is posted to the plugin with its original state and pageType.
     * The timeout count is then reset, and the fetch thread is woken to take the next key.
     */
    private void onRequestDataArrived(RequestAttr reqAttr, byte[] data){
        if(reqAttr.state==PAGE_DATA2_STATE //pageData2调用
                || data == null || data.length<=0){
            pageData2Buff = data;
        }else{
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            b.putInt("state", reqAttr.state);
            b.putInt("pageType", reqAttr.pageType);
            msg.setData(b);
            mDataSinker.sendMessage(msg);
        }
        // The key is removed only after pageData2Buff is set, because pagedata2 returns as soon as
        // the key disappears from the waiting list.
        requestAttrList.remove(mHandlingRequest);
        requestWaitingList.remove(mHandlingRequest);
        mHandlingRequest = null;
        mTimeOutCount = 0;
        wakeupThread();
    }

    @SuppressWarnings("unchecked")
    private int requestingData(String req){
        int result = CommonContentManager.FAILED;
        if(mIsOnLine){
            if(NetState.getInstance().isNetWorkConnected()){
                if(PhoneState.Instance().isNetworkStateMatchingLoginMode()){
                    RequestAttr reqAttr = (RequestAttr) requestAttrList.get(req);
                    if(reqAttr != null){
                        CommonResData r = new CommonResData(mPath, 0, reqAttr.offset, reqAttr.length);
                        NLog.i(Tag, ClassName+"requestingData(req="+req+"), request data from remote server using contentManager.getContent()");
                        if(contentManager != null){
                            result = contentManager.getContent(this, r, "3");
                        }
                    }
                }else{
                    if(!ErrorDialog.isDisconnectDialogShowing(mContext)){
                        Intent intent =new Intent(ObleTec.getInstance().getAppContext().getPackageName()+".MagazineReader");
                        mContext.sendBroadcast(intent);
                    }
                }
            }
        }else{
            //从下载的文件中copy数据
            NLog.i(Tag, ClassName+"offline_requestingData(req="+req+"), fetch data from local");
            RequestAttr reqAttr = (RequestAttr) requestAttrList.get(req);
            if(reqAttr != null){
                byte[] data = fetchDataFromDownloadedFile(reqAttr.offset, reqAttr.length);
                if(data !=null && data.length>0){
                    onRequestDataArrived(reqAttr, data);
                    result = CommonContentManager.SUCCESS;
                }
            }
        }
        return result;
    }
    
    /**
     * Calls alternate: a call made while the flag is false returns at once and arms it, and the
     * next call blocks until wakeupThread. A wakeup that arrives while the thread is busy is
     * therefore not lost.
     */
    private synchronized void waitThread(){
        while(isThreadWaiting){
            try{
                wait();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        isThreadWaiting = true;
    }
    
    /**
     * Clears the flag and wakes every thread blocked in waitThread; it is called from callbacks,
     * handlers and the fetch thread itself.
     */
    private synchronized void wakeupThread(){
        isThreadWaiting = false;
        notifyAll();
    }
    
    /**
     * 类存储杂志播放请求请求时的参数
     */
    private class RequestAttr{
        public int state;
        public int pageType;
        public int offset;
        public int length;
        public RequestAttr(int state, int pageType, int offset, int length){
            this.state = state;
            this.pageType = pageType;
            this.offset = offset;
            this.length = length;
        }
    }
    
    /************************************************************/

    public void run() {
        // Each pass handles one case: no source yet, a request in flight, an empty queue, or a new
        // head to fetch.
        while(!mDataFetchStoped){
            if(mPath == null){
                // Parks until start() or startDataFetching supplies mPath and wakes the thread.
                waitThread();// waiting for download completion.
            }else if(mHandlingRequest != null){// 等待当前请求返回
                if(mTimeOutCount>mMaxTimeOutTime){
                    mTimeOutCount = 0;
                    // The handler clears the queue and mHandlingRequest; this thread parks until
                    // the next pageData or start() wakes it.
                    mUpdatehandler.sendEmptyMessage(TIMEOUT);
                    waitThread();
                }else{
                    try{
                        Thread.sleep(50);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    mTimeOutCount += 50;
                }
            }else if(requestWaitingList.isEmpty()){
                waitThread();
            }else{
                // Takes the head without removing it, so a failed attempt retries the same key.
                mHandlingRequest = (String)requestWaitingList.get(0);
                mTimeOutCount = 0;
                // An empty key cannot be turned into a request, so the whole queue is dropped.
                if(mHandlingRequest == null || mHandlingRequest.length()<1){
                    mHandlingRequest = null;
                    requestWaitingList.clear();
                    waitThread();
                }else{
                    //is request done?
                    int requestStatus = requestingData(mHandlingRequest);
                    // Clearing mHandlingRequest makes the next pass retry the same head after 500
                    // ms. Failures 1 to 3 retry, and the fourth posts TIMEOUT and parks.
                    if(CommonContentManager.SUCCESS != requestStatus){
                        mHandlingRequest = null;
                        try{
                            mRetryCount++;
                            Thread.sleep(500);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        if(mRetryCount>3){
                            mRetryCount = 0;
                            mUpdatehandler.sendEmptyMessage(TIMEOUT);
                            waitThread();
                        }
                    }else{
                        mRetryCount = 0;
                    }
                }
            }
        }
    }

    /**
     * 远程服务器返回请求数据的回调
     * @param state 请求结果
     * @param resData 请求参数
     * @param data 返回的数据
     */
    public void dataReceived(int state, CommonResData resData, byte[] data) {
        // Rebuilds the key from resData; it equals the queued key because the request length was
        // the plugin's size. Only a non-FAILED state with exactly resData.length bytes completes
        // the request; anything else shows a network error toast and drops the whole queue.
        String req = String.valueOf(resData.offset) + "-" + (resData.offset + resData.length);
        NLog.i(Tag, ClassName+"dataReceived(), req="+req+", state="+state+"data.length="+(data==null?0:data.length));
        if(mHandlingRequest != null && req.equalsIgnoreCase(mHandlingRequest)){
            if(state != CommonContentManager.FAILED && data != null
                    && data.length == resData.length){
                RequestAttr reqAttr = (RequestAttr) requestAttrList.get(mHandlingRequest);
                if(reqAttr != null){
                    onRequestDataArrived(reqAttr, data);
                }
            }else{
                NLog.e(Tag, ClassName+"dataReceived(), failed to recieve data.");
                Toast.makeText(mContext, mContext.getString(ResourceConfig.getStringResource("network_error_hint")), Toast.LENGTH_LONG).show();
                mHandlingRequest = null;
                if(requestAttrList != null){
                    requestAttrList.clear();
                }
                if(requestWaitingList != null){
                    requestWaitingList.clear();
                }
                wakeupThread();
            }
        }else{
            // Responses whose key is not in flight are ignored, for example after TIMEOUT has
            // cleared the queue.
            NLog.e(Tag, ClassName+"dataReceived(), req not in waiting request list");
        }
    }

    public void decryptFinished(int state, byte[] data) {}

    /**
     * 杂志加密内容解密后交给插件
     * @param result 需要解密的字节流
     * @param cerId 版权登记标识
     * @param state 插件状态
     * @param pageType 页面类型
     */
    public void decrypteContent(byte[] result, String cerId, int state, int pageType) {
        // Fetches the content key for cerId from DRMService and base64-decodes it. The first 16
        // bytes of result are the IV and the rest is ciphertext, so 1040 input bytes give a
        // 16-byte IV and 1024 ciphertext bytes. The ciphertext is decrypted, gunzipped and handed
        // to the plugin with notifyRes. With no key, nothing is sent to the plugin.
        NLog.i(Tag, ClassName+"decrypteContent(strCerId="+cerId+", pageType="+pageType+") entered");
        // The cast requires mContext to be a MagazineReader.
        String strCEKey = DRMService.getInstance().getCEKey(cerId, (MagazineReader)mContext, false, false);
        if(strCEKey==null){
            NLog.i(Tag, ClassName+"decrypteContent(strCerId="+cerId+", pageType="+pageType+") return by cekey==null");
        }else{
            byte[] CEKey = Algorithm.getInstance().base64Decode(strCEKey);

            //将数组中的第1-16的元素取出
            byte[] byteIv = new byte[16];
            // result must hold at least 16 bytes; shorter input throws here, before the try block.
            System.arraycopy(result, 0, byteIv, 0, byteIv.length);

            byte[] byteContent = new byte[result.length - byteIv.length];
            System.arraycopy(result, 16, byteContent, 0, byteContent.length);
            try {
                byte[] decrypby = Algorithm.getInstance().decrypt(byteIv, CEKey, byteContent);
                byte[] unzipped = Algorithm.getInstance().decompressGZipData(decrypby);
                if(vmag != null){
                    NLog.i(Tag, ClassName+"decrypteContent(strCerId="+cerId+", pageType="+pageType+") return by calling vmag.notifyRes");
                    vmag.notifyRes(unzipped, state, pageType);
                }
            } catch (Exception e) {
                NLog.i(Tag, ClassName+"decrypteContent(strCerId="+cerId+", pageType="+pageType+") return by exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * 杂志加密内容解密方法
     * @param result 需要解密的字节流
     * @param cerId 版权登记标识
     * @return 解密后的字节流，如果解密过程出现异常则返回null
     */
    public byte[] decrypteContent(byte[] result, String cerId) {
        // Uses the same IV split, decryption and gunzip as the four-argument overload, but returns
        // the bytes. It returns null when no key is found or when decryption or decompression
        // throws.
        NLog.i(Tag, ClassName+"decrypteContent(strCerId="+cerId+") entered");
        /*解密过程*/
        String strCEKey = DRMService.getInstance().getCEKey(cerId, (MagazineReader)mContext, false, false);
        byte[] decrypby = null;
        if(strCEKey==null){
            NLog.i(Tag, ClassName+"decrypteContent(strCerId="+cerId+") return null by cekey == null");
        }else{
            byte[] CEKey = Algorithm.getInstance().base64Decode(strCEKey); 
            
            //将数组中的第1-16的元素取出  
            byte[] byteIv = new byte[16];  
            
            System.arraycopy(result, 0, byteIv, 0, byteIv.length);  
            
            //根据上述拆分的数据重新生成一个数组  
            byte[] byteContent = new byte[result.length - byteIv.length];
            
            System.arraycopy(result, 16, byteContent, 0, byteContent.length);
            try {  
                decrypby = Algorithm.getInstance().decrypt(byteIv, CEKey, byteContent);
                decrypby = Algorithm.getInstance().decompressGZipData(decrypby);
            } catch (Exception e) {
                e.printStackTrace();
                decrypby = null;
            }
            NLog.d(Tag, ClassName+"decrypteContent(strCerId="+cerId+") return decrypted data length="+(decrypby==null?null:decrypby.length));
        }
        return decrypby;
    }

    /**
     * 计算杂志播放完成的回调
     * @param flag 计算播放器是否播放完成的标示
     */
    public void EndOfMag(boolean flag) {
        // Forwards only a true end flag, and only while the plugin is still attached.
        if(MagazineReader.Instance() != null && flag == true && vmag != null){
            MagazineReader.Instance().playEnd();
        }
    }

    /**
     * 文件校验结果的回调
     * @param arg0 标示
     */
    public void isFileRight(boolean arg0) {}

    /**
     * 判断插件开始运行
     * @param arg0 插件是否启动的标识
     */
    public void isInit(boolean arg0) {}
    
    /**
     * 播放器处于其他状态的回调方法 <br>
     * 例如翻页面的回调
     * @param flag 杂志播放器状态标识
     */
    public void isJump(boolean flag) {
        // After a successful jump, switches to full screen if the plugin is showing its catalog
        // and the reader is not in full screen, then refreshes the control panel text. The first
        // success also sets firstPageComplated.
        NLog.d(Tag, ClassName + "isJump(" + flag + ") entered, vmag notifying client jumping page result...");
        if(flag){
            if(MagazineReader.Instance() != null){
                if(vmag.isHasCatalog() && vmag.isCatalog() && !MagazineReader.Instance().isFullScreen){
                    MagazineReader.Instance().switchToFullScreenMode(true);
                }
                MagazineReader.Instance().updateControlPanelDisplayedText();
            }
        }
        if (flag && !firstPageComplated) {
            firstPageComplated = true;
        }
    }

    /**
     * 杂志播放器加载完毕的回调
     * @param isloaded 标示杂志播放器加载完毕
     */
    public void isloaded(boolean isloaded) {
        // Tells the reader the plugin finished loading; a false flag is only logged.
        NLog.d(Tag, ClassName+"isloaded(isloaded="+isloaded+"), calling back by vmag");
        if(isloaded && MagazineReader.Instance() != null){
            MagazineReader.Instance().NotifyVmagLoaded();
        }
    }

    public void isloading(boolean stateFlag) {
        // Shows the progress bar only while loading after the reader has marked the plugin loaded;
        // every other combination hides it. Both paths post to mUpdatehandler, which start()
        // creates.
        NLog.d(Tag, ClassName + "isloading(stateFlag=" + stateFlag + ") entered, calling back by vmag...");
        if (MagazineReader.Instance() != null) {
            if(stateFlag && MagazineReader.Instance().isVmagLoaded){
                mUpdatehandler.sendEmptyMessage(PROGRESS_SHOW);
            }else{
                mUpdatehandler.sendEmptyMessage(PROGRESS_HIDE);
            }
        }
    }

    /**
     * 首次进入插件加载成功代码，加载远程服务器推送内容
     * @param pageNumber 杂志播放插件的页面索引
     */
    public int isContentOrdered(int pageNumber) {
        // Returns 1 when mPath is set and 0 otherwise, matching setContentOrderedStatus in
        // start(). In the 0 case it stores the requested page and asks the reader for pushed part
        // content, which returns through onPartContentData.
        NLog.i(Tag, ClassName+"isContentOrdered(page ="+pageNumber+") entered, mPath="+mPath);
        if(mPath == null && MagazineReader.Instance() != null){//未下载时
            mWaitingPageData = true;
            mVmagState = 97;
            MagazineReader.Instance().mPageToDisplay = pageNumber;
            MagazineReader.Instance().SendGetPartContentRequest();
        }
        return (mPath==null?0:1);

    }

    /**
     * 杂志播放器点击事件的回调
     * @param touch 触摸标识
     */
    public void onTouchEvent_Vmag(boolean touch) {
        // Touches are forwarded only once the reader has marked the plugin loaded.
        if(MagazineReader.Instance() != null && MagazineReader.Instance().isVmagLoaded){
            MagazineReader.Instance().OnVmagCenterTouched(touch, vmag);
        }
    }

    /**
     * 为响应Menu键而设置的杂志播放回调函数
     */
    public void onMenuKeyClick() {
        // Toggles full screen based on the reader's current mode.
        if(vmag != null){
            vmag.changeFullScreen(!MagazineReader.Instance().isFullScreen);
        }
    }
    
    /**
     * 推送内容写入完成
     * @param filePath 文件在本地的路径
     * @param order 页面类型
     */
    public void onPartContentData(String filePath, int order) {
        // Consumes the pushed file only when mWaitingPageData is set, and clears it first, so a
        // repeated notification is ignored. The bytes go to the plugin with mVmagState and the
        // given order; a missing or empty file posts VmagError.
        if (filePath != null) {// 推送完成
            if (mWaitingPageData) {
                mWaitingPageData = false;
                mPartContentDatafilePath = filePath;
                byte[] data = fetchPartContentData();
                if (data != null && data.length > 0) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putByteArray("data", data);
                    b.putInt("state", mVmagState);
                    b.putInt("pageType", order);
                    msg.setData(b);
                    mDataSinker.sendMessage(msg);
                }else{
                    mUpdatehandler.sendEmptyMessage(VmagError);
                }
            }
        }
    }

    /**
     * 设置插件的样式
     */
    public void onResume() {
        // Reapplies the reader's plugin style.
        if (MagazineReader.Instance() != null) {
            MagazineReader.Instance().setVmagStyle();
        }
    }
    
    /**
     * 杂志播放器滑动翻页的回调
     */
    public void onFling_Vmag(boolean succeed){
        // Marks the turn as touch-driven and refreshes the panel only near either end; with 20
        // pages it refreshes when the current page is below 3 or above 18.
        NLog.v(Tag, ClassName + "onFling_Vmag("+succeed+") entered, vmag notifying client fling screen...");
        if (MagazineReader.Instance() != null) {
            MagazineReader.Instance().isTouchTurn = true;
        }
        if ((MagazineReader.Instance() != null) && ((getCurPageNum() < 3) || (getCurPageNum() > getPageCount() - 2))) {
            MagazineReader.Instance().updateControlPanelDisplayedText();
        }
    }

    /*
     * vmag callback to caller side to send asynchronous request.
     */
    public void pageData(int state, String pageType, int offset, int size) {
        // pageType is "order[,catalogFlag]", so "2,0" gives order 2 and sets isCatalogNeeded to
        // false. A non-numeric token throws NumberFormatException. Offset -1 requests pushed
        // content instead of a byte range. With mPath null and any other offset, no request is
        // made.
        NLog.i(Tag, ClassName+"pageData(state="+state+", pageType ="+pageType+", offset="+offset+", size="+size+") entered,thread mDataFetchStoped="+mDataFetchStoped);
        if (MagazineReader.Instance() != null) {
            StringTokenizer st=new StringTokenizer(pageType,",");
            int order = 0;//页面类型
            if(st.hasMoreTokens()){
                order = Integer.parseInt(st.nextToken());
            }
            if(st.hasMoreTokens()){//判断目录是否存在
                boolean nocatalog = Integer.parseInt(st.nextToken())==0;
                MagazineReader.Instance().isCatalogNeeded = !nocatalog;
            }
            if (offset == -1) {//offset为-1时请求推送内容
                mVmagState = state;
                mWaitingPageData = true;
                MagazineReader.Instance().SendGetPartContentRequest();
            } else if(mPath != null){
                mVmagState = state;
                StringBuilder req = new StringBuilder(String.valueOf(offset)).append("-");
                req.append(offset+size);
                // Duplicate ranges are logged and not queued again, so the first RequestAttr for a
                // key wins; the thread is woken either way.
                if (!requestWaitingList.contains(req.toString())) {
                    requestAttrList.put(req.toString(), new RequestAttr(state, order, offset, size));
                    requestWaitingList.add(req.toString());
                } else {
                    NLog.e(Tag, ClassName+"pageData(state="+state+", pageType ="+pageType+", offset="+offset+", size="+size+"),request is already in the waiting queue.");
                }
                wakeupThread();
            }else{
                boolean isLoaded = MagazineReader.Instance().isVmagLoaded;
            }
        }
    }
    

    /*
     * vmag callback to caller side to send synchronous request.
     */
    public byte[] pagedata2(int offset, int size) {
        // Blocks the calling thread, polling every 50 ms until the request's key leaves the
        // waiting list, then returns pageData2Buff. The buffer is null when the queue was cleared
        // by a failure or timeout. With mPath null nothing is queued, so it returns at once with
        // null. Because the fetch thread fills the buffer, this must not be called on that thread.
        NLog.i(Tag, ClassName+"pageData2(offset="+offset+", size="+size+") entered");
        long beforeTime = SystemClock.elapsedRealtime();
        pageData2Buff = null;
        // Builds pageType "MIN_VALUE,0"; pageData parses it as order MIN_VALUE and, from the
        // trailing 0, also sets isCatalogNeeded to false.
        StringBuilder pageData2Type =  new StringBuilder(String.valueOf(PAGE_DATA2_STATE)).append(",0");
        pageData(PAGE_DATA2_STATE, pageData2Type.toString(), offset, size);
        
        do{
            try{
                Thread.sleep(50);
            }catch(Exception e){
                e.printStackTrace();
            }
        }while(!isGetDataSuccessed(PAGE_DATA2_STATE, PAGE_DATA2_TYPE, offset, size));
        
        NLog.i(Tag, ClassName+"pageData2(offset="+offset+", size="+size+") exited, returned data length="+(pageData2Buff==null?0:pageData2Buff.length));
        long afterTime = SystemClock.elapsedRealtime();
        // Elapsed milliseconds divided by 1000 are logged as seconds.
        NLog.i(Tag, "\n\n\nperformance: req data uses time: " + (afterTime -beforeTime)/ 1000F + "\n\n\n");
        return pageData2Buff;
    }

    /**
     * 播放杂志中的视频文件的回调
     * @param playVideoinfo 需要播放的视屏文件
     */
    public void playVideo(String playVideoinfo) {}

    /**
     * 播放商店打包下载中的视频文件的回调
     * @param playVideoinfo 需要播放的视屏文件
     */
    public void playVideofromDownloadPlugin(String playVideoinfo) {
        // 显示进度条对话框
        showProgressDialog();
        // The info string is base64-decoded and gunzipped; the progress dialog is dismissed only
        // when this yields null.
        String playMediaInfo = parserGzipToString(playVideoinfo);
        if(playMediaInfo == null){
            dismissProgressDialog();
        }
    }

    /**
     * 插件回传解析状态码的回调：<br>
     * -1  parsing data<br>
     * 0 parsing completed<br>
     * 1 data error<br>
     * 3 内存不足<br>
     * @param state 状态码
     */
    public void vmagParseMessage(int state) {
        NLog.v(Tag, ClassName+"vmagParseMessage(state ="+state+") entered, -1  parsing data, 0 parsing completed, 1 data error.");
        // Code 1 posts VmagError and code 3 posts NoEnoughSpace, and both make the reader finish;
        // other codes are only stored in lodingStatus.
        lodingStatus = state;

        switch(state){
            case 1:
                mUpdatehandler.sendEmptyMessage(VmagError);
                break;
            case 3:
                mUpdatehandler.sendEmptyMessage(NoEnoughSpace);
                break;
            default:
                break;
        }
    }
    
    /*************************************************************/

    /**
     * 更新杂志壳播放器进度条
     */
    public class UpdateProgressHandler extends Handler {
        /**
         * Runs on the looper of the thread that created it in start(). TIMEOUT drops the in-flight
         * key and both request lists, hides the progress bar and notifies the reader.
         */
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case PROGRESS_SHOW: {
                    if (MagazineReader.Instance() != null) {
                        MagazineReader.Instance().setProgressBar(true);
                    }
                    break;
                }
                case PROGRESS_HIDE: {
                    if (MagazineReader.Instance() != null) {
                        MagazineReader.Instance().setProgressBar(false);
                    }
                    break;
                }
                case TIMEOUT:
                    mHandlingRequest = null;
                    requestAttrList.clear();
                    requestWaitingList.clear();
                    if (MagazineReader.Instance() != null) {
                        MagazineReader.Instance().setProgressBar(false);
                        MagazineReader.Instance().timeOut();
                    }
                    break;
                case VmagError:
                    if(MagazineReader.Instance() != null){
                        Toast.makeText(mContext, mContext.getString(ResourceConfig.getStringResource("Vmag_error")), Toast.LENGTH_SHORT).show();
                        MagazineReader.Instance().finish();
                    }
                    break;
                case NoEnoughSpace:
                    if(MagazineReader.Instance() != null){
                        Toast.makeText(mContext, mContext.getString(ResourceConfig.getStringResource("run_mem_not_enough")), Toast.LENGTH_SHORT).show();
                        MagazineReader.Instance().finish();
                    }
                    break;
            }
        }
    }

    /**
     * Created in start() and set to null in stop(), so every path that posts to it depends on
     * start() having run.
     */
    UpdateProgressHandler mUpdatehandler;

    
    /**
     * 回退方法，播放波心片时可以设置文字的边缘空隙大小
     * @param left 左边空距
     * @param top 上方空距
     * @param right 右边空距
     * @param bottom 底部空距
     */
    public void setTextViewMargin(int left, int top, int right, int bottom) {
        // Passed through to the plugin only when one is attached.
        if(vmag != null){
            vmag.setTextViewMargin(left, top, right, bottom);
        }
    }

    /**
     * 回退方法，播放波心片时可以设置文字的样式
     * @param orientation
     * @param color 颜色
     * @param backgroundRes背景图片id
     * @param size 文字大小
     * @param bold_flag 标志
     */
    public void setTextView(int orientation, int color, int backgroundRes, float size, boolean bold_flag) {
        if(vmag != null){
            vmag.setTextView(orientation, color, backgroundRes, size, bold_flag);
        }
    }

    /**
     * 获得杂志的总页数
     * @return 总页数
     */
    public int getPageCount() {
        // Returns 0 when no plugin is attached.
        return vmag != null ? vmag.getPageCount() : 0;
    }

    /**
     * 跳转杂质的指定页面
     * @param v 页面
     */
    public void jump(int v) {
        // Ignores a jump to the current page and any index of 0 or below.
        if (vmag != null) {
            if(v==vmag.getCurPageNum()){
                return;
            }
            if(v>0){
                vmag.jumpPage(v);
            }
        }
    }

    /**
     * 设置界面的全屏显示或者非全屏模式
     * @param isFullScreenMode 是否全屏
     */
    public void setFullScreenMode(boolean isFullScreenMode) {
        if (vmag != null && MagazineReader.Instance() != null) {
            // Full screen sets the title and scrollbar heights to zero; otherwise both come from
            // dimension resources.
            if (isFullScreenMode) {
                vmag.setTitileHeight(0, 0);
            } else {
                vmag.setTitileHeight((int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("magzine_title_height")),
                        (int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("reader_scrollbar_height")));
            }
        }
    }
    
    /**
     * 设置杂志播放插件界面的参数
     */
    public void setVmagParameters() {
        // Applies catalog text sizes, colours, images, margins and heights to the plugin. The free
        // icon height is 1.8 times the dot icon height, truncated, so 20 px gives 36. Ends by
        // applying the reader's own style.
        if (vmag != null) {
            // 获得插件标题的高度
            int catalog_title_height = (int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("magazine_reader_catalog_title_height"));
            int catalog_second_title_height = (int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("magazine_reader_catalog_second_title_height"));
            // 获得插件条目的高度
            int catalog_item_height = (int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("magazine_reader_catalog_chapter_height"));
            int vmag_dot_icon_height = (int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("mag_list_one_icon_height"));
            int vmag_free_icon_height = (int) (vmag_dot_icon_height * 1.8);
            // 设置插件标题的边距
            int catalog_margin = (int) mContext.getResources().getDimension(
                    ResourceConfig.getDimenResource("magazine_reader_catalog_content_margin"));
            String content = mContext.getResources().getString(ResourceConfig.getStringResource("magzine_content"));
            // 设置插件文字大小
            vmag.setCatalogTitleText(17, getResources().getColor(ResourceConfig.getColorResource("text_color")));
            vmag.setCatalogItemText(15, getResources().getColor(ResourceConfig.getColorResource("booklist_title_color")));
            vmag.setCatalogBgImg(ResourceConfig.getDrawableResource("cm_flip_tab_selected"));
            vmag.setCatalogTitleImg(ResourceConfig.getDrawableResource("top_title_bg"));
            vmag.setCatalogTitleImg2(ResourceConfig.getDrawableResource("magazine_catalog_title_bg_2"));
            vmag.setCatalogItemHeight(catalog_item_height);
            vmag.setCatalogItemBgResId(ResourceConfig.getDrawableResource("magazine_catalog_list_item_bg"));
            vmag.setDotImage(ResourceConfig.getDrawableResource("vmag2_dot1"),
                    ResourceConfig.getDrawableResource("vmag2_dot2"));
            vmag.setTitleMargin(catalog_margin);
            vmag.setTitleMargin2(catalog_margin);
            vmag.setCatalogItemMargin(catalog_margin); 
            vmag.setTitleLocation(Vmag1.TITLE_CENTER);
            vmag.setTitleLocation2(Vmag1.TITLE_LEFT);
            // 设置插件标题的高度
            vmag.setCatalogTitleHeight(catalog_title_height);
            vmag.setCatalogTitleHeight2(catalog_second_title_height);
            vmag.setCatalogItemHeight(catalog_item_height);
            vmag.setCatalogSummaryText(15, 0xFFFFFF00);
            vmag.setCatalogFreeImage(ResourceConfig.getDrawableResource("cmcc_reader_icon_free"), vmag_free_icon_height,
                    vmag_dot_icon_height);
            // 设置目录分隔线和标题文字
            vmag.setCatalogItemLine(1, getResources().getColor(ResourceConfig.getColorResource("magazine_catalog_item_background_selected")));
            vmag.setTitleText(MagazineReader.Instance().mBookName);
            vmag.setTitleText2(content);
            if (MagazineReader.Instance() != null) {
                MagazineReader.Instance().setVmagStyle();
            }
        }
    }
    
    /**
     * Base64解码后将gzip数据解压为字符串
     */
    private String parserGzipToString(String decodeResult) {
        // Base64-decodes the input and gunzips it in 1 KB chunks into memory. The text is built
        // with the platform default charset. Returns null for null input or when an IOException is
        // caught.
        if (decodeResult == null) {
            return null;
        }
        String unzip = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream gzip = null;
        ByteArrayInputStream arrayIns = null;
        try {
            byte[] b = Base64.decode(decodeResult);
            arrayIns = new ByteArrayInputStream(b);
            gzip = new GZIPInputStream(arrayIns);
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            unzip = out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
            
                if (arrayIns != null) {
                    arrayIns.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return unzip;
    }
    
    /*
     * 开始播放杂志
     */
    public void start(String path, boolean isOnline, int startpage){
        // Resets the request state and keeps the content manager and handlers from an earlier
        // start(), creating them only when absent. It starts or wakes the fetch thread, then
        // either builds the plugin or cleans and restarts the existing one at startpage.
        mPath = path;
        mIsOnLine = isOnline;
        if(!mIsOnLine){
            mDownloadedBookPath = path;
        }
        mTimeOutCount = 0;
        mRetryCount = 0;
        mDataFetchStoped = false;
        mWaitingPageData = false;
        if(contentManager == null){
            contentManager = new CommonContentManager(mContext);
        }
        if(mDataSinker == null){
            mDataSinker = new DataSinkingHandler();
        }
        if (mUpdatehandler == null) {
            mUpdatehandler = new UpdateProgressHandler();
        }
        mHandlingRequest = null;
        requestWaitingList.clear();
        requestAttrList.clear();
        mTimeOutCount = 0;
        mRetryCount = 0;
        // A new thread is created when there is none or the previous one has ended.
        if(mDataFetchThread == null || !mDataFetchThread.isAlive()){
            mDataFetchThread = new Thread(this, "MagazineThread");
            mDataFetchThread.start();
        }else if(mDataFetchStoped){
            mDataFetchStoped = false;
            mDataFetchThread.start();
        }else{
            // Otherwise the running thread is woken so it sees the new path and the empty queue.
            wakeupThread();
        }


        if (vmag == null) {
            // The constructor cast requires mContext to be an Activity; the plugin is told whether
            // a source path is already known.
            vmag = new Vmag((Activity) mContext, this, startpage, mIsOnLine, PhysicalStorage.getVmagCachePath());
            vmag.setContentOrderedStatus(mPath==null?0:1);
            setVmagParameters();
            addView(vmag);
        } else {
            vmag.cleanData();
            vmag.setContentOrderedStatus(mPath!=null?1:0);
            setVmagParameters();
            vmag.reStart(startpage,mIsOnLine);
        }
        // 插件zip解压完成广播的过滤器
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.ixmerex.sdk");
    }

    /**
     * 开始获取杂志的附加数据
     * @param path 杂志的地址
     */
    public void startDataFetching(String path) {
        // Supplies the source path later, for example once a download completes, updates the
        // plugin's ordered status and wakes the parked fetch thread.
        mPath = path;
        if(vmag!=null){
            vmag.setContentOrderedStatus(mPath==null?0:1);
        }
        wakeupThread();
    }

    /**
     * 停止播放杂志
     */
    public void stop() {
        // Releases the plugin and drops the handlers, the manager and the path, and replaces the
        // waiting list with a new Vector. mDataFetchStoped is left unchanged; with mPath null the
        // thread parks, and destroyThread is what ends its loop.
        requestWaitingList.clear();
        requestAttrList.clear();
        this.removeAllViews();
        if(vmag!=null){
            vmag.release();
        }
        vmag = null;
        contentManager = null;
        mPath = null;
        mDataSinker = null;
        mUpdatehandler = null;
        serverPushData = null;
        if(requestWaitingList != null)
        {
            requestWaitingList.clear();
            requestWaitingList = new Vector();
        }
        mDataFetchThread = null;
        pageData2Buff = null;

        if(mProgressDialog != null){
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }
    
    public void destroyThread(){
        // Setting the flag before waking lets the thread leave its loop on the next check, whether
        // it was parked or polling.
        mDataFetchStoped = true;
        requestAttrList.clear();
        requestWaitingList.clear();
        wakeupThread();
    }

    /**
     * 获取当前页面的索引
     * @return 当前页面的索引
     */
    public int getCurPageNum() {
        // Returns 0 when no plugin is attached.
        return vmag != null ? vmag.getCurPageNum() : 0;
    }

    /**
     * 删除杂志的进度条
     */
    protected void dismissProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * 显示杂志的进度条
     */
    protected void showProgressDialog() {
        // A dialog that is already showing is dismissed and replaced by a new one before showing.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressAlertDialog(mContext, true); 
        }
        mProgressDialog.show();
    }
}
