/*
 * Declares the lifecycle, menu, key and layout hooks a hosting activity calls on its current
 * content page, plus hooks to save and pass on page variables.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

/**
 *  内容主体接口
 */
public interface IContentView
{	
	public boolean hasResumed();
	public boolean dispatchKeyEvent(KeyEvent event);
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public boolean onContextItemSelected(MenuItem item);
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo);
	/**
	 * AbstractContentView does not define onDestroy, onStop or sendRequest, so its concrete
	 * subclasses must; dispatchKeyEvent is met by View's own method.
	 */
	public void onDestroy();
	public void onPause();
	public void onResume();
	public void onStop();
	//下一步请求数据
	public void sendRequest();
	public void requestLayoutComb();
	public boolean requestFocusComb();
	public void setResumed(boolean value);
	
	/**
	 * 当该页面将要销毁时，如果该页面的EditText被点击过，则需要保存用户未编辑完成的字符串，以便返回该页面时可以自动恢复
	 */
	public void savePageVariables();

	/**
	 * 引导下一个要进入的页面。比如有些页面可能要读取用户输入的Url地址，输入的地址可以通过该参数传递到下一个界面使用。
	 */
	public void updatePageVariables(HashMap locationData);
}
