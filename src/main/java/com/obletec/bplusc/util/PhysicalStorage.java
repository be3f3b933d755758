/*
 * Builds storage directory paths, most ending in "/", rooted either in the app's data directory or
 * on external storage. The static flag mIsPhoneStorage picks the root. It is read once when the
 * class loads and, after registerExternalStorageListener, read again on every media broadcast.
 * Paths built later follow mounts and unmounts, but a path string kept from earlier keeps the old
 * root.
 */
package com.obletec.bplusc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.obletec.bplusc.httpservice.http.HttpImageDownQueue;
import com.obletec.bplusc.httpservice.http.HttpUtils;

import java.io.File;

/**
 * 存储路径管理: SD卡可用时书籍、图片等放在SD卡的Reader目录下, 否则放在手机内部存储中。
 * 以"/"结尾的路径可直接拼接文件名。
 */
public class PhysicalStorage {

	/**
	 * 手机内部存储根目录(应用数据目录), 以"/"结尾
	 */
	public static final String PHONE_PATH = BPlusCApp.getAppContext().getFilesDir().getParent() + "/";

	/**
	 * 是否使用手机内部存储(SD卡未挂载)
	 */
	private static boolean mIsPhoneStorage = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

	/**
	 * 当前阅读的内容是否在SD卡上
	 */
	private static boolean mReadOnSdcard = false;

	/**
	 * Non-null once registered; the check on it makes a repeat registration do nothing.
	 */
	private static BroadcastReceiver mExternalStorageReceiver;

	/**
	 * 书籍、图片等的存储根目录, 以"/"结尾
	 */
	private static String getStorageRootPath() {
		// With no card mounted, getBookPath gives PHONE_PATH + "Reader/Books/"; with one mounted,
		// it gives the card's path + "/Reader/Books/".
		return mIsPhoneStorage ? PHONE_PATH : getExternalSdcardPath() + "/";
	}

	public static String getExternalSdcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getExternalStorageRootPath() {
		return getExternalSdcardPath();
	}

	public static String getCachedFilePath() {
		return PHONE_PATH + "cache/";
	}

	public static String getImagePath() {
		return getStorageRootPath() + "Reader/.Images/";
	}

	public static String getDefaultImagePath() {
		return getStorageRootPath() + "Reader/.Images/default/";
	}

	public static String getBakImagePath() {
		return PHONE_PATH + "bak_image";
	}

	public static String getBookPath() {
		return getStorageRootPath() + "Reader/Books/";
	}

	public static String getDefaultBookPath() {
		return getExternalSdcardPath() + "/Reader/Books/";
	}

	public static String getMebPath() {
		return PHONE_PATH + "meb/";
	}

	public static String getCredictPath() {
		return PHONE_PATH + "meb/";
	}

	public static String getOldCredictPath() {
		return PHONE_PATH + "meb/credict";
	}

	public static String getHTMLPath() {
		return getStorageRootPath() + "Reader/.Html/";
	}

	public static String getVmagCachePath() {
		return getStorageRootPath() + "Reader/.Vmag/";
	}

	public static String getPhoneCachePath() {
		return PHONE_PATH + "Reader/Cache/";
	}

	public static String getPhoneCacheBodyPath() {
		return PHONE_PATH + "Reader/Cache/body/";
	}

	/**
	 * 图片保存名, 与下载图片时所用的名称(含后缀)一致
	 */
	public static String getImageName(String url) {
		// A suffix is looked for only when the last dot lies after the last slash, in the
		// file-name part: "a/b.jpg" qualifies, while "a.b/c" gives null. A suffix longer than 5
		// characters is passed on as null.
		String suffix = url != null && url.lastIndexOf('.') > url.lastIndexOf('/')
				? HttpImageDownQueue.getImageFileSuffix(url) : null;
		return HttpUtils.getImageName(url, suffix != null && suffix.length() > 5 ? null : suffix);
	}

	/**
	 * 存储根目录所在分区的可用空间(字节)
	 */
	public static long getFreeSpace() {
		File root = new File(getStorageRootPath());
		// The directory is created first because getUsableSpace returns 0 for a path that does not
		// exist.
		root.mkdirs();
		return root.getUsableSpace();
	}

	public static boolean isPhoneStorage() {
		// True only when no card is mounted and the current content was not marked as read from
		// the card.
		return mIsPhoneStorage && !mReadOnSdcard;
	}

	public static void setReadOnSdcard(boolean readOnSdcard) {
		mReadOnSdcard = readOnSdcard;
	}

	/**
	 * 监听SD卡的挂载、卸载, 切换存储根目录
	 */
	public static void registerExternalStorageListener(Context context) {
		if (mExternalStorageReceiver != null) {
			return;
		}
		mExternalStorageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// The state is read again rather than taken from the action, so every listed
				// action leads to the same check.
				mIsPhoneStorage = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: URI, and a filter without a data scheme would not match
		// them.
		filter.addDataScheme("file");
		context.registerReceiver(mExternalStorageReceiver, filter);
	}
}
