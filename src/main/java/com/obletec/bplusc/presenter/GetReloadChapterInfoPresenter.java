/*
 * Forwards a getReloadChapterInfo response to the UI handler as message 13, with the numeric
 * result code in arg1 and the parsed response document from the inherited getSaxData() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 重新加载章节信息
 */
public class GetReloadChapterInfoPresenter extends AbsPresenter {

    public GetReloadChapterInfoPresenter(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected String getReqName() {
        return "getReloadChapterInfo";
    }

    @Override
    public void onResponse(String rs, Bundle extra) {
        // Nothing is sent when the handler is disabled or the result string is null.
        if (!mIsUseUIHandler) {
            mUIHandler = null;
        } else if (mUIHandler != null && rs != null) {
            Message msg = Message.obtain();
            msg.obj = getSaxData();
            msg.what = 13;
            msg.arg1 = Integer.valueOf(rs);
            mUIHandler.sendMessage(msg);
        }
    }
}
