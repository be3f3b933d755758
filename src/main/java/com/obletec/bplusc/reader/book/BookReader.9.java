package com.obletec.bplusc.reader.book;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.meb.model.Chapter;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.compose.CoverPageInfo;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.NLog;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 图书阅读界面，支持在线阅读和本地（下载）书籍阅读
 */
public class BookReader extends CMActivity implements BookDetail {
	public boolean checkOnlineReadMode() {
		if (mReadType == READ_TYPE.ONLINE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canResponseClickChapterList() {
		return mChapterListView != null ? ChapterListViewBook.mItemClickable: true;
	}

	public void allowShare(boolean isShare) {
		this.mIsInShareStatus = isShare;
		if (mPageFlipWidget != null) {
			mPageFlipWidget.disableFlip(isShare);
		}
		if (mCntDisplayView != null) {
			mCntDisplayView.allowShare(this.mIsInShareStatus);
		}
	}
	
	//阅读书籍所属目录ID，默认为空。
	private String mCatalogID = null;
	//保存的是阅读章节所在图书章节路径
	private String mChapterPath = null;

	String TAG = "BookReader";
	private ClientInteractiveImpl mClientInterImpl;
	ContentDisplayView mCntDisplayView;
	private ChapterInfo2Rsp mCurrentPageRsp;
	ChapterInfo2Rsp mDisplayedPageRsp;
	ChapterInfo2Rsp mNextPageRsp;
	ChapterInfo2Rsp mPrevPageRsp;
	MebAndOnlinePageDataProvider mPageDataProvider;
	PageFlipWidget mPageFlipWidget;
	PullAddBookMarkView mPullAddBookMarkView;
	READ_TYPE mReadType;
	ReaderProgressView mReaderProgressView;
	int mTheme;
	LinkedList<String> mDataRequestChapterIDLinkedList = new LinkedList<String>();
	ReaderStatus mReaderStatus;
	ButtonType mTempPageChangedByAct;
	ButtonType mPageChangedByAct;
	private boolean mNeedShowTTSConnectDialog;
	PageBitmapManager.PageIndex mPageIndex;
	boolean mIsFlipFromUser;
	
	int mCharacterOffset;
	/**
	 * 根据要显示的页索引和字符偏移定位页面，数据不在当前章节响应中时联网获取
	 */
	private void sinkOnlineData() {
		// -2 is a sentinel meaning "locate the page by mCharacterOffset"; it is replaced by a real
		// index before the content check, and a negative offset is clamped to 0 first.
		if (mToDisplayPageIndex == -2) {
			mReadDirection = 1;
			if (mCharacterOffset < 0) {
				mCharacterOffset = 0;
			}
			// Requires mCurrentPageRsp to be non-null; this method dereferences it without a
			// check.
			mToDisplayPageIndex = mCurrentPageRsp.getPageIndexByOffset(mCharacterOffset);
		}
		// -1 is a sentinel meaning "last page of the chapter", used when reading backwards; the
		// offset is set to -1 so later code does not position by character.
		if (mToDisplayPageIndex == -1) {
			mReadDirection = 2;
			mCharacterOffset = -1;
			mToDisplayPageIndex = mCurrentPageRsp.getTotalPage() - 1;
		}

		// The chapter response may hold only part of the chapter's pages, so the target index must
		// be checked before parsing.
		if(mCurrentPageRsp.isContainPageContent(mToDisplayPageIndex)){
			NLog.i(TAG, "BookReader.sinkOnlineData(), next charge mode=" + mCurrentPageRsp.getNextChargeMode() + 
					", prev charge mode=" + mCurrentPageRsp.getPrevChargeMode());

			parseContent();

			//清空mToDisplayChapterID
			mToDisplayChapterID = null;
		}else{
			// Only refetch when a page is already on screen; on the first open with no displayed
			// page the reader reports a network error and exits instead of waiting on a fetch.
			if (mDisplayedPageRsp != null) {
				NLog.i(TAG, "BookReader.sinkOnlineData() data is not in current rsp,  fetching it");
				showLoadingDialog();
				fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, true);
				return;
			}
			showTextToast(getString(ResourceConfig.getStringResource("network_error_hint")));
			NLog.d("zh.d", "3");
			onExitFromReader();
		}
	}

	private void showTextToast(String text) {
		// One Toast is reused so repeated messages replace the text instead of stacking separate
		// toasts.
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}
	
	/**
	 * 显示当前页的内容
	 */
	PageInfo mScreenDataPageInfo;
	private void showScreenPageContent() {
		if (mChapterListView != null && !mChapterListView.isBookInited()) {
			startChapterListActivity();
		}
		if (mScreenDataPageInfo != null && mCntDisplayView != null) {
			//显示阅读内容
			if (mClientInterImpl != null) {
				// 设置当前页信息
				mClientInterImpl.setPageInfo(mScreenDataPageInfo);
				// 显示阅读内容前设置当前书籍的书名、封面url、作者
				mClientInterImpl.setBookParams(mBookName, mBigLogo, mAuthorName);
			}

			if (mChapterListView != null && mChapterListView.needFectChapters()) {
				mChapterListView.fetchChaptesBackgrond();
			}
			//封面页和多媒体页禁止下拉添加书签
			if (mScreenDataPageInfo instanceof CoverPageInfo || mScreenDataPageInfo.isMediaPage()) {
				if (mPullAddBookMarkView != null) {
					mPullAddBookMarkView.setPullForbidden(true);
				}
			} else {
				if (mPullAddBookMarkView != null) {
					mPullAddBookMarkView.setPullForbidden(false);
				}
			}
			
			// Share mode is left whenever a new page is shown, which also re-enables flipping
			// through allowShare.
			if (mIsInShareStatus) {
				allowShare(false);
			}

			setBookMarkView();
			mScreenDataPageInfo.getPageEntry();
			mCntDisplayView.drawPageBitmap(PageBitmapManager.getInstance().getPageBitmap(mPageIndex), mScreenDataPageInfo, false);
			mCntDisplayView.setReadContent(mScreenDataPageInfo, false);
			mIsStartedRead = true;
			setDownloadButtonVisible();
			// Only refresh the progress panel while it is the open popup; otherwise the update is
			// skipped.
			if (mReaderProgressView != null && mToolBar != null && mToolBar.isPopupShowing() && mToolBar.getCurPopupTag() == ButtonType.PROGRESSBUTTON) {
				mReaderProgressView.updateCurPageInfo(mScreenDataPageInfo, true, false);
				// mTempPageChangedByAct records which progress-panel action caused this page
				// change: the reset button stays enabled after a jump, while a plain page turn
				// clears the record and disables reset.
				if (mTempPageChangedByAct != null) {
					switch (mTempPageChangedByAct) {
						case RESTBUTTON:
							mReaderProgressView.setRestButtonEnabled(true);
							break;
						case NEXTPAGEBUTTON:
						case NEXTPAGEBUTTONLAND:
						case PREVPAGEBUTTON:
							mTempPageChangedByAct = null;
							mReaderProgressView.setRestButtonEnabled(false);
							break;
					}
				}
				// Copied after the switch, so a page-turn action is stored as null here.
				mPageChangedByAct = mTempPageChangedByAct;
			}
			if (mChapterListView != null) {
				// Assumes mDisplayedPageRsp is non-null whenever a page is being shown.
				mChapterListView.setReadingChapter(mDisplayedPageRsp.getChapterID(), mDisplayedPageRsp.orderNum);
			}
		}
		//如果下完整本，并且有封面，并且是第一页的话，翻到封面页。
		if (mIsBigCoverSupport && mDownBookNotReaded && mIsCoverExist) {
			mDownBookNotReaded = false;
			if (mDisplayedPageRsp != null && mScreenDataPageInfo != null && mScreenDataPageInfo.getStartInChapter() == 0 && mDisplayedPageRsp.getPrevChapterID() == null) {
				prePage();
			}
		}
		// Cleared unconditionally so the cover jump can happen only once per open.
		mDownBookNotReaded = false;
		if (mPageFlipWidget != null) {
			mPageFlipWidget.invalidate();
		}
		
		mNeedShowTTSConnectDialog = true;
		if (mIsFlipFromUser) {
			mIsFlipFromUser = false;
		}
		if (mIsScreenChanged) {
			resetLayoutParamsRefresh();
		}
	}
	
	
	
private int mCurrentChapterNum;
	//把当前书籍和阅读位置信息更新到目录列表
	final void startChapterListActivity() {
		// The chapter list is filled only once per book; later calls do nothing after
		// isBookInited() becomes true.
		if (mChapterListView != null && !mChapterListView.isBookInited()) {

			Intent intent = new Intent();

			intent.putExtra("CONTENT_ID_TAG", mContentID);
			intent.putExtra("BOOK_NAME_TAG", mBookName);
			intent.putExtra("CONTENT_TYPE_TAG", "1");
			intent.putExtra("DOWNLOAD_FLAG", needAddLocalPageNum);
			intent.putExtra("BIG_LOGO_TAG", mBigLogo);
			intent.putExtra("COME_FROM_OFFLINE", mComeFromOffline);
			intent.putExtra("CHARGE_MODE_TAG", mChargeMode);
			// CHAPTER_ID_TAG is written again below from the displayed chapter when one exists,
			// overriding mChapterID.
			intent.putExtra("CURRENT_CHAPTER_NUM_TAG", mCurrentChapterNum);
			intent.putExtra("CHAPTER_ID_TAG", mChapterID);
			intent.putExtra("PAGE_ID_TAG", mPageId);
			intent.putExtra("BLOCK_ID_TAG", mBlockId);
			intent.putExtra("AUTHOR_NAME_TAG", mAuthorName);
			intent.putExtra("isonline", mReadType == READ_TYPE.ONLINE);
			intent.putExtra("isFinished", mIsBookFinished);
			 
			if (mReadType != READ_TYPE.ONLINE) {
				intent.putExtra("CHARGEMODE", mChargeMode);
			}
			intent.putExtra("FASCICLE_ID_TAG", mFascicleID);
			if (mDisplayedPageRsp != null) {
				intent.putExtra("ORDER_NUM", mDisplayedPageRsp.orderNum);
				
				//网络可用时传递当前阅读位置
				int currentOffset = getPageCurrentOffset();
				String chapterId = mDisplayedPageRsp.getChapterID();
				String chapterName = mDisplayedPageRsp.getChapterName();
				// The temporary reading position is passed only when the network is up.
				if (NetState.getInstance().isNetWorkConnected()) {
					intent.putExtra("tempChapterID", chapterId);
					intent.putExtra("tempChaterName", chapterName);
					intent.putExtra("tempOffset", currentOffset);
				}
				intent.putExtra("CHAPTER_ID_TAG", chapterId);
			}
			
			mChapterListView.updateList(intent);
		}
	}
	
	//开始获取阅读数据：本地书籍从MEB获取，在线书籍向服务器请求
          int mToDisplayPageIndex;//将要显示的页面的索引
		final void startDataFetching() {
			NLog.i(TAG, "BookReader.startDataFetching() entered");

			// The loading dialog is not shown over the guide animation.
			if (mGuideView == null || !mGuideView.isShown()) {
				showLoadingDialog();
			}
			mReaderStatus = ReaderStatus.EWaitingData;
			// Local books always start at page 0 of the requested chapter; 100 asks MEB for the
			// current chapter (see updateOfflineChapterInfo).
			if (mReadType != READ_TYPE.ONLINE) {
				mToDisplayPageIndex = 0;
				mChapterListView.setMebService(mMebService, mReadType);
				NLog.i(TAG, "BookReader.startDataFetching() retrieving data from MEB, chapterID=" + mToDisplayChapterID);
				mMebService.getChapterInfo(mToDisplayChapterID, 100);
			} else {
				// An online book with no chapter but a fascicle ID is loaded by fascicle.
				if ((mToDisplayChapterID == null) && (mFascicleID != null && mFascicleID.trim().length() > 0)) {
					fetchFascicleDataOnline();
				} else if (mToDisplayChapterID != null && mToDisplayChapterID.trim().length() > 0) {
					NLog.i(TAG, "BookReader.startDataFetching() requesting data from server, chapterID=" + mToDisplayChapterID
							+ ", pageOrder=" + mToDisplayPageIndex + ", mCharacterOffset=" + mCharacterOffset);
					// Request with the -2 sentinel so sinkOnlineData resolves the page from the
					// character offset once data arrives.
					mToDisplayPageIndex = -2;
					mCharacterOffset = mCharacterOffset >= 0 ? mCharacterOffset : 0;
					fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, true);
				} else {
					// With no chapter and no fascicle before anything was read, the book cannot be
					// located, so the reader closes.
					if (mToDisplayChapterID == null && mFascicleID == null && !mIsStartedRead) {
						Toast.makeText(this, ResourceConfig.getStringResource("download_complete_file_lost_alert_msg"), Toast.LENGTH_LONG).show();
						finish();
					}
				}
			}
		}
	
   private String mBlockId;
   private boolean mComeFromOffline = false;
	
//*******打开下载图书**********
	private String mValidDownloadAttribute;
	private boolean mIsPresetBook;
	 final void startDownload() {
	        // Preset books are always treated as download attribute "2".
	        if(mIsPresetBook){
	        	mValidDownloadAttribute = "2";
	        }
	        // Attribute "2" queues a download of type 1 with the preset flag; "1" queues type 2
	        // through startDownloadContent; any other value only shows a toast.
	        if("2".equals(mValidDownloadAttribute)){
	        	ArrayList list = new ArrayList();
				 DownloadData data = null;
				 if(data != null){
					 data.chapterID = null;
					 list.add(data);
				 }else{
					 HashMap data2 = new HashMap();
					 data2.put("contentID", mContentID);
					 data2.put("authorName", "");
					 data2.put("catalogId", mCatalogID);
					 data2.put("contentName", mBookName);
					 data2.put("bigLogo", mBigLogo);
					 data2.put("chargeMode", mChargeMode);
					 data2.put("contentType", "1");
					 list.add(DownloadContentController.initDownloadList(
							 data2,
							 1));
				 }
				 Bundle b = new Bundle();
				 b.putSerializable("datas", list);
				 b.putString("imageUrl", mBigLogo);
				 b.putInt("DownloadType", 1);
				 //标记是否为预设书籍
				 b.putBoolean("IS_PRESET", mIsPresetBook);
				 DownloadContentController.Instance(BookReader.this).initData(b);
	        }else if("1".equals(mValidDownloadAttribute)){
				DownloadData downloadData = null;
				HashMap data = new HashMap();
				if (downloadData != null) {
					data.put("contentID", downloadData.contentID);
					data.put("authorName", "");
					data.put("catalogId", downloadData.catalogId);
					data.put("contentName", downloadData.contentName);
					data.put("bigLogo", downloadData.bigLogo);
					data.put("chargeMode", String.valueOf(downloadData.chargeMode));
					data.put("contentType", "1");
				} else {
					data.put("contentID", mContentID);
					data.put("authorName", "");
					data.put("catalogId", mCatalogID);
					data.put("contentName", mBookName);
					data.put("bigLogo", mBigLogo);
					data.put("chargeMode", mChargeMode);
					data.put("contentType", "1");
				}
				startDownloadContent(data, 2);
			} else {
				Toast.makeText(mContext, getString(ResourceConfig.getStringResource("no_download_chapter")), Toast.LENGTH_LONG).show();
			}
	}
	 
	 /**
	  * The map must hold String values for "bigLogo" and "contentType"; both are cast to String
	  * when the bundle is built.
	  */
	 private void startDownloadContent(HashMap p, int type) {
		 ArrayList list = new ArrayList();
		 list.add(DownloadContentController.initDownloadList(
				 p,
				 type));
		 Bundle b = new Bundle();
		 b.putSerializable("datas", list);
		 b.putInt("DownloadType", type);
		 b.putString("imageUrl",(String) p.get("bigLogo"));
		 b.putString("contentType",(String) p.get("contentType"));
		 DownloadContentController.Instance(mContext)
		         .initData(b);
	 }
	
	Context mContext;
	private ButtonType mCurTimeButton;

	private void stopTiming() {
		mCurTimeButton = null;
	}
//***********切换主题*******
	final void themeButtonChecked(ButtonType buttonId) {
		switch (buttonId) {
		case THEMEBUTTON_WHITE:
			mTheme = 0;
			break;
		case THEMEBUTTON_WORMYELLOW:
			mTheme = 1;
			break;
		case THEMEBUTTON_BRIGHT_GREEN:
			mTheme = 2;
			break;
		case THEMEBUTTON_COLD_WHITE:
			mTheme = 3;
			break;
		case THEMEBUTTON_BRIGHT_BLACK:
			mTheme = 4;
			break;
		}
		// Reapply even with an unchanged theme while night mode is on, because choosing a day
		// theme must leave night mode.
		if ((mTheme != ReaderPreferences.getBookReaderTheme())
				|| ReaderPreferences.getNightTheme()) {
			mCntDisplayView.setBackGround(mTheme);
			mChapterListView.setBackGround(mTheme);
			ReaderResource.getInstance(BookReader.this).setMediaNight(false);
			ReaderPreferences.setBookReaderTheme(mTheme);
			ReaderPreferences.save();

			// 刷新界面及缓存图片
			refreshByColorChanged();
		}
	}
	/**
	 * 跳转到本地书籍的第一章
	 */
	final void turnToLocalFirstChapter() {
		if (mMebService != null) {
			// Reuses the activity's own intent and replays it through onNewIntent to reopen at the
			// first chapter, number 0.
			Intent temp = getIntent();
			temp.putExtra("CHAPTER_ID_TAG", mMebService.getFirstChapterID());
			temp.putExtra("CHAPTER_NUM_TAG", 0);
			onNewIntent(temp);
		}
	}

	
	/**
	 * wiredHeadset plug listenner
	 */
	private HeadSetPlugListenner mHeadSetPlugListenner;
	private void unregistHeadSetPlugListenner() {
		if (mHeadSetPlugListenner != null) {
			mHeadSetPlugListenner.clear();
			mHeadSetPlugListenner = null;
		}
	}
//******书籍数据******
	//重绘所有页面
	private void updateAllPage() {
		if (mPageDataProvider != null) {
			mPageDataProvider.discardAllPageExtraAnt();
		}
		if (PageBitmapManager.getInstance() != null) {
			// During an unfinished flip both the page being turned and the current page are
			// redrawn; when idle the next page is pre-drawn instead.
			if ((mPageFlipWidget != null) && (!mPageFlipWidget.isTurnedFinsihed())) {
				mCntDisplayView.drawCurPageBitmap(PageBitmapManager.getInstance().getPageBitmap(mPageIndex), true);
				PageInfo pi = (PageInfo) PageBitmapManager.getInstance().getPageBitmap(PageBitmapManager.PageIndex.CUR_PAGE)
						.getTag();
				mCntDisplayView.drawPageBitmap(PageBitmapManager.getInstance().getPageBitmap(PageBitmapManager.PageIndex.CUR_PAGE),
						pi, true);
			} else {
				mCntDisplayView.drawCurPageBitmap(PageBitmapManager.getInstance().getPageBitmap(PageBitmapManager.PageIndex.CUR_PAGE), true);
				preDrawNextPage(true);
			}

		}
		mCntDisplayView.invalidatePage();
	}
	/**
	 * update chapter information loaded offline
	 * @param chapter
	 * @param action 100 当前章节，101 上一章节，其他为下一章节
	 */
	final void updateOfflineChapterInfo(Chapter chapter, int action) {
		mChapterPath = null;
		if (chapter != null) {
			// The delivered chapter is no longer pending, so it is removed from the outstanding
			// request list.
			if (chapter.chapterId != null && !mDataRequestChapterIDLinkedList.isEmpty()) {
					mDataRequestChapterIDLinkedList.remove(chapter.chapterId);
			}
			// Chapter base path is the first page's src up to and including the last "/", e.g.
			// "a/b/p1.html" gives "a/b/"; on failure it stays null.
			try {
				com.obletec.bplusc.meb.model.PageInfo pageInfo = (com.obletec.bplusc.meb.model.PageInfo) chapter.pages.elementAt(0);
				String chapterPath = pageInfo.src;
				chapterPath = chapterPath.substring(0, chapterPath.lastIndexOf("/") + 1);
				mChapterPath = chapterPath;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (100 == action) {
				if (mCurrentPageRsp == null) {
					mCurrentPageRsp = new ChapterInfo2Rsp();
				}
				fillPageRspInfo(mCurrentPageRsp, chapter);
				// A null chapter ID is stored as an empty string.
				mChapterID = (chapter.chapterId == null) ? "" : chapter.chapterId;
				mToDisplayChapterID = mChapterID;
				// orderNum is zero-based; the stored chapter number is one-based.
				mCurrentChapterNum = chapter.orderNum + 1;
				parseContent();
				if (mChapterListView != null && mDisplayedPageRsp != null) {
					mChapterListView.setReadingChapter(mDisplayedPageRsp.getChapterID(), mDisplayedPageRsp.orderNum);
				}
			} else if (101 == action) {
				if (mPrevPageRsp == null) {
					mPrevPageRsp = new ChapterInfo2Rsp();
				}
				fillPageRspInfo(mPrevPageRsp,chapter);
				//获取到的是将要显示的章节时，更新本地章节信息
				if (mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(chapter.chapterId)) {
					getLocalChapterInfo();
				}
			} else {
				if (mNextPageRsp == null) {
					mNextPageRsp = new ChapterInfo2Rsp();
				}
				fillPageRspInfo(mNextPageRsp, chapter);
				if (mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(chapter.chapterId)) {
					getLocalChapterInfo();
				}
			}
		}

	}
	
	private Toast mToast;
	
	ChapterListViewBook mChapterListView;
	
	private String mChargeMode = null;
	private String mAuthorName = null;
	private String mBigLogo = null;
	String mFascicleID = null;
	String mContentID = null;
	private String mBookName = null;
	private String mChapterID = null;
      
	
	/**
	 * 横竖屏改变时，需要对阅读界面重新布局的标记
	 */
	boolean mIsScreenChanged;
	
	boolean mIsStartedRead;
	private boolean needAddLocalPageNum = false;
	BookFlipAnimationLayout mGuideView = null;
	
	enum ReaderStatus {
		EInit, EWaitingData, EIdle, EStop
	}
	private String mPageId;
	private boolean mIsBigCoverSupport;
	private boolean mIsCoverExist;
	//标记是否是下载完整本后首次阅读，需要自动跳到封面页
	private boolean mDownBookNotReaded;
	
    public static enum READ_TYPE {
		ONLINE, LOCAL_NORMAL, LOCAL_FASCICLE
	}
	
	public ReaderToolsBar mToolBar;
	private MebService mMebService = null;
	
	//阅读方向：1 向后翻页，2 向前翻页
	int mReadDirection;
    boolean mIsInShareStatus;
	private boolean mIsBookFinished;
	String mToDisplayChapterID;
}
