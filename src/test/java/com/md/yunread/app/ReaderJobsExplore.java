package com.md.yunread.app;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderJobsExplore {
	static Object f(Object o, String n) { return org.robolectric.util.ReflectionHelpers.getField(o, n); }
	@Test
	public void downloaded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIns.start(app);
		StartApp.DIR.mkdirs();
		Activity console = StartApp.open(new Intent().setClassName(app, "com.md.yunread.app.activity.CMReaderActivity"));
		console.findViewById(R.id.bt_down).performClick();
		StartApp.settle(2000);
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
		System.out.println("EXPLORE service " + service);
		if (!service.getComponent().getClassName().contains("Download")) continue;
		org.robolectric.Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
		}
		StartApp.settle(3000);
		console.findViewById(R.id.bt_readlist).performClick();
		Activity list = StartApp.open(shadowOf(app).getNextStartedActivity());
		list.findViewById(R.id.btn_control).performClick();
		StartApp.settle(2000);
		Activity reader = StartApp.open(shadowOf(app).getNextStartedActivity());
		Object rsp = f(reader, "mDisplayedPageRsp");
		System.out.println("EXPLORE page " + f(reader, "mScreenDataPageInfo") + " rsp " + rsp + " status " + f(reader, "mReaderStatus"));
		View root = reader.getWindow().getDecorView();
		for (int k = 0; k < 3; k++) {
			int w = root.getWidth(), h = root.getHeight();
			long t = android.os.SystemClock.uptimeMillis();
			root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, w - 20, h / 2, 0));
			root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, w - 20, h / 2, 0));
			StartApp.settle(2000);
			StartApp.shoot(reader, "x-flip" + k);
			System.out.println("EXPLORE flip " + k + " page " + f(reader, "mScreenDataPageInfo") + " status " + f(reader, "mReaderStatus"));
		}
		reader.dispatchKeyEvent(new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MENU));
		reader.dispatchKeyEvent(new android.view.KeyEvent(1, android.view.KeyEvent.KEYCODE_MENU));
		StartApp.settle(1000);
		StartApp.shoot(reader, "x-menu");
	}

	@Test
	public void recent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIns.start(app);
		StartApp.DIR.mkdirs();
		Activity console = StartApp.open(new Intent().setClassName(app, "com.md.yunread.app.activity.CMReaderActivity"));
		console.findViewById(R.id.bt_readnewstate).performClick();
		StartApp.settle(3000);
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println("EXPLORE next " + next);
		Activity recent = StartApp.open(next);
		android.view.ViewGroup lay = (android.view.ViewGroup) ((android.view.ViewGroup) recent.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) lay.getChildAt(0);
		System.out.println("EXPLORE rows " + list.getAdapter().getCount());
		StartApp.shoot(recent, "x-recent");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			row.findViewById(R.id.recently_read_block_item_layout).performClick();
			StartApp.settle(3000);
			Intent mag = shadowOf(app).getNextStartedActivity();
			System.out.println("EXPLORE row " + i + " -> " + mag + " " + (mag == null ? "" : mag.getExtras()));
			if (mag != null) {
				Activity a = StartApp.open(mag);
				StartApp.settle(4000);
				StartApp.shoot(a, "x-mag" + i);
			}
		}
	}
}
