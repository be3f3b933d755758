/*
 * Cancel handler that ErrorDialog.showAlertDialog attaches to its alert; its steps match the
 * cancel handler used by showActionDisconnectDialog.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.util.NLog;

class DisconnectCancelAction implements CMReaderAlertDialog.CancelAction {
	
	final ErrorDialog owner;
	
	DisconnectCancelAction(ErrorDialog owner) {
	      this.owner = owner;
	  }

	@Override
    public void cancel() {
        NLog.i("dlgtrace", "ErrorDialog showDisconnectDialog Cancel Action");
        owner.mIsDisconnectDialogShowing = false;
        
        owner.mAlertDialog.dismiss();
        // The null check skips the flush when no callback was ever queued; otherwise each queued
        // callback gets resendRequest(false).
        if (owner.mCallbackList != null) {
        	owner.resendCallbackRequest(false);
        }
    }

}
