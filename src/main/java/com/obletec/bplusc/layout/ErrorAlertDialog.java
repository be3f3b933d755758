/*
 * Error alert used for ErrorDialog's disconnect prompts: it consumes Back key-down events, and on
 * cancel it runs the stored CancelAction before the superclass cancel.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.view.KeyEvent;

import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;

public class ErrorAlertDialog extends CMReaderAlertDialog {
    protected CancelAction cancelAction;
    protected AlertDialogListener listener;
    
    protected ErrorAlertDialog(Context context) {
        super(context, 0, 1);
    }

    public interface AlertDialogListener {
    }

    @Override
    public void clear() {
        cancelAction = null;
        listener = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Returning true keeps a Back press from reaching super.onKeyDown; other keys and
                // Back key-up events fall through.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setCancelAction(CancelAction action) {
        cancelAction = action;
    }

    @Override
    public void cancel() {
        // A null action is allowed, and the superclass cancel still runs.
        if (cancelAction != null) {
            cancelAction.cancel();
        }
        super.cancel();
    }

}
