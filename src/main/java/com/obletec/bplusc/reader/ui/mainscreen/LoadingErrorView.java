/*
 * A layout-inflated panel that meets the content-page contract with empty hooks while swallowing
 * every key and touch event it receives, so that input goes no further.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * loading和error界面
 */
public class LoadingErrorView extends LinearLayout implements IContentView
{
	private WindowManager.LayoutParams lp;

	private WindowManager wm;

	private int Tag_Activity;

	private SuperAbstractActivity mParent;
	public LoadingErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inflating Context must be a SuperAbstractActivity; any other Context makes this cast
		// throw ClassCastException during inflation.
		mParent = (SuperAbstractActivity)context;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true marks every key event handled, so none reach its children or the
		// activity's default key handling.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches are consumed without being passed to children, so views beneath cannot be tapped
		// through this panel.
		return true;
	}

	@Override
	public boolean hasResumed() {
		// Always reports not resumed; setResumed below ignores its argument, so this cannot
		// change.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public void onDestroy() {

	}
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}
	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void requestLayoutComb() {

	}

	@Override
	public boolean requestFocusComb() {
		return false;
	}

	@Override
	public void setResumed(boolean value) {

	}

	@Override
	public void savePageVariables() {

	}

	@Override
	public void updatePageVariables(HashMap locationData) {

	}

	@Override
	public void sendRequest() {
	}

}
