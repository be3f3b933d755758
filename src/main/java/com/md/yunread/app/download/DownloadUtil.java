/*
 * Downloads books and APK files through the system DownloadManager and handles each result when
 * the completion broadcast arrives. DownLoadFile stores two caller objects and the application
 * context, DownloadFile skips URLs the shared DownloadTaskManager already tracks, and download
 * either reports an existing local copy at once or enqueues a request and records its id. The
 * inner receiver removes the finished id, strips the extension from a non-APK file, saves the path
 * into the book record and calls the listener, or launches the package installer for an APK.
 * FilePath, obj1 and obj2 are per-instance fields overwritten by every call, and the receiver
 * reads their latest values.
 */
package com.md.yunread.app.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.md.yunread.app.R;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.util.AppConstant;
import com.md.yunread.app.util.Tools;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadUtil{
	/**
	 * start fires before any download work; complete receives the final file path plus the two
	 * objects given to DownLoadFile.
	 */
	public static interface DownLoadListener {
		void start();
		void complete(String Path,Object obj1,Object obj2);
	}
	public DownLoadListener downloadListener;
	private DownloadTaskManager manager;
	public Object obj1;
	public Object obj2;

	public BroadcastReceiver receiver;
	private Context context;
	public String FilePath;
	public DownloadUtil(DownLoadListener listener) {
		this.downloadListener = listener;
		manager=DownloadTaskManager.getInstance();
	}
	public void DownLoadFile(Context mcontext, String url, String path,
			String bookName, Object obj1, Object obj2) {

		this.obj1 = obj1;
		this.obj2 = obj2;
		// The receiver is registered with this application context, so unregisterReceiver has to
		// be given the same context; otherwise the platform throws and the exception is caught
		// there.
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
			Tools.showToast(context, "正在下载");
		}
		

	}

	private void download(Context context, String url, String path,
			String bookName) {
		// 下载进度对话框启动
		downloadListener.start();
		
		// The receiver is created and registered only on the first download of this instance;
		// later downloads reuse it.
		if (receiver == null) {
			receiver = new DownloadCompleteReceiver();
			context.registerReceiver(receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		// listener.start has already fired; without mounted storage nothing is queued and complete
		// never fires.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		
		String tmpPath = FeaturesUtils.urlToFileName(url);
		// The local copy is looked up under the app root in bolan/books with the extension
		// removed, e.g. a file name "x.epub" is checked as <root>/bolan/books/x; a name with no
		// dot is checked as it is.
		String myPath=AppConstant.getRoot()+"/"+"bolan/books/"+tmpPath;
		
		String myDownloadPath = myPath;
		if (myPath.lastIndexOf(".") !=-1) {
			myDownloadPath=myPath.substring(0, myPath.lastIndexOf("."));
		}
		
		
		File file = new File(myDownloadPath);
		// An existing file short-circuits the download: complete fires at once with that path and
		// nothing is added to the task manager.
		if(file.exists()){
			if (downloadListener!=null) {
				downloadListener.complete(myDownloadPath, obj1, obj2);
			}
		}else {
			//先判断有没有该项目的文件夹，没有就建立目录
			String ro = Environment.getExternalStorageDirectory().getPath()
					+ "/metadata";
			File rootPath = new File(ro);
			if (rootPath == null || !rootPath.exists()) {
				LogCat.w(ro);
				rootPath.mkdir();
			}
			String rd = Environment.getExternalStorageDirectory().getPath()
					+ "/metadata/books";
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
			down.setTitle(bookName);
			// path and the file name are joined with no separator, so path has to end with "/";
			// e.g. "bolan/books/" and "x.epub" give "bolan/books/x.epub", which the receiver
			// resolves against external storage.
			this.FilePath = path + tmpPath;
			down.setDestinationInExternalPublicDir(path, tmpPath);
			// enqueue returns the system download id; storing it under the URL makes repeat
			// requests for that URL show the toast until the completion broadcast removes it.
			manager.addTask(downManager.enqueue(down), url);
		}

	}
	@SuppressLint("NewApi")
	public void downloadApk(Context context, String url, String path,
			String bookName) {
		// Same duplicate check as DownloadFile, but here the listener's start fires only when the
		// URL is not already running.
		if(!manager.getTask(url)){
			// 下载进度对话框启动
			downloadListener.start();

			if (receiver == null) {
				receiver = new DownloadCompleteReceiver();
				context.registerReceiver(receiver, new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Tools.showToast(context, "抱歉，SD卡未安装，不能下载！");
			} else {
				File savedir = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/" + path);
				if (!savedir.exists()) {
					LogCat.w("create path:" + savedir.toString());
					savedir.mkdirs();
				}
				String temp = savedir.getPath();
				if (!temp.endsWith("/")) {
					temp += "/";
				}
				String apkFiles = temp + bookName + ".apk";
				File apkFile = new File(apkFiles);
				// An older APK with the same name is deleted before queueing.
				if (apkFile.exists()) {
					apkFile.delete();
				}
				// Kept relative to external storage so the receiver can rebuild the absolute path;
				// its ".apk" ending is what makes the receiver skip renaming and launch the
				// installer.
				this.FilePath = path + bookName + ".apk";
	
				DownloadManager downManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request down = new DownloadManager.Request(
						Uri.parse(url));
	
				down.setShowRunningNotification(true); // 显示下载时的通知
				down.setVisibleInDownloadsUi(true);
				down.setTitle(context.getString(R.string.app_name));
				// The file itself is the destination: from Android 10 on, a public folder must be
				// one of the standard ones.
				down.setDestinationUri(Uri.fromFile(apkFile));
				manager.addTask(downManager.enqueue(down), url);
			}
		}else {
			Tools.showToast(context, "正在下载\ufffd?..");
		}

	}

	public void unregisterReceiver(Context context) {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * APKs get no DEFAULT category while every other type does; the data is a plain file URI.
	 */
	public static Intent getFileIntent(final File files) {
		Uri uri = Uri.fromFile(files);
		String type = getMIMEType(files);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!type.equals("application/vnd.android.package-archive")) {
			intent.addCategory("android.intent.category.DEFAULT");
		}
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
				// The broadcast arrives for every system download; delTask returns false for ids
				// this app did not record, and those are ignored. A missing id extra reads as 0.
				if(!manager.delTask(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0))){
					return;
				}
				if (FilePath != null) {
					// 文件名称
					File files = new File(FilePath);
					// A non-APK file with an extension is renamed to the same path without it,
					// replacing any existing file: "bolan/books/x.epub" becomes "bolan/books/x",
					// and FilePath now holds the shorter name.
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
						f.renameTo(ff);
					}
					String path = Environment.getExternalStorageDirectory()
							.getPath() + "/" + FilePath;
					// The path is saved and complete is called only when obj1 is a BookInfor that
					// already has a stored row for its record, user and rack ids; otherwise the
					// listener is not told.
					if(obj1 != null&&obj1 instanceof BookInfor){//保存文件路径到数据库
						BookInfor info = (BookInfor) obj1;
						BookInforDao infodao = new BookInforDao(context);
						BookInfor mBook = infodao.getBookById(info.recordid,info.userid, info.rackid);
						if(mBook!=null){
						info.bookPath = path;
						infodao.insert(info);
						downloadListener.complete(path, info, obj2);
						}
					}
					LogCat.w(files.toString());
					String mimeType = getMIMEType(files);
					// Before Android N the installer gets a file URI of the absolute path; from N
					// on, file URIs cannot be passed to other apps, so the DownloadManager's
					// content URI for this id is used with read permission granted.
					if ("application/vnd.android.package-archive".equals(mimeType)) {
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri apkUri = Uri.parse("file://" + path);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							DownloadManager dm = (DownloadManager) context
									.getSystemService(Context.DOWNLOAD_SERVICE);
							apkUri = dm.getUriForDownloadedFile(intent.getLongExtra(
									DownloadManager.EXTRA_DOWNLOAD_ID, 0));
							installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						installIntent.setDataAndType(
								apkUri,
								"application/vnd.android.package-archive");
						context.startActivity(installIntent);
					}
				}
			}
		}
	}

}
