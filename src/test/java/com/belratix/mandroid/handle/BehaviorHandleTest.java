/*
 * Checks that an ended behaviour is posted once as a record of key, two times and extra data. The
 * record goes to a loopback AnalyticsServer, which is created with the belratix.SEND_URL property
 * before each test and torn down after it.
 */
package com.belratix.mandroid.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belratix.mandroid.ext.CtxTimerTask;
import com.belratix.mandroid.pojo.Behavior;
import com.belratix.mandroid.pojo.StatusBehavior;
import com.belratix.server.AnalyticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Behaviours started and ended reach the analytics stand-in with their keys. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorHandleTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private AnalyticsServer server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the server pick a free port, and url() then reports that port.
		server = new AnalyticsServer(0);
		System.setProperty("belratix.SEND_URL", server.url());
	}

	@After
	public void stop() {
		System.clearProperty("belratix.SEND_URL");
		server.stop();
	}

	private void awaitRecords(int n) throws InterruptedException {
		// Waits up to 250 × 20 ms = 5 s, then asserts the exact count, so an extra record also
		// fails the test.
		for (int i = 0; i < 250 && server.received.size() < n; i++) {
			Thread.sleep(20);
		}
		assertEquals(n, server.received.size());
	}

	@Test
	public void anEndedBehaviorIsSentOnceWithItsKeyAndTimes() throws Exception {
		BehaviorHandle handle = BehaviorHandle.getInstance(ctx);
		handle.addBehavior(new Behavior("read", "book7"));
		handle.endEvent(ctx, "read", "book7");
		// A second end of the same key must not send a second record.
		handle.endEvent(ctx, "read", "book7");
		awaitRecords(1);
		String[] record = server.received.get(0);
		assertEquals("read#book7", record[0]);
		assertTrue(Long.parseLong(record[2]) >= Long.parseLong(record[1]));
		// The key joins type and id with '#', as in record[0]. Once the behaviour has ended, it
		// can no longer be looked up by that key.
		assertNull(handle.getBehavior("read#book7"));
	}

	@Test
	public void aTimedOutStatusBehaviorCarriesTheTimeoutMark() throws Exception {
		BehaviorHandle handle = BehaviorHandle.getInstance(ctx);
		handle.addBehavior(new StatusBehavior("page", "home"));
		// Runs the timer task directly in place of its timeout firing. The record's extra field
		// must then carry timeover=1.
		new CtxTimerTask(ctx, "page", "home").run();
		handle.endEvent(ctx, "page", "home");
		awaitRecords(1);
		assertEquals("{timeover=1}", server.received.get(0)[3]);
	}
}
