package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.screen.ScreenUtil;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.SrollLayout;
import com.obletec.bplusc.reader.SrollLayoutObserver;
import com.obletec.bplusc.reader.ToolsBarObserver;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.TouchHandleObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reader screen for one book. A static reference keeps at most one live instance: a newly created
 * reader finishes the previous one, and onDestroy clears the reference only if it still points to
 * itself.
 */
public class BookReader extends CMActivity implements BookDetail {
	public static BookReader mSelf = null;
	enum ReaderStatus {
		EInit, 
		EWaitingData, 
		EIdle, 
		EStop
	}
	public enum READ_TYPE {
		ONLINE,                  //在线阅读
		LOCAL_NORMAL,            //普通sci书本地阅读
		LOCAL_FASCICLE,          //连载sci书本地阅读
	}
	Context mContext;
	private int mFontSize;
	private int mBrightNess;
	private boolean mIsNightTheme;

	DisplayMetrics mMetrics;
	ProgressAlertDialog mLoadingDialog = null;
	BookFlipAnimationLayout mGuideView = null;

	String mContentID = null;
	private String mChargeMode = null;
	Hashtable mOffsetTable = new Hashtable();

	private MebService mMebService = null;

	String TAG = "BookReader";
	String mToDisplayChapterID ;
	int mToDisplayPageIndex ;
	int mCharacterOffset ;
	private boolean mIsKeyDown;

	boolean mIsInShareStatus;
	ContentDisplayView mCntDisplayView;
	ChapterListViewBook mChapterListView;
	public ReaderToolsBar mToolBar;
	ReaderLightSettingView mLightSettingView;
	ReaderDisplaySettingView mFontSettingView;
	ReaderProgressView mReaderProgressView;
	SrollLayout mScrollLayout;
	PageFlipWidget mPageFlipWidget;
	PullAddBookMarkView mPullAddBookMarkView;
	private Dialog mSpinnerProgressDialog = null;
	Handler mContentImageHandler;

	ReaderStatus mReaderStatus;
	private ChapterInfo2Rsp mCurrentPageRsp;

	ChapterInfo2Rsp mDisplayedPageRsp;
	ChapterInfo2Rsp mBakDisplayedRsp;

	private ArrayList mBookMarks;
	private ArrayList mDeleteBookMarks;
	private boolean needUpdateBookShelfMark;

	private boolean mNeedRefreshBookNote;
	private boolean mIsLoadingBookNote;

	private boolean mIsAutoBrightness;

	private ClientInteractiveImpl mClientInterImpl;

	boolean mIsFinished;

	boolean isGuidViewDismiss;

	Handler mAnimHandler;
	private int mVoiceSpeed;
	List mFavoriteBooks;
	private String mFontName;
	private boolean mNeedAddBookMark;
	boolean mIsStartedRead;
	boolean mNeedConfirmReadLocal;
	boolean mTurnByChapterList;
	Intent mTurnByChapterListIntent;
	private boolean pageFlip;

	private ContentDisplayView.ContentDisplayViewObserver mCntDisplayViewObserver;

	private ToolsBarObserver mToolBarObserver;

	private PageFlipWidget.PageFlipObserver mPageFlipObserver;

	private TouchHandleObserver mTouchHandleObserver;

	private PullAddBookMarkView.PullAddBookMarkViewObserver mPullAddBookMarkViewObserver;
	private BroadcastReceiver mReceiver2;
	private BroadcastReceiver mLoginReceiver;

	@Override
	public void finish() {
		// The flag is set after super.finish(), so isFinished() already reports true while the
		// reading position is being saved below.
		super.finish();
		mIsFinished = true;
		if (AbsSaveProgress.getInstance() != null) {
			String chapterID = null;
			// The position is saved only when both a content ID and a displayed chapter are known;
			// a reader closed before any chapter was shown stores nothing.
			int offset = getPageCurrentOffset();
			if (mDisplayedPageRsp != null) {
				chapterID = mDisplayedPageRsp.getChapterID();
				mDisplayedPageRsp.getChapterName();
			}
			if (mContentID != null && chapterID != null) {
				AbsSaveProgress.getInstance().updateSystemBookMark(mContentID, chapterID, offset);
			}
		}
	}

	public ArrayList getCurrentBookMarks() {
		return mBookMarks;
	}

	public int getCurrentPageWordSize() {
		return mCntDisplayView.getCurrentPageWordSize();
	}

	public String getmContentID() {
		return mContentID;
	}

	public void handleResult(String requestID, int command, Object result){
		// Dispatches request results by command code. Codes 8 and 82 share one handler, as do 1
		// and 20; code 5 is deliberately ignored. Any other code opens the disconnect dialog only
		// for request "7071", and only if that dialog is not already showing.
		switch (command) {
		case 4:
			processAddUserBookResult(requestID, command, (XML.Doc) result);
			break;
		case 11:
			processSubscribeCatalogResult(requestID, command, (XML.Doc) result);
			break;
		case 5:
			break;
		case 8:
		case 82:
			processSubscribeContentResult(command, requestID);
			break;
		case 9:
			processSubscribeContent2Result(requestID, command, result);
			break;
		case 1:
		case 20:
			processGetResourcesResult(requestID, command, (XML.Doc) result);
			break;
		case 13:
			processGetReloadChapterInfoResult(requestID, command, (XML.Doc) result);
			break;
		case 14:
			processGetChapterInfo2Result(requestID, command, result);
			break;
		case 6:
			processAddFavoriteResult(requestID, command, (XML.Doc) result);
			break;
		case 83:
			processDeleteFavorite(requestID);
			break;
		case 38:
			processDeleteBookMarkResult(requestID, (XML.Doc) result);
			break;
		default:
			if ("7071".equalsIgnoreCase(requestID) && !ErrorDialog.isDisconnectDialogShowing(this)) {
				// open no network dialog
				ErrorDialog errorDlg = new ErrorDialog(this);
				errorDlg.showDisconnectDialog(true,
						requestID,
						new IOnFailedProcessListener() {
							public void onFailedProcess(Object o, int retryTime) {
								dismissDialogs();
							}
						});
			}
			break;
		}
	}

	public boolean isFinished() {
		return mIsFinished;
	}

	public boolean isLoadingBookNote() {
		return mIsLoadingBookNote;
	}

	public boolean isReaderPage() {
		return mScrollLayout != null && !mScrollLayout.isFistChildOnScroll();
	}

	public boolean needRefreshBookNotes() {
		return mNeedRefreshBookNote;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 5 returned for request code 0 closes the reader; every other result is
		// passed straight to the superclass.
		switch (resultCode) {
		case 5:
			if (requestCode == 0) {
				onExitFromReader();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		// Saved themes are checked before any view is built, so the first layout uses a valid
		// theme. Example: a saved theme of 5 while night mode is off is replaced by theme 2 and
		// saved at once.
		ContentDisplayView.mIsMebOrOnline = true;
		{
			// fall back to the default theme when the saved one is unsupported
			// or is the night theme while night mode is off
			int theme = ReaderPreferences.getBookReaderTheme();
			if (!DisplaySettingValue.isSupportedTheme(theme)
					|| (!ReaderPreferences.getNightTheme() && theme == 5)) {
				ReaderPreferences.setBookReaderTheme(2);
				ReaderPreferences.save();
			}
		}

		mCntDisplayView = new ContentDisplayView(mContext);
		mCntDisplayView.registContentDisplayViewObserver(mCntDisplayViewObserver); 

		mPullAddBookMarkView = new PullAddBookMarkView(this);
		mPullAddBookMarkView.registPullAddBookMarkViewObserver(mPullAddBookMarkViewObserver);

		mPullAddBookMarkView.addBody(mCntDisplayView);
		mPullAddBookMarkView.setTouchHandleObserver(mTouchHandleObserver);

		// The page view is looked up inside the content view, so the content view has to be
		// created first; the flip and touch observers are attached to it afterwards.
		mPageFlipWidget = (PageContentView) mCntDisplayView.findViewById(ResourceConfig.getIdResource("reader_pagecontentview"));
		mPageFlipWidget.setPageFlipObserver(mPageFlipObserver);
		mPageFlipWidget.setTouchHandleObserver(mTouchHandleObserver);

		mScrollLayout = new SrollLayout(this, mMetrics.widthPixels);
		// update current screen when created
		mScrollLayout.setCurrentPageForBookReaderTrack();

		mChapterListView = new ChapterListViewBook(this);
		// Child order sets the scroll position: the chapter list is the first child and the page
		// body the second. isFistChildOnScroll() therefore means the chapter list is on screen.
		mScrollLayout.addView(mChapterListView);
		mScrollLayout.addView(mPullAddBookMarkView);

		mToolBar = new ReaderToolsBar(this);
		mToolBar.setToolsBarObserver(mToolBarObserver);

		// The tool bar starts hidden and lives inside the bookmark pull view, so it scrolls
		// together with the page body.
		mToolBar.setVisibility(View.INVISIBLE);
		mPullAddBookMarkView.addView(mToolBar);

		mScrollLayout.registScrollLayoutObserver(new SrollLayoutObserver() {

			public void scrollingTriggered(boolean sideOfFase) {
				// Scrolling away while the tool bar is showing toggles it, so it is not left open
				// over the chapter list.
				if (!sideOfFase &&  mToolBar != null && mToolBar.isFullScreen()) {
					mToolBar.switchShowing();
				}
			}
		});

		// Runs once, after the first layout. The listener removes itself at once, and the
		// catalogue guide is posted so that it opens only after layout has finished.
		mScrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				mScrollLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				isGuidViewDismiss = true;
				new Handler().post(new Runnable() {

					public void run() {
						if (!mIsStartedRead && ReaderPreferences.getBookReaderCatalogueGuide()) {
							showChapterListDialog();
						}
					}
				});
			}
		});

		mBookMarks = new ArrayList();
		mDeleteBookMarks = new ArrayList();

		// Any other reader still alive is finished before this one registers itself.
		if ( (mSelf != null) && (mSelf != this)) {
			mSelf.finish();
			mSelf = null; // Release reference
		}
		mSelf = this;

		mNeedConfirmReadLocal = false;
		mIsStartedRead = false;

		// Intent data has to be read before initView(), because the view setup depends on what the
		// intent asks to open.
		getIntentData();
		initView();
		
		IntentFilter pluginFilter = new IntentFilter();
		pluginFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.ixmerex.sdk");
		pluginFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		pluginFilter.addAction("PLAY_MEDIAPLAYERcom.ixmerex.sdk");
		pluginFilter.addAction("action_download_finishcom.ixmerex.sdk");
		registerReceiver(mReceiver2, pluginFilter);
        HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;

		checkSpeechLicence();

		IntentFilter iF = new IntentFilter();
		iF.addAction("AUTHENTICATE_SUCCESScom.ixmerex.sdk");
		iF.addAction("WEB_VIEW_REFRESH_ACTIONcom.ixmerex.sdk");
		registerReceiver(mLoginReceiver, iF);

		registHeadSetPlugListenner();

		initAddToBookShelfBUtton();
		// The scroll layout becomes the content view last, after every child and receiver is in
		// place.
		setContentView(mScrollLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// On exit, the screen is put back to the current system brightness setting.
		ScreenUtil.applyBrightness(this, ScreenUtil.getScreenBrightness(this)); // Apply current system setting
		clear();
		// Both receivers registered in onCreate are unregistered here, and their fields are then
		// cleared.
		unregisterReceiver(mReceiver2);
		unregisterReceiver(mLoginReceiver);
		mContentImageHandler = null;
		mLoginReceiver = null;
		mReceiver2 = null;
		System.gc();
		if (mSelf == this) {
			mSelf = null;
		}
	}

	public void onExitFromReader() {
		if(mMebService != null){
			mMebService.close();
		}
		finish();
		finishAnim();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key-down and acted on in onKeyUp, which runs only when mIsKeyDown
		// was set here. When Back dismisses a loading dialog before any page has been shown, the
		// reader stops and closes.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (mToolBar != null
					&& mToolBar.isPopupShowing()) {
				mToolBar.hidePopupMenu();
			}
			boolean dismiss = false;
			if ((mSpinnerProgressDialog != null && mSpinnerProgressDialog.isShowing())
					|| (mLoadingDialog != null && mLoadingDialog.isShowing())) {
				dismiss = true;
				dismissDialogs();
				mToDisplayChapterID = null;
				if (mDisplayedPageRsp == null) {
					mReaderStatus = ReaderStatus.EStop;
					finish();
				}

				return dismiss;
			}
			if (mIsInShareStatus) {
				dismiss = true;
				allowShare(false);
				return dismiss;
			}
			mIsKeyDown = true;
			return true;

		case KeyEvent.KEYCODE_VOLUME_UP:
			// While a picture is zoomed out, the volume keys fall through to the system. While a
			// dialog or the guide animation is active, they are swallowed. Otherwise they are
			// consumed only when flipping by volume key is enabled, the tool bar is hidden and the
			// page body is on screen.
			if (mClientInterImpl != null && mClientInterImpl.isPicZoomOut()) {
				break;
			} else if ((mSpinnerProgressDialog == null || !mSpinnerProgressDialog
					.isShowing())
					&& (mLoadingDialog == null || !mLoadingDialog.isShowing())
					&& (mGuideView == null || !mGuideView
					.isFlipping())) {
				if (ReaderPreferences.getSoundButtonFlipPage() && pageFlip
						&& mToolBar != null && mToolBar.isFullScreen()
						&& !mScrollLayout.isFistChildOnScroll()) {
					return true;
				} else {
					break;
				}
			} else {
				return true;
			}
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (mClientInterImpl != null && mClientInterImpl.isPicZoomOut()) {
				break;
			} else if ((mSpinnerProgressDialog == null || !mSpinnerProgressDialog
					.isShowing())
					&& (mLoadingDialog == null || !mLoadingDialog.isShowing())
					&& (mGuideView == null || !mGuideView
					.isFlipping())) {
				if (ReaderPreferences.getSoundButtonFlipPage() && pageFlip
						&& mToolBar != null && mToolBar.isFullScreen()
						&& !mScrollLayout.isFistChildOnScroll()) {
					return true;
				} else {
					break;
				}
			} else {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Handling order for Back: first leave picture zoom, then show the tool bar, then
			// scroll from the chapter list back to the page, and only otherwise finish reading.
			if (mIsKeyDown) {
				mIsKeyDown = false;
				if (mClientInterImpl != null && mClientInterImpl.zoomIn(event)) {
					return true;
				} else if (mToolBar != null && !mToolBar.isFullScreen() && mScrollLayout != null
						&&!mScrollLayout.isFistChildOnScroll()) {
					mToolBar.switchShowing();
					return true;
				} else if(mScrollLayout != null && mScrollLayout.isFistChildOnScroll()){
					mScrollLayout.scrollSmoothlyToLeftBound();
					return true;
				}else {
					finishRead();
				}
			}
			return true;

		case KeyEvent.KEYCODE_VOLUME_UP:
			if (mClientInterImpl != null && mClientInterImpl.isPicZoomOut()) {
				break;
			} else if ((mSpinnerProgressDialog == null || !mSpinnerProgressDialog
					.isShowing())
					&& (mLoadingDialog == null || !mLoadingDialog.isShowing())
					&& (mGuideView == null || !mGuideView
					.isFlipping())) {
				if (ReaderPreferences.getSoundButtonFlipPage() && pageFlip
						&& mToolBar != null && mToolBar.isFullScreen()  && !mScrollLayout.isFistChildOnScroll()) {
					return true;
				} else {
					break;
				}
			} else {
				return true;
			}
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (mClientInterImpl != null && mClientInterImpl.isPicZoomOut()) {
				break;
			} else if ((mSpinnerProgressDialog == null || !mSpinnerProgressDialog
					.isShowing())
					&& (mLoadingDialog == null || !mLoadingDialog.isShowing())
					&& (mGuideView == null || !mGuideView.isFlipping())) {
				// Unlike onKeyDown and the volume-up branch, this check does not include pageFlip.
				if (ReaderPreferences.getSoundButtonFlipPage() && 
						mToolBar != null && mToolBar.isFullScreen() && !mScrollLayout.isFistChildOnScroll()) {
					return true;
				} else {
					break;
				}
			} else {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents coming from a notice do not replace the current book. For any other intent, the
		// reader reloads and the scroll position is reset only when getIntentData() reports new
		// data.
		boolean fromNotice = intent.getBooleanExtra("FromNotice", false);
		if (!fromNotice) {
			setIntent(intent);

			if (mClientInterImpl != null) {
				mClientInterImpl.closPic();
			}
			if (getIntentData()) {
				judgeOnline();
				if (mScrollLayout != null) {
					mScrollLayout.reset();
				}
			}
			initAddToBookShelfBUtton();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissDialogs();
		// The bookmark is stored, and any page-flip animation is reset, every time the screen goes
		// to the background.
		addLocalBookMark();
		if (mPageFlipWidget != null) {
			mPageFlipWidget.reset();
		}
		if (mContentID == null
				&& (mFavoriteBooks == null
						|| mContentID == null
						|| !mFavoriteBooks.contains(mContentID))
				|| needUpdateBookShelfMark) {
		}
	}

	@Override
	public void onPhoneIdle() {

	}

	@Override
	public void onPhoneRing() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		NLog.i(TAG, "BookReader.onResume() entered!");

		closeOtherReader();
		if(mFontSettingView!=null){
			mFontSettingView.readerPreferencesFont(TTFManager.getInstance().getFonts());
		}

		mBrightNess = ReaderPreferences.getNightValue();

		mCntDisplayView.resume();

		mToolBar.resume();
		// The bookmark button is disabled while login mode is on.
		mToolBar.setBookMarkBtnEnable(!ReaderPreferences.getLoginMode());

		// Auto manual brightness mode conversion
		mIsAutoBrightness = isAutoBrightness();

		// In auto brightness mode the system level is applied. The font size limits are updated
		// only in manual mode.
		if (mIsAutoBrightness) {
			setAutoBrightness();
		} else {
			if (mFontSettingView != null) {
				updateFontButton();
			}
		}

		if (mFontSettingView != null) {
			// When the saved font file is no longer available, the system font is used instead.
			if (!queryTTFFile(mFontName)) {
				mFontSettingView.resumeSystemFont();
			}
		}

		if (mScrollLayout != null) {
			mScrollLayout.resume();
		}
		if (mLightSettingView != null) {
			mLightSettingView.onResume();
		}
		resumeReaderSetting();

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	public void parsingStatusNotify(int result) {

		// On a successful parse (result 0), the pending response becomes the displayed page, and
		// the pending slot and the backup are cleared. The value -2 then marks the target page
		// index and character offset as consumed before the next page is preloaded. Result -1 is
		// only logged.
		dismissDialogs();
		mNeedAddBookMark = true;

		if (result == 0) {
			mReaderStatus = ReaderStatus.EIdle;
			// If no response is pending, the status still becomes idle but nothing is displayed.
			if (mCurrentPageRsp == null) {
				return;
			}

			mDisplayedPageRsp = mCurrentPageRsp;

			if (mBakDisplayedRsp != null) {
				mBakDisplayedRsp = null;
			}
			mChargeMode = mDisplayedPageRsp.contentChargeMode;
			mCurrentPageRsp = null;
			mToDisplayPageIndex = -2; 
			mCharacterOffset = -2;
			preloadPageData();
		}
		else if (result == -1) {
			NLog.e(TAG, "BookReader.ParsingStatusObserver(), ReadPannel layout content error!!");
		}
	}

	@Override
	public void scrollSmoothlyToLeftBound() {
		mScrollLayout.scrollSmoothlyToLeftBound();
	}

	@Override
	public void scrollSmoothlyToRightBound() {
		mScrollLayout.scrollSmoothlyToLeftBound();
	}

	public void setDefaultFont(String fontName) {
		// Changing the font clears the offset table, because stored page offsets depend on how the
		// text was laid out. Setting the same name again does nothing. fontName must not be null.
		if(!fontName.equals(mFontName)){
			mOffsetTable.clear();
			mFontName = fontName;
			if (mCntDisplayView != null) {
				mCntDisplayView.setDefaultFont(mFontName);
			}
			refreshCurrentScreen();
		}
	}
	protected void setSpeed(int mVoiceSpeed) {
		this.mVoiceSpeed = mVoiceSpeed;
		NLog.d("TTSPlayer", "BookReader.mSynListener.setSpeed(), mVoiceSpeed=" + mVoiceSpeed);
	}

	public void showLoadingDialog() {
		// The dialog is shown only once the guide view has been dismissed, and it is never shown
		// twice.
		if (mLoadingDialog.isShowing()) {
			return;
		}
		if (isGuidViewDismiss()) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void turnToChapterFromList(Intent intent) {
		// The turn is only recorded here; the saved intent is acted on later.
		mTurnByChapterList = true;
		mTurnByChapterListIntent = intent;
	}

	public void updateFontButton() {
		// Keeps the font size between 12 and 35 inclusive and disables the button for any limit
		// reached. Example: a size of 40 is set to 35 and the increase button is disabled.
		if (mFontSize >= 35) {
			mFontSize = 35;
			mFontSettingView.setButtonEnabled(ButtonType.INCREASEBUTTON, false);
		} else {
			mFontSettingView.setButtonEnabled(ButtonType.INCREASEBUTTON, true);
		}
		if (mFontSize <= 12) {
			mFontSize = 12;
			mFontSettingView.setButtonEnabled(ButtonType.DECREASEBUTTON, false);
		} else {
			mFontSettingView.setButtonEnabled(ButtonType.DECREASEBUTTON, true);
		}
	}

	public void updateUIResource() {
		if (mToolBar != null) {
			mToolBar.updateUIResource();
		}
		if (mReaderProgressView != null) {
			mReaderProgressView.updateUIResource();
		}
		if (mCntDisplayView != null) {
			mCntDisplayView.updateUIResource();
		}
		mIsNightTheme = (ReaderPreferences.getNightTheme());
	}

	/**
	 * Checks whether the free storage space falls below the required minimum
	 * (5M on phone storage, 20M otherwise).
	 */
	public void verifyStorage(boolean bForceCheck) {
		// The required free space is 5 MiB (5,242,880 bytes) on phone storage and 20 MiB
		// (20,971,520 bytes) otherwise. The check runs only when an animation handler exists.
		long freeSize = 1024 * 1024 * 5;

		if (PhysicalStorage.isPhoneStorage()) {
			freeSize = 1024 * 1024 * 5;
		} else {
			freeSize = 1024 * 1024 * 20;
		}

		if (mAnimHandler != null && PhysicalStorage.getFreeSpace() < freeSize) {
			mAnimHandler.post(new Runnable() {
				public void run() {
				}
			});
		}
	}
}
