/*
 * Drives ProgressWindow and PopWindowView on a Robolectric activity and checks the views they
 * change. It also checks that BaseApplication's getContext and getPackage already answer inside a
 * subclass's onCreate, before super.onCreate runs. JUnit builds a new instance for each test
 * method, so each test gets its own freshly set-up activity from the field initializer.
 */
package com.dalroro.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalroro.android.common.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The loading tips and the bottom pop-up menu on their layouts. */
@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

	/**
	 * setup() takes the activity through create, start and resume, so setContentView and
	 * findViewById work at once.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void progressWindowShowsLoadingThenTheErrorWithRetry() {
		activity.setContentView(R.layout.progressbar_bar);
		// One-element array, because the lambda may only capture effectively final locals but
		// still has to count the retry clicks.
		final int[] retries = { 0 };
		ProgressWindow window = new ProgressWindow(activity, v -> retries[0]++);
		TextView tips = (TextView) activity.findViewById(R.id.progressTips);
		Button retry = (Button) activity.findViewById(R.id.progressRetryBtn);
		window.inLoading();
		assertEquals(activity.getString(R.string.progressTip), tips.getText().toString());
		assertEquals(View.GONE, retry.getVisibility());
		// An empty message falls back to the load-error string resource; a non-empty one, as in
		// the next call, is shown as given.
		window.loadingDone(false, "");
		assertEquals(activity.getString(R.string.progress_loadError), tips.getText().toString());
		assertEquals(View.VISIBLE, retry.getVisibility());
		// The retry button runs the listener passed to the constructor, so one click makes one
		// retry.
		retry.performClick();
		assertEquals(1, retries[0]);
		window.loadingDone(false, "断网");
		assertEquals("断网", tips.getText().toString());
		// Success with a null message hides the whole progress layout, not only the tips.
		window.loadingDone(true, null);
		assertEquals(View.GONE, window.getProgressBarLayout().getVisibility());
	}

	@Test
	public void popWindowListsTheItemsThenCancelWhichCloses() {
		// Two items plus the cancel button give the three children counted below, and each item
		// button carries its label as its tag.
		PopWindowView pop = new PopWindowView(activity, Arrays.asList("拍照", "相册"));
		pop.showAtLocation(activity.getWindow().getDecorView());
		LinearLayout items = (LinearLayout) pop.getContentView().findViewById(R.id.pop_layout);
		assertEquals(3, items.getChildCount());
		assertEquals("相册", items.getChildAt(1).getTag());
		Button cancel = (Button) items.getChildAt(2);
		assertEquals(activity.getString(R.string.popwindow_Cancel), cancel.getText().toString());
		cancel.performClick();
		assertFalse(pop.isShowing());
		// addViews(null) rebuilds the layout with no items, which leaves only the cancel button,
		// found by its fixed id.
		pop.addViews(null);
		assertEquals(1, items.getChildCount());
		assertTrue(items.getChildAt(0).getId() == PopWindowView.BUTTON_CANCEL_ID);
	}

	@Test
	@Config(application = EarlyApp.class)
	public void getContextGivesTheApplicationBeforeItsOnCreateHasRun() {
		// Matching the Robolectric application shows that getContext needs nothing that
		// BaseApplication's own onCreate sets up.
		assertSame(RuntimeEnvironment.getApplication(), EarlyApp.early);
		assertEquals(EarlyApp.early.getPackageName(), EarlyApp.pkg);
	}

	/**
	 * Application installed by Config for one test; the values go in static fields because the
	 * test reads them after Robolectric has already created the application.
	 */
	public static class EarlyApp extends BaseApplication {
		static Context early;
		static String pkg;

		@Override
		public void onCreate() {
			// Read before super.onCreate, which is the whole point of the check.
			early = getContext();
			pkg = getPackage();
			super.onCreate();
		}
	}
}
