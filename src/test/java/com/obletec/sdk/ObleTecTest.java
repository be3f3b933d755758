/*
 * Runs the ObleTec singleton, its presenters, CM_ClientManager and DRMService end to end. setUp
 * starts the HTTP server on a free port, and each test puts the canned answers it needs into
 * replies, keyed by Action or path. setUp also points the CMReader host preferences at that
 * server, hands the app a bound MainService and initialises ObleTec last. SDK calls report back
 * through the ui Handler, which copies each message into messages. await idles the main looper
 * until a message with the wanted what value turns up, and requests is used to check what the
 * server was sent.
 */
package com.obletec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;

import org.robolectric.RuntimeEnvironment;

import com.ixmerex.sdk.httpservice.aidl.NativeService;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.drm.DRMService;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.http.connect.CM_ClientManager;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation.CM_HttpRequestType;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.presenter.GetPartContentPresenter;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.sdk.exception.PermissionErrorException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's jobs through ObleTec, its presenters and the transport, against a loopback server of
 * the test's own that dispatches on the Action header and answers gzip XML with a result-code.
 */
@RunWith(RobolectricTestRunner.class)
public class ObleTecTest {

	/**
	 * Ten bytes served by the /books/ context in ranges; a finished download must hold exactly
	 * these bytes.
	 */
	private static final byte[] BOOK = "0123456789".getBytes(StandardCharsets.UTF_8);
	private HttpServer server;
	private String host;
	/** Replies by Action (or DRM path): result-code, body, and a content type for a raw body. */
	private final Map<String, String[]> replies = new HashMap<>();
	/** "Action?query" of each request the server got. */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Shared between the test thread and the handler, and cleared or trimmed by tests that wait
	 * twice for the same what value.
	 */
	private final List<Message> messages = new CopyOnWriteArrayList<>();
	private final Handler ui = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a Message once handleMessage returns, so a copy is kept instead.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context catches every path not under /books/, because HttpServer routes each
		// request to the longest matching context prefix.
		server.createContext("/", exchange -> {
			String action = exchange.getRequestHeaders().getFirst("Action");
			// DRM requests carry no Action header, so they are keyed by path, for example
			// "/drmc/ticket".
			String key = action != null ? action : exchange.getRequestURI().getPath();
			requests.add(key + "?" + exchange.getRequestURI().getRawQuery());
			// An unknown key is answered with no result-code header and an empty body.
			String[] reply = replies.getOrDefault(key, new String[] { null, "" });
			byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
			// A third element means a raw body sent with that content type and not gzipped, as the
			// multipart part-content reply needs.
			if (reply.length > 2) {
				exchange.getResponseHeaders().add("Content-Type", reply[2]);
			} else if (action != null) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(body);
				}
				body = zipped.toByteArray();
			}
			// A null code leaves the header out, which is the case the test for a missing result
			// code depends on.
			if (reply[0] != null) {
				exchange.getResponseHeaders().add("result-code", reply[0]);
			}
			// Every answer carries tokenId token-1, which the authentication test expects to find
			// stored.
			exchange.getResponseHeaders().add("tokenId", "token-1");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/books/", exchange -> {
			// substring(6) drops "bytes=", and the -1 split limit keeps an empty end, so
			// "bytes=3-" splits into ["3", ""].
			String[] range = exchange.getRequestHeaders().getFirst("Range").substring(6).split("-", -1);
			int from = Integer.parseInt(range[0]);
			// An open or too-large end is clamped to the last byte, so "bytes=0-" serves 0 to 9 of
			// the 10 bytes.
			int to = range[1].isEmpty() ? BOOK.length - 1 : Math.min(Integer.parseInt(range[1]), BOOK.length - 1);
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + BOOK.length);
			exchange.getResponseHeaders().add("Content-disposition", "attachment; filename=b1.meb");
			// Partial content of to - from + 1 bytes; for 0-9 that is 10.
			exchange.sendResponseHeaders(206, to - from + 1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(BOOK, from, to - from + 1);
			}
		});
		server.start();
		host = "127.0.0.1:" + server.getAddress().getPort();

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
		// The portal API sits under /portalapi on the same host, while DRM requests go to the bare
		// host.
		app.getSharedPreferences("CMReader", 0).edit().putString("HostAddress", host + "/portalapi")
				.putString("DrmHostAddress", host).commit();
		// The system would bind MainService; here the test hands its binder over.
		Intent bind = new Intent(NativeService.class.getName()).setClass(app, MainService.class);
		// Only created, with no start command, so the binder below is the only way the app reaches
		// it.
		MainService service = Robolectric.buildService(MainService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, MainService.class), service.onBind(bind));
		// Fixed 720 by 1280 screen metrics are passed to init.
		DisplayMetrics dm = new DisplayMetrics();
		dm.widthPixels = 720;
		dm.heightPixels = 1280;
		// Called after the preferences and the service binding are in place.
		ObleTec.getInstance().init(app, dm, null);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Waits for the reply message of the given kind, with the main looper running. */
	private Message await(int what) throws InterruptedException {
		// At most 200 rounds 50 ms apart, about 10 s. Each round idles the main looper so that
		// posted messages reach ui, and it returns the first match, leaving older messages of the
		// same kind in the list.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : messages) {
				if (m.what == what) {
					return m;
				}
			}
			Thread.sleep(50);
		}
		// Lists the requests the server received, so a wrong Action name or query is easy to see.
		throw new AssertionError("no reply " + what + ", server got " + requests);
	}

	@Test
	public void authenticateStoresTheTokenAndTheUser() throws Exception {
		replies.put("authenticate4", new String[] { "0",
				"<Response><Authenticate4Rsp><UserInfo><userID>u42</userID></UserInfo></Authenticate4Rsp></Response>" });

		ObleTec.getInstance().SDKAuthenticate("ent-1", "reader-1", ui);

		// The reply with what 16 must carry arg1 0.
		assertEquals(0, await(16).arg1);
		assertEquals("token-1", BPlusCApp.GetTokenId());
		assertEquals("u42", com.obletec.bplusc.preferences.ReaderPreferences.getUserID());
		// getRawQuery returns null when there is no query, and the handler records that as the
		// text "null".
		assertTrue(requests.toString(), requests.contains("authenticate4?null"));
	}

	@Test
	public void theVisitorIdJoinsTheWebViewCookieAsItsOwnEntry() {
		CookieManager.getInstance().setCookie("http://wap.portal.example/", "JSESSIONID=s1");
		com.obletec.bplusc.preferences.ReaderPreferences.setGuestId("13800000000");

		String cookie = HttpUtils.getCookie();
		// The cookie set on the WebView comes first, then the visitor id as its own "; "-separated
		// entry ending in ";".
		assertTrue(cookie, cookie.startsWith("JSESSIONID=s1; userVistorId=13800000000;"));
	}

	@Test
	public void initWithoutTheSmsPermissionIsRefused() {
		Application app = RuntimeEnvironment.getApplication();
		// Only SMS is denied; the other permissions granted in setUp stay in place.
		shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
		try {
			ObleTec.getInstance().init(app, new DisplayMetrics(), null);
			// fail() throws an AssertionError, which the catch of Exception below does not take.
			fail();
		} catch (Exception e) {
			// The cast makes any other exception type fail the test with a ClassCastException.
			assertEquals(547, ((PermissionErrorException) e).getCode());
		}
	}

	@Test
	public void chapterListIsRequestedByNameAndParsed() throws Exception {
		replies.put("getChapterList", new String[] { "0", "<Response><GetChapterListRsp><totalRecordCount>2</totalRecordCount>"
				+ "<VolumnInfoList><VolumnInfo><volumnName>V1</volumnName><ChapterInfoList>"
				+ "<ChapterInfo><chapterID>c1</chapterID><chapterName>One</chapterName><type>0</type></ChapterInfo>"
				+ "<ChapterInfo><chapterID>c2</chapterID><chapterName>Two</chapterName><type>1</type></ChapterInfo>"
				+ "</ChapterInfoList></VolumnInfo></VolumnInfoList></GetChapterListRsp></Response>" });

		ObleTec.getInstance().getChapterList("b1", 1, 20, ui);

		Message reply = await(67);
		assertEquals(0, reply.arg1);
		assertEquals(2, ((ChapterListRsp) reply.obj).getTotalRecordCount());
		assertEquals(1, ((ChapterListRsp) reply.obj).getVolumnInfoList().size());
		// The query must list contentId, start and count in this order.
		assertTrue(requests.toString(), requests.contains("getChapterList?contentId=b1&start=1&count=20"));
	}

	@Test
	public void contentInfoAndChapterInfoReachTheirHandlers() throws Exception {
		replies.put("getContentInfo", new String[] { "0",
				"<Response><GetContentInfoRsp><ContentInfo><contentName>Book</contentName></ContentInfo></GetContentInfoRsp></Response>" });
		// Chapter info is answered with result-code 7071 and an empty response.
		replies.put("getChapterInfo", new String[] { "7071", "<Response/>" });

		ObleTec.getInstance().getContentInfo("b1", ui);
		ObleTec.getInstance().getChapterInfo("b1", "c1", "1", null, null, ui);

		// Both requests are in flight at once; await picks each reply out by its what value,
		// whatever order they arrive in.
		XML.Doc doc = (XML.Doc) await(76).obj;
		assertEquals("Book", ((XML.Doc.Element) doc.get("Response.GetContentInfoRsp.ContentInfo.contentName").get(0)).getValue());
		assertEquals(7071, await(2).arg1);
		// The code 7071 must map to the app's server_response_7071 string.
		assertEquals(RuntimeEnvironment.getApplication().getString(com.md.yunread.app.R.string.server_response_7071),
				BPlusCApp.getResponseInfo("7071"));
		assertTrue(requests.toString(), requests.contains("getChapterInfo?contentId=b1&chapterId=c1&pageOrder=1"));
	}

	@Test
	public void aBookIsDownloadedIntoTheTableAndDeleted() throws Exception {
		// The download URL points back to this server's /books/ context, and size 10 matches BOOK.
		replies.put("downloadContent", new String[] { "0", "<Response><DownloadContentRsp><DownloadInfo><url>http://" + host
				+ "/books/b1.meb</url><size>10</size><contentType>1</contentType></DownloadInfo></DownloadContentRsp></Response>" });
		HashMap<String, String> book = new HashMap<>();
		book.put("contentID", "b1");
		book.put("contentName", "Book");
		book.put("contentType", "1");
		book.put("chargeMode", "0");

		ObleTec.getInstance().download(book, ui);
		Intent start = null;
		// Polls for the service start request that download() makes, with the sleep in the loop's
		// update step.
		for (int i = 0; i < 200 && start == null; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// The system would start DownloadContentService for the DOWNLOAD_START request.
		Robolectric.buildService(DownloadContentService.class, start).create().startCommand(0, 1);
		int finished = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH.ordinal();
		// Waits, about 10 s at most, for the stored status to reach the DOWNLOAD_FINISH ordinal.
		for (int i = 0; i < 200 && ObleTec.getInstance().getDownloadStatus("b1") != finished; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(finished, ObleTec.getInstance().getDownloadStatus("b1"));
		// Reads the file at the localPath recorded in the download table, which must hold the ten
		// served bytes.
		assertEquals("0123456789", new String(Files.readAllBytes(Paths.get(DownloadDAO.Instance().getBookList("b1").localPath)),
				StandardCharsets.UTF_8));
		ObleTec.getInstance().deleteDownloadBook("b1");
		// Deleting the book also removes its row from the download table.
		assertNull(DownloadDAO.Instance().getBookList("b1"));
	}

	@Test
	public void refusedDownloadsAreShownToTheUser() throws Exception {
		HashMap<String, String> book = new HashMap<>();
		book.put("contentID", "b2");
		book.put("contentType", "1");
		replies.put("downloadContent", new String[] { "2016", "<Response/>" });

		ObleTec.getInstance().download(book, ui);
		await(20);
		// The toast must match this exact text, written as Unicode escapes.
		assertEquals("\u8be5\u672c\u56fe\u4e66\u4f01\u4e1a\u672a\u8ba2\u8d2d\u54e6\uff0c\u6682\u4e0d\u652f\u6301\u4e0b\u8f7d\u3002",
				ShadowToast.getTextOfLatestToast());

		// Cleared so that the next await(20) returns the second reply and not the first one again.
		messages.clear();
		replies.put("downloadContent", new String[] { "7187", "<Response/>" });
		ObleTec.getInstance().download(book, ui);
		await(20);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CMReaderAlertDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A refused download leaves no row behind for b2.
		assertNull(DownloadDAO.Instance().getBookList("b2"));
	}

	@Test
	public void partContentIsSavedPartByPart() throws Exception {
		String xml = "<Response><Page>p1</Page></Response>";
		// Two parts under boundary B: the XML, whose Content-Length of xml.length() equals its
		// byte count since it is all ASCII, then a 3-byte image part carrying a Content-URL. The
		// third element sends the body raw as multipart/mixed.
		replies.put("getPartContent", new String[] { "0", "--B\r\nContent-Type: application/xml\r\nContent-Length: "
				+ xml.length() + "\r\n\r\n" + xml + "\r\n--B\r\nContent-Type: image/png\r\n"
				+ "Content-URL: http://img.example/p1.png\r\nContent-Length: 3\r\n\r\nPNG\r\n--B--\r\n",
				"multipart/mixed; boundary=B" });
		Bundle params = new Bundle();
		params.putString("contentId", "m1");

		new GetPartContentPresenter(RuntimeEnvironment.getApplication(), ui).sendRequest(params);

		// The first what-3 message carries the parsed document; removing it lets the next await(3)
		// reach the image message.
		Message page = await(3);
		assertEquals("p1", ((XML.Doc.Element) ((XML.Doc) page.getData().getSerializable("doc")).get("Response.Page").get(0)).getValue());
		messages.remove(page);
		String image = await(3).getData().getString("filename");
		// The saved image's name must end with the name HttpUtils.getImageName derives from the
		// part's Content-URL.
		assertTrue(image, image.endsWith(HttpUtils.getImageName("http://img.example/p1.png", null)));
		assertEquals("PNG", new String(Files.readAllBytes(Paths.get(image)), StandardCharsets.UTF_8));
	}

	@Test
	public void aReplyWithoutResultCodeCountsAsFailed() throws Exception {
		replies.put("getSystemBookmark", new String[] { null, "<Response/>" });

		ObleTec.getInstance().getRecentlyReadBooks(null, null, ui);

		// With no result-code header the reply reports arg1 -1, and "-1" maps to the
		// network_error_hint string.
		assertEquals(-1, await(37).arg1);
		assertEquals(RuntimeEnvironment.getApplication().getString(com.md.yunread.app.R.string.network_error_hint),
				BPlusCApp.getResponseInfo("-1"));
	}

	@Test
	public void aMissingPageIsNotReportedAsOk() {
		// Added during the test; the more specific /missing context wins over "/" for this path.
		server.createContext("/missing", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		CM_ClientManager client = new CM_ClientManager();

		// sendRequest returns true even though the server answered 404.
		assertTrue(client.sendRequest(CM_HttpRequestType.HTTP_GET, "http://" + host + "/missing", false));
		assertEquals(404, client.getResponseCodeToInt());
		// There is no result-code header, so getResponseCode stays null while the numeric status
		// is 404.
		assertNull(client.getResponseCode());
	}

	@Test
	public void refusedTicketGivesNoContentKey() throws Exception {
		// Keyed by path, since the ticket request has no Action header; the body is
		// DRMService.DRM_NO_ORDER_RELATION.
		replies.put("/drmc/ticket", new String[] { "2", DRMService.DRM_NO_ORDER_RELATION });
		// One-element arrays let the lambdas below write results back to the test.
		int[] error = { 0 };
		String[] key = { "unset" };

		Thread worker = new Thread(() -> key[0] = DRMService.getInstance().getCEKey("cert-9",
				code -> error[0] = code, false, false));
		worker.start();
		// Waits up to 30 s, so a hung call leaves key at "unset" and fails the null check.
		worker.join(30000);

		assertNull(key[0]);
		assertTrue(requests.toString(), requests.contains("/drmc/ticket?null"));
		assertEquals(2, error[0]);
	}
}
