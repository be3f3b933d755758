/*
 * Runs a keyword search for paper books or e-books and shows the hits in a pull-to-refresh list
 * that pages in more rows. The intent extra booktype picks the mode and the paging scheme: paper
 * searches send a 1-based page number, while e-book searches send a 0-based row offset in steps of
 * COUNT_NUMBER. The keyboard search action, a pull-down refresh and a load-more all go through
 * getSearchResults. It calls UserService, parses one of two JSON reply shapes into BookInfo
 * objects, fills booksParam or appends to the adapter, and hands a status code (200, 300, 401, 402
 * or 403) to a MyCallback that updates tips or stops the list animations. The static COUNT counts
 * pages already loaded and decides whether more rows remain.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BookListAdapter;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.model.Reader;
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
 * Serves as the list's refresh and load-more listener; onRefresh and onLoadMore both route into
 * loadData.
 */
@SuppressLint("NewApi")
public class BookSearchActivity extends Activity implements XListView.IXListViewListener{

	private static final String TAG = "BookSearchActivity";
	/**
	 * Page size: sent as maxResults, and combined with COUNT for the e-book offset and for the
	 * has-more test in getSearchResults.
	 */
	private static final int COUNT_NUMBER = 15;
	/**
	 * Pages loaded so far. Being static, its value outlives one activity instance; the keyboard
	 * search action and a refresh set it to 0, and each load-more adds 1 before sending the
	 * request.
	 */
	private static int COUNT = 1;
	/**
	 * Type codes passed to loadData to pick between restarting from the first page and fetching
	 * the next one.
	 */
	private static int ISREFRESH = 0;
	private static int ISLOADMORE = 1;

	private XListView searchLV;
	private TextView config_hidden;
	/**
	 * 0 selects paper books; goPageResult treats any other value as e-book search, while the item
	 * click handler acts only on 0 and 1.
	 */
	private int booktype = 1;
	/**
	 * Serves both as the title and as the mode flag that loadData and the search action compare
	 * with the e-book title to choose the paging scheme.
	 */
	private String sortName = "";
	/**
	 * Start of the next request: a 0-based row offset for e-books, a 1-based page number for paper
	 * books.
	 */
	private Integer firstResult ;
	private Integer maxResults = COUNT_NUMBER;
	private com.md.yunread.app.adapter.BookListAdapter searchEbookAdapter;
	private EditText searchET;
	private TextView sortNameTV;
	/**
	 * Backs the adapter built on each fresh search; item clicks look up books here by row id.
	 */
	private List<BookInfo> booksParam =new ArrayList<BookInfo>();
	private UserService userService = new UserService();
	private View loadMoreAllEndView;
	private TextView showNomoretv;
	/**
	 * Last query read from the search box; refresh and load-more reuse it instead of reading the
	 * box again.
	 */
	private String content=null;
	private BookSearchActivity mActivity;
	private Handler handler = new Handler();
	boolean flag = false;
	private boolean isLoadMore = true;
	private boolean isSearch = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_search_activity);
		
		mActivity = this;
		//页面获取传递参数，设置标题
		goPageResult();
		initViews();
	}

	 /**
	    * 页面获取传递参数，设置标题
	    */
	   public void goPageResult(){
		   
		   // A missing extra defaults to 0, so the screen then opens as a paper search.
		   booktype = getIntent().getIntExtra("booktype",0);
		   if (booktype==0) {
			   sortName = "纸本书搜索";
			   firstResult = 1;
		   }else {
			   sortName = "电子书搜索";
			   firstResult = 0;
		   }
	   }
	
	/**
	 * button返回键
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Retry handler attached to the no-network, no-reply and parse-error tips; it shows a toast
	 * and then reruns searchBook with the current box text.
	 */
	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.showNoNetToast(BookSearchActivity.this);
				searchBook();
			}
		};
	}
	
	/**
	 * Checks for non-empty text and a network, then requests with flag false so a new adapter over
	 * booksParam replaces the list contents. Code 300 has no branch here, so it leaves the tips as
	 * they are.
	 */
	private void searchBook(){
		content = searchET.getText().toString();
		if (content.isEmpty()) {
			TipUtil.ShowTipMsg(BookSearchActivity.this, getWindow().getDecorView(), "请输入关键字");
		}
		else {
			if (!Tools.getNetState(BookSearchActivity.this)) {
				TipUtil.ShowNoNet(BookSearchActivity.this, getWindow().getDecorView(), getTryAgainListener());
			}
			else {
				// Uses whatever firstResult currently holds; the editor action resets it before
				// calling.
				getSearchResults(firstResult,maxResults,false, content,new MyCallback<CollectBook>() {

					@Override
					public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
						if (callbackReturn.getCode() == 401) {
							TipUtil.ShowNoReturn(BookSearchActivity.this, getWindow().getDecorView(), getTryAgainListener());
						}  else if (callbackReturn.getCode() == 200) {
							TipUtil.hideTipLayout(getWindow().getDecorView());
						} else if (callbackReturn.getCode() == 402) {
							TipUtil.ShowTipMsg(BookSearchActivity.this, getWindow().getDecorView(), "没有搜索到图书！");
						} else if (callbackReturn.getCode() == 403) {
							TipUtil.ShowExceptionTip(BookSearchActivity.this, getWindow().getDecorView(), getTryAgainListener());
						}
					}
				});
			}
		}
	}

	private void initViews() {
		
		sortNameTV = (TextView)findViewById(R.id.sort_type_name);
		sortNameTV.setText(sortName);
		config_hidden = (TextView) findViewById(R.id.config_hidden);
		config_hidden.requestFocus();
		
		searchET = (EditText) findViewById(R.id.paper_search_et);
		searchET.requestFocus();
		@SuppressWarnings("static-access")
		InputMethodManager m = (InputMethodManager) searchET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current visibility for the focused search box.
		m.toggleSoftInput(0,  InputMethodManager.HIDE_NOT_ALWAYS);
		
		searchLV = (XListView) findViewById(R.id.paper_search_book_lv);
		
		//输入法的搜索按钮 实现搜索
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A new query empties the old results and the page count, so the has-more test in
				// getSearchResults starts from zero.
				if (booksParam != null) {
					booksParam.clear();
					COUNT = 0;
				}
				// Restarts at the first page for the current mode: offset 0 for e-books, page 1
				// for paper.
				firstResult = sortName.equals("电子书搜索") ? 0 : 1;
				InputMethodManager imm = (InputMethodManager) searchET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				searchBook();
				// Returning true consumes every editor action, so any action key on the keyboard
				// starts a search.
				return true;
			}
		});

		//加载更多
		searchLV.setPullLoadEnable(true, true);
		searchLV.setXListViewListener(this);
		//点击事件
		searchLV.setOnItemClickListener(getListClickListener());

	}
	
	AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used directly as an index into booksParam, so it has to match the
				// list order.
				BookInfo bookInfo = booksParam.get((int)id);
				long bookID = bookInfo.getRecordid();
				//电子书
				if (booktype==1) {
					Tools.gotoEbookInfo(BookSearchActivity.this, bookID);
				}
				//图书馆图书
				else if (booktype==0) {
					Tools.gotoPaperbookInfo(BookSearchActivity.this, bookID);
				}
				else {
					Tools.showToast(BookSearchActivity.this, "搜索图书类型有问题！");
				}


			}
		};
	}

	/**
	 * @param type 是为加载（更多）的过程加条件
	 */
	private void loadData(int type){
		// Example: after a fresh search COUNT is 0; the first load-more makes it 1, giving e-book
		// offset 15 or paper page 2, and the second gives offset 30 or page 3.
		if (type == ISLOADMORE) {
			COUNT ++;
			if (sortName.equals("电子书搜索")) {
				firstResult = COUNT * COUNT_NUMBER;
			}else {
				firstResult = COUNT + 1;
			}
			// flag is true once an adapter exists, so new rows are appended through addNewsItem
			// instead of rebuilding the adapter.
			getSearchResults(firstResult, maxResults,searchEbookAdapter != null, content, new MyCallback<CollectBook>() {

				@Override
				public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
					// With no adapter yet, only the list animations are stopped.
					if (searchEbookAdapter == null) {
						onLoad();
						return;
					}
					// Every handled code refreshes the adapter and stops the animations; the codes
					// are told apart only by searchBook's callback.
					if (callbackReturn.getCode() == 401) {
						searchEbookAdapter.notifyDataSetChanged();
						onLoad();
					}  else if (callbackReturn.getCode() == 200) {
						searchEbookAdapter.notifyDataSetChanged();
						onLoad();
					} else if (callbackReturn.getCode() == 402) {
						searchEbookAdapter.notifyDataSetChanged();
						onLoad();
					} else if (callbackReturn.getCode() == 403) {
						searchEbookAdapter.notifyDataSetChanged();
						onLoad();
					}else if (callbackReturn.getCode() == 300) {
						searchEbookAdapter.notifyDataSetChanged();
						onLoad();
					}
				}
			});
		}
		else if (type==ISREFRESH) {
			// Refresh goes back to the first page and passes flag false, so getSearchResults
			// builds a new adapter over booksParam, which onRefresh has already emptied.
			if (sortName.equals("电子书搜索")) {
				firstResult = 0;
				COUNT = 0;
			}else {
				firstResult = 1;
				COUNT = 0;
			}
			getSearchResults(firstResult,maxResults,false, content,new MyCallback<CollectBook>() {

				@Override
				public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
					if (searchEbookAdapter == null) {
						onLoad();
						return;
					}
					if (callbackReturn.getCode() == 401) {
						onLoad();
						searchEbookAdapter.notifyDataSetChanged();
					}  else if (callbackReturn.getCode() == 200) {
						onLoad();
						searchEbookAdapter.notifyDataSetChanged();
					} else if (callbackReturn.getCode() == 402) {
						onLoad();
						searchEbookAdapter.notifyDataSetChanged();
					} else if (callbackReturn.getCode() == 403) {
						searchEbookAdapter.notifyDataSetChanged();
						onLoad();
					}else if (callbackReturn.getCode() == 300) {
						onLoad();
						searchEbookAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onRefresh() {
		if (booksParam != null) {
			booksParam.clear();
		}
		// Clearing first means the rebuilt list shows only the refreshed page.
		loadData(ISREFRESH);
	}

	@Override
	public void onLoadMore() {
		loadData(ISLOADMORE);
	}

	/*
	 * content:搜索内容
	 */
	public void getSearchResults(final int firstResult,int maxResults,final boolean flag,final String content,final MyCallback callback){
		// Only a start of 0 shows the loading tip, which happens just for the first e-book page;
		// paper starts are at least 1.
		if(firstResult==0) {
			TipUtil.ShowloadingTip(BookSearchActivity.this, getWindow().getDecorView());
		}
		// Custom index and library id come from the Reader singleton and are sent with every
		// query.
		int index = Reader.getInstance(mActivity).getCustomIndex();
		int lib = Reader.getInstance(mActivity).getLibraryid();
		// booktype is sent with the request so the service searches the matching catalogue.
		userService.getSearchbook(mActivity,index,lib,firstResult, maxResults, booktype,content, new NetCallback() {
			
			@Override
			public void onCallback(String result){
				CallbackReturn<CollectBook> callbackReturn = new CallbackReturn<CollectBook>();
				// Hides the loading tip under the same condition that showed it.
				if(firstResult==0) {
					TipUtil.hideTipLayout(BookSearchActivity.this.getWindow().getDecorView());
				}
				// An empty reply body maps to 401 with its message.
				if (result.isEmpty()) {
					callbackReturn.setCode(401);
					callbackReturn.setMsg("返回数据为空！");
				}else {
					try {
						JSONObject obj= new JSONObject(result);
						// Two reply shapes are read: one with totalnum and an ebooklist array of
						// flat objects, the other with total and a docs array whose items hold a
						// nested JSON string under list.
						if (obj.has("totalnum")) {
							String totalnum = obj.getString("totalnum");
							// A total of zero or less means no hits (402).
							if (Integer.parseInt(totalnum)<=0) {
								callbackReturn.setCode(402);
							}
							else if (Integer.parseInt(totalnum)>COUNT*COUNT_NUMBER) {
								// More rows exist than COUNT pages cover, so load-more stays on
								// and the code is 200. Example: totalnum 40 with COUNT 2 gives 40
								// > 30, so more remain; with COUNT 3, 40 is not above 45 and the
								// else branch below ends paging.
								searchLV.setPullLoadEnable(true, true);
								isLoadMore = false;
								TipUtil.hideTipLayout(getWindow().getDecorView());
								callbackReturn.setCode(200);

								String ebooklist = obj.getString("ebooklist");
								JSONArray array = new JSONArray(ebooklist);
								if (array.length()!=0) {
									for (int i = 0; i < array.length(); i++) {
										BookInfo params = new BookInfo();
										JSONObject jsonObject1 = array.getJSONObject(i);
										// recordid arrives as a string and is parsed to a long.
										// pilfile and booktitle are required, so a missing one
										// throws and ends as 403; author, bookdesc and publish
										// fall back to empty, 暂无 and empty.
										params.setRecordid(Long.valueOf(jsonObject1.getString("recordid")));
										
										String author = "";
										if (jsonObject1.has("author")) {
											author = jsonObject1.getString("author");										
										}
										params.setAuthor(author);
										params.setPicfile(jsonObject1.getString("pilfile"));
										
										String booktitle = jsonObject1.getString("booktitle");
										params.setBookTitle(booktitle.toString().trim());
										params.setBookprice("");
										
										if (jsonObject1.has("bookdesc")) {
											params.setAbstrast(jsonObject1.getString("bookdesc"));
										}
										else {
											params.setAbstrast("暂无");
										}
										
										if (jsonObject1.has("publish")) {
											params.setPublish(jsonObject1.getString("publish"));
										} else {
											params.setPublish("");
										}

										// flag false fills booksParam for a new adapter; flag true
										// appends straight to the existing adapter.
										if (!flag) {
											booksParam.add(params);
										}
										else {
											searchEbookAdapter.addNewsItem(params);
										}
									}
								}
								else {
									// A positive total with an empty array is still reported as no
									// hits.
									callbackReturn.setCode(402);
								}

								// On a fresh search the adapter is rebuilt over booksParam and set
								// on the list, replacing earlier rows.
								if (!flag) {
									searchEbookAdapter = new BookListAdapter(booksParam,
											BookSearchActivity.this);
									searchLV.setAdapter(searchEbookAdapter);
								}
							}else {
								// The total fits inside the pages already counted, so load-more is
								// turned off and the code is 300, but the rows in this reply are
								// still added.
								searchLV.setPullLoadEnable(true, false);
								callbackReturn.setCode(300);
								
								// Unlike the 200 branch, the array is optional here: without
								// ebooklist nothing is added and the adapter is left as is. On a
								// fresh search, rows already in booksParam are skipped through
								// contains, which relies on BookInfo's equals.
								if (obj.has("ebooklist")) {
									String ebooklist = obj.getString("ebooklist");
									JSONArray array = new JSONArray(ebooklist);
									if (array.length()!=0) {
										for (int i = 0; i < array.length(); i++) {
											BookInfo params = new BookInfo();
											JSONObject jsonObject1 = array.getJSONObject(i);
											params.setRecordid(Long.valueOf(jsonObject1.getString("recordid")));
											
											String author = "";
											if (jsonObject1.has("author")) {
												author = jsonObject1.getString("author");										
											}
											params.setAuthor(author);
											params.setPicfile(jsonObject1.getString("pilfile"));
											
											String booktitle = jsonObject1.getString("booktitle");
											params.setBookTitle(booktitle.toString().trim());
											params.setBookprice("");
											
											if (jsonObject1.has("bookdesc")) {
												params.setAbstrast(jsonObject1.getString("bookdesc"));
											}
											else {
												params.setAbstrast("暂无");
											}
											
											if (jsonObject1.has("publish")) {
												params.setPublish(jsonObject1.getString("publish"));
											} else {
												params.setPublish("");
											}
											
											if (!flag) {
												if (!booksParam.contains(params)) {
													booksParam.add(params);
												}
											}
											else {
												searchEbookAdapter.addNewsItem(params);
											}
										}
									}
									else {
										callbackReturn.setCode(402);
									}
									
									if (!flag) {
										searchEbookAdapter = new BookListAdapter(booksParam,
												BookSearchActivity.this);
										searchLV.setAdapter(searchEbookAdapter);
									}
								}
							}
						}
						else if (obj.has("total")) {
							// The second shape: total, then docs items, each holding an integer id
							// and a list string with uppercase keys.
							String total = obj.getString("total");
							if (Integer.parseInt(total) <= 0) {
								callbackReturn.setCode(402);
							}
							else if (Integer.parseInt(total) > COUNT*COUNT_NUMBER) {
								searchLV.setPullLoadEnable(true, true);
								isLoadMore = false;
								TipUtil.hideTipLayout(getWindow().getDecorView());
								callbackReturn.setCode(200);

								String json = obj.getString("docs");
								JSONArray jsonArray = new JSONArray(json);
								if (jsonArray.length() != 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										BookInfo params = new BookInfo();
										JSONObject jsonObject1 = jsonArray
												.getJSONObject(i);

										// AUTHOR, BOOKTITLE and PICFILE are required. BOOKPRICE
										// and BOOKDESC are set only when present, leaving
										// BookInfo's own values otherwise, and PUBLISH falls back
										// to empty.
										int redid = jsonObject1.getInt("id");
										params.setRecordid(redid);

										String json2 = jsonObject1.getString("list");
										JSONObject jsonObject2 = new JSONObject(json2);
										params.setAuthor(jsonObject2.getString("AUTHOR"));

										String booktitle = jsonObject2
												.getString("BOOKTITLE");
										params.setBookTitle(booktitle.toString().trim());
										params.setPicfile(jsonObject2.getString("PICFILE"));

										if (jsonObject2.has("BOOKPRICE")) {
											params.setBookprice(jsonObject2
													.getString("BOOKPRICE"));
										}

										if (jsonObject2.has("BOOKDESC")) {
											params.setAbstrast(jsonObject2
													.getString("BOOKDESC"));
										}

										if (jsonObject2.has("PUBLISH")) {
											params.setPublish(jsonObject2
													.getString("PUBLISH"));
										} else {
											params.setPublish("");
										}
										if (!flag) {
											booksParam.add(params);
										}
										else {
											searchEbookAdapter.addNewsItem(params);
										}
									}
								}
								else {
									callbackReturn.setCode(402);
								}
								

								if (!flag) {
									searchEbookAdapter = new BookListAdapter(booksParam,
											BookSearchActivity.this);
									searchLV.setAdapter(searchEbookAdapter);
								}
							}
							else {
								// Same end-of-results handling as the first shape: load-more off,
								// code 300, docs optional, and duplicates skipped on a fresh
								// search.
								searchLV.setPullLoadEnable(true, false);
								callbackReturn.setCode(300);
								
								if (obj.has("docs")) {
									String json = obj.getString("docs");
									JSONArray jsonArray = new JSONArray(json);
									if (jsonArray.length() != 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											BookInfo params = new BookInfo();
											JSONObject jsonObject1 = jsonArray
													.getJSONObject(i);
											int redid = jsonObject1.getInt("id");
											params.setRecordid(redid);
											
											String json2 = jsonObject1.getString("list");
											JSONObject jsonObject2 = new JSONObject(json2);
											params.setAuthor(jsonObject2.getString("AUTHOR"));

											String booktitle = jsonObject2
													.getString("BOOKTITLE");
											params.setBookTitle(booktitle.toString().trim());
											params.setPicfile(jsonObject2.getString("PICFILE"));
											
											if (jsonObject2.has("BOOKPRICE")) {
												params.setBookprice(jsonObject2
														.getString("BOOKPRICE"));
											}
											
											if (jsonObject2.has("BOOKDESC")) {
												params.setAbstrast(jsonObject2
														.getString("BOOKDESC"));
											}
											
											if (jsonObject2.has("PUBLISH")) {
												params.setPublish(jsonObject2
														.getString("PUBLISH"));
											} else {
												params.setPublish("");
											}
											if (!flag) {
												if (!booksParam.contains(params)) {
													booksParam.add(params);
												}
											}
											else {
												searchEbookAdapter.addNewsItem(params);
											}
										}
									}
									else {
										callbackReturn.setCode(402);
									}
									

									if (!flag) {
										searchEbookAdapter = new BookListAdapter(booksParam,
												BookSearchActivity.this);
										searchLV.setAdapter(searchEbookAdapter);
									}
								}
							}
							
							
						}
					} catch (JSONException e) {
						// A JSON error at any point gives 403; rows parsed before the error stay
						// in booksParam or the adapter.
						callbackReturn.setCode(403);
						e.printStackTrace();
						
					}
				
				}
				// Reached on every path, including a reply with neither totalnum nor total, for
				// which no code is set here.
				callback.onCallback(callbackReturn);
			}
		});

	}
	private void onLoad() {
		// Ends both the pull-down and load-more animations and labels the last refresh as just
		// now.
		searchLV.stopRefresh();
		searchLV.stopLoadMore();
		searchLV.setRefreshTime("刚刚");
	}
}
