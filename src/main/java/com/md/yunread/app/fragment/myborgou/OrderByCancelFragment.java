/*
 * Lists the reader's orders for query status 3 with paging and pull-to-refresh. After the login
 * check on resume, loadData(1) requests page 1. A pull in either direction schedules a
 * GetDataTask, and after a two-second wait it reloads page 1 or requests the next one. initData
 * posts userid, status, pagesize and curpage. It then reads totalnum from the reply's pagemap and
 * turns orderList entries into OrderListEntity rows. A reload builds a fresh adapter over
 * list_order, and a load-more appends rows to the current adapter. The static COUNT tracks the
 * last page asked for and is rolled back when a load-more gets nothing usable.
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
 * 已取消
 */
public class OrderByCancelFragment extends BaseFragment {

	private static final String TAG = "OrderByReturnFragment";
	private PullToRefreshListView mListView;
	/**
	 * Holds reload rows only; pages added by pull-up are passed to the adapter with addNewsItem.
	 */
	private List<OrderListEntity> list_order = new ArrayList<OrderListEntity>();
	private Activity mActivity;
	/**
	 * With pagesize 10, three loaded pages give COUNT * pagesize = 30, the limit initData tests
	 * totalnum against.
	 */
	private int pagesize = 10;
	private int curpage = 1;
	private BlanketAdapter adapter;
	/**
	 * Static, so every instance of this fragment class shares one page counter.
	 */
	private static int COUNT = 1;
	/**
	 * Request types: 1 restarts from page 1 and 2 requests the following page.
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
		// Without a valid token this shows the login tip and skips any request.
		if (!Reader.getInstance(mActivity).checkToken()) {
			TipUtil.ShowLoginTip(mActivity, getView());
		} else {
			TipUtil.hideTipLayout(getView());
			//避免刷新记录重复
			list_order.clear();
			// Passing 1 (ISREFRESH) always resets to page 1 with a new adapter.
			loadData(1);
		}
	}
	
	// 加载界面
	private void initView(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.listV_order);
		// BOTH enables pull-down and pull-up, which reach the two listener methods below.
		mListView
				.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
	}

	private void initEven() {
		mListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The load runs later in GetDataTask.onPostExecute, on the UI thread.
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
	 * A load-more with an existing adapter goes to the next page, for example from 2 to 3.
	 * Anything else resets to page 1 and rebuilds the adapter.
	 */
	private void loadData(int type) {
		if (type == ISLOADMORE && adapter != null) {
			// The counter moves first so the total check in initData covers the page being
			// requested; it is moved back if that request yields an empty or malformed reply.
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
	 * The parameter curpage hides the field of the same name; flag true means append to the
	 * existing adapter, false means rebuild from list_order.
	 */
	private void initData(final int curpage, final boolean flag) {
		String url = URLConstants.getUrl(mActivity)
				+ URLConstants.SearchCYorder;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", String.valueOf(Reader.getInstance(mActivity)
				.getReaderid()));
		// Status 3 selects which orders this fragment lists from the shared query.
		map.put("status", "3");
		map.put("pagesize", new StringBuilder(String.valueOf(pagesize))
				.toString());
		map.put("curpage", new StringBuilder(String.valueOf(curpage))
				.toString());
		// The full-window loading tip is used for page 1 only and hidden under the same test when
		// the reply arrives.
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
					// On a load-more, an empty reply undoes the COUNT step so the page is
					// requested again next time.
					if (flag) {
						--COUNT;
					}
				} else {
					try {
						JSONObject json = new JSONObject(str);
						// pagemap holds a JSON string, so it is parsed again to get totalnum.
						String pagermap = json.getString("pagemap");
						JSONObject pagerobject = new JSONObject(pagermap);
						int totalnum = pagerobject.getInt("totalnum");
						// For totalnum 0 both branches below are skipped after this tip, leaving
						// the list unchanged.
						if (totalnum == 0) {
							TipUtil.ShowYJGEmptyBook(mActivity, getView(),
									"暂时没有借购书籍！");
						}
						// Reached when the pages so far cover the total: with totalnum 25, COUNT 3
						// gives 25 <= 30 and comes here, while COUNT 2 gives 25 > 20 and takes the
						// else-if.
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
									// Reload rows go into list_order, and pull-up rows go straight
									// into the adapter.
									if (flag == false) {
										list_order.add(info);
									} else {
										adapter.addNewsItem(info);
									}

								}
							}
							// On a reload the new adapter over list_order replaces the one the
							// list view had.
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
							// The adapter is never null here: a reload built it just above and a
							// load-more needs one before loadData calls initData.
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// Any parse failure shows the empty tip and, for a load-more, takes back
						// the page step.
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
				// The wait is the only background work; null is returned and not used.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 1 equals ISREFRESH; the list is cleared so the reload does not show rows twice.
			if (num == 1) {
				list_order.clear();
			}
			loadData(num);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Call onRefreshComplete when the list has been refreshed.
			mListView.onRefreshComplete();
		}
	}

}
