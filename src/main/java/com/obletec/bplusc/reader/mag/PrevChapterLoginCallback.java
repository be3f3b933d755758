package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * Custom callback when perform login operation before loading previous chapter
 * content in {@link MagazineReader}.
 *
 */
class PrevChapterLoginCallback extends LoginCallback {
	final MagazineReader reader;
	
	PrevChapterLoginCallback(MagazineReader reader) {
		this.reader = reader;
	}

	@Override
	public void execute() {
		// After login, points the reader at the previous chapter; both fields are set before
		// loadBook runs.
		reader.mContentID = reader.mChapterInfoRsp.getPrevChapterID();
		reader.mBookName = reader.mChapterInfoRsp.getPrevChapterName();
		reader.loadBook();
	}
}
