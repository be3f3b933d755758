/*
 * Reports image download results for one URL to the UI handler and replaces the parent's response
 * handling entirely. The message uses code 1, puts the numeric response type in arg1, and puts the
 * URL under "url" when it is non-empty.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.util.RequestInfoUtil;

public class DownloadImagePresenter extends DownloadContentPresenter{
	String mUrl;

	public DownloadImagePresenter(Context context, Handler uiHandler, String aUrl) {
		super(context, uiHandler, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_IMAGE_HTTP);
		mUrl = aUrl;
	}

	@Override
	public synchronized void onResponse(String responseType, Bundle bundle) {
	    // When the UI handler is not in use, it is released and nothing is sent.
	    if (!mIsUseUIHandler) {
	        mUIHandler = null;
	        return;
	    }
        
        Message msg = Message.obtain();
        msg.arg1 = Integer.parseInt(responseType);
        msg.what = 1;
        
        Bundle bundles = new Bundle();
        if(mUrl!=null && mUrl.length()>0){
        	bundles.putString("url", mUrl);
        }
        msg.setData(bundles);
        
        if (mUIHandler != null) {
            mUIHandler.sendMessage(msg);
        }
	}
}
