package com.ixmerex.sdk.httpservice.aidl;

import android.os.RemoteException;

/**
 * 远程自动登录的回调接口
 */
public interface IRemoteLoginCallBack {

    /**
     * @param isSuccess 是否登录成功
     * @param type 登录结果类型
     */
    void onLoginOver(boolean isSuccess, int type) throws RemoteException;
}
