/*
 * Runs one-time startup work from init in a fixed order. It registers the storage listener,
 * records the process id, creates the temp folder, sets up service connections, builds the pinyin
 * library and stores the status bar height. If the preference asks for it, it then deletes .cfg
 * files. Last, it sets the HttpUtils version string from the SDK level and keeps a backup of the
 * system screen-off timeout in ReaderPreferences. initProgressId loads the preferences first, and
 * later steps save into the same store.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.obletec.bplusc.database.ReaderOpenHelper;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.PinyinUtils;

import java.io.File;
import java.lang.reflect.Field;

public class ApplicationInit {
	public void init(Context context) {
		initExternalStorageListener(context);
		initProgressId(context);
		initTempPath();
		initService(context);
		initLocalBookShelfData(context);
		initAutoCheckVersion(context);
		initStatusBarHeight(context);

		delConfigFiles();

		// Devices below Gingerbread get "2.0"; all others get "3.0".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			HttpUtils.mVmagVersion = "2.0";
		} else {
			HttpUtils.mVmagVersion = "3.0";
		}

		// 初始化系统息屏时间设置
		try {
			// If the system setting cannot be read, the exception is printed and no backup is
			// stored.
			ReaderPreferences.setScreenOffTimerBak(
				Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		}
		catch(Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initAutoCheckVersion(Context context) {
		boolean isAutoCheckVersion = ReaderOpenHelper.autoCheckVersion;
	}

	private void initExternalStorageListener(Context context) {
		PhysicalStorage.registerExternalStorageListener(context.getApplicationContext());
	}

	private void initService(Context context) {
		AbsPresenter.initConnection(context.getApplicationContext());
		BPlusCApp.initBPlusCApp(context.getApplicationContext());
	}

	private void initLocalBookShelfData(Context context) {
		PinyinUtils.createPinyinLibrary();
	}

	private void initProgressId(Context context) {
		// Preferences are loaded before the pid is set and are saved straight away.
		ReaderPreferences.load(context);
		ReaderPreferences.setMyProgressId(android.os.Process.myPid());
		ReaderPreferences.save();
	}

	private void initTempPath(){
		File file=new File("/data/data/com.obletec.bplusc/temp");
		// mkdir creates only the last folder, so the parent folder must already exist.
		if(file.exists()==false){
			file.mkdir();
		}
	}

	private void initStatusBarHeight(Context context) {
		int statusBarHeight = 0;

		try {
			// Reads the framework's internal status_bar_height dimen id through reflection. On any
			// failure the height stays 0, and 0 is still saved.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loads the preferences if they are not loaded yet, so this step does not depend on an
		// earlier load.
		if(!ReaderPreferences.isLoaded()){
			ReaderPreferences.load(context);
		}
		ReaderPreferences.setStatusbarHeight(statusBarHeight);
		ReaderPreferences.save();
	}

	public void delConfigFiles() {
		// The flag is cleared after one pass, so the deletion runs only once each time the
		// preference is set.
		if (ReaderPreferences.getDelConfigFiles()) {
			String pathName = PhysicalStorage.getBookPath();
			File file = new File(pathName);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					// Only files directly in the book folder whose names end in .cfg are deleted;
					// subfolders are not searched.
					if (files[i].getName().endsWith(".cfg") && files[i].exists()) {
						files[i].delete();
					}
				}
			}
			ReaderPreferences.setDelConfigFiles(false);
		}
	}
}
