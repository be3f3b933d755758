/*
 * Runs the TopAppCheckerThread singleton on a daemon thread while the running-task list faked
 * through the ActivityManager shadow switches the top package between this app and another. When
 * the app goes to the background, the time of leaving must be recorded. A new sess_tm and a
 * 32-character sess_id must be written to the "belratix" preferences only when the app returns
 * after more than belratix.EXP_TM milliseconds away.
 */
package com.belratix.mandroid.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.belratix.mandroid.tools.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The foreground checker renews the session only when the app was away longer than EXP_TM. */
@RunWith(RobolectricTestRunner.class)
public class TopAppCheckerThreadTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = ctx.getSharedPreferences("belratix", Context.MODE_PRIVATE);

	/**
	 * Makes pkg the package of the top activity in the single running task that the checker sees.
	 */
	private void top(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Polls up to 100 × 50 ms = 5 s and returns the final check, so a timeout shows up as a failed
	 * assert.
	 */
	private boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void renewsTheSessionOnlyAfterAnAbsenceLongerThanExpTm() throws Exception {
		System.setProperty("belratix.EXP_TM", "60000");
		long now = System.currentTimeMillis();
		// The app has been away 1 s against an EXP_TM of 60 s, so coming to the front must not
		// start a session and sess_tm stays 0.
		AndroidUtils.saveToBackTm(ctx, now - 1000);
		top(ctx.getPackageName());
		Thread checker = new Thread(TopAppCheckerThread.getInstance(ctx));
		// A daemon thread, so a checker that never stops cannot keep the test JVM alive.
		checker.setDaemon(true);
		checker.start();
		try {
			assertTrue(await(() -> TopAppCheckerThread.getInstance(ctx).isTopApp()));
			assertEquals(0, prefs.getLong("sess_tm", 0));

			top("com.other.app");
			assertTrue(await(() -> AndroidUtils.readToBackTm(ctx) > now));
			// The app is now away 120 s, which is more than 60 s, so the next return to the front
			// must renew the session.
			AndroidUtils.saveToBackTm(ctx, now - 120000);
			top(ctx.getPackageName());
			assertTrue(await(() -> prefs.getLong("sess_tm", 0) > 0));
			assertEquals(32, prefs.getString("sess_id", "").length());
		} finally {
			// The static stop flag ends the shared checker loop.
			TopAppCheckerThread.setShouldStop(true);
			System.clearProperty("belratix.EXP_TM");
		}
	}
}
