/*
 * Tests the offline path of the behaviour tracker. An ended behaviour is first written as one line
 * to offline.log on mounted external storage. Wi-Fi broadcasts are then faked through
 * Robolectric's ConnectivityManager shadow, while belratix.SEND_URL points either at a local
 * AnalyticsServer or at a port that refuses connections. A disconnect must send nothing. A connect
 * whose send fails must keep the line. A connect that succeeds must deliver the line and empty the
 * file.
 */
package com.belratix.mandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.belratix.mandroid.handle.BehaviorHandle;
import com.belratix.mandroid.pojo.Behavior;
import com.belratix.server.AnalyticsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** Behaviours that could not be sent are kept offline and sent when Wi-Fi comes back. */
@RunWith(RobolectricTestRunner.class)
public class NetInfoBroadcastReceiverTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The test expects the tracker to append to this same path, and offlineLines reads it back
	 * from here.
	 */
	private final File offline = new File(Environment.getExternalStorageDirectory(), "belratix/offline.log");

	@After
	public void clear() {
		// The property is cleared after each test, so a later test does not post to this test's
		// stopped server.
		System.clearProperty("belratix.SEND_URL");
	}

	/**
	 * A missing file counts as 0 lines instead of throwing.
	 */
	private int offlineLines() throws Exception {
		return offline.exists() ? Files.readAllLines(offline.toPath()).size() : 0;
	}

	private void broadcastWifi(boolean connected) throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Both the per-type entry and the active network are set, so a lookup by type and a lookup
		// of the active network see the same state.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// idle() delivers the broadcast on the main looper. The sleep then gives any work the
		// receiver started elsewhere time to finish before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(700);
	}

	@Test
	public void offlineBehaviorsAreSentWhenWifiConnectsAndKeptWhileSendingFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BehaviorHandle handle = BehaviorHandle.getInstance(ctx);
		handle.addBehavior(new Behavior("open", "mag1"));
		handle.endEvent(ctx, "open", "mag1");
		// The save is not awaited, so this polls for the line for up to 100 × 20 ms = 2 s.
		for (int i = 0; i < 100 && offlineLines() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, offlineLines());

		AnalyticsServer server = new AnalyticsServer(0);
		try {
			System.setProperty("belratix.SEND_URL", server.url());
			broadcastWifi(false);
			assertEquals(0, server.received.size());
			// Port 1 on loopback is expected to refuse connections, so this connect must fail to
			// send and leave the one line in place.
			System.setProperty("belratix.SEND_URL", "http://127.0.0.1:1/track");
			broadcastWifi(true);
			assertEquals(1, offlineLines());
			System.setProperty("belratix.SEND_URL", server.url());
			broadcastWifi(true);
			assertEquals(1, server.received.size());
			assertEquals("open#mag1", server.received.get(0)[0]);
			assertEquals(0, offlineLines());
		} finally {
			server.stop();
		}
	}
}
