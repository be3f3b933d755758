package com.obletec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the reader's DRM key server (a licence server; the real one cannot be had). It
 * refuses every licence: GET /drmc/authenticate (registration code) and GET /drmc/ticket (the
 * ticket holding a content key) both answer result-code 2 with "Order Relation doesn't exist", so
 * the reader gets no content key and billing pages stay locked. Point the SDK at it with the
 * SharedPreferences "CMReader" key DrmHostAddress = {@link #hostAddress()}.
 * Start alone: java com.obletec.server.DrmServer [port] (default 8095).
 */
public class DrmServer {

	static final String REFUSAL = "Order Relation doesn't exist";

	/** "path certificate-id" of each request, the certificate id from the CID header. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	private DrmServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/drmc/authenticate", this::refuse);
		server.createContext("/drmc/ticket", this::refuse);
		server.start();
	}

	/** Starts the server on a loopback port (0: a free one). */
	public static DrmServer start(int port) throws IOException {
		return new DrmServer(port);
	}

	private void refuse(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("CID"));
		byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("result-code", "2");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The DrmHostAddress setting: host:port. */
	public String hostAddress() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("DRM key server (refuses every licence) on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8095).hostAddress());
	}
}
