/*
 * Shows the reader's shipping addresses in a list and, unless opened with extra id 2, returns the
 * tapped row's position to the caller as addressIndex. initData and getAddressData post the same
 * request, carrying the reader id, to the same URL and parse the same JSON array of address
 * objects. initData builds a fresh AddressAdapter on addressesParam, while getAddressData replaces
 * the static ShoppingCanst.addressList. onCreate, onRestart and onResume (through onRefresh) each
 * fetch again, and isLoadAddress reloads the list when passed true.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.AddressAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Address;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.ShoppingCanst;
import com.md.yunread.app.service.CaiyunAddressCall;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址管理类
 * */
public class CaiyunAddressManage extends Activity implements
		CaiyunAddressCall {
	private final String TAG = "CaiyunAddressManage";
	private ListView lv_address;// 收货地址列表控件
	private AddressAdapter addressAdapter;// 收货地址列表Adapter
	private Context context;// Activitycontext
	private CaiyunAddressManage manage;// CaiyunAddressManage的实例，传递进Adapter使用
	private List<Address> addressesParam;// 收货地址列表数据
	private Bundle bundle;
	/**
	 * Stays 0 when no "id" extra is given, so such callers get row selection.
	 */
	private int id_li;// 传入的来源标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cy_address_manage);
		// 起到Adapter的上下文Context,用来初始化
		manage = this;
		context = this;
		// 获得收货地址列表加载进来
		lv_address = (ListView) findViewById(R.id.address_lv);
		// 网络访问获取数据
		initData();

		// 获取传进来的的标记
		bundle = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so the id check is skipped.
		if (bundle != null) {
			// 如果有IDkey
			if (bundle.containsKey("id")) {
				id_li = bundle.getInt("id");
			}
		}

		// With id 2 no click listener is set, so tapping a row neither returns nor closes.
		if (id_li == 2) {
			Log.e("xxx", "xxx");
		} else {
			// 点击收货地址列表，返回所选地址的位置
			lv_address.setOnItemClickListener(getListClickListener());
		}
	}

	/**
	 * 设置监听
	 * */
	AdapterView.OnItemClickListener getListClickListener() {

		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 判断网络环境
				if (Tools.checkNet(context)) {
					// 如果有网络
					// 关闭并返回到订单页面
					Intent inte = new Intent();
					// The position indexes the rows of the adapter built by the latest initData
					// reply.
					inte.putExtra("addressIndex", position);
					setResult(RESULT_OK, inte);
					finish();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the first display sends this request alongside the
		// one started in onCreate.
		onRefresh();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void onRefresh() {
		initData();
		getAddressData();
	}

	/**
	 * 刷新ShoppingCanst中的收货地址列表
	 * */
	private void getAddressData() {
		// Same URL and parameters as initData; only the destination of the parsed list differs.
		String requestUrl = URLConstants.getUrl(context)
				+ URLConstants.CY_ADDRESS_MANAGE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		NetBaseService service = new NetBaseService(requestUrl, params,
				new NetCallback() {
					@Override
					public void onCallback(String results) {
						// An empty reply leaves the previous ShoppingCanst.addressList in place.
						if (!results.isEmpty()) {
							try {
								// The static list is replaced before parsing, so a JSONException
								// part way through leaves it holding only the entries parsed so
								// far.
								ShoppingCanst.addressList = new ArrayList<Address>();
								JSONArray jsonArr = new JSONArray(results);
								for (int i = 0; i < jsonArr.length(); i++) {
									Address address = new Address();
									JSONObject product = (JSONObject) jsonArr.get(i);
									address.setId(Tools.findValue(product, "id"));
									address.setZipcode(Tools.findValue(product, "zipcode"));
									address.setPrivince(Tools.findValue(product, "province"));
									address.setTelnum(Tools.findValue(product, "telnum"));
									address.setDistrict(Tools.findValue(product, "district"));
									address.setRecipient(Tools.findValue(product, "recipient"));
									address.setCity(Tools.findValue(product, "city"));
									address.setDetailaddress(Tools.findValue(product, "detailaddress"));
									ShoppingCanst.addressList.add(address);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		service.post();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initData();
	}

	/**
	 * 初始化数据，并实例化Adapter填充数据
	 * */
	private void initData() {
		String requestUrl = URLConstants.getUrl(context)
				+ URLConstants.CY_ADDRESS_MANAGE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		NetBaseService service = new NetBaseService(requestUrl, params,
				new NetCallback() {
					@Override
					public void onCallback(String results) {
						if (!results.isEmpty()) {
							try {
								// If parsing fails, the old adapter stays on the list view while
								// addressesParam is left partly filled.
								addressesParam = new ArrayList<Address>();
								// 加载Adapter 第一步 把接口中的数据加载进addressesParam
								JSONArray jsonArr = new JSONArray(results);
								for (int i = 0; i < jsonArr.length(); i++) {
									Address address = new Address();
									JSONObject product = (JSONObject) jsonArr.get(i);
									address.setId(Tools.findValue(product, "id"));
									address.setZipcode(Tools.findValue(product, "zipcode"));
									address.setPrivince(Tools.findValue(product, "province"));
									address.setTelnum(Tools.findValue(product, "telnum"));
									address.setDistrict(Tools.findValue(product, "district"));
									address.setRecipient(Tools.findValue(product, "recipient"));
									address.setCity(Tools.findValue(product, "city"));
									address.setDetailaddress(Tools.findValue(product, "detailaddress"));

									addressesParam.add(address);
								}
								// 步奏二 实例化Adapter并把addressesParam加载进Adapter
								addressAdapter = new AddressAdapter(addressesParam, context, manage);
								// 把Adapter加载进listveiw
								lv_address.setAdapter(addressAdapter);
								addressAdapter.notifyDataSetChanged();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		service.post();
	}

	/**
	 * 返回按钮
	 * */
	public void back(View v) {
		finish();
	}

	/**
	 * 新建地址按钮
	 * */
	public void addAS(View v) {
		Tools.gotoActivity(this, AddAddress.class, true);
	}

	/**
	 * 操作删除与编辑后，调用刷新功能
	 * */
	@Override
	public void isLoadAddress(boolean flag) {
		// false leaves the list as it is.
		if (flag) {
			// 刷新页面
			initData();
		}
	}
}
