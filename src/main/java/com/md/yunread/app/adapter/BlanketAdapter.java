/*
 * Shows OrderListEntity items as rows with a cover, title, price and a status line. Status codes 1
 * to 7 each map to a fixed label, and any other value shows "未付邮费". Status 3 reads the
 * remaining-days string from getSytime, showing either the days left or how many days overdue, and
 * makes the xj_book view visible. Every status branch sets xj_book's visibility, so a recycled row
 * never keeps the previous row's state.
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
import com.md.yunread.app.model.OrderListEntity;
import com.md.yunread.app.util.Tools;

import java.util.List;

/**
 * 
 * <p>
 * 类全名：com.md.yunread.app.adapter.BlanketAdapter
 */
public class BlanketAdapter extends BaseAdapter {

	/**
	 * The list is stored as given; addNewsItem adds to the caller's list.
	 */
	public BlanketAdapter(List<OrderListEntity> list, Context context) {
		this.list = list;
		this.mContext = context;
	}

	private Context mContext;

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

	private List<OrderListEntity> list;

	public class MyHolder {
		ImageView img_book;
		TextView tv_booktitle;
		TextView tv_state;
		TextView tv_time;
		TextView xj_book;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder myHolder;
		// Inflates and looks up the child views once per new row; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_blanket, null);
			myHolder = new MyHolder();
			myHolder.img_book = (ImageView) convertView
					.findViewById(R.id.bt_book_img);
			myHolder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_shstate);
			myHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			myHolder.tv_booktitle = (TextView) convertView
					.findViewById(R.id.tv_booktitle);
			myHolder.xj_book = (TextView) convertView
					.findViewById(R.id.xj_book);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}
		OrderListEntity data = list.get(position);

		String str_img = data.getPicfile();
		// With no picture the loading drawable is set as the background, not as the image.
		if (str_img != null) {
			Tools.initLoadPic(mContext, myHolder.img_book, str_img);
		} else {
			myHolder.img_book.setBackgroundResource(R.drawable.loading);
		}
		String booktitle = data.getBooktitle();

		myHolder.tv_booktitle.setText("书名："+booktitle);
		String price = data.getPrice();
		// A price of "12.5" shows as "价格：￥12.5元".
		myHolder.tv_time.setText("价格：￥"+price+"元");
		int state = data.getStatus();
		// Each branch sets both the label and xj_book's visibility, because a recycled row keeps
		// the visibility its last row had.
		if (state == 1) {
			myHolder.tv_state.setText("状态：借购生成");
			myHolder.xj_book.setVisibility(View.GONE);
		} else if (state == 2) {
			myHolder.tv_state.setText("状态：已发货");
			myHolder.xj_book.setVisibility(View.GONE);
		} else if (state == 3) {
			myHolder.xj_book.setVisibility(View.VISIBLE);
			// For status 3, a value starting with "-" means overdue. Any other value must parse as
			// an integer count of days left.
			String time =data.getSytime().substring(0, data.getSytime().length());
             		if (!time.startsWith("-")) {
					// "3" goes to the first branch and "12" to the second; both show "状态：剩余归还天数"
					// followed by the raw string, and xj_book is already visible from the status-3
					// branch.
					if (Integer.valueOf(time) < 6) {
						myHolder.tv_state.setText("状态：剩余归还天数" + data.getSytime());
						myHolder.xj_book.setVisibility(View.VISIBLE);
					} else {
						myHolder.tv_state.setText("状态：剩余归还天数" + data.getSytime());
					}
				
			} else if (time.startsWith("-")) {
				// Drops the leading minus sign, so "-4" shows as "状态：已逾期4".
				String time1 = data.getSytime().substring(1,
						data.getSytime().length());
				myHolder.tv_state.setText("状态：已逾期" + time1);
			}
		} else if (state == 4) {
			myHolder.tv_state.setText("状态：书籍已归还");
			myHolder.xj_book.setVisibility(View.GONE);
		} else if (state == 5) {
			myHolder.tv_state.setText("状态：书籍异常");
			myHolder.xj_book.setVisibility(View.GONE);
		} else if (state == 6) {
			myHolder.tv_state.setText("状态：借购缺货");
			myHolder.xj_book.setVisibility(View.GONE);
		} else if (state == 7) {
			myHolder.tv_state.setText("状态：借购取消");
			myHolder.xj_book.setVisibility(View.GONE);
		} else {
			myHolder.tv_state.setText("状态：未付邮费");
			myHolder.xj_book.setVisibility(View.GONE);
		}
		myHolder.xj_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	/**
	 * Adds the item only if no equal item is present; it does not notify, so the caller must
	 * refresh the view.
	 */
	public void addNewsItem(OrderListEntity Item) {
		if (!list.contains(Item))
			list.add(Item);
	}

}
