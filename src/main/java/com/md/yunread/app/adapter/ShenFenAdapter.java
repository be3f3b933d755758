/*
 * Shows a list of ShenFenInfo names, one per row in the sort_item layout, reusing recycled rows
 * through a ShenFenHolder tag that also keeps the bound item. addNewsItem appends to the same list
 * passed to the constructor without notifying, so callers must call notifyDataSetChanged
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
import com.md.yunread.app.model.ShenFenInfo;

import java.util.List;

public class ShenFenAdapter extends BaseAdapter {
	private List<ShenFenInfo> listItems;
	private  Context mContext ;

	public ShenFenAdapter(List<ShenFenInfo> listItems,Context mContext){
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
		ShenFenHolder holder = null;

		if (contentView == null) {
			// Inflated with a null parent, so the row root's layout_ attributes are not applied.
			contentView = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sort_item, null);
			holder = new ShenFenHolder();
			holder.textView = (TextView) contentView.findViewById(R.id.sortName);
			contentView.setTag(holder);
		} else {
			holder = (ShenFenHolder) contentView.getTag();
		}

		ShenFenInfo shenFenInfo = listItems.get(position);
		holder.shenFenInfo = shenFenInfo;
		holder.textView.setText(shenFenInfo.getName());
		// Single-argument setTextSize uses scaled pixels, so this is 14sp and follows the user's
		// font scale.
		holder.textView.setTextSize(14);
		return contentView;
	}

	// 添加条目
	public void addNewsItem(ShenFenInfo shenFenInfoItem) {
		listItems.add(shenFenInfoItem);
	}
}
