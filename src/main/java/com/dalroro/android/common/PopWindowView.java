/*
 * Bottom-anchored popup menu that builds one bold button per text, plus a trailing cancel button,
 * inside pop_layout. The constructor inflates the content view, configures the window, then calls
 * addViews. Each item button takes whatever item listener is set when it is created: the activity
 * itself when it implements View.OnClickListener, or a listener passed later through setOnClick. A
 * touch released above the button panel or a tap on cancel dismisses the window, and
 * showAtLocation opens it at the bottom centre.
 */
package com.dalroro.android.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 
 * @ClassName: PopWindowView
 * @Description: 自定义PopWindow视图
 * 
 */
public class PopWindowView extends PopupWindow {
	private View mMenuView;
	private View.OnClickListener itemsOnClick;
	private Context contxt;
	public static final int BUTTON_DEFAULT_ID = 8327595;
	public static final int BUTTON_CANCEL_ID = 8327851;
	private LinearLayout popLayout;
	/**
	 * Every button shares this one LayoutParams object, so each setMargins call sets the same 20,
	 * 3, 20, 3 margins for all of them.
	 */
	private LinearLayout.LayoutParams linearParams;
	private final static int fill_parent = LinearLayout.LayoutParams.FILL_PARENT;
	private final static int wrap_conten = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * 
	 * @param context
	 *            当前context,如果实现onclick就将其复制给idemsonclick
	 * @param texts
	 *            按钮文本
	 */
	public PopWindowView(Activity context, List<String> texts) {
		super(context);
		contxt = context;
		if (context instanceof View.OnClickListener)
			this.itemsOnClick = (View.OnClickListener) context;
		linearParams = new LinearLayout.LayoutParams(fill_parent,
				wrap_conten);
		initialize(context);
		addViews(texts);
	}
	/**
	 * 设置每个按钮的监听事件
	 * @param l 监听事件
	 */
	public void setOnClick(View.OnClickListener l){
		itemsOnClick=l;
		for (int i = 0; i < popLayout.getChildCount(); i++) {
			View child = popLayout.getChildAt(i);
			// Matches the shared item id, so every item button gets the listener while the cancel
			// button keeps its dismiss handler. Buttons built later by addViews pick it up through
			// itemsOnClick.
			if (child.getId() == BUTTON_DEFAULT_ID)
				child.setOnClickListener(l);
		}
	}
	private void initialize(Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_window_bottom_view, null);
		popLayout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
		setContentView(mMenuView);
		setWidth(fill_parent);
		setHeight(wrap_conten);// 设置弹出窗体的高
		setFocusable(true);
		setAnimationStyle(R.style.AinmPopBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 点击外部关闭
		setBackgroundDrawable(dw);
		// 点击按钮面板上方的区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release whose y is above the panel's top edge dismisses the window. Returning
				// true consumes every touch on the content view, presses and moves included.
				int height = popLayout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * 将所有按钮和背景加入到布局上
	 * @param texts 按钮文字的集合
	 */
	public void addViews(List<String> texts) {
		// Old buttons are removed first, so calling this again replaces the menu. A null or empty
		// list still yields a lone cancel button.
		popLayout.removeAllViews();
		if (texts == null || texts.size() < 1) {
			popLayout.addView(createCancelBtn());
			return;
		}
		for (String st : texts) {
			popLayout.addView(createButton(st));
		}
		popLayout.addView(createCancelBtn());
	}

	/**
	 * 创建一个按钮
	 * 
	 * @param text
	 *            按钮的文字
	 * @return Button
	 */
	private Button createButton(String text) {
		Button btn = new Button(contxt);
		btn.setId(BUTTON_DEFAULT_ID);
		// All item buttons share one id, so the text stored as the tag is what lets a shared click
		// listener tell them apart.
		btn.setTag(text);
		btn.setLayoutParams(linearParams);
		linearParams.setMargins(20, 3, 20, 3);
		btn.setBackgroundResource(R.drawable.btn_style_alert_dialog_button);
		btn.setText(text);
		btn.setTextColor(contxt.getResources().getColor(android.R.color.black));
		btn.setTypeface(Typeface.DEFAULT_BOLD);
		btn.setOnClickListener(itemsOnClick);
		return btn;
	}

	private Button createCancelBtn() {
		Button btn = new Button(contxt);
		btn.setLayoutParams(linearParams);
		linearParams.setMargins(20, 3, 20, 3);
		btn.setBackgroundResource(R.drawable.btn_style_alert_dialog_cancel);

		String cancle = contxt.getResources().getString(R.string.popwindow_Cancel);
		btn.setText(cancle);
		btn.setTag(cancle);
		btn.setId(BUTTON_CANCEL_ID);
		btn.setTextColor(contxt.getResources().getColor(android.R.color.white));
		btn.setTypeface(Typeface.DEFAULT_BOLD);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return btn;

	}

	/**
	 * 在底部显示
	 * 
	 * @param parent
	 *            parentView
	 */
	public void showAtLocation(View parent) {
		// Bottom gravity with horizontal centring and zero offsets puts the window flush against
		// the bottom of parent's window.
		super.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
