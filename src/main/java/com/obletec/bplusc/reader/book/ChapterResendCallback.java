/*
 * Handles the answer from a network error dialog for a chapter request. A retry refetches the
 * chapter the reader is about to show, at its page index and character offset.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.util.NLog;

class ChapterResendCallback implements ErrorDialogCallback {

	ChapterResendCallback(final BookReader reader , final String requestChapterId){
		this.reader = reader;
		this.requestChapterId = requestChapterId;
	}
	
	public void resendRequest(boolean resend) {
		if (resend) {
			// 重新发送请求时
			reader.fetchChapterDataOnLine(reader.mToDisplayChapterID, reader.mToDisplayPageIndex,
					reader.mCharacterOffset, true);
		} else {
			// A decline counts only while the reader still waits for data and this request's
			// chapter, compared ignoring case, is still the target; a stale or null chapter ID
			// drops it.
			if (reader.mReaderStatus == BookReader.ReaderStatus.EWaitingData
					&& requestChapterId != null
					&& requestChapterId
							.equalsIgnoreCase(reader.mToDisplayChapterID)) {
				reader.dismissDialogs();
				Toast.makeText(reader, reader
						.getString(ResourceConfig
								.getStringResource("network_error_hint")),
						Toast.LENGTH_SHORT).show();
				NLog.d("zh.d", "8");
				// With nothing displayed, the backup page response is restored, and the reader
				// closes only when there is no backup either.
				if(reader.mDisplayedPageRsp == null){
					if(reader.mBakDisplayedRsp != null){
						reader.mDisplayedPageRsp = reader.mBakDisplayedRsp;
					}else{
						reader.finish();
					}
				}
			}
		}
	};
	private final String requestChapterId;
	private final BookReader reader;
};
