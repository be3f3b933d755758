/*
 * Requests content info and forwards the SAX data of every response to the UI handler as message
 * code 76, with the numeric response type in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GetContentInfoPresenter extends AbsPresenter {
		
	/**
	 * When true, responses reach the handler even if mIsUseUIHandler is false.
	 */
	public boolean callBackHandlerOffline = false;
		
	public GetContentInfoPresenter(Context context, Handler uiHandler) {
		super(context, uiHandler);
	}
	
	@Override
	protected String getReqName() {
		return "getContentInfo";
	}
	
	@Override
	public void onResponse(String responseType, Bundle bundle) {
	    if(!mIsUseUIHandler && !callBackHandlerOffline){
            mUIHandler = null;
            return;
        }
		if (mUIHandler != null && responseType != null) {
		Message message = Message.obtain();
			message.arg1 = Integer.parseInt(responseType);
			message.obj = getSaxData();
			message.what = 76;
			
			mUIHandler.sendMessage(message);
		}
	}
}
