/*
 * Handler bound to the reader that accepts messages and discards every one of them without
 * touching reader state.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

class BookReaderEmptyHandler extends Handler
{
    final BookReader bookReader;


    BookReaderEmptyHandler(BookReader bookReader)
    {
        super();
        this.bookReader = bookReader;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // EMPTY PROCESSING
    }
}
