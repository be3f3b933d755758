package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards results to handleResult with arg1 as a string; ignored once the reader is finished or
 * mResultHandler is cleared.
 */
class BookReaderResultHandler extends Handler
{

    final BookReader bookReader;


    BookReaderResultHandler(BookReader bookReader)
    {
        super();
        this.bookReader = bookReader;
    }

    @Override
    public void handleMessage(Message message)
    {
        if (this.bookReader.mIsFinished == true)
        {
            return;
        }
        if (this.bookReader.mResultHandler != null)
        {
            this.bookReader.handleResult(String.valueOf(message.arg1),
                    message.what,
                    message.obj);
        }
    }
}
