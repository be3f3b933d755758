package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Asks for a token (getToken, no parameters) when told to; the reply goes to the login handler.
 */
class LoginModelTokenHandler extends Handler {
    final LoginModel loginModel;

    LoginModelTokenHandler(LoginModel loginmodel, Looper looper) {
        super(looper);
        this.loginModel = loginmodel;

    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the main looper given at construction; the empty bundle is the whole request.
        loginModel.tokenPresenter.sendRequest(new Bundle());
    }
}
