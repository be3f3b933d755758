/*
 * Runs HttpClient and OkHttpClientUtil against an in-process com.sun.net.httpserver server on a
 * free loopback port. serve() starts that server and records the last /mobile/ request's path with
 * its body, and its method, in a two-slot array. It answers each one with returnflag 0 and saves
 * its address as the "url" config preference. Each test calls serve before creating the client
 * under test and stops the server at the end.
 */
package com.md.yunread.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	@Test
	public void deleteNoteReachesTheConfiguredServer() throws Exception {
		// Slot 0 receives "path body" and slot 1 the HTTP method; the handler fills them in on the
		// server's thread.
		final String[] body = new String[2];
		HttpServer server = serve(body);
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(new HttpClient(context).DeleteBookNote("n7"));
		// The expected value is the request path, one space, then the form-encoded body exactly as
		// sent.
		assertEquals("/mobile/deleteBookNote4Mobile.action noteid=n7", body[0]);
		server.stop(0);
	}

	@Test
	public void addBookMarkSendsItsPosition() throws Exception {
		final String[] body = new String[2];
		HttpServer server = serve(body);
		new HttpClient(RuntimeEnvironment.getApplication()).AddBookMark("5", "1234", "text", "9");
		assertTrue(body[0], body[0].contains("position=1234"));
		server.stop(0);
	}

	@Test
	public void okHttpGetSendsAGet() throws Exception {
		final String[] body = new String[2];
		HttpServer server = serve(body);
		// The response is not waited for here; the poll below waits for the handler to record the
		// method.
		new OkHttpClientUtil("http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/x.action", "", r -> { }).get();
		// Polls at most 100 times, 50 ms apart, giving about 5 s before the GET assert sees null
		// and fails.
		for (int i = 0; i < 100 && body[1] == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("GET", body[1]);
		server.stop(0);
	}

	/** Answers returnflag 0 on /mobile/, keeps path and body in seen[0] and the method in seen[1]. */
	private static HttpServer serve(final String[] seen) throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mobile/", exchange -> {
			seen[0] = exchange.getRequestURI().getPath() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen[1] = exchange.getRequestMethod();
			byte[] reply = "{\"returnflag\":\"0\"}".getBytes(StandardCharsets.UTF_8);
			// The reply's byte length is sent as the Content-Length before the body is written.
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		return server;
	}
}
