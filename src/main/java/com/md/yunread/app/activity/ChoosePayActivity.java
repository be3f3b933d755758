/*
 * Shows the order number and amount of a pending payment and lets the user pick one of two payment
 * options before moving on to YLDemo. onCreate binds the views first and only then reads the
 * intent extras, because setDataToView writes into those views. The two option rows toggle the
 * shared flag field. gotoActivity forwards flag together with the order number and amount.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.md.yunread.app.R;

/**
 * 我的云书架充值
 * 
 *
 */

public class ChoosePayActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	private TextView pay_money,sp_name;
	private LinearLayout ly_pay1, ly_pay2,ly_paymoney_onclick;
	private CheckBox xz_pay1,xz_pay2;
	private TextView paymoney_onclick;
	private String ordernum,paymoney;
	/**
	 * Payment option forwarded as flag, either "1" or "2". It starts at "1" to match the first
	 * checkbox, which initView marks selected.
	 */
	private String flag = "1";
	private String recordid;
	private String zg;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosepay);
		
		mContext = this;
		
		initView();
		initData();
	}

	private void initData() {
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		ordernum = bundle.getString("ordernum");
		paymoney = bundle.getString("paymoney");
		zg = bundle.getString("zg");//判斷是否是重新支付
		
		// recordid is read only when zg is "1"; callers that send no zg are a first payment.
		if("1".equals(zg)){
			recordid = bundle.getString("recordid");
		}
		
		
		
		setDataToView(ordernum, paymoney);
	}
	
	/**
	 * 设置数据
	 * @param paymoney2
	 * @param ordernum2
	 */
	private void setDataToView(String ordernum2, String paymoney2) {
		// The amount is shown as whole units with ".00" appended, so a paymoney of "30" displays
		// as "￥30.00".
		pay_money.setText("￥"+paymoney2+".00");
		sp_name.setText("订单号:"+ordernum2);
		paymoney_onclick.setText("确认支付\t\t￥"+paymoney2+".00");
	}

	private void initView() {
		pay_money = (TextView) findViewById(R.id.pay_money);
		sp_name = (TextView) findViewById(R.id.sp_name);
		
		ly_pay1 = (LinearLayout) findViewById(R.id.ly_pay1);
		ly_pay2 = (LinearLayout) findViewById(R.id.ly_pay2);
		
		xz_pay1 = (CheckBox) findViewById(R.id.xz_pay1);
		xz_pay2 = (CheckBox) findViewById(R.id.xz_pay2);
		
		ly_paymoney_onclick = (LinearLayout) findViewById(R.id.ly_paymoney_onclick);
		paymoney_onclick = (TextView) findViewById(R.id.paymoney_onclick);
		
		// This uses the selected state, not the checked state. onClick reads isSelected, so both
		// places must stay on the same property.
		xz_pay1.setSelected(true);
		
		ly_pay1.setOnClickListener(this);
		ly_pay2.setOnClickListener(this);
		ly_paymoney_onclick.setOnClickListener(this);
	}

	/**
	 * 返回
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clicking a row that is already selected flips the choice to the other row. Exactly one
		// of the two boxes stays selected, and flag always names it.
		case R.id.ly_pay1:
			if (!xz_pay1.isSelected()) {
				xz_pay1.setSelected(true);
				flag = "1";
				xz_pay2.setSelected(false);
			} else {
				xz_pay2.setSelected(true);
				flag = "2";
				xz_pay1.setSelected(false);
			}
			break;
			
		case R.id.ly_pay2:
			if (!xz_pay2.isSelected()) {
				xz_pay2.setSelected(true);
				flag = "2";
				xz_pay1.setSelected(false);
			} else {
				xz_pay2.setSelected(false);
				flag = "1";
				xz_pay1.setSelected(true);
			}
			break;
			
		case R.id.ly_paymoney_onclick:
			gotoActivity();
			break;
		}
	}

	private void gotoActivity() {
		Intent intent = new Intent(mContext, YLDemo.class);
		Bundle bundle = new Bundle();
		bundle.putString("ordernum", ordernum);
		bundle.putString("paymoney", paymoney);
		bundle.putString("flag", flag);
		
		intent.putExtras(bundle);
		startActivity(intent);
		// finish removes this screen from the back stack, so leaving YLDemo does not return to the
		// option picker.
		finish();
	}

}
