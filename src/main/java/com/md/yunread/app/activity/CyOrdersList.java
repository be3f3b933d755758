/*
 * Lists the user's borrow-purchase orders in a pull-to-refresh list and opens the tracking screen
 * for a tapped order. initData posts the reader id and parses the JSON array reply into Orders,
 * swapping in a new list and a new CyOrderAdapter. Pulling down runs GetDataTask, which sleeps two
 * seconds off the main thread and then calls initData and ends the refresh indicator. The reload
 * itself finishes later, in the network callback. getListClickListener builds the item handler
 * that passes the order's id, status, tracking number, title and picture as the Intent extras
 * CyLogisticsInfo reads.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.CyOrderAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Orders;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.CyBookBackCall;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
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
 * 借购订单列表；
 */
public class CyOrdersList extends Activity implements CyBookBackCall {
	private final String TAG = "CyOrdersList" ;
	private Context context;
	private PullToRefreshListView mListView;
	/**
	 * Replaced whole on each successful load and never changed in place, so the click handler
	 * always reads the latest snapshot.
	 */
	private List<Orders> orderslist ;
	private CyOrderAdapter orderAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cy_orders_list);
		context = CyOrdersList.this;
		mListView = (PullToRefreshListView) findViewById(R.id.lv_order);
		// Only a pull from the top of the list triggers a refresh.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		initEven();
		initData();
	}

	//事件方法,处理事件;
	private void initEven() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) { 
				new GetDataTask().execute(); 
			}
		});
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> { 
		protected String[] doInBackground(Void... params) { 
			try {
				// A fixed two-second delay; an interruption is ignored and the null result is
				// never used.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
			return null; 
		} 
		@Override
		protected void onPostExecute(String[] result) { 
			// initData only posts the request, so onRefreshComplete runs before the reply arrives,
			// and notifyDataSetChanged reaches the old adapter because the callback installs a new
			// one.
			initData();
			if (orderAdapter != null) {
				orderAdapter.notifyDataSetChanged();
			}
			mListView.onRefreshComplete();
			super.onPostExecute(result); 
		} 
    }
	
	//adapter调用;
	AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Without a network connection the tap does nothing.
			if (Tools.checkNet(context)) {
				// Uses the row id as an index into orderslist, so the adapter's ids must be list
				// positions.
				final Orders info = orderslist.get((int) id);
				String orderid = info.getOrderid();//订单ID;
				String ensure = info.getStatus();//物流状态;
				String ordnum = info.getOrdernum();//快递单号
				String title = info.getBooktitle();//书的名称
				String pic = info.getPicfile();//图片
				Intent intent = new Intent(context, CyLogisticsInfo.class);
				intent.putExtra("ord", orderid);
				// CyLogisticsInfo compares this status with "3" and "4" to decide whether receipt
				// is already confirmed.
				intent.putExtra("state", ensure);
				intent.putExtra("ordnum", ordnum);
				intent.putExtra("title", title);
				intent.putExtra("pic", pic);
				startActivity(intent);
			    }
			 }
		   };
	 } 
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	//数据加载;
	private void initData() {
		String url = URLConstants.getUrl(context) + URLConstants.CY_ORDER;
		Map<String, String> map = new HashMap<String, String>();
		// The reader id is sent as its decimal string form.
		map.put("userid", String.valueOf(Reader.getInstance(context).getReaderid()));
		NetBaseService orderSvr = new NetBaseService(url, map, new NetCallback() {

			@Override
			public void onCallback(String result) {
				// An empty reply keeps the previous list and adapter.
				if(!result.isEmpty()){
					try {
						List<Orders> newList = new ArrayList<Orders>();
						JSONArray array = new JSONArray(result);
						// An empty array shows the no-orders tip but still installs an empty
						// adapter below.
						if(array.length() <1){
							TipUtil.ShowTipMsg(CyOrdersList.this, getWindow().getDecorView(), "您当前无借购图书！");
						}
						for(int i = 0 ; i < array.length() ;i++){
							Orders info = new Orders();
							JSONObject jsonObject = array.getJSONObject(i);
							//详细地址
							info.setDetailedaddress(Tools.findValue(jsonObject, "detailedaddress"));
							//当前状态
							info.setStatus(Tools.findValue(jsonObject, "status"));
							//省
							info.setProvince(Tools.findValue(jsonObject, "province"));
							//图片
							info.setPicfile(Tools.findValue(jsonObject, "picfile"));
							//订单ID
							info.setOrderid(Tools.findValue(jsonObject, "orderid"));
							//区
							info.setDistrict(Tools.findValue(jsonObject, "district"));
							//收件人
							info.setRecipient(Tools.findValue(jsonObject, "recipient"));
							//记录ID
							info.setRecordid(Tools.findValue(jsonObject, "recordid"));
							//市
							info.setCity(Tools.findValue(jsonObject, "city"));
							//图书title
							info.setBooktitle(Tools.findValue(jsonObject, "booktitle"));
							//创建时间
							info.setTime(Tools.findValue(jsonObject, "createtime"));
							//订单号
							info.setOrdernum(Tools.findValue(jsonObject, "ordernum"));
							info.setSytime(Tools.findValue(jsonObject,"sytime"));
							newList.add(info);
						} 
						orderslist = newList;
						orderAdapter = new CyOrderAdapter(orderslist,context);
						mListView.setAdapter(orderAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				 }
			  }
		   });
		orderSvr.post();
	}
	//返回;
	public void back(View v){
		finish();
	}

	/**
	 * Stops the refresh indicator only when called with true; false leaves it running.
	 */
	@Override
	public void setCall(boolean istrue) {
		if(istrue){
			mListView.onRefreshComplete();
		}
	}
}
