/*
 * Turns a list of BookClass items into rows of the book_sort_item layout, each showing only the
 * item's sortname. The item list and the inflater come from the AdapterHelper base class. A
 * ViewHolder kept in the row's tag lets a recycled row skip the findViewById lookup.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalroro.android.common.AdapterHelper;
import com.md.yunread.app.R;
import com.md.yunread.app.model.BookClass;

import java.util.List;

public class BookClassAdapter extends AdapterHelper{

	public BookClassAdapter(Context context, List<?> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder m_vHolder;
		if (convertView == null) {
			m_vHolder = new ViewHolder();

			convertView = getInflater().inflate(
					R.layout.book_sort_item, null);
			m_vHolder = new ViewHolder();
			m_vHolder.name = (TextView) convertView
					.findViewById(R.id.tvBook_SortName);
			convertView.setTag(m_vHolder);
		} else {
			m_vHolder = (ViewHolder) convertView.getTag();
		}
		// A null item leaves the recycled row's old text in place, because setText is skipped.
		BookClass bean=(BookClass) getItem(position);
		if(bean!=null){
		m_vHolder.name.setText(bean.sortname);
		}
		return convertView;
	}
	static class ViewHolder {
		TextView name;
	}
}
