/*
 * Shows and edits the signed-in reader's account: head image, nickname, member-library binding,
 * password screen and logout. initDate fills the views from the Reader singleton and runs from
 * onCreate and again from onStart. The address-manager row is shown or hidden by a server check in
 * isYUN, which runs after each bind check. Changing the head image chains three activity results:
 * gallery or camera, then a square crop, then two requests, where the second records the uploaded
 * path before the bitmap is saved locally. Network replies arrive through NetCallback handlers,
 * which update the views and the Reader state directly.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.md.yunread.app.R;
import com.md.yunread.app.constant.Constants;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.AppSessionDate;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.UpdateDialogCallbackReturn;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UpdateDialogCallback;
import com.md.yunread.app.util.ImageUtil;
import com.md.yunread.app.util.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 我的帐户
 * 
 * 
 */
@SuppressLint("NewApi")
public class MyAccountActivity extends Activity {
	/* 全局变量 */
	public static MyAccountActivity instance = null;

	/**
	 * Labels for the picture-source dialog; index 0 leads to the gallery and index 1 to the camera
	 * in showSelectImgDialog, so their order must match that switch.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 请求识别码 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * The three request codes must stay distinct because onActivityResult tells gallery, camera
	 * and crop results apart only by this value.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Camera output file in the external storage root; showSelectImgDialog names it as the capture
	 * target and onActivityResult reads it back by the same name.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	/* 控件 */
	private ImageView myAccountHeadImg;
	private TextView myAccountTextView;
	private TextView myAccountNickNameTextView;
	private TextView myAccountSchoolTextView;
	private RelativeLayout myAccountSchoolTipRelativeLayout;

	private RelativeLayout myAccrl_suoshuguan;
	private TextView mylibraryTextView;
	private RelativeLayout address_manager;
	/**
	 * Divider that is shown and hidden together with address_manager.
	 */
	private View view_heng;
	/**
	 * Wait dialog for the head-image upload, kept as a field so the upload callback can close it.
	 */
	private ProgressDialog myDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		// instance must be assigned before initViews, which passes it to Reader.getInstance and,
		// through isYUN, to URLConstants.getUrl.
		instance = this;
		initViews();
		// initDate also runs from onStart, so on first creation the views are filled twice.
		initDate();
	}
//判断地址管理按钮是否显示
	private void initViews() {
		myAccountHeadImg = (ImageView) this.findViewById(R.id.myAccountHeadImg);
		myAccountTextView = (TextView) this.findViewById(R.id.myAccountTextView);
		myAccountNickNameTextView = (TextView) this.findViewById(R.id.myAccountNickNameTextView);
		myAccountSchoolTextView = (TextView) this.findViewById(R.id.myAccountSchoolTextView);
		myAccountSchoolTipRelativeLayout = (RelativeLayout) this.findViewById(R.id.myAccountSchoolTipRelativeLayout);
		
		mylibraryTextView = (TextView) findViewById(R.id.mylibrary);
		myAccrl_suoshuguan = (RelativeLayout) findViewById(R.id.rl_suoshuguan);
		address_manager = (RelativeLayout) findViewById(R.id.address_manager);
		view_heng = this.findViewById(R.id.view_heng);
		//默认隐藏所属图书馆
		myAccrl_suoshuguan.setVisibility(View.GONE);
		
		//如果没绑定图书馆，地址管理默认隐藏
		if (!Reader.getInstance(instance).checkBind()) {
			// Unbound readers never trigger the server check; for bound readers isYUN sets the
			// row's visibility when its reply arrives.
			address_manager.setVisibility(View.GONE);
			view_heng.setVisibility(View.GONE);
		}else {
			int	libraryid = Reader.getInstance(instance).getLibraryid();
			isYUN(libraryid);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//放在这里，从地址管理返回后，地址管理按钮实时加载
		if (!Reader.getInstance(instance).checkBind()) {
			// Repeated on every resume so the row is re-evaluated after returning from other
			// screens; on first launch this posts a second isYUN request after the one from
			// initViews.
			address_manager.setVisibility(View.GONE);
			view_heng.setVisibility(View.GONE);
		}else {
			int	libraryid = Reader.getInstance(instance).getLibraryid();
			isYUN(libraryid);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the displayed fields each time the activity becomes visible, so Reader changes
		// made by screens opened from here show on return.
		initDate();
	}

	/**
	 * 选择图片、拍照、裁剪后回传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled result from any of the three steps is ignored, leaving the current head image
		// unchanged.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// Gallery results carry the picked image's Uri, which goes straight to the crop
				// step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可用
				if (Tools.hasSdcard()) {
					// The camera wrote to the file named in EXTRA_OUTPUT, so the crop reads that
					// file instead of the intent data.
					File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop was asked to return its bitmap in the intent extras, so a null intent
				// leaves nothing to upload.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取裁剪后的图片并上传
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// Key "data" holds the bitmap because startPhotoZoom sets return-data to true; a
			// missing extras bundle skips the upload.
			Bitmap photo = extras.getParcelable("data");

			// 调用上传头像接口，并将图片保存
			updateHeadImg(photo);
		}
	}

	/**
	 * 上传图片
	 */
	private void updateHeadImg(final Bitmap photo) {
		// First request sends the bitmap to the upload endpoint; only its reply, the server-side
		// image path, lets the second request run.
		String url = URLConstants.getUrl(instance) + URLConstants.UPLOAD_HEADIMG_URL;
		myDialog = Tools.showWaitDialog(this, "正在上传头像...");
		new NetBaseService(url, photo, new NetCallback() {
			@Override
			public void onCallback(String result) {
				// The wait dialog closes as soon as the upload reply arrives, so the second
				// request runs with no dialog shown.
				Tools.closeWaitDialog(myDialog);
				//图片上传服务器返回的相对地址
				final String returnHeadImg;
				if (result.isEmpty()) {
					Tools.showTipDialog(MyAccountActivity.this, "修改头像失败！上传头像文件接口返回信息为空！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("returnflag");
						// returnflag 0 means the file was stored; 1 is an upload failure and any
						// other code is reported with its number.
						if (code == 0) {
							// 获取返回的图片路径
							returnHeadImg = jsonObject.getString("imagepath");
							// 调用更新图片接口
							String url = URLConstants.getUrl(instance) + URLConstants.UPDATE_HEADIMG_URL;
							long userID = Reader.getInstance(
									MyAccountActivity.this).getReaderid();
							
							Map<String, String> map = new HashMap<String, String>();
							map.put("userID", String.valueOf(userID));
							map.put("headphoto", returnHeadImg);
							// Second request links the uploaded path to the user through the
							// userID and headphoto parameters.
							NetBaseService server = new NetBaseService(url,
									map, new NetCallback() {
										@Override
										public void onCallback(String result) {
											if (result.isEmpty()) {
												Tools.showTipDialog(MyAccountActivity.this, "修改头像失败！修改头像接口返回信息为空！");
											} else {
												try {
													JSONObject jsonObject = new JSONObject(result);
													// Second reply codes: 0 is success, 1 to 3 show
													// fixed messages, and any other code is shown with
													// its number.
													int code = jsonObject.getInt("returnflag");
													if (code == 0) {
														//截取手机本地保存图片的名称
														String imgName = returnHeadImg.substring(returnHeadImg.lastIndexOf("/") + 1);
														boolean saveResult = ImageUtil.saveBitmapToSDCard(MyAccountActivity.this, photo, imgName);
														// Reader gets the new names only after the local
														// save succeeds, so the stored local name is set
														// only for a file that was written; initDate later
														// loads the image by that name.
														if (saveResult) {
															Reader.getInstance(MyAccountActivity.this).setHeadimg(returnHeadImg);
															Reader.getInstance(MyAccountActivity.this).setLocalheadimg(imgName);
															// Here the corners are rounded with toRoundCorner
															// and radius 100, while initDate uses toRoundBitmap
															// when it reloads the image.
															Bitmap roundHeadImg = ImageUtil.toRoundCorner(photo, 100);
															myAccountHeadImg.setImageBitmap(roundHeadImg);
															Tools.showToast(MyAccountActivity.this, "修改头像成功！");
														} else {
															Tools.showTipDialog(MyAccountActivity.this, "保存头像文件到手机出现错误！");
														}
													} else if (code == 1) {
														Tools.showTipDialog(MyAccountActivity.this, "缺少请求传入参数！");
													} else if (code == 2) {
														// 用户不存在
														Tools.showTipDialog(MyAccountActivity.this, "用户不存在！");
													} else if (code == 3) {
														Tools.showTipDialog(MyAccountActivity.this, "服务器出现异常！");
													} else {
														Tools.showTipDialog(MyAccountActivity.this, "接口返回的结果码不能识别！code=" + code);
													}
												} catch (JSONException e) {
													Tools.showTipDialog(MyAccountActivity.this, "修改头像时应用出现异常！");
													e.printStackTrace();
												}
											}
										}
									});
							server.post();
						} else if (code == 1) {
							Tools.showTipDialog(MyAccountActivity.this, "上传头像失败！");
						} else {
							Tools.showTipDialog(MyAccountActivity.this, "上传头像接口返回结果不能识别！code=" + code);
						}
					} catch (Exception e) {
						// This catch covers the first reply only; the second reply has its own
						// JSONException handler inside its callback.
						Tools.showTipDialog(MyAccountActivity.this, "上传头像时程序出现异常！");
						e.printStackTrace();
					}
				}
			}
		}).uploadImg();

	}

	/**
	 * 剪切图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Uses the camera app's crop action with a 1:1 ratio and a 200 by 200 output; return-data
		// true puts the cropped bitmap into the result extras that getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		intent.putExtra("return-data", true);
		// The result returns under RESULT_REQUEST_CODE, which onActivityResult routes to
		// getImageToView.
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 初始化自己的初始信息
	 */
	private void initDate() {
		// 获取读者信息
		Reader myApplication = Reader.getInstance(this);
		
		//头像
		Bitmap headImg;
		// A local head image is loaded only when checkToken passes and a local file name is
		// stored; otherwise the bundled default image is decoded.
		if (myApplication.checkToken()) {
			String localheadimg = myApplication.getLocalheadimg();
			if (!localheadimg.isEmpty()) {
				// The full path is the app's image directory plus the name saved by the upload
				// flow.
				String fileDirurl = Tools.getImageSavePhonePath(MyAccountActivity.this) + localheadimg;
				headImg = ImageUtil.getBitmapBySdCard(MyAccountActivity.this, fileDirurl);
			} else {
				// 加载默认头像
				headImg = BitmapFactory.decodeResource(getResources(), R.drawable.def_headimg);
			}
		} else {
			// 加载默认头像
			headImg = BitmapFactory.decodeResource(getResources(), R.drawable.def_headimg);
		}
		// Every branch feeds the same rounding step, so the view always gets a rounded image.
		Bitmap roundHeadImg = ImageUtil.toRoundBitmap(headImg);
		myAccountHeadImg.setImageBitmap(roundHeadImg);

		// 显示用户名
		String username = myApplication.getUsername();
		// An empty username or nickname leaves the view's current text in place instead of
		// clearing it.
		if (!username.isEmpty()) {
			myAccountTextView.setText(username);
		}

		// 显示昵称
		String nickname = myApplication.getNickname();
		if (!nickname.isEmpty()) {
			myAccountNickNameTextView.setText(nickname);
		}

		// 所属学校
		if (!Reader.getInstance(MyAccountActivity.this).checkBind()) {
			// Unbound readers see the fixed unbound label and the tip row; when bound with an
			// empty library name, neither the text nor the tip's visibility changes.
			myAccountSchoolTextView.setText("未绑定成员馆");
			myAccountSchoolTipRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			String schoolName = myApplication.getLibraryname();
			if (!schoolName.isEmpty()) {
				myAccountSchoolTextView.setText(schoolName);
				myAccountSchoolTipRelativeLayout.setVisibility(View.GONE);
			}
		}
		
		//所属图书馆
		if (!Reader.getInstance(MyAccountActivity.this).checkBind()) {
			// The library row mirrors the school row from the same Reader values.
			mylibraryTextView.setText("未绑定成员馆");
		} else {
			String schoolName = myApplication.getLibraryname();
			if (!schoolName.isEmpty()) {
				mylibraryTextView.setText(schoolName);
			}
		}
	}

	/**
	 * 返回按钮事件
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	/**
	 * 
	 * 查看更多，进入详情的界面
	 */
	public void showMore(View v) {
		Tools.gotoActivity(this, MyAccountMoreInfoActivity.class, true);
	}
	
	//充值点击事件
	public void showCylib(View v) {
		// With no network nothing happens; otherwise the same bind check as bindSchoolAccount
		// picks between opening CyAccountnum and the unbind confirmation.
		if (Tools.checkNet(MyAccountActivity.this)) {
			if (!Reader.getInstance(MyAccountActivity.this).checkBind()) {
				Tools.gotoActivity(MyAccountActivity.this , CyAccountnum.class, true);
			}else{
				cancelBindSchoolAccount(); 
			}
		}
	}
	//地址管理点击事件
	public void showAddress(View v){
		//地址管理(返回的时候刷新地址数据)
		Tools.gotoAddress(instance,true,2);
	}

	/**
	 * 修改昵称
	 * 
	 * @param v
	 */
	public void updateNickName(View v) {
		// 改变昵称
		String nickname = Reader.getInstance(this).getNickname();

		Tools.showUpdateDialog(this, "修改昵称", nickname,
				new UpdateDialogCallback<UpdateDialogCallbackReturn>() {
					@Override
					public void onLeftCallback(UpdateDialogCallbackReturn dialogCallbackReturn) {
						dialogCallbackReturn.getDialog().cancel();
					}

					@Override
					public void onRightCallback(UpdateDialogCallbackReturn dialogCallbackReturn) {
						final String nickname = dialogCallbackReturn.getValue();
						// Length is checked before emptiness, and both failures keep the dialog
						// open: an 11-character name is rejected, a 10-character one passes.
						if (nickname.length() > 10) {
							Toast.makeText(MyAccountActivity.this, "昵称不能超过10个字符！",
									Toast.LENGTH_SHORT).show();
						}else if(nickname.isEmpty()){
							Toast.makeText(MyAccountActivity.this, "昵称不能为空！",
									Toast.LENGTH_SHORT).show();
						}else if (Tools.checkNet(MyAccountActivity.this)) {
							// The dialog closes only once the input is valid and the network check
							// passes; with no network it stays open.
							dialogCallbackReturn.getDialog().cancel();
							
							// 调用接口修改昵称
							String url = URLConstants.getUrl(instance)
									+ URLConstants.UPDATE_NICKNAME_URL;
							long userID = Reader.getInstance(
									MyAccountActivity.this).getReaderid();
							
							Map<String,String> map = new HashMap<String, String>();
							map.put("userID", String.valueOf(userID));
							map.put("nickname", nickname);
							NetBaseService server = new NetBaseService(
									url, map,
									new NetCallback() {
										@Override
										public void onCallback(String result) {
											if (result.isEmpty()) {
												Tools.showTipDialog(MyAccountActivity.this,
																"修改昵称失败！接口返回信息为空！");
											} else {
												try {
													JSONObject jsonObject = new JSONObject(result);
													int code = jsonObject.getInt("returnflag");
													if (code == 0) {
														// Reader and the view change only on returnflag 0;
														// any other code keeps the old nickname.
														Reader.getInstance(MyAccountActivity.this).setNickname(nickname);
														myAccountNickNameTextView.setText(nickname);
														Tools.showToast(MyAccountActivity.this,	"修改成功！");
														} else {
														Tools.showTipDialog(MyAccountActivity.this,	"修改昵称失败！");
													}
												} catch (JSONException e) {
													Tools.showTipDialog(MyAccountActivity.this, "应用出现异常！");
													e.printStackTrace();
												}
											}
										}
									});
							server.post();

						}

					}
				});
	}

	/**
	 * 修改密码
	 * 
	 * @param v
	 */
	public void updatePass(View v) {
		// The password screen opens only when the network check passes.
		if (Tools.checkNet(this)) {
			Tools.gotoActivity(this, UpdatePasswordActivity.class, true);
		}
	}

	/**
	 * 绑定图书馆账号
	 * 
	 * @param v
	 */
	public void bindSchoolAccount(View v) {
		if (Tools.checkNet(this)) {
			if (!Reader.getInstance(MyAccountActivity.this).checkBind()) {
				Tools.gotoActivity(this, BindSchoolAccountActivity.class, true);
			}else{
				cancelBindSchoolAccount();
			}
		}
	}

	/**
	 * 解绑成员馆确认框
	 */
	private void cancelBindSchoolAccount() {
		// The left button does nothing; the right button rechecks the network before sending the
		// unbind request.
		Tools.showConfirmDialog(MyAccountActivity.this, "是否确定解绑成员馆？",
				getString(R.string.dialogCancelBotton),
				getString(R.string.dialogOKBotton),
				new ConfirmDialogCallback() {

					@Override
					public void onLeftCallback() {
						return;
					}

					@Override
					public void onRightCallback() {
						if (Tools.checkNet(MyAccountActivity.this)) {
							cancelBingSchool();
						}
					}
				});
	}

	/**
	 * 解绑图书馆账号
	 */
	public void cancelBingSchool() {
		String url = URLConstants.getUrl(MyAccountActivity.this)
				+ URLConstants.cancel_bind_URL;
		// The unbind request sends the reader's stored username and password along with userID.
		long userID = Reader.getInstance(MyAccountActivity.this).getReaderid();
		String username = Reader.getInstance(MyAccountActivity.this).getUsername();
		String password = Reader.getInstance(MyAccountActivity.this).getPassword();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("userID", String.valueOf(userID));
		map.put("username", username);
		map.put("userpwd", password);
		
		// progress is a local final, unlike myDialog, so this callback closes its own dialog.
		final ProgressDialog progress = Tools.showWaitDialog(
				MyAccountActivity.this, "正在解除绑定成员馆...");
		NetBaseService server = new NetBaseService(url, map,
				new NetCallback() {
					@Override
					public void onCallback(String result){
						// 关闭等待框
						Tools.closeWaitDialog(progress);
						
						if (result.isEmpty()) {
							Tools.showTipDialog(MyAccountActivity.this, "解绑成员馆失败！");
						} else {
							Reader reader = Reader.getInstance(MyAccountActivity.this);
							try {
								JSONObject json = new JSONObject(result);
								int returnflag = json.getInt("returnflag");
								// On 0 the library data is cleared, then initDate redraws every
								// field from the updated Reader.
								if (returnflag == 0) {
									reader.clearLibraryDate();
									myAccountSchoolTextView.setText("未绑定成员馆");
									myAccountSchoolTipRelativeLayout.setVisibility(View.VISIBLE);
									initDate();
									Tools.showToast(MyAccountActivity.this,	"解绑成员馆成功！！");
								} else if (returnflag == 1) {
									Tools.showTipDialog(MyAccountActivity.this,
											"用户名或密码错误！");
								} else if (returnflag == 2) {
									Tools.showTipDialog(MyAccountActivity.this,
											"服务器端出现异常！");
								} else if (returnflag == 3) {
									Tools.showTipDialog(MyAccountActivity.this,	"芸悦读书籍未归还,暂不能解绑！");
								} else {
									// Unknown codes show the whole reply text in the dialog.
									Tools.showTipDialog(MyAccountActivity.this,
											"返回结果码不能识别，请检测接口！result=" + result);
								}
							} catch (JSONException e) {
								Tools.showTipDialog(MyAccountActivity.this,
										"解绑成员馆时应用出现异常！");
								// A parse failure here calls clearDate on the reader, not
								// clearLibraryDate.
								reader.clearDate();
								e.printStackTrace();
							}
						}
					}
				});
		server.post();

	}

	/**
	 * 修改头像
	 * 
	 * @param v
	 */
	public void updateHeadImg(View v) {
		// The picture-source dialog opens only with network, since the chosen picture ends in an
		// upload.
		if (Tools.checkNet(MyAccountActivity.this)) {
			showSelectImgDialog();
		}
	}

	/**
	 * 显示选择图片方式
	 */
	private void showSelectImgDialog() {
		new AlertDialog.Builder(MyAccountActivity.this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 从选择相片
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 选择图片
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							// The gallery pick returns its Uri under IMAGE_REQUEST_CODE.
							startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							break;
						case 1:
							// 拍照
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (Tools.hasSdcard()) {
								// Without external storage the capture intent has no output file,
								// and onActivityResult then shows the missing-storage toast
								// instead of cropping.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton(getString(R.string.dialogCancelBotton),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 用户退出登录
	 * 
	 * @param v
	 *            按钮控件
	 */
	public void logout(View v) {
		logoutDialog();
	}

	/**
	 * 退出登录时弹出的确认框
	 */
	public void logoutDialog() {
		// Confirming marks session data as needing sync, clears the reader, resets the library
		// flag, then finishes this screen and opens the login screen.
		Tools.showConfirmDialog(MyAccountActivity.this, "确认要退出当前账户么？",
				getString(R.string.dialogCancelBotton),
				getString(R.string.dialogOKBotton),
				new ConfirmDialogCallback() {
					@Override
					public void onLeftCallback() {
						return;
					}

					@Override
					public void onRightCallback() {
						// 退出登录
						AppSessionDate.getInstance(
								MyAccountActivity.this)
								.openNeedSyncDate();
						
						Reader.getInstance(MyAccountActivity.this).clearDate();
						Constants.AppConfig.isLib = false;
						
	          MyAccountActivity.this.finish();
	          Tools.gotoActivity(MyAccountActivity.this, LoginActivity.class, true);
          
					}
				});
	}

	/**
	 * Lets code holding this activity, for example through instance, replace the school or library
	 * text without reloading it from Reader.
	 */
	public void updateSchoolName(String schoolName) {
		myAccountSchoolTextView.setText(schoolName);
	}
	public void updatelibrary(String schoolName) {
		mylibraryTextView.setText(schoolName);
	}
	/**
	 * Posts libid to the CY_flagYydAction endpoint; the address row shows when the reply JSON
	 * contains a result key, whatever its value, and hides otherwise.
	 */
	public void isYUN(int libid) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		String id = String.valueOf(libid);
		params.put("libid", id);
		
		String mUrl = URLConstants.getUrl(instance) + URLConstants.CY_flagYydAction;
		NetBaseService server = new NetBaseService(mUrl, params,
				new NetCallback() {
					
					@Override
					public void onCallback(String result) {
						// An empty reply or unparseable JSON leaves the row's visibility as it
						// was.
						if (!result.isEmpty()) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.has("result")) {
									address_manager.setVisibility(View.VISIBLE);
									view_heng.setVisibility(View.VISIBLE);
								}else {
									address_manager.setVisibility(View.GONE);
									view_heng.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}
				});
		server.post();
	}
	
}
