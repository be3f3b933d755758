/*
 * Keeps SDK data in a belratix folder on external storage: image bytes in img_<name> files, and
 * unsent query strings, one a line, in offline.log. saveOffline appends under the class lock.
 * sendOfflineData reads the log under that lock and sends each line to SEND_URL. It may then
 * rewrite the log with only the failed lines plus any lines appended meanwhile.
 */
package com.belratix.mandroid.handle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.belratix.mandroid.TObject;
import com.belratix.mandroid.itf.ThreadCallbackInterface;
import com.belratix.mandroid.pojo.CallbackResult;
import com.belratix.mandroid.thread.CommonHttpTouchThread;
import com.belratix.mandroid.tools.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * SD卡上的离线数据：图片缓存(belratix/img)和未发出的统计数据(belratix/offline.log，每行一条请求参数)
 */
public class OfflineDataHandle extends TObject {

	private static OfflineDataHandle instance;
	private Context ctx;

	private OfflineDataHandle(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 每次调用都以传入的context为准
	 */
	public static synchronized OfflineDataHandle getInstance(Context ctx) {
		if (instance == null) {
			instance = new OfflineDataHandle(ctx);
		}
		// The single instance takes each caller's context, so later sendOfflineData calls use the
		// most recent one.
		instance.ctx = ctx;
		return instance;
	}

	private static File file(String name) {
		// Returns null when storage is not mounted; a failed mkdirs is not checked and shows up
		// later as an I/O error.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "belratix");
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * @return 缓存的图片内容，没有缓存或SD卡不可用时为null
	 */
	public byte[] loadWhenImgCacheInSDCard(String filename) throws IOException {
		File f = file("img_" + filename);
		return f != null && f.exists() ? Files.readAllBytes(f.toPath()) : null;
	}

	public boolean cacheImg2SDCard(String filename, byte[] data) {
		File f = file("img_" + filename);
		try {
			if (f != null) {
				Files.write(f.toPath(), data);
				return true;
			}
		} catch (Throwable e) {
			TLog.log("缓存图片失败", e);
		}
		return false;
	}

	/**
	 * 保存一条未发出的统计数据（请求参数）
	 */
	public static synchronized boolean saveOffline(String query) {
		// Being static synchronized, this holds the class lock that sendOfflineData takes around
		// its read and its rewrite. With storage unmounted f is null, the stream constructor
		// throws, and false is returned.
		File f = file("offline.log");
		try (FileOutputStream out = new FileOutputStream(f, true)) {
			out.write((query + "\n").getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Throwable e) {
			TLog.log("保存离线数据失败", e);
			return false;
		}
	}

	/**
	 * 有网络连接时（netAllowed为"WIFI"时只限WIFI）把离线数据逐条发往SEND_URL
	 * @param removeSent 为true时从离线数据中删除已发出的
	 * @return 全部发出时为true
	 */
	public synchronized boolean sendOfflineData(String netAllowed, boolean removeSent) throws IOException {
		NetworkInfo net = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		String sendUrl = ConfigHandle.getInstance(ctx).getCfgByKey("SEND_URL");
		File f = file("offline.log");
		// Returns false without sending in four cases: offline; netAllowed is WIFI (any case) but
		// the network is not Wi-Fi; SEND_URL is unset; or there is no log.
		if (net == null || !net.isConnected() || ("WIFI".equalsIgnoreCase(netAllowed) && net.getType() != ConnectivityManager.TYPE_WIFI) || sendUrl == null
				|| f == null || !f.exists()) {
			return false;
		}
		final String prefix = sendUrl + "?";
		List<String> urls = new ArrayList<String>();
		final List<String> read;
		synchronized (OfflineDataHandle.class) {
			read = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		}
		for (String line : read) {
			// Blank lines are neither sent nor written back.
			if (line.length() > 0) {
				urls.add(prefix + line);
			}
		}
		final List<String> left = new ArrayList<String>();
		new CommonHttpTouchThread(ctx, urls.toArray(new String[0]), new ThreadCallbackInterface() {
			@Override
			public void onFinished(CallbackResult result) {
				for (String url : result.getFailedUrls()) {
					// Stripping the prefix recovers the stored line, so failed urls must come back
					// exactly as they were passed in.
					left.add(url.substring(prefix.length()));
				}
			}
		}).run();
		// left is read as soon as run() returns, so failures must be reported during that call.
		if (removeSent) {
			StringBuilder sb = new StringBuilder();
			for (String line : left) {
				sb.append(line).append('\n');
			}
			synchronized (OfflineDataHandle.class) {
				List<String> now = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
				// Lines past read.size() were appended after the first read and are kept. For
				// example, a,b,c is read, b fails and d is appended meanwhile, so the file becomes
				// b then d.
				for (int i = read.size(); i < now.size(); i++) {
					sb.append(now.get(i)).append('\n');
				}
				Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// True only if nothing failed; an empty log also gives true.
		return left.isEmpty();
	}
}
