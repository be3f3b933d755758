package com.obletec.bplusc.login;

import android.os.Handler;

class LoginModelHandler extends Handler {
    final LoginModel loginModel;

    LoginModelHandler(LoginModel loginmodel) {
        this.loginModel = loginmodel;
    }
}
