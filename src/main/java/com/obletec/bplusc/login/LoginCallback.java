/*
 * Base callback for a login-gated action: subclasses must supply execute, and every other hook
 * defaults to doing nothing.
 */
package com.obletec.bplusc.login;

public abstract class LoginCallback {
    public void onLoginSuccess() {
    }

    public void onLoginFail(String failMsg) {
    }

    public void onNeedLogin() {
    }

    public abstract void execute();

    public void onCancel() {
    }
}
