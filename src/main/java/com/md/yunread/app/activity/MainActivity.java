/*
 * Hosts the app's main tab screen: a MenuTabWidget reports tab indices to onTabSelected, which
 * hides every fragment created so far and adds or shows the one for that index in a single
 * transaction, while index 1 opens the capture activity instead. Startup registers a connectivity
 * receiver, starts a background version check whose result reaches the main thread as handler
 * message 1, and empties the temporary image folder. Each resume picks the image host, reposts the
 * login to refresh reader info and profile images, and may start a background sync whose outcome
 * arrives through SyncCallBack.
 */
package com.md.yunread.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.download.DownloadUtil;
import com.md.yunread.app.fragment.bookshelf.BookshelfFragment;
import com.md.yunread.app.fragment.ebook.EbookFragment;
import com.md.yunread.app.fragment.home.HomeFragment;
import com.md.yunread.app.fragment.myborgou.MyBorgouFragment;
import com.md.yunread.app.fragment.myborgou.OrderByAllFragment;
import com.md.yunread.app.fragment.paperbook.HomePageYFragment;
import com.md.yunread.app.fragment.paperbook.PaperbookFragment;
import com.md.yunread.app.model.AppSessionDate;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.net.HttpClient;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.synchronization.SyncManager;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.NetWorkStateUtil;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.MenuTabWidget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements MenuTabWidget.OnTabSelectedListener {

	private static final String TAG = "MainActivity";
	private MenuTabWidget mTabWidget;// 菜单项
	private FragmentManager mFragmentManager;

	private HomeFragment mHomeFragment; // 我的
	private BookshelfFragment mBookshelfFragment;
	private EbookFragment mEbookFragment;// 电子书
	private PaperbookFragment mPaperbookFragment; // 纸本书
	private HomePageYFragment mHomePageYFragment;
	private MyBorgouFragment myBorgouFragment;
	private OrderByAllFragment orderByAllFragment;
	/**
	 * Saved and restored under the "index" bundle key, and reapplied by gotoMenu in every
	 * onResume.
	 */
	private int nowMenuIndex = 0; // 当前菜单项的索引值,默认为首页
	private int versionCode;
	private String parkurl;
	private String versionDesc;
	private DownloadUtil down;
	private Context	context;
	private DisplayMetrics metrics;
	static int cou = 0;
	// 临时图片目录
	String picfile = Environment.getExternalStorageDirectory().getPath() + "/dalroro/temp/images/";

	// 网络状态变化
	private NetWorkListener netListener;
	/**
	 * Static, written once in onCreate and again on each connectivity broadcast handled by
	 * NetWorkListener.
	 */
	public static int netWorkState; // 记录网络连接状态

	public MenuTabWidget getmTabWidget() { return mTabWidget; }
	public static MainActivity instance = null;
	public static boolean needSync;
	/**
	 * Set true only when the sync handler receives message 6.
	 */
	public static boolean SyncIsSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 初始化图片组件
		ImageLoaderConfiguration config = new ImageLoaderConfiguration
				.Builder(getApplicationContext()).build();
		// The shared ImageLoader gets a default configuration here, before onResume first creates
		// any tab fragment through gotoMenu.
		ImageLoader.getInstance().init(config);

		context = this;

		// 注册网络状态监听
		netWorkState = NetWorkStateUtil.getNetWorkType(context);
		netListener = new NetWorkListener();
		// 注册网络监听
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		// This receiver is unregistered in onDestroy, so registration and removal must stay
		// paired.
		registerReceiver(netListener, filter);
		// Runs the version check off the main thread; the parsed values go into fields and handler
		// message 1 triggers the comparison.
		exeTask(1);// 检查客户端版本号
		
		instance = this;
		// init must run before initEvents, which uses the mTabWidget that init looks up.
		init();
		initEvents();

		// 初始化登录信息
		if (!String.valueOf(Reader.getInstance(context).getReaderid()).isEmpty()) {
			initLogin();
		}
		// Clears the temporary image folder on every activity creation.
		if (new File(picfile).exists()) {
			delete(new File(picfile));
		}
	}
	
	// 删除目录下的文件
	private  boolean delete(java.io.File dir) {
		// Deletes only the direct children of dir and stops at the first failed deletion,
		// returning false; a non-directory or null dir returns true.
		boolean result = false;
		if (dir != null && dir.isDirectory()) {
			for (java.io.File file : dir.listFiles()) {
				// File.delete fails on a non-empty subdirectory, so a nested folder ends the loop
				// with false.
				boolean isdel = file.delete();
				if (!isdel) {
					return result;
				}
			}
		}
		return true;
	}

	// 用户登录
	private void initLogin() {
		// Posts the stored reader id to the login endpoint; the response drives the image
		// downloads and the saving of reader info.
		String url = URLConstants.getUrl(context) + URLConstants.UPLOGIN4MOBILE;
		Map<String, String> map = new HashMap<String, String>();
		String userid = String.valueOf(Reader.getInstance(context).getReaderid());
		map.put("userid", userid);
		new NetBaseService(url, map, new NetCallback() {
			@Override
			public void onCallback(String result) {
				if (result.isEmpty()){
					MyLog.e(TAG,"同步信息失败！");
				} else {
					try {
						// Kept in a field because the nested download callbacks pass the same
						// response to Tools.saveReaderInfo later.
						loginResultStr = result;
						JSONObject jsonObject = new JSONObject(result);
						// Only returnflag 0 goes on; any other code leaves local reader data
						// untouched.
						int code = jsonObject.getInt("returnflag");
						if (code == 0) {
							// 开放需要重新同步数据标志
							AppSessionDate.getInstance(MainActivity.this).openNeedSyncDate();
							// The value under "mobilephone" is handed to saveSchoolImg as a path
							// under SPACEFACTORY.
							final String schoolImg = Tools.findValue(jsonObject, "mobilephone");
							String headphoto = Tools.findValue(jsonObject, "headphoto");
							// Each branch below ends in exactly one saveReaderInfo call: the head
							// photo is fetched first, then the school image, then the info is
							// saved.
							if (headphoto.isEmpty()) {
								if (schoolImg.isEmpty()) {
									Tools.saveReaderInfo(MainActivity.this, loginResultStr);
								} else {
									saveSchoolImg(URLConstants.SPACEFACTORY + "/" + schoolImg);
								}
							} else {
								final String headImg = headphoto;
								// The file name is the text after the last "/", e.g. "a/b/c.png"
								// gives "c.png"; with no slash, lastIndexOf gives -1 and the whole
								// string is kept.
								final String imgName = headImg.substring(headImg.lastIndexOf("/") + 1);
								new NetBaseService(headImg, imgName, new NetCallback() {
									@Override
									public void onCallback(String result) {
										if (result.equals("200")) {
											Reader.getInstance(MainActivity.this).setLocalheadimg(imgName);
											if (schoolImg.isEmpty()) {
												try {
													Tools.saveReaderInfo(MainActivity.this, loginResultStr);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											} else {
												saveSchoolImg(URLConstants.SPACEFACTORY + "/" + schoolImg);
											}
										} else {
											try {
												Tools.saveReaderInfo(MainActivity.this, loginResultStr);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}).saveToSD(MainActivity.this);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).post();
	}

	// 保存读者信息
	private String loginResultStr;
	/**
	 * Downloads the image to storage, then saves reader info from loginResultStr, so it needs
	 * initLogin to have set that field first.
	 */
	private void saveSchoolImg(String schoolImgUrl) {
		final String libraryImg = schoolImgUrl;
		final String imgName = libraryImg.substring(libraryImg.lastIndexOf("/") + 1);
		new NetBaseService(libraryImg, imgName, new NetCallback() {
			@Override
			public void onCallback(String result) {
				// The local image name is stored only on "200", but reader info is saved whatever
				// the result.
				if (result.equals("200")) {
					Reader.getInstance(MainActivity.this).setLocalLibraryImg(imgName);
				}
				try {
					Tools.saveReaderInfo(MainActivity.this, loginResultStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).saveToSD(MainActivity.this);
	}

	private void init() {
			mFragmentManager = this.getSupportFragmentManager();
			mTabWidget = (MenuTabWidget) findViewById(R.id.tab_widget);
	}

	private void initEvents() {
			mTabWidget.setOnTabSelectedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static nw flag picks one of two fixed hosts for SPACEFACTORY.
		if (nw == 0) {
			URLConstants.SPACEFACTORY = "http://203.0.113.10";
		} else {
			URLConstants.SPACEFACTORY = "http://www.bookservice.example";
		}
		// A server set under "url" (URLConstants.getUrl) is the image host too.
		if (getSharedPreferences("config", MODE_PRIVATE).contains("url")) {
			URLConstants.SPACEFACTORY = URLConstants.getUrl(this);
		}
		// nowMenuIndex is never set to 1, so re-selecting the tab here never reopens the capture
		// screen.
		gotoMenu(nowMenuIndex);
		// Login is posted here as well as in onCreate, so a fresh launch posts it twice.
		if (!String.valueOf(Reader.getInstance(context).getReaderid()).isEmpty()) {
			initLogin();
		}
		//如果有网则开启子线程数据同步
		if (Tools.getNetState(MainActivity.this) && Reader.getInstance(MainActivity.this).checkToken() && AppSessionDate.getInstance(MainActivity.this).isNeedSyncDate()){
			MyLog.i(TAG, "开始同步数据！");
			// 同步数据到本地操作
			SyncManager.getInstance(context).backgroundSync(new Handler(new SyncCallBack()));
		}
	}

	@Override
	protected void onDestroy() {
		// 注销onCreate中注册的网络监听
		unregisterReceiver(netListener);
		super.onDestroy();
	}

	// 活跃指定的菜单视图
		public void gotoMenu(int menuIndex) {
			// Switches the content first, then updates the tab widget's look for the same index.
			onTabSelected(menuIndex);
			mTabWidget.setTabsDisplay(this, menuIndex);
		}

	@Override
	public void onTabSelected(int tabIndex) {
		// 拍照添加
		if (tabIndex == 1) {
			// 检查网络连接状态
			if (Tools.checkNet(this)) {
				Tools.gotoActivity(MainActivity.this, MipcaActivityCapture.class, true);
			}
		} else {
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			// Hiding everything first leaves only the fragment chosen by showFragment visible.
			hideFragments(mFragmentTransaction);
			showFragment(tabIndex, mFragmentTransaction);
			nowMenuIndex = tabIndex;
			// Unlike commit, this does not throw if the state has already been saved.
			mFragmentTransaction.commitAllowingStateLoss();
		}

	}

	/**
	 * Set by refreshBookStore and cleared in every onResumeFragments.
	 */
	private static boolean refresh = false;
	public static int	nw = 1;
	public static void refreshBookStore() {
		refresh = true;
	}

	public static void NeedSyn() {
		needSync = true;
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		refresh = false;
	}

	// 显示对应的视图
	private void showFragment(int tabIndex, FragmentTransaction mFragmentTransaction) {
			switch (tabIndex) {
			case 0: // 首页
				// Each fragment is created and added once, then only shown on later selections.
				if (mHomePageYFragment == null) {
					mHomePageYFragment = new HomePageYFragment();
					mFragmentTransaction.add(R.id.center_layout, mHomePageYFragment);
				} else {
					mFragmentTransaction.show(mHomePageYFragment);
				}
				break;

			case 2: // 订单
				if (orderByAllFragment == null) {
					orderByAllFragment = new OrderByAllFragment();
					mFragmentTransaction.add(R.id.center_layout, orderByAllFragment);
				} else {
					mFragmentTransaction.show(orderByAllFragment);
				}
				break;

			case 3: // 我的
				if (mHomeFragment == null) {
					mHomeFragment = new HomeFragment();
					mFragmentTransaction.add(R.id.center_layout, mHomeFragment);
				} else {
					mFragmentTransaction.show(mHomeFragment);}
				break;

			// An unknown index such as 4 shows a toast, and since hideFragments already ran, no
			// tab content stays visible.
			default:
				Tools.showToast(this, "显示菜单对应视图错误index='" + tabIndex + "'");
				break;
		}
	}

	// 隐藏所有Fragment
	private void hideFragments(FragmentTransaction mFragmentTransaction) {
		if (mHomeFragment != null) {
			mFragmentTransaction.hide(mHomeFragment);
		}
		if (orderByAllFragment != null) {
			mFragmentTransaction.hide(orderByAllFragment);
		}
		if (mHomePageYFragment != null) {
			mFragmentTransaction.hide(mHomePageYFragment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", nowMenuIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The restored index is applied by gotoMenu in the following onResume.
		nowMenuIndex = savedInstanceState.getInt("index");
	}

	/** 拦截用户按键操作 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and asks to confirm exit; Menu opens settings and reports the key as
		// not handled.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logout();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			Tools.gotoActivity(MainActivity.this, SettingActivity.class, true);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 退出应用
	public void logout() {
		// 确认对话框
		Tools.showConfirmDialog(MainActivity.this, "确认退出应用吗？", getString(R.string.dialogCancelBotton),
				getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {
			@Override
			public void onLeftCallback() {

			}
			@Override
			public void onRightCallback() {
						// The need-sync flag is opened on exit so the next launch syncs again.
						finish();
				// 开放需要重新同步数据标志
				AppSessionDate.getInstance(MainActivity.this).openNeedSyncDate();
			}
		});
	}

	// 版本检测
	private AsyncTask<Object, Integer, Object> exeTask(final int task) {
		return new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// The task number arrives through execute; only 1 is handled, others return null
				// and do nothing.
				int task = (Integer) params[0];
				switch (task) {
					case 1:
						HttpClient client = new HttpClient(MainActivity.this);
						String res = client.GetAppVersion();
						if (res != null) {
							try {
								JSONObject versionObject = new JSONObject(res);
								parkurl = versionObject.getString("downloadURL");
								versionCode = versionObject.getInt("versionNO");
								versionDesc = versionObject.getString("versionDesc");
								// The message is sent only after all three fields parse, so a JSON
								// error means no upgrade prompt.
								handler.sendMessage(handler.obtainMessage(1));
							} catch (JSONException e) {
								MyLog.e("WelcomeActivity", "检测更新异常");
								e.printStackTrace();
							}
						} else {
							MyLog.e(TAG, "检查更新接口返回为空！");
						}
						break;
				}
				return null;
			}
		}.execute(task);
	}

	private void showDownloadDialog() {
		// parkurl stays null when the version check failed, so no dialog appears.
		if (parkurl == null) {
			return;
		}
		if (versionDesc.equals("")) {
			versionDesc = "发现新版本APK，是否确定下载？";
		}
		// 确认对话框
		Tools.showConfirmDialog(MainActivity.this, versionDesc
				, getString(R.string.dialogCancelBotton), getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {
			@Override
			public void onLeftCallback() {
			}
			@Override
			public void onRightCallback() {
				if (Tools.checkNet(MainActivity.this)) {
					// One DownloadUtil is created lazily and reused for later downloads.
					if (down == null) {
						down = new DownloadUtil(new DownloadLis());
					}
					down.downloadApk(MainActivity.this, parkurl, "bolan/books/", "bolan");
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int task = msg.what;
			switch (task) {
				case 1:
					// 服务器版本较新时提示升级
					int version = Tools.getVersionCode(MainActivity.this);
					// E.g. installed version 5 and server versionNO 6 shows the dialog; equal or
					// lower versions do nothing.
					if (version < versionCode) {
						showDownloadDialog();
					}
					break;
				// Message 16 carries a resultCode where 0 means success and anything else failure.
				case 16:
					Bundle b = msg.getData();
					int resultcode = b.getInt("resultCode");
					b.getInt("responseCode");
					if (resultcode == 0) {
						Tools.showToast(context,"鉴权成功！");
					}else {
						Tools.showToast(context,"鉴权失败");
					}
			}
		}
	};

	// 下载监听
	class DownloadLis implements DownloadUtil.DownLoadListener {

		@Override
		public void start() {
		}

		@Override
		public void complete(String FilePath, Object obj1, Object obj2) {
		}

	}

	// 网络连接状态变化广播
	class NetWorkListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates the static state each time connectivity changes while the receiver is
			// registered.
			netWorkState = NetWorkStateUtil.getNetWorkType(context);
		}
	}
	class  SyncCallBack implements Handler.Callback{
		@Override
		public boolean handleMessage(Message msg) {
			// Codes 1 and 2 only show toasts; 6 records success and asks the bookshelf to reload.
			switch (msg.what) {
					case 1:
						//同步失败
						Tools.showToast(context, getString(R.string.synfail));
						break;
					case 2:
						//同步取消
						Tools.showToast(context, getString(R.string.syncancel));
						break;
					case 6:
						//同步成功
						SyncIsSuccess = true;
						// 关闭需要重新同步数据标志
						AppSessionDate.getInstance(MainActivity.this).closeNeedSyncDate();
						//开启书架重新加载数据标志
						AppSessionDate.getInstance(MainActivity.this).OpenBookSelfLoadDate();
						break;
					default:
						break;
				}
			// Returning true marks every message as handled, including unknown codes.
			return true;
		}
	}

}
