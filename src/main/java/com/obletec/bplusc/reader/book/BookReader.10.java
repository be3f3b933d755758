package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.meb.observer.MebObserver;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadImagePresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.SrollLayout;
import com.obletec.bplusc.reader.ToolsBarObserver;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.neusoft.reader.page.SelectedContent;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookReader extends CMActivity implements BookDetail {

	// 清空读书页变量
	public void clear() {
		// 阅读开关
		mIsFinished = true;
		// 阅读的类型
		mReadType = null;
		// 当前阅读书籍的价格信息
		mSubscribePrice = null;
		// 进度加载对话框
		if (mSpinnerProgressDialog != null) {
			// Dialogs are dismissed before their references are dropped, so no window is left
			// attached to a finishing activity.
			mSpinnerProgressDialog.dismiss();
			mSpinnerProgressDialog = null;
		}
		// 显示风格菜单加载对话框
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog.clear();
			mLoadingDialog = null;
		}
		// 引导界面
		if (mGuideView != null) {
			mGuideView.clear();
			mGuideView = null;
		}
		// 本地书籍图片路径
		mLocalImagePath = null;
		// 文本延迟线程
		textDelayThread = null;
		// 大头像
		mBigLogo = null;
		// 小头像
		mSmallLogo = null;
		// 当前阅读的书籍id
		mContentID = null;
		// 当前阅读的章节id
		mChapterID = null;
		// 分册id
		mFascicleID = null;
		// 书籍名称
		mBookName = null;
		// 计费方式
		mChargeMode = null;
		// 书籍productid
		mProductID = null;
		// 剩余分数
		mFetchRemaining = null;
		// 下载属性
		mDownloadAttribute = null;
		// 作者名称
		mAuthorName = null;
		// 缓存css文件列表
		if (mCSSPathLinkedList != null) {
			mCSSPathLinkedList.clear();
			mCSSPathLinkedList = null;
		}
		// 缓存以及下载的图片列表
		if (mImagePathLinkedList != null) {
			mImagePathLinkedList.clear();
			mImagePathLinkedList = null;
		}
		// 从服务器拿取的章节的内容
		if (mCurrentPageRsp != null) {
			mCurrentPageRsp.clear();
			mCurrentPageRsp = null;
		}
		// 显示的章节内容
		if (mDisplayedPageRsp != null) {
			mDisplayedPageRsp.clear();
			mDisplayedPageRsp = null;
		}
		if (mBakDisplayedRsp != null) {
			mBakDisplayedRsp.clear();
			mBakDisplayedRsp = null;
		}
		// 上一章节的内容
		if (mPrevPageRsp != null) {
			mPrevPageRsp.clear();
			mPrevPageRsp = null;
		}
		// 下一章节的内容
		if (mNextPageRsp != null) {
			mNextPageRsp.clear();
			mNextPageRsp = null;
		}
		// 预下载的下一章
		if (mPreparedDownloadNextChapterRsp != null) {
			mPreparedDownloadNextChapterRsp.clear();
			mPreparedDownloadNextChapterRsp = null;
		}
		// 缓存的上一章节
		if (mCachedPrevChapterRsp != null) {
			mCachedPrevChapterRsp.clear();
			mCachedPrevChapterRsp = null;
		}
		// 可以订阅的章节列表
		if (mSubscribeContentChapterIDLinkedList != null) {
			mSubscribeContentChapterIDLinkedList.clear();
			mSubscribeContentChapterIDLinkedList = null;

		}
		// 正在请求数据的章节列表
		if (mDataRequestChapterIDLinkedList != null) {
			mDataRequestChapterIDLinkedList.clear();
			mDataRequestChapterIDLinkedList = null;
		}
		// 数据需要重新加载的章节id列表
		if (mDataReloadChapterIDLinkedList != null) {
			mDataReloadChapterIDLinkedList.clear();
			mDataReloadChapterIDLinkedList = null;
		}
		// 保存页偏移量的hash表
		if (mOffsetTable != null) {
			mOffsetTable.clear();
			mOffsetTable = null;
		}
		// 关闭client接口类
		if (mMebService != null) {
			// The MEB client is closed, not just dereferenced, so its connection is released.
			mMebService.close();
			mMebService = null;
		}
		// 产品类型
		mCatalogType = null;
		// 产品id
		mCatalogID = null;
		// 当前阅读章节的本地缓存地址
		mChapterPath = null;
		// LOG打印标签
		TAG = null;
		// 分享用的id
		mPageId = null;
		// 分享用的id
		mBlockId = null;
		// 分辨率
		mMetrics = null;
		// 准备翻页的控件
		if (mPageFlipWidget != null) {
			mPageFlipWidget = null;
		}
		// 全屏范围
		mShowToolbarRect = null;
		// 登录返回的票据
		mTicketCode = null;
		// 订阅价格
		mPriceDesc = null;
		// 分享用的数据
		mShareableContent = null;
		// 即将显示的章节(ID)
		mToDisplayChapterID = null;
		if (mScreenDataPageInfo != null) {
			mScreenDataPageInfo.clear();
			mScreenDataPageInfo = null;
		}
		if (mTmpPageInfo != null) {
			mTmpPageInfo.clear();
			mTmpPageInfo = null;
		}
		if (mPageDataProvider != null) {
			mPageDataProvider.clear();
			mPageDataProvider = null;
		}
		if (mToolBar != null) {
			mToolBar.clear();
			mToolBar = null;
		}
		mToast = null;
		mLongPressDetector = null;
		mReaderStatus = null;
		if (mChapterInfo2Doc != null) {
			mChapterInfo2Doc.clear();
			mChapterInfo2Doc = null;
		}
		if (mFontSettingView != null) {
			mFontSettingView.clear();
			mFontSettingView = null;
		}
		if (mUserDefinedFormatView != null) {
			mUserDefinedFormatView.clear();
			mUserDefinedFormatView = null;
		}
		if (mReaderProgressView != null) {
			mReaderProgressView.clear();
			mReaderProgressView = null;
		}
		mBookMarkId = null;
		if (mScrollLayout != null) {
			mScrollLayout.clear();
			mScrollLayout = null;
		}
		if (mChapterListView != null) {
			mChapterListView.destroy();
			mChapterListView = null;
		}
		mTempPageChangedByAct = null;
		mPageChangedByAct = null;
		mOffsetCache = null;
		if (mPullAddBookMarkView != null) {
			mPullAddBookMarkView.clear();
			mPullAddBookMarkView = null;
		}

		if (mOrigialBookMarks != null) {
			mOrigialBookMarks.clear();
			mOrigialBookMarks = null;
		}
		if (mBookMarks != null) {
			mBookMarks.clear();
			mBookMarks = null;
		}
		if (mDeleteBookMarks != null) {
			mDeleteBookMarks.clear();
			mDeleteBookMarks = null;
		}
		if (mCurPageBookMark != null) {
			mCurPageBookMark.clear();
			mCurPageBookMark = null;
		}
		if (mFavoriteBooks != null) {
			mFavoriteBooks.clear();
			mFavoriteBooks = null;
		}

		mFontName = null;
		isVoisePlay = false;
		if (dialogLoading != null) {
			dialogLoading.dismiss();
			dialogLoading.clear();
			dialogLoading = null;
		}
		
		if (mAddtoBookshelfalertDialog != null) {
			mAddtoBookshelfalertDialog.clear();
			mAddtoBookshelfalertDialog = null;
		}
		
		book = null;
		mValidDownloadAttribute = null;
		if (mTTSConnectDialog != null) {
			mTTSConnectDialog.clear();
			mTTSConnectDialog = null;
		}
		mUIHandler = null;
		mIsFromDetailForTrack = null;
		mIsFromBookShelfForTrack = null;
		mIsFromDownloadCompleteNotice = null;
		if (mReadLocalDialog != null) {
			mReadLocalDialog.clear();
			mReadLocalDialog = null;
		}
		mTurnByChapterListIntent = null;

		mPageIndex = null;
		if (mClientInterImpl != null) {
			mClientInterImpl.clear();
			mClientInterImpl = null;
		}
		mSelectedContent = null;
		if (mContentImageList != null) {
			mContentImageList.clear();
			mContentImageList = null;
		}

		if (mCntDisplayView != null) {
			mCntDisplayView.clear();
			mCntDisplayView = null;
		}
		
		dismissControllerBar();
		
		// The static mSelf is reset only when it still points to this instance. A newer reader
		// that has already registered itself is left alone.
		if (mSelf == this) {
			mSelf = null;
		}
		mContext = null;
		mContentImageHandler = null;

		mBookMarkHandler = null;
		mDownloadAgent = null;
		mFlowerAgent = null;
		mAnimHandler = null;
		mGestureListener = null;
		mPageFlipObserver = null;
		mDisplaySettingViewObserver = null;
		mScrollIndicatorBarObserver = null;
		mToolBarObserver = null;
		mDisplaySettingViewObserver = null;
		mNextChapterIDHandler = null;
		mMebObserver = null;
		mResultHandler = null;
		mCommentAgent = null;
		mCntDisplayViewObserver = null;
		mPullAddBookMarkViewObserver = null;

		// The headset listener is unregistered near the end, after its handlers have been nulled.
		unregistHeadSetPlugListenner();

		// Remove Background Image
		getWindow().getDecorView().setBackgroundDrawable(null);
	}

	/**
	 * Static reference to the active reader. clear() resets it only when it is this instance.
	 */
	public static BookReader mSelf = null;

	// 跳转的黑屏对话框
	public ProgressAlertDialog dialogLoading;

	private ArrayList mBookMarks, mOrigialBookMarks, mDeleteBookMarks;

	private Map mCurPageBookMark;

	private CMFinishReaderDialog mAddtoBookshelfalertDialog;
	
	private boolean isVoisePlay;

	private String mFontName;

	// 当前阅读的书籍
	private DownloadData book;

	private String mValidDownloadAttribute;

	private CMReaderAlertDialog mTTSConnectDialog;

	// 从书籍详情进入阅读页面
	private Boolean mIsFromDetailForTrack;
	// 从我的书架跳入阅读页面
	private Boolean mIsFromBookShelfForTrack;

	private Boolean mIsFromDownloadCompleteNotice;

	CMReaderAlertDialog mReadLocalDialog;

	private String mSubscribePrice = null;

	// 非全屏状态 等待对话框
	private Dialog mSpinnerProgressDialog = null;
	ProgressAlertDialog mLoadingDialog = null;

	// 引导界面
	BookFlipAnimationLayout mGuideView = null;
	// 线程释放对象
	protected Thread textDelayThread = null;

	// 本地书籍路径
	private String mLocalImagePath = null;

	private String mBigLogo = null;
	private String mSmallLogo = null;

	// 当前阅读的书籍id
	String mContentID = null;
	// 当前阅读的章节id
	private String mChapterID = null;
	// 分册id
	String mFascicleID = null;
	// 书籍名称
	private String mBookName = null;
	// 计费方式
	private String mChargeMode = null;
	// 书籍productid
	private String mProductID = null;
	// 剩余分数
	private String mFetchRemaining = "1";
	// 下载属性
	private String mDownloadAttribute = "0";
	// 作者名
	private String mAuthorName = null;

	// 缓存css文件列表
	private LinkedList mCSSPathLinkedList = new LinkedList();
	// 缓存以及下载的图片列表
	private LinkedList mImagePathLinkedList = new LinkedList();

	// 预下载的下一章
	private ChapterInfo2Rsp mPreparedDownloadNextChapterRsp = null;
	// 缓存的前一章
	private ChapterInfo2Rsp mCachedPrevChapterRsp = null;
	// 可以订阅的章节列表
	private LinkedList mSubscribeContentChapterIDLinkedList = new LinkedList();
	// 即将请求数据的章节id列表
	LinkedList mDataRequestChapterIDLinkedList = new LinkedList();
	// 数据需要重新加载的章节id列表
	private LinkedList mDataReloadChapterIDLinkedList = new LinkedList();
	// 保存页偏移量的hash表
	Hashtable mOffsetTable = new Hashtable();

	// 当前阅读的章节
	private ChapterInfo2Rsp mCurrentPageRsp;
	// 显示的章节
	ChapterInfo2Rsp mDisplayedPageRsp;
	ChapterInfo2Rsp mBakDisplayedRsp;

	// 前一章节
	ChapterInfo2Rsp mPrevPageRsp;
	// 后一章节
	ChapterInfo2Rsp mNextPageRsp;

	// MEB的客户端接口变量
	private MebService mMebService = null;

	// 产品类型
	private String mCatalogType = null;
	// 产品id
	private String mCatalogID = null;

	private String mPageId;

	private String mBlockId;

	// 本地缓存路径
	private String mChapterPath = null;

	// 当前的页信息
	PageInfo mScreenDataPageInfo;

	private PageInfo mTmpPageInfo;

	// 定义标签
	String TAG = "BookReader";

	// 当前的分辩率
	DisplayMetrics mMetrics;

	Context mContext;

	// 准备翻页的控件
	PageFlipWidget mPageFlipWidget;
	// 全屏范围
	Rect mShowToolbarRect;

	private Toast mToast;
	// 对长按的检测
	private GestureDetector mLongPressDetector;
	// 阅读开关
	boolean mIsFinished;
	// 阅读的类型

	READ_TYPE mReadType;

	// 当前的阅读状态
	ReaderStatus mReaderStatus;

	private ContentProductInfo mChapterInfo2Doc;

	// 阅读页的主视图

	ContentDisplayView mCntDisplayView;

	private String mTicketCode;

	private String mPriceDesc;

	// 阅读器顶部加载工具栏
	public ReaderToolsBar mToolBar;

	// 字体，间距设置view

	ReaderDisplaySettingView mFontSettingView;

	private boolean pageFlip;

	// 显示阅读进度View

	ReaderProgressView mReaderProgressView;

// 手动设置字节大小的view
    ReaderUserDefinedFormatView mUserDefinedFormatView;

// 显示书签的view
	PullAddBookMarkView mPullAddBookMarkView;

	// 书签的ID
	protected String mBookMarkId;

	SrollLayout mScrollLayout;
	ChapterListViewBook mChapterListView;
	ScrollChangedObserver mScrollIndicatorBarObserver;
	// 翻页行为标识
	ButtonType mTempPageChangedByAct;
	// 翻页行为标识
	ButtonType mPageChangedByAct;
	// 偏移量的缓存
	Offset mOffsetCache;

	// 显示的章节ID
	String mToDisplayChapterID;
	// 客户端接口实现类
	private ClientInteractiveImpl mClientInterImpl;

	Handler mResultHandler;
	// 得到请求到的图片的内容
	Handler mContentImageHandler;

	List mContentImageList;

	MebAndOnlinePageDataProvider mPageDataProvider;

	PageBitmapManager.PageIndex mPageIndex;

	Intent mTurnByChapterListIntent;

	Handler mUIHandler;

	private ToolsBarObserver mToolBarObserver;

	ReaderDisplaySettingView.ReaderDisplaySettingObserer mDisplaySettingViewObserver;

	Handler mNextChapterIDHandler;

	private PageFlipWidget.PageFlipObserver mPageFlipObserver;

	GestureDetector.OnGestureListener mGestureListener;

	Handler mAnimHandler;

	List mFavoriteBooks;

	LoginCallback mCommentAgent;
	private LoginCallback mDownloadAgent;
	private LoginCallback mFlowerAgent;

	SelectedContent mSelectedContent;
	private MebObserver mMebObserver;
	String mShareableContent;

	private boolean isTSSPaused = false;

	private Handler mBookMarkHandler;

	private ContentDisplayView.ContentDisplayViewObserver mCntDisplayViewObserver;

	private PullAddBookMarkView.PullAddBookMarkViewObserver mPullAddBookMarkViewObserver;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		
        // Keys may flip pages unless voice playback is running, not paused and not waiting for
        // content. This way the volume keys do not move the page under active speech.
        if (isVoisePlay) {
	        if (!isTSSPaused && !isWaitingVoiceContent) {
	            pageFlip = false;
	        } else {
	            pageFlip = true;
	        }
        } else {
        	pageFlip = true;
        }

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (getCurrentFocus() != null) {
				getCurrentFocus().clearFocus();
			}

			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// 放大状态中音量键不能翻页
			if (mClientInterImpl != null && mClientInterImpl.isPicZoomOut())
				break;
			// While a spinner, the loading dialog or the guide animation is showing, the volume
			// key is consumed but does nothing, so the system volume does not change.
			if ((mSpinnerProgressDialog != null && mSpinnerProgressDialog
					.isShowing())
					|| (mLoadingDialog != null && mLoadingDialog.isShowing())
					|| (mGuideView != null && mGuideView.isFlipping())) {
				return result;
			}
			if (ReaderPreferences.getSoundButtonFlipPage() && pageFlip
					&& mToolBar != null
					&& mToolBar.isFullScreen()
					&& !mScrollLayout.isFistChildOnScroll()
					&& !mPullAddBookMarkView.isOccupyTouch()) {
				// The flip starts only on ACTION_UP. ACTION_DOWN is still consumed, so one key
				// press flips exactly one page and never changes the volume.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					mPageFlipWidget
							.startPageFlip(PageBitmapManager.PageIndex.PRE_PAGE);
				}
				return result;
			}
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// 放大状态中音量键不能翻页
			if (mClientInterImpl != null && mClientInterImpl.isPicZoomOut())
				break;
			if ((mSpinnerProgressDialog != null && mSpinnerProgressDialog
					.isShowing())
					|| (mLoadingDialog != null && mLoadingDialog.isShowing())
					|| (mGuideView != null && mGuideView.isFlipping())) {
				return result;
			}
			if (ReaderPreferences.getSoundButtonFlipPage() && pageFlip
					&& mToolBar != null
					&& mToolBar.isFullScreen()
					&& !mScrollLayout.isFistChildOnScroll()
					&& !mPullAddBookMarkView.isOccupyTouch()) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					mPageFlipWidget
							.startPageFlip(PageBitmapManager.PageIndex.NEXT_PAGE);
				}
				return result;
			}
			break;

		case KeyEvent.KEYCODE_MENU:
			if (mGuideView != null && mGuideView.isFlipping()) {
				return result;
			}
			// 放大状态中不能打开菜单
			if (mClientInterImpl != null && mClientInterImpl.isPicZoomOut())
				return result;
			// The toolbar toggles only on ACTION_DOWN. The matching ACTION_UP is consumed, so one
			// press toggles the toolbar once.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return result;
			}
			// In share mode, or while the chapter list panel is scrolling, the menu key is
			// consumed without any effect.
			if (mIsInShareStatus || mScrollLayout.isFistChildOnScroll())
				return result;

			mToolBar.getVisibility();
			mToolBar.switchShowing();
			return result;
		default:
			break;
		}
		// Only keys that no case returned for reach here. That includes BACK after its focus is
		// cleared, so normal back handling still runs.
		result = super.dispatchKeyEvent(event);
		return result;
	}

	/**
	 * 为了请求css方便，封为线程安全的方法
	 * 
	 * @param cssPath
	 */
	public synchronized void fetchCssFromPortal(String cssPath) {
		if (mCSSPathLinkedList != null) {
			mCSSPathLinkedList.add(cssPath);
		}

		sendRequest(1, cssPath);
	}

	/**
	 * 请求图片
	 * 
	 * @param imagePath
	 */
	public void fetchImageFromPortal(String imagePath) {
		if (mImagePathLinkedList != null) {
			mImagePathLinkedList.add(imagePath);
		}

		sendRequest(1, imagePath);
	}
	
	/*
	 * 
	 * 获取内容的相应图片
	 */
	public boolean fetchContentImage(String imagepath) {
		boolean result = false;
		// The list is created lazily because clear() sets it to null.
		if (mContentImageList == null) {
			mContentImageList = new ArrayList();
		}
		if (!mContentImageList.contains(imagepath)) {
			mContentImageList.add(imagepath);
			DownloadImagePresenter presenter = new DownloadImagePresenter(this,
					mContentImageHandler, imagepath);

			Bundle params = new Bundle();
			params.putString("url", imagepath);

			presenter.sendRequest(params);
			result = true;
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches are swallowed with false and no dispatch until reading has started.
		boolean result = false;
		if (mIsStartedRead) {
			mOccupyTouchByPage = false;
			// 没有显示的章节时不作响应
			if (mDisplayedPageRsp == null) {
				// With no displayed chapter, the touch counts as handled and is not passed on,
				// because there is nothing on the page for it to act on.
				result = true;
			} else if (!isGuidViewDismiss
					|| (mChapterListView != null && mChapterListView
							.isDialogShowing())
					|| (mClientInterImpl != null && mClientInterImpl
							.zoomImage(event))) {
				// This returns false without calling super, so the guide view, the chapter list
				// dialog or a zoomed image blocks every view underneath from getting the event.
				return result;
			} else {

				// 由当前页先处理触摸事件
				if ((!mIsInShareStatus)
						&& mToolBar.isFullScreen()
						&& mPageFlipWidget.isTurnedFinsihed()
						&& !mScrollLayout.isFistChildOnScroll()
						&& !mPullAddBookMarkView.isOnScroll()
						&& mScreenDataPageInfo != null
						&& mScreenDataPageInfo.getPageEntry() != null) {
					// When the current page entry consumes the event, forceTouchDone ends any
					// page-flip gesture in progress and the event goes no further, so the page and
					// the flip widget never both act on one touch.
					mOccupyTouchByPage = mScreenDataPageInfo.getPageEntry()
							.onTouchEvent(event);
					if (mOccupyTouchByPage) {
						if (mPageFlipWidget != null) {
							mPageFlipWidget.forceTouchDone();
						}
						return result;
					}
				}
				// Every new press ends any leftover flip gesture first, then decides whether the
				// scroll layout takes this gesture and whether the chapter list is shown for it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mPageFlipWidget != null) {
						mPageFlipWidget.forceTouchDone();
					}
					int x = (int) event.getX();
					int y = (int) event.getY();
					// 非全屏且未命中PopupWindow，或书签视图正在滑动时，由滚动布局处理触摸并显示章节列表，否则隐藏。
					if ((!mToolBar.isFullScreen() && !mToolBar
							.hitPopupView(x, y))
							|| mScrollLayout.isFistChildOnScroll()) {
						mScrollLayout
								.setHandleTouchEventFlag(true);
						mChapterListView.setVisibility(View.VISIBLE);
					} else {
						mScrollLayout
								.setHandleTouchEventFlag(false);
						mChapterListView.setVisibility(View.GONE);
					}
					
					
				}
				if (mIsInShareStatus && !mCntDisplayView.mIsShareBarRect(event)) {
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						area = mCntDisplayView.inPickerArea(x, y);
						// A press outside both picker ends leaves share mode and consumes the
						// event.
						if (area == -1) {
							allowShare(false);
							return true;
						} else {
							mCntDisplayView.setDragArea(area);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// 根据首次移动的方向确定拖动的选择端
						if (mFirstDown) {
							// The first move past 10 pixels picks the end to drag: down or right
							// selects end 1, up or left selects end 0. Smaller moves keep area at
							// -1 and leave mFirstDown set, so the choice is retried on the next
							// move.
							if (y - mFirstDownY > 10 || x - mFirstDownX > 10) {
								area = 1;
							} else if (mFirstDownY - y > 10
									|| mFirstDownX - x > 10) {
								area = 0;
							} else {
								// 默认
								area = -1;
							}
							if (area != -1) {
								mCntDisplayView.setDragArea(area);
								// 第一次触发ACTION_MOVE后，将其作为ACTION_DOWN处理
								event.setAction(MotionEvent.ACTION_DOWN);
								mFirstDown = false;
							}

						}
						break;
					default:
						area = -1;
						break;
					}

				} else {
					mLongPressDetector.onTouchEvent(event);
				}
				result = super.dispatchTouchEvent(event);
			}

		}
		return result;

	}

}
