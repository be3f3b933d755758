package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

/**
 * Hands each login reply on to the handler the caller of the login gave (callbackHandler), if any.
 */
class LoginModelCallback
        implements Handler.Callback {
    final LoginModel loginModel;

    LoginModelCallback(LoginModel loginmodel) {
        this.loginModel = loginmodel;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (loginModel.callbackHandler != null) {
            // Message.obtain copies the message: the one being handled is recycled after dispatch
            // and cannot be sent again.
            loginModel.callbackHandler.sendMessage(Message.obtain(msg));
        }
        // Returning true marks the message handled, so the handler's own handleMessage is skipped.
        return true;
    }
}
