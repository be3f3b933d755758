/*
 * Downloads a packaged set of reader templates, unpacks it into the HTML storage directory, and
 * reports whether particular template, stylesheet and image files are present there.
 * downloadTemplate first removes any cached .gzip archive, then passes the template service
 * address to a DownloadContentPresenter. Its reply arrives on mDownloadTmplHandler, which unzips
 * the downloaded file into mTmplPath. The existence checks and getmTmplPath build paths under
 * mTmplPath, which is fixed at construction. A check made right after downloadTemplate returns can
 * still see the earlier contents, because the unzip happens later on the handler.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.ZipUtil;

import java.io.File;

/**
 * CPRI模板管理类
 */
public class CPRITemplateManager {

    /**
     * Directory where templates are unpacked and looked up; read from PhysicalStorage once in the
     * constructor and never refreshed.
     */
    String mTmplPath;
    /**
     * Archive path taken from the most recent what==1 reply; may be null if that reply carried no
     * "image_path".
     */
    String zipFilePath;

    /**
     * Paths, relative to mTmplPath, of the four images that isImageFileExist requires.
     */
    private final static String IMAGE_1 = "images/button_blue.png";
    private final static String IMAGE_2 = "images/button_grey.png";
    private final static String IMAGE_3 = "images/member_arr_bg.png";
    private final static String IMAGE_4 = "images/preferential_arr_bg.png";
    private Context mContext;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this manager, and that thread must have one.
     */
    private Handler mDownloadTmplHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 下载完成后解压模板
            if (msg.what == 1) {
                // Only a what of 1 leads here; a reply without an "image_path" entry leaves the
                // template directory untouched.
                zipFilePath = msg.getData().getString("image_path");
                if (zipFilePath != null) {
                    ZipUtil.unzip(zipFilePath, mTmplPath, true);
                }
            }
        }
    };

    public CPRITemplateManager(Context context) {
        mContext = context;
        mTmplPath = PhysicalStorage.getHTMLPath();
    }

    /**
     * Builds the cached archive's path from the image directory and the file name HttpUtils
     * derives from the template service address with a .gzip suffix, then removes that file before
     * downloadTemplate requests a new one.
     */
    private void deleteLocalFile() {
        StringBuilder fileBuilder = new StringBuilder();
        fileBuilder.append(PhysicalStorage.getImagePath());
        fileBuilder.append(HttpUtils.getImageName(BPlusCApp.getTemplateServiceAddress(), ".gzip"));
        String path = fileBuilder.toString();
        NLog.d("xr", "[CPRITemplateManager] deleteLocalFile path = " + path);
        HttpUtils.deleteLocalFile(path);
    }

    /**
     * The request carries only the service address under "url" and completes asynchronously on
     * mDownloadTmplHandler, so this method returns before anything is unpacked.
     */
    public void downloadTemplate() {
        deleteLocalFile();
        // 启动模板下载。
        DownloadContentPresenter down = new DownloadContentPresenter(mContext, mDownloadTmplHandler,
                RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_IMAGE_HTTP);
        Bundle bundle = new Bundle();
        bundle.putString("url", BPlusCApp.getTemplateServiceAddress());
        down.sendRequest(bundle);
    }

    /**
     * Tests the same path that getmTmplPath returns; for example, arguments "x" and "y" check
     * mTmplPath + "/x_y.xml".
     */
    public boolean isTMPLExist(String isWholeScreen, String orientation) {
        StringBuilder fileBuilder = new StringBuilder();
        fileBuilder.append(mTmplPath);
        fileBuilder.append("/").append(isWholeScreen).append("_").append(orientation).append(".xml");
        File f = new File(fileBuilder.toString());
        return f.exists();
    }

    /**
     * Returns the path without checking that the file exists.
     */
    public String getmTmplPath(String isWholeScreen, String orientation) {
        StringBuilder fileBuilder = new StringBuilder();
        fileBuilder.append(mTmplPath);
        fileBuilder.append("/").append(isWholeScreen).append("_").append(orientation).append(".xml");
        return fileBuilder.toString();
    }

    /**
     * fileName is appended after a slash without change, so it may name a file in a subdirectory
     * of mTmplPath.
     */
    public boolean isCSSFileExist(String fileName) {
        StringBuilder fileBuilder = new StringBuilder();
        fileBuilder.append(mTmplPath);
        fileBuilder.append("/").append(fileName);
        File f = new File(fileBuilder.toString());
        return f.exists();
    }

    /**
     * 判断图片模板是否存在
     */
    public boolean isImageFileExist() {
        StringBuilder fileBuilder1 = new StringBuilder();
        fileBuilder1.append(mTmplPath);
        fileBuilder1.append("/").append(IMAGE_1);
        StringBuilder fileBuilder2 = new StringBuilder();
        fileBuilder2.append(mTmplPath);
        fileBuilder2.append("/").append(IMAGE_2);
        StringBuilder fileBuilder3 = new StringBuilder();
        fileBuilder3.append(mTmplPath);
        fileBuilder3.append("/").append(IMAGE_3);
        StringBuilder fileBuilder4 = new StringBuilder();
        fileBuilder4.append(mTmplPath);
        fileBuilder4.append("/").append(IMAGE_4);

        File f1 = new File(fileBuilder1.toString());
        File f2 = new File(fileBuilder2.toString());
        File f3 = new File(fileBuilder3.toString());
        File f4 = new File(fileBuilder4.toString());

        // Returns true only when all four images exist; one missing file makes the whole image set
        // count as absent.
        if (f1.exists() && f2.exists() && f3.exists() && f4.exists()) {
            return true;
        }
        return false;
    }

}
