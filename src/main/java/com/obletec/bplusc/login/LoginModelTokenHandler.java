package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Looper;

class LoginModelTokenHandler extends Handler {
    final LoginModel loginModel;

    LoginModelTokenHandler(LoginModel loginmodel, Looper looper) {
        super(looper);
        this.loginModel = loginmodel;

    }
}
