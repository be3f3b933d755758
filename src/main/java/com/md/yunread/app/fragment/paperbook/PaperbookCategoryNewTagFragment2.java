/*
 * Shows the newest paper books in a pull-to-refresh list, fetched page by page through
 * UserService.getNewweekbook. The first load runs from onActivityCreated through
 * getNewbookResultCallBack. Refresh and load-more arrive through the IXListViewListener methods
 * and loadData. getNewbookResult parses the JSON reply into BookInfo rows. It either fills
 * booksParam and builds a new adapter, or appends to the existing adapter, then passes a status
 * code (200, 300, 401, 402, 403) to a callback. That callback ends the list's refresh and
 * load-more indicators and shows tips. COUNT, firstResult, booksParam and adapter are shared by
 * all these paths.
 */
package com.md.yunread.app.fragment.paperbook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BookListAdapter;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.pullrefresh.XListView;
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

/**
 * List of newly shelved paper books with pull-to-refresh and load-more. Paging state lives in
 * COUNT, which each instance of this fragment keeps for itself.
 */
public class PaperbookCategoryNewTagFragment2 extends BaseFragment implements XListView.IXListViewListener{
	private static final String TAG = "PaperbookCategoryNewTagFragment2";
	private Activity mActivity;
	private XListView listView;
	private BookListAdapter adapter;
	/**
	 * Page size sent to the server. Multiplied by COUNT, it also gives the threshold that decides
	 * whether the total has been fully loaded.
	 */
	private static final int COUNT_NUMBER = 15;
	/**
	 * Starts at 2, so the first load's threshold is 2 * 15 = 30 books.
	 */
	private int COUNT = 2;
	/**
	 * Page number passed as the first result. It is 1 for the first load and for refresh.
	 */
	private Integer firstResult=1;
	private Integer maxResults=COUNT_NUMBER;
	/**
	 * Rows for an adapter built on the first load or a refresh. Item clicks look books up in this
	 * list.
	 */
	private List<BookInfo> booksParam = new ArrayList<BookInfo>();
	private UserService userService = new UserService();
	
	// 刷新的动作类型
	
	private static int ISREFRESH=0;
	private static int ISLOADMORE=1;
	private View loadMoreAllEndView;
	//数据加载是否有结果
	private boolean IsLoadOver =true;
	
	@Override
	public String getFragmentName() {
		return "PaperbookCategoryNewTagFragment2";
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
		View view = inflater.inflate(R.layout.paperbooknewtag2,
				container, 	false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	private void initView() {
		// Calls getView(), so this must run after onCreateView has returned a view, which is why
		// onActivityCreated calls it.
		listView = (XListView) getView().findViewById(R.id.newBook_lv);		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreAllEndView = inflater.inflate(R.layout.load_no_more, null);		
		listView.setPullLoadEnable(true, true);
		listView.setXListViewListener(this);		
		// Initial fetch, using firstResult 1 and maxResults 15.
		getNewbookResultCallBack();		
		listView.setOnItemClickListener(getListClickListener());		
	}
	/**
	 * 加载最新图书数据
	 */
	public void getNewbookResultCallBack(){	
			//没有网络检察
			if(!(Tools.getNetState(mActivity))){
				Tools.showNoNetToast(mActivity);
				TipUtil.ShowNoNet(mActivity, getView(),getTryAgainListener());
			}else {
				getNewbookResult(firstResult, maxResults, false, new MyCallback<CollectBook>() {
					@Override
					public void onCallback(CallbackReturn<CollectBook> cbr) {
						// Ends any pull indicator whatever the outcome. A 200 or 300 result gets
						// no tip because the list is already filled.
						onLoad();
						if (cbr.getCode() != 200) {
							if (cbr.getCode() == 401) {
								TipUtil.ShowNoReturn(mActivity, getView(),getTryAgainListener());
							} else if (cbr.getCode() == 402) {
								TipUtil.ShowEmptyBook(mActivity, getView(),"暂无新书！");
							} else if (cbr.getCode() == 403) {
								TipUtil.ShowExceptionTip(mActivity, getView(),getTryAgainListener());
							}
						}
					}
				});
			}
		}
	/**
	 * Refresh, or a load-more before any adapter exists, restarts at firstResult 1 and resets COUNT
	 * to 2. Each other load-more bumps COUNT first; firstResult is the page number, so the first
	 * load-more requests page 3 - 1 = 2 and the next page 3.
	 */
	private void loadData(int actionType) {
		// 跟踪页数
		if (actionType == ISLOADMORE && adapter != null) {// 加载更多	
			COUNT++;		
				this.firstResult = COUNT - 1;
				getbookResultMoreCallBack(this.firstResult, true);
		} else {// 刷新
				this.firstResult = 1;
				COUNT=2;
				getbookResultMoreCallBack(this.firstResult, false);	
		}
	}

	
	/**
	 * Opens the detail screen for the tapped book, only when Tools.checkNet passes.
	 */
	AdapterView.OnItemClickListener getListClickListener() {	
		
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) { 
				
				if(Tools.checkNet(mActivity)){
					// Indexes booksParam by the row id rather than the position.
					BookInfo book = booksParam.get((int) id);
					Tools.gotoPaperbookInfo(mActivity, book.getRecordid());
				}
				
			}
		};
	}

	/**
	 * flag true means append to the current adapter. flag false means rebuild booksParam's
	 * adapter.
	 */
	public void getbookResultMoreCallBack(int firstResult,final boolean flag) {
		getNewbookResult(firstResult, COUNT_NUMBER, flag,
				new MyCallback<CollectBook>() {
					@Override
					public void onCallback(CallbackReturn<CollectBook> cbr) {
						// Undoes the increment loadData made when a load-more fails. For example,
						// COUNT 3 goes back to 2, so the next load-more requests page 2 again.
						if (flag && cbr.getCode() != 200 && cbr.getCode() != 300) {
							COUNT--;
						}
						// Stops both indicators before the code-specific handling below.
						onLoad();
						if (cbr.getCode() == 401) {
							onLoad();
						} else if (cbr.getCode() == 200) {
							onLoad();

						} else if (cbr.getCode() == 402 && adapter != null) {
							if (flag) {

								adapter.notifyDataSetChanged();

							} else {
								adapter.notifyDataSetChanged();
							}

						} else if (cbr.getCode() == 403) {
							if (flag) {

								adapter.notifyDataSetChanged();

							} else {
								adapter.notifyDataSetChanged();
							}

						} else if (cbr.getCode() == 300) {
							if (flag) {
								adapter.notifyDataSetChanged();

							} else {
								adapter.notifyDataSetChanged();
							}

						}
					}
				});
	}

	private View.OnClickListener getTryAgainListener() {
		// Retries with the current firstResult field, which loadData may have moved past 1.
		View.OnClickListener Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNewbookResultCallBack();
			}
		};
		return Listener;
	}
	/**
	 * 获取最新上架图书
	 */
	public void getNewbookResult(final int firstResult, int maxResults,
			final boolean flag, final MyCallback callback) {
		// The loading tip and its removal below are tied to firstResult being 0.
		if (firstResult==0) {
			
			TipUtil.ShowloadingTip(mActivity, getView());
		}
			userService.getNewweekbook(mActivity, firstResult, maxResults,
					new NetCallback() {
						@Override
						public void onCallback(String data) {
							CallbackReturn<CollectBook> cbr = new CallbackReturn<CollectBook>();
							if (firstResult==0) {
								TipUtil.hideTipLayout(getView());
								
							}
								// An empty reply becomes code 401, which the first-load callback
								// turns into a no-return tip with retry.
								if (data.isEmpty()) {
									cbr.setCode(401);
									cbr.setMsg("返回数据为空！");

								} else {
									JSONObject jsonObject;
									try {
										
										jsonObject = new JSONObject(data);
										// Total book count on the server, compared against COUNT *
										// COUNT_NUMBER to pick the branch.
										int totalnum = jsonObject.getInt("total");
								
								// Zero yields 402. Neither branch below runs, because both need a
								// positive total above or within the threshold.
								if (totalnum == 0) {
									IsLoadOver=true;
									cbr.setCode(402);
									cbr.setMsg("暂无新书！");
								}
								// With COUNT 2, a total of 25 is at most 30, so everything counts
								// as loaded and the code is 300. A total of 40 exceeds 30 and
								// takes the 200 branch instead.
								if (totalnum <= COUNT * COUNT_NUMBER
										&& totalnum > 0) {
									// 说明数据已经全部加载完毕
									
									if (jsonObject.has("docs")) {
										// When docs is absent, no rows are added and no adapter is
										// built, yet the code is still 300.
										String docs = jsonObject.getString("docs");
										JSONArray doclist = new JSONArray(docs);
										// 加载数据

										if (doclist.length() != 0) {
											for (int i = 0; i < doclist.length(); i++) {
												BookInfo params = new BookInfo();
												JSONObject doc = doclist.getJSONObject(i);
												// 取出docs数组中的数据：recordid、list
												int redid = doc.getInt("id");
												params.setRecordid(redid);
												String list = doc.getString("list");
												JSONObject booklist = new JSONObject(list);
												String booktitle = booklist.getString("BOOKTITLE");
												params.setBookTitle(booktitle.toString().trim());
												String author = booklist.getString("AUTHOR");
												// Drops the first three characters of AUTHOR. A
												// value shorter than three characters becomes
												// empty.
												String ar = author.substring(Math.min(3, author.length()), author.length());
												params.setAuthor(ar);
												params.setPicfile(booklist.getString("PICFILE"));
												params.setBookprice(booklist.getString("BOOKPRICE"));
									
												if(booklist.has("BOOKDESC")){
													params.setAbstrast(booklist.getString("BOOKDESC"));
												}
												else{
													params.setAbstrast("");
												}
												
												if(booklist.has("PUBLISH")){
													params.setPublish(booklist.getString("PUBLISH"));
												}
												else{
													params.setPublish("");
												}
												// For a load-more, the adapter must already exist,
												// because rows go straight into it.
												if (!flag) {
													booksParam.add(params);
												} else {

													adapter.addNewsItem(params);
												}
											}
										}

										// 将数据加载到listView中
										if (!flag) {
											// Replaces any previous adapter, so booksParam must
											// already hold only the current rows.
											adapter = new BookListAdapter(booksParam,
													mActivity);
											listView.setAdapter(adapter);

										}

									}
								
									IsLoadOver=true;
									// 默认显示所有数据都加载完成的界面
									
									cbr.setCode(300);
							
									

								} else if (totalnum > COUNT * COUNT_NUMBER) {

									// 说明list中包含着多页数据
									IsLoadOver=false;
									// More pages remain, so IsLoadOver is false and the code is
									// 200.
									cbr.setCode(200);
									cbr.setMsg("获取最新图书成功！");
									String docs = jsonObject.getString("docs");
									JSONArray doclist = new JSONArray(docs);
									// 加载数据
									if (doclist.length() != 0) {
										for (int i = 0; i < doclist.length(); i++) {
											BookInfo params = new BookInfo();
											JSONObject doc = doclist.getJSONObject(i);
											// 取出docs数组中的数据：recordid、list
											int redid = doc.getInt("id");
											params.setRecordid(redid);

											String list = doc.getString("list");
											JSONObject booklist = new JSONObject(list);
											String booktitle = booklist.getString("BOOKTITLE");
											params.setBookTitle(booktitle.toString().trim());
											String author = booklist.getString("AUTHOR");
											String ar = author.substring(Math.min(3, author.length()), author.length());
											params.setAuthor(ar);
											params.setPicfile(booklist.getString("PICFILE"));
											params.setBookprice(booklist.getString("BOOKPRICE"));
											
											if(booklist.has("BOOKDESC")){
												params.setAbstrast(booklist.getString("BOOKDESC"));
											}
											else{
												params.setAbstrast("");
											}
											// The uppercase PUBLISH check runs next and always
											// overwrites this value, either with its own value or
											// with an empty string.
											if(booklist.has("publish")){
												params.setPublish(booklist.getString("publish"));
											}else{
												params.setPublish("");
											}
											if(booklist.has("PUBLISH")){
												params.setPublish(booklist.getString("PUBLISH"));
											}else{
												params.setPublish("");
											}
											
											// 将获取的图书信息添加到list中
											if (!flag) {
												booksParam.add(params);
											} else {

												adapter.addNewsItem(params);
											}
										}
									}

									if (!flag) {
										// 将数据加载到listView中,初始化适配器并填充数据
										adapter = new BookListAdapter(booksParam,
												mActivity);
										listView.setAdapter(adapter);

									}
									
								}
										
									} catch (JSONException e) {
										// Any missing key or malformed JSON in either branch ends
										// here as code 403. Rows added before the failure stay in
										// the list.
										IsLoadOver=true;
										cbr.setCode(403);
										cbr.setMsg("解析获得新书图书列表接口时出现异常！");
										e.printStackTrace();
									}
									
									
									
								}
								// Runs once for each reply, with whichever code the branches above
								// left set.
								callback.onCallback(cbr);
							} 
			});
	}


	/**
	 * Stops both indicators, because the same handler serves refresh and load-more.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");

	}
	@Override
	public void onRefresh() {
		// Clears old rows before the refresh rebuilds the adapter from booksParam, so the list
		// starts again from page 1 without duplicates.
		booksParam.clear();
		loadData(ISREFRESH);

	}

	@Override
	public void onLoadMore() {

		// Load-more before any adapter exists behaves like a refresh inside loadData.
		loadData(ISLOADMORE);

	}
}
