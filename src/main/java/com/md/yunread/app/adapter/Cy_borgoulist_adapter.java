/*
 * Binds Infojson borrow-to-buy records to cy_bogoulist_item rows, reusing views through a MyHolder
 * kept as each row's tag. getView fills in recipient, title and price, then turns the integer
 * status into a label and shows the renew link only for status 3. It wires the renew link and the
 * book area to handlers that read holder.data when clicked. Renewal posts the record's orderdescid
 * to the server and toasts whatever result string comes back.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Infojson;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借购列表适配器
 */
public class Cy_borgoulist_adapter extends BaseAdapter {
	/**
	 * Kept by reference from the caller; changes to it show only after the adapter is notified.
	 */
	private List<Infojson> list;
	private Context mContext;

	public Cy_borgoulist_adapter(Context mContext, List<Infojson> list) {
		this.mContext = mContext;
		this.list = list;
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
		MyHolder myHolder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.cy_bogoulist_item, null);
			myHolder = new MyHolder();
			myHolder.ll_tobookinfo = (LinearLayout) convertView
					.findViewById(R.id.ll_tobookinfo);
			myHolder.img_book = (ImageView) convertView
					.findViewById(R.id.bt_book_img);
			myHolder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_shstate);
			myHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_shname);
			myHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			myHolder.tv_booktitle = (TextView) convertView
					.findViewById(R.id.tv_booktitle);
			myHolder.xj_book = (TextView) convertView
					.findViewById(R.id.xj_book);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}
		myHolder.data = list.get(position);
		String str_img = myHolder.data.getPicfile();
		/**
		 * 加载图像
		 */
		if (str_img != null) {
			// A null picture path skips loading and sets the loading drawable as the view's
			// background instead.
			Tools.initLoadPic(mContext, myHolder.img_book, str_img);
		} else {
			myHolder.img_book.setBackgroundResource(R.drawable.loading);
		}
		String name = myHolder.data.getRecipient();
		myHolder.tv_name.setText("收货人：" + name);
		String booktitle = myHolder.data.getBooktitle();
		myHolder.tv_booktitle.setText("书名：" + booktitle);

		String price = myHolder.data.getPrice();
		myHolder.tv_time.setText("价格：￥" + price + "元");
		int state = myHolder.data.getStatus();

		// Only status 3 shows the renew link; statuses 1, 2 and 4 to 7 hide it, and any other
		// value, 0 included, is labelled postage unpaid.
		if (state == 1) {
			myHolder.tv_state.setText("状态：借购生成");
			myHolder.xj_book.setVisibility(View.GONE);
		} else if (state == 2) {
			myHolder.tv_state.setText("状态：已发货");
			myHolder.xj_book.setVisibility(View.GONE);
		} else if (state == 3) {
			myHolder.xj_book.setVisibility(View.VISIBLE);
			// A substring up to the full length is the whole sytime string. For example "3" parses
			// to 3 and shows 3 remaining days, "10" shows the same way, and "-2" goes to the
			// overdue branch.
			String times = myHolder.data.getSytime().substring(0,
					myHolder.data.getSytime().length());
			// Any value starting with "-" counts as overdue. Any other value must parse as an
			// integer, or this throws.
			if (!times.startsWith("-")) {
				int sytime = Integer.valueOf(times);

				// Both branches show the same remaining-days text; the renew link is already
				// visible from above.
				if (sytime < 6) {
					myHolder.tv_state.setText("状态：剩余归还天数 "
							+ myHolder.data.getSytime() + "天");
					myHolder.xj_book.setVisibility(View.VISIBLE);

				} else {
					myHolder.tv_state.setText("状态：剩余归还天数 "
							+ myHolder.data.getSytime() + "天");
				}
			} else if (times.startsWith("-")) {
				// Drops the leading minus, so "-2" is shown as overdue by 2 days.
				String time = myHolder.data.getSytime().substring(1,
						myHolder.data.getSytime().length());

				myHolder.tv_state.setText("状态：已逾期 " + time + "天");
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
		final MyHolder holder = myHolder;

		// 续借
		myHolder.xj_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getXJ(holder);
			}
		});
		// 查看纸书详情
		myHolder.ll_tobookinfo.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long id = holder.data.getRecordid();
				Tools.gotoPaperbookInfo(mContext, id);
			}
		});
		return convertView;
	}

	public class MyHolder {
		Infojson data;
		ImageView img_book;
		LinearLayout ll_tobookinfo;
		TextView tv_name;
		TextView tv_time;
		TextView tv_state;
		TextView tv_booktitle;
		TextView xj_book;
	}

	/**
	 * 续借
	 */
	private void getXJ(MyHolder myHolder) {
		String url = URLConstants.getUrl(mContext) + URLConstants.YYRENEW;
		final Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", myHolder.data.getOrderdescid() + "");
		NetBaseService function = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String res) {
						if (!res.isEmpty()) {
							try {
								JSONObject jb = new JSONObject(res);
								String result = jb.getString("result");
								Toast.makeText(mContext, result,
										Toast.LENGTH_SHORT).show();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		function.post();
	}
}
