/*
 * Shows a book's table of contents as one flat, scrollable list and turns taps on it into reader
 * launches or multi-download selections. updateData flattens a ChapterListRsp into
 * mChapterInfoList: an optional latest-chapter caption and entry, then each volume's title row
 * followed by its chapters. It then builds a ChapterListAdapter that draws each row by its
 * chapter-info type. Checkbox rows (content types "2" and "5") record checked list positions in
 * the shared SparseBooleanArray state and add or remove DownloadModel entries on the
 * MultiDownLoadObserver. The views are looked up once the layout is inflated, and
 * setMultiDownLoadObserver and updateData must run before rows are drawn or tapped; clear releases
 * everything at the end.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.ChapterInfo;
import com.obletec.bplusc.reader.DownloadModel;
import com.obletec.bplusc.reader.MultiDownLoadModel;
import com.obletec.bplusc.reader.MultiDownLoadObserver;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.ProgressAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChapterListLayoutCommon extends LinearLayout {
 
    public interface CallBack {
        void reloadDataOnline();
    }

    String mBookName;
    String mContentID;
    String mChapterID;
    String mChapterName;
    String mContentType;
    String mBigLogo;
    String mAuthorName;
    String mChargeMode;
    /**
     * Flattened rows in display order, shared by reference with the adapter. A list position here
     * is also the ListView position and the key used in state.
     */
    ArrayList mChapterInfoList = null;
    /**
     * Receives addChapter/removeChapter calls from checkbox taps and from binding downloaded rows;
     * it is dereferenced without a null check in the checkbox listener.
     */
    MultiDownLoadObserver multiDownLoadObserver;

    Context mContext;
    /**
     * 页面ID
     */
    private String mPageId;
    /**
     * 该块的pageID
     */
    private String mBlockId;
    private String mLatestChapterId;

    private BlockListView mChapterListView;
    private ChapterListRsp mChapterListRsp;
    private ArrayList mVolumnInfoList;
    private ChapterListAdapter mAdapter;
    private TextView mBookBottomChapterlistView;
    private String mCurChapterId;
    /**
     * Opaque black until setColor replaces it; used only by the latest-chapter and "more" rows.
     */
    private int mTextColor = 0xff000000;
    private boolean mIsDownload;
    private boolean mDownloadShow;

    /**
     * Keyed by list position. A checked box stores true and an unchecked one deletes its key, so a
     * missing key reads as unchecked through get().
     */
    SparseBooleanArray state = new SparseBooleanArray();
    private int mUnDownloadedCount; //未下载章节总数

    /**
     * Starts at 49 but initView overwrites it from dimension resources, so the literal applies
     * only if widths are computed before inflation finishes.
     */
    private int IMAGE_WIDTH = 49;//文字控件距离右边icon的距离
    public boolean mIsBookChapterList = false;

    private boolean mComeFromOffline = false;

    private String mFascicleID = null;
    private int mTotalHeight=0;
    private int IMAGE_WIDTH_NEW = 39;//文字控件距离右边newicon的距离


    private ProgressAlertDialog mDialog = null;

    public ChapterListLayoutCommon(Context context) {
        super(context);
        this.mContext = context;
    }

    public ChapterListLayoutCommon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public ChapterListLayoutCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }
    
    public void setCallBack(CallBack callback) {}

    /**
     * Opens a chapter on tap. A BookReader host can veto the tap first, and taps on rows beyond
     * the list end are ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = 
    	new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id) {
            	//是否响应Item事件，由子活动决定
            	if(mContext != null && mContext instanceof BookReader){
            		if(!((BookReader)mContext).canResponseClickChapterList()){
            			return;
            		}
            	}
            	// Also covers a tap that arrives after clear or before updateData, when
            	// mChapterInfoList is null.
            	if(mChapterInfoList == null || mChapterInfoList.size() <= position){
            		return;
            	}
            	// 1为最新章节，3为普通章节
            	switch(((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterInfoType()){
            	case 1:
            	case 3:
            		// The row is read by id rather than position, which gives the same row because
            		// ChapterListAdapter.getItemId returns the position.
            		mChapterID = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get((int) id)).getChapterID();
                    mChapterName = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get((int) id)).getChapterName();
                    startReadOnLineActivity(mChapterID, mChapterName);
                    break;
            	default:
            		break;
            	
            	}

            }

    };
    
    /**
     * Width left for a chapter name: the visible window width minus the right-hand icon area,
     * minus the checkbox margin and two line margins for types "2" and "5". For example, a
     * 720-pixel window and IMAGE_WIDTH 49 give 671 for a plain book; getCommonChapterView then
     * adjusts this value further.
     */
    private int getTextViewWidth() {
        int textWidth = caculateScreenWidth() - IMAGE_WIDTH ;
   
        if (mContentType != null && (mContentType.equalsIgnoreCase("2") ||  mContentType.equalsIgnoreCase("5"))) {//如果笔记页面，则目录要增加复选图标
            textWidth -= (int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("multidownload_item_chaptername_marginleft"));
            textWidth -= 2 * mContext.getResources().getDimension(ResourceConfig.getDimenResource("chapterlistview_book_line_margin"));
        }
        return textWidth;
    }

    /**
     * The right edge of the decor view's visible display frame is taken as the screen width, so
     * mContext must be an Activity or the cast fails.
     */
    private int caculateScreenWidth() {
        Rect outRect = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.right;
    }

    /**
     * Handles a tap on a row's download checkbox. It reads the row position from the tag set in
     * getCommonChapterView, updates state, and builds a DownloadModel for that chapter. It then
     * adds the model to multiDownLoadObserver when checked and removes it when unchecked.
     */
    private View.OnClickListener checkboxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean ischecked = ((CheckBox) view).isChecked();
            int position = (Integer) ((CheckBox) view).getTag();
            ChapterListRsp_ChapterInfo chapterInfo = (ChapterListRsp_ChapterInfo) mChapterInfoList
                    .get(position);
            DownloadModel downloadModel = new DownloadModel();
            downloadModel.setChapterSize(chapterInfo.getChapterSize());
            downloadModel.setDownLoadType(1);
            downloadModel.setExistOnLocal(false);
            downloadModel.setmAuthorName(mAuthorName);
            downloadModel.setmBigLogo(mBigLogo);
            downloadModel.setmChapterId(chapterInfo.getChapterID());
            downloadModel.setmChapterName(chapterInfo.getChapterName());
            downloadModel.setmContentType(mContentType);
            // Updating state here keeps the box's look correct when the row is recycled, because
            // getCommonChapterView re-reads state for each bind.
            if (ischecked) {
                state.put(position, ischecked);
            } else {
                state.delete(position);
            }

            // This overwrites the shared mChargeMode field, so rows bound later by
            // getCommonChapterView use this chapter's type as their charge mode too.
            mChargeMode = String.valueOf(chapterInfo.getType());
            if (mChargeMode != null && !"".equals(mChargeMode) && !"null".equalsIgnoreCase(mChargeMode)) {
                downloadModel.setmChargeMode(mChargeMode);
            } else {
                // 如果没有传过计费模式 默认为1 0 为免费 1为计费
                downloadModel.setmChargeMode("1");
            }
            downloadModel.setmContentId(mContentID);
            downloadModel.setmContentName(mBookName);
            downloadModel.setmStatusText("");
            downloadModel.setmStatusEnum(MultiDownLoadModel.DownLoadStatus.STATUS_NONE);
            if (ischecked) {
                multiDownLoadObserver.addChapter(downloadModel);

            } else {
                multiDownLoadObserver.removeChapter(downloadModel);
            }
        }
    };

    /**
     * Looks up the list and footer views, sets up the list's look and recomputes both icon widths
     * from resources. It runs on inflation and again from every updateData, which recreates the
     * progress dialog each time.
     */
    private void initView() {
        mBookBottomChapterlistView = (TextView) findViewById(ResourceConfig.getIdResource("book_chapterlist_page_bottom"));
        mChapterListView = (BlockListView) findViewById(ResourceConfig.getIdResource("chapter_list_view"));
        mChapterListView.setDivider(null);
        mChapterListView.setDividerHeight(0);
        mChapterListView.setFocusable(false);
        mChapterListView.setFastScrollEnabled(true);
		mChapterListView.setSelector(new ColorDrawable(0));
		// 获取下右边措施的宽度
		IMAGE_WIDTH = (int)mContext.getResources().getDimension(ResourceConfig.getDimenResource("bookabstratct_image_width")) + 
		(int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("BookAbstract_TEXT1_MarginX"));
		// Width of the "new" badge plus the same text margin; getCommonChapterView subtracts it
		// from a row that is the latest chapter.
		IMAGE_WIDTH_NEW = (int)mContext.getResources().getDimension(ResourceConfig.getDimenResource("myspacereserve_block_item_iconnew_width")) + 
		(int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("BookAbstract_TEXT1_MarginX"));
		
        mDialog = new ProgressAlertDialog(mContext, false);
        mDialog.setMessage(mContext.getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")));
        mDialog.setCancelable(true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * A BookChapterList context opens BookReader for content type "1" and MagazineReader for "3";
     * for any other type it ignores the tap. Any other context is cast to BookDetail, which turns
     * to the chapter itself. The chapter id sent is the mChapterID field, not the strChapterID
     * argument.
     */
    public void startReadOnLineActivity(String strChapterID, String strChapterName) {
        Intent intent;
        if (mContext instanceof BookChapterList) {
            // When the host is a BookChapterList, mContentType must be non-null here, because
            // equals is called on it.
            if (mContentType.equals("1")) {
                intent = new Intent(mContext, BookReader.class);
            }else if (mContentType.equals("3")) {
                intent = new Intent(mContext, MagazineReader.class);
            }else{
                // 其他类型没有对应的阅读器，不响应点击
                return;
            }
        } else {
            // A bare Intent with no target class: BookDetail receives it through
            // turnToChapterFromList instead of it starting an activity.
            intent = new Intent();
        }
        intent.putExtra("CONTENT_ID_TAG", mContentID);
        intent.putExtra("CHAPTER_ID_TAG", mChapterID);
        intent.putExtra("BOOKNAME_TAG", mBookName);
        intent.putExtra("DOWNLOAD_FLAG", mIsDownload);
        intent.putExtra("BIG_LOGO_TAG", mBigLogo);
		intent.putExtra("COME_FROM_OFFLINE", mComeFromOffline);
        
        intent.putExtra("PAGE_ID_TAG", mPageId);
        intent.putExtra("BLOCK_ID_TAG", mBlockId);
        intent.putExtra("FASCICLE_ID_TAG", mFascicleID);
        //添加作者名
        intent.putExtra("AUTHOR_NAME_TAG", mAuthorName);
        
        if (mContext instanceof BookChapterList) {
            mContext.startActivity(intent);
        } else {
        	//如果是从电子书详情界面进入阅读页面，需要进行特殊的处理
			((BookDetail) mContext).scrollSmoothlyToLeftBound();
			((BookDetail) mContext).turnToChapterFromList(intent);
        }
    }
    
    public boolean isChildViewTop() {
        return isListViewTop(mChapterListView);
    }

    
    /**
     * Number of ordinary, not-yet-downloaded chapters, computed by updateData through
     * countUnDownloadedChapters.
     */
    public int getCount() {
        return mUnDownloadedCount;
    } 

    /**
     * True when the list has no children, or when position 0 is first and its on-screen height
     * equals its full height. For example, a first child 100 pixels high with only 60 visible
     * returns false even at position 0.
     */
    private boolean isListViewTop(ListView listView) {
        boolean listViewTop = true;
        if (listView.getChildCount() > 0) {
            // 检查第一个可见项是不是ListView的第一项
            int childPosition = listView.getFirstVisiblePosition();
            Rect rt = new Rect();
            View listItem0 = listView.getChildAt(0);
            listItem0.getGlobalVisibleRect(rt);
            if (0 != childPosition
                    || ((rt.bottom - rt.top) < listItem0.getHeight())) {
                // 第一个可见item不是0或可见高度小于item高度时未到达listview顶部
                listViewTop = false;
            }
        }
        return listViewTop;
    }


    /**
     * Stores the book fields, then rebuilds the rows only when chapterListRsp is non-null; with
     * null, only the fields change and the old list stays. mContentType must be non-null in that
     * case.
     */
    public void updateData(ChapterListRsp chapterListRsp, String bookName,
			String contentId, boolean isDownload, String contentType,
			String bigLogo, boolean comeFromOffline, String pageId,
			String blockId, String latestChapterId, boolean downloadShow, String authorName, String chargeMode) {

    	this.mBookName = bookName;
    	this.mContentID = contentId;
    	this.mIsDownload = isDownload;
    	this.mContentType = contentType;
    	this.mBigLogo = bigLogo;
		this.mComeFromOffline = comeFromOffline;
		this.mPageId = pageId;
    	this.mBlockId = blockId;
    	this.mLatestChapterId = latestChapterId; 
    	this.mChapterListRsp = chapterListRsp;
    	this.mDownloadShow = downloadShow;
    	this.mAuthorName = authorName;
    	this.mChargeMode = chargeMode;
    
        if (null != mChapterListRsp) {
            if (null == mChapterInfoList) {
                mChapterInfoList = null;
            }

            if (null == mChapterInfoList) {
                mChapterInfoList = new ArrayList<ChapterListRsp_ChapterInfo>();
            }
            // The same list object is cleared and refilled, so the adapter built below sees these
            // rows without copying.
            mChapterInfoList.clear();
            mVolumnInfoList = mChapterListRsp.getVolumnInfoList();
            // Only content type "1" gets the latest-chapter block: a caption row built with 0 and
            // the latest chapter itself, added only when its chapterId is non-empty. The adapter
            // draws type 0 with getLastedTitleView.
            if(mContentType.equalsIgnoreCase("1")){
                ChapterListRsp_LastestChapter chapterListRsp_ChapterInfo = mChapterListRsp.getLastestChapter();
                if(chapterListRsp_ChapterInfo != null){
                	String chapterId = chapterListRsp_ChapterInfo.chapterId;
                	if(chapterId != null && chapterId.length() > 0){
                        mChapterInfoList.add(new ChapterListRsp_ChapterInfo(0, mContext.getString(ResourceConfig.getStringResource("abstract_updatelatest"))));
                        mChapterInfoList.add(chapterListRsp_ChapterInfo);
                	}
                }
            }

            // Each volume contributes a title row built with 2 (falling back to a generic caption
            // when unnamed) followed by all its chapters. For example, a latest block and two
            // volumes of two and one chapters give seven rows: caption, latest, title, chapter,
            // chapter, title, chapter.
            if (null != mVolumnInfoList) {
                int count = mVolumnInfoList.size();
                for(int i = 0; i < count; ++i) {
                    ChapterListRsp_VolumnInfo volumnInfo = (ChapterListRsp_VolumnInfo) mVolumnInfoList.get(i);
                    String volumnName = volumnInfo.getVolumnName();
                    if(volumnName == null) {
                        volumnName = mContext.getString(ResourceConfig.getStringResource("abstract_contentlist"));
                    }
                    mChapterInfoList.add(new ChapterListRsp_ChapterInfo(2, volumnName));
                    mChapterInfoList.addAll(volumnInfo.getChapterInfoList());
                }
            }
            
            // Views are looked up again before the adapter is attached to mChapterListView.
            initView();
            countUnDownloadedChapters();

            // A new adapter is always built, attached and given the item listener, so any scroll
            // position from the old adapter is lost.
            if (null != mAdapter) {
                mAdapter = null;
            }
            if(mAdapter == null){
            	mAdapter = new ChapterListAdapter(mContext, mChapterInfoList, mLatestChapterId);
                mChapterListView.setAdapter(mAdapter);
                mChapterListView.setOnItemClickListener(mOnItemClickListener);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets mUnDownloadedCount to the number of ordinary chapter rows whose downloaded flag is
     * false. Title rows are not counted, and the count starts again from zero on each call.
     */
    private void countUnDownloadedChapters(){
        mUnDownloadedCount = 0;
        Iterator iterator = mChapterInfoList.iterator();
        while(iterator.hasNext()){
           ChapterListRsp_ChapterInfo chapterListRsp_ChapterInfo = (ChapterListRsp_ChapterInfo) iterator.next();
           if(chapterListRsp_ChapterInfo.getChapterInfoType() == 3 && !chapterListRsp_ChapterInfo.isDownLoaded()){
               mUnDownloadedCount++;
           }
        }
    }
    
    /**
     * Only the content type is stored; chapterId has no effect.
     */
    public void setContentType(String contentType, String chapterId){
        mContentType = contentType;
    }
    
    /**
     * Only the main text color is kept; tip_color has no effect.
     */
    public void setColor(int color, int tip_color){
        mTextColor = color;
    }
    
    public void setBottomVisible(boolean isVisible){
        if(mBookBottomChapterlistView != null){
            mBookBottomChapterlistView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
    
    public void notifyDataSetChanged(){
        if(mChapterListView != null && mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Builds a throwaway view for every row with getView(i, null, null) to see whether that row
     * would show a checkbox. It then sets or clears state for those positions and refreshes the
     * visible rows from state. No chapter is added to multiDownLoadObserver here, and mAdapter
     * must already exist.
     */
    public void setCheckBoxAll(boolean canChecked){
        View view = null;
        CheckBox cb = null;
        int count = mAdapter.getCount();
        for(int i = 0; i < count; i++){
            // Passing null convertView forces each row to inflate fresh, so visibility reflects
            // setDownloadStatus rather than a recycled view.
            view = mAdapter.getView(i, null, null);
            cb = (CheckBox)view.findViewById(ResourceConfig.getIdResource("chapter_checkbox_download_status"));
            if(cb != null && cb.getVisibility() == View.VISIBLE){
                cb.setChecked(canChecked);
                if(canChecked){
                    state.put(i, canChecked);
                }else{
                    state.delete(i);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Stores the current chapter id, which getCommonChapterView uses to highlight the row, and
     * scrolls to it. It returns true only when a matching row exists and the list view is present;
     * the id is kept even when no row matches.
     */
    public boolean setCurChapter(String chapterId){
    	mCurChapterId = chapterId;
    	if(mCurChapterId != null && mCurChapterId.length() > 0 && mChapterInfoList != null && !mChapterInfoList.isEmpty()){
            // Searching from the end means that, if an id appears twice (for example, the
            // latest-chapter entry and the same chapter inside its volume), the later volume row
            // is selected.
            int i = mChapterInfoList.size() - 1;
            for(; i >= 0; --i){
                ChapterInfo chapterInfo = (ChapterInfo) mChapterInfoList.get(i);
                if(chapterInfo != null){
                	if(mCurChapterId.equals(chapterInfo.getChapterID())){
                		if(mChapterListView != null){
                			// Re-attaching the adapter resets the list before setSelection jumps
                			// to row i.
                			mChapterListView.setAdapter(mAdapter);
    						mChapterListView.setSelection(i); //ListView滚动到第i行
    						if(mAdapter!=null){
    					        mAdapter.notifyDataSetChanged();
    					    }
                			return true;
                		}
                	}
                }
            }
        }
    	return false;
    }
    
    public void refreshItemUI(){
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Mirrors a checkbox change made elsewhere onto the matching visible row of this list. The row
     * is found through the chapter id stored as the downloaded label's tag. Rows scrolled off
     * screen are not touched, and multiDownLoadObserver is not informed.
     */
    public void setDoubleBlockSync(String chapterId, boolean chk){
        if (mChapterListView == null) {
            return;
        }

        for(int i=0;i < mChapterListView.getChildCount();i++){
            View view = mChapterListView.getChildAt(i);
            TextView tv = (TextView) view.findViewById(ResourceConfig.getIdResource("chpater_text_download_status")); //已下载
            if(tv != null) {
                if(chapterId != null && chapterId.equals(tv.getTag())) {//同步本页跟详情章节列表
                    CheckBox chapterCB = (CheckBox) view.findViewById(ResourceConfig.getIdResource("chapter_checkbox_download_status")); //未下载
                    if(chapterCB != null){
                        chapterCB.setChecked(chk);
                        // Child indexes are relative to the first visible row, so they are shifted
                        // to list positions before use as state keys. For example, child 3 with
                        // first visible position 10 stores key 13.
                        int firstPosition = mChapterListView.getFirstVisiblePosition();
                        if(chk){
                            state.put(i+firstPosition, chk);
                        }else{
                            state.delete(i+firstPosition);
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the visible row whose downloaded label is tagged with chapterId: it shows the label
     * and hides the checkbox when downloaded, and the reverse otherwise. When downloaded, it also
     * marks every list entry with that id (case-insensitive) as downloaded, so later binds keep
     * the new state.
     */
    public void setDownloadStatusText(String chapterId, boolean downloaded){
        if (mChapterListView == null) {
            return;
        }

        for(int i=0;i < mChapterListView.getChildCount();i++){
            View view = mChapterListView.getChildAt(i);
            if(view != null){
                TextView tv = (TextView) view.findViewById(ResourceConfig.getIdResource("chpater_text_download_status")); //已下载
                if(tv != null && chapterId != null && chapterId.equals(tv.getTag())) {
                    tv.setVisibility(downloaded ? VISIBLE : GONE);
                    if(downloaded){
                        // The adapter is refreshed once per list entry inside this loop, not once
                        // at the end.
                        for(int j = 0; j < mChapterInfoList.size(); j++){
                            if(chapterId.equalsIgnoreCase(((ChapterListRsp_ChapterInfo)mChapterInfoList.get(j)).getChapterID())){
                                ((ChapterListRsp_ChapterInfo)mChapterInfoList.get(j)).setDownLoaded(true);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    CheckBox chapterCB = (CheckBox) view.findViewById(ResourceConfig.getIdResource("chapter_checkbox_download_status")); //未下载
                    if(chapterCB != null){
                        chapterCB.setVisibility(downloaded ? GONE : VISIBLE);
                    }
                }
            }
        }
    }
    
    /**
     * Drops every reference, including mContext, state and the list. It should be the last call:
     * updateData, setCheckBoxAll or a row bind afterwards would dereference the fields nulled
     * here.
     */
    public void clear() {
        mContext = null;
        if (mChapterListView != null) {
            mChapterListView.destroyDrawingCache();
            mChapterListView.setAdapter(null);
            mChapterListView = null;
        }

        mBookBottomChapterlistView = null;
        mChapterListRsp = null;
        mVolumnInfoList = null;
        mChapterInfoList = null;
        mAdapter = null;
        state = null;
        multiDownLoadObserver = null;
        mContentID = null;
        mBookName = null;
        mContentType = null;
        mAuthorName = null;
        mChargeMode = null;
        mChapterID = null;
        mChapterName = null;
        mBigLogo = null;
        mPageId = null;
        mBlockId = null;
        mFascicleID = null;
        mCurChapterId = null;
        mLatestChapterId = null;
        if(mDialog != null){
            mDialog.clear();
            mDialog = null;
        }
        removeAllViews();
        setBackgroundDrawable(null);
    }

    /**
     * Picks the highlight text color and free-chapter icon ids from the night-theme preference.
     * The map is rebuilt on every call under the keys "textColor" and "freeIcon".
     */
    private Map getNightModeResourceIds() {
        Map<String, Integer> nightMode = new HashMap<String, Integer>();
        if(ReaderPreferences.getNightTheme()){
            nightMode.put("textColor",ResourceConfig.getColorResource("booklist_title_click_night_color"));
            nightMode.put("freeIcon",ResourceConfig.getDrawableResource("cmcc_reader_icon_free_night"));
        }else{
            nightMode.put("textColor",ResourceConfig.getColorResource("booklist_title_click_color"));
            nightMode.put("freeIcon",ResourceConfig.getDrawableResource("cmcc_reader_icon_free"));
        }
        return nightMode;
    }

    /**
     * Estimated full list height: the row count times one item height plus one pixel each. For
     * example, 20 rows at 48 pixels give 20 × 49 = 980. It returns 0 after clear, and otherwise
     * mChapterInfoList must already be set by updateData.
     */
    public int caculateListHeight() {
        int totalHeight = 0;
        if (null != mContext) {
            mTotalHeight = mChapterInfoList.size() * (mContext.getResources().getDimensionPixelSize(ResourceConfig.getDimenResource("ListItem_height")) + 1);
            totalHeight = mTotalHeight;
        }

        return totalHeight;
    }

    public void setFascicleID(String fascicleID) {
        mFascicleID = fascicleID;
    }

    public void setMultiDownLoadObserver(MultiDownLoadObserver multiDownLoadObserver) {
        this.multiDownLoadObserver = multiDownLoadObserver;
    }

    /**
     * Draws mChapterInfoList rows by their chapter-info type. It reads the outer view's fields
     * (content type, colors, state, observer) while shadowing its context and list with its own
     * copies of the same references.
     */
    class ChapterListAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList mChapterInfoList;
        private LayoutInflater mInflater;
        
        public ChapterListAdapter(Context context, ArrayList list, String latestChapterId){
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The adapter has no field of this name, so this assigns the outer view's
            // mLatestChapterId.
            mLatestChapterId = latestChapterId;
            mChapterInfoList = list;
        }
        
        public int getCount() {
            return mChapterInfoList.size();
        }

        public Object getItem(int position) {
            return mChapterInfoList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Dispatches on the row type: 2 and 3 are always drawn, while 0, 1 and 4 are drawn only
         * for content type "1". For those types otherwise, the incoming convertView is returned
         * unchanged.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ChapterInfo chapterInfo = ((ChapterInfo)mChapterInfoList.get(position));
            switch(chapterInfo.getChapterInfoType()){
            case 1:
                if(mContentType.equalsIgnoreCase("1")){
                    convertView = getLastedChapterView(position, convertView, chapterInfo);
                }
                break;
            case 2:
                convertView = getVolumeTitleView(position, convertView, chapterInfo);
                break;
            case 3:
            	convertView = getCommonChapterView(position, convertView, chapterInfo);
                break;    
            case 4:
                if(mContentType.equalsIgnoreCase("1")){
                    convertView = getMoreTitleView(position, convertView, chapterInfo);
                }
                break;
            case 0:
                if(mContentType.equalsIgnoreCase("1")){
                    convertView = getLastedTitleView(position, convertView, chapterInfo);
                }
                break;
            default:NLog.i("", "zxc chapter null");
            break;
            }
            return convertView;
        }

        /**
         * A recycled view is reused only when its ViewHolder was built for the same row type. This
         * matters because this caption and the volume title share one layout but have different
         * holders.
         */
        private View getLastedTitleView(int position, View convertView, ChapterInfo chapterInfo) {
            ViewHolder viewHolder = null;
            if (convertView != null && ((ViewHolder)convertView.getTag()).mChapterType == chapterInfo.getChapterInfoType()) {
                viewHolder = (ViewHolder)convertView.getTag(); 
            }else{
                convertView = mInflater.inflate(ResourceConfig.getLayoutResource("book_title_chapter_item"), null);
                viewHolder = new ViewHolder(chapterInfo.getChapterInfoType());
                viewHolder.mTextView = (TextView)convertView.findViewById(ResourceConfig.getIdResource("block_separator_comm"));
                convertView.setTag(viewHolder);
            }
            if(viewHolder.mTextView != null){
                viewHolder.mTextView.setText(chapterInfo.getChapterName());
            }
            return convertView;
        }

        /**
         * Type-4 row: a single text in the "more chapters" layout, colored with mTextColor.
         */
        private View getMoreTitleView(int position, View convertView, ChapterInfo chapterInfo) {
            ViewHolder viewHolder = null;
            if (convertView != null && ((ViewHolder)convertView.getTag()).mChapterType == chapterInfo.getChapterInfoType()) {
                viewHolder = (ViewHolder)convertView.getTag(); 
            }else{
                convertView = mInflater.inflate(ResourceConfig.getLayoutResource("chapterlistview_more_chapter_block"), null);
                viewHolder = new ViewHolder(chapterInfo.getChapterInfoType());
                viewHolder.mTextView = (TextView)convertView.findViewById(ResourceConfig.getIdResource("more_chapter_text"));
                convertView.setTag(viewHolder);
            }
            if(viewHolder.mTextView != null){
                viewHolder.mTextView.setText(chapterInfo.getChapterName());
                viewHolder.mTextView.setTextColor(mTextColor);
            }
            return convertView;
        }

        /**
         * Latest-chapter row. The entry must be a ChapterListRsp_LastestChapter; its text is the
         * volume and chapter names joined by two spaces when a volume name exists, and otherwise
         * the chapter name alone.
         */
        private View getLastedChapterView(int position, View convertView, ChapterInfo chapterInfo) {
            ViewHolder viewHolder = null;
            ChapterListRsp_LastestChapter chapterInfo_new = (ChapterListRsp_LastestChapter) chapterInfo;
            int chapterType = chapterInfo.getChapterInfoType();
            if (convertView != null && ((ViewHolder)convertView.getTag()).mChapterType == chapterType) {
                viewHolder = (ViewHolder)convertView.getTag(); 
            }else{
                convertView = mInflater.inflate(ResourceConfig.getLayoutResource("book_lastest_chapter_ite"), null);
                viewHolder = new ViewHolder(chapterInfo.getChapterInfoType());
                viewHolder.mTextView = (TextView)convertView.findViewById(ResourceConfig.getIdResource("text"));
                viewHolder.mTimeTextView = (TextView)convertView.findViewById(ResourceConfig.getIdResource("updatetime"));
                viewHolder.mNewIcon = (ImageView)convertView.findViewById(ResourceConfig.getIdResource("icon"));
                
                convertView.setTag(viewHolder);
               
               
            }
            if(chapterInfo_new.volumnName == null){
                viewHolder.mTextView.setText(chapterInfo_new.chapterName);
                
            }else{
                viewHolder.mTextView.setText(chapterInfo_new.volumnName + "  " + chapterInfo_new.chapterName);
            }
            // A known update time is shown after a fixed caption; a missing one shows a default
            // caption instead.
            if(chapterInfo_new.updateTime != null){
                viewHolder.mTimeTextView.setText("更新时间：" + chapterInfo_new.updateTime);
            }else{
            viewHolder.mTimeTextView.setText("缺省更新时间");
            }
            viewHolder.mNewIcon.setImageResource(ResourceConfig.getDrawableResource("cmcc_reader_icon_new"));
            viewHolder.mTimeTextView.setTextColor(mTextColor);
            viewHolder.mTextView.setTextColor(mTextColor);
            return convertView;
        }

        /**
         * Binds an ordinary chapter row: its name, free and "new" icons, download checkbox or
         * downloaded label, and a name width fitted to the icons shown. It also builds a
         * DownloadModel for the row so a downloaded chapter can be dropped from
         * multiDownLoadObserver.
         */
        private View getCommonChapterView(int position, View convertView, ChapterInfo chapterInfo) {
        	int textWidth = getTextViewWidth();
        	String chapterSize =((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterSize();  
      
            ViewHolder viewHolder = null;
            ChapterListRsp_ChapterInfo downloadChapter = (ChapterListRsp_ChapterInfo) mChapterInfoList.get(position);
            // The same fields as in checkboxOnClickListener, but the charge mode comes from the
            // shared mChargeMode with "1" as the fallback.
            DownloadModel downloadModel = new DownloadModel();
            downloadModel.setChapterSize(downloadChapter.getChapterSize());
            downloadModel.setDownLoadType(1);
            downloadModel.setExistOnLocal(false);
            downloadModel.setmAuthorName(mAuthorName);
            downloadModel.setmBigLogo(mBigLogo);
            downloadModel.setmChapterId(downloadChapter.getChapterID());
            downloadModel.setmChapterName(downloadChapter.getChapterName());
            downloadModel.setmContentType(mContentType);
            if (mChargeMode != null && !"".equals(mChargeMode) && !"null".equalsIgnoreCase(mChargeMode)) {
                downloadModel.setmChargeMode(mChargeMode);
            } else {
                // 如果没有传过计费模式 默认为1 0 为免费 1为计费
                downloadModel.setmChargeMode("1");
            }
            downloadModel.setmContentId(mContentID);
            downloadModel.setmContentName(mBookName);

            downloadModel.setmStatusText("");
            boolean isDownloaded = 
            	((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).isDownLoaded();
            // Only a holder of the same type is reused; otherwise a layout is chosen by content
            // type and all child views are looked up once and cached.
            if (convertView != null && ((ViewHolder)convertView.getTag()).mChapterType == chapterInfo.getChapterInfoType()) {
                viewHolder = (ViewHolder)convertView.getTag(); 
            }else{
                
		        // Content types "2" and "5" with a known size get the layout that has a checkbox
		        // and size text; all others get the plain icon-and-text layout.
		        if (mContentType != null && chapterSize != null && (mContentType.equalsIgnoreCase("2") || mContentType.equalsIgnoreCase("5"))) {
		            //处理笔记Icon显示
		        	convertView = mInflater.inflate(ResourceConfig.getLayoutResource("multidownload_list_one_icon_text2_with_size"), null);
		        	
		        } else {
		        	convertView = (LinearLayout) mInflater.inflate(ResourceConfig.getLayoutResource("list_one_icon_text2"), null);
		           
		        }
				 
				
		        viewHolder = new ViewHolder(chapterInfo.getChapterInfoType());
		        viewHolder.mRelativeLayout = (RelativeLayout)convertView.findViewById(ResourceConfig.getIdResource("list_one_icon_text_layout"));
		        viewHolder.mTextView = (TextView)convertView.findViewById(ResourceConfig.getIdResource("text"));
		        viewHolder.mTextView.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("chapterlist_item_text_bg")));
		        viewHolder.mFreeIcon = (ImageView)convertView.findViewById(ResourceConfig.getIdResource("icon"));
		        viewHolder.mNewIcon = (ImageView)convertView.findViewById(ResourceConfig.getIdResource("icon_new"));
		        viewHolder.mChapterSize = (TextView)convertView.findViewById(ResourceConfig.getIdResource("text_size"));
		        if (viewHolder.mChapterSize != null) {
		        	viewHolder.mChapterSize.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("chapterlist_item_text_bg")));
		        }
		        
		        viewHolder.mCheckBox = (CheckBox)convertView.findViewById(ResourceConfig.getIdResource("chapter_checkbox_download_status"));//未下载
		        if (viewHolder.mCheckBox != null) {
		        	viewHolder.mCheckBox.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("multidownload_checkbox_style")));
		        }
		        viewHolder.mDownLoadStatus = (TextView)convertView.findViewById(ResourceConfig.getIdResource("chpater_text_download_status")); //已下载
		        if (viewHolder.mDownLoadStatus != null) {
		        	viewHolder.mDownLoadStatus.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("chapterlist_item_text_bg")));
		        }
		        viewHolder.mLayout = (LinearLayout)convertView.findViewById(ResourceConfig.getIdResource("chapterlist_interal_line"));//分隔线
		        
		        convertView.setTag(viewHolder);
            }
            // A NullPointerException anywhere in this block only skips the rest of the block. The
            // checkbox listener, tags and width below are still applied.
            try{
                String chapterName = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterName();
                String chapterId = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterID();
                // This first cleaned name is shown only until the second pass below overwrites it.
                chapterName = chapterName.replace("\ue003", "");
                chapterName = StringUtil.restoreEntityToChar(chapterName);
                chapterName = StringUtil.replaceAllCharWithEntity(chapterName);
                chapterName = chapterName.replaceAll("&nbsp;", " ");
                chapterName = chapterName.replaceAll("&mdash;", " ");
                chapterName = chapterName.replaceAll("&ldquo;", " ");
                chapterName = chapterName.replaceAll("&rdquo;", " ");
                if(viewHolder.mTextView != null){
                    viewHolder.mTextView.setText(chapterName);
                }
                if (viewHolder.mCheckBox != null)
                {
                	// Re-reading state on every bind keeps a recycled checkbox from carrying
                	// another row's checked state.
                	viewHolder.mCheckBox.setChecked(
                				state.get(position));
                	viewHolder.mCheckBox.setBackgroundDrawable(ResourcesUtil.getDrawable(
                			ResourceConfig.getDrawableResource("multidownload_checkbox_style")));
                }
                setDownloadStatus(convertView, viewHolder, isDownloaded);
                viewHolder.mButton = (Button)convertView.findViewById(ResourceConfig.getIdResource("buttondownload"));
                if (viewHolder.mButton != null) {
                	viewHolder.mButton.setFocusable(false);
				}
                if (viewHolder.mChapterSize != null) {
                	viewHolder.mChapterSize.setText(" " + chapterSize);
				}
            
                //目录
                String chapterName2 = ((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterName();
                
                if (chapterName2.indexOf("\ue003") > 0) {
                	chapterName2 =  chapterName2.replaceAll("\ue003", "  ");
                }
                chapterName2 = chapterName2.replaceAll("\ue003", "  ");
				chapterName2 = StringUtil.restoreEntityToChar(chapterName2);
				chapterName2 = StringUtil.replaceAllCharWithEntity(chapterName2);
				chapterName2 = chapterName2.replaceAll("&nbsp;", " ");
				 chapterName2 = chapterName2.replaceAll("&mdash;", " ");
                 chapterName2 = chapterName2.replaceAll("&ldquo;", " ");
                 chapterName2 = chapterName2.replaceAll("&rdquo;", " ");
                 


                if(viewHolder.mTextView != null){
                	
                    viewHolder.mTextView.setText(chapterName2);
                    viewHolder.mTextView.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("booklist_title_unclick_color")));
                }
                // The current chapter from setCurChapter is matched case-insensitively and drawn
                // in the day or night highlight color.
                if(mCurChapterId != null && mCurChapterId.equalsIgnoreCase(chapterId)){
                    viewHolder.mTextView.setTextColor(mContext.getResources()
                            .getColor((Integer)getNightModeResourceIds().get("textColor")));
                }
                if(viewHolder.mLayout != null){
                    viewHolder.mLayout.setBackgroundColor(436207616);
                }
                if(viewHolder.mRelativeLayout != null)
                {
                	viewHolder.mRelativeLayout.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("boolist_list_item_bg")));
                }
                // Downloaded chapters are removed from the pending multi-download set whenever
                // their row is drawn.
                if(((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).isDownLoaded()){
                    multiDownLoadObserver.removeChapter(downloadModel);
                }
                // Type 0 marks a free chapter and shows the free icon. Otherwise, the icon is
                // hidden and its width is given back to the name.
                if(((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getType() == 0){
                    viewHolder.mFreeIcon.setVisibility(VISIBLE);
                    viewHolder.mFreeIcon.setBackgroundResource((Integer)getNightModeResourceIds().get("freeIcon"));
                    
                }else{
                    viewHolder.mFreeIcon.setVisibility(GONE);
                    	textWidth += IMAGE_WIDTH;
                }
                
                if(viewHolder.mNewIcon != null)
                {
                	// Only the chapter whose id equals mLatestChapterId shows the "new" badge, and
                	// its width is taken from the name.
                	if(mLatestChapterId != null && mLatestChapterId.equalsIgnoreCase(chapterId))
                	{
                		viewHolder.mNewIcon.setImageResource(ResourceConfig.getDrawableResource("cmcc_reader_icon_new"));
                		viewHolder.mNewIcon.setVisibility(View.VISIBLE);
        	        	  textWidth -= IMAGE_WIDTH_NEW;
                	}
                	else
                	{
                		viewHolder.mNewIcon.setVisibility(View.GONE);
                	}
                }
                
            }catch(NullPointerException npe){
                // Logging only; the row keeps whatever was bound before the failure.
                npe.printStackTrace();
            }
            if(viewHolder.mCheckBox != null)
            {
            	viewHolder.mCheckBox.setOnClickListener(checkboxOnClickListener);
            	// The position tag is what checkboxOnClickListener reads to find the chapter and
            	// the state key.
            	viewHolder.mCheckBox.setTag(position);
            	
            }
            if (viewHolder.mButton != null)
            {
            	viewHolder.mButton.setVisibility(View.GONE);
            }
            if (viewHolder.mDownLoadStatus != null)
            {
            	// The chapter-id tag lets setDoubleBlockSync and setDownloadStatusText find this
            	// row among the visible children.
            	viewHolder.mDownLoadStatus.setTag(
            			((ChapterListRsp_ChapterInfo)mChapterInfoList.get(position)).getChapterID());
            }
            if(viewHolder.mTextView != null){
            	// The final width leaves room for about 4.5 characters of the size text and the
            	// download icon margin. For example, 720 after a paid chapter's add-back, minus a
            	// 39-pixel "new" badge, is 681; minus 4.5 × 30 = 135 is 546; minus a 10-pixel
            	// margin is 536.
            	textWidth = textWidth - (int)(4.5 * mContext.getResources().getDimensionPixelSize(ResourceConfig.getDimenResource("bookabstratct_textsize_size")))
            	- mContext.getResources().getDimensionPixelSize(ResourceConfig.getDimenResource("booklist_download_icon_marginright"));     	          	
            	viewHolder.mTextView.setMaxWidth(textWidth);
            	
            }
            
            return convertView;
        }

        /**
         * Volume title row: the name on the shared title layout plus its divider line.
         */
        private View getVolumeTitleView(int position, View convertView, ChapterInfo chapterInfo) {
            ViewHolder viewHolder = null;
            if (convertView != null && ((ViewHolder)convertView.getTag()).mChapterType == chapterInfo.getChapterInfoType()) {
                viewHolder = (ViewHolder)convertView.getTag(); 
            }else{
                convertView = mInflater.inflate(ResourceConfig.getLayoutResource("book_title_chapter_item"), null);
                viewHolder = new ViewHolder(chapterInfo.getChapterInfoType());
                viewHolder.mTextView = (TextView)convertView.findViewById(ResourceConfig.getIdResource("block_separator_comm"));
                viewHolder.mLayout = (LinearLayout)convertView.findViewById(ResourceConfig.getIdResource("interal_line"));//分隔线
                convertView.setTag(viewHolder);
            }
            if(viewHolder.mTextView != null){
                viewHolder.mTextView.setText(chapterInfo.getChapterName());
            }
            if(viewHolder.mLayout != null){
            	viewHolder.mLayout.setBackgroundColor(436207616);
            }
           
            return convertView;
        }

        /**
         * Caches a row's child views; mChapterType records which row type built the view so the
         * binders reuse it only for the same type.
         */
        private class ViewHolder {
            TextView mTextView;
            ImageView mNewIcon;
            ImageView mFreeIcon;
            LinearLayout mLayout;
            TextView mTimeTextView;
            int mChapterType;
            Button mButton;
            TextView mChapterSize;
            CheckBox mCheckBox;
            RelativeLayout mRelativeLayout;
            TextView mDownLoadStatus;

            ViewHolder(int chapterType) {
                mChapterType = chapterType;
            }
        }
        
        /**
         * For content types "2" and "5" with both views present, a downloaded chapter shows the
         * label and hides the checkbox, and an undownloaded one shows the checkbox. Other content
         * types leave both views as inflated.
         */
        private void setDownloadStatus(View convertView, ViewHolder viewHolder, boolean isDownloaded) {
            if ((mContentType.equals("2") || mContentType.equals("5")) && 
            		viewHolder.mCheckBox != null && viewHolder.mDownLoadStatus != null) {
                if (isDownloaded) {//已下载
                	viewHolder.mCheckBox.setVisibility(View.GONE);
                	viewHolder.mDownLoadStatus.setVisibility(View.VISIBLE);
                } else {//未下载
                	viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                	viewHolder.mDownLoadStatus.setVisibility(View.GONE);
                	viewHolder.mCheckBox.setFocusable(false);
                }
            }
        }
        
    }
  
}
