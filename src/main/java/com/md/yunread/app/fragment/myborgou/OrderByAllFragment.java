/*
 * Hosts four order tabs in one container: tapping a header row sets nowIndex and shows that tab's
 * child fragment while hiding the others. Children are created only the first time their tab is
 * shown. They are added with tags tab0 to tab3, so initFragment can find them again after the
 * child fragment manager has restored them. setTabIndex and showSelectFragment always run
 * together, so the tab highlight and the visible fragment stay matched.
 */
package com.md.yunread.app.fragment.myborgou;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.util.Tools;

public class OrderByAllFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = "OrderByAllFragment";

	private Activity mActivity;
	private RelativeLayout ly_all_blanket, ly_bl_borring, ly_bl_back,
			ly_bl_cancel;
	private FrameLayout content;
	private TextView tv_all, tv_borring, tv_back, tv_cancel;
	private View vv_all, vv_borring, vv_back, vv_cancel;

	private MyBorgouFragment myBorgouFragment;
	private OrderByBoringFragment orderByBoringFragment;
	private OrderByReturnFragment orderByReturnFragment;
	private OrderByCancelFragment orderByCancelFragment;
	// 四个Fragment的管理者
	private FragmentManager mFragmentManager;

	// 当前tab的位置,默认为0
	private int nowIndex = 0;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.allblanket_fragment, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The manager has to be set, and initView has to run, before initFragment, because
		// showSelectFragment uses both the transaction manager and the tab views.
		mFragmentManager = getChildFragmentManager();
		initView(view);
		initEven();
		initFragment();
	}

	private void initFragment() {
		// Resets to the first tab whenever the view is created again, whatever tab was selected
		// before.
		nowIndex = 0;
		// Pick up tab fragments that the child manager restored, so they are hidden and reused.
		myBorgouFragment = (MyBorgouFragment) mFragmentManager.findFragmentByTag("tab0");
		orderByBoringFragment = (OrderByBoringFragment) mFragmentManager.findFragmentByTag("tab1");
		orderByReturnFragment = (OrderByReturnFragment) mFragmentManager.findFragmentByTag("tab2");
		orderByCancelFragment = (OrderByCancelFragment) mFragmentManager.findFragmentByTag("tab3");
		showSelectFragment();
	}

	private void showSelectFragment() {

		setTabIndex();
		FragmentTransaction transaction = mFragmentManager
				.beginTransaction();
		hideFragments(transaction);
		showFragment(nowIndex, transaction);
		// commitAllowingStateLoss commits even after the host's state has been saved, at the cost
		// that this tab change may be lost if that saved state is restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Adds the fragment on first use under its tag, or shows it when it already exists. Any index
	 * outside 0 to 3 shows a toast naming the index and leaves the container unchanged.
	 */
	private void showFragment(int index, FragmentTransaction transaction) {
		switch (index) {
		case 0:
			if (myBorgouFragment == null) {
				myBorgouFragment = new MyBorgouFragment();
				transaction.add(R.id.content, myBorgouFragment, "tab0");
			} else {
				transaction.show(myBorgouFragment);
			}
			break;

		case 1:
			if (orderByBoringFragment == null) {
				orderByBoringFragment = new OrderByBoringFragment();
				transaction.add(R.id.content, orderByBoringFragment, "tab1");
			} else {
				transaction.show(orderByBoringFragment);
			}
			break;

		case 2:
			if (orderByReturnFragment == null) {
				orderByReturnFragment = new OrderByReturnFragment();
				transaction.add(R.id.content, orderByReturnFragment, "tab2");
			} else {
				transaction.show(orderByReturnFragment);
			}
			break;
		case 3:
			if (orderByCancelFragment == null) {
				orderByCancelFragment = new OrderByCancelFragment();
				transaction.add(R.id.content, orderByCancelFragment, "tab3");
			} else {
				transaction.show(orderByCancelFragment);
			}
			break;
		default:
			Tools.showToast(mActivity, "显示菜单对应视图错误" + "index='" + index + "'");
			break;
		}
	}

	/**
	 * hideFragments:将四个fragment隐藏 transaction:事务
	 * 
	 */
	private void hideFragments(FragmentTransaction transaction) {

		// Fragments that have not been created yet are null and are skipped. Because this runs
		// before showFragment, a fragment created in the same transaction is never hidden by it.
		if (myBorgouFragment != null) {
			transaction.hide(myBorgouFragment);
		}

		if (orderByBoringFragment != null) {
			transaction.hide(orderByBoringFragment);
		}
		if (orderByReturnFragment != null) {
			transaction.hide(orderByReturnFragment);
		}
		if (orderByCancelFragment != null) {
			transaction.hide(orderByCancelFragment);
		}

	}

	/**
	 * Resets all four tabs, then colors the selected tab's label #f85b1f and shows its indicator.
	 * For example, nowIndex 2 highlights tv_back and vv_back.
	 */
	private void setTabIndex() {
		hideAllTag();
		if (nowIndex == 0) {
			tv_all.setTextColor(Color.parseColor("#f85b1f"));
			vv_all.setVisibility(View.VISIBLE);
		} else if (nowIndex == 1) {
			tv_borring.setTextColor(Color.parseColor("#f85b1f"));
			vv_borring.setVisibility(View.VISIBLE);
		} else if (nowIndex == 2) {
			tv_back.setTextColor(Color.parseColor("#f85b1f"));
			vv_back.setVisibility(View.VISIBLE);
		} else if (nowIndex == 3) {
			tv_cancel.setTextColor(Color.parseColor("#f85b1f"));
			vv_cancel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unselected tabs use text color #333333 with their indicator views GONE.
	 */
	private void hideAllTag() {
		tv_all.setTextColor(Color.parseColor("#333333"));
		vv_all.setVisibility(View.GONE);
		tv_borring.setTextColor(Color.parseColor("#333333"));
		vv_borring.setVisibility(View.GONE);
		tv_back.setTextColor(Color.parseColor("#333333"));
		vv_back.setVisibility(View.GONE);
		tv_cancel.setTextColor(Color.parseColor("#333333"));
		vv_cancel.setVisibility(View.GONE);

	}

	/**
	 * All four header rows share this fragment's onClick, which tells them apart by view id.
	 */
	private void initEven() {
		ly_all_blanket.setOnClickListener(this);
		ly_bl_borring.setOnClickListener(this);
		ly_bl_back.setOnClickListener(this);
		ly_bl_cancel.setOnClickListener(this);
	}

	private void initView(View view) {
		ly_all_blanket = (RelativeLayout) view
				.findViewById(R.id.ly_all_blanket);
		ly_bl_borring = (RelativeLayout) view.findViewById(R.id.ly_bl_borring);
		ly_bl_back = (RelativeLayout) view.findViewById(R.id.ly_bl_back);
		ly_bl_cancel = (RelativeLayout) view.findViewById(R.id.ly_bl_cancel);

		tv_all = (TextView) view.findViewById(R.id.tv_all);
		tv_borring = (TextView) view.findViewById(R.id.tv_borring);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

		vv_all = view.findViewById(R.id.vv_all);
		vv_borring = view.findViewById(R.id.vv_borring);
		vv_back = view.findViewById(R.id.vv_back);
		vv_cancel = view.findViewById(R.id.vv_cancel);

		content = (FrameLayout) view.findViewById(R.id.content);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_all_blanket:// 全部
			nowIndex = 0;
			showSelectFragment();
			break;
		case R.id.ly_bl_borring:// 借阅中
			nowIndex = 1;
			showSelectFragment();
			break;
		case R.id.ly_bl_back:// 已归还
			nowIndex = 2;
			showSelectFragment();
			break;
		case R.id.ly_bl_cancel:// 取消的订单
			nowIndex = 3;
			showSelectFragment();
			break;
		default:
			break;
		}
	}

}
