/*
 * Takes a download request bundle, checks the network and free space, and asks the server for the
 * item's download details through a DownloadContentPresenter wired to mHandler. Replies arrive in
 * mCallback, which branches first on the result code in msg.arg2 and then on the request type in
 * msg.what. Some codes log in again through loginHandler, which restarts the download on success.
 * Success codes parse the reply's XML into a DownloadInfo and send a DOWNLOAD_START request. One
 * shared instance keeps the working state in fields (mDownloadInfo, mBundle, mDialog, isDialog,
 * isPresetBook), so each initData call overwrites the state of the call before it. An optional
 * cloud handler gets a copy of every reply, plus success or failure callbacks for unordered
 * downloads.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.drm.RegCodeService;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil.REQUEST_MSG_TYPE;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.CurrentLogin;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginErrorDialogHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.meb.UpdateDRMThread;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.LoginPresenter;
import com.obletec.bplusc.presenter.SubscribeContent2Presenter;
import com.obletec.bplusc.presenter.SubscribeContent4Presenter;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.xmlparser.DownloadContentRsp_XMLDataParser;
import com.obletec.bplusc.presenter.xmlparser.DownloadInfo;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.ProgressAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内容下载控制器
 * */
public class DownloadContentController
{
    /**
     * Log tag used by loginHandler when authentication fails.
     */
    protected static final String TAG = "DownloadContentController";

    /**
     * The single shared controller, created lazily by Instance; nothing in this class resets it.
     */
    public static DownloadContentController mSelf;

    private static boolean mIsDownLoading = false;
    
    /**
     * Left null by the constructor and filled lazily in initData and isDownloaded, so any path
     * that reaches the DAO goes through one of those first.
     */
    DownloadDAO mDownloadDAO;
    
    /**
     * Read from the request bundle and forwarded in download requests; login also sends mUserName
     * as the msisdn header and mEnterpriseId as the enterprise header.
     */
    String mUserName, mEnterpriseId;

    /**
     * Static context shared by every toast, dialog and presenter; each non-null context passed to
     * Instance replaces it, so the most recent caller's context is used afterwards.
     */
    static Context mParent;

    /**
     * Presenter for the request in flight; replaced by a new instance before every send, so an
     * earlier presenter is no longer referenced here.
     */
    DownloadContentPresenter mDownloadPre;
    
    /**
     * Request type (msg.what) of the last reply seen by mCallback; mTurnUserAgent.execute switches
     * on it to decide what to repeat.
     */
    int mRequest;

    /**
     * The item being downloaded; startDownloadContent sets it to the first element of
     * mDownloadDatas, and the retry and resend paths send it again.
     */
    DownloadData mDownloadInfo;
    
    /**
     * Reusable request bundle; each send path clears and refills it so keys from an earlier
     * request do not leak into the next one.
     */
    Bundle mBundle;

    /**
     * Items to download, read from the "datas" key; only index 0 is used.
     */
    private ArrayList mDownloadDatas;

    private String mDownloadType;

    private String mProductID;

    private String mContentID;

    /**
     * Set to "-1" by sendSubscribeContentForDownloadNewTest when no chapter is given and the
     * charge mode is per chapter or per word.
     */
    private String mChapterID;

    private String mFascicleID;

    private String mCatalogID;

    /**
     * Compared against PAY_FOR_CHAPTER and PAY_FOR_WORD to choose the whole-content branch in
     * sendSubscribeContentForDownloadNewTest.
     */
    private String mChargeMode;

    private int mNumber;

    private int number;

    /**
     * Token, SIM value and counter are filled together by sendSubscribeContentForDownloadNewTest
     * from PhoneState, or all cleared for other login types.
     */
    private String mStoken;

    private String mSimsi;

    private int mCounter;

    private Bundle mParams;

    /**
     * Presenter for the cover image; it is built with a null handler, so its reply never reaches
     * mCallback.
     */
    private DownloadContentPresenter mDownloadImg;

    /**
     * At most one progress dialog at a time; showDialog creates it only when this is null, and
     * dismissDialog and the dialog's own delDialogObject callback set it back to null.
     */
    ProgressAlertDialog mDialog;

    private int positon;

    /**
     * Set to -1 for the whole-content branch and 1 otherwise in
     * sendSubscribeContentForDownloadNewTest.
     */
    private int mCount;

    private String mPageId = "-99";

    private String mBlockId = "-1";

    /**
     * Inserted between two resource strings in the success toast for request type 11.
     */
    String mCatalogName;

    /**
     * The msg.obj of the latest reply; the 2016 branch reads its product id to build the subscribe
     * request.
     */
    ContentProductInfo mChapterInfo2Doc = null;

    /**
     * Sent as "isHaveOrdered" with every download request; mCallback reads a local of the same
     * name from the request object instead of this field.
     */
    private boolean isOrdered = true;
    /**
     * When true, the request paths show the progress dialog; when false, they skip it once and set
     * it back to true, so false suppresses only the next dialog.
     */
    boolean isDialog = true;

    /**
     * Taken once by startDownloadContent and then cleared, so a restart after re-login sends no
     * behaviour (-1).
     */
    private HttpUtils.USER_DOWNLOAD_BEHAVIOUR mUserBehaviour;

    /**
     * Charge-mode strings compared case-insensitively in sendSubscribeContentForDownloadNewTest.
     */
    public static final String PAY_FOR_CHAPTER = "2";

    public static final String PAY_FOR_WORD = "3";

    /**
     * Only DOWNLOAD_CONTENT (1) starts a download in initData; the derived values are
     * DOWNLOAD_FASCICLE 2, DOWNLOAD_LISTEN_COMIC 3, DOWNLOAD_ERROR_PHONTSTORAGE_FULL 5,
     * DOWNLOAD_ERROR_SDCARD_FULL 6, INSTALL_ERROR_SDCARD_FULL 7 and INSTALL_ERROR_NET 8.
     */
    public static final int DOWNLOAD_CONTENT = 0x01;

    public static final int DOWNLOAD_FASCICLE = DOWNLOAD_CONTENT + 1;

    public static final int DOWNLOAD_LISTEN_COMIC = DOWNLOAD_CONTENT + 2;

    public static final int DOWNLOAD_ERROR_PHONTSTORAGE_FULL = DOWNLOAD_CONTENT + 4;

    public static final int DOWNLOAD_ERROR_SDCARD_FULL = DOWNLOAD_CONTENT + 5;

    public static final int INSTALL_ERROR_SDCARD_FULL = DOWNLOAD_CONTENT + 6;

    public static final int INSTALL_ERROR_NET = DOWNLOAD_CONTENT + 7;

    /**
     * Menu ids run consecutively from MENU_REFRESH 0 through MENU_MYSPACE 8.
     */
    public static final int MENU_REFRESH = 0x00;

    public static final int MENU_JUMPPAGE = MENU_REFRESH + 1;

    public static final int MENU_PAUSEALL = MENU_REFRESH + 2;

    public static final int MENU_STARTALL = MENU_REFRESH + 3;

    public static final int MENU_CLEAR = MENU_REFRESH + 4;

    public static final int MENU_SEARCH = MENU_REFRESH + 5;

    public static final int MENU_BOOKSTORE = MENU_REFRESH + 6;

    public static final int MENU_RANK = MENU_REFRESH + 7;

    public static final int MENU_MYSPACE = MENU_REFRESH + 8;

    /**
     * Status codes run from STATUS_DOWNLOADING 0 to STATUS_ERROR_CONNECT 4.
     */
    public static final int STATUS_DOWNLOADING = 0;

    public static final int STATUS_PAUSE = STATUS_DOWNLOADING + 1;

    public static final int STATUS_WAITING = STATUS_DOWNLOADING + 2;

    public static final int STATUS_COMPLETED = STATUS_DOWNLOADING + 3;

    public static final int STATUS_ERROR_CONNECT = STATUS_DOWNLOADING + 4;

    /**
     * Written only through hasChangeStorage.
     */
    static boolean mIsChangeStorage = false;

    /**
     * Kept so that showNoSDCardAlert does not stack a second alert while one is still showing.
     */
    CMReaderAlertDialog alertDialog;

    ArrayList _chapters = null;

    String _bookId = null;

    /**
     * Synchronized, so concurrent first calls create only one instance. A null context keeps the
     * current mParent, while any non-null context replaces it for every later user of the shared
     * instance.
     */
    public static synchronized DownloadContentController Instance(Context context)
    {
        if (context != null)
        {
            mParent = context;
        }
        if (mSelf == null)
        {
            mSelf = new DownloadContentController();
        }
        return mSelf;
    }

    /**
     * Snapshot of HttpUtils.isExistDownloading taken right after a DOWNLOAD_START request is sent.
     */
    boolean isExistDownloading;

    /**
     * Given to presenters only for preset books. On status 0 with a content id, it deletes every
     * download row for that content and broadcasts the id under CONTENT_ID_TAG, so listeners can
     * drop the preset copy.
     */
    DownloadContentCallback dc = new DownloadContentCallback()
    {

        @Override
        public void onResponse(String status, final String contentId)
        {
            if (StringUtil.parseInt(status) == 0 && contentId != null)
            {
                String[] whereArgs =
                {
                    String.valueOf(contentId)
                };
                // The filter is the content id, not the row id, so all rows of that content are
                // removed, chapters included.
                mDownloadDAO.deleteDownloadDataByCondition("content_id= ?", whereArgs);
                // The broadcast is sent through mParent, so a context must have been supplied by
                // Instance or by initData's fallback.
                Intent intent = new Intent("action_preset_book_delcom.ixmerex.sdk");
                intent.putExtra("CONTENT_ID_TAG", contentId);
                mParent.sendBroadcast(intent);
            }
        }

    };

    /**
     * Read from "IS_PRESET"; it selects the dc callback for the download presenter and turns on
     * the delete-before-download paths.
     */
    boolean isPresetBook;

    /**
     * Private so that instances come only from Instance.
     */
    private DownloadContentController()
    {
    }

    /**
     * Passes no cloud handler, so isDialog is forced to true and no cloud callbacks are sent.
     */
    public void initData(Bundle data)
    {
        initData(data, null);
    }

    /**
     * Entry point for a new download. It resets the per-request state, reads the bundle and, only
     * for DownloadType 1, starts the request; the cover download runs whenever the network is up.
     */
    public void initData(Bundle data, Handler cloudHandler)
    {
        // Replaced on every call, even with null, so a previous caller's handler stops getting
        // messages.
        mCloudHandler = cloudHandler;
        // isDialog is only reset when there is no cloud handler; with a cloud handler, whatever
        // value was left from earlier stands.
        if (cloudHandler == null)
        {
            isDialog = true;
        }
        // A fresh object, so stale data from the last run is not resent; startDownloadContent
        // replaces it again with the first list item.
        mDownloadInfo = new DownloadData();

        // With no network it shows only a toast, and no other field is read from the bundle, so
        // the rest of the state keeps its old values.
        if (!NetState.getInstance().isNetWorkConnected())
        {
            // 通知用户无网络
            if (mParent == null)
            {
                mParent = HttpUtils.getContext();
            }
            // Uses the same response-table entry "-2" that mCallback shows for a network error.
            Toast.makeText(mParent, BPlusCApp.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
        }
        else
        {
            mDownloadType = data.getString("contentType");
            mDownloadDatas = (ArrayList)data.getSerializable("datas");
            mUserName = data.getString("userName");
            mEnterpriseId = data.getString("EnterpriseId");

            // -1 when the key is absent, and that value starts no download.
            _type = data.getInt("DownloadType", -1);
            // The index is an enum ordinal, for example 0 maps to the first
            // USER_DOWNLOAD_BEHAVIOUR constant; -1 means none, and an index past the last constant
            // throws ArrayIndexOutOfBoundsException.
            int behaviourIndex = data.getInt("user_behaviour", -1);
            if (behaviourIndex != -1)
            {
                mUserBehaviour = HttpUtils.USER_DOWNLOAD_BEHAVIOUR.values()[behaviourIndex];
            }
            else
            {
                mUserBehaviour = null;
            }
            isPresetBook = data.getBoolean("IS_PRESET", false);
            // Forwarded with the DOWNLOAD_START request only when true.
            isFlexible = data.getBoolean("isFlexible", false);
            if (mDownloadDAO == null)
            {
                mDownloadDAO = DownloadDAO.Instance();
            }
            switch (_type)
            {
                case DownloadContentController.DOWNLOAD_CONTENT:
                    startDownloadContent();
                    break;
                default:
                    break;
            }

            // 下载封面
            String imageUrl = data.getString("imageUrl");
            if (imageUrl != null && !"".equals(imageUrl))
            {
                mDownloadImg = new DownloadContentPresenter(mParent, null,
                    REQUEST_MSG_TYPE.DOWNLOAD_IMAGE_HTTP);
                mParams = new Bundle();
                mParams.putString("url", imageUrl);
                mDownloadImg.sendRequest(mParams);
            }

        }
    }

    /**
     * Set per request from "isFlexible" and passed on with DOWNLOAD_START.
     */
    boolean isFlexible = false;

    /**
     * Optional receiver. It gets a what=20 copy of every reply seen by mCallback, plus the success
     * or failure messages built by callBack.
     */
    Handler mCloudHandler;

    /**
     * Login callback that repeats work based on mRequest: type 20 resends mDownloadInfo, type 82
     * only shows the progress dialog, and onCancel does nothing.
     */
    public LoginCallback mTurnUserAgent = new LoginCallback()
    {
        @Override
        public void onCancel()
        {

        }

        @Override
        public void execute()
        {
            switch (mRequest)
            {
                case 20:
                    if (isDialog)
                    {
                        showDialog();
                    }
                    else
                    {
                        isDialog = true;
                    }
                    // Built without the dc callback, unlike startDownloadContent, which passes dc
                    // for preset books.
                    mDownloadPre = new DownloadContentPresenter(mParent, mHandler,
                        REQUEST_MSG_TYPE.GENERALIZATION_HTTP);
                    // Clearing drops the keys set by startDownloadContent, such as userName and
                    // user_behaviour, so this resend carries only downloadData.
                    if (mBundle != null)
                    {
                        mBundle.clear();
                        mBundle.putSerializable("downloadData", mDownloadInfo);
                    }

                    mDownloadPre.sendRequest(mBundle);
                    break;
                // For type 82 no request is sent here; only the dialog state changes.
                case 82:
                    if (isDialog)
                    {
                        showDialog();
                    }
                    else
                    {
                        isDialog = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the chapter, count and token fields for a subscribe request without sending anything.
     * With no chapter and a per-chapter or per-word charge mode, it sets chapter "-1" and count
     * -1; otherwise it keeps the chapter and sets count 1. Login type 2 derives the token from
     * encodeToken, type 5 from the current account, and other types clear the token fields.
     */
    final void sendSubscribeContentForDownloadNewTest()
    {
        // Example: mChapterID null and mChargeMode "2" take this branch; mChapterID null and
        // mChargeMode "1" take the else branch with mCount 1 and mChapterID still null.
        if (mChapterID == null && mChargeMode != null
            && (mChargeMode.equalsIgnoreCase(PAY_FOR_CHAPTER) || mChargeMode.equalsIgnoreCase(PAY_FOR_WORD)))
        {
            if (LoginModel.getInstance(mParent).getLoginType() == 2)
            {
                mChapterID = "-1";
                mFascicleID = null;
                mCount = -1;
                mCounter = PhoneState.Instance().getCounter();
                mSimsi = PhoneState.Instance().getSimsi();
                // The counter is read first because getStoken takes it as an argument.
                mStoken = PhoneState.Instance().getStoken(PhoneState.Instance().encodeToken(), mCounter);
            }
            else if (LoginModel.getInstance(mParent).getLoginType() == 5)
            {
                mChapterID = "-1";
                mFascicleID = null;
                mCount = -1;
                mCounter = PhoneState.Instance().getCounter();
                mSimsi = PhoneState.Instance().getSimsi();
                mStoken = PhoneState.Instance().getStoken(CurrentLogin.getInstance().getAccount(), mCounter);
            }
            else
            {
                mChapterID = "-1";
                mFascicleID = null;
                mCount = -1;
                mCounter = 0;
                mSimsi = null;
                mStoken = null;
            }
        }
        else
        {
            // This branch leaves mChapterID as it was.
            if (LoginModel.getInstance(mParent).getLoginType() == 2)
            {
                mFascicleID = null;
                mCount = 1;
                mCounter = PhoneState.Instance().getCounter();
                mSimsi = PhoneState.Instance().getSimsi();
                mStoken = PhoneState.Instance().getStoken(PhoneState.Instance().encodeToken(), mCounter);
            }
            else if (LoginModel.getInstance(mParent).getLoginType() == 5)
            {
                mFascicleID = null;
                mCount = 1;
                mCounter = PhoneState.Instance().getCounter();
                mSimsi = PhoneState.Instance().getSimsi();
                mStoken = PhoneState.Instance().getStoken(CurrentLogin.getInstance().getAccount(), mCounter);
            }
            else
            {
                mFascicleID = null;
                mCount = 1;
                mCounter = 0;
                mSimsi = null;
                mStoken = null;
            }
        }

    }

    /**
     * Handles every reply from presenters built with mHandler. Returning false lets the Handler
     * fall through to its own handleMessage, which for mHandler is the default one.
     */
    private Handler.Callback mCallback = new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            boolean bUpdate = true;
            // arg2 carries the server result code and what carries the request type; the switches
            // below use both.
            final int resultCode = msg.arg2;
            Bundle resultData = msg.getData();
            // The cloud handler's copy is sent before any branching, always with what 20, whatever
            // the request type.
            Message msgResult = Message.obtain();
            msgResult.what = 20;
            msgResult.setData(resultData);
            if (mCloudHandler != null)
            {
                mCloudHandler.sendMessage(msgResult);
            }
            // Kept in a field because the 2016 branch needs the product id after this cast.
            mChapterInfo2Doc = (ContentProductInfo)msg.obj;
            final int what = msg.what;
            // Remembered so that mTurnUserAgent can repeat the right request.
            mRequest = what;
            Bundle bundle = msg.getData();
            // The parsed reply document; only the request-20 success path reads it.
            XML.Doc doc = (XML.Doc)bundle.getSerializable("doc");
            NativeRequest req = (NativeRequest)bundle.getSerializable("reqInfo");
            DownloadData _data = null;
            HttpUtils.USER_DOWNLOAD_BEHAVIOUR _behaviour = null;
            boolean isCloudHandler = false, isOrdered = true;
            // Only downloadContent requests carry the item and its flags; for other requests the
            // item stays null and isOrdered stays true.
            if (req instanceof downloadContent)
            {
                _data = ((downloadContent)req).getmDownloadData();
                _behaviour = ((downloadContent)req).get_behaviour();
                isCloudHandler = ((downloadContent)req).isCloudHandler();
                isOrdered = ((downloadContent)req).isOrdered();
            }

            /*
             * ErrorDialogCallback resends the failed request
             */
            ErrorDialogCallback mErrorDialogCallback = new ErrorDialogCallback()
            {

                @Override
                public void resendRequest(boolean isNetErrorChoice)
                {
                    if (isNetErrorChoice)
                    {
                        NLog.v("devuser1", "resendRequest , request is " + what);
                        if (what == 20)
                        {
                            if (isDialog)
                            {
                                showDialog();
                            }
                            else
                            {
                                isDialog = true;
                            }
                            if (isPresetBook)
                            {
                                mDownloadPre = new DownloadContentPresenter(mParent, mHandler,
                                    REQUEST_MSG_TYPE.GENERALIZATION_HTTP, dc);
                            }
                            else
                            {
                                mDownloadPre = new DownloadContentPresenter(mParent, mHandler,
                                    REQUEST_MSG_TYPE.GENERALIZATION_HTTP, null);
                            }
                            if (mBundle != null)
                            {
                                mBundle.clear();
                                mBundle.putSerializable("downloadData", mDownloadInfo);
                            }

                            mDownloadPre.sendRequest(mBundle);
                        }
                        else if (what == 8)
                        {
                            if (isDialog)
                            {
                                showDialog();
                            }
                            else
                            {
                                isDialog = true;
                            }
                            sendSubscribeContentForDownloadNewTest();
                        }
                        else if (what == 82)
                        {
                            if (isDialog)
                            {
                                showDialog();
                            }
                            else
                            {
                                isDialog = true;
                            }
                        }
                    }
                }
            };

            DownloadData finalData = _data;
            boolean finalIsCloudHandler = isCloudHandler;

            boolean finalIsOrdered = isOrdered;
            HttpUtils.USER_DOWNLOAD_BEHAVIOUR behaviour = _behaviour;
            // Result codes listed here are handled the same way for every request type; any other
            // code falls to the switch on the request type.
            switch (resultCode)
            {
                // Network error: besides the toast, an unordered download that came through the
                // cloud handler is reported as failed.
                case -2:
                    Toast.makeText(mParent, BPlusCApp.getResponseInfo(String.valueOf(resultCode)), Toast.LENGTH_SHORT)
                        .show();
                    // 网络异常
                    dismissDialog();
                    if (!finalIsOrdered)
                    {
                        if (finalIsCloudHandler)
                        {
                            callBack(finalData, false);
                        }
                    }
                    break;
                // For an offline download, the dialog is closed and false is returned with no
                // login. Otherwise it logs in again, and loginHandler restarts
                // startDownloadContent on success.
                case 7071:
                case 2005:
                case -1:
                    dismissDialog();
                    if (behaviour == HttpUtils.USER_DOWNLOAD_BEHAVIOUR.OFFLINE_DOWNLOAD)
                    {
                        bUpdate = false;
                    }
                    else
                    {
                        // The restart re-reads mDownloadDatas from the last initData;
                        // mUserBehaviour was cleared when the first request went out, so the retry
                        // carries behaviour -1.
                        login(mEnterpriseId, mUserName, loginHandler);
                    }
                    break;

                // Same handling as the codes above: no login for offline downloads, re-login
                // otherwise.
                case 9001:
                case 9002:
                case 9003:
                case 9004:
                case 9009:
                    dismissDialog();
                    if (behaviour == HttpUtils.USER_DOWNLOAD_BEHAVIOUR.OFFLINE_DOWNLOAD)
                    {
                        bUpdate = false;
                    }
                    else
                    {
                        login(mEnterpriseId, mUserName, loginHandler);
                    }
                    break;
                // Shows the login error dialog, then falls through to the per-request handling in
                // default.
                case 7187:
                    dismissDialog();
                    LoginErrorDialogHelper.showLoginErrorDialog(mParent);
                    // 继续按请求类型处理
                default:
                    switch (what)
                    {
                        case 20:
                            try
                            {
                                // Codes 0, 2017, 2022 and 2023 go on to parse the reply; 2016 also
                                // goes on after sending any subscribe request; 6201 and all other
                                // codes return early.
                                switch (resultCode)
                                {
                                    case 6201:
                                        Toast.makeText(mParent, BPlusCApp.getResponseInfo(String.valueOf(resultCode)),
                                            Toast.LENGTH_LONG).show();
                                        dismissDialog();
                                        return bUpdate;
                                    case 2016:
                                        // With auto-subscribe "0", content type "1" sends a
                                        // SubscribeContent2 request for the item's chapter and
                                        // type "3" sends a SubscribeContent4 request with chapter
                                        // "-1"; other content types send nothing. A non-"0" value
                                        // shows a fixed message instead.
                                        if ("0".equalsIgnoreCase(finalData.isAutoSubscribe))
                                        {
                                            if ("1".equalsIgnoreCase(finalData.contentType))
                                            {
                                                Bundle params = new Bundle();
                                                SubscribeContent2Presenter mSub2Pre = new SubscribeContent2Presenter(
                                                    mParent, mHandler);
                                                params.putString("fetchRemaining", null);

                                                // The product id comes from this reply's msg.obj,
                                                // stored in mChapterInfo2Doc above.
                                                params.putString("productId", mChapterInfo2Doc.getProductID());
                                                params.putString("contentId", finalData.contentID);
                                                params.putString("chapterId", finalData.chapterID);
                                                params.putString("fascicleId", null);
                                                params.putString("catalogId", null);
                                                params.putString("userName", mUserName);
                                                params.putString("EnterpriseId", mEnterpriseId);
                                                // The BOOK_READER type is set only on the type-2
                                                // subscribe presenter.
                                                mSub2Pre.type = SubscribeContent2Presenter.SUBSCRIBE_TYPE.BOOK_READER;
                                                mSub2Pre.sendRequest(params);
                                            }
                                            else if ("3".equalsIgnoreCase(finalData.contentType))
                                            {
                                                Bundle params = new Bundle();
                                                SubscribeContent4Presenter mSub4Pre = new SubscribeContent4Presenter(
                                                    mParent, mHandler);
                                                params.putString("fetchRemaining", null);

                                                params.putString("productId", mChapterInfo2Doc.getProductID());
                                                params.putString("contentId", finalData.contentID);
                                                params.putString("chapterId", "-1");
                                                params.putString("fascicleId", null);
                                                params.putString("catalogId", null);
                                                params.putString("userName", mUserName);
                                                params.putString("EnterpriseId", mEnterpriseId);
                                                mSub4Pre.sendRequest(params);
                                            }

                                        }
                                        else
                                        {
                                            Toast.makeText(mParent, "\u8be5\u672c\u56fe\u4e66\u4f01\u4e1a\u672a\u8ba2\u8d2d\u54e6\uff0c\u6682\u4e0d\u652f\u6301\u4e0b\u8f7d\u3002", Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    case 0:
                                    case 2017:
                                    case 2022:
                                    case 2023:
                                        // Success is reported to the cloud handler before the
                                        // duplicate checks below, so it is sent even if the
                                        // download is then skipped as already present.
                                        if (!finalIsOrdered && finalIsCloudHandler)
                                        {
                                            callBack(finalData, true);
                                        }
                                        int contentType = StringUtil.parseInt(finalData.contentType);
                                        DownloadData list = mDownloadDAO.getBookList(finalData.contentID);
                                        // Takes the text after the last '/': for "a/b/pre1" that
                                        // is "pre1", which starts with "pre"; a path without '/'
                                        // gives lastIndexOf -1, so the whole path is used.
                                        String fileName = (finalData.localPath != null ? finalData.localPath.substring(finalData.localPath
                                            .lastIndexOf("/") + 1) : null);
                                        if (fileName != null && fileName.startsWith("pre"))
                                        {
                                            // A preset local copy is removed (file and row by its
                                            // _id), and the download then goes on.
                                            deleteDownloadBook(finalData);
                                        }
                                        else
                                            if (isPresetBook)
                                            {
                                                deleteDownloadBook(finalData);
                                            }
                                            else
                                                if (isDownloaded(finalData.contentID, finalData.chapterID, contentType))
                                                {
                                                    if (contentType == 7)
                                                    {
                                                        Toast.makeText(mParent, mParent.getString(ResourceConfig
                                                            .getStringResource("newspaper_downloading")), Toast.LENGTH_SHORT)
                                                            .show();
                                                    }
                                                    else
                                                    {
                                                        Toast.makeText(mParent, mParent.getString(ResourceConfig
                                                            .getStringResource("book_downloading")), Toast.LENGTH_SHORT)
                                                            .show();
                                                    }
                                                    bUpdate = false;
                                                    dismissDialog();
                                                    return bUpdate;
                                                }
                                        break;
                                    default:
                                        // The toast appears only when the lookup gives a non-empty
                                        // message; the method returns true.
                                        String info = BPlusCApp.getResponseInfo(String.valueOf(resultCode));
                                        if (!"".equals(info) && info != null)
                                        {
                                            Toast.makeText(mParent, info, Toast.LENGTH_LONG).show();
                                        }
                                        dismissDialog();
                                        return bUpdate;
                                }

                                // The download URL, ticket URL, size, MIME type and transaction id
                                // all come from the parsed reply.
                                DownloadInfo downloadInfo = (new DownloadContentRsp_XMLDataParser(doc)).getDownloadInfo();
                                if (downloadInfo != null)
                                {
                                    String URL = downloadInfo.getURL();
                                    String strTicketURL = downloadInfo.getTicketURL();
                                    long totalsize = downloadInfo.getSize();
                                    // With no URL, or one that fails isAvailableURL, the dialog is
                                    // closed and nothing is shown.
                                    if (URL != null && HttpUtils.isAvailableURL(URL))
                                    {
                                        // A size of 0 reports a resource error and starts no
                                        // transfer.
                                        if (totalsize == 0)
                                        {
                                            Toast.makeText(mParent,
                                                ResourceConfig.getStringResource("download_resources_error"),
                                                Toast.LENGTH_LONG).show();
                                            if (mDialog != null)
                                            {
                                                if (mDialog.isShowing())
                                                {
                                                    mDialog.dismiss();
                                                    mDialog = null;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            finalData.URL = URL;
                                            finalData.ticketURL = strTicketURL;
                                            finalData.totalSize = String.valueOf(totalsize);
                                            finalData.mimeType = downloadInfo.getMimeType();
                                            finalData.transactionId = downloadInfo.getTransactionId();
                                            NLog.e("devuser2", "_data.transactionId is " + finalData.transactionId);
                                            finalData.isOrdered = finalIsOrdered;
                                            // Example: requested content type "2" with reply
                                            // content type "2" is stored as "6"; any other pair
                                            // leaves the type unchanged.
                                            if (("2".equals(finalData.contentType))
                                                && ("2".equals(downloadInfo.getContentType())))
                                            {
                                                finalData.contentType = "6";
                                            }
                                            int chargeMode = finalData.chargeMode;

                                            mDownloadPre = new DownloadContentPresenter(mParent, mHandler,
                                                REQUEST_MSG_TYPE.DOWNLOAD_START);
                                            Bundle bundle1 = new Bundle();
                                            // The flag is added only when true, so the receiver
                                            // sees no key at all otherwise.
                                            if (isFlexible)
                                            {
                                                bundle1.putBoolean("isFlexible", isFlexible);
                                            }
                                            bundle1.putSerializable("downloadData", finalData);
                                            mDownloadPre.sendRequest(bundle1);
                                            // The start toast is shown only for ordered downloads,
                                            // since unordered ones were already reported to the
                                            // cloud handler. Integer.parseInt throws on a
                                            // non-numeric type, which the catch below handles.
                                            if (finalIsOrdered)
                                            {
                                                if (7 == Integer.parseInt(finalData.contentType))
                                                {
                                                    Toast.makeText(mParent, mParent.getString(ResourceConfig
                                                        .getStringResource("newspaper_downloading_start")), Toast.LENGTH_SHORT)
                                                        .show();
                                                }
                                                else
                                                {
                                                    Toast.makeText(mParent, mParent.getString(ResourceConfig
                                                        .getStringResource("book_downloading_start")), Toast.LENGTH_SHORT)
                                                        .show();
                                                }
                                            }
                                            isExistDownloading = HttpUtils.isExistDownloading();
                                            dismissDialog();
                                        }
                                    }
                                    else
                                    {
                                        dismissDialog();
                                    }
                                }
                                else
                                {
                                    dismissDialog();
                                }
                            }
                            catch (Exception e)
                            {
                                // Any exception in this block, including from parsing or a missing
                                // field, only closes the dialog and prints the stack trace; no
                                // cloud callback is sent.
                                dismissDialog();
                                e.printStackTrace();
                            }
                            break;
                        // Type 82 closes the dialog first, then shows a toast chosen by result
                        // code; 2049 shows nothing.
                        case 82:
                            dismissDialog();
                            switch (resultCode)
                            {
                                case 0:
                                    Toast.makeText(
                                        mParent,
                                        mParent.getString(ResourceConfig
                                            .getStringResource("boutique_reserve_success")), Toast.LENGTH_SHORT)
                                        .show();
                                    break;
                                case 2017:
                                case 2022:
                                case 2023:
                                    Toast.makeText(
                                        mParent,
                                        mParent.getString(ResourceConfig
                                            .getStringResource("server_response_2023")), Toast.LENGTH_SHORT).show();
                                    break;
                                case 2049:
                                    dismissDialog();
                                    break;

                                default:
                                    if (resultCode != 0)
                                    {
                                        Toast.makeText(mParent, BPlusCApp.getResponseInfo(String.valueOf(resultCode)),
                                            Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                            break;
                        // Type 11: on success it shows a toast naming mCatalogName and requests
                        // mDownloadInfo again; 2027 and 7086 get their own messages, 2049 is
                        // silent and all other codes get a generic failure toast.
                        case 11:
                            switch (resultCode)
                            {
                                case 0:
                                case 2017:
                                case 2022:
                                case 2023:
                                    Toast.makeText(
                                        mParent,
                                        mParent.getString(ResourceConfig.getStringResource("boutique_reserve_success1"))
                                            + mCatalogName
                                            + mParent.getString(ResourceConfig.getStringResource("boutique_reserve_success2")),
                                        Toast.LENGTH_SHORT).show();
                                    mDownloadPre = new DownloadContentPresenter(mParent, mHandler,
                                        REQUEST_MSG_TYPE.GENERALIZATION_HTTP);
                                    if (mBundle != null)
                                    {
                                        mBundle.clear();
                                    }
                                    else
                                    {
                                        mBundle = new Bundle();
                                    }
                                    // This path creates mBundle if it is missing, so the resend
                                    // always has a bundle here.
                                    mBundle.putSerializable("downloadData", mDownloadInfo);
                                    mDownloadPre.sendRequest(mBundle);
                                    break;

                                case 2027:
                                    Toast.makeText(
                                        mParent,
                                        mParent.getString(ResourceConfig
                                            .getStringResource("subscribe_catalog_limit_non_cm_user")),
                                        Toast.LENGTH_LONG).show();
                                    break;

                                case 7086:
                                    Toast.makeText(mParent,
                                        mParent.getString(ResourceConfig.getStringResource("subscribe_catalog_failed")),
                                        Toast.LENGTH_LONG).show();
                                    break;
                                case 2049:
                                    break;
                                default:
                                    Toast.makeText(
                                        mParent,
                                        mParent.getString(ResourceConfig.getStringResource("boutique_reserve_failed")),
                                        Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            dismissDialog();
                            break;
                        // Types 8, 9 and 10: on success a preset book's local copy and rows are
                        // removed, then the content is requested again, with dc for preset books
                        // so the status-0 cleanup and broadcast run.
                        case 8:
                        case 9:
                        case 10:
                            switch (resultCode)
                            {
                                case 0:
                                case 2017:
                                case 2022:
                                case 2023:

                                    if (resultCode == 0)
                                    {
                                        Toast.makeText(
                                            mParent,
                                            mParent.getString(ResourceConfig
                                                .getStringResource("boutique_reserve_success")), Toast.LENGTH_SHORT)
                                            .show();
                                    }
                                    else
                                    {
                                        Toast.makeText(
                                            mParent,
                                            mParent.getString(ResourceConfig
                                                .getStringResource("server_response_2023")), Toast.LENGTH_SHORT).show();
                                    }

                                    if (isPresetBook && mDownloadInfo != null)
                                    {
                                        // deletePresetBook zeroes status and downloadSize on
                                        // mDownloadInfo itself, so the resend describes an item
                                        // that is not yet downloaded.
                                        deletePresetBook(mDownloadInfo);
                                    }
                                    dismissDialog();
                                    if (isPresetBook)
                                    {
                                        mDownloadPre = new DownloadContentPresenter(mParent, mHandler,
                                            REQUEST_MSG_TYPE.GENERALIZATION_HTTP, dc);
                                    }
                                    else
                                    {
                                        mDownloadPre = new DownloadContentPresenter(mParent, mHandler,
                                            REQUEST_MSG_TYPE.GENERALIZATION_HTTP, null);
                                    }

                                    if (mBundle != null)
                                    {
                                        mBundle.clear();
                                    }
                                    // A description in the reply overrides the one on
                                    // mDownloadInfo; without one, the old text is kept.
                                    String description = bundle.getString("description");
                                    if (description != null)
                                    {
                                        mDownloadInfo.description = description;
                                    }
                                    mBundle.putString("userName", mUserName);
                                    mBundle.putString("EnterpriseId", mEnterpriseId);
                                    mBundle.putSerializable("downloadData", mDownloadInfo);
                                    mDownloadPre.sendRequest(mBundle);
                                    break;

                                case 2049:
                                    dismissDialog();
                                    break;
                                default:
                                    if (resultCode != 0)
                                    {
                                        Toast.makeText(mParent, BPlusCApp.getResponseInfo(String.valueOf(resultCode)),
                                            Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                            // Calling dismissDialog again is harmless because it checks for null.
                            dismissDialog();
                            break;
                        // Type 95: success codes only show a toast. 2016 on an unordered cloud
                        // download reports failure and returns false; otherwise it falls through
                        // to the default toast.
                        case 95:
                            switch (resultCode)
                            {
                                case 0:
                                case 2017:
                                case 2022:
                                case 2023:
                                    if (resultCode == 0)
                                    {
                                        Toast.makeText(
                                            mParent,
                                            mParent.getString(ResourceConfig
                                                .getStringResource("boutique_reserve_success")), Toast.LENGTH_SHORT)
                                            .show();
                                    }
                                    else
                                    {
                                        Toast.makeText(
                                            mParent,
                                            mParent.getString(ResourceConfig
                                                .getStringResource("server_response_2023")), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 2016:
                                    dismissDialog();
                                    if (!finalIsOrdered && finalIsCloudHandler)
                                    {
                                        callBack(finalData, false);
                                        bUpdate = false;
                                        break;
                                    }
                                    // 未回调时按默认方式提示
                                default:
                                    if (resultCode != 0)
                                    {
                                        Toast.makeText(mParent, BPlusCApp.getResponseInfo(String.valueOf(resultCode)),
                                            Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                            break;
                        // Unknown request types are not handled and return false.
                        default:
                            bUpdate = false;
                            break;
                    }
            }
            return bUpdate;
        }
    };

    /**
     * Restarts the download when login reports arg1 0; any other result is only logged. Created
     * with the no-argument constructor, so it uses the looper of the thread that built the
     * controller.
     */
    Handler loginHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg != null && msg.arg1 == 0)
            {
                startDownloadContent();
            }
            else
            {
                NLog.d(TAG, "Authenticate failed!");
                if (msg != null)
                {
                    NLog.d(TAG, "Authenticate result code " + msg.arg1);
                }

            }
        }

    };

    /**
     * Built with mCallback, so all presenter replies are handled there on the looper of the thread
     * that built the controller.
     */
    Handler mHandler = new Handler(mCallback);

    /**
     * Lets other components send messages into mCallback.
     */
    public Handler getmHandler()
    {
        return mHandler;
    }

    /**
     * Checks free space against a fixed threshold that does not depend on the item: 5 * 1024 *
     * 1024 = 5,242,880 bytes on phone storage, otherwise 20 * 1024 * 1024 = 20,971,520 bytes.
     * Below it, the alert is shown and false is returned, and startDownloadContent then sends
     * nothing.
     */
    public boolean JudgeDiskSpace(DownloadData _data)
    {
        boolean bRet = true;
        String errMsg = mParent.getString(ResourceConfig.getStringResource("download_notenough_space"));
        long filesize;
        if (PhysicalStorage.isPhoneStorage())
        {
            filesize = 5 * 1024 * 1024;
        }
        else
        {
            filesize = 20 * 1024 * 1024;
        }

        long freespace = PhysicalStorage.getFreeSpace();
        if (freespace < filesize)
        {
            showNoSDCardAlert(errMsg);
            bRet = false;
        }

        return bRet;
    }

    /**
     * Builds the storage alert from the shared dialog layout, with the checkbox row hidden and a
     * single OK button. It cannot be cancelled, so only OK closes it, and nothing happens while
     * one is already showing.
     */
    public void showNoSDCardAlert(String errMsg)
    {
        if (alertDialog == null || !alertDialog.isShowing())
        {
            alertDialog = new CMReaderAlertDialog(mParent, 0, 1);
            LayoutInflater inflater = LayoutInflater.from(mParent);
            final View view = inflater.inflate(ResourceConfig.getLayoutResource("bookstore_dialog"), null);

            TextView title = (TextView)view.findViewById(ResourceConfig.getIdResource("TitleText"));
            title.setText(mParent.getResources().getString(ResourceConfig.getStringResource("book_reader_exit_remind")));
            TextView message = (TextView)view.findViewById(ResourceConfig.getIdResource("DialogText"));
            message.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("content_text_color")));
            // 18 pixels of bottom padding.
            message.setPadding(0, 0, 0, 18); // 底部留出空余
            RelativeLayout dialog_checkbox = (RelativeLayout)view.findViewById(ResourceConfig.getIdResource("DialogLinearLayout_checkbox"));
            message.setText(errMsg);
            dialog_checkbox.setVisibility(View.GONE);
            Button btn = (Button)view.findViewById(ResourceConfig.getIdResource("single_btn_ok"));
            btn.setVisibility(View.VISIBLE);
            alertDialog.setView(view);
            btn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Always sets mDialog to null, even when the dialog was not showing, so the next showDialog
     * builds a fresh one; safe to call more than once.
     */
    public void dismissDialog()
    {
        if (mDialog != null)
        {
            if (mDialog.isShowing())
            {
                mDialog.dismiss();
            }
        }
        mDialog = null;
    }

    /**
     * Does nothing while a dialog already exists; delDialogObject clears the field when the dialog
     * disposes of itself, so a later call can show a new one.
     */
    public void showDialog()
    {
        if (mDialog == null)
        {
            mDialog = new ProgressAlertDialog(mParent, false);
            mDialog.setMessage(mParent
                .getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")));
            mDialog.setCancelable(false);
            mDialog.setDelDialogObject(new ProgressAlertDialog.DelDialogObject()
            {
                @Override
                public void delDialogObject()
                {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    /**
     * Shows at most one disconnect dialog; its retry callback is empty, so choosing retry sends
     * nothing.
     */
    public void showDisconnectDialog()
    {
        if (!ErrorDialog.isDisconnectDialogShowing(mParent))
        {
            ErrorDialog mErrorDialog = new ErrorDialog(mParent);
            mErrorDialog.showDisconnectDialog(true, "-1", new ErrorDialogCallback()
            {
                @Override
                public void resendRequest(boolean isNetErrorChoice)
                {

                }
            });
        }
    }

    /**
     * Sends a result to the cloud handler with what 20, the same what used for the reply copies at
     * the top of mCallback; the "success" key carries the outcome. Without a cloud handler nothing
     * is sent.
     */
    final void callBack(DownloadData _data, boolean isAuthenticateOK)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", isAuthenticateOK);
        bundle.putSerializable("downloadData", _data);
        Message message = Message.obtain();
        message.what = 20;
        message.setData(bundle);
        if (mCloudHandler != null)
        {
            mCloudHandler.sendMessage(message);
        }
    }

    /**
     * Request kind read from "DownloadType"; -1 when absent.
     */
    int _type = -1;

    /**
     * Static setter for the shared downloading flag.
     */
    public static void setmIsDownLoading(boolean mIsDownLoading)
    {
        DownloadContentController.mIsDownLoading = mIsDownLoading;
    }

    /**
     * Needs a non-empty mDownloadDatas, because get(0) throws on an empty list. It checks disk
     * space, shows the dialog if allowed, and sends a copy of the first item with the user,
     * behaviour, ordered and cloud-handler flags.
     */
    final void startDownloadContent()
    {
        mDownloadInfo = (DownloadData)mDownloadDatas.get(0);
        if (JudgeDiskSpace(mDownloadInfo))
        {
            if (isDialog)
            {
                showDialog();
            }
            else
            {
                isDialog = true;
            }
            // Preset books get the dc callback so a successful reply deletes the preset rows and
            // broadcasts the content id.
            if (isPresetBook)
            {
                mDownloadPre = new DownloadContentPresenter(mParent, mHandler,
                    REQUEST_MSG_TYPE.GENERALIZATION_HTTP, dc);
            }
            else
            {
                mDownloadPre = new DownloadContentPresenter(mParent, mHandler,
                    REQUEST_MSG_TYPE.GENERALIZATION_HTTP, null);
            }
            if (mBundle != null)
            {
                mBundle.clear();
            }
            else
            {
                mBundle = new Bundle();
            }

            DownloadData cloneData = null;
            try
            {
                // A clone is sent so that later changes to mDownloadInfo do not alter the request
                // data; if cloning fails, the bundle carries null under downloadData.
                cloneData = (DownloadData)mDownloadInfo.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }

            mBundle.putSerializable("downloadData", cloneData);
            // The behaviour is taken once and cleared, so a restart from loginHandler sends -1.
            final HttpUtils.USER_DOWNLOAD_BEHAVIOUR behaviour = mUserBehaviour;

            mUserBehaviour = null;

            mBundle.putInt("user_behaviour", behaviour == null ? -1 : behaviour.ordinal());
            mBundle.putBoolean("isHaveOrdered", isOrdered);
            // Tells the reply path whether the success and failure callbacks to the cloud handler
            // apply.
            boolean isCloudHandler = (mCloudHandler != null);
            mBundle.putBoolean("isCloudHandler", isCloudHandler);
            mBundle.putString("userName", mUserName);
            mBundle.putString("EnterpriseId", mEnterpriseId);
            mDownloadPre.sendRequest(mBundle);

        }
    }

    private void updatedrm(String contentId, String chapterid, String transid)
    {
        try
        {
            UpdateDRMThread thread = new UpdateDRMThread(contentId, chapterid, transid);
            thread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the local file and the single row with this database _id, not every row of the
     * content.
     */
    public void deleteDownloadBook(DownloadData _data)
    {
        String localpath = _data.localPath;
        int contentId = _data.id;
        HttpUtils.deleteLocalFile(localpath);
        String[] whereArgs =
        {
            String.valueOf(contentId)
        };
        mDownloadDAO.deleteDownloadDataByCondition("_id= ?", whereArgs);
    }

    /**
     * Deletes the local file, zeroes status and downloadSize on the given object, and removes
     * every row and fascicle record for the content id.
     */
    final void deletePresetBook(DownloadData data)
    {
        Boolean success = HttpUtils.deleteLocalFile(data.localPath);
        data.status = 0;
        data.downloadSize = 0;
        String[] whereArgs =
        {
            data.contentID
        };
        mDownloadDAO.deleteDownloadDataByCondition("content_id = ?", whereArgs);
        mDownloadDAO.deleteFascicle(data.contentID);

        if (success)
        {

        }

    }

    /**
     * Sends a login request whose reply goes to the given handler; the parameter hides the
     * mHandler field. It sets LoginModel's loginType to 3 for the whole app before sending, and
     * the callers pass mUserName as msisdn.
     */
    public void login(String enterpriseId, String msisdn, Handler mHandler)
    {
        LoginPresenter mLogin = new LoginPresenter(mParent, mHandler);

        LoginModel.getInstance(mParent).loginType = 3;
        // Builds the client hash from the registration digest bytes using the platform default
        // charset.
        String s = new String(RegCodeService.getInstance().getRegReqDigest());
        Bundle mBundle = new Bundle();
        mBundle.putString("clientHash", s);
        mBundle.putBoolean("cataloglist", true);
        mBundle.putBoolean("systembookmark", true);
        mBundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
        mBundle.putBoolean("includeResponse", true);
        mBundle.putString("homeChannelID", "48");

        // The two headers are stored under the bundle key "hesders" exactly as written, and the
        // login presenter reads them under that key.
        HashMap headers = new HashMap();
        headers.put("x-obletec-msisdn", msisdn);
        headers.put("x-enterprise-Id", enterpriseId);

        mBundle.putSerializable("hesders", headers);

        mLogin.sendRequest(mBundle);
    }

    /**
     * Records whether the storage location was changed.
     */
    public static void hasChangeStorage(boolean b)
    {
        DownloadContentController.mIsChangeStorage = b;
    }

    /**
     * 根据列表项构造下载数据，contentType 为空时返回 null。
     * 
     */
    public static DownloadData initDownloadList(Map list, int mDownloadType)
    {
        // Each field is taken from the map by exact key; a missing key gives null.
        DownloadData _data = new DownloadData();
        _data.contentID = (String)list.get("contentID");
        String chapterName = null, authorName = null, contentType = null, _transactionId = null;
        String catalogId = null, bigLogo = null, smallLogo = null;
        String isSerial = null, isAutoSubscribe = null, fasciculeStatus = null, isFinish = null, recordType = null, firstChapterId = null;
        String contentName = null;

        authorName = (String)list.get("authorName");
        catalogId = (String)list.get("catalogId");
        contentName = (String)list.get("contentName");
        isSerial = (String)list.get("isSerial");
        isAutoSubscribe = (String)list.get("IsAutoSubscribe");
        fasciculeStatus = (String)list.get("fasciculeStatus");
        recordType = (String)list.get("recordType");
        firstChapterId = (String)list.get("firstChapterId");
        isFinish = (String)list.get("isFinish");
        String productId = (String)list.get("productId");

        // An empty name stands in for a missing content name, so the display name never begins
        // with "null".
        if (contentName == null)
        {
            contentName = "";
        }
        bigLogo = (String)list.get("bigLogo");

        smallLogo = (String)list.get("smallLogo");
        String chargeMode = (String)list.get("chargeMode");
        // An empty or missing charge mode leaves the default; a non-numeric value throws
        // NumberFormatException.
        if (chargeMode != null && !"".equals(chargeMode))
        {
            _data.chargeMode = Integer.parseInt(chargeMode);
        }
        // Only download type 1 reads contentType, so any other type leaves it null and the method
        // returns null.
        switch (mDownloadType)
        {
            case 1:
                contentType = (String)list.get("contentType");
                _transactionId = (String)list.get("transactionId");
                _data.transactionId = _transactionId;
                _data.contentType = contentType;
                // Content types 2 and 5 keep the chapter id and name; all other types clear the
                // chapter id.
                switch (StringUtil.parseInt(contentType))
                {
                    default:
                        _data.chapterID = null;
                        break;
                    case 2:
                    case 5:
                        _data.chapterID = (String)list.get("chapterID");
                        _data.chapterName = (String)list.get("chapterName");
                        break;
                }

                _data.description = (String)list.get("description");
                break;
            default:
                break;
        }
        // Example: contentName "A", chapterName "C1" and authorName "W" give "A C1  ( W )", with
        // two spaces before the bracket.
        String _name = contentName;
        if (_data.chapterName != null)
        {
            _name += (" " + _data.chapterName);
        }
        if (authorName != null)
        {
            _name += (" " + " (" + " " + authorName + " " + ")");
        }
        if (_data.contentType == null)
        {
            _data = null;
        }
        else
        {
            _data.name = _name;
            _data.downloadSize = 0;
            _data.contentName = contentName;
            _data.authorName = authorName;
            // The big logo URL also fills imageURL and localImagePath.
            _data.imageURL = bigLogo;
            _data.localImagePath = bigLogo;
            _data.bigLogo = bigLogo;
            _data.smallLogo = smallLogo;
            _data.catalogId = catalogId;
            _data.isSerial = isSerial;
            _data.fasciculeStatus = fasciculeStatus;
            _data.isFinish = isFinish;
            _data.recordType = recordType;
            _data.firstChapterId = firstChapterId;
            _data.isAutoSubscribe = isAutoSubscribe;
            _data.productID = productId;
        }
        return _data;
    }

    /**
     * Reports whether an ordered download row already exists for the content. All content types
     * use the same query, only the first row returned is checked, and preset copies are deleted
     * and reported as not downloaded.
     */
    final boolean isDownloaded(String contentId, String chapterId, int contentType)
    {
        String whereString = null;
        String[] whereArgs = null;
        DownloadData download = null;

        // Every type filters by content id, so only rows for this content are checked.
        switch (contentType)
        {
            case 1:
                whereString = "download.content_id= ?";
                whereArgs = new String[]
                {
                    contentId
                };
                break;
            case 3:
                whereString = "download.content_id= ?";
                whereArgs = new String[]
                {
                    contentId
                };
                break;
            default:
                whereString = "download.content_id= ?";
                whereArgs = new String[]
                {
                    contentId
                };
                break;
        }

        // Filled lazily here as well, because this method can run before initData has set the DAO.
        if (mDownloadDAO == null)
        {
            mDownloadDAO = DownloadDAO.Instance();
        }
        // No ordering is passed, so "first" is whatever order the DAO returns.
        List<DownloadData> list = mDownloadDAO.getDownloadDataByCondition(whereString, whereArgs, null);
        if (list != null && list.size() > 0)
        {
            download = list.get(0);
        }
        // Counts only ordered rows. A file name beginning "pre" in localPath marks a preset copy,
        // which is deleted and reported as not downloaded.
        if (download != null && download.isOrdered)
        {
            if (download.localPath != null
                && download.localPath.substring(download.localPath.lastIndexOf("/") + 1).startsWith("pre"))
            {
                // 如果下载列表是预置的书籍，就直接删除。
                deletePresetBook(download);
                return false;

            }
            else
            {

                // An ordered row with neither a local path nor a URL is counted as not downloaded.
                if (download.localPath != null || download.URL != null)
                {
                    return true;
                }
            }

        }

        return false;
    }
}
