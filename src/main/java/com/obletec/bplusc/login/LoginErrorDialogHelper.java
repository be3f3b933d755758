/*
 * Builds and shows a one-button alert with a fixed title and warning message, taking all text and
 * the padding size from ResourceConfig; the confirm button only dismisses it.
 */
package com.obletec.bplusc.login;

import android.content.Context;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;

public class LoginErrorDialogHelper {

    public static void showLoginErrorDialog(Context context) {
        CMReaderAlertDialog dialog = new CMReaderAlertDialog(context, 0, 0);
        dialog.setTitleTxt(ResourceConfig.getStringResource("default_title_text"));
        dialog.setCustomMessage(ResourceConfig.getStringResource("warning_text_7187"));

        dialog.setCustomMessageLineSpace(0F, 1.25F);
        // getDimension gives pixels as a float, which is truncated to int and applied to all four
        // sides alike.
        int padding = (int) (context.getResources().getDimension(ResourceConfig.getDimenResource("cmreader_dialog_text_padding")));
        dialog.setCustomMessagePadding(padding, padding, padding, padding);

        dialog.setPositiveButton(ResourceConfig.getStringResource("button_confirm"),
                new LoginErrorDialogListener(dialog));
        dialog.show();
    }

}
