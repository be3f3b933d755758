/*
 * Lists logistics steps in the given order, one logis_item row per Logisinfo, showing its status
 * and time. A ViewHolder stored as each new row's tag saves repeated view lookups when the row is
 * recycled.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.Logisinfo;

import java.util.List;

/**
 * 物流信息列表: one row per step, its status above its time.
 */
public class LogisAdapter extends BaseAdapter {
	private List<Logisinfo> list;
	private Context mContext;

	public LogisAdapter(List<Logisinfo> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and given a holder; a recycled convertView already carries
		// its holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.logis_item, null);
			holder = new ViewHolder();
			holder.status = (TextView) convertView.findViewById(R.id.tv_logis_status);
			holder.time = (TextView) convertView.findViewById(R.id.tv_logis_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Logisinfo info = list.get(position);
		// Both texts are set on every call, so a recycled row never keeps the previous step's
		// text.
		holder.status.setText(info.getStatus());
		holder.time.setText(info.getTime());
		return convertView;
	}

	/**
	 * Holds the two text views of one row.
	 */
	static class ViewHolder {
		TextView status;
		TextView time;
	}
}
