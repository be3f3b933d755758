package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BookListAdapter;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.model.EbookSortInfo;
import com.md.yunread.app.pullrefresh.CustomListView;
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
 * @Description 书种某一小类分类图书
 */
public class SortBookListActivity extends Activity{

	private TextView bookSortNameTV;
	private CustomListView bookSortCLV;
	private View loadMoreAllEndView;

	/**
	 * firstResult is the page value sent with each request: 1 for the first load, 0 on a refresh,
	 * and the COUNT value on load-more; maxResults is the page size of 15.
	 */
	private Integer firstResult = 1, maxResults = COUNT_NUMBER;
	private static final int COUNT_NUMBER=15;//每次加载多少条数据
	/**
	 * The page counter; set back to 1 when the screen opens and on a refresh.
	 */
	private static int COUNT = 1;
	/**
	 * Mode flags passed to loadData to choose between a refresh and a load-more.
	 */
	private static int ISREFRESH = 0;// 刷新最新
	private static int ISLOADMORE = 1;// 加载更多

	/**
	 * Backing list handed to the adapter on the first load or a refresh; load-more rows go through
	 * adapter.addNewsItem instead.
	 */
	private List<BookInfo> booksParam = new ArrayList<BookInfo>();
	private BookListAdapter adapter;
	/**
	 * Issues every list request and calls back with the raw response text.
	 */
	private UserService userService = new UserService();
	private BookInfo bookParams = new BookInfo();

	/**
	 * Replaced by the intent extra in getSortName; its sortType and child flag choose the title,
	 * the request and whether item clicks open e-book or paper-book details.
	 */
	private EbookSortInfo bookSort = new EbookSortInfo();
	/**
	 * Set for the e-book sorts (sortType 1).
	 */
	private boolean IsEbookSort=false;//是否是电子书分类的标记
	/**
	 * Set when the last page has arrived; a refresh clears it so load-more can run again.
	 */
	private boolean IsLoadOver=false;//是否加载完成标记

	/**
	 * 获取try again按钮点击事件
	 * 
	 * @return
	 */
	private View.OnClickListener getTryAgainListener() {
		// Re-runs the first-load request with the current firstResult; used by the no-reply and
		// exception tips.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.showToast(SortBookListActivity.this, "重试");
				getbookResultCallBack();
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_booklist);
		// COUNT is static and outlives earlier instances of this screen, so it is reset before the
		// first request.
		COUNT = 1;
		//获取分类名，设置到标题上
		bookSortNameTV=(TextView)findViewById(R.id.book_sort_headtv);
		//获得图书listview控件，设置适配器
		bookSortCLV=(CustomListView) findViewById(R.id.sort_book_lv);
		// Inflated once and reused: parseJsonResult adds it as a footer when the last page
		// arrives, and refresh and load-more remove it before asking again.
		loadMoreAllEndView = LayoutInflater.from(this).inflate(R.layout.load_no_more, null);
		//获取分类名
		getSortName();
		//获取图书结果返回
		getbookResultCallBack();
		//下拉刷新与加载更多事件
		bookSortCLV.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {

				// Drops the end-of-list footer first; parseJsonResult adds it back if the
				// refreshed data still fits in one page.
				bookSortCLV.removeFooterView(loadMoreAllEndView);
				loadData(ISREFRESH);
			}
		});
		bookSortCLV.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				//先判断是否获取到所有数据
				if (IsLoadOver) {
					// 获取数据完成
				    bookSortCLV.onLoadMoreComplete();
					// adapter is created only after a first load parses at least one row, so this
					// and some of the other notify calls throw if that never happened.
					adapter.notifyDataSetChanged();
				}else {
				bookSortCLV.removeFooterView(loadMoreAllEndView);
				loadData(ISLOADMORE);
				}
			}
		});
		
		bookSortCLV.setOnItemClickListener(getListClickListener());
	}
/**
 * 返回按钮事件
 * @param v
 */
	public void back(View v){
	       finish(); 
	}
	/**
	 * @Description 获取分类的名称，图书的分类名称显示为二级分类名称
	 * @返回类型 void
	 */
	private void getSortName(){
		
		// The intent must carry a "BookSort" extra, or the next line fails on null.
		bookSort = (EbookSortInfo) getIntent().getSerializableExtra("BookSort");
		IsEbookSort = bookSort.getsortType()==1;
		
		// For every sortType, a parent category shows the parent name and a child category shows
		// the child name.
		if (bookSort.getIsChildSort()==false&&bookSort.getsortType()==0) {
			bookSortNameTV.setText(bookSort.getParentSortName());
		} else if (bookSort.getIsChildSort()==false&&bookSort.getsortType()!=3){
			bookSortNameTV.setText(bookSort.getParentSortName());
		}else if (bookSort.getIsChildSort()==true&&bookSort.getsortType()!=3) {
			bookSortNameTV.setText(bookSort.getChildrenSortName());
		}else if (bookSort.getIsChildSort()==false&&bookSort.getsortType()==3) {
			bookSortNameTV.setText(bookSort.getParentSortName());
		}else if (bookSort.getIsChildSort()==true&&bookSort.getsortType()==3) {
			bookSortNameTV.setText(bookSort.getChildrenSortName());
		}

	}
	/**
	 * @Description 获得listview的监听
	 * @返回类型 OnItemClickListener
	 */
	AdapterView.OnItemClickListener getListClickListener() {

		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no network the tap does nothing.
				if (Tools.checkNet(SortBookListActivity.this)) {// 判断是否联网
					// Indexes by the row id, not the position, so header rows of the pull-refresh
					// list do not shift the index.
					if (id < 0) {
						return;
					}
					BookInfo bookInfo = booksParam.get( (int)id);
					if (IsEbookSort) {//判断是否是电子书
						Tools.gotoEbookInfo(SortBookListActivity.this, bookInfo.getRecordid());
					}else {
						Tools.gotoPaperbookInfo(SortBookListActivity.this, bookInfo.getRecordid());
					}
				}
			}

		};
	}
	
	/**
	 * 加载数据：刷新最新或加载更多
	 */
	private void loadData(int isRenovate) {

 		// Load-more moves the counter to the next page and sends it as firstResult, e.g. COUNT 1
 		// becomes 2 and page 2 is asked for; a refresh sends 0, resets COUNT to 1 and clears
 		// IsLoadOver so load-more can run again.
 		if (isRenovate == ISLOADMORE) {
			COUNT++;
			firstResult = COUNT;
			getbookResultMoreCallBack(firstResult,true);
		} else if (isRenovate == ISREFRESH) {

			firstResult = 0;
			COUNT = 1;
			IsLoadOver = false;
			getbookResultMoreCallBack(firstResult,false);
		}

	}
	/**
	 * @Description 根据地址获取用户相关图书结果集
	 * @返回类型 void
	 */
	public void getbookResultCallBack() {

		// flag false makes the parsers clear booksParam and build a new adapter.
		getbookSortList(firstResult, maxResults,false, new MyCallback<CollectBook>() {

			@Override
			public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
								
				// 401 means an empty reply, 402 no books, 403 a JSON error and 200 rows parsed;
				// any other code gets the generic message with the code.
				if (callbackReturn.getCode() == 401) {
					TipUtil.ShowNoReturn(SortBookListActivity.this,getWindow().getDecorView(), getTryAgainListener());
				} else if (callbackReturn.getCode() == 200) {
					TipUtil.hideTipLayout(getWindow().getDecorView());
				} else if (callbackReturn.getCode() == 402) {
					TipUtil.ShowEmptyBook(SortBookListActivity.this,getWindow().getDecorView(), "该分类下无图书！");
				} else if (callbackReturn.getCode() == 403) {
					TipUtil.ShowExceptionTip(SortBookListActivity.this,getWindow().getDecorView(), getTryAgainListener());
				} else {
					TipUtil.ShowTipMsg(SortBookListActivity.this,getWindow().getDecorView(), "返回结果码不能识别！Code="+ callbackReturn.getCode());
				}
								
			}
		});
	}

	/**
	 * @Description 刷新或加载更多后获取图书结果集并结束列表的加载状态
	 * @返回类型 void
	 */
	public void getbookResultMoreCallBack(int firstResult,boolean flag) {

		getbookSortList(firstResult, maxResults,flag, new MyCallback<CollectBook>() {

			@Override
			public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
				// A failed load-more undoes the COUNT++ from loadData, so the next attempt asks
				// for the same page, e.g. COUNT 3 goes back to 2 after a 403.
				if (flag && callbackReturn.getCode() != 200 && callbackReturn.getCode() != 300) {
					COUNT--;
				}
		
				// Each branch ends the spinner that started the request: load-more when flag is
				// true, refresh otherwise; the failure codes check the adapter for null first.
				if (callbackReturn.getCode() == 401) {
					if (flag) {
					// 获取数据完成
					bookSortCLV.onLoadMoreComplete();
					if (adapter != null) adapter.notifyDataSetChanged();
					}else {
                   // 刷新完成
						bookSortCLV.onRefreshComplete();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				} else if (callbackReturn.getCode() == 200) {
					if (flag) {
					// 获取数据完成
				    bookSortCLV.onLoadMoreComplete();
					adapter.notifyDataSetChanged();
					}else {
                   // 刷新完成
						bookSortCLV.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				} else if (callbackReturn.getCode() == 402) {
					if (flag) {
					// 获取数据完成
					bookSortCLV.onLoadMoreComplete();
					if (adapter != null) adapter.notifyDataSetChanged();
				}else {
               // 刷新完成
					bookSortCLV.onRefreshComplete();
					if (adapter != null) adapter.notifyDataSetChanged();
					}
				} else if (callbackReturn.getCode() == 403) {
					if (flag) {
					// 获取数据完成
				    bookSortCLV.onLoadMoreComplete();
					if (adapter != null) adapter.notifyDataSetChanged();
					}else {
                   // 刷新完成
						bookSortCLV.onRefreshComplete();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				} else if (callbackReturn.getCode() == 300) {
					if (flag) {
					// 获取数据完成
				    bookSortCLV.onLoadMoreComplete();
					adapter.notifyDataSetChanged();
					}else {
                   // 刷新完成
						bookSortCLV.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * @Description 根据不同的分类获取各自的地址得到response返回
	 * @返回类型 void
	 */
	public void getbookSortList(final int firstResult, int maxResults,final boolean flag,
			final MyCallback callback) {

		// Request by sortType: 0 uses the tag ID with the parent or child name, 1 uses the tag ID
		// for a parent and the child name for a child, 2 the sort ID, and 3 the rank code with the
		// sort ID; any other sortType sends no request, so the callback never runs.
		if (bookSort.getsortType() == 0) {// 书种分类
			if (bookSort.getIsChildSort() == false) {
				if (firstResult==0) {
					TipUtil.ShowloadingTip(SortBookListActivity.this,getWindow().getDecorView());
				}
				userService.getBookSortList(SortBookListActivity.this, firstResult, maxResults, 0, bookSort.getTagID(),bookSort.getParentSortName(), new NetCallback() {

					@Override
					public void onCallback(String result) {

						todoParse(firstResult, flag, callback, result);
					}
				});
			} else {
				if (firstResult==0) {
					TipUtil.ShowloadingTip(SortBookListActivity.this,getWindow().getDecorView());
				}
				userService.getBookSortList(SortBookListActivity.this, firstResult, maxResults, 0, bookSort.getTagID(),bookSort.getChildrenSortName(), new NetCallback() {

					@Override
					public void onCallback(String result) {

						todoParse(firstResult, flag, callback, result);
					}
				});
			}
		} else if (bookSort.getsortType() ==1) {

			if (bookSort.getIsChildSort() == false) {
				if (firstResult==0) {
					TipUtil.ShowloadingTip(SortBookListActivity.this,getWindow().getDecorView());
				}
				userService.getEBookSortList( firstResult, maxResults, 1, bookSort.getTagID(),null, new NetCallback() {

					@Override
					public void onCallback(String result) {

						todoParse(firstResult, flag, callback, result);
					}
				});

			} else {
				if (firstResult==0) {
					TipUtil.ShowloadingTip(SortBookListActivity.this,getWindow().getDecorView());
				}
				userService.getSecBookSortList(SortBookListActivity.this, firstResult, maxResults, 1, bookSort.getChildrenSortName(),new NetCallback() {
					
					@Override
					public void onCallback(String result) {
						
						todoParse(firstResult, flag, callback, result);
					}
				});
			}
		} else if (bookSort.getsortType() == 2) {

			if (bookSort.getIsChildSort() == false) {
				if (firstResult==0) {
					TipUtil.ShowloadingTip(SortBookListActivity.this,getWindow().getDecorView());
				}
				userService.getbookXKSortList(SortBookListActivity.this, firstResult, maxResults, 0,bookSort.getSortID(), new NetCallback() {
					
					@Override
					public void onCallback(String result) {
						
						todoParse(firstResult, flag, callback, result);
					}
				});

			} else {
				if (firstResult==0) {
					TipUtil.ShowloadingTip(SortBookListActivity.this,getWindow().getDecorView());
				}
				userService.getbookXKSortList(SortBookListActivity.this, firstResult, maxResults, 0,bookSort.getSortID(), new NetCallback() {
					
					@Override
					public void onCallback(String result) {
						
						todoParse(firstResult, flag, callback, result);
					}
				});
			}
		} else if (bookSort.getsortType()== 3) {

			if (bookSort.getIsChildSort() == false) {
				// In this branch the tip is shown when firstResult is 1, which is the first load.
				if (firstResult==1) {
					TipUtil.ShowloadingTip(SortBookListActivity.this,getWindow().getDecorView());
				}
				userService.getBookZTFSortList(SortBookListActivity.this, firstResult, maxResults, 0, bookSort.getrankCode(),bookSort.getSortID(), new NetCallback() {

					@Override
					public void onCallback(String result) {
						
						todoParse(firstResult, flag, callback, result);
					}
				});
				
            } else {
            	if (firstResult==0) {
    				TipUtil.ShowloadingTip(SortBookListActivity.this,getWindow().getDecorView());
    			}
				userService.getBookZTFSortList(SortBookListActivity.this, firstResult, maxResults, 0, bookSort.getrankCode(),bookSort.getSortID(), new NetCallback() {
					
					@Override
					public void onCallback(String result) {
						
						todoParse(firstResult, flag, callback, result);
					}
				});
            	
            }
		}

	}

	/**
	 * @param flag 
	 * @param callback
	 * @param result 
	 * @param firstResult 
	 * @Description 做执行完地址返回操作
	 * @返回类型 void
	 */
	public void todoParse(int firstResult, boolean flag, final MyCallback callback, String result) {

		// Hides the loading tip shown for a refresh before the reply is parsed.
		if (firstResult==0) {
			TipUtil.hideTipLayout(getWindow().getDecorView());
		}
		// Parsing runs before the callback, so the adapter is already built or extended when the
		// callback calls notifyDataSetChanged.
		CallbackReturn callbackReturn = parseJsonResult(result, flag);
		callback.onCallback(callbackReturn);
	}

	/**
	 * @Description 解析json数据
	 * @param flag 
	 * @返回类型 CallbackReturn
	 */
	@SuppressLint("NewApi")
	public CallbackReturn parseJsonResult(String result, boolean flag) {

		CallbackReturn callbackReturn = new CallbackReturn();
		
		// An empty response is treated as a failed connection (401).
		if (result.isEmpty()) {// 联网不成功
			callbackReturn.setCode(401);
			callbackReturn.setMsg("返回数据为空！");
		} else {// 联网成功判断是否有数据
			try {
				JSONObject jsonObject = new JSONObject(result);
				String totalnum;
                // The total count may come under "total" or "totalnum"; a missing or empty value
                // leads to 402.
                if (jsonObject.has("total")) {
					
                	totalnum = Tools.findValue(jsonObject, "total");
				}else {
					
					 totalnum = Tools.findValue(jsonObject, "totalnum");
				}				
				
				if(totalnum.isEmpty()){
					callbackReturn.setCode(402);
				}else if (Integer.parseInt(totalnum) <= 0) {
					callbackReturn.setCode(402);
				} else if (Integer.parseInt(totalnum) <= COUNT * maxResults&&Integer.parseInt(totalnum)>0) {					
					IsLoadOver=true;
					bookSortCLV.addFooterView(loadMoreAllEndView);
					// The parser that runs next sets 200 or 402 once it reads the array, so 300
					// only reaches the callback when parsing fails before that point.
					callbackReturn.setCode(300);
					callbackReturn.setMsg("没有更多最新电子书！");
					if (jsonObject.has("docs")) {						
						parseBookList(result,flag, callbackReturn);
					} else {						
						parseEbookList(result,flag, callbackReturn);
					}
				} else if (Integer.parseInt(totalnum) > COUNT * maxResults) {
					if (jsonObject.has("docs")) {					
						parseBookList(result,flag, callbackReturn);
					} else {						
						parseEbookList(result, flag,callbackReturn);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON in the outer object gives 403.
				callbackReturn.setCode(403);
				e.printStackTrace();
			}
		}		
		return callbackReturn;
	}

	/**
	 * @param flag 
	 * @Description 解析获取相应的图书结果
	 * @返回类型 void
	 */	
	public void parseBookList(String result, boolean flag,
			CallbackReturn callbackReturn) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			// Paper-book format: each element has a numeric "id" and a "list" string holding a
			// JSON object with upper-case keys.
			String json = jsonObject.getString("docs");
			JSONArray jsonArray = new JSONArray(json);
			
			// An empty page gives 402 and leaves booksParam unchanged.
			if (jsonArray.length() == 0) {
				callbackReturn.setCode(402);
			}else {
				callbackReturn.setCode(200);
				if (!flag) { // 刷新或者初次加载
					booksParam.clear();
				}
				BookInfo params;
				for (int i = 0; i < jsonArray.length(); i++) {
					
					params = new BookInfo();
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					int redid = jsonObject1.getInt("id");
					params.setRecordid(redid);
					String list = jsonObject1.getString("list");
					JSONObject jsonObject2 = new JSONObject(list);
					// BOOKTITLE, AUTHOR, PICFILE and BOOKPRICE are required; if one is missing,
					// the exception ends the loop, keeps the rows already added and skips the
					// adapter set-up below.
					String booktitle = jsonObject2.getString("BOOKTITLE");
					params.setBookTitle(booktitle.toString().trim());
					String author = jsonObject2.getString("AUTHOR");
					params.setAuthor(author.toString().trim());
					params.setPicfile(jsonObject2.getString("PICFILE"));
					params.setBookprice(jsonObject2.getString("BOOKPRICE"));
					if (jsonObject2.has("BOOKDESC")) {						
					   params.setAbstrast(jsonObject2.getString("BOOKDESC"));					
					} else {						
						params.setAbstrast("");
					}
					if (jsonObject2.has("PUBLISH")) {
						params.setPublish(jsonObject2.getString("PUBLISH"));
					}else {
						params.setPublish("");
					}
					// On refresh, booksParam is emptied first, so the new page replaces the
					// old rows.
					if (!flag) { // 刷新或者初次加载
						booksParam.add(params);
					} else { // 加载更多
						adapter.addNewsItem(params);
					}
				}
			
			}
			// On a first load or a refresh, a new adapter wraps booksParam and replaces the list's
			// adapter; load-more depends on this adapter already existing.
			if (!flag) { // 刷新或者初次加载
				adapter = new BookListAdapter(booksParam, this);
				bookSortCLV.setAdapter(adapter);
			}
	
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description 解析电子书返回结果集
	 * @返回类型 void
	 * @param flag 
	 */	
	public void parseEbookList(String result,boolean flag, CallbackReturn callbackReturn) {
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// E-book format: a "bookLists" array whose objects use lower-case keys, with
			// "recordid" as the numeric id.
			String json = jsonObject.getString("bookLists");
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray.length() == 0) {
				callbackReturn.setCode(402);
			}else {
				callbackReturn.setCode(200);
				if (!flag) { // 刷新或者初次加载
					booksParam.clear();
				}
				BookInfo params;
				for (int i = 0; i < jsonArray.length(); i++) {
					
					params = new BookInfo();
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					int redid = jsonObject1.getInt("recordid");
					params.setRecordid(redid);
					params.setAuthor(jsonObject1.getString("author"));
					params.setBookTitle(jsonObject1.getString("booktitle"));
					params.setPicfile(jsonObject1.getString("picfile"));
					// the list's rows show the publisher and price, "" when an e-book has none
					params.setPublish(Tools.findValue(jsonObject1, "publish"));
					params.setBookprice(Tools.findValue(jsonObject1, "bookprice"));
					// When "bookdesc" is absent the abstract is left unset here, while
					// parseBookList sets it to "".
					if (jsonObject1.has("bookdesc")) {
						 params.setAbstrast(jsonObject1.getString("bookdesc"));					 
					}
						if (!flag) { // 刷新或者初次加载
							booksParam.add(params);
						} else { // 加载更多
							adapter.addNewsItem(params);
						}
					
				}
			}
			// As in parseBookList, a first load or a refresh installs a new adapter over
			// booksParam.
			if (!flag) { // 刷新或者初次加载
				adapter = new BookListAdapter(booksParam, this);
				bookSortCLV.setAdapter(adapter);
			}
			
		}catch (JSONException e) {

			e.printStackTrace();
		}
	}

}
