package com.obletec.bplusc.reader.book;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.compose.CoverPageInfo;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class BookReader extends CMActivity implements BookDetail {

    Context mContext;
    PageInfo mScreenDataPageInfo;
    private ChapterInfo2Rsp mCurrentPageRsp;
    ChapterInfo2Rsp mDisplayedPageRsp;
    ChapterInfo2Rsp mPrevPageRsp;
    ChapterInfo2Rsp mNextPageRsp;
    ReaderStatus mReaderStatus;
	READ_TYPE mReadType;
    ContentDisplayView mCntDisplayView;
    MebAndOnlinePageDataProvider mPageDataProvider;
    PageFlipWidget mPageFlipWidget;
    Offset mOffsetCache;
    boolean mIsSeekByOffsetCache;
    private boolean mNeedTransfromInitOffset;
    private String mChapterPath = null;
    String TAG = "BookReader";

	String mToDisplayChapterID;
	int mToDisplayPageIndex;
	int mCharacterOffset;
	boolean bIsStartOrEndOfBook;
	int mReadDirection;

	private ChapterInfo2Rsp mCachedPrevChapterRsp = null;
	boolean isGuidViewDismiss;
	
    Hashtable mOffsetTable = new Hashtable();  // <chapterID_pageIndex, Offset>
    private LinkedList mSubscribeContentChapterIDLinkedList = new LinkedList();
    LinkedList mDataRequestChapterIDLinkedList = new LinkedList();

    private ChapterInfo2Rsp mPreparedDownloadNextChapterRsp = null;
    private boolean hasSubscribeChapter = false;
    private String mSubscribePrice = null;
	List mFavoriteBooks;
    String mContentID = null;
    private MebService mMebService = null;
	private PageInfo mTmpPageInfo;
    
    public enum READ_TYPE {
        ONLINE, LOCAL_NORMAL, LOCAL_FASCICLE
    }

    enum ReaderStatus {
        EInit, EWaitingData, EIdle, EStop
    }

    
	/**
	 * A manual subscription is needed when no chapter has been subscribed yet. It is also needed
	 * when the chapter's charge mode is "2" and its price is missing or differs from
	 * mSubscribePrice. The price and mode are taken from the next or previous fields of the
	 * displayed response when the id matches a neighbour. Any other chapter gets a null price, so
	 * with mode "2" it always needs a manual subscription.
	 */
	private boolean needManualSubscribe(String apr_chapterId) {
		boolean result = false;
		if (!hasSubscribeChapter) {
			result = true;
		}

		String ret_subPrice = mSubscribePrice;
		String ret_chargeMode = null;
		if (mDisplayedPageRsp != null && apr_chapterId != null) {
			if (apr_chapterId.equals(mDisplayedPageRsp.getNextChapterID())) {
				ret_subPrice = mDisplayedPageRsp.nextPrice;
				ret_chargeMode = mDisplayedPageRsp.getNextChargeMode();
			} else if (apr_chapterId.equals(mDisplayedPageRsp.getPrevChapterID())) {
				ret_subPrice = mDisplayedPageRsp.prevPrice;
				ret_chargeMode = mDisplayedPageRsp.getPrevChargeMode();
			} else if (apr_chapterId.equals(mDisplayedPageRsp.getChapterID())) {
				ret_subPrice = mSubscribePrice;
				ret_chargeMode = mDisplayedPageRsp.getPrevChargeMode();
			}else{
			    ret_subPrice = null;
			    ret_chargeMode = mDisplayedPageRsp.contentChargeMode;
			}

            if("2".equalsIgnoreCase(ret_chargeMode)){
                if (mSubscribePrice == null || ret_subPrice == null
                    || !mSubscribePrice.equals(ret_subPrice)) {
                    result = true;
                }
            }

		}
		NLog.i(TAG, "BookReader.needManualSubscribe(chapterId="+apr_chapterId+"), return "+result
                + ", hasSubscribeChapter=" + hasSubscribeChapter
                + ", chargeMode=" + ret_chargeMode
                + ", mSubscribePrice=" + mSubscribePrice
                + ", curPrice=" + ret_subPrice);
		return result;
	}

	/**
	 * Moves one data page forward. On the last page of the chapter it hands over to
	 * gotoNextChapter, whose return value marks the end of the book. Otherwise it shows the cached
	 * page, starts a fetch, or waits on a fetch already in flight, so no duplicate request is
	 * made.
	 */
	private boolean nextDataPage() {
	    boolean bIsReachBookReal = false;
        if (mDisplayedPageRsp == null) {
            NLog.e(TAG, "BookReader.nextPage() error called");
            return bIsReachBookReal;
        }
        if (mDisplayedPageRsp.pageOrder >= mDisplayedPageRsp.getTotalPage() - 1) {
            bIsReachBookReal = gotoNextChapter();
            return bIsReachBookReal;
        } else {
            mToDisplayChapterID = mDisplayedPageRsp.getChapterID();
            mToDisplayPageIndex = mDisplayedPageRsp.pageOrder + 1;
            mCharacterOffset = mDisplayedPageRsp.getPageOffset(mToDisplayPageIndex);
            
            mCurrentPageRsp = mDisplayedPageRsp;
            if (mCurrentPageRsp.isContainPageContent(mToDisplayPageIndex)) {
                // 当前章节的内容
                sinkOnlineData();
            } else if (!isDataInRequesting(mToDisplayChapterID)) {
                mReaderStatus = ReaderStatus.EWaitingData;
                showLoadingDialog();
                fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, true);
            } else {
                showLoadingDialog();
                mReaderStatus = ReaderStatus.EWaitingData;
            }
            return bIsReachBookReal;
        }
    }

	/**
	 * Tries the layout provider first. Only when the provider has no further screen page does it
	 * move to the next data page, and before that it caches the current screen Offset under
	 * "chapterID_pageOrder" so returning to this page can resume at the same point.
	 */
	final void nextPage() {
        // Leaving the cover clears its page and turns the flip footer off.
        if (mScreenDataPageInfo!=null && mScreenDataPageInfo instanceof CoverPageInfo) {
            mScreenDataPageInfo.clear();
            if (mPageFlipWidget != null) {
                mPageFlipWidget.setFlipFooterEnable(false);
            }
        }
        mReadDirection = 1;
        mTmpPageInfo = mPageDataProvider.nextPage();
        if (mTmpPageInfo != null) {
        	mScreenDataPageInfo = mTmpPageInfo;
        	showScreenPageContent();
        } else {
            String tmpKey = mDisplayedPageRsp.getChapterID() + "_" + mDisplayedPageRsp.pageOrder;
            if (mScreenDataPageInfo != null
                    && mScreenDataPageInfo.getOffset() != null) {
                mOffsetTable.put(tmpKey, mScreenDataPageInfo.getOffset());
            }
            bIsStartOrEndOfBook = nextDataPage();
        }
    }

	private void parseContent() {
		if (mReaderStatus == ReaderStatus.EStop || mReaderStatus == ReaderStatus.EInit || mPageDataProvider == null) {
			return;
		}
		
		// Index -2 means the page is not known yet and must be found from mCharacterOffset; a
		// negative offset is clamped to 0 first, so the lookup starts at the chapter head.
		if (mToDisplayPageIndex == -2) {
			mCharacterOffset = mCharacterOffset < 0 ? 0 : mCharacterOffset;
			mToDisplayPageIndex = mCurrentPageRsp.getPageIndexByOffset(mCharacterOffset);
		} else if (mToDisplayPageIndex == -1) {  // This case is that previous chapter is download finished, mToDisplayPageIndex need change to compose data.
			mToDisplayPageIndex = mCurrentPageRsp.getTotalPage() - 1;  
			String tmpKey = mCurrentPageRsp.getChapterID() + "_" + mToDisplayPageIndex;
			if (!mOffsetTable.isEmpty() && mOffsetTable.containsKey(tmpKey)) {
				mOffsetCache = (Offset) mOffsetTable.get(tmpKey);
				mIsSeekByOffsetCache = true;
				mCharacterOffset = mOffsetCache.getMebOffset();
				mReadDirection = 1;
			} else {
				mReadDirection = 2;
				mCharacterOffset = -1;
			}
		} else if (mCharacterOffset == -1) {
			String tmpKey = mCurrentPageRsp.getChapterID() + "_" + mToDisplayPageIndex;
			if (!mOffsetTable.isEmpty() && mOffsetTable.containsKey(tmpKey)) {
				mOffsetCache = (Offset) mOffsetTable.get(tmpKey);
				mIsSeekByOffsetCache = true;
				mCharacterOffset = mOffsetCache.getMebOffset();
				mReadDirection = 1;
			}
		}

		// The text of the page being left is stored back into its slot before pageOrder moves, so
		// the response keeps every page already fetched and the new page's text becomes the
		// current content.
		if (mToDisplayPageIndex != mCurrentPageRsp.pageOrder) {
			mCurrentPageRsp.setPageConent(mCurrentPageRsp.pageOrder, mCurrentPageRsp.getContent());
			mCurrentPageRsp.pageOrder = mToDisplayPageIndex;
			mCurrentPageRsp.setContent(mCurrentPageRsp.getPageContent(mToDisplayPageIndex));
		}
		// The chapter that was on screen is kept as the neighbour on the side it came from, and
		// the cache on the other side is dropped, so only one adjacent chapter is held at a time.
		if(mDisplayedPageRsp != null) {
			if (mDisplayedPageRsp.getChapterID().equalsIgnoreCase(mCurrentPageRsp.getPrevChapterID())) {
				mCachedPrevChapterRsp = mDisplayedPageRsp;
				mPreparedDownloadNextChapterRsp = null;
			} else if (mDisplayedPageRsp.getChapterID().equalsIgnoreCase(mCurrentPageRsp.getNextChapterID())) {
				mPreparedDownloadNextChapterRsp = mDisplayedPageRsp;
				mCachedPrevChapterRsp = null;
			}
		}
		
		if (mCharacterOffset == -1) {
			mReadDirection = 2;
		} else {
		    // A forward read may not start before the first character of the target page. For
		    // example, offset 0 on a page that begins at 3000 becomes 3000.
		    if (mCharacterOffset < mCurrentPageRsp.getPageOffset(mToDisplayPageIndex)) {
                mCharacterOffset = mCurrentPageRsp.getPageOffset(mToDisplayPageIndex);
                mReadDirection = 1;
            }
		}
		if (mPageDataProvider != null) {
			// The cached layout offset is used only when a cache entry exists and the offset is
			// not -1. The flag is cleared after one use so a later seek does not reuse a stale
			// cache.
			if (mIsSeekByOffsetCache) {
				if (mOffsetCache != null && mCharacterOffset != -1) {
					mPageDataProvider.setChapterPageData(mCurrentPageRsp, mChapterPath,
							mToDisplayPageIndex, mOffsetCache.getLayoutOffset(), false);
				} else { // not get offsetCache
					mPageDataProvider.setChapterPageData(mCurrentPageRsp, mChapterPath,
							mToDisplayPageIndex, mCharacterOffset, true);
				}
				mIsSeekByOffsetCache = false;
			} else {
				mPageDataProvider.setChapterPageData(mCurrentPageRsp, mChapterPath, mToDisplayPageIndex, mCharacterOffset,
						mNeedTransfromInitOffset);
				// The initial offset is converted only on the first layout after it is set; it is
				// cleared afterwards so later pages take plain offsets.
				if (mNeedTransfromInitOffset) {
					mNeedTransfromInitOffset = false;
				}
			}
			
            if (mReadDirection == 1) {
                mScreenDataPageInfo = mPageDataProvider.nextPage();
            } else {
                mScreenDataPageInfo = mPageDataProvider.prePage();
            }
            
			// A page that cannot be laid out closes the reader unless the guide view has already
			// been dismissed. The toast blames the network when reading online and the format when
			// reading local files.
			if (mScreenDataPageInfo == null && !isGuidViewDismiss) {
				NLog.e(TAG, "BookReader.parseContent() error when composing; content=" + mCurrentPageRsp.getContent());
				if(READ_TYPE.ONLINE == mReadType){
					Toast.makeText(mContext,ResourceConfig.getStringResource("network_error_hint"), Toast.LENGTH_SHORT).show();
					NLog.d("zh.d","2");
				}else{
					Toast.makeText(mContext,ResourceConfig.getStringResource("format_error"),Toast.LENGTH_SHORT).show();
				}
				finish();
				return;
			}
			// mToDisplayChapterID is cleared only after a page has been composed and shown.
			mToDisplayChapterID = null;
			parsingStatusNotify(0);
			showScreenPageContent();
			dismissGuideView();
		}
	}


    /**
     * Pre-renders the next page into the NEXT_PAGE bitmap. When the provider has no next page
     * inside the current data, the next data page or chapter is laid out without changing what is
     * on screen. A null result is still passed to drawPageBitmap.
     */
    final void preDrawNextPage(boolean bShow) {
        if (mScreenDataPageInfo == null || (mScreenDataPageInfo != null && mScreenDataPageInfo instanceof CoverPageInfo)) {
            return;
        }
        if (mPageDataProvider != null && PageBitmapManager.getInstance() != null && mCntDisplayView != null) {
            PageInfo nextPageInfo = mPageDataProvider.preLayoutNextPage(mScreenDataPageInfo);
            if (nextPageInfo == null) {// 生成下一章节数据，并且不影响当前正在显示的数据
                nextPageInfo = layoutNextDataPageOrChapter();
            }
            if (nextPageInfo != null) {
            	nextPageInfo.getPageEntry();
            }
            mCntDisplayView.drawPageBitmap(PageBitmapManager.getInstance()
                    .getPageBitmap(PageBitmapManager.PageIndex.NEXT_PAGE), nextPageInfo, bShow);
        }
    }

	/**
	 * Paging back from the cover only reports the start of the book and does not move.
	 */
	final void prePage() {
        if (mScreenDataPageInfo != null && mScreenDataPageInfo instanceof CoverPageInfo) {
            bIsStartOrEndOfBook = true;
            showTextToast(getString(ResourceConfig.getStringResource("bookreader_reach_cover")));
            return;
        }
        mReadDirection = 2;
        mTmpPageInfo = mPageDataProvider.prePage();
        if (mTmpPageInfo != null) {
        	mScreenDataPageInfo = mTmpPageInfo;
        	showScreenPageContent();
        } else {
        	bIsStartOrEndOfBook = previousDataPage();
        }
    }

    /**
     * Online reading preloads only when no data or subscription request is pending. Local reading
     * requests a neighbour chapter (codes 102 next, 101 previous) only when the cached neighbour
     * does not link back to the displayed chapter, and only when that id is not already queued,
     * which prevents duplicate requests.
     */
    private void preloadPageData() {

        if (READ_TYPE.ONLINE == mReadType) {
            if (mDisplayedPageRsp != null
            		&& mDataRequestChapterIDLinkedList.isEmpty() 
                    && mSubscribeContentChapterIDLinkedList.isEmpty()) {
                getNextPreparedPageInfo();
                getNextPreparedChapterInfo();
            }
        } else {// 预取上一章和下一章
            if (mDisplayedPageRsp == null) {
                return;
            }
            if (mNextPageRsp == null || mNextPageRsp.getPrevChapterID() == null
                    || !mNextPageRsp.getPrevChapterID().equalsIgnoreCase(mDisplayedPageRsp.getChapterID())) {
                String nextChapterID = mDisplayedPageRsp.getNextChapterID();
                if (nextChapterID != null && !mDataRequestChapterIDLinkedList.contains(nextChapterID)) {
                    mMebService.getChapterInfo(nextChapterID, 102);
                    mDataRequestChapterIDLinkedList.add(nextChapterID);
                }
            }
            if (mPrevPageRsp == null 
                    || mPrevPageRsp.getNextChapterID() == null
                    || !mPrevPageRsp.getNextChapterID().equalsIgnoreCase(mDisplayedPageRsp.getChapterID())) {
                String prevChapterID = mDisplayedPageRsp.getPrevChapterID();
                if (prevChapterID != null && !mDataRequestChapterIDLinkedList.contains(prevChapterID)) {
                    mMebService.getChapterInfo(prevChapterID, 101);
                    mDataRequestChapterIDLinkedList.add(prevChapterID);
                }
            }
        }
    }

    /**
     * At page 0 it marks -1 for both index and offset, which parseContent reads as "last page of
     * the previous chapter". A negative pageOrder is treated as an invalid call.
     */
    private boolean previousDataPage() {
        boolean bIsReachBookReal = false;
        if (mDisplayedPageRsp == null || mDisplayedPageRsp.pageOrder < 0) {
            NLog.e(TAG, "BookReader.previousPage() error called");
            return bIsReachBookReal;
        }
        if (mDisplayedPageRsp.pageOrder == 0) {
            mToDisplayPageIndex = -1;
            mCharacterOffset = -1;
            bIsReachBookReal = gotoPrevChapter();
            return bIsReachBookReal;
        }
        
        mToDisplayChapterID = mDisplayedPageRsp.getChapterID();
        mToDisplayPageIndex = mDisplayedPageRsp.pageOrder - 1;
        // An offset of -1 asks for a backward read so the earlier page is filled from its end.
        mCharacterOffset = -1;
        
        mCurrentPageRsp = mDisplayedPageRsp;
        if (mCurrentPageRsp.isContainPageContent(mToDisplayPageIndex)) {
            // 当前章节的内容
            sinkOnlineData();
        } else if (!isDataInRequesting(mToDisplayChapterID)) {
            showLoadingDialog();
            mReaderStatus = ReaderStatus.EWaitingData;
            fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, false);
        } else {
            showLoadingDialog();
            mReaderStatus = ReaderStatus.EWaitingData;
        }
        return bIsReachBookReal;
    }
	
    private void processAddFavoriteResult(String result,int requestCode, XML.Doc data) {
        dismissDialogs();
        // -1 and 7071 are handled as network failures; the retry callback does nothing. Code 2019
        // sends request 83. Code 7018 shows a confirm-only dialog.
        switch (StringUtil.parseInt(result)) {
        case -1:
        case 7071:
            // 请重新连接网络后重试
            if (!ErrorDialog.isDisconnectDialogShowing(BookReader.this)) {
                new ErrorDialog(BookReader.this).showDisconnectDialog(true, result,
                        new ErrorDialog.DisconnectCallback() {
                            public void doRetry() {
                            }
                        });
            }
            break;
        case 0:
            if (mFavoriteBooks == null) {
                mFavoriteBooks = new ArrayList();
            }
            // The content id is added only once, so repeated successes do not duplicate it.
            if (mContentID != null) {
                if (!mFavoriteBooks.contains(mContentID)) {
                    mFavoriteBooks.add(mContentID);
                }
            }
            String favoriateStr = getString(ResourceConfig
                    .getStringResource("abstract_favoriate_toast"));
            String successStr = getString(ResourceConfig.getStringResource("success"));
            Toast.makeText(BookReader.this, favoriateStr + successStr, 0).show();
            break;
        case 2019:
        	 sendRequest(83);
            break;
        case 7018:
        	 final CMReaderAlertDialog alertDialog = new CMReaderAlertDialog(this, 0, 1);
        	 alertDialog.setTitleTxt(
        			 ResourceConfig.getStringResource("abstract_favoriate_full"))
        			 .setPositiveButton(ResourceConfig.getStringResource("button_confirm"),
        					 new OnClickListener() {

        				 @Override
        				 public void onClick(View v) {
        					 alertDialog.dismiss();
        				 }
        			 }).show();
        	 break;
        default:
            Toast.makeText(BookReader.this, BPlusCApp.getResponseInfo(result), 0).show();
            break;

        }

        // The shelf button is refreshed after every result, including failures.
        initAddToBookShelfBUtton();
    }

    private void processAddUserBookResult(String result,int requestCode, XML.Doc data) {
        int resultCode = StringUtil.parseInt(result);
        switch (resultCode) {
        case 0:
            dismissDialogs();
            showTextToast(getString(ResourceConfig
                    .getStringResource("abstract_addbookmark_from_bs_successed")));
            break;
        case 3125:
            /**
             * 章节已经存在 弹出覆盖框，执行所有者覆盖
             */
            dismissDialogs();
            final CMReaderAlertDialog dialog = new CMReaderAlertDialog(this, 0, 0);
            dialog.setTitleTxt(ResourceConfig.getStringResource("default_title_text"))
                    .setCustomMessage(ResourceConfig.getStringResource("abstract_addbookmark_overwrite"))
                    .setPositiveButton(ResourceConfig.getStringResource("button_confirm"),
                            new OnClickListener() {

                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).show();
            break;
        case 3109:
            // 书签存在,没有实现业务
            dismissDialogs();
            break;
        case -1:
        case 7071: {
            dismissDialogs();
            // 网络无法连接
            if (!ErrorDialog.isDisconnectDialogShowing(BookReader.this)) {
                new ErrorDialog(BookReader.this).showDisconnectDialog(true, result,
                        new ErrorDialog.DisconnectCallback() {
                            public void doRetry() {
                            }
                        });
            }
            break;
        }
        default:
            dismissDialogs();
            Toast.makeText(BookReader.this, BPlusCApp.getResponseInfo(result), 0).show();
            break;
        }
    }

    private boolean processDeleteBookMarkResult(String errcode,XML.Doc data){
        dismissDialogs();
        switch (StringUtil.parseInt(errcode)) {
        case 0:
            Toast.makeText(BookReader.this, getString(ResourceConfig.getStringResource("delete_bookmark_sucess")), 0).show();
            break;
        default:
            Toast.makeText(BookReader.this, BPlusCApp.getResponseInfo(errcode), 0)
										            .show();
            break;
        }

        return true;
    }

    private boolean processDeleteFavorite(String result) {
        dismissDialogs();
        // Any result other than "0" is shown as an error, and the favourite list is left
        // unchanged.
        if (!result.equalsIgnoreCase("0")) {
            Toast.makeText(BookReader.this, BPlusCApp.getResponseInfo(result),
                    0).show();
        } else {
            if (mContentID != null && mFavoriteBooks != null) {
                mFavoriteBooks.remove(mContentID);
            }

            String deleteFavoriateStr = getString(ResourceConfig
                    .getStringResource("abstract_delete_favoriate_toast"));
            String successStr = getString(ResourceConfig.getStringResource("success"));
            Toast.makeText(BookReader.this, deleteFavoriateStr + successStr, 0).show();
        }

        return true;
    }


}
