/*
 * The caller builds one instance per request, choosing the payload through the constructor, then
 * calls one of post, get, uploadImg or saveToSD. All four go through start, which hands execute to
 * the shared thread pool. execute builds the final URL, adds query parameters only for plain GETs,
 * runs the call on the shared OkHttpClient, and either returns the body text or streams it into a
 * file. The instance fields are read on the worker thread after start, so they should not be
 * changed once a request has begun.
 */
package com.md.yunread.app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dalroro.android.common.app.BaseApplication;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络访问服务: the request runs on a worker thread and the callback gets the body text on the UI
 * thread, or "" on any failure. A URL without a host (the NAMESPACE2/NAMESPACE3 paths) goes to
 * the server of URLConstants.getUrl.
 */
public class NetBaseService {
	private static final String TAG = "NetBaseService";
	/**
	 * One client shared by all requests, so connections are pooled; connecting times out after 15
	 * s and each read after 30 s.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
	/**
	 * Creates threads as needed and reuses idle ones, so parallel requests do not wait for each
	 * other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private String url;
	private Map<String, String> params;
	private Bitmap bitmap;
	private String fileName;
	private NetCallback callback;

	/**
	 * The parameters go into a form body for post() or into the query string for get().
	 */
	public NetBaseService(String url, Map<String, String> params, NetCallback callback) {
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	/**
	 * The bitmap is used only by uploadImg and must not be null there.
	 */
	public NetBaseService(String url, Bitmap bitmap, NetCallback callback) {
		this.url = url;
		this.bitmap = bitmap;
		this.callback = callback;
	}

	/** 下载图片 imageUrl, 保存为 Tools.getImageSavePhonePath 下的 fileName */
	public NetBaseService(String imageUrl, String fileName, NetCallback callback) {
		this.url = imageUrl;
		this.fileName = fileName;
		this.callback = callback;
	}

	/** 表单 POST */
	public void post() {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// A null value is sent as an empty field rather than dropped.
				form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		// With no parameters the request is still a POST, with an empty form.
		start(null, form.build());
	}

	/** GET, 参数放在查询串中 */
	public void get() {
		start(null, null);
	}

	/** 上传图片 (multipart, 字段 "pic") */
	public void uploadImg() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect; the whole encoded image is held in
		// memory before sending.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		start(null, new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("pic", "image.png",
				RequestBody.create(MediaType.parse("image/png"), bos.toByteArray())).build());
	}

	/** 下载图片并保存; 成功时回调 "200" */
	public void saveToSD(Context context) {
		// execute creates the folder if it is missing.
		start(new File(Tools.getImageSavePhonePath(context), fileName), null);
	}

	private void start(final File saveTo, final RequestBody body) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays "" if execute throws, so the callback still runs on failure.
				String result = "";
				try {
					result = execute(saveTo, body);
				} catch (Exception e) {
					MyLog.e(TAG, "request failed: " + url + " " + e);
				}
				final String callbackResult = result;
				// Posting to the main looper lets the callback touch views; it runs only after the
				// worker has finished.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onCallback(callbackResult);
					}
				});
			}
		});
	}

	private String execute(File saveTo, RequestBody body) throws Exception {
		// The test is a plain prefix check, so any URL starting with "http", https included, is
		// used unchanged.
		String fullUrl = url.startsWith("http") ? url : URLConstants.getUrl(BaseApplication.getContext()) + url;
		HttpUrl.Builder httpUrl = HttpUrl.get(fullUrl).newBuilder();
		// Only plain GETs carry params in the query; POST sends them in the body and downloads
		// send none.
		if (body == null && saveTo == null && params != null) {
			// An existing empty query, as in a URL ending in "?", is removed first so that the
			// added parameters start a fresh query string.
			if ("".equals(HttpUrl.get(fullUrl).query())) {
				httpUrl.query(null);
			}
			for (Map.Entry<String, String> e : params.entrySet()) {
				httpUrl.addQueryParameter(e.getKey(), e.getValue());
			}
		}
		// With no body the builder defaults to GET.
		Request.Builder request = new Request.Builder().url(httpUrl.build());
		if (body != null) {
			request.post(body);
		}
		// try-with-resources closes the response and frees its connection even on the early
		// returns.
		try (Response response = client.newCall(request.build()).execute()) {
			// A non-2xx status yields "", the same result as an exception.
			if (!response.isSuccessful()) {
				MyLog.e(TAG, "HTTP " + response.code() + ": " + fullUrl);
				return "";
			}
			if (saveTo == null) {
				return response.body().string();
			}
			// Missing parent folders are created, and an existing file with the same name is
			// overwritten.
			saveTo.getParentFile().mkdirs();
			try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(saveTo)) {
				// Copies in 8 KB chunks, so a large image is never held in memory all at once.
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			}
			return "200";
		}
	}
}
