/*
 * Implements ICallBack with an empty transferResponse, so any response handed to it is discarded.
 * The binder reference is only stored.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;

import com.ixmerex.sdk.httpservice.aidl.BlockParcel;
import com.ixmerex.sdk.httpservice.aidl.ICallBack;

class NoOpCallBack implements ICallBack {
	final MainService.RemoteBinder binder;

	NoOpCallBack(MainService.RemoteBinder remotebinder) {
		binder=remotebinder;
	}
	@Override
	public void transferResponse(String arg0, BlockParcel arg1, Bundle arg2){

	}

}
