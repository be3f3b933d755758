/*
 * Shows a grid of new paper books fetched page by page, 15 per request, with pull-down refresh and
 * pull-up load more. After the activity is created, initView binds an adapter over booksParam and
 * asks for page 1. getNewbookResult parses each reply into BookInfo items and turns it into a
 * numeric code passed to a callback. Pull gestures start GetDataTask, which waits two seconds on a
 * background thread and then calls loadData; loadData moves the page counter COUNT and calls
 * getbookResultMoreCallBack. COUNT, booksParam and adapter are shared by all of these paths.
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

public class PaperbookCategoryNewTagFragment3 extends BaseFragment {
	private static final String TAG = "PaperbookCategoryNewTagFragment2";
	
	/**
	 * Page size: sent as maxResults on every request, and multiplied by COUNT to decide whether a
	 * reply is the last page.
	 */
	private static final int COUNT_NUMBER = 15; 
	/**
	 * Current page number, starting at 1; loadData raises it for load more and resets it on
	 * refresh, and getNewbookResult compares the total against COUNT*COUNT_NUMBER.
	 */
	private int COUNT = 1;
	/**
	 * Task types passed to GetDataTask and loadData: 0 means refresh and 1 means load more.
	 */
	private static int ISREFRESH = 0;
	private static int ISLOADMORE = 1;
	
	private PullToRefreshGridView listView;
	private BookListAdapter2 adapter;
	private View loadMoreAllEndView;
	private Activity mActivity;
	private int mItemCount = 9;
	/**
	 * Page number sent for the first load; loadData keeps it equal to COUNT afterwards.
	 */
	private Integer firstResult = 1;
	private Integer maxResults = COUNT_NUMBER;
	/**
	 * Books of a first load or refresh; the adapter is rebuilt over this list after such a reply.
	 */
	private List<BookInfo> booksParam = new ArrayList<BookInfo>();
	
	private UserService userService = new UserService();
	/**
	 * Set true on the last page, on an empty total or on a parse failure, and false while more
	 * pages remain.
	 */
	private boolean IsLoadOver = true;

	@Override
	public String getFragmentName() {
		return "PaperbookCategoryNewTagFragment2";		
	}
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;	
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.paperbooknewtag3, container,
				false);
		return view;
	}
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * initView calls getView(), so setup waits until the fragment's view exists.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	
	private void initView() {
				
		listView = (PullToRefreshGridView)getView().findViewById(R.id.newBook_lv);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreAllEndView=inflater.inflate(R.layout.load_no_more, null);	
		adapter = new BookListAdapter2(booksParam,mActivity);
		listView.setAdapter(adapter);
		// Requests page 1 only after the adapter is set, so the reply finds an adapter in place.
		getNewbookResultCallBack();		  
		
		listView.setOnItemClickListener(getListClickListener());
		
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
	            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
	                            | DateUtils.FORMAT_ABBREV_ALL);

	            // Update the LastUpdatedLabel
	            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

	            new GetDataTask(ISREFRESH).execute();
	        }

	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
	        	new GetDataTask(ISLOADMORE).execute();
	        }
	    });
	
	}
	
	/**
	 * Loads the first page with flag false. Without a network it shows a no-network tip whose
	 * retry button calls this method again. Otherwise it maps the reply code to a tip: 200 hides
	 * it, 401 shows a retry tip, 402 an empty notice, 403 an error tip with retry, and 300 leaves
	 * the tip as it is.
	 */
	public void getNewbookResultCallBack() {
		if(!Tools.getNetState(mActivity)){
			Tools.showNoNetToast(mActivity);			
			TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());	
		}else {
			getNewbookResult(firstResult,maxResults,false,new MyCallback<CollectBook>() {
				
				@Override
				public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
						if(callbackReturn.getCode() == 200){
							TipUtil.hideTipLayout(getView());
						}else if(callbackReturn.getCode() == 401){
							TipUtil.ShowNoReturn(mActivity, getView(), getTryAgainListener());			
						}else if(callbackReturn.getCode() == 402){
							TipUtil.ShowEmptyBook(mActivity, getView(),"暂无新书！");
						}else if(callbackReturn.getCode() == 403){
							TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());							
						}
				}
			});			
		}
		
	}
	/**
	 * Example: after two load-mores COUNT is 3, and page 3 is requested with flag true.
	 */
	private void loadData(int type) {
		if(type == ISLOADMORE) {
			COUNT++;
			firstResult = COUNT;
			getbookResultMoreCallBack(firstResult,true);
		}else if(type == ISREFRESH){
			// A refresh resets firstResult and COUNT to 1, so later load-more calls start again
			// from the first page.
			COUNT = 1;
			firstResult = 1;
			getbookResultMoreCallBack(firstResult, false);
		}
	}
	
	AdapterView.OnItemClickListener getListClickListener(){
		return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {                
            	// Opens the detail page only when there is a network; the row id is used as an
            	// index into booksParam.
            	if(Tools.checkNet(mActivity)){        
            		BookInfo bookInfo =booksParam.get((int) id);
            		
                    Tools.gotoPaperbookInfo(mActivity, bookInfo.getRecordid());
            	}
            }
        };
	}
	
	
	
	/**
	 * Every reply code ends the same way, by refreshing the adapter. adapter must be non-null by
	 * the time this callback runs.
	 */
	public void getbookResultMoreCallBack(int firstResult, final boolean flag){

		// Requests page firstResult; flag is true for load more and false for refresh.
		getNewbookResult(firstResult, COUNT_NUMBER, flag, new MyCallback<CollectBook>() {
			@Override
			public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
				// A failed load more (any code but 200 or 300) undoes the COUNT++ from loadData,
				// so the next pull-up asks for the same page again; for example, COUNT 3 falls
				// back to 2 after a 403.
				if (flag && callbackReturn.getCode() != 200 && callbackReturn.getCode() != 300) {
					COUNT--;
				}
				if(callbackReturn.getCode() == 401){	
					adapter.notifyDataSetChanged();
				}else if(callbackReturn.getCode() == 200){	
					adapter.notifyDataSetChanged();
				}else if(callbackReturn.getCode() == 402){
					if(flag) {
						adapter.notifyDataSetChanged();
					}else
						adapter.notifyDataSetChanged();
				}else if(callbackReturn.getCode() == 403){
					if(flag) {
						adapter.notifyDataSetChanged();	
					}else
						adapter.notifyDataSetChanged();	
				}else if(callbackReturn.getCode() == 300){
					if(flag) {
						adapter.notifyDataSetChanged();	
					}else
						adapter.notifyDataSetChanged();	
				}
			}
		});
	}
	
	 private View.OnClickListener getTryAgainListener() {
	    	return new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					getNewbookResultCallBack();
				}
			};
	    }
	 
	/**
	 * Fetches one page and classifies the reply: empty text gives 401, a total of 0 gives 402, a
	 * total within COUNT*COUNT_NUMBER gives 300 (last page), a larger total gives 200, and a JSON
	 * error gives 403. With flag false the parsed books go into booksParam and the adapter is
	 * rebuilt; with flag true they are appended to the current adapter. After parsing, the result
	 * goes to callback.
	 */
	public void getNewbookResult(final int firstResult,int maxResults, final boolean flag, final MyCallback callback){
		if(firstResult == 0) {
			TipUtil.ShowloadingTip(mActivity, getView());		
		}
		userService.getNewweekbook(mActivity, firstResult, maxResults, new NetCallback() {
			
			@Override
			public void onCallback(String result) {
				CallbackReturn callbackReturn = new CallbackReturn();	
				// For page 1, the loading or error tip is hidden as soon as any reply arrives.
				if(firstResult == 1) {
					TipUtil.hideTipLayout(getView());
				}
				if (result.isEmpty()) {
					callbackReturn.setCode(401);
					callbackReturn.setMsg("返回数据为空！");
				} else {
					try {				
						JSONObject jsonObject = new JSONObject(result);
						int totalnum = jsonObject.getInt("total");
						// A total of 0 matches neither range test below, so the reply keeps code
						// 402 and no books are added.
						if(totalnum == 0){ 
							IsLoadOver = true;
							callbackReturn.setCode(402);	
							callbackReturn.setMsg("暂无新书！");															
						}
							// Everything fits into the pages loaded so far: this is the last page
							if(totalnum <= (COUNT*COUNT_NUMBER) && totalnum > 0){ 
								if (jsonObject.has("docs")) {
									String json = jsonObject.getString("docs");
									JSONArray jsonArray= new JSONArray(json);
									if(jsonArray.length()!=0){
										for (int i = 0; i < jsonArray.length(); i++) {
											BookInfo book= new BookInfo();
											JSONObject jsonObject1 = jsonArray.getJSONObject(i);
											int redid=jsonObject1.getInt("id");
											book.setRecordid(redid);
											
											String list = jsonObject1.getString("list");
											JSONObject jsonObject2 = new JSONObject(list);
											String booktitle = jsonObject2.getString("BOOKTITLE");
											book.setBookTitle(booktitle.toString().trim());
											String author = jsonObject2.getString("AUTHOR");
											// Drops the portal's three-character label "作者：" as on
											// the other pages; a shorter value becomes empty.
											String ar = author.substring(Math.min(3, author.length()), author.length());
											book.setAuthor(ar);
											book.setPicfile(jsonObject2.getString("PICFILE"));
											book.setBookprice(jsonObject2.getString("BOOKPRICE"));
											if(jsonObject2.has("BOOKDESC")) {
												book.setAbstrast(jsonObject2.getString("BOOKDESC"));
											}else {book.setAbstrast("");}
											if(jsonObject2.has("PUBLISH")) {
												book.setPublish(jsonObject2.getString("PUBLISH"));
											}else {book.setPublish("");}	
											
											// On a first load or refresh the books go into
											// booksParam and a new adapter is built below. On load
											// more they are appended straight to the current
											// adapter, so adapter must already exist.
											if (!flag) {
												booksParam.add(book);
								            } else {
								                adapter.addNewsItem(book);
								            }	
										}
									}
									// Rebuilding the adapter over booksParam shows the new list
									// after a first load or refresh; load more keeps the current
									// adapter.
									if (!flag) {
										adapter = new BookListAdapter2(booksParam,mActivity);
										listView.setAdapter(adapter);		
						            } 
								}
							IsLoadOver = true;
							// Code 300 is set even when docs is absent or empty.
							callbackReturn.setCode(300);						
							}
							else if(totalnum > (COUNT*COUNT_NUMBER)) {
								IsLoadOver = false;
								callbackReturn.setCode(200);	
								callbackReturn.setMsg("获取最新图书成功！");
								// Unlike the branch above, docs is read without a has check, so a
								// missing key throws JSONException and gives code 403.
								String json = jsonObject.getString("docs");
								JSONArray jsonArray= new JSONArray(json);
								if(jsonArray.length()!=0){
									for (int i = 0; i < jsonArray.length(); i++) {
										BookInfo book= new BookInfo();
										JSONObject jsonObject1 = jsonArray.getJSONObject(i);
										int redid=jsonObject1.getInt("id");
										book.setRecordid(redid);
										
										String list = jsonObject1.getString("list");
										JSONObject jsonObject2 = new JSONObject(list);
										String booktitle = jsonObject2.getString("BOOKTITLE");
										book.setBookTitle(booktitle.toString().trim());
										String author = jsonObject2.getString("AUTHOR");
										// Same three-character label strip as in the last-page
										// branch.
										book.setAuthor(author.substring(Math.min(3, author.length()), author.length()));
										book.setPicfile(jsonObject2.getString("PICFILE"));
										book.setBookprice(jsonObject2.getString("BOOKPRICE"));
										if(jsonObject2.has("BOOKDESC")) {
											book.setAbstrast(jsonObject2.getString("BOOKDESC"));
										}else {book.setAbstrast("");}
										if(jsonObject2.has("publish")) {
											book.setPublish(jsonObject2.getString("publish"));
										}else {book.setPublish("");}	
										// The uppercase key is checked last, so its value, or an
										// empty string when it is absent, replaces whatever the
										// lowercase check set.
										if(jsonObject2.has("PUBLISH")) {
											book.setPublish(jsonObject2.getString("PUBLISH"));
										}else {book.setPublish("");}	
										
										if (!flag) {
											booksParam.add(book);
											
							            } else {
							                adapter.addNewsItem(book);							              
							            }		
										
									}
								}					
								if (!flag) {
									adapter = new BookListAdapter2(booksParam,mActivity);
									listView.setAdapter(adapter);
						        } 			
									
							} 
					} catch (JSONException e) {
						// A malformed reply also stops further loading and reports 403; books
						// parsed before the error stay added.
						IsLoadOver=true;
						callbackReturn.setCode(403);	
						callbackReturn.setMsg("解析获得新书图书列表接口时出现异常！");
						e.printStackTrace();
					}
						
				}
				callback.onCallback(callbackReturn);	
			}
		});
		
	}
	
	/**
	 * Delays a pull gesture by two seconds off the main thread, then starts the matching load and
	 * ends the pull indicator.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Void> {
		int num = 0;
		public GetDataTask(int i) {
			num = i;
		}

			@Override
			protected Void doInBackground(Void... params) {
				// Simulates a background job.
				try {		
					Thread.sleep(2000);
				} catch (InterruptedException e) {}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A refresh empties booksParam before requesting page 1, so the reply's books
				// replace the old list instead of joining it.
				if(num == ISREFRESH) {
					booksParam.clear();
				}

			
				loadData(num);	

				// Runs right after the request is sent, before its reply arrives.
				adapter.notifyDataSetChanged();				
				// Ends the pull animation so the grid accepts the next pull.
				listView.onRefreshComplete();
			}
		}
	

	
}
