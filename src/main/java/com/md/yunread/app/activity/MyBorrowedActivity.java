/*
 * Hosts two tabs of borrowing records, each a BorrowedFragment built with 0 or 1, inside one frame
 * layout. nowIndex holds the selected tab, 1 or 2. Every switch restyles the tab labels, hides
 * whichever fragments exist, and shows or adds the selected one in a single transaction. Each
 * fragment is created on its tab's first selection and reloaded through againLoad on every later
 * selection.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.fragment.home.BorrowedFragment;
import com.md.yunread.app.util.Tools;

@SuppressLint("NewApi")
public class MyBorrowedActivity extends Activity implements OnClickListener{

	private static final String TAG = "MyBorrowedActivity";
	private FragmentManager mFragmentManager;
	/**
	 * Both stay null until their tab is first chosen. The null check in showFragment then decides
	 * between add and show.
	 */
	private BorrowedFragment nowBorrowedFragment;
	private BorrowedFragment historyBorrowedFragment;
	private int nowIndex = 1;// 当前选择的栏目信息
	private TextView nowBorrowedTextView;
	private TextView  historyBorrowedTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tab fragments are rebuilt by initFragment rather than restored from saved state.
		super.onCreate(null);
		setContentView(R.layout.my_borrowed_activity);

		mFragmentManager = getFragmentManager();
		nowBorrowedTextView = (TextView) findViewById(R.id.nowBorrowedTextView);
		historyBorrowedTextView = (TextView) findViewById(R.id.historyBorrowedTextView);
		nowBorrowedTextView.setOnClickListener(this);
		historyBorrowedTextView.setOnClickListener(this);
		initFragment();
	}

	private void initFragment() {
		// Always opens on tab 1, whatever was selected before.
		nowIndex=1;
		showSelectFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.nowBorrowedTextView:
				nowIndex = 1;
				showSelectFragment();
				break;
			case R.id.historyBorrowedTextView:
				nowIndex=2;
				showSelectFragment();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 显示选择的Fragment
	 * */
	private void showSelectFragment() {
		setTabIndex();
		// Hiding both and then showing one in the same transaction leaves only the selected
		// fragment visible. commitAllowingStateLoss lets a switch commit even after the activity's
		// state has been saved.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		showFragment(nowIndex, transaction);
		
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 显示对应的Fragment
	 * 
	 * @param index
	 *            对应的索引
	 * @param transaction
	 *            碎片事务
	 * */
	@SuppressLint("NewApi")
	private void showFragment(int index, FragmentTransaction transaction) {

		switch (index) {
			case 1:
				// The first visit adds a new fragment. Later visits reuse it, showing it and
				// calling againLoad.
				if (nowBorrowedFragment == null) {
					nowBorrowedFragment = new BorrowedFragment(0);
					transaction.add(R.id.my_borrowed_tab_framelayout, nowBorrowedFragment);
				} else {
					transaction.show(nowBorrowedFragment);
					nowBorrowedFragment.againLoad();
				}
				break;
			case 2:
				if (historyBorrowedFragment == null) {
					historyBorrowedFragment = new BorrowedFragment(1);
					transaction.add(R.id.my_borrowed_tab_framelayout, historyBorrowedFragment);
				} else {
					transaction.show(historyBorrowedFragment);
					historyBorrowedFragment.againLoad();
				}
				break;
			
			default:
				// Reached only if nowIndex holds something other than 1 or 2. The toast shows that
				// index.
				Tools.showToast(this, "显示对应视图错误index='" + index+ "'");
				break;
		}
	}

	/**
	 * 隐藏Fragment
	 * @param transaction
	 * 			碎片事务	
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (historyBorrowedFragment != null) {
			transaction.hide(historyBorrowedFragment);
		}
		if (nowBorrowedFragment != null) {
			transaction.hide(nowBorrowedFragment);
		}
	}
	
	/**
	 * 设置切换
	 */
	private void setTabIndex() {
		// The selected tab gets its drawable and a white label. The other tab loses its background
		// (resource 0) and turns black. Any other index leaves both tabs unchanged.
		if (nowIndex==1) {
			nowBorrowedTextView.setBackgroundResource(R.drawable.paperbook_category_tab2);
			nowBorrowedTextView.setTextColor(Color.WHITE);
			historyBorrowedTextView.setBackgroundResource(0);
			historyBorrowedTextView.setTextColor(Color.BLACK);
		}
		else if(nowIndex==2) {
			 historyBorrowedTextView.setBackgroundResource(R.drawable.paperbook_category_tab4);
			 historyBorrowedTextView.setTextColor(Color.WHITE);
				nowBorrowedTextView.setBackgroundResource(0);
				nowBorrowedTextView.setTextColor(Color.BLACK);
		}
		
	}
	
	public void back(View view) {
		finish();
	}
}
