/*
 * Confirm listener for the alert from ErrorDialog.showAlertDialog: it dismisses the shared alert,
 * clears the showing flag and flushes queued callbacks with resend true.
 */
package com.obletec.bplusc.layout;

import android.view.View;

class ErrorDialogConfirmListener implements View.OnClickListener {
	final ErrorDialog owner;
	
	ErrorDialogConfirmListener(ErrorDialog owner) {
	      this.owner = owner;
	  }

	@Override
	public void onClick(View v) {
		owner.mAlertDialog.dismiss();
		owner.mIsDisconnectDialogShowing = false;
		if (owner.mCallbackList != null) {
			owner.resendCallbackRequest(true);
		}
	}

}
