/*
 * Lists BookSortInfo categories as book_sort_item rows, each showing its sort name, with a holder
 * cached in the row's tag. The add, delete and update methods change the backing list or an item
 * directly. Each needs a data-set change notification before the list view reflects it.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.BookSortInfo;

import java.util.List;

/**
 * 书籍分类适配器
 */
@SuppressLint("NewApi")
public class BookSortAdapter extends BaseAdapter {
	private List<BookSortInfo> bookSortInfos;
	private Context mContext;
	public BookSortAdapter(List<BookSortInfo> bookSortInfos, Context mContext) {
		super();
		this.bookSortInfos=bookSortInfos;
		this.mContext = mContext;
		
  }
	
	@Override
	public int getCount() {
		return bookSortInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return bookSortInfos.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		BookSortHolder holder = null;
		
		if (contentView == null) {
			contentView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.book_sort_item, null);
			holder = new BookSortHolder();

			holder.name=(TextView) contentView.findViewById(R.id.tvBook_SortName);
			contentView.setTag(holder);
		} else {
			holder = (BookSortHolder) contentView.getTag();
		}
		// The holder is re-pointed at the current category because recycled rows keep their old
		// item.
		holder.data=bookSortInfos.get(position);
		holder.name.setText(holder.data.getSortName());
		return contentView;
	}
	public void addNewsItem(BookSortInfo bookItem){
		// Appends with no duplicate check, so the same category can appear twice.
		bookSortInfos.add(bookItem);
	}
	public class BookSortHolder {
		BookSortInfo data;
		TextView name;
	}
	//删除一项分类
	public void deleteItem(BookSortInfo bookSort)
	{
		// List.remove(Object) drops only the first element equal to bookSort and does nothing if
		// there is no match.
		bookSortInfos.remove( bookSort);	
	}
	//更新分类
	public void updateItem(BookSortInfo bookSort,String str)
	{
		// Renames the passed object in place; the list changes only if that object is one of its
		// elements.
		bookSort.setSortName(str);
	}
}
