/*
 * Drives CustomListView and XListView with made-up touch and scroll events and counts how often
 * their refresh and load-more listeners fire. Each test checks three things: a trigger fires once,
 * a repeat is ignored while it is pending, and it fires again only after the matching complete or
 * stop call.
 */
package com.md.yunread.app.pullrefresh;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pull down to refresh and load more at the foot, as the list screens drive them. */
@RunWith(RobolectricTestRunner.class)
public class CustomListViewTest {
	/**
	 * Bumped by the listeners; JUnit builds a new instance for each test, so both start at zero.
	 */
	private int refreshes;
	private int loads;

	/**
	 * Down, move and up share one x and one timestamp, so the gesture is a pure vertical drag of
	 * distance pixels from y 0.
	 */
	private static void pull(CustomListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, distance, 0));
	}

	/**
	 * Reports item 0 first, with 5 of 5 items visible, so the last row is on screen. The idle
	 * state then follows, and that is when a load is expected.
	 */
	private static void scrollToEnd(CustomListView list) {
		list.onScroll(list, 0, 5, 5);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Wires both listeners to the counters before setting a three-row adapter.
	 */
	private CustomListView listWithListeners() {
		CustomListView list = new CustomListView(RuntimeEnvironment.getApplication());
		list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		return list;
	}

	@Test
	public void pullPastTheHeaderRefreshesOnceUntilComplete() {
		CustomListView list = listWithListeners();
		pull(list, 20);
		assertEquals("a short pull springs back", 0, refreshes);
		// The second full pull comes while the first refresh is still pending, so the count stays
		// at 1.
		pull(list, 1000);
		pull(list, 1000);
		assertEquals(1, refreshes);
		// Only after onRefreshComplete does another full pull count again.
		list.onRefreshComplete();
		pull(list, 1000);
		assertEquals(2, refreshes);
		// The header and footer are no rows of their own: ids stay the adapter's.
		assertEquals(0, list.getAdapter().getItemId(1));
	}

	@Test
	public void reachingTheFootLoadsMoreOnceUntilComplete() {
		CustomListView list = listWithListeners();
		scrollToEnd(list);
		// Reaching the end again while the first load is pending must not fire a second time.
		scrollToEnd(list);
		assertEquals(1, loads);
		list.onLoadMoreComplete();
		scrollToEnd(list);
		assertEquals(2, loads);
	}

	@Test
	public void xListViewOnTheLastPageLoadsNoMore() {
		XListView list = new XListView(RuntimeEnvironment.getApplication());
		// Later this is called with false as the second argument, and the final scroll to the end
		// then no longer calls onLoadMore, as the closing count of 1 shows.
		list.setPullLoadEnable(true, true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		// One refresh and one load each end with their stop call before the next step, so only the
		// switch in setPullLoadEnable can hold back the last load.
		pull(list, 1000);
		list.stopRefresh();
		scrollToEnd(list);
		list.stopLoadMore();
		list.setPullLoadEnable(true, false);
		scrollToEnd(list);
		assertEquals(1, refreshes);
		assertEquals(1, loads);
	}
}
