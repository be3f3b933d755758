package com.obletec.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.ixmerex.sdk.httpservice.aidl.NativeService;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.meb.model.Chapter;
import com.obletec.bplusc.meb.observer.MebObserver;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.sdk.ObleTec;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchContentCheck {
	ContentServer servers;
	Application app;
	final List<Message> messages = new CopyOnWriteArrayList<>();
	final Handler ui = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message m) { messages.add(Message.obtain(m)); }
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
		servers = ReaderServers.start(app);
		Intent bind = new Intent(NativeService.class.getName()).setClass(app, MainService.class);
		MainService service = Robolectric.buildService(MainService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MainService.class), service.onBind(bind));
		DisplayMetrics dm = new DisplayMetrics(); dm.widthPixels = 720; dm.heightPixels = 1280; dm.density = 2;
		ObleTec.getInstance().init(app, dm, null);
	}

	@After
	public void tearDown() { servers.stop(); }

	static boolean waitFor(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (c.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void chapterList() throws Exception {
		ObleTec.getInstance().getChapterList("384805839", -1, 10, ui);
		assertTrue(waitFor(() -> messages.stream().anyMatch(m -> m.what == 67)));
		Message m = messages.stream().filter(x -> x.what == 67).findFirst().get();
		ChapterListRsp rsp = (ChapterListRsp) m.obj;
		System.out.println("LIST " + m.arg1 + " total=" + rsp.getTotalRecordCount() + " vols=" + rsp.getVolumnInfoList().size()
				+ " chapters=" + ((com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo) rsp.getVolumnInfoList().get(0)).getChapterInfoList().size());
		System.out.println(servers.requests);
	}

	@Test
	public void onlineBook() throws Exception {
		ObleTec.getInstance().startBookReader("351832330", "101", "湘菜盛宴", null, "0", null, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
		boolean ok = waitFor(() -> ((com.obletec.bplusc.presenter.model.ChapterInfo2Rsp) org.robolectric.util.ReflectionHelpers.getField(reader, "mDisplayedPageRsp")) != null);
		System.out.println("BOOK shown=" + ok + " " + (ok ? ((com.obletec.bplusc.presenter.model.ChapterInfo2Rsp) org.robolectric.util.ReflectionHelpers.getField(reader, "mDisplayedPageRsp")).getChapterID() + " pages=" + ((com.obletec.bplusc.presenter.model.ChapterInfo2Rsp) org.robolectric.util.ReflectionHelpers.getField(reader, "mDisplayedPageRsp")).getTotalPage() : "") + " finishing=" + reader.isFinishing());
		System.out.println(servers.requests);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidChapter() throws Exception {
		ObleTec.getInstance().startBookReader("351832330", "103", "湘菜盛宴", null, "0", null, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
		waitFor(() -> servers.requests.stream().anyMatch(r -> r.startsWith("subscribeContent2")) && ShadowToast.getTextOfLatestToast() != null);
		waitFor(() -> false == true && false);
		System.out.println("PAID shown=" + (((com.obletec.bplusc.presenter.model.ChapterInfo2Rsp) org.robolectric.util.ReflectionHelpers.getField(reader, "mDisplayedPageRsp")) != null) + " finishing=" + reader.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
		System.out.println(servers.requests);
	}

	@Test
	public void downloadAndMeb() throws Exception {
		HashMap<String, String> params = new HashMap<>();
		params.put("contentType", "1");
		params.put("contentID", "374150076");
		params.put("contentName", "做人胜于做事");
		params.put("IsAutoSubscribe", "0");
		ObleTec.getInstance().download(params, ui);
		Intent[] start = { null };
		waitFor(() -> { Intent i = shadowOf(app).getNextStartedService(); if (i != null && i.getComponent().getClassName().endsWith("DownloadContentService")) start[0] = i; return start[0] != null; });
		Robolectric.buildService(DownloadContentService.class, start[0]).create().startCommand(0, 1);
		int finished = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH.ordinal();
		boolean done = waitFor(() -> ObleTec.getInstance().getDownloadStatus("374150076") == finished);
		System.out.println("DL status " + ObleTec.getInstance().getDownloadStatus("374150076") + " start=" + start[0] + " req=" + servers.requests + " toast=" + ShadowToast.getTextOfLatestToast());
		String path = DownloadDAO.Instance().getBookList("374150076").localPath;
		System.out.println("DOWNLOAD done=" + done + " " + path + " " + new java.io.File(path).length());
		List<String> results = new CopyOnWriteArrayList<>();
		MebService meb = new MebService(path, new MebObserver() {
			public void notifyRes(Object obj, int res) { Chapter c = (Chapter) obj; results.add("ok " + c.chapterId + " " + c.chapterName + " " + new String(c.content).length() + " next=" + c.nextChapterId); }
			public void handleError(int command, int internalError, String errInfo) { results.add("error " + command + " " + internalError + " " + errInfo); }
		}, app);
		System.out.println("meta " + meb.getMebMetaInf().bookname + " " + meb.getMebMetaInf().author + " chargeMode=" + meb.getMebMetaInf().chargeMode + " logo=" + (meb.getMebMetaInf().logo != null));
		System.out.println("list " + meb.getChapterList());
		meb.getChapterInfo("202", 0);
		waitFor(() -> results.size() == 1);
		meb.getChapterInfo("203", 0);
		waitFor(() -> results.size() == 2);
		System.out.println("MEB " + results + " image=" + (meb.getResources("images/x.png") == null));
		System.out.println(servers.requests + " drm " + servers.drm.requests);
	}

	void magazine(String id) throws Exception {
		ObleTec.getInstance().startMagazineReader(id, "mag", "0", "1", null, "0");
		Intent intent = shadowOf(app).getNextStartedActivity();
		MagazineReader reader = Robolectric.buildActivity(MagazineReader.class, intent).setup().get();
		boolean ok = waitFor(() -> reader.isVmagLoaded);
		com.obletec.bplusc.reader.mag.MagzinePlayerView pv = org.robolectric.util.ReflectionHelpers.getField(reader, "mMagazinePlayerView");
		java.util.List<String> files = new java.util.ArrayList<>();
		java.nio.file.Path vp = java.nio.file.Paths.get(com.solnorix.mag.Vmag.VMAG_PATH);
		if (java.nio.file.Files.exists(vp)) java.nio.file.Files.walk(vp).filter(java.nio.file.Files::isRegularFile).forEach(x -> files.add(vp.relativize(x).toString()));
		System.out.println("MAG " + id + " pages=" + pv.getPageCount() + " files=" + files);
		System.out.println("MAG " + id + " loaded=" + ok + " finishing=" + reader.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
		System.out.println(servers.requests);
	}

	@Test public void mag2002() throws Exception { magazine("420000202"); }
	@Test public void mag2012() throws Exception { magazine("420000212"); }
	@Test public void comic() throws Exception { magazine("384805839"); }
}
