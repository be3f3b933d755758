/*
 * Shows a dialog that ignores touches outside it, with a close icon and one message button. The
 * button's text and the background's enabled state follow the flag given to setMessage. The close
 * icon dismisses the dialog. The button only calls the registered onYesOnclickListener and leaves
 * dismissing to it.
 */
package com.md.yunread.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.service.onYesOnclickListener;

public class ScanActionDialog extends Dialog {
	private Context mContext;
	private onYesOnclickListener yesOnclickListener;
	private String yesStr;

	private ImageView close_ic;
	private TextView bt_msg;
	
	// flag, 0 或 1：决定按钮文字及背景是否可用
	private int flag;
	private RelativeLayout rl_lay_bg;
	
	public ScanActionDialog(Context context) {
		super(context, R.style.CustomDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_scandialog);

		setCanceledOnTouchOutside(false);

		// initView must run first, because initData and initEvent use the views it looks up.
		initView();
		initData();
		initEvent();
	}

	/**
	 * 确定按钮回调函数
	 */
	public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
		// A null str keeps the text stored before, but the listener is replaced even when it is
		// null.
		if (str != null) {
			yesStr = str;
		}
		this.yesOnclickListener = onYesOnclickListener;
	}

	private void initEvent() {
		// 关闭
		close_ic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// msg
		bt_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (yesOnclickListener != null) {
					yesOnclickListener.onYesClick();
				}
			}
		});
	}

	private void initData() {
		// Flag values other than 0 and 1 leave the layout's own text and enabled state untouched.
		if (flag == 0) {
			rl_lay_bg.setEnabled(true);
			bt_msg.setText("我知道了");
		} else if (flag == 1) {
			rl_lay_bg.setEnabled(false);
			bt_msg.setText("看看其他的书");
		}
	}

	private void initView() {
		rl_lay_bg = (RelativeLayout) findViewById(R.id.rl_lay_bg);
		bt_msg = (TextView) findViewById(R.id.bt_msg);
		close_ic = (ImageView) findViewById(R.id.close_ic);
	}

	/**
	 * initData reads the flag once, inside onCreate, so this must be called before the dialog is
	 * first created or shown.
	 */
	public void setMessage(int msg) {
		this.flag = msg;
	}

}
