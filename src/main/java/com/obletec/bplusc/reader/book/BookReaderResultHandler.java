package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards results to handleResult with the result code as a string: subscription (9) and content
 * download (1, 20) replies carry it in arg2, the others in arg1. Ignored once the reader is
 * finished or mResultHandler is cleared.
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
            boolean codeInArg2 = message.what == 9 || message.what == 1 || message.what == 20;
            this.bookReader.handleResult(String.valueOf(codeInArg2 ? message.arg2 : message.arg1),
                    message.what,
                    message.obj);
        }
    }
}
