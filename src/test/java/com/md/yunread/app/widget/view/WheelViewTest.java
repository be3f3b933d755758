/*
 * Builds a three-item WheelView, cyclic or not, with a listener that records each new index. It
 * checks drag scrolling and how setCurrentItem treats indexes outside 0 to 2.
 */
package com.md.yunread.app.widget.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/**
	 * The listener keeps only newValue, in the order the changes happen.
	 */
	private static WheelView wheel(boolean cyclic, final List<Integer> changes) {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(), new String[] { "a", "b", "c" }));
		wheel.setCyclic(cyclic);
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(newValue);
			}
		});
		return wheel;
	}

	@Test
	public void draggingUpTurnsToTheNextItemsAndStopsAtTheEnd() {
		List<Integer> changes = new ArrayList<Integer>();
		WheelView wheel = wheel(false, changes);
		long t = SystemClock.uptimeMillis();
		// A 5000-pixel upward drag would pass many rows, but a non-cyclic wheel stops at the last
		// index, 2, reporting 1 and then 2.
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5000, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("[1, 2]", changes.toString());
		// One past the end on a non-cyclic wheel leaves the index at 2.
		wheel.setCurrentItem(3);
		assertEquals(2, wheel.getCurrentItem());
	}

	@Test
	public void aCyclicWheelGoesRound() {
		List<Integer> changes = new ArrayList<Integer>();
		WheelView wheel = wheel(true, changes);
		// On a cyclic wheel -1 wraps to 2 and 3 wraps to 0, and each wrap is reported as a change.
		wheel.setCurrentItem(-1);
		assertEquals(2, wheel.getCurrentItem());
		wheel.setCurrentItem(3);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("[2, 0]", changes.toString());
	}
}
