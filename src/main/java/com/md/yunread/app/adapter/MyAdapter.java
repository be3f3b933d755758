/*
 * Lists BookmarkInfo records in rows from readlitst_item, showing a logo, content name, author
 * name and content type read directly from the record's public fields. Rows are recycled through
 * the MyHolder in the tag, and the position doubles as the item id.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.database.form.BookmarkInfo;
import com.md.yunread.app.R;
import com.md.yunread.app.util.Tools;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	private List<BookmarkInfo> lists;
	private Context mContext;

	public MyAdapter(List<BookmarkInfo> lists, Context mContext) {
		this.lists = lists;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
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
			convertView = inflater.inflate(R.layout.readlitst_item, null);
			holder = new MyHolder();
			holder.im_img = (ImageView) convertView.findViewById(R.id.img_id);
			holder.tv_name = (TextView) convertView.findViewById(R.id.title_txt);
			holder.tv_aut = (TextView) convertView.findViewById(R.id.aut_txt);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.desc_txt);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		
		holder.bookinfo = lists.get(position);
		String str_img = holder.bookinfo.bigLogo;
		// Only a non-null logo is passed to initLoadPic. Otherwise the loading drawable is set as
		// the view's background, not as its image.
		if (str_img != null) {
			Tools.initLoadPic(mContext, holder.im_img, str_img);
		} else {
			holder.im_img.setBackgroundResource(R.drawable.loading);
		}
		holder.tv_name.setText(holder.bookinfo.contentName);
		holder.tv_aut.setText(holder.bookinfo.authorName);
		// The description line shows contentType, not a text summary.
		holder.tv_desc.setText(holder.bookinfo.contentType);

		return convertView;
	}

	public class MyHolder {
		ImageView im_img;
		TextView tv_name, tv_aut, tv_desc;
		BookmarkInfo bookinfo;
	}
}
