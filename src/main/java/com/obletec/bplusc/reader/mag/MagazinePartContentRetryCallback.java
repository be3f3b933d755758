/*
 * Error-dialog callback for the part-content request. A retry resends that request only while the
 * reader still holds its part-content presenter, and a decline exits the reader.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.ErrorDialogCallback;

class MagazinePartContentRetryCallback implements ErrorDialogCallback {
	final MagazineReader reader;
    
    MagazinePartContentRetryCallback(MagazineReader reader) {
		this.reader = reader;
	}

	@Override
    public void resendRequest(boolean isRetry) {

        if( isRetry  ) {
            // With no presenter, a retry does nothing and the reader stays open.
            if (reader.mGetPartContentPresenter != null) {
                reader.SendGetPartContentRequest();
            }
        }else {
                reader.onExitFromReader();
        }
        
    }
}
