/*
 * Runs worker threads synchronously through run() against one loopback HttpServer.
 * CommonHttpTouchThread requests a newline-separated URL list and reports the failed URLs through
 * one callback. ImgLoaderThread posts its result to a main-looper Handler and caches the image
 * bytes on SD storage under the MD5 of the URL. A third test checks that OfflineDataHandle keeps a
 * line that is saved while earlier lines are being sent.
 */
package com.belratix.mandroid.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belratix.mandroid.handle.OfflineDataHandle;
import com.belratix.mandroid.pojo.CallbackResult;
import com.belratix.mandroid.tools.Md5;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The HTTP touch of URL lists and the image loader with its SD cache, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class HttpThreadsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Counts the image requests that reach the server, to prove that the second load is served
	 * from the cache.
	 */
	private final AtomicInteger imageHits = new AtomicInteger();
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = "img-bytes".getBytes("UTF-8");
			// /ok and /img answer 200 and any other path answers 500. Every answer carries the
			// same body, so only the status tells success from failure.
			int status = path.startsWith("/ok") ? 200 : path.startsWith("/img") ? 200 : 500;
			if (path.startsWith("/img")) {
				imageHits.incrementAndGet();
			}
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void touchReportsTheUrlsThatGotNoAnswer() {
		final List<CallbackResult> results = new ArrayList<CallbackResult>();
		CommonHttpTouchThread touch = new CommonHttpTouchThread(ctx,
				base + "/ok/1\n" + base + "/fail/2\nnot-a-url\nhttp://127.0.0.1:1/closed", results::add);
		// Calling run() on this thread means the callback has already happened when the asserts
		// run, with no waiting.
		touch.run();
		assertEquals(1, results.size());
		assertEquals(Arrays.asList(base + "/fail/2", "http://127.0.0.1:1/closed"), results.get(0).getFailedUrls());
	}

	private Message load(String url) throws InterruptedException {
		final Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The Message is copied because the looper recycles the original once
				// handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		};
		new ImgLoaderThread(ctx, url, handler).run();
		// Delivers the queued message; without idle() got[0] would still be null.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(got[0]);
		return got[0];
	}

	@Test
	public void anImageIsFetchedOnceThenReadFromTheSdCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = base + "/img/a.png";
		// A what of 0 marks a loaded image and -1 a failed load, as the later assert shows.
		assertEquals(0, load(url).what);
		assertEquals(0, load(url).what);
		assertEquals(1, imageHits.get());
		// The cache entry is keyed by Md5.md5(url) and holds the exact response bytes.
		assertArrayEquals("img-bytes".getBytes("UTF-8"), OfflineDataHandle.getInstance(ctx).loadWhenImgCacheInSDCard(Md5.md5(url)));
		assertEquals(-1, load("http://127.0.0.1:1/img/none.png").what);
		// A failed load leaves no cache entry behind.
		assertNull(OfflineDataHandle.getInstance(ctx).loadWhenImgCacheInSDCard(Md5.md5("http://127.0.0.1:1/img/none.png")));
	}

	@Test
	public void aBehaviorSavedWhileOfflineDataIsResentIsKept() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.createContext("/track", exchange -> {
			// Saves a new line while the earlier one is being sent, so the send must not wipe
			// lines that were added during it.
			OfflineDataHandle.saveOffline("d=late");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		System.setProperty("belratix.SEND_URL", base + "/track");
		try {
			OfflineDataHandle.saveOffline("d=early");
			assertTrue(OfflineDataHandle.getInstance(ctx).sendOfflineData(null, true));
			File offline = new File(Environment.getExternalStorageDirectory(), "belratix/offline.log");
			// Only the line saved during the send remains; the early line was delivered and
			// removed.
			assertEquals(Arrays.asList("d=late"), Files.readAllLines(offline.toPath()));
		} finally {
			System.clearProperty("belratix.SEND_URL");
		}
	}
}
