package com.md.yunread.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Stand-in for the library portal server the app talks to (the *.action and /servlet/ endpoints
 * of URLConstants and ApiConstants; the real server cannot be had). A JDK HTTP server on loopback
 * that answers each endpoint the app calls with the fields the app reads, computed from the data
 * file stubs/server/data/portal/portal.json (libraries, readers, an order already sent, paper
 * books and e-books, categories, subjects) and from what the app posts while it runs (carts,
 * orders, addresses, profile edits, shelf books and categories, collected books, notes,
 * recommendations, e-book borrows), kept in memory. Covers, logos, head photos and the e-book
 * download are files under stubs/server/data/portal (an e-book is sent as the app opens it: an
 * encrypted zip holding the .epub); uploaded images are kept and served under /upload/.
 * Sign-in is a plain stand-in: accounts are the data file's readers (and those registered while it
 * runs); the SMS code of registration is printed on the console instead of sent. Payment is not
 * made here: orders with postage stay unpaid.
 * Point the app at it with SharedPreferences "config", key "url" = {@link #url()}.
 * Start alone: java com.md.yunread.portal.PortalServer [port [data folder]] (default 8090).
 */
public class PortalServer {

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** One request: query and form (or multipart) fields, a JSON body, an uploaded file. */
	static final class Req {
		final Map<String, String> p = new HashMap<String, String>();
		JSONObject json;
		byte[] file;
		String base;

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		long l(String k, long d) {
			try {
				return Long.parseLong(s(k));
			} catch (NumberFormatException e) {
				return d;
			}
		}

		int i(String k, int d) {
			return (int) l(k, d);
		}
	}

	private final HttpServer server;
	private final File dir;
	private final JSONObject data;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final List<JSONObject> books = new ArrayList<JSONObject>(), libraries = new ArrayList<JSONObject>(),
			readers = new ArrayList<JSONObject>(), addresses = new ArrayList<JSONObject>(),
			carts = new ArrayList<JSONObject>(), orders = new ArrayList<JSONObject>(),
			racks = new ArrayList<JSONObject>(), sorts = new ArrayList<JSONObject>(),
			collects = new ArrayList<JSONObject>(), notes = new ArrayList<JSONObject>(),
			marks = new ArrayList<JSONObject>(), recommends = new ArrayList<JSONObject>(),
			borrows = new ArrayList<JSONObject>();
	private final Map<String, String[]> smsCodes = new java.util.LinkedHashMap<String, String[]>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();
	/** The key of the e-book archives, with the record id after it (as the app's EncryptManager opens them). */
	private static final String BOOK_KEY = "M7e5t*a_d+a_";
	private long nextId = 5000;

	public PortalServer(int port, File dataDir) throws IOException, JSONException {
		dir = dataDir;
		data = new JSONObject(new String(Files.readAllBytes(new File(dir, "portal.json").toPath()), StandardCharsets.UTF_8));
		fill(books, "books");
		fill(libraries, "libraries");
		fill(readers, "readers");
		fill(addresses, "addresses");
		fill(orders, "orders");
		routes();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Starts a portal on a loopback port (0 = any free port) with the data of stubs/server/data/portal. */
	public static PortalServer start(int port) throws IOException, JSONException {
		return new PortalServer(port, new File("stubs/server/data/portal"));
	}

	/** The address to store as SharedPreferences "config" / "url". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The SMS code last sent to the number (what the reader's phone would show), or null. */
	public synchronized String smsCode(String telnum) {
		String code = null;
		for (String[] sent : smsCodes.values()) {
			code = sent[0].equals(telnum) ? sent[1] : code;
		}
		return code;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		PortalServer s = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				new File(args.length > 1 ? args[1] : "stubs/server/data/portal"));
		System.out.println("portal stand-in listening at " + s.url());
	}

	// ---------------------------------------------------------------- transport

	private void serve(HttpExchange x) throws IOException {
		// a path that starts with "//" parses as an authority: put it back
		java.net.URI uri = x.getRequestURI();
		String path = ((uri.getRawAuthority() == null ? "" : "/" + uri.getRawAuthority()) + uri.getRawPath()).replaceAll("/{2,}", "/");
		byte[] body;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		try {
			Req r = read(x);
			Handler h = routes.get(path);
			Object reply;
			if (h != null) {
				synchronized (this) {
					reply = h.handle(r);
				}
			} else {
				reply = file(path, r);
			}
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = path.endsWith(".gif") ? "image/gif" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
			} else if (reply == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			} else {
				String text = reply.toString();
				if (text.startsWith("<")) {
					type = "text/html;charset=UTF-8";
				}
				body = text.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		System.out.println("portal: " + x.getRequestMethod() + " " + path + " -> " + status);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private Req read(HttpExchange x) throws IOException, JSONException {
		Req r = new Req();
		r.base = "http://" + x.getRequestHeaders().getFirst("Host");
		form(r.p, x.getRequestURI().getRawQuery());
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try (InputStream in = x.getRequestBody()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1;) {
				buffer.write(b, 0, n);
			}
		}
		byte[] bytes = buffer.toByteArray();
		String contentType = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		if (contentType.startsWith("application/json")) {
			r.json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
		} else if (contentType.startsWith("multipart/")) {
			// the first part's content: after its blank line, up to the next boundary
			byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
			int end = indexOf(bytes, boundary, start);
			if (start >= 4 && end > start) {
				r.file = java.util.Arrays.copyOfRange(bytes, start, end);
			}
		} else {
			form(r.p, new String(bytes, StandardCharsets.UTF_8));
		}
		return r;
	}

	private static void form(Map<String, String> p, String s) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** An e-book as it is downloaded: a zip archive holding the .epub, encrypted (standard zip encryption) with the key. */
	private static byte[] sealed(File epub, String key) throws Exception {
		File zip = File.createTempFile("ebook", ".zip");
		zip.delete();
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(key);
		new ZipFile(zip).addFile(epub, parameters);
		try {
			return Files.readAllBytes(zip.toPath());
		} finally {
			zip.delete();
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Files of the data folder and uploaded images. */
	private Object file(String path, Req r) throws IOException {
		if (uploads.containsKey(path)) {
			return uploads.get(path);
		}
		File f = new File(dir, path).getCanonicalFile();
		if (!path.contains("..") && f.isFile() && !f.getName().endsWith(".json")) {
			return Files.readAllBytes(f.toPath());
		}
		return null;
	}

	// ---------------------------------------------------------------- data helpers

	private void fill(List<JSONObject> list, String key) throws JSONException {
		JSONArray a = data.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject flag(int returnflag) throws JSONException {
		return o("returnflag", returnflag);
	}

	private static List<JSONObject> where(List<JSONObject> list, Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			if (test.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	private static JSONObject find(List<JSONObject> list, String key, Object value) {
		for (JSONObject o : list) {
			if (String.valueOf(value).equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	private static JSONArray array(List<?> list) {
		JSONArray a = new JSONArray();
		for (Object o : list) {
			a.put(o);
		}
		return a;
	}

	private static <T> List<T> page(List<T> list, int offset, int count) {
		int from = Math.max(0, Math.min(offset, list.size()));
		return list.subList(from, Math.max(from, Math.min(list.size(), from + Math.max(count, 0))));
	}

	/** Page number paging (1 = first page; 0 or less also the first). */
	private static <T> List<T> pageNo(List<T> list, int pageNo, int size) {
		return page(list, (Math.max(pageNo, 1) - 1) * size, size);
	}

	private long id() {
		return ++nextId;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private static String day(long offsetDays) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private JSONObject book(Object id) {
		return find(books, "id", id);
	}

	private List<JSONObject> kind(String kind) {
		return where(books, b -> kind.equals(b.optString("kind")));
	}

	private static boolean holds(JSONObject b, long libid) {
		JSONArray a = b.optJSONArray("libraries");
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optLong(i) == libid) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> sorted(List<JSONObject> list, String key, boolean desc) {
		List<JSONObject> out = new ArrayList<JSONObject>(list);
		Comparator<JSONObject> c = (a, b) -> {
			Object x = a.opt(key), y = b.opt(key);
			if (x instanceof Number && y instanceof Number) {
				return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
			}
			return String.valueOf(x).compareTo(String.valueOf(y));
		};
		out.sort(desc ? c.reversed() : c);
		return out;
	}

	private JSONObject reader(Req r) {
		String id = r.p.containsKey("userID") ? r.s("userID") : r.s("userid");
		return find(readers, "userid", id);
	}

	private JSONObject library(Object libid) {
		return find(libraries, "libraryid", libid);
	}

	private static long uid(JSONObject reader) {
		return reader == null ? -1 : reader.optLong("userid");
	}

	private static String slash(String path) {
		return path.isEmpty() || path.startsWith("/") ? path : "/" + path;
	}

	// ---------------------------------------------------------------- book replies

	/** A paper book in the search engine's shape: id plus the upper-case fields under "list". */
	private static JSONObject doc(JSONObject b) throws JSONException {
		return o("id", b.getLong("id"), "list", upper(b));
	}

	private static JSONObject upper(JSONObject b) throws JSONException {
		return o("BOOKTITLE", b.optString("title"), "AUTHOR", b.optString("author"), "PICFILE", b.optString("cover"),
				"BOOKPRICE", money(b.optDouble("price")), "BOOKDESC", b.optString("desc"), "PUBLISH", b.optString("publish"),
				"PUBLISHDATE", b.optString("publishdate"), "ISBN", b.optString("isbn"));
	}

	private static JSONObject docs(List<JSONObject> all, List<JSONObject> page) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject b : page) {
			a.put(doc(b));
		}
		return o("total", all.size(), "docs", a);
	}

	/** An e-book (or a book of the e-book lists): lower-case fields; the lists spell the id and cover keys variously. */
	private static JSONObject item(JSONObject b) throws JSONException {
		return o("recordid", b.getLong("id"), "ecordid", b.getLong("id"), "booktitle", b.optString("title"),
				"author", b.optString("author"), "publish", b.optString("publish"), "picfile", b.optString("cover"),
				"pilfile", b.optString("cover"), "bookdesc", b.optString("desc"));
	}

	private static JSONArray items(List<JSONObject> page) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject b : page) {
			a.put(item(b));
		}
		return a;
	}

	private static boolean contains(JSONObject b, String keyword, String field) {
		if (keyword.isEmpty() || keyword.equals("null")) {
			return true;
		}
		switch (field) {
		case "BOOKTITLE":
			return b.optString("title").contains(keyword);
		case "AUTHOR":
			return b.optString("author").contains(keyword);
		case "YWDL":
			return b.optString("typedm").equals(keyword);
		default:
			return (b.optString("title") + " " + b.optString("author") + " " + b.optString("publish") + " "
					+ b.optString("isbn")).contains(keyword);
		}
	}

	/** sortfields "FIELD:desc:type", e.g. BOOKPRICE:desc:int; none keeps the data order. */
	private static List<JSONObject> sortBy(List<JSONObject> list, String sortfields) {
		String[] s = sortfields.split(":");
		String key = s[0].equals("BOOKPRICE") ? "price" : s[0].equals("PUBLISHDATE") ? "publishdate"
				: s[0].equals("BOOKTITLE") ? "title" : null;
		return key == null ? list : sorted(list, key, s.length > 1 && s[1].equals("desc"));
	}

	private JSONObject bookInfo(JSONObject b) throws JSONException {
		String isbn = b.optString("isbn");
		return o("booktitle", b.optString("title"), "author", b.optString("author"), "isbn", isbn,
				"picfile", b.optString("cover"), "publish", b.optString("publish"), "publishdate", b.optString("publishdate"),
				"bookprice", money(b.optDouble("price")), "bookdesc", b.optString("desc"), "bookdir", b.optString("dir"),
				"epubfile", b.has("file") ? "/mobile/downloadsEbook.action?bookid=" + b.getLong("id") : "",
				"nosymbolisbn", isbn.replace("-", ""), "bookscore", String.valueOf(b.optDouble("score", 0)),
				"recommendcount", where(recommends, x -> x.optLong("recordid") == b.optLong("id")).size());
	}

	// ---------------------------------------------------------------- endpoints

	private void on(String path, Handler h) {
		routes.put(path, h);
	}

	private void routes() {
		account();
		catalogue();
		shelf();
		borrowing();
		orders();
	}

	/** The reader's data as login returns it (the fields Tools.saveReaderInfo reads). */
	private JSONObject login(JSONObject reader, Req r) throws JSONException {
		JSONObject reply = new JSONObject(reader.toString());
		JSONObject lib = library(reader.optLong("libraryid"));
		reply.put("returnflag", 0);
		reply.put("headphoto", reader.optString("headphoto").isEmpty() ? "" : r.base + slash(reader.optString("headphoto")));
		reply.put("mobilephone", lib == null ? "" : lib.optString("logo"));
		reply.put("libraryname", lib == null ? "" : lib.optString("libraryname"));
		reply.put("librarycode", lib == null ? "" : lib.optString("librarycode"));
		reply.put("yydflag", lib == null ? "0" : lib.optString("yydflag"));
		reply.put("token", Long.toHexString(reader.optLong("userid") * 7919 + reader.optString("password").hashCode()));
		reply.put("currentRoleName", name(data.getJSONArray("identities"), reader.optString("currentRoleid")));
		reply.put("currentAcademyName", name(data.getJSONArray("academies"), reader.optString("currentAcademyid")));
		reply.put("currentDepartmentName", name(departments(), reader.optString("currentDepartmentid")));
		reply.put("customDepartmentName", name(departments(), reader.optString("customDepartmentid")));
		return reply;
	}

	private JSONArray departments() throws JSONException {
		JSONArray out = new JSONArray(), academies = data.getJSONArray("academies");
		for (int i = 0; i < academies.length(); i++) {
			JSONArray c = academies.getJSONObject(i).getJSONArray("children");
			for (int j = 0; j < c.length(); j++) {
				out.put(c.getJSONObject(j));
			}
		}
		return out;
	}

	/** The names of the comma-separated ids in a list of {id, name}. */
	private static String name(JSONArray list, String ids) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).optString("id").equals(id)) {
					sb.append(sb.length() == 0 ? "" : ",").append(list.getJSONObject(i).optString("name"));
				}
			}
		}
		return sb.toString();
	}

	private void account() {
		on("/mobile/login4Mobile.action", r -> {
			JSONObject reader = find(readers, "username", r.s("username"));
			return reader == null || !reader.optString("password").equals(r.s("password")) ? flag(1) : login(reader, r);
		});
		on("/mobile/uplogin4Mobile.action", r -> reader(r) == null ? flag(1) : login(reader(r), r));
		// registration and password reset: an SMS code for the number, printed instead of sent
		Handler code = r -> {
			String tel = r.s("telnum");
			boolean reset = r.p.containsKey("reset");
			boolean exists = find(readers, "username", tel) != null;
			if (!tel.matches("1\\d{10}") || reset && !exists) {
				return o("rzcxid", "error");
			}
			if (exists && !reset) {
				return o("rzcxid", "exist");
			}
			String id = String.valueOf(id()), sms = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(id, new String[] {tel, sms});
			System.out.println("portal: SMS code for " + tel + ": " + sms);
			return o("rzcxid", id);
		};
		on("/admin/CyzcInfoAction.action", code);
		on("/admin/CyiphoneupdateAction.action", r -> {
			r.p.put("reset", "1");
			return code.handle(r);
		});
		on("/admin/CyuserInfoAction.action", r -> {
			String[] sent = smsCodes.get(r.s("rzcxid"));
			if (sent == null || !sent[0].equals(r.s("telnum")) || find(readers, "username", r.s("telnum")) != null
					|| r.s("password").isEmpty()) {
				return o("rztype", 2);
			}
			if (!sent[1].equals(r.s("dxsjm"))) {
				return o("rztype", 1);
			}
			smsCodes.remove(r.s("rzcxid"));
			readers.add(o("userid", id(), "username", sent[0], "password", r.s("password"), "nickname", "", "telphone", sent[0],
					"email", "", "headphoto", "", "libraryid", -1, "addtime", now(), "isyunread", 0, "islibyunbook", 0,
					"currentRoleid", "", "currentAcademyid", "", "currentDepartmentid", "", "customDepartmentid", "", "rank", 1));
			return o("rztype", 0);
		});
		on("/admin/CyforgotPasswordAction.action", r -> {
			String[] sent = smsCodes.get(r.s("rzcxid"));
			JSONObject reader = find(readers, "username", r.s("telnum"));
			if (sent == null || reader == null || !sent[0].equals(r.s("telnum")) || !sent[1].equals(r.s("dxsjm"))
					|| r.s("password").isEmpty()) {
				return o("rztype", "error");
			}
			smsCodes.remove(r.s("rzcxid"));
			reader.put("password", r.s("password"));
			return o("rztype", "success");
		});
		on("/mobile/updatePassword4Mobile.action", r -> {
			JSONObject reader = reader(r);
			if (r.s("oldpassword").isEmpty() || r.s("newpassword").isEmpty()) {
				return flag(1);
			}
			if (reader == null || !reader.optString("username").equals(r.s("username"))) {
				return flag(2);
			}
			if (!reader.optString("password").equals(r.s("oldpassword"))) {
				return flag(3);
			}
			reader.put("password", r.s("newpassword"));
			return flag(0);
		});
		Handler upload = r -> {
			if (r.file == null || r.file.length == 0) {
				return flag(1);
			}
			String path = "/upload/" + id() + ".png";
			uploads.put(path, r.file);
			return o("returnflag", 0, "imagepath", path.substring(1));
		};
		on("/servlet/UploadHeadImages", upload);
		on("/servlet/UploadBookImages", upload);
		on("/servlet/UploadUserImage", r -> set(r, "headphoto", r.s("headphoto"), true));
		on("/mobile/updateNickname4Mobile.action", r -> set(r, "nickname", r.s("nickname"), true));
		on("/mobile/updateEmail4Mobile.action", r -> set(r, "email", r.s("email"), r.s("email").contains("@")));
		on("/mobile/updateUserinfo4Mobile.action", r -> {
			String field = r.s("field");
			if (field.equals("academy")) {
				set(r, "currentDepartmentid", r.s("valueplus1"), true);
			}
			String key = field.equals("identity") ? "currentRoleid" : field.equals("academy") ? "currentAcademyid"
					: field.equals("focusDepartment") ? "customDepartmentid" : field;
			return set(r, key, r.s("value"), key.matches("currentRoleid|currentAcademyid|customDepartmentid|qq|sendfbtype|acceptchemail|acceptenemail"));
		});
		on("/mobile/userIdentity4Mobile.action", r -> o("returnflag", 0, "identityArray", data.getJSONArray("identities")));
		on("/mobile/userAcademy4Mobile.action", r -> {
			JSONArray out = new JSONArray(), academies = data.getJSONArray("academies");
			for (int i = 0; i < academies.length(); i++) {
				out.put(o("parent", academies.getJSONObject(i)));
			}
			JSONObject reader = reader(r);
			return reader == null ? flag(2) : o("returnflag", 0, "academyArray", out, "currentAcademyid",
					reader.optString("currentAcademyid"), "currentDepartmentid", reader.optString("currentDepartmentid"));
		});
		on("/mobile/userFocusDepartment4Mobile.action", r -> reader(r) == null ? flag(2)
				: o("returnflag", 0, "departmentArray", departments(), "currentDepartmentid", reader(r).optString("customDepartmentid")));
		on("/mobile/removeLashLibrary.action", r -> {
			JSONObject reader = reader(r);
			if (reader == null || !reader.optString("username").equals(r.s("username"))
					|| !reader.optString("password").equals(r.s("userpwd"))) {
				return flag(1);
			}
			if (borrowed(uid(reader)) > 0) {
				return flag(3);
			}
			reader.put("libraryid", -1);
			reader.put("cardid", "");
			return flag(0);
		});
		on("/admin/flagYydAction.action", r -> {
			JSONObject lib = library(r.s("libid"));
			return lib != null && lib.optString("yydflag").equals("1") ? o("result", lib.optString("librarycode")) : o();
		});
		on("/admin/CyselectlibuserinfoAction.action", r -> {
			double lat = parse(r.s("lat")), lon = parse(r.s("lon"));
			List<JSONObject> near = new ArrayList<JSONObject>(libraries);
			near.sort(Comparator.comparingDouble(l -> Math.hypot(l.optDouble("lat") - lat, l.optDouble("lon") - lon)));
			JSONArray list = new JSONArray();
			for (JSONObject l : near) {
				list.put(o("appid", l.optString("appid"), "libraryid", l.optString("libraryid"), "libraryname", l.optString("libraryname")));
			}
			return o("libList", list, "thisaddress", list.getJSONObject(0));
		});
		on("/admin/libtelbinding.action", r -> {
			JSONObject reader = reader(r), lib = library(r.s("libid"));
			if (lib == null) {
				return o("flagshow", "0", "showdesc", "没有这个图书馆");
			}
			return reader != null && reader.optLong("libraryid") == lib.optLong("libraryid")
					? o("flagshow", "0", "showdesc", "已绑定" + lib.optString("libraryname") + "，读者证号 " + reader.optString("cardid"))
					: o("flagshow", "1", "showdesc", "请输入" + lib.optString("libraryname") + "的读者证号和密码");
		});
		on("/admin/CycyyzuserinfoAction.action", r -> bind(reader(r), library(r.s("libid")), r.s("username"), r.s("password")));
		on("/admin/lashLibrary4Mobile.action", r -> {
			JSONObject reader = find(readers, "username", r.s("username"));
			String msg = "";
			if (r.p.containsKey("card")) {
				JSONObject reply = bind(reader, library(r.s("libid")), r.s("card"), r.s("pwd"));
				msg = reply.getString("result").equals("success") ? "绑定成功！" : reply.getString("result").equals("iserror")
						? "此账号已绑定！" : "用户名或密码错误！";
			}
			StringBuilder options = new StringBuilder();
			for (JSONObject l : libraries) {
				options.append("<option value=\"").append(l.optLong("libraryid")).append("\">").append(l.optString("libraryname")).append("</option>");
			}
			return "<html><head><meta charset=\"UTF-8\"><title>绑定读者证</title></head><body><form method=\"post\">"
					+ "<input type=\"hidden\" name=\"username\" value=\"" + r.s("username").replaceAll("[^0-9A-Za-z]", "") + "\">"
					+ "<p>图书馆 <select name=\"libid\">" + options + "</select></p><p>读者证号 <input name=\"card\"></p>"
					+ "<p>密码 <input name=\"pwd\" type=\"password\"></p><p><input type=\"submit\" value=\"绑定\"></p></form>"
					+ (msg.isEmpty() ? "" : "<script>bindAction.showAlert('" + msg + "');</script>") + "</body></html>";
		});
		on("/mobile/getyunReadVersionsMessage.action", r -> {
			JSONObject v = new JSONObject(data.getJSONObject("version").toString());
			return v.put("returnflag", 0);
		});
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Sets one field of the reader: returnflag 0, 1 (bad value), 2 (no such reader). */
	private JSONObject set(Req r, String key, String value, boolean valid) throws JSONException {
		JSONObject reader = reader(r);
		if (reader == null) {
			return flag(2);
		}
		if (!valid) {
			return flag(1);
		}
		reader.put(key, value);
		return flag(0);
	}

	/** Binds the reader to a library card of the data: result success / iserror (card taken) / error. */
	private JSONObject bind(JSONObject reader, JSONObject lib, String card, String password) throws JSONException {
		JSONArray cards = lib == null ? new JSONArray() : lib.getJSONArray("cards");
		for (int i = 0; reader != null && i < cards.length(); i++) {
			JSONObject c = cards.getJSONObject(i);
			if (c.optString("username").equals(card) && c.optString("password").equals(password)) {
				for (JSONObject other : readers) {
					if (other != reader && other.optString("cardid").equals(card)) {
						return o("result", "iserror");
					}
				}
				reader.put("libraryid", lib.optLong("libraryid"));
				reader.put("cardid", card);
				return o("result", "success", "librarycode", lib.optString("librarycode"), "yydflag", lib.optString("yydflag"));
			}
		}
		return o("result", "error");
	}

	private void catalogue() {
		on("/mobile/bookInfo4Mobile.action", r -> {
			JSONObject b = book(r.s("bookID"));
			if (b == null) {
				return flag(r.s("bookID").isEmpty() ? 1 : 3);
			}
			JSONObject reply = o("returnflag", 0, "book", bookInfo(b));
			if (b.has("eid")) {
				reply.put("eid", String.valueOf(b.getLong("eid")));
			}
			return reply;
		});
		on("/mobile/ebookInfo4Mobile.action", r -> {
			JSONObject b = book(r.s("bookID"));
			if (b == null || !b.has("file")) {
				return flag(b == null ? 1 : 3);
			}
			return o("returnflag", 0, "book", bookInfo(b).put("filesize", new File(dir, b.getString("file")).length())
					.put("bz", b.optString("bz")).put("filetype", b.optString("filetype")));
		});
		on("/mobile/bookinfo3party4Mobile.action", r -> {
			for (JSONObject b : kind("paper")) {
				if (b.optString("isbn").replace("-", "").equals(r.s("isbn").replace("-", ""))) {
					return o("returnflag", 0, "bookID", b.getLong("id"));
				}
			}
			return flag(r.s("isbn").isEmpty() ? 1 : 2);
		});
		on("/mobile/downloadsEbook.action", r -> {
			JSONObject b = book(r.s("bookid"));
			return b == null || !b.has("file") ? null : sealed(new File(dir, b.getString("file")), BOOK_KEY + b.getLong("id"));
		});
		on("/mobile/epubLoad4Mobile.action", r -> {
			JSONObject b = book(r.s("bookID"));
			if (b == null || reader(r) == null) {
				return flag(1);
			}
			b.put("downloads", b.optInt("downloads") + 1);
			return flag(0);
		});
		// paper book lists (page numbers in firstResult / curpage)
		on("/mobile/newweek4Mobile.action", r -> {
			List<JSONObject> all = sorted(kind("paper"), "addtime", true);
			JSONObject reply = docs(all, pageNo(all, r.i("firstResult", 1), r.i("maxResults", 15)));
			// the new-book tabs cut the author's three-character label off
			for (int i = 0; i < reply.getJSONArray("docs").length(); i++) {
				JSONObject list = reply.getJSONArray("docs").getJSONObject(i).getJSONObject("list");
				list.put("AUTHOR", "作者：" + list.getString("AUTHOR"));
			}
			return reply;
		});
		on("/mobile/yunreadMobile.action", r -> {
			List<JSONObject> all = where(kind("paper"), b -> b.optBoolean("yun") && holds(b, r.l("libraryid", -1)));
			return docs(all, pageNo(all, r.i("firstResult", 1), r.i("maxResults", 15)));
		});
		Handler yun = r -> {
			boolean library = r.p.containsKey("library");
			List<JSONObject> all = sortBy(where(kind("paper"), b -> b.optBoolean("yun") && (!library || holds(b, r.l("libraryid", -1)))
					&& contains(b, r.s("keyword"), r.s("sfield"))), r.s("sortfields"));
			return docs(all, pageNo(all, r.i("curpage", 1), r.i("pagesize", 15)));
		};
		on("/mobile/yunbooklistMobile.action", yun);
		on("/mobile/searchyunbooklist.action", r -> {
			r.p.put("library", "1");
			return yun.handle(r);
		});
		on("/mobile/hotyunbookMobile.action", r -> {
			List<JSONObject> all = sorted(where(kind("paper"), b -> b.optBoolean("yun")), "hot", true);
			JSONArray a = new JSONArray();
			for (JSONObject b : pageNo(all, r.i("curpage", 1), r.i("pagesize", 15))) {
				a.put(upper(b).put("id", b.getLong("id")));
			}
			return o("total", all.size(), "docs", a);
		});
		on("/mobile/searchBook4Mobile.action", r -> {
			boolean ebook = r.s("booktype").equals("1");
			List<JSONObject> all = where(kind(ebook ? "ebook" : "paper"), b -> contains(b, r.s("keyword"), "")
					&& (!r.p.containsKey("libraryid") || holds(b, r.l("libraryid", -1))));
			if (ebook) {
				return o("totalnum", all.size(), "ebooklist", items(page(all, r.i("firstResult", 0), r.i("maxResults", 15))));
			}
			return docs(all, pageNo(all, r.i("firstResult", 1), r.i("maxResults", 15)));
		});
		on("/mobile/booktypeMobile.action", r -> o("typelist", data.getJSONArray("booktypes")));
		// e-book lists (offsets in firstResult; a category's e-books take page numbers, 1 = first)
		on("/mobile/epubhotBooklist.action", r -> {
			List<JSONObject> all = sorted(kind("ebook"), "hot", true);
			return o("totalnum", all.size(), "bookLists", items(page(all, r.i("firstResult", 0), r.i("maxResults", 15))));
		});
		on("/mobile/newEbook4Mobile.action", r -> {
			List<JSONObject> all = sorted(where(kind("ebook"), b -> !r.p.containsKey("libraryid") || holds(b, r.l("libraryid", -1))),
					"addtime", true);
			return o("NumFound", all.size(), "bookLists", items(page(all, r.i("firstResult", 0), r.i("maxResults", 15))));
		});
		on("/mobile/bookSort4Mobile.action", r -> {
			JSONArray tagtb = new JSONArray(), tags = data.getJSONArray("tags");
			for (int i = 0; i < tags.length(); i++) {
				tagtb.put(o("parent", tags.getJSONObject(i)));
			}
			return o("returnflag", 0, "tagtb", tagtb);
		});
		on("/mobile/ebookList4Mobile.action", r -> {
			List<String> tagids = tagAndChildren(r.s("tagid"));
			List<JSONObject> all = where(kind("ebook"), b -> hasTag(b, tagids) && contains(b, r.s("keyword"), ""));
			return o("totalnum", all.size(), "bookLists", items(pageNo(all, r.i("firstResult", 1), r.i("maxResult", 15))));
		});
		on("/mobile/bookList4Mobile.action", r -> {
			List<String> tagids = tagsNamed(r.s("keyword"));
			boolean ebook = r.s("booktype").equals("1");
			List<JSONObject> all = where(kind(ebook ? "ebook" : "paper"), b -> hasTag(b, tagids));
			if (ebook) {
				return o("totalnum", all.size(), "bookLists", items(page(all, r.i("firstResult", 0), r.i("maxResults", 15))));
			}
			return docs(all, pageNo(all, r.i("firstResult", 1), r.i("maxResults", 15)));
		});
		on("/mobile/subjectType4Mobile.action", r -> {
			JSONArray out = new JSONArray(), academies = data.getJSONArray("academies");
			for (int i = 0; i < academies.length(); i++) {
				JSONObject a = academies.getJSONObject(i);
				JSONArray children = new JSONArray(), c = a.getJSONArray("children");
				StringBuilder ids = new StringBuilder();
				for (int j = 0; j < c.length(); j++) {
					children.put(o("departmentname", c.getJSONObject(j).optString("name"), "deparsortid", c.getJSONObject(j).optString("id")));
					ids.append(j == 0 ? "" : ",").append(c.getJSONObject(j).optString("id"));
				}
				out.put(o("parent", o("categoryname", a.optString("name"), "deparsortids", ids.toString(), "children", children)));
			}
			return o("returnflag", 0, "subjectcategory", out);
		});
		on("/mobile/subjectTypeBookList4Mobile.action", r -> {
			List<String> ids = java.util.Arrays.asList(r.s("deparsortids").split(","));
			List<JSONObject> all = where(kind(r.s("booktype").equals("1") ? "ebook" : "paper"), b -> ids.contains(b.optString("dept")));
			return docs(all, pageNo(all, r.i("firstResult", 1), r.i("maxResults", 15)));
		});
		on("/mobile/bookClc.action", r -> {
			JSONArray out = new JSONArray(), clc = data.getJSONArray("clc");
			for (int i = 0; i < clc.length(); i++) {
				out.put(o("parent", clc.getJSONObject(i)));
			}
			return o("returnflag", 0, "classsetting", out);
		});
		on("/mobile/ClcBookList4Mobile.action", r -> {
			List<JSONObject> all = where(kind("paper"), b -> !r.s("sortvalue").isEmpty() && b.optString("clc").startsWith(r.s("sortvalue")));
			return docs(all, pageNo(all, r.i("firstResult", 1), r.i("maxResults", 15)));
		});
	}

	private List<String> tagAndChildren(String tagid) throws JSONException {
		List<String> out = new ArrayList<String>();
		JSONArray tags = data.getJSONArray("tags");
		for (int i = 0; i < tags.length(); i++) {
			JSONObject t = tags.getJSONObject(i);
			JSONArray c = t.getJSONArray("children");
			boolean parent = t.optString("tagid").equals(tagid);
			for (int j = 0; j < c.length(); j++) {
				if (parent || c.getJSONObject(j).optString("tagid").equals(tagid)) {
					out.add(c.getJSONObject(j).optString("tagid"));
				}
			}
			if (parent) {
				out.add(tagid);
			}
		}
		return out;
	}

	/** The tags named by a keyword (a parent name covers its children). */
	private List<String> tagsNamed(String keyword) throws JSONException {
		List<String> out = new ArrayList<String>();
		JSONArray tags = data.getJSONArray("tags");
		for (int i = 0; i < tags.length(); i++) {
			JSONObject t = tags.getJSONObject(i);
			if (t.optString("keyword").equals(keyword)) {
				out.addAll(tagAndChildren(t.optString("tagid")));
			}
			JSONArray c = t.getJSONArray("children");
			for (int j = 0; j < c.length(); j++) {
				if (c.getJSONObject(j).optString("keyword").equals(keyword)) {
					out.add(c.getJSONObject(j).optString("tagid"));
				}
			}
		}
		return out;
	}

	private static boolean hasTag(JSONObject b, List<String> tagids) {
		JSONArray a = b.optJSONArray("tags");
		for (int i = 0; a != null && i < a.length(); i++) {
			if (tagids.contains(a.optString(i))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- shelf, collected books, notes

	private void shelf() {
		on("/mobile/collectBook4Mobile.action", r -> {
			JSONObject reader = reader(r), b = book(r.s("bookID"));
			if (reader == null || b == null) {
				return flag(1);
			}
			if (!where(racks, x -> x.optLong("userid") == uid(reader) && x.optLong("recordid") == b.optLong("id")).isEmpty()) {
				return flag(2);
			}
			long rackid = id();
			racks.add(o("rackid", rackid, "userid", uid(reader), "recordid", b.getLong("id"), "booktype", r.s("booktype"),
					"readstatus", r.s("readstatus"), "remark", r.s("remark"), "sortid", r.i("sortid", 0), "rate", "0%",
					"opentime", "", "borrowtime", ""));
			return o("returnflag", 0, "rackid", rackid);
		});
		on("/mobile/deleteBook4Mobile.action", r -> removed(racks, x -> x.optLong("userid") == uid(reader(r))
				&& x.optString("recordid").equals(r.s("bookID"))));
		on("/mobile/updateBookRackMobile.action", r -> update(find(racks, "rackid", r.s("rackID")), "sortid", r.i("sortID", 0)));
		on("/mobile/updatebookRemark4Mobile.action", r -> {
			JSONObject rack = find(racks, "rackid", r.s("rackid"));
			update(rack, "readstatus", r.s("readstatus"));
			update(rack, "remark", r.s("remark"));
			return update(rack, "sortid", r.i("sortid", 0));
		});
		on("/mobile/querySortType4Mobile.action", r -> {
			List<JSONObject> mine = where(sorts, x -> x.optLong("userid") == uid(reader(r)));
			JSONArray list = new JSONArray();
			for (JSONObject s : mine) {
				list.put(o("sortid", s.getLong("sortid"), "sortname", s.getString("sortname")));
			}
			return o("returnflag", 0, "totalnum", mine.size(), "bookSortList", list);
		});
		on("/mobile/addSortType4Mobile.action", r -> {
			JSONObject reader = reader(r);
			if (reader == null || r.s("sortname").isEmpty()) {
				return flag(1);
			}
			if (!where(sorts, x -> x.optLong("userid") == uid(reader) && x.optString("sortname").equals(r.s("sortname"))).isEmpty()) {
				return flag(2);
			}
			long sortid = id();
			sorts.add(o("sortid", sortid, "userid", uid(reader), "sortname", r.s("sortname")));
			return o("returnflag", 0, "sortid", sortid);
		});
		on("/mobile/updateSortType4Mobile.action", r -> r.s("sortname").isEmpty() ? flag(1)
				: update(mine(sorts, "sortid", r.s("sortID"), reader(r)), "sortname", r.s("sortname")));
		on("/mobile/deleteSortType4Mobile.action", r -> {
			JSONObject sort = mine(sorts, "sortid", r.s("sortID"), reader(r));
			if (sort == null) {
				return flag(2);
			}
			sorts.remove(sort);
			for (JSONObject x : where(racks, x -> x.optLong("sortid") == sort.optLong("sortid"))) {
				x.put("sortid", 0);
			}
			for (JSONObject x : where(collects, x -> x.optLong("sortid") == sort.optLong("sortid"))) {
				x.put("sortid", 0);
			}
			return flag(0);
		});
		on("/mobile/mark2CollectBook4Mobile.action", r -> {
			JSONObject reader = reader(r), b = book(r.s("recordID"));
			if (reader == null) {
				return flag(2);
			}
			if (b == null) {
				return flag(3);
			}
			for (JSONObject c : collects) {
				if (c.optLong("userid") == uid(reader) && c.optLong("recordid") == b.optLong("id")) {
					return o("returnflag", 5, "cbookid", c.getLong("cbookid"));
				}
			}
			return o("returnflag", 0, "cbookid", collect(uid(reader), b.getLong("id"), b.optString("kind").equals("ebook") ? 1 : 0,
					b.optString("title"), b.optString("author"), b.optString("publish"), b.optString("isbn"), b.optString("cover"),
					"", r.i("sortID", 0)));
		});
		on("/mobile/addCollectBook4Mobile.action", r -> reader(r) == null || r.s("title").isEmpty() ? flag(1)
				: o("returnflag", 0, "cbookid", collect(uid(reader(r)), 0, 0, r.s("title"), r.s("author"), r.s("publish"), "",
						r.s("picfile"), r.s("remarks"), r.i("sortID", 0))));
		on("/mobile/collectBookInfo4Mobile.action", r -> {
			JSONObject c = find(collects, "cbookid", r.s("cbookID"));
			if (c == null) {
				return flag(2);
			}
			JSONObject sort = find(sorts, "sortid", c.optLong("sortid"));
			return new JSONObject(c.toString()).put("returnflag", 0).put("sortname", sort == null ? "" : sort.optString("sortname"));
		});
		on("/mobile/updateCollectBook4Mobile.action", r -> {
			String field = r.s("field").equals("title") ? "booktitle" : r.s("field").matches("sort|sortID") ? "sortid" : r.s("field");
			if (!field.matches("booktitle|author|publish|picfile|remarks|sortid")) {
				return flag(1);
			}
			return update(find(collects, "cbookid", r.s("cbookID")), field, field.equals("sortid") ? (Object) r.l("value", 0) : r.s("value"));
		});
		on("/mobile/deleteCollectBook4Mobile.action", r -> removed(collects, x -> x.optLong("userid") == uid(reader(r))
				&& x.optString("cbookid").equals(r.s("cbookID"))));
		on("/mobile/deleteBookNote4Mobile.action", r -> removed(notes, x -> x.optString("noteid").equals(r.s("noteid"))));
		on("/mobile/uploadDate4Mobile.action", this::sync);
	}

	private long collect(long userid, long recordid, int booktype, String title, String author, String publish, String isbn,
			String picfile, String remarks, long sortid) throws JSONException {
		long cbookid = id();
		collects.add(o("cbookid", cbookid, "userid", userid, "recordid", recordid, "booktype", booktype, "booktitle", title,
				"author", author, "publish", publish, "isbn", isbn, "picfile", picfile, "remarks", remarks, "sortid", sortid,
				"bookdesc", recordid == 0 ? "" : book(recordid).optString("desc")));
		return cbookid;
	}

	private static JSONObject mine(List<JSONObject> list, String key, String value, JSONObject reader) {
		JSONObject o = find(list, key, value);
		return o != null && o.optLong("userid") == uid(reader) ? o : null;
	}

	private static JSONObject update(JSONObject o, String key, Object value) throws JSONException {
		if (o == null) {
			return flag(2);
		}
		o.put(key, value);
		return flag(0);
	}

	private static JSONObject removed(List<JSONObject> list, Predicate<JSONObject> test) throws JSONException {
		return flag(list.removeIf(test) ? 0 : 2);
	}

	/** Takes the reading progress, notes and marks the app uploads and answers with the reader's shelf. */
	private JSONObject sync(Req r) throws JSONException {
		JSONObject reader = reader(r);
		if (reader == null) {
			return flag(1);
		}
		long uid = uid(reader);
		JSONArray meta = new JSONArray(r.s("metadate").isEmpty() ? "[]" : r.s("metadate"));
		for (int i = 0; i < meta.length(); i++) {
			JSONObject m = meta.getJSONObject(i), rack = find(racks, "rackid", m.optString("rackid"));
			if (rack != null && rack.optLong("userid") == uid) {
				rack.put("rate", m.optString("rate").replace("%", "") + "%").put("opentime", m.optString("opentime"));
			}
		}
		merge(notes, "noteid", r.s("notemetadate"), uid);
		merge(marks, "bookmarkid", r.s("markmetadate"), uid);
		JSONArray sortlist = new JSONArray(), racklist = new JSONArray(), collectlist = new JSONArray();
		for (JSONObject s : where(sorts, x -> x.optLong("userid") == uid)) {
			sortlist.put(o("sortid", s.getLong("sortid"), "title", s.getString("sortname")));
		}
		for (JSONObject x : where(racks, x -> x.optLong("userid") == uid)) {
			JSONObject b = book(x.getLong("recordid"));
			JSONObject borrow = borrowOf(uid, x.getLong("recordid"));
			racklist.put(o("author", b.optString("author"), "booktitle", b.optString("title"), "bookdesc", b.optString("desc"),
					"opentime", x.optString("opentime"), "rate", x.optString("rate"), "booktype", x.optString("booktype"),
					"remark", x.optString("remark"), "rackreadstatus", x.optInt("readstatus"), "status", 0,
					"epubpath", b.has("file") ? "/mobile/downloadsEbook.action?bookid=" + b.getLong("id") : "",
					"picfile", b.optString("cover"), "isbn", b.optString("isbn"), "publish", b.optString("publish"),
					"publishdate", b.optString("publishdate"), "recordid", b.getLong("id"), "rackid", x.getLong("rackid"),
					"sortid", x.optLong("sortid"), "borrowtime", borrow == null ? "" : borrow.optString("borrowtimeStr"),
					"readstatus", borrow != null ? "0" : holds(b, reader.optLong("libraryid")) ? "1"
							: find(where(recommends, y -> y.optLong("userid") == uid), "recordid", b.getLong("id")) != null ? "2" : "3"));
		}
		for (JSONObject c : where(collects, x -> x.optLong("userid") == uid)) {
			collectlist.put(new JSONObject(c.toString()));
		}
		return o("returnflag", 0, "sortlist", sortlist, "bookracklist", racklist, "collectbooklist", collectlist,
				"booknotelist", array(where(notes, x -> x.optLong("userid") == uid)),
				"bookmarkarray", array(where(marks, x -> x.optLong("userid") == uid)));
	}

	/** Notes or marks uploaded by the app: new ones get an id, "isdelete" ones go. */
	private void merge(List<JSONObject> list, String idKey, String json, long uid) throws JSONException {
		JSONArray a = new JSONArray(json.isEmpty() ? "[]" : json);
		for (int i = 0; i < a.length(); i++) {
			JSONObject n = a.getJSONObject(i);
			String id = n.optString(idKey);
			JSONObject old = id.isEmpty() ? null : find(list, idKey, id);
			if (old != null) {
				list.remove(old);
			}
			if (!n.optString("isdelete").matches("1|true")) {
				n.put(idKey, old != null || id.matches("\\d+") && !id.equals("0") ? id : String.valueOf(id()));
				n.remove("isdelete");
				list.add(n.put("userid", uid));
			}
		}
	}

	// ---------------------------------------------------------------- recommendations and e-book borrowing

	private JSONObject borrowOf(long uid, long recordid) {
		for (JSONObject b : borrows) {
			if (b.optLong("userid") == uid && b.optLong("recordid") == recordid && b.optInt("status") == 0) {
				return b;
			}
		}
		return null;
	}

	private void borrowing() {
		on("/mobile/getRecommendStautsMobile.action", r -> {
			JSONObject reader = reader(r), b = book(r.s("bookID"));
			if (reader == null || b == null) {
				return flag(1);
			}
			if (r.s("booktype").equals("1")) {
				return o("returnflag", 0, "readstatus", borrowOf(uid(reader), b.getLong("id")) != null ? "0" : "1");
			}
			if (holds(b, reader.optLong("libraryid"))) {
				return o("returnflag", 0, "holdingStatus", "yes", "bookcopynum", String.valueOf(b.optInt("copies")));
			}
			boolean recommended = !where(recommends, x -> x.optLong("userid") == uid(reader) && x.optLong("recordid") == b.optLong("id")).isEmpty();
			return o("returnflag", 0, "holdingStatus", "no", "flowstatus", "", "recomendstatus", !recommended);
		});
		on("/mobile/recommendBook4Mobile.action", r -> {
			JSONObject reader = reader(r), b = book(r.s("bookID"));
			if (reader == null || b == null) {
				return flag(1);
			}
			if (!where(recommends, x -> x.optLong("userid") == uid(reader) && x.optLong("recordid") == b.optLong("id")).isEmpty()) {
				return flag(2);
			}
			JSONObject lib = library(reader.optLong("libraryid"));
			recommends.add(o("redid", id(), "userid", uid(reader), "recordid", b.getLong("id"), "booktype", r.s("booktype"),
					"libraryid", reader.optLong("libraryid"), "libraryname", lib == null ? "" : lib.optString("libraryname"),
					"recommendtime", now(), "status", "0"));
			return flag(0);
		});
		on("/mobile/cancelRecommendBook4Mobile.action", r -> removed(recommends, x -> x.optString("redid").equals(r.s("redid"))));
		on("/mobile/myRecommends4Mobile.action", r -> {
			List<JSONObject> mine = where(recommends, x -> x.optLong("userid") == uid(reader(r))
					&& (r.s("booktype").isEmpty() || x.optString("booktype").equals(r.s("booktype"))));
			JSONArray list = new JSONArray();
			for (JSONObject x : page(mine, r.i("firstResult", 0), r.i("maxResults", 15))) {
				JSONObject b = book(x.getLong("recordid"));
				list.put(new JSONObject(x.toString()).put("booktitle", b.optString("title")).put("picfile", b.optString("cover")));
			}
			return o("returnflag", 0, "totalnum", mine.size(), "recommendList", list);
		});
		on("/mobile/ebookspecifics.action", r -> {
			JSONObject reader = reader(r), b = book(r.s("bookID"));
			if (reader == null || b == null) {
				// 3: no such book, as bookInfo4Mobile answers (the e-book page first asks with bookID 0)
				return o("returnflag", reader != null && b == null ? 3 : 1, "accredit", 1, "readstatus", 0);
			}
			// 2: readable once borrowed (the reader's library has it); 0: not licensed, a trial read only
			int accredit = holds(b, reader.optLong("libraryid")) ? 2 : 0;
			// readstatus: 0 borrowed, 1 borrowable (as BookService.getEbookState and the detail screens read it)
			return o("returnflag", 0, "accredit", accredit, "readstatus", borrowOf(uid(reader), b.getLong("id")) != null ? "0" : "1");
		});
		on("/mobile/borrowBook4Mobile.action", r -> {
			JSONObject reader = reader(r), b = book(r.s("recordID"));
			if (reader == null || b == null || !b.has("file")) {
				return o("returnflag", 1, "message", "缺少请求参数");
			}
			if (!holds(b, reader.optLong("libraryid"))) {
				// 1: the borrow fails (2 would be the per-book borrow limit)
				return o("returnflag", 1, "message", "本馆没有此电子书，不能借阅");
			}
			if (borrowOf(uid(reader), b.getLong("id")) != null) {
				return o("returnflag", 3, "message", "已经借阅过本书");
			}
			borrows.add(o("userid", uid(reader), "recordid", b.getLong("id"), "status", 0, "borrowtimeStr", day(0),
					"returntimeStr", day(30)));
			return o("returnflag", 0, "message", "借阅成功，请在" + day(30) + "前归还");
		});
		on("/mobile/returnBook4Mobile.action", r -> {
			JSONObject borrow = borrowOf(uid(reader(r)), r.l("recordID", -1));
			if (borrow == null) {
				return flag(2);
			}
			borrow.put("status", 1).put("returntimeStr", day(0));
			return flag(0);
		});
		on("/mobile/borrowRecord4Mobile.action", r -> {
			JSONObject reader = reader(r);
			if (reader == null) {
				return flag(1);
			}
			List<JSONObject> mine = where(borrows, x -> x.optLong("userid") == uid(reader) && x.optInt("status") == r.i("status", 0));
			JSONArray list = new JSONArray();
			for (JSONObject x : page(mine, r.i("firstResult", 0), r.i("maxResults", 15))) {
				JSONObject b = book(x.getLong("recordid"));
				list.put(o("id", x.getLong("recordid"), "booktitle", b.optString("title"), "picfile", b.optString("cover"),
						"borrowtimeStr", x.optString("borrowtimeStr"), "returntimeStr", x.optString("returntimeStr"),
						"status", x.optInt("status"), "flag", 0));
			}
			return o("returnflag", 0, "totalnum", mine.size(), "list", list);
		});
	}

	// ---------------------------------------------------------------- cart, addresses, orders

	/** The reader's borrowing rule at the library: the books ordered and not yet returned or cancelled count. */
	private int borrowed(long uid) {
		int n = 0;
		for (JSONObject order : where(orders, x -> x.optLong("userid") == uid)) {
			JSONArray items = order.optJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				n += items.optJSONObject(i).optInt("status") <= 3 ? 1 : 0;
			}
		}
		return n;
	}

	/** Why the reader cannot borrow this book now ("" = can): the cytype / errorStr of CybookInfoAction. */
	private String cannotBorrow(JSONObject reader, JSONObject b) {
		JSONObject lib = reader == null ? null : library(reader.optLong("libraryid"));
		if (lib == null) {
			return "请先绑定成员馆";
		}
		if (b == null || !b.optBoolean("yun")) {
			return "此书籍不在芸书单内,无法借阅";
		}
		if (b.optInt("copies") <= 0) {
			return "此书暂无库存";
		}
		if (borrowed(uid(reader)) >= lib.optInt("maxborrow")) {
			return "借购数已满";
		}
		return "";
	}

	private void orders() {
		on("/mobile/dispcartlist.action", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : where(carts, x -> x.optLong("userid") == uid(reader(r)))) {
				JSONObject b = book(c.getLong("recordid"));
				list.put(o("cartid", c.getLong("cartid"), "recordid", b.getLong("id"), "booktitle", b.optString("title"),
						"author", b.optString("author"), "bookprice", b.optDouble("price"), "picfile", b.optString("cover"),
						"buytype", c.optInt("buytype"), "copynum", c.optInt("copynum")));
			}
			return o("borrowcartlist", list);
		});
		on("/mobile/checkborrowcart.action", r -> o("returnflag", inCart(uid(reader(r)), r.l("recordid", -1)) != null));
		on("/mobile/addborrowcart.action", r -> {
			JSONObject reader = reader(r), b = book(r.s("recordid")), lib = reader == null ? null : library(reader.optLong("libraryid"));
			long uid = uid(reader);
			boolean ok = lib != null && b != null && b.optString("kind").equals("paper") && inCart(uid, b.getLong("id")) == null
					&& where(carts, x -> x.optLong("userid") == uid).size() < lib.optInt("maxborrow");
			if (ok) {
				carts.add(o("cartid", id(), "userid", uid, "recordid", b.getLong("id"), "libraryid", r.l("libraryid", -1),
						"buytype", 0, "copynum", 1));
			}
			return o("returnflag", ok);
		});
		on("/mobile/delborrowcart.action", r -> o("returnflag", carts.removeIf(x -> x.optString("cartid").equals(r.s("cartids")))));
		on("/mobile/delborrowcart_1.action", r -> o("returnflag", carts.removeIf(x -> x.optLong("userid") == uid(reader(r))
				&& x.optString("recordid").equals(r.s("recordid")))));
		on("/admin/CybookInfoAction.action", r -> {
			String why = cannotBorrow(reader(r), book(r.s("recordid")));
			return why.isEmpty() ? o("cytype", "0") : o("cytype", "1", "errorStr", why);
		});
		on("/admin/CyrulevalueAction.action", r -> {
			JSONObject reader = reader(r), lib = library(r.s("libid"));
			if (reader == null || lib == null) {
				return new JSONArray();
			}
			JSONObject card = find(toList(lib.getJSONArray("cards")), "username", reader.optString("cardid"));
			return new JSONArray().put(o("id", String.valueOf(uid(reader)), "username", card == null ? reader.optString("nickname")
					: card.optString("name"), "rank", String.valueOf(reader.optInt("rank")), "tel", reader.optString("telphone"), "localeruledesc",
					lib.optString("localeruledesc"), "ruledesc", lib.optString("ruledesc"), "maxborrow", String.valueOf(lib.optInt("maxborrow")),
					"identitycard", card == null ? "" : card.optString("identitycard"), "cyid", reader.optString("cardid"),
					"borrow", String.valueOf(borrowed(uid(reader))), "bluserid", String.valueOf(uid(reader)),
					"freemailmenoy", String.valueOf(lib.optInt("freemaxmoney"))));
		});
		on("/admin/CymailinfoAction.action", r -> {
			JSONObject lib = library(r.s("libid"));
			List<JSONObject> mine = sorted(where(addresses, x -> x.optLong("userid") == uid(reader(r))), "cydefault", true);
			return o("userAddress", array(page(mine, 0, 1)), "ruleAddress", lib == null ? "" : String.join("、", toStrings(lib.getJSONArray("provinces"))));
		});
		on("/admin/CyaddressAction.action", r -> array(where(addresses, x -> x.optLong("userid") == uid(reader(r)))));
		on("/admin/CysaveAddressAction.action", r -> {
			if (reader(r) == null || r.s("recipient").isEmpty() || r.s("telnum").isEmpty()) {
				return o("result", "error");
			}
			addresses.add(o("id", id(), "userid", uid(reader(r)), "recipient", r.s("recipient"), "telnum", r.s("telnum"),
					"province", r.s("province"), "city", r.s("city"), "district", r.s("district"),
					"detailaddress", r.s("detailedaddress"), "zipcode", r.s("zipcode"),
					"cydefault", where(addresses, x -> x.optLong("userid") == uid(reader(r))).isEmpty() ? "1" : "0"));
			return o("result", "success");
		});
		on("/admin/CyupdateAddressAction.action", r -> {
			JSONObject a = mine(addresses, "id", r.s("id"), reader(r));
			String[] parts = r.s("address").split(";", 4);
			if (a == null || parts.length < 4) {
				return o("result", "error");
			}
			a.put("recipient", r.s("recipient")).put("telnum", r.s("telnum")).put("zipcode", r.s("zipcode")).put("province", parts[0])
					.put("city", parts[1]).put("district", parts[2]).put("detailaddress", parts[3]);
			return o("result", "success");
		});
		on("/admin/CyaddressdeleteAction.action", r -> o("result", addresses.removeIf(x -> x.optString("id").equals(r.s("id"))) ? "success" : "error"));
		on("/admin/CydefaultAddressAction.action", r -> {
			JSONObject a = mine(addresses, "id", r.s("id"), reader(r));
			if (a == null) {
				return o("result", "false");
			}
			for (JSONObject x : where(addresses, x -> x.optLong("userid") == a.optLong("userid"))) {
				x.put("cydefault", x == a ? "1" : "0");
			}
			return o("result", "true");
		});
		on("/mobile/ChecksendAddress.action", r -> {
			JSONObject a = mine(addresses, "id", r.s("addressid"), reader(r));
			return o("result", a != null && serves(library(r.s("libid")), a.optString("province")) ? "success" : "error");
		});
		on("/mobile/checkmailmoney.action", r -> {
			JSONObject reader = reader(r), lib = reader == null ? null : library(reader.optLong("libraryid"));
			return o("freemaxmoney", lib == null ? 0 : lib.optInt("freemaxmoney"), "mailmoney", postage(lib, parse(r.s("ordermoney"))));
		});
		on("/mobile/addOrder.action", r -> {
			JSONObject j = r.json == null ? new JSONObject() : r.json;
			Req f = new Req();
			f.p.put("userid", j.optString("userid"));
			JSONObject reader = reader(f), address = mine(addresses, "id", j.optString("addressid"), reader);
			if (reader == null || address == null) {
				return o("result", "error", "errorstr", reader == null ? "无此用户" : "请选择收货地址");
			}
			JSONArray list = j.optJSONArray("booklist");
			List<JSONObject> ok = new ArrayList<JSONObject>();
			JSONArray results = new JSONArray();
			String message = "下单成功";
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject b = book(list.getJSONObject(i).optString("recordid"));
				String why = b != null && active(uid(reader), b.getLong("id")) ? "此书正在借阅" : cannotBorrow(reader, b);
				if (why.isEmpty()) {
					ok.add(b);
				} else if (message.equals("下单成功")) {
					message = why;
				}
				results.put(o("result", why.isEmpty() ? "success" : "error", "recordid", b == null ? "" : String.valueOf(b.getLong("id")),
						"booktitle", b == null ? "" : b.optString("title")));
			}
			if (ok.isEmpty() || !message.equals("下单成功")) {
				return o("message", message.isEmpty() ? "下单失败" : message, "status", "0", "booklist", results);
			}
			JSONObject order = order(reader, address, ok, postage(reader, ok), "cart");
			if (order.optInt("status") == -1) {
				return o("message", "下单成功，请支付邮费", "status", "1", "ordernum", order.getString("ordernum"));
			}
			return o("message", "下单成功", "status", "1", "result", "success", "ordernum", order.getString("ordernum"), "bookinfo", results);
		});
		on("/mobile/ShoppingDeliveryAction.action", r -> {
			JSONObject reader = reader(r), address = mine(addresses, "id", r.s("addressid"), reader);
			List<JSONObject> ok = new ArrayList<JSONObject>();
			JSONArray info = new JSONArray();
			for (String id : r.s("recordid").split(",")) {
				JSONObject b = book(id);
				String why = cannotBorrow(reader, b);
				if (why.isEmpty() && b != null) {
					ok.add(b);
				}
				info.put(o("status", why.isEmpty() ? "success" : "error", "recordid", id));
			}
			if (address == null || ok.isEmpty()) {
				return o("result", "error", "errorstr", address == null ? "请选择收货地址" : "所选图书都不能借购");
			}
			return o("result", "success", "ordernum", order(reader, address, ok, postage(reader, ok), "cart").getString("ordernum"), "bookinfo", info);
		});
		on("/mobile/librarySchoolAction.action", r -> {
			JSONObject reader = reader(r);
			List<JSONObject> ok = new ArrayList<JSONObject>();
			for (String id : r.s("recordid").split(",")) {
				String why = cannotBorrow(reader, book(id));
				if (!why.isEmpty()) {
					return o("result", "error", "errorstr", why);
				}
				ok.add(book(id));
			}
			return o("result", order(reader, null, ok, 0, "school").getString("ordernum"));
		});
		on("/admin/CycreatedeliveryAction.action", r -> {
			JSONObject reader = reader(r), b = book(r.s("recordid"));
			String[] parts = r.s("address").split(";", 4);
			if (reader == null || b == null || parts.length < 4) {
				return o("result", "error");
			}
			if (!serves(library(r.s("libid")), parts[0])) {
				return o("result", "addresserror");
			}
			if (active(uid(reader), b.getLong("id"))) {
				return o("result", "borrowerror");
			}
			String why = cannotBorrow(reader, b);
			if (!why.isEmpty()) {
				return o("result", why.equals("借购数已满") ? "bookerror" : why.equals("此书暂无库存") ? "kcistrue" : "error");
			}
			JSONObject address = o("id", 0, "recipient", r.s("recipient"), "telnum", r.s("telnum"), "zipcode", r.s("zipcode"),
					"province", parts[0], "city", parts[1], "district", parts[2], "detailaddress", parts[3]);
			List<JSONObject> one = new ArrayList<JSONObject>();
			one.add(b);
			return o("result", order(reader, address, one, 0, "delivery").getString("ordernum"));
		});
		on("/mobile/BlanketOrderAction.action", r -> {
			List<JSONObject> mine = where(orders, x -> x.optLong("userid") == uid(reader(r)));
			JSONArray list = new JSONArray();
			for (JSONObject order : pageNo(mine, r.i("curpage", 1), r.i("pagesize", 1000))) {
				JSONArray info = new JSONArray();
				for (JSONObject item : lines(order)) {
					info.put(item);
				}
				list.put(o("addtime", order.getString("addtime"), "price", money(order.optDouble("price")), "status", order.getInt("status"),
						"lockpaynum", order.getString("ordernum"), "ordernum", order.getLong("ordernum"), "userid", order.getLong("userid"),
						"booknum", info.length(), "orderid", order.getLong("orderid"), "paymailmoney", order.optInt("paymailmoney"),
						"infojson", info));
			}
			return o("pagemap", o("totalnum", mine.size()), "orderList", list);
		});
		on("/mobile/searchCyorder.action", r -> {
			// 1: returned, 2: being borrowed (ordered, sent or at the reader's), 3: cancelled
			String wanted = r.s("status").equals("1") ? "4" : r.s("status").equals("3") ? "7" : "0123";
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject order : where(orders, x -> x.optLong("userid") == uid(reader(r)))) {
				mine.addAll(where(lines(order), item -> wanted.contains(item.optString("status"))));
			}
			return o("pagemap", o("totalnum", mine.size()), "orderList", array(pageNo(mine, r.i("curpage", 1), r.i("pagesize", 15))));
		});
		on("/admin/CyindentAction.action", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject order : where(orders, x -> x.optLong("userid") == uid(reader(r)) && x.optString("kind").equals("delivery"))) {
				for (JSONObject item : lines(order)) {
					list.put(item.put("orderid", String.valueOf(order.getLong("orderid"))).put("detailedaddress", order.optString("detailaddress"))
							.put("province", order.optString("province")).put("city", order.optString("city"))
							.put("district", order.optString("district")).put("recipient", order.optString("recipient")));
				}
			}
			return list;
		});
		on("/admin/logisticsAction.action", r -> {
			JSONObject order = find(orders, "ordernum", r.s("ordernum"));
			return order == null ? o("msg", "没有这个订单", "kttel", "", "ktname", "", "number", "")
					: o("msg", "ok", "kttel", "", "ktname", "", "number", "", "result", track(order));
		});
		on("/mobile/ytgwlAction.action", r -> {
			JSONObject order = find(orders, "orderid", r.s("orderid"));
			if (order == null) {
				return o("msg", "没有这个订单");
			}
			return o("result", track(order), "orderstatus", order.getInt("status"), "status", order.getInt("status"),
					"ordernum", order.getString("ordernum"), "number", "", "msg", "ok", "ktname", "", "kttel", "",
					"recipient", order.optString("recipient"), "telnum", order.optString("telnum"), "province", order.optString("province"),
					"city", order.optString("city"), "districe", order.optString("district"), "address", order.optString("detailaddress"));
		});
		on("/mobile/CancelOrder.action", r -> {
			JSONObject order = find(orders, "orderid", r.s("orderid"));
			if (order == null || !order.optString("status").matches("1|-1")) {
				return o("result", "订单不能取消", "resultflag", "error");
			}
			status(order, 3, 7, "订单已取消");
			return o("result", "订单已取消", "resultflag", "cancel");
		});
		on("/mobile/deleteBookAction.action", r -> o("result", orders.removeIf(x -> x.optString("orderid").equals(r.s("orderid"))
				&& x.optString("status").matches("3|-1")) ? "success" : "error"));
		// nothing is paid here, so there is nothing to refund
		on("/mobile/payrefund.action", r -> o("result", "error", "resultMsg", "此订单未支付，无需退款"));
		on("/mobile/ytgGetBookAction.action", r -> {
			JSONObject order = find(orders, "orderid", r.s("orderid"));
			if (order == null || order.getInt("status") != 4) {
				return o("result", "false", "message", "订单未发货，不能确认收货");
			}
			status(order, 5, 3, "已确认收货");
			return o("result", "true", "message", "已确认收货");
		});
		on("/admin/trueGetBookAction.action", r -> {
			JSONObject order = find(orders, "orderid", r.s("orderid"));
			if (order == null || order.getInt("status") != 4) {
				return o("result", "false");
			}
			status(order, 5, 3, "已确认收货");
			return o("result", "true");
		});
		on("/mobile/yydRenew.action", r -> {
			for (JSONObject order : orders) {
				JSONArray items = order.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					if (item.optString("orderdescid").equals(r.s("orderid")) && item.optInt("status") == 3 && !item.optBoolean("renewed")) {
						item.put("renewed", true).put("due", item.optLong("due") + 30L * 86400000L);
						return o("result", "success");
					}
				}
			}
			return o("result", "error");
		});
		Handler pay = r -> {
			StringBuilder unpaid = new StringBuilder();
			for (JSONObject order : where(orders, x -> x.optString("userid").equals(r.s("userid")) && x.optInt("status") == -1)) {
				unpaid.append("<p>订单 ").append(order.getString("ordernum")).append("：邮费 ￥").append(money(order.optInt("paymailmoney")))
						.append("，待付邮费</p>");
			}
			return "<html><head><meta charset=\"UTF-8\"><title>支付</title></head><body>" + unpaid
					+ "<p>支付服务不可用，订单未支付。</p></body></html>";
		};
		on("/mobile/payaction.action", pay);
		on("/mobile/xhpayaction.action", pay);
	}

	/** The library's postage: free from its freemaxmoney of books up. */
	private static int postage(JSONObject lib, double ordermoney) {
		return lib == null || ordermoney >= lib.optInt("freemaxmoney") ? 0 : lib.optInt("mailmoney");
	}

	private int postage(JSONObject reader, List<JSONObject> list) {
		double price = 0;
		for (JSONObject b : list) {
			price += b.optDouble("price");
		}
		return postage(library(reader.optLong("libraryid")), price);
	}

	private JSONObject inCart(long uid, long recordid) {
		for (JSONObject c : carts) {
			if (c.optLong("userid") == uid && c.optLong("recordid") == recordid) {
				return c;
			}
		}
		return null;
	}

	/** Whether the reader has an order of the book that is neither returned nor cancelled. */
	private boolean active(long uid, long recordid) throws JSONException {
		for (JSONObject order : where(orders, x -> x.optLong("userid") == uid)) {
			for (JSONObject item : toList(order.getJSONArray("items"))) {
				if (item.optLong("recordid") == recordid && item.optInt("status") <= 3) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean serves(JSONObject lib, String province) {
		return lib != null && toStrings(lib.optJSONArray("provinces")).contains(province);
	}

	private static List<JSONObject> toList(JSONArray a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	private static List<String> toStrings(JSONArray a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optString(i));
		}
		return out;
	}

	/** A new order of the books; with postage to pay it waits unpaid (-1), else it is placed (1). Ordered books leave the cart. */
	private JSONObject order(JSONObject reader, JSONObject address, List<JSONObject> list, double postage, String kind) throws JSONException {
		long uid = uid(reader);
		String time = now();
		boolean unpaid = postage > 0;
		JSONArray items = new JSONArray();
		double price = 0;
		for (JSONObject b : list) {
			price += b.optDouble("price");
			items.put(o("orderdescid", id(), "recordid", b.getLong("id"), "status", unpaid ? 0 : 1, "createtime", time));
			carts.removeIf(c -> c.optLong("userid") == uid && c.optLong("recordid") == b.optLong("id"));
		}
		long orderid = id();
		JSONObject order = o("orderid", orderid, "ordernum", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + orderid,
				"userid", uid, "kind", kind, "status", unpaid ? -1 : 1, "addtime", time, "price", price, "paymailmoney", (int) postage,
				"items", items, "events", new JSONArray().put(o("status", unpaid ? "订单已生成，待付邮费" : "订单已生成", "time", time)));
		if (address != null) {
			for (String k : new String[] {"recipient", "telnum", "province", "city", "district", "detailaddress", "zipcode"}) {
				order.put(k, address.optString(k));
			}
		} else {
			order.put("recipient", reader.optString("nickname")).put("telnum", reader.optString("telphone"))
					.put("detailaddress", library(reader.optLong("libraryid")).optString("libraryname") + "（到馆自取）");
		}
		orders.add(0, order);
		return order;
	}

	/** The order's books as the order lists show them; sytime is the days left while a book is at the reader's ("-N" when overdue). */
	private List<JSONObject> lines(JSONObject order) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject item : toList(order.getJSONArray("items"))) {
			JSONObject b = book(item.getLong("recordid"));
			long left = item.has("due") ? (item.getLong("due") - System.currentTimeMillis()) / 86400000L : 0;
			out.add(o("createtime", item.getString("createtime"), "orderdescid", item.getLong("orderdescid"),
					"price", money(b.optDouble("price")), "status", item.getInt("status"), "ordernum", order.getString("ordernum"),
					"picfile", b.optString("cover"), "booktitle", b.optString("title"), "isbn", b.optString("isbn"),
					"sytime", item.getInt("status") == 3 ? String.valueOf(left) : "", "recipient", order.optString("recipient"),
					"recordid", String.valueOf(b.getLong("id"))));
		}
		return out;
	}

	private void status(JSONObject order, int status, int itemStatus, String event) throws JSONException {
		order.put("status", status);
		for (JSONObject item : toList(order.getJSONArray("items"))) {
			item.put("status", itemStatus);
			if (itemStatus == 3) {
				item.put("due", System.currentTimeMillis() + 30L * 86400000L);
			}
		}
		order.getJSONArray("events").put(o("status", event, "time", now()));
	}

	/** The order's progress as the logistics screens read it (nothing is handed to a carrier here). */
	private static JSONObject track(JSONObject order) throws JSONException {
		JSONArray events = order.getJSONArray("events");
		return o("wlstatus", events.getJSONObject(events.length() - 1).getString("status"), "issign", order.getInt("status") == 5 ? "1" : "0",
				"deliverystatus", String.valueOf(order.getInt("status")), "list", events, "number", "", "type", "");
	}
}
