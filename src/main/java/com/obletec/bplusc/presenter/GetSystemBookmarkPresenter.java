/*
 * Delivers a getSystemBookmark result to the UI handler as message 37, carrying the code in arg1
 * and the response XML path in obj. On code 0 it also parses the bookmarks from that file into the
 * message data before deleting the file.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.login.BookmarkParser;

public class GetSystemBookmarkPresenter extends AbsPresenter {

	public GetSystemBookmarkPresenter(Context context, Handler uiHandler) {
		super (context, uiHandler);
	}
	
	@Override
	protected String getReqName() {
		return "getSystemBookmark";
	}

	@Override
	public void onResponse(String rs, Bundle extra) {
        if (!mIsUseUIHandler) {
            mUIHandler = null;
        } else if (mUIHandler != null && rs != null) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.valueOf(rs);
			msg.what = 37;
			
			final String file = getXMLPath();
			msg.obj = file;
			if(msg.arg1 == 0){
				String filePath = getXMLPath();
				BookmarkParser bookParser = new BookmarkParser(filePath, HttpUtils.getContext(),mUIHandler);
				// getData() creates the message Bundle if it is absent; the bookmarks are taken
				// before clearBookmark runs and before the file is removed.
				msg.getData().putSerializable("sys", bookParser.getBookmark());
				bookParser.clearBookmark();
				HttpUtils.deleteLocalFile(filePath);
			}
			mUIHandler.sendMessage(msg);
		}

	}
}
