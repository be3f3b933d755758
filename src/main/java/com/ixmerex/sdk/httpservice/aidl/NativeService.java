/*
 * Interface for sending a NativeRequest with an ICallBack, either now or delayed, and for flushing
 * and checking delayed ones.
 */
package com.ixmerex.sdk.httpservice.aidl;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

public interface NativeService {

    void sendRequest(NativeRequest request, ICallBack callback);

    void sendDelayedRequest(NativeRequest request, ICallBack callback);

    void pushAllDelayedRequest();
    
    boolean getIfHasDelayedRequest();

}
