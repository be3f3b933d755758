/*
 * GET request for image data at the bundle's "url". It keeps the bundle's "download_id" value in
 * _flag so it can be read back through get_flag.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;

import java.util.HashMap;

/**
 * 名称: PartDownloadContent <br>
 * 描述: 分块下载书架条目图片<br>
 */
public class PartDownloadContent extends downloadContent {
	private static final long serialVersionUID = 1L;

	/** 图片的URL */
	private String mUrl;
	/** 标明是哪个条目下载图片 */
	private String _flag;

	@Override
	public String getXMLParam() {
		return null;
	}

	@Override
	public String getRequestURL() {
		return mUrl;
	}

	@Override
	public ICM_HttpConnectOperation.CM_HttpRequestType getRequestType() {
		return ICM_HttpConnectOperation.CM_HttpRequestType.HTTP_GET;
	}

	@Override
	public boolean equals(Object o) {
		return false;
	}


	/**
	 * Needs a non-null bundle; headers go to the inherited downloadContent map without any Range
	 * parsing, so the content length stays zero.
	 */
	public void setRequestParams(Bundle info) {
		HashMap header = (HashMap) info.getSerializable("headers");
		mUrl = info.getString("url");
		_flag = info.getString("download_id");
		if (header != null) {
			setmHeaders(header);
		}
	}

	public String get_flag() {
		return _flag;
	}

	public void set_flag(String _flag) {
		this._flag = _flag;
	}
}
