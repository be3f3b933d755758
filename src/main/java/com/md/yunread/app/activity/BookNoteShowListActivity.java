/*
 * Shows the current reader's locally stored book notes and opens the notes of one record when a
 * row is tapped. onCreate runs initView, initData and initEvent in that order, because initData
 * attaches the adapter to the list view found in initView after loading notes for the reader's ID
 * from BookNoteDao. A tap passes the row's recordId to CurBookNoteListActivity.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BookNoteAdapter;
import com.md.yunread.app.database.BookNoteDao;
import com.md.yunread.app.model.BookNoteInfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.pullrefresh.CustomListView;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地笔记列表
 *
 */
public class BookNoteShowListActivity extends Activity {

	private CustomListView bookNoteListView;
	/**
	 * Replaced by the DAO result in initData; the empty list is only a starting value.
	 */
	private List<BookNoteInfo> bookNoteInfos = new ArrayList<BookNoteInfo>();
	private BookNoteDao bookNoteDao;
	private BookNoteAdapter adapter;
	private String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booknote);
		initView();
		initData();
		initEvent();
	}

	private void initView(){
		bookNoteListView = (CustomListView) findViewById(R.id.my_booknote_listview);
	}
	private void initData(){
		bookNoteDao = new BookNoteDao(this);
		
		// Created with no items and filled below once notes are loaded.
		adapter = new BookNoteAdapter(this, null);
		userid = String.valueOf(Reader.getInstance(this).getReaderid());
		bookNoteInfos = bookNoteDao.getAllBookNoteInfo(userid);
		// The adapter is attached only when notes exist, so a null or empty result leaves the list
		// with no adapter and no rows.
		if(bookNoteInfos != null && bookNoteInfos.size() > 0){
			adapter.clearItems();
			adapter.addItems(bookNoteInfos);	
			bookNoteListView.setAdapter(adapter);
		}	
	}
	private void initEvent(){
		bookNoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Reads the tapped item back through the list's own adapter by position.
				BookNoteInfo bookNoteInfo = (BookNoteInfo) ((Adapter)adapterView.getAdapter()).getItem(position);
				
				Bundle  data = new Bundle();
				data.putString("recordId", bookNoteInfo.recordId);
				Tools.gotoActivityAtParams(BookNoteShowListActivity.this, CurBookNoteListActivity.class, data);
			}
		});
	}
	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}

}
