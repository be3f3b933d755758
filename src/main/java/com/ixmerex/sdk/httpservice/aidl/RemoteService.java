/*
 * Binder interface for a network service. It offers cached responses, requests reported to a
 * callback, auto login and a registration check, and each method may throw RemoteException. Stub
 * is the Binder base that the serving side extends.
 */
package com.ixmerex.sdk.httpservice.aidl;

import android.os.Binder;
import android.os.RemoteException;

/**
 * 远程方式访问网络服务的接口
 */
public interface RemoteService {

    String getCachedResponseFromServer(String param1, String param2) throws RemoteException;

    void sendRequest(RemoteRequest req, IRemoteCallBack callback) throws RemoteException;

    boolean autoLogin(IRemoteLoginCallBack callback) throws RemoteException;

    boolean checkIsCurrentUserRegisterred() throws RemoteException;

    /**
     * 服务端Binder基类
     */
    public static abstract class Stub extends Binder implements RemoteService {
    }
}
