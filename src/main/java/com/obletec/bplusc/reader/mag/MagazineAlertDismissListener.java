/*
 * Click listener that dismisses the alert dialog it was given at construction, whichever view is
 * clicked, so each instance closes exactly one dialog.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;

class MagazineAlertDismissListener implements android.view.View.OnClickListener {

    private final CMReaderAlertDialog alertDialog;
	final MagazineReader reader;
    
    MagazineAlertDismissListener(MagazineReader reader, CMReaderAlertDialog alertDialog) {
		this.reader = reader;
		this.alertDialog = alertDialog;
	}

    @Override
    public void onClick(View v) {
        alertDialog.dismiss();
    }
}
