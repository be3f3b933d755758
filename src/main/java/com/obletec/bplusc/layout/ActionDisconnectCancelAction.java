/*
 * Cancel handler that ErrorDialog.showActionDisconnectDialog attaches to its alert, reached
 * through ErrorAlertDialog.cancel.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.util.NLog;

class ActionDisconnectCancelAction implements CMReaderAlertDialog.CancelAction {
	
	final ErrorDialog owner;
	
	ActionDisconnectCancelAction(ErrorDialog owner) {
	      this.owner = owner;
	  }

	@Override
    public void cancel() {
        NLog.i("dlgtrace", "ErrorDialog showDisconnectDialog Cancel Action");
        // It clears the flag, dismisses the shared alert, then calls resendRequest(false) on every
        // queued callback and empties the queue.
        owner.mIsDisconnectDialogShowing = false;
        
        owner.mAlertDialog.dismiss();
        if (owner.mCallbackList != null) {
        	owner.resendCallbackRequest(false);
        }
    }

}
