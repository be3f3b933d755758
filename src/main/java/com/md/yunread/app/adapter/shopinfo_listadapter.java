/*
 * Binds Borrowcartlist items to rows showing cover image, title, author and price. When flag is 0,
 * each bind also posts a request for that record and the current reader. The JSON reply's cytype
 * then decides whether the row is greyed out and shows an error message. Rows are recycled through
 * the holder tag, so the asynchronous reply checks that the holder still shows the item it asked
 * about before touching it.
 */
package com.md.yunread.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.CaiyunShoppinfo;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Borrowcartlist;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class shopinfo_listadapter extends BaseAdapter {

	private Context mContext;
	private CaiyunShoppinfo activity;
	private List<Borrowcartlist> list;

	public shopinfo_listadapter(Context mContext, List<Borrowcartlist> list,
			int flag) {
		this.mContext = mContext;
		this.list = list;
		// Only the value 0 turns on the per-row network check in getView.
		this.flag = flag;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		MyHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.shopinfo_listitem, null);

			holder = new MyHolder();
			holder.picview = (ImageView) convertView
					.findViewById(R.id.im_picfile);
			holder.booktitle = (TextView) convertView
					.findViewById(R.id.tv_booktitlei);
			holder.author = (TextView) convertView.findViewById(R.id.tv_author);
			holder.bookprice = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.clearTXT = (TextView) convertView
					.findViewById(R.id.clearTXT);
			holder.fl_dingdaninfoitem = (FrameLayout) convertView
					.findViewById(R.id.fl_dingdaninfoitem);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		holder.data = list.get(position);

		String str_img = holder.data.getPicfile();
		// A null picfile shows the loading drawable as background; any other value is handed to
		// Tools.initLoadPic for this ImageView.
		if (str_img != null) {
			Tools.initLoadPic(mContext, holder.picview, str_img);
		} else {
			holder.picview.setBackgroundResource(R.drawable.loading);
		}

		holder.booktitle.setText(holder.data.getBooktitle());

		holder.author.setText("作者:" + holder.data.getAuthor());
		// The price is placed between the fixed prefix and suffix exactly as Java string
		// concatenation renders getBookprice.
		holder.bookprice.setText("价格:￥" + holder.data.getBookprice() + "元");
		// With flag 0 a request goes out on every bind, including rebinds while scrolling. With
		// any other flag, clearTXT and the foreground are never set here.
		if (flag == 0) {
			checkCyType(holder, position);
		}
		return convertView;
	}

	public class MyHolder {

		ImageView picview;
		TextView booktitle;
		TextView author;
		TextView bookprice;
		Borrowcartlist data;
		TextView clearTXT;
		FrameLayout fl_dingdaninfoitem;

	}

	private float getTotalPrice(int position) {
		float totalPrice = 0;

		// 当前条目的总价
		Borrowcartlist bean = list.get(position);
		totalPrice += bean.getBookprice();

		return totalPrice;
	}

	private Activity mActivity;
	private Handler handler;
	private int flag;

	/**
	 * Posts recordid and the current reader's id. The reply updates the holder captured here
	 * only while it still shows the same item.
	 */
	private void checkCyType(final MyHolder holder, int position) {
		String url = URLConstants.getUrl(mContext)
				+ "/admin/CybookInfoAction.action?";
		Map<String, String> map = new HashMap<String, String>();
		// Kept by reference: if the view is rebound to another item before the reply arrives,
		// holder.data no longer matches and the reply is dropped. Rebinding the same object still
		// lets the reply through.
		final Borrowcartlist requested = holder.data;
		map.put("recordid", String.valueOf(holder.data.getRecordid()));
		map.put("userid",
				String.valueOf(Reader.getInstance(mContext).getReaderid()));
		new NetBaseService(url, map, new NetCallback() {

			@Override
			public void onCallback(String result) {
				// An empty reply leaves the row as it is.
				if (result.isEmpty())
					return;
				if (holder.data != requested)
					return;
				try {

					JSONObject jsonObject = new JSONObject(result);
					// A reply without cytype makes getString throw JSONException, which is caught
					// below and leaves the row unchanged.
					String cytype = jsonObject.getString("cytype");
					String msg = null;
					if (jsonObject.has("errorStr")) {
						msg = jsonObject.getString("errorStr");
					}

					// Any cytype other than "0" greys the row with bg_huise1 and shows errorStr.
					// When the reply has no errorStr, msg stays null and the TextView shows no
					// text.
					if (!cytype.equals("0")) {
						holder.clearTXT.setVisibility(View.VISIBLE);
						holder.clearTXT.setText(msg);
						holder.fl_dingdaninfoitem
								.setForeground(mContext.getResources()
										.getDrawable(R.drawable.bg_huise1));
					} else {
						// Both branches set the message visibility and the foreground, so a reused
						// row is fully overwritten once its reply arrives.
						holder.clearTXT.setVisibility(View.GONE);
						holder.fl_dingdaninfoitem
								.setForeground(mContext.getResources()
										.getDrawable(R.drawable.bg_huise2));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).post();
	}

}
