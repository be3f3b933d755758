/*
 * Receives headset plug state changes for a BookReader; handleState switches on the state value,
 * but the switch has only a default branch, so every state is ignored.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.HeadSetPlugListenner;

class BookReaderHeadSetPlugCallback implements HeadSetPlugListenner.HeadSetPlugCallBack
{

    final BookReader bookReader;
    BookReaderHeadSetPlugCallback(BookReader reader) {
        this.bookReader = reader;
    }

    @Override
    public void handleState(int state)
    {
         switch (state)
        {
            default:
                break;
        }
    }

}
