/*
 * Hosts one content area whose views change by tab, with full-screen loading, login-loading,
 * cancel and error overlays laid over it. onCreate inflates the overlays without a parent. The
 * first startContent call adds them to the container from getActivityContent. Each later call
 * swaps in the view cached in mHashMap for the given tag, asking the subclass to build it through
 * newContent if it is missing, and drives the pause/resume calls of the outgoing and incoming
 * views. The back key, context menus and activity lifecycle events are passed on to the current
 * view, and onDestroy destroys every cached view before clear() drops all references.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.CM_ProxyType;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LoadingHintView;
import com.obletec.bplusc.view.LogionLoadingHintView;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Subclasses supply the container through getActivityContent and build tab views in newContent;
 * startContent looks the view up in mHashMap again right after calling newContent.
 */
public abstract class SuperAbstractActivity extends CMActivity {

	/**
	 * Set in onCreate and cleared by the first startContent, so the four overlays are added to the
	 * container only once.
	 */
	private boolean isFirstIn;
	
    /**
     * Shared with subclasses; clear() empties it but keeps the instance, since the field is final.
     */
    protected final HashMap dataMap = new HashMap();

    /*
     * store the view and its corresponding tag name
     */
    protected HashMap mHashMap = new HashMap();

    /*
     * store the previous tag name
     */
    protected HashMap mPreviousTabTag = new HashMap();

    /*
     * store the current tag name
     */
    protected HashMap mCurrentTabTag = new HashMap();

    /*
     * the current view
     */
    protected IContentView mCurrentView;

    /*
     * the previous view
     */
    protected IContentView mPreviousView;

    /**
     * Set by either show method and nulled by either hide method, so at most one callback is
     * pending; it runs when the back key cancels loading or when startContent switches tabs.
     */
    private OnLoadingCancelListener mListener;

    /**
     * Only ACTION_DOWN of the back key is handled here; while either loading overlay is visible,
     * back cancels the load and the event is consumed instead of finishing the activity.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((mLoadingHintView !=null && mLoadingHintView.getVisibility() == View.VISIBLE) ||
                (mLogionLoadingHintView !=null && mLogionLoadingHintView.getVisibility() == View.VISIBLE)) {
                // The listener must be called before the hides, because each hide method sets
                // mListener to null.
                if (mListener != null) {
                    mListener.onLoadingCancel();
                }
                hideLoadingHint();
                hideLogionLoadingHintView();
                return true;
            } else {
                // After finish() the back event still goes on to the current view or to super
                // below.
                finish();
            }
        }
        if (mCurrentView != null) {
            return mCurrentView.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * stops the current or the previous view
     *
     * @param tag
     * the corresponding tag name
     */
    protected void clearViews(String tag, boolean isLoading) {
        // With isLoading true this stops mCurrentView, and with false it stops mPreviousView;
        // startContent uses false to stop the outgoing view.
        IContentView contentView = isLoading ? mCurrentView : mPreviousView;
        if (contentView != null) {
            contentView.onStop();
        }
    }

    public HashMap getCurrentTabTag() {
        return mCurrentTabTag;
    }

    private Button mButton;

    /*
     * show the loading hint view
     *
     * @param listener
     * the callback which be triggered only when the view is canceled
     */
    public void showLoadingHint(OnLoadingCancelListener listener) {
        // The overlays exist only between onCreate and clear(), so outside that span the call does
        // nothing and the listener is not stored.
        if (mCancelView != null) {
            mCancelView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
            // Only one loading overlay is shown at a time, so the login variant is hidden first.
            mLogionLoadingHintView.setVisibility(View.GONE);
            mLoadingHintView.setVisibility(View.VISIBLE);

            // Raises the overlay above the content views, which startContent inserts at index 0,
            // and above the other overlays.
            mLoadingHintView.bringToFront();
            mLoadingHintView.start();

            mListener = listener;
        }
    }

    /*
     * show the login loading hint view
     *
     * @param listener
     * the callback which be triggered only when the view is canceled
     */
    public void showLogionLoadingHintView(OnLoadingCancelListener listener) {

        // Unlike showLoadingHint there is no null check, so this must only be called after
        // onCreate and before clear().
        mCancelView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);
        mLoadingHintView.setVisibility(View.GONE);
        mLogionLoadingHintView.setVisibility(View.VISIBLE);

        mLogionLoadingHintView.bringToFront();
        mLogionLoadingHintView.start();

        mListener = listener;
    }
    private LoadingHintView mLoadingHintView;
    private LogionLoadingHintView mLogionLoadingHintView;
    private LoadingCancelView mCancelView;
    private LinearLayout mErrorView;
   
    private TextView mCancelViewText;
    private TextView mCancelViewRead;
    private TextView mCancelViewMobile;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Requests a window surface that has an alpha channel.
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        ReaderPreferences.load(this);

        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One shared FILL_PARENT parameter set is used when the overlays are added in
        // startContent, so each one covers the whole container.
        mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);

        // Inflated with a null parent, so these views are not attached to anything until the first
        // startContent call.
        mLoadingHintView = (LoadingHintView)inflater.inflate(ResourceConfig.getLayoutResource("loading_data_hint"), null);
        mLogionLoadingHintView = (LogionLoadingHintView)inflater.inflate(ResourceConfig.getLayoutResource("logion_loading_data_hint"), null);
        mLogionLoadingHintView.setBackgroundColor(ResourcesUtil.getColor((ResourceConfig.getColorResource("Loading_Background"))));
        
        mCancelView = (LoadingCancelView)inflater.inflate(ResourceConfig.getLayoutResource("loading_data_cancel_view"), null);
        mCancelViewMobile = (TextView)mCancelView.findViewById(ResourceConfig.getIdResource("loading_data_cancel_view1"));
        mCancelViewRead = (TextView)mCancelView.findViewById(ResourceConfig.getIdResource("loading_data_cancel_view3"));
        mCancelViewText = (TextView)mCancelView.findViewById(ResourceConfig.getIdResource("loading_data_cancel_view2"));
        mButton = (Button)mCancelView.findViewById(ResourceConfig.getIdResource("loading_data_cancel_button"));
     
        mErrorView = (LinearLayout)inflater.inflate(ResourceConfig.getLayoutResource("loading_data_error_view"), null);
        isFirstIn = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Receives the tag that has no cached view; it is expected to put an IContentView into
     * mHashMap under that same tag.
     */
    protected abstract void newContent(HashMap tabbarServiceData);

    /**
     * Must hold both the overlays and the tab views; startContent adds, removes and re-lays out
     * children of this group.
     */
    protected abstract ViewGroup getActivityContent();
    
    private ViewGroup.LayoutParams mParams;
    
	/**
	 * The current view's handling has no effect on the return value, which always comes from
	 * super.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		if (mCurrentView != null) {
			mCurrentView.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}

    public void hideCancelView() {
    	if (mCancelView != null) {
    		mCancelView.setVisibility(View.GONE);
    		mButton.setVisibility(View.GONE);
    	}
    }

    public void hideErrorView() {
    	if (mErrorView != null) {
    		mErrorView.setVisibility(View.GONE);
    	}
    }  
    
    /*
     * hide the loading hint view
     */
    public void hideLoadingHint() {
        // Stops the hint before hiding it and drops the listener without calling it, so hiding on
        // its own does not count as a cancel.
        if (mLoadingHintView != null) {
            mLoadingHintView.stop();
            mLoadingHintView.setVisibility(View.GONE);
            mListener = null;
        }
    }

    /*
     * hide the login loading hint view
     */
    public void hideLogionLoadingHintView() {
        if (mLogionLoadingHintView != null) {
            mLogionLoadingHintView.stop();
            mLogionLoadingHintView.setVisibility(View.GONE);
            mListener = null;
        }
    }

    public abstract void activityOnConfiguarationChanged();

    public void sendBroadcast(String str) {

    }

    /**
     * Switches the container to the view for the given tag. For example, calling with map A and
     * then with the same map object A sets both tab tags to A, removes the view and adds it back
     * at index 0, then only calls onResume on it.
     */
    protected final void startContent(final HashMap tag) {
        ViewGroup viewGroup = getActivityContent();

        // On the first call the cancel view and its button start out visible, and the other
        // overlays start out hidden.
        if (viewGroup != null && isFirstIn) {
			viewGroup.addView(mLoadingHintView, mParams);
			viewGroup.addView(mLogionLoadingHintView, mParams);
			viewGroup.addView(mCancelView, mParams);
			viewGroup.addView(mErrorView, mParams);
			mCancelView.setVisibility(View.VISIBLE);
			mButton.setVisibility(View.VISIBLE);
			mLoadingHintView.setVisibility(View.GONE);
			mLogionLoadingHintView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.GONE);
		}
        
        // A pending load is reported as cancelled before the switch, and hideLoadingHint then
        // clears the listener.
        if (mListener != null) {
            mListener.onLoadingCancel();
        }

        hideLoadingHint();
        isFirstIn = false;
        /*
         * change the previous view and the previous tag name
         */
        mPreviousTabTag = mCurrentTabTag;
        mCurrentTabTag = tag;

        // Views are cached by tag, so newContent runs only the first time a tag is shown, and
        // later switches reuse the same view.
        if (mHashMap.get(tag) == null) {
            newContent(tag);
        }

        /*
         * save the previous view
         */
        mPreviousView = mCurrentView;

        /*
         * change the current view
         */       
        mCurrentView = (IContentView)(mHashMap.get(tag));
        if (mCurrentView == null) {
        	mCurrentView = (IContentView)mErrorView;
        }

        /*
         * force the previous view to be removed from the view tree
         */
        if(!(mPreviousView instanceof LoadingErrorView)){
        	   // The error view is an overlay that stays in the tree, so it is only hidden and
        	   // never removed.
        	   viewGroup.removeView((View) mPreviousView);
        }else{
             hideErrorView();
        }

        /*
         * the current view must be a instance of view
         */
      View currentView = null;
        if (mCurrentView instanceof IContentView) {
        	currentView = (View) mCurrentView;
        }
        
        if (currentView != null ) {
        	if (!(currentView instanceof LoadingErrorView)) {
        	    // Index 0 keeps the tab view underneath every overlay that was added earlier.
        	    viewGroup.addView(currentView, 0);
        	} else {
        	    showErrorView();
        	}
        }

        /*
         * modify the page of these views
         */
        if (mCurrentTabTag != mPreviousTabTag) {

            /*
             * stop the previous view
             */
            clearViews(null, false);

            /*
             * the lifecycle of the corresponding views
             */
            if (mPreviousView != null) {
                // The outgoing view saves its page state and is paused before the incoming view
                // gets the new tag and is resumed.
                mPreviousView.savePageVariables();
                mPreviousView.onPause();
            }
            // The tag maps are compared by reference, so a different map object with equal
            // contents still counts as a change of tab and passes through here.
            mCurrentView.updatePageVariables(tag);
            mCurrentView.onResume();
        } else {
            mCurrentView.onResume();
        }

        // The container is laid out again after its children have changed.
        viewGroup.requestLayout();
    }

    protected void onPause() {
        super.onPause();
        if (mCurrentView != null) {
            mCurrentView.onPause();
            mCurrentView.setResumed(true);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
		if (mCurrentView != null) {
			mCurrentView.onCreateContextMenu(menu, v, menuInfo);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

    /**
     * Forwards the resume to the current view as well; startContent also calls onResume on it when
     * switching.
     */
    protected void onResume() {
        super.onResume();
        if (mCurrentView != null) {
            mCurrentView.onResume();
        }
    }

    protected void onDestroy() {

        // Every cached view is destroyed first, because clear() then empties mHashMap and sets it
        // to null.
        Iterator iterator = mHashMap.keySet().iterator();
        while (iterator.hasNext()) {
            IContentView contentView = (IContentView)mHashMap.get(iterator.next());
            if (contentView != null) {
                contentView.onDestroy();
            }
        }

        clear();
        mLoadingHintView = null;
        mLogionLoadingHintView = null;
        mCancelView = null;
        mErrorView = null;
        mParams = null;
        super.onDestroy();
    }
    
    /**
     * Releases the overlays, listener, views and maps; afterwards getCurrentTabTag returns null,
     * and startContent or the show methods must not be called again.
     */
    public void clear() {

        mListener = null;

        if (mLoadingHintView != null) {
            mLoadingHintView.clear();
            mLoadingHintView.destroyDrawingCache();
            mLoadingHintView = null;
        }
        
        if(mLogionLoadingHintView!=null){
        	mLogionLoadingHintView.clear();
        	mLogionLoadingHintView = null;
        }
        
        if(mCancelView != null){
        	mCancelView.clear();
        	mCancelView = null;
        }
        
        if(mErrorView != null){
        	mErrorView.removeAllViews();
        	mErrorView.setBackgroundDrawable(null);
        	mErrorView = null;
        }
        mCancelViewMobile = null;
        mCancelViewRead = null;
        mCancelViewText  = null;

        if(null != mButton){
        	 mButton.setBackgroundDrawable(null);
        	 mButton = null;
        }
       
        mParams = null;

        mCurrentView = null;
        mPreviousView = null;

        if (dataMap != null) {
            dataMap.clear();
        }
        // The tag maps are emptied before being set to null, so any holder of the map returned by
        // getCurrentTabTag also sees it emptied.
        if (mHashMap != null) {
            mHashMap.clear();
            mHashMap = null;
        }
        if (mPreviousTabTag != null) {
            mPreviousTabTag.clear();
            mPreviousTabTag = null;
        }
        if (mCurrentTabTag != null) {
            mCurrentTabTag.clear();
            mCurrentTabTag = null;
        }

    }

    /*
     * notified when the loading operation has been canceled
     */
    public interface OnLoadingCancelListener {
        void onLoadingCancel();
    }

	/**
	 * Hides the loading hint, which drops any listener without calling it, and then lifts the
	 * error view above the others; there is no null check, so the overlays must still exist.
	 */
	public void showErrorView() {
		hideLoadingHint();
		mCancelView.setVisibility(View.GONE);
		mButton.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);
		mErrorView.bringToFront();
	}

	/**
	 * Shows the cancel view with its colours and its button reapplied each time, and hides the
	 * error view.
	 */
	public void showCancelView() {
		try {
			mErrorView.setVisibility(View.GONE);
			mCancelView
					.setBackgroundColor(ResourcesUtil
							.getColor(ResourceConfig
									.getColorResource("background_color_oct")));
			mCancelView.setVisibility(View.VISIBLE);
			mCancelViewMobile.setTextColor(ResourcesUtil
					.getColor(ResourceConfig
							.getColorResource("Unite_Black_Text")));
			mCancelViewRead.setTextColor(ResourcesUtil.getColor(ResourceConfig
					.getColorResource("Unite_Black_Text")));
			mButton.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig
					.getDrawableResource("button_background")));
			mButton.setVisibility(View.VISIBLE);
			mCancelView.bringToFront();

			// On WIFI or MOBILE_NET the extra text is hidden; with any other proxy type it is
			// recoloured and shown.
			if (NetState.getInstance().getProxyType() == CM_ProxyType.WIFI
					|| NetState.getInstance().getProxyType() == CM_ProxyType.MOBILE_NET) {
				mCancelViewText.setVisibility(View.GONE);
			} else {

				mCancelViewText.setTextColor(ResourcesUtil
						.getColor(ResourceConfig
								.getColorResource("Unite_Black_Text")));
				mCancelViewText.setVisibility(View.VISIBLE);

			}
		} catch (Exception e) {
			// Any exception, for example from fields that are null after clear(), is printed, and
			// the views are left partly updated.
			e.printStackTrace();
		}
	}
    
	public View getLoadingHintView() {
		return mLoadingHintView;
	}
	
	public View getLogionLoadingHintView(){
		return mLogionLoadingHintView;
	}
	
	public Button getmButton() {
		return mButton;
	}
}
