/*
 * Lists the reader's borrow-purchase orders in a pull-to-refresh list. onCreate must bind the list
 * view before registering the refresh listener and loading, because both of those use mListView.
 * initData posts the reader id to the order endpoint. It turns the "orderList" array into
 * Orderinfo objects, each with its own Infojson items from a nested "infojson" array, and then
 * installs a fresh adapter. A pull gesture runs GetDataTask, which waits two seconds off the UI
 * thread, reloads through initData and ends the refresh indicator; onCallback with state 0 does
 * the same reload directly.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.CyBorgouAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Infojson;
import com.md.yunread.app.model.Orderinfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.CallBackRefresh;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的借购
 */
public class CaiyunMyborgou extends Activity implements CallBackRefresh {

	/**
	 * Null until the first successful parse; each load replaces it with a new adapter rather than
	 * updating the old one.
	 */
	private CyBorgouAdapter adapter;
	private List<Orderinfo> list_order;
	private Context context;
	private PullToRefreshListView mListView;
	private List<Infojson> list_json;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myborgou_activity);
		context = this;
		initView();
		initEven();
		initData();
	}

	private void initData() {
		String url = URLConstants.getUrl(context) + URLConstants.BlanketOrder;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid",
				String.valueOf(Reader.getInstance(context).getReaderid()));
		new NetBaseService(url, map, new NetCallback() {

			@Override
			public void onCallback(String result) {
				// An empty response leaves the current list and adapter as they are and shows no
				// tip.
				if (!result.isEmpty()) {
					try {
						// A new list on every load, so a refresh replaces the rows instead of
						// appending to them.
						list_order = new ArrayList<Orderinfo>();
						String orderlist = new JSONObject(result)
								.getString("orderList");
						JSONArray array = new JSONArray(orderlist);
						// An empty array shows the tip but still goes on to set an adapter with no
						// rows, which clears any earlier rows.
						if (array.length() < 1) {
							TipUtil.ShowTipMsg(CaiyunMyborgou.this,
									getWindow().getDecorView(), "您当前无借购图书！");
						}
						for (int i = 0; i < array.length(); i++) {
							Orderinfo info = new Orderinfo();
							JSONObject object = (JSONObject) array.get(i);
							info.setAddtime(Tools.findValue(object, "addtime"));
							info.setPrice(Tools.findValue(object, "price"));
							info.setStatus(Tools
									.findValueOfInt(object, "status"));
							// Set only when the key exists, so orders without it keep Orderinfo's
							// default value.
							if (object.has("lockpaynum")) {
								info.setLockpaynum(Tools.findValue(object,
										"lockpaynum"));
							}
							info.setOrdernum(Tools.findValueOfLong(object,
									"ordernum"));
							info.setUserid(Tools.findValueOfLong(object,
									"userid"));
							info.setBooknum(Tools
									.findValueOfInt(object, "booknum"));
							info.setOrderid(Tools.findValueOfInt(object,
									"orderid"));
							info.setPaymailmoney(Tools.findValueOfInt(object,
									"paymailmoney"));
							// The nested items are read as text and parsed a second time as an
							// array; getString throws if the key is absent, which ends up in the
							// catch below.
							String infojson = object.getString("infojson");
							JSONArray arraylist = new JSONArray(infojson);
							// Reassigned for each order so every Orderinfo gets its own item list;
							// after the loop the field holds only the last order's items.
							list_json = new ArrayList<Infojson>();
							for (int j = 0; j < arraylist.length(); j++) {
								Infojson jsoninfo = new Infojson();
								JSONObject object2 = (JSONObject) arraylist
										.get(j);
								jsoninfo.setCreatetime(Tools.findValue(object2,
										"createtime"));
								jsoninfo.setOrderdescid(Tools.findValueOfLong(
										object2, "orderdescid"));
								jsoninfo.setPrice(Tools
										.findValue(object2, "price"));
								jsoninfo.setStatus(Tools.findValueOfInt(object2,
										"status"));
								jsoninfo.setOrdernum(Tools.findValueOfLong(
										object2, "ordernum"));
								jsoninfo.setPicfile(Tools.findValue(object2,
										"picfile"));
								jsoninfo.setBooktitle(Tools.findValue(object2,
										"booktitle"));
								jsoninfo.setSytime(Tools.findValue(object2,
										"sytime"));
								jsoninfo.setRecipient(Tools.findValue(object2,
										"recipient"));
								jsoninfo.setRecordid(Tools.findValueOfLong(
										object2, "recordid"));
								list_json.add(jsoninfo);
							}
							info.setList(list_json);

							list_order.add(info);
						}
						adapter = new CyBorgouAdapter(list_order, context);
						mListView.setAdapter(adapter);
					} catch (JSONException e) {
						TipUtil.ShowTipMsg(CaiyunMyborgou.this, getWindow()
								.getDecorView(), "您当前无借购图书！");
						e.printStackTrace();
					}
				}
			}
		}).post();

	}

	private void initEven() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}
		});
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.listV_order);
		// Only a pull from the top of the list triggers a reload.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnItemClickListener(getListClickListener());
	}

	AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!Tools.checkNet(context)) {
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Runs only so the refresh spinner stays visible for a moment; doInBackground sleeps 2000 ms
	 * and always returns null, and onPostExecute runs on the UI thread, where it may touch the
	 * views.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			initData();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			mListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Only state 0 is handled and reloads the orders; every other value is ignored.
	 */
	public void onCallback(int state) {
		switch (state) {
		case 0:
			this.initData();
			adapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			break;
		}
	}
}
