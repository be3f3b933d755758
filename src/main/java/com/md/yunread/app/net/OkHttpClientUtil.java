/*
 * Runs each requested call on an AsyncTask and passes the response text to a NetCallback on the UI
 * thread. The constructor used decides which data exist: a form string for getStr, bitmaps with
 * file names for postImages, or a JSON object for post, while get and the fallback branch need
 * only the url. The method string chosen by the public helpers picks a branch in doInBackground.
 * Each branch writes the body into the shared result field and returns that field. A failed
 * request therefore delivers the field's previous value, which is an empty string on a fresh
 * instance.
 */
package com.md.yunread.app.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.dalroro.android.common.app.BaseApplication;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.service.NetCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OkHttpClientUtil {
	private String url;
	private String content;
	/**
	 * Shared by all branches and never reset between calls on the same instance.
	 */
	private String result = "";
	private OkHttpClient client;
	/**
	 * postImages pairs bitmaps and names by index, so there must be at least as many names as
	 * bitmaps.
	 */
	private List<Bitmap> list_image=new ArrayList<Bitmap>();
	private List<String> list_imagestr=new ArrayList<String>();
	private NetCallback callback;
	private JSONObject jsonParam;
	public OkHttpClientUtil(String url, String content, NetCallback callback) {
		// Used by getStr, whose branch posts content as the body; url is taken exactly as given.
		this.url = url;
		this.content = content;
		this.callback=callback;
	}
	public OkHttpClientUtil(String url, List<Bitmap> filelist,List<String> filenamelist,NetCallback callback){
		this.url=url;
		this.list_image=filelist;
		this.list_imagestr=filenamelist;
		this.callback=callback;
	}
	public OkHttpClientUtil(String url, JSONObject jsonParam,
			NetCallback callback) {
		// 有参数post请求; 无主机的地址 (ApiConstants) 指向 URLConstants.getUrl 的服务器
		this.url = url.startsWith("http") ? url : URLConstants.getUrl(BaseApplication.getContext()) + url;
		// post() needs this constructor, because its branch calls jsonParam.toString() and the
		// field is null otherwise.
		this.jsonParam = jsonParam;
		this.callback = callback;
	}
	public void post() {
		start("POST");
	}
	public void get() {
		start("GET");
	}
	public void okget() {
		start("OKGET");
	}
	public void getStr() {
		start("POSTSTR");
	}
	public void postImages(){
		start("POSTIMG");
	}
	/**
	 * Each call builds and starts a new AsyncTask; method is final so the anonymous task can read
	 * it.
	 */
	public void start(final String method) {
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String result) {

				// Runs on the UI thread after doInBackground and receives its returned string;
				// callback must not be null.
				callback.onCallback(result);

				super.onPostExecute(result);
			}

			@Override
			@SuppressLint("NewApi")
			protected String doInBackground(Void... params) {

				if (method.equals("POST")) {
					client = new OkHttpClient();
					MediaType mediaType = MediaType
							.parse("application/json");
					// The body is the JSON object's text, such as {"id":1}. The reply body is read
					// and delivered whatever the HTTP status.
					RequestBody body = RequestBody.create(mediaType,
							jsonParam.toString());
					Request request = new Request.Builder()
							.url(url)
							.post(body)
							.addHeader("Content-Type",
									"application/json")
							.addHeader("Cache-Control", "no-cache")
							.build();
					try {
						Response response = client.newCall(
								request).execute();
						result = response.body().string();
					} catch (IOException e) {

						e.printStackTrace();
					}
					return result;
				} else if (method.equals("POSTSTR")) {
					client = new OkHttpClient();
					MediaType mediaType = MediaType
							.parse("application/x-www-form-urlencoded");
					// content is sent verbatim, so it must already be form-encoded, for example
					// a=1&b=2.
					RequestBody body = RequestBody.create(mediaType,
							content);
					Request request = new Request.Builder()
							.url(url)
							.post(body)
							.addHeader("Content-Type",
									"application/x-www-form-urlencoded")
							.addHeader("Cache-Control", "no-cache")
							.build();
					try {
						Response response = client.newCall(
								request).execute();
						result = response.body().string();
					} catch (IOException e) {

						e.printStackTrace();
					}
					return result;
				}else if (method.equals("POSTIMG")) {
					client=new OkHttpClient();
					MultipartBody.Builder requestBody = new MultipartBody.Builder()
			                .setType(MultipartBody.FORM);
			        
					// MediaType.parse() 里面是上传的文件类型。
					if(list_image!=null){
						 for (int i = 0; i < list_image.size(); i++) {
								Bitmap bitmap=list_image.get(i);
								ByteArrayOutputStream bos=new ByteArrayOutputStream();
								// Each bitmap is re-encoded as JPEG at quality 30 and added as a
								// part named file with its paired name.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
								String filename=list_imagestr.get(i);
								RequestBody body;
								body= RequestBody.create(MediaType.parse("image/*"),
										bos.toByteArray());
							        // 参数分别为， 请求key ，文件名称 ， RequestBody
							requestBody.addFormDataPart("file", filename, body);
						}
					}
					 
			        
			        RequestBody postbody = requestBody.build();
			        Request request = new Request.Builder()
			                .url(url)
			                .post(postbody)
			                .build();
			        try {
					Response response = client.newCall(request).execute();
					// Only a 2xx reply replaces result; the body is closed in either case.
					if (response.isSuccessful()) {
							result = response.body().string();
						}	
			        response.body().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return result;
					
				} else if (method.equals("OKGET")) {

					
					return result;
				} else if (method.equals("GET")) {
					// 以GET方式请求url
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					try {
						HttpResponse response = httpClient.execute(httpGet);
						// The decoded url is used only in the failure log messages below.
						url = URLDecoder.decode(url, "UTF-8");
						// Only status 200 reads the entity; any other status leaves result
						// unchanged.
						if (response.getStatusLine().getStatusCode() == 200) {
							try {
								result = EntityUtils.toString(response
										.getEntity());
							} catch (Exception e) {
								Log.e("fail", "post\u8bf7\u6c42\u63d0\u4ea4\u5931\u8d25:" + url);
							}
						}
					} catch (IOException e) {
						Log.e("fail", "post\u8bf7\u6c42\u63d0\u4ea4\u5931\u8d25:" + url);
					}
					return result;
				} else {

					// Fallback for any method string other than the five named ones. Above API
					// level 8 it installs StrictMode policies: one for this worker thread and one
					// for the whole process. The process-wide policy kills the process when it
					// sees a leaked SQLite object.
					if (Build.VERSION.SDK_INT > 8) {
						StrictMode
								.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
										.detectDiskReads()
										.detectDiskWrites()
										.detectNetwork()
										.penaltyLog().build());
						StrictMode
								.setVmPolicy(new StrictMode.VmPolicy.Builder()
										.detectLeakedSqlLiteObjects()
										.penaltyLog()
										.penaltyDeath().build());
					}
					try {
						org.apache.http.client.HttpClient client = new DefaultHttpClient();
						// Sets a 5000 ms connection timeout through the Apache parameter key; no
						// read timeout is set.
						client.getParams().setParameter(
								"http.connection.timeout", 5000);// 连接超时，毫秒
						StringBuilder strbuilder = new StringBuilder();
						HttpGet request = new HttpGet(url);
						HttpResponse response = client.execute(request);
						int status = response.getStatusLine()
								.getStatusCode();

						if (status == 200) {
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(response
											.getEntity().getContent()));
							// Lines are joined without separators, so a two-line body of a and b
							// becomes ab.
							String line = reader.readLine();
							while (line != null) {
								strbuilder.append(line);
								line = reader.readLine();
							}
							result = strbuilder.toString();
						}
						// Shuts the connection manager down after any completed request, whether
						// or not the status was 200.
						client.getConnectionManager().shutdown();
					} catch (Exception e) {
						e.printStackTrace();
					}

					return result;
				}
			}

		}.execute();

	}

}
