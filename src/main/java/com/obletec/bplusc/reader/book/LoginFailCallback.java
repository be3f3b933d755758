/*
 * Reacts to the outcome of a login flow for the reader. execute shows the loading dialog only when
 * a page is already on screen, then refetches the target chapter at the saved page index and
 * character offset. Cancelling or a failed login closes the dialogs, and the reader finishes when
 * it has no displayed page.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.util.NLog;

class LoginFailCallback extends LoginCallback {

	LoginFailCallback(final BookReader reader){
		this.reader = reader;
	}
	
	public void execute() {
		NLog.i("", "zxc 9009 execute() mDisplayedPageRsp = null ? "+ (reader.mDisplayedPageRsp == null)
				+ " mGuideView = visible ? " + (reader.mGuideView != null && reader.mGuideView.isShown()) );
		if (reader.mDisplayedPageRsp != null) {
			reader.showLoadingDialog();
		}
		reader.fetchChapterDataOnLine(reader.mToDisplayChapterID, reader.mToDisplayPageIndex, reader.mCharacterOffset,
				true);
	};
	
	@Override
	public void onCancel() {
		NLog.i("", "zxc 9009 onCancel() mDisplayedPageRsp = null ? " + (reader.mDisplayedPageRsp == null));
		reader.dismissDialogs();
		if(reader.mDisplayedPageRsp == null){
			reader.finish();
		}
	};
	@Override
	public void onLoginFail(String loginResultDesc) {
		NLog.i("", "zxc 9009 onLoginFai() mDisplayedPageRsp = null ? " + (reader.mDisplayedPageRsp == null));
		// The base class handling of the failure runs first, before the reader's own dialogs are
		// closed.
		super.onLoginFail(loginResultDesc);
		reader.dismissDialogs();
		if(reader.mDisplayedPageRsp == null){
			reader.finish();
		}
	};
	private final BookReader reader;
};
