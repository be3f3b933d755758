/*
 * Offers a SeListView of ten 30-pixel rows less height than they need and checks that the measured
 * height is the sum of all rows anyway.
 */
package com.md.yunread.app.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lists set inside a ScrollView (cart, order, scan-borrow screens) take the height of all rows. */
@RunWith(RobolectricTestRunner.class)
public class SeListViewTest {

	@Test
	public void measuresEveryRowWhateverRoomItIsOffered() {
		SeListView list = new SeListView(RuntimeEnvironment.getApplication());
		// With no divider the expected height is exactly 10 × 30 = 300.
		list.setDividerHeight(0);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 10;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = new View(parent.getContext());
				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30));
				return row;
			}
		});
		// AT_MOST 100 is a third of what the rows need, and the expected 300 shows that this offer
		// does not cap the height.
		list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
		assertEquals(300, list.getMeasuredHeight());
	}
}
