/*
 * Handles the answer from a network error dialog without ever refetching: choosing to resend only
 * closes the reader's dialogs. A decline for the chapter still awaited also shows a network error
 * toast.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.util.NLog;

class DismissResendCallback implements ErrorDialogCallback {

	DismissResendCallback(final BookReader reader , final String requestChapterId){
		this.reader = reader;
		this.requestChapterId = requestChapterId;
	}
	
	public void resendRequest(boolean resend) {
		if (resend) {
			reader.dismissDialogs();
		} else {
			// Stale answers are dropped: the reader must still be waiting and this chapter,
			// compared ignoring case, must still be the one to display.
			if (reader.mReaderStatus == BookReader.ReaderStatus.EWaitingData
					&& requestChapterId != null
					&& requestChapterId
							.equalsIgnoreCase(reader.mToDisplayChapterID)) {
				reader.dismissDialogs();
				Toast.makeText(reader, reader
						.getString(ResourceConfig
								.getStringResource("network_error_hint")),
						Toast.LENGTH_SHORT).show();
				NLog.d("zh.d", "10");
				// With no page on screen there is nothing to fall back to, so the reader closes.
				if(reader.mDisplayedPageRsp == null){
					reader.finish();
				}
			}
		}
	};
	private final String requestChapterId;
	private final BookReader reader;

};
