/*
 * Error dialog callback with an empty resendRequest: the user's retry or decline answer is
 * accepted and then ignored.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.ErrorDialogCallback;

class NoOpResendCallbackThree implements ErrorDialogCallback {

	NoOpResendCallbackThree(final BookReader reader){
		this.reader = reader;
	}
	
	public void resendRequest(boolean resend) {
	};
	
	private final BookReader reader;
};
