/*
 * Shows a list of orders, one row per Orderinfo, and turns each row's buttons into the actions its
 * status code allows. getView fills a reused row through MyHolder, sets labels and button
 * visibility from the status, and attaches click listeners. Each listener either opens another
 * screen or, after a confirm dialog, calls delete, getCancle or getTakeBook. Each of those posts a
 * form to a server URL and, on a reply it accepts, calls the CallBackRefresh target with 0 and
 * shows a toast. A cancel reply can chain into takeCancle, which refunds postage before the
 * reload.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.CaiyunMyborWL;
import com.md.yunread.app.activity.ChoosePayActivity;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.fragment.myborgou.MyBorgouFragment;
import com.md.yunread.app.model.Infojson;
import com.md.yunread.app.model.Orderinfo;
import com.md.yunread.app.service.CallBackRefresh;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.SeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的借购adapter
 * 
 */
@SuppressLint("ShowToast")
public class CyBorgouAdapter extends BaseAdapter {

	/**
	 * Orders shown, one per row; held by reference, so items added by the caller or by addNewsItem
	 * appear on the next redraw.
	 */
	private List<Orderinfo> list_info;
	private List<Infojson> info;
	/**
	 * Gets onCallback(0) after a server action succeeds, so the owning screen can reload the
	 * orders.
	 */
	private CallBackRefresh callBackRefresh;
	private Cy_borgoulist_adapter adapter;
	private Context mContext;
	private MyBorgouFragment mFragment;
	/**
	 * Assigned only in the status -1 branch of getView, so once such a row has been bound it stays
	 * 1 for this adapter. The click handlers read it for statuses that match none of their earlier
	 * branches.
	 */
	private int state = 0;
	
	/**
	 * mContext must implement CallBackRefresh; any other Context makes this cast throw
	 * ClassCastException.
	 */
	public CyBorgouAdapter(List<Orderinfo> list_info, Context mContext) {
		this.list_info = list_info;
		this.mContext = mContext;
		callBackRefresh = (CallBackRefresh) mContext;
	}

	/**
	 * Refreshes go to the fragment here; mContext is used only for views, strings, dialogs and
	 * intents.
	 */
	public CyBorgouAdapter(List<Orderinfo> list_info, Context mContext, MyBorgouFragment mFragment) {
		this.list_info = list_info;
		this.mContext = mContext;
		this.mFragment = mFragment;
		callBackRefresh = mFragment;
	}

	@Override
	public int getCount() {
		return list_info.size();
	}

	@Override
	public Object getItem(int position) {
		return list_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder myHolder;
		// First use of a row view: inflate it and cache its children in a MyHolder tag, so later
		// bindings skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cyborgou, null);
			myHolder = new MyHolder();
			myHolder.ll_orderinfo = (LinearLayout) convertView
					.findViewById(R.id.ll_orderinfo);
			myHolder.dingdannum = (TextView) convertView
					.findViewById(R.id.dingdannum);
			myHolder.dingdantime = (TextView) convertView
					.findViewById(R.id.dingdantime);
			myHolder.dingdanstate = (TextView) convertView
					.findViewById(R.id.dingdanstate);
			myHolder.mylist = (SeListView) convertView
					.findViewById(R.id.list_view);
			// 查询物流
			myHolder.bt_searlogis = (Button) convertView
					.findViewById(R.id.bt_searlogis);
			myHolder.bt_takesure = (Button) convertView
					.findViewById(R.id.bt_takesure);
			myHolder.bt_seebookinfo = (Button) convertView
					.findViewById(R.id.bt_seebookinfo);
			myHolder.ll_order_bg = (LinearLayout) convertView
					.findViewById(R.id.ll_order_bg);
			// The layout's own background is saved once, so the gray drawable set for status 3 can
			// be undone when this view is reused for another order.
			myHolder.defaultBg = myHolder.ll_order_bg.getBackground();

			convertView.setTag(myHolder);
		} else {

			myHolder = (MyHolder) convertView.getTag();

		}
		// holder.data always points at the order this view shows now; the click listeners read it
		// when clicked, not when bound.
		myHolder.data = list_info.get(position);
		final long num = myHolder.data.getOrdernum();
		myHolder.dingdannum.setText("订单号:" + num);
		final String time = myHolder.data.getAddtime();
		myHolder.dingdantime.setText("生成时间:" + time);
		// 获取订单状态
		final int status = myHolder.data.getStatus();
		myHolder.ll_order_bg.setBackground(myHolder.defaultBg);

		// Status codes as labelled here: 1 created, 2 confirmed, 3 cancelled, 4 shipped, 5
		// received, -1 postage unpaid. Each branch sets the label and which buttons show and what
		// they say.
		if (status == 1) {
			// 订单已生成
			myHolder.dingdanstate.setText("订单已生成");
			myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
			myHolder.bt_takesure.setVisibility(View.GONE);
			myHolder.bt_seebookinfo.setText("取消订单");
		} else if (status == 2) {
			myHolder.dingdanstate.setText("订单已确认");
			myHolder.bt_seebookinfo.setVisibility(View.GONE);
		} else if (status == 3) {
			// 已取消
			myHolder.dingdanstate.setText("订单已取消");
			// The gray background is set only for status 3; other statuses restore the row's
			// original background.
			myHolder.ll_order_bg
					.setBackground(mContext.getResources().getDrawable(
							R.drawable.graytab_img));
			myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
			myHolder.bt_takesure.setVisibility(View.GONE);
			myHolder.bt_seebookinfo.setText("删除订单");
		} else if (status == 4) {
			// 已发货
			myHolder.dingdanstate.setText("订单已发货");
			myHolder.bt_takesure.setVisibility(View.VISIBLE);
			myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
			myHolder.bt_takesure.setText("查看物流");
			myHolder.bt_seebookinfo.setText("确认收货");
		} else if (status == 5) {
			myHolder.dingdanstate.setText("已确认收货");
			myHolder.bt_takesure.setVisibility(View.VISIBLE);
			myHolder.bt_seebookinfo.setVisibility(View.GONE);
			myHolder.bt_takesure.setText("查看物流");
		} else if (status == -1) {
			myHolder.dingdanstate.setText("待付邮费");
			myHolder.bt_takesure.setVisibility(View.VISIBLE);
			myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
			myHolder.bt_takesure.setText("删除订单");
			myHolder.bt_seebookinfo.setText("付邮费");
			state = 1;
		}
		// Final copy so the anonymous listeners can reach the holder. Listeners are replaced on
		// every bind, so the captured status belongs to the order in holder.data.
		final MyHolder holder = myHolder;
		// For -1 this button deletes after confirmation, and for 4 or 5 it opens the logistics
		// screen. Any other status opens that screen only while state is 0.
		myHolder.bt_takesure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (status == -1) {
					String cancelText = mContext.getString(R.string.dialogCancelBotton);
					String okText = mContext.getString(R.string.dialogOKBotton);
					Tools.showConfirmDialog(mContext, "确认删除？", cancelText, okText,
							new ConfirmDialogCallback() {
								// The left button does nothing; only the right button sends a
								// request.
								@Override
								public void onLeftCallback() {
								}

								@Override
								public void onRightCallback() {
									// 确定
									int order = holder.data.getOrderid();
									// 删除订单
									delete(order);

								}
							});
				} else if (status == 4 || status == 5) {
					// The order id is passed as a string extra named orderid.
					String orderid = String.valueOf(holder.data.getOrderid());
					Intent intent = new Intent(mContext, CaiyunMyborWL.class);
					intent.putExtra("orderid", orderid);
					mContext.startActivity(intent);
				} else {
					if (state == 0) {
						String orderid = String.valueOf(holder.data.getOrderid());
						Intent intent = new Intent(mContext, CaiyunMyborWL.class);
						intent.putExtra("orderid", orderid);
						mContext.startActivity(intent);
					}
				}

			}
		});
		// This button cancels for 1, deletes for 3 and confirms receipt for 4, each behind a
		// dialog. Any other status goes to the postage payment screen only when state is 1.
		myHolder.bt_seebookinfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (status == 1) {
					String cancelText = mContext.getString(R.string.dialogCancelBotton);
					String okText = mContext.getString(R.string.dialogOKBotton);
					Tools.showConfirmDialog(mContext, "取消订单？", cancelText, okText,
							new ConfirmDialogCallback() {
								@Override
								public void onLeftCallback() {
								}

								@Override
								public void onRightCallback() {
									// 确定
									String ordernum = String.valueOf(holder.data
											.getOrdernum());
									// Read when OK is pressed, so it is the order the row shows at
									// that moment.
									int order = holder.data.getOrderid();
									int paymailmoney = holder.data
											.getPaymailmoney();
									// 取消订单
									getCancle(order, ordernum, paymailmoney,
											holder);
								}
							});
				} else if (status == 3) {
					// 删除订单
					String cancelText = mContext.getString(R.string.dialogCancelBotton);
					String okText = mContext.getString(R.string.dialogOKBotton);
					Tools.showConfirmDialog(mContext, "确认删除？", cancelText, okText,
							new ConfirmDialogCallback() {
								@Override
								public void onLeftCallback() {
								}

								@Override
								public void onRightCallback() {
									// 确定
									int order = holder.data.getOrderid();
									// 删除订单
									delete(order);

								}
							});
				} else if (status == 4) {
					// 已发货
					String cancelText = mContext.getString(R.string.dialogCancelBotton);
					String okText = mContext.getString(R.string.dialogOKBotton);
					Tools.showConfirmDialog(mContext, "确认收货？", cancelText, okText,
							new ConfirmDialogCallback() {
								@Override
								public void onLeftCallback() {
								}

								@Override
								public void onRightCallback() {
									// 确定
									int order = holder.data.getOrderid();
									getTakeBook(order);
								}
							});
				} else if (state == 1) {
					// 付邮费
					String ordernum = String.valueOf(holder.data.getOrdernum());
					// ChoosePayActivity receives the order number and postage amount as string
					// extras.
					Intent intent = new Intent(mContext, ChoosePayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ordernum", ordernum);
					bundle.putString("paymoney", String.valueOf(holder.data.getPaymailmoney()));
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});

		// 查看单个订单详细
		myHolder.ll_orderinfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String orderid = String.valueOf(holder.data.getOrderid());
				Intent intent = new Intent(mContext, CaiyunMyborWL.class);
				intent.putExtra("orderid", orderid);
				mContext.startActivity(intent);
			}
		});
		// info and adapter keep only the row bound last. Each bind builds a fresh nested adapter
		// over the order's item list and gives it to the row's inner list view.
		info = new ArrayList<Infojson>();
		info = myHolder.data.getList();
		adapter = new Cy_borgoulist_adapter(mContext, info);
		myHolder.mylist.setAdapter(adapter);

		return convertView;
	}

	/**
	 * View cache stored as the row's tag. data changes on each bind, while the view references and
	 * defaultBg stay fixed for the view's life.
	 */
	public class MyHolder {

		Orderinfo data;
		LinearLayout ll_orderinfo;
		TextView dingdannum;
		TextView dingdantime;
		TextView dingdanstate;
		SeListView mylist;
		// 查询物流
		Button bt_searlogis;
		Button bt_takesure;
		Button bt_seebookinfo;
		// 背景
		LinearLayout ll_order_bg;
		Drawable defaultBg;

	}

	/**
	 * 删除订单
	 * 
	 */
	private void delete(int order) {
		// The server base from URLConstants plus the delete endpoint; the order id is the only
		// form field.
		String url = URLConstants.getUrl(mContext) + URLConstants.DELETEBOOK;
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", order + "");
		NetBaseService netService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						// Empty replies are ignored. A reply whose result is not success shows
						// nothing, and malformed JSON is only logged.
						if (!result.isEmpty()) {
							try {
								JSONObject obj = new JSONObject(result);
								String codes = obj.getString("result");
								if (codes.equals("success")) {
									// 更新订单
									callBackRefresh.onCallback(0);
									Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		netService.post();
	}

	/**
	 * 取消订单
	 * 
	 */
	private void getCancle(int id, String ordernum, int paymailmoney, final MyHolder myHolder) {
		String url = URLConstants.getUrl(mContext)
				+ URLConstants.CancelOrder;
		// The order being cancelled, kept for the reply: the row view can be rebound to another
		// order while the request is pending.
		final Orderinfo data = myHolder.data;
		// The postage paid on this order decides whether a refund must follow the cancel.
		final int paymon = data.getPaymailmoney();
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", id + "");

		NetBaseService netservice = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (!result.isEmpty()) {
							try {
								JSONObject obj = new JSONObject(result);
								String codes = obj.getString("result");
								String flag = obj.getString("resultflag");
								// When resultflag is cancel and postage is above zero, the refund
								// runs first and takeCancle does the refresh. For example,
								// paymailmoney 5 goes to takeCancle, while 0 refreshes at once.
								// Any other flag also refreshes, and the result field is shown as
								// the toast text.
								if (flag.equals("cancel")) {
									if(paymon>0){
										
										// data is the order that was cancelled, captured when the
										// request was sent.
										String paynum = data.getLockpaynum();
										takeCancle(paynum);
									}else{
										
										callBackRefresh.onCallback(0);
										Toast.makeText(mContext, codes, Toast.LENGTH_SHORT).show();
									}
								} else {
									callBackRefresh.onCallback(0);
									Toast.makeText(mContext, codes, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

		netservice.post();
	}
/**
 * 邮费退款
 */
	private void takeCancle(String paynum) {
			String url = URLConstants.getUrl(mContext)
					+ URLConstants.YL_cancel;
			Map<String, String> map = new HashMap<String, String>();
			// The refund is keyed by the order's lockpaynum, not by its order id.
			map.put("paynum", paynum);

			NetBaseService netservice = new NetBaseService(url, map,
					new NetCallback() {

						@Override
						public void onCallback(String result) {
							if (!result.isEmpty()) {
								try {
									JSONObject obj = new JSONObject(result);
									String codes = obj.getString("result");
									String msg = obj.getString("resultMsg");
									// Only a successful refund reloads the list; on failure
									// resultMsg is shown and the list stays as displayed.
									if(codes.equals("success")){
										
										callBackRefresh.onCallback(0);
										Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
									}else{
										
										Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});

			netservice.post();
	}
	/**
	 * 确认收货
	 * 
	 */
	private void getTakeBook(int id) {
		String url = URLConstants.getUrl(mContext) + URLConstants.GetBook;
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", id + "");

		NetBaseService netservice = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (!result.isEmpty()) {
							try {
								JSONObject obj = new JSONObject(result);
								String codes = obj.getString("result");
								String mes = obj.getString("message");

								// Here success is the string true in result, unlike the success
								// value the other calls check, and the toast text comes from
								// message.
								if (codes.equals("true")) {
									Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
									callBackRefresh.onCallback(0);
								} else {
									Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

		netservice.post();
	}

	/**
	 * 添加item，检查添加的item是否是新增的
	 * 
	 * @param Item
	 *            Orderinfo
	 */
	public void addNewsItem(Orderinfo Item) {

		// Duplicates are judged by Orderinfo.equals through contains. The adapter is not notified,
		// so the caller must call notifyDataSetChanged to redraw.
		if (!list_info.contains(Item)) {

			list_info.add(Item);

		}

	}

}
