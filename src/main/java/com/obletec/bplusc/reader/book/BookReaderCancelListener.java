/*
 * Closes a BookReader when its dialog is cancelled: the handler hides the reader's
 * mReadLocalDialog first, then calls finish on the reader.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

class BookReaderCancelListener implements DialogInterface.OnCancelListener {

    final BookReader bookReader;
    BookReaderCancelListener(BookReader reader) {
        this.bookReader = reader;
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
    	bookReader.mReadLocalDialog.hide();
        bookReader.finish();
    }
}
