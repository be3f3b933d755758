package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * Custom callback when perform login operation before loading next chapter
 * content in {@link MagazineReader}.
 *
 */
class NextChapterLoginCallback extends LoginCallback {
	final MagazineReader reader;
	
	NextChapterLoginCallback(MagazineReader reader) {
		this.reader = reader;
	}

	@Override
	public void execute() {
		// After login, points the reader at the next chapter; both fields are set before loadBook
		// runs.
		reader.mContentID = reader.mChapterInfoRsp.getNextChapterID();
		reader.mBookName = reader.mChapterInfoRsp.getNextChapterName();
		reader.loadBook();
	}
}
