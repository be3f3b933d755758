/*
 * Base for a UI block: a LinearLayout supplied by a subclass, optionally headed by a separator row
 * that shows the block name and a more link. Every constructor stores its arguments and then calls
 * initView, which calls the subclass's initLinearLayout, picks and inflates the separator by
 * catalog id and title flag, wires the more link to the abstract moreAction, inserts the separator
 * at index 0 and styles it through initResources; updateUIResource repeats that styling. Entry is
 * a plain item holder compared by authorId, contentId and id, and clearDump drops the held
 * references.
 */
package com.md.yunread.app.model;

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

public abstract class BaseBlock {

	/**
	 * equals and hashCode both use only authorId, contentId and id, so two entries with those
	 * three equal (or both null) match even when names or prices differ, which keeps them
	 * consistent as hash keys.
	 */
	public static final class Entry {
		public Intent intent;
		public int icon;
		public int iconSmall;
		public String pageDesc; //翻页描述
		public String iconUrl;
		public String iconUrlSmall; 
		public String iconUrlBig; 
		public String id; // catalogId or contentId
		public String name; // catalogName or contentName
		public String label; // 分组名称
		public String catalogId;
		public String catalogName;
		public String contentId;
		public String contentName;
		public String chapterId; //章节ID
		public String imageUrl;
		public String updateDate;
		public String contentType;
		public String authorId;
		public String authorName;
		public String bookScore;
		public String cpPrice;
		public String cpDiscount;
		public String originalCost;
		public String singlePrice;
		public String DiscountAmount;
		public String minimumPrice;
		public String saleStatus; // 销售按钮状态
		public String speakerID;
		public String layoutType;
		public String data;
		public String pos;
		public boolean parent;
		public int isUpdate = 0; //最近更新是否更新
		//广告推荐
		public String adObjectType;
		public String count;//文章阅读量
		public String PromotionDesc;
		
		@Override
		public int hashCode() {
			// Each field is folded in with the usual 31 multiplier; a null field adds 0.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((authorId == null) ? 0 : authorId.hashCode());
			result = prime * result
					+ ((contentId == null) ? 0 : contentId.hashCode());
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Entry other = (Entry) obj;
			if (authorId == null) {
				if (other.authorId != null)
					return false;
			} else if (!authorId.equals(other.authorId))
				return false;
			if (contentId == null) {
				if (other.contentId != null)
					return false;
			} else if (!contentId.equals(other.contentId))
				return false;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}
		
	}
	
	protected LayoutInflater mInflater;

	protected Context mContextBlock;
	
	protected String mBlockId;

	protected String mBlockType;

	protected String mPageId;
	
	public String mBlockName;
	
	protected boolean mHaveSeparator;
	
	public String mBaseCatalogId;
	
	private String mContentType;
	
	public ListAdapter mAdapter = null;

	protected View mSeparator;

	protected LinearLayout mLinearLayout;
	/**
	 * Separate more row, inflated only when mHaveMore is set; nothing here adds it to
	 * mLinearLayout.
	 */
	public LinearLayout mMore;
	
	public boolean mHaveMore;	

	protected TextView separatorText;

	private TextView mBaseMore;
	private ImageView mBaseMoreIcon;
	/**
	 * Set only by the constructor that takes isTitle; when true, a block outside the chapter lists
	 * gets no separator.
	 */
	private boolean mIsTitle;

	protected BaseAdapter mBaseAdapter;
	
	/**
	 * Called from every constructor through initView, before a subclass's own field initializers
	 * and constructor body run, so implementations cannot rely on subclass fields; the separator
	 * is added only if mLinearLayout is non-null afterward.
	 */
	protected abstract void initLinearLayout();

	public BaseBlock (Context context, String blockName, boolean more, boolean isTitle)
    {
        this.mContextBlock = context;
        this.mInflater = (LayoutInflater) mContextBlock.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mBlockName = blockName;
        this.mHaveMore = more;
        this.mHaveSeparator = true;
        this.mBlockId = null;
        this.mBlockType = null;
        this.mBaseCatalogId = null;
        this.mPageId = null;
        this.mIsTitle = isTitle;
        initView();
    }
	
	/**
	 * The only constructor that checks the context for null before asking it for the inflater.
	 */
	public BaseBlock (Context context, String blockName, boolean more)
	{
		this.mContextBlock = context;
		if (mContextBlock != null)
		{
			this.mInflater = (LayoutInflater) mContextBlock.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		this.mBlockName = blockName;
		this.mHaveMore = more;
		this.mHaveSeparator = true;
		this.mBlockId = null;
		this.mBlockType = null;
		this.mBaseCatalogId = null;
		this.mPageId = null;
		initView();
	}
	
	public BaseBlock (Context context, String blockName, boolean more, String blockCatalogId)
	{
		this.mContextBlock = context;
		this.mInflater = (LayoutInflater) mContextBlock.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mBlockName = blockName;
		this.mHaveMore = more;
		this.mHaveSeparator = true;
		this.mBlockId = null;
		this.mBlockType = null;
		this.mBaseCatalogId = blockCatalogId;
		this.mPageId = null;
		initView();
	}
	
	/**
	 * Sets no name, so initView returns right after initLinearLayout: no separator and no more
	 * row.
	 */
	public BaseBlock (Context context, boolean more)
	{
		this.mContextBlock = context;
		this.mInflater = (LayoutInflater) mContextBlock.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mHaveMore = more;
		this.mHaveSeparator = true;
		this.mBlockId = null;
		this.mBlockType = null;
		this.mBaseCatalogId = null;
		this.mPageId = null;
		initView();
	}
	
	/**
	 * The only constructor that sets mContentType; a value of 1, in any case, gives a chapter-list
	 * separator the divider line and its margins.
	 */
	public BaseBlock (Context context, String blockName, boolean more, String blockCatalogId, String contentType)
	{
		this.mContextBlock = context;
		this.mInflater = (LayoutInflater) mContextBlock.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mBlockName = blockName;
		this.mHaveMore = more;
		this.mHaveSeparator = true;
		this.mBlockId = null;
		this.mBlockType = null;
		this.mContentType = contentType;
		this.mBaseCatalogId = blockCatalogId;
		this.mPageId = null;
		initView();
	}

	public void clearDump()
	{	
		// Afterward getBlockView returns null and getMoreTextView would dereference a null mMore.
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
	
	public void setBlockId(String id)
	{
		mBlockId = id;
	}

	public String getBlockId()
	{
		return mBlockId;
	}
	
	public void setPageId(String pageId)
	{
		mPageId = pageId;
	}

	public String getPageId()
	{
		return mPageId;
	}

	/**
	 * set block type
	 */
	public void setBlockType(String  blockType)
	{
		this.mBlockType = blockType;
	}

	public String  getBlockType()
	{
		return mBlockType;
	}
	
	public String getBlockName()
	{
		return mBlockName;
	}
	
	private void initView()
    {
        // Runs before the name check, so even an unnamed block gets its layout built.
        initLinearLayout();

        //Block有名字才显示
        if (mBlockName == null || mBlockName.length() == 0)
        {
            return ;
        }

        // Both chapter-list catalog ids use the chapter separator layout; every other block uses
        // the block separator.
        if ("CHAPTER_LIST_VIEW".equals(mBaseCatalogId) || "CHAPTER_LIST_VIEW_FROM_BOOKABS".equals(mBaseCatalogId))
        {
            mSeparator = (LinearLayout) mInflater.inflate(
                    ResourceConfig.getLayoutResource("booklist_item_separator_more"), null);
            // Inside a BookReader, or for content type 1, the inner line gets the divider drawable
            // and equal left and right margins from chapterlistview_book_line_margin.
            if((mContextBlock instanceof BookReader) || (mContentType != null && mContentType.equalsIgnoreCase("1")))
            {
                LinearLayout mLayout = (LinearLayout) mSeparator.findViewById(ResourceConfig.getIdResource("interal_line"));
                mLayout.setBackgroundDrawable(mContextBlock.getResources().getDrawable(ResourceConfig.getDrawableResource("content_background_devider")));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mLayout.getLayoutParams().width, mLayout.getLayoutParams().height);
                lp.setMargins(mContextBlock.getResources().
                        getDimensionPixelSize(ResourceConfig.getDimenResource("chapterlistview_book_line_margin")), 
                        0, mContextBlock.getResources().
                        getDimensionPixelSize(ResourceConfig.getDimenResource("chapterlistview_book_line_margin")), 0);
                mLayout.setLayoutParams(lp);
            }
        }
        else //非章节列表不显示line
        {
        	// A title block outside the chapter lists leaves mSeparator null, so no name row is
        	// shown.
        	if(!mIsTitle){
        		mSeparator = (LinearLayout) mInflater.inflate(
        				ResourceConfig.getLayoutResource("block_item_separator_more"), null);
        	}
        }
        if (mSeparator != null)
        {
            // The name text starts with no background; initResources sets the final one.
            separatorText = (TextView) mSeparator.findViewById(ResourceConfig.getIdResource("block_separator_comm"));
            separatorText.setText(mBlockName);
            separatorText.setBackgroundDrawable(null);
        }

        if (mHaveMore)
        {
            // mMore is inflated separately, but the more text and icon are taken from mSeparator,
            // so a block with more and no separator gets no more text here; getMoreTextView reads
            // from mMore instead.
            mMore = (LinearLayout) mInflater.inflate(
                    ResourceConfig.getLayoutResource("block_item_separator_more"), null);
        }

        // The more text and icon are looked up in mSeparator, so they exist only when the block
        // has both a name and a separator.
        if (mHaveMore && mSeparator != null)
        {
            mBaseMore = (TextView)mSeparator.findViewById(ResourceConfig.getIdResource("more"));
            mBaseMore.setVisibility(View.VISIBLE);
    		mBaseMore.setFocusable(false);
            mBaseMore.setOnClickListener(mMoreClickListener);

            mBaseMoreIcon = (ImageView)mSeparator.findViewById(ResourceConfig.getIdResource("more_image"));
            mBaseMoreIcon.setVisibility(View.VISIBLE);
        }

        //如果为空，表示不显示标签
        if (mLinearLayout != null && mSeparator!=null) {
            // Index 0 puts the separator above whatever initLinearLayout added.
            mLinearLayout.addView(mSeparator, 0);
        }

        initResources();
    }
	
	public void updateUIResource()
	{
		initResources();
	}
	
	private void initResources()
	{
		// Everything here depends on mSeparator and separatorText, which exist only for named
		// blocks that got a separator.
		if (mSeparator != null)
		{
			// Inside a BookReader the separator has no background; elsewhere it takes
			// chapterlist_bg_color.
			if(mContextBlock instanceof BookReader)
			{
				mSeparator.setBackgroundDrawable(null);
			}
			else
			{
				mSeparator.setBackgroundColor(mContextBlock.getResources().getColor(ResourceConfig.getColorResource("chapterlist_bg_color")));
			}
			separatorText.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("block_separator_comm_color")));
			// Chapter lists keep a plain title; other blocks get the block_title_bg drawable
			// behind the name.
			if ("CHAPTER_LIST_VIEW".equals(mBaseCatalogId) || "CHAPTER_LIST_VIEW_FROM_BOOKABS".equals(mBaseCatalogId))
	        {
	            separatorText.setBackgroundDrawable(null);
	        }
	        else
	        {
            	separatorText.setBackgroundDrawable(ResourcesUtil.getDrawable(
                        ResourceConfig.getDrawableResource("block_title_bg")));
	        }
			// The height from ListItem_height_layout is written into the existing layout params
			// object.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) separatorText.getLayoutParams();
            params.height = (int) mContextBlock.getResources().getDimension(ResourceConfig.getDimenResource("ListItem_height_layout"));
            // Text size is 17 dip whatever the resources say.
            separatorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		}
		// Needs mBaseMore and mBaseMoreIcon from initView, which only exist when the block has
		// a name and a separator; skipped otherwise.
		if (mHaveMore && mBaseMore != null)
		{
			mBaseMore.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("Unite_Blue_Text")));
			mBaseMoreIcon.setImageDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("block_more_icon")));
		}
	}
	
	/**
	 * Empty here; subclasses may override it.
	 */
	public void refreshBlockView(){
		
	}

	/**
	 * Set by the field initializers, which run before any constructor body, so it exists when
	 * initView attaches it.
	 */
	private View.OnClickListener mMoreClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	moreAction();
        }

    };

    public View getBlockView()
	{
		return mLinearLayout;
	}

    public abstract void moreAction();

    /**
     * Reads from mMore, which is inflated only when the block has more; otherwise mMore is null.
     */
    public TextView getMoreTextView()
    {
    	return (TextView)mMore.findViewById(ResourceConfig.getIdResource("more"));
    }

    /**
     * List getFocus
     */
    public void setListFirstPo(){
    }
    
    /**
     * List lost Focus
     */
    public void setListLastPo() {
    }
    
    /**
     * Set Focus False
     */
    public void setFocusFalse(){};
    
    /**
     * Set Focus True
     */
    public void setFocusTrue(){};
    
    /**
     * Calls DownloadDAO.Instance() and then returns false in every case; subclasses may override
     * it.
     */
    protected boolean checkDownloadNum() {
    	DownloadDAO.Instance();
    	return false;
    }
}
