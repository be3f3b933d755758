/*
 * Image fetch request sent as an HTTP GET to the bundle's "url", with no body. It keeps its own
 * headers map and content length fields, apart from those in downloadContent, and its accessors
 * and addCustomHeaders override the inherited ones so they use these fields. setRequestParams
 * fills both fields, taking the expected length from a Range header when one is present.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;

import java.util.HashMap;
import java.util.Map;

public class ImageDownloadContent extends downloadContent {
    private static final long serialVersionUID = 1L;

    private String imageUrl;
    
    private HashMap mHeaders;

    private int mDownloadContentLength;
    
    public String getXMLParam() {
        return null;
    }

    public String getRequestURL() {
        return imageUrl;
    }

    public ICM_HttpConnectOperation.CM_HttpRequestType getRequestType() {
        return ICM_HttpConnectOperation.CM_HttpRequestType.HTTP_GET;
    }
    
    /**
     * Reports no object as equal, this instance included.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    protected void addCustomHeaders(Map requestHeaders) {
        if (mHeaders != null) {
            requestHeaders.putAll(mHeaders);
        }
    }

    public void setRequestParams(Bundle info) {
        HashMap header = (HashMap) info.getSerializable("headers");
        imageUrl = info.getString("url");

            if (header != null) {
                setmHeaders(header);
                // The Range value is cast to String, so the headers map must hold it as text.
                if(header.get("Range") != null){
                    String length = (String) header.get("Range");
                    String[] temp = length.split("-");
                    // Range values look like "bytes=100-199": splitting on '-' gives "bytes=100"
                    // and "199", and dropping the six characters of "bytes=" leaves "100", so the
                    // length set below is 199 - 100 + 1 = 100.
                    String numberString = temp[0].substring( 6, temp[0].length() ).trim();
                    // With no start or no end, as in "bytes=100-" or "bytes=-500", the length is
                    // not known here and is left unset.
                    if (numberString.length() > 0 && temp.length > 1 && temp[1].length() > 0) {
                        //将字符串转换成数字
                        int index1 = Integer.parseInt(numberString);
                        int index = Integer.parseInt(temp[1]);
                        setmDownloadContentLength(index - index1 + 1);
                    }
                }
            }
            
    }

    /**
     * @return the mDownloadContentLength
     */
    public int getmDownloadContentLength() {
        return mDownloadContentLength;
    }

    /**
     * @param mDownloadContentLength the mDownloadContentLength to set
     */
    public void setmDownloadContentLength(int mDownloadContentLength) {
        this.mDownloadContentLength = mDownloadContentLength;
    }

    /**
     * @return the mHeaders
     */
    public HashMap getmHeaders() {
        return mHeaders;
    }

    /**
     * @param mHeaders the mHeaders to set
     */
    public void setmHeaders(HashMap mHeaders) {
        this.mHeaders = mHeaders;
    }
}
