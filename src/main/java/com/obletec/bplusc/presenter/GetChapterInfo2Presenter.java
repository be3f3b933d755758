/*
 * Requests chapter info under the name getChapterInfo2 and turns the response into a UI message
 * with code 14 and the numeric type in arg1. Type 0 yields the parsed chapter info, 2016 yields
 * product info, and any other type yields the raw SAX data; the response XML file is deleted
 * afterwards.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.presenter.xmlparser.ChapterInfo2Rsp_XMLDataParser;
import com.obletec.bplusc.presenter.xmlparser.ContentProductInfo_XMLDataParser;

public class GetChapterInfo2Presenter extends AbsPresenter {
	protected final String TAG = "GetChapterInfo2Presenter";

	public GetChapterInfo2Presenter(Context context, Handler uiHandler) {
		super(context, uiHandler);
	}

	/**
	 * The empty override means the parent's onRequest is never called for this presenter.
	 */
	@Override
	public void onRequest(Bundle bundle) {

	}

	@Override
	public String getReqName() {
		return "getChapterInfo2";
	}

	@Override
	public void onResponse(String responseType, Bundle bundle) {
	    
	    // With the UI handler out of use, the handler is released and the method returns early, so
	    // the XML file is not deleted.
	    if(!mIsUseUIHandler){
	        mUIHandler = null;
	        return;
	    }
	    
		String xmlPath = getXMLPath();
		Message message;

		if (mUIHandler != null && responseType != null) {
			message = Message.obtain();
			message.arg1 = Integer.parseInt(responseType);
			message.what = 14;
			if (message.arg1 == 0) {
				message.obj = ChapterInfo2Rsp_XMLDataParser
						.parseChapterInfo(xmlPath);
			} else if (message.arg1 == 2016) {
				message.obj = ContentProductInfo_XMLDataParser
						.getContentProductInfo(xmlPath);
			} else {
				message.obj = getSaxData();
			}
			mUIHandler.sendMessage(message);
		}

		HttpUtils.deleteLocalFile(xmlPath);
	}
}
