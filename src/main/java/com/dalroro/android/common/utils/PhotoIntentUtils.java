/*
 * Launches the gallery or the camera for an image, optionally through the crop activity, and
 * delivers a thumbnail of the result to a Handler. The constructor fixes one target file from a
 * directory and a name and turns it into imageUri. openGallery or openCamera, called directly or
 * from chooseAlertDialog, store the crop settings and start an activity for result on the context,
 * which must be an Activity. The host Activity has to forward its onActivityResult here, where the
 * request code decides between cropping next and decoding the image to post it with what
 * MESSAGE_SEND_WHAT.
 */
package com.dalroro.android.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.dalroro.android.common.R;

import java.io.File;

public class PhotoIntentUtils {
	/**
	 * Request codes 1 to 3 are also the cases switched on in onActivityResult, so they must stay
	 * distinct from the host Activity's other request codes.
	 */
	public static final int CHOOSE_PICTURE = 3; // 文件浏览
	public static final int CROP_PICTURE = 2; // 裁剪图片
	public static final int TAKE_PICTURE = 1; // 拍照上传
	/**
	 * Equals 65538; the what of each message carrying the decoded Bitmap.
	 */
	public static final int MESSAGE_SEND_WHAT = 1024 * 64 + 2;
	/**
	 * Internal selectors for photo(), never sent as request codes.
	 */
	protected static final int ACTION_GALLERY = 1002; // 从文件浏览截取
	protected static final int ACTION_CAMERA = 1003; // 拍照生成新图后截取
	protected static final int initilaize = 1120;

	private Context context;
	private String temp_photoFilePath;// 临时图片路径
	private String photoFilePath;// 图片
	private Uri imageUri;
	private Handler handler;
	static final String TAG = "PhotoIntentUtils";
	// =============================分割线
	private String alertTitle;
	private String choosePhoto;
	private String cancelName;
	private String chooseGrallery;
	private String chooseCamera;
	/**
	 * Defaults give a 2:1 crop at 200×100. Each openGallery or openCamera call overwrites the
	 * sizes and aspect, and sendMessage reuses outputX and outputY as thumbnail bounds.
	 */
	protected int outputX = 200;
	protected int outputY = 100;
	protected int aspectX = 2;
	protected int aspectY = 1;
	protected boolean scale = true;
	protected boolean faceDetection = true;
	protected boolean circleCrop = false;
	/**
	 * 只有在return_data为true的时候才会有bitmap返回。请注意取得的bitmap不要过大，否则会报错。
	 */
	protected boolean return_data = false;
	/**
	 * Set by the last open call and read again in onActivityResult to decide whether the image
	 * goes through cropping.
	 */
	private boolean isCropPicture = false;

	/**
	 * <pre>
	 * 初始化拍照。
	 * photoFilePath 图片存放路径。photoFile 图片保存文件名。
	 * </pre>
	 * 
	 * @param photoFilePaths
	 *            //图片存放路径
	 * @param photoFile
	 *            //图片保存文件名
	 */
	public PhotoIntentUtils(Context context, String photoFilePaths, String photoFile, Handler handler) {
		this.context = context;
		// An empty directory falls back to the app cache directory.
		if (TextUtils.isEmpty(photoFilePaths)) {
			File pathf = context.getCacheDir();
			photoFilePaths = pathf.getAbsolutePath();
		}
		if (!photoFilePaths.startsWith("file://") || !photoFilePaths.startsWith("/mnt")
				|| !photoFilePaths.startsWith(" /data/data/") || photoFilePaths.startsWith("content://")) {
			// Adds a separator only when the path doesn't already end in '/': "/sdcard/pics" with
			// "a.jpg" gives "/sdcard/pics/a.jpg".
			if (photoFilePaths.indexOf('/', photoFilePaths.length() - 1) == -1) {
				photoFilePaths += "/";
			}
			photoFilePaths += photoFile;
		}
		this.handler = handler;
		File PHOTO_FILE = FileUtils.createFile(photoFilePaths);
		// When no File is produced, the combined string is parsed directly as a Uri and also kept
		// as the image path.
		if (PHOTO_FILE != null)
			imageUri = Uri.fromFile(PHOTO_FILE);// 设置临时文件
		else
			imageUri = Uri.parse(photoFilePaths);
		LogCat.d(TAG, "PHOTO_FILE=" + imageUri.toString());
		this.temp_photoFilePath = photoFilePaths;
		this.photoFilePath = PHOTO_FILE != null ? PHOTO_FILE.getAbsolutePath() : photoFilePaths;

		// 增加弹出框文字msg
		choosePhoto = context.getResources().getString(R.string.photo_choosePhoto);
		alertTitle = context.getResources().getString(R.string.photo_alertTitle);
		cancelName = context.getResources().getString(R.string.photo_cancelName);
		chooseGrallery = context.getResources().getString(R.string.photo_chooseGrallery);
		chooseCamera = context.getResources().getString(R.string.photo_chooseCamera);

	}

	/**
	 * 剪切图片专用
	 * 
	 * @param uri
	 * @param to
	 *            请求码
	 */
	private void cropImageUri(Uri uri, int to) {
		// Crops uri in place: the output extra points at the same uri, so the cropped JPEG
		// replaces the source image, and the result arrives under request code to.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", scale);
		intent.putExtra("return-data", return_data);
		intent.putExtra("output", uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", !faceDetection);
		if (circleCrop) {
			intent.putExtra("circleCrop", true);
		}
		((Activity) context).startActivityForResult(intent, to);
	}

	/**
	 * open gallery选择图片
	 * 
	 * @param aspectX
	 *            设置图片aspectX
	 * @param aspectY
	 *            设置图片aspectY
	 * @param outputX
	 *            设置图片outputX
	 * @param outputY
	 *            设置图片outputY
	 * @param isCropPicture
	 *            是否裁剪图片
	 */
	public void openGallery(int aspectX, int aspectY, int outputX, int outputY, boolean isCropPicture) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;

		this.isCropPicture = isCropPicture;
		photo(ACTION_GALLERY, CHOOSE_PICTURE);
	}

	/**
	 * open camera图片
	 * 
	 * @param aspectX
	 *            设置图片aspectX
	 * @param aspectY
	 *            设置图片aspectY
	 * @param outputX
	 *            设置图片outputX
	 * @param outputY
	 *            设置图片outputY
	 * @param isCropPicture
	 *            是否裁剪图片
	 */
	public void openCamera(int aspectX, int aspectY, int outputX, int outputY, boolean isCropPicture) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;

		this.isCropPicture = isCropPicture;
		photo(ACTION_CAMERA, TAKE_PICTURE);
	}

	/**
	 * 
	 * @param action
	 * @param requestCode
	 */
	private void photo(int action, int requestCode) {
		if (action == ACTION_GALLERY) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			// Both branches pass imageUri as output; only the crop branch adds the crop, aspect
			// and size extras.
			if (!(isCropPicture)) {
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", aspectX);
				intent.putExtra("aspectY", aspectY);
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", outputX);
				intent.putExtra("outputY", outputY);

				intent.putExtra("scale", scale);
				intent.putExtra("return-data", return_data);

				intent.putExtra("noFaceDetection", faceDetection);
				((Activity) context).startActivityForResult(intent, requestCode);
			}
		} else if (action == ACTION_CAMERA) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the photo to imageUri instead of returning data, so
			// onActivityResult reads the file from there.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("return-data", false);
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// True only when imageUri is null; then the uri returned in data is used.
			if (!(imageUri instanceof Uri)) {
				imageUri = data.getData();
			}
			LogCat.d(TAG, "imageUri=" + imageUri);
			switch (requestCode) {
			case TAKE_PICTURE:
				LogCat.d(TAG, "TAKE_PICTURE: data = " + data);
				// A camera shot with cropping makes a second round trip through cropImageUri,
				// which reports back under CROP_PICTURE.
				if (isCropPicture) {
					cropImageUri(imageUri, CROP_PICTURE);
				} else {
					sendMessage(imageUri);
				}
				break;
			case CROP_PICTURE:
				LogCat.d(TAG, "CROP_PICTURE: data = " + data);
				if (imageUri != null)
					sendMessage(imageUri);
				break;
			case CHOOSE_PICTURE:
				LogCat.d(TAG, "CHOOSE_PICTURE: data = " + data);
				// Uncropped gallery picks use the returned content uri; cropped ones, or a result
				// without data, use imageUri.
				if (!isCropPicture && data != null && data.getData() != null) {
					sendMessage(data.getData());
				} else {
					sendMessage(imageUri);
				}
				break;
			}
		} else {
			// A cancelled or failed result is only logged; the handler gets no message.
			LogCat.e(TAG, "requestCode = " + requestCode);
			LogCat.e(TAG, "resultCode = " + resultCode);
			LogCat.e(TAG, "data = " + data);
		}
	}

	/**
	 * 发送消息给handler处理，显示图片
	 * 
	 * @param uri
	 */
	private void sendMessage(Uri uri) {
		if (uri != null) {
			// When no file path is found for the uri, its string form goes to the thumbnail loader
			// instead.
			String file = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			LogCat.d(TAG, "sendMessage>>>> file=" + file);
			if (TextUtils.isEmpty(file)) {
				file = uri.toString();
			}
			LogCat.d(TAG, "sendMessage file=" + file);
			Bitmap bitmap = ImageUtils.loadImgThumbnail(file, outputX, outputY);
			Message msg = Message.obtain();
			msg.obj = bitmap;
			msg.what = MESSAGE_SEND_WHAT;
			// With no handler the decoded bitmap is dropped.
			if (handler != null)
				handler.sendMessage(msg);
		}
	}

	/**
	 * Returns the target file's absolute path, or the raw combined string when no File was
	 * created; a uri picked from the gallery does not change it.
	 */
	public String getImageUrl() {
		return photoFilePath;
	}

	/**
	 * 弹出框选择相机照相或者图库文件
	 * 
	 * @param imageW
	 *            ：
	 * @param imageH
	 */
	public void chooseAlertDialog(final int imageW, final int imageH) { // 单选弹出框
		ContextThemeWrapper wrapper = new ContextThemeWrapper(context, android.R.style.Theme_Light);
		String[] mArray = new String[] { chooseGrallery, chooseCamera };
		ListAdapter adapter = new ArrayAdapter<String>(wrapper, android.R.layout.simple_list_item_1, mArray);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		builder.setTitle(alertTitle);
		// Item 0 opens the gallery and item 1 the camera, both with a square 1:1 crop at
		// imageW×imageH, and the dialog closes after either choice.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openGallery(1, 1, imageW, imageH, true);
					dialog.dismiss();
					break;
				case 1:
					openCamera(1, 1, imageW, imageH, true);
					dialog.dismiss();
					break;

				}

			}
		});
		builder.setNegativeButton(cancelName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

}
