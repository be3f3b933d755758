/*
 * Downloads EPUB books and APK files through the system DownloadManager, with the listener, the
 * receiver and a URL-to-book map kept static so every instance shares them. DownLoadFile records
 * the book under its URL before DownloadFile checks the shared DownloadTaskManager for a running
 * copy; download then reports an existing local file at once or enqueues a request saved under the
 * book's ISBN. The receiver maps the finished id back to its URL and book, rebuilds the expected
 * path and reports it through the listener. unregisterReceiver clears the static receiver so the
 * next download registers a new one.
 */
package com.md.yunread.app.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.dalroro.android.common.utils.LogCat;
import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.util.AppConstant;
import com.md.yunread.app.util.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class DownloadUtil2{
	public static interface DownLoadListener {
		void start();
		void complete(String Path,Object obj1,Object obj2);
	}
	/**
	 * Static, so each new instance replaces the listener for all pending downloads, and
	 * completions go to whichever listener was set last.
	 */
	public static DownLoadListener downloadListener;
	private DownloadTaskManager manager;
	private BookInfor object;
	/**
	 * URL to the BookInfor given to DownLoadFile; an entry is removed when the local file already
	 * exists or when the completion broadcast for that URL is handled.
	 */
	private static Map<String,Object> downloadMap=new HashMap<String,Object>();

	public static BroadcastReceiver receiver;
	private Context context;
	public String FilePath;
	public DownloadUtil2(DownLoadListener listener) {
		this.downloadListener = listener;
		manager=DownloadTaskManager.getInstance();
	}
	/**
	 * 
	 * @param mcontext
	 * @param url 下载链接
	 * @param path 下载文件保存目录
	 * @param bookName 文件名
	 * @param obj1 参数1
	 * @param obj2 参数2
	 */
	public void DownLoadFile(Context mcontext, String url, String path,
			String bookName, BookInfor obj1, Object obj2) {

		downloadMap.put(url, obj1);
		this.object = obj1;
		this.context = mcontext.getApplicationContext();
		DownloadFile(context, url, path, bookName);

	}

	/**
	 * @param context
	 * @param url
	 *            下载链接
	 * @param path
	 *            下载文件夹据SD卡
	 * @param bookName
	 *            文件名
	 */
	public void DownloadFile(Context context, String url, String path,
			String bookName) {
		if(!manager.getTask(url)){
			download(context, url, path, bookName);
		}else {
			Tools.showToast(context, context.getString(R.string.downloading));
		}
		

	}

	@SuppressLint("NewApi")
	private void download(Context context, String url, String path,
			String bookName) {
		// 下载进度对话框启动
		downloadListener.start();

		if (receiver == null) {
			receiver = new DownloadCompleteReceiver();
			context.registerReceiver(receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		
		// object must have been set by DownLoadFile, or this dereference throws. The local name is
		// the ISBN without hyphens and with no extension, e.g. "978-7-111-12345-6" gives
		// "9787111123456" under the app root's bolan/books.
		String tmpPath = this.object.isbn.replace("-", "");
		String myPath=AppConstant.getRoot()+"/"+"bolan/books/"+tmpPath;
		
		String myDownloadPath = myPath;
					
		File file = new File(myDownloadPath);
		// An existing file is reported right away with the mapped book and a null second object,
		// and the map entry is dropped because no broadcast will follow.
		if(file.exists()){
			if (downloadListener!=null) {
				downloadListener.complete(myDownloadPath, downloadMap.get(url), null);
			}
			downloadMap.remove(url);
		}else {
			String rd = Environment.getExternalStorageDirectory().getPath()
					+ "/bolan/books";
			File dirPath = new File(rd);
			// mkdirs also creates any missing parent folders.
			if (dirPath == null || !dirPath.exists()) {
				LogCat.w(rd);
				dirPath.mkdirs();
			}

			DownloadManager downManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// 无主机的链接 (EBOOK_URL) 指向 URLConstants.getUrl 的服务器
			DownloadManager.Request down = new DownloadManager.Request(
					Uri.parse(url.startsWith("http") ? url : URLConstants.getUrl(context) + url));
			down.setShowRunningNotification(true); // 显示下载时的通知
			down.setVisibleInDownloadsUi(true);
			down.setTitle(bookName);
			this.FilePath = path + this.object.isbn + ".epub";
			// The file itself is the destination: from Android 10 on, a public folder must be
			// one of the standard ones.
			down.setDestinationUri(Uri.fromFile(file));
			// Storing the id under the URL makes later requests for the same URL show the
			// downloading toast until completion.
			manager.addTask(downManager.enqueue(down), url);
		}
	}
	public void downloadApk2(Context context, String url, String path,
			String bookName) {
		if(!manager.getTask(url)){
			// 下载进度对话框启动
			downloadListener.start();

			if (receiver == null) {
				receiver = new DownloadCompleteReceiver();
				context.registerReceiver(receiver, new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}
			// Without mounted storage nothing is queued and no message is shown, although start
			// has already fired.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)){
				 //先判断有没有该项目的文件夹，没有就建立目录
				String ro = Environment.getExternalStorageDirectory().getPath()+"/metadata" ;
				File rootPath = new File(ro);
				if (rootPath == null || !rootPath.exists()) {
					LogCat.w(ro);
					rootPath.mkdir();
				}
				String rd = Environment.getExternalStorageDirectory().getPath()+"/metadata/books";
				File dirPath = new File(rd);
				if (dirPath == null || !dirPath.exists()) {
					LogCat.w(rd);
					dirPath.mkdir();
				}

				DownloadManager downManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request down = new DownloadManager.Request(
						Uri.parse(url));
				down.setShowRunningNotification(true); // 显示下载时的通知
				down.setVisibleInDownloadsUi(true);
				down.setTitle(context.getString(R.string.app_name));
				// Here FilePath is absolute, inside the public directory named by path, and any
				// APK already at that location is deleted before the request targets the same
				// place.
				this.FilePath = new File(Environment.getExternalStoragePublicDirectory(path), bookName+".apk").getPath();
				File apkFile = new File(this.FilePath);
				if (apkFile.exists()) {
					apkFile.delete();
				}
				down.setDestinationInExternalPublicDir(path, bookName+".apk");
				
				manager.addTask(downManager.enqueue(down), url);
			}
		}else {
			Tools.showToast(context, context.getString(R.string.downloading));
		}

	}

	/**
	 * A failure such as a receiver that was never registered is only logged; receiver is nulled
	 * either way so the next download registers a fresh one.
	 */
	public void unregisterReceiver(Context context) {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			LogCat.w(String.valueOf(e));
		}
		receiver = null;
	}

	/**
	 * Unlike DownloadUtil's version, the DEFAULT category is added for every type, APKs included.
	 */
	public static Intent getFileIntent(final File files) {
		Uri uri = Uri.fromFile(files);
		String type = getMIMEType(files);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}

	private static String getMIMEType(File f) {
		String s = f.getName();
		String end = s
				.substring(s.lastIndexOf(".") + 1, s.length())
				.toLowerCase();
		String type = "";
		if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif")
				|| end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*/*";
		}
		return type;
	}

	public class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// The URL is read before delTask removes the id; getLongExtra gives 0 when the
				// broadcast carries no id.
				String url = manager.getUrl(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
				// Ids this app did not record are ignored, clearing any map entry found for them.
				if(!manager.delTask(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0))){
					if(url!=null)
						downloadMap.remove(url);
					return;
				}
				if(url!=null){
					Object obj1 = downloadMap.get(url);
					// 与下载时的文件名一致，去掉isbn中的连字符
					String tmpPath = (obj1 instanceof BookInfor ? ((BookInfor) obj1).isbn : object.isbn).replace("-", "");
					FilePath = "bolan/books/"+tmpPath;
					// Runs only when the name contains a dot: FilePath loses everything from the
					// last dot, and a file already at the shortened path is deleted.
					if (!FilePath.endsWith(".apk")
							&& FilePath.lastIndexOf(".") != -1) {
						File f = new File(Environment.getExternalStorageDirectory()
								.getPath() + "/" + FilePath);
						FilePath = FilePath.substring(0, FilePath.lastIndexOf("."));// 去掉扩展名
						File ff = new File(Environment.getExternalStorageDirectory()
								.getPath() + "/" + FilePath);
						if (ff.exists()) {
							ff.delete();
						}
					}
					downloadMap.remove(url);
					String path = Environment.getExternalStorageDirectory()
							.getPath() + "/" + FilePath;
					// The listener is told only for BookInfor entries, with the absolute path
					// under external storage and a null second object.
					if(obj1 != null&&obj1 instanceof BookInfor){
						BookInfor info = (BookInfor) obj1;
						downloadListener.complete(path, info, null);
					}
				}
			}
		}
	}

}
