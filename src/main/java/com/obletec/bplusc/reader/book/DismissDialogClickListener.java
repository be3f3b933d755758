/*
 * Click listener that dismisses the alert dialog handed in at construction whenever a view it is
 * attached to is clicked; the clicked view itself is ignored.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;

class DismissDialogClickListener implements View.OnClickListener {

	DismissDialogClickListener(final BookReader reader , final CMReaderAlertDialog alertDialog){
		this.reader = reader;
		this.alertDialog = alertDialog;
	}
	
    public void onClick(View v) {
        alertDialog.dismiss();
    }
    private final BookReader reader;

    private final CMReaderAlertDialog alertDialog;
};
