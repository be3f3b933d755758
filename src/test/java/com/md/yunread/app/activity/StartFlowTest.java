/*
 * Drives the app's start-up screens under Robolectric. setUp first stores a loopback address as
 * the "url" entry of the "config" preferences. launch() then resolves the package launch intent,
 * builds WelcomeActivity, runs the main looper and returns the intent of the screen it moved on
 * to, which the flow test follows through the guide into MainActivity. The tab test switches
 * MainActivity's menus and reads the visible fragment through currentTab. The last test destroys
 * MainActivity and scans the application's registered receivers.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.md.yunread.app.R;
import com.md.yunread.app.fragment.home.HomeFragment;
import com.md.yunread.app.fragment.myborgou.OrderByAllFragment;
import com.md.yunread.app.fragment.paperbook.HomePageYFragment;
import com.md.yunread.app.model.AppInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

	/**
	 * A fresh Robolectric application for each test; setUp writes the server address into its
	 * preferences before any activity is built.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// no server: requests fail at once on a closed loopback port
		app.getSharedPreferences("config", 0).edit().putString("url", "http://127.0.0.1:9").commit();
	}

	/** Starts the launcher activity from the launch intent and returns the screen it goes to. */
	private Intent launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails at once if the manifest's launcher entry no longer points at WelcomeActivity,
		// before any later step can hide the cause.
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// Runs whatever the welcome screen posted to the main looper within 300 ms of clock time;
		// it must have finished and started its next screen by then.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(welcome.isFinishing());
		// Returns null if nothing was started, and the callers then fail on getComponent.
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsGuideThenMain() {
		// A fresh application has the guide flag still set, so the first launch goes to
		// GuideActivity.
		Intent guideIntent = launch();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Jumps to the last page, index getCount() - 1 (for example 2 of 3 pages), before the
		// start button is pressed.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.guide_start).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// Finishing the guide clears the AppInfo flag, and that is why the second launch below
		// lands on MainActivity.
		assertFalse(AppInfo.getInstance(app).isStartGuide());
		// a later start skips the guide
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void mainTabsShowTheirScreens() {
		// Built without an intent; the first tab shown by default must be HomePageYFragment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(currentTab(main) instanceof HomePageYFragment);
		// Menus 2 and 3 swap the visible fragment, while menu 1 starts MipcaActivityCapture
		// instead of showing a tab.
		main.gotoMenu(2);
		assertTrue(currentTab(main) instanceof OrderByAllFragment);
		main.gotoMenu(3);
		assertTrue(currentTab(main) instanceof HomeFragment);
		main.gotoMenu(1);
		assertEquals(MipcaActivityCapture.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainLetsGoOfItsNetworkListenerWhenDestroyed() {
		// setup() runs create, start and resume, so destroy() here covers the whole lifecycle.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		// Any receiver left of type NetWorkListener means MainActivity registered it but never
		// unregistered it.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(receiver.broadcastReceiver instanceof MainActivity.NetWorkListener);
		}
	}

	/**
	 * Idles the main looper first so pending fragment transactions are committed, then returns the
	 * first visible fragment, or null when none is visible, which makes the instanceof asserts
	 * fail.
	 */
	private static Fragment currentTab(MainActivity main) {
		ShadowLooper.idleMainLooper();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}
}
