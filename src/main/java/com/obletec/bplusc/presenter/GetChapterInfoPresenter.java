/*
 * Requests chapter info and posts the response to the UI handler as message code 2, with the
 * numeric response type in arg1. Type 2016 carries product info parsed from the XML file, which is
 * then deleted; other types carry the SAX data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.presenter.xmlparser.ContentProductInfo_XMLDataParser;
import com.obletec.bplusc.util.NLog;

public class GetChapterInfoPresenter extends AbsPresenter {

	protected final String TAG = "GetChapterInfoPresenter";
	
	/**
	 * When true, responses are still delivered even if mIsUseUIHandler is false; if both are
	 * false, the UI handler is released and the response is dropped.
	 */
	public boolean callBackHandlerOffline = false;
	
	public GetChapterInfoPresenter(Context context, Handler uiHandler) {
		super(context, uiHandler);
	}

	@Override
	public String getReqName() {
		return "getChapterInfo";
	}

	@Override
    public void onResponse(String responseType, Bundle bundle) {
        if(!mIsUseUIHandler && !callBackHandlerOffline){
            mUIHandler = null;
            return;
        }
		NLog.v("devlog", "GetChapterInfoPresenter on response!");
		if (mUIHandler != null && responseType != null) {
			Message message = Message.obtain();
			message.arg1 = Integer.parseInt(responseType);

			if (message.arg1 == 2016) {
				String xmlPath = getXMLPath();
				message.obj = ContentProductInfo_XMLDataParser.getContentProductInfo(xmlPath);
				HttpUtils.deleteLocalFile(xmlPath);
			} else {
				message.obj = getSaxData();
			}
			message.what = 2;

			mUIHandler.sendMessage(message);
		}
	}
}
