package com.obletec.server;

import com.obletec.server.ContentLibrary.Book;
import com.obletec.server.ContentLibrary.Chapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the reader SDK's content server (the real one cannot be had), on a loopback port.
 * GET/POST /portalapi dispatches on the Action header to the requests the SDK sends
 * (com.obletec.bplusc.presenter.nativerequest): sign-in (authenticate4, getToken: a plain
 * stand-in that lets anyone in), chapter lists paged as asked, chapter content by page,
 * content info, the recently-read list, magazine part content (multipart), downloads, and the two
 * subscribe requests. Replies are computed from the sample books of the data folder
 * ({@link ContentLibrary}); XML replies are gzipped under &lt;Response&gt; with a result-code
 * header. GET /files/&lt;content&gt;/&lt;chapter&gt; serves the book files by Range, GET /content/...
 * the books' images. Subscribing is a purchase and nothing pays here: paid chapters answer 2016
 * (must subscribe) and the subscribe requests answer 2016 too, unless a test has called
 * {@link #order(String)}. Point the SDK at it with the SharedPreferences "CMReader" key
 * HostAddress = {@link #hostAddress()} ({@link ReaderServers#start} sets it and the DRM server's key).
 * Start alone: java com.obletec.server.ContentServer [port] [drm port] (defaults 8094, 8095),
 * from the repository folder (data: stubs/server/data/content).
 */
public class ContentServer {

	public static final File DATA = new File("stubs/server/data/content");

	/** "Action?query" of each content request, "path range" of each file request. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** The DRM key server started with this one. */
	public final DrmServer drm;
	private final HttpServer server;
	private final ContentLibrary library;
	private final Set<String> ordered = Collections.synchronizedSet(new java.util.HashSet<>());
	/** The reader's place in each book read, oldest first: content id to {chapter id, offset}. */
	private final Map<String, String[]> bookmarks = Collections.synchronizedMap(new LinkedHashMap<>());
	private final AtomicInteger transactions = new AtomicInteger();

	private ContentServer(File data, int port, DrmServer drm) throws IOException {
		library = new ContentLibrary(data);
		this.drm = drm;
		for (int i = library.recent.size() - 2; i >= 0; i -= 2) {
			bookmarks.put(library.recent.get(i), new String[] { library.recent.get(i + 1), "0" });
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/portalapi", exchange -> handle(exchange, this::action));
		server.createContext("/files/", exchange -> handle(exchange, this::file));
		server.createContext("/content/", exchange -> handle(exchange, this::image));
		server.start();
	}

	/** Starts this server and the DRM key server on loopback ports (0: a free one). */
	public static ContentServer start(int port, int drmPort) throws IOException {
		return new ContentServer(DATA, port, DrmServer.start(drmPort));
	}

	/** For a test: the reader has paid for this content, so it reads and subscribes. */
	public void order(String contentId) {
		ordered.add(contentId);
	}

	/** The HostAddress setting: host:port/path. */
	public String hostAddress() {
		return host() + "/portalapi";
	}

	private String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		drm.stop();
	}

	public static void main(String[] args) throws IOException {
		ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8094, args.length > 1 ? Integer.parseInt(args[1]) : 8095);
		System.out.println("content server on " + s.hostAddress() + ", DRM key server on " + s.drm.hostAddress());
	}

	// ---------------------------------------------------------------- transport

	private interface Handler {
		void handle(HttpExchange exchange) throws IOException;
	}

	private static void handle(HttpExchange exchange, Handler handler) throws IOException {
		try {
			handler.handle(exchange);
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (IOException sent) {
				// the reply had begun: closing ends it
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String code, byte[] body) throws IOException {
		if (code != null) {
			exchange.getResponseHeaders().add("result-code", code);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A gzipped XML reply. */
	private static void reply(HttpExchange exchange, int code, String xml) throws IOException {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write(BookFiles.utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml));
		}
		send(exchange, 200, String.valueOf(code), zipped.toByteArray());
	}

	/** A multipart reply: parts of content type and bytes in turn, each part sized by Content-Length. */
	private static void multipart(HttpExchange exchange, int code, Object... parts) throws IOException {
		String boundary = "part" + UUID.randomUUID().toString().replace("-", "");
		BookFiles.Le body = new BookFiles.Le();
		for (int i = 0; i < parts.length; i += 2) {
			byte[] data = parts[i + 1] instanceof String ? BookFiles.utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + parts[i + 1])
					: (byte[]) parts[i + 1];
			body.put(BookFiles.utf8("--" + boundary + "\r\nContent-Type: " + parts[i] + "\r\nContent-Length: " + data.length + "\r\n\r\n"))
					.put(data).put(BookFiles.utf8("\r\n"));
		}
		body.put(BookFiles.utf8("--" + boundary + "--\r\n"));
		exchange.getResponseHeaders().add("Content-Type", "multipart/mixed; boundary=" + boundary);
		send(exchange, 200, String.valueOf(code), body.toByteArray());
	}

	static String el(String name, Object value) {
		String text = String.valueOf(value == null ? "" : value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static int integer(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	// ---------------------------------------------------------------- files

	/** GET /files/&lt;content id&gt;/&lt;chapter id&gt;, whole or by Range (bytes=a- or bytes=a-b). */
	private void file(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(exchange.getRequestURI().getPath() + " " + range);
		Book b = path.length == 4 ? library.books.get(path[2]) : null;
		Chapter c = b == null ? null : b.chapter(path[3]);
		if (c == null || !downloadable(b, c)) {
			send(exchange, 404, null, new byte[0]);
			return;
		}
		byte[] file = b.file(c);
		int from = 0;
		int to = file.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] ends = range.substring(6).split("-", -1);
			from = Integer.parseInt(ends[0].trim());
			to = ends[1].trim().isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1].trim()));
		}
		if (from > to) {
			exchange.getResponseHeaders().add("Content-Range", "bytes */" + file.length);
			send(exchange, 416, null, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		exchange.getResponseHeaders().add("Content-disposition", "attachment; filename=" + fileName(b, c));
		exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
		send(exchange, range == null ? 200 : 206, null, Arrays.copyOfRange(file, from, to + 1));
	}

	private static String fileName(Book b, Chapter c) {
		return b.html() ? b.id + ".meb" : b.id + "_" + c.id + ".vmag";
	}

	/** Where a chapter's file is; an MEB book is one file, named by its first chapter. */
	private String fileUrl(Book b, Chapter c) {
		return "http://" + host() + "/files/" + b.id + "/" + (b.html() ? b.chapters.get(0) : c).id;
	}

	/** GET /content/&lt;content id&gt;/&lt;image&gt;: covers and the pictures of online chapters. */
	private void image(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/content/".length());
		requests.add("/content/" + path);
		File f = new File(library.dir, path).getCanonicalFile();
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : null;
		if (type == null || !f.isFile() || !f.getPath().startsWith(library.dir.getCanonicalPath() + File.separator)) {
			send(exchange, 404, null, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		send(exchange, 200, null, Files.readAllBytes(f.toPath()));
	}

	private String logo(Book b) {
		return "http://" + host() + "/content/" + b.id + "/cover.png";
	}

	// ---------------------------------------------------------------- actions

	private void action(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestHeaders().getFirst("Action");
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(action + "?" + query);
		Map<String, String> q = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		exchange.getRequestBody().readAllBytes();
		Book b = library.books.get(q.get("contentId"));
		Chapter c = b == null ? null : current(b, q.get("chapterId"));
		if (action == null) {
			send(exchange, 404, null, new byte[0]);
			return;
		}
		switch (action) {
		case "authenticate4": {
			String user = exchange.getRequestHeaders().getFirst("x-obletec-msisdn");
			exchange.getResponseHeaders().add("tokenId", UUID.randomUUID().toString());
			reply(exchange, 0, "<Response><Authenticate4Rsp><UserInfo>" + el("userID", user == null || user.isEmpty() ? "guest" : user)
					+ "</UserInfo></Authenticate4Rsp></Response>");
			return;
		}
		case "getToken": {
			String token = UUID.randomUUID().toString();
			exchange.getResponseHeaders().add("tokenId", token);
			reply(exchange, 0, "<Response><GetTokenRsp>" + el("tokenId", token) + "</GetTokenRsp></Response>");
			return;
		}
		case "getSystemBookmark":
			reply(exchange, 0, "<Response><GetSystemBookmarkRsp>" + systemBookmarks() + "</GetSystemBookmarkRsp></Response>");
			return;
		case "getPartContent":
		case "subscribeContent4":
			if (c == null || b.html()) {
				multipart(exchange, 2013, "application/xml", "<Response/>");
			} else if (!readable(b, c) || action.equals("subscribeContent4") && !ordered.contains(b.id)) {
				multipart(exchange, 2016, "application/xml", product(b, c));
			} else {
				record(b, c, 0);
				String parameters = q.get("parameters") == null ? "" : q.get("parameters");
				multipart(exchange, 0, "application/xml", "<Response><GetChapterInfoRsp>" + chapterInfo(b, c, q, true) + "</GetChapterInfoRsp></Response>",
						"application/octet-stream", b.push(c, integer(parameters.split(",")[0], 0)));
			}
			return;
		default:
			break;
		}
		if (c == null && Arrays.asList("getChapterList", "getContentInfo", "getChapterInfo", "getChapterInfo2", "getReloadChapterInfo",
				"subscribeContent2", "downloadContent").contains(action)) {
			reply(exchange, 2013, "<Response/>");
			return;
		}
		switch (action) {
		case "getChapterList": {
			int start = Math.max(1, integer(q.get("start"), 1));
			int count = integer(q.get("count"), 100);
			List<Chapter> page = b.chapters.subList(Math.min(start - 1, b.chapters.size()), Math.min(start - 1 + Math.max(count, 0), b.chapters.size()));
			String[] mark = bookmarks.get(b.id);
			Chapter marked = mark == null ? null : b.chapter(mark[0]);
			Chapter last = b.chapters.get(b.chapters.size() - 1);
			reply(exchange, 0, "<Response><GetChapterListRsp>" + el("totalRecordCount", b.chapters.size()) + about(b)
					+ (marked == null ? "" : "<Bookmark>" + el("chapterID", marked.id) + el("chapterName", marked.name) + el("position", mark[1])
							+ el("chapterSize", b.size(marked)) + "</Bookmark>")
					+ "<LastestChapter>" + el("chapterId", last.id) + el("volumnName", b.get("volume")) + el("chapterName", last.name)
					+ el("chapterSize", b.size(last)) + "</LastestChapter>" + volumes(b, page) + "</GetChapterListRsp></Response>");
			return;
		}
		case "getContentInfo": {
			Chapter last = b.chapters.get(b.chapters.size() - 1);
			reply(exchange, 0, "<Response><GetContentInfoRsp><ContentInfo>" + el("contentID", b.id) + el("contentName", b.get("name")) + about(b)
					+ el("longDescription", b.get("description")) + el("contentType", b.contentType()) + el("chargeMode", b.chargeMode())
					+ el("canDownload", 1) + el("isFinished", b.get("finished")) + el("totalChapterCount", b.chapters.size())
					+ "<LastestChapter>" + el("chapterID", last.id) + el("chapterName", last.name) + el("chapterSize", b.size(last))
					+ "</LastestChapter>" + volumes(b, b.chapters) + "</ContentInfo></GetContentInfoRsp></Response>");
			return;
		}
		case "getChapterInfo":
		case "getChapterInfo2":
		case "getReloadChapterInfo":
		case "subscribeContent2": {
			if (!readable(b, c) || action.equals("subscribeContent2") && !ordered.contains(b.id)) {
				reply(exchange, 2016, product(b, c));
				return;
			}
			String root = action.equals("getChapterInfo") ? "GetChapterInfoRsp"
					: action.equals("getReloadChapterInfo") ? "GetReloadChapterInfoRsp" : "GetChapterInfo2Rsp";
			reply(exchange, 0, "<Response><" + root + ">" + el("contentChargeMode", b.chargeMode()) + el("isFinished", b.get("finished"))
					+ el("isMixed", 0) + chapterInfo(b, c, q, action.equals("getChapterInfo")) + "</" + root + "></Response>");
			return;
		}
		case "downloadContent": {
			if (!downloadable(b, c)) {
				reply(exchange, 2016, product(b, c));
				return;
			}
			reply(exchange, 0, "<Response><DownloadContentRsp><DownloadInfo>" + el("url", fileUrl(b, c)) + el("size", b.file(c).length)
					+ el("mimeType", "application/octet-stream") + el("contentType", b.contentType())
					+ el("transactionId", transactions.incrementAndGet()) + "</DownloadInfo></DownloadContentRsp></Response>");
			return;
		}
		default:
			send(exchange, 404, null, new byte[0]);
		}
	}

	/** The asked chapter; none, "", "null" or "-1" ask for where the reader is in the book, else the first. */
	private Chapter current(Book b, String chapterId) {
		if (chapterId == null || chapterId.isEmpty() || chapterId.equals("-1") || chapterId.equals("null")) {
			String[] mark = bookmarks.get(b.id);
			Chapter marked = mark == null ? null : b.chapter(mark[0]);
			return marked != null ? marked : b.chapters.get(0);
		}
		return b.chapter(chapterId);
	}

	private boolean readable(Book b, Chapter c) {
		return ordered.contains(b.id) || b.chargeMode() != 1 && !c.paid;
	}

	/** An MEB book downloads with its paid chapters locked unless the whole book is sold; a magazine chapter as it reads. */
	private boolean downloadable(Book b, Chapter c) {
		return b.html() ? b.chargeMode() != 1 || ordered.contains(b.id) : readable(b, c);
	}

	private void record(Book b, Chapter c, int offset) {
		synchronized (bookmarks) {
			bookmarks.remove(b.id);
			bookmarks.put(b.id, new String[] { c.id, String.valueOf(offset) });
		}
	}

	private String about(Book b) {
		return el("authorName", b.get("author")) + el("smallLogo", logo(b)) + el("bigLogo", logo(b)) + el("description", b.get("description"));
	}

	private String volumes(Book b, List<Chapter> chapters) throws IOException {
		StringBuilder x = new StringBuilder("<VolumnInfoList><VolumnInfo>" + el("volumnName", b.get("volume")) + "<ChapterInfoList>");
		for (Chapter c : chapters) {
			x.append("<ChapterInfo>").append(el("chapterID", c.id)).append(el("chapterName", c.name)).append(el("type", c.paid ? 1 : 0))
					.append(el("chapterSize", b.size(c))).append("</ChapterInfo>");
		}
		return x.append("</ChapterInfoList></VolumnInfo></VolumnInfoList>").toString();
	}

	/** The 2016 body: what must be bought to read the chapter. */
	private static String product(Book b, Chapter c) {
		String price = b.get("price").isEmpty() ? "20" : b.get("price");
		String what = b.chargeMode() == 1 ? b.get("name") : b.get("name") + " " + c.name;
		return "<Response><ContentProductInfoRsp>" + el("isOrdered", 0) + el("chargeMode", b.chargeMode()) + "<ProductInfo>"
				+ el("productID", "P" + b.id + (b.chargeMode() == 1 ? "" : "_" + c.id))
				+ el("feeDescription", what + "：" + price + "阅点") + el("chargeDesc", price + "阅点") + el("price", price)
				+ "</ProductInfo></ContentProductInfoRsp></Response>";
	}

	/**
	 * A chapter's ChapterInfo. HTML chapters: the page asked (pageOrder from 0; -1 the last; -2 or
	 * below the one holding offset) with every page's place, the following pages' text too when
	 * fetchRemaining is 1; when whole, numberOfPages pages from the one asked (all that follow by
	 * default) make the content. Magazine chapters: the file's address.
	 */
	private String chapterInfo(Book b, Chapter c, Map<String, String> q, boolean whole) throws IOException {
		StringBuilder x = new StringBuilder("<ChapterInfo>").append(el("chapterID", c.id)).append(el("chapterName", c.name))
				.append(el("orderNum", c.index + 1)).append(el("type", c.paid ? 1 : 0));
		if (b.html()) {
			List<Object[]> pages = b.pages(c, "http://" + host() + "/content/" + b.id + "/");
			int order = integer(q.get("pageOrder"), 0);
			int offset = Math.max(0, integer(q.get("offset"), 0));
			if (order == -1) {
				order = pages.size() - 1;
			} else if (order < 0) {
				for (order = pages.size() - 1; order > 0 && (Integer) pages.get(order)[0] > offset; order--) {
				}
			}
			order = Math.min(order, pages.size() - 1);
			record(b, c, (Integer) pages.get(order)[0]);
			int asked = whole ? integer(q.get("numberOfPages"), pages.size()) : 1;
			StringBuilder content = new StringBuilder();
			StringBuilder list = new StringBuilder("<PageList>");
			for (int i = 0; i < pages.size(); i++) {
				content.append(i >= order && i < order + asked ? pages.get(i)[2] : "");
				list.append("<PageInfo>").append(el("order", i)).append(el("offset", pages.get(i)[0])).append(el("count", pages.get(i)[1]))
						.append(i > order && "1".equals(q.get("fetchRemaining")) ? el("pageContent", pages.get(i)[2]) : "").append("</PageInfo>");
			}
			x.append(el("totalCount", b.size(c))).append(el("totalPage", pages.size())).append(el("pageOrder", order))
					.append(el("content", content)).append(list).append("</PageList>");
		} else {
			record(b, c, 0);
			x.append(el("content", fileUrl(b, c))).append(el("mimeType", "application/octet-stream")).append(el("contentType", b.contentType()));
		}
		for (int i : new int[] { -1, 1 }) {
			int at = c.index + i;
			if (at >= 0 && at < b.chapters.size()) {
				Chapter n = b.chapters.get(at);
				String tag = i < 0 ? "PrevChapter" : "NextChapter";
				x.append('<').append(tag).append('>').append(el("chapterID", n.id)).append(el("chapterName", n.name))
						.append(el("chargeMode", n.paid ? b.chargeMode() : 0)).append(el("type", n.paid ? 1 : 0))
						.append(el("price", n.paid ? (b.get("price").isEmpty() ? "20" : b.get("price")) : "0")).append("</").append(tag).append('>');
			}
		}
		return x.append("</ChapterInfo>").toString();
	}

	private String systemBookmarks() {
		List<Map.Entry<String, String[]>> marks;
		synchronized (bookmarks) {
			marks = new ArrayList<>(bookmarks.entrySet());
		}
		Collections.reverse(marks);
		StringBuilder x = new StringBuilder(el("totalRecordCount", marks.size()) + "<ContentInfoList>");
		for (Map.Entry<String, String[]> mark : marks) {
			Book b = library.books.get(mark.getKey());
			Chapter c = b == null ? null : b.chapter(mark.getValue()[0]);
			if (c != null) {
				x.append("<ContentInfo>").append(el("contentID", b.id)).append(el("contentName", b.get("name"))).append(about(b))
						.append(el("bookmarkID", b.id + "_" + c.id)).append(el("chapterID", c.id)).append(el("chapterName", c.name))
						.append(el("contentType", b.contentType())).append(el("isUpdate", 0)).append("</ContentInfo>");
			}
		}
		return x.append("</ContentInfoList>").toString();
	}
}
