/*
 * Checks FragmentViewPagerAdapter against a real ViewPager in a bare FragmentActivity. Building
 * the adapter sets it on the pager, and pages attach as the pager moves and lose their views when
 * out of range. Selections reach the extra page listener. A second adapter built on the same pager
 * and fragment manager must show its own pages and drop the old pages' views, while the first
 * adapter's listener stays silent. Selections are gathered in one list so their order can be
 * checked at the end.
 */
package com.md.yunread.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The category pages of the shelf and paper-book screens: the adapter is built and not kept. */
@RunWith(RobolectricTestRunner.class)
public class FragmentViewPagerAdapterTest {

	/**
	 * A minimal page whose view is a plain TextView, so the test can see which pager holds it.
	 */
	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new TextView(getActivity());
		}
	}

	@Test
	public void buildingItWiresThePagerAndANewOneReplacesItsPages() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		// A fragment pager's container needs an id, and generateViewId gives one that is unique
		// here.
		pager.setId(View.generateViewId());
		activity.setContentView(pager);
		List<Fragment> fragments = Arrays.<Fragment>asList(new PageFragment(), new PageFragment(), new PageFragment());
		final List<Integer> selected = new ArrayList<Integer>();
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(activity.getSupportFragmentManager(), pager, fragments);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				selected.add(position);
			}
		});
		assertSame(adapter, pager.getAdapter());
		// The adapter's fragment transactions run on the main looper; idling it attaches the first
		// page.
		ShadowLooper.idleMainLooper();
		assertSame(pager, fragments.get(0).getView().getParent());

		pager.setCurrentItem(1);
		// Selecting page 1 reaches the listener with only that position.
		assertEquals("[1]", selected.toString());
		// the first page, detached on the way to the third, is there again on the way back
		pager.setCurrentItem(2);
		// With ViewPager's default offscreen limit of 1, page 0 is out of range once page 2 is
		// current, so its view is gone.
		assertEquals(null, fragments.get(0).getView());
		pager.setCurrentItem(0);
		assertSame(pager, fragments.get(0).getView().getParent());

		List<Fragment> newFragments = Arrays.<Fragment>asList(new PageFragment());
		// No reference is kept: the constructor alone must install the new adapter on the pager.
		new FragmentViewPagerAdapter(activity.getSupportFragmentManager(), pager, newFragments);
		ShadowLooper.idleMainLooper();
		assertTrue(newFragments.get(0).isAdded());
		assertSame(pager, newFragments.get(0).getView().getParent());
		assertEquals(null, fragments.get(0).getView());
		// The record stays [1, 2, 0] from the earlier moves, so the old adapter's listener is not
		// called when the pages are replaced.
		assertEquals("the replaced adapter tells no more", "[1, 2, 0]", selected.toString());
	}
}
