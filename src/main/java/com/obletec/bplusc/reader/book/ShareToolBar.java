/*
 * A floating selection bar with share, note and copy buttons that forwards each tap to one
 * registered observer. It is built only from XML: the sole constructor takes an AttributeSet, and
 * onFinishInflate looks up the buttons and the two pointer triangles, so every method that uses
 * them depends on inflation having finished. While a button is pressed, its text takes a highlight
 * colour; on release it returns to mTextColor, which updateUIResource sets from the night-theme
 * preference. The note button is gated by an online-reading flag, and clear() releases the views
 * and recycles the held bitmap.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;

public class ShareToolBar extends LinearLayout {

	/**
	 * Values for setTriangleIcon; any other value leaves both triangles as they are.
	 */
	public static final int SHOW_TOP_TRIANGLE = 0;
	public static final int SHOW_BOTTOM_TRIANGLE = SHOW_TOP_TRIANGLE + 1;
	
	/**
	 * Resting text colour, set only by updateUIResource and restored by the touch listener on
	 * release.
	 */
	int mTextColor;
	
	private ButtonPressedObserver mObserver;

	private Button mShareButton;
	private Button mNoteButton;
	private Button mCopyButton;

    /**
     * Starts true, so note taps reach the observer until setNoteButtonImpression turns it off.
     */
    boolean isOnlineReading = true;

	private View mTopIcon;
	private View mBottomIcon;
	
	/**
	 * Bitmap held for callers; clear() recycles it, so it cannot be drawn after that.
	 */
	private Bitmap bm;
    
    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (ReaderPreferences.getNightTheme()) {
                        ((Button) v).setTextColor(getResources().getColor(
                                ResourceConfig.getColorResource("booklist_title_click_night_color")));
                    } else {
                        ((Button) v).setTextColor(getResources()
                                .getColor(ResourceConfig.getColorResource("blue")));
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    ((Button) v).setTextColor(mTextColor);
                    break;
            }

            // Returning false leaves the event unconsumed, so the button's own handling, including
            // its click listener, still runs.
            return false;
        }
    };

	public enum ShareButtonType {
		SHARE, NOTE, COPY
	}
	
	public interface ButtonPressedObserver{
		public void notifyButtonPressed(ShareButtonType type);
	}
	public ShareToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	final void buttonClick(ShareButtonType type)
	{
		if(mObserver != null)
			mObserver.notifyButtonPressed(type);
	}
	
	private void init()
	{
		mShareButton = (Button)findViewById(ResourceConfig.getIdResource("share_button"));
		mNoteButton = (Button)findViewById(ResourceConfig.getIdResource("note_button"));
		mCopyButton = (Button)findViewById(ResourceConfig.getIdResource("copy_button"));
		
		mShareButton.setOnTouchListener(mOnTouchListener);
		mNoteButton.setOnTouchListener(mOnTouchListener);
		mCopyButton.setOnTouchListener(mOnTouchListener);
		mShareButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				buttonClick(ShareButtonType.SHARE);
				
			}
		});
		mNoteButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
                // A second gate on top of setNoteButtonImpression disabling the button.
                if (isOnlineReading) {
                    buttonClick(ShareButtonType.NOTE);
                }
			}
		});
		mCopyButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				buttonClick(ShareButtonType.COPY);
				
			}
		});
		
		mTopIcon = findViewById(ResourceConfig.getIdResource("sharetoolbar_top_triangle"));
		mBottomIcon = findViewById(ResourceConfig.getIdResource("sharetoolbar_bottom_triangle"));
	}

	public void animationSetVisibility(int visibility) {
		setVisibility(visibility);
	}
	
	/**
	 * Each reference is nulled after its background is released; updateUIResource and
	 * setNoteButtonImpression use the buttons without null checks, so they cannot run afterwards.
	 */
	public void clear() {
		if (mShareButton != null) {
			mShareButton.setBackgroundDrawable(null);
			mShareButton = null;
		}
		if (mNoteButton != null) {
			mNoteButton.setBackgroundDrawable(null);
			mNoteButton = null;
		}
		if (mCopyButton != null) {
			mCopyButton.setBackgroundDrawable(null);
			mCopyButton = null;
		}
		if (mTopIcon != null) {
			mTopIcon.setBackgroundDrawable(null);
			mTopIcon = null;
		}
		if (mBottomIcon != null) {
			mBottomIcon.setBackgroundDrawable(null);
			mBottomIcon = null;
		}
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
		bm = null;
		removeAllViews();
		setBackgroundDrawable(null);
	}

	public Bitmap getBm() {
		return bm;
	}

	public void registerButtonPressedObserver(ButtonPressedObserver observer)
	{
		mObserver = observer;
	}
	
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

    /**
     * Offline greys the note button, clears any pressed state and disables it; online restores
     * black text and enables it. The same flag gates the click handler.
     */
    public void setNoteButtonImpression(boolean isOnlineReading) {
        this.isOnlineReading = isOnlineReading;
        if (isOnlineReading) {
            mNoteButton.setTextColor(Color.BLACK);
            mNoteButton.setEnabled(true);
        } else {
            mNoteButton.setTextColor(getResources().getColor(
                    ResourceConfig.getColorResource("Unite_Gray_Text")));
            mNoteButton.setPressed(false);
            mNoteButton.setEnabled(false);
        }
    }

	/**
	 * Assumes the parent is a RelativeLayout, truncates the coordinates to whole pixels and edits
	 * the existing params in place without requesting a layout.
	 */
	public void setPositionParam(float leftMargin, float topMargin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
		params.leftMargin = (int)leftMargin;
		params.topMargin = (int)topMargin;
	}

	/**
	 * Shows the requested triangle and hides the other with GONE, so the hidden one takes no
	 * space; visibility is set only when it would change.
	 */
	public void setTriangleIcon(int type)
	{
		switch(type)
		{
		case SHOW_TOP_TRIANGLE:
			if (mTopIcon != null && View.VISIBLE != mTopIcon.getVisibility())
				mTopIcon.setVisibility(View.VISIBLE);
			if (mBottomIcon != null && View.VISIBLE == mBottomIcon.getVisibility())
				mBottomIcon.setVisibility(View.GONE);
			break;
		case SHOW_BOTTOM_TRIANGLE:
			if (mBottomIcon != null && View.VISIBLE != mBottomIcon.getVisibility())
				mBottomIcon.setVisibility(View.VISIBLE);
			if(mTopIcon != null && View.VISIBLE == mTopIcon.getVisibility())
				mTopIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Night theme uses entry 5 of the theme text colours, otherwise white; this also becomes the
	 * colour the touch listener restores.
	 */
	public void updateUIResource() {
	    
	    if (ReaderPreferences.getNightTheme()) {
	        mTextColor = ThemeSettingValues.mTextColors[5];
	    } else {
	        mTextColor = Color.WHITE;
	    }
	    
	    mShareButton.setTextColor(mTextColor);
	    mNoteButton.setTextColor(mTextColor);
	    mCopyButton.setTextColor(mTextColor);
    }
}
