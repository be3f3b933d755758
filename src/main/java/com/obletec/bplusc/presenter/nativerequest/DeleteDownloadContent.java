/*
 * Download request that goes to the URL given in the bundle's "url" entry rather than to the query
 * string downloadContent builds.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.form.DownloadData;

import java.util.HashMap;

/**
 * 云阅读定制删除时长阅读使用的url 特殊的下载类型
 */
public class DeleteDownloadContent extends downloadContent {

    private String mUrl;

    @Override
    public String getRequestURL() {
        return mUrl;
    }

    /**
     * Needs a non-null bundle; reads no Range header, so the content length keeps its default of
     * zero.
     */
    public void setRequestParams(Bundle info) {
        mDownloadData = (DownloadData) info.getSerializable("downloadData");
        HashMap header = (HashMap) info.getSerializable("headers");
        mUrl = info.getString("url");
        if(header!=null){
            setmHeaders(header);
        }
    }
    
    public void setmHeaders(HashMap headers) {
        super.setmHeaders(headers);
    }
}
