/*
 * Handles the authenticate4 response: it reads the parsed reply, saves each UserInfo.userID
 * element's value to ReaderPreferences, and then tells the UI handler, if one is kept, with
 * message 16 and the numeric result code. The user ID is stored even when the UI handler is
 * disabled, since parsing sits outside the handler check.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.util.XML;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 登录Presenter
 */
public class LoginPresenter extends AbsPresenter {
    public LoginPresenter(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected String getReqName() {
        return "authenticate4";
    }

    @Override
    public void onResponse(String rs, Bundle extra) {
        if (!mIsUseUIHandler) {
            mUIHandler = null;
        }
        XML.Doc xmlDoc = getSaxData();
        if (xmlDoc != null) {
            // Each matching element whose name equals userID, ignoring case, is passed to
            // setUserID in list order.
            ArrayList<XML.Doc.Element> userID = xmlDoc.get("Response.Authenticate4Rsp.UserInfo.userID");
            if (userID != null && !userID.isEmpty()) {
                Iterator<XML.Doc.Element> it = userID.iterator();
                while (it.hasNext()) {
                    XML.Doc.Element userIDe = it.next();

                    String name = userIDe.getName();
                    if (name != null && name.equalsIgnoreCase("userID")) {
                        ReaderPreferences.setUserID(userIDe.getValue());
                    }
                }
            }
        }

        if (mUIHandler != null && rs != null) {
            Message msg = Message.obtain();
            msg.what = 16;
            msg.arg1 = Integer.valueOf(rs);
            mUIHandler.sendMessage(msg);
        }

    }
}
