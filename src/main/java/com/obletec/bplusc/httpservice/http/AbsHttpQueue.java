/*
 * Base for queues that run work on their own HandlerThread. Binding starts the thread, takes its
 * Looper and attaches a Handler that sends messages to a Handler.Callback. Subclasses supply
 * addMsgToQueue. The default handleMessage and callBackToService both return false.
 */
package com.obletec.bplusc.httpservice.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.NLog;
import com.ixmerex.sdk.httpservice.aidl.ICallBack;

public abstract class AbsHttpQueue implements Handler.Callback {

    //mark the self object of subclass
    protected AbsHttpQueue mSelf;
    
    protected HandlerThread mHandlerThread;
    protected Looper mLooper;
    protected Handler HttpMessageHandler;

    /**
     * Leaves the thread, looper and handler null, so a subclass must call BindHandler(name,
     * callBack) before it posts or quits.
     */
    protected AbsHttpQueue() {
        super();
    }

    protected AbsHttpQueue(String threadName) {

        BindHandler(threadName);
    }

    private void BindHandler(String threadName) {

        mHandlerThread = new HandlerThread(threadName);
        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
        HttpMessageHandler = new Handler(mLooper, this);
    }

    protected void BindHandler(String threadName, Handler.Callback callBack) {

        mHandlerThread = new HandlerThread(threadName);
        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
        HttpMessageHandler = new Handler(mLooper, callBack);
    }
    
    public void clearThreadAndBroadcast (){
        
        // quit drops pending messages. If no bind ran, mHandlerThread is null and this throws
        // NullPointerException.
        mHandlerThread.quit();
        NLog.e("devuser","Quit APP ,clear thread and broadcast");
    }

    protected boolean callBackToService(String operation, Bundle params) {
        return false;
    }

    public abstract boolean addMsgToQueue(NativeRequest request, ICallBack callBack);

    /**
     * Returning false marks the message unhandled, so the Handler falls through to its own
     * handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
