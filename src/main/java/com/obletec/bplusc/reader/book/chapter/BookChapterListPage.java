/*
 * Shows a book's chapters as one flat, scrollable list inside a LinearLayout that inflates its own
 * layout around an XListView. updateData turns a ChapterListRsp into the list: each volume becomes
 * a volume-title row followed by its chapters. While the list is scrolling the rebuild waits, and
 * the scroll listener replays the stored response once scrolling stops. The inner adapter picks a
 * row layout from each item's chapter info type and highlights the row whose id matches
 * mCurChapterId. Row clicks open a chapter in BookReader or the hosting BookDetail, or ask the
 * ChapterListCallback to reload or load more, and clear tears everything down for good.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
 * Single-page chapter list of a book.
 */
public class BookChapterListPage extends LinearLayout implements ChapterListPageInterface, XListView.IXListViewListener
{
    /**
     * Host context, used to inflate views and read resources. The click handler checks it against
     * BookReader and ChapterListActivity and otherwise casts it to BookDetail; clear sets it to
     * null.
     */
    Context mContext;

    /**
     * Last response given to updateData. It is kept so that a rebuild deferred during scrolling
     * can be replayed with the same data.
     */
    ChapterListRsp mChapterListRsp;

    /**
     * Adapter that reads rows straight from mChapterInfoList, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    private ChapterListAdapter mAdapter;

    /**
     * Copied into the AUTHOR_NAME_TAG extra when a chapter row is clicked.
     */
    String mAuthorName;

    /**
     * Copied into the BIG_LOGO_TAG extra when a chapter row is clicked.
     */
    String mBigLogo;

    /**
     * Bottom text view of the inflated layout; only setBottomVisible changes it, and it does
     * nothing once clear has nulled it.
     */
    private TextView mBookBottomChapterlistView;

    /**
     * Id of the chapter currently shown highlighted
     */
    private String mCurChapterId;

    /**
     * Book id sent with every chapter click; while it is null or empty, clicks on chapter rows
     * open nothing.
     */
    String mContentId;

    /**
     * Copied into the BOOKNAME_TAG extra when a chapter row is clicked.
     */
    String mBookName;

    private String mContentType;

    /**
     * Text colour for ordinary rows, opaque black until setColor replaces it.
     */
    private int mTextColor = 0xff000000;

    /**
     * Text colour for the row of the current chapter, opaque blue until setColor replaces it.
     */
    private int mHighLightColor = 0xff0000ff;

    private LayoutInflater mInflater;

    /**
     * List view found in the inflated layout; clear nulls it, after which the page must not
     * receive new data.
     */
    private XListView mChapterListView;

    private Handler mHandler;

    /**
     * Receiver for reload and load-more requests; every caller skips it when it is null.
     */
    ChapterListCallback mCallBack;

    private MoreBlockType mMoreBlockType;

    /**
     * Raw volume list from the response; each entry is cast to ChapterListRsp_VolumnInfo while the
     * flat list is built.
     */
    private ArrayList mVolumnInfoList;

    /**
     * Flat list of rows backing the adapter. An index here is the same as a list position, which
     * is why setCurChapter and setLastChapterSelect pass indexes straight to setSelection.
     */
    private List mChapterInfoList = new ArrayList<ChapterInfo>();

    /**
     * Flags from the last updateData call; onLoadMore and onLoaded read them to pick a callback or
     * footer text.
     */
    boolean mIsBookFinished = false;
    
    boolean mIsOnline = false;

    boolean mIsFascicle = false;

    /**
     * True for any scroll state other than idle, including touch scrolling and fling.
     */
    boolean mIsListScrolling = false;

    /**
     * Set when data arrived while the list was scrolling
     */
    boolean mIsWaitingUpdate = false;

    /**
     * Defers data updates until scrolling stops
     */
    private AbsListView.OnScrollListener mListViewOnScrollListener = new AbsListView.OnScrollListener()
    {
        // Empty: only changes of scroll state matter for deferring updates.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
        {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Reaching idle ends scrolling and runs any rebuild that arrived while the list was
            // moving.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                mIsListScrolling = false;
                if (mIsWaitingUpdate)
                {
                    // Replays the stored response and flags. mIsListScrolling is already false
                    // here, so updateData rebuilds at once instead of deferring again.
                    updateData(mChapterListRsp, mIsOnline, mIsBookFinished, mIsFascicle);
                    // updateData already clears the flag on this path; clearing it again keeps the
                    // state right even if the response was null.
                    mIsWaitingUpdate = false;
                }
            }
            else
            {
                mIsListScrolling = true;
            }
        }
    };

    /**
     * Page count and index only exist for the page interface: this page is always single, so both
     * start at 1 and are only stored and returned.
     */
    private int mTotalPageCount = 1;

    private int mCurPageIndex = 1;

    /**
     * Shared by every row; it finds the clicked item through the BookChapterItemHolder that each
     * adapter row stores as its tag.
     */
    private OnClickListener mItemClickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            // A BookReader host can refuse list clicks, for example while it is busy, and then the
            // click is dropped.
            if (mContext != null && mContext instanceof BookReader)
            {
                boolean bool = ((BookReader) mContext).canResponseClickChapterList();
                if (bool == false)
                {
                    return;
                }
            }

            if (v.getTag() != null && v.getTag() instanceof BookChapterItemHolder)
            {
                ChapterInfo tmpChapterInfo = ((BookChapterItemHolder) (v.getTag())).mChapterInfo;
                if (tmpChapterInfo != null)
                {
                    String contentId = mContentId;
                    Intent intent = new Intent();
                    String chapterId;
                    // Item types 1 and 3 open a chapter, 4 asks for an online reload, and 5 asks
                    // for more chapters. Title rows of type 0 and 2 fall to default and do
                    // nothing.
                    switch (tmpChapterInfo.getChapterInfoType())
                    {
                        case 1:
                            // latest chapter
                            chapterId = ((ChapterListRsp_LastestChapter) tmpChapterInfo)
                                .getChapterID();
                            // Without both a book id and a chapter id there is nothing to open, so
                            // the click is dropped.
                            if (contentId == null || contentId.length() == 0 || chapterId == null
                                || chapterId.length() == 0)
                            {
                                break;
                            }
                            intent.putExtra("CONTENT_ID_TAG", contentId);
                            intent.putExtra("CHAPTER_ID_TAG", chapterId);
                            intent.putExtra("BLOCK_ID_TAG", "-1");
                            intent.putExtra("CHAPTER_NUM_TAG", 0);
                            intent.putExtra("AUTHOR_NAME_TAG", mAuthorName);
                            intent.putExtra("BIG_LOGO_TAG", mBigLogo);
                            intent.putExtra("BOOKNAME_TAG", mBookName);
                            // Started from ChapterListActivity, the reader opens as a new
                            // activity. Any other host is cast to BookDetail, so the page must be
                            // placed in one of these two.
                            if (mContext instanceof ChapterListActivity)
                            {
                                intent.setClass(mContext,BookReader.class);
                                mContext.startActivity(intent);
                            }
                            else
                            {
                                // The host is first scrolled back to its left bound and then told
                                // to change chapter with this intent.
                                intent.putExtra("isFromChaterList", true);
                                ((BookDetail)mContext).scrollSmoothlyToLeftBound();
                                ((BookDetail)mContext).turnToChapterFromList(intent);
                            }
                            break;
                        case 3:
                            // common chapter
                            contentId = mContentId;
                            // Common chapters take their id from the base ChapterInfo getter,
                            // while latest-chapter rows use the subclass getter.
                            chapterId = tmpChapterInfo.getChapterID();
                            if (contentId == null || contentId.length() == 0 || chapterId == null
                                || chapterId.length() == 0)
                            {
                                break;
                            }
                            intent.putExtra("CONTENT_ID_TAG", contentId);
                            intent.putExtra("CHAPTER_ID_TAG", chapterId);
                            intent.putExtra("BLOCK_ID_TAG", "-1");
                            intent.putExtra("CHAPTER_NUM_TAG", 0);
                            intent.putExtra("AUTHOR_NAME_TAG", mAuthorName);
                            intent.putExtra("BIG_LOGO_TAG", mBigLogo);
                            intent.putExtra("BOOKNAME_TAG", mBookName);
                            if (mContext instanceof ChapterListActivity)
                            {
                                intent.setClass(mContext, BookReader.class);
                                mContext.startActivity(intent);
                            }
                            else
                            {
                                intent.putExtra("isFromChaterList", true);
                                ((BookDetail) mContext).scrollSmoothlyToLeftBound();
                                ((BookDetail) mContext).turnToChapterFromList(intent);
                            }                            
                            break;
                        // Type 4 row: ask the callback to load the list again from the network.
                        case 4:
                            if(mCallBack!=null)
                            {
                                mCallBack.reloadDataOnline();
                            }
                            break;
                        // Type 5 row: ask the callback for the next chunk of chapters.
                        case 5:
                            if(mCallBack!=null)
                            {
                                mCallBack.onLoadMore();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    public BookChapterListPage(Context context)
    {
        super(context);
        mContext = context;
        // Each constructor keeps the context before initView, which needs it for the inflater and
        // resources.
        initView();
    }

    public BookChapterListPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public BookChapterListPage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Inflates the layout into this view so findViewById can find its children, then sets up the
     * list. Pull-to-load starts disabled and is only turned on by the first rebuild in updateData;
     * pull-to-refresh stays off.
     */
    private void initView()
    {
        mInflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(ResourceConfig
            .getLayoutResource("book_chapterlist_layout"), this);
        mHandler = new Handler();

        mBookBottomChapterlistView = (TextView) findViewById(ResourceConfig
            .getIdResource("book_chapterlist_page_bottom"));

        mChapterListView = (XListView) findViewById(ResourceConfig
            .getIdResource("chapter_list_view"));
        mChapterListView.setPullLoadEnable(false);
        mChapterListView.setPullRefreshEnable(false);
        mChapterListView.setXListViewListener(this);
        mChapterListView.setDivider(null);
        mChapterListView.setDividerHeight(0);
        mChapterListView.setFastScrollEnabled(true);
        // A fully transparent selector, so pressing a row draws no highlight over its own colours.
        mChapterListView.setSelector(new ColorDrawable(0x00000000));
        mAdapter = new ChapterListAdapter();
        mChapterListView.setAdapter(mAdapter);
        mChapterListView.setOnScrollListener(mListViewOnScrollListener);
    }

    /**
     * Releases views, data and listeners. After it runs, updateData, onLoaded and row binding
     * would reach nulled fields, so the page must be thrown away.
     */
    public void clear()
    {
        if (mChapterListView != null)
        {
            mChapterListView.destroyDrawingCache();
            // The adapter is detached before the row list is emptied and nulled, so the list view
            // won't ask it for rows that are gone.
            mChapterListView.setAdapter(null);
            mChapterListView = null;
        }
        mBookBottomChapterlistView = null;

        if (mChapterListRsp != null)
        {
            // The response's own clear runs before the reference is dropped.
            mChapterListRsp.clear();
            mChapterListRsp = null;
        }

        if (mVolumnInfoList != null)
        {
            mVolumnInfoList.clear();
            mVolumnInfoList = null;
        }

        if (mChapterInfoList != null)
        {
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
        // Removes the inflated children and background so the layout keeps nothing alive.
        removeAllViews();
        setBackgroundDrawable(null);
        mContext = null;

        mItemClickListener = null;
    }

    public int getCurPageIndex()
    {
        return mCurPageIndex;
    }

    public int getTotalPageCount()
    {
        return mTotalPageCount;
    }

    /**
     * Empty on purpose: the footer is handled through the list view in updateData and onLoaded.
     */
    public void hideFooter()
    {
    }

    /**
     * Whether the first item of the list is fully visible at the top
     * 
     * @param listView
     * @return true if the list is scrolled to the top
     */
    private boolean isListViewTop(ListView listView)
    {
        // An empty list counts as being at the top.
        boolean ret = true;
        if (listView.getChildCount() > 0)
        {
            int firstPosition = listView.getFirstVisiblePosition();
            Rect outRect = new Rect();
            View firstVisibleChild = listView.getChildAt(0);
            firstVisibleChild.getGlobalVisibleRect(outRect);

            // At the top only if position 0 is the first visible row and its whole height is
            // visible. For example, with an 80-pixel row showing a 60-pixel visible rect, this
            // returns false.
            if (firstPosition == 0 && (outRect.bottom - outRect.top) >= firstVisibleChild
                .getHeight())
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }
        return ret;
    }

    public boolean isChildViewTop()
    {
        return isListViewTop(mChapterListView);
    }

    /**
     * Always true: every chapter sits in one list, which is why the page count fields never change
     * here.
     */
    public boolean isSinglePage()
    {
        return true;
    }

    public void notifyDataSetChanged()
    {
        if (mChapterListView != null && mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the list on a pull-up. Online lists ask for more chapters and fascicle lists
     * reload from the network; otherwise there is nothing more to fetch, so the footer stops with
     * the complete text.
     */
    public void onLoadMore()
    {       
        NLog.i("","zxc onLoadMore()");
        if(mCallBack == null)
        {
            return;
        }
        if (mIsOnline)
        {
                mCallBack.onLoadMore();
        }
        else if (mIsFascicle)
        {
                mCallBack.reloadDataOnline();
        }
        else
        {
            mChapterListView.stopLoadMore(this.mContext.getResources().getString(
            ResourceConfig.getStringResource("xlistview_footer_hint_complete")));
        }
    }

    @Override
    public void onLoaded(int result)
    {
        // Result 3 ends loading with a footer text that depends on whether the book is finished.
        // Any other result ends loading with no text.
        switch (result)
        {
            case 3:
                if (mIsBookFinished)
                {
                    mChapterListView.stopLoadMore(this.mContext.getResources().getString(
                            ResourceConfig.getStringResource("xlistview_footer_hint_complete")));
                }
                else
                {
                    mChapterListView.stopLoadMore(this.mContext.getResources().getString(
                            ResourceConfig.getStringResource("xlistview_footer_hint_no_more")));
                }
                break;
            case 4:
                mChapterListView.stopLoadMore(null);
                break;
            default:
                mChapterListView.stopLoadMore(null);
                break;
        }
    }

    @Override
    public void onRefresh()
    {
    }

    /**
     * Setting the same adapter again resets the list's scroll position, which brings it back to
     * the first row.
     */
    public void resetToFirstItem()
    {
        if (mChapterListView != null)
        {
            mChapterListView.setAdapter(mAdapter);
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bottom view takes no space in the layout.
     */
    public void setBottomVisible(boolean isVisible)
    {
        if (mBookBottomChapterlistView != null)
        {
            mBookBottomChapterlistView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param callBack 
     */
    public void setCallBack(ChapterListCallback callBack)
    {
        mCallBack = callBack;
    }

    /**
     * Row colours take effect on the next bind, since getView reads these fields; the footer text
     * colour changes at once.
     */
    public void setColor(int textColor, int highLightColor)
    {
        this.mTextColor = textColor;
        this.mHighLightColor = highLightColor;
        if(mChapterListView!=null)
        {
            mChapterListView.setFooterTextColor(textColor);
        }
    }

    /**
     * Must be called before rows can open chapters, because the click handler needs the content
     * id.
     */
    public void setContentParams(String contentType, String contentId, String bigLogo,
        String authorName, String bookName)
    {
        mContentType = contentType;
        mContentId = contentId;
        mBigLogo = bigLogo;
        mAuthorName = authorName;
        mBookName = bookName;
    }

    /**
     * Marks the given chapter as current and scrolls to it
     * 
     * @return true if the chapter was found in the list
     */
    public boolean setCurChapter(String id)
    {
        // The id is stored even when the lookup below fails, so the row is still highlighted once
        // updateData brings a list that holds it.
        mCurChapterId = id;
        if (mCurChapterId == null || mCurChapterId.length() <= 0 || mChapterInfoList == null
            || mChapterInfoList.isEmpty())
        {
            return false;
        }

        // Searches from the end, so if two rows share an id, the later one is selected.
        for (int i = mChapterInfoList.size() - 1; i >= 0; --i)
        {
            ChapterInfo chapterInfo = (ChapterInfo) mChapterInfoList.get(i);
            if (chapterInfo != null)
            {
                if (mCurChapterId.equals(chapterInfo.getChapterID()))
                {
                    if (mChapterListView != null)
                    {
                        // Setting the adapter again resets scrolling before setSelection jumps to
                        // the row; the notify then redraws it with the highlight colour.
                        mChapterListView.setAdapter(mAdapter);
                        mChapterListView.setSelection(i);
                        if (mAdapter != null)
                        {
                            mAdapter.notifyDataSetChanged();
                        }
                        // True is returned only when the list view still exists; after clear, a
                        // match still returns false.
                        return true;
                    }
                }

            }
        }

        return false;
    }

    public void setCurPageIndex(int curPageIndex)
    {
        mCurPageIndex = curPageIndex;
    }

    public void setLastChapterSelect()
    {
        if (mChapterInfoList == null || mChapterInfoList.size() <= 0 || mChapterListView == null
            || mAdapter == null)
        {
            return;
        }

        // If the last row is an ordinary chapter it is selected. Otherwise the last row is taken
        // to be a trailing extra row and the one before it is selected: with 10 rows ending in a
        // type 5 row, position 8 is selected.
        if ((((ChapterInfo) mChapterInfoList.get(mChapterInfoList.size() - 1)))
            .getChapterInfoType() == 3)
        {
            mChapterListView.setAdapter(mAdapter);
            mChapterListView.setSelection(mChapterInfoList.size() - 1);
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            // A list with one row that is not a chapter selects nothing.
            if (mChapterInfoList.size() > 1)
            {
                mChapterListView.setAdapter(mAdapter);
                mChapterListView.setSelection(mChapterInfoList.size() - 2);
                if (mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    public void setTotalPageCount(int totalPageCount)
    {
        mTotalPageCount = totalPageCount;
    }

    /**
     * Rebuilds the flat chapter list from the response, or defers it while scrolling
     * 
     * @param chapterListRsp 
     * @param isOnline 
     * @param isBookFinished 
     * @param isFascicle 
     */
    public void updateData(ChapterListRsp chapterListRsp, boolean isOnline, boolean isBookFinished,
        boolean isFascicle)
    {
        // The response and flags are stored before the scrolling check, so a deferred rebuild
        // later replays the newest values. A null response updates the flags but leaves the rows
        // as they are.
        mChapterListRsp = chapterListRsp;
        mIsBookFinished = isBookFinished;
        mIsOnline = isOnline;
        mIsFascicle = isFascicle;
        if (mChapterListRsp != null)
        {
            // Rebuilding while the list moves would change rows under the fling, so only the
            // waiting flag is set and the scroll listener finishes the job.
            if (mIsListScrolling)
            {
                mIsWaitingUpdate = true;
            }
            else
            {
                if (mIsWaitingUpdate)
                {
                    mIsWaitingUpdate = false;
                }
                // Recreated when needed, because clear nulls this list.
                if (mChapterInfoList == null)
                {
                    mChapterInfoList = new ArrayList<ChapterInfo>();
                }
                // Rows are always rebuilt from scratch, so a response with no volumes leaves the
                // list empty.
                mChapterInfoList.clear();
                mVolumnInfoList = mChapterListRsp.getVolumnInfoList();

                if (mVolumnInfoList != null && mVolumnInfoList.size() != 0)
                {
                    // each volume is a separator item followed by its chapters
                    int size = mVolumnInfoList.size();
                    ChapterListRsp_VolumnInfo tmpVolumnInfo;
                    // Two volumes of 3 and 2 chapters give 7 rows: title, 3 chapters, title, 2
                    // chapters.
                    for (int i = 0; i < size; ++i)
                    {
                        tmpVolumnInfo = (ChapterListRsp_VolumnInfo) mVolumnInfoList.get(i);
                        String volumnName = tmpVolumnInfo.getVolumnName();
                        if (volumnName == null)
                        {
                            // A volume with no name gets a fallback title from a string resource.
                            volumnName = mContext
                                .getString(ResourceConfig.getStringResource("abstract_contentlist"));
                        }
                        // Type 2 is the volume-title row that getView sends to getVolumeTitleView.
                        mChapterInfoList.add(new ChapterInfo(2,
                            volumnName));
                        mChapterInfoList.addAll(tmpVolumnInfo.getChapterInfoList());
                    }
                }

                mAdapter.notifyDataSetChanged();
                // First data turns on pull-to-load, which initView left off.
                if (!mChapterListView.isEnablePullLoad())
                {
                    mChapterListView.setPullLoadEnable(true);
                }
                mChapterListView.hideFooter();
            }
        }
    }

    /**
     * Maps each ChapterInfo in mChapterInfoList to a row, one layout per item type, and recycles
     * views only between rows of the same type.
     */
    class ChapterListAdapter extends BaseAdapter
    {
        private View getCommonChapterView(int position, View convertView, ChapterInfo chapterInfo)
        {
            BookChapterItemHolder holder;
            int type = chapterInfo.getChapterInfoType();
            // A recycled row is reused only when its holder was built for the same item type.
            // Otherwise a fresh layout is inflated, because each type uses a different layout with
            // different child views. The tag is assumed to always be a BookChapterItemHolder,
            // since every row built here sets one.
            if (convertView == null || ((BookChapterItemHolder) convertView.getTag()).mChapterType != type) 
            {
                convertView =
                    mInflater.inflate(ResourceConfig
                        .getLayoutResource("book_chapter_list_item"), null);
                holder = new BookChapterItemHolder(chapterInfo.getChapterInfoType());

                holder.mTextView = (TextView) convertView.findViewById(ResourceConfig
                    .getIdResource("book_chapter_list_item_text"));
                holder.mFreeIcon = (ImageView) convertView.findViewById(ResourceConfig
                    .getIdResource("book_chapter_list_item_icon"));

                convertView.setTag(holder);
            }
            else
            {
                holder = (BookChapterItemHolder) convertView.getTag();
            }
            // The name is shown only when the layout has the text view.
            if (holder.mTextView != null)
            {
                holder.mTextView.setText(chapterInfo.getChapterName());
                // highlight the current chapter
                if (mCurChapterId != null && mCurChapterId.equalsIgnoreCase(chapterInfo.getChapterID()))
                    {
                        holder.mTextView.setTextColor(mHighLightColor);
                    }
                else
                {
                    holder.mTextView.setTextColor(mTextColor);
                }
            }

            holder.setChapterInfo(chapterInfo);
            // Rows of this layout are cast to ChapterListRsp_ChapterInfo. A getType of 0 shows the
            // icon, chosen by the night theme preference; any other value hides it.
            if (((ChapterListRsp_ChapterInfo) chapterInfo).getType() == 0)
            {
                // free chapter icon
                holder.mFreeIcon.setVisibility(View.VISIBLE);
                if(ReaderPreferences.getNightTheme())
                {
                    holder.mFreeIcon.setBackgroundResource(ResourceConfig
                        .getDrawableResource("cmcc_reader_icon_free_night"));
                }
                else
                {
                    holder.mFreeIcon.setBackgroundResource(ResourceConfig
                        .getDrawableResource("cmcc_reader_icon_free"));
                }
            }
            else
            {
                holder.mFreeIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * @param position
         * @param convertView
         * @param chapterInfo
         * @return
         */
        private View getLastedChapterView(int position, View convertView, ChapterInfo chapterInfo)
        {
            // Latest-chapter rows must be ChapterListRsp_LastestChapter, whose name, volume and
            // time fields are read directly.
            ChapterListRsp_LastestChapter lastedChapter = (ChapterListRsp_LastestChapter) chapterInfo;

            int type = chapterInfo.getChapterInfoType();
            BookChapterItemHolder holder;
            if (convertView == null || ((BookChapterItemHolder) convertView.getTag()).mChapterType != type) 
            {
                convertView =
                    mInflater.inflate(ResourceConfig
                        .getLayoutResource("book_lastest_chapter_ite"), null);
                holder = new BookChapterItemHolder(chapterInfo.getChapterInfoType());

                holder.mTextView = (TextView) convertView
                    .findViewById(ResourceConfig.getIdResource("text"));
                holder.mTimeTextView = (TextView) convertView.findViewById(ResourceConfig
                    .getIdResource("updatetime"));
                holder.mNewIcon =
                    (ImageView) convertView.findViewById(ResourceConfig.getIdResource("icon"));

                convertView.setTag(holder);
            }
            else
            {
                holder = (BookChapterItemHolder) convertView.getTag();
            }

            // With a volume name the row reads the volume name, two spaces, then the chapter name.
            if (lastedChapter.volumnName == null)
            {
                holder.mTextView.setText(lastedChapter.chapterName);
            }
            else
            {
                holder.mTextView.setText(lastedChapter.volumnName + "  " + lastedChapter.chapterName);
            }

            // With no update time, a fixed text is shown in place of the prefixed time.
            if (lastedChapter.updateTime != null)
            {
                holder.mTimeTextView.setText("\u66f4\u65b0\u65f6\u95f4\uff1a" + lastedChapter.updateTime);
            }
            else
            {
                holder.mTimeTextView.setText("\u7f3a\u7701\u66f4\u65b0\u65f6\u95f4");
            }

            holder.setChapterInfo(chapterInfo);
            holder.mNewIcon.setImageResource(ResourceConfig.getDrawableResource("cmcc_reader_icon_new"));
            // This row never takes the highlight colour; both texts follow the normal colour.
            holder.mTimeTextView.setTextColor(mTextColor);
            holder.mTextView.setTextColor(mTextColor);
            return convertView;
        }

        /**
         * Type 0 titles share their layout with volume titles, but the holder stores the type, so
         * a type 0 row is never reused for a type 2 row.
         */
        private View getLastedTitleView(int position, View convertView, ChapterInfo chapterInfo)
        {
            BookChapterItemHolder holder;
            if (convertView == null || ((BookChapterItemHolder) convertView.getTag()).mChapterType != chapterInfo
                .getChapterInfoType())
            {
                convertView =
                    mInflater.inflate(ResourceConfig
                        .getLayoutResource("book_title_chapter_item"), null);
                holder = new BookChapterItemHolder(chapterInfo.getChapterInfoType());
                holder.mTextView = (TextView) convertView.findViewById(ResourceConfig
                    .getIdResource("block_separator_comm"));

                convertView.setTag(holder);
            }
            else
            {
                holder = (BookChapterItemHolder) convertView.getTag();
            }
            holder.setChapterInfo(chapterInfo);
            if (holder.mTextView != null)
            {
                holder.mTextView.setText(chapterInfo.getChapterName());
            }
            return convertView;
        }

        /**
         * Used for both type 4 and type 5 rows. Each holder keeps its own type, so the two kinds
         * still don't share recycled views.
         */
        private View getMoreTitleView(int position, View convertView, ChapterInfo chapterInfo)
        {
            BookChapterItemHolder holder;
            if (convertView == null || ((BookChapterItemHolder) convertView.getTag()).mChapterType != chapterInfo
                .getChapterInfoType())
            {
                convertView =
                    mInflater.inflate(ResourceConfig
                        .getLayoutResource("chapterlistview_more_chapter_block"), null);
                holder = new BookChapterItemHolder(chapterInfo.getChapterInfoType());
                holder.mTextView = (TextView) convertView.findViewById(ResourceConfig
                    .getIdResource("more_chapter_text"));
                convertView.setTag(holder);
            }
            else
            {
                holder = (BookChapterItemHolder) convertView.getTag();
            }
            holder.setChapterInfo(chapterInfo);
            if (holder.mTextView != null)
            {
                holder.mTextView.setText(chapterInfo.getChapterName());
                holder.mTextView.setTextColor(mTextColor);
            }

            return convertView;
        }

        private View getVolumeTitleView(int position, View convertView, ChapterInfo chapterInfo)
        {
            BookChapterItemHolder holder;
            if (convertView == null || ((BookChapterItemHolder) convertView.getTag()).mChapterType != chapterInfo
                .getChapterInfoType())
            {
                convertView =
                    mInflater.inflate(ResourceConfig
                        .getLayoutResource("book_title_chapter_item"), null);
                holder = new BookChapterItemHolder(chapterInfo.getChapterInfoType());
                holder.mTextView = (TextView) convertView.findViewById(ResourceConfig
                    .getIdResource("block_separator_comm"));

                convertView.setTag(holder);
            }
            else
            {
                holder = (BookChapterItemHolder) convertView.getTag();
            }

            holder.setChapterInfo(chapterInfo);
            if (holder.mTextView != null)
            {
                holder.mTextView.setText(chapterInfo.getChapterName());
            }
            return convertView;
        }

        public int getCount()
        {
            // Reads the list directly, so it must not be called after clear has nulled
            // mChapterInfoList.
            return mChapterInfoList.size();
        }

        public Object getItem(int position)
        {
            return mChapterInfoList.get(position);
        }

        public long getItemId(int position)
        {
            // The position is used as the id, so ids change whenever the list is rebuilt.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ChapterInfo chapterInfo = (ChapterInfo) mChapterInfoList.get(position);
            View itemView = convertView;

            // Sends each row to the builder for its type. An unknown type is logged and the
            // recycled view is returned unchanged, which may be null.
            switch (chapterInfo.getChapterInfoType())
            {
                case 0:
                    itemView = getLastedTitleView(position, convertView, chapterInfo);
                    break;
                case 1:
                    itemView = getLastedChapterView(position, convertView, chapterInfo);
                    break;
                case 2:
                    itemView = getVolumeTitleView(position, convertView, chapterInfo);
                    break;
                case 3:
                    itemView = getCommonChapterView(position, convertView, chapterInfo);

                    break;
                case 4:
                case 5:
                    itemView = getMoreTitleView(position, convertView, chapterInfo);
                    break;
                default:
                    NLog.i("","zxc chapter null");
                    break;
            }

            if (itemView != null)
            {
                // The shared click listener is set again on every bind, so recycled rows always go
                // through mItemClickListener with the holder tag that was just refreshed.
                itemView.setOnClickListener(mItemClickListener);
            }

            return itemView;
        }
    }
}
