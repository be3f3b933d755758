/*
 * Click listener for the read-local dialog's start-over choice. It dismisses the dialog first,
 * then asks the reader to turn to its local first chapter.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class ReadLocalFirstChapterListener implements View.OnClickListener {

	ReadLocalFirstChapterListener(final BookReader reader){
		this.reader = reader;
	}
	
	@Override
	public void onClick(View v) {
		// 从第一个章节开始
		reader.mReadLocalDialog.dismiss();
		reader.turnToLocalFirstChapter();
	}
	private final BookReader reader;

}
