/*
 * Binds a list of BookNP results to rows of R.layout.sa_adapter, each showing a book name and its
 * borrow state. The list passed in is used directly, so its size and order define the rows.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.BookNP;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class StringAdapter extends BaseAdapter {

	private Context mContext;
	List<BookNP> list;

	/**
	 * 
	 * @param list 借购结果的数据集
	 * @param mContext Context
	 */
	public StringAdapter(List<BookNP> list, Context mContext) {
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyHolder holder;

		// A row is inflated only when the list has no recycled view to offer; the holder stored as
		// its tag lets a recycled row skip the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.sa_adapter, null);

			holder = new MyHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.txt_state);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		holder.data = list.get(position);

		String name = holder.data.getBookname();
		holder.tv_name.setText(name);

		String state = holder.data.getBookstate();
		// Only the exact state "success" shows the fixed success text in R.color.txt_colordingdan;
		// any other state string is shown as it is, in red. getBookstate must not return null
		// here, since equals is called on it.
		if (state.equals("success")) {
			holder.tv_state.setTextColor(mContext.getResources().getColor(R.color.txt_colordingdan));
			holder.tv_state.setText("借购成功");
		} else {
			holder.tv_state.setTextColor(Color.parseColor("#FF0000"));
			holder.tv_state.setText(state);
		}

		return convertView;
	}

	public class MyHolder {

		TextView tv_name;
		TextView tv_state;
		BookNP data;
	}

}
