/*
 * Collects app and device details, filling most of them lazily on the first read. A getter whose
 * field is still null loads a value once, from Build constants or from string resources through
 * getResource. getResource falls back to a per-field default when there is no context or the
 * resource is empty. The result is then cached, so later reads, and later calls to setContext, do
 * not refresh it. Setters overwrite a field directly, and setting one back to null makes its
 * getter load it again. appid, lastCheckTime and lastTime are only stored.
 */
package com.dalroro.android.common.entity;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.dalroro.android.common.R;

public class AppInfoBean {

	private String appid;// 应用编号
	private String softwareName;// 软件名
	private String softwareVersion;// 软件版本
	private String publishChannel;// 发布渠道
	private String mobileBrandModel;// 移动设备品牌型号
	private String androidVersion;// 安卓版本
	private String builderNumber;// 内部版本号
	private String kernelVersion;// 内核版本
	private String firmwareConfiguationVersion;// 固化软件版本
	private String mobileResolution;// 移动设备分辨率
	private String supportNetwork;// 支持网络制式
	private String browserKernel;// 浏览器内核
	/**
	 * Zero means unset here; getIsTouch turns it into 1 on read.
	 */
	private int isTouch;// 是否触屏
	private String appSn;// app类型

	private String lastCheckTime;// 软件上次检查更新
	private String lastTime;// 移动设备最后使用时间
	/**
	 * Source of string resources and, when it is an Activity, of screen metrics; may be null, in
	 * which case resource-backed getters return their defaults.
	 */
	private Context context;

	public AppInfoBean(Context context) {
		this.context = context;
	}

	public String getAndroidVersion() {
		if (this.androidVersion == null) {
			this.androidVersion = android.os.Build.VERSION.RELEASE;
		}
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getKernelVersion() {
		if (this.kernelVersion == null) {
			kernelVersion = getResource(R.string.kernelVersion, "");
		}
		return kernelVersion;
	}

	public void setKernelVersion(String kernelVersion) {
		this.kernelVersion = kernelVersion;
	}

	public String getBuilderNumber() {
		if (builderNumber == null) {
			builderNumber = getResource(R.string.builderNumber, "");
		}

		return builderNumber;
	}

	public void setBuilderNumber(String builderNumber) {
		this.builderNumber = builderNumber;
	}

	public String getFirmwareConfiguationVersion() {

		if (firmwareConfiguationVersion == null) {
			this.firmwareConfiguationVersion = getResource(
					R.string.firmwareConfiguationVersion, "");
		}

		return firmwareConfiguationVersion;
	}

	public void setFirmwareConfiguationVersion(
			String firmwareConfiguationVersion) {
		this.firmwareConfiguationVersion = firmwareConfiguationVersion;
	}

	public String getSupportNetwork() {

		if (supportNetwork == null) {
			this.supportNetwork = getResource(R.string.supportNetwork, "");
		}

		return supportNetwork;
	}

	public void setSupportNetwork(String supportNetwork) {
		this.supportNetwork = supportNetwork;
	}

	public String getBrowserKernel() {

		if (this.browserKernel == null) {
			this.browserKernel = getResource(R.string.browserKernel, "");
		}

		return browserKernel;
	}

	public void setBrowserKernel(String browserKernel) {
		this.browserKernel = browserKernel;
	}

	public String getLastCheckTime() {
		return lastCheckTime;
	}

	public void setLastCheckTime(String lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAppid() {

		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getSoftwareName() {

		if (softwareName == null) {
			softwareName = getResource(R.string.softwareName, "");
		}
		return softwareName;
	}

	public void setSoftwareName(String SoftwareName) {
		this.softwareName = SoftwareName;
	}

	public String getSoftwareVersion() {
		if (softwareVersion == null) {
			// Unlike the other resource fields, an empty lookup or a null context yields "0.5"
			// rather than "".
			softwareVersion = getResource(R.string.softwareVersion, "0.5");
		}

		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getPublishChannel() {

		if (publishChannel == null) {
			publishChannel = getResource(R.string.publishChannel, "www.channel.example");
		}

		return publishChannel;
	}

	public void setPublishChannel(String publishChannel) {
		this.publishChannel = publishChannel;
	}

	public String getMobileBrandModel() {

		if (this.mobileBrandModel == null) {
			mobileBrandModel = android.os.Build.MODEL;
		}

		return mobileBrandModel;
	}

	public void setMobileBrandModel(String mobileBrandModel) {
		this.mobileBrandModel = mobileBrandModel;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getMobileResolution() {
		// Runs only for an Activity context; otherwise the field stays null until
		// setMobileResolution is called, or until an Activity is supplied through setContext and
		// this getter runs again.
		if (this.mobileResolution == null && context != null
				&& context instanceof Activity) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindow().getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;
			int screenWidth = dm.widthPixels;

			// Height comes first: heightPixels 1920 and widthPixels 1080 give "1920*1080".
			mobileResolution = screenHeight + "*" + screenWidth;
		}

		return mobileResolution;
	}

	/**
	 * Reads the resource only when a context is set; a null or empty string is replaced by
	 * default_value, so callers get their fallback instead of "".
	 */
	private String getResource(int resrouceId, String default_value) {
		String _string = null;
		if (this.context != null) {
			_string = context.getResources().getString(resrouceId);
		}
		if (_string == null || _string.equals("")) {
			_string = default_value;
		}

		return _string;
	}

	public void setMobileResolution(String mobileResolution) {
		this.mobileResolution = mobileResolution;
	}

	public int getIsTouch() {
		// Any stored 0, including one from setIsTouch(0), reads back as 1, so this getter never
		// returns 0.
		if (this.isTouch == 0) {
			this.isTouch = 1;
		}
		return isTouch;
	}

	public void setIsTouch(int isTouch) {
		this.isTouch = isTouch;
	}

	public String getAppSn() {
		if (appSn == null) {
			// Falls back to "1" when no context is set or the app_sn resource is empty.
			appSn = getResource(R.string.app_sn, "1");
		}
		return appSn;
	}

	public void setAppSn(String appSn) {
		this.appSn = appSn;
	}

}
