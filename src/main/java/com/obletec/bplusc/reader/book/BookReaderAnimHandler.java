/*
 * Handler that dismisses the reader's guide view on message 0. It acts only while the reader still
 * holds a non-null mAnimHandler, and ignores any other message code.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

class BookReaderAnimHandler extends Handler
{
    final BookReader bookReader;

    BookReaderAnimHandler(BookReader bookReader)
    {
        super();
        this.bookReader = bookReader;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (bookReader.mAnimHandler != null)
        {
            if (msg.what == 0)
            {
                this.bookReader.dismissGuideView();
            }
        }
    }
}
