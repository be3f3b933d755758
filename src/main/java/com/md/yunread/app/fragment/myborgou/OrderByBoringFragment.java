/*
 * Shows the reader's orders for query status 2 as a paged pull-to-refresh list. On resume, a
 * logged-in reader gets page 1. Pulling down reloads page 1 and pulling up asks for the next page;
 * each pull goes through a GetDataTask that waits two seconds and then calls loadData on the UI
 * thread. loadData picks the page from the static COUNT, and initData posts the query and parses
 * the JSON reply into OrderListEntity rows. A reload collects the rows in list_order under a new
 * adapter, while a load-more appends them to the existing adapter. COUNT is raised before a
 * load-more and lowered again when the reply is empty or not valid JSON, so a failed pull-up asks
 * for the same page next time.
 */
package com.md.yunread.app.fragment.myborgou;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BlanketAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.OrderListEntity;
import com.md.yunread.app.model.Reader;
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

/**
 * 借阅中
 */
public class OrderByBoringFragment extends BaseFragment {

	private static final String TAG = "OrderByBoringFragment";
	private PullToRefreshListView mListView;
	/**
	 * Backs the adapter built on a full reload; onResume and pull-down clear it first, while
	 * load-more rows go to the adapter through addNewsItem instead.
	 */
	private List<OrderListEntity> list_order = new ArrayList<OrderListEntity>();
	private Activity mActivity;
	/**
	 * Rows per request; COUNT * pagesize is how many rows the pages loaded so far can hold, for
	 * example 20 after two pages.
	 */
	private int pagesize = 10;
	private int curpage = 1;
	private BlanketAdapter adapter;
	/**
	 * Page counter read by loadData and initData; being static, it is shared by every instance of
	 * this fragment class.
	 */
	private static int COUNT = 1;
	/**
	 * Type codes for loadData and GetDataTask: 1 reloads from page 1, 2 asks for the next page.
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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bycancel_fragment, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initEven();
	}

	// 判断用户是否登录
	@Override
	public void onResume() {
		super.onResume();
		// Without a valid token only the login tip is shown and nothing is requested.
		if (!Reader.getInstance(mActivity).checkToken()) {
			TipUtil.ShowLoginTip(mActivity, getView());
		} else {
			TipUtil.hideTipLayout(getView());
			//避免刷新记录重复
			list_order.clear();
			// 1 equals ISREFRESH, so resuming always restarts at page 1 and rebuilds the adapter.
			loadData(1);
		}
	}

	private void initView(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.listV_order);
		// BOTH turns on both pull directions, which map to the two callbacks set in initEven.
		mListView
				.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
	}

	private void initEven() {
		mListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull starts its own GetDataTask, and the load itself runs in that
						// task's onPostExecute.
						new GetDataTask(ISREFRESH).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask(ISLOADMORE).execute();
					}

				});
	}

	/**
	 * A load-more with an existing adapter moves to the next page, for example from page 1 to page
	 * 2 with pagesize 10. Anything else goes back to page 1 and asks for a rebuilt adapter.
	 */
	private void loadData(int type) {
		if (type == ISLOADMORE && adapter != null) {
			// COUNT is raised before the request, so initData compares the total against the pages
			// including this one; initData lowers it again on an empty or malformed reply.
			++COUNT;
			curpage = COUNT;
			initData(curpage, true);
		} else {
			COUNT = 1;
			curpage = COUNT;
			initData(curpage, false);
		}
	}

	/**
	 * The curpage parameter shadows the field; flag is true for a load-more that appends to the
	 * adapter and false for a reload that fills list_order.
	 */
	private void initData(final int curpage, final boolean flag) {
		String url = URLConstants.getUrl(mActivity)
				+ URLConstants.SearchCYorder;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", String.valueOf(Reader.getInstance(mActivity)
				.getReaderid()));
		// This fragment asks the shared order query for status 2.
		map.put("status", "2");
		map.put("pagesize", new StringBuilder(String.valueOf(pagesize))
				.toString());
		map.put("curpage", new StringBuilder(String.valueOf(curpage))
				.toString());
		// Only a first-page load covers the window with the loading tip, and the callback hides it
		// under the same test.
		if (curpage == 1) {
			TipUtil.ShowloadingTip(mActivity, mActivity.getWindow()
					.getDecorView());
		}
		new NetBaseService(url, map, new NetCallback() {
			@Override
			public void onCallback(String str) {
				if (curpage == 1) {
					TipUtil.hideTipLayout(mActivity.getWindow().getDecorView());
				}
				if (str.isEmpty()) {
					MyLog.e(TAG, "no");
					// An empty reply on a load-more steps COUNT back so the next pull-up retries
					// the same page.
					if (flag) {
						--COUNT;
					}
				} else {
					try {
						JSONObject json = new JSONObject(str);
						// The paging block arrives as a nested JSON string, hence the second parse
						// to read totalnum.
						String pagermap = json.getString("pagemap");
						JSONObject pagerobject = new JSONObject(pagermap);
						int totalnum = pagerobject.getInt("totalnum");
						// With totalnum 0 the empty tip is shown and neither branch below matches,
						// so the list is left as it was.
						if (totalnum == 0) {
							TipUtil.ShowYJGEmptyBook(mActivity, getView(),
									"暂时没有借购书籍！");
						}
						// This is the last-page case: with pagesize 10 and totalnum 15, COUNT 2
						// gives 15 <= 20 and lands here, while COUNT 1 gives 15 > 10 and takes the
						// else-if below.
						if (totalnum <= COUNT * pagesize && totalnum > 0) {
							String orderlist = json.getString("orderList");
							JSONArray array = new JSONArray(orderlist);
							if (array.length() != 0) {
								for (int i = 0; i < array.length(); i++) {
									OrderListEntity info = new OrderListEntity();
									JSONObject object = (JSONObject) array
											.get(i);

									info.setCreatetime(Tools.findValue(object,
											"createtime"));
									info.setOrderdescid(Tools.findValueOfInt(
											object, "orderdescid"));
									info.setPrice(Tools.findValue(object,
											"price"));
									info.setStatus(Tools.findValueOfInt(object,
											"status"));
									info.setIsbn(Tools.findValue(object, "isbn"));
									info.setOrdernum(Tools.findValue(object,
											"ordernum"));
									info.setPicfile(Tools.findValue(object,
											"picfile"));
									info.setBooktitle(Tools.findValue(object,
											"booktitle"));
									info.setSytime(Tools.findValue(object,
											"sytime"));
									info.setRecipient(Tools.findValue(object,
											"recipient"));
									info.setRecordid(Tools.findValue(object,
											"recordid"));
									// A reload collects rows in list_order; a load-more hands each
									// row straight to the adapter.
									if (flag == false) {
										list_order.add(info);
									} else {
										adapter.addNewsItem(info);
									}

								}
							}
							// A reload swaps a new adapter over list_order onto the list view,
							// replacing whatever it showed.
							if (flag == false) {
								adapter = new BlanketAdapter(list_order,
										mActivity);
								mListView.setAdapter(adapter);
							}
						} else if (totalnum > COUNT * pagesize) {
							String orderlist = json.getString("orderList");
							JSONArray array = new JSONArray(orderlist);
							if (array.length() != 0) {
								for (int i = 0; i < array.length(); i++) {
									OrderListEntity info = new OrderListEntity();

									JSONObject object = (JSONObject) array
											.get(i);

									info.setCreatetime(Tools.findValue(object,
											"createtime"));
									info.setOrderdescid(Tools.findValueOfInt(
											object, "orderdescid"));
									info.setPrice(Tools.findValue(object,
											"price"));
									info.setStatus(Tools.findValueOfInt(object,
											"status"));
									info.setIsbn(Tools.findValue(object, "isbn"));
									info.setOrdernum(Tools.findValue(object,
											"ordernum"));
									info.setPicfile(Tools.findValue(object,
											"picfile"));
									info.setBooktitle(Tools.findValue(object,
											"booktitle"));
									info.setSytime(Tools.findValue(object,
											"sytime"));
									info.setRecipient(Tools.findValue(object,
											"recipient"));
									info.setRecordid(Tools.findValue(object,
											"recordid"));
									if (flag == false) {
										list_order.add(info);
									} else {
										adapter.addNewsItem(info);
									}
								}
							}
							if (flag == false) {
								adapter = new BlanketAdapter(list_order,
										mActivity);
								mListView.setAdapter(adapter);
							}
							// The adapter is set here: a reload has just built it, and a load-more
							// only reaches initData when loadData found one.
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// A missing key or malformed reply lands here: the empty tip is shown and
						// a load-more's page step is undone.
						TipUtil.ShowYJGEmptyBook(mActivity, getView(),
								"暂时没有借购书籍！");
						e.printStackTrace();
						if (flag) {
							--COUNT;
						}
					}
				}
			}
		}).post();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		int num;

		public GetDataTask(int number) {
			num = number;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The background step only waits two seconds and returns null, which onPostExecute
				// ignores.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 1 equals ISREFRESH; clearing first keeps the reload from repeating rows.
			if (num == 1) {
				list_order.clear();
			}
			loadData(num);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Stops the pull indicator once loadData has started the request.
			mListView.onRefreshComplete();
		}
	}
}
