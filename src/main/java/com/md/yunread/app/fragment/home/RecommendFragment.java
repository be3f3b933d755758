/*
 * Shows the current reader's book recommendations, either paper books or e-books depending on
 * booktype, in a pull-to-refresh list that pages 15 records at a time. Every load goes through
 * LoadListDate. It posts the offset, page size, reader id and booktype, then reads totalnum from
 * the reply. It fills redLists and sets a result code, which the caller's callback turns into tips
 * and list-spinner updates. The paging fields firstResult, COUNT and isLoadMore are shared across
 * refresh, load-more and first load. A long press asks to cancel a recommendation, and a confirmed
 * cancel removes the row and updates the matching local database record.
 */
package com.md.yunread.app.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.RecommendAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.pullrefresh.CustomListView;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.MyCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐购书
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class RecommendFragment extends Fragment {

	private Activity mActivity;
	// Offset sent as firstResult in the next list request; 0 marks a first-page load, which also
	// shows and hides the loading tip.
	private int firstResult = 0;
	// Page size used only by the first load; refresh and load-more pass COUNT_NUMBER instead.
	private int maxResults = 15;
	private final static int COUNT_NUMBER = 15;
	// Page counter for load-more paging; 1 means only the first page is loaded. Each instance
	// keeps its own, and a refresh resets it to 1.
	private int COUNT = 1;
	private CustomListView listView;
	private RecommendAdapter adapter;
	// Backing list handed to RecommendAdapter; click handlers index it by the row id, and
	// ParseJsonDatas clears it on refresh.
	private List<BookInfo> redLists = new ArrayList<BookInfo>();
	private TextView showNomoretv;
	// Type codes compared in loadData to choose between restarting at page 1 and fetching the next
	// page.
	private static int ISREFRESH = 0;
	private static int ISLOADMORE = 1;
	private UserService userService = new UserService();
	private View loadMoreAllEndView;
	// True once the server total fits in the pages loaded so far, or when the list is empty; while
	// true, onLoadMore only stops the spinner and sends no request.
	private boolean isLoadMore=true;
	private static final String TAG = "RecommendFragment";
	private int booktype=0;//0-纸质，1-数字
	// Created in initViews and used after a successful cancel to update the locally stored book
	// record.
	private BookInforDao dao;
	
	// Stores the book type, which is sent as the booktype request parameter and selects the
	// empty-list text and which detail page opens on click.
	public RecommendFragment(int type){
		this.booktype = type;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_recommend_book, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initViews calls getView(), so it must run only after onCreateView has returned the
		// inflated layout.
		initViews();
	}
	
	/**
	 * 断网重加载
	 * 
	 * @return
	 */
	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a toast, then retries through firstLoadListDate, which checks the network
				// again before sending anything.
				Tools.showNoNetToast(mActivity);
				firstLoadListDate(); // 获取图书列表数据
			}
		};
	}
	
	/**
	 * 首次加载数据
	 */
	private void firstLoadListDate() {
		if (!Tools.getNetState(mActivity)) {
			// Without a network, only the no-network tip with a retry button is shown and no
			// request is made.
			TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
			return;
		} else {
			// Resets paging so a retry after a failure starts again at page 1, with COUNT = 1
			// feeding the totalnum comparison.
			firstResult = 0;
			COUNT = 1;
			LoadListDate(firstResult, maxResults, false,new MyCallback<CollectBook>() {
				
				@Override
				public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
					// Codes come from LoadListDate: 401 for an empty reply, 402 for zero records,
					// 403 for a JSON error, and 200 when more pages remain. Code 300, all records
					// loaded, has no branch here.
					if(callbackReturn.getCode() == 401){
						TipUtil.ShowNoReturn(mActivity, mActivity.getWindow().getDecorView(), getTryAgainListener());
					}else if(callbackReturn.getCode() == 200){
						TipUtil.hideTipLayout(mActivity.getWindow().getDecorView());
					}else if(callbackReturn.getCode() == 402){
						showEmptyTipByBookType();
					}else if(callbackReturn.getCode() == 403){
						TipUtil.ShowExceptionTip(mActivity, mActivity.getWindow().getDecorView(), getTryAgainListener());
					}
				}
			});
		}
	}
	
	
	
	private void showEmptyTipByBookType(){
		if(booktype==0){
			TipUtil.ShowEmptyBook(mActivity, getView(), "您还没有荐购的纸本书！");
			return;
		}
		TipUtil.ShowEmptyBook(mActivity, getView(), "您还没有荐购的电子书！");
	}

	private void initViews() {

		dao = new BookInforDao(mActivity);
		listView = (CustomListView) getView().findViewById(R.id.recommend_book_listview);
		// Footer inflated once. LoadListDate adds it when the last page arrives, and both list
		// listeners remove it before each new request.
		loadMoreAllEndView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.load_no_more, null);
        
		firstLoadListDate();
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView.removeFooterView(loadMoreAllEndView);
				loadData(ISREFRESH);
			}
		});

		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// isLoadMore false means the last reply reported more records than COUNT pages
				// hold, so the next page is fetched.
				if (!isLoadMore) {
					listView.removeFooterView(loadMoreAllEndView);
					loadData(ISLOADMORE);
				} else {
					listView.onLoadMoreComplete();
				}
			}
		});
		
		listView.setOnItemClickListener(getListClickListener());
		
		listView.setOnItemLongClickListener(getListLongClickListener());
	}

	

	private void initDisplay() {
		
	}

	
	public String getFragmentName(){
		return TAG;
	}
	
	
	
	/** 根据ListView的当前位置获取分类的集合里的对应的index的对象,并且跳转到DetailPage显示详情**/
	AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Negative ids are skipped. Any other id is used directly as an index into
				// redLists.
				if (id < 0) {
					return;
				}
				BookInfo bookInfo = redLists.get((int)id);
				
				if(booktype==0){//纸本
					Tools.gotoPaperbookInfo(mActivity, bookInfo.getRecordid());
				}else{
					Tools.gotoEbookInfo(mActivity, bookInfo.getRecordid());
				}
			}
		};
	}
	

	
	private AdapterView.OnItemLongClickListener getListLongClickListener()
	{
		return new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (id < 0) {
					return false;
				}
				final BookInfo bookInfo = redLists.get((int)id);
				
				CancelRecom(bookInfo);
				
				return true;
			}
		};
	}
	
	
	
	
	/**
	 * 取消荐购询问框
	 * 
	 * @param bookInfo
	 */
	public void CancelRecom(final BookInfo bookInfo) {
		
		Tools.showConfirmDialog(mActivity, "确定取消荐购吗？",getString(R.string.dialogCancelBotton), getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {

			@Override
			public void onRightCallback() {
				
				// The cancel request is posted only if the network check passes; otherwise the
				// confirmed dialog does nothing further.
				if(Tools.checkNet(mActivity)){
					cancelRecommendBook(bookInfo);
				}
				
			}

			@Override
			public void onLeftCallback() {
				
			}
		});
	}
	
	
	
	
	
	// Posts the recommendation's redid to the cancel endpoint. When returnflag is 0 it removes the
	// row, shows the empty tip if no rows remain, and writes status "3" with an empty borrowTime
	// to the stored record. Any other returnflag still removes the row, but skips the database
	// update and the toast.
	public void cancelRecommendBook(final BookInfo bookInfo){
		
		String str_bookid = ""+bookInfo.getRedid();
		
		Map<String, String> itemList = new HashMap<String, String>();
		itemList.put("redid", str_bookid);
		String url = URLConstants.getUrl(mActivity) + URLConstants.CANCEL_RECOMMENDATE_URL;
		NetBaseService service = new NetBaseService(url, itemList, new NetCallback() {

			 @Override 
			 public void onCallback(String result) {
				 if(result.isEmpty()){
					 Tools.showTipDialog(mActivity, "获取信息失败");
				 }else{
					 JSONObject jsonObject;
					 try {
						 jsonObject = new JSONObject(result);
						 int returnInt = jsonObject.getInt("returnflag");
						 if(returnInt==0){
							 adapter.deleteItem(bookInfo);
							 adapter.notifyDataSetChanged(); // 刷新列表
							 
							 if (adapter.getCount() == 0) {
									
								 showEmptyTipByBookType();
							 }
							 
							 
							 // The stored record is looked up by record id, current reader id and
							 // booktype, and is written back through dao.insert only if it exists.
							 BookInfor curbook = dao.getBookByRecordId(String.valueOf(bookInfo.getRecordid()), 
									 String.valueOf(Reader.getInstance(mActivity).getReaderid()), String.valueOf(booktype));
							 if(curbook != null){
								 curbook.IsEbookStatus="3";
								 curbook.borrowTime="";
								 dao.insert(curbook);
							 }
							
							Tools.showToast(mActivity, "取消荐购成功！");
						 }else{ 
							 adapter.deleteItem(bookInfo);
							 adapter.notifyDataSetChanged(); // 刷新列表
						 }
						 
						
					} catch (JSONException e) {
						// A malformed reply is only printed; the list and the database stay
						// unchanged.
						e.printStackTrace();
					}
				 }
			 }
		});
		service.post();
			
	}
	
	
	
	private void loadData(int type) {
		// Load-more advances the page before computing the offset. COUNT 1 becomes 2, giving
		// firstResult (2-1)*15 = 15; the next call gives 30.
		if (type == ISLOADMORE) {
			COUNT++;
			firstResult = (COUNT - 1) * COUNT_NUMBER;
			getMoreOrRefreshDatas(firstResult, COUNT_NUMBER, true);
		} else if (type == ISREFRESH) {
			firstResult = 0;
			COUNT = 1;
			getMoreOrRefreshDatas(firstResult, COUNT_NUMBER, false);
		}
	}
	
	// flag true means load-more and false means refresh; it picks which spinner is stopped and
	// whether rows replace or extend the list.
	public void getMoreOrRefreshDatas(int firstResult,int count,final boolean flag) {
		LoadListDate(firstResult,count,flag, new MyCallback<CollectBook>() {

			@Override
			public void onCallback(CallbackReturn<CollectBook> callbackReturn) {
				if(callbackReturn.getCode() == 401){
					TipUtil.ShowNoReturn(mActivity, mActivity.getWindow().getDecorView(), getTryAgainListener());
					if (flag) {
						// Undoes the COUNT increment from loadData, so the next load-more asks for
						// the same failed page again.
						COUNT--;
						listView.onLoadMoreComplete();
					} else {
						listView.onRefreshComplete();
					}
				}else if(callbackReturn.getCode() == 200){
					
					TipUtil.hideTipLayout(mActivity.getWindow().getDecorView());
							if (flag) {
								adapter.notifyDataSetChanged();
								listView.onLoadMoreComplete();
							}else{
								adapter.notifyDataSetChanged();
								listView.onRefreshComplete();
							}
				}else if(callbackReturn.getCode() == 402){
					// LoadListDate sets 402 only when firstResult is 0, so this branch is reached
					// from refresh.
					showEmptyTipByBookType();
					if (flag) {
						listView.onLoadMoreComplete();
					} else {
						listView.onRefreshComplete();
					}
				}else if(callbackReturn.getCode() == 403){
					TipUtil.ShowExceptionTip(mActivity, mActivity.getWindow().getDecorView(), getTryAgainListener());
					if (flag) {
						COUNT--;
						listView.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					} else {
						listView.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				}else if(callbackReturn.getCode()==300){
					if (flag) {
						listView.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					} else {
						listView.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				}
				
			}
		});
	}
	
	
	// The result code is chosen from totalnum against COUNT * COUNT_NUMBER. With totalnum 40:
	// COUNT 1 gives 40 > 15, code 200. COUNT 2 gives 40 > 30, code 200. COUNT 3 gives 40 <= 45,
	// code 300, the footer is added and isLoadMore becomes true.
	public void LoadListDate(final int firstResult,final int maxResults,final boolean flag,final MyCallback callback) {
		if(firstResult==0){
			TipUtil.ShowloadingTip(mActivity, getView());
		}
		long userid = Reader.getInstance(mActivity).getReaderid();
		String url = URLConstants.getUrl(mActivity) + URLConstants.MY_RECOMMEN_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("firstResult", String.valueOf(firstResult));
		map.put("maxResults", String.valueOf(maxResults));
		map.put("userID", String.valueOf(userid));
		map.put("booktype",String.valueOf(booktype));
		NetBaseService service = new NetBaseService(url, map, new NetCallback() {
			@Override
			public void onCallback(String result) {
				 CallbackReturn callbackReturn  = new CallbackReturn<>();
				 // Hides the loading tip, which the request showed only for first-page loads.
				 if(firstResult == 0){
                	 TipUtil.hideTipLayout(getView());
				 }
				 if(result.isEmpty()){
					 callbackReturn.setCode(401);
					 callbackReturn.setMsg("返回数据为空！");
				 }else{
					 JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						 
						int totalnum = jsonObject.getInt("totalnum");
						
						// A zero total on a later page sets no code, and the callback gets the
						// code CallbackReturn was created with.
						if (totalnum <=0) {//总数为0
							if (firstResult == 0) {
								isLoadMore = true;
								callbackReturn.setCode(402);
							}
						} else if (totalnum> COUNT * COUNT_NUMBER) {//分页，并且没有加载完
							isLoadMore = false;
							 callbackReturn.setCode(200);
							ParseJsonDatas(result, flag);
							// A new adapter is built only for first load or refresh; load-more
							// appends through the existing adapter, so a first page must already
							// have succeeded.
							if (!flag) {//不是加载更过
								adapter = new RecommendAdapter(redLists,mActivity);
								listView.setAdapter(adapter);
							}
						} else if (totalnum <= COUNT * COUNT_NUMBER && totalnum>0) {//显示“已无更多数据”，并且加载完所有的数据，不用再翻页
							isLoadMore = true;
							listView.addFooterView(loadMoreAllEndView);
							callbackReturn.setCode(300);
							// In the last-page branch the list is parsed only if the key exists.
							// In the 200 branch a missing recommendList makes getString throw,
							// which becomes code 403.
							if(jsonObject.has("recommendList")){
								ParseJsonDatas(result, flag);
								if (!flag) {
									adapter = new RecommendAdapter(redLists,mActivity);
									listView.setAdapter(adapter);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						 callbackReturn.setCode(403);
					}
				 }
				 // The caller's callback is invoked once for every non-null reply, after redLists
				 // and the adapter have been updated.
				 callback.onCallback(callbackReturn);
			}
		});
		service.post();
	}
	
	/**
	 * 解析入参json串
	 * @param result
	 * @param flag
	 * @throws JSONException
	 */
	public void ParseJsonDatas(String result, boolean flag) throws JSONException {
		// Refresh and first load replace the whole list; load-more keeps existing rows and appends
		// after them.
		if (!flag) {
			redLists.clear();
		}
		JSONObject jsonObject = new JSONObject(result);
		String json = jsonObject.getString("recommendList");
		JSONArray jsonArray = new JSONArray(json);

		// An empty recommendList returns early; on refresh this leaves redLists already cleared.
		if (jsonArray.length() == 0) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			BookInfo params = new BookInfo();
			JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						
			String booktitle = Tools.findValue(jsonObject1,"booktitle");
			int recordid = Tools.findValueOfInt(jsonObject1, "recordid");
			int redid= Tools.findValueOfInt(jsonObject1, "redid");
			String recommendtime = Tools.findValue(jsonObject1,"recommendtime");
			String status = Tools.findValue(jsonObject1,"status");
			String picfile = Tools.findValue(jsonObject1,"picfile");
			String recommendLibraryid=Tools.findValue(jsonObject1, "libraryid");//推荐者的图书馆ID
			String recommendLibraryname=Tools.findValue(jsonObject1, "libraryname");//推荐者的图书馆
			// Records without a feedbackdesc key get the placeholder text "暂无" instead.
			if(jsonObject1.has("feedbackdesc")){
				params.setFeedbackdesc(Tools.findValue(jsonObject1,"feedbackdesc"));//意见
			}else{
				params.setFeedbackdesc("暂无");
			}
			
			params.setRecommendLibraryid(recommendLibraryid);
			params.setRecommendLibraryname(recommendLibraryname);
			// Title and status are trimmed; the other string fields are stored as Tools.findValue
			// returns them.
			params.setBookTitle(booktitle.toString().trim());
			params.setRecordid(recordid);
			params.setRedid(redid);	
			params.setRecommendtime(recommendtime);							
			params.setStatus(status.trim());
			params.setPicfile(picfile);			
			
			if (!flag) {//不是加载更多
				redLists.add(params);
			} else {//加载更多
				// Load-more rows go through the adapter's addNewsItem rather than into redLists
				// directly.
				adapter.addNewsItem(params);
			}
		}
	}
	
}
