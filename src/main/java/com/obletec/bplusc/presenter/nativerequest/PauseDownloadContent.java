/*
 * Download request whose address is the bundle's "url" as given; it stores the DownloadData and
 * any headers map the same way DeleteDownloadContent does.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.form.DownloadData;

import java.util.HashMap;

/**
 * 云阅读定制暂停时长阅读使用的url 特殊的下载类型
 */
public class PauseDownloadContent extends downloadContent {
	private static final long serialVersionUID = 1L;

	private String mUrl;

	@Override
	public String getRequestURL() {
		return mUrl;
	}

	public void setRequestParams(Bundle info) {
	    // A null bundle leaves every field unchanged; no Range header is parsed, so the content
	    // length stays zero.
	    if(info != null){
	        mDownloadData = (DownloadData) info.getSerializable("downloadData");
	        HashMap header = (HashMap) info.getSerializable("headers");
	        mUrl = info.getString("url");
	        if(header!=null){
                setmHeaders(header);
            }   
	    }
	}
	
	public void setmHeaders(HashMap headers) {
        super.setmHeaders(headers);
    }
}
