/*
 * Shows the signed-in reader's borrow-and-buy orders in a pull-to-refresh list, ten orders per
 * page. Every load goes through loadData, which sets the static page counter COUNT and then calls
 * initData. initData posts the reader id, page size and page number, and its callback parses each
 * order and its nested item list into Orderinfo and Infojson objects. A refresh starts from
 * onResume, a pull-down or onCallback with state 0, and it rebuilds the adapter over list_order. A
 * pull-up appends rows through the existing adapter. Both pull gestures go through GetDataTask,
 * which waits about a second before loading.
 */
package com.md.yunread.app.fragment.myborgou;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.CyBorgouAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.Infojson;
import com.md.yunread.app.model.Orderinfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.CallBackRefresh;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBorgouFragment extends BaseFragment implements CallBackRefresh{

	private static final String TAG = "MyBorgouFragment";

	private Activity mActivity;
	/**
	 * Set to this fragment in onAttach and passed to CyBorgouAdapter as its third argument, which
	 * takes a CallBackRefresh such as onCallback below.
	 */
	private MyBorgouFragment mContext;
	/**
	 * Backing list for the adapter built on a refresh. It is cleared before each reload so that
	 * page 1 is not appended twice.
	 */
	private List<Orderinfo> list_order = new ArrayList<Orderinfo>();
	private CyBorgouAdapter adapter;
	private PullToRefreshListView mListView;
	/**
	 * Replaced with a fresh list for every parsed order, so each Orderinfo keeps its own item
	 * list.
	 */
	private List<Infojson> list_json;
	/**
	 * Number of pages requested so far. Being static, it is shared by every instance of this
	 * fragment. A load-more raises it before the request, and a failed load-more lowers it again.
	 */
	private static int COUNT = 1;
	private static int pagesize = 10;
	private static int curpage = 1;
	/**
	 * Load type codes passed to GetDataTask and loadData: 1 reloads from page 1, 2 fetches the
	 * next page.
	 */
	private static int ISREFRESH = 1;
	private static int ISLOADMORE = 2;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mContext = this;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myborgou_fragment, container,
				false);
		return view;
	};

	@Override
	public void onViewCreated(android.view.View view,
			android.os.Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initEven();
	};

	private void initView(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.listV_order);
		// 下拉和上拉加载.
		 mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * Requests page cur. A false flag means a refresh that fills list_order and creates a new
	 * adapter; a true flag means a load-more that appends through the adapter an earlier refresh
	 * created.
	 */
	private void initData(final int cur, final boolean flag) {
		String url = URLConstants.getUrl(mActivity) + URLConstants.BlanketOrder;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", String.valueOf(Reader.getInstance(mActivity)
				.getReaderid()));
		map.put("pagesize", new StringBuilder(String.valueOf(pagesize))
				.toString());
		map.put("curpage", new StringBuilder(String.valueOf(cur)).toString());
		// Only the first page shows the full-window loading tip, and the callback hides it under
		// the same condition.
		if (cur == 1) {
			TipUtil.ShowloadingTip(mActivity, mActivity.getWindow()
					.getDecorView());
		}
		new NetBaseService(url, map, new NetCallback() {

			@Override
			public void onCallback(String result) {
				if (cur == 1) {
					TipUtil.hideTipLayout(mActivity.getWindow().getDecorView());
				}
				// An empty response adds nothing. On a load-more it undoes the COUNT increment so
				// the next pull-up asks for the same page again.
				if (result.isEmpty()) {
					MyLog.e(TAG, "no");
					if (flag) {
						COUNT--;
					}
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// The paging data arrives as a JSON string inside the response, so it is
						// parsed a second time to read totalnum.
						String pagermap = json.getString("pagemap");
						JSONObject map = new JSONObject(pagermap);
						int totalnum = map.getInt("totalnum");
						if (totalnum == 0) {
							TipUtil.ShowYJGEmptyBook(mActivity, getView() , "");
						}
						// The branch depends on whether the pages loaded so far cover every order.
						// For example, with totalnum 25 and pagesize 10, COUNT 1 or 2 give 10 or
						// 20, which is less than 25, so the next branch runs. COUNT 3 gives 30,
						// and this last-page branch runs.
						if (totalnum <= COUNT * pagesize && totalnum > 0) {
							String orderlist = json.getString("orderList");
							JSONArray array = new JSONArray(orderlist);
							if (array.length() != 0) {
								for (int i = 0; i < array.length(); i++) {
									Orderinfo info = new Orderinfo();
									JSONObject object = (JSONObject) array
											.get(i);
									info.setAddtime(Tools.findValue(object,
											"addtime"));
									info.setPrice(Tools.findValue(object,
											"price"));
									info.setStatus(Tools.findValueOfInt(object,
											"status"));
									if (object.has("lockpaynum")) {
										info.setLockpaynum(Tools.findValue(
												object, "lockpaynum"));
									}

									info.setOrdernum(Tools.findValueOfLong(
											object, "ordernum"));
									info.setUserid(Tools.findValueOfLong(object,
											"userid"));
									info.setBooknum(Tools.findValueOfInt(object,
											"booknum"));
									info.setOrderid(Tools.findValueOfInt(object,
											"orderid"));
									info.setPaymailmoney(Tools.findValueOfInt(
											object, "paymailmoney"));
									String infojson = object
											.getString("infojson");
									JSONArray arraylist = new JSONArray(
											infojson);
									list_json = new ArrayList<Infojson>();
									for (int j = 0; j < arraylist.length(); j++) {
										Infojson jsoninfo = new Infojson();
										JSONObject object1 = (JSONObject) arraylist
												.get(j);
										jsoninfo.setCreatetime(Tools.findValue(
												object1, "createtime"));
										jsoninfo.setOrderdescid(Tools
												.findValueOfLong(object1,
														"orderdescid"));
										jsoninfo.setPrice(Tools.findValue(
												object1, "price"));
										jsoninfo.setStatus(Tools
												.findValueOfInt(object1,
														"status"));
										jsoninfo.setOrdernum(Tools
												.findValueOfLong(object1,
														"ordernum"));
										jsoninfo.setPicfile(Tools.findValue(
												object1, "picfile"));
										jsoninfo.setBooktitle(Tools.findValue(
												object1, "booktitle"));
										jsoninfo.setSytime(Tools.findValue(
												object1, "sytime"));
										jsoninfo.setRecipient(Tools.findValue(
												object1, "recipient"));
										jsoninfo.setRecordid(Tools
												.findValueOfLong(object1,
														"recordid"));
										list_json.add(jsoninfo);
									}
									info.setList(list_json);
									// A refresh collects rows into list_order for the new adapter,
									// while a load-more hands each row straight to the adapter.
									if (!flag) {
										list_order.add(info);
									} else {
										adapter.addNewsItem(info);
									}
								}
							}
							// Only a refresh replaces the adapter, wrapping list_order, which now
							// holds this page's orders.
							if (!flag) {
								adapter = new CyBorgouAdapter(list_order,
										mActivity, mContext);
								mListView.setAdapter(adapter);
							}

						} else if (totalnum > COUNT * pagesize) {
							String orderlist = json.getString("orderList");
							JSONArray array = new JSONArray(orderlist);
							if (array.length() != 0) {
								for (int i = 0; i < array.length(); i++) {
									Orderinfo info = new Orderinfo();
									JSONObject object = (JSONObject) array
											.get(i);
									info.setAddtime(Tools.findValue(object,
											"addtime"));
									info.setPrice(Tools.findValue(object,
											"price"));
									info.setStatus(Tools.findValueOfInt(object,
											"status"));
									if (object.has("lockpaynum")) {
										info.setLockpaynum(Tools.findValue(
												object, "lockpaynum"));
									}
									info.setOrdernum(Tools.findValueOfLong(
											object, "ordernum"));
									info.setUserid(Tools.findValueOfLong(object,
											"userid"));
									info.setBooknum(Tools.findValueOfInt(object,
											"booknum"));
									info.setOrderid(Tools.findValueOfInt(object,
											"orderid"));
									info.setPaymailmoney(Tools.findValueOfInt(
											object, "paymailmoney"));
									String infojson = object
											.getString("infojson");
									JSONArray arraylist = new JSONArray(
											infojson);
									list_json = new ArrayList<Infojson>();
									for (int j = 0; j < arraylist.length(); j++) {
										Infojson jsoninfo = new Infojson();
										JSONObject object1 = (JSONObject) arraylist
												.get(j);
										jsoninfo.setCreatetime(Tools.findValue(
												object1, "createtime"));
										jsoninfo.setOrderdescid(Tools
												.findValueOfLong(object1,
														"orderdescid"));
										jsoninfo.setPrice(Tools.findValue(
												object1, "price"));
										jsoninfo.setStatus(Tools
												.findValueOfInt(object1,
														"status"));
										jsoninfo.setOrdernum(Tools
												.findValueOfLong(object1,
														"ordernum"));
										jsoninfo.setPicfile(Tools.findValue(
												object1, "picfile"));
										jsoninfo.setBooktitle(Tools.findValue(
												object1, "booktitle"));
										jsoninfo.setSytime(Tools.findValue(
												object1, "sytime"));
										jsoninfo.setRecipient(Tools.findValue(
												object1, "recipient"));
										jsoninfo.setRecordid(Tools
												.findValueOfLong(object1,
														"recordid"));
										list_json.add(jsoninfo);
									}
									info.setList(list_json);
									if (!flag) {
										list_order.add(info);
									} else {
										adapter.addNewsItem(info);
									}
								}
							}
							if (!flag) {
								adapter = new CyBorgouAdapter(list_order,
										mActivity, mContext);
								mListView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						}

					} catch (JSONException e) {
						TipUtil.ShowYJGEmptyBook(mActivity, getView() , "暂时没有借购书籍！");
						e.printStackTrace();
						if (flag) {
							COUNT--;
						}
					}
				}

			}
		}).post();
	}

	/**
	 * Pull-down maps to a refresh and pull-up to a load-more, both run through GetDataTask.
	 */
	private void initEven() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				new GetDataTask(ISREFRESH).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				new GetDataTask(ISLOADMORE).execute();
			}
		});
	}

	/**
	 * A load-more advances COUNT and requests that page, for example going from 2 to 3 requests
	 * page 3. A refresh resets COUNT to 1, so later load-mores count up again from page 2.
	 */
	private void loadData(int type) {
		if (type == ISLOADMORE) {
			COUNT++;
			curpage = COUNT;
			initData(curpage, true);
		} else {
			// 刷新就重置页数
			COUNT = 1;
			curpage = COUNT;
			initData(curpage, false);
		}
	}

	/**
	 * The type code is kept in num. The background step only sleeps, and all list and network work
	 * happens in onPostExecute on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		int num;

		public GetDataTask(int i) {
			num = i;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Clearing before loadData keeps a pull-down refresh from keeping rows from the
			// previous load.
			if (num == ISREFRESH) {
				list_order.clear();
			}
			loadData(num);
			// 没有订单时适配器尚未创建
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Ends the pull-to-refresh indicator for both gestures.
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a valid token, only the login tip is shown and nothing is loaded. Otherwise the
		// list reloads from page 1 on every resume.
		if (!Reader.getInstance(mActivity).checkToken()) {
			TipUtil.ShowLoginTip(mActivity, getView());
		}else {
			TipUtil.hideTipLayout(getView());
			list_order.clear();
			loadData(ISREFRESH);
		}
	}

	@Override
	public void onCallback(int state) {
		if (state == 0) {
			list_order.clear();
			loadData(ISREFRESH);
		}
		
	}
	
}
