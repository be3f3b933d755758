/*
 * Fills cur_booknote_item rows with the time, source text and note text of BookNoteInfo items. The
 * list goes to AdapterHelper, which supplies getItem for getView. The same list reference is also
 * kept here for addNewsItem.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.android.common.AdapterHelper;
import com.md.yunread.app.R;
import com.md.yunread.app.model.BookNoteInfo;

import java.util.List;

public class CurentBookNoteAdapter extends AdapterHelper{

	private Context mContext;
	private List<BookNoteInfo> listItems;

	public CurentBookNoteAdapter(Context context,
			List<BookNoteInfo> mCurBookNoteList) {
		super(context, mCurBookNoteList);
		listItems = mCurBookNoteList;
		mContext = context;
	}
	
	/**
	 * Caches the row views in the view tag. The delete icon is looked up, but no click handling is
	 * attached in this adapter.
	 */
	public class CurrentNoteHolder {
		public ImageView img;
		public TextView addNoteTime;
		public TextView articalContent;
		public TextView noteContent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CurrentNoteHolder holder = null;

		if (convertView == null) {
			convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	        		.inflate(R.layout.cur_booknote_item, null);
			holder = new CurrentNoteHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.iv_delete_cur_note);
			holder.addNoteTime = (TextView)convertView.findViewById(R.id.tv_add_note_time);
			holder.articalContent = (TextView)convertView.findViewById(R.id.tv_book_content);
			holder.noteContent = (TextView)convertView.findViewById(R.id.tv_book_cur_note);

			convertView.setTag(holder);
		}else {
			holder = (CurrentNoteHolder) convertView.getTag();
		}

		// Read through the superclass's getItem rather than listItems, so rows show whatever list
		// AdapterHelper holds.
		BookNoteInfo bookNoteItem = (BookNoteInfo) getItem(position);

		// 设置值
		// 添加时间
		String addTime = bookNoteItem.addTime;
		holder.addNoteTime.setText(addTime);
		// 原文内容
		String content = bookNoteItem.articleContent;
		holder.articalContent.setText(content);
		// 笔记内容
		holder.noteContent.setText(bookNoteItem.noteContent);
		return convertView;
	}

	/**
	 * Appends to the list passed in at construction; the caller must notify the adapter for the
	 * row to appear.
	 */
	public void addNewsItem(BookNoteInfo bookItem) {
		listItems.add(bookItem);
	}
}
