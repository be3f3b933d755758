/*
 * Confirm-button listener for the alert that ErrorDialog.showActionDisconnectDialog builds.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.view.View;

class ActionDisconnectClickListener implements View.OnClickListener {
	
	final ErrorDialog owner;
	private final Context context;
	
	ActionDisconnectClickListener(ErrorDialog owner, Context context) {
	      this.owner = owner;
		  this.context = context;
	}

	@Override
	public void onClick(View v) {
		owner.mAlertDialog.dismiss();
		owner.mIsDisconnectDialogShowing = false;
		// Unlike the cancel path, confirming flushes the queued callbacks with resend true and
		// then empties the queue.
		if (owner.mCallbackList != null) {
        	owner.resendCallbackRequest(true);
        }
	}

}
