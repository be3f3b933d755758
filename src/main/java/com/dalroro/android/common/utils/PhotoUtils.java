/*
 * Lets the user pick an image from the gallery or take one with the camera, then turns the result
 * into a thumbnail bitmap and a saved "thumb_" file. chooseAlertDialog shows the two choices,
 * creates the storage directory, stores the planned output path in large_filepath and starts the
 * matching activity for result. The host Activity must forward its onActivityResult here. A worker
 * thread then resolves the real image path, loads a bitmap, writes the thumbnail file into
 * small_Thumbnail and reports to the Handler set by setHandler with what = HANDLER_CALL_BACK and
 * arg1 CODE_OK or CODE_ERROR. The getters only hold useful paths after that CODE_OK message.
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
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 照片工具类
 * 
 */
public class PhotoUtils {

    /** <font color="#33b5e5">CODE_OK = 1 ：onActivityResult处理完数据后，Message的 arg1 值</font> */
    public static final int CODE_OK = 1;
    /** <font color="#33b5e5">CODE_ERROR = 2:onActivityResult处理完数据后，Message的 arg1 值</font> */
    public static final int CODE_ERROR = 2;
    /** <font color="#33b5e5">HANDLER_CALL_BACK = 1002：Handler的 message.what 值</font> */
    public static final int HANDLER_CALL_BACK = 1002;
    /** 打开系统相册 Intent.ACTION_GET_CONTENT */
    public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 2586;
    /** 打开系统照相机 MediaStore.EXTRA_OUTPUT，可设置输出文件URI */
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 2602;
    /** <font color="#33b5e5">Activity返回成功时的 resultCode</font> */
    public static final int RESULT_OK = Activity.RESULT_OK;

    private static final String TAG = "PhotoUtils";
    //----------你可以设置的参数默认值---------------------------------
    /** 文件外部存储目录 */
    private String filePath = "temp";
    /** 默认的文件后缀名 */
    private final String extName = ".jpg";
    /** 小图前缀 */
    private final String thumb_pers = "thumb_";
    /** 保存的大图绝对路径 */
    private String large_filepath;
    /** 缩略图的宽度 */
    private int thumbWidth = 100;
    /** 缩略图的高度 */
    private int thumbHeight = 100;
    /** 输出的压缩图片的文件长和宽（正方形） */
    private int outImgSquare = 500;
    /** 输出的压缩图片的质量 */
    private int outImgQuality = 50;

    /**
     * Must be an Activity, because chooseAlertDialog casts it to start activities for result; it
     * also supplies the resources for every display string.
     */
    private Context context;
    /** 存照相机照片的文件名 */
    private String out_photo_fileName;
    /** 保存缩略图的绝对路径 */
    private String small_Thumbnail;
    /** 消息传递的Handler,调用setHandler初始化 */
    private Handler alertHandler;
    // -------------------  界面显示文字内容  ---------------------------
    private String choosePhoto;
    /**
     * Used both as the dialog title and as the title of the gallery chooser.
     */
    private String alertTitle;
    private String cancelName;
    private String chooseGrallery;
    private String chooseCamera;
    /**
     * Sent as the Handler message object when mkdir finds no SD card and returns an empty path.
     */
    private String loadSDError;

    // ---------------------------------------------------------------

    /**
     * 构造方法带2个参数，一个是上下文，一个是存放照片在sd卡的保存路径
     * 
     * @param context 上下文
     * @param file_Path 存放照片在sd卡的保存路径
     */
    public PhotoUtils(Context context, String file_Path) {
        this.context = context;
        // Gives a 14-digit name plus ".jpg". It is fixed when the object is built, so every photo
        // taken through one instance reuses this file name unless setFileName changes it.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        out_photo_fileName = timeStamp + extName;
        // A null or empty argument keeps the default directory name "temp".
        if (!TextUtils.isEmpty(file_Path)) {
            filePath = file_Path;
        }
        // All six display strings start from resources. setAlertMessage can later replace four of
        // them, but choosePhoto and loadSDError are set only here.
        choosePhoto = context.getResources().getString(R.string.photo_choosePhoto);
        alertTitle = context.getResources().getString(R.string.photo_alertTitle);
        cancelName = context.getResources().getString(R.string.photo_cancelName);
        chooseGrallery = context.getResources().getString(R.string.photo_chooseGrallery);
        chooseCamera = context.getResources().getString(R.string.photo_chooseCamera);
        loadSDError = context.getResources().getString(R.string.photo_not_load_sdcard);
    }

    /**
     * 自定义照相机照片保存的文件名
     * 
     * @param fileName
     */
    public void setFileName(String fileName) {
        // A null or empty name is ignored. The name is read only when a dialog item is tapped, so
        // set it before calling chooseAlertDialog.
        if (!TextUtils.isEmpty(fileName)) {
            out_photo_fileName = fileName;
        }
    }

    /**
     * 自定义显示文字内容
     * 
     * @param alertTitle 选择图片弹窗标题
     * @param btnCancle 取消按钮
     * @param chooseGrallery 选择相册选项
     * @param chooseCamera 选择照相机选项
     */
    public void setAlertMessage(
            String alertTitle, String btnCancle, String chooseGrallery, String chooseCamera) {
        // Replaces only the four dialog labels and stores them as given, without the empty check
        // used by setFileName.
        this.alertTitle = alertTitle;
        cancelName = btnCancle;
        this.chooseGrallery = chooseGrallery;
        this.chooseCamera = chooseCamera;
    }

    /**
     * 设置回调，即Activity中的Handler，设置后可在onActivityResult解析出数据返回到activity中
     * 
     * @param alertHandler Handler的 message.what = {@link #HANDLER_CALL_BACK}
     */
    public void setHandler(Handler alertHandler) {
        // Messages come from the worker thread through sendMessage, so they are handled on this
        // Handler's own looper. Without a Handler, results and errors are dropped silently.
        this.alertHandler = alertHandler;
    }

    /**
     * 获取小图的缩略图
     * 
     * @return 文件绝对路径
     */
    public String getSmallThumbnail() {
        // Null until the worker thread in onActivityResult has produced a bitmap; read it after
        // receiving the CODE_OK message.
        return small_Thumbnail;
    }

    /**
     * 获取大图的路径<br>
     * AndroidManifest.xml 里需要配置访问权限<br>
     * {@code <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />}
     * 
     * @return 大图绝对路径
     */
    public String getLareFilePath() {
        // First holds the planned output file chosen in the dialog, then the path resolved in
        // onActivityResult.
        return large_filepath;
    }

    /**
     * 没有SD卡，直接返回空字符串
     * 
     * @return 文件保存的目录
     */
    private String mkdir() {
        // An empty return means no SD card; callers test for this with TextUtils.isEmpty.
        String savePath = "";
        if (FileUtils.isSDCardExists()) {
            savePath = FileUtils.getSdcardFilePath(filePath);
            LogCat.d(TAG, "mkdir=" + savePath);
            File savedir = new File(savePath);
            // The result of mkdirs is not checked, so the path is returned even if the directory
            // could not be created.
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        return savePath;
    }

    /**
     * 放到{@link Activity#onActivityResult}，开线程处理照片数据，不阻塞主线程UI
     * 
     * @param requestCode 请求码{@link #REQUEST_CODE_GETIMAGE_BYSDCARD}等
     * @param resultCode 结果码
     * @param data 返回的数据
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed result is only logged; no Handler message is sent.
        if (resultCode != RESULT_OK) {
            LogCat.e(TAG, requestCode + "");
        } else {
            LogCat.d(TAG, "onActivityResult <<<<<<<<<<< large_filepath=" + large_filepath);
            // Path resolution, decoding and file writes run on a new thread. large_filepath and
            // small_Thumbnail are updated from that thread, and results reach the caller only
            // through alertHandler.
            new Thread() {

                @Override
                public void run() {
                    Bitmap bitmap = null;
                    // 判断请求码类别  :  请求系统图库
                    if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
                        // With no returned Intent the gallery case ends without any message.
                        if (data == null) {
                            return;
                        }
                        LogCat.d(TAG, "data=" + data.toString());
                        Uri thisUri = data.getData();

                        if (thisUri == null) {
                            String tmp = large_filepath; // 系统会默认输出存放到large_filepath该路径
                            if (tmp.indexOf('/') == 0) {
                                tmp = "file://" + tmp;
                            }
                            thisUri = Uri.parse(tmp);
                        }

                        LogCat.d(TAG, "thisUri=" + thisUri.toString());
                        // The non-standard path helper is tried first; an empty result falls back
                        // to getAbsoluteImagePath with the context.
                        String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
                        if (TextUtils.isEmpty(thePath)) { // 如果是标准Uri
                            large_filepath = ImageUtils.getAbsoluteImagePath(context, thisUri);
                        } else { // 处理非标准Uri
                            large_filepath = thePath;
                        }

                        // The file extension is mapped to a content type. Anything other than
                        // "photo" sends CODE_ERROR with the choosePhoto text and stops before any
                        // thumbnail work.
                        String fileEx = FileUtils.getFileExtension(large_filepath);
                        String fileType = MediaUtils.getContentType(fileEx);
                        if (!"photo".equals(fileType)) { // 不是图片类型
                            if (alertHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = HANDLER_CALL_BACK;
                                msg.arg1 = CODE_ERROR;
                                msg.obj = choosePhoto;
                                alertHandler.sendMessage(msg);
                            }
                            return;
                        }
                        // The bitmap is limited by thumbWidth × thumbHeight, 100 × 100 by default.
                        if (!TextUtils.isEmpty(large_filepath)) {
                            bitmap = ImageUtils.loadImgThumbnail(large_filepath, thumbWidth, thumbHeight);
                        }
                    }
                    // 判断请求码类别  :  请求系统相机
                    else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
                        // For the camera, large_filepath normally already holds the EXTRA_OUTPUT
                        // file. Only when it is empty is the Uri in the returned Intent resolved
                        // instead.
                        if (TextUtils.isEmpty(large_filepath) && data != null) { // large_filepath is empty
                            Uri uri = data.getData();
                            large_filepath = ImageUtils.getAbsoluteImagePath(context, uri);
                        }
                        if (!TextUtils.isEmpty(large_filepath)) {
                            bitmap = ImageUtils.loadImgThumbnail(large_filepath, thumbWidth, thumbHeight);
                        }
                    }

                    // A null bitmap, from an unknown request code, an empty path or a failed load,
                    // ends the thread without a message.
                    if (bitmap != null) {
                        String savePath = mkdir();
                        String largeFileName = FileUtils.getFileName(large_filepath);
                        // A picked file that already starts with "thumb_" and exists serves as its
                        // own thumbnail, so no second file is written.
                        if (largeFileName.startsWith(thumb_pers)   // thumb_xxx.jpg 本身已是一张缩略图，不需要再保存
                                && new File(large_filepath).exists()) {
                            small_Thumbnail = large_filepath;
                        } else { // 如果不是，则保存本地
                            // Otherwise the thumbnail goes into the mkdir directory, e.g. a picked
                            // ".../IMG_1.jpg" becomes savePath + "/thumb_IMG_1.jpg".
                            String thumbFileName = thumb_pers + largeFileName;
                            small_Thumbnail = savePath + "/" + thumbFileName;
                            LogCat.d(TAG, "small_Thumbnail=" + small_Thumbnail);
                            // The thumbnail is rewritten when it is missing or not newer than the
                            // large image; equal timestamps also cause a rewrite.
                            File thumbFile = new File(small_Thumbnail);
                            // 如果文件未存在或不比大图新，则保存
                            if (!thumbFile.exists()
                                    || thumbFile.lastModified() <= new File(large_filepath).lastModified()) {
                                // Uses outImgQuality (50 by default). A failure is only printed,
                                // and CODE_OK is still sent afterwards with the in-memory bitmap.
                                try {
                                    LogCat.w(TAG, "\u538b\u7f29\u56fe\u7247:small_Thumbnail=" + small_Thumbnail);
                                    ImageUtils.saveImgThumbnail(large_filepath, small_Thumbnail, 0, outImgQuality);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // end of save file to local

                        if (alertHandler != null) {
                            // The object is the in-memory thumbnail bitmap, not a path; the saved
                            // file is read through getSmallThumbnail.
                            Message msg = Message.obtain();
                            msg.what = HANDLER_CALL_BACK;
                            msg.arg1 = CODE_OK;
                            msg.obj = bitmap;
                            alertHandler.sendMessage(msg);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 开启选择照片对话框，分别可以 打开系统图库和系统相机<br>
     * <font color=#0099cc>注意：做永久性权限授予时，请主动申请外部存储访问权限</font>
     */
    public void chooseAlertDialog() {
        // Wraps the context in Theme_Light so the dialog and its list use that theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        // The array order fixes the tapped index: 0 is the gallery and 1 is the camera, matching
        // the switch below.
        String[] chooseArray = {chooseGrallery, chooseCamera};
        ListAdapter adapter = new ArrayAdapter<String>(ctw, android.R.layout.simple_list_item_1, chooseArray);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctw);
        alertDialog.setTitle(alertTitle);
        // -1 preselects no item, so a tap acts at once instead of waiting for a confirm button.
        alertDialog.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The directory is checked on every tap. An empty path dismisses the dialog and
                // reports CODE_ERROR with loadSDError, and no activity is started.
                String savePath = mkdir();
                if (TextUtils.isEmpty(savePath)) {
                    dialog.dismiss();
                    LogCat.e(TAG, "\u65e0\u6cd5\u4fdd\u5b58\u7167\u7247\uff0c\u8bf7\u68c0\u67e5SD\u5361\u662f\u5426\u6302\u8f7d");
                    // 需要界面提示
                    if (alertHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = HANDLER_CALL_BACK;
                        msg.arg1 = CODE_ERROR;
                        msg.obj = loadSDError;
                        alertHandler.sendMessage(msg);
                    }
                } else {
                    dialog.dismiss();
                    // The output file is stored in large_filepath before launching, so
                    // onActivityResult can fall back to it when the result carries no Uri.
                    File out = new File(savePath, out_photo_fileName);
                    Uri uri = Uri.fromFile(out);
                    large_filepath = out.getAbsolutePath();
                    LogCat.d(TAG, ">>>>>>>>>>>>>> out_photo_URI="
                            + uri.toString());
                    LogCat.d(TAG, ">>>>>>>>>>>>>> large_filepath="
                            + large_filepath);

                    switch (which) {
                        case 0: // choose gallery
                            // The gallery picker also gets the output Uri and the return-data and
                            // JPEG format extras; REQUEST_CODE_GETIMAGE_BYSDCARD routes its result
                            // to the gallery branch.
                            Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                            getImage.addCategory(Intent.CATEGORY_OPENABLE);
                            getImage.setType("image/*");
                            getImage.putExtra("return-data", true);
                            getImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            getImage.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                            ((Activity) context).startActivityForResult(
                                    Intent.createChooser(getImage, alertTitle), REQUEST_CODE_GETIMAGE_BYSDCARD);
                            break;
                        case 1: // choose camera
                            // The camera is told to write the full image to uri;
                            // REQUEST_CODE_GETIMAGE_BYCAMERA routes its result to the camera
                            // branch.
                            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定输出到 uri，提供原图片存储路径
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                            getImageByCamera.putExtra("return-data", true);
                            getImageByCamera.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                            ((Activity) context).startActivityForResult(getImageByCamera, REQUEST_CODE_GETIMAGE_BYCAMERA);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Cancel only closes the dialog; no message is sent.
        alertDialog.setNegativeButton(cancelName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

}
