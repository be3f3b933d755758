package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.util.NLog;

/**
 * Retries or abandons a fascicle or chapter load after a network error dialog.
 */
class FascicleResendCallback implements ErrorDialogCallback {

	FascicleResendCallback(final BookReader reader , final String requestChapterId){
		this.reader = reader;
		this.requestChapterId = requestChapterId;
	}
	
	public void resendRequest(boolean resend) {
		if (resend) {
			// 重新发送请求时
			if (reader.mFascicleID != null && reader.mDisplayedPageRsp == null) {
				reader.fetchFascicleDataOnline();
			} else if (reader.mToDisplayChapterID != null) {
				reader.fetchChapterDataOnLine(reader.mToDisplayChapterID, reader.mToDisplayPageIndex,
						reader.mCharacterOffset, true);
			}
		} else {
			// A decline applies only while the reader is still waiting for this exact chapter,
			// compared ignoring case. Its dialogs then close and a toast appears. The reader
			// finishes if it displays nothing.
			if (reader.mReaderStatus == BookReader.ReaderStatus.EWaitingData
					&& requestChapterId != null
					&& requestChapterId
							.equalsIgnoreCase(reader.mToDisplayChapterID)) {
				reader.dismissDialogs();
				Toast.makeText(reader, reader
						.getString(ResourceConfig
								.getStringResource("network_error_hint")),
						Toast.LENGTH_SHORT).show();
				NLog.d("zh.d", "12");
				if(reader.mDisplayedPageRsp == null){
					reader.finish();
				}
			}
		}
	};
	private final String requestChapterId;
	private final BookReader reader;

};
