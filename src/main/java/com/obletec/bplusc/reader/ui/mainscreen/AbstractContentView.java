/*
 * A base frame for content pages hosted by a SuperAbstractActivity: it keeps the hosting activity,
 * tracks a resumed flag, and passes loading, error and cancel-view requests to the activity after
 * a null check. Touch events go straight to its children and are always reported as consumed.
 * clear() drops the activity reference and the children, after which every forwarding helper does
 * nothing.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * 内容主体抽象类
 */
public abstract class AbstractContentView extends FrameLayout implements IContentView
{
	/**
	 * Set in the constructor and nulled by clear(); each helper below checks it, so calls made
	 * after clear() are ignored.
	 */
	protected SuperAbstractActivity mParent;
	private boolean mHasResumed;
	private Button mButton;
	
	public AbstractContentView(Context context, SuperAbstractActivity parentActivity)
	{
		super(context);
		mParent = parentActivity;

		mHasResumed = true;
		
		// ViewGroup stores this flag on itself and passes it up only if a parent exists, which is
		// not yet the case during construction.
		requestDisallowInterceptTouchEvent(true);
	}

	public void clear() {
		if(mButton != null) {
			mButton.setBackgroundDrawable(null);
			mButton = null;
		}

		mParent = null;

		removeAllViews();
		setBackgroundDrawable(null);
	}

	/**
	 * Children are tried from the last added (drawn on top) to the first, stopping at the first
	 * that consumes the event; for children A then B, B sees it first and A only if B returns
	 * false. Returning true in every case tells the parent the event was handled.
	 */
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int childCount = getChildCount();
		for(int i = childCount - 1; i >= 0; i--)
		{
			View child = getChildAt(i);
			if(child.dispatchTouchEvent(event))
			{
				break;
			}
		}
		
		// 遮蔽掉MainScreen中的滑动事件
		return true;
	}
	
	protected View getLoadingHintView() {
		return (mParent != null) ? mParent.getLoadingHintView() : null;
	}

	protected View getLogionLoadingHintView() {
		return (mParent != null) ? mParent.getLogionLoadingHintView() : null;
	}

	public Button getmButton() {
		return mButton;
	}
	
	public boolean hasResumed()
	{
		return mHasResumed;
	}
	
    protected void hideCancelView() {
    	if(mParent != null) {
    		mParent.hideCancelView();
    		mParent.hideErrorView();
    	}
    }
    
	protected void hideErrorView() {
    	if(mParent != null) {
    		mParent.hideErrorView();
    	}
    }
	
    protected void hideLoadingHint() {
    	if(mParent != null) {
    		mParent.hideLoadingHint();
    	}
    }
    
    protected void hideLogionLoadingHintView() {
    	// Any exception thrown while hiding is swallowed.
    	try {
    		if(mParent != null) {
    			mParent.hideLogionLoadingHintView();
    		}
    	} catch (Exception e) {
    	}
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		return false;
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{

	}

	public void onPause()
	{
		mHasResumed = false;
	}

	public void onResume()
	{
		mHasResumed = true;
	}

	public void refresh() {
	}
	
	
	public boolean requestFocusComb() {
		return requestFocus();
	}

	
	public void requestLayoutComb() {
		requestLayout();
	}

	
	public void savePageVariables() {
		
	}

	public void setResumed(boolean hasResumed)
	{
		mHasResumed = hasResumed;
	}

	protected void showCancelView() {
    	if(mParent != null) {
    		mButton = mParent.getmButton();
    		// Takes the activity's shared button and replaces its click listener so a tap calls
    		// this view's refresh(); keeping it in mButton lets clear() drop its background.
    		mButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					refresh();
					
				}
    		});
    		mParent.showCancelView();
    	}
    }
    
	protected void showErrorView() {
    	if(mParent != null) {
    		mParent.showErrorView();
    	}
    }
	
    protected void showLoadingHint() {
    	showLoadingHint(null);
    }
    
    protected void showLoadingHint(SuperAbstractActivity.OnLoadingCancelListener listener) {
    	if(mParent != null) {
    		mParent.showLoadingHint(listener);
    	}
    }
    
    protected void showLogionLoadingHintView() {
    	showLogionLoadingHintView(null);
    }

    protected void showLogionLoadingHintView(SuperAbstractActivity.OnLoadingCancelListener listener) {
    	if(mParent != null) {
    		mParent.showLogionLoadingHintView(listener);
    	}
    }
    
	public void updatePageVariables(HashMap locationData)
	{	
		
	}
}
