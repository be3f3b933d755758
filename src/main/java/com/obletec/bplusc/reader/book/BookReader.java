/*
 * Shows one book at a time as flippable pages, reading chapters either from a downloaded book file
 * through MebService or from the server through presenters whose replies come back to
 * handleResult. getIntentData loads the requested book and position, judgeOnline picks the read
 * mode, and startDataFetching asks for the first chapter. Online replies reach
 * processGetChapterInfo2Result and local ones reach updateOfflineChapterInfo; both end in
 * parseContent, which feeds the page data provider and draws through PageBitmapManager.
 * parsingStatusNotify then promotes mCurrentPageRsp to mDisplayedPageRsp, and preloadPageData
 * fetches the neighbouring pages or chapters. The target fields mToDisplayChapterID,
 * mToDisplayPageIndex and mCharacterOffset use -1 and -2 as sentinels, and the chapter ID queues
 * are filled before each request and emptied in reply order.
 */
package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginErrorDialogHelper;
import com.obletec.bplusc.login.LoginListener;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.meb.model.Chapter;
import com.obletec.bplusc.meb.model.MebMetaInf;
import com.obletec.bplusc.meb.observer.MebObserver;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.DownloadImagePresenter;
import com.obletec.bplusc.presenter.GetChapterInfo2Presenter;
import com.obletec.bplusc.presenter.GetReloadChapterInfoPresenter;
import com.obletec.bplusc.presenter.QueryNextChapterIDPresenter;
import com.obletec.bplusc.presenter.SubscribeContent2Presenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.xmlparser.ReloadChapterInfoRsp_XMLDataParser;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.DownloadChapterUtil;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.SrollLayout;
import com.obletec.bplusc.reader.ToolsBarObserver;
import com.obletec.bplusc.reader.compose.CoverPageInfo;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.night.DayAndNight;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.screen.ScreenUtil;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.BakDownloadImageUtil;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.obletec.sdk.ObleTec;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.html.HtmlViewer;
import com.neusoft.reader.page.SelectedContent;
import com.neusoft.reader.ui.pageflip.AnimationType;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.TouchHandleObserver;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 图书阅读界面，支持在线阅读和本地（下载）书籍阅读
 * Reader screen for one book. A static reference keeps at most one live instance: a newly created
 * reader finishes the previous one, and onDestroy clears the reference only if it still points to
 * itself.
 * Suppresses deprecation warnings for the whole class, so uses of deprecated platform APIs
 * anywhere in it will not be flagged.
 */
@SuppressWarnings("deprecation")
public class BookReader extends CMActivity implements BookDetail
{
	/**
	 * Three read modes: online, and two local ones that differ in whether the book is whole or
	 * split into fascicles.
	 * read type: online or local
	 */
	public enum READ_TYPE
	{
		//在线阅读
		ONLINE,
		//普通sci书本地阅读
		LOCAL_NORMAL,
		//连载sci书本地阅读
		LOCAL_FASCICLE
	}


    /**
     * 状态定义
     * Reader lifecycle states. EWaitingData gates which failures are reported to the user.
     */
    enum ReaderStatus {
		// reader init
	    	EInit,
		// waiting data
		EWaitingData,
		// idle
		EIdle,
		/**
		 * Set by onKeyDown when the user backs out of a loading dialog before any chapter is
		 * shown. parseContent returns at once in EStop or EInit, so data that arrives then is not
		 * laid out.
		 */
		EStop,
    }
	String mShareableContent;
	/**
	 * Same value as the request code onActivityResult checks: result code 5 with request code 0
	 * leaves the reader through onExitFromReader.
	 */
	private static final int requestIDforExitHint = 0;
	private static final int requestIDforChapterProductInfo = 10;
	/**
	 * Same value judgeOnline compares to the download record's status before it opens the local
	 * book file. A record in any other status is read online.
	 */
	private static final int STATUS_COMPLETED= 3;
	
	/**
	 * Static, so it is shared by every reader instance. The subscription result handlers set it to
	 * false right before finishing when a chapter cannot be subscribed.
	 */
	public static boolean ADD_SYSBOOKMARK = true;
	
	/**
	 * Holds at most one live reader. onCreate finishes any earlier instance before storing itself,
	 * and clear and onDestroy reset it only while it still points to this instance, so a late
	 * destroy of the old reader cannot wipe out the new one.
	 */
	public static BookReader mSelf = null;
	
	// 全屏范围
	Rect mShowToolbarRect;
	
	/**
	 * Set by nextPage and prePage to the result of nextDataPage or previousDataPage, or to true on
	 * the cover page. True means the flip reached a book boundary that was answered with a toast,
	 * a cover or an end action rather than new data.
	 */
	boolean bIsStartOrEndOfBook;
	
	public static final String formatType = "2";
	
	/**
	 * Which end of the share selection is being dragged. On ACTION_DOWN it is inPickerArea's
	 * result, where -1 leaves share mode; on the first move it becomes 1 or 0 from the move
	 * direction; otherwise it is -1.
	 */
	private int area;
	/**
	 * Cleared by clear. setDefaultBottomChecked uses the null value to ignore tool bar actions
	 * once the reader has been torn down.
	 */
	Handler mUIHandler;
	
	// 定义标签
	String TAG = "BookReader";

	/**
	 * Fraction of the page size used for the flip trigger corners. resetLayoutParamsRefresh passes
	 * the same 0.167 literal to configTirggerRect.
	 */
	private final float mFullScreenFlipTriggleCoefficient;
	/**
	 * Kept within 12 to 35 by fontButtonChecked and updateFontButton, and moved in steps of 2.
	 */
	private int mFontSize;
	private boolean mIsNightTheme;	
	private boolean mIsAutoBrightness;
	private int mBrightNess;

	
	/**
	 * 15 * 1000 milliseconds, that is 15 seconds.
	 */
	public static final long TTS_HIDE_DELAYED = 15 * 1000;
	
	public static final String TTS_INIT_STATE = "0";
	public static final String TTS_BUFFERING_STATE = "1";
	public static final String TTS_PLAYING_STATE = "2";
	public static final String TTS_PAUSE_STATE = "3";
	public static final String TTS_STOP_STATE = "4";
	
	public static final String FONT_SYSTEM = "normal";
	public static final String FONT_GROUPS = "羿创优圆K Regular";
	public static final String FONT_PRINTED = "汉仪楷体K Regular";
	public static final String FONT_SONG_DYNASTY_STYLE = "汉仪书宋二K Regular";

	/**
	 * getVoiceName switches on these numbers. Online, 0 to 9 give the name of the ONLINE_ constant
	 * with the same suffix; for example 6 gives ONLINE_GUANGDONG. Offline, only the value 10 is
	 * checked.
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
	 * Offline voices: getVoiceName returns the FEMALE name for 10 and the MALE name for 11 or any
	 * other value.
	 */
	public static final int LOC_VOICE_TYPE_FEMALE = 10;
	public static final int LOC_VOICE_TYPE_MALE = 11;
	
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
	
	
	public static final String TTS_SURL = ",surl=http://obletec.voicecloud.cn/index.htm,";
	public static final String LOCAL_VOICE = "svc_mode=2";
	public static final String ONLINE_VOICE = "svc_mode=0";

	// 书签的ID
	protected String mBookMarkId;
	/**
	 * Action codes passed to MebService.getChapterInfo and read back in updateOfflineChapterInfo:
	 * 100 fills the current chapter, 101 fills the previous one, and any other value fills the
	 * next one.
	 */
	public static final int CHAPTERTYPE_CURRENT = 100;
	public static final int CHAPTERTYPE_PREV = 101;
	public static final int CHAPTERTYPE_NEXT = 102;
	
	/**
	 * Cleared each time setDefaultBottomChecked opens the progress popup.
	 */
	boolean mSettingLightBar;
	
	/**
	 * 1 - Forward turning pages
	 * 2 - Backward turning pages
	 */
	// 当前是从往前翻还是从往后翻。1：向后翻，2：向前翻
	//阅读方向：1 向后翻页，2 向前翻页
	int mReadDirection;
	public boolean preChapterNeedCharge = false;
	private CMFinishReaderDialog  mAddtoBookshelfalertDialog;
	
	/**
	 * Bookmark capacity. Before inserting at the front, addBookMark moves the last, oldest entry
	 * into mDeleteBookMarks, so with 5 marks a sixth still leaves 5. deleteOverflowBookMark trims
	 * a longer list the same way.
	 */
	private static int MAX_BOOKMARK_NUM = 5;
	/**
	 * Created once by showReadLocalDialog and reused, so repeated network failures show the same
	 * dialog instead of stacking new ones.
	 */
	CMReaderAlertDialog mReadLocalDialog;
	/**
	 * When set, getIntentData reloads even if the same book and chapter are requested again, then
	 * clears it. It is also cleared whenever another book is opened.
	 */
	boolean mForceReadChange;
	/**
	 * From the COME_FROM_OFFLINE extra; it is only forwarded to the chapter list.
	 */
	private boolean mComeFromOffline = false;
	public static boolean TTSPercentApply = false;

	/**
	 * 当前正在打开的图书类型 本地，流式
	 */
	// 阅读的类型
	READ_TYPE mReadType;
	
	/**
	 * Set to this activity in onCreate and cleared by clear. Many helpers build their toasts and
	 * dialogs with it.
	 */
	Context mContext;
	// 当前的分辩率
	DisplayMetrics mMetrics;
	/**
	 * data render
	 */
	// 阅读页的主视图
	ContentDisplayView mCntDisplayView;
	/**
	 * the chapter list view
	 */
	ChapterListViewBook mChapterListView;
	SelectedContent mSelectedContent;
	/**
	 * Registered on the progress view when setDefaultBottomChecked first builds that view.
	 */
	ScrollChangedObserver mScrollIndicatorBarObserver;
	/**
	 * Each entry is a Map with "contentId", "chapterID", "location" (the page start offset as a
	 * decimal string) and "chapterName". The newest entry sits at index 0. Created in onCreate and
	 * set to null by clear.
	 */
	private ArrayList mBookMarks;
	/**
	 * Bookmarks removed from mBookMarks. They are kept so addBookMark can restore an identical
	 * mark instead of creating a new one.
	 */
	private ArrayList mDeleteBookMarks;
	// The null value denotes that no bookmark added on the page
	private Map mCurPageBookMark;
	/**
	 * reader status
	 */
	// 当前的阅读状态
	ReaderStatus mReaderStatus;
	/**
	 * chapter info rsp
	 */
	//Which Page is displayed on the screen now
	// 显示的章节
	ChapterInfo2Rsp mDisplayedPageRsp;
	/**
	 * current chapter info bean
	 */
	// 当前页的数据信息
	// 当前阅读的章节
	private ChapterInfo2Rsp mCurrentPageRsp;
	/**
	 * Cleared when another book opens and when parsingStatusNotify promotes a new chapter.
	 */
	ChapterInfo2Rsp mBakDisplayedRsp;
	// 前一章节
	ChapterInfo2Rsp mPrevPageRsp;
	// 后一章节
	ChapterInfo2Rsp mNextPageRsp;
	//用来唯一标示每个页面
	// 偏移量的缓存
	Offset mOffsetCache;
	// The flag helps to look up mOffsetTable about which attribute will
	// be put into the Offset object
	boolean mIsSeekByOffsetCache;
	
	// pageIndex为-1的时候字符偏移量使用。用于计算在消息体中偏移量所在的位置，当偏移量为-1的时候，表示没有指定偏移量
	// Character offset in chapter
	int mCharacterOffset;
	/**
	 * current chapter page info
	 */
	/**
	 * 显示当前页的内容
	 */
	// 当前的页信息
	PageInfo mScreenDataPageInfo;
	
	/**
	 * the reader position info
	 */
	// 将要显示的chapterid
	// current content's chapter id
	// 显示的章节ID
	String mToDisplayChapterID;
	// 将要显示的消息体的pageindex信息
	// current chapter page order
	//开始获取阅读数据：本地书籍从MEB获取，在线书籍向服务器请求
	//将要显示的页面的索引
	int mToDisplayPageIndex;
	
	private boolean isFlipTTSPause;
	/**
	 * From the FLIP_ANIMATION extra. When true, initView hides the guide view and prepares its
	 * scrawl instead of calling init.
	 */
	boolean mFlipAnimation = false;
	/**
	 * Starts as null; check it before showing or dismissing the dialog.
	 */
	// 非全屏状态 等待对话框
	private Dialog mSpinnerProgressDialog = null;
	/**
	 * 正在加载进度
	 */
	ProgressAlertDialog mLoadingDialog = null;
	
	/**
	 * Last font name applied. setDefaultFont and resumeReaderSetting clear mOffsetTable and
	 * relayout only when a different name arrives.
	 */
	private String mFontName;
	
	/**
	 * Cleared together with the other bookmark lists when a different book opens.
	 */
	private ArrayList mOriginalBookMarks;
	
	/**
	 * dismissGuideView refreshes the bookmark icon only when this is true or the network is down.
	 */
	private boolean isBookMarkLoaded;

	/**
	 * Set by turnToChapterFromList, which also stores the intent on the next line.
	 */
	boolean mTurnByChapterList;
	Intent mTurnByChapterListIntent;
	/**
	 * Reset on every touch. It becomes true when the current page entry consumed the event; the
	 * flip widget's touch is then forced done and nothing else sees the event.
	 */
	boolean mOccupyTouchByPage;
	
	/**
	 * Timer button chosen last. setTimer stops timing when the same button is chosen again, and
	 * stopTiming clears this field.
	 */
	private ButtonType mCurTimeButton;
	
	int mMebStatus;
	/**
	 * URLs already requested by fetchContentImage, so each image is asked for only once per
	 * reader. Cleared and set to null by clear.
	 */
	List mContentImageList;
	/**
	 * Product info from a status 2016 chapter reply. gotoChapterProductInfo copies the product ID,
	 * charge mode and catalogue type from it.
	 */
	private ContentProductInfo mChapterInfo2Doc;
	
	/**
	 * Result of the provider's nextPage or prePage. It replaces mScreenDataPageInfo only when it
	 * is not null.
	 */
	private PageInfo mTmpPageInfo;
	// MEB的客户端接口变量
	private MebService mMebService = null;

	// 客户端接口实现类
	private ClientInteractiveImpl mClientInterImpl;
	
	/**
	 * For local books, set to the chapter's orderNum plus 1 when a current chapter arrives, and
	 * increased when getLocalChapterInfo has to request one. It is sent to the chapter list.
	 */
	private int mCurrentChapterNum;		//当前章节号
	// 产品类型
	private String mCatalogType = null;
	
	//阅读书籍所属目录ID，默认为空。
	// 产品id
	private String mCatalogID = null;
	
	/**
	 * Read from ReaderPreferences in initView.
	 */
	int mFormatType;
	/**
	 * When the preference holds -1, initView falls back to getDefaultPercent with index 2 for
	 * vertical, 3 for horizontal, 1 for paragraph and 0 for line.
	 */
	int mVerticalPercent;
	int mHorizontalPercent;
	int mParagraphPercent;
	int mLinePercent;
	int mTheme;
	private int mVoiceSpeed;
	private int mVoiceType;

	/**
	 * Spacing loaded in initView. A value of -1 in the preference means unset and selects the
	 * defaults.
	 */
	float mHorizontalSpace;
	float mVerticalSpace;
	float mParaSpace;
	float mLineSpace;
	
	//保存的是阅读章节所在图书章节路径
	// 本地缓存路径
	private String mChapterPath = null;
	// 阅读开关
	boolean mIsFinished;
	/**
	 * screen layout width
	 */
	int mPageLayoutWidth;
	/**
	 * Copied from mMetrics, together with mPageLayoutWidth, by resetLayoutParamsRefresh.
	 * configTirggerRect uses both to place the flip trigger areas.
	 */
	int mPageLayoutHeight;
	
	
	/**
	 * Download attribute values. setDownloadButtonVisible latches the first "0", "1" or "2" it
	 * sees. startDownload queues the whole book for "2", queues the content with type 2 for "1",
	 * and shows a toast for anything else.
	 */
	public static final String DOWNLOADATTRIBUTE_NOVALIDE = "0";	//书籍无效
	public static final String	DOWNLOADATTRIBUTE_FASCICE = "1";	//书籍为分册本
	public static final String	DOWNLOADATTRIBUTE_WHOLE = "2";		//书籍为整本
	
	/**
	 * page flip widget
	 */
	// 准备翻页的控件
	PageFlipWidget mPageFlipWidget;
	/**
	 * Bitmap slot that reShowScreenPageContent, showScreenPageContent and image refreshes draw the
	 * current page into. It starts at CUR_PAGE, and clear sets it to null.
	 */
	PageBitmapManager.PageIndex mPageIndex;
	
	private CMReaderAlertDialog mTTSConnectDialog;

	// 手动设置字节大小的view
	ReaderUserDefinedFormatView mUserDefinedFormatView;
	// 字体，间距设置view
	ReaderDisplaySettingView mFontSettingView;
	/**
	 * the reading progress view
	 */
	// 显示阅读进度View
	ReaderProgressView mReaderProgressView;
	/**
	 * Told to resume in onResume when it exists.
	 */
	ReaderLightSettingView mLightSettingView;
	// 显示书签的view
	PullAddBookMarkView mPullAddBookMarkView;
	/**
	 * Cleared after each showScreenPageContent call.
	 */
	boolean mIsFlipFromUser;
	/**
	 * Root content view set in onCreate. Its first child is the chapter list, followed by the
	 * pull-to-bookmark view, which wraps the page display and the tool bar.
	 */
	SrollLayout mScrollLayout;
	
	private long clickTime;
	/**
	 * Set by setTimer in milliseconds, for 10, 30, 60 or 120 minutes.
	 */
	private long mPlaytime;
	private boolean mIsAddToBookshelf;
	/**
	 * From the from_bookshelf extra. Together with mLoc, it enables the closing animation in
	 * finishAnim.
	 */
	private boolean mIsFromBookshelf;
	// 当前阅读的书籍
	private DownloadData book;
	private boolean mIsLoadingBookNote;
	
	/**
	 * reader tool bar
	 */
	// 阅读器顶部加载工具栏
	public ReaderToolsBar mToolBar;

	/**
	 * 0 is no animation, 1 simulate, 2 slide and 3 translate, as mapped by setPageFlipMode.
	 */
	int mPageFlipMode;
	// 翻页行为标识
	ButtonType mTempPageChangedByAct;
	/**
	 * recently selected tag
	 */
	// Identifier for cares about the activity caused page changed
	// 翻页行为标识
	ButtonType mPageChangedByAct;
	
	/**
	 * Registered in onCreate for four actions, one of them the platform connectivity change, and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver2;

	private LoginCallback mFlowerAgent;

	private LoginCallback mDownloadAgent;
	
	private Handler mBookMarkHandler;
	LoginCallback mCommentAgent;
	private boolean isLoadingVoice;
	
	// 跳转的黑屏对话框
	public ProgressAlertDialog dialogLoading;
	
	/**
	 * page data provider
	 */
	MebAndOnlinePageDataProvider mPageDataProvider;
	
	/**
	 * 获得章节产品信息请求标识
	 */
	private boolean mIsChapterProductInfoDisplaying = false;
	
	/**
	 * From the DOWNLOAD_FLAG extra; it is only forwarded to the chapter list.
	 */
	private boolean needAddLocalPageNum = false;
	
	/**
	 * 是否已经订阅了
	 */
	private boolean hasSubscribeChapter = false;
	/**
	 * Price remembered for subscription. needManualSubscribe compares a chapter's price with it.
	 */
	private String mSubscribePrice = null;
	
	private String mPriceDesc;

	/**
	 * Sent with every chapter request. getIntentData sets "-1" when the extra is missing or empty.
	 */
	private String mBlockId;

	/**
	 * Sent with every chapter request. getIntentData sets "-99" when the extra is missing or
	 * empty.
	 */
	private String mPageId;

	private boolean needUpdateBookShelfMark;

	// just for tts so far
	private boolean isWaitingVoiceContent;

	private MebObserver mMebObserver;
	/**
	 * From BSVIEW_FLAG. When true, judgeOnline does not open the downloaded file even if it
	 * exists.
	 */
	private boolean mIsFromBSView = false;
	private boolean mIsLoadingBookMark;
	/**
	 * Every presenter created in sendRequest reports to this handler.
	 */
	Handler mResultHandler;
	/**
	 * verifyStorage posts its low-space runnable here. clear sets it to null, which stops that
	 * post.
	 */
	Handler mAnimHandler;
	// 得到请求到的图片的内容
	Handler mContentImageHandler;
	/**
	 * Receives the QueryNextChapterIDPresenter reply that gotoNextChapter requests for fascicle
	 * books.
	 */
	Handler mNextChapterIDHandler;
	
	private boolean hasInitialized = false;
	
	/**
	 * Field with the same name as the method isGuidViewDismiss(). dismissGuideView and the first
	 * layout pass in onCreate set the field, and parseContent and dispatchTouchEvent read it. The
	 * method instead checks whether the guide view is visible.
	 */
	boolean isGuidViewDismiss;
	
	/**
	 * The attribute that indicate to download the current chapter content
	 * package or not. The value is "0" or "1". "0" means "do not download
	 * the content package of the current chapter", and "1" means "download
	 * the content package of the current chapter".
	 */
	// 下载属性
	private String mDownloadAttribute= DOWNLOADATTRIBUTE_NOVALIDE;	//当前章节订阅属性
	// 封面是否存在
	private boolean mIsCoverExist;
	/**
	 * Together with mIsCoverExist and mDownBookNotReaded, decides whether gotoPrevChapter and
	 * showScreenPageContent show the cover page before the first chapter.
	 */
	private boolean mIsBigCoverSupport;
	//产品id
	// 书籍productid
	private String mProductID = null;
	private String mTicketCode;
	//*******打开下载图书**********
	private String mValidDownloadAttribute;	//书籍订阅属性
	// 当前阅读的章节id
	private String mChapterID = null;
	// 分册id
	String mFascicleID = null;
	/**
	 * These lists are created at declaration, so they are never null unless reassigned.
	 */
	// 缓存css文件列表
	private LinkedList mCSSPathLinkedList = new LinkedList();
	// 缓存以及下载的图片列表
	private LinkedList mImagePathLinkedList = new LinkedList();
	// 本地书籍路径
	private String mLocalImagePath = null;
	public static final int WORDS_AUTOPLAY_FOR_SECOND = 100;
	/**
	 * Defaults to "1"; per the field comment, this asks for the rest of the current chapter to be
	 * downloaded when subscribing.
	 */
	// 剩余分数
	private String mFetchRemaining="1";   //当前订阅时，是否下载本章剩余未下载部分
	
	AbsScrollableIndicatorBar.ScrollChangedObserver mBrightScrollChangedObserver;

	/**
	 * Registered in onCreate for two actions and unregistered in onDestroy.
	 */
	private BroadcastReceiver mLoginReceiver;
	// 预下载的下一章
	private ChapterInfo2Rsp mPreparedDownloadNextChapterRsp = null;

	// 缓存的往回翻页的上一章的接口数据。当有缓存并且缓存的消息体是需要显示的消息体的时候，就直接显示
	// 缓存的前一章
	private ChapterInfo2Rsp mCachedPrevChapterRsp = null;
	/**
	 * The chapter IDs of the pending subscribe requests.
	 */
	// 可以订阅的章节列表
	private LinkedList mSubscribeContentChapterIDLinkedList = new LinkedList();
	
	/**
	 * Declared raw even though it is constructed as LinkedList<String>, so reads still need a cast
	 * to String.
	 */
	// 维护当前正在请求的章节号信息
	// 即将请求数据的章节id列表
	LinkedList mDataRequestChapterIDLinkedList = new LinkedList<String>();
	/**
	 * The chapter ID that need to reload the content.
	 */
	// 数据需要重新加载的章节id列表
	private LinkedList mDataReloadChapterIDLinkedList = new LinkedList<String>();
	
	/**
	 * Hashtable is synchronized and rejects null keys and values with a NullPointerException, so
	 * never put null into it.
	 */
	// <chapterID_pageIndex, Offset>
	//用来存储各章节的偏移信息
	// 保存页偏移量的hash表
	Hashtable mOffsetTable = new Hashtable();
	private String mBigLogo = null;
	private String mSmallLogo = null;
	/**
	 * the content id of the book
	 */
	//内容id
	// 当前阅读的书籍id
	String mContentID = null;
	// 作者名
	private String mAuthorName = null;
	// 书籍名称
	private String mBookName = null;
	// 计费方式
	private String mChargeMode = null;
	
	/**
	 * Recomputed by dispatchKeyEvent for every key. It is false while a voice is playing and is
	 * neither paused nor waiting for content, which keeps the volume keys from flipping pages
	 * then.
	 */
	private boolean pageFlip;//是否翻页
	
	/**
	 * Screen location of the bookshelf item, passed back to the closing animation.
	 */
	private int[] mLoc;
	/**
	 * Boxed Boolean fields start as null; unboxing one before it is assigned throws a
	 * NullPointerException.
	 */
	// 从书籍详情进入阅读页面
	private Boolean mIsFromDetailForTrack;
	// 从我的书架跳入阅读页面
	private Boolean mIsFromBookShelfForTrack;
	/**
	 * Boxed; getIntentData unboxes it right after setting it from the intent. When true and the
	 * offset extra is 0, the position is taken from the current page instead.
	 */
	private Boolean mIsFromDownloadCompleteNotice;
	public static final String BOOK_TITLE = "book_title";
	public static final String BOOK_TYPE = "book_type";
    /**
     * When a chapter request fails before any page is shown, processGetChapterInfo2Result shows
     * the read-local dialog instead of finishing if this is true, and clears it.
     */
    boolean mNeedConfirmReadLocal;
	/**
	 * Set when checkImage sends the cover download. The next resource reply is taken as that
	 * download and only clears this flag, leaving the CSS and image queues untouched.
	 */
	private boolean getBigLogo;
	/**
	 * Set from the first chapter reply before reading starts: false only when isFinished is "0",
	 * true otherwise. It is forwarded to the chapter list.
	 */
	private boolean mIsBookFinished;
	/**
	 * When true, fetchChapterDataOnLine first tries the download cache and asks the server only on
	 * a miss.
	 */
	private boolean mReadFromCache;		//判断是否从缓存的内容里取内容
	
	//标记是否是下载完整本后首次阅读，需要自动跳到封面页
	private boolean mDownBookNotReaded;
	private boolean mNeedShowTTSConnectDialog;
	private boolean mNeedRefreshBookNote;
	
	/**
	 * Set by getIntentData. The first setChapterPageData call in parseContent passes it and then
	 * clears it, so only the initial position is transformed.
	 */
	private boolean mNeedTransfromInitOffset;
	private boolean isVoisePlay;
	private ToolsBarObserver mToolBarObserver;
	/**
	 * From IS_PRESET. startDownload treats a preset book as a whole-book download.
	 */
	private boolean mIsPresetBook;
	/**
	 * wiredHeadset plug listenner
	 */
	private HeadSetPlugListenner mHeadSetPlugListenner;
	private boolean isTSSPaused = false;
	private boolean isVoiceOnline = false;
	private boolean mNeedAddBookMark;
	/**
	 * Share-mode drag state. dispatchTouchEvent uses the first move of more than 10 pixels from
	 * mFirstDownX and mFirstDownY to pick which end is dragged.
	 */
	private boolean mFirstDown;
	private float mFirstDownX;
	private float mFirstDownY;
	// 对长按的检测
	private GestureDetector mLongPressDetector;
	GestureDetector.OnGestureListener mGestureListener;
	/**
	 * Set on BACK down in onKeyDown and consumed on BACK up in onKeyUp. The release acts only when
	 * the matching press reached this activity.
	 */
	private boolean mIsKeyDown;
	/**
	 * True while text is selected for sharing; allowShare turns page flipping off during that
	 * time.
	 */
	boolean mIsInShareStatus;
	/**
	 * whether user click start read
	 */
	// 退出时是否需要更新书架项
	//开关
	boolean mIsStartedRead;
	/**
	 * whether screen is changed
	 */
	/**
	 * 横竖屏改变时，需要对阅读界面重新布局的标记
	 */
	boolean mIsScreenChanged;
	
	private ContentDisplayView.ContentDisplayViewObserver mCntDisplayViewObserver;
	
	ReaderDisplaySettingView.ReaderDisplaySettingObserver mDisplaySettingViewObserver;

	ReaderUserDefinedFormatView.ReaderUserDefinedFormatObserver mReaderUserDefinedFormatObserver;
	
	private TouchHandleObserver mTouchHandleObserver;
	
	private PullAddBookMarkView.PullAddBookMarkViewObserver mPullAddBookMarkViewObserver;
	
	private Toast mToast;

	// 线程释放对象
	protected Thread textDelayThread = null;
	
	private PageFlipWidget.PageFlipObserver mPageFlipObserver;
	
	// 书架上所有上架的书籍id
	List mFavoriteBooks;

    // 引导界面
    BookFlipAnimationLayout mGuideView=null;

	/**
	 * Filled lazily by the method of the same name with the case numbers the ButtonType switches
	 * use. Constants that are not listed map to 0, which no case matches, so they take the default
	 * branch.
	 */
	private static int[] $SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType;

	/**
	 * Creates the reader's handlers, observers, receivers and login callbacks; the views they
	 * serve are built later, in onCreate.
	 */
	public BookReader() {
		// Same 0.167 value that resetLayoutParamsRefresh passes to configTirggerRect.
		mFullScreenFlipTriggleCoefficient = 0.167f;
		mPageIndex = PageBitmapManager.PageIndex.CUR_PAGE;
		// The handlers and observers below hold this activity; clear sets most of them to null.
		mUIHandler = new BookReaderEmptyHandler(this);
		mResultHandler = new BookReaderResultHandler(this);
		mAnimHandler = new BookReaderAnimHandler(this);
		mContentImageHandler = new ChapterImageHandler(this);
		mNextChapterIDHandler = new NextChapterIDHandler(this);
		mMebObserver = new BookReaderMebObserver(this);
		mGestureListener = new BookReaderGestureListener(this);
		mToolBarObserver = new BookReaderToolsBarObserver(this);
		mBrightScrollChangedObserver = new IndicatorScrollObserver(this);
		mCntDisplayViewObserver = new ShareToolBarObserver(this);
		mPullAddBookMarkViewObserver = new BookMarkObserver(this);
		mScrollIndicatorBarObserver = new BookReaderProgressObserver(this);
		mDisplaySettingViewObserver = new BookReaderDisplaySettingObserver(this);
		mReaderUserDefinedFormatObserver = new BookReaderFormatObserver(this);
		mTouchHandleObserver = new BookReaderTouchHandleObserver(this);
		mPageFlipObserver = new BookReaderPageFlipObserver(this);
		// These two receivers are registered in onCreate and unregistered in onDestroy.
		mReceiver2 = new ConnectivityReceiver(this);
		mLoginReceiver = new LoginReceiver(this);
		mCommentAgent = new ShowProgressLoginCallback(this);
		mDownloadAgent = new StartDownloadLoginCallback(this);
		mFlowerAgent = new NetworkErrorLoginCallback(this);
	}

	/**
	 * The case numbers the ButtonType switches use, by constant.
	 */
	private static int[] $SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType() {
		// Built on first use and cached in the static field. For example, FORMATCOMPACT maps to
		// 13, which formatButtonChecked handles as the compact layout.
		if ($SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType == null) {
			int[] table = new int[ButtonType.values().length];
			table[ButtonType.FORMATCOMPACT.ordinal()] = 13;
			table[ButtonType.FORMATLOOSE.ordinal()] = 14;
			table[ButtonType.FLIPSMOOTH.ordinal()] = 16;
			table[ButtonType.FLIPSIMULATE.ordinal()] = 17;
			table[ButtonType.FLIPTRANSLATE.ordinal()] = 18;
			table[ButtonType.FLIPNONE.ordinal()] = 19;
			table[ButtonType.DECREASEBUTTON.ordinal()] = 50;
			table[ButtonType.INCREASEBUTTON.ordinal()] = 51;
			table[ButtonType.TIMER10.ordinal()] = 83;
			table[ButtonType.TIMER30.ordinal()] = 85;
			table[ButtonType.TIMER60.ordinal()] = 86;
			table[ButtonType.TIMER120.ordinal()] = 88;
			$SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType = table;
		}
		return $SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType;
	}
	
	/**
	 * Method: closeOtherReader()<br> 
	 * Description: 关闭其他的阅读器<br> 
	 * @return void
	 */
	private void closeOtherReader() {
		// Finishes the magazine reader if one is live, so only one reader screen stays open.
		// Called from onResume.
		if(MagazineReader.Instance() != null) {
			MagazineReader.Instance().finish();
		}
	}
	
	/**
	 * Method: finishAnim()<br> 
	 * Description: 调用执行退出动画  <br> 
	 * @return void
	 */
	private void finishAnim() {
		// Plays the closing animation only for books opened from the bookshelf with a known item
		// location. mIsStartedRead tells the animation whether the shelf item needs updating.
		if (mIsFromBookshelf && mLoc != null) {

			// 开启动画
			Intent intent = new Intent(BookReader.this, BookOpenAnimation.class);
			intent.putExtra("open_book_animation", false);
			intent.putExtra("bookshelf_item_location", mLoc);
			intent.putExtra("image_path", mLocalImagePath);
			intent.putExtra("need_update_shelf_item", mIsStartedRead);
			startActivity(intent);
		}
	}
	
	/**
	 * Back key end point reached from onKeyUp. launchExitHintBar broadcasts the chapter order
	 * number and then exits.
	 */
	final void finishRead() {
		launchExitHintBar();
	}
	
	/**
	 * Method: formatButtonChecked()<br> 
	 * Description: 根据版式按钮设置行间距和段间距<br>
	 * @return void
	 */
	final void formatButtonChecked(final ButtonType buttonType) {
		
		// The defaults are the standard layout, 1.34 line and 0.40 paragraph spacing. Compact
		// gives 1.14 and 0.2, loose gives 1.54 and 0.6, and any other button keeps the standard
		// values. Paddings always come back from the dimension resources, so choosing a format
		// also resets them.
		float contentLineSpacing = 1.34f;	// 行间距
		float paragraphSpacing = 0.40f;		// 段间距
		float verticalSpacing = mContext.getResources().getDimension(ResourceConfig.getDimenResource("reader_common_vertical_space"));
		float horizontalSpacing = mContext.getResources().getDimension(ResourceConfig.getDimenResource("reader_common_horizontal_space"));
		
		switch ($SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType()[buttonType.ordinal()]) {
		case 13:
			contentLineSpacing = 1.14f;
			paragraphSpacing = 0.2f;
			break;
			
		case 14:
			contentLineSpacing = 1.54f;
			paragraphSpacing = 0.6f;
			break;

		default:
			break;
		} // end switch (buttonType) 
		
		// setFormatSpace stores only the values that differ from the saved preferences, always
		// clears mOffsetTable, and relayouts the current page.
		setFormatSpace(contentLineSpacing, paragraphSpacing, verticalSpacing, horizontalSpacing);
	}
	
	/**
	 * Method: fontButtonChecked()<br> 
	 * Description: 根据字体大小菜单项状态设置字体大小<br> 
	 * @return void
	 */
	final void fontButtonChecked(final ButtonType buttonType) {
		
		int tempFontSize = 0;
		switch ($SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType()[buttonType.ordinal()]) {
		case 50:
			// Decrease with a floor of 12: 16 gives 14, and 13 gives 12.
			tempFontSize = Math.max(mFontSize - 2, 12);
			break;
			
		case 51:
			// Increase with a ceiling of 35: 34 gives 35. At 35 the result equals mFontSize, so no
			// relayout happens.
			tempFontSize = Math.min(mFontSize + 2, 35);
			break;

		default:
			break;
		}
		
		if (tempFontSize != mFontSize) {
			
			// 修改字号后，翻页表需要重新构建
			mOffsetTable.clear();
			
			mCntDisplayView.setFontSize(tempFontSize);
			mFontSize = tempFontSize;
			
			// refreshCurrentScreen lays the current position out again at the new size and redraws
			// the next page.
			refreshCurrentScreen();
		}
	
		// Runs even when the size did not change, so the buttons are enabled or disabled to match
		// the limits.
		updateFontButton();
	}
	
	/**
	 * Method: flipModeButtonChecked()<br> 
	 * Description: 更改当前的翻页模式<br> 
	 * @param buttonType
	 * @return void
	 */
	final void flipModeButtonChecked(final ButtonType buttonType)
	{
		// 3, the translate mode, is kept for the translate button and for any button not listed.
		// FLIPSMOOTH maps to case 16 and type 2, which setPageFlipMode turns into the slide
		// animation.
		int type = 3;
		switch ($SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType()[buttonType.ordinal()]) {
		case 16 : 
			type = 2; 
			break;
		case 17 : 
			type = 1; 
			break;
		case 18: 
			// The translate button also writes the mode straight to the display view, so the view
			// changes even when mPageFlipMode is already 3.
			mCntDisplayView.mFlippingMode = 3;
			break;
		case 19 : 
			type = 0; 
			break;
		default:
			break;
		}
		
		// Only a real change redraws. The backgrounds are reapplied, and the current and next page
		// bitmaps are drawn again for the new animation.
		if (mPageFlipMode != type) {
			
			// 修改翻页模式后，需要重新刷新当前画面
			setPageFlipMode(type);
			mCntDisplayView.setBackGround(mCntDisplayView.mTheme);
			mChapterListView.setBackGround(mCntDisplayView.mTheme);
			if (PageBitmapManager.getInstance() != null) {
				mCntDisplayView.drawCurPageBitmap(PageBitmapManager.getInstance().getPageBitmap(PageBitmapManager.PageIndex.CUR_PAGE), true);
				preDrawNextPage(true);
			}
		}
		
	}
	
	/**
	 * Method: checkSpeechLicence()<br> 
	 * Description: 语音授权检查，目前总是返回true<br> 
	 * @return boolean
	 */
	private boolean checkSpeechLicence() {
		
		StringBuffer param = new StringBuffer();
		/*参数配置*/
		param.append(",besturl_search=0");
		param.append(",server_url=" + "http://reader-speech.example/msp.do");
	
		return true;
	}
	
	private void checkImage() {
		// Only a remote cover URL is handled in this branch. The file name comes from the URL, and
		// the path from the image directory.
		if (mBigLogo != null && mBigLogo.startsWith("http://")) {
			String picName = PhysicalStorage.getImageName(mBigLogo);
			if (picName != null) {
				String path = PhysicalStorage.getImagePath() + picName;

				boolean isExist = BakDownloadImageUtil.checkImageFile(path);
				// 判断图片是否存在
				if (!isExist && NetState.getInstance().isNetWorkConnected()) {
					// 只有在网络连接的情况下才去下载
					getBigLogo = true;
					// getBigLogo marks that the next resource reply answers this download.
					sendRequest(1, mBigLogo);
				} else {
					isExist = BakDownloadImageUtil.checkImageFile(path);
				}
				// 在退出的时候使用
				mLocalImagePath = path;
			}
		} else {
			// 本地阅读的时候
			if (book != null && book.localPath != null && book.localPath.substring(book.localPath.lastIndexOf("/") + 1).startsWith("pre")) {
				// Local books whose file name begins with "pre" use the cover saved from the book
				// file, which is named after the content ID.
				mLocalImagePath = getBookCoverPath();
				BakDownloadImageUtil.checkImageFile(mLocalImagePath);
			}
		}
	}
	
	/**
	 * The path is the image directory plus the content ID and ".jpg"; content ID 123 gives <image
	 * dir>123.jpg. mLocalImagePath is filled only while it is still null, so a path already set by
	 * checkImage is kept.
	 */
	private String getBookCoverPath() {
		String coverPath = PhysicalStorage.getImagePath() + mContentID + ".jpg";
		if (mLocalImagePath == null) {
			mLocalImagePath = coverPath;
		}
		return coverPath;
	}

	
	/**
	 * Called from onPause to save the reading position into the download record. mNeedAddBookMark
	 * becomes true once a chapter has been laid out and false on each new intent, so nothing is
	 * saved before the first page appears. Only local reading or downloaded books are updated, and
	 * database errors are only logged.
	 */
	private void addLocalBookMark() {
		if (mNeedAddBookMark && mDisplayedPageRsp != null && mScreenDataPageInfo != null) 
		{			
			// 得到章节的名字
			String chapterName = mDisplayedPageRsp.getChapterName();
			if (chapterName != null) 
			{
				chapterName = chapterName.trim();
			}
			// The stored position is the MEB offset of the current page's start, or 0 when no page
			// info is available.
			int bookMarkLocation = getPageCurrentOffset();
		
			
			String chapterID = mDisplayedPageRsp.getChapterID();
			mDisplayedPageRsp.getChapterName();
			try {
				if (mReadType != READ_TYPE.ONLINE || isDownloadBook(mContentID)) {
					DownloadData download = DownloadDAO.Instance().getBookList(mContentID);
					if (download != null) {
						download.position = bookMarkLocation;
						download.chapterID = chapterID;
						DownloadDAO.Instance().updateDownload(download);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Inserts at the front with capacity MAX_BOOKMARK_NUM. When the list is full, the last entry
	 * first moves to mDeleteBookMarks, so five marks plus one still give five. A mark that matches
	 * a deleted entry on content ID, chapter ID and location string is moved back instead of being
	 * created anew.
	 */
	private void addBookMark(String contentId, String chapterId, String location) {
		NLog.i(TAG, "zxc addBookMark() position = " + location);
		
		if( mBookMarks.size() >= MAX_BOOKMARK_NUM){
			mDeleteBookMarks.add(mBookMarks.get(mBookMarks.size()-1));
			mBookMarks.remove(mBookMarks.size()-1);
		}
		// 判断之前是否已经删除了该书签，如果删除了，则恢复该书签
		boolean found = false;
		for (Iterator iterator = mDeleteBookMarks.iterator(); iterator.hasNext();) {
			Map  deletedBookMark = (Map) iterator.next();
			// Locations are compared as text, so "120" matches only "120".
			if (deletedBookMark.get("contentId").equals(contentId) && deletedBookMark.get("chapterID").equals(chapterId) && deletedBookMark.get("location").equals(location)) {
				mBookMarks.add(0, deletedBookMark);
				mDeleteBookMarks.remove(deletedBookMark);
				
				found = true;
				// The loop ends right after removing from mDeleteBookMarks, so the iterator is not
				// advanced over the changed list.
				break;
			}
		}
			
		if (!found) {
			Map bookMark = new HashMap();
			bookMark.put("contentId", contentId);
			bookMark.put("chapterID", chapterId);
			bookMark.put("location", location);
			// The chapter name comes from the page on screen, so mScreenDataPageInfo must be set
			// when this runs.
			bookMark.put("chapterName", mScreenDataPageInfo.getChapterName());
				
			mBookMarks.add(0, bookMark);
		}
		
	}
	
	final void doPullAddBookMark() {
		// The mark is placed at the start of the page on screen. setBookMarkView finds it later
		// because its location falls in [page start, page end).
		int pageCurrentOffset = getPageCurrentOffset();
		String chapterID = mDisplayedPageRsp.getChapterID();
		addBookMark(mContentID, chapterID, String.valueOf(pageCurrentOffset));
		mPullAddBookMarkView.setBookMarkAdded(true);
		mPullAddBookMarkView.setBookMarkVisible(true);
		mToolBar.mTopBar.setBookMarkAdded(true);
		NLog.i(TAG, "addBookMark() chapterID = " + chapterID + ", offset = " + pageCurrentOffset);
	}
	
	/**
	 * Removes every mark of this chapter whose location lies in [page start, page end), so one
	 * delete can drop several marks. The bookmark views are then switched off.
	 */
	final void doPullDeleteBookMark() {
		if (mScreenDataPageInfo != null) {
			int pageCurrentOffset = getPageCurrentOffset();
			int endInChapter = mScreenDataPageInfo.getEndInChapter();
			String chapterID = mDisplayedPageRsp.getChapterID();
			deleteBookMark(mContentID, chapterID, pageCurrentOffset, endInChapter);
			mPullAddBookMarkView.setBookMarkAdded(false);
			mPullAddBookMarkView.setBookMarkVisible(false);
			mToolBar.mTopBar.setBookMarkAdded(false);
		}
	}

	 final void dismissDialogs()
	 {
		// Hides both loading dialogs without releasing them, so they can be shown again later.
		if(mSpinnerProgressDialog != null && mSpinnerProgressDialog.isShowing()){
			
			mSpinnerProgressDialog.dismiss();
			
		}
		if(mLoadingDialog != null && mLoadingDialog.isShowing())
		{
			mLoadingDialog.dismiss();
		}
	 }
	 
	private void dismissControllerBar() {}
	
	final void dismissGuideView() {
		// Runs once, since isGuidViewDismiss stays true afterwards. It also fills the chapter list
		// and, when bookmarks are loaded or the network is down, updates the bookmark icon.
		if (mGuideView != null && !isGuidViewDismiss) {
			mGuideView.setCompleted(true);
			mGuideView.setVisibility(View.GONE);
			isGuidViewDismiss = true;
			startChapterListActivity();
			if (isBookMarkLoaded || !NetState.getInstance().isNetWorkConnected()) {
				setBookMarkView();
			}
		}
	}

	private String getChapterName() {
		// Never returns null: a missing page or a missing name gives "", and names are trimmed.
		String chapterName = "";
		if(mScreenDataPageInfo != null) {
			chapterName = mScreenDataPageInfo.getChapterName();
			if(chapterName == null) {
				chapterName = "";
			} else {
				chapterName = chapterName.trim();
			}
		}	
		
		return chapterName;
	}

		
	/**
	 * Builds four flip trigger corners and the tool bar area from the page size. With 720x1280 and
	 * ratio 0.167, each corner is int(720*0.334)=240 wide and int(1280*0.167)=213 high. The right
	 * corners start at int(720*0.666)=479 and the bottom ones at int(1280*0.833)=1066, so
	 * mShowToolbarRect, the gap between them, is (240, 213, 479, 1066).
	 */
	final void configTirggerRect(float rectRatio) {
		
		// left top
		final Rect triggerCornerRect = new 
		Rect(0, 0, (int)(mPageLayoutWidth*rectRatio*2), (int)(mPageLayoutHeight*rectRatio));
		
		// left bottom
		final Rect triggerLeftRect = new 
		Rect(0, (int)(mPageLayoutHeight*(1.0f-rectRatio)), 
		(int)(mPageLayoutWidth*rectRatio*2), mPageLayoutHeight);
		
		// right top
		final Rect triggerMiddleRect = new 
		Rect((int)(mPageLayoutWidth*(1.0f-rectRatio*2)), 0, mPageLayoutWidth, (int)(mPageLayoutHeight*rectRatio));
		
		// right bottom
		final Rect triggerRightRect = new 
		Rect((int)(mPageLayoutWidth*(1.0f-rectRatio*2)), (int)(mPageLayoutHeight*(1.0f-rectRatio)), 
		mPageLayoutWidth, mPageLayoutHeight);
		
		// The trigger areas are handed on only when the flip widget exists, but mShowToolbarRect
		// is always rebuilt.
		if (mPageFlipWidget != null) {
			mPageFlipWidget.setScreen(mPageLayoutWidth, mPageLayoutHeight);
			
			// trigger rect : left top, left bottom, right top, right bottom
			mPageFlipWidget.setTriggerRect(triggerCornerRect, triggerLeftRect, 
					triggerMiddleRect, triggerRightRect);
		}
		mShowToolbarRect = new Rect(triggerCornerRect.right, triggerCornerRect.bottom,
				triggerMiddleRect.left, triggerRightRect.top);
		
		if (mToolBar != null) {
			mToolBar.setContentViewSize(mPageLayoutWidth, mPageLayoutHeight);
		}
	}
	
	private boolean dealPageLongPress(MotionEvent event) {
		// True only when the page on screen has an entry and that entry handles the long press.
		return mScreenDataPageInfo != null && mScreenDataPageInfo.getPageEntry() != null
				&& mScreenDataPageInfo.getPageEntry().onLongPress(event);
	}

	
	private void deleteBookMark(String contentId, String chapterId, int currentPageStartPos, int currentPageEndPos) {
		// A null list counts as empty. After a removal, the index and the count both step back by
		// one, so the element that slid into slot i is still checked. With marks at 10, 50 and 90
		// and a page [40, 100), the marks at 50 and 90 go and the one at 10 stays.
		int markCount = mBookMarks != null ? mBookMarks.size(): 0;
		for (int i=0; i<markCount; i++) {
			Map bookMark = (Map)mBookMarks.get(i);
			int pageOffset = Integer.parseInt((String)bookMark.get("location"));
			
			if (bookMark.get("contentId").equals(contentId) && bookMark.get("chapterID").equals(chapterId) 
					&& pageOffset >= currentPageStartPos && pageOffset < currentPageEndPos) {
				markCount--;
				mBookMarks.remove(bookMark);
				mDeleteBookMarks.add(bookMark);
				i--;
			}

		}
	}
	
	private void deleteOverflowBookMark() {
		// Drops entries from the end, where the oldest sit, until at most MAX_BOOKMARK_NUM remain.
		// With seven marks, the last two move to mDeleteBookMarks.
		if (mBookMarks != null) {
			int markCount = mBookMarks.size();
			
			if (markCount > MAX_BOOKMARK_NUM) {
				while (markCount > MAX_BOOKMARK_NUM) {
					mDeleteBookMarks.add(mBookMarks.get(mBookMarks.size() - 1));
					mBookMarks.remove(mBookMarks.size() - 1);
					markCount --;
				}
			}
		}
	}
	
	private void doAutoSubscribe(String chapterId, int pageIndex) {
		// Subscribes the chapter and asks for its remaining pages from pageIndex on. The chapter
		// ID is queued before the request so processSubscribeContent2Result can pop it in reply
		// order.
		NLog.i(TAG, "BookReader.doAutoSubscribe(), fetch remaining pages, requestChapterId=" + chapterId + ", pageIndex=" + pageIndex);
		mSubscribeContentChapterIDLinkedList.add(chapterId);
		// 订购请求参数
		Object[] params = new Object[10];
		// sendRequest case 9 reads only slots 0, 3 and 6 from here. Slots 4 and 5 stay null, so no
		// fascicle or catalogue is sent.
		params[0] = "1";
		params[1] = mProductID;
		params[2] = mContentID;
		params[3] = chapterId;
		params[6] = pageIndex;
		params[7] = 0;
		sendRequest(9, params);
	}
	
	final void fetchChapterDataOnLine(String chapterId, int pageIndex, int offset, boolean flag) {
		// Requests one chapter from pageIndex and offset; blank IDs are ignored. The ID is queued
		// first because processGetChapterInfo2Result pops the queue head as the chapter each reply
		// belongs to, so replies must come back in request order. flag becomes fetchRemaining "1"
		// or "0".
		NLog.i(TAG, "BookReader.fetchChapterDataOnLine() entered, chapterId=" + chapterId);
		if (chapterId != null && chapterId.trim().length() > 0 && mDataRequestChapterIDLinkedList != null) {
			NLog.i(TAG,
					"BookReader.fetchChapterDataOnLine() requesting data from server, chapterID=" + chapterId + ", pageIndex="
					+ pageIndex + ", offset=" + offset);
			mDataRequestChapterIDLinkedList.add(chapterId);
			String flagValue;
			if (flag) {
				flagValue = "1";
			} else {
				flagValue = "0";
			}
			// A cache hit is handled at once by processGetChapterInfo2Result, which pops the ID
			// queued just above.
			if (mReadFromCache) {
				// 先尝试从下载缓存中读取章节，失败时再请求网络
				if (!readChapterFromDownloadCache("1", mContentID, chapterId)) {
					// Slot 1, the catalogue ID, is left null. Slots 6 and 7 carry the page and
					// block IDs set in getIntentData.
					Object[] params = new Object[8];
					params[0] = flagValue;
					params[2] = mContentID;
					params[3] = chapterId;
					params[4] = pageIndex;
					params[5] = offset;
					params[6] = mPageId;
					params[7] = mBlockId;
					sendRequest(14, params);
				}
			} else {
				Object[] params = new Object[8];
				params[0] = flagValue;
				params[2] = mContentID;
				params[3] = chapterId;
				params[4] = pageIndex;
				params[5] = offset;
				params[6] = mPageId;
				params[7] = mBlockId;
				sendRequest(14, params);
			}
		}
	}
	
	final void fetchFascicleDataOnline() {
		// 订购请求参数
		Object[] params = new Object[10];
		// Subscribes the whole fascicle and makes it the display target from page 0 at offset 0.
		// The fascicle ID stands in the subscribe queue like a chapter ID, so the reply can be
		// paired with it.
		params[0] = "1";
		params[1] = mProductID;
		params[2] = mContentID;
		params[4] = mFascicleID;
		params[5] = mCatalogID;
		params[6] = 0;
		params[7] = 0;
		sendRequest(9, params);
		mSubscribeContentChapterIDLinkedList.add(mFascicleID);
		// The request's chapter ID slot is null, so the bundle took mToDisplayChapterID as it
		// stood before this line.
		mToDisplayChapterID = mFascicleID;
		mToDisplayPageIndex = 0;
		mCharacterOffset = 0;
		NLog.i(TAG,
				"BookReader.fetchFascicleDataOnline(), request subcribeContent2 , mProductID=" + mProductID
				+ ", mContentID=" + mContentID + ", mFascicleID=" + mFascicleID);
	}
	
	/**
	 * Method: fillPageRspInfo()<br> 
	 * Description: 用本地章节数据填充章节响应，整章合并为一页<br> 
	 * @param rsp
	 * @param chapter
	 */
	private void fillPageRspInfo(ChapterInfo2Rsp rsp, Chapter chapter) {
		// Merges a whole local chapter into one page entry, with offset 0 and a count equal to the
		// last page's offset plus its count. With pages at 0, 1200 and 2500 and a last count of
		// 800, the single entry spans 3300 characters, the total count is 3300 and the total page
		// count is 1. chapter.totalPages keeps the original page count.
		rsp.setChapterID(chapter.chapterId);
		rsp.setChapterName(chapter.chapterName);
		if(chapter.content != null){
			rsp.setContent(new String(chapter.content));
		}
		rsp.setNextChapterID(chapter.nextChapterId);
		rsp.setNextChapterName(chapter.nextChapterName);
		rsp.setPrevChapterID(chapter.previousChapterId);
		rsp.setPrevChapterName(chapter.previousChapterName);
		if(chapter.pages != null && chapter.pages.size() > 0){
			chapter.totalPages = chapter.pages.size();
			ArrayList pageInfoList = new ArrayList();
			com.obletec.bplusc.meb.model.PageInfo lastPage = (com.obletec.bplusc.meb.model.PageInfo)chapter.pages.get(chapter.pages.size() - 1);
			ChapterInfo2Rsp_PageInfo pageRspInfo = new ChapterInfo2Rsp_PageInfo();
			pageRspInfo.setOffset(0);
			pageRspInfo.setCount(lastPage.offset + lastPage.count);
			pageRspInfo.setOrder(0);
			String source = ((com.obletec.bplusc.meb.model.PageInfo)chapter.pages.elementAt(0)).src;
			// The chapter path is the first page's source up to and including the last '/';
			// "text/ch1/p1.html" gives "text/ch1/".
			pageRspInfo.setChapterPath(source.substring(0, source.lastIndexOf("/")+1));
			pageRspInfo.setPageContent(rsp.getContent());
			// Marks the reader initialised once the requested start offset lies inside the merged
			// range.
			if (!hasInitialized && mCharacterOffset >= pageRspInfo.getOffset()
					&& mCharacterOffset < pageRspInfo.getOffset() + pageRspInfo.getCount()) {
				hasInitialized = true;
			}
			pageInfoList.add(pageRspInfo);
			rsp.setPageInfoList(pageInfoList);
			rsp.setTotalCount(lastPage.offset + lastPage.count);
		}
		// Always one page, even when the chapter has no pages and no page info list is set.
		rsp.setTotalPage(1);
		// pageOrder 0 points at the only page. The charge mode comes from the book's metadata when
		// the book file provides it.
		rsp.orderNum = chapter.playOrder;
		rsp.isMixed = 1;
		rsp.pageOrder = 0;
		final MebMetaInf metaInf = mMebService.getMebMetaInf();
		if(metaInf!=null) rsp.contentChargeMode = String.valueOf(metaInf.chargeMode);
	}
	 
	public static BookReader getInstance() {
		return mSelf;
	}

	public static BookReader Instance() {
		return getInstance();
	}
	
	/**
	 * 获取页面传入的参数
	 * @return 打开同一本书且章节未变化时返回false，否则返回true
	 */
	private boolean getIntentData() {
		// Snapshots the book, fascicle and chapter now open, taking the chapter from the page on
		// screen if there is one, so a repeated intent can be recognised.
		String mCurrentToDisplayChapterID = mToDisplayChapterID;
		String mCurrentFeeID = mFascicleID;
		String mCurrentContentID = mContentID;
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
		// CHAPTER_NUM_TAG is read as a character offset, not a chapter number. Negative values are
		// raised to 0 below.
		mCharacterOffset = intent.getIntExtra("CHAPTER_NUM_TAG", 0);
		mAuthorName = intent.getStringExtra("AUTHOR_NAME_TAG");
		// Unboxes the field set just above. A download notice without an offset reuses the current
		// page's start.
		if (mCharacterOffset == 0
				&& mIsFromDownloadCompleteNotice.booleanValue()) {
			mCharacterOffset = getPageCurrentOffset();
		}
		if (mCharacterOffset < 0) {
			mCharacterOffset = 0;
		}
		// A different content ID, or a different non-null fascicle, counts as another book.
		// Per-book state, the request queues, the offset table and the reading flags are then
		// reset.
		if (mCurrentContentID == null || !mCurrentContentID.equals(mContentID)
				|| (mCurrentFeeID != null && !mCurrentFeeID.equals(mFascicleID))) { // 打开了另一本书
			mBookName = intent.getStringExtra("BOOKNAME_TAG");
			mBigLogo = intent.getStringExtra("BIG_LOGO_TAG");
			mSmallLogo = intent.getStringExtra("SMALL_LOGO_TAG");
			mIsPresetBook = intent.getBooleanExtra("IS_PRESET", false);
			mIsFromBookshelf = intent
					.getBooleanExtra("from_bookshelf", false);
			mLoc = intent.getIntArrayExtra("bookshelf_item_location");
			// The status goes back to EInit until startDataFetching sets EWaitingData.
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
			if ((mCurrentFeeID != null && !mCurrentFeeID.equals(mFascicleID))
					|| (mCurrentContentID != null && !mCurrentContentID.equals(mContentID))) { // 分册或书变化时，清除下载属性
				// The download attribute is cleared so setDownloadButtonVisible latches the new
				// book's value.
				mValidDownloadAttribute = null;
			}
			// Only a content ID change rebuilds the chapter list. The old view is destroyed and a
			// fresh one is added before the pull view, keeping the chapter list as the scroll
			// layout's first child; night mode uses background 5.
			if(mCurrentContentID != null && !mCurrentContentID.equals(mContentID) && mChapterListView != null) { // mContentID不同时，清空章节页的数据
				isBookMarkLoaded = false;
				mIsLoadingBookMark = false;
				if(mOriginalBookMarks != null) {
					mOriginalBookMarks.clear();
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
					mChapterListView.setBackGround(5);
				}
				mScrollLayout.addView(mPullAddBookMarkView);
				mChapterListView.setMainScreenBackgroundColor(ReaderPreferences.getNightTheme());
			}
			mForceReadChange = false;
			mIsStartedRead = false;
		} else { // 打开了同一本书
			// For the same book, the method returns false and the caller does not reload when the
			// chapter is unchanged or both are null, unless mForceReadChange asks for a reload.
			if (mForceReadChange) {
				mForceReadChange = false;
			} else if ((mToDisplayChapterID != null
					&& mToDisplayChapterID.equals(mCurrentToDisplayChapterID))
					|| (mToDisplayChapterID == null && mCurrentToDisplayChapterID == null)) {
				return false;
			}
		}
		// Saving the position pauses until the first chapter for this intent has been laid out.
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
		if (mPageId == null || mPageId.equals("")) {
			mPageId = "-99";
		}
		if (mBlockId == null || mBlockId.equals("")) {
			mBlockId = "-1";
		}
		// -2 means the page index is derived from mCharacterOffset once the chapter arrives;
		// direction 1 lays pages out forwards.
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
		// Expects mToDisplayChapterID to be set, and does nothing before the first chapter is
		// shown. The three local buffers rotate: moving to the cached previous chapter makes it
		// current, the shown chapter becomes next, and the old next buffer, cleared, becomes the
		// free previous slot. Moving to the cached next chapter mirrors this.
		if (mDisplayedPageRsp != null) {
			showLoadingDialog();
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
				if (mPrevPageRsp != null) {
					mPrevPageRsp.clear();
				}
				ChapterInfo2Rsp tmpPageRsp = mPrevPageRsp;
				mPrevPageRsp = mDisplayedPageRsp;
				mCurrentPageRsp = mNextPageRsp;
				mNextPageRsp = tmpPageRsp;
				parseContent();
			} else { // 未缓存，请求章节数据
				// Not cached, so the ID is queued and the reply arrives in
				// updateOfflineChapterInfo with action 100.
				mDataRequestChapterIDLinkedList.add(mToDisplayChapterID);
				mReaderStatus = ReaderStatus.EWaitingData;
				mMebService.getChapterInfo(mToDisplayChapterID, 100);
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
		// Pre-fetches the chapter after the one on screen, first dropping a prepared chapter with
		// some other ID. A free chapter, charge mode "0", is requested whole from page 0 with
		// offset -1. A bought chapter that needs no manual subscription gets a reload request,
		// whose ID is queued for processGetReloadChapterInfoResult.
		if (mDisplayedPageRsp != null && mDisplayedPageRsp.getNextChapterID() != null) {
			if ((mPreparedDownloadNextChapterRsp != null) && 
					(mPreparedDownloadNextChapterRsp.getChapterID() != null) && 
					!mPreparedDownloadNextChapterRsp.getChapterID().equals(mDisplayedPageRsp.getNextChapterID())) {
				mPreparedDownloadNextChapterRsp = null;
			}

			if (mPreparedDownloadNextChapterRsp == null) {
				if ("0".equalsIgnoreCase(mDisplayedPageRsp.getNextChargeMode())) {
					NLog.i(TAG, "BookReader.getNextPreparedChapterInfo(), charge mode 0, fetching all chapter");
					fetchChapterDataOnLine(mDisplayedPageRsp.getNextChapterID(), 0, -1, true);
				} else if (mDisplayedPageRsp.isBuyed && !needManualSubscribe(mDisplayedPageRsp.getNextChapterID())) {
					NLog.i(TAG, "BookReader.getNextPreparedChapterInfo(), charge mode 2, reload page 0");
					sendRequest(13, null, mContentID, mDisplayedPageRsp.getNextChapterID());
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
		// Pre-fetches the next page of the chapter on screen when that page is in range but
		// missing. With pageOrder 2 of 5 pages and page 3 missing, pages are fetched from 3 on.
		// Chapters in the reload list are subscribed automatically for that page instead.
		if (mDisplayedPageRsp != null) {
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
		// MEB offset of the page start, or 0 when no page or offset is known. Used for bookmarks
		// and saved positions.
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
			// Returns null when there is no bitmap manager or the slot's bitmap is missing or
			// recycled. A bitmap drawn for a different page than the one on screen is redrawn
			// first. With a valid login, the pull-to-bookmark icon is hidden whenever a bitmap is
			// returned.
			if (PageBitmapManager.getInstance() == null)
				return null;
			PageBitmapManager.PageBitmap b = PageBitmapManager.getInstance()
					.getPageBitmap(index);
			Bitmap bitmap = b.getBitmap();
			if (null == bitmap || bitmap.isRecycled()) {
				return null;
			} else {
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
		// Online, the numbers 0 to 9 give the names of the ONLINE_ constants, and unknown numbers
		// fall back to type 1's name. Offline, 10 gives the FEMALE name and any other value gives
		// the MALE name.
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
		// A null mChapterInfo2Doc throws inside the try, and the product fields keep their old
		// values.
		try {
			mProductID = mChapterInfo2Doc.getProductID();
			mChargeMode = mChapterInfo2Doc.getChargeMode();
			mCatalogType = mChapterInfo2Doc.getCatalogType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Without network and without any page shown there is nothing to read, so the reader
		// closes.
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
		// Returns true only when the end was handled here with a toast or an end action, and false
		// while data is on its way. Without a next chapter, online books show the last-chapter
		// notice, fascicle books ask the server for the next chapter ID when online, and other
		// local books show the reach-end toast.
		boolean result = false;
		if (mDisplayedPageRsp != null) {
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
				// The target becomes page 0 of the next chapter at offset 0, read forwards.
				showLoadingDialog();
				mToDisplayChapterID = mDisplayedPageRsp.getNextChapterID();
				mReadDirection = 1;
				mToDisplayPageIndex = 0;
				mCharacterOffset = 0;
				// A prepared chapter for another ID is dropped, so it cannot be shown in place of
				// the target.
				if ((mPreparedDownloadNextChapterRsp != null)
						&& !mToDisplayChapterID
								.equalsIgnoreCase(mPreparedDownloadNextChapterRsp
										.getChapterID())) {
					mPreparedDownloadNextChapterRsp = null;
				}
				if (mReadType == READ_TYPE.ONLINE) {
					// The prepared chapter is shown directly when its first page is present.
					if ((mPreparedDownloadNextChapterRsp != null)
							&& (mPreparedDownloadNextChapterRsp.getPageContent(mToDisplayPageIndex) != null)) {
						mCurrentPageRsp = mPreparedDownloadNextChapterRsp;
						mPreparedDownloadNextChapterRsp = null;
						sinkOnlineData();
					} else {
						// A chapter already in flight is not requested twice; EWaitingData lets
						// its pending reply display it.
						if (!isDataInRequesting(mToDisplayChapterID)) {
							mReaderStatus = ReaderStatus.EWaitingData;
							// fetchRemaining "1" is asked for only when no prepared chapter was
							// held.
							boolean isUseAcceledPage = mPreparedDownloadNextChapterRsp == null;
							fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, isUseAcceledPage);
						} else {
							mReaderStatus = ReaderStatus.EWaitingData;
						}
					}
				} else {
					// Local reading requests the chapter only when it is not already queued.
					if (!mDataRequestChapterIDLinkedList.contains(mToDisplayChapterID)) {
						getLocalChapterInfo();
					}
				}
			}
		}
		return result;
	}
	
	private void initAddToBookShelfBUtton(){		
		// The on-shelf state comes from mFavoriteBooks, which processAddFavoriteResult fills as
		// adds succeed.
		if(mToolBar != null && mToolBar.mTopBar != null && mContentID != null){
			if(mFavoriteBooks != null && mContentID != null && mFavoriteBooks.contains(mContentID)){
				// 当前阅读的书已经在书架上
				mToolBar.mTopBar.setAddToBookShelfStatus(true);
			} else{
				mToolBar.mTopBar.setAddToBookShelfStatus(false);
			}
			mToolBar.setTopVisibleButton(ButtonType.BOOKMARKBUTTON);
		}
	}
	
	/**
	 * Runs only with network and a valid login.
	 */
	private void initAddToBookShelfShow(){
		// 判断是否有网，并且是否有登陆权限
		if(NetState.getInstance().isNetWorkConnected() && LoginModel.hasValidLogin()){
			initAddToBookShelfBUtton();	
		}	
	}
	
	final void initPageDataProvider() {
		// Any old provider is cleared before a new one is built on the display view's HTML viewer.
		// ReaderResource is initialised first, and the client interaction object links the
		// provider, the display view and the bitmap manager.
		if (mPageDataProvider != null) {
			mPageDataProvider.clear();
			mPageDataProvider = null;
		}
		
		ReaderResource.getInstance(this);		// 初始化读取资源	
		
		mPageDataProvider = new MebAndOnlinePageDataProvider((HtmlViewer)mCntDisplayView.getLayoutLibrary(), this);
        mClientInterImpl = 
            new ClientInteractiveImpl(this, mCntDisplayView, 
                    mCntDisplayView, PageBitmapManager.getInstance());
        mPageDataProvider.setClientInteractive(mClientInterImpl);
	}
	
    private void initView() {
    	// Reads the display settings. It needs mCntDisplayView, mPageFlipWidget, mToolBar and
    	// mChapterListView, all built in onCreate.
    	mPageFlipMode = ReaderPreferences.getFlippingMode();
    	mTheme =  ReaderPreferences.getBookReaderTheme();

		mLineSpace = ReaderPreferences.getLineSpace();
    	
		mParaSpace = ReaderPreferences.getParagraphSpace();
		// With no saved line spacing, line spacing 1.34 is used here and paragraph spacing 0.4
		// below.
		if (mLineSpace == -1) {
			mLineSpace = 1.34f;
		} else if (mParaSpace == -1) {
			if (mLineSpace == 1.0f) {
				mLineSpace = 1.14f;
			} else if (mLineSpace == 1.5f) {
				mLineSpace = 1.54f;
			} else {
				mLineSpace = 1.34f;
			}
		}
		
		if (mParaSpace == -1) {
			if (mLineSpace == 1.0f) {
				mParaSpace = 0.2f;
			} else if (mLineSpace == 1.5f) {
				mParaSpace = 0.6f;
			} else {
				mParaSpace = 0.4f;
			}
		}
    	
    	mVerticalSpace = ReaderPreferences.getVerticalSpace();
    	// -1 means unset; the paddings then fall back to the common dimension resources.
    	if (mVerticalSpace == -1) {
    		mVerticalSpace = mContext.getResources().getDimension(ResourceConfig.getDimenResource("reader_common_vertical_space"));
    	}
    	mHorizontalSpace = ReaderPreferences.getHorizontalSpace();
    	if(mHorizontalSpace == -1) {
    		mHorizontalSpace = mContext.getResources().getDimension(ResourceConfig.getDimenResource("reader_common_horizontal_space"));
    	}
    	
    	mLinePercent = ReaderPreferences.getLinePercent();
    	if(mLinePercent == -1) {
    		mLinePercent = ReaderUserDefinedFormatView.getDefaultPercent(mContext, 0);
    	}
    	
    	mParagraphPercent = ReaderPreferences.getParagraphPercent();
    	if(mParagraphPercent == -1) {
    		mParagraphPercent = ReaderUserDefinedFormatView.getDefaultPercent(mContext, 1);
    	}
    	
    	mVerticalPercent = ReaderPreferences.getVerticalPercent();
    	if(mVerticalPercent == -1) {
    		mVerticalPercent = ReaderUserDefinedFormatView.getDefaultPercent(mContext, 2);
    	}
    	
    	mHorizontalPercent = ReaderPreferences.getHorizontalPercent();
    	if(mHorizontalPercent == -1) {
    		mHorizontalPercent = ReaderUserDefinedFormatView.getDefaultPercent(mContext, 3);
    	}
    	
    	mFormatType = ReaderPreferences.getReaderFormat();
    	
    	mFontSize = ReaderPreferences.getFontSize();
    	
    	mBrightNess = ReaderPreferences.getNightValue();
    	mIsNightTheme = ReaderPreferences.getNightTheme();
    	
		// 初始化弹出通用加载框，调用loadingDialog.show方法
		mLoadingDialog = new ProgressAlertDialog(this, false, false);
		// The loading dialog is built once here and reused by showLoadingDialog. Cancelling it
		// runs ProgressCancelAction.
		mLoadingDialog.setMessage(BookReader.this.getString(ResourceConfig.getStringResource("loading_inprocess")));
		mLoadingDialog.setCancelable(true);
		if (mLoadingDialog.getDialog() != null) {
			mLoadingDialog.getDialog().setCanceledOnTouchOutside(false);
		}
		// 该对话框设置小说内容未请求到数据，点返回键关闭对话框，退出阅读界面
		mLoadingDialog.setCancelAction(new ProgressCancelAction(this));
		
        //动画指引图
		mGuideView = new BookFlipAnimationLayout(this, true);                             //  动画指引图  
        mCntDisplayView.addView(mGuideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The guide view is added over the page display; with FLIP_ANIMATION set it starts hidden.
		if (!mFlipAnimation) {
            mGuideView.init();
		} else {
			mGuideView.setVisibility(View.GONE);
			mGuideView.clearBackgroundBmp();
			mGuideView.initScrawl();
		}
		// Runs on every layout pass. Once the visible guide reports it is ready, the guide is
		// hidden and the chapter list may slide in.
		mPageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			    if (mGuideView.getVisibility() == View.VISIBLE) {
					if (mGuideView.reportReadyToDraw()) {
						mGuideView.setVisibility(View.GONE);
						checkShowChapterList();
					}
			    }
			}
			
		});
		mPageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
		// Long presses are detected only outside share mode, from dispatchTouchEvent.
		mLongPressDetector = new GestureDetector(this, mGestureListener);
    	// The day or night skin is applied last, after every view above exists.
    	setNightSkin(mIsNightTheme);
    	setChapterListLayoutParams();
	}

    /**
	 * 已是最后一章时提示用户
	 */
	private void jumpBookMoreWonderFulActivity() {
		if (mDisplayedPageRsp != null) {
			// The notice appears whenever the chapter reply carries any isFinished value, whatever
			// that value is.
			if (mDisplayedPageRsp.isFinished != null) {
                Toast.makeText(mContext,
                		"\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u7ae0", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 广播当前章节序号并退出阅读
	 */
	private void launchExitHintBar() {
		
		if(mDisplayedPageRsp != null) {
			// Broadcasts the order number of the chapter on screen before leaving.
			Intent intent = new Intent("BROADCAST_ORDER_NUM");
			intent.putExtra("ORDER_NUM", mDisplayedPageRsp.orderNum);
			sendBroadcast(intent);
		}
		onExitFromReader();
	}
	 
	// 布局下一页或者下一章节的消息体内容。这个方法会根据当前的书的文件类型等来布局下一页或者下一章节的数据，然后返回
	private PageInfo layoutNextDataPageOrChapter() {
		// Lays out the page that follows the screen, for pre-drawing, without changing the current
		// state. Inside the same chapter, the next page's HTML is parsed once and cached on its
		// page info. At the chapter's end, page 0 of mNextPageRsp, or else of the prepared next
		// chapter, is used only when its ID matches the next chapter ID. Returns null when neither
		// is available.
		PageInfo pageInfo = null;
		if (mPageDataProvider != null && mDisplayedPageRsp != null) {
			int tempOrder = mDisplayedPageRsp.pageOrder + 1;
			if (mDisplayedPageRsp.isContainPageContent(tempOrder)) {		// 当前显示的章节是否包含下一页
				ChapterInfo2Rsp_PageInfo chapterPageInfo = mDisplayedPageRsp.getSpecialPageInfo(tempOrder);
				if (chapterPageInfo != null) {
					// 执行解析工作
					String contentString = chapterPageInfo.getPageContent();
					if (chapterPageInfo.getHtmlDocumentRsp() == null && contentString != null) {
						// Three characters are replaced by spaces before parsing, and the page's
						// chapter offset is passed; for the next chapter the offset passed is 0.
						HtmlDocumentRsp documentRsp = HtmlViewer.getInstance().parseHtmlDocument(contentString.replaceAll("[\\ue618\\ue011\\ue10b]", " "),
								HtmlParseType.PARSE_MEB_BOOK, mReadType != READ_TYPE.ONLINE, chapterPageInfo.getOffset() , null);
						mPageDataProvider.loadImages(mDisplayedPageRsp.getChapterID(), chapterPageInfo.getChapterPath(), documentRsp, mReadType == READ_TYPE.ONLINE, mMebService);
						chapterPageInfo.setHtmlDocumentRsp(documentRsp);
					}

					pageInfo = mPageDataProvider.prelayoutChapterRspPage(mDisplayedPageRsp, tempOrder);
				}
			} else {
				// 使用局部引用，避免mNextPageRsp被置null引起的空指针异常
				ChapterInfo2Rsp rsp = mNextPageRsp;
				// 因下一页不存在，则跳转至下一章节
				if ((rsp != null) || (mPreparedDownloadNextChapterRsp != null)) {		// 下一个章节的缓存存在
					String chapterID = mDisplayedPageRsp.getNextChapterID();
					if (rsp == null) {
					    rsp = mPreparedDownloadNextChapterRsp;
					}
					if (chapterID != null && chapterID.equalsIgnoreCase(rsp.getChapterID())) {
						ChapterInfo2Rsp_PageInfo chapterPageInfo = rsp.getSpecialPageInfo(0);
						if (chapterPageInfo != null) {
							// 执行解析工作
							String contentString = chapterPageInfo.getPageContent();
							if (chapterPageInfo.getHtmlDocumentRsp() == null && contentString != null) {
								HtmlDocumentRsp documentRsp = HtmlViewer.getInstance().parseHtmlDocument(contentString.replaceAll("[\\ue618\\ue011\\ue10b]", " "),
										HtmlParseType.PARSE_MEB_BOOK, mReadType != READ_TYPE.ONLINE, 0, null);
								mPageDataProvider.loadImages(rsp.getChapterID(), chapterPageInfo.getChapterPath(), documentRsp, mReadType == READ_TYPE.ONLINE, mMebService);
								chapterPageInfo.setHtmlDocumentRsp(documentRsp);
							}

							pageInfo = mPageDataProvider.prelayoutChapterRspPage(rsp, 0);
						}
					}
				}
			}
		}

		return pageInfo;
	}
	
	/**
	 * 判断封面图片是否存在且尺寸足够大
	 */
	private boolean isBookCoverExist() {
	    // Reads only the image bounds, so no pixels are loaded. Width times height must reach
	    // 240*720 = 172800: 480x800 = 384000 passes and 300x500 = 150000 fails. A failed decode
	    // leaves both sizes at -1, whose product 1 fails too, so a missing file counts as absent.
	    boolean flag = false;
	    try {
	    	String path = getBookCoverPath();
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, options);
	        int width = options.outWidth;
	        int height = options.outHeight;
	        
	        // 判断宽与高的乘积
	        if ((width * height) < 240 * 720) {
	        	flag = false;
	        } else {
	        	flag = true;
	        }
        } catch (OutOfMemoryError e) {
        	flag = false;
        } catch (Exception e) {
        	flag = false;
        }
        return flag;
	}
	
	/**
	 * True when the download record has a local path, or has none while no fascicle is open. False
	 * when there is no record or the lookup throws.
	 */
	private boolean isDownloadBook(String contentID) {
		try {
			DownloadData downloadData = DownloadDAO.Instance().getBookList(contentID);
			if(downloadData != null){
				if(!StringUtil.isNullOrEmpty(downloadData.localPath) || mFascicleID == null){
					return true;
				}else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Case-insensitive check of the pending online chapter queue; chapterID must not be null.
	 */
	private boolean isDataInRequesting(String chapterID) {
		boolean isInRequesting = false;
		
		for (String currentID : (LinkedList<String>)mDataRequestChapterIDLinkedList) {
			if (chapterID.equalsIgnoreCase(currentID)) {
				isInRequesting = true;
				break;
			}
		}
		
		return isInRequesting;
	}
	
	/**
	 * Unlike the field of the same name, true when there is no guide view or it is not visible.
	 */
	private boolean isGuidViewDismiss() {
		return mGuideView == null || mGuideView.getVisibility() != View.VISIBLE;
	}
	
	// 根据下载记录判断在线阅读还是本地阅读，然后开始获取数据
	final void judgeOnline() {
		// Chooses the read mode from the download record. A fascicle without a chapter reads
		// online. A complete downloaded file opens locally unless the book view asked otherwise. A
		// record without a file and without a fascicle reads as a local fascicle book. Everything
		// else reads online. The provider is told the mode before data is fetched.
		mDownBookNotReaded = false;
		READ_TYPE readType = READ_TYPE.ONLINE;
		book = DownloadDAO.Instance().getBookList(mContentID);
		if (book != null) {
			if (mFascicleID != null && mToDisplayChapterID == null) {
				readType = READ_TYPE.ONLINE;
			} else if (!StringUtil.isNullOrEmpty(book.localPath)) {
				File bookFile = new File(book.localPath);
				if (!mIsFromBSView && bookFile.exists() && book.status == 3) {
					mMebService = new MebService(book.localPath, mMebObserver, this);
					readType = READ_TYPE.LOCAL_NORMAL;
					mMebService.getMebMetaInf();
					mMebService.saveCoverImage(getBookCoverPath());
					mIsCoverExist = isBookCoverExist();
					// Position -1 with no chapter asked for means the download was never read, so
					// showScreenPageContent may turn back to the cover.
					if (book.position == -1 && mToDisplayChapterID == null) {
						mDownBookNotReaded = true;
					}
				}
			} else if (mFascicleID == null) {
				mMebService = new MebService(book, mMebObserver, this);
				readType = READ_TYPE.LOCAL_FASCICLE;
			} else {
				readType = READ_TYPE.ONLINE;
			}
		}
		mReadType = readType;
		if (mPageDataProvider != null) {
			mPageDataProvider.setReadOnline(mReadType, mMebService);
		}
		startDataFetching();
	}
    
    /**
     * Mirror of gotoNextChapter; returns true only when the start was reached and a toast was
     * shown. previousDataPage sets mToDisplayPageIndex to -1 to mean the last page of the previous
     * chapter. With no previous chapter, a cover page is laid out when covers are supported, the
     * cover exists and it is not already on screen.
     */
    final boolean gotoPrevChapter() {
    	boolean isReachHead = false;			// 表示章节是否到头了。如果章节到头了，则返回true
    	
    	if ((mDisplayedPageRsp != null) && (mDisplayedPageRsp.getPrevChapterID() != null)) {
    		showLoadingDialog();
	    	mToDisplayChapterID = mDisplayedPageRsp.getPrevChapterID();
			// The previous chapter may belong to another product. Its product ID then replaces
			// mProductID for later subscriptions.
			if(mDisplayedPageRsp.getPrevProductID() != null){
				mProductID = mDisplayedPageRsp.getPrevProductID();
			}
		
			if (mReadType != READ_TYPE.ONLINE) {		// 本地文件，再判断该章节是否在进行中，当不再的时候才请求数据
				if(!mDataRequestChapterIDLinkedList.contains(mToDisplayChapterID)) {
					mToDisplayPageIndex = 0;
					
			    	getLocalChapterInfo();
				}
			} else {			// 在线数据，如果该章节与缓存相同则直接使用缓存
				// Using the cached previous chapter, -1 becomes its last page laid out backwards
				// from the end with offset -1, and page 0 is read forwards.
				if ((mCachedPrevChapterRsp != null) && ((mToDisplayChapterID != null) && (mToDisplayChapterID.equals(mCachedPrevChapterRsp.getChapterID())))) {		// 缓存正确
					boolean isCrossChapterLayout = true;
					if (mToDisplayPageIndex == -1){
						mToDisplayPageIndex = mCachedPrevChapterRsp.getTotalPage() - 1;
						mCharacterOffset = -1;
						mReadDirection = 2; // 表示从后往前
						isCrossChapterLayout = false;
					} else if (mToDisplayPageIndex == 0){
						mReadDirection = 1; // 表示从前往后
					} 
					
					if(mCachedPrevChapterRsp.isContainPageContent(mToDisplayPageIndex)){
						mCurrentPageRsp = mCachedPrevChapterRsp;
						mCachedPrevChapterRsp = null;
						
					    // 将在线章节数据置换掉，并且判断这个章节是否有其他的上下章节或者本地缓存
					    sinkOnlineData();
					} else {
						mReaderStatus = ReaderStatus.EWaitingData;
				    	fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, isCrossChapterLayout);
					}
				} else if (!isDataInRequesting(mToDisplayChapterID)) {		// 该章节不在本地缓存中，并且当前没有正在从网上请求该章节的数据 则请求服务器，获取数据
					
					boolean isCrossChapterLayout = true;
					// Without a cache, the -1 index is sent as is and sinkOnlineData resolves it
					// to the last page once data arrives; isCrossChapterLayout is then false.
					if (mToDisplayPageIndex == -1){
						mToDisplayPageIndex = -1;
						mCharacterOffset = -1;
						mReadDirection = 2; // 表示从后往前
						isCrossChapterLayout = false;
					} else if (mToDisplayPageIndex == 0){
						mToDisplayPageIndex = 0;
						mCharacterOffset = 0;
						mReadDirection = 1; // 表示从前往后
					}
					
					showLoadingDialog();
					mReaderStatus = ReaderStatus.EWaitingData;
			    	fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, isCrossChapterLayout);
				} else {		// 当前正在请求获得该章节
					mReaderStatus = ReaderStatus.EWaitingData;
				}
			}
    	} else {				// 没有前一页或者章节，弹出对话框提示用户已经是最前一页
    		CoverPageInfo coverPageInfo = null;
    		if (mIsBigCoverSupport && (mScreenDataPageInfo != null) && mIsCoverExist && !(mScreenDataPageInfo instanceof CoverPageInfo)
    				&& (PageContentManager.getInstance() != null)){		// 需要支持大版封面并且当前不正在浏览大版封面
    			// If laying out the cover fails, mIsCoverExist becomes false, so later calls go
    			// straight to the reach-head toast.
    			coverPageInfo = PageContentManager.getInstance().createCoverPageInfo(getBookCoverPath(), mDisplayedPageRsp.getNextChapterID());		// 如果布局失败，那就表示没有封面，而非从头的问题。让在直接调用的时候判断即可
    			if (coverPageInfo == null){			// 布局数据失败，可以认为封面不存在
    				mIsCoverExist = false;
    			}
    		}
    		
    		// 封面布局成功则显示封面，否则提示已到头
    		if (coverPageInfo != null){
    			dismissDialogs();		// 布局成功，进行逻辑处理
    			// The cover replaces the page on screen, and the target, the provider and the page
    			// bitmaps are reset.
    			mScreenDataPageInfo = coverPageInfo;
    			mToDisplayChapterID = null;
    			
    			if (mPageDataProvider != null) {
					mPageDataProvider.reset();
				}
    			if (mPageFlipWidget != null) {
    				mPageFlipWidget.setFlipFooterEnable(false);
    			}
    			if (PageBitmapManager.getInstance() != null) {
    				PageBitmapManager.getInstance().resetAllPage();
    			}
    			if (mChapterListView != null) {
    				mChapterListView.setReadingChapter(mDisplayedPageRsp.getChapterID(), mDisplayedPageRsp.orderNum);
    			}
    			showScreenPageContent();
    		} else {
    			dismissDialogs();		// 当前不正在浏览大版的封面。则提示已经是头页
    			
        		if (mReadType != READ_TYPE.LOCAL_FASCICLE) {
            		showTextToast(BookReader.this
            				.getString(ResourceConfig.getStringResource("bookreader_reach_head")));
        		} else {
            		showTextToast(BookReader.this
            				.getString(ResourceConfig.getStringResource("bookreader_fascicle_reach_head")));
        		}
        		isReachHead = true;
    		}
    	}
    	
    	return isReachHead;
    }
    
	/**
	 * Clamps to 30..255 and maps to the window's 0..1 scale: 128 gives 128/255 ≈ 0.502, and 10 is
	 * raised to 30, ≈ 0.118. The value is broadcast together with the auto-brightness state and
	 * saved.
	 */
	final void lightButtonChecked(int brightness) {
		if (brightness < 30) {
			brightness = 30;
		}
		if (brightness > 255) {
			brightness = 255;
		}
		WindowManager.LayoutParams window_params = getWindow().getAttributes();
		window_params.screenBrightness = brightness / 255.0f;
		getWindow().setAttributes(window_params);

		// 广播更改亮度
		Intent i = new Intent(
				"pdf_broadcast_receivercom.ixmerex.sdk");
		i.putExtra("BRIGHTNESS", brightness);
		i.putExtra("ISAUTOBRIGHT", ScreenUtil.isAutoBrightness());

		sendBroadcast(i);
		ReaderPreferences.setNightValue(brightness);
		ReaderPreferences.save();
	}

	/**
	 * Returns false, so onResume always takes the manual branch and does not reach
	 * setAutoBrightness from there.
	 */
	private boolean isAutoBrightness() {
		return false;
	}

    
	/**
	 * True when the chapter needs an explicit subscription. It starts true until any subscription
	 * has succeeded, and once true it stays true. For charge mode "2", a missing price or one
	 * different from mSubscribePrice also makes it true: with mSubscribePrice "20", a next chapter
	 * priced "20" needs none and one priced "30" does.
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
			    // A chapter that is none of next, previous or current uses the book's charge mode
			    // and no price.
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
	 * Moves to the next page of the chapter on screen, or to the next chapter after the last page,
	 * in which case it returns gotoNextChapter's result; otherwise it returns false. The next page
	 * starts at its stored offset. Data already present is shown at once, and missing data is
	 * fetched unless that chapter is already in flight.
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

	final void nextPage() {
        // Leaving the cover page clears it and hides the flip footer before the provider is asked
        // for the next page.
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
            // At the end of the laid-out pages, the last page's offset is saved under a key such
            // as "c7_3" for chapter c7, page 3. Coming back later can then restore the same page
            // break.
            String tmpKey = mDisplayedPageRsp.getChapterID() + "_" + mDisplayedPageRsp.pageOrder;
            if (mScreenDataPageInfo != null
                    && mScreenDataPageInfo.getOffset() != null) {
                mOffsetTable.put(tmpKey, mScreenDataPageInfo.getOffset());
            }
            bIsStartOrEndOfBook = nextDataPage();
        }
    }

	/**
	 * Lays out mCurrentPageRsp at the target and shows it; ignored in EStop or EInit or without a
	 * provider. -2 derives the page from the offset. -1 means the last page: its saved offset from
	 * mOffsetTable is used when present, otherwise the page is laid out backwards from the end. An
	 * offset of -1 alone looks up the saved offset of the target page.
	 */
	private void parseContent() {
		if (mReaderStatus == ReaderStatus.EStop || mReaderStatus == ReaderStatus.EInit || mPageDataProvider == null) {
			return;
		}
		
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

		// Page content is held in one field, so the shown page's content is stored back into its
		// slot and the target page's content is loaded, keeping both.
		if (mToDisplayPageIndex != mCurrentPageRsp.pageOrder) {
			mCurrentPageRsp.setPageConent(mCurrentPageRsp.pageOrder, mCurrentPageRsp.getContent());
			mCurrentPageRsp.pageOrder = mToDisplayPageIndex;
			mCurrentPageRsp.setContent(mCurrentPageRsp.getPageContent(mToDisplayPageIndex));
		}
		// The chapter being replaced is kept as the cached previous or prepared next chapter when
		// it neighbours the new one, so flipping back or on needs no request.
		if(mDisplayedPageRsp != null) {
			if (mDisplayedPageRsp.getChapterID().equalsIgnoreCase(mCurrentPageRsp.getPrevChapterID())) {
				mCachedPrevChapterRsp = mDisplayedPageRsp;
				mPreparedDownloadNextChapterRsp = null;
			} else if (mDisplayedPageRsp.getChapterID().equalsIgnoreCase(mCurrentPageRsp.getNextChapterID())) {
				mPreparedDownloadNextChapterRsp = mDisplayedPageRsp;
				mCachedPrevChapterRsp = null;
			}
		}
		
		// Offset -1 always lays out backwards. An offset before the target page's start is raised
		// to that start and read forwards; offset 100 on a page starting at 2000 becomes 2000.
		if (mCharacterOffset == -1) {
			mReadDirection = 2;
		} else {
		    if (mCharacterOffset < mCurrentPageRsp.getPageOffset(mToDisplayPageIndex)) {
                mCharacterOffset = mCurrentPageRsp.getPageOffset(mToDisplayPageIndex);
                mReadDirection = 1;
            }
		}
		if (mPageDataProvider != null) {
			// A cached offset passes its layout offset as is; without one the character offset is
			// transformed. mIsSeekByOffsetCache is used once and then cleared.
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
				if (mNeedTransfromInitOffset) {
					mNeedTransfromInitOffset = false;
				}
			}
			
            if (mReadDirection == 1) {
                mScreenDataPageInfo = mPageDataProvider.nextPage();
            } else {
                mScreenDataPageInfo = mPageDataProvider.prePage();
            }
            
			// A layout failure during the first load, while the guide has not yet been dismissed,
			// closes the reader with a network or format toast. After that, the call goes on with
			// no page.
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
			mToDisplayChapterID = null;
			// parsingStatusNotify must run before showScreenPageContent, which reads the chapter
			// ID of the mDisplayedPageRsp it sets.
			parsingStatusNotify(0);
			showScreenPageContent();
			dismissGuideView();
		}
	}


    /**
     * Draws the page after the screen into the NEXT_PAGE bitmap so a flip can show it; skipped on
     * the cover or when no page is shown. The provider's own next page is tried first, then the
     * next page or chapter through layoutNextDataPageOrChapter. A null result is still passed to
     * the draw call.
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

	final void prePage() {
        // Already at the cover, so flipping back only shows the reach-cover toast.
        if (mScreenDataPageInfo != null && mScreenDataPageInfo instanceof CoverPageInfo) {
            bIsStartOrEndOfBook = true;
            showTextToast(getString(ResourceConfig.getStringResource("bookreader_reach_cover")));
            return;
        }
        mReadDirection = 2;
        // The provider lays out the page before the current one; null means data from before this
        // point is needed.
        mTmpPageInfo = mPageDataProvider.prePage();
        if (mTmpPageInfo != null) {
        	mScreenDataPageInfo = mTmpPageInfo;
        	showScreenPageContent();
        } else {
        	bIsStartOrEndOfBook = previousDataPage();
        }
    }

    private void preloadPageData() {

        // Online pre-fetching waits until no chapter or subscribe request is in flight, so the
        // queues stay paired with their replies. Local reading requests the next and previous
        // chapters whenever the buffered neighbour does not link back to the chapter on screen and
        // its ID is not already queued.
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
     * Moves to the previous page. From page 0 it moves to the previous chapter with index -1 and
     * offset -1, meaning that chapter's last page laid out from the end. A page order below 0 is
     * rejected. Offset -1 makes parseContent use the saved page break or lay out backwards.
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
        mCharacterOffset = -1;
        
        mCurrentPageRsp = mDisplayedPageRsp;
        if (mCurrentPageRsp.isContainPageContent(mToDisplayPageIndex)) {
            // 当前章节的内容
            sinkOnlineData();
        } else if (!isDataInRequesting(mToDisplayChapterID)) {
            showLoadingDialog();
            mReaderStatus = ReaderStatus.EWaitingData;
            // flag false asks for fetchRemaining "0".
            fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, false);
        } else {
            showLoadingDialog();
            mReaderStatus = ReaderStatus.EWaitingData;
        }
        return bIsReachBookReal;
    }
	
    /**
     * Handles the add-to-shelf reply. -1 and 7071 show the disconnect dialog if it is not already
     * up, 0 records the book in mFavoriteBooks, 7018 shows a shelf-full notice, 2019 calls
     * sendRequest with flag 83, and other codes show the server's message. The shelf button is
     * refreshed in every case.
     */
    private void processAddFavoriteResult(String result,int requestCode, XML.Doc data) {
        dismissDialogs();
        switch (StringUtil.parseInt(result)) {
        case -1:
        case 7071:
            // 请重新连接网络后重试
            if (!ErrorDialog.isDisconnectDialogShowing(BookReader.this)) {
                new ErrorDialog(BookReader.this).showDisconnectDialog(true, result,
                        new NoOpResendCallbackOne(this));
            }
            break;
        case 0:
            if (mFavoriteBooks == null) {
                mFavoriteBooks = new ArrayList();
            }
            if (mContentID != null) {
                if (!mFavoriteBooks.contains(mContentID)) {
                    mFavoriteBooks.add(mContentID);
                }
            }
            String favoriateStr = getString(ResourceConfig
                    .getStringResource("abstract_favoriate_toast"));
            String successStr = getString(ResourceConfig.getStringResource("success"));
            Toast.makeText(BookReader.this, favoriateStr + successStr, Toast.LENGTH_SHORT).show();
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
            Toast.makeText(BookReader.this, BPlusCApp.getResponseInfo(result), Toast.LENGTH_SHORT).show();
            break;

        }

        initAddToBookShelfBUtton();
    }

    /**
     * Handles the add-user-book reply. 0 toasts success, 3125 shows an overwrite notice with only
     * a confirm button, 3109 only closes dialogs, -1 and 7071 show the disconnect dialog, and
     * other codes show the server's message.
     */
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
                        new NoOpResendCallbackTwo(this));
            }
            break;
        }
        default:
            dismissDialogs();
            Toast.makeText(BookReader.this, BPlusCApp.getResponseInfo(result), Toast.LENGTH_SHORT).show();
            break;
        }
    }

    /**
     * Always returns true. Code 0 toasts success; any other code shows the server's message.
     */
    private boolean processDeleteBookMarkResult(String errcode,XML.Doc data){
        dismissDialogs();
        switch (StringUtil.parseInt(errcode)) {
        case 0:
            Toast.makeText(BookReader.this, getString(ResourceConfig.getStringResource("delete_bookmark_sucess")), Toast.LENGTH_SHORT).show();
            break;
        default:
            Toast.makeText(BookReader.this, BPlusCApp.getResponseInfo(errcode), Toast.LENGTH_SHORT)
										            .show();
            break;
        }

        return true;
    }

    private boolean processDeleteFavorite(String result) {
        dismissDialogs();
        // The toast duration of 0 on the next line equals Toast.LENGTH_SHORT.
        if (!result.equalsIgnoreCase("0")) {
            Toast.makeText(BookReader.this, BPlusCApp.getResponseInfo(result),
                    0).show();
        } else {
            if (mContentID != null && mFavoriteBooks != null) {
                mFavoriteBooks.remove(mContentID);
            }

            String deleteFavoriteStr = getString(ResourceConfig
                    .getStringResource("abstract_delete_favoriate_toast"));
            String successStr = getString(ResourceConfig.getStringResource("success"));
            Toast.makeText(BookReader.this, deleteFavoriteStr + successStr, Toast.LENGTH_SHORT).show();
        }

        return true;
    }
    /**
     * Handles a chapter reply. The queue head names the chapter this reply belongs to, falling
     * back to the target when the queue is empty, and errors are reported only for the chapter the
     * reader is waiting for. A successful chapter becomes current when nothing is shown or it is
     * the awaited target; the next chapter is kept as the prepared one; anything else is merged
     * into the shown and current chapters.
     */
    private void processGetChapterInfo2Result(String status, int requestCode, Object obj)
    {
        NLog.e(TAG, "BookReader.processGetChapterInfo2Result() entered" 
            + ", status=" + status
            + ", mToDisplayChapterID=" + mToDisplayChapterID
            + ", mDataRequestChapterIDLinkedList[0]=" + (mDataRequestChapterIDLinkedList.isEmpty() ? null : mDataRequestChapterIDLinkedList.getFirst())
            + ", mReaderStatus=" + mReaderStatus
            + ", isFirstPageDisplayed=" + (mDisplayedPageRsp != null));
        
        final String requestedChapterID = mDataRequestChapterIDLinkedList.isEmpty() ? mToDisplayChapterID : (String) mDataRequestChapterIDLinkedList.removeFirst();
        
        switch (StringUtil.parseInt(status))
        {
        case -2:
        case -1:
        {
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
                	if (!mNeedConfirmReadLocal) {
                		Toast.makeText(BookReader.this,getString(ResourceConfig.getStringResource("network_error_hint")),Toast.LENGTH_SHORT).show();  
                		NLog.d("zh.d", "7");
                	}
                }
                // Nothing is on screen yet, so the read-local dialog is offered when allowed;
                // otherwise the reader closes.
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

                    // Only replies that arrive before reading starts set the finished flag: "0"
                    // means not finished, and anything else, including null, means finished.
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
                
                if (mDisplayedPageRsp == null && mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID)) {
                    finish();
                }
                return;
            }

            if ((mDisplayedPageRsp == null) || (requestedChapterRsp.getChapterID().equalsIgnoreCase(mToDisplayChapterID) && mReaderStatus == ReaderStatus.EWaitingData))
            {

                mCurrentPageRsp = requestedChapterRsp;
                if (null != mDisplayedPageRsp)
                {
                    // When the same chapter is already on screen, its data is merged into the new
                    // reply.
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
            // For status 2016 the object is product info, not a chapter. A null value with nothing
            // shown closes the reader with a format error.
            if ((mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))) {
                NLog.i(TAG, "BookReader.processGetChapterInfo2Result(), handle 2016: "
                        + ", mSubscribePrice=" + mSubscribePrice
                        + ", mProductID=" + (this.mChapterInfo2Doc != null ? this.mChapterInfo2Doc.getProductID() : null)
                        + ", mChargeMode=" + (this.mChapterInfo2Doc != null ? this.mChapterInfo2Doc.getChargeMode() : null)
                        + ", curPrice=" + (this.mChapterInfo2Doc != null ? this.mChapterInfo2Doc.price : null));
        
                mChapterInfo2Doc = (ContentProductInfo)obj;
                
                if ( mChapterInfo2Doc != null) {
                	mProductID = mChapterInfo2Doc.getProductID();
                    
                    // Auto-subscribe runs only when the preference equals "0". Any other value
                    // shows a toast, and closes the reader when no page is shown.
                    if ("0".equalsIgnoreCase(ReaderPreferences.getIsAutoSubscribe())) {
                        doAutoSubscribe(mToDisplayChapterID, 0);
                    } else {
                        Toast.makeText(mContext, "该本图书企业未订购哦，暂不支持下载。", Toast.LENGTH_LONG).show();
                        if (mDisplayedPageRsp == null) {
                            finish();
                        }
                    }
                } else if (mDisplayedPageRsp == null) {
                    Toast.makeText(BookReader.this, getString(ResourceConfig.getStringResource("bookreader_format_error")),Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            
            break;
        }
        case 7071: {

            // 7071 for the awaited chapter offers a resend through ChapterResendCallback, with
            // only one dialog up at a time.
            if (mReaderStatus == ReaderStatus.EWaitingData && mToDisplayChapterID != null && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))
            {
                if (!ErrorDialog.isDisconnectDialogShowing(this))
                    new ErrorDialog(this).showDisconnectDialog(true, status, 
                        new ChapterResendCallback(this, requestedChapterID));
            }
            break;
        }
        case 8001:
        {
            dismissDialogs();
            break;
        }
        case 9009:{
        	// 9009 asks for a login when nothing is shown or the reply is for the awaited chapter.
        	// RetryGetChapterInfo closes the reader if the login fails.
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
     * A successful login does nothing here.
     */
    private class RetryGetChapterInfo implements LoginListener {
    	public void onLoginFinished(boolean isLoginOk) {
			if (!isLoginOk) {
				finish();
			}
		}
    }
    /**
     * Handles a reload reply, pairing it with the queue the same way as chapter replies. A parsed
     * reply is always marked not bought, and its chapter joins the reload list, so
     * getNextPreparedPageInfo later subscribes instead of fetching more pages.
     */
    private void processGetReloadChapterInfoResult(String status, int requestCode, XML.Doc doc)
    {
        NLog.e(TAG, "BookReader.processGetReloadChapterInfoResult() entered" 
            + ", status=" + status
            + ", mToDisplayChapterID=" + mToDisplayChapterID
            + ", mDataRequestChapterIDLinkedList[0]=" + (mDataRequestChapterIDLinkedList.isEmpty() ? null : mDataRequestChapterIDLinkedList.getFirst())
            + ", mReaderStatus=" + mReaderStatus
            + ", isFirstPageDisplayed=" + (mDisplayedPageRsp != null));
        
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
        	    reloadedChapterInfo2Rsp.isBuyed = false;
        	}

            if (reloadedChapterInfo2Rsp == null)
            {
                NLog.e(TAG, "BookReader.processGetReloadChapterInfoResult(), error parsing chapterinfo");
            }
            else
            {
                // The awaited chapter is shown now. Otherwise the reply is kept as the prepared
                // next chapter when it follows the shown one or nothing is shown.
                if(reloadedChapterInfo2Rsp.getChapterID().equalsIgnoreCase(mToDisplayChapterID) && mReaderStatus == ReaderStatus.EWaitingData)
                {
                    mCurrentPageRsp = reloadedChapterInfo2Rsp;
                    mDataReloadChapterIDLinkedList.add(reloadedChapterInfo2Rsp.getChapterID());
                    sinkOnlineData();
                }
                else
                {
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
                if (!ErrorDialog.isDisconnectDialogShowing(this))
                    new ErrorDialog(this).showDisconnectDialog(true, status, 
                        new DismissResendCallback(this, requestedChapterID));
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

    /**
     * Handles a downloaded resource. The cover download, flagged by getBigLogo, takes one reply;
     * other replies pop the CSS queue before the image queue, in request order, and an empty pop
     * ends here. Pages that use the image are redrawn: after a flip, the current and next bitmaps;
     * during a flip, the mPageIndex and CUR_PAGE slots.
     */
    private void processGetResourcesResult(String status, int requestCode, XML.Doc obj)
    {
    	NLog.i(TAG, "zxc processGetResourcesResult()");
        String url = "";
        if (getBigLogo) {
        	getBigLogo = false;
        } else {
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
    
                if (mPageFlipWidget == null || mPageFlipWidget.isTurnedFinished()) {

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
    
    /**
     * Sends the subscription again for the catalogue and the chapter awaiting display.
     */
    private void doSubscribeCatalog() {
        // Queues the target before the request so the reply can be paired with it. Slot 3 is left
        // null, so sendRequest uses mToDisplayChapterID; slot 6 is the boxed target page index.
        mSubscribeContentChapterIDLinkedList.add(mToDisplayChapterID);
        Object[] params = new Object[10];
        params[0] = mFetchRemaining;
        params[4] = mFascicleID;
        params[5] = mCatalogID;
        params[6] = mToDisplayPageIndex;
        sendRequest(9, params);
    }

    /**
     * Handles the catalogue subscription reply. -2 closes the reader when nothing is shown.
     * Network failures offer a retry that waits for connectivity. 0 clears the reload list,
     * broadcasts the change and fetches the target. 2027, 2049 and 7086 close the reader.
     */
    private void processSubscribeCatalogResult(String status, int requestCode, XML.Doc doc) {
        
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
            if(!ErrorDialog.isDisconnectDialogShowing(this))
                   new ErrorDialog(this).showDisconnectDialog(true,status, new ErrorDialogCallback() {
                    @Override
                    public void resendRequest(boolean resend) {
                        OnRegistrationListener listener = new OnRegistrationListener() {
                            @Override
                            public void onNetworkConnected() {
                                doSubscribeCatalog();
                            }
                        };
                        
                        // With the network down, the hint dialog gets the listener, and the
                        // subscription is sent from onNetworkConnected instead.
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
        	
            dismissDialogs();
            Toast.makeText(this, getString(ResourceConfig.getStringResource("boutique_reserve_failed")), Toast.LENGTH_SHORT).show();
        }
        }
    }

	/**
	 * Handles an in-reader subscription. Statuses 0, 2022 and 2017 all carry a chapter. For the
	 * awaited chapter it becomes current and is shown, with a success toast only for the first
	 * subscription with status 0; otherwise its data is merged into the current and shown
	 * chapters. A null chapter for the awaited target closes the reader.
	 */
	private void processSubscribeContent2Result(String status, int requestId, Object obj) {

		NLog.e(TAG, "BookReader.processSubscribeContent2Result() entered, status=" + status
				+ ", mToDisplayChapterID=" + mToDisplayChapterID + ", mSubscribeContentChapterIDLinkedList[0]=" + (mSubscribeContentChapterIDLinkedList.isEmpty() ? null : (String) mSubscribeContentChapterIDLinkedList.getFirst()) + ", mReaderStatus=" + mReaderStatus + ", isFirstPageDisplayed=" + (mDisplayedPageRsp != null));

		final String requestedChapterID;

		if (mSubscribeContentChapterIDLinkedList.isEmpty()) {
			requestedChapterID = mToDisplayChapterID;
		} else {
			requestedChapterID = (String) mSubscribeContentChapterIDLinkedList.removeFirst();
		}

		switch (StringUtil.parseInt(status)) {
		case -2:
		case -1:
			if (mReaderStatus == ReaderStatus.EWaitingData && requestedChapterID != null && requestedChapterID.equalsIgnoreCase(mToDisplayChapterID)) {
				dismissDialogs();
				Toast.makeText(this, getString(ResourceConfig.getStringResource("network_error_hint")), Toast.LENGTH_SHORT).show();
				NLog.d("zh.d", "11");
				if (null == mDisplayedPageRsp) {
					finish();
				}
			}
			break;
		case 0:
		case 2022:
		case 2017:
			ChapterInfo2Rsp rsp = (ChapterInfo2Rsp) obj;
			if (requestedChapterID != null && requestedChapterID.equalsIgnoreCase(mToDisplayChapterID) && mReaderStatus == ReaderStatus.EWaitingData) {

				if (null == rsp) {
					dismissDialogs();

					Toast.makeText(this, getString(ResourceConfig.getStringResource("bookreader_format_error")), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					
					if(!hasSubscribeChapter && status.equalsIgnoreCase("0")) {
						Toast.makeText(this, getString(ResourceConfig.getStringResource("boutique_reserve_success")),Toast.LENGTH_SHORT).show();
					}
					
					hasSubscribeChapter = true;
					
					mCurrentPageRsp = rsp;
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

			if (!ErrorDialog.isDisconnectDialogShowing(BookReader.this)) {
				new ErrorDialog(BookReader.this).showDisconnectDialog(true, status,
						new FascicleResendCallback(this, requestedChapterID));
			}

			break;
		case 2053:
			if (mDisplayedPageRsp == null || (requestedChapterID != null && requestedChapterID.equalsIgnoreCase(mToDisplayChapterID))) {

				mIsChapterProductInfoDisplaying = false;
				gotoChapterProductInfo();
			}
			break;
		case 2049:
			// 2049 for the awaited chapter, or with nothing shown, closes the reader without a
			// system bookmark.
			if (mDisplayedPageRsp == null || (mReaderStatus == ReaderStatus.EWaitingData && null != mToDisplayChapterID && mToDisplayChapterID.equalsIgnoreCase(requestedChapterID))) {
				ADD_SYSBOOKMARK = false;
				finish();
			}
			break;
		default:
			dismissDialogs();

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
	 * Handles the older subscription reply; the command number arrives as operatType. Success
	 * clears the reload list and fetches the target again. When the command was 82, which equals
	 * KeyEvent.KEYCODE_MENU, the current chapter is also downloaded. Any status not listed closes
	 * the reader.
	 */
	private void processSubscribeContentResult(int operatType, String status) {
		NLog.e(TAG, "BookReader.processSubscribeContentResult() entered, status=" + status
				+ ", mToDisplayChapterID=" + mToDisplayChapterID + ", mSubscribeContentChapterIDLinkedList[0]=" + (mSubscribeContentChapterIDLinkedList.isEmpty() ? null : (String) mSubscribeContentChapterIDLinkedList.getFirst()) + ", mReaderStatus=" + mReaderStatus + ", isFirstPageDisplayed=" + (mDisplayedPageRsp != null));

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
			mDataReloadChapterIDLinkedList.clear();
			Toast.makeText(mContext, getString(ResourceConfig.getStringResource("boutique_reserve_success")), Toast.LENGTH_SHORT).show();
			
			fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, true);

			if (operatType == KeyEvent.KEYCODE_MENU) {
				mDownloadAttribute = "1"; // mark to download the current chapter
				startDownload();
			}
			break;
		case 7071:
		case 9003:
		case 9002:
		case -1:
			if (!ErrorDialog.isDisconnectDialogShowing(BookReader.this)) {
				new ErrorDialog(BookReader.this).showDisconnectDialog(true, status, new FascicleChapterResendCallback(this, requestedChapterID));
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
		default:
			Toast.makeText(mContext, getString(ResourceConfig.getStringResource("boutique_reserve_failed")), Toast.LENGTH_SHORT).show();
			ADD_SYSBOOKMARK = false;
			finish();
			break;
		}
	}

	/**
	 * False for a null name; otherwise asks TTFManager whether the font file exists.
	 */
	private boolean queryTTFFile(String fontName) {
		if (fontName != null) {
			TTFManager ttManager = TTFManager.getInstance();
			return ttManager.queryTTFFile(fontName);
		} else {
			return false;
		}
	}

	/**
	 * reshow the chapter page content
	 */
	private void reShowScreenPageContent() {

		// Redraws the page already on screen with the redraw flag set, skipping the first-display
		// steps of showScreenPageContent.
		if (mScreenDataPageInfo != null) {

			setDownloadButtonVisible();
			setBookMarkView();

			mCntDisplayView.drawPageBitmap(PageBitmapManager.getInstance().getPageBitmap(mPageIndex),
					mScreenDataPageInfo, true);
			mCntDisplayView.setReadContent(mScreenDataPageInfo, true);

			if (mReaderProgressView != null && mToolBar != null && mToolBar.isPopupShowing()
					&& mToolBar.getCurPopupTag() == ButtonType.PROGRESSBUTTON) {

				mReaderProgressView.updateCurPageInfo(mScreenDataPageInfo, true, false);

				// Chapter and reset moves are consumed here and disable the reset button. A seek
				// move stays in mTempPageChangedByAct and keeps the reset button enabled.
				if (mTempPageChangedByAct != null) {
					switch (mTempPageChangedByAct) {
					case PREBUTTON:
					case NEXTBUTTON:
					case RESETBUTTON:
						mTempPageChangedByAct = null;
						mReaderProgressView.setRestButtonEnabled(false);
						break;
					case SEEKBAR:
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
		// Looks the chapter up with type "1" and mContentID. A hit is handled at once as a status
		// "0" chapter reply for request 14, so the chapter ID must already be queued.
		NLog.i(TAG, "zxc readChapterFromDownloadCache() contentId = " + contentId +
				" chapterId = " + chapterId);

		ChapterInfo2Rsp chapterInfoRsp = DownloadChapterUtil.getChapterCache("1", mContentID, chapterId);

		if (chapterInfoRsp != null) {
			NLog.i(TAG, "zxc readChapterFromDownloadCache() success");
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
		// On a theme change, the provider redoes its colours, every page bitmap is reset, and the
		// current and next pages are redrawn.
		if (mPageDataProvider != null) {
			mPageDataProvider.refreshByColorChanged();

			if (PageBitmapManager.getInstance() != null) {
				PageBitmapManager.getInstance().resetAllPage();
			}

			reShowScreenPageContent();
			preDrawNextPage(true);
		}
	}

	/**
	 * font, layout changed
	 */
	final void refreshCurrentScreen() {
		// Lays the current page out again after font or spacing changes and drops the next page's
		// layout so it is redone. The cover page is left alone.
		if (mPageDataProvider != null && (mScreenDataPageInfo == null || !(mScreenDataPageInfo instanceof CoverPageInfo))) {
			mScreenDataPageInfo = mPageDataProvider.refreshCurPage();
			mPageDataProvider.clearNextDocPageInfo();

			showScreenPageContent();
			preDrawNextPage(true);
		}
	}

	final void refreshPageByScreenChanged() {
		// Compares the saved metrics with the current display. A change is applied at once only
		// when reading has started and no flip is running; otherwise mIsScreenChanged makes
		// showScreenPageContent apply it later.
		boolean isScreenChanged = false;

		int widthPixels = 0;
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
			if (mIsStartedRead && null != mPageFlipWidget && mPageFlipWidget.isTurnedFinished()) {
				resetLayoutParamsRefresh();
			}
		}
	}

	/**
	 * The headset listener lives from onCreate until clear unregisters it.
	 */
	private void registHeadSetPlugListener() {
		mHeadSetPlugListenner = new HeadSetPlugListenner(mContext, new BookReaderHeadSetPlugCallback(this));
	}

	final void resetLayoutParamsRefresh() {
		// The page size now follows the full display metrics. Saved page breaks are dropped
		// because they depend on the size.
		mIsScreenChanged = false;

		mPageLayoutWidth = mMetrics.widthPixels;
		mPageLayoutHeight = mMetrics.heightPixels;

		if (mCntDisplayView != null) {
			mCntDisplayView.setLayoutParams(new LinearLayout.LayoutParams(mMetrics.widthPixels, mMetrics.heightPixels));
		}

		if (PageBitmapManager.getInstance() != null) {
			PageBitmapManager.getInstance().setSize(mMetrics.widthPixels, mMetrics.heightPixels);
		}
		
		configTirggerRect(0.167F);

		if (mCntDisplayView != null) {
			mCntDisplayView.refreshScreenSize();
		}

		if (mIsStartedRead) {
			if (null != mOffsetTable) {
				mOffsetTable.clear();
			}
			refreshCurrentScreen();
		}

	}

	/**
	 * resume reader setting
	 */
	private void resumeReaderSetting() {
		// Reapplies settings changed elsewhere while the reader was paused. Night mode differs
		// when exactly one of old and new is night, which the XOR finds. Only one refresh runs: a
		// font change, which relayouts the page, wins over a colour change, which wins over a flip
		// mode change that only redraws bitmaps.
		boolean needFontChange = false;
		boolean needFlipChange = false;
		boolean needColorChange = false;

		String fontName = ReaderPreferences.getDefaultFont();
		int flipMode = ReaderPreferences.getFlippingMode();

		needFontChange = !fontName.equalsIgnoreCase(mFontName);
		needFlipChange = mPageFlipMode != flipMode;

		boolean isNightTheme = ReaderPreferences.getNightTheme();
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

		// Negative pages become 0; nothing happens for a page outside the chapter or already
		// shown. Online, a page held in memory is shown directly and a missing one is fetched
		// once. For local reading, only the target fields and the loading dialog change here.
		mToDisplayPageIndex = pageOrder;
		if (mToDisplayPageIndex < 0) {
			mToDisplayPageIndex = 0;
		}

		if (null != mDisplayedPageRsp && mToDisplayPageIndex < mDisplayedPageRsp.getTotalPage() && mToDisplayPageIndex != mDisplayedPageRsp.pageOrder) {

			mToDisplayChapterID = mDisplayedPageRsp.getChapterID();

			if (!mLoadingDialog.isShowing() && isGuidViewDismiss()) {
				mLoadingDialog.show();
			}

			if (mReadType == READ_TYPE.ONLINE) {

				if (mDisplayedPageRsp.isContainPageContent(mToDisplayPageIndex)) {
					mCurrentPageRsp = mDisplayedPageRsp;
					sinkOnlineData();
				} else {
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
	
	/**
	 * Jumps to a character offset within the shown chapter. Offsets at or below 0 go to page 0,
	 * and offsets at or past the total count go to the last page. Otherwise the page holding the
	 * offset is used and the offset is clamped to it: on or before the page start, read forwards
	 * from the start; on or past its end, read backwards from the end. If no page is found, the
	 * end of the last page is used backwards and the next page is always pre-drawn.
	 */
	final void seekToPageByOffset(int characterOffset, boolean preDraw, boolean needSearchMap) {
		mReadDirection = 1; // Forward

		boolean failFindPageIndex = false; // Set when no page index is found for the offset

		if (characterOffset <= 0) {
			mCharacterOffset = 0;
			mToDisplayPageIndex = 0;
		} else if (characterOffset >= mDisplayedPageRsp.getTotalCount()){
			mCharacterOffset = mDisplayedPageRsp.getTotalCount();
			mToDisplayPageIndex = mDisplayedPageRsp.getTotalPage() - 1;
		} else {
			mToDisplayPageIndex = mDisplayedPageRsp.getPageIndexByCharactorOffset(characterOffset);
			if (mToDisplayPageIndex == -2) {
				NLog.e(TAG, "BookReader.seekToPageByPercentInChapter() get page index error");
				failFindPageIndex = true;
			}

			mCharacterOffset = mDisplayedPageRsp.getDataOffsetByCharactorOffset(characterOffset);
		}

		if (failFindPageIndex) {
			mToDisplayPageIndex = mDisplayedPageRsp.getTotalPage() - 1;
			int pageOffset = mDisplayedPageRsp.getPageOffset(mToDisplayPageIndex);
			int pageLen = mDisplayedPageRsp.getPageLen(mToDisplayPageIndex);

			mCharacterOffset = pageOffset + pageLen;
			preDraw = true; // Force to set preDraw true
			mReadDirection = 2; // Backward
		} else {
			// Get target pageOffset and pageLen
			int pageOffset = mDisplayedPageRsp.getPageOffset(mToDisplayPageIndex);
			int pageLen = mDisplayedPageRsp.getPageLen(mToDisplayPageIndex);
			// The offset may lie outside (pageOffset, pageOffset + pageLen),
			// so it is clamped to the page bounds
			if (mCharacterOffset <= pageOffset) {
				mReadDirection = 1; // Forward
				mCharacterOffset = pageOffset;
			} else if (mCharacterOffset >= pageOffset + pageLen) {
				mReadDirection = 2; // Backward
				mCharacterOffset = pageOffset + pageLen;
			} else {
				mReadDirection = 1; //Forward
			}
		}

		// On the same page, the provider seeks inside the laid-out data, using the cached layout
		// offset when asked. Another page goes through seekToPage.
		if (mToDisplayPageIndex == mDisplayedPageRsp.pageOrder) {
			int seekByOffset;
			if (needSearchMap && mOffsetCache != null) {
				seekByOffset = mOffsetCache.getLayoutOffset();
				mScreenDataPageInfo = mPageDataProvider.seekToPageByOffsetInChapter(seekByOffset, preDraw,
		                mReadDirection, false);
			} else {
				seekByOffset = mCharacterOffset;
				mScreenDataPageInfo = mPageDataProvider.seekToPageByOffsetInChapter(seekByOffset, preDraw,
		               mReadDirection, true);
			}
			
			showScreenPageContent();
		}
		else {
			this.mIsSeekByOffsetCache = needSearchMap;
			seekToPage(mToDisplayPageIndex);
		}

		if (preDraw) {
			preDrawNextPage(true);
		}
    }
	
	final void seekToPageByPercentInChapter(int percent) {
		// Percent of the chapter's characters: 37 percent of 5000 gives 1850. Only 100 percent
		// pre-draws the next page.
		int offset = (int) (mDisplayedPageRsp.getTotalCount() * percent / 100.0F);
		seekToPageByOffset(offset, percent == 100, false);
	}
	
	/*
	 * send request
	 */
	final void sendRequest(int flag, Object... params) {
		AbsPresenter absPresenter = null;
		Bundle bundle = new Bundle();
		switch (flag) {
		case 1:// 下载图片书
			absPresenter = new DownloadContentPresenter(this,
					mResultHandler, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_IMAGE_HTTP);
			bundle.putString("url", (String) params[0]);
			break;

		case 9://阅读器上支持订阅
			absPresenter = new SubscribeContent2Presenter(this, mResultHandler);
			// Only params[0], [3], [4], [5] and [6] are read here. Product and content IDs come
			// from the activity's own fields, the chapter ID too when params[3] is null.
			bundle.putString("fetchRemaining", (String) params[0]);
			bundle.putString("productId", mProductID);
			bundle.putString("contentId", mContentID);
			bundle.putString("chapterId", params[3] != null ? (String) params[3] : mToDisplayChapterID);
			bundle.putString("fascicleId", (String) params[4]);
			bundle.putString("catalogId", (String) params[5]);
			bundle.putInt("pageOrder", (Integer) params[6]);
			((SubscribeContent2Presenter)absPresenter).type = SubscribeContent2Presenter.SUBSCRIBE_TYPE.BOOK_READER;
			break;
		case 14:
			absPresenter = new GetChapterInfo2Presenter (getApplicationContext(),
					mResultHandler );
			bundle.putString("fetchRemaining", (String) params[0]);
			bundle.putString("catalogID", (String) params[1]);
			bundle.putString("contentId", (String) params[2]);
			bundle.putString("chapterId", (String) params[3]);
			bundle.putInt("pageOrder", (Integer) params[4]);
			bundle.putInt("offset", (Integer) params[5]);
			bundle.putString("pageId", (String) params[6]);
			bundle.putString("blockId", (String) params[7]);
			break;
		case 13:
			absPresenter = new GetReloadChapterInfoPresenter(this,
					mResultHandler);
			// Uses the shown chapter's next ID, so mDisplayedPageRsp must be set.
			bundle.putString("catalogId", null);
			bundle.putString("contentId", mContentID);
			bundle.putString("chapterId", mDisplayedPageRsp.getNextChapterID());
			break;
		default:
			return;
		}

		absPresenter.sendRequest(bundle);
	}

	private void setAutoBrightness() {
		int brightness = mBrightNess;
		
		try {
			brightness = Settings.System.getInt(getContentResolver(),
	                Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();

			brightness = mBrightNess;
		}
		
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = Float.valueOf(brightness) / 255;
        getWindow().setAttributes(attributes);
        
        attributes.screenBrightness = mBrightNess / 255.0F;
        getWindow().setAttributes(attributes);
        
	}

	/**
	 * Turns the bookmark icons on when any mark of this book and chapter lies in [page start, page
	 * end) by MEB offsets; the first match is kept in mCurPageBookMark. Returns early after clear,
	 * before the first page, or without bookmark data.
	 */
	final void setBookMarkView() {
		if (mIsFinished) {
			return;
		}
		
		if (mBookMarks == null || mDisplayedPageRsp == null) {
			return;
		}
		
		if (mScreenDataPageInfo == null) {
			return;
		}

		mCurPageBookMark = null;

		int pageStartInChapter = mScreenDataPageInfo.getMebStartInChapter(); 
		int pageEndInChapter = mScreenDataPageInfo.getMebEndInChapter();

		String curChapterID = mDisplayedPageRsp.getChapterID();
		// A cover page never holds a bookmark
		if (!(mScreenDataPageInfo instanceof CoverPageInfo)) {
			for (Iterator bookMarkIter = mBookMarks.iterator(); bookMarkIter.hasNext();) {
				Map curBookMark = (Map) bookMarkIter.next();
				int bookMarkLocation = Integer.parseInt((String)curBookMark.get("location"));

				if (curBookMark.get("contentId").equals(mContentID)
						&& curBookMark.get("chapterID").equals(curChapterID) 
						&& bookMarkLocation >= pageStartInChapter
						&& bookMarkLocation < pageEndInChapter) {
					mCurPageBookMark = curBookMark;
					break;
				}
			}
		}

		if (mCurPageBookMark != null) {
			mPullAddBookMarkView.setBookMarkAdded(true);
			mToolBar.mTopBar.setBookMarkAdded(true);
		}
		else {
			mPullAddBookMarkView.setBookMarkAdded(false);
			mToolBar.mTopBar.setBookMarkAdded(false);
		}
	}
	
	
	
	

	private void setChapterListLayoutParams() {
		// Requires mToolBar; the chapter list takes the top bar's layout parameters.
		mChapterListView.setLayoutParams(mToolBar.getTopBarParams());
	}
	
	/**
	 * Opens the progress popup, creating the progress view once. Its page info and reset button
	 * are refreshed only when the popup is closed or shows another button, so reopening the same
	 * popup keeps its state.
	 */
	final void setDefaultBottomChecked(ButtonType buttonID) {
		if (mIsFinished || mUIHandler == null) {
			return;
		}

		if (mReaderProgressView == null) {
			mReaderProgressView = new ReaderProgressView(mContext);
			mReaderProgressView.setScreenSize(mMetrics.widthPixels, mMetrics.density);
			
			mReaderProgressView.registerScrollableIndicatorBarObserver(mScrollIndicatorBarObserver);
		}
		this.mSettingLightBar = false;
		if (!mToolBar.isPopupShowing() || mToolBar.getCurPopupTag() != buttonID) {
			mReaderProgressView.updateCurPageInfo(mScreenDataPageInfo, true, false);
			mPageChangedByAct = mTempPageChangedByAct = null;
			mReaderProgressView.setRestButtonEnabled(false);
		}

		mToolBar.switchPopuMenu(mReaderProgressView, buttonID, false);
	}

	private void setDownloadButtonVisible()
	{
      // Copies the chapter's download attribute. The first valid value, "0", "1" or "2", is
      // latched in mValidDownloadAttribute until getIntentData clears it for another book or
      // fascicle.
      if (mDisplayedPageRsp != null) {
          mDownloadAttribute = mDisplayedPageRsp.downloadAttribute;
          NLog.i("zc",
            "bookreader...1419..mDisplayedPageRsp.downloadAttribute="
              + mDisplayedPageRsp.downloadAttribute);
          if ("1".equals(mDownloadAttribute) 
        	|| "2".equals(mDownloadAttribute)  
        	|| "0".equals(mDownloadAttribute)) {
              if (mValidDownloadAttribute == null) {
            	  mValidDownloadAttribute = mDownloadAttribute;
              }
          }
          NLog.i("zc", "bookreader...2138..validDownloadAttribute=" + mValidDownloadAttribute);

      }
		
	}

	final void setFormatSpace(float lineSpace, float paragraphSpace, float verticalSpace, float horizontalSpace) {
		// Saved page breaks are dropped even when no value changed, and floats are compared
		// exactly with the stored values.
		mOffsetTable.clear();
		//line space
		if (lineSpace!=ReaderPreferences.getLineSpace()) {
			mCntDisplayView.setLineSpace(lineSpace);
			ReaderPreferences.setLineSpace(lineSpace);
			ReaderPreferences.save();
		}
		//paragraph space
		if (paragraphSpace!=ReaderPreferences.getParagraphSpace()) {
			mCntDisplayView.setParagraphSpace(paragraphSpace);
			ReaderPreferences.setParagraphSpace(paragraphSpace);
			ReaderPreferences.save();
		}
	
		//vertical space
		if (verticalSpace!=ReaderPreferences.getVerticalSpace()) {
			mCntDisplayView.setVerticalPadding(verticalSpace);
			ReaderPreferences.setVerticalSpace(verticalSpace);
			ReaderPreferences.save();
		}
		

		
		//horizontal space
		if ( horizontalSpace !=ReaderPreferences.getHorizontalSpace()) {
			mCntDisplayView.setHorizontalPadding(horizontalSpace);
			ReaderPreferences.setHorizontalSpace(horizontalSpace);
			ReaderPreferences.save();
		}
		
		
		
		refreshCurrentScreen();
	}


	/**
	 * Acts only when the value differs from the saved one: drops saved page breaks, applies the
	 * padding, saves it and relayouts.
	 */
	final void setHorizontalSpace(float f) {
		if(f!=ReaderPreferences.getHorizontalSpace()){
			mOffsetTable.clear();
			mCntDisplayView.setHorizontalPadding(f);
			ReaderPreferences.setHorizontalSpace(f);
			ReaderPreferences.save();
			refreshCurrentScreen();
			
		}
	}
	
	/**
	 * Same pattern for line spacing: acts only on a different value, then drops saved page breaks,
	 * applies, saves and relayouts.
	 */
	final void setLineSpace(float f) {
		
		if(f!=ReaderPreferences.getLineSpace()){		
			mOffsetTable.clear();
			mCntDisplayView.setLineSpace(f);
			ReaderPreferences.setLineSpace(f);
			ReaderPreferences.save();
			refreshCurrentScreen();
		}
	}
		
	/**
	 * Switches the day or night mask and stores the choice in the preferences without calling
	 * save.
	 */
	final void setNightMask(boolean night){
		if(night){
			DayAndNight.Instance().night();
		}else{
			DayAndNight.Instance().day();
		}
		ReaderPreferences.setNightTheme(night);
		
	}
	
	/**
	 * Night mode uses background 5 for the page and the chapter list; day mode uses the chosen
	 * theme. Always returns true.
	 */
	final boolean setNightSkin(boolean isNight) {
		mPullAddBookMarkView.setNightTheme(isNight);
		
		mToolBar.setNightTheme(isNight);
		
		mIsNightTheme = isNight;
		
		if(isNight){
			mCntDisplayView.setBackGround(5);		
			mChapterListView.setBackGround(5);
		}else{
			mCntDisplayView.setBackGround(mTheme);		
			mChapterListView.setBackGround(mTheme);
		}
		ReaderResource.getInstance(this).setMediaNight(isNight);
		mChapterListView.setMainScreenBackgroundColor(isNight);
		updateUIResource();
		return true;
	}
	

	
	/**
	 * 0 is none, 1 simulate, 2 slide and 3 translate; other values leave the animation as it was.
	 * The preference is set without calling save.
	 */
	final void setPageFlipMode(int flipMode){
		mPageFlipMode=flipMode;
		
		mCntDisplayView.mFlippingMode = flipMode;
		
		
		switch (flipMode) {
		case 0:
			mPageFlipWidget.setAnimationType(AnimationType.ANIM_NONE);
			break;
		case 1:
			mPageFlipWidget.setAnimationType(AnimationType.ANIM_SIMULATE);
			break;
		case 2:
			mPageFlipWidget.setAnimationType(AnimationType.ANIM_SLIDE);
			break;
		case 3:
			mPageFlipWidget.setAnimationType(AnimationType.ANIM_TRANSLAT);
			break;
		}
		
		ReaderPreferences.setFlippingMode(flipMode);
	}
	/**
	 * Same pattern for paragraph spacing: acts only on a different value, then drops saved page
	 * breaks, applies, saves and relayouts.
	 */
	final void setParagraphSpace(float f) {
		if(f!=ReaderPreferences.getParagraphSpace()){		
			mOffsetTable.clear();
			mCntDisplayView.setParagraphSpace(f);
			ReaderPreferences.setParagraphSpace(f);
			ReaderPreferences.save();
			refreshCurrentScreen();
		}
	}
	
	/**
	 * Choosing the active timer button again stops timing. TIMER30 maps to case 85 and 30*60*1000
	 * = 1,800,000 ms. Other buttons leave mPlaytime unchanged but still become the current button.
	 */
	private void setTimer(ButtonType buttonType) {
		// Clicking the  same button twice will disable the timer
		if (mCurTimeButton != null && mCurTimeButton == buttonType) {
			stopTiming();
		}
		else {
			switch ($SWITCH_TABLE$com$obletec$bplusc$reader$ButtonType()[buttonType.ordinal()]) {
			case 83:
				mPlaytime = 10*60*1000;
				break;
			case 85:
				mPlaytime = 30*60*1000;
				break;
			case 86:
				mPlaytime = 60*60*1000;
				break;
			case 88:
				mPlaytime = 120*60*1000;
				break;
			}
			mCurTimeButton = buttonType;
		}
	}
	
	
	
	

	/**
	 * Set the space between the edges and the contents
	 * 
	 */
	final void setVerticalSpace(float f) {
		// Acts only on a different value: drops saved page breaks, applies the vertical padding,
		// saves it and relayouts.
		if(f!=ReaderPreferences.getVerticalSpace()){		
			mOffsetTable.clear();
			mCntDisplayView.setVerticalPadding(f);
			ReaderPreferences.setVerticalSpace(f);
			ReaderPreferences.save();
			refreshCurrentScreen();
		}
	}
	

	final void showProgressDialog() {
		// Shown only after the guide is gone. The dialog is built once, and its last argument
		// follows whether the tool bar is in full-screen mode.
		if (isGuidViewDismiss()) {
			if (mSpinnerProgressDialog == null) {
				if (mToolBar != null && !mToolBar.isFullScreen()) {
					mSpinnerProgressDialog = ProgressAlertDialog.show(this, "", 
							getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")), true, true,false);

				} else {
					mSpinnerProgressDialog = ProgressAlertDialog.show(this, "", 
							getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")), true, true,true);
				}

			} else {
				mSpinnerProgressDialog.show();
			}
		}
	}

	
	
	
	final void showReadLocalDialog() {

		// Built once with its button handlers; later calls only show it when it is hidden.
		// Confirming asks the provider to read locally and shows the progress dialog, while
		// declining or cancelling closes the reader.
		if (mReadLocalDialog == null ) {
			String dialogTitle = mSelf.getResources().getString(ResourceConfig.getStringResource("readlocal_first_chapter"));
			LayoutInflater localLayoutInflaterForContent = LayoutInflater.from(mContext);
			View localRelativeLayout = localLayoutInflaterForContent.inflate(
					ResourceConfig.getLayoutResource("bookstore_dialog"), null);
			
			TextView localTextView = (TextView) localRelativeLayout.findViewById(ResourceConfig.getIdResource("TitleText"));
			localTextView.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("blue")));
			TextView localTextViewForContent = (TextView) localRelativeLayout.findViewById(ResourceConfig.getIdResource("DialogText"));
			localTextViewForContent.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("black")));
			
			RelativeLayout subLayout = (RelativeLayout) localRelativeLayout.findViewById(ResourceConfig.getIdResource("DialogLinearLayout_checkbox"));
			TextView localDialog = (TextView) localRelativeLayout.findViewById(ResourceConfig.getIdResource("DialogText_checkbox"));
			localDialog.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("black")));

			localTextViewForContent.setText(dialogTitle);
			subLayout.setVisibility(View.GONE);
			
			mReadLocalDialog = new CMReaderAlertDialog(mContext, 0, 2);
			mReadLocalDialog.setCustomTitle(localRelativeLayout);
			mReadLocalDialog.setCanceledOnTouchOutside(false);
			
			mReadLocalDialog.setPositiveButton(ResourceConfig.getStringResource("readlocal_confirm"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							NLog.i(TAG, "Click positiveButton");
							mReadLocalDialog.dismiss();
							mPageDataProvider.readLocalConfirm();
							showProgressDialog();
						}
					}
			).setNegativeButton(ResourceConfig.getStringResource("readlocal_cancel"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
						NLog.i(TAG, "Click negativeButton");
						mReadLocalDialog.dismiss();
						mSelf.finish();
					}
				}
			);
			
			mReadLocalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					NLog.i(TAG, "Click cancelButton");
					mReadLocalDialog.dismiss();
					mSelf.finish();
					
				}
			}
			);
			
		}
		
		
		if(mReadLocalDialog.isShowing() == false ){
			  mReadLocalDialog.show();
		}
		

	}
	/**
	 * True only for ONLINE.
	 */
	public boolean checkOnlineReadMode() {
		if (mReadType == READ_TYPE.ONLINE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canResponseClickChapterList() {
		// Clicks are allowed when there is no chapter list; otherwise the list's static flag
		// decides.
		return mChapterListView != null ? ChapterListViewBook.mItemClickable: true;
	}

	public void allowShare(boolean isShare) {
		// Share mode disables flipping, so a drag moves the selection instead of the page.
		this.mIsInShareStatus = isShare;
		if (mPageFlipWidget != null) {
			mPageFlipWidget.disableFlip(isShare);
		}
		if (mCntDisplayView != null) {
			mCntDisplayView.allowShare(this.mIsInShareStatus);
		}
	}
	/**
	 * 根据要显示的页索引和字符偏移定位页面，数据不在当前章节响应中时联网获取
	 */
	private void sinkOnlineData() {
		// Resolves the target sentinels against mCurrentPageRsp: -2 finds the page holding the
		// offset, and -1 picks the last page laid out backwards. Present content is parsed and
		// shown. Missing content is fetched when a page is already shown; otherwise the reader
		// toasts a network error and exits.
		if (mToDisplayPageIndex == -2) {
			mReadDirection = 1;
			if (mCharacterOffset < 0) {
				mCharacterOffset = 0;
			}
			mToDisplayPageIndex = mCurrentPageRsp.getPageIndexByOffset(mCharacterOffset);
		}
		if (mToDisplayPageIndex == -1) {
			mReadDirection = 2;
			mCharacterOffset = -1;
			mToDisplayPageIndex = mCurrentPageRsp.getTotalPage() - 1;
		}

		if(mCurrentPageRsp.isContainPageContent(mToDisplayPageIndex)){
			NLog.i(TAG, "BookReader.sinkOnlineData(), next charge mode=" + mCurrentPageRsp.getNextChargeMode() + 
					", prev charge mode=" + mCurrentPageRsp.getPrevChargeMode());

			parseContent();

			//清空mToDisplayChapterID
			mToDisplayChapterID = null;
		}else{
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
		// One toast instance is reused, so a new message replaces the old one instead of queuing
		// behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}
	private void showScreenPageContent() {
		// Shows mScreenDataPageInfo and updates everything tied to it. When a page exists,
		// mDisplayedPageRsp must already be set, because the chapter list is given its chapter ID.
		// Sets mIsStartedRead. Cover and media pages forbid the pull-to-bookmark gesture.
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
			
			if (mIsInShareStatus) {
				allowShare(false);
			}

			setBookMarkView();
			mScreenDataPageInfo.getPageEntry();
			mCntDisplayView.drawPageBitmap(PageBitmapManager.getInstance().getPageBitmap(mPageIndex), mScreenDataPageInfo, false);
			mCntDisplayView.setReadContent(mScreenDataPageInfo, false);
			mIsStartedRead = true;
			setDownloadButtonVisible();
			if (mReaderProgressView != null && mToolBar != null && mToolBar.isPopupShowing() && mToolBar.getCurPopupTag() == ButtonType.PROGRESSBUTTON) {
				mReaderProgressView.updateCurPageInfo(mScreenDataPageInfo, true, false);
				if (mTempPageChangedByAct != null) {
					switch (mTempPageChangedByAct) {
						case SEEKBAR:
							mReaderProgressView.setRestButtonEnabled(true);
							break;
						case NEXTBUTTON:
						case RESETBUTTON:
						case PREBUTTON:
							mTempPageChangedByAct = null;
							mReaderProgressView.setRestButtonEnabled(false);
							break;
					}
				}
				mPageChangedByAct = mTempPageChangedByAct;
			}
			if (mChapterListView != null) {
				mChapterListView.setReadingChapter(mDisplayedPageRsp.getChapterID(), mDisplayedPageRsp.orderNum);
			}
		}
		//如果下完整本，并且有封面，并且是第一页的话，翻到封面页。
		if (mIsBigCoverSupport && mDownBookNotReaded && mIsCoverExist) {
			// After a full download opened for the first time, the first page of the first chapter
			// turns back once to the cover. The flag is cleared either way, so this happens only
			// once.
			mDownBookNotReaded = false;
			if (mDisplayedPageRsp != null && mScreenDataPageInfo != null && mScreenDataPageInfo.getStartInChapter() == 0 && mDisplayedPageRsp.getPrevChapterID() == null) {
				prePage();
			}
		}
		mDownBookNotReaded = false;
		if (mPageFlipWidget != null) {
			mPageFlipWidget.invalidate();
		}
		
		mNeedShowTTSConnectDialog = true;
		if (mIsFlipFromUser) {
			mIsFlipFromUser = false;
		}
		// A screen change postponed by refreshPageByScreenChanged is applied here.
		if (mIsScreenChanged) {
			resetLayoutParamsRefresh();
		}
	}
	//把当前书籍和阅读位置信息更新到目录列表
	final void startChapterListActivity() {
		// Fills the chapter list once per book. The reading position is passed only when the
		// network is connected; the chapter ID is always passed when a chapter is shown.
		if (mChapterListView != null && !mChapterListView.isBookInited()) {

			Intent intent = new Intent();

			intent.putExtra("CONTENT_ID_TAG", mContentID);
			intent.putExtra("BOOK_NAME_TAG", mBookName);
			intent.putExtra("CONTENT_TYPE_TAG", "1");
			intent.putExtra("DOWNLOAD_FLAG", needAddLocalPageNum);
			intent.putExtra("BIG_LOGO_TAG", mBigLogo);
			intent.putExtra("COME_FROM_OFFLINE", mComeFromOffline);
			intent.putExtra("CHARGE_MODE_TAG", mChargeMode);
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
		final void startDataFetching() {
			// Starts the first load in EWaitingData. Local books open the target chapter from page
			// 0. Online, a fascicle without a chapter is subscribed whole, and a chapter is
			// fetched with index -2 so its page comes from the offset. With neither, the reader
			// closes with a file-lost toast if nothing was read.
			NLog.i(TAG, "BookReader.startDataFetching() entered");

			if (mGuideView == null || !mGuideView.isShown()) {
				showLoadingDialog();
			}
			mReaderStatus = ReaderStatus.EWaitingData;
			if (mReadType != READ_TYPE.ONLINE) {
				mToDisplayPageIndex = 0;
				mChapterListView.setMebService(mMebService, mReadType);
				NLog.i(TAG, "BookReader.startDataFetching() retrieving data from MEB, chapterID=" + mToDisplayChapterID);
				mMebService.getChapterInfo(mToDisplayChapterID, 100);
			} else {
				if ((mToDisplayChapterID == null) && (mFascicleID != null && mFascicleID.trim().length() > 0)) {
					fetchFascicleDataOnline();
				} else if (mToDisplayChapterID != null && mToDisplayChapterID.trim().length() > 0) {
					NLog.i(TAG, "BookReader.startDataFetching() requesting data from server, chapterID=" + mToDisplayChapterID
							+ ", pageOrder=" + mToDisplayPageIndex + ", mCharacterOffset=" + mCharacterOffset);
					mToDisplayPageIndex = -2;
					mCharacterOffset = mCharacterOffset >= 0 ? mCharacterOffset : 0;
					fetchChapterDataOnLine(mToDisplayChapterID, mToDisplayPageIndex, mCharacterOffset, true);
				} else {
					if (mToDisplayChapterID == null && mFascicleID == null && !mIsStartedRead) {
						Toast.makeText(this, ResourceConfig.getStringResource("download_complete_file_lost_alert_msg"), Toast.LENGTH_LONG).show();
						finish();
					}
				}
			}
		}
	 final void startDownload() {
	        // Preset books always download whole.
	        if(mIsPresetBook){
	        	mValidDownloadAttribute = "2";
	        }
	        // "2" queues the whole book with download type 1, "1" queues type 2 through
	        // startDownloadContent, and anything else shows a toast that no chapter can be
	        // downloaded.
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
	 
	 private void startDownloadContent(HashMap p, int type) {
		 // Wraps one entry in the list the download controller expects and passes the type, the
		 // cover URL and the content type.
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

	private void stopTiming() {
		mCurTimeButton = null;
	}
//***********切换主题*******
	final void themeButtonChecked(ButtonType buttonId) {
		// Theme buttons map to 0 to 4, and other buttons keep the current theme. The theme is
		// applied when it changed or night mode is on, and the night media colours are turned off.
		switch (buttonId) {
		case THEMEWHITE:
			mTheme = 0;
			break;
		case THEMEGREEN:
			mTheme = 1;
			break;
		case THEMESHEEPSKIN:
			mTheme = 2;
			break;
		case THEMEPINK:
			mTheme = 3;
			break;
		case THEMEDARK:
			mTheme = 4;
			break;
		}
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
		// Reuses the current intent with the first chapter and offset 0 and passes it through
		// onNewIntent, which reloads when the chapter differs from the one shown.
		if (mMebService != null) {
			Intent temp = getIntent();
			temp.putExtra("CHAPTER_ID_TAG", mMebService.getFirstChapterID());
			temp.putExtra("CHAPTER_NUM_TAG", 0);
			onNewIntent(temp);
		}
	}
	private void unregistHeadSetPlugListener() {
		// Clears and drops the listener; a second call does nothing.
		if (mHeadSetPlugListenner != null) {
			mHeadSetPlugListenner.clear();
			mHeadSetPlugListenner = null;
		}
	}
//******书籍数据******
	//重绘所有页面
	private void updateAllPage() {
		// Redraws after page annotations are discarded: during a flip, the flip target and the
		// current slot; otherwise, the current slot and the next page.
		if (mPageDataProvider != null) {
			mPageDataProvider.discardAllPageExtraAnt();
		}
		if (PageBitmapManager.getInstance() != null) {
			if ((mPageFlipWidget != null) && (!mPageFlipWidget.isTurnedFinished())) {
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
		// Handles a local chapter from the book file. Its ID leaves the pending queue by value
		// rather than by position. The chapter path is the first page's source up to the last '/';
		// on an error it stays null.
		mChapterPath = null;
		if (chapter != null) {
			if (chapter.chapterId != null && !mDataRequestChapterIDLinkedList.isEmpty()) {
					mDataRequestChapterIDLinkedList.remove(chapter.chapterId);
			}
			try {
				com.obletec.bplusc.meb.model.PageInfo pageInfo = (com.obletec.bplusc.meb.model.PageInfo) chapter.pages.elementAt(0);
				String chapterPath = pageInfo.src;
				chapterPath = chapterPath.substring(0, chapterPath.lastIndexOf("/") + 1);
				mChapterPath = chapterPath;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 100 fills and shows the current chapter. 101 and other values fill the previous or
			// next buffer and show it only when it is the awaited chapter.
			if (100 == action) {
				if (mCurrentPageRsp == null) {
					mCurrentPageRsp = new ChapterInfo2Rsp();
				}
				fillPageRspInfo(mCurrentPageRsp, chapter);
				mChapterID = (chapter.chapterId == null) ? "" : chapter.chapterId;
				mToDisplayChapterID = mChapterID;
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
			// Frees everything the reader holds. Afterwards the lists are null and mIsFinished is
			// true, so checked methods such as setBookMarkView and setDefaultBottomChecked return
			// early.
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
			// The resource queues become null, so fetchCssFromPortal and fetchImageFromPortal send
			// without queuing after this.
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

		if (mOriginalBookMarks != null) {
			mOriginalBookMarks.clear();
			mOriginalBookMarks = null;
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
		
		// Drops the static reference only while it still points here, leaving a newer reader in
		// place.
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

		unregistHeadSetPlugListener();

		// Remove Background Image
		getWindow().getDecorView().setBackgroundDrawable(null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// pageFlip is recomputed for every key before the switch, and volume flipping reads it.
		boolean result = true;
		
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
			// While a loading dialog or the guide flip is running, volume keys are consumed and do
			// nothing.
			if ((mSpinnerProgressDialog != null && mSpinnerProgressDialog
					.isShowing())
					|| (mLoadingDialog != null && mLoadingDialog.isShowing())
					|| (mGuideView != null && mGuideView.isFlipping())) {
				return result;
			}
			// With volume flipping on, in full screen and on the page view, up flips back and down
			// flips forward, on key release only. Both press and release are consumed, so the
			// volume does not change.
			if (ReaderPreferences.getSoundButtonFlipPage() && pageFlip
					&& mToolBar != null
					&& mToolBar.isFullScreen()
					&& !mScrollLayout.isFistChildOnScroll()
					&& !mPullAddBookMarkView.isOccupyTouch()) {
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
			// The menu key toggles the tool bar on press only, and never while zoomed, sharing or
			// on the chapter list.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return result;
			}
			if (mIsInShareStatus || mScrollLayout.isFistChildOnScroll())
				return result;

			mToolBar.getVisibility();
			mToolBar.switchShowing();
			return result;
		default:
			break;
		}
		result = super.dispatchKeyEvent(event);
		return result;
	}

	/**
	 * 为了请求css方便，封为线程安全的方法
	 * 
	 * @param cssPath
	 */
	public synchronized void fetchCssFromPortal(String cssPath) {
		// Synchronised so CSS paths are queued in request order; processGetResourcesResult pops
		// them in that order.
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
		// Queued in request order and served after the CSS queue is empty.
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
		// Requests each image URL only once; returns true when a request was sent.
		boolean result = false;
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
		// Touches before reading starts return false without being dispatched. With no chapter
		// shown they are swallowed, and during the guide, an open chapter list dialog or image
		// zoom they are dropped. Otherwise the page entry gets the first chance, then a touch-down
		// decides whether the scroll layout handles the gesture and whether the chapter list is
		// shown.
		boolean result = false;
		if (mIsStartedRead) {
			mOccupyTouchByPage = false;
			// 没有显示的章节时不作响应
			if (mDisplayedPageRsp == null) {
				result = true;
			} else if (!isGuidViewDismiss
					|| (mChapterListView != null && mChapterListView
							.isDialogShowing())
					|| (mClientInterImpl != null && mClientInterImpl
							.zoomImage(event))) {
				return result;
			} else {

				// 由当前页先处理触摸事件
				if ((!mIsInShareStatus)
						&& mToolBar.isFullScreen()
						&& mPageFlipWidget.isTurnedFinished()
						&& !mScrollLayout.isFistChildOnScroll()
						&& !mPullAddBookMarkView.isOnScroll()
						&& mScreenDataPageInfo != null
						&& mScreenDataPageInfo.getPageEntry() != null) {
					mOccupyTouchByPage = mScreenDataPageInfo.getPageEntry()
							.onTouchEvent(event);
					if (mOccupyTouchByPage) {
						if (mPageFlipWidget != null) {
							mPageFlipWidget.forceTouchDone();
						}
						return result;
					}
				}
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
				if (mIsInShareStatus && !mCntDisplayView.isInShareBarRect(event)) {
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						area = mCntDisplayView.inPickerArea(x, y);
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
							// In share mode, the first move of more than 10 pixels picks the
							// dragged end: down or right gives 1, up or left gives 0. That move is
							// then passed on as a down event.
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
					// Outside share mode, long presses are detected here.
					mLongPressDetector.onTouchEvent(event);
				}
				result = super.dispatchTouchEvent(event);
			}

		}
		return result;

	}

	@Override
	public void finish() {
		// super.finish runs first; the position is then saved as the system bookmark when both a
		// book and a chapter are known.
		super.finish();
		mIsFinished = true;
		if (AbsSaveProgress.getInstance() != null) {
			String chapterID = null;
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

	/**
	 * Returns the list itself, so callers see later changes to it.
	 */
	public ArrayList getCurrentBookMarks() {
		return mBookMarks;
	}

	public int getCurrentPageWordSize() {
		return mCntDisplayView.getCurrentPageWordSize();
	}

	public String getmContentID() {
		return mContentID;
	}

	/**
	 * Routes replies by command: 4 add user book, 11 catalogue subscription, 8 and 82 older
	 * subscription, 9 subscription, 1 and 20 resources, 13 reload, 14 chapter, 6 shelf add, 83
	 * shelf delete, 38 bookmark delete; 5 is ignored. Any other command only shows a disconnect
	 * dialog for 7071.
	 */
	public void handleResult(String requestID, int command, Object result){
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
						new ErrorDialogCallback() {
							public void resendRequest(boolean resend) {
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
		// Result code 5 for request code 0 exits the reader.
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
		// Order matters here. Views are built before getIntentData, which may rebuild the chapter
		// list inside mScrollLayout, and initView needs the tool bar, flip widget and chapter
		// list. A saved theme that is unsupported, or theme 5 while night mode is off, is reset to
		// theme 2.
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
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

		// The flip widget is the page content view inside the display view's layout.
		mPageFlipWidget = (PageContentView) mCntDisplayView.findViewById(ResourceConfig.getIdResource("reader_pagecontentview"));
		mPageFlipWidget.setPageFlipObserver(mPageFlipObserver);
		mPageFlipWidget.setTouchHandleObserver(mTouchHandleObserver);

		mScrollLayout = new SrollLayout(this, mMetrics.widthPixels);
		// update current screen when created
		mScrollLayout.setCurrentPageForBookReaderTrack();

		mChapterListView = new ChapterListViewBook(this);
		mScrollLayout.addView(mChapterListView);
		mScrollLayout.addView(mPullAddBookMarkView);

		mToolBar = new ReaderToolsBar(this);
		mToolBar.setToolsBarObserver(mToolBarObserver);

		mToolBar.setVisibility(View.INVISIBLE);
		mPullAddBookMarkView.addView(mToolBar);

		mScrollLayout.registScrollLayoutObserver(new BookReaderScrollLayoutObserver(this));
		mScrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new GlobalLayoutListener(this, GlobalLayoutListener.MODE_SCREEN_CHANGE));

		// Runs on the first layout only and then removes itself. The chapter list is offered after
		// the current message, and only if reading has not started.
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

		// Any earlier reader is finished and replaced, so only one instance is kept.
		if ( (mSelf != null) && (mSelf != this)) {
			mSelf.finish();
			mSelf = null; // Release reference
		}
		mSelf = this;

		mNeedConfirmReadLocal = false;
		mIsStartedRead = false;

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

		registHeadSetPlugListener();

		initAddToBookShelfBUtton();
		setContentView(mScrollLayout);
	}

	@Override
	public void onDestroy() {
		// clear leaves the receiver fields set, so they can still be unregistered afterwards;
		// System.gc is only a request to collect.
		super.onDestroy();
		ScreenUtil.applyBrightness(this, true); // Apply current system setting
		clear();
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

	/**
	 * Closes the book file before finishing and playing the closing animation.
	 */
	public void onExitFromReader() {
		if(mMebService != null){
			mMebService.close();
		}
		finish();
		finishAnim();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a back press, an open popup is hidden. An open loading dialog is dismissed and the
		// pending target dropped, and the reader stops and closes if nothing is shown. Share mode
		// is left. Otherwise the press is only remembered for onKeyUp.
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

		// Volume presses are consumed when they would flip a page or while a dialog or the guide
		// flip is running, so the system volume does not change; zoomed images let them through.
		case KeyEvent.KEYCODE_VOLUME_UP:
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
		// Back release acts only after a remembered press. A zoomed image is handled first, then a
		// tool bar shown over the page is toggled, then the chapter list slides away, and finally
		// the reader exits.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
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
		// Intents flagged FromNotice are ignored. Others replace the activity's intent, close any
		// open picture, and reload only when getIntentData reports a change.
		super.onNewIntent(intent);
		boolean fromNotice = intent.getBooleanExtra("FromNotice", false);
		if (!fromNotice) {
			setIntent(intent);

			if (mClientInterImpl != null) {
				mClientInterImpl.closePic();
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
		// Saves the local reading position and resets any flip in progress.
		super.onPause();
		dismissDialogs();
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
		// Closes the other reader, resumes the views and reapplies settings changed while away.
		super.onResume();
		NLog.i(TAG, "BookReader.onResume() entered!");

		closeOtherReader();
		if(mFontSettingView!=null){
			mFontSettingView.readerPreferencesFont(TTFManager.getInstance().getFonts());
		}

		mBrightNess = ReaderPreferences.getNightValue();

		mCntDisplayView.resume();

		mToolBar.resume();
		mToolBar.setBookMarkBtnEnable(!ReaderPreferences.getLoginMode());

		// Auto manual brightness mode conversion
		mIsAutoBrightness = isAutoBrightness();

		if (mIsAutoBrightness) {
			setAutoBrightness();
		} else {
			if (mFontSettingView != null) {
				updateFontButton();
			}
		}

		if (mFontSettingView != null) {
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

	/**
	 * Touches are handled in dispatchTouchEvent; this fallback consumes nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Called with 0 after a successful layout. The current chapter becomes the shown one, the page
	 * index and the offset are both reset to -2, and the neighbours are pre-fetched. Dialogs close
	 * and bookmark saving is enabled whatever the result.
	 */
	public void parsingStatusNotify(int result) {

		dismissDialogs();
		mNeedAddBookMark = true;

		if (result == 0) {
			mReaderStatus = ReaderStatus.EIdle;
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

	/**
	 * Opens the chapter list on first layout when the catalogue guide is set and nothing is read
	 * yet.
	 */
	private void checkShowChapterList() {
		if (!mIsStartedRead && ReaderPreferences.getBookReaderCatalogueGuide()) {
			showChapterListDialog();
		}
	}

	/**
	 * Slides the chapter list in, as the tool bar's chapter button does.
	 */
	private void showChapterListDialog() {
		mChapterListView.setVisibility(View.VISIBLE);
		scrollSmoothlyToRightBound();
	}

	@Override
	public void scrollSmoothlyToLeftBound() {
		mScrollLayout.scrollSmoothlyToLeftBound();
	}

	@Override
	public void scrollSmoothlyToRightBound() {
		mScrollLayout.scrollSmoothlyToRightBound();
	}

	public void setDefaultFont(String fontName) {
		// fontName must not be null. A new font drops the saved page breaks and relayouts.
		if(!fontName.equals(mFontName)){
			mOffsetTable.clear();
			mFontName = fontName;
			if (mCntDisplayView != null) {
				mCntDisplayView.setDefaultFont(mFontName);
			}
			refreshCurrentScreen();
		}
	}
	/**
	 * Only stores the speed and logs it.
	 */
	protected void setSpeed(int mVoiceSpeed) {
		this.mVoiceSpeed = mVoiceSpeed;
		NLog.d("TTSPlayer", "BookReader.mSynListener.setSpeed(), mVoiceSpeed=" + mVoiceSpeed);
	}

	public void showLoadingDialog() {
		// Shown only once the guide is gone, and never twice.
		if (mLoadingDialog.isShowing()) {
			return;
		}
		if (isGuidViewDismiss()) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void turnToChapterFromList(Intent intent) {
		// Only stores the request; nothing is loaded here.
		mTurnByChapterList = true;
		mTurnByChapterListIntent = intent;
	}

	public void updateFontButton() {
		// Clamps mFontSize to 12..35 and disables the button that would leave the range; requires
		// mFontSettingView.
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
		// The night flag is read again from the preferences.
		mIsNightTheme = (ReaderPreferences.getNightTheme());
	}

	/**
	 * Checks whether the free storage space falls below the required minimum
	 * (5M on phone storage, 20M otherwise).
	 */
	public void verifyStorage(boolean bForceCheck) {
		// Warns through mAnimHandler when free space is below 5 MiB, 5,242,880 bytes, on phone
		// storage, or below 20 MiB, 20,971,520 bytes, elsewhere. After clear the handler is null
		// and no warning is posted.
		long freeSize = 1024 * 1024 * 5;

		if (PhysicalStorage.isPhoneStorage()) {
			freeSize = 1024 * 1024 * 5;
		} else {
			freeSize = 1024 * 1024 * 20;
		}

		if (mAnimHandler != null && PhysicalStorage.getFreeSpace() < freeSize) {
			mAnimHandler.post(new SpaceNotEnoughRunnable(this));
		}
	}
}
