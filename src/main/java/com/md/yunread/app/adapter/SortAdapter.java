/*
 * Shows book sort names in a list, one per row in the sort_item layout, reusing recycled rows
 * through a BookSortHolder tag that also keeps the bound BookSortInfo. addNewsItem appends to the
 * same list passed to the constructor without notifying, so callers must call notifyDataSetChanged
 * afterwards.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.BookSortInfo;

import java.util.List;

public class SortAdapter extends BaseAdapter {
	private List<BookSortInfo> listItems;
	private  Context mContext ;

	public SortAdapter(List<BookSortInfo> listItems,Context mContext){
		this.listItems=listItems;
		this.mContext=mContext;
	}
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		BookSortHolder holder = null;

		if (contentView == null) {
			// Inflated with a null parent, so the row root's layout_ attributes are not applied.
			contentView = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sort_item, null);
			holder = new BookSortHolder();
			holder.textView = (TextView) contentView.findViewById(R.id.sortName);
			contentView.setTag(holder);
		} else {
			holder = (BookSortHolder) contentView.getTag();
		}

		BookSortInfo bookSortInfo = listItems.get(position);
		holder.bookSortInfo = bookSortInfo;
		holder.textView.setText(bookSortInfo.getSortName());
		// Single-argument setTextSize uses scaled pixels, so this is 14sp and scales with the
		// user's font setting.
		holder.textView.setTextSize(14);
		return contentView;
	}

	// 添加条目
	public void addNewsItem(BookSortInfo SortItem) {
		listItems.add(SortItem);
	}
}
