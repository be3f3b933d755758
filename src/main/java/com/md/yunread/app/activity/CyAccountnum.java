/*
 * Binds the signed-in reader to a member library with an account and password. onCreate starts a
 * location client whose fixes feed getDataTolib, which asks the server for the library at those
 * coordinates. It fills the library field unless the user has already picked one from
 * ListLibraryDialog. Either path stores the library id in libs and calls getuserOne, whose
 * flagshow answer shows or hides the account rows and the submit button. ensure posts the
 * credentials for libs; a success answer stores the library on the Reader singleton through bindOK
 * and closes the screen. updateSF separately lets the user change the reader's identity.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.ShenFenAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.dialog.ListLibraryDialog;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.ShenFenInfo;
import com.md.yunread.app.service.CylibCallback;
import com.md.yunread.app.service.GetShenFenResultCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.ResultCallback;
import com.md.yunread.app.service.ShenFenListCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【我的借阅汇总】----我的资料页----我的圈子----安全设置-----
 * 【电子资源】【我的账号】 【我的图书】 【数字阅读】【其它】-----绑定----会员信息---我的还书卡
 * */
public class CyAccountnum extends Activity {
	private EditText lib, username, userpwd,myccount;
	private ListLibraryDialog aDialog;
	private String libnameString;
	private String libidString;
	private Context context;
	/**
	 * Static, so the chosen library id is shared by every instance of this activity and outlives
	 * any one of them. submit and updateSF read it, and it stays null until a library is first set
	 * in this process.
	 */
	static String libs;// 图书馆ID
	private String latText, lonText;
	private double  lat, lon;// 获取定位信息
	public LocationClient mLocationClient = null;
	private MyLocationListenner myListener;
	/**
	 * Set once the user picks from the dialog. Later location answers then leave the library field
	 * and libs alone, so a manual choice is never overwritten.
	 */
	private boolean libPicked = false;// 用户已手动选择图书馆
	private TextView txt_showdesc;
	private RelativeLayout rl_acount,rl_acountname,rl_acountpw;
	private Button buttons;

	private UserService userService;//身份
	/**
	 * Creates the UserService on first use and reuses it for both the identity list and the
	 * identity update.
	 */
	private UserService getUserService() {
		if (userService == null) {
			userService = new UserService();
		}
		return userService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 定位获取当前经纬度
		mLocationClient = new LocationClient(getApplicationContext());
		// Options are set before the listener is registered and the client started, so the first
		// fix already uses them.
		initLocation();
		myListener = new MyLocationListenner();
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
		setContentView(R.layout.cy_identity);
		initView();
		initEvent();
	}
	// 定位数据获取
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A 1000 ms scan span requests a fix every second. onReceiveLocation, and a server lookup
		// with it, can therefore run repeatedly until onDestroy stops the client.
		int span = 1000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);// 定位时是否同时需要返回该点的地址信息（所在国家、省份、城市、区县、街道
		option.setOpenGps(true);// 打开GPS用于高精度定位
		option.setLocationNotify(true);// 定位SDK主动发起调用情况下选择，是否当GPS有效时，按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 定位结果是否返回相对位置信息
		option.setIsNeedLocationPoiList(true);// 定位时是否返回该点周边POI数据
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);// 不启用模拟GPS定位的标记
		mLocationClient.setLocOption(option);
	}

	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix is turned into decimal strings, for example 30.5 becomes "30.5". These are
			// also kept in latText and lonText for ListLibraryDialog when the library field is
			// clicked.
			lat = location.getLatitude();
			lon = location.getLongitude();
			latText = String.valueOf(lat);
			lonText = String.valueOf(lon);
			initData(latText, lonText);
		}
	}

	private void initData(String latText, String lonText) {
		getDataTolib(latText, lonText);
	}

	// 根据图书馆经纬度信息获取当前图书馆名称和ID
	private void getDataTolib(String latText, String lonText) {
		String url = URLConstants.getUrl(context) + URLConstants.CY_ACCOUNT;
		Map<String, String> map = new HashMap<String, String>();
		// With no coordinates, "0","0" is sent. Only latText is checked, so lonText is overwritten too.
		if(latText == null || latText.equals("")){
			latText = "0";
			lonText = "0";
		}
		map.put("lat", latText);
		map.put("lon", lonText);
		new NetBaseService(url, map, new NetCallback() {
			@Override
			public void onCallback(String result) {
				// An empty reply shows an error dialog. This happens even after a manual pick,
				// because libPicked is checked only for non-empty replies.
				if (result.isEmpty()) {
					Tools.showTipDialog(CyAccountnum.this, "数据出错！");
				} else {
					if (libPicked) {
						return;
					}
					String thisString;
					try {
						// thisaddress holds a JSON object encoded as a string, so it is parsed a
						// second time to reach libraryid and libraryname. A missing key throws
						// JSONException and leaves the field unchanged.
						thisString = new JSONObject(result).getString("thisaddress");
						JSONObject obj = new JSONObject(thisString);
						// 当前馆id
						libidString = obj.getString("libraryid");
						// 当前馆的名称
						libnameString = obj.getString("libraryname");

						lib.setText(libnameString);
						libs = libidString;
						getuserOne(libs);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).post();
	}

	//单击查看图书馆与账号用户名密码的关系
	private void initEvent() {
		// 点击图书馆列表-----还是使用程序自己的图书馆列表选取
		lib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aDialog = new ListLibraryDialog(context, latText, lonText, new CylibCallback() {
					public void refreshLib(String appidString,String libidString, String nameString) {
						// Setting libPicked before the lookup stops any location answer still in
						// flight from replacing this choice.
						libPicked = true;
						lib.setText(nameString);
						libs = libidString;
						getuserOne(libs);// 选择对应ID的图书馆----判断是否需要账号密码
					}
				});
				aDialog.show();
			}
		});
	}

	// 根据单个图书馆ID查询图书馆信息------判断是否需要输入图书馆的账号密码还是借阅证
	private void getuserOne(String lib) {
		String url = URLConstants.getUrl(context) + URLConstants.CY_libtelbinding;
		Map<String, String> map = new HashMap<String, String>();
		map.put("libid", lib);
		map.put("userid", String.valueOf(Reader.getInstance(context).getReaderid()));
		new NetBaseService(url, map, new NetCallback() {
			@Override
			public void onCallback(String result) {
				if (!result.isEmpty()) {
					try {
						JSONObject object = new JSONObject(result);
						String str = object.getString("flagshow");
						// flagshow "0" hides the account, name and password rows together with the
						// submit button, and "1" shows them. Any other value leaves their
						// visibility as it was.
						if (str.equals("0")) {
							rl_acount.setVisibility(View.GONE);
							rl_acountname.setVisibility(View.GONE);
							rl_acountpw.setVisibility(View.GONE);
							
							buttons.setVisibility(View.GONE);
							
							
						} else if (str.equals("1")) {
							rl_acount.setVisibility(View.VISIBLE);
							rl_acountname.setVisibility(View.VISIBLE);
							rl_acountpw.setVisibility(View.VISIBLE);
							buttons.setVisibility(View.VISIBLE);
						}
						// showdesc is optional and replaces the description text only when
						// present.
						if(object.has("showdesc")){
							String showdesc = object.getString("showdesc");
							txt_showdesc.setText(showdesc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}).post();
	}

	private void initView() {
		txt_showdesc = (TextView)findViewById(R.id.txt_showdesc);
		rl_acount = (RelativeLayout)findViewById(R.id.rl_acount);
		rl_acountname = (RelativeLayout)findViewById(R.id.rl_acountname);
		rl_acountpw = (RelativeLayout)findViewById(R.id.rl_acountpw);
		lib = (EditText) findViewById(R.id.mylibrary);
		username = (EditText) findViewById(R.id.myaccount_num);
		userpwd = (EditText) findViewById(R.id.myaccount_mima);
		myccount = (EditText) findViewById(R.id.myccount);
		buttons = (Button)findViewById(R.id.buttons);
	}

	// 提交绑定
	public void ensure(View view) {
		submit();
	}

	// 将绑定用户名密码提交服务器判断是否正确
	private void submit() {
		String url = URLConstants.getUrl(context) + URLConstants.CY_SUBMIT;
		final String userString = username.getText().toString();
		final String pwdString = userpwd.getText().toString();
		final String libname = lib.getText().toString();
		// The library id is captured here, so a library picked while the request is in flight does
		// not change what bindOK stores.
		final String libid = libs;
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", userString);
		map.put("password", pwdString);
		map.put("libid", libs);
		map.put("userid", String.valueOf(Reader.getInstance(context).getReaderid()));
		new NetBaseService(url, map, new NetCallback() {
			@Override
			public void onCallback(String result) {
				if (result.isEmpty()) {
					Tools.showTipDialog(CyAccountnum.this, "绑定失败！");
				} else {
					try {
						JSONObject object = new JSONObject(result);
						String str = object.getString("result");// 判断是否成功--返回的内容
						// Only "success" binds. "iserror" means the account is already bound, and
						// any other value is reported as a wrong user name or password. A reply
						// that is not valid JSON or lacks these keys shows nothing.
						if ("success".equals(str)) {
							String librarycode = object.getString("librarycode");
							String yydflag = object.getString("yydflag");
							bindOK(libid, libname, librarycode,yydflag);
						} else if ("iserror".equals(str)) {
							Tools.showTipDialog(CyAccountnum.this, "此账号已绑定！");
						} else {
							Tools.showTipDialog(CyAccountnum.this, "用户名或密码错误！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).post();
	}

	@Override
	protected void onDestroy() {
		// The listener is removed and the client stopped before super.onDestroy, so this screen
		// stops receiving fixes.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	public void back(View v){
		finish();
	}
	
	//绑定成功本地添加用户信息
	public void bindOK(String libraryid,String libraryname,String librarycode,String yydflag){
		// libraryid must be a decimal integer string; otherwise Integer.parseInt throws
		// NumberFormatException before anything is stored.
		Reader.getInstance(CyAccountnum.this).setLibraryid(Integer.parseInt(libraryid));
		Reader.getInstance(CyAccountnum.this).setLibraryname(libraryname);
		Reader.getInstance(CyAccountnum.this).setLibrarycode(librarycode);
		Reader.getInstance(CyAccountnum.this).setYydflag(yydflag);
		Tools.showToast(CyAccountnum.this, "绑定成员馆成功！");
		finish();
	}
	
	//身份
		public void updateSF(View v) {
			// A network connection and a chosen library are required. When checkNet reports no
			// network this method does nothing further, and with no library a tip dialog is shown.
			if (Tools.checkNet(this)) {
				if (libs == null || libs.isEmpty()) {
					Tools.showTipDialog(this, getString(R.string.dialogBBB));
				} else {
					getUserService().getShenFenList(CyAccountnum.this, new GetShenFenResultCallback() {
						@Override
						public void onCallback(int code, List<ShenFenInfo> shenFenList) {
							// Code 0 means the list was fetched; other codes show nothing.
							if (code == 0) {
								ShenFenAdapter shenFenAdapter = new ShenFenAdapter(shenFenList, CyAccountnum.this);
								Tools.selectShenFenDialog(CyAccountnum.this, shenFenAdapter, "选择身份",
										new ShenFenListCallback() {
											@Override
											public void onCallback(ShenFenInfo selectShenFen) {
												final ShenFenInfo selectShenFenInfo = selectShenFen;
												final String id = String.valueOf(selectShenFenInfo.getId());
												final String name = selectShenFenInfo.getName();
												// The chosen identity id is sent as the "identity"
												// field. The Reader and the text field change only
												// when the server answers with code 0.
												getUserService().updateUserInfo(CyAccountnum.this,
														"identity", id, null,
														new ResultCallback() {
													@Override
													public void onCallback(int code) {
														if (code == 0) {
															Reader.getInstance(CyAccountnum.this).setCurrentRoleid(id);
															Reader.getInstance(CyAccountnum.this).setCurrentRoleName(name);

															myccount.setText(name);
														}
													}
												});
											}
										});
							}
						}
					});
				}
			}
		}
	
}
