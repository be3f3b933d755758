package com.ixmerex.sdk.httpservice.aidl;


/**
 * 远程请求的回调接口
 */
public interface IRemoteCallBack {
}
