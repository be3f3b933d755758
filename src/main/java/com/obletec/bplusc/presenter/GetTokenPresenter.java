/*
 * Sends the getToken result to the UI handler as message 18, with the numeric code in arg1 and the
 * parsed response document in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GetTokenPresenter extends AbsPresenter {

    public GetTokenPresenter(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected String getReqName() {
        return "getToken";
    }

    @Override
    public void onResponse(String rs, Bundle extra) {
        if (!mIsUseUIHandler) {
            mUIHandler = null;
        } else if (mUIHandler != null && rs != null) {
            Message msg = Message.obtain();
            msg.what = 18;
            // A non-numeric rs makes Integer.valueOf throw NumberFormatException before anything
            // is sent.
            msg.arg1 = Integer.valueOf(rs);
            msg.obj = getSaxData();

            mUIHandler.sendMessage(msg);
        }
    }
}
