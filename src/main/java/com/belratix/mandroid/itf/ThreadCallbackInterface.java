/*
 * Callback that a worker calls with its CallbackResult once it has finished.
 */
package com.belratix.mandroid.itf;

import com.belratix.mandroid.pojo.CallbackResult;

/**
 * 线程执行完成后的回调
 */
public interface ThreadCallbackInterface {

	void onFinished(CallbackResult result);
}
