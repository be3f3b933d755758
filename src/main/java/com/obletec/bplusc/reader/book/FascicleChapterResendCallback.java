/*
 * Handles the answer from a network error dialog raised while loading a fascicle or chapter. A
 * retry refetches the whole fascicle when a fascicle ID is set and no page is displayed yet.
 * Otherwise it refetches the target chapter at its page and character offset. With neither, it
 * does nothing.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.util.NLog;

class FascicleChapterResendCallback implements ErrorDialogCallback {

	FascicleChapterResendCallback(final BookReader reader , final String requestChapterId){
		this.reader = reader;
		this.requestChapterId = requestChapterId;
	}
	
	public void resendRequest(final boolean resend) {
		if (resend) {
			// 重新发送请求时
			if (reader.mFascicleID != null && reader.mDisplayedPageRsp == null) {
				reader.fetchFascicleDataOnline();
			} else if (reader.mToDisplayChapterID != null) {
				reader.fetchChapterDataOnLine(reader.mToDisplayChapterID, reader.mToDisplayPageIndex,
						reader.mCharacterOffset, true);
			}
		} else {
			// A decline is acted on only if the reader still waits for data for this same chapter,
			// compared ignoring case. It then closes the dialogs, shows a network error toast and
			// finishes the reader when nothing is displayed.
			if (reader.mReaderStatus == BookReader.ReaderStatus.EWaitingData
					&& requestChapterId != null
					&& requestChapterId
							.equalsIgnoreCase(reader.mToDisplayChapterID)) {
				reader.dismissDialogs();
				Toast.makeText(reader, reader
						.getString(ResourceConfig
								.getStringResource("network_error_hint")),
						Toast.LENGTH_SHORT).show();
				NLog.d("zh.d", "14");
				if(reader.mDisplayedPageRsp == null){
					reader.finish();
				}
			}
		}
	};
	
	private final String requestChapterId;
	private final BookReader reader;
};
