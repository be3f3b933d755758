/*
 * Shows EbookSortInfo entries as rows of ebook_sort_item, each with a parent and a child sort name
 * in two TextViews. Views are looked up once per inflated row and reused through an
 * EBookSortHolder stored as the row's tag.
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
import com.md.yunread.app.model.EbookSortInfo;

import java.util.List;

@SuppressLint("NewApi")
public class EbookSortAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept as is; changes to it show only once the adapter is notified.
	 */
	private List<EbookSortInfo> ebookSortInfos;
	private Context mContext;
	
	public EbookSortAdapter(List<EbookSortInfo> list,Context context){
		this.ebookSortInfos = list;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return ebookSortInfos.size();
	}

	@Override
	public Object getItem(int index) {
		return ebookSortInfos.get(index);
    }

	@Override
	public long getItemId(int index) {
		// The id is the position, so it does not follow an entry if the list is reordered.
		return index;
    }

	
	public class EBookSortHolder {
		public EbookSortInfo data;
		TextView parentName;
		TextView childrenName;
    }	

	@Override
	public View getView(int position, View contentView, ViewGroup p) {
		EBookSortHolder myHolder = null;
		if (contentView == null) {
			contentView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.ebook_sort_item, null);
			myHolder = new EBookSortHolder();
			myHolder.parentName = (TextView) contentView.findViewById(R.id.parentSort);
			myHolder.childrenName = (TextView) contentView.findViewById(R.id.childrenSort);
			contentView.setTag(myHolder);
		} else {
			myHolder = (EBookSortHolder) contentView.getTag();
		}
		// Every bind overwrites both texts, so a recycled row never keeps the previous entry's
		// names.
		myHolder.data = ebookSortInfos.get(position);
		myHolder.parentName.setText(myHolder.data.getParentSortName());
		myHolder.childrenName.setText(myHolder.data.getChildrenSortName());
		return contentView;
	}

}
