/*
 * Settings screen that shows the installed version and flags a newer one, reports and clears two
 * image cache directories, starts a manual sync and offers an APK download. onCreate wires the
 * views and starts a version check through a callback, and getSize runs again on every resume so
 * the cache label stays current. versionCode and parkurl are shared: the startup callback and the
 * background task in exeTask write them, and showDownloadDialog reads them once the handler
 * receives -2. Sync results arrive as message codes on a Handler built from SyncCallBack.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.md.yunread.app.R;
import com.md.yunread.app.download.DownloadUtil;
import com.md.yunread.app.model.AppSessionDate;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.net.HttpClient;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.synchronization.SyncManager;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

	private static final String TAG = "PaperbookFragment";
	
	/**
	 * Set in onCreate; clearDate uses it as the Toast context.
	 */
	public static SettingActivity instance = null;
	String newDir2 = Environment.getExternalStorageDirectory().getPath()
			+ "/bolan/temp/img/";//bolan/temp/img/,dalroro/temp/.images
	String picfile = Environment.getExternalStorageDirectory().getPath()
			+ "/dalroro/temp/.images/";
	/**
	 * Static, so it holds the label of the most recently created instance; initViews must run
	 * before getSize writes to it.
	 */
	private static TextView tv_dataclear;
	private TextView checkUpdateVersionCodeTextView;
	private ImageView heckUpdateVersionCodeHintImageView;
	/***** 更新相关 *****/
	private DownloadUtil down;
	private String parkurl;
	/**
	 * Stays 0 until a server response parses, so until then the comparisons report no update for
	 * any non-negative installed code.
	 */
	private int versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		instance = this;
		initViews();
		getSize();
	}

	@SuppressLint("NewApi")
	private void initViews(){
		tv_dataclear = (TextView) findViewById(R.id.dataClear);
		checkUpdateVersionCodeTextView = (TextView) findViewById(R.id.checkUpdateVersionCodeTextView);
		heckUpdateVersionCodeHintImageView = (ImageView) findViewById(R.id.heckUpdateVersionCodeHintImageView);
		String versionName = Tools.getVersionName(this);
		checkUpdateVersionCodeTextView.setText("当前版本：V" + versionName);
		
		// 检查是否有新版本，有则显示提示图标
		UserService userService = new UserService();
		userService.versionUpdate(this, new NetCallback() {

			@Override
			public void onCallback(String result) {
				// An empty result counts as a failed check; a returnflag of 0 marks success.
				if (result.isEmpty()) {
					MyLog.e("SettingActivity", "检测更新接口返回为空");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int flag = jsonObject.getInt("returnflag");
						if (flag == 0) {
							versionCode = jsonObject.getInt("versionNO");
							int nowVersionCode = Tools.getVersionCode(SettingActivity.this);
							// The hint shows only when the installed code is strictly lower, e.g.
							// installed 12 and server 13; equal codes hide it.
							if (nowVersionCode < versionCode){
								heckUpdateVersionCodeHintImageView.setVisibility(View.VISIBLE);
							}else
								heckUpdateVersionCodeHintImageView.setVisibility(View.GONE);
						} else {
							MyLog.e("SettingActivity", "检测更新失败！");
						}
					} catch (JSONException e) {
						MyLog.e("SettingActivity", "检测更新异常");
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getSize();
	}
	
	/**
	 * Adds the megabyte totals of both directories and prints two decimals, e.g. 1.5 + 0.256 gives
	 * "1.76MB".
	 */
	public void getSize() {
		double totalSize = getDirSize(new File(newDir2));// bolan/temp/img文件夹
		double totalpic = getDirSize(new File(picfile));// .images文件夹
		double allsize = totalSize + totalpic;

		String filesize = String.format("%.2f", allsize);
		tv_dataclear.setText(filesize + "MB");
	}

	public void back(View v) {
		this.finish();
	}

	/**
	 * 帮助指引
	 *
	 * @param v
	 */
	public void helpGuide(View v) {
		Tools.gotoActivity(this, HelpGuideActivity.class, true);
	}

	/**
	 * 手动同步
	 */
	public void syncDate(View v) {
		if(Tools.checkNet(this))
		{
			// Sync needs both a network and a valid login token; without a network the tap does
			// nothing.
			if (Reader.getInstance(this).checkToken()==false){
				Tools.showToast(this,"请登录后重试！");
				return;
			}
			Tools.showToast(this,"开始同步");
			// The Handler binds to the calling thread's looper, so SyncCallBack's toasts run on
			// the UI thread.
			SyncManager.getInstance(this).backgroundSync(new Handler(new SyncCallBack()));//各个任务的结果回调
		}
	}
	class SyncCallBack implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {
			// Only codes 1, 2 and 6 have an effect; returning true marks every message as handled.
			switch (msg.what) {
				case 1:// 同步失败
					Tools.showToast(SettingActivity.this, getString(R.string.synfail));
					break;
				case 2:// 同步取消
					Tools.showToast(SettingActivity.this, getString(R.string.syncancel));
					break;
				case 6:// 全部同步完成
					Tools.showToast(SettingActivity.this, getString(R.string.synsuc));
					// On full success it sets MainActivity's static flag and calls
					// AppSessionDate's OpenBookSelfLoadDate.
					MainActivity.SyncIsSuccess = true;
					AppSessionDate.getInstance(SettingActivity.this).OpenBookSelfLoadDate();
					break;
			default:
				break;
			}
			return true;
		}

	}
	/****同步相关**END******/
	
	/**
	 * 版本更新
	 *
	 * @param v
	 */
	public void checkUpdate(View v) {
		if (Tools.checkNet(this)) {
			// Task code 2 selects the version check branch in exeTask.
			exeTask(2);
		}
	}
	
	/**
	 * 清除缓存
	 * @param v
	 */
	public void clearDate(View v){
		boolean newDir2Cleared = delete(new File(newDir2));
		boolean picfileCleared = delete(new File(picfile));
		// The label refresh and toast happen only when both directories report success; a partial
		// failure leaves the old size shown.
		if(newDir2Cleared == true
				&&picfileCleared == true
				){
			getSize();
			Toast.makeText(instance, "清除完成！", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * @param dir
	 *            将要删除的文件目录
	 * @return boolean 删除是否成功
	 * */
	@SuppressWarnings("unused")
	private static boolean deleteDir(File dir) {
		// Children are removed depth first so each directory is empty when dir.delete() runs; the
		// first failure returns false and leaves the rest in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();           //递规的方式删除文件夹
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();// 目录此时为空，可以删除
	}
	/**
	 * Removes only the direct entries of dir and keeps dir itself; a subdirectory with contents
	 * fails item.delete() and stops the loop. A missing path or plain file returns true.
	 */
	private boolean delete(File dir){
		if (dir != null && dir.isDirectory()) {
			for (File item : dir.listFiles()) {
				boolean isdel =  item.delete();
				if (!isdel) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Recursively sums file lengths in megabytes, e.g. 3,145,728 bytes gives 3.0; a missing path
	 * prints a message and adds 0.0.
	 */
	public static double getDirSize(File file) {
		//判断文件是否存在
		if (file.exists()) {
			//如果是目录则递归计算其内容的总大小
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				double size = 0;
				for (File f : children) {
					size += getDirSize(f);
				}
				return size;

			} else {//如果是文件则直接返回其大小,以“兆”为单位
				double size = (double) file.length() / 1024 / 1024;
				return size;
			}
		} else {
			System.out.println("文件或者文件夹不存在，请检查路径是否正确！"+file);
			return 0.0;
		}
	}
	
	
		/**
		 * Created during field initialization on the main thread, so messages sent from
		 * doInBackground are handled on the UI thread: -1 shows a toast, -2 opens the download
		 * dialog.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int task = msg.what;
				switch (task) {
				case -1:
					Tools.showToast(SettingActivity.this, "当前为最新版本！");
					break;
				case 2:
					Boolean obj = (Boolean) msg.obj;
					break;
				case -2:
					showDownloadDialog();
					break;
				default:
					break;
				}
			}
		};
		

	/**

	 * 异步任务
	 */
	private AsyncTask<Object, Integer, Object> exeTask(int task) {
		// The task code passed to execute arrives as params[0].
		return new AsyncTask<Object, Integer, Object>() {
			protected void onPreExecute() {

			};

			protected void onPostExecute(Object result) {

			};

			protected Object doInBackground(Object... params) {
				int task = (Integer) params[0];
				switch (task) {
				case 2:// 检查版本
					HttpClient client = new HttpClient(SettingActivity.this);
					String res = client.GetAppVersion();
					if (res != null) {
						try {
							JSONObject returnObject = new JSONObject(res);
							parkurl = returnObject.getString("downloadURL");
							versionCode = returnObject.getInt("versionNO");
							handler.sendMessage(handler.obtainMessage(1));
						} catch (JSONException e) {
							MyLog.e("SettingActivity", "检测更新异常");
							e.printStackTrace();
						}
					} else {
						MyLog.e("SettingActivity", "检测更新接口返回为空");
					}					
					// The comparison runs even when parsing failed, using whatever versionCode
					// already holds.
					int nowVersionCode = Tools.getVersionCode(SettingActivity.this);
					if (nowVersionCode < versionCode) {
						handler.sendMessage(handler.obtainMessage(-2));// 更新
					} else {
						handler.sendMessage(handler.obtainMessage(-1));// 不需要更新
					}
					break;
				default:
					break;
				}
				return null;
			}
		}.execute(task);

	}

	/**
	 * DownloadUtil's constructor takes a listener; both callbacks do nothing here.
	 */
	class DownloadLis implements DownloadUtil.DownLoadListener {
		@Override
		public void start() {

		}

		@Override
		public void complete(String FilePath, Object obj1, Object obj2) {

		}
	}
	/**
	 * 显示下载对话
	 */
	private void showDownloadDialog() {
		// parkurl is null until a response has parsed, and then no dialog appears.
		if (parkurl != null) {
			Tools.showConfirmDialog(this, "发现新版本APK，是否确定下载？",
					getString(R.string.dialogCancelBotton),
					getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {
						@Override
						public void onLeftCallback() {
						}
						@Override
						public void onRightCallback() {
							if (Tools.checkNet(SettingActivity.this)) {
								// Created on the first confirmation and reused for later ones.
								if (down == null) {
									down = new DownloadUtil(new DownloadLis());
								}
								down.downloadApk(SettingActivity.this, parkurl,
										"bolan/books/", "bolan");
							}
						}
				  });
		}
	}
}
