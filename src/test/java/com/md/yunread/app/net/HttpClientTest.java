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
		final String[] body = new String[1];
		// Port 0 lets the system pick a free port, read back below for the config url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mobile/", exchange -> {
			// Records the path and the form body together, so one string checks both the endpoint
			// and its parameters.
			body[0] = exchange.getRequestURI().getPath() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// returnflag "0" is the reply DeleteBookNote reports as true.
			byte[] reply = "{\"returnflag\":\"0\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		assertTrue(new HttpClient(context).DeleteBookNote("n7"));
		assertEquals("/mobile/deleteBookNote4Mobile.action noteid=n7", body[0]);
		server.stop(0);
	}
}
