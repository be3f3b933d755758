/*
 * Download request built from a Bundle: setRequestParams reads "downloadData", "url" and an
 * optional "headers" map. getRequestURL returns the stored url, which is null until
 * setRequestParams has run.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.form.DownloadData;

import java.util.HashMap;

/**
 * 插件下载请求, 下载地址由Bundle的url给出
 */
public class PlugInDownloadContent extends downloadContent {

	private static final long serialVersionUID = 1L;

	private String mUrl;

	@Override
	public String getRequestURL() {
		return mUrl;
	}

	public void setRequestParams(Bundle info) {
		mDownloadData = (DownloadData) info.getSerializable("downloadData");
		mUrl = info.getString("url");
		HashMap header = (HashMap) info.getSerializable("headers");
		// Headers are set only when the Bundle carries them; otherwise any headers set earlier
		// stay as they are.
		if (header != null) {
			setmHeaders(header);
		}
	}
}
