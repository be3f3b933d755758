/*
 * Click listener for the read-local dialog's back choice. It hides the dialog rather than
 * dismissing it, then finishes the reader activity.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class ReadLocalExitListener implements View.OnClickListener {

	ReadLocalExitListener(final BookReader reader){
		this.reader = reader;
	}
	
	@Override
	public void onClick(View v) {
		// 返回
		reader.mReadLocalDialog.hide();
		reader.finish();
	}
	private final BookReader reader;

}
