package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.QueryNextChapterIDPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.SrollLayout;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.util.NLog;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class BookReader extends CMActivity implements BookDetail {
	private boolean isVoisePlay;
	ChapterInfo2Rsp mBakDisplayedRsp;
	private String mBlockId;
	private ArrayList mBookMarks;
	ChapterListViewBook mChapterListView;
	ContentDisplayView mCntDisplayView;
	private ChapterInfo2Rsp mCurrentPageRsp;
	private ArrayList mDeleteBookMarks;
	ChapterInfo2Rsp mDisplayedPageRsp;
	private boolean mIsFromBookshelf;
	private int[] mLoc;
	ChapterInfo2Rsp mNextPageRsp;
	private ArrayList mOrigialBookMarks;
	private String mPageId;
	ChapterInfo2Rsp mPrevPageRsp;
	PullAddBookMarkView mPullAddBookMarkView;
	READ_TYPE mReadType;
	PageInfo mScreenDataPageInfo;
	SrollLayout mScrollLayout;
	private String mValidDownloadAttribute;
	private int mVoiceType;
	private boolean mIsFromBSView = false;
	private boolean mIsChapterProductInfoDisplaying = false;
	private boolean needAddLocalPageNum = false;
	private boolean hasSubscribeChapter = false;
	private String mSubscribePrice = null;
	private boolean mComeFromOffline = false;
	boolean mFlipAnimation = false;
	private String mBigLogo = null;
	private String mSmallLogo = null;
	String mContentID = null;
	private String mChapterID = null;
	String mFascicleID = null;
	private String mBookName = null;
	private String mChargeMode = null;
	private String mProductID = null;
	private String mAuthorName = null;
	private ChapterInfo2Rsp mPreparedDownloadNextChapterRsp = null;
	private ChapterInfo2Rsp mCachedPrevChapterRsp = null;
	private LinkedList mSubscribeContentChapterIDLinkedList = new LinkedList();
	LinkedList mDataRequestChapterIDLinkedList = new LinkedList();
	private LinkedList mDataReloadChapterIDLinkedList = new LinkedList();
	Hashtable mOffsetTable = new Hashtable();
	private MebService mMebService = null;
	private String mCatalogType = null;
	private String mCatalogID = null;
	private boolean isVoiceOnline = false;
	String TAG = "BookReader";
	private int mCurrentChapterNum;
	String mToDisplayChapterID;
	int mToDisplayPageIndex;
	int mCharacterOffset;
	int mReadDirection;
	ReaderStatus mReaderStatus;
	private ContentProductInfo mChapterInfo2Doc;
	private boolean isBookMarkLoaded;
	boolean mIsStartedRead;
	private boolean mNeedAddBookMark;
	private Boolean mIsFromDetailForTrack;
	private Boolean mIsFromBookShelfForTrack;
	private Boolean mIsFromDownloadCompleteNotice;
	boolean mForceReadChange;
	private boolean mIsLoadingBookMark;
	private boolean mIsPresetBook;
	private boolean mNeedTransfromInitOffset;
	Handler mNextChapterIDHandler;
	
	public enum READ_TYPE {
		ONLINE,
		LOCAL_NORMAL,
		LOCAL_FASCICLE
	}
	
	/**
	 * 状态定义
	 */
	enum ReaderStatus {
		EInit,
		EWaitingData,
		EIdle,
		EStop
	}
	
	/**
	 * 获取页面传入的参数
	 * @return 打开同一本书且章节未变化时返回false，否则返回true
	 */
	private boolean getIntentData() {
		// Snapshot the chapter, fascicle and content IDs before the intent overwrites them; the
		// later checks compare old against new.
		String mCurrentToDisplayChapterID = mToDisplayChapterID;
		String mCurrentFeeID = mFascicleID;
		String mCurrentContentID = mContentID;
		// The chapter actually on screen takes precedence over the requested one, so returning to
		// the same chapter is detected even after paging into another chapter.
		if (mDisplayedPageRsp != null) {
			mCurrentToDisplayChapterID = mDisplayedPageRsp.getChapterID();
		}
		Intent intent = getIntent();
		mContentID = intent.getStringExtra("CONTENT_ID_TAG");
		mFascicleID = intent.getStringExtra("FASCICLE_ID_TAG");
		mIsFromDetailForTrack = intent.getBooleanExtra("TAG_FROM_DETAIL_FORTRACK", false);
		mIsFromBookShelfForTrack = intent.getBooleanExtra("TAG_FROM_BOOKSHELF_FROTRACK", false);
		mIsFromDownloadCompleteNotice = intent.getBooleanExtra("COME_FROM_DOWNLOADCOMPLETEDNOTICE", false);
		mChapterID = intent.getStringExtra("CHAPTER_ID_TAG");
		mToDisplayChapterID = mChapterID;
		mCharacterOffset = intent.getIntExtra("CHAPTER_NUM_TAG", 0);
		mAuthorName = intent.getStringExtra("AUTHOR_NAME_TAG");
		// An offset of 0 from a download-complete notice means "keep the current position", so the
		// Meb offset of the page now shown is reused; this must run before the negative clamp
		// below.
		if (mCharacterOffset == 0
				&& mIsFromDownloadCompleteNotice.booleanValue()) {
			mCharacterOffset = getPageCurrentOffset();
		}
		if (mCharacterOffset < 0) {
			mCharacterOffset = 0;
		}
		// A null previous content ID, as on the first open, is treated as a different book, so the
		// full reset below runs before the first read.
		if (mCurrentContentID == null || !mCurrentContentID.equals(mContentID)
				|| (mCurrentFeeID != null && !mCurrentFeeID.equals(mFascicleID))) { // 打开了另一本书
			mBookName = intent.getStringExtra("BOOKNAME_TAG");
			mBigLogo = intent.getStringExtra("BIG_LOGO_TAG");
			mSmallLogo = intent.getStringExtra("SMALL_LOGO_TAG");
			mIsPresetBook = intent.getBooleanExtra("IS_PRESET", false);
			mIsFromBookshelf = intent
					.getBooleanExtra("from_bookshelf", false);
			mLoc = intent.getIntArrayExtra("bookshelf_item_location");
			stopTiming();
			mReaderStatus = ReaderStatus.EInit;
			mIsChapterProductInfoDisplaying = false;
			hasSubscribeChapter = false;
			mSubscribePrice = null;
			mCurrentPageRsp = null;
			mDisplayedPageRsp = null;
			mBakDisplayedRsp = null;
			mCachedPrevChapterRsp = null;
			mDataReloadChapterIDLinkedList.clear();
			mDataRequestChapterIDLinkedList.clear();
			mSubscribeContentChapterIDLinkedList.clear();
			mOffsetTable.clear();
			checkImage();
			initAddToBookShelfShow();
			// Only a real change from a known previous fascicle or book drops the download
			// attribute; on the first open (previous IDs null) the current value is kept.
			if ((mCurrentFeeID != null && !mCurrentFeeID.equals(mFascicleID))
					|| (mCurrentContentID != null && !mCurrentContentID.equals(mContentID))) { // 分册或书变化时，清除下载属性
				mValidDownloadAttribute = null;
			}
			// The chapter list is rebuilt only when the book changed and a list already exists.
			// The pull-to-bookmark view is removed and re-added after the new list so it keeps its
			// position after the list in the scroll layout.
			if(mCurrentContentID != null && !mCurrentContentID.equals(mContentID) && mChapterListView != null) { // mContentID不同时，清空章节页的数据
				isBookMarkLoaded = false;
				mIsLoadingBookMark = false;
				if(mOrigialBookMarks != null) {
					mOrigialBookMarks.clear();
				}
				if(mBookMarks != null) {
					mBookMarks.clear();
				}
				if(mDeleteBookMarks != null) {
					mDeleteBookMarks.clear();
				}
				mScrollLayout.removeView(mChapterListView);
				mScrollLayout.removeView(mPullAddBookMarkView);
				mChapterListView.destroy();
				mChapterListView = new ChapterListViewBook(this);
				mScrollLayout.addView(mChapterListView);
				int bookReaderTheme = ReaderPreferences.getBookReaderTheme();
				if(!ReaderPreferences.getNightTheme()) {
					mChapterListView.setBackGround(bookReaderTheme);
				} else {
					// Night theme always uses background 5, whatever theme is stored.
					mChapterListView.setBackGround(5);
				}
				mScrollLayout.addView(mPullAddBookMarkView);
				mChapterListView.setMainScreenBackgroundColor(ReaderPreferences.getNightTheme());
			}
			mForceReadChange = false;
			mIsStartedRead = false;
		} else { // 打开了同一本书
			// A forced change is consumed once and lets the same chapter be reloaded; otherwise
			// the same chapter, or both IDs null, means there is nothing to do.
			if (mForceReadChange) {
				mForceReadChange = false;
			} else if ((mToDisplayChapterID != null
					&& mToDisplayChapterID.equals(mCurrentToDisplayChapterID))
					|| (mToDisplayChapterID == null && mCurrentToDisplayChapterID == null)) {
				// Returning here skips all the per-read resets below, so position, direction and
				// page index stay as they were.
				return false;
			}
		}
		mNeedAddBookMark = false;
		mProductID = intent.getStringExtra("ProductId");
		mCatalogID = intent.getStringExtra("CATALOG_ID_FLAG");
		mChargeMode = intent.getStringExtra("CHARGEMODE");
		needAddLocalPageNum = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
		mComeFromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
		mIsFromBSView = intent.getBooleanExtra("BSVIEW_FLAG", false);
		mPageId = intent.getStringExtra("PAGE_ID_TAG");
		mBlockId = intent.getStringExtra("BLOCK_ID_TAG");
		mNeedTransfromInitOffset = true;
		mFlipAnimation = intent.getBooleanExtra("FLIP_ANIMATION", false);
		// Null or empty page and block IDs fall back to "-99" and "-1".
		if (mPageId == null || mPageId.equals("")) {
			mPageId = "-99";
		}
		if (mBlockId == null || mBlockId.equals("")) {
			mBlockId = "-1";
		}
		// -2 is the initial page index and 1 the forward read direction; both are set for every
		// accepted new read.
		mToDisplayPageIndex = -2;
		mReadDirection = 1;
		isVoisePlay = false;
		NLog.i(TAG, "BookReader.getIntentData() entered: mContentID=" + mContentID + ", mToDisplayChapterID=" + mToDisplayChapterID + ", mCharacterOffset=" + mCharacterOffset);
		return true;
	}
	
	/**
	 * 获取本地章节的内容<br>
	 * 如果待显示章节已缓存为前一章或后一章则直接解析，否则向MebService请求
	 */
	private void getLocalChapterInfo() {
		if (mDisplayedPageRsp != null) {
			showLoadingDialog();
			// The three buffers rotate instead of reloading. Moving back, the old next buffer is
			// cleared and reused as the new prev slot, the displayed one becomes next, and prev
			// becomes current.
			if (mPrevPageRsp != null && mPrevPageRsp.getChapterID() != null && mPrevPageRsp.getChapterID().equals(mToDisplayChapterID)) { // 前一章包含待获取章节
				if (mNextPageRsp != null) {
					mNextPageRsp.clear();
				}
				ChapterInfo2Rsp tmpPageRsp = mNextPageRsp;
				mNextPageRsp = mDisplayedPageRsp;
				mCurrentPageRsp = mPrevPageRsp;
				mPrevPageRsp = tmpPageRsp;
				parseContent();
			} else if (mNextPageRsp != null && mNextPageRsp.getChapterID() != null && mNextPageRsp.getChapterID().equals(mToDisplayChapterID)) { // 后一章包含待获取章节
				// Mirror of the case above for moving forward: the old prev buffer is cleared and
				// becomes the new next slot.
				if (mPrevPageRsp != null) {
					mPrevPageRsp.clear();
				}
				ChapterInfo2Rsp tmpPageRsp = mPrevPageRsp;
				mPrevPageRsp = mDisplayedPageRsp;
				mCurrentPageRsp = mNextPageRsp;
				mNextPageRsp = tmpPageRsp;
				parseContent();
			} else { // 未缓存，请求章节数据
				// The chapter ID is recorded before the request goes out, so gotoNextChapter sees
				// it in the list and does not request the same chapter twice.
				mDataRequestChapterIDLinkedList.add(mToDisplayChapterID);
				mReaderStatus = ReaderStatus.EWaitingData;
				mMebService.getChapterInfo(mToDisplayChapterID, 100);
				// The chapter counter advances only when data is requested from MebService, not
				// when a cached neighbour is reused.
				mCurrentChapterNum++;
			}
		}
	}
	
	/**
	 * 预先获取下一章的内容<br />
	 * 已准备的下一章与当前章节的下一章不符时将其清空；<br />
	 * 下一章免费时在线获取全部内容，已购买且无需手动订阅时发送请求
	 */
	private void getNextPreparedChapterInfo() {
		if (mDisplayedPageRsp != null && mDisplayedPageRsp.getNextChapterID() != null) {
			// A prepared chapter that no longer matches the displayed chapter's next ID is
			// dropped, so a stale prefetch is never shown.
			if ((mPreparedDownloadNextChapterRsp != null) && 
					(mPreparedDownloadNextChapterRsp.getChapterID() != null) && 
					!mPreparedDownloadNextChapterRsp.getChapterID().equals(mDisplayedPageRsp.getNextChapterID())) {
				mPreparedDownloadNextChapterRsp = null;
			}

			if (mPreparedDownloadNextChapterRsp == null) {
				// Charge mode "0" fetches the whole next chapter from page 0 with offset -1; other
				// modes prefetch only when already bought and no manual subscription is needed.
				if ("0".equalsIgnoreCase(mDisplayedPageRsp.getNextChargeMode())) {
					NLog.i(TAG, "BookReader.getNextPreparedChapterInfo(), charge mode 0, fetching all chapter");
					fetchChapterDataOnLine(mDisplayedPageRsp.getNextChapterID(), 0, -1, true);
				} else if (mDisplayedPageRsp.isBuyed && !needManualSubscribe(mDisplayedPageRsp.getNextChapterID())) {
					NLog.i(TAG, "BookReader.getNextPreparedChapterInfo(), charge mode 2, reload page 0");
					sendRequest(13, null, mContentID, mDisplayedPageRsp.getNextChapterID());
					// Added to the request list so later calls see the next chapter as already in
					// flight.
					mDataRequestChapterIDLinkedList.add(mDisplayedPageRsp.getNextChapterID());
				}
			}

		}
	}
	
	/**
	 * 获取下一页的有效内容<br>
	 * 如果下一页的内容不存在且章节不在重载列表中，在线获取剩余各页<br>
	 * 如果章节在重载列表中，则自动订阅
	 */
	private void getNextPreparedPageInfo() {
		if (mDisplayedPageRsp != null) {
			// The next page index must stay below the total page count; the last page triggers no
			// fetch.
			int tmpPageIndex = mDisplayedPageRsp.pageOrder + 1;
			String tmpChapterId = mDisplayedPageRsp.getChapterID();
			if (tmpPageIndex < mDisplayedPageRsp.getTotalPage()
					&& !mDisplayedPageRsp.isContainPageContent(tmpPageIndex)) {
				if (!mDataReloadChapterIDLinkedList.contains(mDisplayedPageRsp.getChapterID())) {
					NLog.i(TAG, "BookReader.getNextPreparedPageInfo(), fetch remaining pages from " + tmpPageIndex);
					fetchChapterDataOnLine(tmpChapterId, tmpPageIndex, -1, true);
				} else if (mDataReloadChapterIDLinkedList.contains(mDisplayedPageRsp.getChapterID())) {
					doAutoSubscribe(tmpChapterId,tmpPageIndex);
				}
			}
		}
	}
	
	/**
	 * 获取当前页的Meb偏移量
	 * @return  偏移量，无当前页信息时为0
	 */
	private int getPageCurrentOffset() {
		int offset = 0;
		if (mScreenDataPageInfo != null && mScreenDataPageInfo.getOffset() != null) {
			offset = mScreenDataPageInfo.getOffset().getMebOffset();
		}
		return offset;
	}
	
	/**
	 * 返回空字符串，参数未使用
	 */
	private String getResourcePath(String resourceName) {
		StringBuffer resourcePath = new StringBuffer();
		return resourcePath.toString();
	}
	
	/**
	 * 根据index获取pageBitmap信息<br />
	 * 如果PageBitmap中的pageInfo不是当前界面的pageinfo，并且当前界面的数据显示界面不为空，显示PageBitmap<br />
	 * 获取到有效的Bitmap且已登录时隐藏添加书签的图标
	 */
	final Bitmap getViewBitmap(View view, PageBitmapManager.PageIndex index) {
		{
			if (PageBitmapManager.getInstance() == null)
				return null;
			PageBitmapManager.PageBitmap b = PageBitmapManager.getInstance()
					.getPageBitmap(index);
			// The PageBitmap returned for the index is dereferenced without a null check.
			Bitmap bitmap = b.getBitmap();
			if (null == bitmap || bitmap.isRecycled()) {
				return null;
			} else {
				// Reference comparison: the bitmap is redrawn whenever its tag is not the very
				// PageInfo object now on screen.
				if (b.getTag() != mScreenDataPageInfo && mCntDisplayView != null) {
					mCntDisplayView.drawPageBitmap(b, mScreenDataPageInfo, true);
				}
				if (LoginModel.hasValidLogin()) {
					mPullAddBookMarkView.setBookMarkVisible(false);
				}
				return bitmap;
			}
		}
	}
	
	/**
	 * 根据mVoiceType的值获取对应的voice的名字
	 */
	private String getVoiceName() {
		String voice_name = "";
		if (isVoiceOnline) {
			switch (mVoiceType) {
			case 0:
				voice_name = "vivixiaohong";
				break;
			case 1:
				voice_name = "vixy";
				break;
			case 2:
				voice_name = "xiaoling";
				break;
			case 3:
				voice_name = "xiaohui";
				break;
			case 4:
				voice_name = "xiaorui";
				break;
			case 5:
				voice_name = "vixx";
				break;
			case 6:
				voice_name = "vixm";
				break;
			case 7:
				voice_name = "vixr";
				break;
			case 8:
				voice_name = "xiaoqian";
				break;
			case 9:
				voice_name = "vixqa";
				break;
			default:
				voice_name = "vixy";
				break;
			}
		} else {
			// Offline, only type 10 selects "xiaoyan"; every other value gives "xiaofeng". Online,
			// unknown types fall back to "vixy".
			if (mVoiceType == 10)
				voice_name = "xiaoyan";
			else
				voice_name = "xiaofeng";
		}
		return voice_name;
	}
	
	/**
	 * 从mChapterInfo2Doc读取产品信息，无网络且无显示内容时关闭页面
	 */
	private void gotoChapterProductInfo() {
		NLog.i(TAG, "BookReader.gotoChapterProductInfo() entered");
		// On an exception the remaining fields keep their earlier values, and the network check
		// below still runs.
		try {
			mProductID = mChapterInfo2Doc.getProductID();
			mChargeMode = mChapterInfo2Doc.getChargeMode();
			mCatalogType = mChapterInfo2Doc.getCatalogType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if( !NetState.getInstance().isNetWorkConnected() && mDisplayedPageRsp == null ) {
			finish();
		}
	}
	
	/**
	 * 跳转到下一章<br>
	 * 没有下一章时：在线阅读跳转到更多精彩页面，本地阅读提示已到结尾，分册阅读在有网络时查询下一章ID<br>
	 * 有下一章时：使用已准备的下一章数据，或在线/本地获取下一章内容
	 * @return 已到结尾并做了处理时返回true
	 */
	final boolean gotoNextChapter() {
		boolean result = false;
		if (mDisplayedPageRsp != null) {
			// A true result means the end of the book was handled here: the more-content page was
			// opened or a toast was shown. While a next-ID query is pending for a fascicle, false
			// is returned.
			if (mDisplayedPageRsp.getNextChapterID() == null) {
				if (mReadType == READ_TYPE.ONLINE) {
					jumpBookMoreWonderFulActivity();
					result = true;
				} else if (mReadType == READ_TYPE.LOCAL_FASCICLE) {
					if (NetState.getInstance().isNetWorkConnected()) {
						if ((mDisplayedPageRsp != null) && 
								(mDisplayedPageRsp.getChapterID() != null)) {
							showLoadingDialog();
							QueryNextChapterIDPresenter queryNextChapterIDPresenter =
									new QueryNextChapterIDPresenter(this, mNextChapterIDHandler);
							Bundle bundle = new Bundle();
							bundle.putString("contentId", mContentID);
							bundle.putString("chapterId", mDisplayedPageRsp.getChapterID());
							queryNextChapterIDPresenter.fillRsp = mDisplayedPageRsp;
							queryNextChapterIDPresenter.sendRequest(bundle);
						}
					} else {
						dismissDialogs();
						showTextToast(getString(ResourceConfig
								.getStringResource("bookreader_fascile_reach_end")));
						result = true;
					}
				} else {
					dismissDialogs();
					showTextToast(getString(ResourceConfig
							.getStringResource("bookreader_reach_end")));
					result = true;
				}
			} else {
				// Moving to a next chapter always starts reading forward at page 0 and character
				// offset 0.
				showLoadingDialog();
				mToDisplayChapterID = mDisplayedPageRsp.getNextChapterID();
				mReadDirection = 1;
				mToDisplayPageIndex = 0;
				mCharacterOffset = 0;
				// This compares case-insensitively, unlike the check in
				// getNextPreparedChapterInfo.
				if ((mPreparedDownloadNextChapterRsp != null)
						&& !mToDisplayChapterID
								.equalsIgnoreCase(mPreparedDownloadNextChapterRsp
										.getChapterID())) {
					mPreparedDownloadNextChapterRsp = null;
				}
				if (mReadType == READ_TYPE.ONLINE) {
					// Prepared data is used only if page 0 is actually present; it is consumed
					// once and then cleared.
					if ((mPreparedDownloadNextChapterRsp != null)
							&& (mPreparedDownloadNextChapterRsp.getPageContent(mToDisplayPageIndex) != null)) {
						mCurrentPageRsp = mPreparedDownloadNextChapterRsp;
						mPreparedDownloadNextChapterRsp = null;
						sinkOnlineData();
					} else {
						if (!isDataInRequesting(mToDisplayChapterID)) {
							mReaderStatus = ReaderStatus.EWaitingData;
							// The accelerated-page path is used only when no prepared chapter
							// exists.
							boolean isUseAcceledPage = mPreparedDownloadNextChapterRsp == null;
							fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, isUseAcceledPage);
						} else {
							// The chapter is already being requested, so only the waiting state is
							// set and the pending response shows it.
							mReaderStatus = ReaderStatus.EWaitingData;
						}
					}
				} else {
					// Local reads skip chapters already in the request list to avoid a duplicate
					// MebService call.
					if (!mDataRequestChapterIDLinkedList.contains(mToDisplayChapterID)) {
						getLocalChapterInfo();
					}
				}
			}
		}
		return result;
	}
}
