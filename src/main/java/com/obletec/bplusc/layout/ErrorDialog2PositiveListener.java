/*
 * Button listener for the single-button dialog of ErrorDialog.showErrorDialog2; a click only
 * dismisses that dialog, with no callback flush and no change to the shared flags.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;

class ErrorDialog2PositiveListener implements android.view.View.OnClickListener {
	
	final ErrorDialog owner;
	private final CMReaderAlertDialog dialog;
	
	ErrorDialog2PositiveListener(ErrorDialog owner,
            CMReaderAlertDialog dialog) {
	      this.owner = owner;
	      this.dialog = dialog;
	  }
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
