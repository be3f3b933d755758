/*
 * Lists books for the reader's library in a pull-to-refresh grid, fetched page by page through
 * UserService.getYTGbook. getNewbookResult parses the JSON reply into BookInfo objects and reports
 * a status code to a MyCallback: 200 when more pages remain, 300 when all fit, 401 for an empty
 * reply, 402 for no books and 403 for a parse failure. The first load fills booksParam and builds
 * the adapter. Pull-down and pull-up go through GetDataTask and loadData, which reset or advance
 * the static page counter COUNT. Load-more appends through the existing adapter, so paging works
 * only after a first load has built it.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BookListAdapter2;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.MyCallback;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaiyunYYDAcitivity extends Activity {

	private Activity mActivity;
	private final static String TAG = CaiyunYYDAcitivity.class.getSimpleName();
	private PullToRefreshGridView listView;
	private BookListAdapter2 adapter;
	private View loadMoreAllEndView;
	private int mItemCount = 9;
	/**
	 * Holds the page number last requested; starts at page 1.
	 */
	private Integer firstResult = 1;
	private Integer maxResults = 15;
	private final static int COUNT_NUMBER = 15;
	/**
	 * Static, so it is shared across instances and outlives the activity. It is the next page to
	 * request on load-more, and it is also the multiplier in getNewbookResult's "all fit" check.
	 */
	private static int COUNT = 2;
	private List<BookInfo> booksParam = new ArrayList<BookInfo>();
	private UserService userService = new UserService();
	/**
	 * Mode values passed to GetDataTask and then to loadData.
	 */
	private static int ISREFRESH = 0, ISLOADMORE = 1;
	private boolean IsLoadOver = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset here because a static counter keeps its value from an earlier visit to this
		// screen.
		COUNT = 2;
		setContentView(R.layout.yyd_layout);
		mActivity = CaiyunYYDAcitivity.this;
		initView();
	}

	public void back(View v) {
		finish();
	}

	private void initView() {

		listView = (PullToRefreshGridView) findViewById(R.id.newBook_lv);

		// The initial load asks for page 1 with 15 results and builds the adapter from scratch.
		getNewbookResultCallBack();

		listView.setOnItemClickListener(getListClickListener());

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both pull directions wait two seconds in GetDataTask; pull-down then reloads
				// from the first page, pull-up loads the next page.
				new GetDataTask(ISREFRESH).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				new GetDataTask(ISLOADMORE).execute();
			}

		});

	}

	/**
	 * Load more: firstResult is the page number COUNT (2 first), then COUNT 2 becomes 3. Refresh:
	 * firstResult goes back to page 1 and COUNT to 2, and booksParam is cleared.
	 */
	private void loadData(int type) {
		if (type == ISLOADMORE) {
			firstResult = COUNT;
			COUNT++;
			getbookResultMoreCallBack(firstResult, true);
		} else if (type == ISREFRESH) {
			firstResult = 1;
			COUNT = 2;
			booksParam.clear();
			getbookResultMoreCallBack(firstResult, false);
		}
	}

	/**
	 * Maps the first-page status to a tip: 200 hides the tip, 401 and 403 show retry tips wired to
	 * getTryAgainListener, and 402 shows the empty tip. 300 needs no branch because
	 * getNewbookResult already hid the loading tip for page 1.
	 */
	public void getNewbookResultCallBack() {
		getNewbookResult(firstResult, maxResults, false,
				new MyCallback<CollectBook>() {

					@Override
					public void onCallback(CallbackReturn<CollectBook> callbackReturn) {

						if (callbackReturn.getCode() == 200) {

							TipUtil.hideTipLayout(getWindow().getDecorView());
						} else if (callbackReturn.getCode() == 401) {
							TipUtil.ShowNoReturn(mActivity, getWindow().getDecorView(), getTryAgainListener());
						} else if (callbackReturn.getCode() == 402) {
							TipUtil.ShowEmptyBook(mActivity, getWindow().getDecorView(), "暂无新书！");
						} else if (callbackReturn.getCode() == 403) {
							TipUtil.ShowExceptionTip(mActivity, getWindow().getDecorView(), getTryAgainListener());
						}
					}
				});

	}

	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retrying repeats the first-page load using the current firstResult and
				// maxResults fields.
				getNewbookResultCallBack();
			}
		};
	}

	/**
	 * When flag is true, parsed books are appended through adapter, so the adapter must already
	 * exist from an earlier flag-false load.
	 */
	public void getbookResultMoreCallBack(int firstResult, final boolean flag) {

		getNewbookResult(firstResult, COUNT_NUMBER, flag,
				new MyCallback<CollectBook>() {

					@Override
					public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
						// Rolls back the load-more advance on failure. Example: with COUNT at 2,
						// loadData requests page 2 and sets COUNT to 3; a 401 here brings COUNT
						// back to 2, so the next pull-up asks for page 2 again.
						if (flag && callbackReturn.getCode() != 200 && callbackReturn.getCode() != 300) {
							COUNT--;
						}
						// Every status only tells the adapter to redraw; the books themselves were
						// already added inside getNewbookResult.
						if (callbackReturn.getCode() == 401) {

							adapter.notifyDataSetChanged();
						} else if (callbackReturn.getCode() == 200) {

							adapter.notifyDataSetChanged();

						} else if (callbackReturn.getCode() == 402) {

							if (flag) {
								adapter.notifyDataSetChanged();
							} else {
								adapter.notifyDataSetChanged();
							}
						} else if (callbackReturn.getCode() == 403) {

							if (flag) {
								adapter.notifyDataSetChanged();
							} else {
								adapter.notifyDataSetChanged();
							}

						} else if (callbackReturn.getCode() == 300) {

							if (flag) {
								adapter.notifyDataSetChanged();
							} else {
								adapter.notifyDataSetChanged();
							}

						}

					}
				});

	}

	AdapterView.OnItemClickListener getListClickListener() {

		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the book detail only when Tools.checkNet passes, using the row id as the
				// index into booksParam.
				if (Tools.checkNet(mActivity)) {
					BookInfo bookInfo = booksParam.get((int) id);
					Tools.gotoPaperbookInfo(mActivity,
							bookInfo.getRecordid());
				}

			}
		};
		return itemListener;

	}

	public void getNewbookResult(final int firstResult,
								 final int maxResults,
								 final boolean flag, final MyCallback callback) {

		// Only page 1 shows and hides the full-screen loading tip; later pages rely on the
		// pull-to-refresh indicator.
		if (firstResult == 1)
			TipUtil.ShowloadingTip(mActivity, getWindow().getDecorView());
		int libid = Reader.getInstance(mActivity).getLibraryid();
		userService.getYTGbook(mActivity, firstResult, maxResults, libid, new NetCallback() {

			@Override
			public void onCallback(String result) {
				CallbackReturn callbackReturn = new CallbackReturn();
				int totalnum = 0;
				if (firstResult == 1)
					TipUtil.hideTipLayout(CaiyunYYDAcitivity.this.getWindow()
							.getDecorView());
				// An empty reply skips parsing and reports 401.
				if (result.isEmpty()) {
					callbackReturn.setCode(401);
					callbackReturn.setMsg("返回数据为空！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						totalnum = jsonObject.getInt("total");
						// A total of 0 sets 402; 0 then fails both range checks below, so the code
						// stays 402.
						if (totalnum == 0) {
							IsLoadOver = true;
							callbackReturn.setCode(402);
							callbackReturn.setMsg("暂无新书！");
						}
						// 300: everything fits in the pages loaded so far
						if (totalnum <= (COUNT) * COUNT_NUMBER
								&& totalnum > 0) {

							// Reached when 0 < total ≤ COUNT × 15. With COUNT at 2 the limit is
							// 30, so a total of 25 lands here as 300 while a total of 40 goes to
							// the 200 branch. In this branch the docs key is optional.
							if (jsonObject.has("docs")) {
								String json = jsonObject
										.getString("docs");
								JSONArray jsonArray = new JSONArray(json);
								if (jsonArray.length() != 0) {
									for (int i = 0; i < jsonArray
											.length(); i++) {
										BookInfo params = new BookInfo();
										JSONObject jsonObject1 = jsonArray
												.getJSONObject(i);
										int redid = jsonObject1
												.getInt("id");
										params.setRecordid(redid);
										String list = jsonObject1
												.getString("list");
										JSONObject jsonObject2 = new JSONObject(
												list);
										String booktitle = jsonObject2
												.getString("BOOKTITLE");
										params.setBookTitle(booktitle
												.toString().trim());
										params.setAuthor(jsonObject2
												.getString("AUTHOR"));
										params.setPicfile(jsonObject2
												.getString("PICFILE"));
										params.setBookprice(jsonObject2
												.getString("BOOKPRICE"));
										if (jsonObject2.has("BOOKDESC")) {
											params.setAbstrast(jsonObject2.getString("BOOKDESC"));
										} else {
											params.setAbstrast("");
										}
										if (jsonObject2.has("PUBLISH")) {
											params.setPublish(jsonObject2
													.getString("PUBLISH"));
										} else {
											params.setPublish("");
										}
										// When flag is false, books are collected into booksParam
										// for a new adapter; when it is true, each book goes
										// straight to the existing adapter.
										if (flag == false)
											booksParam.add(params);
										else
											adapter.addNewsItem(params);
									}
								}
								// A flag-false load builds a fresh adapter over booksParam and
								// attaches it, replacing any earlier one; on refresh, loadData has
								// already cleared booksParam.
								if (flag == false) {
									adapter = new BookListAdapter2(booksParam,
											mActivity);
									listView.setAdapter(adapter);
								}
							}
							IsLoadOver = true;
							callbackReturn.setCode(300);
						} else if (totalnum > (COUNT) * COUNT_NUMBER) {
							IsLoadOver = false;
							callbackReturn.setCode(200);
							callbackReturn.setMsg("获取最新图书成功！");
							// Unlike the 300 branch, docs is read without a has check, so a
							// missing key throws JSONException and the reply is reported as 403.
							String json = jsonObject
									.getString("docs");
							JSONArray jsonArray = new JSONArray(json);
							if (jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									BookInfo params = new BookInfo();
									JSONObject jsonObject1 = jsonArray
											.getJSONObject(i);
									int redid = jsonObject1
											.getInt("id");
									params.setRecordid(redid);
									String list = jsonObject1
											.getString("list");
									JSONObject jsonObject2 = new JSONObject(
											list);
									String booktitle = jsonObject2
											.getString("BOOKTITLE");
									params.setBookTitle(booktitle
											.toString().trim());
									jsonObject2.getString("AUTHOR");
									params.setAuthor(jsonObject2
											.getString("AUTHOR"));
									params.setPicfile(jsonObject2
											.getString("PICFILE"));
									params.setBookprice(jsonObject2
											.getString("BOOKPRICE"));
									if (jsonObject2.has("BOOKDESC")) {
										params.setAbstrast(jsonObject2.getString("BOOKDESC"));
									} else {
										params.setAbstrast("");
									}
									// The PUBLISH check below runs after this one and sets publish
									// again in both of its branches, so the final value comes only
									// from the upper-case key.
									if (jsonObject2.has("publish")) {
										params.setPublish(jsonObject2
												.getString("publish"));
									} else {
										params.setPublish("");
									}
									if (jsonObject2.has("PUBLISH")) {
										params.setPublish(jsonObject2
												.getString("PUBLISH"));
									} else {
										params.setPublish("");
									}
									if (flag == false)
										booksParam.add(params);
									else
										adapter.addNewsItem(params);
								}
							}
							if (flag == false) {
								adapter = new BookListAdapter2(booksParam,
										mActivity);
								listView.setAdapter(adapter);
							}
						}
					} catch (JSONException e) {
						// Books parsed before the exception stay in booksParam or in the adapter.
						IsLoadOver = true;
						callbackReturn.setCode(403);
						callbackReturn.setMsg("解析获得新书图书列表接口时出现异常！");

						e.printStackTrace();
					}
				}
				// Runs once per reply on every path, carrying the code set above; the 300 branch
				// sets no message.
				callback.onCallback(callbackReturn);

			}
		}

		);

	}

	/**
	 * Sleeps two seconds on a background thread, then loads the given mode (refresh or load-more)
	 * on the UI thread and ends the refresh animation.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Void> {
		private final int mode;

		GetDataTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The two-second pause runs off the UI thread; onPostExecute then runs on the UI
				// thread, where loadData starts the network request.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With no adapter the first load has not finished, so a pull only ends the animation
			// and leaves COUNT unchanged.
			if (adapter != null) {
				loadData(mode);
				adapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
		}
	}
}
