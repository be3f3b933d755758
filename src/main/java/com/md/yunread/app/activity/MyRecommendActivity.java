/*
 * Hosts RecommendFragment instances in my_recommend_tab_framelayout, one per tab chosen by
 * nowIndex. Every switch goes through showSelectFragment, which restyles the paper tab text, hides
 * each fragment created so far, then adds or shows the selected one in a single transaction.
 * Fragments are created on first selection and reused afterwards. Only the paper tab view gets a
 * click listener, and the top bar ll_top is hidden once setup ends.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.fragment.home.RecommendFragment;
import com.md.yunread.app.util.Tools;

/**
 * 我的推荐
 */
@SuppressLint("NewApi")
public class MyRecommendActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "MyRecommendActivity";
	private TextView paperbookRecommendTextView,ebookRecommendTextView;//纸本推荐//电子推荐
	private FragmentManager mFragmentManager;
	private RecommendFragment paperbookRecommendFragment, ebookRecommendFragment;
	
	private LinearLayout ll_top;
	/**
	 * Tab selector: 1 shows RecommendFragment(0) and 2 shows RecommendFragment(1); any other value
	 * reaches the toast in showFragment.
	 */
	private int nowIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_recommend_activity);
		// Fetched before initFragment, whose first showSelectFragment call begins a transaction on
		// it.
		mFragmentManager = getFragmentManager();
		findView();
		initFragment();
		setListener();
		ll_top.setVisibility(View.GONE);
	}
	
	private void findView()
	{   
		paperbookRecommendTextView = (TextView) findViewById(R.id.paperbookRecommendTextView);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
	}
	
	private void setListener() {
		paperbookRecommendTextView.setOnClickListener(this);
		
	}

	private void initFragment() {
		nowIndex = 1;
		showSelectFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paperbookRecommendTextView:
			nowIndex = 1;
			showSelectFragment();

			break;
		}

	}

	private void showSelectFragment() {
		setTabIndex();
		// Hiding before showing in one transaction leaves only the selected fragment visible.
		// commitAllowingStateLoss commits even after state is saved, at the cost of losing the
		// change if the activity is restored.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		showFragment(nowIndex, transaction);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 显示响应分类的视图
	 */
	@SuppressLint("NewApi")
	private void showFragment(int index, FragmentTransaction transaction) {
		switch (index) {
		case 1:// 纸本推荐
			// The first selection creates and adds the fragment; later selections only show the
			// kept instance, so its views and state survive tab switches.
			if (null == paperbookRecommendFragment) {
				paperbookRecommendFragment = new RecommendFragment(0);
				transaction
						.add(R.id.my_recommend_tab_framelayout, paperbookRecommendFragment);
			} else {
				transaction.show(paperbookRecommendFragment);
			}
			break;
		case 2:
			if (null == ebookRecommendFragment) {
				ebookRecommendFragment = new RecommendFragment(1);
				transaction
						.add(R.id.my_recommend_tab_framelayout, ebookRecommendFragment);
			} else {
				transaction.show(ebookRecommendFragment);
			}
			break;
		default:
			Tools.showToast(this, "显示对应视图错误index='" + index + "'");
			break;
		}
	}

	/**
	 * 隐藏所有Fragment到FragmentTransaction
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (null != paperbookRecommendFragment) {
			transaction.hide(paperbookRecommendFragment);
		}
		if (null != ebookRecommendFragment) {
			transaction.hide(ebookRecommendFragment);
		}

	}

	/**
	 * 设置Tab选中状态
	 */
	private void setTabIndex() {
		if (nowIndex == 1) {

			paperbookRecommendTextView.setBackgroundResource(R.drawable.paperbook_category_tab2);
			paperbookRecommendTextView.setTextColor(Color.WHITE);

		}else if(nowIndex == 2)
		{
			// Resource id 0 clears the background, undoing the selected style set above.
			paperbookRecommendTextView.setBackgroundResource(0);
			paperbookRecommendTextView.setTextColor(Color.BLACK);
			
		}
		
	}

	public void back(View v){
	finish();
	}
}
