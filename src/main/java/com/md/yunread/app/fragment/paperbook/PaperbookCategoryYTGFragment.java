/*
 * Shows a paged grid of books fetched through UserService.getYTGbook for the reader's library,
 * with pull-down refresh and pull-up load-more. The initial load runs from onActivityCreated
 * through getNewbookResultCallBack. Pulls go through GetDataTask, then loadData, then
 * getbookResultMoreCallBack. Every path ends in getNewbookResult, which parses the JSON reply,
 * adds books to booksParam or to the adapter, and hands an outcome code to a MyCallback. The
 * static COUNT holds how many pages of COUNT_NUMBER are in view; it sets the page number and
 * decides whether more data remains, so it must move in step with each load.
 */
package com.md.yunread.app.fragment.paperbook;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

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

public class PaperbookCategoryYTGFragment extends BaseFragment {
	private static final String TAG = "PaperbookCategoryYTGFragment";

	/**
	 * Page size: each request asks for 15 books, and COUNT*COUNT_NUMBER is the number the server's
	 * total is compared against.
	 */
	private static final int COUNT_NUMBER = 15;

	/**
	 * Static, so every instance of this fragment shares one value; initView resets it to 2 so a
	 * fresh view starts from the first page. Load-more raises it and a failed load-more lowers it
	 * back.
	 */
	private static int COUNT = 2;

	/**
	 * Mode values passed to GetDataTask and compared in loadData.
	 */
	private static int ISREFRESH = 0;

	private static int ISLOADMORE = 1;

	private Activity mActivity;

	private PullToRefreshGridView listView;


	private BookListAdapter2 adapter;

	private int mItemCount = 9;

	private View loadMoreAllEndView;

	/**
	 * Page number for the initial request; a value of 1 also makes getNewbookResult show the
	 * loading tip.
	 */
	private Integer firstResult = 1;

	private Integer maxResults = COUNT_NUMBER;

	/**
	 * Backing list handed to the adapter, and the list that item clicks index by row id.
	 */
	private List<BookInfo> booksParam = new ArrayList<BookInfo>();

	private UserService userService = new UserService();
	
	private boolean IsLoadOver = true;
	@Override
	public String getFragmentName() {
		return "PaperbookCategoryYTGFragment";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the network callbacks, which need the activity for tips, adapters and the
		// library id.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.paperbooknewtag3, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because initView and the tip helpers reach the
		// grid through getView(), which returns the inflated layout only after onCreateView has
		// returned.
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initView() {
		listView = (PullToRefreshGridView) getView().findViewById(
				R.id.newBook_lv);
		
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreAllEndView = mInflater.inflate(R.layout.load_no_more, null);
		COUNT = 2;
		adapter = new BookListAdapter2(booksParam, mActivity);
		// The adapter is set before the first request so later callbacks have something to notify;
		// getNewbookResult replaces it after a full rebuild.
		listView.setAdapter(adapter);
		getNewbookResultCallBack();
		listView.setOnItemClickListener(getListClickListener());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Stamps the pull header with the current date and time.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask(ISREFRESH).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				new GetDataTask(ISLOADMORE).execute();
			}
		});
	}
	
	/**
	 * Initial load. Without a network it shows the no-net tip with a retry that calls this method
	 * again. Otherwise it maps the result codes from getNewbookResult to tips: 200 hides the tip,
	 * 401 means empty reply, 402 means total of zero, 403 means parse failure. Code 300 (total
	 * fits within COUNT pages) also hides the tip.
	 */
	public void getNewbookResultCallBack() {
		if(!Tools.getNetState(mActivity)){
			Tools.showNoNetToast(mActivity);
			TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
		}else{
			getNewbookResult(this.firstResult, this.maxResults, false, new MyCallback<CollectBook>(){
				@Override
				public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
					if(callbackReturn.getCode()==200||callbackReturn.getCode()==300){
						TipUtil.hideTipLayout(getView());
					}else if(callbackReturn.getCode()==401){
						TipUtil.ShowNoReturn(mActivity, getView(), getTryAgainListener());
					}else if(callbackReturn.getCode()==402){
						TipUtil.ShowEmptyBook(mActivity,getView(),"暂无新书！");
					}else if(callbackReturn.getCode()==403){
						TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());
					}
				}
			});
		}
	}
	/**
	 * For load-more, COUNT is advanced before the page number is computed. From COUNT=2 the first call
	 * gives COUNT=3 and firstResult=3-1=2, the page number of the second page. A refresh resets to
	 * firstResult=1 and COUNT=2 and clears booksParam.
	 */
	private void loadData(final int isrefresh) {


		if (isrefresh == ISLOADMORE) {
			COUNT++;
			firstResult = COUNT - 1;
			getbookResultMoreCallBack(firstResult,true);
		} else if (isrefresh == ISREFRESH) {
			firstResult = 1;
			COUNT = 2;
			booksParam.clear();
			getbookResultMoreCallBack(firstResult,false);
		}
		
	}

	AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(Tools.checkNet(mActivity)){
					// The id is cast to an index into booksParam, so the grid's row order must
					// match that list.
					BookInfo param =booksParam.get((int)id);  
					Tools.gotoPaperbookInfo(mActivity,param.getRecordid());
				}
			}
		};
	}

	
	/**
	 * Fetches one page of COUNT_NUMBER at the given page number. flag=true appends to the current
	 * adapter; false rebuilds it. Every result code only calls notifyDataSetChanged on adapter, so
	 * adapter must already exist when this runs.
	 */
	public void getbookResultMoreCallBack(final int firstResult ,final boolean flag) {
		getNewbookResult(firstResult, COUNT_NUMBER, flag, new MyCallback<CollectBook>(){
			@Override
			public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
				if(!flag){
					TipUtil.hideTipLayout(getView());
				}
				if(callbackReturn.getCode()==401){
					adapter.notifyDataSetChanged();
				}else if(callbackReturn.getCode()==200){
					adapter.notifyDataSetChanged();
				}else if(callbackReturn.getCode()==402){
					if(flag){
						
						adapter.notifyDataSetChanged();
					}else{
						adapter.notifyDataSetChanged();
					}
				}else if(callbackReturn.getCode()==403){
					if(flag){
						adapter.notifyDataSetChanged();
					}else{
						adapter.notifyDataSetChanged();
					}
				}else if(callbackReturn.getCode()==300){
					if(flag){
						adapter.notifyDataSetChanged();
					}else{
						adapter.notifyDataSetChanged();
					}
				}
				// A failed load-more gives back the page COUNT was advanced for, so the next pull
				// asks for the same page again: from COUNT=3 a 402 drops it to 2, and the next
				// pull sets COUNT=3 and firstResult=2 once more.
				if (flag && callbackReturn.getCode() != 200 && callbackReturn.getCode() != 300) {
					COUNT--;
				}
			}
		});
	}
		
		private View.OnClickListener getTryAgainListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A retry reruns the whole initial load, including its network check and the
					// first-page request.
					getNewbookResultCallBack();
				}
			};
		}
	
	
	/**
	 * Asks the service for maxResults books at page firstResult and sorts the reply into codes:
	 * 401 for an empty string, 402 for a total of zero, 300 when the total is at most
	 * COUNT*COUNT_NUMBER, 200 when it is larger, and 403 on any JSONException. Books are built
	 * only in the 300 and 200 cases.
	 */
	public void getNewbookResult(final int firstResult ,final int maxResults ,final boolean flag,final MyCallback callback) {
		// Only page 1 (the initial load and a refresh) covers the view with the loading tip; the
		// callers' callbacks hide it again.
		if(firstResult==1){
			TipUtil.ShowloadingTip(mActivity, getView());
		}
		// The library id from the shared Reader instance selects whose books are fetched.
		int libid = Reader.getInstance(mActivity).getLibraryid();
		userService.getYTGbook(mActivity, firstResult, maxResults, libid,
				new NetCallback() {
					@SuppressWarnings("deprecation")
					@Override
					public void onCallback(String result) {
						final CallbackReturn<CollectBook> callbackReturn = new CallbackReturn<CollectBook>();
						if(firstResult==0){
							TipUtil.hideTipLayout(getView());
						}
						if (result.isEmpty()) {
							callbackReturn.setCode(401);
							callbackReturn.setMsg("返回数据为空！");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// A missing total throws and the reply becomes 403.
								int totalnum = jsonObject.getInt("total");
								if(totalnum==0){
									IsLoadOver=true;
									callbackReturn.setCode(402);
									callbackReturn.setMsg("暂无新书！");
								}
								// With COUNT=2 the bound is 30: a total of 25 lands here as code
								// 300, meaning everything fits in the pages shown, while a total
								// of 45 goes to the 200 branch. A total of 0 matches neither
								// branch, so it keeps code 402.
								if(totalnum<=COUNT*COUNT_NUMBER && totalnum>0){
									// If docs is absent, no books are added but the code is still
									// 300.
									if(jsonObject.has("docs")){
										// docs, and each entry's list field, arrive as JSON text,
										// so each is parsed a second time.
										String json = jsonObject.getString("docs");
										JSONArray jsonArray = new JSONArray(json);
										if (jsonArray.length() != 0) {
											for (int i = 0; i < jsonArray.length(); i++) {
												BookInfo params = new BookInfo();
												JSONObject jsonObject1 = jsonArray.getJSONObject(i);
												int redid = jsonObject1.getInt("id");
												params.setRecordid(redid);
												String list = jsonObject1.getString("list");
												JSONObject jsonObject2 = new JSONObject(list);
												// BOOKTITLE, AUTHOR, PICFILE and BOOKPRICE are
												// required: a missing key throws and the whole reply
												// becomes 403, while books parsed before that entry
												// stay where they were added.
												String booktitle = jsonObject2
														.getString("BOOKTITLE");
												params.setBookTitle(booktitle.toString()
														.trim());
												params.setAuthor(jsonObject2
														.getString("AUTHOR"));

												params.setPicfile(jsonObject2.getString("PICFILE"));

												params.setBookprice(jsonObject2
														.getString("BOOKPRICE"));
												// BOOKDESC and PUBLISH are optional and default to
												// an empty string.
												if (jsonObject2.has("BOOKDESC")) {
													params.setAbstrast(jsonObject2
															.getString("BOOKDESC"));
												} else {
													params.setAbstrast("");
												}
												if (jsonObject2.has("PUBLISH")) {
													params.setPublish(jsonObject2
															.getString("PUBLISH"));
												} else {
													params.setPublish("");
												}
												// With flag=false items collect in booksParam and
												// the adapter is rebuilt after the loop. With
												// flag=true they go straight into the existing
												// adapter, which must not be null.
												if(!flag){
													booksParam.add(params);
												}else{
													adapter.addNewsItem(params);
												}
											}																
										}
										// Rebuilding after the loop binds the grid to booksParam
										// as this reply left it.
										if(!flag){
											adapter = new BookListAdapter2(booksParam, mActivity);
											listView.setAdapter(adapter);
										}
									}
									IsLoadOver=true;
									callbackReturn.setCode(300);
								}
else if(totalnum>COUNT*COUNT_NUMBER){
									// More books remain beyond the pages in view.
									IsLoadOver=false;
									callbackReturn.setCode(200);
									callbackReturn.setMsg("获取最新图书成功！");
									// Unlike the 300 branch, a missing docs here throws and the
									// reply becomes 403.
									String json = jsonObject.getString("docs");
									JSONArray jsonArray = new JSONArray(json);
									if (jsonArray.length() != 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											BookInfo params = new BookInfo();
											JSONObject jsonObject1 = jsonArray.getJSONObject(i);
											int redid = jsonObject1.getInt("id");
											params.setRecordid(redid);
											String list = jsonObject1 .getString("list");
											JSONObject jsonObject2 = new JSONObject(list);
											String booktitle = jsonObject2
													.getString("BOOKTITLE");
											params.setBookTitle(booktitle.toString()
													.trim());
											jsonObject2.getString("AUTHOR");
											params.setAuthor(jsonObject2.getString("AUTHOR"));
											
											params.setPicfile(jsonObject2.getString("PICFILE"));
											
											params.setBookprice(jsonObject2
													.getString("BOOKPRICE"));
											if (jsonObject2.has("BOOKDESC")) {
												params.setAbstrast(jsonObject2
														.getString("BOOKDESC"));
											} else {
												params.setAbstrast("");
											}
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
											if(!flag){
												booksParam.add(params);
											}else{
												adapter.addNewsItem(params);
											}
										}
									}
									if(!flag){
										adapter = new BookListAdapter2(booksParam, mActivity);
										listView.setAdapter(adapter);
									}
								}
							}
							catch (JSONException e) {
								IsLoadOver=true;
								// Only the code is set here; the caller's callback decides which
								// tip to show.
								callbackReturn.setCode(403);
								callbackReturn.setMsg("解析获得新书图书列表接口时出现异常！");
								e.printStackTrace();
							}
						}
						// Reached for every outcome, including empty and failed replies, so
						// callers always receive a code.
						callback.onCallback(callbackReturn);
					}
		});
	}
	
	/**
	 * Waits 2 s off the UI thread, then on the UI thread triggers a load of the given mode (refresh
	 * or load-more) and ends the pull animation.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Void> {
		private final int mode;

		GetDataTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The fixed delay keeps the pull animation on screen; an interrupt just ends the
				// wait early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so loadData and the adapter can be touched
			// here.
			loadData(mode);
			adapter.notifyDataSetChanged();


			// Ends the pull animation once loadData has started its request.
			listView.onRefreshComplete();
		}

	}
}
