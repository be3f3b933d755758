/*
 * Gates an action on login: requireLogin asks LoginModel.hasValidLogin once per call and either
 * runs the callback's execute or reports onNeedLogin. The LoginListener overload wraps a listener
 * in a LoginCallback that reports true or false. Nothing is queued for later.
 */
package com.obletec.bplusc.login;

import android.content.Context;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.util.NLog;

public class LoginManager {
    private static LoginCallback pendingCallback = null;

    public static void requireLogin(Context context, LoginCallback callback) {
        if (context == null) {
            context = CMActivity.getCurrentActivity();
        }
        // Login counts as needed unless LoginModel has logged in and the stored last login type is
        // neither 4 nor -1.
        if (isLoginNeeded()) {
            callback.onNeedLogin();
            NLog.e("Casey", "open LoginActivity activity LoginManager:28");
            return;
        } else {
            // Any pending callback is cleared before the action runs.
            pendingCallback = null;
            callback.execute();
            return;
        }
    }

    /**
     * Same as above for a plain listener: told true when the login is valid, false when a login
     * is needed.
     */
    public static void requireLogin(Context context, final LoginListener listener) {
        requireLogin(context, new LoginCallback() {
            public void execute() {
                listener.onLoginFinished(true);
            }

            public void onNeedLogin() {
                listener.onLoginFinished(false);
            }
        });
    }

    private static boolean isLoginNeeded() {
        return !LoginModel.hasValidLogin();
    }
}
