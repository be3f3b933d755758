package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.meb.observer.MebObserver;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.SrollLayout;
import com.obletec.bplusc.reader.ToolsBarObserver;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.neusoft.reader.page.SelectedContent;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.TouchHandleObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Suppresses deprecation warnings for the whole class, so uses of deprecated platform APIs
 * anywhere in it will not be flagged.
 */
@SuppressWarnings("deprecation")
public class BookReader extends CMActivity implements BookDetail
{
	/**
	 * Three read modes: online, and two local ones that differ in whether the book is whole or
	 * split into fascicles.
	 */
	public enum READ_TYPE
	{
		ONLINE,
		LOCAL_NORMAL,
		LOCAL_FASCICLE
	}


    enum ReaderStatus {
	    	EInit,
		EWaitingData,
		EIdle,
		EStop,
    }
	String mShareableContent;
	/**
	 * Request codes must stay distinct from each other so the results they return can be told
	 * apart.
	 */
	private static final int requestIDforExitHint = 0;
	private static final int requestIDforChaterProductInfo = 10;
	private static final int STATUS_COMPLETED= 3;
	
	/**
	 * Public, static and mutable, so the value is shared by every instance and can be changed from
	 * outside the class.
	 */
	public static boolean ADD_SYSBOOKMARK = true;
	
	/**
	 * Being static, this reference keeps the last assigned instance reachable until it is set back
	 * to null.
	 */
	public static BookReader mSelf = null;
	
	Rect mShowToolbarRect;
	
	boolean bIsStartOrEndOfBook;
	
	public static final String formatType = "2";
	
	private int area;
	Handler mUIHandler;
	
	String TAG = "BookReader";

	/**
	 * Declared final with no initializer, so every constructor must assign it exactly once or the
	 * class will not compile.
	 */
	private final float mFullScreenFlipTriggleCoefficient;
	private int mFontSize;
	private boolean mIsNightTheme;	
	private boolean mIsAutoBrightness;
	private int mBrightNess;

	
	/**
	 * 15 * 1000 gives 15000.
	 */
	public static final long TTS_HIDE_DELAYED = 15 * 1000;
	
	/**
	 * TTS states are strings "0" to "4", not ints, so compare them with equals(), never with ==.
	 */
	public static final String TTS_INIT_STATE = "0";
	public static final String TTS_BUFFERING_STATE = "1";
	public static final String TTS_PLAYING_STATE = "2";
	public static final String TTS_PAUSE_STATE = "3";
	public static final String TTS_STOP_STATE = "4";
	
	/**
	 * Font names are matched as exact strings, including the trailing " Regular"; changing the
	 * spelling breaks the match.
	 */
	public static final String FONT_SYSTEM = "normal";
	public static final String FONT_GROUPS = "羿创优圆K Regular";
	public static final String FONT_PRINTED = "汉仪楷体K Regular";
	public static final String FONT_SONG_DYNASTY_STYLE = "汉仪书宋二K Regular";

	/**
	 * Online voice types use 0 to 9, each paired by name with an ONLINE_ speaker string below;
	 * keep the numbers unique.
	 */
	public static final int VOICE_TYPE_MALE = 0;
	public static final int VOICE_TYPE_FEMALE = 1;
	public static final int VOICE_TYPE_XIAOLING = 2;
	public static final int VOICE_TYPE_XIAOHUI = 3;
	public static final int VOICE_TYPE_XIAOYING = 4;
	public static final int VOICE_TYPE_XIAOXIN = 5;
	public static final int VOICE_TYPE_GUANGDONG = 6;
	public static final int VOICE_TYPE_SICHUAN = 7;
	public static final int VOICE_TYPE_DONGBEI = 8;
	public static final int VOICE_TYPE_HUNAN = 9;
	
	/**
	 * Local voice types start at 10 so they never collide with the online range 0 to 9.
	 */
	public static final int LOC_VOICE_TYPE_FEMALE = 10;
	public static final int LOC_VOICE_TYPE_MALE = 11;
	
	/**
	 * Local speaker names, paired by name with MALE and FEMALE.
	 */
	public static final String MALE = "xiaofeng";
	public static final String FEMALE = "xiaoyan";
	public static final String ONLINE_MALE = "vivixiaohong";
	public static final String ONLINE_FEMALE = "vixy";
	public static final String ONLINE_XIAOLING = "xiaoling";
	public static final String ONLINE_XIAOHUI = "xiaohui";
	public static final String ONLINE_XIAOYING = "xiaorui";
	public static final String ONLINE_XIAOXIN = "vixx";
	public static final String ONLINE_GUANGDONG = "vixm";
	public static final String ONLINE_SICHUAN = "vixr";
	public static final String ONLINE_DONGBEI = "xiaoqian";
	public static final String ONLINE_HUNAN = "vixqa";
	
	
	/**
	 * Starts and ends with a comma so it can be placed between other comma-separated parameters
	 * without adding separators.
	 */
	public static final String TTS_SURL = ",surl=http://obletec.voicecloud.cn/index.htm,";
	/**
	 * The two modes differ only in the svc_mode value: 2 for local voice and 0 for online.
	 */
	public static final String LOCAL_VOICE = "svc_mode=2";
	public static final String ONLINE_VOICE = "svc_mode=0";

	protected String mBookMarkId;
	/**
	 * Chapter types are 100, 101 and 102, well above the voice type numbers; keep the three
	 * distinct.
	 */
	public static final int CHAPTERTYPE_CURRENT = 100;
	public static final int CHAPTERTYPE_PREV = 101;
	public static final int CHAPTERTYPE_NEXT = 102;
	
	boolean mSettingLightBar;
	
	int mReadDirection;
	public boolean preChapterNeedCharge = false;
	private CMFinishReaderDialog  mAddtoBookshelfalertDialog;
	
	/**
	 * Static but not final, so this limit of 5 is shared by all instances and can be reassigned at
	 * runtime.
	 */
	private static int MAX_BOOKMARK_NUM = 5;
	CMReaderAlertDialog mReadLocalDialog;
	boolean mForceReadChange;
	private boolean mComeFromOffline = false;
	/**
	 * Static flag shared across all readers; a value set by one instance is seen by the next.
	 */
	public static boolean TTSPercentApply = false;

	READ_TYPE mReadType;
	
	Context mContext;
	DisplayMetrics mMetrics;
	ContentDisplayView mCntDisplayView;
	ChapterListViewBook mChapterListView;
	SelectedContent mSelectedContent;
	ScrollChangedObserver mScrollIndicatorBarObserver;
	/**
	 * Raw collections: elements come out as Object and must be cast by the caller, with no
	 * compile-time type check.
	 */
	private ArrayList mBookMarks;
	private ArrayList mDeleteBookMarks;
	private Map mCurPageBookMark;
	ReaderStatus mReaderStatus;
	ChapterInfo2Rsp mDisplayedPageRsp;
	private ChapterInfo2Rsp mCurrentPageRsp;
	ChapterInfo2Rsp mBakDisplayedRsp;
	ChapterInfo2Rsp mPrevPageRsp;
	ChapterInfo2Rsp mNextPageRsp;
	Offset mOffsetCache;
	boolean mIsSeekByOffsetCache;
	
	int mCharacterOffset;
	PageInfo mScreenDataPageInfo;
	
	String mToDisplayChapterID;
	int mToDisplayPageIndex;
	
	private boolean isFlipTTSPause;
	boolean mFlipAnimation = false;
	/**
	 * Starts as null; check it before showing or dismissing the dialog.
	 */
	private Dialog mSpinnerProgressDialog = null;
	ProgressAlertDialog mLoadingDialog = null;
	
	private String mFontName;
	
	private ArrayList mOrigialBookMarks;
	
	private boolean isBookMarkLoaded;

	boolean mTurnByChapterList;
	Intent mTurnByChapterListIntent;
	boolean mOccupyTouchByPage;
	
	private ButtonType mCurTimeButton;
	
	int mMebStatus;
	List mContentImageList;
	private ContentProductInfo mChapterInfo2Doc;
	
	private PageInfo mTmpPageInfo;
	private MebService mMebService = null;

	private ClientInteractiveImpl mClientInterImpl;
	
	private int mCurrentChapterNum;		//当前章节号
	private String mCatalogType = null;
	
	private String mCatalogID = null;
	
	int mFormatType;
	int mVerticalPercent;
	int mHorizontalPercent;
	int mParagraphPercent;
	int mLinePercent;
	int mTheme;
	private int mVoiceSpeed;
	private int mVoiceType;

	float mHorizontalSpace;
	float mVerticalSpace;
	float mParaSpace;
	float mLineSpace;
	
	private String mChapterPath = null;
	boolean mIsFinished;
	int mPageLayoutWidth;
	int mPageLayoutHeight;
	
	
	public static final String DOWNLOADATTRIBUTE_NOVALIDE = "0";	//书籍无效
	public static final String	DOWNLOADATTRIBUTE_FASCICE = "1";	//书籍为分册本
	public static final String	DOWNLOADATTRIBUTE_WHOLE = "2";		//书籍为整本
	
	PageFlipWidget mPageFlipWidget;
	PageBitmapManager.PageIndex mPageIndex;
	
	private CMReaderAlertDialog mTTSConnectDialog;

	ReaderUserDefinedFormatView mUserDefinedFormatView;
	ReaderDisplaySettingView mFontSettingView;
	ReaderProgressView mReaderProgressView;
	ReaderLightSettingView mLightSettingView;
	PullAddBookMarkView mPullAddBookMarkView;
	boolean mIsFlipFromUser;
	SrollLayout mScrollLayout;
	
	private long clickTime;
	private long mPlaytime;
	private boolean mIsAddToBookshelf;
	private boolean mIsFromBookshelf;
	private DownloadData book;
	private boolean mIsLoadingBookNote;
	
	public ReaderToolsBar mToolBar;

	int mPageFlipMode;
	ButtonType mTempPageChangedByAct;
	ButtonType mPageChangedByAct;
	
	private BroadcastReceiver mReceiver2;

	private LoginCallback mFlowerAgent;

	private LoginCallback mDownloadAgent;
	
	private Handler mBookMarkHandler;
	LoginCallback mCommentAgent;
	private boolean isLoadingVoice;
	
	public ProgressAlertDialog dialogLoading;
	
	MebAndOnlinePageDataProvider mPageDataProvider;
	
	private boolean mIsChapterProductInfoDisplaying = false;
	
	private boolean needAddLocalPageNum = false;
	
	private boolean hasSubscribeChapter = false;
	private String mSubscribePrice = null;
	
	private String mPriceDesc;

	private String mBlockId;

	private String mPageId;

	private boolean needUpdateBookShelfMark;

	private boolean isWaitingVoiceContent;

	private MebObserver mMebObserver;
	private boolean mIsFromBSView = false;
	private boolean mIsLoadingBookMark;
	Handler mResultHandler;
	Handler mAnimHandler;
	Handler mContentImageHandler;
	Handler mNextChapterIDHandler;
	
	private boolean hasInitialized = false;
	
	boolean isGuidViewDismiss;
	
	/**
	 * Starts as invalid until a real subscription attribute is assigned.
	 */
	private String mDownloadAttribute= DOWNLOADATTRIBUTE_NOVALIDE;	//当前章节订阅属性
	private boolean mIsCoverExist;
	private boolean mIsBigCoverSupport;
	private String mProductID = null;
	private String mTicketCode;
	private String mValidDownloadAttribute;	//书籍订阅属性
	private String mChapterID = null;
	String mFascicleID = null;
	/**
	 * These lists are created at declaration, so they are never null unless reassigned.
	 */
	private LinkedList mCSSPathLinkedList = new LinkedList();
	private LinkedList mImagePathLinkedList = new LinkedList();
	private String mLocalImagePath = null;
	public static final int WORDS_AUTOPLAY_FOR_SECOND = 100;
	/**
	 * Defaults to "1"; per the field comment, this asks for the rest of the current chapter to be
	 * downloaded when subscribing.
	 */
	private String mFetchRemaining="1";   //当前订阅时，是否下载本章剩余未下载部分
	
	AbsScrollableIndicatorBar.ScrollChangedObserver mBrightScrollChangedObserver;

	private BroadcastReceiver mLoginReceiver;
	private ChapterInfo2Rsp mPreparedDownloadNextChapterRsp = null;

	private ChapterInfo2Rsp mCachedPrevChapterRsp = null;
	private LinkedList mSubscribeContentChapterIDLinkedList = new LinkedList();
	
	/**
	 * Declared raw even though it is constructed as LinkedList<String>, so reads still need a cast
	 * to String.
	 */
	LinkedList mDataRequestChapterIDLinkedList = new LinkedList<String>();
	private LinkedList mDataReloadChapterIDLinkedList = new LinkedList<String>();
	
	/**
	 * Hashtable is synchronized and rejects null keys and values with a NullPointerException, so
	 * never put null into it.
	 */
	Hashtable mOffsetTable = new Hashtable();
	private String mBigLogo = null;
	private String mSmallLogo = null;
	String mContentID = null;
	private String mAuthorName = null;
	private String mBookName = null;
	private String mChargeMode = null;
	
	private boolean pageFlip;//是否翻页
	
	private int[] mLoc;
	/**
	 * Boxed Boolean fields start as null; unboxing one before it is assigned throws a
	 * NullPointerException.
	 */
	private Boolean mIsFromDetailForTrack;
	private Boolean mIsFromBookShelfForTrack;
	private Boolean mIsFromDownloadCompleteNotice;
	public static final String BOOK_TITLE = "book_title";
	public static final String BOOK_TYPE = "book_type";
    boolean mNeedConfirmReadLocal;
	private boolean getBigLogo;
	private boolean mIsBookFinished;
	private boolean mReadFromCache;		//判断是否从缓存的内容里取内容
	
	private boolean mDownBookNotReaded;
	private boolean mNeedShowTTSConnectDialog;
	private boolean mNeedRefreshBookNote;
	
	private boolean mNeedTransfromInitOffset;
	private boolean isVoisePlay;
	private ToolsBarObserver mToolBarObserver;
	private boolean mIsPresetBook;
	private HeadSetPlugListenner mHeadSetPlugListenner;
	private boolean isTSSPaused = false;
	private boolean isVoiceOnline = false;
	private boolean mNeedAddBookMark;
	private boolean mFirstDown;
	private float mFirstDownX;
	private float mFirstDownY;
	private GestureDetector mLongPressDetector;
	GestureDetector.OnGestureListener mGestureListener;
	private boolean mIsKeyDown;
	boolean mIsInShareStatus;
	boolean mIsStartedRead;
	boolean mIsScreenChanged;
	
	private ContentDisplayView.ContentDisplayViewObserver mCntDisplayViewObserver;
	
	ReaderDisplaySettingView.ReaderDisplaySettingObserer mDisplaySettingViewObserver;

	ReaderUserDefinedFormatView.ReaderUserDefinedFormatObserer mReaderUserDefinedFormatObserer;
	
	private TouchHandleObserver mTouchHandleObserver;
	
	private PullAddBookMarkView.PullAddBookMarkViewObserver mPullAddBookMarkViewObserver;
	
	private Toast mToast;

	protected Thread textDelayThread = null;
	
	private PageFlipWidget.PageFlipObserver mPageFlipObserver;
	
	List mFavoriteBooks;

    BookFlipAnimationLayout mGuideView=null;
}
