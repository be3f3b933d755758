/*
 * Shows the reader's library ebooks in a pull-to-refresh grid. Books are fetched from
 * UserService.getLibEbook in pages of 15 and parsed from JSON into BookInfo rows. After the
 * activity is created, initViews wires up the grid and starts a first-page load through
 * getNewEbookResultCallBack, which turns the result code into a tip overlay. Pulling down or up
 * starts a GetDataTask that waits two seconds and then calls loadData, which moves the shared
 * COUNT and firstResult fields and reloads or appends a page through
 * getNewEbookResultMoreCallBack. Both paths meet in getNewEbookResult, which fills booksParam or
 * the adapter and reports a code: 200 for more pages, 300 for the last page, 401 for an empty
 * reply, 402 for no books and 403 for a parse error.
 */
package com.md.yunread.app.fragment.ebook;

import android.app.Activity;
import android.content.Context;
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
import com.md.yunread.app.fragment.BaseFragment;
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

public class EbookLibFragment extends BaseFragment {
	/**
	 * Host activity kept from onAttach, used as the Context for network checks, tips, the adapter
	 * and the Reader lookup, including inside callbacks.
	 */
	private Activity mActivity;
	/**
	 * Offset of the first book to request; 0 marks the first page, which also shows the loading
	 * tip. loadData keeps it at (COUNT - 1) * COUNT_NUMBER, and the retry listener reuses whatever
	 * value it holds.
	 */
	private Integer firstResult = 0;
	/**
	 * Page size for the initial and retry loads, equal to COUNT_NUMBER.
	 */
	private Integer maxResults = COUNT_NUMBER;
	private BookListAdapter2 newEbookAdapter;
	/**
	 * Books per page; together with COUNT it sets the last-page threshold, e.g. COUNT 2 covers up
	 * to 30 books.
	 */
	private static final int COUNT_NUMBER = 15;
	/**
	 * This belongs to each instance, so a recreated fragment starts again from the first page.
	 * loadData(ISREFRESH) resets it to 1.
	 */
	private int COUNT = 1;
	/**
	 * Type codes passed to GetDataTask and loadData: 0 reloads the first page and 1 appends the
	 * next one.
	 */
	private static int ISREFRESH = 0;
	private static int ISLOADMORE = 1;
	private PullToRefreshGridView listView;
	private View loadMoreAllEndView;
	private int mItemCount = 9;
	/**
	 * Set true on the last page, on no books or on a parse error, and false while NumFound exceeds
	 * the pages loaded so far.
	 */
	private boolean IsLoadOver = true;
	/**
	 * Rows of a replacing load: cleared and refilled when flag is false, then handed to a new
	 * BookListAdapter2. The click listener reads books from it.
	 */
	private List<BookInfo> booksParam = new ArrayList<BookInfo>();
	private UserService userService = new UserService();

	@Override
	public String getFragmentName() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ebook_tab_12,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null only after onCreateView has returned, so the views are looked up
		// here rather than in onCreate.
		initViews();
	}



	/**
	 * 初始化图书视图
	 */

	private void initViews(){
		listView = (PullToRefreshGridView) getView().findViewById(R.id.newBook_lv);
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 底部加载更多的提示布局
		loadMoreAllEndView = inflater.inflate(R.layout.load_no_more, null);
		// Starts the first load with the field values firstResult 0 and maxResults 15, replacing
		// the list.
		getNewEbookResultCallBack();
		listView.setOnItemClickListener(getListClickListener());

		// 下拉刷新
		listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// Current date and time in abbreviated form, shown as the last-updated
						// text under the pull header.
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down runs GetDataTask, which reloads the first page.
						new GetDataTask(ISREFRESH).execute();

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Pull-up asks GetDataTask for the next page.
						new GetDataTask(ISLOADMORE).execute();

					}
				});

	}


	/**
	 * 加载最新图书信息列表
	 */

	public void getNewEbookResultCallBack() {

		// Only the initial and retry loads pass through here, and the result code picks the tip
		// shown over the grid. Code 300 has no branch; for a first page the tip was already hidden
		// in getNewEbookResult.
		if (Tools.getNetState(mActivity)) {
			getNewEbookResult(firstResult, maxResults, false,
					new MyCallback<CollectBook>() {

						@Override
						public void onCallback(
								CallbackReturn<CollectBook> callbackReturn) {
							if (callbackReturn.getCode() == 200) {
								TipUtil.hideTipLayout(getView());
							} else if (callbackReturn.getCode() == 401) {
								TipUtil.ShowNoReturn(mActivity, getView(),
										getTryAgainListener());
							} else if (callbackReturn.getCode() == 402) {
								TipUtil.ShowEmptyBook(mActivity, getView(), "暂无新书！");
							} else if (callbackReturn.getCode() == 403) {
								TipUtil.ShowExceptionTip(mActivity, getView(),
										getTryAgainListener());
							}
						}
					});
		} else {
			// Without a connection nothing is requested, and the no-net tip offers a retry that
			// reruns this method.
			Tools.showNoNetToast(mActivity);
			TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
		}

	}
	/**
	 * 从接口获取最新电子书信息
	 * 
	 * @param firstResult
	 * @param maxResult
	 * @param callback
	 */

	public void getNewEbookResult(final int firstResult, int maxResult,
			final boolean flag, final MyCallback callback) {
		// Only a first-page request shows the loading tip, and its reply hides it again.
		if (firstResult == 0) {
			TipUtil.ShowloadingTip(mActivity, getView());
		}
		// The request is scoped to the library id stored for the current Reader, and the reply
		// arrives in onCallback as a raw JSON string.
		userService.getLibEbook(firstResult, maxResult,
				Reader.getInstance(mActivity).getLibraryid(), new NetCallback() {

					@Override
					public void onCallback(String result) {
						CallbackReturn callbackReturn = new CallbackReturn();
						if (firstResult == 0) {
							TipUtil.hideTipLayout(getView());

						}
						// An empty reply becomes code 401 without any parsing.
						if (result.isEmpty()) {
							callbackReturn.setCode(401);
							callbackReturn.setMsg("返回数据为空！");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// NumFound is the total across all pages; if it is missing, getInt
								// throws JSONException, which ends in code 403.
								int totalnum = jsonObject.getInt("NumFound");
								// Zero books gives 402; neither branch below matches, so nothing
								// is parsed and the list stays as it was.
								if (totalnum == 0) {
									IsLoadOver = true;
									callbackReturn.setCode(402);
									callbackReturn.setMsg("暂无新书！");
								}
								
								 // Last-page test: all books fit within the COUNT pages asked for
								 // so far. Example: NumFound 40 gives 200 for COUNT 1 (40 > 15)
								 // and for COUNT 2 (40 > 30), then 300 for COUNT 3 (40 <= 45).
								 if (totalnum <= COUNT * COUNT_NUMBER && totalnum > 0) {// 置底判断语句
									 // Here bookLists is optional; a last page without it still
									 // reports 300 and leaves the list unchanged.
									 if(jsonObject.has(
												"bookLists")){
									String json = jsonObject
											.getString("bookLists");
									JSONArray jsonArray = new JSONArray(json);
									// When flag is false the load replaces: the list is cleared
									// and a new adapter is set after parsing. When flag is true it
									// appends through the existing adapter, so newEbookAdapter
									// must be non-null; GetDataTask requests an append only when
									// it is.
									if (!flag) {
										booksParam.clear();
									}
									if (jsonArray.length() != 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											BookInfo params = new BookInfo();
											JSONObject jsonObject1 = jsonArray
													.getJSONObject(i);
											String booktitle = jsonObject1
													.getString("booktitle");
											params.setBookTitle(booktitle
													.toString().trim());
											// A missing booktitle, ecordid, author or publish
											// throws JSONException, which stops the remaining rows
											// and reports 403.
											int redid = jsonObject1
													.getInt("ecordid");
											params.setRecordid(redid);
											params.setAuthor(jsonObject1
													.getString("author"));
											params.setPublish(jsonObject1
													.getString("publish"));
											params.setBookprice("");
											
											// picfile falls back to "0" when the key is absent.
											if (jsonObject1.has("picfile")) {
												params.setPicfile(jsonObject1
														.getString("picfile"));
											} else {
												params.setPicfile("0");
											}
										
											params.setPicfile(jsonObject1
													.optString("picfile", "0"));
											// bookdesc is optional; without it the abstract is
											// left unset.
											if (jsonObject1.has("bookdesc")) {
												params.setAbstrast(jsonObject1
														.getString("bookdesc"));
											}

											if (!flag) {
												booksParam.add(params);
											} else {
												newEbookAdapter.addNewsItem(params);
											}
										}

									}

									// A fresh adapter over booksParam is set only for replacing
									// loads.
									if (!flag) {
										newEbookAdapter = new BookListAdapter2(
												booksParam, mActivity);
										listView.setAdapter(newEbookAdapter);

									}
									}

									// Reached whenever 0 < NumFound <= COUNT * 15, with or without
									// bookLists; code 300 carries no message.
									IsLoadOver = true;
									callbackReturn.setCode(300);

								} else if (totalnum > COUNT * COUNT_NUMBER) {

									// More books remain beyond the loaded pages. Unlike the branch
									// above, this one requires bookLists, and without it the load
									// ends in 403.
									IsLoadOver = false;
									callbackReturn.setCode(200);
									callbackReturn.setMsg("获取最新电子书成功！");
									String json = jsonObject
											.getString("bookLists");
									JSONArray jsonArray = new JSONArray(json);
									if (!flag) {
										booksParam.clear();
									}
									if (jsonArray.length() != 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											BookInfo params = new BookInfo();
											JSONObject jsonObject1 = jsonArray
													.getJSONObject(i);
											String booktitle = jsonObject1
													.getString("booktitle");
											params.setBookTitle(booktitle
													.toString().trim());
											int redid = jsonObject1
													.getInt("ecordid");
											params.setRecordid(redid);
											params.setAuthor(jsonObject1
													.getString("author"));
											params.setPublish(jsonObject1
													.getString("publish"));
											if (jsonObject1.has("picfile")) {
												params.setPicfile(jsonObject1
														.getString("picfile"));
											} else {
												params.setPicfile("0");
											}
											params.setPicfile(jsonObject1
													.optString("picfile", "0"));
											if (jsonObject1.has("bookdesc")) {
												params.setAbstrast(jsonObject1
														.getString("bookdesc"));
										}
										if(! flag){
											booksParam.add(params);
										}else{
											newEbookAdapter.addNewsItem(params);
										}

											
								
								
									}
									}
									if(!flag){
										newEbookAdapter = new BookListAdapter2(
												booksParam, mActivity);
										listView.setAdapter(newEbookAdapter);

									}					 
								}
								
								
							} catch (JSONException e) {

								// Any parse failure, even one midway through the rows, reports 403
								// and marks loading as over.
								IsLoadOver = true;
								callbackReturn.setCode(403);
								callbackReturn.setMsg("解析获得新书图书列表接口时出现异常！");
								e.printStackTrace();
							}
						}
					
						// The caller sees the code only after booksParam and the adapter have been
						// updated.
						callback.onCallback(callbackReturn);


						
					}
					
				});
		
	
		
		
		
		

	}
	
	/**
	 * Moves the page counter before requesting. Example: load-more from COUNT 1 makes COUNT 2 and
	 * firstResult 15, while refresh resets to COUNT 1 and firstResult 0 and replaces the list.
	 */
	private void loadData(int type) {
		if (type == ISLOADMORE) {
			COUNT++;
			firstResult = (COUNT - 1) * COUNT_NUMBER;
			getNewEbookResultMoreCallBack(firstResult, true);
		} else if (type == ISREFRESH) {
			firstResult = 0;
			COUNT = 1;
			getNewEbookResultMoreCallBack(firstResult,false);
		}

	}

	/**
	 * Retry reruns the initial load with the current firstResult and maxResults fields, replacing
	 * the list.
	 */
	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getNewEbookResultCallBack();
			}
		};
	}

	/**
	 * Page loads from pull gestures. It always requests COUNT_NUMBER books and only refreshes the
	 * adapter; apart from the first-page loading tip, it shows no tips.
	 */
	public void getNewEbookResultMoreCallBack(int firstResult, final boolean flag) {
		getNewEbookResult(firstResult, COUNT_NUMBER, flag, new MyCallback<CollectBook>() {

			@Override
			public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
				// A failed append undoes the COUNT++ from loadData so that the same page is asked
				// for next time. Example: COUNT 2 with reply 403 returns COUNT to 1, and the next
				// pull-up computes firstResult 15 again.
				if (flag && callbackReturn.getCode() != 200 && callbackReturn.getCode() != 300) {
					COUNT--;
				}
				// A replacing load that produced no adapter, such as a first reply of 401 or 402,
				// has nothing to refresh.
				if (newEbookAdapter == null) {
					return;
				}
				// Each of the five known codes ends in notifyDataSetChanged; any other code leaves
				// the grid as it is.
				if (callbackReturn.getCode() == 401) {
					newEbookAdapter.notifyDataSetChanged();
				} else if (callbackReturn.getCode() == 200) {
					newEbookAdapter.notifyDataSetChanged();

				} else if (callbackReturn.getCode() == 402) {
					if(flag){
						
					newEbookAdapter.notifyDataSetChanged();
					}else{
						newEbookAdapter.notifyDataSetChanged();
					}

				} else if (callbackReturn.getCode() == 403) {
					if(flag){
						
						newEbookAdapter.notifyDataSetChanged();
						}else{
							newEbookAdapter.notifyDataSetChanged();
						}
				} else if (callbackReturn.getCode() == 300) {
					if(flag){
						
						newEbookAdapter.notifyDataSetChanged();
						}else{
							newEbookAdapter.notifyDataSetChanged();
						}

				}

			}
		});
	}

	/**
	 * 列表点击事件
	 * 
	 * @return
	 */
	AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows open only with a network connection. The book is looked up by row id, which
				// indexes booksParam only if the adapter's ids match list positions.
				if (Tools.checkNet(mActivity)) {
					BookInfo bookInfo = booksParam.get((int) id);
					long bookID = bookInfo.getRecordid();
					Tools.gotoEbookInfo(mActivity, bookID);
				}

			}

		};
	}

	/**
	 * Waits about two seconds on a background thread, then runs the page load from the UI thread;
	 * type is ISREFRESH or ISLOADMORE.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Void> {
		private final int type;

		GetDataTask(int type) {
			this.type = type;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// An interruption ends the wait early and is otherwise ignored.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread. The page request it starts returns later, so
			// notifyDataSetChanged here refreshes only rows already present. Without an adapter
			// from an earlier load, the first page is requested instead.
			if (newEbookAdapter == null) {
				loadData(ISREFRESH);
			} else {
				loadData(type);
				newEbookAdapter.notifyDataSetChanged();
			}
			// Ends the pull indicator for both gestures, including when loadData fell back to a
			// refresh.
			listView.onRefreshComplete();
		}
	}

}
