/*
 * Shows a paged, pull-to-refresh list of the reader's orders, fetched with status "1" from the
 * order search endpoint. onResume checks the login token and either shows a login tip or clears
 * the list and loads page 1. Pull gestures go through GetDataTask, which waits two seconds on a
 * background thread and then calls loadData on the main thread. loadData turns the gesture into a
 * page number kept in COUNT and curpage, and initData posts the request and parses the JSON reply.
 * A first-page load builds a new BlanketAdapter over list_order, while later pages append items to
 * the existing adapter.
 */
package com.md.yunread.app.fragment.myborgou;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BlanketAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.OrderListEntity;
import com.md.yunread.app.model.Reader;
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

/**
 * @类名 OrderByReturnFragment
 * 已借购的书籍列表
 */
 public class OrderByReturnFragment extends BaseFragment {
	 private static final String TAG="OrderByReturnFragment";
	 /**
	  * Static, so it is shared by every instance of this fragment; it holds the last requested
	  * page, is raised before a load-more and lowered again when that load-more reply is empty or
	  * cannot be parsed.
	  */
	 private static int COUNT = 1;    //分页参数
	 /**
	  * GetDataTask compares against the literal 1, so this value and that check must stay equal.
	  */
	 private static int ISREFRESH = 1;  //下拉刷新
	 private static int ISLOADMORE = 2;  //上拉加载更多
	 private BlanketAdapter adapter;
	 private Activity mActivity;
	 private PullToRefreshListView mListView;
	 private List<OrderListEntity> list_order = new ArrayList<>();
	 private int pagesize = 10;  //每页显示10份
	 private int curpage = 1; //当前页
	 
	 @Override
	public String getFragmentName() {
		return TAG;
	}
	 
     @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
     @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bycancel_fragment, container, false);
		return view;
	}
	
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initEven();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a valid token no request is made and only the login tip is shown.
		if (!Reader.getInstance(mActivity).checkToken()) {
			TipUtil.ShowLoginTip(mActivity, getView());
		}else {
			TipUtil.hideTipLayout(getView());
			// Cleared first because a page-1 load rebuilds the adapter from this list, so old rows
			// would otherwise appear twice.
			list_order.clear();
			loadData(ISREFRESH);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.listV_order);
		// BOTH enables pull-down and pull-up, which initEven routes to refresh and load-more
		// respectively.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}
    
	private void initEven() {

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(ISREFRESH).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(ISLOADMORE).execute();

			}
		});
	}

	 private void loadData(int type){
		// A load-more only advances the page once an adapter exists; a pull-up before any data
		// arrived falls into the else branch and requests page 1 with flag false.
		if (type==ISLOADMORE && adapter != null) {
			    COUNT++;  //上拉的时候，页数加1
			    curpage = COUNT;
			    initData(curpage,true);  //上拉             
		    }else {
			    COUNT=1;
			    curpage = COUNT;
			    initData(curpage,false);  //下拉刷新
		    }
	 }
	
	/**
	 * 获取并初始化书单数据
	 * @param curpage 当前页
	 * @param flag:true加载更多，false直接加载数据
	 */
	private void initData(final int curpage,final boolean flag) {
		String url = URLConstants.getUrl(mActivity) + URLConstants.SearchCYorder;

		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", String.valueOf(Reader.getInstance(mActivity).getReaderid()));
		map.put("status", "1");
		map.put("pagesize", new StringBuilder().append(pagesize).toString());
		map.put("curpage", new StringBuilder().append(curpage).toString());
		// The loading tip is shown only for page 1, and the callback hides it under the same
		// condition.
		if (curpage==1) {
			TipUtil.ShowloadingTip(mActivity, mActivity.getWindow().getDecorView());
		}		
		new NetBaseService(url,map,new NetCallback(){
			@Override
			public void onCallback(String result) {
				if (curpage==1) {//隐藏加载页面
					TipUtil.hideTipLayout(mActivity.getWindow().getDecorView());
				}
				// An empty reply on a load-more lowers COUNT, so the next pull-up asks for the
				// same page again.
				if (result.isEmpty()) {
					MyLog.e(TAG, "no");
					if (flag) {
						COUNT--;
					}
				}else {				
				try {
					JSONObject json=new JSONObject(result);
					String text = json.getString("pagemap");
					int totalnum = new JSONObject(text).getInt("totalnum");
					
					// A zero total shows the empty-list tip and then matches neither branch below,
					// so the list is left unchanged.
					if (totalnum==0) {  //显示空记录
						TipUtil.ShowYJGEmptyBook(mActivity, getView(), "暂时没有借购书籍！");
					}				
					// True when the requested page is the last one; with totalnum 25 and pagesize
					// 10, pages 1 and 2 take the else-if branch (25 > 10, 25 > 20) and page 3
					// takes this one (25 <= 30).
					if (totalnum<=(COUNT*pagesize)&&totalnum>0) {
						String navitext = json.getString("orderList");
						JSONArray jsonArray = new JSONArray(navitext);
						if (jsonArray.length()!=0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								OrderListEntity info = new OrderListEntity();
								JSONObject obj = (JSONObject)jsonArray.get(i);
									info.setCreatetime(Tools.findValue(obj, "createtime"));
									info.setOrderdescid(Tools.findValueOfInt(obj, "orderdescid"));
									info.setPrice(Tools.findValue(obj, "price"));
									info.setStatus(Tools.findValueOfInt(obj, "status"));
									info.setIsbn(Tools.findValue(obj, "isbn"));
									info.setOrdernum(Tools.findValue(obj, "ordernum"));
									info.setPicfile(Tools.findValue(obj, "picfile"));
									info.setBooktitle(Tools.findValue(obj, "booktitle"));
									info.setSytime(Tools.findValue(obj, "sytime"));
									info.setRecipient(Tools.findValue(obj, "recipient"));
									info.setRecordid(Tools.findValue(obj, "recordid"));
									// For a first-page load rows are gathered in list_order and
									// the adapter is built afterwards; for a load-more they go
									// straight into the existing adapter.
									if (!flag) {
										list_order.add(info);    //将数据添加进list						
									}else {
										adapter.addNewsItem(info); //直接将数据添加进adapter
									}
							    }
							}
						if (!flag) {
				           	// Replacing the adapter means list_order must already hold every row
				           	// to show, which is why the refresh paths clear it beforehand.
				           	adapter = new BlanketAdapter(list_order, mActivity); //加载完之后再设置adapter
				        	mListView.setAdapter(adapter);
						}
					 }else if (totalnum > (COUNT*pagesize)) {   //还有更多页数据
						   String navitext = json.getString("orderList");
						   JSONArray jsonArray = new JSONArray(navitext);
						   if (jsonArray.length()!=0) {
							   for (int i = 0; i < jsonArray.length(); i++) {
								   OrderListEntity info = new OrderListEntity();
						            JSONObject obj = (JSONObject)jsonArray.get(i);								
						         	info.setCreatetime(Tools.findValue(obj, "createtime"));
						         	info.setOrderdescid(Tools.findValueOfInt(obj, "orderdescid"));
						         	info.setPrice(Tools.findValue(obj, "price"));
						         	info.setStatus(Tools.findValueOfInt(obj, "status"));
						         	info.setIsbn(Tools.findValue(obj, "isbn"));
						         	info.setOrdernum(Tools.findValue(obj, "ordernum"));
						         	info.setPicfile(Tools.findValue(obj, "picfile"));
						         	info.setBooktitle(Tools.findValue(obj, "booktitle"));
						         	info.setSytime(Tools.findValue(obj, "sytime"));
						         	info.setRecipient(Tools.findValue(obj, "recipient"));
						         	info.setRecordid(Tools.findValue(obj, "recordid"));
						         	if (!flag) {
											list_order.add(info);    //将数据添加进list						
										}else {
											adapter.addNewsItem(info); //直接将数据添加进adapter
										}
							   }
						   }						  
					       if (!flag) {
						     adapter = new BlanketAdapter(list_order, mActivity); //加载完之后再设置adapter
				          	 mListView.setAdapter(adapter);
					       }
					       adapter.notifyDataSetChanged();
					  }
				} catch (JSONException e) {
					// A malformed reply is shown as an empty list, and a load-more's page
					// increment is undone as in the empty-reply case.
					TipUtil.ShowYJGEmptyBook(mActivity, getView(), "暂时没有借购书籍！");
					e.printStackTrace();
					if (flag) {
						COUNT--;
					}
				}
			  }
			}
		}).post();
	}	
	
	/**
	 * 延时后重新加载或加载更多数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		int num;
		public GetDataTask(int n) {

			this.num = n;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Only the delay matters here; the returned array is always null and onPostExecute
				// does not read it.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			
			// On refresh the list is emptied before loadData, so the new page 1 replaces the old
			// rows instead of being appended.
			if (num==1) { //当点击刷新时，清空list数据，再重新添加
				list_order.clear();
			}		
			loadData(num);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Ends the pull indicator once loadData has returned.
			mListView.onRefreshComplete();
			super.onPostExecute(result);			
		}
	}
}
