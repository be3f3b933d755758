/*
 * Shows a pull-to-refresh grid of hot e-books fetched from EBOOK_HOT_URL, 15 per page. The first
 * page is requested while the views are set up. After that, each pull starts a GetDataTask whose
 * onPostExecute either repeats that first load, while no adapter exists yet, or calls loadData,
 * which sets COUNT and firstResult and asks for a page. getHotEbookResult posts the query, turns
 * the reply into a status code (200, 300, 401, 402 or 403) and parses books through
 * ParseJsonResults. It then passes the status to a callback that updates the tip layouts or the
 * grid. COUNT, firstResult, booksParam and HotEbookAdapter are the state these steps share.
 */
package com.md.yunread.app.fragment.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BookListAdapter2;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.service.MyCallback;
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

@SuppressLint("NewApi")
public class EbookHotBookTabFragment2 extends BaseFragment {

	private static final String TAG = "EbookTabHotBookFragment";
	private Activity mActivity;
	private PullToRefreshGridView listView;
	/**
	 * Stays null until a first load or refresh reaches the end of ParseJsonResults; onPostExecute
	 * uses that null to choose between repeating the first load and calling loadData.
	 */
	private BookListAdapter2 HotEbookAdapter;
	/**
	 * COUNT is the page counter of this fragment instance, and the
	 * status check in getHotEbookResult reads it too.
	 */
	private int COUNT = 1; // 加载的页数
	/**
	 * These flags are passed to GetDataTask and compared by value in loadData.
	 */
	private static int ISREFRESH = 0; // 下拉刷新
	private static int ISLOADMORE = 1; // 加载更多
	private static final int COUNT_NUMBER = 15;
	/**
	 * This offset is sent as the firstResult query value, and the retry in
	 * getHotEbookResultCallBack sends whatever value it holds at that moment.
	 */
	private Integer firstResult = 0; // 本次请求的起始位置
	private Integer maxResults = COUNT_NUMBER; // 每次加载的图书本数
	private View loadMoreAllEndView; // 加载自定义View
	/**
	 * Each refresh hands this list to a new BookListAdapter2, and item clicks look up books in it.
	 */
	private List<BookInfo> booksParam = new ArrayList<BookInfo>();
	private boolean IsLoadOver = true;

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
		View view = inflater.inflate(R.layout.fragment_ebook_tab_12, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDisplay();
	}

	private void initViews(View view) {
		listView = (PullToRefreshGridView) view.findViewById(R.id.newBook_lv);
		// Mode.BOTH enables both pull down and pull up, so both callbacks of the listener below
		// can fire.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		loadMoreAllEndView = LayoutInflater.from(mActivity).inflate(
				R.layout.load_no_more, null);
		// Starts the first page request while firstResult is still 0 and COUNT is still 1.
		getHotEbookResultCallBack();
		listView.setOnItemClickListener(getListClickListener());
		// Pull down and pull up both start a GetDataTask. After its delay, the task calls
		// loadData(ISREFRESH) for pull down and loadData(ISLOADMORE) for pull up.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				new GetDataTask(ISREFRESH).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				new GetDataTask(ISLOADMORE).execute();
			}
		});
	}

	private void initDisplay() {
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Tools.checkNet(mActivity)) {
					// The clicked row id is used as the index into booksParam, and only the book's
					// recordid is passed on to open its detail screen.
					BookInfo bookParams = booksParam.get((int) id);
					Tools.gotoEbookInfo(mActivity, bookParams.getRecordid());
				}
			}
		};
	}

	/**
	 * 分次加载书籍，刷新处理
	 * 
	 * @param flag
	 *            (ISREFRESH因页数从0开始，因此FLAG设置0时表示下拉刷新；ISLOADMORE因页数第二页开始，因此
	 *            FALG设置1时表示加载更多)
	 */
	private void loadData(int flag) {
		// Load more bumps the page counter before computing the offset: with COUNT_NUMBER
		// 15, going from page 1 to page 2 gives firstResult (2 - 1) * 15 = 15.
		if (flag == ISLOADMORE) {
			COUNT++;
			firstResult = (COUNT - 1) * COUNT_NUMBER;
			getHotEbookResultMoreCallBack(firstResult, true);
		} else if (flag == ISREFRESH) {
			// A refresh returns to page 1 at offset 0, so the status check in getHotEbookResult
			// uses a limit of 15 again.
			firstResult = 0;
			COUNT = 1;
			getHotEbookResultMoreCallBack(firstResult, false);
		}
	}
	
	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getHotEbookResultCallBack();
			}
		};
	}
	
	// 再次尝试获取图书信息
	public void getHotEbookResultCallBack(){
		// Without network, this shows a toast and a no-net tip whose retry button calls this
		// method again.
		if (!Tools.getNetState(mActivity)) {
			Tools.showNoNetToast(mActivity);
			TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
		} else {
			// The first load passes isLoadMore as false, so a successful parse clears booksParam
			// and creates the adapter.
			getHotEbookResult(firstResult, maxResults, false,
					new MyCallback<CollectBook>() {
						@Override
						public void onCallback(CallbackReturn<CollectBook> returnType) {
							if (returnType.getCode() == 200) {  // 获取热门图书信息成功，正常解析显示图书信息
								TipUtil.hideTipLayout(getView());
							} else if (returnType.getCode() == 401) {  // 获取过热门图书，但接口未返回内容
								TipUtil.ShowNoReturn(mActivity, getView(), getTryAgainListener());
							}else if (returnType.getCode() == 402) {   // 数据库中无法获得热门图书记录
								TipUtil.ShowEmptyBook(mActivity, getView(), "暂无热读图书！");
							}else if (returnType.getCode() == 403) {   // 解析数据时异常
								TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());
							}else if (returnType.getCode() == 300) {   // 所有热门图书全部加载完毕
							}
						}
					});

		}
	}

	// 刷新ListView；isLoadMore为true时表示加载更多，为fasle时表示下拉刷新
	public void getHotEbookResultMoreCallBack(final int firstResult,
			final boolean isLoadMore) {
		getHotEbookResult(firstResult, COUNT_NUMBER, isLoadMore,
				new MyCallback<CollectBook>() {
					@Override
					public void onCallback(CallbackReturn<CollectBook> returnType) {
						// This rolls the page back when a load more fails. For example, if COUNT
						// went from 2 to 3 and the reply was 403, COUNT returns to 2, and the next
						// pull up asks for offset 30 again.
						if (isLoadMore && returnType.getCode() != 200 && returnType.getCode() != 300) {
							COUNT--;
						}
						// Every status only redraws the adapter; for a refresh, the pull animation
						// is also ended here.
						if (returnType.getCode() == 401) { // 获取过热门图书，但接口未返回内容
							if (isLoadMore) {
								HotEbookAdapter.notifyDataSetChanged();
							} else {
								listView.onRefreshComplete();
								HotEbookAdapter.notifyDataSetChanged();
							}
						} else if (returnType.getCode() == 200) { // 获取热门图书信息成功，正常解析显示图书信息
							if (isLoadMore) {
								HotEbookAdapter.notifyDataSetChanged();
							} else {
								listView.onRefreshComplete();
								HotEbookAdapter.notifyDataSetChanged();
							}
						} else if (returnType.getCode() == 402) { // 数据库中无法获得热门图书记录
							if (isLoadMore) {
								HotEbookAdapter.notifyDataSetChanged();
							} else {
								listView.onRefreshComplete();
								HotEbookAdapter.notifyDataSetChanged();
							}
						} else if (returnType.getCode() == 403) { // 解析数据时异常
							if (isLoadMore) {
								HotEbookAdapter.notifyDataSetChanged();
							} else {
								listView.onRefreshComplete();
								HotEbookAdapter.notifyDataSetChanged();
							}
						} else if (returnType.getCode() == 300) { // 所有热门图书全部加载完毕
							if (isLoadMore) {
								HotEbookAdapter.notifyDataSetChanged();
							} else {
								listView.onRefreshComplete();
								HotEbookAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	public void getHotEbookResult(final int firstResult, int maxResults,
			final boolean isLoadMore, final MyCallback callback) {
		String url = URLConstants.EBOOK_HOT_URL;
		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("firstResult", String.valueOf(firstResult));
		queryMap.put("maxResults", String.valueOf(maxResults));
		// The loading tip is shown only for the first page, and the reply handler hides it under
		// the same condition.
		if (firstResult == 0) {  // 首页
			TipUtil.ShowloadingTip(mActivity, getView());
		}
		NetBaseService netServiceFactory = new NetBaseService(url, queryMap, new NetCallback() {
			@Override
			public void onCallback(String content) {
				CallbackReturn<CollectBook> callbackReturn = new CallbackReturn<CollectBook>();
				final JSONObject jsonObject;
				if (firstResult == 0) {
					TipUtil.hideTipLayout(getView());
				}
				// An empty reply is reported as 401 without any parsing.
				if (content.isEmpty()) {
					callbackReturn.setCode(401);
					callbackReturn.setMsg("\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a\uff01");
				} else {
					try {
						jsonObject = new JSONObject(content);
						int totalNum = jsonObject.getInt("totalnum");
						// The status depends on the current page. With COUNT 2 the limit is 30: a
						// totalnum of 20 or 30 gives 300 (all loaded), 40 gives 200, and 0 or less
						// gives 402.
						if (totalNum <= COUNT_NUMBER * COUNT && totalNum > 0) {
							if (jsonObject.has("bookLists")) {
								ParseJsonResults(content, isLoadMore);
							}
							IsLoadOver = true;
							// 全部加载完成
							callbackReturn.setCode(300);
							callbackReturn.setMsg("\u6ca1\u6709\u66f4\u591a\u70ed\u95e8\u7535\u5b50\u4e66\uff01");
						} else if (totalNum > COUNT_NUMBER * COUNT) {
							IsLoadOver = false;
							if (jsonObject.has("bookLists")) {
								callbackReturn.setCode(200);
								ParseJsonResults(content, isLoadMore);
							}
						} else if (totalNum < 0 || totalNum== 0) {
							callbackReturn.setCode(402);
							callbackReturn.setMsg("\u6682\u65e0\u70ed\u95e8\u7535\u5b50\u56fe\u4e66\uff01");
						}
					} catch (JSONException e) {
						callbackReturn.setCode(403);
						callbackReturn.setMsg("\u89e3\u6790\u83b7\u5f97\u65b0\u4e66\u56fe\u4e66\u5217\u8868\u63a5\u53e3\u65f6\u51fa\u73b0\u5f02\u5e38\uff01");
						MyLog.e("Hot", "\u70ed\u5ea6\u699c\u51fa\u73b0\u5f02\u5e38\uff01JSONException");
						e.printStackTrace();
					}
				}
				// The callback runs once for each reply, whatever status was chosen above.
				callback.onCallback(callbackReturn);
			}
		});
		// Sends the request; the reply arrives through the NetCallback above.
		netServiceFactory.post();
	}

	/**
	 * 增加到ListView中
	 * 
	 * @param result
	 * @throws JSONException
	 */
	public void ParseJsonResults(String result, boolean isLoadMore)
			throws JSONException {
		// A refresh clears the old books first, so the new page replaces them rather than adding
		// to them.
		if (!isLoadMore) {
			booksParam.clear();
		}
		final JSONObject joData = new JSONObject(result);
		// The whole reply is parsed again, and bookLists is read as a string and then parsed into
		// an array.
		String newsData = joData.getString("bookLists");
		JSONArray bookList = new JSONArray(newsData);
		if (bookList.length() != 0) {
			for (int i = 0; i < bookList.length(); i++) {
				BookInfo bookParams = new BookInfo();
				JSONObject json = bookList.getJSONObject(i);
				// 书名
				String title = Tools.findValue(json, "booktitle");
				bookParams.setBookTitle(title.toString().trim());
				// ID
				int recordid = json.getInt("recordid");
				bookParams.setRecordid(recordid);
				// 作者
				String author = Tools.findValue(json, "author");
				bookParams.setAuthor(author);
				// 封面图片
				String picfile = Tools.findValue(json, "picfile");
				bookParams.setPicfile(picfile);
				// 图书简介
				String bookSummary = Tools.findValue(json, "bookdesc");
				bookParams.setAbstrast(bookSummary);
				// 出版社
				String publisher = Tools.findValue(json, "publish");
				bookParams.setPublish(publisher);

				// A refresh collects books into booksParam, while a load more appends them through
				// the existing adapter's addNewsItem.
				if (!isLoadMore) {
					booksParam.add(bookParams);
				} else {
					HotEbookAdapter.addNewsItem(bookParams);
				}
			}
		}
		// Each refresh creates a new adapter and sets it on the grid, even when bookLists was an
		// empty array.
		if (!isLoadMore) {
			HotEbookAdapter = new BookListAdapter2(booksParam, mActivity);
			listView.setAdapter(HotEbookAdapter);
		}
	}
	/**
	 * Handles a pull gesture after a fixed pause, and then runs the matching load on the UI
	 * thread.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Void> {

		private final int flag;

		GetDataTask(int flag) {
			this.flag = flag;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Pauses for 2000 ms in the background; an interruption is ignored and the task
				// still finishes normally.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread after the pause. Until the first successful parse has
			// set HotEbookAdapter, it repeats the first load instead.
			if (HotEbookAdapter == null) {
				getHotEbookResultCallBack();
			} else {
				loadData(flag);
				HotEbookAdapter.notifyDataSetChanged();
			}
			// Ends the pull animation whichever branch ran above.
			listView.onRefreshComplete();
		}
	}
	  
}
