/*
 * Notified when a chapter list load starts, succeeds or fails, each time with its load source.
 */
package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.presenter.model.ChapterListRsp;

public interface ChapterListGetterCallBack {
	void onLoadStart(int loadSource);
	void onLoadSuccess(final ChapterListRsp chapterListRsp, int loadSource);
	void onLoadFail(final String responseCode, int loadSource);
}
