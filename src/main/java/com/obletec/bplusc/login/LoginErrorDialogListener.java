/*
 * Click listener that closes the dialog it was built with; LoginErrorDialogHelper attaches it to
 * the confirm button.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;

class LoginErrorDialogListener implements View.OnClickListener {
    private final CMReaderAlertDialog dialog;

    LoginErrorDialogListener(CMReaderAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
