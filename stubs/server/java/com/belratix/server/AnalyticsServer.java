package com.belratix.server;

import com.belratix.mandroid.tools.FormatTool;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics server that com.belratix.mandroid reports to (the real one cannot be
 * had). A plain receiver on loopback: each GET ?d=... is decoded with FormatTool into
 * {behavior key, start ms, end ms, infos}, kept in {@link #received} and answered "ok".
 * Point the SDK at it with the system property belratix.SEND_URL=http://127.0.0.1:PORT/track.
 * Start alone: java com.belratix.server.AnalyticsServer [port] (default 8093).
 */
public class AnalyticsServer {

	public final List<String[]> received = new CopyOnWriteArrayList<String[]>();
	private final HttpServer server;

	public AnalyticsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/track", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			int status = 400;
			if (query != null && query.startsWith("d=")) {
				String[] record = FormatTool.parse(URLDecoder.decode(query.substring(2), "UTF-8"));
				if (record != null) {
					received.add(record);
					System.out.println("analytics: " + String.join(" | ", record));
					status = 200;
				}
			}
			byte[] body = (status == 200 ? "ok" : "bad request").getBytes("UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The URL to give the SDK as belratix.SEND_URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		AnalyticsServer s = new AnalyticsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
		System.out.println("analytics stand-in listening at " + s.url());
	}
}
