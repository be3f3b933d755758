/*
 * Shows a paged list of new paper books that the user can pull down to refresh or pull up to
 * extend. initView resets the shared page counter and loads page 1. Each pull starts a GetDataTask
 * that waits one second and then calls initData, which posts the page number and page size to the
 * new-book endpoint and parses the "docs" array into BookInfo items. A first load or a refresh
 * replaces booksParam and builds a new adapter, while a load-more appends items through the
 * existing adapter. Tapping a row opens the paper book detail screen for that book's record id.
 */
package com.md.yunread.app.fragment.paperbook;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BookListAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperbookCategoryNewTagFragment extends BaseFragment {
	private final static String TAG = "PaperbookCategoryNewTagFragment";
	private Activity mActivity;
	private BookListAdapter adapter;
	private PullToRefreshListView lv_order;
	/**
	 * Backs the adapter that a full load creates; load-more items go to the adapter through
	 * addNewsItem rather than being added here.
	 */
	private List<BookInfo> booksParam = new ArrayList<BookInfo>();
	private UserService userService = new UserService();
	/**
	 * Page size sent as maxResults: 15 books per request.
	 */
	private final static int COUNT_NUMBER = 15;
	/**
	 * Static, so the page number outlives this fragment and is shared by every instance; a
	 * recreated fragment resets it to the first page in initView.
	 */
	private static int COUNT = 1;
	private Integer firstResult = 1;
	private Integer maxResults = COUNT_NUMBER;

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.paperbooknewtag, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {
		lv_order = (PullToRefreshListView) view.findViewById(R.id.lv_order);
		lv_order.setOnClickListener(getTryAgainListener());
		// Mode.BOTH turns on both pull-down refresh and pull-up loading.
		lv_order.setMode(Mode.BOTH);
		initEven();
		COUNT = 1;
		// This first full load creates the adapter, and the pull handlers check the adapter to
		// decide between reloading and paging.
		initData(COUNT, false);
		lv_order.setOnItemClickListener(getListClickListener());
	}

	/**
	 * i is the page number sent as firstResult, and isAddMore chooses between replacing the list
	 * and appending to the adapter. Example: the second pull-up after a fresh load sends
	 * firstResult=3 and maxResults=15.
	 */
	private void initData(final int i, final boolean isAddMore) {
		String url = URLConstants.getUrl(mActivity)
				+ URLConstants.GET_NEWBOOKLIST;
		Map<String, String> map = new HashMap<String, String>();
		map.put("firstResult", i + "");
		map.put("maxResults", maxResults + "");
		new NetBaseService(url, map, new NetCallback() {

			@Override
			public void onCallback(String result) {
				// An empty reply undoes the increment made by a pull-up, so the next pull-up asks
				// for the same page again; a full load simply keeps the current list.
				if (result.isEmpty()) {
					if (isAddMore) {
						COUNT--;
					}
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String json = jsonObject.getString("docs");
					JSONArray jsonArray = new JSONArray(json);
					// Clearing waits until the reply has parsed as JSON with a docs field, so a
					// reply that fails before this point keeps the old list on screen.
					if(!isAddMore) {
						booksParam.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						BookInfo params = new BookInfo();
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						int redid = jsonObject1.getInt("id");
						params.setRecordid(redid);
						final String list = jsonObject1.getString("list");
						JSONObject jsonObject2 = new JSONObject(list);
						String bookTitle = jsonObject2.getString("BOOKTITLE");
						params.setBookTitle(bookTitle.toString().trim());
						params.setAuthor(jsonObject2.getString("AUTHOR"));
						params.setPicfile(jsonObject2.getString("PICFILE"));
						params.setBookprice(jsonObject2.getString("BOOKPRICE"));
						params.setPublish(jsonObject2.getString("PUBLISH"));
						// BOOKDESC is optional in the reply, while every other field read here
						// must be present or the JSONException path is taken.
						if (jsonObject2.has("BOOKDESC")) {
							params.setAbstrast(jsonObject2.getString("BOOKDESC"));
						} else {
							params.setAbstrast("");
						}
						if(!isAddMore) {
							booksParam.add(params);
						} else {
							adapter.addNewsItem(params);
						}
					}
					// Only a full load builds a new adapter, which is also where adapter first
					// becomes non-null.
					if(!isAddMore) {
						adapter = new BookListAdapter(booksParam, mActivity);
						lv_order.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed page also undoes a pull-up's increment, as in the empty-reply
					// case.
					if (isAddMore) {
						COUNT--;
					}
				}

			}
		}).post();
	}

	AdapterView.OnItemClickListener getListClickListener() {
		OnItemClickListener listClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Tools.checkNet(mActivity)) {
					// The row id is used as the index into booksParam, and the detail screen is
					// opened with that book's record id.
					BookInfo bookInfo = booksParam.get((int) id);
					Tools.gotoPaperbookInfo(mActivity,
							bookInfo.getRecordid());
				}
			}
		};
		return listClickListener;
	}

	private void initEven() {
		lv_order.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pulling down reloads from the first page; pulling up loads the next page.
				new GetDataTask(false).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				new GetDataTask(true).execute();
			}

		});
	}

	private OnClickListener getTryAgainListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only shows the no-network toast; initView sets this listener on the list.
				Tools.showNoNetToast(mActivity);
			}
		};
		return listener;
	}

	// Waits briefly, then reloads or loads the next page and ends the refresh.
	private class GetDataTask extends AsyncTask<Void, Void, BookInfo> {
		/**
		 * True for a pull-up, which requests the next page, and false for a pull-down, which
		 * reloads the list.
		 */
		private final boolean isAddMore;

		GetDataTask(boolean isAddMore) {
			this.isAddMore = isAddMore;
		}

		@Override
		protected BookInfo doInBackground(Void... params) {
			try {
				// The one-second pause is the only background work; the result is always null, and
				// onPostExecute does the loading on the UI thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(BookInfo result) {
			super.onPostExecute(result);
			// A pull-down reloads from page 1; a pull-up raises the page count before the request,
			// and a failed or empty reply lowers it again.
			if (adapter == null) {
				booksParam.clear();
				initData(COUNT, false);
			} else if (!isAddMore) {
				COUNT = 1;
				initData(COUNT, false);
			} else {
				COUNT++;
				initData(COUNT, true);
				adapter.notifyDataSetChanged();
			}
			// Ends the pull indicator once the request has been started.
			lv_order.onRefreshComplete();
		}

	}

}
