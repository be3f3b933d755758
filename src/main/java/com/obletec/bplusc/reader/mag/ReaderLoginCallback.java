/*
 * Continues or abandons reader startup after login: success drops the progress bar and requests
 * part content or chapter info depending on readOnLine, while cancel or failure exits the reader.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

class ReaderLoginCallback extends LoginCallback {
	final MagazineReader reader;
	
	ReaderLoginCallback(MagazineReader reader) {
		this.reader = reader;
	}

	@Override
	public void execute() {
		// A null static mSelf means the reader is already gone, so each callback returns early.
		if (MagazineReader.mSelf == null) {
			return;
		}
		
		reader.setProgressBar(false);
		
		if(reader.readOnLine){
			reader.SendGetPartContentRequest();
		} else {
			reader.sendGetChapterInfoRequest();
		}
	}

	@Override
	public void onCancel() {
		if (MagazineReader.mSelf == null) {
			return;
		}

		reader.onExitFromReader();
		
		// Clearing mSelf turns any later callback on this path into a no-op.
		MagazineReader.mSelf = null;
	}

	@Override
	public void onLoginFail(String resultDesc) {
		
		// The base failure handling runs first, even when the reader is already gone.
		super.onLoginFail(resultDesc);
		
		if (MagazineReader.mSelf == null) {
			return;
		}
		
		reader.onExitFromReader();
		
		MagazineReader.mSelf = null;
	}
}
