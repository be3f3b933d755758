package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginListener;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.xmlparser.ReloadChapterInfoRsp_XMLDataParser;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.sdk.ObleTec;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.LinkedList;

public class BookReader extends CMActivity implements BookDetail{
    
    String TAG = "BookReader";
    
    private boolean hasSubscribeChapter = false;
    
    private String mSubscribePrice = null;
    private String mProductID = null;
    
    /**
     * Reader lifecycle states. EWaitingData gates which failures are reported to the user.
     */
    enum ReaderStatus
    {
        EInit,
        EWaitingData,
        EIdle,
        EStop,
    };

    PageFlipWidget mPageFlipWidget;

    int mToDisplayPageIndex;
    int mCharacterOffset;
    String mToDisplayChapterID;
    
	ReaderStatus mReaderStatus;
    
    //开关
    boolean mIsStartedRead = false;
    
    private ContentProductInfo mChapterInfo2Doc;
    
    private LinkedList mCSSPathLinkedList = new LinkedList();
    private LinkedList mImagePathLinkedList = new LinkedList();
    
    private boolean getBigLogo;
    
    boolean mNeedConfirmReadLocal;
    
    private boolean mIsBookFinished;

    private boolean mNeedShowTTSConnectDialog;
    
    private ChapterInfo2Rsp mCurrentPageRsp;
    ChapterInfo2Rsp mDisplayedPageRsp;
    
    private ChapterInfo2Rsp mPreparedDownloadNextChapterRsp = null;
    private LinkedList mSubscribeContentChapterIDLinkedList = new LinkedList();
    LinkedList mDataRequestChapterIDLinkedList = new LinkedList();
    private LinkedList mDataReloadChapterIDLinkedList = new LinkedList();
    // just for tts so far
    private boolean isWaitingVoiceContent;
    
    ContentDisplayView  mCntDisplayView;
    PageInfo mScreenDataPageInfo;
    
    PageBitmapManager.PageIndex mPageIndex;
    Context mContext;
    private void processGetChapterInfo2Result(String status, int requestCode, Object obj)
    {
        NLog.e(TAG, "BookReader.processGetChapterInfo2Result() entered" 
            + ", status=" + status
            + ", mToDisplayChapterID=" + mToDisplayChapterID
            + ", mDataRequestChapterIDLinkedList[0]=" + (mDataRequestChapterIDLinkedList.isEmpty() ? null : mDataRequestChapterIDLinkedList.getFirst())
            + ", mReaderStatus=" + mReaderStatus
            + ", isFirstPageDisplayed=" + (mDisplayedPageRsp != null));
        
        // Each chapter-info response consumes the oldest pending request ID, so responses are
        // matched to requests in FIFO order; if the queue is empty the chapter awaiting display is
        // assumed. Every branch below compares against this ID, so the removal must happen once,
        // before the switch.
        final String requestedChapterID = mDataRequestChapterIDLinkedList.isEmpty() ? mToDisplayChapterID : (String) mDataRequestChapterIDLinkedList.removeFirst();
        
        switch (StringUtil.parseInt(status))
        {
        case -2:
        case -1:
        {
            // Network failures are reported only for the chapter the reader is waiting on.
            // Failures for prefetch requests are dropped silently.
            if (mReaderStatus == ReaderStatus.EWaitingData && mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))
            {
                dismissDialogs();

                if (isWaitingVoiceContent)
                {
                    mNeedShowTTSConnectDialog = true;
                    Toast.makeText(BookReader.this,getString(ResourceConfig.getStringResource("network_error_hint")),Toast.LENGTH_SHORT).show();   
                    NLog.d("zh.d", "6");
                }
                else
                {
                	// When a local-read confirmation is pending, the toast is skipped so the
                	// read-local dialog below is the only prompt.
                	if (!mNeedConfirmReadLocal) {
                		Toast.makeText(BookReader.this,getString(ResourceConfig.getStringResource("network_error_hint")),Toast.LENGTH_SHORT).show();  
                		NLog.d("zh.d", "7");
                	}
                }
                // Nothing has been displayed yet, so the reader cannot stay open. It either offers
                // the local copy once, clearing the flag so the offer is never repeated, or
                // closes.
                if (mDisplayedPageRsp == null)
                {
                	if (mNeedConfirmReadLocal) {
                		mNeedConfirmReadLocal = false;
                		showReadLocalDialog();
                	} else {
                		finish();
                	}
                }
            }
            break;
        }
        case 0:
        {
            ChapterInfo2Rsp requestedChapterRsp = (ChapterInfo2Rsp) obj;
            
            if (!mIsStartedRead)
            {
                if (null != requestedChapterRsp)
                {

                    // The book counts as finished unless isFinished is exactly "0", ignoring case;
                    // a missing value also means finished. This is set only before reading has
                    // started.
                    if(requestedChapterRsp.isFinished !=null && requestedChapterRsp.isFinished.equalsIgnoreCase("0")){
                        mIsBookFinished = false;
                    }else{
                        //终结
                        mIsBookFinished = true;
                    }
                }
            }

            if (requestedChapterRsp == null)
            {
                NLog.e(TAG, "BookReader.processGetChapterInfo2Result(), error parsing chapter info, requestedChapterRsp is null");
                dismissDialogs();
                if (mReaderStatus == ReaderStatus.EWaitingData)
                {
                    Toast.makeText(BookReader.this, getString(ResourceConfig.getStringResource("bookreader_format_error")),Toast.LENGTH_SHORT).show();
                }
                
                // The activity closes only if the broken response was for the chapter awaiting
                // first display. A bad prefetch leaves the reader open.
                if (mDisplayedPageRsp == null && mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID)) {
                    finish();
                }
                return;
            }

            // This response becomes the current chapter either when nothing has been shown yet or
            // when it is the chapter the reader is waiting for. When the already shown chapter is
            // that same chapter, its data is merged in before handing off to sinkOnlineData().
            if ((mDisplayedPageRsp == null) || (requestedChapterRsp.getChapterID().equalsIgnoreCase(mToDisplayChapterID) && mReaderStatus == ReaderStatus.EWaitingData))
            {

                mCurrentPageRsp = requestedChapterRsp;
                if (null != mDisplayedPageRsp)
                {
                    if (mDisplayedPageRsp.getChapterID().equals(mToDisplayChapterID))
                    {
                        mCurrentPageRsp.mergeChapterInfoRsp(mDisplayedPageRsp);
                    }
                }
                sinkOnlineData();
            }
            else if(requestedChapterRsp.getChapterID().equalsIgnoreCase(mDisplayedPageRsp.getNextChapterID()))
            {
            	mPreparedDownloadNextChapterRsp = requestedChapterRsp;
            }
            else
            {

                // Any other response is merged into both the shown and the current chapter info.
                // This branch cannot display anything.
                if (mDisplayedPageRsp != null)
                {
                    mDisplayedPageRsp.mergeChapterInfoRsp(requestedChapterRsp);
                }
                if (mCurrentPageRsp != null)
                {
                    mCurrentPageRsp.mergeChapterInfoRsp(requestedChapterRsp);
                }
            }
            break;
        }
        case 2016:
        {   
            if ((mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))) {
                NLog.i(TAG, "BookReader.processGetChapterInfo2Result(), handle 2016: "
                        + ", mSubscribePrice=" + mSubscribePrice
                        + ", mProductID=" + (this.mChapterInfo2Doc != null ? this.mChapterInfo2Doc.getProductID() : null)
                        + ", mChargeMode=" + (this.mChapterInfo2Doc != null ? this.mChapterInfo2Doc.getChargeMode() : null)
                        + ", curPrice=" + (this.mChapterInfo2Doc != null ? ((ContentProductInfo)this.mChapterInfo2Doc).price : null));
        
                // For status 2016 the payload is product info, not chapter info. It replaces
                // mChapterInfo2Doc, so the log above shows the previous product.
                mChapterInfo2Doc = (ContentProductInfo)obj;
                
                if ( mChapterInfo2Doc != null) {
                	mProductID = mChapterInfo2Doc.getProductID();
                    
                    // Auto-subscribe runs only when the preference equals "0". Any other value
                    // just shows a toast.
                    if ("0".equalsIgnoreCase(ReaderPreferences.getIsAutoSubscribe())) {
                        doAutoSubscribe(mToDisplayChapterID, 0);
                    } else {
                        Toast.makeText(mContext, "该本图书企业未订购哦，暂不支持下载。", Toast.LENGTH_LONG).show();
                    }
                } else if (mDisplayedPageRsp == null) {
                    Toast.makeText(BookReader.this, getString(ResourceConfig.getStringResource("bookreader_format_error")),Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            
            break;
        }
        case 7071: {

            if (mReaderStatus == ReaderStatus.EWaitingData && mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))
            {
                if (!ErrorDialog.isDisconnectDialogShowing(this))
                    new ErrorDialog(this).showDisconnectDialog(true, status, 
                        new OnDownloadDialogSelectedListener() {
                        @Override
                        public void onDismiss() {
                            handleDownloadDialogSelected(
                                requestedChapterID, mToDisplayPageIndex,
                                mCharacterOffset, ServiceErrorHandler.EMPTY_LISTENER, 
                                FAILURE_DIALOG_RETRY_BUTTON_INDEX);
                            // After the disconnect dialog, the reader closes if no page was ever
                            // displayed, whatever the retry outcome.
                            if (mDisplayedPageRsp == null) {
                                finish();
                            }
                        }
                    });
            }
            break;
        }
        case 8001:
        {
            dismissDialogs();
            break;
        }
        case 9009:{
        	// Login is demanded when nothing is shown yet or when the chapter awaiting display is
        	// affected. A failed login closes the reader through RetryGetChapterInfo.
        	if ((mDisplayedPageRsp == null ) ||(mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))){
				LoginManager.requireLogin(this, new RetryGetChapterInfo());
        	}
            break;
        }
        default:
        {
            dismissDialogs();
            
            if (mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))
            {
                if (mReaderStatus == ReaderStatus.EWaitingData)
                {
                    Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
                }
                if (mDisplayedPageRsp == null) {
                    finish();
                }
            }
        }
        }
    }

    /**
     * Login callback that ends the activity on failure. On success it does nothing further here.
     */
    private class RetryGetChapterInfo implements LoginListener {
    	public void onLoginFinished(boolean isLoginOk) {
			if (!isLoginOk) {
				finish();
			}
		}
    }
    private void processGetReloadChapterInfoResult(String status, int requestCode, XML.Doc doc)
    {
        NLog.e(TAG, "BookReader.processGetReloadChapterInfoResult() entered" 
            + ", status=" + status
            + ", mToDisplayChapterID=" + mToDisplayChapterID
            + ", mDataRequestChapterIDLinkedList[0]=" + (mDataRequestChapterIDLinkedList.isEmpty() ? null : mDataRequestChapterIDLinkedList.getFirst())
            + ", mReaderStatus=" + mReaderStatus
            + ", isFirstPageDisplayed=" + (mDisplayedPageRsp != null));
        
        // Shares the request queue with processGetChapterInfo2Result, so reload and normal
        // responses must arrive in the order their requests were queued.
        final String requestedChapterID = mDataRequestChapterIDLinkedList.isEmpty() ? mToDisplayChapterID : (String) mDataRequestChapterIDLinkedList.removeFirst();
        
        switch (StringUtil.parseInt(status))
        {
        case -2:
        case -1:
        {
            if (mReaderStatus == ReaderStatus.EWaitingData && mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))
            {
                dismissDialogs();
                Toast.makeText(BookReader.this,getString(ResourceConfig.getStringResource("network_error_hint")),Toast.LENGTH_SHORT).show();  
                NLog.d("zh.d", "9");
                if (mDisplayedPageRsp == null)
                {
                    finish();
                }
            }
            break;

        }
        case 0:
        {
        	ChapterInfo2Rsp reloadedChapterInfo2Rsp = new ReloadChapterInfoRsp_XMLDataParser(doc).getChapterInfo2Rsp(); 
        	NLog.e(TAG, "BookReader.processGetReloadChapterInfoResult(), handle 0: "
        		+ "reloadedChapterInfo2Rsp.chapterId=" + (reloadedChapterInfo2Rsp == null ? null : reloadedChapterInfo2Rsp.getChapterID())
        		+ ", reloadedChapterRsp.prevChapterId=" + (reloadedChapterInfo2Rsp == null ? null : reloadedChapterInfo2Rsp.getPrevChapterID()));
        	
        	if(reloadedChapterInfo2Rsp!=null) {
        	    // Reloaded chapter info is always marked as not bought, whatever the parsed data
        	    // says.
        	    reloadedChapterInfo2Rsp.isBuyed = false;
        	}

            if (reloadedChapterInfo2Rsp == null)
            {
                NLog.e(TAG, "BookReader.processGetReloadChapterInfoResult(), error parsing chapterinfo");
            }
            else
            {
                // Reloaded chapters are recorded in mDataReloadChapterIDLinkedList when kept. A
                // successful catalog subscription clears that record.
                if(reloadedChapterInfo2Rsp.getChapterID().equalsIgnoreCase(mToDisplayChapterID) && mReaderStatus == ReaderStatus.EWaitingData)
                {
                    mCurrentPageRsp = reloadedChapterInfo2Rsp;
                    mDataReloadChapterIDLinkedList.add(reloadedChapterInfo2Rsp.getChapterID());
                    sinkOnlineData();
                }
                else
                {
                    // With nothing displayed, any reloaded chapter that is not the one awaited is
                    // kept as the prefetched next chapter.
                    if (mDisplayedPageRsp == null || reloadedChapterInfo2Rsp.getChapterID().equalsIgnoreCase(mDisplayedPageRsp.getNextChapterID())) {
                        mPreparedDownloadNextChapterRsp = reloadedChapterInfo2Rsp;
                        mDataReloadChapterIDLinkedList.add(reloadedChapterInfo2Rsp.getChapterID());
                    } else NLog.e(TAG, "BookReader.processGetReloadChapterInfoResult(), error request condition");
                }
            }
            break;
        }
        case 7071:
        {
            {
                // Unlike the chapter-info handler, this shows the disconnect dialog for any
                // request, not only the chapter awaiting display, and never closes the activity.
                if (!ErrorDialog.isDisconnectDialogShowing(this))
                    new ErrorDialog(this).showDisconnectDialog(true, status, 
                        new OnDownloadDialogSelectedListener() {
                        @Override
                        public void onDismiss() {
                            handleDownloadDialogSelected(
                                requestedChapterID, mToDisplayPageIndex,
                                mCharacterOffset, ServiceErrorHandler.EMPTY_LISTENER, 
                                FAILURE_DIALOG_RETRY_BUTTON_INDEX);
                        }
                    });
            }
            break;
        }
        default:
        {
            dismissDialogs();
            if (mReaderStatus == ReaderStatus.EWaitingData && mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))
            {
                Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
            
            }
        }
        }
    }

    private void processGetResourcesResult(String status, int requestCode, XML.Doc obj)
    {
    	NLog.i(TAG, "zxc processGetResourcesResult()");
        String url = "";
        // A big-logo response consumes only the flag, not a queued path. The queues are not
        // touched in that case.
        if (getBigLogo) {
        	getBigLogo = false;
        } else {
        	// CSS paths are matched to responses before image paths, so the requests must have
        	// been issued in that order.
        	if (mCSSPathLinkedList.size() > 0) {
                url = (String)mCSSPathLinkedList.removeFirst();
            } else if (mImagePathLinkedList.size() > 0) {
                url = (String)mImagePathLinkedList.removeFirst();
            }
    
            if (url == null || url.equals("")) {
                NLog.e(TAG, "BookReader.processGetResourcesResult(), error url");
                return;
            }
            
            if (null != mScreenDataPageInfo 
                    && null != PageBitmapManager.getInstance()
                    && mPageFlipWidget != null && null != mCntDisplayView) {
                String key = PhysicalStorage.getImageName(url);
    
                // When the page turn has finished, the current and next bitmaps are redrawn if
                // they use the image. During a turn, the bitmap at mPageIndex and the CUR_PAGE
                // bitmap are redrawn instead.
                if (mPageFlipWidget == null || mPageFlipWidget.isTurnedFinsihed()) {

                    if(mScreenDataPageInfo.isNeedToUpdateImage(key)) {
                        mCntDisplayView.drawCurPageBitmap(
                                PageBitmapManager.getInstance().getPageBitmap(
                                        PageBitmapManager.PageIndex.CUR_PAGE),
                                true);
                        mCntDisplayView.invalidatePage();
                    }
                    
                    PageInfo pageInfo = (PageInfo) PageBitmapManager.getInstance()
                        .getPageBitmap(PageBitmapManager.PageIndex.NEXT_PAGE).getTag();
    
                    if (pageInfo != null && pageInfo.isNeedToUpdateImage(key)) {
                            mCntDisplayView.drawPageBitmap(PageBitmapManager.getInstance()
                                .getPageBitmap(PageBitmapManager.PageIndex.NEXT_PAGE), pageInfo, true);
                    }
                } else {
    
                    if (mScreenDataPageInfo.isNeedToUpdateImage(key)) {
                        
                        mCntDisplayView.drawCurPageBitmap(
                                PageBitmapManager.getInstance().getPageBitmap(mPageIndex), true);
                    }
                    
                    PageInfo pageInfo = (PageInfo) PageBitmapManager.getInstance()
                        .getPageBitmap(PageBitmapManager.PageIndex.CUR_PAGE).getTag();
    
                    if (pageInfo != null && pageInfo.isNeedToUpdateImage(key)) {
                            mCntDisplayView.drawPageBitmap(PageBitmapManager.getInstance()
                                .getPageBitmap(PageBitmapManager.PageIndex.CUR_PAGE), pageInfo, true);
                    }
                }
            }
        }
    }
    
    private void processSubscribeCatalogResult(String status, int requestCode, XML.Doc doc) {
        
        // Subscription responses consume a separate FIFO of chapter IDs. When it is empty, the
        // chapter awaiting display is used.
        String requestedChapterID = mSubscribeContentChapterIDLinkedList.isEmpty() ? mToDisplayChapterID
                : (String) mSubscribeContentChapterIDLinkedList.removeFirst();
        
        NLog.e(TAG, "BookReader.processSubscribeCatalogResult() entered "
                + ",requestChapterID="
                + requestedChapterID
                + " ,mToDisplayChapterID="
                + mToDisplayChapterID
                + " ,mToDisplayPageIndex="
                + mToDisplayPageIndex
                + " ,mCharacterOffset=" + mCharacterOffset);
        
    
        switch (StringUtil.parseInt(status)) {        
        case -2: {
            dismissDialogs();
            Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
            if (mDisplayedPageRsp == null) {
                finish();
            }
            break;
        }
        case -1:
        case 7071:
        case 9002:
        case 9003:
        {
            dismissDialogs();
            // On connection-type failures, retrying after the dialog first checks the network. If
            // the network is unavailable, the retry is deferred until onNetworkConnected.
            if(!ErrorDialog.isDisconnectDialogShowing(this))
                   new ErrorDialog(this).showDisconnectDialog(true,status, new OnDownloadDialogSelectedListener() {
                    @Override
                    public void onDismiss() {
                        OnRegistrationListener listener = new OnRegistrationListener() {
                            @Override
                            public void onNetworkConnected() {
                                doSubscribeCatalog();
                            }
                        };
                        
                        if (!BPlusCApp.getInstance().checkNetworkAvailable(listener)) {
                            BPlusCApp.showNetworkHintDialog(BookReader.this, 
                                    BookReader.this, listener);
                            return;
                        }
                        doSubscribeCatalog();
            
                    }
            });
            
            break;
        }
        case 0: { 
        	hasSubscribeChapter = true;
        	// After subscribing, reload records are discarded and the chapter is fetched again at
        	// the same page and character offset.
        	mDataReloadChapterIDLinkedList.clear();
            this.sendBroadcast(new Intent(ObleTec.getInstance()
                    .getAppContext().getPackageName()+".BOUTIQUEMONTHDETAIL_NEW"));
            Toast.makeText(this, getString(ResourceConfig.getStringResource("boutique_reserve_success")), Toast.LENGTH_SHORT).show();
            fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, true);
            break;
        }   

        case 2027: {
            dismissDialogs();
            Toast.makeText(this, getString(ResourceConfig.getStringResource("subscribe_catalog_limit_non_cm_user")), Toast.LENGTH_LONG).show();

            finish();
            break;
        }
        
        // Already subscribed, yet the reader still closes without a message.
        case 2049: {
            //already subscribed
        	dismissDialogs();
            finish();
            break;
        }
        case 7086: {
            dismissDialogs();
            Toast.makeText(this, getString(ResourceConfig.getStringResource("subscribe_catalog_failed")), Toast.LENGTH_LONG).show();
            finish();
            break;
        }
        default:
        {
        	
            // Any other status only reports failure and keeps the reader open.
            dismissDialogs();
            Toast.makeText(this, getString(ResourceConfig.getStringResource("boutique_reserve_failed")), Toast.LENGTH_SHORT).show();
        }
        }
    }

}
