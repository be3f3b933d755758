/*
 * Binds BookInfo records to rows from hotbor_adapter that show the cover, title, author, publish
 * date, publisher and price. getView recycles rows through the MyHolder kept in the tag and sets
 * every field on each call, so no text from a previous book stays behind. Each label is a Chinese
 * prefix joined to the raw value, so a null value appears as the text null after its label.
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

public class HotBorListAdapter extends BaseAdapter {
	private List<BookInfo> listItems;
	private Context mContext;

	public HotBorListAdapter(List<BookInfo> listItems,  Context mContext) {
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
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hotbor_adapter, null);
			holder = new MyHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_hotbook);
			holder.bookName = (TextView) convertView.findViewById(R.id.hot_booktitle);
			holder.bookWriter = (TextView) convertView.findViewById(R.id.hot_author);
			holder.bookPushtime = (TextView) convertView.findViewById(R.id.hot_pushtime);
			holder.bookPushstore = (TextView) convertView.findViewById(R.id.hot_pushstore);
			holder.bookPrice = (TextView) convertView.findViewById(R.id.hot_price);			
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		
		holder.data = listItems.get(position);
		String pic = holder.data.getPicfile();
		// pic is passed to initLoadPic as it is, null included, with no default cover set here.
		Tools.initLoadPic(mContext, holder.img, pic);
		String title = holder.data.getBookTitle();
		holder.bookName.setText(title);
		String author = holder.data.getAuthor();		
		holder.bookWriter.setText(author);
		String pushtime= holder.data.getPublishdate();
		holder.bookPushtime.setText("出版时间:"+ pushtime);
		String pushstore= holder.data.getPublish();
		holder.bookPushstore.setText("出版社:"+ pushstore);
		String price= holder.data.getBookprice();
		// The price follows a yuan sign, so a price of 35.00 is shown as 价格:￥35.00.
		holder.bookPrice.setText("价格:￥"+ price);
		
		return convertView;
	}

	public void addNewsItem(BookInfo bookItem) {
		// A book that List.contains already finds through BookInfo.equals is not added again.
		if (!listItems.contains(bookItem)) {
			listItems.add(bookItem);
		}
	}

	public class MyHolder {
		ImageView img;
		TextView bookName, bookWriter, bookPushtime, bookPushstore, bookPrice;
		BookInfo data;
	}
}
