/*
 * Runs NetBaseService requests against a local HTTP server started for each test and reads back
 * the string its callback receives. The server echoes method, URI and body, so tests can see how
 * paths, parameters and bodies go out. The base URL is stored in the "config" preferences under
 * "url", and relative paths like "/mobile/..." reach the server through it. await pumps the main
 * looper until the callback has run, then clears the result for the next request.
 */
package com.md.yunread.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.md.yunread.app.util.Tools;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetBaseServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	private String result;
	/**
	 * The assertion forces results to be delivered on the main looper and not on the thread that
	 * did the request.
	 */
	private final NetCallback callback = new NetCallback() {
		@Override
		public void onCallback(String response) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			result = response;
		}
	};

	/** Echoes "METHOD path?query body", answers 500 under /fail and a file under /img. */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			byte[] body = uri.startsWith("/img") ? new byte[] { 1, 2, 3 }
					: (exchange.getRequestMethod() + " " + uri + " "
							+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
							.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(uri.startsWith("/fail") ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// commit writes synchronously, so the URL is in place before the first request is made.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("url", base).commit();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Idles the main looper and sleeps 10 ms per round, for up to 1000 rounds (about 10 seconds),
	 * until the callback has set result. It returns null on timeout.
	 */
	private String await() throws InterruptedException {
		for (int i = 0; i < 1000 && result == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		String r = result;
		result = null;
		return r;
	}

	@Test
	public void postAndGetReachTheConfiguredServer() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "a b");
		// post resolves the relative path against the stored base and sends parameters
		// form-encoded in the body, with the space written as %20.
		new NetBaseService("/mobile/login4Mobile.action?", params, callback).post();
		assertEquals("POST /mobile/login4Mobile.action? username=a%20b", await());
		// A full URL is used as given. get appends the query after the trailing "?" and sends no
		// body, hence the trailing space in the echo.
		new NetBaseService(base + "/mobile/bookClc.action?", params, callback).get();
		assertEquals("GET /mobile/bookClc.action?username=a%20b ", await());
	}

	@Test
	public void failureGivesEmptyString() throws Exception {
		// A 500 reply and, once the server is stopped, a failed connection both reach the callback
		// as an empty string.
		new NetBaseService(base + "/fail", new HashMap<String, String>(), callback).post();
		assertEquals("", await());
		server.stop(0);
		new NetBaseService(base + "/x", new HashMap<String, String>(), callback).post();
		assertEquals("", await());
	}

	@Test
	public void uploadsBitmapAndSavesImage() throws Exception {
		// The bitmap goes up in a multipart body whose part is named pic.
		new NetBaseService("/servlet/UploadHeadImages", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), callback)
				.uploadImg();
		String upload = await();
		assertTrue(upload, upload.startsWith("POST /servlet/UploadHeadImages ") && upload.contains("name=\"pic\""));
		// saveToSD reports the HTTP status as a string and writes the three served bytes under
		// Tools.getImageSavePhonePath with the given file name.
		new NetBaseService(base + "/img/head.png", "head.png", callback).saveToSD(context);
		assertEquals("200", await());
		byte[] saved = Files.readAllBytes(new File(Tools.getImageSavePhonePath(context), "head.png").toPath());
		assertEquals(3, saved.length);
	}
}
