package com.md.yunread.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager made from a given list of fragments. Building it is enough: it sets itself
 * as the pager's adapter and listens to its page changes. A page that leaves the pager is only
 * detached, so coming back to it keeps the fragment and its data; a later adapter with new
 * fragments on the same pager replaces these pages.
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private List<? extends Fragment> fragments;
	private FragmentManager fragmentManager;
	private ViewPager viewPager;
	private FragmentTransaction curTransaction;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager,
			List<? extends Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		this.viewPager = viewPager;
		viewPager.setAdapter(this);
		// The adapter adds its listener rather than setting one, so listeners already on the pager
		// stay.
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A fragment has no view until its transaction commits, so until then it matches no view.
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		// All attach, add and detach calls of one pager update share a single transaction,
		// committed in finishUpdate.
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		// A detached fragment still belongs to the manager, and adding it again would throw.
		// Reattaching rebuilds its view and keeps its fields.
		if (fragment.isDetached()) {
			curTransaction.attach(fragment);
		} else {
			// The container's id becomes the fragment's container, so the pager needs an id.
			curTransaction.add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		// Detach drops the view but keeps the fragment in the manager.
		curTransaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			// Committed at once so getView() is set before the pager checks isViewFromObject.
			// State loss is allowed so that a page change after state was saved does not throw.
			curTransaction.commitNowAllowingStateLoss();
			curTransaction = null;
		}
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public void onPageSelected(int position) {
		// An adapter the pager has since replaced no longer speaks for its pages.
		if (viewPager.getAdapter() == this && onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Told of the page the pager moves to.
	 */
	public interface OnExtraPageChangeListener {
		void onExtraPageSelected(int position);
	}
}
