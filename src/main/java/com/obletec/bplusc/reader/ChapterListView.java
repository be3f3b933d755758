/*
 * Shows one content item's chapter list page by page, with a bookmark tab beside it, and lets the
 * user tick chapters for batch download. getIntentData (or updateList) fills the content fields
 * and picks a starting page; fetchChapterList then goes through sendRequest to the presenter,
 * whose reply comes back through mSendRequestHandler to handleResult. handleResult matches each
 * reply against the keys queued in mRequestOrderList, recomputes the page count and refreshes the
 * panel and list through updateView and updateData. Ticked chapters collect in multiDownLoadModel
 * through multiDownLoadObserver, and startMultiDownload hands the not-yet-downloaded ones to
 * DownloadContentController. Two broadcast receivers are registered at construction: one watches
 * page switches and the other watches finished downloads. Both stay registered until clear().
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.meb.model.Chapter;
import com.obletec.bplusc.presenter.GetChapterListPresenter;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_Bookmark;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.reader.booklist.BookListSeekPanel;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.reader.ui.block.MoreChapterBlock;
import com.obletec.bplusc.reader.widget.SeekControlPanelListener;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.view.ProgressAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 章节列表与书签列表视图
 */
public class ChapterListView extends LinearLayout implements MoreChapterBlock.CallBack{

    /**
     * 日志输出标签
     */
    public static final String TAG = "ChapterListView";

    /**
     * 请求链表。
     * 用于判断收取返回包。
     */
    protected LinkedList mRequestOrderList = new LinkedList();

    /**
     * 章节列表
     */
    protected final int TAB_CHAPTER = 0;

    /**
     * 书签列表
     */
    protected final int TAB_BOOKMARK = 1;

    /**
     * 章节列表当前的分页ID，用于确定章节列表的显示模式
     */
    protected int mChapterListCurrPageIndex = 1;

    /**
     * 上一个章节列表的分页页号，用于确定章节列表的显示模式
     */
    protected int mChapterListOldPageNum;

    /**
     * 章节列表的总分页数
     */
    protected int mTotalPageNum = 1;

    /**
     * 章节列表的总分页数备份
     */
    protected int mTotalPageNumForChapterBak = 1;

    /**
     * 遥操作面板，显示各种可点击的控制按钮
     */
    protected BookListSeekPanel mControlPanelV15;

    /**
     * 上下文对象，用于维护界面的View对象
     */
    protected  Context mContext;

    /*
     * 当前UI的状态
     */
    protected int status = 0;

    /**
     * 目前是在书签，还是章节列表
     * 取值为TAB_CHAPTER/TAB_BOOKMARK
     */
    protected int mTabFlag = TAB_CHAPTER;

    /**
     * 转发消息的句柄，把请求结果交给handleResult处理
     */
    private android.os.Handler mSendRequestHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.arg1 becomes the result code string, msg.what the request id and msg.obj the
                // parsed reply. Any exception from handleResult is only printed, so it never
                // leaves the handler.
                handleResult(String.valueOf(msg.arg1), msg.what, msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 显示进度条动画的Dialog
     */
    protected ProgressAlertDialog mProgressDialog;

    /**
     * 内容ID
     */
    protected String mContentID;

    /**
     * 内容名
     * 显示在界面上
     */
    protected String mBookName;

    /**
     * 分册ID
     */
    protected String mFascicleID;

    /**
     * Set to true by getIntentData when it is given an intent, and set back to false by initView
     * and clear; isBookInited exposes it.
     */
    protected boolean mIsBookInited = false;

    /**
     * 大图，显示在封面上
     */
    protected String mBigLogo;

    /**
     * 页面ID，为空时取"-99"
     */
    protected String mPageId;

    /**
     * 区块ID，为空时取"-1"
     */
    protected String mBlockId;

    /**
     * 当前章节的ID，用于章节列表更新章节颜色
     */
    protected String mCurChapterId;

    /**
     * 内容的类型，用于区分内容是书籍还是漫画等
     * 需要控制UI和行为
     */
    protected String mContentType;

    /**
     * 收费模式
     */
    protected String mChargeMode;

    /**
     * 是否为夜间模式
     */
    protected boolean mNight = false;

    /**
     * Set on a BACK key-down and consumed on the matching key-up, so the host scrolls only for a
     * press that began in this view.
     */
    protected boolean mIsKeyDown = false;

    /**
     * 当前是否在线
     */
    protected boolean mIsOnLine = true;

    /**
     * 下载标志，传给章节列表控件
     */
    protected boolean mDownloadFlag = false;

    /**
     * 获取章节列表的请求Presenter
     */
    protected GetChapterListPresenter mGetChapterListPresenter;

    /**
     * 当前界面的具体ChapterList控件
     */
    protected ChapterListLayoutForComicReader mChapterListLayout;

    /**
     * 查看用户最后一次在查阅的章节位置
     */
    protected ChapterListRsp_Bookmark mBookMark = null;

    /**
     * 最新章节
     */
    protected ChapterListRsp_LastestChapter mLastestChapter = null;

    /**
     * 书签列表数据
     */
    protected ArrayList mBookMarks;

    /**
     * 书签列表控件
     */
    protected BlockListView mBookMarkList;

    /**
     * This and the next two separators sit in the download bar; initDownloadItem gives all three
     * the chapterlist_interal_line colour.
     */
    private LinearLayout mSeparatorLine;

    private LinearLayout mSeparatorLine1;

    private ImageView mSeparatorLine2;

    /**
     * MEB服务，离线时用于计算章节所在的分页
     */
    protected MebService mMebService = null;

    /**
     * 目前界面是否可见
     */
    protected boolean mIsShowing = false;

    protected ProgressAlertDialog dialog = null;

    protected int mTempChapterPageIndex = 0;

    /**
     * 是否首次载入数据
     */
    protected boolean mIsFirstIn = true;

    /**
     * Read from the COME_FROM_OFFLINE extra and passed unchanged to the chapter list layout in
     * updateData.
     */
    protected boolean mComeFromOffine = false;

    /**
     * 载入数据成功标志位
     */
    protected boolean mGetContentSuccess = false;

    /**
     * 是否已经在载入数据的标志位，防止重复载入
     */
    protected boolean mIsSending = false;

    /**
     * Image shown on the bookmark tab when there is nothing to list; its bitmap is loaded lazily
     * and recycled on hide.
     */
    protected ImageView mAddBookMarkHintView;

    protected Bitmap mBookMarkHintBitmap;

    protected LinearLayout mBookMarkLinearLayout; //书签列表的容器

    /**
     * Parent of the seek panel, which initView adds to it aligned to the bottom.
     */
    protected RelativeLayout mRelativeLayout;

    /**
     * Back area; it shares click and touch handling with mTurnBookButton.
     */
    protected RelativeLayout mTurnBookLayout;

    protected DisplayMetrics mMetrics; //整个手机屏幕的分辨率 等参数

    /**
     * During select-all and in getUnDownloadedChapterCount this is overwritten with each volume's
     * chapter list in turn, so after those loops it holds the last volume's list.
     */
    public  ArrayList lists; //当前页的章节列表，下载用

    protected View multiDownLoadItem; //下载按钮条目

    /**
     * Holds the ticked chapters as DownloadModel beans; it is created in initDownloadItem and
     * emptied on every page load.
     */
    MultiDownLoadModel multiDownLoadModel;

    /**
     * Grey while nothing is selected and highlighted once a chapter is added.
     */
    TextView buttondownload;

    /**
     * Its text switches between select-all and cancel-all, and its click handler reads the current
     * text to choose which action to run.
     */
    TextView mSelectText;

    protected String textViewTotal;

    protected String textViewMega;

    protected TextView mBookListView;

    protected TextView mBookMarkView;

    /**
     * Shown together with the seek panel only when there is more than one page.
     */
    protected TextView mBookBottomChapterlistView;

    protected LayoutInflater mLayoutInflater;

    protected IntentFilter mIntentFilter;

    /**
     * Last reply accepted for the current page. handleResult sets it, and updateView, updateData,
     * select-all and the download count read it.
     */
    protected ChapterListRsp mChapterListRsp;

    /**
     * 1-based index of the first chapter to request, sent as "start". Page 1 sends -1; page 3
     * sends (3 - 1) * 100 + 1 = 201.
     */
    protected int start = 1;

    /**
     * Count of chapters on the current page that are not downloaded, counted only for content
     * types "2" and "6". It is -1 until the first count, and 0 blocks select-all and download with
     * a "fully downloaded" toast.
     */
    int mcount = -1;

    protected String mReadingChapterId;

    protected int mReadingOrderNum;

    /**
     * Copy of mCurChapterId that both updateCurChapterColor overloads keep in step.
     */
    protected String mUpdatingChapterId;

    /* 章节列表的颜色 */
    protected int contentColor;

    /* 默认章节列表每页章节数*/
    public static final int DEFAULT_RECORD_NUM = 100;

    /**
     * Title button; it shares click and touch handling with mTurnBookLayout.
     */
    Button mTurnBookButton;

    /* 传递参数时，全局传递数据使用键值 */
    public static final String CONTENT_TYPE_TAG = "CONTENT_TYPE_TAG";

    /**
     * Intent extra key for the book name that getIntentData reads.
     */
    public static final String BOOK_NAME_TAG = "BOOK_NAME_TAG";

    /**
     * Intent extra key for the 1-based chapter number that chooses the starting page when the
     * content is not online.
     */
    private final String  CURRENT_CHAPTER_NUM_TAG   = "CURRENT_CHAPTER_NUM_TAG";

    /* 简介页地址 */
    public static final String BOOKREADER_ABSTRACT_URL = "http://wap.reader.example/rbc/l/v.jsp?vt=3&bid=";

    public static final String COMICREADER_ABSTRACT_URL = "http://wap.reader.example/cbc/l/v.jsp?vt=3&bid=";

    public static final String MAGAZINEREADER_ABSTRACT_URL = "http://wap.reader.example/mbc/l/v.jsp?vt=3&bid=";

    /**
     * Picture content uses the same prefix as comic content.
     */
    public static final String PICREADER_ABSTRACT_URL = "http://wap.reader.example/cbc/l/v.jsp?vt=3&bid=";

    /**
     * 构造函数
     * @param context 上下文对象，调用该类的类/控件实例
     */
    public ChapterListView(Context context) {
        super(context);
        mContext = context;
        // initView must run before initData. The receivers registered there can call
        // fetchChapterList and setMultiDownLoadItemVisible, which rely on the presenter and the
        // views that initView creates.
        initView();
        initData();
    }

    /**
     * 构造函数
     * @param context 上下文对象，调用该类的类/控件实例
     */
    public ChapterListView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        // Same setup order as the one-argument constructor.
        initView();
        initData();
    }

    /**
     * 构造函数
     * @param context 上下文对象，调用该类的类/控件实例
     */
    public ChapterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Same setup order as the one-argument constructor.
        initView();
        initData();
    }

    /**
     * 注册系统Receiver
     */
    private void initData() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("READER_PAGEcom.ixmerex.sdk");
        mIntentFilter.addAction("CHAPTER_LIST_PAGEcom.ixmerex.sdk");
        // Receivers are registered only when there is a context. mReceiver and mDownloadReceiver
        // are field initializers, so they already exist when this runs from a constructor body.
        if (null != mContext) {
            registerAppReceiver(mReceiver, mIntentFilter);
            registerDownloadReceiver();
        }
    }

    /**
     * 注册只接收本应用广播的Receiver
     */
    private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 on, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app;
        // older versions use the two-argument form. The return value is the sticky intent or null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return mContext.registerReceiver(receiver, filter);
    }

    /**
     * 实例化多选下载条目
     */
    private void initDownloadItem(){
        // Looks the bar up in the layout inflated by initView, so it must run after that inflate.
        multiDownLoadItem =  findViewById(ResourceConfig.getIdResource("chapter_list_multidownload_item"));
        multiDownLoadItem.setBackgroundColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("titlebar_bg_color")));
        textViewTotal = getResources().getString(ResourceConfig.getStringResource("chapterlist_download_totaltext"));
        textViewMega = getResources().getString(ResourceConfig.getStringResource("chapterlist_download_mega"));
        mSelectText = (TextView) multiDownLoadItem.findViewById(ResourceConfig.getIdResource("text"));
        mSeparatorLine = (LinearLayout) multiDownLoadItem.findViewById(ResourceConfig.getIdResource("interal_line"));
        mSeparatorLine.setBackgroundColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("chapterlist_interal_line")));
        mSeparatorLine1= (LinearLayout) multiDownLoadItem.findViewById(ResourceConfig.getIdResource("interal_line_top"));
        mSeparatorLine1.setBackgroundColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("chapterlist_interal_line")));
        mSeparatorLine2= (ImageView) multiDownLoadItem.findViewById(ResourceConfig.getIdResource("interal_line_v"));
        mSeparatorLine2.setBackgroundColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("chapterlist_interal_line")));
        mSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the current page has no chapter rows.
                if (null != mChapterListLayout && mChapterListLayout.mChapterInfoList.size() == 0){
                    return;
                }
                if (mcount == 0){
                    Toast.makeText(mContext , ResourceConfig.getStringResource("preset_book_full_downloaded") , Toast.LENGTH_SHORT).show();
                }else if(mSelectText.getText().toString().equals(mContext.getString(ResourceConfig.getStringResource("chapterlist_download_select_all")))){
                    if (mChapterListRsp != null) {
                        ArrayList volumnInfoList = mChapterListRsp.getVolumnInfoList();
                        if (volumnInfoList != null) {
                            int size = volumnInfoList.size();
                            for (int i = 0; i < size; i++) {
                                // Only content types "2" and "6" add chapters to the selection.
                                // For other types the loop adds nothing, but the checkboxes are
                                // still ticked and the label still switches.
                                if (mContentType.equals("2") || mContentType.equalsIgnoreCase("6")  ){
                                    lists = ((ChapterListRsp_VolumnInfo) volumnInfoList
                                            .get(i)).getChapterInfoList();

                                    // Flags chapters already on disk first, so the check below
                                    // skips them.
                                    lists = setDownLoadedWithOneList(lists);
                                    for (int j = 0; j < lists.size(); j++) {
                                        ChapterListRsp_ChapterInfo chapter = (ChapterListRsp_ChapterInfo) lists.get(j);
                                        if (!chapter.isDownLoaded()){
                                            DownloadModel model = new DownloadModel();
                                            model.setChapterSize(chapter.getChapterSize());
                                            model.setDownLoadType(1);
                                            model.setExistOnLocal(false);
                                            // The author comes from the host activity's
                                            // "AUTHORNAME" extra, so the context must be an
                                            // Activity.
                                            model.setmAuthorName(((Activity)mContext).getIntent().getStringExtra("AUTHORNAME"));
                                            model.setmBigLogo(mBigLogo);
                                            model.setmChapterId(chapter.getChapterID());
                                            String chargeMode=String.valueOf(chapter.getType());
                                            // A missing, empty or "null" type text becomes charge
                                            // mode "1".
                                            if(chargeMode==null||"".equals(chargeMode)||"null".equalsIgnoreCase(chargeMode)){
                                                chargeMode="1";
                                            }
                                            model.setmChargeMode(chargeMode);
                                            model.setmContentId(mContentID);
                                            model.setmContentName(mBookName);
                                            model.setmChapterName(chapter.getChapterName());
                                            model.setmDescription("");
                                            model.setmStatusText("");
                                            model.setmStatusEnum(MultiDownLoadModel.DownLoadStatus.STATUS_NONE);
                                            // Goes through the observer rather than the model, so
                                            // the count, button colour and row checkbox are
                                            // updated with each add.
                                            multiDownLoadObserver.addChapter(model);
                                        }
                                    }

                                }
                            }
                        }
                        // Only runs when a reply has been received; the label below changes either
                        // way.
                        setCheckBoxAll(true);
                    }
                    mSelectText.setText(ResourceConfig.getStringResource("chapterlist_download_cacel_all"));
                    buttondownload.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("booklist_title_click_color")));
                }else{ /*"取消全选"*/
                    // The observer empties the model and resets the label and button; the
                    // checkboxes are then cleared here.
                    multiDownLoadObserver.removeAllChapter();
                    setCheckBoxAll(false);
                    mSelectText.setText(ResourceConfig.getStringResource("chapterlist_download_select_all"));
                    buttondownload.setTextColor(Color.GRAY);
                }
            }
        });

        buttondownload = (TextView) multiDownLoadItem.findViewById(ResourceConfig.getIdResource("buttondownload"));
        buttondownload.setTextColor(Color.GRAY);
        buttondownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mcount == 0){
                    Toast.makeText(mContext , ResourceConfig.getStringResource("preset_book_full_downloaded") , Toast.LENGTH_SHORT).show();
                }else{
                    // First marks rows of selected chapters that are already downloaded. The three
                    // counters are then zeroed because startMultiDownload adds to them.
                    setDownloadListStatus(mContentID);
                    position = 0;
                    number = 0;
                    mNumber = 0;
                    startMultiDownload();
                }
            }
        });
        // The bar starts visible but stays only while the chapter tab is active.
        multiDownLoadItem.setVisibility(View.VISIBLE);
        multiDownLoadModel = new MultiDownLoadModel();
        if (mTabFlag != TAB_CHAPTER){
            multiDownLoadItem.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新多选下载状态，包括取消所有选中及按钮灰色未选中状态
     */
    private void refreshMultidownLoadStatus() {
        // Called from updateData on each page load, so a selection made on one page does not carry
        // over to the next.
        if (mSelectText != null) {
            mSelectText.setText(ResourceConfig.getStringResource("chapterlist_download_select_all"));
            mSelectText.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("booklist_title_click_color")));
        }
        if (buttondownload != null) {
            buttondownload.setTextColor(Color.GRAY);
        }
        multiDownLoadObserver.removeAllChapter();
        setCheckBoxAll(false);
    }

    /**
     * 已经下载过章节需要从待下载列表中剔除不再下载
     */
    private Vector removeDownloadedChapter(Vector vector){
        // Removes entries from the given vector through its iterator and returns that same vector.
        // Null or empty input, or no download records, returns it untouched.
        List downloadedFromDB = getDownloadedFromDB();
        if ((downloadedFromDB == null) || vector == null || vector.size() ==0) {
            return vector;
        }else{
            for (int i = 0; i < downloadedFromDB.size(); i++) {
                DownloadData data = (DownloadData) downloadedFromDB.get(i);
                if (data.contentID.equals(mContentID)){
                    Iterator iterator = vector.iterator();
                    while(iterator.hasNext()){
                        DownloadModel model = (DownloadModel) iterator.next();
                        if (data.chapterID.equals(model.getmChapterId())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        return vector;
    }

    /**
     * 向服务器发送请求
     */
    final void sendRequest() {
        // Without a network no request is queued: the dialog is closed, and the toast appears only
        // while the view is showing.
        if(!NetState.getInstance().isNetWorkConnected()){
            dismissProgressDialog();
            if (mIsShowing) {
                Toast.makeText(mContext, BPlusCApp.getResponseInfo("-2"), Toast.LENGTH_SHORT).show();
            }
        }else{

            if(mIsShowing) {
                showProgressDialog();
            }
            // The key is queued after sending; handleResult polls the oldest key and accepts a
            // reply only if it equals the current page's key. Page 1 uses start -1 and key
            // "<id>_1"; page 2 uses start 101 and key "<id>_2".
            if (mChapterListCurrPageIndex < 2) {
                start = -1;
                sendGetChapterListRequest();
                mRequestOrderList.add(mContentID + "_1");
            } else {
                start = (mChapterListCurrPageIndex - 1) * DEFAULT_RECORD_NUM + 1;
                sendGetChapterListRequest();
                mRequestOrderList.add(mContentID + "_"
                        + mChapterListCurrPageIndex);
            }
        }

    }

    /**
     * 全选时，改变CHECK_BOX的状态
     */
    final void setCheckBoxAll(boolean value){
        mChapterListLayout.setCheckBoxAll(value);
    }

    /**
     * 把已选中且已下载的章节在列表中标为已下载
     * @param contentId 当前书籍的ID
     * @return 始终为null
     */
    final DownloadData setDownloadListStatus(String contentId) {
        // For each download record of this content whose chapter is in the selection, the matching
        // row is marked as downloaded.
        List downloadedFromDB = getDownloadedFromDB();
        Vector beans = multiDownLoadModel.getBeans();
        if (downloadedFromDB == null || beans == null ) {
            return null;
        }
        for (int i = 0; i < downloadedFromDB.size(); i++) {
            DownloadData data = (DownloadData) downloadedFromDB.get(i);
            if(data.contentID.equals(contentId)) {
               for (int j = 0; j < beans.size(); j++){
                    if (data.chapterID.equals(((DownloadModel)beans.get(j)).mChapterId)){
                        setDownloadStatusText(data.chapterID, true);
                    }
               }
            }
        }
        return null;
    }

    /**
     * 设置下载状态
     */
    final void setDownloadStatusText(String chapterID, boolean value){
        mChapterListLayout.setDownloadStatusText(chapterID,value);
    }

    /**
     * Turns the selection, minus chapters already recorded as downloaded, into download entries.
     * It stops with a toast when there is no network or nothing is left to download.
     */
    final void startMultiDownload() {
        if(!NetState.getInstance().isNetWorkConnected()){
            Toast.makeText(mContext , ResourceConfig.getStringResource("network_error_hint") , Toast.LENGTH_SHORT).show();
            return;
        }
         Vector vector = removeDownloadedChapter(multiDownLoadModel.getBeans());
         if (vector == null || vector.size() ==0) {
             Toast.makeText(mContext , ResourceConfig.getStringResource("chapterlist_download_no_selected") , Toast.LENGTH_SHORT).show();
             return;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < vector.size(); i++) {
            // Chapters sized "0KB" are not queued and are counted in position and number; all
            // others are counted in mNumber and become entries.
            if(((DownloadModel) vector.get(i)).chapterSize.equalsIgnoreCase("0KB")){
                position ++;
                number ++;
            }else{
                mNumber ++;
                HashMap map = new HashMap();
                map.put("contentID", mContentID);
                map.put("authorName", ((DownloadModel) vector.get(i)).getmAuthorName());
                map.put("catalogId", "");
                map.put("contentName",((DownloadModel) vector.get(i)).getmContentName());
                map.put("bigLogo", ((DownloadModel) vector.get(i)).getmBigLogo());
                map.put("chargeMode", ((DownloadModel) vector.get(i)).getmChargeMode());
                map.put("contentType", mContentType);
                map.put("chapterID", ((DownloadModel) vector.get(i)).getmChapterId());
                map.put("chapterName", ((DownloadModel) vector.get(i)).getmChapterName());
                list.add(DownloadContentController.initDownloadList(map, 1));
            }
            // The click handler zeroes the counters, so position + mNumber equals i + 1 and the
            // test holds only on the last entry, and only if a "0KB" chapter was met. With sizes
            // 0KB, 10KB, 0KB the toast reports 2 on the third pass.
            if(position == vector.size() - mNumber   &&  number > 0){
                Toast.makeText(mContext, mContext.getString(ResourceConfig.getStringResource("add_book")) + number + mContext.getString(ResourceConfig.getStringResource("book_downloading_list")), Toast.LENGTH_SHORT).show();
            }

        }
        // The list goes over under "datas" with DownloadType 3, the same type that
        // getDownloadedFromDB queries. It is passed even when every entry was skipped.
        Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("datas",list);
        bundle.putInt("DownloadType",3);
        DownloadContentController.Instance(mContext).initData(bundle);
    }

    /**
     * 更新章节列表或书签列表的条目分页等信息
     */
    final void updateView() {
        // Content type "3" leaves the panel and paging untouched.
        if(mContentType.equalsIgnoreCase("3")) { // 杂志不显示
            NLog.i(TAG, "BookChapterList.updateView() exiting with doing nothing on magazine content");
            return ;
        }
        if (mTabFlag == TAB_CHAPTER) {
            // The page count is ceil(total / 100), for example 250 chapters → 2 + 1 = 3 pages. It
            // is computed only on the first load; later calls restore the backup.
            if (mIsFirstIn && null != mChapterListRsp) {
                mTotalPageNum = mChapterListRsp.getTotalRecordCount() / DEFAULT_RECORD_NUM;
                if ((mChapterListRsp
                        .getTotalRecordCount() % DEFAULT_RECORD_NUM) != 0) {
                    mTotalPageNum += 1;
                }
                mTotalPageNumForChapterBak = mTotalPageNum;
            } else {
                mTotalPageNum = mTotalPageNumForChapterBak;
            }
            mControlPanelV15.setMTotalPage(mTotalPageNum);
            mControlPanelV15.setRange(start,DEFAULT_RECORD_NUM, mChapterListCurrPageIndex);
        }
        // The seek panel and bottom label are shown only when there is more than one page.
        if (mTotalPageNum > 1) {
            mControlPanelV15.setVisibility(View.VISIBLE);
            mBookBottomChapterlistView.setVisibility(View.VISIBLE);
            setScrollViewHeight();
        } else {
            mControlPanelV15.setVisibility(View.GONE);
            setScrollViewHeight();
            mBookBottomChapterlistView.setVisibility(View.GONE);
        }

        setSeekControlPanelButtonEnable();
    }

    /**
     * Called on the main thread through mSendRequestHandler with the result code, request id and
     * parsed reply; it always returns true. mIsSending is cleared first so that a later page
     * switch can start a new load.
     */
    public boolean handleResult(String result, int reqID, Object obj) {
        mIsSending = false;
        // Results "-1" and "7071" are failures. The page index is rolled back to
        // mChapterListOldPageNum so the seek panel shows the page that is actually displayed. This
        // rollback is skipped on the first load and for content type "3", where the panel is not
        // used.
        if (result != null && (result.equalsIgnoreCase("-1") || result.equalsIgnoreCase("7071"))) {

            // Drops the oldest pending key so that it does not pair with a later reply.
            mRequestOrderList.poll();

            dismissProgressDialog();
            if (!mIsFirstIn && !mContentType.equalsIgnoreCase("3")) {
                if (mTabFlag == TAB_CHAPTER) {

                    mControlPanelV15.setRange(start,DEFAULT_RECORD_NUM, mChapterListOldPageNum);
                    mChapterListCurrPageIndex = mChapterListOldPageNum ;
                    setSeekControlPanelButtonEnable();
                }
            }
            if (result.equalsIgnoreCase("7071")) {
                // A second disconnect dialog is not opened while one is already showing.
                if (!ErrorDialog.isDisconnectDialogShowing(mContext)) {
                    ErrorDialog errDialog = new ErrorDialog(mContext);
                    errDialog.showDisconnectDialog(true, result,
                            new ErrorDialogCallback() {
                                @Override
                                public void resendRequest(boolean isRelogin) {
                                    if (isRelogin) {
                                        // After a successful relogin, only request id 67 is
                                        // resent; sendRequest queues its key.
                                        if (null != mRequestOrderList
                                                && reqID == 67) {
                                            start = (mChapterListCurrPageIndex - 1) * DEFAULT_RECORD_NUM + 1;
                                            sendRequest();
                                        }
                                    }
                                }
                            });
                }
            } else if (result.equalsIgnoreCase("-1")) {
                // The network toast appears only while the view is showing.
                if(mIsShowing) {
                    Toast.makeText(
                            mContext,
                            mContext.getString(ResourceConfig
                                    .getStringResource("network_error_hint")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (result != null && result.equals("-2")) {
            // Unlike the other failure codes, "-2" leaves the page index as it is.
            dismissProgressDialog();
            mRequestOrderList.poll();
            if(mIsShowing) {
                Toast.makeText(mContext, BPlusCApp.getResponseInfo(result), Toast.LENGTH_SHORT).show();
            }
        } else if (reqID == 67) {
            if (!result.equalsIgnoreCase("0")) {
                mRequestOrderList.poll();
                dismissProgressDialog();
                // A failing first load shows the server message if visible. In every other case,
                // including a failing first load while hidden, the page index is rolled back.
                if (mIsFirstIn && mIsShowing) {
                    Toast.makeText(mContext, BPlusCApp.getResponseInfo(result), Toast.LENGTH_SHORT).show();
                } else {
                    mControlPanelV15.setRange(start, DEFAULT_RECORD_NUM, mChapterListOldPageNum);
                    mChapterListCurrPageIndex = mChapterListOldPageNum;
                    setSeekControlPanelButtonEnable();
                }
            } else {
                // Stale replies are ignored. If the user jumps from page 2 to 3 quickly, keys
                // "<id>_2" and "<id>_3" are queued; page 2's reply polls "<id>_2" against the
                // current "<id>_3" and is dropped, and the next reply matches.
                String order = (String) mRequestOrderList.poll();
                if (order!= null && order.equalsIgnoreCase(mContentID + "_"
                        + mChapterListCurrPageIndex)) {
                    setSeekControlPanelButtonEnable();
                    mChapterListRsp = (ChapterListRsp) obj;
                    if (null == mChapterListRsp) {
                        dismissProgressDialog();
                        ErrorDialog errDialog = new ErrorDialog(mContext);
                        errDialog.showErrorDialog(false);
                    } else {
                        // The cover from the reply is used only when the intent supplied none.
                        if (mBigLogo == null) {
                            mBigLogo = mChapterListRsp.getBigLogo();
                        }
                        mTotalPageNum = mChapterListRsp
                                .getTotalRecordCount() / DEFAULT_RECORD_NUM;
                        if ((mChapterListRsp.getTotalRecordCount() % DEFAULT_RECORD_NUM) != 0) {
                            mTotalPageNum = mTotalPageNum + 1;
                        }
                        mTotalPageNumForChapterBak = mTotalPageNum;
                        // Runs before mIsFirstIn is cleared, so on the first load updateView
                        // computes the same page count again and stores it in the backup.
                        updateView();
                        // 记录当前页号，请求失败时用于恢复
                        mChapterListOldPageNum = mChapterListCurrPageIndex;
                        updateData();
                        // Colours the current chapter's row. updateCurChapterColor relies on this
                        // after a page change.
                        updateCurChapterColor(mCurChapterId);
                        dismissProgressDialog();
                        // After the first success, failed page switches roll the index back.
                        // mGetContentSuccess also stops the page-switch broadcast from fetching
                        // again.
                        mIsFirstIn = false;
                        mGetContentSuccess = true;
                    }
                } else {
                    dismissProgressDialog();
                }
            }
        }

        return true;
    }

    /**
     * 标记已下载章节并更新章节列表界面
     */
    protected void updateData() {
        // Clears the previous page's selection before the rows are rebuilt.
        refreshMultidownLoadStatus();        //刷新多选下载状态
        if (mChapterListRsp != null) {
            // The latest chapter's id, if any, is handed to the layout as currentChapterID.
            mLastestChapter = mChapterListRsp.getLastestChapter();
            String currentChapterID = null;
            if (mLastestChapter != null) {
                currentChapterID = mLastestChapter.chapterId;
            }
            ArrayList volumnInfoList = mChapterListRsp.getVolumnInfoList();
            if (volumnInfoList != null) {
                int size = volumnInfoList.size();
                // Download flags are set on every volume's chapter list in place before the layout
                // sees the reply.
                for (int i = 0; i < size; i++) {      //设置下载状态
                    setDownLoadedWithOneList(((ChapterListRsp_VolumnInfo) volumnInfoList
                            .get(i)).getChapterInfoList());
                    setValueForDownload(mChapterListLayout);
                    mChapterListLayout.setMultiDownLoadObserver(multiDownLoadObserver);
                }
                // Runs once, after every volume is flagged, with the whole reply.
                mChapterListLayout.updateData(mChapterListRsp, mBookName,
                        mContentID, mDownloadFlag, mContentType, mBigLogo,
                        mComeFromOffine, mPageId, mBlockId, currentChapterID,
                        mChargeMode);

            }
        }
        setSeekControlPanelButtonEnable();
        getUnDownloadedChapterCount();
        if(mChapterListLayout != null) {
            mChapterListLayout.updateUIResource();
        }
    }

    /**
     * Recomputes mcount as chapters in types "2" and "6" minus those flagged downloaded. For
     * example, volumes of 60 and 40 with 25 downloaded give 75. Other types leave mcount at 0,
     * which greys the select label. Without a reply, mcount and the label stay as they are.
     */
    final void getUnDownloadedChapterCount() {
        ArrayList volumnInfoList = null;
        if (mChapterListRsp != null) {
             volumnInfoList = mChapterListRsp.getVolumnInfoList();
        }
        if (volumnInfoList != null) {
            int total = 0;
            mcount = 0;
            int size = volumnInfoList.size();
            for (int i = 0; i < size; i++) {
                if ("2".equals(mContentType) || "6".equals(mContentType)) {
                    lists = ((ChapterListRsp_VolumnInfo) volumnInfoList
                            .get(i)).getChapterInfoList();
                    total = lists.size();
                    mcount += total;
                    for (ChapterListRsp_ChapterInfo chapter : (ArrayList<ChapterListRsp_ChapterInfo>)lists){
                               if (chapter.isDownLoaded()) {
                                   mcount --;
                               }
                     }

                }

            }
            if (mcount == 0){
                mSelectText.setTextColor(Color.GRAY);
            }else{
                mSelectText.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("booklist_title_click_color")));
            }
        }
    }

    /* 将String 转化为 int 类型返回 */
    final int indexOf(String value){
        // Throws NumberFormatException when the text is not an integer; the bookmark click handler
        // relies on a numeric location.
        return Integer.parseInt(value);
    }

    /**
     * The presenter is created with mSendRequestHandler, so every reply is routed to handleResult.
     * The layout is inflated into this view, and the context is cast to Activity to read the
     * screen metrics.
     */
    protected void initView() {
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGetChapterListPresenter = new GetChapterListPresenter(mContext,
                mSendRequestHandler);
        mLayoutInflater.inflate(
                ResourceConfig.getLayoutResource("book_chapterlist_and_mark"),
                this);
        mMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(mMetrics);
        mTurnBookLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("back_layout"));//RelativeLayout 返回
        mTurnBookButton = (Button) findViewById(ResourceConfig
                .getIdResource("title_online_book_store_btn"));
        mTurnBookLayout.setOnClickListener(mTurnBookOnClickListener);
        mTurnBookButton.setOnClickListener(mTurnBookOnClickListener);
        mTurnBookLayout.setOnTouchListener(mTurnBookTouchListener);
        mTurnBookButton.setOnTouchListener(mTurnBookTouchListener);
        mBookListView = (TextView) findViewById(ResourceConfig
                .getIdResource("read_chapter_list"));//TextView  章节列表
        mBookListView.setBackgroundDrawable(getResources().getDrawable(
                ResourceConfig.getDrawableResource("tab_select_bar")));
        mBookListView.setOnClickListener(mBookListOnClickListener);
        mBookMarkView = (TextView) findViewById(ResourceConfig
                .getIdResource("bookmark"));//TextView 我的书签
        mBookMarkView.setOnClickListener(mBookMarkOnClickListener);
        mRelativeLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("new_book_main_page")); //RelativeLayout
        mBookMarkLinearLayout = (LinearLayout) findViewById(ResourceConfig
                .getIdResource("bookmark_layout"));  //LinearLayout 我的书签
        mChapterListLayout = (ChapterListLayoutForComicReader) findViewById(ResourceConfig
                .getIdResource("chapterlist_layout"));  //ChapterListLayoutForComicReader
        mBookMarkList = (BlockListView) findViewById(ResourceConfig
                .getIdResource("bookmark_list"));        //BlockListView 我的书签列表

        // Bookmark rows are divided by a 1-pixel black line whose alpha is 0x1A (26 of 255).
        mBookMarkList
                .setDivider(new ColorDrawable(0x1A000000));
        mBookMarkList.setDividerHeight(1);
        mBookMarkList.setVerticalScrollBarEnabled(false);
        mBookMarkList.setOnItemClickListener(mOnMarkItemClickListener);
        // The seek panel is created in code rather than inflated. It reports page moves to
        // mSeekControlPanelListener and is added at the bottom of mRelativeLayout.
        mControlPanelV15 = new BookListSeekPanel(mContext,
                mSeekControlPanelListener);   //章节列表 尾巴 上一页 下一页
        mBookBottomChapterlistView = (TextView) findViewById(ResourceConfig
                .getIdResource("book_chapterlist_page_bottom"));
        mAddBookMarkHintView = (ImageView) findViewById(ResourceConfig
                .getIdResource("bookmark_flag"));
        mAddBookMarkHintView.setLayoutParams(mRelativeLayout
                .getLayoutParams());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                mControlPanelV15.getLayoutParams());
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRelativeLayout.addView(mControlPanelV15, lp);

        // Passes 2 in landscape and 1 otherwise. These equal the Configuration orientation values
        // that setScrollViewHeight later passes directly.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mControlPanelV15.setButtonVisible(2);
        } else {
            mControlPanelV15.setButtonVisible(1);
        }
        // Kept invisible until updateView decides from the page count.
        mControlPanelV15.setVisibility(View.INVISIBLE);
        mControlPanelV15.setScreenSize(mMetrics.widthPixels, mMetrics.density);
        contentColor = mContext.getResources().getColor(ResourceConfig.getColorResource("chapterlist_item_text_bg"));
        initDownloadItem();   //初始化多选下载条目

        mIsBookInited = false;
    }

    public boolean isBookInited() {
        return mIsBookInited;
    }

    protected void showProgressDialog() {

        // A single dialog is created lazily and reused; show is skipped while it is already up.
        if (null == mProgressDialog && mContext != null) {
            mProgressDialog = new ProgressAlertDialog(mContext, false);
        }

        if (null != mProgressDialog && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        // After dismissal the instance is dropped, so the next show builds a new one. An
        // IllegalArgumentException from dismissal is only logged and the field keeps its value.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog.setCancelAction(null);
                mProgressDialog.clear();
                mProgressDialog = null;
            } catch (IllegalArgumentException e) {
                NLog.d(TAG, "IllegalArgumentException" + e.toString());
            }
        }
    }

    public boolean getIntentData(Intent intent) {
        // Returns false only for a null intent; every field is then left as it was.
        if (null == intent) {
            return false;
        }

        mIsBookInited = true;

        // Defaults to chapter 1, and the online flag below defaults to false.
        int curChapter = intent.getIntExtra(CURRENT_CHAPTER_NUM_TAG, 1);

        mComeFromOffine = intent.getBooleanExtra(
                "COME_FROM_OFFLINE", false);

        mFascicleID = intent.getStringExtra("FASCICLE_ID_TAG");
        mIsOnLine = intent.getBooleanExtra("isonline", false);
        // 内容ID
        mContentID = intent.getStringExtra("CONTENT_ID_TAG");
        // 内容名称
        mBookName = intent.getStringExtra(BOOK_NAME_TAG);
        mChargeMode = intent.getStringExtra("CHARGEMODE");
        mDownloadFlag = intent.getBooleanExtra(
                "DOWNLOAD_FLAG", false);
        mContentType = intent.getStringExtra(CONTENT_TYPE_TAG);
        mBigLogo = intent.getStringExtra("BIG_LOGO_TAG");

        mCurChapterId = intent
                .getStringExtra("CHAPTER_ID_TAG");

        int readingOrderNum = intent.getIntExtra("ORDER_NUM",1);
        // 在线时使用章节顺序号
        if (mIsOnLine) {
            // Online content takes its position from ORDER_NUM instead of CURRENT_CHAPTER_NUM_TAG.
            curChapter = readingOrderNum;


        }
        mPageId = intent.getStringExtra("PAGE_ID_TAG");
        if (null == mPageId || mPageId.equals("")) {
            mPageId = "-99";
        }
        mBlockId = intent.getStringExtra("BLOCK_ID_TAG");
        if (null == mBlockId || mBlockId.equals("")) {
            mBlockId = "-1";
        }

        // Converts to 0-based before dividing, so chapters 1–100 map to page 1, 101 to page 2, and
        // 250 to (249 / 100) + 1 = 3.
        curChapter--;
        mChapterListCurrPageIndex = curChapter / DEFAULT_RECORD_NUM + 1;

        return true;
    }

    /**
     * 接收页面切换的广播，确认当前页面显示状态
     * 进入章节列表页时按需载入数据
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Any other registered action, such as the reader page, marks this view as hidden, so
            // toasts and the dialog are suppressed.
            if ("CHAPTER_LIST_PAGEcom.ixmerex.sdk"
                    .equalsIgnoreCase(action)) {
                mIsShowing = true;
                setMultiDownLoadItemVisible(TAB_CHAPTER);
                // Fetches only if nothing has loaded and no request is in flight. If a request is
                // still pending, only the dialog is shown again.
                if (!mGetContentSuccess && !mIsSending) {
                    fetchChapterList(); //第一次进入显示，下载数据
                } else if (!mGetContentSuccess) { //已经发送数据但是未收到返回消息
                    showProgressDialog();//显示等待号
                }
            } else {
                mIsShowing = false;
            }

        }
    };

    public void destroy() {
        // Same teardown as clear().
        clear();
    }

    public void clear() {
        // Both receivers are unregistered here. After this the view keeps no context, presenter or
        // listeners, and a second call skips the unregistering.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if(mDownloadReceiver != null){
            mContext.unregisterReceiver(mDownloadReceiver);
        }
        mDownloadReceiver = null;

        if (null != mRequestOrderList) {
            mRequestOrderList.clear();
            // pollRequestOrderList checks for null, so it stays usable after teardown.
            mRequestOrderList = null;
        }

        if (mBookMarks != null) {
            mBookMarks.clear();
            mBookMarks = null;
        }

        mContentID = null;
        mBookName = null;
        mFascicleID = null;
        mBigLogo = null;
        mPageId = null;
        mBlockId = null;

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog.clear();
            mProgressDialog = null;
        }

        mBookMark = null;

        mChapterListRsp = null;

        mMetrics = null;

        mGetChapterListPresenter = null;

        mLayoutInflater = null;

        mIntentFilter = null;

        if (null != mChapterListLayout) {
            // The child list is torn down through its own destory before the reference is dropped.
            mChapterListLayout.destory();
            mChapterListLayout = null;
        }

        if (null != mBookMarkLinearLayout) {
            mBookMarkLinearLayout.setBackgroundDrawable(null);
            mBookMarkLinearLayout.removeAllViews();
            mBookMarkLinearLayout = null;
        }

        if (null != mRelativeLayout) {
            mRelativeLayout.setBackgroundDrawable(null);
            mRelativeLayout.removeAllViews();
            mRelativeLayout = null;
        }
        if (null != mTurnBookLayout) {
            mTurnBookLayout.setBackgroundDrawable(null);
            mTurnBookLayout.removeAllViews();
            mTurnBookLayout = null;
        }
        mTurnBookButton = null;
        if (null != mBookListView) {
            mBookListView.setBackgroundDrawable(null);

            mBookListView = null;
        }
        if (null != mBookMarkView) {
            mBookMarkView.setBackgroundDrawable(null);

            mBookMarkView = null;
        }
        mBookBottomChapterlistView = null;
        if (null != mAddBookMarkHintView) {
            // Also recycles the hint bitmap.
            hideAddBookMarkHintView();

            mAddBookMarkHintView = null;
        }

        mBookMarkList = null;

        if (mControlPanelV15 != null) {
            mControlPanelV15.clear();

            mControlPanelV15 = null;
        }

        if (mBookMarks != null) {
            mBookMarks.clear();
            mBookMarks = null;
        }

        if (mMebService != null) {
            mMebService.close();
            mMebService = null;
        }

        mCurChapterId = null;

        mIsBookInited = false;

        mContext = null;
        mSendRequestHandler = null;

        mTurnBookOnClickListener = null;

        mBookListOnClickListener = null;

        mBookMarkOnClickListener = null;

        mSeekControlPanelListener = null;
        mOnMarkItemClickListener = null;
        multiDownLoadObserver = null;
        removeAllViews();
    }

    /**
     * Counters written by startMultiDownload: position and number count "0KB" chapters and mNumber
     * counts queued ones. The download button zeroes them before each run.
     */
    int position = 0, mNumber = 0, number = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            event.getAction();
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissProgressDialog();
        }

        return super.dispatchKeyEvent(event);
    }

    protected void sendGetChapterListRequest() {
        // After clear() the presenter is null, so nothing is sent and mIsSending stays unchanged.
        if (null != mGetChapterListPresenter) {
            Bundle bundle = new Bundle();
            bundle.putString("contentId", mContentID);
            bundle.putInt("start", start);
            bundle.putInt("count", DEFAULT_RECORD_NUM);
            mGetChapterListPresenter.sendRequest(bundle);
            mIsSending = true;
        }

    }

    public void startAbstractPage() {
    }

    protected void startTrackOnEvent(String page, String event) {
    }

    void fetchChapterList() {
            sendRequest();
    }

    /**
     * 从MEB服务读取一页章节，按卷组装成章节列表
     */
    protected ChapterListRsp getChapterList(int index, int count) {
        // Builds a reply from the MEB service, which returns the chapters at index 0 and the total
        // count at index 1. Runs of consecutive chapters with the same volume ID (compared
        // ignoring case) become one volume, named after the last chapter of the run. Volumes A, A,
        // B give A with two chapters, then B.
        try {
            Vector chapterList = mMebService.getChapterList(index, count);
            if (chapterList != null && chapterList.size() == 2) {
                ChapterListRsp rsp = new ChapterListRsp();
                rsp.setTotalRecordCount((Integer) chapterList.elementAt(1));
                List chapters = (List) chapterList.elementAt(0);
                int size = chapters.size();
                ChapterListRsp_VolumnInfo volumnInfo = new ChapterListRsp_VolumnInfo();
                String volumnId = null;
                for (int i = 0; i < size; i++) {
                    ChapterListRsp_ChapterInfo chapterInfo = new ChapterListRsp_ChapterInfo();
                    chapterInfo.setChapterID(((Chapter) chapters.get(i)).chapterId);
                    chapterInfo.setChapterName(((Chapter) chapters.get(i)).chapterName);
                    // Every chapter read this way gets type 100.
                    chapterInfo.setType(100);
                    if (volumnId == null) {
                        volumnId = ((Chapter) chapters.get(i)).volumnID;
                    }
                    // 卷变化时，把上一卷加入列表
                    if (!((Chapter) chapters.get(i)).volumnID.equalsIgnoreCase(volumnId)) {
                        volumnId = ((Chapter) chapters.get(i)).volumnID;
                        volumnInfo.setVolumnName(((Chapter) chapters.get(i - 1)).volumnName);
                        rsp.addVolumnInfo(volumnInfo);
                        volumnInfo = new ChapterListRsp_VolumnInfo();
                    }
                    volumnInfo.addChapterInfo(chapterInfo);
                }
                // With no chapters, get(size - 1) throws and the method returns null through the
                // catch.
                volumnInfo.setVolumnName(((Chapter) chapters.get(size - 1)).volumnName);
                rsp.addVolumnInfo(volumnInfo);
                return rsp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void hideAddBookMarkHintView() {
        // The image is detached before recycling so that the view never draws a recycled bitmap.
        mAddBookMarkHintView.setImageBitmap(null);
        if (null != mBookMarkHintBitmap
                && !mBookMarkHintBitmap.isRecycled()) {
            mBookMarkHintBitmap.recycle();
            mBookMarkHintBitmap = null;
        }
        mAddBookMarkHintView.setVisibility(View.GONE);
    }

    /**
     * 显示无书签通知
     */
    protected void showAddBookMarkHintView() {
        // A live bitmap is reused; a missing or recycled one is loaded again.
        if (null == mBookMarkHintBitmap
                || mBookMarkHintBitmap.isRecycled()) {
            try {
                // Screens narrower than 480 pixels pass 2 instead of 1 to the loader.
                if (BPlusCApp.getScreenWidth() < 480) {
                    mBookMarkHintBitmap = BitmapUtil.getImgWithResAfterCompress(
                            ResourceConfig.getDrawableResource("book_nobooklis_com_mark"), 2, true, true);
                } else {
                    mBookMarkHintBitmap = BitmapUtil.getImgWithResAfterCompress(
                            ResourceConfig.getDrawableResource("book_nobooklis_com_mark"), 1, true, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If loading failed, the hint stays hidden.
        if (null != mBookMarkHintBitmap) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAddBookMarkHintView.setLayoutParams(lp);
            mAddBookMarkHintView.setImageBitmap(mBookMarkHintBitmap);
            mAddBookMarkHintView.setVisibility(View.VISIBLE);
        }
    }

    public void updateList(Intent intent) {
        // The panel gets the content type and online flag before any fetch. Resetting the old page
        // to 1 means a failed first switch falls back to page 1.
        boolean hasNewEntry = getIntentData(intent);

        mControlPanelV15.setContentType(mContentType);
        mControlPanelV15.setOnline(mIsOnLine);

        status = 1;
        mChapterListOldPageNum = 1;
        if (hasNewEntry) {
            if(NetState.getInstance().isNetWorkConnected()) {
                // Without a network nothing is fetched here; a later page-switch broadcast can
                // still trigger the load.
                fetchChapterList();
            }
        }
    }

    private OnClickListener mTurnBookOnClickListener = new OnClickListener() {
        // The context must be BookDetail; it scrolls to its right bound and the dialog is closed.
        public void onClick(View v) {

            ((BookDetail) mContext).scrollSmoothlyToRightBound();

            dismissProgressDialog();
        }
    };

    private OnTouchListener mTurnBookTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and move show the pressed background and any other action clears it. Returning
            // false lets the click listener still fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (v.equals(mTurnBookButton) || v.equals(mTurnBookLayout)) {
                    mTurnBookLayout
                            .setBackgroundDrawable(mContext.getResources()
                                    .getDrawable(
                                            ResourceConfig
                                                    .getDrawableResource("paper_toolsbar_icon_bg_pressed")));
                }

            } else {
                if (null != mTurnBookLayout) {
                    mTurnBookLayout.setBackgroundDrawable(null);
                }
            }
            return false;
        }
    };

    private OnClickListener mBookListOnClickListener = new OnClickListener() {
        public void onClick(View v) {

            mTabFlag = TAB_CHAPTER;

            setMultiDownLoadItemVisible(mTabFlag);

            mBookListView.setBackgroundDrawable(getResources().getDrawable(
                    ResourceConfig.getDrawableResource("tab_select_bar")));
            mBookListView.setTextColor(getResources().getColor(
                    ResourceConfig.getColorResource("booklist_title_click_color")));
            mBookMarkView
                    .setTextColor(getResources()
                            .getColor(
                                    ResourceConfig
                                            .getColorResource("listening_listview_text_color_title")));
            mBookMarkView.setBackgroundDrawable(null);

            mChapterListLayout.setVisibility(View.VISIBLE);
            mBookBottomChapterlistView.setVisibility(View.VISIBLE);

            mBookMarkLinearLayout.setVisibility(View.GONE);
            hideAddBookMarkHintView();

            // Fetches only when the list has no adapter or no rows, and then refreshes the paging
            // panel.
            if (null != mChapterListLayout
                    && (null == mChapterListLayout.mAdapter || mChapterListLayout.mAdapter
                    .getCount() == 0)) {
                fetchChapterList();
            }

            updateView();
        }
    };

    /**
     * Runs once login is satisfied and switches to the bookmark tab. It hides the chapter list,
     * seek panel and bottom label, and hides the download bar through setMultiDownLoadItemVisible.
     */
    LoginCallback mLoginAgent = new LoginCallback() {

        @Override
        public void execute() {
            mTabFlag = TAB_BOOKMARK;
            setMultiDownLoadItemVisible(mTabFlag);
            mBookMarkView.setTextColor(getResources().getColor(
                    ResourceConfig.getColorResource("booklist_title_click_color")));
            mBookMarkView.setBackgroundDrawable(getResources().getDrawable(
                    ResourceConfig.getDrawableResource("tab_select_bar")));
            mBookListView
                    .setTextColor(getResources()
                            .getColor(
                                    ResourceConfig
                                            .getColorResource("listening_listview_text_color_title")));
            mBookListView.setBackgroundDrawable(null);

            mChapterListLayout.setVisibility(View.GONE);

            mControlPanelV15.setVisibility(View.GONE);
            mBookBottomChapterlistView.setVisibility(View.GONE);
            mBookMarkLinearLayout.setVisibility(View.VISIBLE);

            // Without a network and with no bookmarks loaded, a toast and the empty hint are
            // shown.
            if (!NetState.getInstance().isNetWorkConnected() && (mBookMarks == null || mBookMarks.size() == 0)) {
                Toast.makeText(mContext, BPlusCApp.getResponseInfo("-2"),
                        Toast.LENGTH_SHORT).show();
                showAddBookMarkHintView();
            }
        }
    };

    private OnClickListener mBookMarkOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The tab switch happens only through the login gate.
            LoginManager.requireLogin(mContext, mLoginAgent);
        }
    };

    SeekControlPanelListener mSeekControlPanelListener = new SeekControlPanelListener() {

        @Override
        public void gotoNextChapter() {
            // Every page move needs a network; without one the index is left unchanged.
            if (!NetState.getInstance().isNetWorkConnected()) {
                Toast.makeText(mContext,mContext.getString(ResourceConfig .getStringResource("network_error_hint")),Toast.LENGTH_SHORT).show();
                return ;
            }
            if (mTabFlag == TAB_CHAPTER) {

                if (mChapterListCurrPageIndex < 1) {
                    mChapterListCurrPageIndex = 1;
                }
                // The page being left is stored so that handleResult can roll back to it if the
                // request fails.
                mChapterListOldPageNum = mChapterListCurrPageIndex;

                mChapterListCurrPageIndex = (mChapterListCurrPageIndex + 1);
                // Moving past the last page clamps to it without a request. With 3 pages and the
                // index at 3, it becomes 4 and is set back to 3.
                if (mChapterListCurrPageIndex > mTotalPageNum) {
                    mChapterListCurrPageIndex = mTotalPageNum;

                } else {
                    mControlPanelV15.setRange(start,DEFAULT_RECORD_NUM, mChapterListCurrPageIndex);
                    fetchChapterList();
                }
            }
        }

        @Override
        public void gotoPrevChapter() {
            NLog.d(TAG, "BookChapterList.gotoPrevChapter() entered, isOnLine=" + mIsOnLine);
            if (!NetState.getInstance().isNetWorkConnected()) {
                Toast.makeText(
                        mContext,
                        mContext.getString(ResourceConfig
                                .getStringResource("network_error_hint")),
                        Toast.LENGTH_SHORT).show();
                return ;
            }
            if (mTabFlag == TAB_CHAPTER) {
                mChapterListOldPageNum = mChapterListCurrPageIndex;
                mChapterListCurrPageIndex -= 1;
                // Moving before page 1 clamps the index to 1 without a request.
                // mChapterListOldPageNum has already been set to the page being left.
                if (mChapterListCurrPageIndex < 1) {
                    mChapterListCurrPageIndex = 1;
                } else {
                    mControlPanelV15.setRange(start,DEFAULT_RECORD_NUM, mChapterListCurrPageIndex);
                    fetchChapterList();
                }
            }

        }

        @Override
        public void seekToPage(int page, int rainbow) {
            if (!NetState.getInstance().isNetWorkConnected()) {
                Toast.makeText(
                        mContext,
                        mContext.getString(ResourceConfig
                                .getStringResource("network_error_hint")),
                        Toast.LENGTH_SHORT).show();
                return ;
            }
            if (mTabFlag == TAB_CHAPTER) {
                // Choosing the page already shown does nothing.
                if (mChapterListCurrPageIndex == page) {
                    return;
                } else {

                    setSeekControlPanelButtonEnable();
                    mChapterListOldPageNum = mChapterListCurrPageIndex;
                    mChapterListCurrPageIndex = page;
                    fetchChapterList();
                }
            }

        }
    };

    protected void setSeekControlPanelButtonEnable() {
        if(mControlPanelV15 != null && mTabFlag == TAB_CHAPTER) {
            // Page 1 passes (false, true), the last page passes (true, false), and any other page
            // enables both. With a single page the first branch wins.
            if (mChapterListCurrPageIndex <= 1) {
                mControlPanelV15.setButtonEnable(false, true);
            } else if (mChapterListCurrPageIndex == mTotalPageNum) {
                mControlPanelV15.setButtonEnable(true, false);
            } else {
                mControlPanelV15.setButtonEnable(true, true);
            }
        }
    }

    protected AdapterView.OnItemClickListener mOnMarkItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(
                AdapterView av, View v, int index, long id) {
            // Reads contentId, chapterID and location from the bookmark map. location is parsed as
            // an integer and sent as CHAPTER_NUM_TAG, with block "-1".
            Map map = (Map) mBookMarks.get(index);
            String contentID = (String) map.get("contentId");
            String chapterID = (String) map.get("chapterID");
            String location = (String) map.get("location");
            int chapterAndLocation = indexOf(location);

            Intent intent = new Intent();
            intent.putExtra("CONTENT_ID_TAG", contentID);
            intent.putExtra("CHAPTER_ID_TAG", chapterID);
            intent.putExtra("BLOCK_ID_TAG", "-1");
            intent.putExtra("CHAPTER_NUM_TAG", chapterAndLocation);
            intent.putExtra("isFromBookMarkList", true);

            ((BookDetail) mContext).scrollSmoothlyToLeftBound();

            ((BookDetail) mContext).turnToChapterFromList(intent);
        }
    };

    /**
     * 横竖屏切换处理逻辑
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the panel's button layout follows the new orientation.
        setScrollViewHeight();
    }

    protected void setScrollViewHeight()
    {
        if (null != mControlPanelV15) {
            // Passes the orientation constant (1 portrait, 2 landscape), the same values initView
            // chose.
            mControlPanelV15.setButtonVisible(getResources()
                    .getConfiguration().orientation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // BACK key-down is consumed and remembered; other keys go to the parent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            mIsKeyDown = true;
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Every BACK key-up is consumed, but the host scrolls only when the matching key-down was
        // seen here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mIsKeyDown) {
                    mIsKeyDown = false;
                    ((BookDetail) mContext).scrollSmoothlyToRightBound();
                }

            }
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    /**
     * 显示下载状态
     */
    protected void setMultiDownLoadItemVisible(int tabFlag) {
        // The download bar shows only on the chapter tab.
        if (multiDownLoadItem != null) {
            if (tabFlag != TAB_CHAPTER){
                multiDownLoadItem.setVisibility(View.GONE);
            }else{
                multiDownLoadItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 读取本地数据库中本书已下载的章节
     * @return 下载记录列表，没有时为null
     */
    protected List getDownloadedFromDB(){
        // Selects this content's records of type "3", the type the batch download sends. An empty
        // result becomes null, so callers test only for null.
        List dataByCondition = DownloadDAO.Instance().getDownloadDataByCondition("download.content_id = ? AND download.type = ?",
                new String[]{mContentID, "3"}, null, false);
        return ((dataByCondition == null || dataByCondition.size() == 0) ? null : dataByCondition);
    }

    /**
     * 设置当前用户读到的章节信息
     */
    public void setReadingInfo(String contentId, String chapterId, String orderNum, String catalogName, int position, String bigLogo) {
        // Ignored for other content; the order number is stored as the bookmark's catalog ID.
        if(contentId.equalsIgnoreCase(mContentID)) {
            if (mBookMark == null) {
                mBookMark = new ChapterListRsp_Bookmark();
            }
            mBookMark.setCatalogID(orderNum);
            mBookMark.setCatalogName(catalogName);
            mBookMark.setPosition(position);

            if(bigLogo != null) {
                mBigLogo = bigLogo;
            }
        }
    }

    /**
     * 同步章节条目的选中状态
     */
    protected void setDoubleBlockSync(String chapterID, boolean value) {
        mChapterListLayout.setDoubleBlockSync(chapterID,value);
    }

    public void resume() {
        setMultiDownLoadItemVisible(mTabFlag);
    }

    public void updateCurChapterColor(String curChapterId) {
        // A null id leaves everything unchanged.
        if (curChapterId != null) {
        	mCurChapterId = curChapterId;
        	mUpdatingChapterId = mCurChapterId;
            if (null != mChapterListLayout) {
                mChapterListLayout.setCurChapter(curChapterId);
            }
        }
    }
    /**
     * Moves the list to the page holding the given chapter. Online it uses (orderNum - 1) / 100 +
     * 1, so order 205 → page 3; offline with a MEB service it asks the service. If the page
     * differs, a fetch starts and handleResult colours the row once the reply arrives.
     */
    public void updateCurChapterColor(String curChapterId,int orderNum) {

    	mCurChapterId = curChapterId;
    	mUpdatingChapterId = mCurChapterId;
        int currentPageNum = mChapterListCurrPageIndex;
        int targetPageNum;
        if (!mIsOnLine && null != mMebService) {
            targetPageNum = mMebService.getListPageIdForChapter(
                    mCurChapterId, DEFAULT_RECORD_NUM);
        }else{
            targetPageNum = (orderNum -1) / DEFAULT_RECORD_NUM + 1;
        }

        if (mChapterListCurrPageIndex != targetPageNum) {
            mChapterListCurrPageIndex = targetPageNum;
            fetchChapterList();
        }else{
            updateCurChapterColor(curChapterId);
        }
    }

    protected ChapterListRsp_LastestChapter setDownLoadedLastedChapter(ChapterListRsp_LastestChapter chapterinfo) {
        List downLoadedFromDB = getDownloadedFromDB();
        // Marks the chapter as downloaded only if a record matches and its local file still
        // exists; the same object is returned either way.
        if (null == downLoadedFromDB || downLoadedFromDB.size() == 0) {
            return chapterinfo;
        }
        for (int i = 0; i < downLoadedFromDB.size(); i++) {
            DownloadData data = (DownloadData) downLoadedFromDB.get(i);
            if (data.contentID.equals(mContentID)
                    && data.chapterID.equals(chapterinfo.chapterId)) {
                if (new File(data.localPath).exists()) {
                    chapterinfo.isDownLoad =true;
                    return chapterinfo;
                }

            }
        }

        return chapterinfo;
    }

    /**
     * Flags items in place and returns the same list. A record counts only if its local file
     * exists, and the scan of rows stops at the first match for each record.
     */
    protected ArrayList setDownLoadedWithOneList(ArrayList arraylist) {
        //更新界面时设置该条目是否已经下载
        List downLoadedFromDB = getDownloadedFromDB();
        if (null == downLoadedFromDB || downLoadedFromDB.size() == 0) {
            return arraylist;
        }
        for (int i = 0; i < downLoadedFromDB.size(); i++) {
            DownloadData data = (DownloadData) downLoadedFromDB.get(i);
            if (data.contentID.equals(mContentID)) {
                for (int j = 0; j < arraylist.size(); j++) {
                    // A whole-book download has no chapter id and marks no chapter.
                    if (((ChapterListRsp_ChapterInfo) arraylist.get(j)).getChapterID()
                            .equals(data.chapterID)) {
                        if (new File(data.localPath).exists()) {
                            ((ChapterListRsp_ChapterInfo) arraylist.get(j))
                                    .setDownLoaded(true);
                            break;
                        }

                    }
                }
            }
        }

        return arraylist;
    }

    protected void setValueForDownload(ChapterListLayoutForComicReader layout) {
        // Reads download metadata from the host activity's intent, falling back to the book name
        // when CONTENTNAME is missing.
        String contentNameForDownload = ((Activity) mContext).getIntent().getStringExtra("CONTENTNAME");
        if(contentNameForDownload == null){//没有传内容名时，使用书名
            contentNameForDownload = this.mBookName;
        }
        String authorName = ((Activity) mContext).getIntent().getStringExtra("AUTHORNAME");
        String chargeModeType = ((Activity) mContext).getIntent().getStringExtra("CHARGEMODE");
        layout.setValueForDownload(contentNameForDownload, authorName, mBigLogo,chargeModeType);
    }

    protected void setValueForDownload(ChapterListLayoutForComicReader layout, String bigLogo) {
        String contentNameForDownload = ((Activity) mContext).getIntent().getStringExtra("CONTENTNAME");
        if(contentNameForDownload == null){//没有传内容名时，使用书名
            contentNameForDownload = this.mBookName;
        }
        String authorName = ((Activity) mContext).getIntent().getStringExtra("AUTHORNAME");
        String chargeModeType = ((Activity) mContext).getIntent().getStringExtra("CHARGEMODE");
        layout.setValueForDownload(contentNameForDownload, authorName, mBigLogo,chargeModeType);
    }

    protected void setNoteTagVisible() {
    }

    public void setGetContentSuccess(boolean flag) {
        // Setting false lets the next page-switch broadcast fetch the list again.
        mGetContentSuccess = flag;
    }

    public void setMainScreenBackgroundColor(boolean night) {
        mNight = night;
        mBookMarkList.setDividerHeight(1);
        mBookMarkList.setDivider(new ColorDrawable(0x1A000000));
        if(mTabFlag == TAB_BOOKMARK) {
            // On an empty bookmark tab the hint is hidden and shown again, which recycles the
            // bitmap and reloads it.
            if(mBookMarks == null || mBookMarks.size() == 0) {
                hideAddBookMarkHintView();
                showAddBookMarkHintView();
            }
        }
        if(mChapterListLayout  != null) {
            mChapterListLayout.notifyDataSetChanged();
        }
        
    }

    public int status() {
        return status;
    }

    @Override
    public void reloadDataOnline() {
        // Callback from MoreChapterBlock; marks the content as online and fetches the current
        // page.
        mIsOnLine = true;
        fetchChapterList();
    }

    /**
     * 移除最早一条挂起的请求记录
     */
    public void pollRequestOrderList() {
        // Removes the oldest pending key if there is one; it does nothing after clear().
        if(mRequestOrderList != null && mRequestOrderList.size() > 0) {
            mRequestOrderList.poll();
        }
    }

    /**
     * 注册BroadcastReceiver监听下载状态
     */
    public void registerDownloadReceiver() {
        // Listens for download-status broadcasts through registerAppReceiver.
        IntentFilter filter = new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.ixmerex.sdk");
        registerAppReceiver(mDownloadReceiver, filter);
    }


    /**
     * Links the row checkboxes to multiDownLoadModel. Each change recounts the undownloaded
     * chapters, updates the label and button, and syncs the row through setDoubleBlockSync.
     */
    MultiDownLoadObserver multiDownLoadObserver = new MultiDownLoadObserver() {

        @Override
        public void removeAllChapter() {
            multiDownLoadModel.removeAllChapter();
            mSelectText.setText(ResourceConfig.getStringResource("chapterlist_download_select_all"));
            buttondownload.setTextColor(Color.GRAY);
        }

        @Override
        public void removeChapter(DownloadModel model) {
            multiDownLoadModel.removeChapter(model);
            getUnDownloadedChapterCount();
            if(mChapterListLayout != null){
                // The label reads cancel-all when the selection size equals the number of rows or
                // the undownloaded count; mcount 0 forces select-all.
                if (multiDownLoadModel.getBeans().size() == mChapterListLayout.getCount() ||multiDownLoadModel.getBeans().size() == mcount ){
                    NLog.d("tag", "cancel all  2");
                    mSelectText.setText(ResourceConfig.getStringResource("chapterlist_download_cacel_all"));
                }else{
                    mSelectText.setText(ResourceConfig.getStringResource("chapterlist_download_select_all"));
                }
                if(mcount == 0){
                    mSelectText.setText(ResourceConfig.getStringResource("chapterlist_download_select_all"));
                }
            }
            // The download button is grey only when the selection is empty.
            if (multiDownLoadModel.getBeans().size() == 0){
                buttondownload.setTextColor(Color.GRAY);
            }else{
                buttondownload.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("booklist_title_click_color")));
            }
            setDoubleBlockSync(model.mChapterId, false);
        }

        @Override
        public void addChapter(DownloadModel model) {
            multiDownLoadModel.addChapter(model);
            getUnDownloadedChapterCount();
            buttondownload.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("booklist_title_click_color")));
            // With no content type the label is left as it is, but the row is still synced.
            if(mContentType != null){
                if (mChapterListLayout != null){
                    if (multiDownLoadModel.getBeans().size() == mChapterListLayout.getCount() ||multiDownLoadModel.getBeans().size() == mcount ){
                        mSelectText.setText(ResourceConfig.getStringResource("chapterlist_download_cacel_all"));
                    }
                    if (mcount == 0){
                        mSelectText.setText(ResourceConfig.getStringResource("chapterlist_download_select_all"));
                    }
                }
            }
            setDoubleBlockSync(model.mChapterId, true);
        }

        @Override
        public void addAllChapter(List list) {
            // Adds in bulk without recounting or changing the label.
            multiDownLoadModel.addAllChapter(list);
            buttondownload.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("booklist_title_click_color")));
        }
    };


    /**
     * 当前章节下载完后重新设置下载状态
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {//正在下载的状态

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle  = intent.getExtras();
            // Broadcasts without extras are ignored.
            if (bundle == null) {
                return;
            }
            Object extra;
            try {
                // A RuntimeException while reading the serializable extra is logged and the
                // broadcast is dropped.
                extra = bundle.getSerializable("downloadData");
            } catch (RuntimeException e) {
                NLog.d(TAG, "invalid download broadcast: " + e.toString());
                return;
            }
            DownloadData downloadData = (extra instanceof DownloadData) ? (DownloadData) extra : null;
            // Only a finished download with a chapter id marks its row, but the undownloaded count
            // is refreshed for every broadcast that gets this far.
            if (downloadData != null && downloadData.chapterID != null && downloadData.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH.ordinal()){
                    setDownloadStatusText(downloadData.chapterID,true);
            }
            getUnDownloadedChapterCount();
        }
    };
}
