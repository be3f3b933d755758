package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginErrorDialogHelper;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.DownloadChapterUtil;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.compose.CoverPageInfo;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.Hashtable;
import java.util.LinkedList;

public class BookReader extends CMActivity implements BookDetail {

	public static boolean ADD_SYSBOOKMARK = true;
	Context mContext;
	DisplayMetrics mMetrics;
	String TAG = "BookReader";
	/**
	 * the reader position info
	 */
	String mToDisplayChapterID; // current content's chapter id
	int mToDisplayPageIndex; // current chapter page order
	int mCharacterOffset;
	/**
	 * data render
	 */
	ContentDisplayView mCntDisplayView;
	/**
	 * reader tool bar
	 */
	public ReaderToolsBar mToolBar;

	/**
	 * page flip widget
	 */
	PageFlipWidget mPageFlipWidget;

	/**
	 * the reading progress view
	 */
	ReaderProgressView mReaderProgressView;
	/**
	 * the chapter list view
	 */
	ChapterListViewBook mChapterListView;
	/**
	 * current chapter page info
	 */
	PageInfo mScreenDataPageInfo;
	
	/**
	 * current chapter info bean
	 */
	private ChapterInfo2Rsp mCurrentPageRsp;


	/**
	 * page data provider
	 */
	MebAndOnlinePageDataProvider mPageDataProvider;

	/**
	 * reader status
	 */
	ReaderStatus mReaderStatus;
	/**
	 * 获得章节产品信息请求标识
	 */
	private boolean mIsChapterProductInfoDisplaying = false;

	/**
	 * 是否已经订阅了
	 */
	private boolean hasSubscribeChapter = false;

	
	/**
	 * 正在加载进度
	 */
	ProgressAlertDialog mLoadingDialog = null;

	
	/**
	 * the content id of the book
	 */
	String mContentID = null;

	/**
	 * chapter info rsp
	 */
	ChapterInfo2Rsp mDisplayedPageRsp;

	/**
	 * whether screen is changed
	 */
	boolean mIsScreenChanged;

	/**
	 * screen layout width
	 */
	int mPageLayoutWidth;
	int mPageLayoutHeight;

	int mPageFlipMode;

	private boolean mIsNightTheme;
	private String mFontName;

	/**
	 * whether user click start read
	 */
	boolean mIsStartedRead;

	boolean isGuidViewDismiss;

	/**
	 * recently selected tag
	 */
	ButtonType mPageChangedByAct;
	ButtonType mTempPageChangedByAct;

	private HeadSetPlugListenner mHeadSetPlugListenner;

	/**
	 * The attribute that indicate to download the current chapter content
	 * package or not. The value is "0" or "1". "0" means "do not download
	 * the content package of the current chapter", and "1" means "download
	 * the content package of the current chapter".
	 */
	private String mDownloadAttribute = "0";

	/**
	 * The chapter IDs of the pending subscribe requests.
	 */
	private LinkedList mSubscribeContentChapterIDLinkedList = new LinkedList();

	/**
	 * The chapter ID that need to reload the content.
	 */
	private LinkedList mDataReloadChapterIDLinkedList = new LinkedList();

	Hashtable mOffsetTable = new Hashtable();

	/**
	 * read type: online or local
	 */
	public enum READ_TYPE {
		ONLINE, LOCAL_NORMAL, LOCAL_FASCICLE,
	}

	/**
	 * 当前正在打开的图书类型 本地，流式
	 */
	READ_TYPE mReadType;

	enum ReaderStatus {
		EInit, // reader init
		EWaitingData, // waiting data
		EIdle, // idle
		EStop
	}

	PageBitmapManager.PageIndex mPageIndex;

	private void processSubscribeContent2Result(String status, int requestId, Object obj) {

		NLog.e(TAG, "BookReader.processSubscribeContent2Result() entered, status=" + status
				+ ", mToDisplayChapterID=" + mToDisplayChapterID + ", mSubscribeContentChapterIDLinkedList[0]=" + (mSubscribeContentChapterIDLinkedList.isEmpty() ? null : (String) mSubscribeContentChapterIDLinkedList.getFirst()) + ", mReaderStatus=" + mReaderStatus + ", isFirstPageDisplayed=" + (mDisplayedPageRsp != null));

		final String requestedChapterID;

		// Each call consumes one queued chapter ID, so results must arrive in the same order the
		// subscribe requests were queued; with an empty queue the result is attributed to the
		// chapter currently being displayed.
		if (mSubscribeContentChapterIDLinkedList.isEmpty()) {
			requestedChapterID = mToDisplayChapterID;
		} else {
			requestedChapterID = (String) mSubscribeContentChapterIDLinkedList.removeFirst();
		}

		switch (StringUtil.parseInt(status)) {
		case -2:
		case -1:
			// Errors only surface when this result belongs to the chapter the reader is waiting
			// on; results for other queued chapters are dropped silently.
			if (mReaderStatus == ReaderStatus.EWaitingData && requestedChapterID != null && requestedChapterID.equalsIgnoreCase(mToDisplayChapterID)) {
				dismissDialogs();
				Toast.makeText(this, getString(ResourceConfig.getStringResource("network_error_hint")), Toast.LENGTH_SHORT).show();
				NLog.d("zh.d", "11");
				// Nothing has been shown yet, so there is no page to fall back to and the reader
				// closes.
				if (null == mDisplayedPageRsp) {
					finish();
				}
			}
			break;
		case 0:
		case 2022:
		case 2017:
			ChapterInfo2Rsp rsp = (ChapterInfo2Rsp) obj;
			// Only a result for the awaited chapter drives display; any other successful result is
			// merged into the chapter beans that already exist.
			if (requestedChapterID != null && requestedChapterID.equalsIgnoreCase(mToDisplayChapterID) && mReaderStatus == ReaderStatus.EWaitingData) {

				if (null == rsp) {
					dismissDialogs();

					Toast.makeText(this, getString(ResourceConfig.getStringResource("bookreader_format_error")), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					
					// The success toast appears only for status "0" and only once, because
					// hasSubscribeChapter stays true afterwards.
					if(!hasSubscribeChapter && status.equalsIgnoreCase("0")) {
						Toast.makeText(this, getString(ResourceConfig.getStringResource("boutique_reserve_success")),Toast.LENGTH_SHORT).show();
					}
					
					hasSubscribeChapter = true;
					
					mCurrentPageRsp = rsp;
					// The chapter ID is taken from the response, so the ID actually returned
					// replaces the requested one before the data is sunk.
					mToDisplayChapterID = mCurrentPageRsp.getChapterID();
					sinkOnlineData();
				}

			} else {
				if (mCurrentPageRsp != null) {
					mCurrentPageRsp.mergeChapterInfoRsp(rsp);
				}
				if (mDisplayedPageRsp != null) {
					mDisplayedPageRsp.mergeChapterInfoRsp(rsp);
				}
			}

			break;
		case 7187:
			dismissDialogs();
			LoginErrorDialogHelper.showLoginErrorDialog(mContext);
			break;
		case 7071:
		case 9003:
		case 9002:

			// At most one disconnect dialog is shown; both retry paths refetch the chapter this
			// result was for, using the current page index and offset.
			if (!ErrorDialog.isDisconnectDialogShowing(BookReader.this)) {
				new ErrorDialog(BookReader.this).showDisconnectDialog(true, status,
						new ErrorDialog.OnDisconnectListener() {
							@Override
							public void onNetWorkSetting() {
								mLoadingDialog.show();
								fetchChapterDataOnLine(requestedChapterID, mToDisplayPageIndex,
										mCharacterOffset, true);
							}

							@Override
							public void onReconnect() {
								mLoadingDialog.show();
								fetchChapterDataOnLine(requestedChapterID, mToDisplayPageIndex,
										mCharacterOffset, true);
							}

							@Override
							public void onCancle() {
								// Cancelling only closes the reader while it is still
								// initialising; once reading has started the current page stays on
								// screen.
								if (mReaderStatus == ReaderStatus.EInit) {
									finish();
								}
							}
						});
			}

			break;
		case 2053:
			// Product info opens when nothing has been displayed yet or when the result belongs to
			// the displayed chapter. The flag is cleared first so the product info screen is not
			// treated as already showing.
			if (mDisplayedPageRsp == null || (requestedChapterID != null && requestedChapterID.equalsIgnoreCase(mToDisplayChapterID))) {

				mIsChapterProductInfoDisplaying = false;
				gotoChapterProductInfo();
			}
			break;
		case 2049:
			if (mDisplayedPageRsp == null || (mReaderStatus == ReaderStatus.EWaitingData && null != mToDisplayChapterID && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))) {
				// Clearing ADD_SYSBOOKMARK before finish keeps a system bookmark from being
				// recorded for a book that could not be opened. The flag is static, so it also
				// affects later reader instances.
				ADD_SYSBOOKMARK = false;
				finish();
			}
			break;
		default:
			dismissDialogs();

			// Dialogs are dismissed for every unknown status, but the failure toast and close
			// apply only to the awaited chapter.
			if (mReaderStatus == ReaderStatus.EWaitingData && mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID)) {

				Toast.makeText(this, getString(ResourceConfig.getStringResource("boutique_reserve_failed")), Toast.LENGTH_SHORT).show();
				if (null == mDisplayedPageRsp) {
					ADD_SYSBOOKMARK = false;
					finish();
				}
			}
			break;
		}

	}

	/**
	 * operatType is the key code that started the subscription. When it is KEYCODE_MENU, the
	 * current chapter is also queued for download after a successful subscribe.
	 */
	private void processSubscribeContentResult(int operatType, String status) {
		NLog.e(TAG, "BookReader.processSubscribeContentResult() entered, status=" + status
				+ ", mToDisplayChapterID=" + mToDisplayChapterID + ", mSubscribeContentChapterIDLinkedList[0]=" + (mSubscribeContentChapterIDLinkedList.isEmpty() ? null : (String) mSubscribeContentChapterIDLinkedList.getFirst()) + ", mReaderStatus=" + mReaderStatus + ", isFirstPageDisplayed=" + (mDisplayedPageRsp != null));

		// This uses the same FIFO pairing of results to queued chapter IDs as
		// processSubscribeContent2Result.
		final String requestedChapterID;

		if (mSubscribeContentChapterIDLinkedList.isEmpty()) {
			requestedChapterID = mToDisplayChapterID;
		} else {
			requestedChapterID = (String) mSubscribeContentChapterIDLinkedList.removeFirst();
		}

		dismissDialogs();
		switch (StringUtil.parseInt(status)) {
		case 0:
		case 2022:
			hasSubscribeChapter = true;
			// Pending reload IDs are cleared here because the refetch below reloads the current
			// chapter with the forced flag.
			mDataReloadChapterIDLinkedList.clear();
			Toast.makeText(mContext, getString(ResourceConfig.getStringResource("boutique_reserve_success")), Toast.LENGTH_SHORT).show();
			
			fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, true);

			if (operatType == KeyEvent.KEYCODE_MENU) {
				// startDownload reads this "1" flag, so it has to be set before that call.
				mDownloadAttribute = "1"; // mark to download the current chapter
				startDownload();
			}
			break;
		case 7071:
		case 9003:
		case 9002:
		case -1:
			if (!ErrorDialog.isDisconnectDialogShowing(BookReader.this)) {
				new ErrorDialog(BookReader.this).showDisconnectDialog(true, status, new ErrorDialog.OnDisconnectListener() {
					@Override
					public void onNetWorkSetting() {
						mLoadingDialog.show();
						// The retry subscribes the chapter that failed, not necessarily the one on
						// screen.
						subscribeContent(mContentID, "", requestedChapterID, "", "0");

					}

					@Override
					public void onReconnect() {
						mLoadingDialog.show();
						subscribeContent(mContentID, "", requestedChapterID, "", "0");
					}

					@Override
					public void onCancle() {
					}
				});
			}
			break;
		case 2049:
			ADD_SYSBOOKMARK = false;
			finish();
			break;
			
		case 2053:
			ADD_SYSBOOKMARK = false;
			
			if (mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID)) {
				mIsChapterProductInfoDisplaying = false;
				gotoChapterProductInfo();
			}
			break;
		// Any unrecognised status closes the reader outright, unlike the status-2 handler, which
		// keeps the reader open when a page is already displayed.
		default:
			Toast.makeText(mContext, getString(ResourceConfig.getStringResource("boutique_reserve_failed")), Toast.LENGTH_SHORT).show();
			ADD_SYSBOOKMARK = false;
			finish();
			break;
		}
	}

	private boolean queryTTFFile(String fontName) {
		if (fontName != null) {
			TTFManager ttManager = TTFManager.getInstance();
			return ttManager.qureyTTFFile(fontName);
		} else {
			return false;
		}
	}

	/**
	 * reshow the chapter page content
	 */
	private void reShowScreenPgaeContent() {

		if (mScreenDataPageInfo != null) {

			setDownloadButtonVisible();
			setBookMarkView();

			// The cached bitmap for mPageIndex is drawn before the text content is set, so the
			// view shows the rendered page at once.
			mCntDisplayView.drawPageBitmap(PageBitmapManager.getInstance().getPageBitmap(mPageIndex),
					mScreenDataPageInfo, true);
			mCntDisplayView.setReadContent(mScreenDataPageInfo, true);

			if (mReaderProgressView != null && mToolBar != null && mToolBar.isPopupShowing()
					&& mToolBar.getCurPopupTag() == ButtonType.PROGRESSBUTTON) {

				mReaderProgressView.updateCurPageInfo(mScreenDataPageInfo, true, false);

				// Page and seek moves are consumed here and disable the reset button. A bookmark
				// move stays in mTempPageChangedByAct and keeps the reset button enabled.
				if (mTempPageChangedByAct != null) {
					switch (mTempPageChangedByAct) {
					case PRE_PAGE_BUTTON:
					case NEXT_PAGE_BUTTON:
					case PROGRESS_SEEK_CHANGE:
						mTempPageChangedByAct = null;
						mReaderProgressView.setRestButtonEnabled(false);
						break;
					case BOOKMARK:
						mReaderProgressView.setRestButtonEnabled(true);
						break;
					default:
						break;
					}
				}

				mPageChangedByAct = mTempPageChangedByAct;
			}

			// selected the current reading chapter
			if (mChapterListView != null) {
				if (mDisplayedPageRsp != null) {
					mChapterListView.setReadingChapter(mDisplayedPageRsp.getChapterID(), mDisplayedPageRsp.orderNum);
				}
			}
		}

		if (mPageFlipWidget != null) {
			mPageFlipWidget.invalidate();
		}
	}

	/**
	 * try read the chapter data from download cache first
	 */
	private boolean readChapterFromDownloadCache(String IDType, String contentId, String chapterId) {
		NLog.i(TAG, "zxc readChapterFromDownloadCache() contentId = " + contentId +
				" chapterId = " + chapterId);

		// The "1" type and mContentID are used for the lookup; the IDType and contentId parameters
		// only appear in the log.
		ChapterInfo2Rsp chapterInfoRsp = DownloadChapterUtil.getChapterCache("1", mContentID, chapterId);

		if (chapterInfoRsp != null) {
			NLog.i(TAG, "zxc readChapterFromDownloadCache() success");
			// A cache hit is fed into the normal chapter-info path as a successful ("0") result.
			processGetChapterInfo2Result("0", 14, chapterInfoRsp);
			return true;
		} else {
			NLog.i(TAG, "zxc readChapterFromDownloadCache() failed");
			return false;
		}
	}

	/**
	 * theme changed
	 */
	final void refreshByColorChanged() {
		if (mPageDataProvider != null) {
			mPageDataProvider.refreshByColorChanged();

			if (PageBitmapManager.getInstance() != null) {
				// Every cached page bitmap is discarded, because each was drawn with the old
				// colours.
				PageBitmapManager.getInstance().resetAllPage();
			}

			reShowScreenPgaeContent();
			preDrawNextPage(true);
		}
	}

	/**
	 * font, layout changed
	 */
	final void refreshCurrentScreen() {
		// A cover page is skipped here; it is not refreshed through refreshCurPage.
		if (mPageDataProvider != null && (mScreenDataPageInfo == null || !(mScreenDataPageInfo instanceof CoverPageInfo))) {
			mScreenDataPageInfo = mPageDataProvider.refreshCurPage();
			// The next page was laid out with the old metrics, so it is dropped and drawn again
			// below.
			mPageDataProvider.clearNextDocPageInfo();

			showScreenPageContent();
			preDrawNextPage(true);
		}
	}

	final void refreshPageByScreenChanged() {
		boolean isScreenChanged = false;

		int widthPixels = 0;
		// With no previous metrics the stored size is 0x0, so the first call always counts as a
		// screen change.
		int heightPixels = 0;
		if (null != mMetrics) {
			widthPixels = mMetrics.widthPixels;
			heightPixels = mMetrics.heightPixels;
		}

		DisplayMetrics dp = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dp);
		if (widthPixels != dp.widthPixels || heightPixels != dp.heightPixels) {
			isScreenChanged = true;
			mMetrics = dp;
		}

		if (isScreenChanged) {

			mIsScreenChanged = true;
			// The relayout waits until reading has started and any page turn is finished.
			// Otherwise mIsScreenChanged stays true so the change can be applied later.
			if (mIsStartedRead && null != mPageFlipWidget && mPageFlipWidget.isTurnedFinsihed()) {
				resetLayoutParamsRefresh();
			}
		}
	}

	private void registHeadSetPlugListenner() {
		mHeadSetPlugListenner = new HeadSetPlugListenner(mContext, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		});
	}

	final void resetLayoutParamsRefresh() {
		mIsScreenChanged = false;

		// This assumes mMetrics is non-null, which refreshPageByScreenChanged guarantees before it
		// calls here.
		mPageLayoutWidth = mMetrics.widthPixels;
		mPageLayoutHeight = mMetrics.heightPixels;

		if (mCntDisplayView != null) {
			mCntDisplayView.setLayoutParams(new LinearLayout.LayoutParams(mMetrics.widthPixels, mMetrics.heightPixels));
		}

		if (PageBitmapManager.getInstance() != null) {
			PageBitmapManager.getInstance().setSize(mMetrics.widthPixels, mMetrics.heightPixels);
		}
		
		// 0.167 is about one sixth of the page size, used for the tap trigger areas.
		configTirggerRect(0.167F);

		if (mCntDisplayView != null) {
			mCntDisplayView.refreshScreenSize();
		}

		if (mIsStartedRead) {
			if (null != mOffsetTable) {
				// Cached character offsets depend on page size, so they are invalid after a
				// resize.
				mOffsetTable.clear();
			}
			refreshCurrentScreen();
		}

	}

	/**
	 * resume reader setting
	 */
	private void resumeReaderSetting() {
		boolean needFontChange = false;
		boolean needFlipChange = false;
		boolean needColorChange = false;

		String fontName = ReaderPreferences.getDefaultFont();
		int flipMode = ReaderPreferences.getFlippingMode();

		// getDefaultFont must return non-null here; a null mFontName simply counts as a change.
		needFontChange = !fontName.equalsIgnoreCase(mFontName);
		needFlipChange = mPageFlipMode != flipMode;

		boolean isNightTheme = ReaderPreferences.getNightTheme();
		// XOR is true only when the stored and preferred night settings differ.
		needColorChange = mIsNightTheme ^ isNightTheme;

		if (needColorChange) {
			mIsNightTheme = isNightTheme;
			setNightSkin(mIsNightTheme);
		}

		if (needFlipChange) {
			setPageFlipMode(flipMode);
			mCntDisplayView.setBackGround(mCntDisplayView.mTheme);
			mChapterListView.setBackGround(mCntDisplayView.mTheme);
		}

		if (needFontChange) {

			if (null != mOffsetTable) {
				mOffsetTable.clear();
			}

			mFontName = fontName;
			if (null != mCntDisplayView) {
				mCntDisplayView.setDefaultFont(fontName);
			}
		}

		// Only one refresh runs, in priority order: font, then colour, then flip mode. A font
		// refresh re-lays out the page and so also covers the other changes.
		if (needFontChange && mIsStartedRead) {
			refreshCurrentScreen();
		} else if (needColorChange && mIsStartedRead) {
			refreshByColorChanged();
		} else if (needFlipChange && mIsStartedRead) {
			if(PageBitmapManager.getInstance()!=null){
				mCntDisplayView.drawCurPageBitmap(PageBitmapManager.getInstance().getPageBitmap(PageBitmapManager.PageIndex.CUR_PAGE), true);
				preDrawNextPage(true);
			}
		}
	}

	// seek to page
	private void seekToPage(int pageOrder) {

		mToDisplayPageIndex = pageOrder;
		// Negative orders are clamped to page 0. An order at or past getTotalPage(), or equal to
		// the current page, is ignored.
		if (mToDisplayPageIndex < 0) {
			mToDisplayPageIndex = 0;
		}

		if (null != mDisplayedPageRsp && mToDisplayPageIndex < mDisplayedPageRsp.getTotalPage() && mToDisplayPageIndex != mDisplayedPageRsp.pageOrder) {

			mToDisplayChapterID = mDisplayedPageRsp.getChapterID();

			if (!mLoadingDialog.isShowing() && isGuidViewDismiss()) {
				mLoadingDialog.show();
			}

			if (mReadType == READ_TYPE.ONLINE) {

				// A page already held in the displayed bean is shown without a network request.
				if (mDisplayedPageRsp.isContainPageContent(mToDisplayPageIndex)) {
					mCurrentPageRsp = mDisplayedPageRsp;
					sinkOnlineData();
				} else {
					// While a request for this chapter is still in flight, the status is only set
					// to waiting, so the result of that request can show the page.
					if (!isDataInRequesting(mToDisplayChapterID)) {
						mReaderStatus = ReaderStatus.EWaitingData;

						showLoadingDialog();
						fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, false);
					} else {
						mReaderStatus = ReaderStatus.EWaitingData;
					}
				}
			}
		}
	}

}
