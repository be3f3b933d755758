package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * Takes the login requests' replies (LoginPresenter what 16, GetTokenPresenter what 18, the result
 * code in arg1): an authenticate reply ends the login in progress, and with result 0 marks the
 * reader signed in with the login type used. Every reply then goes on through messageHandler.
 */
class LoginModelHandler extends Handler {
    final LoginModel loginModel;

    LoginModelHandler(LoginModel loginmodel) {
        this.loginModel = loginmodel;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 16) {
            // Any authenticate reply, failed or not, frees loginInProgress so the next request can
            // go.
            loginModel.loginInProgress = false;
            if (msg.arg1 == 0) {
                LoginModel.loggedIn = true;
                // autoLoginForStart2 reads this stored type on the next start to pick the path.
                ReaderPreferences.setLastLoginType(loginModel.loginType);
            }
        }
        // A copy is sent because the message being handled is still in use by its looper.
        loginModel.messageHandler.sendMessage(Message.obtain(msg));
    }
}
