/*
 * Positive-button listener for the two-button dialog of ErrorDialog.showErrorDialog; like the
 * negative listener, a click only dismisses that dialog.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;

class ErrorDialogPositiveListener implements android.view.View.OnClickListener {
	final ErrorDialog owner;
	private final CMReaderAlertDialog dialog;
	
	ErrorDialogPositiveListener(ErrorDialog owner,
            CMReaderAlertDialog dialog) {
	      this.owner = owner;
	      this.dialog = dialog;
    }

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
