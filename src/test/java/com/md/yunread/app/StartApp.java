package com.md.yunread.app;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The start command of the README (not a test; surefire runs it only when named with -Dtest):
 * starts the stand-in servers of stubs/server on loopback, points the app at them through its
 * settings, runs the manifest's launcher activity from the launch intent, lets it go on as a user
 * would see it and writes a PNG of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	static final File DIR = new File("target/screens");
	static int shots;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIns.start(app);
		DIR.mkdirs();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher's name is kept before the loop replaces the intent. It is needed later to
		// skip this entry.
		String launcher = intent.getComponent().getClassName();
		// At most six screens are chained. The chain ends when a screen starts nothing and tapping
		// through starts nothing either.
		for (int i = 0; intent != null && i < 6; i++) {
			Activity activity = open(intent);
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = tapThrough(activity);
			}
		}
		// The manifest's other MAIN entry, the reader SDK's console: a chapter list, a book read
		// online, a book downloaded, the list of downloaded books and the book read from it, then
		// the recently-read list.
		Intent main = new Intent(Intent.ACTION_MAIN).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
			// The launcher was already run above, so only the other MAIN entries are taken.
			if (entry.activityInfo.name.equals(launcher)) {
				continue;
			}
			Activity console = open(new Intent(main).setClassName(app, entry.activityInfo.name));
			for (int button : new int[] { R.id.bt_bookChapter, R.id.bt_read, R.id.bt_down, R.id.bt_readlist,
					R.id.bt_readnewstate }) {
				console.findViewById(button).performClick();
				settle(3000);
				// Only one started service is run per button, the one the download button started.
				Intent service = shadowOf(app).getNextStartedService();
				if (service != null) {
					Robolectric.buildService(Class.forName(service.getComponent().getClassName())
							.asSubclass(Service.class), service).create().startCommand(0, 1);
					settle(3000);
				}
				Intent next = shadowOf(app).getNextStartedActivity();
				// A downloaded book is read from the list of downloads.
				View read = next == null ? null : open(next).findViewById(R.id.btn_control);
				if (read != null) {
					read.performClick();
					settle(3000);
					open(shadowOf(app).getNextStartedActivity());
				}
			}
		}
	}

	/** Opens a screen as the system would for the intent, lets it load and shoots it. */
	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle(3000);
		// The running count prefixes each name so the PNGs sort in the order the screens were
		// reached, e.g. "3-MainActivity.png".
		shoot(activity, ++shots + "-" + screen.getSimpleName());
		return activity;
	}

	/**
	 * What a user does on a screen that waits for a tap: the guide is paged to its end and entered;
	 * on the main screen the orders and "mine" tabs are shown, then the scan tab opens the scanner.
	 */
	static Intent tapThrough(Activity activity) throws Exception {
		ViewPager guide = activity.findViewById(R.id.guide_viewpager);
		ViewGroup tabs = activity.findViewById(R.id.tab_widget);
		if (guide != null) {
			// The guide is paged straight to its last page, where the start button is.
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			activity.findViewById(R.id.guide_start).performClick();
		} else if (tabs != null) {
			// Tabs 2 and 3 are only shown and shot. Tab 1 is clicked last because it opens the
			// scanner that the loop opens next.
			for (int tab = 2; tab <= 3; tab++) {
				tabs.getChildAt(tab).performClick();
				settle(2000);
				shoot(activity, activity.getClass().getSimpleName() + "-tab" + tab);
			}
			tabs.getChildAt(1).performClick();
		} else {
			return null;
		}
		settle(500);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the main looper, with its delayed messages, while background replies come in. */
	static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		// Another 5 s of looper time then runs the delayed messages. settle(3000) is 30 rounds of
		// 100 ms, plus this.
		ShadowLooper.idleMainLooper(Duration.ofSeconds(5).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	static void shoot(Activity activity, String name) throws Exception {
		System.out.println("screen: " + name);
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The root is measured and laid out at the display size (360dp at xhdpi is 720 by 1280
		// pixels), so a shot has the screen's size even before a layout pass.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
