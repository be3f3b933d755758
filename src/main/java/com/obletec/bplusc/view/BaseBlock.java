/*
 * Base for a page section built as a LinearLayout whose first child is a titled separator bar,
 * which can carry a more link that calls the subclass's moreAction. Each constructor stores its
 * arguments and calls initView. initView asks the subclass for mLinearLayout through
 * initLinearLayout, picks one of two separator layouts from mBaseCatalogId, wires the more link,
 * inserts the separator at index 0 and styles it in initResources. updateUIResource repeats the
 * styling, and clearDump drops the held context and views. The nested Entry is a plain data holder
 * whose identity rests on three ids.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ResourcesUtil;

import java.util.List;

public abstract class BaseBlock {
    protected Context               mContextBlock;

    protected LayoutInflater        mInflater;

    protected BaseAdapter           mBaseAdapter;

    protected LinearLayout          mLinearLayout;

    protected View                  mSeparator;

    /**
     * Inflated only when mHaveMore is true, and not added to any layout in this class;
     * getMoreTextView reads from it.
     */
    public LinearLayout             mMore;

    protected TextView              separatorText;

    private TextView                mBaseMore;

    private ImageView               mBaseMoreIcon;

    protected String                mBlockId;

    public String                   mBlockName;

    protected String                mBlockType;

    public ListAdapter              mAdapter   = null;

    /**
     * Also selects the chapter-list separator layout in initView and initResources when it holds
     * one of the two chapter-list codes.
     */
    public String                   mBaseCatalogId;

    protected String                mPageId;

    public boolean                  mHaveMore;

    protected boolean               mHaveSeparator;
    
    /**
     * When true and the chapter-list layout is not chosen, no separator is inflated.
     */
    private boolean                 mIsTitle = false;

    private String                  mContentType;

    /**
     * Leaves mBlockName null, so initView stops right after initLinearLayout and builds no
     * separator or more link.
     */
    public BaseBlock(Context context, boolean hasMore) {
        this.mContextBlock = context;
        mInflater = (LayoutInflater) mContextBlock
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mHaveMore = hasMore;
        this.mHaveSeparator = true;
        this.mBlockId = null;
        this.mBlockType = null;
        this.mBaseCatalogId = null;
        this.mPageId = null;
        initView();
    }
    
    /**
     * mInflater stays null for a null context; initView uses it only when blockName is non-empty.
     */
    public BaseBlock(Context context, String blockName, boolean hasMore) {
        this.mContextBlock = context;
        
        if (this.mContextBlock != null) {
        	mInflater = (LayoutInflater) mContextBlock
        			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.mBlockName = blockName;
        this.mHaveMore = hasMore;
        this.mHaveSeparator = true;
        this.mBlockId = null;
        this.mBlockType = null;
        this.mBaseCatalogId = null;
        this.mPageId = null;
        initView();
    }

    /**
     * pagecode goes into mBaseCatalogId; in the chapter-list layout a contentType of "1", in any
     * letter case, also restyles the divider line.
     */
    public BaseBlock(Context context, String blockName, boolean hasMore, String pagecode, String contentType) {
        this.mContextBlock = context;
        mInflater = (LayoutInflater) mContextBlock
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mBlockName = blockName;
        this.mHaveMore = hasMore;
        this.mHaveSeparator = true;
        this.mBlockId = null;
        this.mBlockType = null;
        this.mContentType = contentType;
        this.mBaseCatalogId = pagecode;
        this.mPageId = null;
        initView();
    }

    /**
     * type sets mIsTitle; when it is true and mBaseCatalogId is null, no separator is inflated, so
     * the block has no title bar and the more link is not wired.
     */
    public BaseBlock(Context context, String title, boolean isShowMore,
    		boolean type) {
        this.mContextBlock = context;
        mInflater = (LayoutInflater) mContextBlock
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mBlockName = title;
        this.mHaveMore = isShowMore;
        this.mIsTitle = type;
        this.mHaveSeparator = true;
        this.mBlockId = null;
        this.mBlockType = null;
        this.mBaseCatalogId = null;
        this.mPageId = null;
        initView();
    }
    
    public BaseBlock(Context context, String blockName, boolean hasMore, String pagecode) {
        this.mContextBlock = context;
        mInflater = (LayoutInflater) mContextBlock
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mBlockName = blockName;
        this.mHaveMore = hasMore;
        this.mHaveSeparator = true;
        this.mBlockId = null;
        this.mBlockType = null;
        this.mBaseCatalogId = pagecode;
        this.mPageId = null;
        initView();
    }

	/**
	 * Order matters: initLinearLayout runs first because the separator is added to mLinearLayout
	 * at the end, and initResources runs last because it styles the views found on the way. A null
	 * or empty name returns right after the layout is created.
	 */
	private void initView(){
		initLinearLayout();
		if(mBlockName == null || mBlockName.length() == 0){
			return;
		}
        // == compares String references, so this branch is taken when mBaseCatalogId is the same
        // object as one of these literals, as when a literal constant is passed in.
        if (mBaseCatalogId == "CHAPTER_LIST_VIEW" || mBaseCatalogId == "CHAPTER_LIST_VIEW_FROM_BOOKABS") {
        	mSeparator = (LinearLayout) mInflater.inflate(ResourceConfig.getLayoutResource("booklist_item_separator_more"), null);
        	// Inside a BookReader, or for content type "1", the inner divider line gets its own
        	// drawable and side margins.
        	if((mContextBlock instanceof BookReader) || ((null != mContentType) && mContentType.equalsIgnoreCase("1"))){
            	LinearLayout line = (LinearLayout) mSeparator.findViewById(ResourceConfig.getIdResource("interal_line"));
            	line.setBackgroundDrawable(mContextBlock.getResources().getDrawable(ResourceConfig.getDrawableResource("content_background_devider")));
                // The new params keep only the line's current width and height, then add equal
                // side margins; a 16 px dimension gives margins 16, 0, 16, 0.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(line.getLayoutParams().width, line.getLayoutParams().height);
                int margin = mContextBlock.getResources().getDimensionPixelSize(ResourceConfig.getDimenResource("chapterlistview_book_line_margin")); 
                params.setMargins(margin, 0, margin, 0);
                line.setLayoutParams(params);
            }
        }
        else{
        	// In title mode outside the chapter list, mSeparator stays null, so every later
        	// separator step is skipped.
        	if (!mIsTitle) {
        		mSeparator = (LinearLayout) mInflater.inflate(ResourceConfig.getLayoutResource("block_item_separator_more"), null);
			}
        }
        
        // separatorText exists only alongside mSeparator, and initResources relies on that
        // pairing.
        if (mSeparator != null) {
        	separatorText = (TextView) mSeparator.findViewById(ResourceConfig.getIdResource("block_separator_comm"));
        	separatorText.setText(mBlockName);
        	separatorText.setBackgroundDrawable(null);
		}
        // The more link and icon are looked up in mSeparator, so they are set up only when a
        // separator exists (not in title mode); mMore is a separate inflated
        // view used only by getMoreTextView.
        if (mHaveMore) {
            mMore = (LinearLayout) mInflater.inflate(ResourceConfig.getLayoutResource("block_item_separator_more"),
            		null);
            if (mSeparator != null) {
            mBaseMore = (TextView) mSeparator.findViewById(ResourceConfig.getIdResource("more"));
            mBaseMore.setVisibility(View.VISIBLE);
            mBaseMore.setFocusable(false);
            mBaseMore.setOnClickListener(mMoreClickListener);
            mBaseMoreIcon = (ImageView) mSeparator.findViewById(ResourceConfig.getIdResource("more_image"));
            mBaseMoreIcon.setVisibility(View.VISIBLE);
            }
        }
        // Index 0 keeps the separator above any rows the subclass added in initLinearLayout.
        if (mLinearLayout != null && mSeparator != null) {
			mLinearLayout.addView(mSeparator, 0);
		}
        initResources();
	}

    /**
     * Applies colors, drawables and sizes to views that already exist; it inflates nothing, so it
     * can run again through updateUIResource.
     */
    private void initResources() {
        if (mSeparator != null) {
            if (mContextBlock instanceof BookReader) {
                mSeparator.setBackgroundDrawable(null);
            }
            else {
                mSeparator.setBackgroundColor(mContextBlock.getResources()
                        .getColor(ResourceConfig.getColorResource("chapterlist_bg_color")));
            }
            separatorText.setTextColor(ResourcesUtil
                    .getColor(ResourceConfig.getColorResource("block_separator_comm_color")));
            // The same reference check as in initView: the title background is applied only
            // outside the chapter-list layouts.
            if(mBaseCatalogId != "CHAPTER_LIST_VIEW" && mBaseCatalogId != "CHAPTER_LIST_VIEW_FROM_BOOKABS"){
            	separatorText.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig
            			.getDrawableResource("block_title_bg")));
            }else{
            	separatorText.setBackgroundDrawable(null);
            }
            
            // The height is written into the existing params object, in pixels from the
            // ListItem_height_layout dimension, and the text size is fixed at 17 dip.
            LinearLayout.LayoutParams textAreaParams = (LinearLayout.LayoutParams) separatorText
                    .getLayoutParams();

            textAreaParams
                    .height = (int) mContextBlock.getResources().getDimension(ResourceConfig.getDimenResource("ListItem_height_layout"));
            

            separatorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }
        // mBaseMore is set only when a separator existed and the more option was on, so title mode
        // skips this.
        if (mHaveMore && mBaseMore != null) {
            mBaseMore.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("Unite_Blue_Text")));
            mBaseMoreIcon.setImageDrawable(ResourcesUtil.getDrawable(ResourceConfig
                    .getDrawableResource("block_more_icon")));
        }
    }

    /**
     * Called from every constructor before the subclass's field initializers and constructor body
     * run, so it can use only what BaseBlock has set. It should assign mLinearLayout; otherwise
     * the separator is never added and getBlockView returns null.
     */
    protected abstract void initLinearLayout();
    
    public void updateUIResource() {
        initResources();
    }
    
    public View getBlockView() {
        return mLinearLayout;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView attaches it to mBaseMore.
     */
    private View.OnClickListener mMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            moreAction();
        }
    };

    /**
     * Runs when the more text on the separator is clicked.
     */
    public abstract void moreAction();

    public void refreshBlockView() {

    }

    public void setBlockId(String id) {
        mBlockId = id;
    }

    public void setPageId(String pageId) {
        mPageId = pageId;

    }

    public void setBlockType(String type) {
        mBlockType = type;
    }

    public String getBlockId() {
        return mBlockId;
    }

    public String getBlockName() {
        return mBlockName;
    }

    public String getBlockType() {
        return mBlockType;
    }

    public String getPageId() {
        return mPageId;
    }

    /**
     * Counts download records whose type is not 3. It returns true for 0 to 19 such rows, and
     * false for 20 or more or when the query returns null.
     */
    protected boolean checkDownloadNum() {
        // 检查下载个数, 不超过20
        List downloadList = DownloadDAO.Instance()
                .getDownloadDataByCondition("type<>3", null, null);
        if (downloadList != null && downloadList.size() < 20) {
            return true;
        }
        return false;
    }
    
    /**
     * Releases the context, inflater, views and ids; afterwards getBlockView returns null and
     * getMoreTextView cannot be called.
     */
    public void clearDump() {
    	
    	mContextBlock = null;
    	mInflater = null;
    	
        mBlockId = null;
        mBlockType = null;
        mBlockName = null;
        mAdapter = null;
        mBaseCatalogId = null;
        
    	mSeparator = null;
        mMore = null;
        mLinearLayout = null;
        mBaseAdapter = null;
        mPageId = null;
    	
    }
    
    public void setListFirstPo() {
    }
    
    public void setListLastPo() {
    }
    
    public void setFocusFalse() {
    }
    
    public void setFocusTrue() {
    }
    

    /**
     * Requires mHaveMore to have been true at construction and clearDump not yet called, since
     * mMore is null otherwise. It returns the more text inside mMore, not the one on the
     * separator.
     */
    public TextView getMoreTextView() {
    	return (TextView) mMore.findViewById(ResourceConfig.getIdResource("more"));
    }

    @SuppressWarnings("unused")
	public static final class Entry {
        public String  id;
        public String  name;
        public String  data;
        public String  authorName;
        public String  authorId;

        public String  contentName;
        public String  contentId;

        public String  label;

        public String  catalogName;
        public String  catalogId;
        public String  chapterId;

        public String  iconUrl;
        public String  iconUrlBig;
        public String  iconUrlSmall;
        public int     icon;
        public int     iconSmall;

        public String  layoutType;
        public String  contentType;
        public String  updateDate;

        public String  pos;
        public String  pageDesc;

        public boolean parent;

        public int     isUpdate;

        public String  count;
        public Intent  intent;
        public String  adObjectType;

        public String  cpPrice;
        public String  cpDiscount;
        public String  originalCost;
        public String  imageUrl;
        public String  singlePrice;
        public String  minimumPrice;
        public String  bookScore;

        public String  saleStatus;
        public String  DiscountAmount;
        public String  PromotionDesc;
        public String  speakerID;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Entry other = (Entry) obj;
            if (authorId == null) {
                if (other.authorId != null) {
                    return false;
                }
            }
            else if (!authorId.equals(other.authorId)) {
                return false;
            }

            if (contentId == null) {
                if (other.contentId != null) {
                    return false;
                }
            }
            else if (!contentId.equals(other.contentId)) {
                return false;
            }
            if (id == null) {
                if (other.id != null) {
                    return false;
                }
            }
            else if (!id.equals(other.id)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((authorId == null) ? 0 : authorId.hashCode());
            result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }
    }
}
