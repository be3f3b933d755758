/*
 * Shows the reader's book cart and lets them select rows, delete them or go on to checkout, with
 * borrowing quota and free-postage notes. onCreate binds the views and click handlers, then
 * getCarList loads the cart rows from the server into booksParam and the static ShoppingCanst.list
 * in the same order, and getRule loads the user info into Info. Row selection lives in a map from
 * Shopcarlist, keyed by row index. The adapter is given the handler, which updates the total, the
 * selected count, the postage label and the select-all box. Delete and checkout both start from
 * deleteOrCheckOutShop, which turns the selected rows into an index string and fills the list
 * field.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.Shopcarlist;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Borrowcartlist;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.ShoppingCanst;
import com.md.yunread.app.model.UserInfo;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserCall;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.SeListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopcarActivity extends Activity {
	private static final String TAG="ShopcarActivity";
	private LinearLayout scroll_ll;
	private SeListView list_view;
	private UserService userService=new UserService();
	private TextView money_num,youfei;
	private Context context;
	private CheckBox iten_quanxuan;
	/**
	 * Value that the next select-all click writes into every row. It starts true and is changed
	 * only by message 11, onResume and the delete dialog.
	 */
	private boolean flag = true;
	private TextView quanxuan, item_del,jiegou_jx,jieyue_num,jieyue_rule,jx_books,textView5,xuanzhong_txt;
	private RelativeLayout rl_youfei;
	private LinearLayout ll_rule;
	private BookService bookService;// 图书服务
	private Shopcarlist adapter;
	/**
	 * booksParam holds the current cart rows, with positions matching the selection-map keys; list
	 * holds the rows picked by the last deleteOrCheckOutShop call.
	 */
	private List<Borrowcartlist> list,booksParam;
	private ShopcarActivity activity;
	/**
	 * Starts as an empty UserInfo until getRule's callback replaces it, and the handler reads its
	 * free-postage threshold on every total update.
	 */
	private UserInfo Info = new UserInfo();
	
	@SuppressLint({"ResourceAsColor", "HandlerLeak"})
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 10 carries "price,count" as one string. For example "12.5,2" shows 12.50 and
			// "已选中2本书".
			if(msg.what==10){
			   String shopIndex=(String) msg.obj;
			   String[] delShopIndex=shopIndex.split(",");
			   float price=Float.valueOf(delShopIndex[0]);
			   String count=delShopIndex[1];
			   DecimalFormat df=new DecimalFormat("#.00");
			   String prices=df.format(price);
			   money_num.setText(prices+"");
			   xuanzhong_txt.setText("已选中"+count+"本书");
			   // The free-postage threshold is parsed as a decimal on every update (a missing one means
			   // postage is always paid), and the price must be strictly greater than it, so a total
			   // equal to the threshold still pays postage.
			   String freeMail=Info.getFreemailmenoy();
			   if(freeMail!=null && !freeMail.trim().isEmpty() && price>Float.valueOf(freeMail.trim())){
				   youfei.setText("(已免邮)");
			   }else{
				   youfei.setText("(需自付邮费)");
			   }			   
			  
			}else if(msg.what==11){
				// Message 11 carries the new select-all state; flag takes its opposite so the next
				// click on the box reverses it.
				flag=!(Boolean) msg.obj;
				iten_quanxuan.setChecked((Boolean)msg.obj);
				iten_quanxuan.setSelected((Boolean)msg.obj);
			}
		}
	};
	private BookService getBookService() {
		if (bookService == null) {
			bookService = new BookService();
		}
		return bookService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcar_layout);
		context=ShopcarActivity.this;
		activity=ShopcarActivity.this;
		initView();
		initData();
		getRule();
	}
	
	private void initData() {
		getCarList();
	}
	@Override
	protected void onResume() {
		// On first launch this runs after onCreate as well, so the cart is requested again here.
		// The labels and flag are reset because any previous selection no longer applies to the
		// freshly loaded rows.
		super.onResume();	
		getCarList();
		xuanzhong_txt.setText("已选中0本书");
		money_num.setText("0.00");
		youfei.setText("(需自付邮费)");
		iten_quanxuan.setSelected(false);
		flag=true;
	}
	
	
	
	private void intoView(){
		int yijie = Info.getBorrow();
		int kejie = Info.getMaxborrow();
		// Remaining quota is max minus borrowed, so maxborrow 10 and borrow 3 gives 7. An
		// isyunread value other than 0 or 1 changes nothing.
		int jk = kejie - yijie;

		if (Reader.getInstance(context).getIsyunread() == 0) {
			jieyue_num.setText("未开通芸悦读服务");
			ll_rule.setVisibility(View.GONE);
			jiegou_jx.setBackgroundColor(Color.parseColor("#999999"));
		}else if(Reader.getInstance(context).getIsyunread() == 1){
            ll_rule.setVisibility(View.VISIBLE);
			jieyue_num.setText("已借购" + yijie + "本,还可借购" + jk + "本");
			
		}
		
	}
	
	@SuppressLint("ResourceAsColor")
	private void initView() {
		// 实例化按钮
		scroll_ll = (LinearLayout) findViewById(R.id.scroll_ll);
		list_view = (SeListView) findViewById(R.id.list_view);
		money_num = (TextView) findViewById(R.id.money_num);
		youfei = (TextView) findViewById(R.id.youfei);
		iten_quanxuan = (CheckBox) findViewById(R.id.iten_quanxuan);
		item_del = (TextView) findViewById(R.id.item_del);
		jiegou_jx = (TextView) findViewById(R.id.jiegou_jx);
		jieyue_num= (TextView) findViewById(R.id.jieyue_num);
		jieyue_rule= (TextView) findViewById(R.id.jieyue_rule);
		jx_books= (TextView) findViewById(R.id.jx_books);
		textView5= (TextView) findViewById(R.id.textView5);
		xuanzhong_txt= (TextView) findViewById(R.id.xuanzhong_txt);
		ll_rule = (LinearLayout) findViewById(R.id.ll_rule);
		// The list is kept from taking focus.
		list_view.setFocusable(false);
		
		initEven();
	}

	
	
	private void initEven() {	
		// Each view gets its own ClickListener instance, and all of them share the id switch
		// below.
		iten_quanxuan.setOnClickListener(new ClickListener());
		item_del.setOnClickListener(new ClickListener());
		jiegou_jx.setOnClickListener(new ClickListener());
		jieyue_rule.setOnClickListener(new ClickListener());
		jx_books.setOnClickListener(new ClickListener());
	}

	private final class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jieyue_rule:
				Tools.gotoRule(context, 3102822L, true);
				break;
			case R.id.iten_quanxuan:
				selectedAll();
				break;
			case R.id.item_del:				
				// The displayed total, not the row count, gates deletion, so a selection whose
				// total shows 0.00 does nothing.
				double num_prices=Double.valueOf(money_num.getText().toString().trim());
				if(num_prices>0){
					String shopIndex=deleteOrCheckOutShop();
					showDialogDelete(shopIndex);
				}
				
				break;
			case R.id.jx_books:
				Tools.gotoActivity(context, NewBookActivity.class, true);
				break;
			case R.id.jiegou_jx:
				double num_pricess=Double.valueOf(money_num.getText().toString().trim());
				if(num_pricess>0){
					// When the service is not enabled, nothing happens; only isyunread 1 proceeds
					// to checkout.
					if(Reader.getInstance(context).getIsyunread()==0){
					}else if(Reader.getInstance(context).getIsyunread()==1){						
						goCheckOut();
					}		
				}else{
					Tools.showTipDialog(context, "请添加或选择书籍！");
				}
				break;
			}
		}
		
			
	}


	

	/**
	 * 全部选中
	 */
	private void selectedAll() {
		// Both branches set the box to flag, so the current selected state does not affect the
		// result.
		if (!iten_quanxuan.isSelected()) {// 未选中 （当前状态） 就去选中
			iten_quanxuan.setSelected(flag);
		} else {
			iten_quanxuan.setSelected(flag);
		}
		// 将所有 list 中的复选框的选中状态修改为 flag
		if (booksParam == null || adapter == null) {
			return;
		}
		for (int i = 0; i < booksParam.size(); i++) {
			Shopcarlist.getIsSelected().put(i, flag);
		}
		// 刷新适配器
		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Precondition: the selection map must hold an entry for every index of booksParam, since each
	 * get is unboxed. Rows 0 and 2 selected give "0,2", and list then holds those two rows. With
	 * nothing selected, a tip is shown and an empty string is returned.
	 */
	private String deleteOrCheckOutShop() {
		StringBuffer sb = new StringBuffer();
		list = new ArrayList<Borrowcartlist>();
		for (int i = 0; i < booksParam.size(); i++) {
			if (Shopcarlist.getIsSelected().get(i)) {
				sb.append(i);// 获取索引，不直接添加购物车ID
				sb.append(",");
				Borrowcartlist bor = booksParam.get(i);// 获取对象
				list.add(bor);

			}
		}
		// 去掉字符串中最后一个逗号
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		} else {
			Tools.showTipDialog(context, "请添加或选择书籍！");
		}

		return sb.toString();
	}

	/** 删除对话框 */
	private void showDialogDelete(String str) {
		// The prompt counts the comma-separated indices, so "0,2" asks about 2 items.
		final String[] delShopIndex=str.split(",");
		// 创建一个确认删除的对话框
		new AlertDialog.Builder(ShopcarActivity.this)
				.setMessage("您确定删除这" + delShopIndex.length + "商品吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						  for (String string : delShopIndex) {
						    int index=Integer.valueOf(string);
						   // The first pass sends a delete for every row in list and then empties
						   // it, so later passes find list empty. The local rows are removed
						   // without waiting for the server's reply.
						   for (int i = 0; i < list.size(); i++) {
						    	int id = list.get(i).getCartid();// 获取要删除对象cartid					    	
						    	delitem(id);// 执行删除(通过cartid 确定删除哪一条数据)
							}
						    booksParam.removeAll(list);// 更新本地数据
							ShoppingCanst.list.removeAll(list);
							list.clear();
						} 
						// Forcing flag false makes selectedAll clear every checkmark and refresh
						// the shortened list, then flag goes back to true for the next select-all.
						flag=false;						
						selectedAll();// 整体更新全选按钮及列表
						flag=true;
						xuanzhong_txt.setText("已选中0本书");
						money_num.setText("0.00");
						
					}
				}).setNegativeButton("取消", null).create().show();
		
		
	}
	
	private void goCheckOut(){
		// The indices refer to positions in booksParam and ShoppingCanst.list, which are filled in
		// the same order.
		String shopIndex=deleteOrCheckOutShop();
		Intent intent=new Intent(ShopcarActivity.this, CaiyunShoppinfo.class);
		intent.putExtra("shopIndex", shopIndex);		
		startActivity(intent);
	}
	
	private void getRule(){		
		getBookService().getCYUserInfo(context, new UserCall() {					
			@Override
			public void onCallback(UserInfo userInfo) {	
				   if(userInfo!=null){
					   // Info is replaced only when a non-null user arrives, so a failed lookup
					   // keeps the empty default and its threshold.
					   Info=userInfo;
					   int yijie = Info.getBorrow();
						int kejie = Info.getMaxborrow();
						int jk = kejie - yijie;

						if (Reader.getInstance(context).getIsyunread() == 0) {
							jieyue_num.setText("未开通芸悦读服务");
							ll_rule.setVisibility(View.GONE);
							jiegou_jx.setBackgroundColor(Color.parseColor("#999999"));
						}else if(Reader.getInstance(context).getIsyunread() == 1){
				             ll_rule.setVisibility(View.VISIBLE);
							jieyue_num.setText("已借购" + yijie + "本,还可借购" + jk + "本");
							
						}
						
						String freemailmenoy=Info.getFreemailmenoy();
						textView5.setText("订单满"+freemailmenoy+"元可免邮费");
				   }
			}
		});        
	    
	}
	
	
	/*
	 * 拉取购物车列表
	 */
	private void getCarList() {
		// The loading tip stays up until the callback hides it. An empty result only logs, leaving
		// the previous rows and adapter in place.
		String userid = String.valueOf(Reader.getInstance(context).getReaderid());
		TipUtil.ShowloadingTip(this, getWindow().getDecorView());
		userService.getShopcarlist(context, userid, new NetCallback() {
			
			@Override
			public void onCallback(String result) {
				TipUtil.hideTipLayout(getWindow().getDecorView());
				if (result.isEmpty()) {
					Log.e(TAG, "购物车为空");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String childJSON = jsonObject.getString("borrowcartlist");
						JSONArray jsonArray = new JSONArray(childJSON);
						booksParam = new ArrayList<Borrowcartlist>();
						// Both lists are rebuilt on every load, so the shared static list always
						// mirrors the latest booksParam.
						ShoppingCanst.list= new ArrayList<Borrowcartlist>();
						if(jsonArray.length()!=0 ){
							for (int i = 0; i < jsonArray.length(); i++) {
								Borrowcartlist params = new Borrowcartlist();
								JSONObject jsonObject1 = jsonArray.getJSONObject(i);
								//获取作者
								params.setAuthor(Tools.findValue(jsonObject1, "author"));
								params.setCartid(jsonObject1.getInt("cartid"));								
								params.setBuytype(jsonObject1.getInt("buytype"));	
								params.setCopynum(jsonObject1.getInt("copynum"));	
								params.setPicfile(jsonObject1.getString("picfile"));
								params.setBooktitle(jsonObject1.getString("booktitle"));
								params.setBookprice(jsonObject1.getDouble("bookprice"));
								params.setRecordid(jsonObject1.getLong("recordid"));
								// Every row starts with a rebate of 100 and a rebate price of 0.0,
								// whatever the server sends.
								params.setRebate(100);
								params.setRebateprice(0.0);								
								booksParam.add(params);
								ShoppingCanst.list.add(params);
								
							}
						}						

						// A new adapter is built on each load and gets this activity's handler
						// along with the rows. A JSONException leaves the old adapter on the list.
						adapter = new Shopcarlist(booksParam, context, activity, handler);
						list_view.setAdapter(adapter);
						

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});
	}
	
	private void delitem(int cartid) {
		String url = URLConstants.getUrl(context) + URLConstants.DELSHOPCARITEM;
		Map<String, String> map = new HashMap<String, String>();
		// One request per cart id, sent as the "cartids" parameter.
		map.put("cartids", cartid + "");
		new NetBaseService(url, map, new NetCallback() {

			@Override
			public void onCallback(String result) {
				if(result.isEmpty()){
					Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
				}else{
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						// This flag is a local variable and does not touch the select-all field.
						// The outcome is only logged, and nothing on screen is rolled back on
						// failure.
						boolean flag = jb.getBoolean("returnflag");
						if (flag) {
							Log.d(TAG, "删除成功");
						} else {
							Log.d(TAG, "删除失败");
						}
					} catch (JSONException e1) {
						MyLog.d(TAG, "应用出现异常！");
						e1.printStackTrace();
					}
				}	
			}
		}).post();
	}
	
	/**
	 * Public, taking a View and returning void, the signature a layout's onClick attribute
	 * requires.
	 */
	public void back(View v){
		finish();
	}
      
}
