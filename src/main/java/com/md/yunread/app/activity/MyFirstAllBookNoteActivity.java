/*
 * Activity that inflates activity_my_booknote and keeps a handle on its CustomListView. onCreate
 * runs initView, initData and initEvent in that order, and back, which the layout can bind as an
 * onClick handler, just finishes the screen.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.pullrefresh.CustomListView;

/**
 * 所有书评
 * 
 */
public class MyFirstAllBookNoteActivity extends Activity {

private ImageView ivbookPic;
private TextView tvbookName,tvbookWriter,tvNoteNum,tvbookNoteLastUpdatTime;
private CustomListView bookNoteListView;

@Override
protected void onCreate(Bundle savedInstanceState)
{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booknote);
        
    	// initView must run after setContentView, because findViewById only searches the inflated
    	// layout.
    	initView();
		initData();
		initEvent();
		
}

    
	private void initView() {
			
		bookNoteListView = (CustomListView) findViewById(R.id.my_booknote_listview);
	}
	
	private void initData()
	{
		
	}
	
	private void initEvent() {
	
	}



public void back(View v){
	finish();
}



}
