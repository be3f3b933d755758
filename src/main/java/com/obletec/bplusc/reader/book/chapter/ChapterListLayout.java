package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ChapterInfo;
import com.obletec.bplusc.reader.ChapterListCallback;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.NLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Function display chapter list layout
 */
public class ChapterListLayout extends LinearLayout
        implements ChapterListPageInterface, XListView.IXListViewListener {

    /** Normal text color */
    private int mTextColor = Color.BLACK;

    /** Highlight text color */
    private int mHighLightColor = Color.BLUE;

    /** Handler */
    private Handler mHandler;

    /** ContentType */
    private String mContentType;

    /** Content Id */
    private String mContentId;

    /** big logo of books */
    String mBigLogo;

    /** author name */
    String mAuthorName;

    /** callback of chapterlist loading */
    ChapterListCallback mCallBack;

    /** called context */
    Context mContext;

    /** ChapterListRsp */
    private ChapterListRsp mChapterListRsp;

    /** Chapter list view */
    private XListView mChapterListView;

    /** ChapterInfoList */
    private List mChapterInfoList = new ArrayList();

    /**
     * List of Volume Information
     * 
     */
    private ArrayList mVolumnInfoList;

    /**
     * List Adapter
     * 
     */
    private ChapterListAdapter mAdapter;

    /** Bottom chapter deal view */
    private TextView mBookBottomChapterlistView;

    /** Book name */
    private String mBookName;

    /** Current chapter ID */
    private String mCurChapterId;

    /** Book is finished */
    private boolean mIsBookFinished = false;

    /** Is Online page */
    private boolean mIsOnline = false;

    /** Is Fasical page */
    private boolean mIsFascicle = false;

    /**
     * Types of loading more
     * 
     */
    private MoreBlockType mMoreBlockType;

    /** Layout */
    private LayoutInflater mInflater;

    /** Listener for the chapter list item click event */
    private OnClickListener mItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ChapterInfo chapter = null;
            Intent chapter_intent = null;
            // A BookReader host can veto chapter-list clicks for now; any other host always lets
            // them through.
            if (mContext != null && mContext instanceof BookReader
                    && !((BookReader) mContext).canResponseClickChapterList()) {
                return;
            }
            // Only rows built by this adapter carry a BookChapterItemHolder tag. Clicks on
            // anything else are ignored.
            if (v.getTag() != null && v.getTag() instanceof BookChapterItemHolder) {
                chapter = ((BookChapterItemHolder) v.getTag()).mChapterInfo;
            } else {
                return;
            }
            if (chapter != null) {
                String content_id = mContentId;
                chapter_intent = new Intent();
                // Row types used in this file: 0 latest-chapter title, 1 latest chapter, 2 volume
                // title, 3 common chapter, 4 reload, 5 load more. Types 0 and 2 are headers, so
                // clicks on them do nothing.
                switch (chapter.getChapterInfoType()) {
                case 1: {
                    // lastest chapter
                    String chapter_id = ((ChapterListRsp_LastestChapter) chapter).getChapterID();
                    // Opening a chapter needs both a content id and a chapter id. If either is
                    // null or empty, the click is dropped before the host is touched.
                    if (null == content_id || 0 == content_id.length()) {
                        return;
                    }
                    if (null == chapter_id || 0 == chapter_id.length()) {
                        return;
                    }
                    chapter_intent.putExtra("CONTENT_ID_TAG", content_id);
                    chapter_intent.putExtra("CHAPTER_ID_TAG", chapter_id);
                    // The block id "-1" and chapter number 0 are sent the same way for latest and
                    // common chapters. Only the chapter id tells the two apart.
                    chapter_intent.putExtra("BLOCK_ID_TAG", "-1");
                    chapter_intent.putExtra("CHAPTER_NUM_TAG", 0);
                    chapter_intent.putExtra("AUTHOR_NAME_TAG", mAuthorName);
                    chapter_intent.putExtra("BIG_LOGO_TAG", mBigLogo);
                    chapter_intent.putExtra("isFromChaterList", true);
                    ((BookDetail)mContext).scrollSmoothlyToLeftBound();
                    ((BookDetail) mContext).turnToChapterFromList(chapter_intent);
                    break;
                }
                case 3: {
                    // common chapter
                    content_id = mContentId;
                    String chapter_id = chapter.getChapterID();
                    if (null == content_id || 0 == content_id.length()) {
                        return;
                    }
                    if (null == chapter_id || 0 == chapter_id.length()) {
                        return;
                    }
                    chapter_intent.putExtra("CONTENT_ID_TAG", content_id);
                    chapter_intent.putExtra("CHAPTER_ID_TAG", chapter_id);
                    chapter_intent.putExtra("BLOCK_ID_TAG", "-1");
                    chapter_intent.putExtra("CHAPTER_NUM_TAG", 0);
                    chapter_intent.putExtra("AUTHOR_NAME_TAG", mAuthorName);
                    chapter_intent.putExtra("BIG_LOGO_TAG", mBigLogo);
                    chapter_intent.putExtra("isFromChaterList", true);
                    ((BookDetail)mContext).scrollSmoothlyToLeftBound();
                    ((BookDetail) mContext).turnToChapterFromList(chapter_intent);
                    break;
                }
                // Reload and load-more rows only forward to the callback. Without a callback they
                // do nothing.
                case 4: {
                    // reload data for faiscal
                    if (mCallBack != null) {
                        mCallBack.reloadDataOnline();
                    }
                    break;
                }
                case 5: {
                    // reload data in chapterlist
                    if (mCallBack != null) {
                        mCallBack.onLoadMore();
                    }
                    break;
                }
                }
            }
        }
    };

    /**
     * Constructor
     * 
     * @param context
     *            Context
     */
    public ChapterListLayout(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param attrs
     *            Attribute Set
     */
    public ChapterListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param attrs
     *            Attribute Set
     * @param defStyle
     *            Style
     */
    public ChapterListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Initialization of view controls
     * 
     */
    private void initView() {
        // This runs only from onFinishInflate. A layout built with a constructor alone has no list
        // view or adapter, and updateData and the loaders dereference both.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHandler = new Handler();
        mBookBottomChapterlistView = (TextView) findViewById(ResourceConfig.getIdResource("book_chapterlist_page_bottom"));
        mChapterListView = ((XListView) findViewById(ResourceConfig
                .getIdResource("chapter_list_view")));
        // Pull-to-load stays off until the first non-null updateData turns it on. This stops an
        // empty list from asking for more.
        mChapterListView.setPullLoadEnable(false);
        mChapterListView.setPullRefreshEnable(false);
        mChapterListView.setXListViewListener(this);

        // No divider is drawn. The item layouts supply their own line views, coloured for day or
        // night.
        mChapterListView.setDivider(null);
        mChapterListView.setDividerHeight(0);
        mChapterListView.setFastScrollEnabled(true);
        // The transparent selector keeps the platform highlight off the rows. Current-chapter
        // emphasis comes only from text colour.
        mChapterListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ChapterListAdapter();
        mChapterListView.setAdapter(mAdapter);
    }

    /**
     * Is the top of list view
     * 
     * @return True if the top, or if the list has no children
     */
    private boolean isListViewTop(ListView listView) {
        // A list with no children counts as being at the top.
        if (listView.getChildCount() > 0) {
            int firstVisibleItemIndex = listView.getFirstVisiblePosition();
            Rect viewRect = new Rect();
            View view = listView.getChildAt(0);
            view.getGlobalVisibleRect(viewRect);
            // the first child must be fully visible
            if (firstVisibleItemIndex != 0 || viewRect.bottom - viewRect.top < view.getHeight()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Content of references are empty
     * 
     */
    public void clear() {
        // Clear releases everything, including the context and the click listener. Once it has
        // run, updateData, onLoadMore, onLoaded and row binding must not be called, because they
        // dereference these fields.
        if (mChapterListView != null) {
            mChapterListView.destroyDrawingCache();
            // The adapter is detached before the list is dropped, so the view stops pulling rows
            // from the soon-null chapter list.
            mChapterListView.setAdapter(null);
            mChapterListView = null;
        }

        mBookBottomChapterlistView = null;
        if (mChapterListRsp != null) {
            mChapterListRsp.clear();
            mChapterListRsp = null;
        }
        if (mVolumnInfoList != null) {
            mVolumnInfoList.clear();
            mVolumnInfoList = null;
        }
        if (mChapterInfoList != null) {
            mChapterInfoList.clear();
            mChapterInfoList = null;
        }

        mContentType = null;
        mContentId = null;
        mBigLogo = null;
        mAuthorName = null;
        mAdapter = null;
        mCurChapterId = null;
        mInflater = null;
        mCallBack = null;

        removeAllViews();
        setBackgroundDrawable(null);

        // The context is nulled last because the steps above may still need the view tree.
        mContext = null;
        mItemClickListener = null;
    }

    /**
     * Get the current page index
     * 
     * @return Current page index
     */
    public int getCurPageIndex() {
        // The chapter list is one scrolling page, so the page index is always 0.
        return 0;
    }

    /**
     * Obtain the total number of page
     * 
     * @return The total number of page
     */
    public int getTotalPageCount() {
        // There is no paging, so the page count is always 0.
        return 0;
    }

    /**
     * Hiding footer view
     * 
     */
    public void hideFooter() {
    }

    /**
     * Verify the list is the top
     * 
     * @return True if the top
     */
    public boolean isChildViewTop() {
        return isListViewTop(mChapterListView);
    }

    /**
     * Whether a single page
     * 
     * @return True if a single page
     */
    public boolean isSinglePage() {
        // Always a single page, to match the fixed index and count above.
        return true;
    }

    /**
     * Notify data changes. Unified using the chapter list may notifyDataSetChanged
     * 
     */
    public void notifyDataSetChanged() {
        // The call is skipped if initView never ran or clear has already run.
        if (mChapterListView != null && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Post the callback function of the layout loaded
     * 
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * implement this method to load more data
     * 
     */
    public void onLoadMore() {
        // The choice depends on the flags from the last updateData. Online refetches the latest
        // chapters, fascicle reloads online, and otherwise the footer shows that loading is
        // complete. With no callback set, the footer is left as it is.
        NLog.i("", "zxc onLoadMore()");
        if (mCallBack != null) {
            // refresh lastest chapter
            if (mIsOnline) {
                mCallBack.onLoadMore();
            } else if (mIsFascicle) {
                // Reload data online
                mCallBack.reloadDataOnline();
            } else {
                // Load complete
                mChapterListView.stopLoadMore(mContext.getResources().getString(
                        ResourceConfig.getStringResource("xlistview_footer_hint_complete")));
            }
        }
    }

    /**
     * Chapterlist has been downloaded
     * 
     * @param errCode
     *            Return code
     */
    public void onLoaded(int errCode) {
        // Code 3 ends loading with a message: "complete" for a finished book, otherwise "no more".
        // Every other code stops loading with no message.
        switch (errCode) {
        case 3:
            if (mIsBookFinished) {
                // This book is end
                mChapterListView.stopLoadMore(mContext.getResources().getString(
                        ResourceConfig.getStringResource("xlistview_footer_hint_complete")));
            } else {
                mChapterListView.stopLoadMore(mContext.getResources().getString(
                        ResourceConfig.getStringResource("xlistview_footer_hint_no_more")));
            }
            break;
        default:
            mChapterListView.stopLoadMore(null);
        }

    }

    /**
     * Refresh when the top of the drop-down data
     * 
     */
    public void onRefresh() {

    }

    /**
     * Reset to the first item
     * 
     */
    public void resetToFirstItem() {
        if (mChapterListView != null) {
            mChapterListView.setSelection(0);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set visible of the bottom chapter deal view
     * 
     * @param bShow
     *            If visible show it
     */
    public void setBottomVisible(boolean bShow) {
        if (mBookBottomChapterlistView != null) {
            mBookBottomChapterlistView.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set the call-back function
     * 
     * @param callback
     *            ChapterListCallback
     */
    public void setCallBack(ChapterListCallback callback) {
        mCallBack = callback;
    }

    /**
     * Set color
     * 
     * @param normalColor
     *            Common text color
     * @param highlightColor
     *            Hightlight text color
     */
    public void setColor(int normalColor, int highlightColor) {
        // Rows already on screen keep their old colours. The new ones are used on the next bind,
        // for example after notifyDataSetChanged.
        this.mTextColor = normalColor;
        this.mHighLightColor = highlightColor;

        if (mChapterListView != null) {
            mChapterListView.setFooterTextColor(normalColor);
        }
    }

    /**
     * Set content relevant parameters
     * 
     * @param contentType
     *            The type of content
     * @param contentID
     *            contentID
     * @param bigLogo
     *            big logo of book
     * @param authorName
     *            author name of book
     * @param bookName
     *            name of the book
     */
    public void setContentParams(String contentType, String contentID, String bigLogo,
            String authorName, String bookName) {
        mContentType = contentType;
        mContentId = contentID;
        mBigLogo = bigLogo;
        mAuthorName = authorName;
        mBookName = bookName;
    }

    /**
     * The current chapter position list
     * 
     * @param chapterId
     *            Current chapter ID
     */
    public boolean setCurChapter(String chapterId) {
        // The id is stored even when no row matches, so the highlight in getCommonChapterView
        // still follows it on later binds.
        mCurChapterId = chapterId;
        if (mCurChapterId != null && mCurChapterId.length() > 0 && mChapterInfoList != null
                && !mChapterInfoList.isEmpty()) {
            // The search runs from the end, so if the same id appears twice the later row is
            // chosen.
            for (int i = mChapterInfoList.size() - 1; i >= 0; i--) {
                ChapterInfo chapterInfo = (ChapterInfo) mChapterInfoList.get(i);
                // This match is case-sensitive, but the highlight in getCommonChapterView ignores
                // case. An id that differs only in case is highlighted but not scrolled to.
                if (chapterInfo != null && mCurChapterId.equals(chapterInfo.getChapterID())
                        && mChapterListView != null) {
                    // Position the current chapter list of the current chapter at the top
                    mChapterListView.setAdapter(mAdapter);
                    mChapterListView.setSelection(i);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            }
        }
        // False means no row matched, the id was empty, or the list was empty or unset.
        return false;
    }

    /**
     * Set the current page index
     * 
     * @param curPageIndex
     *            Current page Index
     */
    public void setCurPageIndex(int curPageIndex) {

    }

    /**
     * Reset the adapter of the list view when it holds chapters
     * 
     */
    public void setLastChapterSelect() {
        if (mChapterInfoList != null && mChapterInfoList.size() > 0 && mChapterListView != null
                && mAdapter != null) {
            // The adapter is reset when the last row is a common chapter, or when there is more
            // than one row. A lone non-chapter row, such as a single reload item, is left as it
            // is.
            if (((ChapterInfo) mChapterInfoList.get(mChapterInfoList.size() - 1)).getChapterInfoType() == 3) {
                mChapterListView.setAdapter(mAdapter);
                mChapterListView.setSelection(mChapterInfoList.size() - 1);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else if(mChapterInfoList.size() > 1){
                mChapterListView.setAdapter(mAdapter);
                mChapterListView.setSelection(mChapterInfoList.size() - 2);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Set the total number of page
     * 
     * @param totalPageCount
     *            Total page count
     */
    public void setTotalPageCount(int totalPageCount) {
    }

    /**
     * Update environment to refresh the list
     * 
     * @param chapterListRsp
     *            ChapterList to update the interface
     */
    public void updateData(ChapterListRsp chapterListRsp, boolean isOnline, boolean isFinished,
            boolean isFascicle) {
        // The flags and the response are stored even when the response is null. In that case the
        // previous rows stay on screen, but onLoadMore acts on the new flags.
        mChapterListRsp = chapterListRsp;
        mIsBookFinished = isFinished;
        mIsOnline = isOnline;
        mIsFascicle = isFascicle;
        if (mChapterListRsp != null) {
            if (mChapterInfoList == null) {
                mChapterInfoList = new ArrayList();
            }
            // The list is rebuilt from scratch on every update, so an earlier response never
            // leaves rows behind.
            mChapterInfoList.clear();
            mVolumnInfoList = mChapterListRsp.getVolumnInfoList();

            if (mVolumnInfoList != null) {
                int volumeCount = mVolumnInfoList.size();
                for (int i = 0; i < volumeCount; i++) {
                    ChapterListRsp_VolumnInfo info = (ChapterListRsp_VolumnInfo) mVolumnInfoList
                            .get(i);
                    // A volume with no name gets a title from a string resource, so every volume
                    // still produces a header row.
                    String name = info.getVolumnName();
                    if (null == name) {
                        name = mContext.getString(ResourceConfig.getStringResource("abstract_contentlist"));
                    }
                    // volume title item
                    mChapterInfoList.add(new ChapterInfo(2, name));
                    // A volume whose getChapterInfoList returns null would make addAll throw.
                    mChapterInfoList.addAll(info.getChapterInfoList());
                }
            }
            mAdapter.notifyDataSetChanged();

            // Pull-to-load is switched on the first time data arrives and then stays on.
            if (!mChapterListView.isEnablePullLoad()) {
                mChapterListView.setPullLoadEnable(true);
            }
            // hide footer when update data
            mChapterListView.hideFooter();

        }
    }

    /**
     * List Adapter
     * 
     */
    class ChapterListAdapter extends BaseAdapter {

        /**
         * Get number of item
         * 
         * @return Round off the total number of items in the list
         */
        public int getCount() {
            // This reads the outer list directly, so rows reflect it only after
            // notifyDataSetChanged.
            return mChapterInfoList.size();
        }

        /**
         * Column list items corresponding rotation value
         * 
         * @param position
         *            Cursor location in all terms
         * @return Items in this position value corresponding to
         */
        public Object getItem(int position) {
            return mChapterInfoList.get(position);
        }

        /**
         * Chapter list item Id
         * 
         * @param position
         *            Current item position
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Adopt the following interface performs various initialization to return to the list item
         * object
         * 
         * @param position
         *            Current item position
         * @param convertView
         *            Original View of the cache
         * @param parent
         *            Its parent
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is drawn from its type code. An unknown code is only logged, and the
            // recycled view is returned as given, which may be null.
            ChapterInfo chapterinfo = (ChapterInfo) mChapterInfoList.get(position);
            switch (chapterinfo.getChapterInfoType()) {
            case 0:
                // latest chapter title
                convertView = getLastedTitleView(position, convertView, chapterinfo);
                break;
            case 1:
                // latest chapter
                convertView = getLastedChapterView(position, convertView, chapterinfo);
                break;
            case 2:
                // volume title
                convertView = getVolumeTitleView(position, convertView, chapterinfo);
                break;
            case 3:
                // common chapter
                convertView = getCommonChapterView(position, convertView, chapterinfo);
                break;
            case 4:
            case 5:
                // refresh and load more
                convertView = getMoreTitleView(position, convertView, chapterinfo);
                break;
            default:
                NLog.i("", "zxc chapter null");
            }
            if (convertView != null) {
                // The shared listener is set on every bind because recycled views may come from
                // any row. The click handler reads the row from the tag.
                convertView.setOnClickListener(mItemClickListener);
            }
            return convertView;
        }

        /**
         * Latest Chapter List Item
         * 
         * @param position
         *            Current item position
         * @param convertView
         *            Item view corresponding to a chapter
         * @param temp
         *            Latest chapter List Item
         */
        private View getLastedChapterView(int position, View convertView, ChapterInfo temp) {
            BookChapterItemHolder holderView;
            ChapterListRsp_LastestChapter chapterInfo = (ChapterListRsp_LastestChapter) temp;
            int type = chapterInfo.getChapterInfoType();
            // A recycled view is reused only when its holder has the same type code. Otherwise a
            // new view is inflated. Every view here must carry a BookChapterItemHolder tag.
            if (convertView == null || ((BookChapterItemHolder) convertView.getTag()).mChapterType != type) {
                convertView = mInflater.inflate(ResourceConfig
                        .getLayoutResource("book_lastest_chapter_ite"), null);
                holderView = new BookChapterItemHolder(temp.getChapterInfoType());
                holderView.mTextView = (TextView) convertView.findViewById(ResourceConfig
                        .getIdResource("text"));
                holderView.mTimeTextView = (TextView) convertView.findViewById(ResourceConfig
                        .getIdResource("updatetime"));

                holderView.mNewIcon = (ImageView) convertView.findViewById(ResourceConfig
                        .getIdResource("icon"));
                convertView.setTag(holderView);
            } else {
                holderView = (BookChapterItemHolder) convertView.getTag();
            }
            // Chapter name
            if (chapterInfo.volumnName == null) {
                holderView.mTextView.setText(chapterInfo.chapterName);
            } else {
                // When a volume name is present, it comes first, joined to the chapter name by two
                // spaces.
                holderView.mTextView.setText(chapterInfo.volumnName + "  " + chapterInfo.chapterName);
            }

            // Chapter update time
            if (chapterInfo.updateTime != null) {
                holderView.mTimeTextView.setText("更新时间：" + chapterInfo.updateTime);
            } else {
                holderView.mTimeTextView.setText("缺省更新时间");
            }
            holderView.setChapterInfo(temp);
            holderView.mNewIcon.setImageResource(ResourceConfig
                    .getDrawableResource("cmcc_reader_icon_new"));
            // Colours are set on every bind because a recycled view keeps whatever colour it had
            // before.
            holderView.mTimeTextView.setTextColor(mTextColor);
            holderView.mTextView.setTextColor(mTextColor);

            return convertView;
        }

        /**
         * Common chapter list item
         * 
         * @param position
         *            Current item position
         * @param convertView
         *            Item view corresponding to a chapter
         * @param temp
         *            Common chapter list items
         */
        private View getCommonChapterView(int position, View convertView, ChapterInfo temp) {

            BookChapterItemHolder holderView;
            int type = temp.getChapterInfoType();
            if (convertView == null || ((BookChapterItemHolder) convertView.getTag()).mChapterType != type) {
                convertView = mInflater.inflate(ResourceConfig
                        .getLayoutResource("book_chapter_list_item"), null);
                holderView = new BookChapterItemHolder(temp.getChapterInfoType());
                holderView.mTextView = (TextView) convertView.findViewById(ResourceConfig
                        .getIdResource("book_chapter_list_item_text"));
                holderView.mFreeIcon = (ImageView) convertView.findViewById(ResourceConfig
                        .getIdResource("book_chapter_list_item_icon"));
                holderView.mLineView = convertView.findViewById(ResourceConfig
                        .getIdResource("book_chapter_list_item_line"));
                convertView.setTag(holderView);

            } else {
                holderView = (BookChapterItemHolder) convertView.getTag();
            }

            if (holderView.mTextView != null) {
                holderView.mTextView.setText(temp.getChapterName());
                // Only the current chapter gets the highlight colour. All other rows are reset to
                // normal, so a recycled highlighted view does not carry it over.
                if (mCurChapterId != null && mCurChapterId.equalsIgnoreCase(temp.getChapterID())) {
                    holderView.mTextView.setTextColor(mHighLightColor);
                } else {
                    holderView.mTextView.setTextColor(mTextColor);
                }
            }
            holderView.setChapterInfo(temp);
            // Type 3 items must be ChapterListRsp_ChapterInfo, or this cast throws.
            ChapterListRsp_ChapterInfo info = (ChapterListRsp_ChapterInfo) temp;
            // The night theme is read on every bind, so after a theme switch a
            // notifyDataSetChanged redraws lines and icons in the new style.
            final boolean isNight = ReaderPreferences.getNightTheme();
            if (isNight) {
                holderView.mLineView.setBackgroundColor(mContext.getResources().getColor(
                        ResourceConfig.getColorResource("chapterlist_line_night_color")));
            } else {
                holderView.mLineView.setBackgroundColor(mContext.getResources().getColor(
                        ResourceConfig.getColorResource("chapterlist_line_day_color")));
            }
            // A type of 0 shows the free icon, in its day or night drawable. Any other type hides
            // it.
            if (info.getType() == 0) {
                holderView.mFreeIcon.setVisibility(View.VISIBLE);

                if (isNight) {
                    holderView.mFreeIcon.setBackgroundResource(ResourceConfig
                            .getDrawableResource("cmcc_reader_icon_free_night"));
                } else {
                    holderView.mFreeIcon.setBackgroundResource(ResourceConfig
                            .getDrawableResource("cmcc_reader_icon_free"));
                }
            } else {
                holderView.mFreeIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Title Lastest Chapter List Item
         * 
         * @param position
         *            Current item position
         * @param convertView
         *            Original View of the cache
         * @param chapter
         *            Latest chapter title item
         * @return view
         */
        private View getLastedTitleView(int position, View convertView, ChapterInfo chapter) {
            BookChapterItemHolder holderView;
            int type = chapter.getChapterInfoType();
            if (convertView == null || ((BookChapterItemHolder) convertView.getTag()).mChapterType != type) {
                convertView = mInflater.inflate(ResourceConfig
                        .getLayoutResource("book_title_chapter_item"), null);
                holderView = new BookChapterItemHolder(chapter.getChapterInfoType());
                holderView.mTextView = (TextView) convertView.findViewById(ResourceConfig
                        .getIdResource("block_separator_comm"));
                holderView.mLineView = convertView.findViewById(ResourceConfig
                        .getIdResource("interal_line"));
                convertView.setTag(holderView);
            } else {
                holderView = (BookChapterItemHolder) convertView.getTag();
            }

            final boolean isNight = ReaderPreferences.getNightTheme();
            if (isNight) {
                holderView.mLineView.setBackgroundColor(mContext.getResources().getColor(
                        ResourceConfig.getColorResource("chapterlist_line_night_color")));
            } else {
                holderView.mLineView.setBackgroundColor(mContext.getResources().getColor(
                        ResourceConfig.getColorResource("chapterlist_line_day_color")));
            }

            holderView.setChapterInfo(chapter);
            if (holderView.mTextView != null) {
                holderView.mTextView.setText(chapter.getChapterName());
            }

            return convertView;
        }

        /**
         * More and refresh
         * 
         * @param position
         *            Current item position
         * @param convertView
         *            Original View of the cache
         * @param chapter
         *            More or refresh item
         * @return view
         */
        private View getMoreTitleView(int position, View convertView, ChapterInfo chapter) {
            BookChapterItemHolder holderView;
            int type = chapter.getChapterInfoType();
            if (convertView == null || ((BookChapterItemHolder) convertView.getTag()).mChapterType != type) {
                convertView = mInflater.inflate(ResourceConfig
                        .getLayoutResource("chapterlistview_more_chapter_block"), null);
                holderView = new BookChapterItemHolder(chapter.getChapterInfoType());
                holderView.mTextView = (TextView) convertView.findViewById(ResourceConfig
                        .getIdResource("more_chapter_text"));
                // The line view in this layout must be a TextView, or this cast throws.
                holderView.mLineView = (TextView) convertView.findViewById(ResourceConfig
                        .getIdResource("chapterlist_interal_line"));
                convertView.setTag(holderView);
            } else {
                holderView = (BookChapterItemHolder) convertView.getTag();
            }

            final boolean isNight = ReaderPreferences.getNightTheme();
            if (isNight) {
                holderView.mLineView.setBackgroundColor(mContext.getResources().getColor(
                        ResourceConfig.getColorResource("chapterlist_line_night_color")));
            } else {
                holderView.mLineView.setBackgroundColor(mContext.getResources().getColor(
                        ResourceConfig.getColorResource("chapterlist_line_day_color")));
            }

            holderView.setChapterInfo(chapter);
            if (holderView.mTextView != null) {
                holderView.mTextView.setText(chapter.getChapterName());
                holderView.mTextView.setTextColor(mTextColor);

            }
            return convertView;
        }

        /**
         * Return HolderView corresponding list item
         * 
         * @param position
         *            Current item position
         * @param convertView
         *            Original View of the cache
         * @param chapterItem
         *            Volume title item
         * @return view
         */
        private View getVolumeTitleView(int position, View convertView, ChapterInfo chapterItem) {
            BookChapterItemHolder holderView;
            int type = chapterItem.getChapterInfoType();
            if (convertView == null || ((BookChapterItemHolder) convertView.getTag()).mChapterType != type) {
                // Volume titles share the layout with the latest-chapter title, but their type
                // codes differ. Each still inflates its own view and never reuses the other's.
                convertView = mInflater.inflate(ResourceConfig
                        .getLayoutResource("book_title_chapter_item"), null);
                holderView = new BookChapterItemHolder(chapterItem.getChapterInfoType());
                holderView.mTextView = (TextView) convertView.findViewById(ResourceConfig
                        .getIdResource("block_separator_comm"));
                holderView.mLineView = convertView.findViewById(ResourceConfig
                        .getIdResource("interal_line"));
                convertView.setTag(holderView);
            } else {
                holderView = (BookChapterItemHolder) convertView.getTag();
            }

            final boolean isNight = ReaderPreferences.getNightTheme();
            if (isNight) {
                holderView.mLineView.setBackgroundColor(mContext.getResources().getColor(
                        ResourceConfig.getColorResource("chapterlist_line_night_color")));
            } else {
                holderView.mLineView.setBackgroundColor(mContext.getResources().getColor(
                        ResourceConfig.getColorResource("chapterlist_line_day_color")));
            }

            holderView.setChapterInfo(chapterItem);
            if (holderView.mTextView != null) {
                holderView.mTextView.setText(chapterItem.getChapterName());
            }
            return convertView;
        }

    }

}
