/*
 * Callback for a two-sided dialog in which the left and right handlers each receive an
 * UpdateDialogPaperbookNoteCallbackReturn value.
 */
package com.md.yunread.app.service;

import com.md.yunread.app.model.UpdateDialogPaperbookNoteCallbackReturn;

public interface UpdateDialogPaperbookNoteCallback {
    void onLeftCallback(UpdateDialogPaperbookNoteCallbackReturn updateDialogPaperbookNoteCallbackReturn);
    void onRightCallback(UpdateDialogPaperbookNoteCallbackReturn updateDialogPaperbookNoteCallbackReturn);
}
