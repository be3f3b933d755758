/*
 * Turns the numeric result code of an automatic login, carried in msg.what, into a call on the
 * login callback held by the binder that created this handler. Codes 1, 2 and 3 are reported as
 * success with the same code, and 4 and 5 as failure. Code -2 is also reported as failure, but
 * with code 5. Any other code is ignored. A RemoteException from the calling process is only
 * logged.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

// 将自动登录的结果转发给远程登录回调
class LoginOverHandler extends Handler{
	final  MainService.RemoteBinder binder;
	LoginOverHandler(MainService.RemoteBinder remotebinder) {
		super();
		binder=remotebinder;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				// mLoginCallback is read at the moment the message arrives, so the callback used
				// is whichever one autoLogin stored last.
				binder.mLoginCallback.onLoginOver(true, 1);
				break;
			case 2:
				binder.mLoginCallback.onLoginOver(true, 2);
				break;
			case 3:
				binder.mLoginCallback.onLoginOver(true, 3);
				break;
			case 4:
				binder.mLoginCallback.onLoginOver(false, 4);
				break;
			case 5:
				binder.mLoginCallback.onLoginOver(false, 5);
				break;
			// -2 is not passed through: the caller sees the same failure code as case 5.
			case -2:
				binder.mLoginCallback.onLoginOver(false, 5);
				break;
			default:
				break;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.handleMessage(msg);
	}
}
