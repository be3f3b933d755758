/*
 * Hosts two tabs for adding a collected paper book, index 1 for the SaoSao fragment and index 2
 * for the Oneself fragment, with 2 shown on start. nowIndex is the shared selection: each tab
 * click sets it, and showSelectFragment restyles the tab labels. It then, in one transaction,
 * hides every fragment already created and shows or lazily adds the chosen one into the frame
 * layout. Fragments are built once and afterwards only hidden and shown, so each keeps its state
 * while switching.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.fragment.bookshelf.OneselfAddCollectBookFragment;
import com.md.yunread.app.fragment.bookshelf.SaoSaoAddCollectBookFragment;

/**
 * 功能：添加收藏的纸质书
 */
@SuppressLint("NewApi")
public class AddCollectPaperBookActivity extends Activity implements View.OnClickListener {
	private OneselfAddCollectBookFragment oneselfAddCollectBookFragment;
	private SaoSaoAddCollectBookFragment saoSaoAddCollectBookFragment;
	private FragmentManager mFragmentManager;

	private TextView oneselfAddTextView;
	private TextView saoSaoAddTextView;

	/**
	 * Selected tab; setTabIndex and showFragment only handle the values 1 and 2.
	 */
	private int nowIndex = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_collect_book);
		 mFragmentManager = getFragmentManager();
		 saoSaoAddTextView = (TextView) findViewById(R.id.saoSaoAddTextView);
		 oneselfAddTextView = (TextView) findViewById(R.id.oneselfAddTextView);
		 saoSaoAddTextView.setOnClickListener(this);
		 oneselfAddTextView.setOnClickListener(this);
		 initFragment();

	}

	private void initFragment() {
		nowIndex = 2;
		showSelectFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oneselfAddTextView:
			nowIndex = 2;
			showSelectFragment();
			break;

		case R.id.saoSaoAddTextView:
			nowIndex = 1;
			showSelectFragment();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 切换显示页面
	 */
	private void showSelectFragment() {
		setTabIndex();
		// commitAllowingStateLoss lets the switch commit even after the activity state has been
		// saved, accepting that the change may be lost on restore.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		showFragment(nowIndex, transaction);
		transaction.commitAllowingStateLoss();
		
	}

	/**
	 * 显示选中的碎片
	 * 
	 * @param index
	 * @param transaction
	 */
	private void showFragment(int index, FragmentTransaction transaction) {
		switch (index) {

		case 1:
			// The first visit adds the fragment to the container and later visits only show it, so
			// each fragment is created at most once.
			if (saoSaoAddCollectBookFragment == null) {
				saoSaoAddCollectBookFragment = new SaoSaoAddCollectBookFragment();
				transaction.add(R.id.add_collect_book_tab_framelayout,
						saoSaoAddCollectBookFragment);
			} else {
				transaction.show(saoSaoAddCollectBookFragment);
			}
			break;

		case 2:
			if (oneselfAddCollectBookFragment == null) {
				oneselfAddCollectBookFragment = new OneselfAddCollectBookFragment();
				transaction.add(R.id.add_collect_book_tab_framelayout,
						oneselfAddCollectBookFragment);
			} else {
				transaction.show(oneselfAddCollectBookFragment);
			}
			break;

		default:

			break;
		}

	}
	/**
	 * 隐藏碎片
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {

		if (saoSaoAddCollectBookFragment != null) {
			transaction.hide((saoSaoAddCollectBookFragment));
		}
		if (oneselfAddCollectBookFragment != null) {
			transaction.hide(oneselfAddCollectBookFragment);
		}

	}
	
	/**
	 * 设置选中的标签
	 */
	private void setTabIndex()
	{
		TextView selectTextView=null;
		// Both labels are reset to no background and black text first, so only the selected one
		// ends up with its tab drawable and white text.
		hideAllTag();
		if(nowIndex==1)
		{
			selectTextView=saoSaoAddTextView;
			selectTextView.setBackgroundResource(R.drawable.paperbook_category_tab4);
		}
		else if(nowIndex==2)
		{
			selectTextView=oneselfAddTextView;
			selectTextView.setBackgroundResource(R.drawable.paperbook_category_tab2);
		}
		selectTextView.setTextColor(Color.WHITE);
		
	}
	
	/**
	 * 设置所有项为未选中
	 */
	private void hideAllTag()
	{
		setNoSelect(saoSaoAddTextView);
		setNoSelect(oneselfAddTextView);
	}
	
	private void setNoSelect(TextView textView)
	{
		textView.setBackgroundResource(0);
		textView.setTextColor(Color.BLACK);
	}
	
	public void back(View v) {
		finish();
	}
	
	
	
}
