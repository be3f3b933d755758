/*
 * Binds a list of BookInfo records to grid cells inflated from book_grid_list, one cell per list
 * entry, with the position used as the item id. getView reuses a recycled cell through the
 * MyHolder stored in its tag. It then fills the cover, title, author and publisher from the book
 * at that position. The adapter keeps the caller's list itself, and addNewsItem appends to that
 * same list, so a change shows only after the data set is reported as changed.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.util.Tools;

import java.util.List;

public class HotBookAdapter extends BaseAdapter {
	private List<BookInfo> listItems;
	private Context mContext;

	public HotBookAdapter(List<BookInfo> listItems, Context mContext) {
		this.listItems = listItems;
		this.mContext = mContext;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		// A null convertView means there is no recycled cell to reuse. The cell is inflated and
		// its child views are looked up once, then cached in the tag so that later reuse skips
		// findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.book_grid_list, null);
			holder = new MyHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.bookName = (TextView) convertView.findViewById(R.id.tvbook_title);
			holder.bookWriter = (TextView) convertView.findViewById(R.id.tvbook_writer);
			holder.bookAbstrast = (TextView) convertView.findViewById(R.id.tvAbstract);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		
		// data is reassigned on every call because a recycled cell may have shown a different book
		// before.
		holder.data = listItems.get(position);
		String str_img = holder.data.getPicfile();
		if (str_img != null) {
			Tools.initLoadPic(mContext, holder.img, str_img);
			// If the image view still has no drawable right after initLoadPic returns, the default
			// cover is set as its background.
			if(holder.img.getDrawable() == null) {
				holder.img.setBackgroundResource(R.drawable.bookcover_xxhdpi);
			}
			
		} else {
			holder.img.setBackgroundResource(R.drawable.bookcover_xxhdpi);
		}
		String title = holder.data.getBookTitle();
		holder.bookName.setText(title);
		String author = holder.data.getAuthor();
		// Authors longer than 30 characters are cut to their first 30 plus an ellipsis, so a
		// 45-character author becomes 33 characters.
		if (author.length() > 30) {
			author = author.substring(0, 30) + "...";
		}
		holder.bookWriter.setText(author);
		// An empty publisher hides the abstract view (8 is View.GONE). A non-empty publisher makes
		// it visible again, so a recycled row shows the publisher of its next book.
		if (holder.data.getPublish().equals("")) {
			
			holder.bookAbstrast.setVisibility(View.GONE);
		} else {
			holder.bookAbstrast.setVisibility(View.VISIBLE);
			holder.bookAbstrast.setText(holder.data.getPublish());
		}
		return convertView;
	}

	public void addNewsItem(BookInfo bookItem) {
		// Duplicates are detected with List.contains, which compares entries using
		// BookInfo.equals.
		if (!listItems.contains(bookItem)) {
			listItems.add(bookItem);
		}
	}

	/**
	 * Per-cell cache of the child views and the bound book, kept as the cell's tag.
	 */
	public class MyHolder {
		ImageView img;
		TextView bookName, bookWriter, bookAbstrast;
		BookInfo data;
	}
}
