/*
 * Shows a paged list of new e-books in a pull-to-refresh XListView, fetching fifteen per page from
 * UserService.getNewEbook. The first load runs once the activity is created, through
 * getNewEbookResultCallBack, which maps result codes to tip layouts. Pull-down refresh and
 * load-more go through loadData and getNewEbookResultMoreCallBack instead. Both paths share
 * getNewEbookResult, which parses the JSON reply, fills booksParam or the existing adapter, and
 * reports a code: 200 more remain, 300 last page, 401 empty reply, 402 no books, 403 parse error.
 * The static COUNT page counter and the firstResult offset carry paging state between calls.
 */
package com.md.yunread.app.fragment.ebook;

import android.annotation.SuppressLint;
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

@SuppressLint("NewApi")
public class EbookNewBookTabFragment extends BaseFragment implements XListView.IXListViewListener{

	private Activity mActivity;
	/**
	 * Number of pages requested so far, starting at 1; it is static, so every instance of this
	 * fragment shares it, which is why initViews and refresh reset it to 1.
	 */
	private static int COUNT = 1;
	private static int ISREFRESH = 0;
	private static int ISLOADMORE = 1;	
	private View loadMoreAllEndView;
	
	private XListView listView;
	private BookListAdapter newEbookAdapter;
	/**
	 * Offset of the next request; the first load and each refresh use 0, and only that offset
	 * shows and hides the loading tip.
	 */
	private Integer firstResult=0;
	private Integer maxResults=COUNT_NUMBER;
	
	private static final int COUNT_NUMBER = 15;
	/**
	 * Set false when the server reports more books than the requested pages hold, and true on the
	 * last page, on no books or on a parse failure.
	 */
	private boolean IsLoadOver=true;
	/**
	 * Books collected on a first load or refresh; a new adapter is built over this list, and item
	 * clicks index into it.
	 */
	private List<BookInfo> booksParam = new ArrayList<BookInfo>();
	
	private UserService userService = new UserService();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ebook_tab_newbook, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	/**
	 * 初始化ui界面
	 */
	private void initViews(){
		listView = (XListView)getView().findViewById(R.id.newBook_lv);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreAllEndView = inflater.inflate(R.layout.load_no_more,null);
		listView.setPullLoadEnable(true,true);
		listView.setXListViewListener(this);
		// Reset before the first request so the count check in getNewEbookResult compares against
		// one page only.
		COUNT = 1;
		getNewEbookResultCallBack();
		listView.setOnItemClickListener(getListClickListener());
	}
	
	private void initDisplay(){
		
	}
	
	@Override
	public String getFragmentName() {
		return null;
	}
	
	AdapterView.OnItemClickListener getListClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks do nothing without a network connection; otherwise the row id is used as
				// the index into booksParam to find the record id to open.
				if(Tools.checkNet(mActivity)){
					BookInfo bookInfo = booksParam.get((int) id);
					long bookID = bookInfo.getRecordid();
					Tools.gotoEbookInfo(mActivity, bookID);
				}
			}
		};
	}
	
	/**
	 * Turns a pull gesture into a page request: load-more advances COUNT and derives the offset,
	 * so going from page 1 to page 2 gives (2-1)*15 = 15; refresh returns to page 1 at offset 0
	 * and asks for a rebuilt list.
	 */
	private void loadData(int ldstate){
		if(ldstate == ISLOADMORE){
			COUNT ++;
			firstResult=(COUNT-1)*COUNT_NUMBER;
			getNewEbookResultMoreCallBack(firstResult,true);
		}else if(ldstate == ISREFRESH){
			firstResult = 0;
			COUNT = 1;
			getNewEbookResultMoreCallBack(firstResult,false);
		}
	}
	
	private View.OnClickListener getTryAgainListener(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries the initial load with the current firstResult and maxResults.
				getNewEbookResultCallBack();
			}
		};
	}
	
	public void getNewEbookResultCallBack(){
		// Without a network, a toast and a no-network tip with a retry button are shown and no
		// request is made.
		if(!Tools.getNetState(mActivity)){
			Tools.showNoNetToast(mActivity);
			TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
			return;
		}
		getNewEbookResult(firstResult,maxResults,false, new MyCallback<CollectBook>() {

			@Override
			public void onCallback(CallbackReturn<CollectBook> cb) {
				// Code 300 matches none of the branches, leaving the tip already hidden by
				// getNewEbookResult.
				onLoad();
				if(cb.getCode()==200){
					TipUtil.hideTipLayout(getView());
				}
				else if(cb.getCode()==401){
					TipUtil.ShowNoReturn(mActivity, getView(), getTryAgainListener());
				}else if(cb.getCode()==402){
					TipUtil.ShowEmptyBook(mActivity, getView(), "暂无新书！");
				}else if(cb.getCode()==403){
					TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());
				}
				
			}
		});
	}
	
	/**
	 * 刷新或加载更多新书列表
	 * 
	 * @param firstResult 起始位置
	 * @param flag true为加载更多，false为刷新
	 */
	public void getNewEbookResultMoreCallBack(int firstResult,final boolean flag) {
		getNewEbookResult(firstResult,COUNT_NUMBER,flag,
				new MyCallback<CollectBook>() {

					@Override
					public void onCallback(CallbackReturn<CollectBook> cb) {
						onLoad();
						// Until a first load has built the adapter there is nothing to notify, so
						// only the pull indicators are stopped.
						if (newEbookAdapter == null) {
							return;
						}
						if (cb.getCode() == 401) {
							onLoad();
						} else if (cb.getCode() == 200) {
							onLoad();
						} else if (cb.getCode() == 402) {
									
									// For no books, a parse error or a last page, the list is
									// redrawn the same way whether this was a load-more or a
									// refresh.
									if (flag) {
										newEbookAdapter.notifyDataSetChanged();
									} else {
										newEbookAdapter.notifyDataSetChanged();
									}
							} else if (cb.getCode() == 403) {
								if (flag) {
									newEbookAdapter.notifyDataSetChanged();
								} else {
									newEbookAdapter.notifyDataSetChanged();
								}
							}else if(cb.getCode() == 300){
								if (flag) {
									newEbookAdapter.notifyDataSetChanged();
								} else {
									newEbookAdapter.notifyDataSetChanged();
								}
							}
					}
			});
	}
	
	public void getNewEbookResult(final int firstResult,final int maxResults,final boolean flag, final MyCallback callback) {
		if(firstResult==0){
			TipUtil.ShowloadingTip(mActivity, getView());
		}
		userService.getNewEbook(firstResult, maxResults, new NetCallback() {

			@Override
			public void onCallback(String response) {
				CallbackReturn<CollectBook> cb = new CallbackReturn<CollectBook>();
				if(firstResult==0){
					TipUtil.hideTipLayout(getView());
				}
				// An empty reply counts as 401 and skips parsing, so booksParam and the adapter
				// stay as they were.
				if (response.isEmpty()) {
					cb.setCode(401);
					cb.setMsg("返回数据为空！");
				} else {					
					try {
						JSONObject jsonObject = new JSONObject(response);
						// NumFound is the server's total book count, compared below with
						// COUNT*COUNT_NUMBER, the number of items the requested pages can hold.
						int totalnum=jsonObject.getInt("NumFound");
						if (totalnum == 0) {
							IsLoadOver = true;
							cb.setCode(402);
							cb.setMsg("暂无新书！");
						}
						// All books fit within the requested pages, so this is the last page: with
						// COUNT 2 and NumFound 25, 25 <= 30 gives code 300. A missing bookLists
						// key leaves the list untouched but still reports 300.
						if(totalnum <= COUNT*COUNT_NUMBER && totalnum>0){
							if(jsonObject.has("bookLists")){
								String jsonstring  = jsonObject.getString("bookLists");
								JSONArray resArray = new JSONArray(jsonstring);
								if(!(resArray.length()==0)){
								for (int i = 0; i <resArray.length(); i++) {
									BookInfo params = new BookInfo();
									JSONObject object = resArray.getJSONObject(i); 
									String bookTitle = object.getString("booktitle");
									params.setBookTitle(bookTitle.toString().trim());
									// The key is read as ecordid; if it is missing, JSONException
									// turns the whole reply into code 403, while books already
									// parsed from this page stay added.
									int recordid = object.getInt("ecordid");
									params.setRecordid(recordid);
									params.setAuthor(object.getString("author"));
									params.setPublish(object.getString("publish"));
									params.setBookprice("");
									if (object.has("picfile")) {
										params.setPicfile(object.getString("picfile"));
									} else {
										params.setPicfile("0");
									}
									if(object.has("bookdesc")){
										params.setAbstrast(object.getString("bookdesc"));
									}
									// A refresh or first load collects items into booksParam and
									// then builds a fresh adapter. Load-more adds the items to the
									// existing adapter instead, or builds one if none exists yet.
									if (!flag || newEbookAdapter == null) {
										booksParam.add(params);
									}else{
										newEbookAdapter.addNewsItem(params);
									}
								}
								}
								// Built after the loop so the adapter sees the whole page; on
								// refresh this replaces the previous adapter.
								if (!flag || newEbookAdapter == null) {
									newEbookAdapter = new BookListAdapter(booksParam,mActivity);
									listView.setAdapter(newEbookAdapter);
								}
							}
							IsLoadOver=true;
							cb.setCode(300);
						}else if(totalnum>COUNT*COUNT_NUMBER){
							IsLoadOver=false;
							cb.setCode(200);
							cb.setMsg("获取最新电子书成功！");
							String jsonstring  = jsonObject.getString("bookLists");
							JSONArray resArray = new JSONArray(jsonstring);
							if(!(resArray.length()==0)){
							for (int i = 0; i <resArray.length(); i++) {
								BookInfo params = new BookInfo();
								JSONObject object = resArray.getJSONObject(i); 
								String bookTitle = object.getString("booktitle");
								params.setBookTitle(bookTitle.toString().trim());
								int recordid = object.getInt("ecordid");
								params.setRecordid(recordid);
								params.setAuthor(object.getString("author"));
								params.setPublish(object.getString("publish"));
								if (object.has("picfile")) {
									params.setPicfile(object.getString("picfile"));
								} else {
									params.setPicfile("0");
								}
								if(object.has("bookdesc")){
									params.setAbstrast(object.getString("bookdesc"));
								}
								if (!flag || newEbookAdapter == null) {
									booksParam.add(params);
								}else{
									newEbookAdapter.addNewsItem(params);
								}
							}
							}
							if (!flag || newEbookAdapter == null) {
								newEbookAdapter = new BookListAdapter(booksParam,mActivity);
								listView.setAdapter(newEbookAdapter);
							}
						}
					} catch (JSONException e) {
						// Books parsed before the failure stay in booksParam or the adapter; the
						// reply is reported as 403.
						IsLoadOver=true;
						cb.setCode(403);
						cb.setMsg("解析获得新书图书列表接口时出现异常！");
						e.printStackTrace();
					}
						
				}
				// The caller's callback runs once per reply with the code chosen above, which is
				// where the pull indicators are stopped.
				callback.onCallback(cb);
			}
		});
	}
	
	/**
	 * Ends both the refresh and load-more animations and labels the refresh time, since a reply
	 * may answer either gesture.
	 */
	private void onLoad(){
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
			// Clearing first makes the refresh rebuild the list from the first page instead of
			// appending to old entries.
			booksParam.clear();
			loadData(ISREFRESH);
	}

	@Override
	public void onLoadMore() {
		loadData(ISLOADMORE);
	}

}
