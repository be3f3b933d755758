/*
 * Shows a comic's chapter list as a scrolling list built from volume header rows and chapter rows,
 * lets the user tick chapters that are not yet downloaded for a batch download, and opens a
 * chapter when its row is tapped. updateData is the entry point: it stores the book metadata,
 * flattens the volumes into mChapterInfoList, looks up the child views and creates the inner
 * adapter once. The adapter binds each row and keeps ticks in the position-keyed
 * SparseBooleanArray `state`, and each tick or untick adds or removes a DownloadModel in the
 * MultiDownLoadObserver. A single-chapter download runs from sendGetChapterInfoRequest through
 * mSendRequestHandler and onResponseForGetChapterInfo to startDownloadTabActivity, which hands a
 * parameter map to DownloadContentController. destory releases everything and must be the last
 * call.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.GetChapterInfoPresenter;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.xmlparser.ChapterInfoRsp_XMLDataParser;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.ProgressAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 漫画阅读器中章节列表的总体布局 主要处理版式阅读器中章节列表操作的界面
 * 
 */
public class ChapterListLayoutForComicReader extends LinearLayout
{
	
	/**
	 * Tag used by the adapter's log line when a row has a type other than 2 or 3.
	 */
	private final String TAG = "ChapterListLayoutForComicReader";
    
    // 在版式阅读器中的章节列表控件
    private BlockListView mListView = null;
    // 和listView实例配套使用的Adapter
    public ListWithOneIconTextBlockAdapter mAdapter = null;
    /** 当前模块的上下文对象 */
    private Context mContext = null;
    /** 免费标志图像占用的宽度 */
    private int IMAGE_WIDTH = 49;
    /**
     * Both icon widths start at fixed defaults, and initView replaces each with the sum of two
     * dimension resources. getTextViewWidth subtracts IMAGE_WIDTH. Row binding adds IMAGE_WIDTH
     * back when the free icon is hidden and subtracts IMAGE_WIDTH_NEW when the new icon is shown.
     */
    private int IMAGE_WIDTH_NEW = 39;
    /** ListView的数据源集合 */
    public ArrayList mChapterInfoList = new ArrayList();
    /** 章节列表的响应数据 */
    private ChapterListRsp mChapterListRsp;
    /** volumn的数据集合 */
    private ArrayList mVolumnInfoList;
    
    /** 最新章节ID */
    private String mLatestChapterId = null;
    /** 当前阅读的章节ID */
    private String mCurChapterId = null;
    
    // 内容ID
    String mContentID;
    // 书城页面ID
    private String mPageId;
    // 书城栏目ID
    private String mBlockId;
    
    // 书籍名字
    String mBookName;
    // 章节的ID
    String mChapterID;
    // 内容类型
    String mContentType;
    // 分册ID
    private String mFascicleID = null;
    // 章节的名字
    String mChapterName;
    // 收费方式
    String mChargeMode;
    // 图片的地址
    String mBigLogo;
    // 作者名字
    String mAuthorName;
    // 是否已经下载
    private boolean mIsDownload;
    /** 下载进度框 */
    private ProgressAlertDialog mDialog = null;
    // 来自离线书籍的标志
    private boolean mComeFromOffline = false;
    // 存放选中的checkbox记录
    SparseBooleanArray state = new SparseBooleanArray();
    // 多章下载Observer
    MultiDownLoadObserver multiDownLoadObserver;
    // 未下载的章节数目
    private int mUnDownloadedCount;

    /**
     * Every constructor keeps the context. Later code casts it to Activity to measure the window
     * and to BookDetail to open a chapter, so the layout must be inflated inside a BookDetail
     * activity.
     */
    public ChapterListLayoutForComicReader(Context context)
    {
        super(context);
        this.mContext = context;
    }
    
    public ChapterListLayoutForComicReader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
    }
    
    public ChapterListLayoutForComicReader(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.mContext = context;
    }
    
    /**
     * 计算屏幕的宽
     * 
     * @return
     */
    private int caculateScreenWidth()
    {
        // Fills the rect with the window's visible display frame. Its right edge is taken as the
        // screen width, which assumes the frame starts at x = 0.
        Rect outRect = new Rect();
        ((Activity)this.mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.right;
    }
    
    /**
     * 获取章名的textView的有效宽度(去除图片占用的宽度,去除文字占用的宽度)
     * 
     * @return 还剩余的显示宽度
     */
    private int getTextViewWidth()
    {
        // 获取屏幕的宽度
        int width = caculateScreenWidth();
        // The first group is computed as a float and truncated once, while the 4.5-times text size
        // is truncated on its own. Example: right edge 720, IMAGE_WIDTH 60, left margin 10, line
        // margin 8, text size 20, icon margin 12 gives 720-60-10-16 = 634, then 634-90-12 = 532.
        width = (int)(width
                -IMAGE_WIDTH
                -(int)mContext.getResources().getDimension(
                        ResourceConfig.getDimenResource("multidownload_item_chaptername_marginleft"))
                -2.0F * mContext.getResources().getDimension(
                        ResourceConfig.getDimenResource("chapterlistview_book_line_margin")))
                -(int)(4.5 * mContext.getResources().getDimension(
                        ResourceConfig.getDimenResource("bookabstratct_textsize_size")))
                -(int)mContext.getResources().getDimension(
                        ResourceConfig.getDimenResource("booklist_download_icon_marginright"));
        return width;
    }
    
    /**
     * 记录没有下载的章节数目
     */
    private void getUnDownloadedChapterCount()
    {
        // 章节集合类
        ChapterListRsp_ChapterInfo one = null;
        // Reset first so that repeated calls from updateData recount the current list instead of
        // adding to an old total.
        mUnDownloadedCount = 0;
        // Every row is counted, volume header rows included, according to each row's own
        // isDownLoaded flag.
        for (Iterator iter = mChapterInfoList.iterator(); iter.hasNext();)
        {
            one = (ChapterListRsp_ChapterInfo)iter.next();
            if (!one.isDownLoaded())
            {
                mUnDownloadedCount++;
            }
        }
    }
    
    /**
     * Needs the inflated child chapter_list_view. updateData runs it on every call with a non-null
     * response, so the list settings, icon widths and progress dialog are set up again each time.
     */
    private void initView()
    {
        // 创建ListView所有显示项之间的分割线
        mListView = (BlockListView)findViewById(ResourceConfig.getIdResource("chapter_list_view"));
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setFocusable(false);
        mListView.setFastScrollEnabled(true);
        // A fully transparent selector, so a pressed row shows only the background its own layout
        // draws.
        mListView.setSelector(new ColorDrawable(0x00000000));
        
        // 取得章节标志图像占用的宽度
        IMAGE_WIDTH = (int)mContext.getResources().getDimension(
                ResourceConfig.getDimenResource("bookabstratct_image_width"))
                +(int)mContext.getResources().getDimension(
                ResourceConfig.getDimenResource("BookAbstract_TEXT1_MarginX"));
        
        // 取得书城中最新标志图像的宽度
        IMAGE_WIDTH_NEW = (int)mContext.getResources().getDimension(
        		ResourceConfig.getDimenResource("myspacereserve_block_item_iconnew_width"))
                +(int)mContext.getResources().getDimension(
                        ResourceConfig.getDimenResource("BookAbstract_TEXT1_MarginX"));
        
        // 下载进度框
        mDialog = new ProgressAlertDialog(mContext, false);
        mDialog.setMessage(mContext.getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")));
        // The dialog can be dismissed by the user. destory dismisses it if it is still showing.
        mDialog.setCancelable(true);
    }
    
    /** 判断ListView是否滚动到顶部 */
    private boolean isListViewTop(ListView lv)
    {
        boolean bIsViewTop = true;
        // A list with no child views counts as being at the top.
        if (lv.getChildCount() > 0)
        {
            // 获取第一个view对应数据集合的位置
            int nfirstPosition = lv.getFirstVisiblePosition();
            // 第一个view的RECT
            Rect itemRect = new Rect();
            // 得到第一个view
            View view = lv.getChildAt(0);
            // The global visible rect of the first child is shorter than the child when part of it
            // is scrolled off. Example: height 100 with a visible rect from 30 to 100 gives 70 <
            // 100, so the result is false.
            view.getGlobalVisibleRect(itemRect);
            // 判断是否完全显示第一个view
            if (nfirstPosition != 0 || itemRect.bottom - itemRect.top < view.getHeight())
            {
                bIsViewTop = false;
            }
        }
        return bIsViewTop;
    }
    
    /**
     * 处理OnListItem点击事件
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            // Only type 3 rows (chapters) open the reader. Taps on type 2 volume headers do
            // nothing.
            if (((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterInfoType() == 3)
            {
                // The adapter's getItemId returns the position, so id and position point to the
                // same row.
                mChapterID = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get((int)id)).getChapterID();
                mChapterName = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get((int)id)).getChapterName();
                startReadOnLineActivity(mChapterID, mChapterName);
            }
        }
    };
    
    /**
     * 启动在线阅读页面
     */
    public void startReadOnLineActivity(String chapterID, String chapterName)
    {
        // The intent carries the field mChapterID, which onItemClick assigns just before calling
        // this method. It is passed to BookDetail rather than started directly, after the host
        // scrolls back to its left bound.
        Intent intent = new Intent();
        // 内容ID
        intent.putExtra("CONTENT_ID_TAG", mContentID);
        // 章节ID
        intent.putExtra("CHAPTER_ID_TAG", mChapterID);
        // 名字
        intent.putExtra("BOOKNAME_TAG", mBookName);
        // 是否已经下载
        intent.putExtra("DOWNLOAD_FLAG", mIsDownload);
        // 图片的地址
        intent.putExtra("BIG_LOGO_TAG", mBigLogo);
        // 来自离线书籍标志
        intent.putExtra("COME_FROM_OFFLINE", mComeFromOffline);
        // 页面ID，用于书城统计
        intent.putExtra("PAGE_ID_TAG", mPageId);
        // 栏目ID，用于书城统计
        intent.putExtra("BLOCK_ID_TAG", mBlockId);
        // 分册ID
        intent.putExtra("FASCICLE_ID_TAG", mFascicleID);
        
        // 跳转到在线阅读页面
        ((BookDetail)mContext).scrollSmoothlyToLeftBound();
        ((BookDetail)mContext).turnToChapterFromList(intent);
    }
    
    /**
     * 发送获取下载信息的request
     */
    public void sendGetChapterInfoRequest(String chapterId)
    {
        // The presenter reports back through mSendRequestHandler, whose message holds the status
        // code in arg1 and the parsed XML document in obj.
        GetChapterInfoPresenter presenter = new GetChapterInfoPresenter(mContext, mSendRequestHandler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", this.mContentID);
        bundle.putString("chapterId", chapterId);
        // 页面ID
        bundle.putString("pageId", mPageId);
        // 栏目ID
        bundle.putString("blockId", mBlockId);
        
        presenter.sendRequest(bundle);
    }
    
    /**
     * 响应GetChapterInfo请求
     * 
     * @param status
     * @param data
     * @return
     */
    final boolean onResponseForGetChapterInfo(String status, Object data)
    {
        // Status 0 parses the chapter details first and then starts the download. Status 2016
        // starts the download at once with the fields already stored. Any other status is ignored,
        // and the method returns true in every case.
        int statusCode = StringUtil.parseInt(status);
        switch (statusCode)
        {
            case 0:
                // 处理GetChapterInfo响应信息
                handleGetChapterInfoRes((XML.Doc)data);
                break;
            
            case 2016:
                startDownloadTabActivity();
                break;
            
            default:
                // 默认处理
                break;
        }
        return true;
    }
    
    Handler mSendRequestHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            // destory sets this field to null, so a reply that arrives after teardown is dropped
            // instead of reaching the released layout.
            if (mSendRequestHandler != null)
            {
                onResponseForGetChapterInfo(String.valueOf(msg.arg1), msg.obj);
            }
        }
    };
    
    /** 返回章节信息 */
    private String mPrevChapter;
    /**
     * Filled by handleGetChapterInfoRes. mContentName is set only by setValueForDownload.
     */
    private String mNextChapter;
    private String mDes;
    private String description = null;
    private String mContentName;
    /**
     * 处理向服务器发送请求，获取书籍章节信息
     */
    public boolean handleGetChapterInfoRes(Object obj)
    {
        // A null parse result leaves every stored field unchanged and starts no download.
        ChapterInfoRsp_XMLDataParser parser = ChapterInfoRsp_XMLDataParser.getInstance();
        com.obletec.bplusc.presenter.model.ChapterInfoRsp rsp = parser.getChapterInfoRsp((XML.Doc)obj);
        if (rsp != null)
        {
            mPrevChapter = rsp.getPrevChapterID();
            mNextChapter = rsp.getNextChapterID();
            mChapterName = rsp.getChapterName();
            mDes = rsp.getAudioBookDescription();
            // Packs the description and the neighbouring chapters into one string. Example:
            // description "D", previous "p1", next "n1", names "P" and "N", current "C" gives
            // "D||p1,n1,P,N,C". It is sent only for content type "5".
            description = mDes + "||" + mPrevChapter + "," + mNextChapter + ","
                    + rsp.getPrevChapterName() + "," + rsp.getNextChapterName()+ ","
                    + mChapterName;
            startDownloadTabActivity();
        }
        return true;
    }
    
    /**
     * 设置下载相关的信息
     * 
     * @param contentName
     * @param authorName
     * @param bigLogo
     * @param chargeMode
     */
    public void setValueForDownload(String contentName, String authorName, String bigLogo, String chargeMode)
    {
        // Must be called before a download starts, because startDownloadTabActivity reads these
        // fields and nothing else in this class sets mContentName.
        this.mContentName = contentName;
        this.mAuthorName = authorName;
        this.mBigLogo = bigLogo;
        mChargeMode = chargeMode;
    }
    
    /**
     * 跳转到下载管理页面
     */
    public void startDownloadTabActivity()
    {
        // The map carries the book and chapter fields gathered by updateData, setValueForDownload
        // and handleGetChapterInfoRes.
        HashMap mDownloadParam = new HashMap();
        mDownloadParam.put("contentID", mContentID);
        mDownloadParam.put("contentName", mContentName);
        mDownloadParam.put("authorName", mAuthorName);
        mDownloadParam.put("bigLogo", mBigLogo);
        // A charge mode that is null, empty or the literal text "null" is sent as "1". The same
        // default is applied when rows build their DownloadModel.
        if (mChargeMode == null || "".equals(mChargeMode) || "null".equalsIgnoreCase(mChargeMode))
        {
            mDownloadParam.put("chargeMode", "1");
        }
        else
        {
            mDownloadParam.put("chargeMode", mChargeMode);
        }
        mDownloadParam.put("contentType", mContentType);
        mDownloadParam.put("chapterID", mChapterID);
        mDownloadParam.put("chapterName", mChapterName);
        
        Bundle bundle = new Bundle();
        bundle.putSerializable("DownloadParams", mDownloadParam);
        // Download type 1, the same value given to the DownloadModel in row binding and checkbox
        // clicks.
        bundle.putInt("DownloadType", 1);
        // mContentType is set by updateData, which must have run before this method is called.
        if (mContentType.equalsIgnoreCase("5"))
        {
            mDownloadParam.put("description", description);
        }
        
        DownloadContentController.Instance(mContext).initData(bundle);
    }
    
    public void updateChapterList(ArrayList chapterList, String latestChapterID)
    {
        // The new list becomes both the layout's list and the adapter's list, so later clicks and
        // position lookups use the same rows as the display.
        mChapterInfoList = chapterList;
        mAdapter.updateData(mChapterInfoList, mLatestChapterId);
        // 更新数据之后定位到顶部
        mListView.scrollTo(0, 0);
    }
    
    /**
     * 根据章节列表的相关数据，更新界面
     */
    public void updateData(ChapterListRsp catalogueInfo, String bookName, String contentID, boolean bIsDownload,
            String contentType, String bigLogo, boolean comeFromOffline, String pageID, String blockID,
            String latestChapterId,String charegeMode)
    {
        // Stores every parameter even when catalogueInfo is null. In that case the list, views and
        // adapter are left as they were.
        this.mBookName = bookName;
        this.mContentID = contentID;
        this.mIsDownload = bIsDownload;
        this.mContentType = contentType;
        this.mBigLogo = bigLogo;
        this.mComeFromOffline = comeFromOffline;
        mPageId = pageID;
        mBlockId = blockID;
        mLatestChapterId = latestChapterId;
        mChargeMode =charegeMode;
        this.mChapterListRsp = catalogueInfo;
        if (this.mChapterListRsp != null)
        {
            if (mChapterInfoList == null)
            {
                mChapterInfoList = new ArrayList();
            }
            // The list is cleared and refilled in place, so an adapter created earlier with this
            // same list object sees the new rows.
            mChapterInfoList.clear();
            mVolumnInfoList = this.mChapterListRsp.getVolumnInfoList();
            
            if (mVolumnInfoList != null)
            {
                // Flattens the volumes. Example: volume A with chapters c1 and c2 and volume B
                // with c3 gives [A header, c1, c2, B header, c3] at positions 0 to 4. A volume
                // with a null name adds only its chapters.
                int volNum = mVolumnInfoList.size();
                for (int i = 0; i < volNum; i++)
                {
                    ChapterListRsp_VolumnInfo vol = (ChapterListRsp_VolumnInfo)mVolumnInfoList.get(i);
                    // 章节所在的分卷相关信息
                    String text = vol.getVolumnName();
                    if (text != null)
                    {
                        ChapterListRsp_ChapterInfo chapterInfo = new ChapterListRsp_ChapterInfo(
                                2, text);
                        // 将表示章节所在的分卷相关信息的对象添加到集合中
                        mChapterInfoList.add(chapterInfo);
                    }
                    mChapterInfoList.addAll(vol.getChapterInfoList());
                }
            }
            
            // Runs after the list is filled and before the adapter is attached, because the
            // adapter and getTextViewWidth need the list view and the measured icon widths.
            initView();

            getUnDownloadedChapterCount();

            // The adapter and click listener are attached only the first time. Later calls rely on
            // the shared list being refilled in place.
            if (mAdapter == null)
            {
                mAdapter = new ListWithOneIconTextBlockAdapter(mContext, mChapterInfoList, mLatestChapterId);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(mOnItemClickListener);
                mAdapter.notifyDataSetChanged();

            }
        }
    }
    
    public void notifyDataSetChanged()
    {
        // Does nothing before updateData has created the views or after destory.
        if (mListView != null && mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 未下载的章节数目
     */
    public int getCount()
    {
        // The count of rows whose isDownLoaded flag was false when updateData last ran. It is not
        // the adapter's row count.
        return mUnDownloadedCount;
    }
    
    /**
     * 获取章节在列表中的位置，找不到时返回-1
     */
    public int getCurPosition(String chapterId)
    {
        if (!TextUtils.isEmpty(chapterId) && mChapterInfoList != null && !mChapterInfoList.isEmpty())
        {
            // Scans from the end, so if a chapter ID appears twice the later position is returned.
            // An empty ID or an empty list returns -1.
            for (int j = mChapterInfoList.size() - 1; j >= 0; j--)
            {
                ChapterListRsp_ChapterInfo chapterInfo = (ChapterListRsp_ChapterInfo)mChapterInfoList.get(j);
                if (chapterInfo != null && chapterId.equals(chapterInfo.getChapterID()))
                {
                    return j;
                }
            }
        }
        return -1;
    }
    
    /**
     * 返回ListView中指定序号的子View
     */
    public View getItem(int index)
    {
        // The index is a child index among the views currently on screen, not a data position.
        // Children past the last visible one come back as null.
        return mListView != null && index >= 0 && mChapterInfoList != null && mChapterInfoList.size() > 0
                ? mListView.getChildAt(index) : null;
    }
    
    public boolean isChildViewTop()
    {
        return isListViewTop(mListView);
    }
    
    /**
     * 全选或全不选可见的复选框
     */
    public void setCheckBoxAll(boolean isChecked)
    {
        // Builds a throwaway row for every adapter position to see whether its checkbox would be
        // visible, so only chapter rows not yet downloaded change state. Header rows have no such
        // checkbox and are skipped.
        if (mAdapter != null)
        {
            for (int j = 0; j < mAdapter.getCount(); j++)
            {
                CheckBox checkBox = (CheckBox)mAdapter.getView(j, null, null).findViewById(
                        ResourceConfig.getIdResource("chapter_checkbox_download_status"));
                if (checkBox != null && checkBox.getVisibility() == View.VISIBLE)
                {
                    checkBox.setChecked(isChecked);
                    if (isChecked)
                    {
                        // Only the state array is changed here. The closing notifyDataSetChanged
                        // rebinds the visible rows, which read their ticks from it.
                        state.put(j, isChecked);
                    }
                    else
                    {
                        state.delete(j);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 同步指定章节的复选框状态
     */
    public void setDoubleBlockSync(String chapterId, boolean isChecked)
    {
        if (mListView != null)
        {
            // Goes through the visible children only and finds the row by the chapter ID that row
            // binding stores as the tag of the status text.
            for (int j = 0; j < mListView.getChildCount(); j++)
            {
                View child = mListView.getChildAt(j);
                TextView statusView = (TextView)child.findViewById(
                        ResourceConfig.getIdResource("chpater_text_download_status"));
                if (statusView != null && chapterId != null && chapterId.equals(statusView.getTag()))
                {
                    CheckBox checkBox = (CheckBox)child.findViewById(
                            ResourceConfig.getIdResource("chapter_checkbox_download_status"));
                    if (checkBox != null)
                    {
                        checkBox.setChecked(isChecked);
                        // Turns the child index into a data position. Example: first visible
                        // position 10 and child 2 give key 12, the same key that
                        // getCommonChapterView reads.
                        int firstPosition = mListView.getFirstVisiblePosition();
                        if (isChecked)
                        {
                            state.put(firstPosition + j, isChecked);
                        }
                        else
                        {
                            state.delete(firstPosition + j);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 更新指定章节的下载状态
     */
    public void setDownloadStatusText(String chapterId, boolean isDownLoaded)
    {
        if (mListView != null)
        {
            // Compares IDs without regard to case and stops at the first match. The stored flag is
            // updated and the adapter is refreshed even when that row is not on screen.
            for (int j = 0; j < mChapterInfoList.size(); j++)
            {
                if (chapterId.equalsIgnoreCase(((ChapterListRsp_ChapterInfo)mChapterInfoList.get(j)).getChapterID()))
                {
                    ChapterListRsp_ChapterInfo chapterInfo = (ChapterListRsp_ChapterInfo)mChapterInfoList.get(j);
                    chapterInfo.setDownLoaded(isDownLoaded);
                    mChapterInfoList.set(j, chapterInfo);
                    mAdapter.notifyDataSetChanged();
                    View child = mListView.getChildAt(j);
                    if (child != null)
                    {
                        TextView statusView = (TextView)child.findViewById(
                                ResourceConfig.getIdResource("chpater_text_download_status"));
                        CheckBox checkBox = (CheckBox)child.findViewById(
                                ResourceConfig.getIdResource("chapter_checkbox_download_status"));
                        if (checkBox != null && statusView != null && chapterId != null
                                && chapterId.equals(statusView.getTag()))
                        {
                            checkBox.setVisibility(isDownLoaded ? View.GONE : View.VISIBLE);
                            // Shows the checkbox only for a chapter that is not yet downloaded,
                            // matching what setDownloadStatus does when the row is bound again.
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }
    
    public void setFascicleID(String fascicleID)
    {
        this.mFascicleID = fascicleID;
    }
    
    public void setMultiDownLoadObserver(MultiDownLoadObserver observer)
    {
        this.multiDownLoadObserver = observer;
    }
    
    public void updateCurChapterColor(String curChapterId)
    {
        // Rebinding recolors the row whose chapter ID matches this one without regard to case.
        mCurChapterId = curChapterId;
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    public void updateCurChapterNameColor(String curChapterId, int index)
    {
        // Does the same as updateCurChapterColor, and index plays no part in the result.
        mCurChapterId = curChapterId;
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 章节列表的适配器，显示分卷标题和普通章节
     */
    class ListWithOneIconTextBlockAdapter extends BaseAdapter
    {
        /**
         * Shadows the layout's list. Both updateData methods keep the two pointing to the same
         * object.
         */
        private ArrayList mChapterInfoList;
        /** 当前模块的上下文对象 */
        private Context mContext = null;
        /** 向界面充气对象 */
        private LayoutInflater mInflater = null;

        public ListWithOneIconTextBlockAdapter(Context context, ArrayList list, String latestChapterId)
        {
            this.mContext = context;
            
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // This assigns the layout's own mLatestChapterId, so the adapter and the layout share
            // one latest-chapter value.
            mLatestChapterId = latestChapterId;
            mChapterInfoList = list;
        }
        
        @Override
        public int getCount()
        {
            // A null list reports no rows instead of failing.
            return (mChapterInfoList == null) ? 0 : mChapterInfoList.size();
        }
        
        @Override
        public Object getItem(int index)
        {
            return mChapterInfoList.get(index);
        }
        
        @Override
        public long getItemId(int position)
        {
            // The ID is the position, which onItemClick relies on when it indexes the list with
            // id.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            ChapterListRsp_ChapterInfo chapterInfo = (ChapterListRsp_ChapterInfo)mChapterInfoList.get(position);
            // Type 2 is a volume header and type 3 is a chapter. Any other type is only logged and
            // the recycled view, which may be null, is returned unchanged.
            switch (chapterInfo.getChapterInfoType())
            {
                case 2: // 卷名说明
                    view = getVolumeTitleView(position, convertView, chapterInfo);
                    break;
                case 3: // 正常章节
                    view = getCommonChapterView(position, convertView, chapterInfo);
                    break;
                default:
                    NLog.i(TAG,"chapter null");
                    break;
            }
            
            return view;
        }
        
        /**
         * 返回volume的View
         */
        private View getVolumeTitleView(int position, View convertView, ChapterListRsp_ChapterInfo chapterInfo)
        {
            View volumeView = null;
            AdapterHolder holder = null;
            // A recycled view is reused only when its holder's row type matches this row's type,
            // so header and chapter layouts are never bound to the wrong kind of row.
            if (convertView != null && ((AdapterHolder)convertView.getTag()).mChapterType == chapterInfo.getChapterInfoType())
            {
                volumeView = convertView;
                holder = (AdapterHolder)volumeView.getTag();
            }
            else
            {
                volumeView = mInflater.inflate(ResourceConfig.getLayoutResource("book_title_chapter_item"), null);
                holder = new AdapterHolder(chapterInfo.getChapterInfoType());
                
                holder.mTextView = (TextView)volumeView.findViewById(ResourceConfig.getIdResource("block_separator_comm"));
                holder.mLayout = (LinearLayout)volumeView.findViewById(ResourceConfig.getIdResource("interal_line"));
                volumeView.setTag(holder);
            }
            
            if (holder.mTextView != null)
            {
                holder.mTextView.setText(chapterInfo.getChapterName());
            }
            
            if (holder.mLayout != null)
            {
                // Draws the separator line in black at low alpha, the same color used for chapter
                // rows.
                holder.mLayout.setBackgroundColor(0x1A000000);
            }
            
            return volumeView;
            
        }
        
        /**
         * Caches the child views of one inflated row. mChapterType records which row type the
         * layout was inflated for, and the recycling checks compare against it.
         */
        class AdapterHolder
        {
            TextView mChapterSize;
            LinearLayout mLayout;
            CheckBox mCheckBox;
            TextView mTextView;
            TextView mDownLoadStatus;
            ImageView mFreeIcon;
            ImageView mNewIcon;
            RelativeLayout mRelativeLayout;
            int mChapterType = 0;
            
            AdapterHolder(int chapterType)
            {
                mChapterType = chapterType;
            }
        }
        
        /**
         * 返回普通章节的View. 如果普通章节中显示的项集合有变化, 可能需要修改此方法.
         */
        private View getCommonChapterView(int position, View convertView, ChapterListRsp_ChapterInfo chapterInfo)
        {
            View chapterView = null;
        	
        	// The base width for the chapter title, adjusted further down for the free and new
        	// icons.
        	int TextViewMaxWidth = getTextViewWidth();
        	String chapterSize = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterSize();
        	
            ChapterListRsp_ChapterInfo twoLineInfo = (ChapterListRsp_ChapterInfo)mChapterInfoList.get(position);
            // The model describes this chapter in the same shape that checkbox clicks send to the
            // observer. Here it is used only to remove a chapter that is already downloaded.
            DownloadModel model = new DownloadModel();
            model.setChapterSize(twoLineInfo.getChapterSize());
            model.setDownLoadType(1);
            model.setExistOnLocal(false);
            model.setmAuthorName(mAuthorName);
            model.setmBigLogo(mBigLogo);
            model.setmChapterId(twoLineInfo.getChapterID());
            model.setmChapterName(twoLineInfo.getChapterName());
            model.setmContentType(mContentType);

            // Applies the same charge-mode default as startDownloadTabActivity: null, empty or
            // "null" becomes "1".
            if (mChargeMode == null || "".equals(mChargeMode) || "null".equalsIgnoreCase(mChargeMode))
            {
                model.setmChargeMode("1");
            }
            else
            {
                model.setmChargeMode(mChargeMode);
            }
            
            model.setmContentId(mContentID);
            model.setmContentName(mBookName);
            model.setmStatusText("");
            boolean isDownLoaded = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).isDownLoaded();
            
            // 当前Item对应的章节信息
        	AdapterHolder holder = null;
            if (convertView != null && ((AdapterHolder)convertView.getTag()).mChapterType == chapterInfo.getChapterInfoType())
            {
                chapterView = convertView;
                holder = (AdapterHolder)chapterView.getTag();
            }
            else
            {
                // Every child is looked up once here and kept in the holder. The text colors set
                // here are defaults, and the bind step overrides the title color.
                chapterView = mInflater.inflate(ResourceConfig
                        .getLayoutResource("multidownload_list_one_icon_text2_with_size"), null);
                holder = new AdapterHolder(chapterInfo.getChapterInfoType());
                holder.mRelativeLayout = (RelativeLayout)chapterView.findViewById(ResourceConfig.getIdResource("list_one_icon_text_layout"));
                holder.mTextView = (TextView)chapterView.findViewById(ResourceConfig.getIdResource("text"));
                holder.mTextView.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("chapterlist_item_text_bg")));
                holder.mFreeIcon = (ImageView)chapterView.findViewById(ResourceConfig.getIdResource("icon"));
                holder.mNewIcon = (ImageView)chapterView.findViewById(ResourceConfig.getIdResource("icon_new"));
                holder.mChapterSize = (TextView)chapterView.findViewById(ResourceConfig.getIdResource("text_size"));
                if (holder.mChapterSize != null)
                {
                    holder.mChapterSize.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("chapterlist_item_text_bg")));
                }
                holder.mCheckBox = (CheckBox)chapterView.findViewById(ResourceConfig.getIdResource("chapter_checkbox_download_status"));
                if (holder.mCheckBox != null)
                {
                    holder.mCheckBox.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("multidownload_checkbox_style")));
                }
                holder.mDownLoadStatus = (TextView)chapterView.findViewById(ResourceConfig.getIdResource("chpater_text_download_status"));
                if (holder.mDownLoadStatus != null)
                {
                    holder.mDownLoadStatus.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("chapterlist_item_text_bg")));
                }
                holder.mLayout = (LinearLayout)chapterView.findViewById(ResourceConfig.getIdResource("chapterlist_interal_line"));
                chapterView.setTag(holder);
            }

            // A NullPointerException anywhere in this block is printed and the row is still
            // returned, with the styling after the failing line left undone.
            try
            {
                // 章节的ID
                String chapterId = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterID();
                // The tick comes from state.get(position), which returns false for positions that
                // were never ticked or were unticked and deleted.
                if (holder.mCheckBox != null)
                {
                    //多章下载模块
                    // 复选框状态
                    holder.mCheckBox.setChecked(state.get(position));                   
                     holder.mCheckBox.setBackgroundDrawable(ResourcesUtil
                     .getDrawable(ResourceConfig.getDrawableResource("multidownload_checkbox_style")));
                }
                // 下载状态
                setDownloadStatus(chapterView, holder, isDownLoaded);
                if (holder.mChapterSize != null)
                {
                    holder.mChapterSize.setText(" " + chapterSize);
                }
                
                String chapterTxt = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterName();
                // 章节名称特殊符号过滤
                if (chapterTxt.indexOf("\ue003") > 0)
                {
                	// The special character is turned into two spaces. The line after it does the
                	// same for any remaining case, including a match at index 0.
                	chapterTxt = chapterTxt.replaceAll("\ue003", "  ");
                }
                chapterTxt = chapterTxt.replaceAll("\ue003", "  ");
                // Entities are restored to characters and then re-encoded, and the remaining
                // non-breaking space, dash and quote entities become single spaces.
                chapterTxt = StringUtil.restoreEntityToChar(chapterTxt);
                chapterTxt = StringUtil.replaceAllCharWithEntity(chapterTxt);  
                chapterTxt = chapterTxt.replaceAll("&nbsp;", " "); 
                chapterTxt = chapterTxt.replaceAll("&mdash;", " ");
                chapterTxt = chapterTxt.replaceAll("&ldquo;", " ");
                chapterTxt = chapterTxt.replaceAll("&rdquo;", " ");
                // A first limit from the base width. The final limit is set at the end of the
                // block once the icons are known.
                holder.mTextView.setMaxWidth(TextViewMaxWidth);
                holder.mTextView.setText(chapterTxt);
                holder.mTextView.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("booklist_title_unclick_color")));
                
                // The chapter being read is colored with the day or night highlight color from
                // setNightMode.
                if (mCurChapterId != null && mCurChapterId.equalsIgnoreCase(chapterId))
                {
                    holder.mTextView.setTextColor(mContext.getResources().getColor(
                            (Integer) setNightMode().get("textColor")));
                }
                
                // 显示章节背景
                if( null != holder.mLayout )
                {
                	holder.mLayout.setBackgroundColor(0x1A000000);
                }
                if (holder.mRelativeLayout != null)
                {
                    holder.mRelativeLayout.setBackgroundDrawable(ResourcesUtil
                            .getDrawable(ResourceConfig.getDrawableResource("boolist_list_item_bg")));
                }

                // 如果本地已有该章，从下载列表中移除
                boolean exist = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).isDownLoaded();
                // Binding a downloaded chapter removes it from the observer's batch, so a chapter
                // that finished downloading is not sent again. This needs multiDownLoadObserver to
                // be set.
                if (exist)
                {
                    multiDownLoadObserver.removeChapter(model);
                }
                
                // 章节类型为0时显示免费图标
                if (((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getType() == 0)
                {
                    // The free icon is shown when the chapter's type is 0, using the drawable for
                    // the current theme.
                    holder.mFreeIcon.setVisibility(View.VISIBLE);
                    holder.mFreeIcon.setBackgroundResource((Integer) setNightMode().get("freeIcon"));
                }
                else
                {
                    holder.mFreeIcon.setVisibility(View.GONE);
                    // With no free icon, the title may use that space. Example: 532 + IMAGE_WIDTH
                    // 60 = 592.
                    TextViewMaxWidth = TextViewMaxWidth + IMAGE_WIDTH;
                }
                
                // 在每一条目所在View对象中设置最新章节图标
                if (holder.mNewIcon != null)
                {
                    if (mLatestChapterId == null || !mLatestChapterId.equalsIgnoreCase(chapterId))
                    {
                        holder.mNewIcon.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.mNewIcon.setImageResource(ResourceConfig.getDrawableResource("cmcc_reader_icon_new"));
                        holder.mNewIcon.setVisibility(View.VISIBLE);
                        // The new icon takes space back. Example: 592 - IMAGE_WIDTH_NEW 50 = 542.
                        TextViewMaxWidth = TextViewMaxWidth - IMAGE_WIDTH_NEW;
                    }
                }
                holder.mTextView.setMaxWidth(TextViewMaxWidth);
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            
            // These tags are what other code reads: the click listener takes the position from the
            // checkbox tag, and setDoubleBlockSync and setDownloadStatusText match chapter IDs
            // against the status text tag.
            holder.mCheckBox.setOnClickListener(checkboxOnClickListener);
            holder.mCheckBox.setTag(position);
            holder.mDownLoadStatus.setTag(((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterID());            
            return chapterView;
        }
        
        /**
         * 设置章节的下载状态：未下载时显示CheckBox; 此方法被getCommonChapterView调用
         * 
         * @param convertView
         *            与某节相对应的View
         * @param holder
         *            AdapterHolder类的实例
         * @param isDownLoaded
         *            该章节是否已下载
         */
        private void setDownloadStatus(View convertView, ListWithOneIconTextBlockAdapter.AdapterHolder holder,
                boolean isDownLoaded)
        {
            // A downloaded chapter shows its status text and hides its checkbox. A chapter not yet
            // downloaded shows only the checkbox.
            if (isDownLoaded)
            {
                // 已下载
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mDownLoadStatus.setVisibility(View.VISIBLE);
            }
            else
            {
                // 未下载
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mDownLoadStatus.setVisibility(View.GONE);
                // A non-focusable checkbox lets the list row still receive item clicks.
                holder.mCheckBox.setFocusable(false);
            }

        }
        
        /**
         * 调用此方法更新Adapter中的ChapterInfo集合和需要标记的latestChapter
         * 
         * @param list
         * @param latestChapterId
         */
        public void updateData(ArrayList list, String latestChapterId)
        {
            // Replaces the adapter's list and the shared latest-chapter ID, then refreshes through
            // the layout's adapter reference, which is normally this adapter.
            mChapterInfoList = list;
            mLatestChapterId = latestChapterId;
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
            
        }
        
    }

    /**
     * Returns resource IDs under the keys "textColor" and "freeIcon", picked by the reader's
     * night-theme preference. Callers cast the values to Integer.
     */
    private Map setNightMode()
    {
        Map map = new HashMap();
        if (ReaderPreferences.getNightTheme())
        {
            map.put("textColor", ResourceConfig.getColorResource("booklist_title_click_night_color"));
            map.put("freeIcon", ResourceConfig.getDrawableResource("cmcc_reader_icon_free_night"));
        }
        else
        {
            map.put("textColor", ResourceConfig.getColorResource("booklist_title_click_color"));
            map.put("freeIcon", ResourceConfig.getDrawableResource("cmcc_reader_icon_free"));
        }
        return map;
    }
    
    /**
     * 标记当前阅读的章节
     */
    public boolean setCurChapter(String curChapterId)
    {
        // The ID is stored even when no row matches, so the highlight color follows it on the next
        // bind.
        mCurChapterId = curChapterId;
        if (curChapterId != null && curChapterId.length() > 0 && mChapterInfoList != null
                && !mChapterInfoList.isEmpty())
        {
            // Only chapter rows are checked, from the end, with an exact case-sensitive
            // comparison, unlike the case-insensitive highlight in row binding.
            for (int j = mChapterInfoList.size() - 1; j >= 0; j--)
            {
                ChapterListRsp_ChapterInfo chapterInfo = (ChapterListRsp_ChapterInfo)mChapterInfoList.get(j);
                if (chapterInfo.getChapterInfoType() == 3)
                {
                    if (chapterInfo != null && curChapterId.equals(chapterInfo.getChapterID()))
                    {
                        if (mListView != null)
                        {
                            // Attaching the adapter again before setSelection makes the list jump
                            // to row j. The method returns true only when the row is found and the
                            // list view exists.
                            mListView.setAdapter(mAdapter);
                            mListView.setSelection(j);
                            if (mAdapter != null)
                            {
                                mAdapter.notifyDataSetChanged();  // 刷新相应的章节
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void updateUIResource()
    {
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void moreAction()
    {
    }

    /**
     * 调用ListView的清除焦点
     */
    public void setFocusFalse()
    {
        if (mListView != null)
        {
            mListView.setFocusable(false);
        }
    }

    /**
     * 调用ListView的集中焦点
     */
    public void setFocusTrue()
    {
        if (mListView != null)
        {
            // 暂时把这个块的选择取消
            mListView.setFocusable(false);
        }
    }

    /**
     * 释放本对象占用的资源 供上层界面销毁时调用
     */
    public void destory()
    {
        // Releases resources in order: dialog, adapter, list view, observer batch, data lists and
        // callbacks. Afterwards the guarded methods do nothing.
        if (mDialog != null)
        {
            if (mDialog.isShowing())
            {
                mDialog.dismiss();
            }
            
            mDialog = null;
        }
        
        if (mAdapter != null)
        {
            mAdapter = null;
        }
        
        if (mListView != null)
        {
            mListView.setBackgroundDrawable(null);
            mListView.setAdapter(null);
            mListView = null;
        }
        // 清除多章下载的数据和列表
        if (this.multiDownLoadObserver != null)
        {
            // The batch is emptied before the observer reference is dropped, so ticked chapters
            // are not left queued.
            multiDownLoadObserver.removeAllChapter();
            multiDownLoadObserver = null;
        }
        if (mChapterInfoList != null)
        {
            // Clears the list object in place, which also empties the adapter's list because both
            // refer to the same object.
            mChapterInfoList.clear();
            mChapterInfoList = null;
        }
        if (mVolumnInfoList != null)
        {
            mVolumnInfoList.clear();
            mVolumnInfoList = null;
        }
        
        if (mChapterListRsp != null)
        {
            mChapterListRsp = null;
        }
        
        mContext = null;
        mOnItemClickListener = null;
        // With the field null, mSendRequestHandler's own null check makes late presenter replies
        // do nothing.
        mSendRequestHandler = null;
        checkboxOnClickListener = null;
        
        mContext = null;
        
        setBackgroundDrawable(null);
        removeAllViews();
    }
    
    /**复选框事件处理*/
    private android.view.View.OnClickListener checkboxOnClickListener = new android.view.View.OnClickListener(){

        @Override
        public void onClick(View v)
        {            
            // The checkbox has already toggled by the time onClick runs, so this is the new state.
            boolean isChecked = ((CheckBox)v).isChecked();//复选框的状态
            // The position comes from the tag set in getCommonChapterView and indexes the layout's
            // flattened list.
            int position = (Integer)((CheckBox)v).getTag();//序号
            
            ChapterListRsp_ChapterInfo twoLineInfo = (ChapterListRsp_ChapterInfo)mChapterInfoList.get(position);//章节信息
            DownloadModel model = new DownloadModel();
            model.setChapterSize(twoLineInfo.getChapterSize());
            model.setDownLoadType(1);
            model.setExistOnLocal(false);
            model.setmAuthorName(mAuthorName);
            model.setmBigLogo(mBigLogo);
            model.setmChapterId(twoLineInfo.getChapterID());
            model.setmChapterName(twoLineInfo.getChapterName());
            model.setmContentType(mContentType);
            if(isChecked)
            {
                // Ticks are stored only as true entries. Unticking deletes the key so that
                // state.get falls back to false.
                state.put(position, isChecked);
            }
            else
            {
                state.delete(position); 
            }                
            // Overwrites the shared mChargeMode with this chapter's type. Later downloads and row
            // binding read the overwritten value.
            mChargeMode = String.valueOf(twoLineInfo.getType());
            if (mChargeMode == null || "".equals(mChargeMode) || "null".equalsIgnoreCase(mChargeMode))
            {
                model.setmChargeMode("1");
            }
            else
            {
                model.setmChargeMode(mChargeMode);
            }
            
            model.setmContentId(mContentID);
            model.setmContentName(mBookName);
            model.setmStatusText("");
            model.setmStatusEnum(MultiDownLoadModel.DownLoadStatus.STATUS_NONE);
            
            // The observer's batch follows the checkbox: ticking adds the chapter's model and
            // unticking removes it.
            if (isChecked)
            {
                multiDownLoadObserver.addChapter(model);
            }
            else
            {
                multiDownLoadObserver.removeChapter(model);
            }
        }
    };
}
