/*
 * Shows the shipping state of one order whose id arrives as the intent extra orderid. getLogisinfo
 * shows a loading tip and posts the order id, then the callback hides the tip and fills the views
 * along one of three paths. A non-empty result string yields the tracking event list plus order,
 * recipient and courier fields. An empty result fills the order, recipient and courier fields
 * without events, and a reply without result fills only the order and recipient fields. Each
 * branch reads all its keys before setting any text, so a missing key throws JSONException and
 * leaves that branch's views unchanged.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.LogisAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Logisinfo;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.TipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的物流
 * */
public class CaiyunMyborWL extends Activity {
	/** 物流*/
	private ListView lv_logisinfo;
	/**
	 * Rebuilt from scratch on each reply that has a non-empty result.
	 */
	private List<Logisinfo> listLogisinfos;
	private LogisAdapter adapter;
	/** 运送状态*/
	private TextView tv_ddnum,tv_ddkd,tv_ddcals,tv_ddshoper,tv_title,tv_num,tv_kd,tv_cals;
	
	private Context mcContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cy_myborwl_item);
		mcContext=CaiyunMyborWL.this;
		initView();
		
		getLogisinfo();
	}
	
	private void initView() {
		
		lv_logisinfo=(ListView) findViewById(R.id.lv_logisinfo);
		lv_logisinfo.setFocusable(false);
		
		tv_ddnum=(TextView) findViewById(R.id.tv_ddnum);
		tv_ddkd=(TextView) findViewById(R.id.tv_ddkd);
		tv_ddcals=(TextView) findViewById(R.id.tv_ddcals);
		tv_ddshoper=(TextView) findViewById(R.id.tv_ddshoper);
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_num=(TextView) findViewById(R.id.tv_num);
		tv_kd=(TextView) findViewById(R.id.tv_kd);
		tv_cals=(TextView) findViewById(R.id.tv_cals);
		
	}
	/**获得物流信息*/
	public void getLogisinfo() {
		
		// A missing extra puts null into the request parameters.
		String orderids=getIntent().getStringExtra("orderid");
		final String urlin=URLConstants.getUrl(mcContext)+URLConstants.YTGWL;
		Map<String, String> params=new HashMap<String, String>();
		params.put("orderid", orderids);
		// Shown before the post and hidden first thing in the callback, so it goes away even when
		// parsing fails.
		TipUtil.ShowloadingTip(this, getWindow().getDecorView());
		NetBaseService service=new NetBaseService(urlin, params, new NetCallback() {
			@Override
			@SuppressLint("NewApi")
			public void onCallback(String results) {
				// Done before parsing so that a JSONException cannot leave the loading tip on
				// screen.
				TipUtil.hideTipLayout(getWindow().getDecorView());
				try {
					JSONObject json=new JSONObject(results);
					if (json.has("result")) {
						String rslt=json.getString("result");
						if (!rslt.equals("")) {
							JSONObject obj=new JSONObject(rslt);
							// issign, wlstatus and deliverystatus must all exist in result or the
							// whole branch is dropped, though only wlstatus reaches a view.
							String issignobj=obj.getString("issign");
							String wlstatusobj=obj.getString("wlstatus");
							String deliverstatus=obj.getString("deliverystatus");
							
							// The list value is fetched as its JSON text and parsed again into an
							// array; each element needs both status and time.
							String listobj=obj.getString("list");
							JSONArray array=new JSONArray(listobj);
							listLogisinfos=new ArrayList<Logisinfo>();
							for (int i = 0; i < array.length(); i++) {
								Logisinfo info=new Logisinfo();
								JSONObject object=array.getJSONObject(i);
								String status=object.getString("status");
								info.setStatus(status);
								String time=object.getString("time");
								info.setTime(time);
								listLogisinfos.add(info);
							}
						
							String number=obj.getString("number");
							String type=obj.getString("type");
							
							// These keys come from the top-level reply, not from result; tv_num
							// shows the top-level number, not the one inside result.
							int orderstatus=json.getInt("orderstatus");
							int status1=json.getInt("status");
							String ordernum=json.getString("ordernum");
							String cmdnumm=json.getString("number");
							String msg=json.getString("msg");
							String ktname=json.getString("ktname");
							String kttel=json.getString("kttel");
							
							String recipient=json.getString("recipient");
							String telnum=json.getString("telnum");
							String province=json.getString("province");
							String city=json.getString("city");
							String district=json.getString("districe");
							String address=json.getString("address");
							
							tv_ddnum.setText(ordernum);
							tv_ddkd.setText(recipient);
							tv_ddcals.setText(telnum);
							// Province, city, district and street are joined with single spaces
							// into one line.
							tv_ddshoper.setText(province+" "+city+" "+district+" "+address);
							
							tv_title.setText(wlstatusobj);
							tv_num.setText(cmdnumm);
							tv_kd.setText(ktname);
							tv_cals.setText(kttel);
							
							// The adapter is created only in this branch; the other two leave the
							// list view empty.
							adapter=new LogisAdapter(listLogisinfos, mcContext);
							lv_logisinfo.setAdapter(adapter);
						}else {
							
							// Empty result: no tracking events and no status title, but the order,
							// recipient and courier fields are still filled.
							int orderstatus=json.getInt("orderstatus");
							String ordernum=json.getString("ordernum");
							
							String recipient=json.getString("recipient");
							String telnum=json.getString("telnum");
							String province=json.getString("province");
							String city=json.getString("city");
							String district=json.getString("districe");
							String address=json.getString("address");
							String number =json.getString("number");
							String ktname =json.getString("ktname");
							String kttel =json.getString("kttel");
							
							tv_ddnum.setText(ordernum);
							tv_ddkd.setText(recipient);
							tv_ddcals.setText(telnum);
							tv_ddshoper.setText(province+" "+city+" "+district+" "+address);
							
							tv_num.setText(number);
							tv_kd.setText(ktname);
							tv_cals.setText(kttel);
						}
					}else {
							// No result key: only the order and recipient fields are set, and the
							// courier views keep their layout text.
							JSONObject object=new JSONObject(results);
							int orderstatus=object.getInt("orderstatus");
							String ordernum=object.getString("ordernum");
							
							String recipient=object.getString("recipient");
							String telnum=object.getString("telnum");
							String province=object.getString("province");
							String city=object.getString("city");
							String district=object.getString("districe");
							String address=object.getString("address");
							
							tv_ddnum.setText(ordernum);
							tv_ddkd.setText(recipient);
							tv_ddcals.setText(telnum);
							tv_ddshoper.setText(province+" "+city+" "+district+" "+address);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		service.post();
		
	}
	/**返回*/
	public void back(View v){
		finish();
	}
}
