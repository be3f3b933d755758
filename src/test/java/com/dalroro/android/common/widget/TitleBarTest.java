/*
 * Builds a TitleBar over an activity showing the title_bar layout, then checks its title, its back
 * button and the left area that holds the button.
 */
package com.dalroro.android.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalroro.android.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The title bar on its layout, found through the library's own pinned ids. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

	@Test
	public void showsTheTitleAndItsBackButtonFinishesTheScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.title_bar);
		TitleBar bar = new TitleBar(activity);
		LinearLayout left = (LinearLayout) activity.findViewById(R.id.title_left_LinearLayout);
		// The left area starts hidden and must become visible once a back button is added.
		assertEquals(View.GONE, left.getVisibility());
		bar.showHeaderTitle("书架");
		assertEquals("书架", bar.getTitleTextView().getText().toString());
		Button back = bar.createBackBtn();
		assertEquals(R.id.title_btn_left1, back.getId());
		assertEquals(View.VISIBLE, left.getVisibility());
		// The button height is the d_title_btn_hight dimension, in pixels.
		assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.d_title_btn_hight), back.getLayoutParams().height);
		back.performClick();
		// Clicking back must finish the activity.
		assertTrue(activity.isFinishing());
	}
}
