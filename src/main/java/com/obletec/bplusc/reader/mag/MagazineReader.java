/*
 * Opens one magazine in a MagzinePlayerView, either from a completed local download or online, and
 * acts on server replies about content, chapter info, subscriptions and favourites. onCreate runs
 * initView to build the views and presenters, then initData to attach the views and read the
 * launch Intent, then startReading, where isDownloadedBook picks local or online mode before the
 * player starts. SendGetPartContentRequest asks for online parts, handleResultPartContent handles
 * their status, and handleResult dispatches the other request codes. NotifyVmagLoaded lets
 * PagingHandler set isVmagLoaded, which most toolbar and reply code checks first, and the live
 * instance sits in the static mSelf.
 */
package com.obletec.bplusc.reader.mag;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.screen.ScreenUtil;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.drm.DRMService;
import com.obletec.bplusc.drm.ShowErrorMessage;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.layout.OnbuttonConfirmListener;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginErrorDialogHelper;
import com.obletec.bplusc.meb.observer.DrmObserver;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.GetChapterInfoPresenter;
import com.obletec.bplusc.presenter.GetPartContentPresenter;
import com.obletec.bplusc.presenter.SubscribeContent4Presenter;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.xmlparser.ChapterInfoRsp_XMLDataParser;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.CatlogBar;
import com.obletec.bplusc.reader.ComricMoveProgress;
import com.obletec.bplusc.reader.ToolsBar;
import com.obletec.bplusc.reader.ToolsBarObserver;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ReaderLightSettingView;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.obletec.bplusc.reader.widget.ScrollableIndicatorBar;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.BakDownloadImageUtil;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.obletec.sdk.ObleTec;
import com.solnorix.mag.Vmag;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagazineReader extends CMActivity implements DrmObserver
{
    public static String isSupportFreeChapter = "1";

    /**
     * Page sentinels: getIntentData turns any requested page below mFirstPage, such as 0 or -5,
     * into mCatalogPage, so -1 throughout means the catalogue rather than a numbered page.
     */
    public static final int mCatalogPage = -1;
    public static final int mFirstPage = 1;
    /**
     * Dialog ids for showDialog, onCreateDialog and removeDialog. VMAG_LOAD_SUCCESS shares the
     * value 1 with ENDPLAYDIALOG, but it is a Handler what code read only by PagingHandler, so the
     * two values never meet in the same switch.
     */
    private final int ENDPLAYDIALOG = 1;
    private final int ENDPLAYDIALOGOFFLINE = 2;
    private final int UPDATEMAGZINEDIALOG = 3;
    private final int VMAG_LOAD_SUCCESS = 1;

    /**
     * Created once in initView and set to null in onDestroy after its thread is stopped, which is
     * why most callers test it for null first.
     */
    public MagzinePlayerView mMagazinePlayerView;
    public int curDisplayingPage;

    public Context mContext;
    private Intent mIntent;
    /* 应用实例 */
    static MagazineReader mSelf = null;
    private LayoutInflater factory;
    public CMReaderAlertDialog mShowEndPlayDialog, mShowEndPlayDialogOffline;

    // 线上书籍时path为null
    private String mPath;
    protected String mContentID;
    public String mChapterID;
    private String mTriggerPageId;
    private String mBlockId;
    public String mBookName;
    private String mBigLogo;
    private String mLocalImagePath;
    public CMReaderAlertDialog mShowHintWindowDialog;
    /**
     * Screen location of the shelf item the book was opened from. It is read only when the content
     * id changes and is handed to BookOpenAnimation by finishAnim.
     */
    private int[] mLoc;
    /**
     * Becomes true when PagingHandler hides mComicMigu after the first load, and is passed to the
     * closing animation as need_update_shelf_item.
     */
    private boolean mIsMiguDismiss;
    int mAddBookMarkPosition;

    public String Tag = "MagazineReader";

    /**
     * Value of DownloadData.status that isDownloadedBook treats as a finished download; any other
     * status leads to online reading even when the file exists.
     */
    private final int STATUS_DOWNLOAD_COMPLETED = 3;
    
    public String mCatalogType = null;
    public FrameLayout mContentView = null;
    public ToolsBar mToolBar = null;
    /**
     * Receives VMAG_LOAD_SUCCESS from NotifyVmagLoaded. clearMem sets it to null, after which
     * NotifyVmagLoaded posts nothing.
     */
    private PagingHandler mHandler;
    public PaginationView mPaginationView = null;
    private CatlogBar mCatalogBar = null;
    ScrollableIndicatorBar mScrollBar = null, mFontScrollBar = null;
    public Dialog mProgressDialog = null;
    protected ComricMoveProgress moveProgress = null;
    protected View dialogView = null;
    private ViewTreeObserver vto;

    private boolean isBookMarkLoaded = false;
    public boolean isFullScreen = true;
    // 阅读起始页，目录页用mCatalogPage指定
    public int mPageToDisplay = -1;
    // 当前阅读页，目录页用mCatalogPage指定
    public int mCurrentPage = -1;
    /**
     * Page to return to: getIntentData seeds it with the normalised start page, and
     * OnVmagCenterTouched overwrites it with the player's current page.
     */
    int mResetPage = 1;

    /**
     * Refreshed from the player by updateControlPanelDisplayedText. While it is 0, curProcess is
     * left unchanged, so no division by zero happens.
     */
    private int mTotalPages = 0;
    /**
     * Progress text built by updateControlPanelDisplayedText: page 3 of 40 gives "7.5%" and page
     * 40 of 40 gives "100%".
     */
    protected String curProcess = "0%";

    /**
     * Font size kept between 12 and 35. fontButtonChecked moves it in steps of 2, updateFontButton
     * clamps it again, and onResume reloads it from ReaderPreferences.
     */
    int mSettingFontSize = 24;
    int mSettingFontColor = Color.BLACK;
    /**
     * This is only a default: updateUIResource, called from initView, replaces both colours with
     * the day or night pair.
     */
    int mSettingBackgroundColor = Color.rgb(222, 227, 247);

    private boolean mIsKeyDown;
    private boolean mIsNightTheme;
    /**
     * Set by playEnd while a chapter info request for a local book is in flight, so repeated
     * end-of-book events send only one request. It is cleared when the successful reply is
     * handled, or by handleError when reading falls back to online.
     */
    private boolean isPreparingEndDialog;

    int mSettingBrightness = 0;
    private boolean mNeedAddBookMark = true;
    // 是否添加书签成功
    private boolean mAddBookmarkSuccess = false;

    private DisplaySettingView mDisplaySettingView;

    private SubscribeContent4Presenter mSubscribeContent4Presenter;

    // 杂志刊物请求数据
    GetPartContentPresenter mGetPartContentPresenter;

    private GetChapterInfoPresenter mGetChapterInfoPresenter;

    private String mProductCatalogId = null;

    private int mCounter;
    private String mSimsi;
    private String mStoken;

    private boolean mIsFromBSView = false;

    public boolean mShowHintWindow = false;

    private boolean mIsFromBookshelf;

    /**
     * Counts consecutive DRM 401 errors seen by handleError. loadBook resets it, and so does
     * NotifyVmagLoaded once a magazine has loaded.
     */
    public int DRM_RetryNum = 0;
    /**
     * True when no completed local download exists. isDownloadedBook derives it on every
     * startReading, and handleError can force it to true to fall back from a local file to online
     * reading.
     */
    public boolean readOnLine = false;
    protected ChapterInfoRsp mChapterInfoRsp = null;
    private boolean mIsUpdateBookmark;
    /**
     * Lets the subscription success toast appear only while it is false. Replies 0 and 2017 set
     * it; 2049, 2053 and unlisted codes in processSubscribeContentResult clear it.
     */
    private boolean hasSubscribed = false;
    ReaderLightSettingView mLightSettingView;
    public boolean isTouchTurn = false;

    private String mSubscribedPrice;
    
    //杂志播放器加载状态，true：加载完成，false：未加载完成
    public boolean isVmagLoaded = false;
    /**
     * When true, the next SendGetPartContentRequest also asks for the catalogue and then clears
     * the flag. startReading sets it, and the first load in PagingHandler clears it.
     */
    public boolean isCatalogNeeded = false;
    /**
     * onKeyUp checks this to send Back to the catalogue. updateControlPanelDisplayedText clears it
     * once a page above 0 is shown.
     */
    public boolean mVisitcatalog = false;
    private ContentProductInfo mContentProductInfo;
    private String mProductID;
    /**
     * Player page recorded by PagingHandler at the first successful load; it stays -1 until then.
     */
    public int mCurPageBak = -1;
    /**
     * Makes mComicMigu.initScrawl run once, on the first loaded page above 0.
     */
    private boolean mShowScrawlChecked = false;

    //杂志模式下 ,记录当前章节的ProductChapterInfo页面是否已经打开
    private boolean mIsProductChapterInfoActivityStarted = false;
    /**
     * Request code for the product info screen. onActivityResult closes the reader on any result
     * with this code, and onNewIntent closes that screen with finishActivity.
     */
    private final int REQUEST_CODE_PRODUCTINFO = 0;

    private String mPromotionType = null;
    protected String mBookMarkId = null;
    // 判断复位U盘的时候是否需要判断是从阅读器第一次启动还是从其它activity返回阅读器
    private boolean mediamoutedAfterMediashared = false;
    /**
     * Content ids added as favourites while this reader is open. The list is created on the first
     * successful add and emptied in clearMem.
     */
    private List mFavoriteBooks = null;
    // 是否从详情界面进入后阅读器，用于点击进入阅读器的埋点
    private Boolean mIsFromDetailForTrack = false;
    // 是否从书架进入阅读器，用于点击进入阅读器的埋点
    private Boolean mIsFromBookShelfForTrack = false;
    boolean isDestroy = false;

    /* 登陆反馈回调通知接收器 */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Listens for the two actions added in registerReceiver. After a successful login it
            // clears mCancled and the retry counter. It then re-requests the current part if a
            // magazine is already loaded, or restarts reading from scratch if not. A null
            // mGetPartContentPresenter means onDestroy has already run, so the broadcast is
            // ignored. The refresh action simply closes the reader.
            NLog.i(Tag, "MagazineReader.LoginReceiver.onReceive() entered");
            String action = intent.getAction();
            if ("AUTHENTICATE_SUCCESScom.ixmerex.sdk".equals(action))
            {   
                if (mGetPartContentPresenter == null)
                {
                    return;
                }
                mCancled = false;
                mReqRetryNum = 0;

                if (isVmagLoaded){
                    SendGetPartContentRequest();
                }else{
                    startReading();
                }
            } else if ("WEB_VIEW_REFRESH_ACTIONcom.ixmerex.sdk".equals(action)) {
                finish();                               
            }
        }
    };

    /* 用户取消标志位 */
    private boolean mCancled = false;

    /* 服务器请求重试次数 */
    int mReqRetryNum = 0;
    /**
     * Handler given to the chapter info presenter and to the cover image download; clearMem sets
     * it to null.
     */
    Handler mHandleResultHandlerSelf = new MagazineResultHandler(this);

    /**
     * Returns the instance stored in mSelf. onCreate sets it, and onDestroy clears it only if it
     * still refers to the instance being destroyed, so it is null before the first onCreate and
     * after the current instance ends.
     */
    public static synchronized MagazineReader Instance()
    {
        return mSelf;
    }

    /**
     * Builds the two popup bars of the bottom toolbar: mScrollBar for the reading position and
     * mFontScrollBar for the font size. Both are sized from the screen width in pixels and the
     * density. mScrollChangedObserver is a field initialiser, so it is already set when onCreate
     * reaches initView and this method. Tapping either bar clears the bottom bar selection and
     * calls switchPopuMenu for that bar's button with false.
     */
    private void addScrollableIndicatorBar()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mScrollBar = new ScrollableIndicatorBar(this, "3");
        mScrollBar.setLayoutForListening();

        mScrollBar.setScreenSize(dm.widthPixels, dm.density);
        mScrollBar.registerScrollableIndicatorBarObserver(new ScrollIndicatorObserver(this));

        mScrollBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mToolBar.mBottomBar.checkSelectedButton(ButtonType.NULL);
                mToolBar.switchPopuMenu(mScrollBar, ButtonType.PROGRESSBUTTON, false);
            }
        });

        // 字号调节窗口
        mFontScrollBar = new ScrollableIndicatorBar(this, "3", true);
        mFontScrollBar.setScreenSize(dm.widthPixels, dm.density);
        mFontScrollBar.registerScrollableIndicatorBarObserver(mScrollChangedObserver);

        mFontScrollBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mToolBar.mBottomBar.checkSelectedButton(ButtonType.NULL);
                mToolBar.switchPopuMenu(mFontScrollBar, ButtonType.FONTSIZE, false);
            }
        });
    }

    protected View.OnClickListener mRecommendListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

        }
    };

    /**
     * Closes the activity with finish alone, without the shelf animation that onExitFromReader may
     * start.
     */
    protected View.OnClickListener mDetailListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    protected View.OnClickListener mScoreListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

        }
    };

    /**
     * Finds where the cover image named by mBigLogo lives on disk, for the closing animation. Only
     * http URLs are handled. If the file check fails and a network is present, a download is sent
     * through DownloadContentPresenter. mLocalImagePath gets the expected path even when the file
     * is still being fetched or cannot be fetched.
     */
    private void checkImage()
    {
        if(mBigLogo != null && mBigLogo.startsWith("http://"))
        {
            String imageName = PhysicalStorage.getImageName(mBigLogo);
            if(imageName != null)
            {
                String absolutePath = PhysicalStorage.getImagePath() + imageName;
                boolean ret = BakDownloadImageUtil.checkImageFile(absolutePath);
                if (!ret  && NetState.getInstance().isNetWorkConnected())
                {
                    DownloadContentPresenter downLoadPresenter = new DownloadContentPresenter(this, mHandleResultHandlerSelf, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_IMAGE_HTTP);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", mBigLogo);
                    downLoadPresenter.sendRequest(bundle);
                }
                mLocalImagePath = absolutePath;
            }
        }
    }

    /**
     * Each view, the PagingHandler and the ToolsBar setup are created only while still null, so a
     * later call reuses them. The indicator bars, the layout listener and the three presenters are
     * created anew on every call. The presenters take mContext, so onCreate must set mContext
     * before calling this.
     */
    protected void initView()
    {
        if (mContentView == null)
        {
            mContentView = new FrameLayout(this);
        }

        if (mMagazinePlayerView == null)
        {
            mMagazinePlayerView = new MagzinePlayerView(this);
        }

        if (mToolBar == null)
        {
            mToolBar = new ToolsBar(this);
            /* 隐藏下载按钮 */
            mToolBar.mTitleBar.setInvisableButton(ButtonType.DOWNLOAD);
            mToolBar.mTitleBar.setVisableButton(ButtonType.BOOKMARKBUTTON);
            /* 启用字号调节按钮 */
            mToolBar.mBottomBar.enableProgressButton(true);
            mToolBar.mBottomBar.enableButtonDay(true);
            mToolBar.mBottomBar.enableFontSizeButton(true);
            mToolBar.mBottomBar.enableTTSButton(false);
            mToolBar.mBottomBar.enableDisplayButton(false);
            mToolBar.mBottomBar.enablePlayButton(false);
            mToolBar.mBottomBar.enableLightButton(false);
            mToolBar.mBottomBar.enableShareButton(false);
            mToolBar.mBottomBar.enableCommentButton(false);
            mToolBar.setToolsBarObserver(toolsBarObserver);
        }

        if (mCatalogBar == null)
        {
            mCatalogBar = new CatlogBar(this, toolsBarObserver);
        }

        if (mPaginationView == null)
        {
            mPaginationView = new PaginationView(this);
        }

        if (moveProgress == null)
        {
            moveProgress = new ComricMoveProgress(getApplicationContext());
        }

        if (mHandler == null)
        {
            mHandler = new PagingHandler();
        }

        // Theme and brightness come from ReaderPreferences, which onCreate loads before initView
        // runs.
        mIsNightTheme = ReaderPreferences.getNightTheme();
        ReaderPreferences.getNightValue();
        mSettingBrightness = ReaderPreferences.getNightValue();

        addScrollableIndicatorBar();

        vto = mContentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                
            }
        });

        // The part-content and subscription presenters report to mHandleResultPartContentHandler,
        // and the chapter info presenter reports to mHandleResultHandlerSelf. Both handlers are
        // field initialisers, so they exist before this line runs.
        mGetPartContentPresenter = new GetPartContentPresenter(mContext, mHandleResultPartContentHandler);
        mSubscribeContent4Presenter = new SubscribeContent4Presenter(mContext, mHandleResultPartContentHandler);
        mGetChapterInfoPresenter = new GetChapterInfoPresenter(mContext, mHandleResultHandlerSelf);
        updateUIResource();
    }

    /**
     * These callbacks are handed to LoginManager; mTurnUserAgent is the one every requireLogin
     * call in this class passes. clearMem sets all of them to null.
     */
    private LoginCallback mPrevChapterAgent = new PrevChapterLoginCallback(this);

    private LoginCallback mNextChapterAgent = new NextChapterLoginCallback(this);

    public LoginCallback mTurnUserAgent = new ReaderLoginCallback(this);

    /**
     * Moves the font size by 2 within 12 to 35. For example, 34 plus 2 gives 36, which is clamped
     * to 35, and 13 minus 2 gives 11, which is raised to 12. Only the two size buttons change the
     * value and restyle the player. Any button still saves the size and refreshes which size
     * buttons are enabled.
     */
    final void fontButtonChecked(ButtonType aButtonType)
    {
        int newValue = mSettingFontSize;
        switch (aButtonType)
        {
        case DECREASEBUTTON:

            newValue -= 2;
            if (newValue < 12)
            {
                newValue = 12;
            }

            mSettingFontSize = newValue;
            setVmagStyle();

            break;
        case INCREASEBUTTON:

            newValue += 2;
            if (newValue > 35)
            {
                newValue = 35;
            }

            mSettingFontSize = newValue;
            setVmagStyle();

            break;
        default:
            break;
        }

        ReaderPreferences.setFontSize(mSettingFontSize);
        ReaderPreferences.save();
        updateFontButton();
    }

    /**
     * The new theme goes into ReaderPreferences before updateUIResource runs, because
     * updateUIResource reads the theme back from there. Swapping the order would repaint with the
     * old theme.
     */
    final void toggleNightMode()
    {
        mIsNightTheme = !mIsNightTheme;
        ReaderPreferences.setNightTheme(mIsNightTheme);
        ReaderPreferences.save();

        updateUIResource();
        setVmagStyle();
    }

    final void finishRead()
    {
        onExitFromReader();
    }

    /**
     * Clamps the value to 30 through 255 and applies it as window brightness on a 0 to 1 scale.
     * For example, 10 becomes 30, giving 30 / 255, about 0.118, and 300 becomes 255, giving 1.0.
     * The clamped value is also broadcast with the auto-brightness state and saved as the night
     * value.
     */
    final void lightButtonChecked(int value)
    {
        int newValue = value;
        if (newValue > 30)
        {
            newValue = value;
        }
        else
        {
            newValue = 30;
        }
        if (newValue > 255)
        {
            newValue = 255;
        }
        // Converting to float before dividing keeps the fraction; integer division would give 0
        // for every value below 255.
        float screenLight = newValue;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = screenLight / 255;
        getWindow().setAttributes(lp);
        Intent intent_1 = new Intent("pdf_broadcast_receivercom.ixmerex.sdk");
        intent_1.putExtra("BRIGHTNESS", newValue);
        intent_1.putExtra("ISAUTOBRIGHT", ScreenUtil.isAutoBrightness());
        sendBroadcast(intent_1);

        ReaderPreferences.setNightValue(newValue);
        ReaderPreferences.save();
    }

    /**
     * Called when the player finishes loading. After an 80 ms delay, VMAG_LOAD_SUCCESS is posted
     * to PagingHandler, which does the first-load bookkeeping.
     */
    public void NotifyVmagLoaded()
    {
        DRM_RetryNum = 0;
        if (mHandler != null)
        {
            mHandler.sendEmptyMessageDelayed(VMAG_LOAD_SUCCESS, 80);
        }
    }

    /**
     * Taps on the catalogue page are ignored. On a content page, the panel text is refreshed, the
     * current page is kept in mResetPage, and the full-screen state follows the player's flag.
     */
    public void OnVmagCenterTouched(boolean fullScreen, Vmag vmag)
    {
        NLog.d(Tag, "OnVmagCenterTouched:" + fullScreen);
        if (!vmag.isCatalog())
        {
            updateControlPanelDisplayedText();
            mResetPage = mMagazinePlayerView.getCurPageNum();
            switchToFullScreenMode(fullScreen);
        }
    }

    /**
     * Asks the server for the part at mPageToDisplay, with parameters of the form "page,flag",
     * where flag 1 also requests the catalogue. Before the first load with page -1 this gives
     * "-1,1"; after loading, with page 5, it gives "5,0". Every request sent while isVmagLoaded is
     * false carries flag 1. After loading, the flag is 1 only if isCatalogNeeded was set again,
     * and it is cleared after that one use.
     */
    public void SendGetPartContentRequest()
    {
        String parameters = null;

        int pageNumber = mPageToDisplay;
         if (!isVmagLoaded)
         {
             isCatalogNeeded = true;
         }
        // 是否含有目录
        if (isCatalogNeeded)
        {
            parameters = new StringBuilder().append(pageNumber).append(",1").toString();
            isCatalogNeeded = false;
        }
        else
        {
            parameters = new StringBuilder().append(pageNumber).append(",0").toString();
        }


        Bundle bundle = new Bundle();
        bundle.putString("catalogId", "");
        bundle.putString("contentId", mContentID);
        bundle.putString("chapterId", "-1");
        bundle.putString("parameters", parameters);
        bundle.putString("version", HttpUtils.mVmagVersion);
        bundle.putString("pageId", mTriggerPageId);
        bundle.putString("blockId", mBlockId);
        // 获取异步框架要求的headers
        HashMap<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("x-obletec-msisdn", LoginModel.getEncodedAccount());
        bundle.putSerializable("hesders", headersMap);
        NLog.i(Tag, "MagazineReader.SendGetPartContentRequest() send request: parameter:" + parameters);
        if (mGetPartContentPresenter != null)
        {
            mGetPartContentPresenter.sendRequest(bundle);
        }
    }

    /**
     * Restarts the magazine from the catalogue; the read-again button of the end dialog calls
     * this. removeDialog discards the cached end dialog so onCreateDialog builds it again next
     * time. The content view is rebuilt, and views added later draw on top, so here the pagination
     * view sits above the toolbar. The chapter info is cleared after startReading, so playEnd sees
     * no chapter data until a new reply sets it.
     */
    final void loadBook()
    {
        // 清除阅读状态
        mPageToDisplay = -1;
        mCurrentPage = -1;

        removeDialog(ENDPLAYDIALOG);

        mTriggerPageId = "-22";

        DRM_RetryNum = 0;
        // 删除加入所有视图
        mContentView.removeAllViews();
        setContentView(mContentView);
        if (mMagazinePlayerView != null && mContentView != null && mToolBar != null && mCatalogBar != null)
        {
            // 添加翻页组件
            mContentView.addView(mMagazinePlayerView);
            mContentView.addView(mToolBar);
            mContentView.addView(mCatalogBar);
            mContentView.addView(moveProgress);
            mMagazinePlayerView.setFullScreenMode(true);
            mToolBar.hidePopupMenu();
            mToolBar.mTitleBar.setVisibility(View.GONE);
            mToolBar.mBottomBar.setVisibility(View.GONE);
            mCatalogBar.setVisibility(View.GONE);
        }
        if (mPaginationView != null)
        {
            mPaginationView.reset();
            mContentView.addView(mPaginationView);
            mPaginationView.hidePagination();
        }
        startReading();
        if (readOnLine) {
            mToolBar.mComicMigu.restart();
        }
        // 清除章节信息
        mChapterInfoRsp = null;
    }

    /**
     * Copies the launch parameters into fields. The Intent kept by onNewIntent takes precedence
     * over getIntent and is used up here, so a later call falls back to getIntent. Missing values
     * get defaults: a start page below 1 becomes the catalogue (-1), an empty page id becomes
     * "-99" and an empty block id becomes "-1". mCurrentPage always starts on the catalogue.
     */
    private void getIntentData()
    {

        mContentProductInfo = null;

        Intent lIntent = mIntent != null ? mIntent : getIntent();

        String tmpContentID = mContentID;
        mContentID = lIntent.getStringExtra("CONTENT_ID_TAG");
        mChapterID = lIntent.getStringExtra("CHAPTER_ID_TAG");
        mBookName = lIntent.getStringExtra("BOOKNAME_TAG");
        mPageToDisplay = lIntent.getIntExtra("CHAPTER_NUM_TAG", -1);
        mIsFromBSView = lIntent.getBooleanExtra("BSVIEW_FLAG", false);
        mIsFromDetailForTrack = lIntent.getBooleanExtra("TAG_FROM_DETAIL_FORTRACK", false);
        mIsFromBookShelfForTrack = lIntent.getBooleanExtra("TAG_FROM_BOOKSHELF_FROTRACK", false);
        mBigLogo = lIntent.getStringExtra("BIG_LOGO_TAG");
        // The shelf origin and item location are read on the first call, when the old id is null,
        // and whenever the content id changes. Reopening the same book keeps the earlier values.
        if ((tmpContentID == null) || (!tmpContentID.equals(mContentID)))
        {
            mIsFromBookshelf = lIntent.getBooleanExtra("from_bookshelf", false);
            mLoc = lIntent.getIntArrayExtra("bookshelf_item_location");
        }
        
       checkImage();

        NLog.d(Tag, "received mPageToDisplay:" + mPageToDisplay);
        
        if (mPageToDisplay < mFirstPage)
        {
            mPageToDisplay = mCatalogPage;
        }

        mCurrentPage = mCatalogPage;

        mTriggerPageId = lIntent.getStringExtra("PAGE_ID_TAG");
        if (mTriggerPageId == null || mTriggerPageId.equals(""))
        {
            mTriggerPageId = "-99";
        }

        mBlockId = lIntent.getStringExtra("BLOCK_ID_TAG");
        if (mBlockId == null || mBlockId.equals(""))
        {
            mBlockId = "-1";
        }
        
        mIntent = null;

        mResetPage = mPageToDisplay;
        NLog.d(Tag, "mContentID:" + mContentID+"," +
                "mBookName:" + mBookName+"," +
                " mPageToDisplay:" + mPageToDisplay+"," +
                 " mBigLogo:" + mBigLogo);
    }

    // 初始化该书籍是否是加入书架状态
    private void initAddToBookShelfBUtton()
    {
        if ((mToolBar != null) && (mToolBar.mTitleBar != null))
        {
            mToolBar.mTitleBar.setAddToBookShelfStatus(false);
        }
    }
    
    /**
     * Decides between local and online reading. A book counts as local only if a download record
     * exists, its path is non-empty, the file exists and the status equals
     * STATUS_DOWNLOAD_COMPLETED; then mPath is set to that path. readOnLine is always written as
     * the inverse of the result, so calling this is enough to switch modes.
     */
    private boolean isDownloadedBook()
    {
        DownloadData downLoadData = DownloadDAO.Instance().getDownloadDataByContentID(mContentID);

        File file = null;
        boolean localFound = false;
        if ((downLoadData != null) && !StringUtil.isNullOrEmpty(downLoadData.localPath)
                && (file = new File(downLoadData.localPath)) != null && file.exists())
        {
            if (downLoadData.status == STATUS_DOWNLOAD_COMPLETED)
            {
                mPath = downLoadData.localPath;
                localFound = true;
            }
        }

        readOnLine = !localFound;

        if (!readOnLine) {
            mIsFromDetailForTrack.booleanValue();
            mIsFromBookShelfForTrack.booleanValue();
        } else {
            mIsFromDetailForTrack.booleanValue();
            mIsFromBookShelfForTrack.booleanValue();
        }

        return localFound;
    }

    /**
     * Handles replies for the requests outside the part-content flow. Cancelled replies and
     * request codes 0, 1, 5 and 68 are ignored. The status checks come before the request
     * dispatch, so a null, -1, 7071, 9002, 9003, 9009, -2 or 7187 status is handled here, in the
     * same way for every request code, before any per-request method sees it. Only a null status
     * returns false, after an error dialog is shown and the reader closes.
     */
    public boolean handleResult(final String status, final int request, final Object entry)
    {
        NLog.i(Tag, "MagazineReader.handleResult(request=" + request + ")" + ", entered");
        
        if (mCancled || request == 0
                || request == 1
                || request == 5 
                || request == 68) 
        {
            return true;
        }
        else
        {
            NLog.i(Tag, "MagazineReader.handleResult(request=" + request + "), response status =" + status);
           
            // 获取失败处理
            if (null == status)
            {
                if (null != mProgressDialog)
                {
                    mProgressDialog.dismiss();
                }
                // 服务器异常时，弹出错误提示框。
                new ErrorDialog(MagazineReader.this).showErrorDialog(false);
                onExitFromReader();
                return false;
            }
            // Connection and session statuses show one disconnect dialog at a time, and confirming
            // it asks the user to log in with mTurnUserAgent.
            if ((status != null) && (status.equalsIgnoreCase("-1") || status.equalsIgnoreCase("7071")
                    || status.equalsIgnoreCase("9002") || status.equalsIgnoreCase("9003")) && request != 5)
            {
                if (null != mProgressDialog)
                {
                    mProgressDialog.dismiss();
                }
                dismissProgressDialog();

                if (!ErrorDialog.isDisconnectDialogShowing(this))
                {
                    new ErrorDialog(MagazineReader.this).showDisconnectDialog(true, status,
                            new OnbuttonConfirmListener()
                            {
                                @Override
                                public void onConfirm()
                                {
                                        LoginManager.requireLogin(MagazineReader.this, mTurnUserAgent);
                                }
                            });

                }
            }
            else if (status != null && "9009".equals(status))
            {
                // 重新登录
                LoginManager.requireLogin(MagazineReader.this, mTurnUserAgent);

            }
            else 
            // 全部去掉服务器的错误描述，使用本地的error描述
            if (status.equals("-2") && request != 5)
            {
                if (null != mProgressDialog)
                {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();

                onExitFromReader();
            }
            else if ("7187".equals(status))
            {
                dismissProgressDialog();
                LoginErrorDialogHelper.showLoginErrorDialog(mContext);
            }
            else if (request == 2)
            {
                // Request 2 goes to processGetChapterInfoResult. Below it, 8, 11, 6, 83 and 38 go
                // to the subscription, catalogue subscription, favourite and bookmark methods. 69
                // is answered here with a success or failure toast followed by closing. Any other
                // code falls through and returns true.
                processGetChapterInfoResult(status, request, entry);
            }
            else if (request == 8)
            {
                processSubscribeContentResult(status, (XML.Doc) entry);
            }
            else if (request == 11)
            {
                processSubscribeCatalogResult(status, (XML.Doc) entry);
            }
            else if (request == 6)
            {
                processAddFavoriteResult(status, (XML.Doc) entry);
            }
            else if (request == 83)
            {
                processDeleteFavorite(status);
            }
            else if (request == 38)
            {
                processDeleteBookMarkResult(status);
            }
            else if (request == 69)
            {
                dismissProgressDialog();
                if ("0".equalsIgnoreCase(status))
                {
                    Toast.makeText(MagazineReader.this,
                            getString(ResourceConfig.getStringResource("magazine_reserveupdate_success")),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(MagazineReader.this,
                            getString(ResourceConfig.getStringResource("magazine_reserveupdate_fail")),
                            Toast.LENGTH_SHORT).show();
                }

                onExitFromReader();
            }
            
        }
        return true;
    }

    /**
     * In local mode only a "0" status matters, and it restarts reading; every other status is
     * dropped. Online, request 3 is the part-content request with retry and error handling, and
     * any other request code is treated as a subscription reply.
     */
    public void handleResultPartContent(final String status, final int request, Bundle bundle, final Object entry)
    {
        NLog.i(Tag, "MagzineReader.handleResultPartContent(), request=" + request + ", status=" + status);
        if(!readOnLine){
            if ("0".equalsIgnoreCase(status))
            {
                startReading();
            }
            return ;
        }

        // 请求内容数据
        if (request == 3)
        {
            // Statuses -2, -1 and 7071 count toward mReqRetryNum. Status 0 shows the content, 2016
            // starts a subscription, 2049 closes the reader and 9009 asks for login. Any other
            // code shows the server text and closes the reader only if nothing has loaded yet.
            switch (StringUtil.parseInt(status))
            {
            case -2:
            case -1:
            case 7071:
                // The counter starts at 0, so the first and second failures show a retry dialog
                // whose confirm resends the request. The third failure resets the counter to 0,
                // signals the player's update handler, shows the network hint and exits if the
                // magazine never loaded.
                mReqRetryNum++;
                if (mReqRetryNum < 3)
                {
                    // If a disconnect dialog is already showing, the failure still counts but no
                    // second dialog appears.
                    if (!ErrorDialog.isDisconnectDialogShowing(this))
                    {
                        new ErrorDialog(MagazineReader.this).showDisconnectDialog(true, status,
                                new OnbuttonConfirmListener()
                                {
                                    @Override
                                    public void onConfirm()
                                    {   
                                        SendGetPartContentRequest();
                                    }
                                });
                    }
                }
                else
                {
                    mReqRetryNum = 0;
                    dismissProgressDialog();
                    if (mMagazinePlayerView != null)
                    {
                        mMagazinePlayerView.mUpdatehandler.sendEmptyMessage(0);
                    }
                    Toast.makeText(this, getString(ResourceConfig.getStringResource("network_error_hint")),
                            Toast.LENGTH_SHORT).show();
                    // 如果为第一次就失败了则退出阅读器
                    if (!isVmagLoaded)
                    {
                        onExitFromReader();
                    }
                }
                break;
            case 0: // 获取内容成功
                mReqRetryNum = 0;
                OnGetPartContentSucceed(bundle);
                break;
            case 2016:
                mReqRetryNum = 0;
                OnGetPartContentSubscribeError(bundle, entry);
                break;
            case 2049:
                onExitFromReader();
                break;
            case 7187:
                dismissProgressDialog();
                LoginErrorDialogHelper.showLoginErrorDialog(mContext);
                break;
            case 9009:// 所有请求统一登陆
                mReqRetryNum = 0;
                dismissProgressDialog();
                LoginManager.requireLogin(MagazineReader.this, mTurnUserAgent);
                break;
            default:// 其他错误
                dismissProgressDialog();
                Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
                if (!isVmagLoaded)
                {
                    onExitFromReader();
                }
                break;
            }
        }
        else
        {

            // Subscription replies: 0 and 2017 both show the content that came with the reply, and
            // 9002 and 9003 open the session timeout dialog. Everything else goes to
            // processSubscribeContentResult without a document.
            if ("0".equalsIgnoreCase(status))
            {
                //杂志模式提示订购成功
                if (!hasSubscribed){
                    Toast.makeText(MagazineReader.this,
                            getString(ResourceConfig.getStringResource("boutique_reserve_success")),
                            Toast.LENGTH_SHORT).show();
                    hasSubscribed = true;
                }
                OnGetPartContentSucceed(bundle);
            }
            else if ("2017".equalsIgnoreCase(status))
            {
               // 已订阅直接显示内容
                hasSubscribed = true;
                OnGetPartContentSucceed(bundle);
            }
            else if (status != null
                    && (status.equalsIgnoreCase("9002") || status.equalsIgnoreCase("9003")))
            {
                onHandleSessionTimeoutState(request, status);
            }
            else
            {   
                processSubscribeContentResult(status,  null);
            }
        }
    }

    /**
     * Accepts two reply shapes, and the bundle must not be null. An XML reply is parsed into
     * mChapterInfoRsp, and its content path goes to the player's startDataFetching; the document
     * is cleared right after parsing. A reply with a "filename" passes that file and
     * mPageToDisplay to onPartContentData. A bundle with neither only closes the progress dialog.
     */
    private void OnGetPartContentSucceed(Bundle bundle)
    {
        boolean isXML = bundle.getBoolean("isXML");
        NLog.i(Tag, "MagazineReader.OnGetPartContentSucceed() entered, isXML=" + isXML);
        if (isXML)
        {
            XML.Doc doc = (XML.Doc) bundle.getSerializable("doc");
            mChapterInfoRsp = ChapterInfoRsp_XMLDataParser.getInstance().getChapterInfoRsp(doc);
            if (doc != null)
            {
                doc.clear();
            }
            // The parser returns null when the reply cannot be parsed, so that case is handled
            // here before the content path is read.
            if (mChapterInfoRsp == null)
            {
                dismissProgressDialog();
                Toast.makeText(mContext, getString(ResourceConfig.getStringResource("format_error")),
                        Toast.LENGTH_SHORT).show();
                if (!isVmagLoaded)
                {
                    finish();
                }
                return;
            }
            // mPath now holds the reply's content path, which isStoredInSdcard and readOnSdcard
            // also check.
            mPath = mChapterInfoRsp.getContent();
            if (mMagazinePlayerView != null && mPath != null)
            {
                mMagazinePlayerView.startDataFetching(mPath);
            }
        }
        else if (bundle.getString("filename") != null)
        {
            if (mMagazinePlayerView != null)
            {
                mMagazinePlayerView.onPartContentData(bundle.getString("filename"), mPageToDisplay);
            }
        }
        else
        {
            NLog.e(Tag, "MagzineReader.OnGetPartContentSucceed(), isXMl= false, dataPath=null");
            dismissProgressDialog();
        }
    }

    /**
     * Handles status 2016 on the part-content request. If the reply is XML and carries product
     * info, the product is stored and a single-chapter subscription is sent at once.
     */
    private void OnGetPartContentSubscribeError(Bundle bundle, Object entry)
    {
        if (bundle != null && bundle.getBoolean("isXML"))
        {   
            ContentProductInfo pInfo = (ContentProductInfo) entry;
            if (pInfo != null)
            {
                mContentProductInfo = pInfo;
                mProductID = mContentProductInfo.getProductID();
                String price = mContentProductInfo.price;
                sendSubscribeContent4Request();
            }
        }

    }

    /**
     * Reports the add-to-favourites reply. Beyond dismissing the progress dialog, nothing happens
     * unless a magazine is loaded and the player and bars exist. On success the content id is
     * added to mFavoriteBooks once, and the list is created on first use. Status 7018 shows a
     * one-button dialog that only closes itself.
     */
    private void processAddFavoriteResult(String status, XML.Doc doc)
    {
        dismissProgressDialog();
        if (isVmagLoaded && mMagazinePlayerView != null && mToolBar != null && mCatalogBar != null)
        {
            switch (StringUtil.parseInt(status))
            {
            case -2:
                Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
                onExitFromReader();
                break;
            case 0:
                Toast.makeText(this,
                        getString(ResourceConfig.getStringResource("abstract_favoriate_toast"))
                                + getString(ResourceConfig.getStringResource("success")), Toast.LENGTH_SHORT).show();
                if (mFavoriteBooks == null)
                {
                    mFavoriteBooks = new ArrayList<>();
                }
                if (mContentID != null && !mFavoriteBooks.contains(mContentID))
                {
                    mFavoriteBooks.add(mContentID);
                }
                mToolBar.setBookCollected(true);
                break;
            case 7018:
                final CMReaderAlertDialog fullDialog = new CMReaderAlertDialog(this, 0, 1);
                fullDialog.setTitleTxt(ResourceConfig.getStringResource("abstract_favoriate_full"))
                        .setPositiveButton(ResourceConfig.getStringResource("button_confirm"),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        fullDialog.dismiss();
                                    }
                                }).show();
                break;
            case 9009:
                LoginManager.requireLogin(MagazineReader.this, mTurnUserAgent);
                break;
            default:
                Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Reports a bookmark deletion. On success, removeLocalBookmark clears the toolbar bookmark
     * state. The method returns true in every case.
     */
    private boolean processDeleteBookMarkResult(String status)
    {
        dismissProgressDialog();
        switch (StringUtil.parseInt(status))
        {
        case 0:
            String toastStr = getString(ResourceConfig.getStringResource("delete_bookmark_sucess"));
            Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
            removeLocalBookmark();
            break;
        default:
            Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
            break;
        }
        return true;
    }

    /**
     * Reports a favourite deletion. status cannot be null here, because handleResult has already
     * returned on a null status.
     */
    private boolean processDeleteFavorite(String status)
    {
        dismissProgressDialog();
        if (isVmagLoaded && mMagazinePlayerView != null && mToolBar != null && mCatalogBar != null)
        {
            if (!status.equalsIgnoreCase("0"))
            {
                Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
            }
            else if (mToolBar != null)
            {
                if (mContentID != null && mFavoriteBooks != null)
                {
                    mFavoriteBooks.remove(mContentID);
                }
                mToolBar.setBookCollected(false);
                Toast.makeText(this,
                        getString(ResourceConfig.getStringResource("abstract_delete_favoriate_toast"))
                                + getString(ResourceConfig.getStringResource("success")), Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    /**
     * Handles the chapter info reply. On 0 it parses the document; a parse failure shows a format
     * error and closes the reader only if nothing has loaded. If playEnd is waiting for this
     * reply, the end-of-book toast is shown and the flag cleared instead of restarting reading.
     * Otherwise reading starts again with the new data.
     */
    private void processGetChapterInfoResult(String status, int request, Object entry)
    {
        dismissProgressDialog();
        switch (StringUtil.parseInt(status))
        {
        case -2:
            Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
            onExitFromReader();
            break;
        case -1:
        case 7071:
            onHandleSessionTimeoutState(request, status);
            break;
        case 0:
            if (entry != null)
            {
                XML.Doc doc = (XML.Doc) entry;
                mChapterInfoRsp = ChapterInfoRsp_XMLDataParser.getInstance().getChapterInfoRsp(doc);
                if (doc != null)
                {
                    doc.clear();
                }
                if (mChapterInfoRsp == null)
                {
                    Toast.makeText(mContext, getString(ResourceConfig.getStringResource("format_error")),
                            Toast.LENGTH_SHORT).show();
                    if (!isVmagLoaded)
                    {
                        finish();
                    }
                    break;
                }
                if (isPreparingEndDialog)
                {
                    Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_SHORT).show();
                    isPreparingEndDialog = false;
                    break;
                }
                startReading();
            }
            break;
        // Status 2016 carries product info. If the auto-subscribe preference is "0", a
        // subscription is sent at once; otherwise a fixed message is shown for a long time.
        case 2016:
            ContentProductInfo pInfo = (ContentProductInfo) entry;
            if (pInfo != null)
            {
                mContentProductInfo = pInfo;
                mProductID = mContentProductInfo.getProductID();
                if ("0".equalsIgnoreCase(ReaderPreferences.getIsAutoSubscribe()))
                {
                    sendSubscribeContent4Request();
                    break;
                }
                Toast.makeText(mContext,
                        "\u8be5\u672c\u56fe\u4e66\u4f01\u4e1a\u672a\u8ba2\u8d2d\u54e6\uff0c\u6682\u4e0d\u652f\u6301\u4e0b\u8f7d\u3002",
                        Toast.LENGTH_LONG).show();
            }
            break;
        case 9009:
            LoginManager.requireLogin(MagazineReader.this, mTurnUserAgent);
            break;
        default:
            new ErrorDialog(this).showErrorDialog(false);
            onExitFromReader();
            break;
        }
    }

    /**
     * Reacts to phone storage being shared, and does nothing unless PhysicalStorage reports phone
     * storage. This branch requires getLoginMode() to be false, so the condition holds exactly
     * when a network is connected; then the launch data is read again and reading restarts.
     * Otherwise a hint is shown and the reader closes.
     */
    public void comic_mediashared()
    {
        if (PhysicalStorage.isPhoneStorage() == true)
        {
            if (ReaderPreferences.getLoginMode() == false
                    && (NetState.getInstance().isNetWorkConnected() || ReaderPreferences.getLoginMode()))
            {
                getIntentData();
                startReading();
            }
            else
            {
                Toast.makeText(MagazineReader.this,
                        getString(ResourceConfig.getStringResource("download_complete_UMSMode")), Toast.LENGTH_LONG)
                        .show();
                onExitFromReader();
            }
        }
    }

    /**
     * Reopens the book after storage is mounted again, but only if
     * setMediamoutedAfterMediashared(true) was called earlier.
     */
    public void comic_mediamouted()
    {
        if (mediamoutedAfterMediashared)
        {
            getIntentData();
            startReading();
        }
    }

    /**
     * Only a Menu key press is intercepted; every other event, including the Menu release, goes to
     * the default dispatch. While nothing is loaded, or while moveProgress is showing, the press
     * is reported as unhandled and not dispatched further.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean ret = false;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
            // Once loaded, on a content page of a magazine with a catalogue, the player handles
            // the menu. On the catalogue, or in a magazine without one, the press is left
            // unhandled when offline or in login mode, and consumed otherwise.
            if (isVmagLoaded && (moveProgress == null || !moveProgress.isShown()))
            {
                if(mMagazinePlayerView.vmag.isHasCatalog() && !mMagazinePlayerView.vmag.isCatalog()) {
                    if (mMagazinePlayerView != null && null != mMagazinePlayerView.vmag) {
                        mMagazinePlayerView.vmag.isFullScreen();
                    }
                    
                    onMenuKeyClick();
                    
                } else if (!NetState.getInstance().isNetWorkConnected() || ReaderPreferences.getLoginMode())
                {
                    return false;
                }
                ret = true;
            }

        }
        else
        {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    private void onMenuKeyClick()
    {
        mMagazinePlayerView.onMenuKeyClick();
    }

    /**
     * The title and full-screen flags are set before super.onCreate and setContentView, as Android
     * requires for window features. ReaderPreferences is loaded and mContext set before initView,
     * which reads preferences and passes mContext to the presenters. The receiver is registered
     * last and unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        NLog.i(Tag, "MagazineReader.onCreate() entered");
        // 阅读时采用全屏模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ReaderPreferences.load(this);
        mContext = this;
        mSelf = this;
        initView();
        initData();

        setContentView(mContentView);
    
        startReading();

        registerReceiver();
    }

    /**
     * Prepares the views and reading parameters for a fresh start; onNewIntent also runs it. Here
     * the pagination view is added right after the player, below the toolbar, and shown, unlike in
     * loadBook.
     */
    protected void initData()
    {
        mSubscribedPrice = null;

        mContentView.removeAllViews();
        // permitAll means disk and network work on the main thread is not reported on API levels
        // above GINGERBREAD.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        if (mMagazinePlayerView != null && mContentView != null && mToolBar != null && mCatalogBar != null)
        {
            // 添加翻页组件
            mContentView.addView(mMagazinePlayerView);

            if (mPaginationView != null)
            {
                mContentView.addView(mPaginationView);
                mPaginationView.showPagination();
            }

            mContentView.addView(mToolBar);
            mContentView.addView(mCatalogBar);
            mContentView.addView(moveProgress);
            mMagazinePlayerView.setFullScreenMode(true);
            mToolBar.hidePopupMenu();
            mToolBar.mTitleBar.setVisibility(View.GONE);
            mToolBar.mBottomBar.setVisibility(View.GONE);
            mCatalogBar.setVisibility(View.GONE);
        }

        // 获取Intent中的参数
        getIntentData();

        // moveProgress starts hidden; in online mode setProgressBar shows it again.
        moveProgress.hide();

        // Short-circuit evaluation means isDownloadedBook runs here only when there is no network.
        // An offline reader without a finished download closes at once.
        if (!NetState.getInstance().isNetWorkConnected() && !isDownloadedBook())
        {
            NLog.i(Tag, "MagazineReader.onCreate() entered online, no network connected");
            Toast.makeText(MagazineReader.this,
                    getResources().getString(ResourceConfig.getStringResource("network_error_hint")),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Marks reading as coming from the SD card when mPath starts with the external storage
     * directory. A null mPath, as in online reading before any reply, never sets the mark.
     */
    public void readOnSdcard()
    {
        File sdcard = Environment.getExternalStorageDirectory();
        if (mPath != null && sdcard != null && mPath.startsWith(sdcard.toString()))
        {
            PhysicalStorage.setReadOnSdcard(true);
        }
    }

    /**
     * Builds the managed dialogs requested through showDialog. Android caches each one until
     * removeDialog, so text such as the book name is taken when the dialog is first created.
     * Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        // ENDPLAYDIALOG has no break, so after the last-page toast it goes on to build and return the
        // same offline end dialog as ENDPLAYDIALOGOFFLINE.
        case ENDPLAYDIALOG:
        	Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_SHORT).show();
            // 继续创建离线结束对话框
        case ENDPLAYDIALOGOFFLINE:
            factory = LayoutInflater.from(this);
            View magazineOffEndDialogView = factory.inflate(ResourceConfig.getLayoutResource("comic_offline_enddialog"),
                    null);
            TextView alert_text = (TextView) magazineOffEndDialogView.findViewById(ResourceConfig
                    .getIdResource("DialogText"));
            // The positive button, labelled from comic_read_again_button_no, closes the reader.
            // The negative button, labelled from comic_read_again_button_yes, restarts from the
            // catalogue through loadBook. The book name is shown only when both it and the text
            // view exist.
            mShowEndPlayDialogOffline = new CMReaderAlertDialog(this, 0, 2);
            mShowEndPlayDialogOffline.setView(magazineOffEndDialogView);

            if (mBookName != null && alert_text != null)
            {
                alert_text.setText(mBookName);
            }
            mShowEndPlayDialogOffline.setPositiveButton(ResourceConfig.getStringResource("comic_read_again_button_no"),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {

                            onExitFromReader();
                        }
                    });

            mShowEndPlayDialogOffline.setNegativeButton(ResourceConfig.getStringResource("comic_read_again_button_yes"),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            loadBook();
                        }
                    });
            WindowManager.LayoutParams aLayoutParams = mShowEndPlayDialogOffline.getWindow().getAttributes();
            mShowEndPlayDialogOffline.getWindow().setAttributes(aLayoutParams);
            aLayoutParams.alpha = 0.9f;

            return mShowEndPlayDialogOffline;
        // Asks the magazine update question and offers a checkbox to stop showing it; tapping the
        // hint text toggles the box. OK, Cancel and cancelling the dialog each store
        // setShowHintWindow(false) when the box is ticked.
        case UPDATEMAGZINEDIALOG:
            // 数据现将布局引入
            factory = LayoutInflater.from(this);

            dialogView = factory.inflate(ResourceConfig.getLayoutResource("update_magziner_dialog"), null);
            
            TextView alertText = (TextView)dialogView.findViewById(ResourceConfig.getIdResource("alert_text"));
            alertText.setText(ResourceConfig.getStringResource("magzine_read_update_question"));

            // 提示不再显示
            final CheckBox hintCheckBox = (CheckBox) dialogView.findViewById(ResourceConfig
                    .getIdResource("hint_checkbox"));

            TextView hintTextView = (TextView) dialogView.findViewById(ResourceConfig.getIdResource("hint_textview"));
            hintTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (hintCheckBox.isChecked())
                    {
                        hintCheckBox.setChecked(false);
                    }
                    else
                    {
                        hintCheckBox.setChecked(true);
                    }
                }
            });
            mShowHintWindowDialog = new CMReaderAlertDialog(this, 0, 2);
            mShowHintWindowDialog.setView(dialogView);

            mShowHintWindowDialog.setPositiveButton(ResourceConfig.getStringResource("pickcontactsnew_ok"),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (hintCheckBox.isChecked())
                            {
                                ReaderPreferences.setShowHintWindow(false);
                                ReaderPreferences.save();
                            }
                        }
                    });

            mShowHintWindowDialog.setNegativeButton(ResourceConfig.getStringResource("magzine_update_cancel"),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (hintCheckBox.isChecked())
                            {
                                ReaderPreferences.setShowHintWindow(false);
                                ReaderPreferences.save();
                            }
                            
                        }

                        
                    });
            mShowHintWindowDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (hintCheckBox.isChecked())
                    {
                        ReaderPreferences.setShowHintWindow(false);
                        ReaderPreferences.save();
                    }
                }
            });
            
            // Back dismisses the dialog directly. dismiss does not trigger the OnCancelListener,
            // so the checkbox is not stored on this path.
            mShowHintWindowDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        mShowHintWindowDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            WindowManager.LayoutParams aLayoutParams1 = mShowHintWindowDialog.getWindow().getAttributes();
            mShowHintWindowDialog.getWindow().setAttributes(aLayoutParams1);
            aLayoutParams1.alpha = 0.9f;

            return mShowHintWindowDialog;
        default:
            return null;
        }
    }

    /**
     * Any result from the product info screen, whatever its result code, clears the started flag
     * and closes the reader.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_PRODUCTINFO)
        {
            mIsProductChapterInfoActivityStarted = false;
            onExitFromReader();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Reopens the reader for a new launch Intent. A pending product info screen is closed first,
     * and the Intent is kept in mIntent for getIntentData. All three dialogs are dismissed so none
     * still shows the previous book. initData and startReading then run the same start-up path as
     * onCreate, but the views are not rebuilt.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        if (mIsProductChapterInfoActivityStarted) {
			finishActivity(REQUEST_CODE_PRODUCTINFO);
        }

        mIntent = intent;
        if (mShowEndPlayDialog != null && mShowEndPlayDialog.isShowing())
        {
            mShowEndPlayDialog.dismiss();
        }
        if (mShowEndPlayDialogOffline != null && mShowEndPlayDialogOffline.isShowing())
        {
            mShowEndPlayDialogOffline.dismiss();
        }
        if (mShowHintWindowDialog != null && mShowHintWindowDialog.isShowing())
        {
            mShowHintWindowDialog.dismiss();
        }
        
        initData();
        startReading();

        super.onNewIntent(intent);
    }

    /**
     * Closes any open BookReader, then reloads the font size, brightness and hint preference,
     * which may have been changed elsewhere. mToolBar and mMagazinePlayerView must exist, which
     * holds between initView and onDestroy.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        shutdownOtherReader();

        mSettingFontSize = ReaderPreferences.getFontSize();

        ReaderPreferences.getNightValue();
        mSettingBrightness = ReaderPreferences.getNightValue();
        mShowHintWindow = ReaderPreferences.getShowHintWindow();

        mToolBar.mBottomBar.setNightMode(mIsNightTheme);
        mMagazinePlayerView.onResume();
        if(mLightSettingView != null) {
            mLightSettingView.onResume();
        }
        
    }

    /**
     * Tears down in order. The receiver goes first, so no login broadcast reaches a half-destroyed
     * reader. Next, the presenters are destroyed and set to null so the receiver and senders skip
     * them. Then the player data, thread and playback are stopped. Finally clearMem drops the
     * views and handlers, and mSelf is cleared only if it still refers to this instance.
     */
    @Override
    protected void onDestroy()
    {
        isDestroy = true;

        unregisterReceiver();

        if (null != mGetPartContentPresenter)
        {
            mGetPartContentPresenter.destory();
            mGetPartContentPresenter = null;
        }

        if (null != mSubscribeContent4Presenter)
        {
            mSubscribeContent4Presenter.destory();
            mSubscribeContent4Presenter = null;
        }



        if (null != mGetChapterInfoPresenter)
        {
            mGetChapterInfoPresenter.destory();
            mGetChapterInfoPresenter = null;
        }
        if (mMagazinePlayerView != null)
        {
            if (mMagazinePlayerView.vmag != null)
            {
                mMagazinePlayerView.vmag.cleanData();
            }
            mMagazinePlayerView.destroyThread();
            mMagazinePlayerView.stop();
            mMagazinePlayerView = null;
        }
        clearMem();

        if (mSelf == this)
        {
            mSelf = null;
        }

        System.gc();
        
        if (!readOnLine) {
            mIsFromDetailForTrack.booleanValue();
            mIsFromBookShelfForTrack.booleanValue();
        } else {
            mIsFromDetailForTrack.booleanValue();
            mIsFromBookShelfForTrack.booleanValue();
        }

        super.onDestroy();

    }

    /**
     * Back is consumed on press and only noted in mIsKeyDown. The action happens in onKeyUp, and
     * only for a press this method has seen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            mIsKeyDown = true;
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * A Back release is handled in priority order. First the end dialog, the offline end dialog or
     * the update dialog is closed. If none is open, the reader returns to the catalogue if it was
     * visited. Otherwise it leaves non-full-screen mode or closes. Each handled path clears
     * mIsKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (mShowEndPlayDialog != null && mShowEndPlayDialog.isShowing())
            {
                mShowEndPlayDialog.dismiss();
                mIsKeyDown = false;
                return true;
            }

            if (mShowEndPlayDialogOffline != null && mShowEndPlayDialogOffline.isShowing())
            {
                mShowEndPlayDialogOffline.dismiss();
                mIsKeyDown = false;
                return true;
            }

       
            if (mShowHintWindowDialog != null && mShowHintWindowDialog.isShowing())
            {
                mShowHintWindowDialog.dismiss();
                mIsKeyDown = false;
                return true;
            }

            // 判断手机进入目录需要优先处理返回键
            if (mVisitcatalog == true && mMagazinePlayerView != null && mMagazinePlayerView.vmag != null
                    && mMagazinePlayerView.vmag.isHasCatalog() && !mMagazinePlayerView.vmag.isCatalog()
                    && mToolBar != null && mCatalogBar != null)
            {
                // Applies when the catalogue was opened earlier and the player is now on a content
                // page of a magazine that has one. In full screen, the bars are hidden and
                // isFullScreen is set to false before the catalogue is shown.
                mIsKeyDown = false;

                // 如果呼出目录时是全屏状态，展开呼出目录前先判断隐藏工具栏
                if (isFullScreen == true)
                {
                    mMagazinePlayerView.setFullScreenMode(true);
                    mToolBar.hidePopupMenu();
                    mToolBar.mTitleBar.setVisibility(View.GONE);
                    mToolBar.mBottomBar.setVisibility(View.GONE);
                    mCatalogBar.setVisibility(View.GONE);
                    isFullScreen = false;
                    setContentView(mContentView);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                mMagazinePlayerView.vmag.showCatalog();

                return true;
            }
     
            // A release without a press seen by onKeyDown is passed on. Outside full screen, Back
            // asks the player to change to full screen, passing true while Instance() is this
            // activity, and the reader stays open. In full screen, Back closes the reader.
            if ((event.getAction() == KeyEvent.ACTION_UP) && mIsKeyDown)
            {
                mIsKeyDown = false;
                if (isFullScreen == false)
                {
              
                    if (mMagazinePlayerView.vmag != null)
                    {
                        /**
                         * 杂志模式下要实现返回键退出全屏功能,而不退出阅读器
                         */
                        mMagazinePlayerView.vmag.changeFullScreen(!Instance().isFullScreen);

                    }
                    return true;
                }
                finishRead();
                return true;
            }

         
            }

        return super.onKeyUp(keyCode, event);
    }

    public void setMediamoutedAfterMediashared(boolean mediamoutedAfterMediashared){
        this.mediamoutedAfterMediashared = mediamoutedAfterMediashared;
    }
    
    /**
     * In local mode moveProgress is never shown; only the bookmark state is refreshed. Online,
     * true shows moveProgress, and false refreshes the bookmark state and hides it.
     */
    public void setProgressBar(boolean setVisible) {
        if (!readOnLine) {
            setBookMarkView();
            return;
        }
        if (setVisible) {
            if (moveProgress != null) {
                moveProgress.show();
            }
        } else {
            setBookMarkView();
            if (moveProgress != null) {
                moveProgress.hide();
            }
        }
    }

    /**
     * finish runs first; finishAnim then starts the shelf closing animation if the book came from
     * the shelf.
     */
    public void onExitFromReader()
    {
        finish();
        finishAnim();
  

    }
    
    /**
     * Runs only when the reader was opened from the shelf with an item location. The animation
     * receives the cover path chosen by checkImage and whether mComicMigu was dismissed.
     */
    private void finishAnim() {
        if (mIsFromBookshelf && mLoc != null) {
            Intent intent = new Intent(this, BookOpenAnimation.class);
            intent.putExtra("open_book_animation", false);
            intent.putExtra("bookshelf_item_location", mLoc);
            intent.putExtra("image_path", mLocalImagePath);
            intent.putExtra("need_update_shelf_item", mIsMiguDismiss);
            startActivity(intent);
        }
    }

    /**
     * Registers the two actions mLoginReceiver handles; unregisterReceiver removes the receiver in
     * onDestroy.
     */
    private void registerReceiver()
    {
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("AUTHENTICATE_SUCCESScom.ixmerex.sdk");
        intFilter.addAction("WEB_VIEW_REFRESH_ACTIONcom.ixmerex.sdk");
        registerReceiver(mLoginReceiver, intFilter);
    }

    // 解除广播绑定
    private void unregisterReceiver()
    {
        if (mLoginReceiver != null)
        {
            unregisterReceiver(mLoginReceiver);
        }
    }

    /**
     * Starts or restarts reading with clean state. The retry counter, load flag and path are reset
     * and the catalogue flag is set. isDownloadedBook then picks the mode and, for a local book,
     * the path. The player receives a null path in online mode, together with mPageToDisplay,
     * where -1 means the catalogue.
     */
    protected void startReading()
    {
        mReqRetryNum = 0;
        // 重置 状态
        isVmagLoaded = false;
        isCatalogNeeded = true;
        mPath = null;
        isDownloadedBook();

        // 添加加入书架状态
        initAddToBookShelfBUtton();

        // 更新标题
        if (mBookName != null && mToolBar != null)
        {
            mToolBar.mTitleBar.setTitle(mBookName);
        }
        NLog.d(Tag, "startReading, mPath = " + mPath);
        
        
        if(mMagazinePlayerView != null){
            
            mMagazinePlayerView.start(mPath, readOnLine,  mPageToDisplay);
        } 

    }

    /**
     * Keeps the size inside 12 to 35 and greys out the button that would leave the range. At 35
     * increase is disabled, at 12 decrease is disabled, and at 24 both stay enabled.
     * mFontScrollBar must exist, so initView must have run.
     */
    public void updateFontButton()
    {
        if (mSettingFontSize >= 35)
        {
            mSettingFontSize = 35;
            mFontScrollBar.setButtonEnabled(ButtonType.INCREASEBUTTON, false);
        }
        else
        {
            mFontScrollBar.setButtonEnabled(ButtonType.INCREASEBUTTON, true);
        }

        if (mSettingFontSize <= 12)
        {
            mSettingFontSize = 12;
            mFontScrollBar.setButtonEnabled(ButtonType.DECREASEBUTTON, false);
        }
        else
        {
            mFontScrollBar.setButtonEnabled(ButtonType.DECREASEBUTTON, true);
        }

        mFontScrollBar.updateUIResource();
    }
    
    /**
     * Reports a timed-out load and closes the reader. If the magazine never loaded,
     * mNeedAddBookMark is cleared first.
     */
    public void timeOut()
    {
        Toast.makeText(this, getString(ResourceConfig.getStringResource("network_error_hint")), Toast.LENGTH_LONG)
                .show();

        if (!isVmagLoaded)
        {
            mNeedAddBookMark = false;
        }

        onExitFromReader();
    }

    /**
     * The panel text is refreshed even when the mode does not change. Entering full screen hides
     * the bars and the status bar. Leaving it shows the title, bottom and catalogue bars and opens
     * the progress popup with its button selected. The player learns the new mode before the
     * window flag changes.
     */
    public void switchToFullScreenMode(boolean mode)
    {
        updateControlPanelDisplayedText();
        if (isFullScreen == mode)
            return;

        isFullScreen = mode;
        if (isFullScreen == true)
        {
            mToolBar.hidePopupMenu();
            mToolBar.mTitleBar.setVisibility(View.GONE);
            mToolBar.mBottomBar.setVisibility(View.GONE);
            mPaginationView.updatePagination(mMagazinePlayerView.getCurPageNum(), mTotalPages, isFullScreen);
            mCatalogBar.setVisibility(View.GONE);
        }
        else
        {
            mToolBar.mTitleBar.setVisibility(View.VISIBLE);
            mToolBar.mBottomBar.setVisibility(View.VISIBLE);
            mPaginationView.updatePagination(mMagazinePlayerView.getCurPageNum(), mTotalPages, isFullScreen);
            mCatalogBar.setVisibility(View.VISIBLE);
            mToolBar.mBottomBar.checkSelectedButton(ButtonType.PROGRESSBUTTON);
            mToolBar.switchPopuMenu(mScrollBar, ButtonType.PROGRESSBUTTON, true);
        }

        mMagazinePlayerView.setFullScreenMode(isFullScreen);
        if (isFullScreen == true)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }
    /**
     * Pushes the current font size and colours to the player and sets margins from dimension
     * resources. The left margin is reused on the right, and the bottom margin is 0. Without a
     * player nothing happens.
     */
    public void setVmagStyle()
    {
        // 设置Magzine文字阅读风格
        NLog.d("ZM", "setVmagStyle() mIsNightMode = " + mIsNightTheme);
        if (mMagazinePlayerView != null)
        {
            int mTextViewMarginTop = (int) MagazineReader.this.getResources().getDimension(
                    ResourceConfig.getDimenResource("magazine_content_text_margin_top"));
            int mTextViewMargin = (int) MagazineReader.this.getResources().getDimension(
                    ResourceConfig.getDimenResource("magazine_content_text_margin_left"));

            mMagazinePlayerView.setTextView(mSettingFontSize, mSettingFontColor, mSettingBackgroundColor, 1.5f, false);
            mMagazinePlayerView.setTextViewMargin(mTextViewMargin, mTextViewMarginTop, mTextViewMargin, 0);
        }

    }

    /**
     * Called when the last page is reached. Without a network, the offline end dialog appears.
     * Online with a network, the end dialog appears if the reply has neither a previous nor a next
     * chapter name; otherwise, including when no chapter info exists, only the last-page toast is
     * shown. For a local book with a network, a chapter info request is sent once with a progress
     * dialog, and processGetChapterInfoResult shows the toast when it succeeds.
     */
    public void playEnd()
    {
    	if (NetState.getInstance().isNetWorkConnected())
        {
            if (readOnLine){
            	if(mChapterInfoRsp != null
                        && mChapterInfoRsp.getPrevChapterName() == null
                        && mChapterInfoRsp.getNextChapterName() == null) 
            	{
            		showDialog(ENDPLAYDIALOGOFFLINE);
            	} else {
            		showEndPlayDialog();
            	}
	
            }else{
                if (!isPreparingEndDialog) {
                    sendGetChapterInfoRequest();
                    isPreparingEndDialog = true;                   
                    showProgressDialog();
                }
            }
        }
        else
        {
            showDialog(ENDPLAYDIALOGOFFLINE);	
        }
    }

    /**
     * Shows only the last-page toast; no dialog is built here.
     */
    private void showEndPlayDialog()
    {   
        Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests chapter info for mChapterID. mGetChapterInfoPresenter must not be null, which holds
     * between initView and onDestroy.
     */
    public void sendGetChapterInfoRequest()
    {
        Bundle bundle = new Bundle();
        bundle.putString("catalogId", null);
        bundle.putString("contentId", mContentID);
        bundle.putString("chapterId", mChapterID);
        bundle.putString("pageId", "-1");
        bundle.putString("blockId", mBlockId);
        //获取异步框架要求的headers
        HashMap<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("x-obletec-msisdn", LoginModel.getEncodedAccount());
        bundle.putSerializable("hesders", headersMap);
        NLog.i(Tag, "MagazineReader.sendGetChapterInfoRequest() send request");
        mGetChapterInfoPresenter.sendRequest(bundle);
    }

    /**
     * 订阅单章
     */
    public void sendSubscribeContent4Request()
    {
        // Builds the same "page,flag" string as SendGetPartContentRequest, but picks the flag from
        // isVmagLoaded alone and leaves isCatalogNeeded untouched. Page 3 gives "3,1" before
        // loading and "3,0" after. The product id comes from the last 2016 reply.
        String parameters = null;
         int pageNumber = mPageToDisplay;
        // 未加载时需要目录
        if (!isVmagLoaded)
        {
            parameters = new StringBuilder().append(pageNumber).append(",1").toString();
        }
        else
        {
            parameters = new StringBuilder().append(pageNumber).append(",0").toString();
        }
        Bundle bundle = new Bundle();
        bundle.putString("productId", mProductID);
        bundle.putString("contentId", mContentID);
        bundle.putString("chapterId", "-1");
        bundle.putString("parameters", parameters);
        bundle.putString("version", HttpUtils.mVmagVersion);
        bundle.putString("catalogId", null);
        bundle.putInt("counter", mCounter);
        bundle.putString("simsi", mSimsi);
        bundle.putString("stoken", mStoken);
        bundle.putString("verifyCode", null);
        // 获取异步框架要求的headers
        HashMap<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("x-obletec-msisdn", LoginModel.getEncodedAccount());
        bundle.putSerializable("hesders", headersMap);

        if (mSubscribeContent4Presenter != null)
        {
            mSubscribeContent4Presenter.sendRequest(bundle);
        }

    }

    /**
     * Shows the progress dialog and stores it in mProgressDialog, replacing any earlier reference.
     * The last argument follows isFullScreen.
     */
    public void showProgressDialog()
    {
        if(isFullScreen){
            mProgressDialog = ProgressAlertDialog.show(MagazineReader.this, "",
                    getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")), true, true, true);
        }
        else
        {
            mProgressDialog = ProgressAlertDialog.show(MagazineReader.this, "",
                    getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")), true, true, false);
        }
    }
    
    /**
     * Dismisses the progress dialog and drops the reference, so a second call does nothing.
     */
    private void dismissProgressDialog()
    {
        if (null != mProgressDialog)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Maps a content subscription status to an action. -2 and -1 signal the player and show the
     * failure text. 0 and 2017 restart reading, with the success toast only while hasSubscribed is
     * false. 2049 closes the reader. 9002 and 9003 open the session dialog as action 8, which
     * closes the reader on confirm. 9009 asks for login. 2053 and unlisted codes clear
     * hasSubscribed.
     */
    public void processSubscribeContentResult(final String status, XML.Doc doc)
    {
        switch (StringUtil.parseInt(status))
        {
        case -2:
        case -1:
            if (mMagazinePlayerView != null)
            {
                mMagazinePlayerView.mUpdatehandler.sendEmptyMessage(0);
            }
            Toast.makeText(this, getString(ResourceConfig.getStringResource("boutique_reserve_failed")),
                    Toast.LENGTH_SHORT).show();
            break;
        case 0:
            if (!hasSubscribed){
                Toast.makeText(MagazineReader.this,
                        getString(ResourceConfig.getStringResource("boutique_reserve_success")),
                        Toast.LENGTH_SHORT).show();
                hasSubscribed = true;
            }
            startReading();
            break;
        case 2017:// 已经订阅
            hasSubscribed = true;
            startReading();
            break;
        case 2049:
            hasSubscribed = false;
            onExitFromReader();
            break;
        case 2053:
            if (hasSubscribed) {
                startProductChapterInfo(3);
            }
            hasSubscribed = false;
            break;
        case 9002:
        case 9003:// session过期
            if (mMagazinePlayerView != null)
            {
                mMagazinePlayerView.mUpdatehandler.sendEmptyMessage(0);
            }
            onHandleSessionTimeoutState(8, status);
            break;
        case 9009:// 一级状态码，未登陆，跳转门户登陆
            dismissProgressDialog();
            LoginManager.requireLogin(MagazineReader.this, mTurnUserAgent);
            break;
        default:
            hasSubscribed = false;
            // 其余错误码提示提示
            if (mMagazinePlayerView != null)
            {
                mMagazinePlayerView.mUpdatehandler.sendEmptyMessage(0);
            }
            Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
            break;
        }

    }
    
    private void startProductChapterInfo(int NormalMode)
    {
    }

    /**
     * Maps a catalogue subscription status to an action. On 0, a broadcast named after the app
     * package plus ".BOUTIQUEMONTHDETAIL_NEW" is sent before reading restarts. 2027, 7086 and 2049
     * close the reader, and 9002 and 9003 open the session dialog as action 11.
     */
    private void processSubscribeCatalogResult(final String status, XML.Doc doc)
    {
        switch (StringUtil.parseInt(status))
        {
        case -2:
        case -1:
           if (mMagazinePlayerView != null) {
                mMagazinePlayerView.mUpdatehandler.sendEmptyMessage(0);
            }
            Toast.makeText(this, getString(ResourceConfig.getStringResource("boutique_reserve_failed")),
                    Toast.LENGTH_SHORT).show();
            break;
        case 0:
            Intent updateIntent = new Intent(ObleTec.getInstance().getAppContext().getPackageName() + ".BOUTIQUEMONTHDETAIL_NEW");
            sendBroadcast(updateIntent);
            Toast.makeText(MagazineReader.this,
                    getString(ResourceConfig.getStringResource("boutique_reserve_success")),
                    Toast.LENGTH_SHORT).show();
            startReading();
            break;
        case 2027:// 连续包月 && 非工号用户
            Toast.makeText(
                    this,
                    getString(ResourceConfig.getStringResource("subscribe_catalog_limit_non_cm_user")),
                    Toast.LENGTH_LONG).show();
            onExitFromReader();
            break;
        case 7086:// 订阅失败，稍后重试
            Toast.makeText(this, getString(ResourceConfig.getStringResource("subscribe_catalog_failed")),
                    Toast.LENGTH_LONG).show();
            onExitFromReader();
            break;

        // session过期
        case 9002:
        case 9003:
           if (mMagazinePlayerView != null) {
                mMagazinePlayerView.mUpdatehandler.sendEmptyMessage(0);
            }
            onHandleSessionTimeoutState(11, status);
            break;
        case 9009:// 一级状态码，未登陆，跳转门户登陆
            dismissProgressDialog();
            LoginManager.requireLogin(MagazineReader.this, mTurnUserAgent);
            break;
        case 2049:
            onExitFromReader();
            break;
            // 其余错误码提示提示
        default:
           if (mMagazinePlayerView != null) {
                mMagazinePlayerView.mUpdatehandler.sendEmptyMessage(0);
            }
            Toast.makeText(this, BPlusCApp.getResponseInfo(status), Toast.LENGTH_SHORT).show();
            break;
        }
        
    }

    /**
     * Closes the reader with a hint when mPath lies under the external storage directory. A null
     * path, or any other location, leaves it open.
     */
    public void isStoredInSdcard()
    {   
        boolean isStoredInSdcard = false;
        File sdcard = Environment.getExternalStorageDirectory();
        if (mPath != null && sdcard != null && mPath.startsWith(sdcard.toString()))
        {
            isStoredInSdcard = true;
        }

        if (isStoredInSdcard)
        {
            Toast.makeText(
                    this,
                    ResourceConfig.getStringResource("checkout_sdcard_message"),
                    Toast.LENGTH_SHORT).show();
            onExitFromReader();
        }

    }

    /**
     * Reads the theme again from ReaderPreferences, picks the matching colour pair and refreshes
     * each bar that exists. The player is not restyled here; setVmagStyle does that.
     */
    public void updateUIResource()
    {
        mIsNightTheme = ReaderPreferences.getNightTheme();

        if (mIsNightTheme)
        {
            // Theme Night
            mSettingBackgroundColor = Color.BLACK;
            mSettingFontColor = Color.rgb(66, 69, 66);
        }
        else
        {
            // Light
            mSettingBackgroundColor = Color.rgb(244, 243, 231);
            mSettingFontColor = Color.rgb(74, 56, 49);
        }

        if (mToolBar != null)
        {
            mToolBar.mBottomBar.setNightMode(mIsNightTheme);
        }

        if (mToolBar != null)
        {
            mToolBar.updateUIResource();
        }
        if (mCatalogBar != null)
        {
            mCatalogBar.updateUIResource();
        }
        if (mDisplaySettingView != null)
        {
            mDisplaySettingView.updateUIResource();
        }
        if (mScrollBar != null)
        {
            mScrollBar.updateUIResource();
        }
    }

    /* 工具栏按钮回调 */
    public ToolsBarObserver toolsBarObserver = new MagazineToolsBarObserver(this);

    /**
     * Closes an open BookReader so that only this reader remains.
     */
    private void shutdownOtherReader()
    {
        if (BookReader.Instance() != null)
        {
            BookReader.Instance().finish();
        }
    }

    /* 登陆完成或取消回调接口 */
    LoginCallback mBookMarkAgent = new BookmarkLoginCallback(this);


    private AbsScrollableIndicatorBar.ScrollChangedObserver mScrollChangedObserver = new MagazineScrollObserver(this);

    public void notifyPageNum(int curPage, int pageCount)
    {
        if (mScrollBar != null)
        {
            mScrollBar.setTotalPageCount(pageCount);
            mScrollBar.setScrollfrac(curPage, true);
        }
    }

    /**
     * Handles messages on the thread that created it in initView. A message does work only while
     * isVmagLoaded is false, which startReading ensures. The first one clears the catalogue flag,
     * hides mComicMigu and marks it complete, sets isVmagLoaded, saves the start page in
     * mCurPageBak and refreshes the panel. Later ones are ignored until the next reset.
     */
    public class PagingHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == VMAG_LOAD_SUCCESS)
            {
                if (!isVmagLoaded)
                {
                    isCatalogNeeded = false;
                    //杂志页展示后设置咪咕漫画不可见
                    if (mToolBar != null && mToolBar.mComicMigu != null) {
                        mToolBar.mComicMigu.setVisibility(View.GONE);
                        mToolBar.mComicMigu.setCompleted(true);
                        mIsMiguDismiss = true;
                        NLog.i(Tag, "dismiss MIGU, magazine loading completed");
                    }
                    isVmagLoaded = true;

                    if (null != mMagazinePlayerView && mMagazinePlayerView.vmag != null)
                    {
                        mCurPageBak = mMagazinePlayerView.vmag.getCurPageNum();
                        NLog.d(Tag, "PagingHandler, first init mCurPageBak: " + mCurPageBak);

                    }
                    updateControlPanelDisplayedText();
                }

            }
        }

    }

    /**
     * Updates the toolbar and pagination from the player, but only after loading and while the
     * bars exist. Progress is the page times 100 over the count, with at most one decimal, so page
     * 1 of 3 gives "33.3%". The first page above 0 clears mVisitcatalog and starts initScrawl
     * once. The bookmark indicator is always set to not added.
     */
    protected void updateControlPanelDisplayedText()
    {
        if (!isVmagLoaded || mMagazinePlayerView == null || mToolBar == null || mCatalogBar == null)
        {
            return;
        }

        int curPage = mMagazinePlayerView.getCurPageNum();

        mTotalPages = mMagazinePlayerView.getPageCount();

        if (mTotalPages > 0)
        {
            double percentage = (curPage * 100.0) / mTotalPages;
            DecimalFormat decimalFormat = new DecimalFormat("#0.#");
            curProcess = decimalFormat.format(percentage) + "%";
        }

        notifyPageNum(curPage, mTotalPages);

        if (curPage > 0)
        {
            mVisitcatalog = false;
            if(!mShowScrawlChecked && isVmagLoaded) {
                mShowScrawlChecked = true;
                mToolBar.mComicMigu.initScrawl();
            }
        }
        if (mPaginationView != null)
        {
            // 显示当前页码信息
            mPaginationView.updatePagination(mMagazinePlayerView.getCurPageNum(), mTotalPages, isFullScreen);
        }
        boolean isAdded = false;
        mToolBar.setBookMarkAdded(isAdded);
    }

    /**
     * Drops the references the activity holds once the player is stopped. Handlers and callbacks
     * are set to null too, so code that checks them, such as NotifyVmagLoaded, does nothing
     * afterwards.
     */
    private void clearMem()
    {
        vto = null;
        factory = null;
        mHandler = null;
        if (moveProgress != null)
        {
            moveProgress.setBackgroundDrawable(null);
            moveProgress.removeAllViews();
            moveProgress = null;
        }
        mProgressDialog = null;
        if (mContentView != null)
        {
            mContentView.removeAllViews();
            mContentView = null;
        }
        if (mToolBar != null)
        {
            mToolBar.clear();
        }
        mToolBar = null;
        mCatalogBar = null;
        mScrollBar = null;
        mFontScrollBar = null;
        dialogView = null;
        if (mPaginationView != null)
        {
            mPaginationView.clear();
            mPaginationView = null;
        }
        if (mFavoriteBooks != null)
        {
            mFavoriteBooks.clear();
            mFavoriteBooks = null;

        }
        mLocalImagePath = null;

        mBookMarkAgent = null;
        mPrevChapterAgent = null;
        mNextChapterAgent = null;
        mTurnUserAgent = null;
        toolsBarObserver = null;
        mScrollChangedObserver = null;
        mRecommendListener = null;
        mScoreListener = null;
        mHandleResultHandlerSelf = null;
        mHandleResultPartContentHandler = null;
    }

    /**
     * Handler for part-content and subscription replies, created with this activity as a field
     * initialiser and dropped in clearMem.
     */
    private Handler mHandleResultPartContentHandler = new MagazinePartContentHandler(this);

    /**
     * Clears the toolbar bookmark mark after a deletion, but only once a magazine is loaded and
     * the views exist.
     */
    private void removeLocalBookmark()
    {
        if (isVmagLoaded && mMagazinePlayerView != null && mToolBar != null && mCatalogBar != null)
        {
            mMagazinePlayerView.getCurPageNum();
            mToolBar.setBookMarkAdded(false);
        }
    }

    /**
     * 设置阅读书签
     */
    private void setBookMarkView()
    {
        // Uses the same guard as updateControlPanelDisplayedText, after which the toolbar bookmark
        // state is set to not added.
        if (!isVmagLoaded || mMagazinePlayerView == null || mToolBar == null || mCatalogBar == null)
        {
            return;
        }
        int bookMarkId = mMagazinePlayerView.getCurPageNum();
        boolean isAdded = false;
        mToolBar.setBookMarkAdded(isAdded);
    }

    /**
     * Offline, the reader stays open and shows the no-network text for status -2. Online, the
     * current instance closes.
     */
    public void startAbstractPage() {
        // 如果有网络，退出阅读器
        if (!NetState.getInstance().isNetWorkConnected())
        {
            dismissProgressDialog();
            Toast.makeText(mContext, BPlusCApp.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
        }
        else if (Instance() != null)
        {
            Instance().finish();
        }
    }

    /**
     * Shows one disconnect dialog for an expired session. For action 8 or 11, the two subscription
     * codes, confirming it closes the reader and then asks for login. For any other action, such
     * as the chapter info request code 2, it only asks for login.
     */
    private void onHandleSessionTimeoutState(final int action, final String status) {
        dismissProgressDialog();
        if (!ErrorDialog.isDisconnectDialogShowing(this)) {
            new ErrorDialog(MagazineReader.this).showDisconnectDialog(true, status,
                    new OnbuttonConfirmListener()
                    {
                        @Override
                        public void onConfirm()
                        {
                            switch (action)
                            {
                            case 8:
                            case 11:
                                MagazineReader.this.finish();
                                LoginManager.requireLogin(MagazineReader.this, mTurnUserAgent);
                                break;
                            default:
                                LoginManager.requireLogin(MagazineReader.this, mTurnUserAgent);
                                break;
                            }
                        }
                    }
            );
        }
    }

    public String getmContentID()
    {
        return mContentID;
    }

    /**
     * DRM error callback; 0 is ignored. On 401 the key request is retried: the first and second
     * 401 call getCEKey again, and the third falls through to the general case. In the general
     * case, a local book with a network switches to online reading by restarting the player with a
     * null path, and isPreparingEndDialog is cleared. Otherwise the reader closes if it still
     * exists, and the error text is shown.
     */
    @Override
    public void handleError(int errcode)
    {
        NLog.i(Tag, "MagazineReader.handleError(), errorCode=" + errcode + " , type=");
        switch (errcode)
        {
        case 0:
            break;
        case 401:
            DRM_RetryNum += 1;
            if (DRM_RetryNum < 3)
            {
                if (mSelf != null)
                    DRMService.getInstance().getCEKey(mContentID, this, false, false);
                return;
            }
            // 重试次数用尽后按一般错误处理
        default:
            // readOnLine==false时证明此处是本地阅读
            if (mSelf == null || readOnLine||! NetState.getInstance().isNetWorkConnected()) {
                if (mSelf != null) {
                    onExitFromReader();
                }
                ShowErrorMessage.getInstance((Activity) mContext).showErrString(errcode);
                return;
            }else {
                if (mMagazinePlayerView != null) {
                    mPath = null;
                    readOnLine=true;
                    mMagazinePlayerView.start(mPath, readOnLine,  mPageToDisplay);
                }
                isPreparingEndDialog=false;
            }
        }
    }
  
    public String getBigLogo()
    {
        return mBigLogo;
    }

    public Activity getNightActivity() {
        return this;
    }
}
