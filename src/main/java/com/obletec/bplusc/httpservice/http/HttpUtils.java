/*
 * Static helpers shared by the http module. It keeps a process-wide context and a resolution
 * string that callers set before reading them. It derives local file names from URL hash codes and
 * checks URL schemes. It reads the channel, cookie and client digest from other services. It
 * writes plugin download state to a properties file and asks the download table whether a download
 * is running.
 */
package com.obletec.bplusc.httpservice.http;

import android.content.Context;

import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.drm.RegCodeService;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.sdk.ObleTec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * http模块公共工具
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	/**
	 * 用户本地下载行为, 以序号在Bundle中传递
	 */
	public static enum USER_DOWNLOAD_BEHAVIOUR {
		OFFLINE_DOWNLOAD, // 离线下载
	}

	/**
	 * 杂志引擎版本, 由ApplicationInit设置
	 */
	public static String mVmagVersion = null;

	/**
	 * Static, so a single context is shared by the whole process; getContext returns null until
	 * setContext has been called.
	 */
	private static Context mContext;

	/**
	 * 屏幕分辨率, 宽*高
	 */
	private static String mResolution = "";

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static void SetResolution(int width, int height) {
		// Width 720 and height 1280 give "720*1280"; until this runs, getResolution returns an
		// empty string.
		mResolution = width + "*" + height;
	}

	public static String getResolution() {
		return mResolution;
	}

	/**
	 * 删除本地文件
	 * 
	 * @return 文件已不存在时为true
	 */
	public static boolean deleteLocalFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// A file that does not exist counts as deleted; an existing file yields the result of
		// delete().
		return !file.exists() || file.delete();
	}

	/**
	 * 由地址得到的文件基本名(地址的hashCode)
	 */
	public static String getHashCodeStr(String url) {
		// A null URL maps to "0", so every null URL gets the same base name.
		return String.valueOf(url == null ? 0 : url.hashCode());
	}

	/**
	 * 图片的本地文件名: 地址的hashCode加后缀
	 */
	public static String getImageName(String url, String suffix) {
		return getHashCodeStr(url) + (suffix == null ? "" : suffix);
	}

	public static boolean isAvailableURL(String url) {
		return url != null && url.matches("https?://.+");
	}

	/**
	 * 客户端摘要, 同鉴权请求中的clientHash
	 * 
	 * @param isRefresh 未使用
	 */
	public static String buildClientHash(boolean isRefresh) {
		// The argument does not affect the result; the value always comes from the registration
		// service's request digest.
		return new String(RegCodeService.getInstance().getRegReqDigest());
	}

	/**
	 * cmwap网关地址
	 */
	public static String getmWapGatewayIP() {
		return NetState.getInstance().getHttpHost();
	}

	public static String getNativeRequestPackageName() {
		return "com.obletec.bplusc.presenter.nativerequest";
	}

	public static String getChannel() {
		String channel = ObleTec.getInstance().getChannelCode();
		// A missing channel code becomes an empty string, so callers can append it without a null
		// check.
		return channel == null ? "" : channel;
	}

	public static String getCookie() {
		return BPlusCApp.getBcookies();
	}

	/**
	 * 保存插件下载状态到书籍目录下的<插件id>.properties
	 */
	public static void storeProperties(String pluginId, Map<String, String> values) {
		Properties properties = new Properties();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			// Properties rejects null values, so entries with null values are left out of the
			// file.
			if (entry.getValue() != null) {
				properties.setProperty(entry.getKey(), entry.getValue());
			}
		}
		File dir = new File(PhysicalStorage.getBookPath());
		// The result of mkdirs is not checked; if the directory is missing, opening the stream
		// throws an IOException, which is only logged.
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			// Each call rewrites the whole file for that plugin id, so keys absent from values are
			// not kept.
			out = new FileOutputStream(new File(dir, pluginId + ".properties"));
			properties.store(out, null);
		} catch (IOException e) {
			NLog.e(TAG, "storeProperties error " + e.toString());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载表中是否有正在下载的任务(下载状态存于type列)
	 */
	public static boolean isExistDownloading() {
		// Matches rows whose type column equals the ordinal of DOWNLOAD_STARTING; a null result
		// counts as no running download.
		List list = DownloadDAO.Instance().getDownloadDataByCondition("download.type=?",
				new String[] { String.valueOf(RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal()) },
				null);
		return list != null && !list.isEmpty();
	}
}
