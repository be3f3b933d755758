package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

class LoginModelCallback
        implements Handler.Callback {
    final LoginModel loginModel;

    LoginModelCallback(LoginModel loginmodel) {
        this.loginModel = loginmodel;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
