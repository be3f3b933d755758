/*
 * Requests a chapter list, optionally tied to a content id given at construction, and posts the
 * result as message code 67 with the numeric response type in arg1. Only type 0 attaches the
 * parsed chapter list. The response XML file is deleted afterwards, unless the UI handler is out
 * of use.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.presenter.xmlparser.ChapterListRsp_XMLDataParser;

public class GetChapterListPresenter extends AbsPresenter {
	private String mContentId;//获取章节列表时，带上contentId。
	
	public GetChapterListPresenter(Context context, Handler uiHandler) {
		super(context, uiHandler);

	}

	public GetChapterListPresenter(Context context, Handler uiHandler, String contentId) {
		super(context, uiHandler);
		mContentId = contentId;
	}
	
	public String getContentId() {
		return mContentId;
	}

	@Override
	protected String getReqName() {
		return "getChapterList";
	}
	@Override
    public void onResponse(String responseType, Bundle bundle) {
        
        if(!mIsUseUIHandler){
            mUIHandler = null;
            return;
        }
        
		String xmlPath = getXMLPath();
		
		if (mUIHandler != null && responseType != null) {
			// Any exception here, such as a non-numeric response type, is swallowed and no message
			// is sent, but the file is still deleted below.
			try {
				Message message = Message.obtain();
				message.arg1 = Integer.parseInt(responseType);

				if (message.arg1 == 0) {
					message.obj = ChapterListRsp_XMLDataParser.getInstance().getChapterListRsp(xmlPath);
					
				}
				message.what = 67;
				mUIHandler.sendMessage(message);
			} catch (Exception ex) {
			}
		}
		
		HttpUtils.deleteLocalFile(xmlPath);
	}
}
