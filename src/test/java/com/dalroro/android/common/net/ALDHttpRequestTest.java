/*
 * Runs ALDHttpRequest against a loopback HttpServer. /echo answers with the x_sid header, the
 * method, the query and the body, followed by a fixed non-ASCII word. A request with no body gets
 * its answer in GBK with the charset named in Content-Type, while one with a body gets
 * gzip-compressed UTF-8. That way the GET test checks charset decoding and the POST test checks
 * gzip unpacking. /login answers 401 with no body, and an unknown path or a refused port must show
 * up as code -400.
 */
package com.dalroro.android.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalroro.android.common.utils.AppSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/** The HTTP helper against a loopback server: session headers, form posts, charsets, gzip and error codes. */
@RunWith(RobolectricTestRunner.class)
public class ALDHttpRequestTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			String text = "sid=" + exchange.getRequestHeaders().getFirst("x_sid") + " "
					+ exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body + " 图书";
			byte[] out;
			if (body.isEmpty()) {
				// With GBK here, a client that assumed UTF-8 would garble the trailing word.
				exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=gbk");
				out = text.getBytes("GBK");
			} else {
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
					gz.write(text.getBytes("UTF-8"));
				}
				out = bos.toByteArray();
			}
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.createContext("/login", exchange -> {
			// A length of -1 means no response body is sent.
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The id set here is expected back in the x_sid request header, echoed as "sid=u42".
		AppSession.getInstance(context).setXuid("u42");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getSendsTheSessionAndDecodesTheServerCharset() throws Exception {
		ResponseInfo info = new ResponseInfo();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("q", "1");
		String got = new ALDHttpRequest(context, "s").request(base + "/echo", ALDHttpRequest.HTTPGET, params, null, info);
		assertEquals(200, info.code);
		// The two spaces before the word come from the empty body of the GET, which leaves the
		// echoed body field empty.
		assertEquals("sid=u42 GET q=1  图书", got);
	}

	@Test
	public void postSendsTheFormAndUnpacksAGzipBody() {
		ResponseInfo info = new ResponseInfo();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", "书");
		String got = new ALDHttpRequest(context, "s").httpPost(base + "/echo", params, info);
		assertEquals(200, info.code);
		// The POST has no query, which is echoed as null. The form value arrives URL-encoded as
		// UTF-8 (%E4%B9%A6).
		assertEquals("sid=u42 POST null name=%E4%B9%A6 图书", got);
	}

	@Test
	public void errorStatusesGiveNoBodyAndTheirCodes() throws Exception {
		ResponseInfo info = new ResponseInfo();
		assertNull(new ALDHttpRequest(context, "s").httpGet(base + "/login", info));
		assertEquals(401, info.code);
		assertNull(new ALDHttpRequest(context, "s").httpGet(base + "/nothing", info));
		// The server's 404 for an unregistered path and a refused connection both report -400,
		// while 401 comes through unchanged.
		assertEquals(-400, info.code);
		assertNull(new ALDHttpRequest(context, "s").httpGet("http://127.0.0.1:1/closed", info));
		assertEquals(-400, info.code);
	}
}
