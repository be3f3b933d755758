/*
 * Negative-button listener for the two-button dialog of ErrorDialog.showErrorDialog; a click only
 * dismisses that dialog and leaves queued callbacks and shared flags unchanged.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;

class ErrorDialogNegativeListener implements android.view.View.OnClickListener {
	
	final ErrorDialog owner;
	private final CMReaderAlertDialog dialog;
	
	ErrorDialogNegativeListener(ErrorDialog owner,
            CMReaderAlertDialog dialog) {
	      this.owner = owner;
	      this.dialog = dialog;
	  }
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
