/*
 * Builds the reader's top bar from the title_bar layout: six slots (back, add to bookshelf,
 * comment, bookmark, share, more), each a RelativeLayout with an inner Button or ImageView. A
 * shared click listener toggles the selected ButtonType and then reports it to a ToolsBarObserver.
 * A shared touch listener highlights the touched slot, in day or night style. Callers show, hide,
 * enable or disable slots by ButtonType. Both constructors run init before anything else, and
 * clear() nulls the views that most methods dereference, so it must be the last call.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ResourcesUtil;

public class TitleBar extends RelativeLayout{
	/**
	 * Used for resources and for the BookReader check in setBookMarkAdded and updateUIResource;
	 * clear() sets it to null.
	 */
	Context mContext;
	
    /**
     * Each slot's layout and its inner view carry the same ButtonType tag, so a tap anywhere in
     * the slot reports the same button.
     */
    RelativeLayout mBackLayout;   
    RelativeLayout mAddtoBookshelfLayout;
    RelativeLayout mCommentLayout;
    RelativeLayout mBookMarkLayout;
    RelativeLayout mShareLayout;
    RelativeLayout mMoreLayout;
    
    Button mBackButton;
    Button mAddtoBookshelfButton;
    
    ImageView mCommentImageView;
    ImageView mBookmarkImageView;
    ImageView mShareImageView;
    ImageView mMoreImageView;
    
    /**
     * Receives click reports. While it is null, clicks only update the selection.
     */
    ToolsBarObserver mObserver;

    public TitleBar(Context context) {
        super(context);
        mContext = context;
        init(mContext);
    }

    /**
     * Root of the inflated layout and the only child init adds to this bar; setViewGone and
     * setViewVisable act on it.
     */
    private View mView;    
    /**
     * Kept so that updateUIResource can re-apply the bookmark state after resources change.
     */
    private boolean mIsBookmarkAdded = false;
    private boolean mIsBookCollected = false;
    
    /**
     * Currently toggled button, or null for none; only MOREBUTTON has a visible selected look.
     */
    private ButtonType mSelectedTag = null;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init(mContext);
    }
        
    /**
     * Shared by the back, bookshelf, bookmark, share and more slots. The comment slot gets neither
     * a click listener nor a tag in init, so it never reaches this listener.
     */
    private View.OnClickListener mOnClickListener =  new View.OnClickListener(){

		public void onClick(View v) {
			// Selection is toggled before the observer hears of it; this path always passes false
			// as the second argument.
			checkSelectedButton((ButtonType) v.getTag());
			
			if( mObserver != null ){
				mObserver.onTopBarChecked( (ButtonType) v.getTag(), false );
			}
			
		}
    };
    
	/**
	 * Reached only from the default case of setInvisableButton; it leaves the back and bookmark
	 * slots as they are.
	 */
	private void invisableAll() {
		mAddtoBookshelfLayout.setVisibility(View.INVISIBLE);
		mCommentLayout.setVisibility(View.INVISIBLE);
		mShareLayout.setVisibility(View.INVISIBLE);
		mMoreLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only the more icon ever shows a selected state, so deselecting it clears every visual
	 * selection.
	 */
	private void resetTags() {
		mMoreImageView.setSelected(false); 
	}

    /**
     * Works as a toggle. If MOREBUTTON is selected and MOREBUTTON comes in, the tag becomes null
     * and the icon stays off after resetTags. If BOOKMARKBUTTON comes in instead, the tag becomes
     * BOOKMARKBUTTON and no icon is lit. A null argument always leaves the tag null.
     */
    public void checkSelectedButton(ButtonType btnType) {
    	resetTags();
    	
    	if (mSelectedTag == btnType) {
    		mSelectedTag = null;
    	}else{
    		mSelectedTag = btnType;
    		
    		if ( mSelectedTag != null){
				switch (mSelectedTag) {
					case MOREBUTTON:
						mMoreImageView.setSelected(true);
						break;
	
					default:
						break;
					}
    		}
    	}
	}

	public void clear() {
		 mContext = null;
 		 if(mView != null){
		 	mView.setBackgroundDrawable(null);
		 	mView = null;
        }
		 
		 // The observer is dropped first, so any click that arrives during teardown reports to no
		 // one.
		 mObserver = null;
		 
		 if(mBackLayout != null){
			 mBackLayout.removeAllViews();
			 mBackLayout.setBackgroundDrawable(null);
			 mBackLayout = null;
		 }
		 if(mAddtoBookshelfLayout != null){
			 mAddtoBookshelfLayout.removeAllViews();
			 mAddtoBookshelfLayout.setBackgroundDrawable(null);
			 mAddtoBookshelfLayout = null;
		 }
		 if(mCommentLayout != null){
			 mCommentLayout.removeAllViews();
			 mCommentLayout.setBackgroundDrawable(null);
			 mCommentLayout = null;
		 }
		 
		 if(mBookMarkLayout != null){
			 mBookMarkLayout.removeAllViews();
			 mBookMarkLayout.setBackgroundDrawable(null);
			 mBookMarkLayout = null;
		 }
		 
		 if(mShareLayout != null){
			 mShareLayout.removeAllViews();
			 mShareLayout.setBackgroundDrawable(null);
			 mShareLayout = null;
		 }
		 
		 if(mMoreLayout != null){
			 mMoreLayout.removeAllViews();
			 mMoreLayout.setBackgroundDrawable(null);
		     mMoreLayout = null;
		 }
		 
		 if(mBackButton != null){
			mBackButton.setBackgroundDrawable(null);
			mBackButton = null;
		}
			
		 if(mAddtoBookshelfButton != null){
			 mAddtoBookshelfButton.setBackgroundDrawable(null);
			 mAddtoBookshelfButton = null;
		}
		 
		 if(mCommentImageView != null){
			 mCommentImageView.setBackgroundDrawable(null);
			 mCommentImageView.setImageDrawable(null);
			 mCommentImageView = null;
		}
		 
		 if(mBookmarkImageView != null){
			 mBookmarkImageView.setBackgroundDrawable(null);
			 mBookmarkImageView.setImageDrawable(null);
			 mBookmarkImageView = null;
		}
		 
		 if(mShareImageView != null){
			 mShareImageView.setBackgroundDrawable(null);
			 mShareImageView.setImageDrawable(null);
			 mShareImageView = null;
		}
		 
		 if(mMoreImageView != null){
			 mMoreImageView.setBackgroundDrawable(null);
			 mMoreImageView.setImageDrawable(null);
			 mMoreImageView = null;
		}
		
		 mSelectedTag = null;
		 
		 // Detaches mView from this bar; every view field is already null at this point.
		 removeAllViews();
		 
		 setBackgroundDrawable(null);
	}
    
	/**
	 * With the tag already null, checkSelectedButton(null) keeps it null, and its resetTags call
	 * turns off the more icon.
	 */
	public void dimisMenu() {
		mSelectedTag = null;
		checkSelectedButton( mSelectedTag );
	}
	
	public void init(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
    	
        // Layout and view ids are resolved by name through ResourceConfig; the inflated root gets
        // its parent from addView below.
        mView = factory.inflate(ResourceConfig.getLayoutResource("title_bar"), null);
        
        mBackLayout = (RelativeLayout)mView.findViewById(ResourceConfig.getIdResource("back_layout"));
        mBackButton =  (Button) mView.findViewById(ResourceConfig.getIdResource("list_go_back"));
        
        mAddtoBookshelfLayout = (RelativeLayout)mView.findViewById(ResourceConfig.getIdResource("addtoBookshelf_layout"));
        mAddtoBookshelfButton  = (Button) mView.findViewById(ResourceConfig.getIdResource("addtoBookshelf_btn"));
        
        mCommentLayout = (RelativeLayout)mView.findViewById(ResourceConfig.getIdResource("comment_layout"));
        mCommentImageView  = (ImageView) mView.findViewById(ResourceConfig.getIdResource("comment_imageView"));
        
        mBookMarkLayout = (RelativeLayout)mView.findViewById(ResourceConfig.getIdResource("bookmark_layout"));
        mBookmarkImageView  = (ImageView) mView.findViewById(ResourceConfig.getIdResource("bookmark"));
        
        mShareLayout = (RelativeLayout)mView.findViewById(ResourceConfig.getIdResource("share_layout"));
        mShareImageView = (ImageView) mView.findViewById(ResourceConfig.getIdResource("share"));
        
        mMoreLayout = (RelativeLayout)mView.findViewById(ResourceConfig.getIdResource("more_layout"));
        mMoreImageView  = (ImageView) mView.findViewById(ResourceConfig.getIdResource("more"));
        
        addView(mView);
        
        //attach listener
        mBackLayout.setOnClickListener(mOnClickListener);
        // Both the layout and its inner view of each slot get the listener, so taps on the padding
        // count too.
        mBackButton.setOnClickListener(mOnClickListener);
        
        mAddtoBookshelfLayout.setOnClickListener(mOnClickListener);
        mAddtoBookshelfButton.setOnClickListener(mOnClickListener);
        
        mBookMarkLayout.setOnClickListener(mOnClickListener);
        mBookmarkImageView.setOnClickListener(mOnClickListener);
        
        mShareLayout.setOnClickListener(mOnClickListener);
        mShareImageView.setOnClickListener(mOnClickListener);
        
        mMoreLayout.setOnClickListener(mOnClickListener);
        mMoreImageView.setOnClickListener(mOnClickListener);
        
        //attach touch listeners
        mBackButton.setOnTouchListener(mTouchListener);
        // Touch goes on the inner views only; the comment image gets one even though it has no
        // click listener.
        mAddtoBookshelfButton.setOnTouchListener(mTouchListener);
        mBookmarkImageView.setOnTouchListener(mTouchListener);
        mCommentImageView.setOnTouchListener(mTouchListener);
        mShareImageView.setOnTouchListener(mTouchListener);
        mMoreImageView.setOnTouchListener(mTouchListener);
        
        
        //tags
        mBackLayout.setTag( ButtonType.LEAVEREADERPAGE );
        // onClick casts these tags back to ButtonType and passes them on.
        mBackButton.setTag( ButtonType.LEAVEREADERPAGE );
        
        mAddtoBookshelfLayout.setTag( ButtonType.ADDTOBOOKSHELF );
        mAddtoBookshelfButton.setTag( ButtonType.ADDTOBOOKSHELF );
        
        mBookMarkLayout.setTag( ButtonType.BOOKMARKBUTTON );
        mBookmarkImageView.setTag( ButtonType.BOOKMARKBUTTON );

        mShareLayout.setTag( ButtonType.SHAREBUTTON );
        mShareImageView.setTag( ButtonType.SHAREBUTTON );
        
        mMoreLayout.setTag( ButtonType.MOREBUTTON );
        mMoreImageView.setTag( ButtonType.MOREBUTTON );
        
        //init gone and visible status
        setInvisableButton( ButtonType.BOOKMARKBUTTON );
        
        // The bookmark slot was just set to GONE, so its space collapses until
        // setVisableButton(BOOKMARKBUTTON) is called.
        updateUIResource();
    }
	
	public boolean isBookmarkAdded() {
		return mIsBookmarkAdded;
	}
	
    /**
     * Does nothing once clear() has nulled the views, which also keeps the nulled mContext from
     * being used. True shows the completed text, size and colours, disables the button and removes
     * both click listeners, so further taps report nothing.
     */
    public void setAddToBookShelfStatus(boolean bEnable) {
    	if (mAddtoBookshelfLayout != null && mAddtoBookshelfButton != null) 
    	{
    		if (bEnable) {
    			mAddtoBookshelfButton.setText(mContext.getResources().getString(ResourceConfig.getStringResource("add_to_bookshelf_completed")));
    			mAddtoBookshelfButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(ResourceConfig.getDimenResource("title_bar_addtoBooshelf_completed_text_size")));
    			mAddtoBookshelfButton.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("add_to_bookshelf_completed_text_color")));
    			mAddtoBookshelfButton.setBackgroundColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("add_to_bookshelf_completed_bg_color")));
    			mAddtoBookshelfButton.setEnabled(false);
    			
    			mAddtoBookshelfLayout.setOnClickListener(null);
    			mAddtoBookshelfButton.setOnClickListener(null);
    		} else {
    			mAddtoBookshelfButton.setText(mContext.getResources().getString(ResourceConfig.getStringResource("add_to_bookshelf")));
    			mAddtoBookshelfButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(ResourceConfig.getDimenResource("title_bar_addtoBooshelf_text_size")));
    			mAddtoBookshelfButton.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("white")));
    			mAddtoBookshelfButton.setBackgroundColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("add_to_booshelf_background")));
    			mAddtoBookshelfButton.setEnabled(true);
    			
    			// Re-attaching the listeners also makes both views clickable again, which undoes
    			// an earlier setInvalidateButton(ADDTOBOOKSHELF).
    			mAddtoBookshelfLayout.setOnClickListener(mOnClickListener);
    			mAddtoBookshelfButton.setOnClickListener(mOnClickListener);
    		}
    	}
    }

	/**
	 * Ignores its argument, as do the other set...OnClickListener methods and setTitle; clicks
	 * reach callers only through the observer.
	 */
	public void setBookBackOnClickListener(OnClickListener l) {
		
	}

	public void setBookCollected(boolean isCollected) 
	{
		// Only stores the flag; no view in this class shows it.
		mIsBookCollected = isCollected;
	}

	public void setBookListOnClickListener(OnClickListener l) {

	}

	public void setBookMarkAdded(boolean bookMarkAdded) {
		// Inside a BookReader context the flag and icon are left unchanged, and the bookmark keeps
		// the background that updateUIResource sets.
		if (!(mContext instanceof BookReader)) {
			this.mIsBookmarkAdded = bookMarkAdded;
			if (mIsBookmarkAdded) {
				mBookmarkImageView.setImageDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("topbar_bookmark_icon_click")));
			} else {
				mBookmarkImageView.setImageDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("topbar_bookmark_icon")));
			}
		}		
	}

	public void setBookMarkOnClickListener(OnClickListener l) {

	}

	public void setCollectOnClickListener(OnClickListener l) {

	}

	/**
	 * Makes the layout and its inner view unclickable and leaves visibility as it is.
	 * LEAVEREADERPAGE and the remaining types fall to the default case and change nothing.
	 */
	public void setInvalidateButton(ButtonType type) {
        switch (type) {
        case MOREBUTTON:
        	mMoreLayout.setClickable(false);
        	mMoreImageView.setClickable(false);
        	break;
        	
        case ADDTOBOOKSHELF: 
        	mAddtoBookshelfLayout.setClickable(false);
        	mAddtoBookshelfButton.setClickable(false);
        	break;
        	
        case COMMENT:
        	mCommentLayout.setClickable(false);
        	mCommentImageView.setClickable(false);
        	break;
        	
        case BOOKMARKBUTTON:
        	mBookMarkLayout.setClickable(false);
        	mBookmarkImageView.setClickable(false);
        	break;		
        	
        case SHAREBUTTON:
        	mShareLayout.setClickable(false);
        	mShareImageView.setClickable(false);
        	break;
        	
        default: break;
        }
	}

	/**
	 * The bookmark slot uses GONE, so the row reflows; the other slots use INVISIBLE and keep
	 * their space. DOWNLOAD and ABSTRACTPAGE do nothing, while any other type, for example
	 * LEAVEREADERPAGE, hides all four slots through invisableAll.
	 */
	public void setInvisableButton(ButtonType button) {
        switch( button ){
        case COMMENT: mCommentLayout.setVisibility(View.INVISIBLE);
        	break;
        case BOOKMARKBUTTON: mBookMarkLayout.setVisibility(View.GONE);
        	break;
        case SHAREBUTTON: mShareLayout.setVisibility(View.INVISIBLE);
        	break;
        case ADDTOBOOKSHELF: mAddtoBookshelfLayout.setVisibility(View.INVISIBLE);
            break;
        case MOREBUTTON: mMoreLayout.setVisibility(View.INVISIBLE);
        	break;
        case DOWNLOAD:
        case ABSTRACTPAGE:
        	break;
        default: invisableAll();
       		break;	
        }
	}

	public void setTitle(String title) {

	}

	public void setTitleBarObserver(ToolsBarObserver observer) {
		// Only one observer is held; a new call replaces the previous one, and null stops the
		// reports.
		mObserver = observer;
	}

	/**
	 * Mirror of setInvalidateButton; the back slot has no case here, so it is never toggled.
	 */
	public void setValidateButton(ButtonType type) 
	{
        switch (type) {
        case COMMENT: 
                	mCommentLayout.setClickable(true);
                	mCommentImageView.setClickable(true);
                	break;
        case BOOKMARKBUTTON:
                	mBookMarkLayout.setClickable(true);
                	mBookmarkImageView.setClickable(true);
                	break;		
        case SHAREBUTTON:
                	mShareLayout.setClickable(true);
                	mShareImageView.setClickable(true);
                	break;
        case ADDTOBOOKSHELF:
                	mAddtoBookshelfLayout.setClickable(true);
                	mAddtoBookshelfButton.setClickable(true);
                	break;
        case MOREBUTTON:
                    mMoreLayout.setClickable(true);
                    mMoreImageView.setClickable(true);
                    break;
        default: break;
        }
	}
	
	public void setViewGone() {
		// Hides the inflated content while this bar itself stays attached.
		mView.setVisibility(View.GONE);
	}
	
	public void setViewVisable() {
		mView.setVisibility(View.VISIBLE);
	}

	/**
	 * Each case sets its slot to VISIBLE; MOREBUTTON and other types are ignored.
	 */
	public void setVisableButton(ButtonType type) 
	{
        // MOREBUTTON and LEAVEREADERPAGE fall to the default case, so the more slot, once hidden,
        // cannot be brought back through this method.
        switch (type) {
        case COMMENT: 
        	{
            	mCommentLayout.setVisibility(View.VISIBLE);
        	}
        	break;
        case BOOKMARKBUTTON: 
        	{
            	mBookMarkLayout.setVisibility(View.VISIBLE);
        	}
        	break;
        case SHAREBUTTON: 
        	{
            	mShareLayout.setVisibility(View.VISIBLE);
        	}
        	break;
        case ADDTOBOOKSHELF: 
        	{
            	mAddtoBookshelfLayout.setVisibility(View.VISIBLE);
        	}
            break;
            default: break;
        }
	}
	
	/*
	 * re-apply the bookmark background and the collected/bookmark states
	 */
    public void updateUIResource(){
    	// Only a BookReader context gets this background on the bookmark image; other contexts
    	// show the icon image that setBookMarkAdded chooses.
    	if( mContext instanceof BookReader ){
    		mBookmarkImageView.setBackgroundResource(ResourceConfig.getDrawableResource("topbar_comment"));
    	}
    	
		// Re-runs the setters with the stored flags so the views match the current state after
		// this resource pass.
		setBookCollected(mIsBookCollected);
		setBookMarkAdded(mIsBookmarkAdded);
    }

	private OnTouchListener mTouchListener = new OnTouchListener(){ 

		@SuppressWarnings("deprecation")
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Press and drag paint a highlight on the touched slot; any other action, such as up
			// or cancel, clears the backgrounds of all six slots, not just the touched one.
			if(event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE ){
				int resID;
				// The theme is read on each touch, so a day/night switch shows on the next press
				// without a rebuild.
				if (ReaderPreferences.getNightTheme()) {
					resID = ResourceConfig.getDrawableResource("tools_bar_icon_bg_pressed_night");
				} else {
					resID = ResourceConfig.getDrawableResource("tools_bar_icon_bg_pressed");
				}
				// Maps each inner view to its slot layout, so the highlight covers the whole slot.
				// Views that match none of these branches get no highlight.
				if( v.equals(mBackButton)){
					mBackLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
				}else if( v.equals(mAddtoBookshelfButton) ){
					mAddtoBookshelfLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
				}else if( v.equals(mCommentImageView)){
					mCommentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
				}else if( v.equals(mBookmarkImageView) ){
					mBookMarkLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
				}else if( v.equals(mShareImageView)){
					mShareLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
				}else if( v.equals( mMoreImageView ) ){
					mMoreLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
				}
			}else{
				// The null checks skip slots that clear() has already released.
				if( mBackLayout != null ){
					mBackLayout.setBackgroundDrawable(null);
				}
				if( mAddtoBookshelfLayout != null )
					mAddtoBookshelfLayout.setBackgroundDrawable(null);
				if( mCommentLayout != null )
					mCommentLayout.setBackgroundDrawable(null);
				if( mBookMarkLayout != null )
					mBookMarkLayout.setBackgroundDrawable(null);
				if( mShareLayout != null )
					mShareLayout.setBackgroundDrawable(null);
				if( mMoreLayout != null )
					mMoreLayout.setBackgroundDrawable(null);
			}
			
			// Returning false leaves the event unconsumed, so the view still runs its own press
			// handling and the click listener still fires.
			return false;
		}
		
	};
}
