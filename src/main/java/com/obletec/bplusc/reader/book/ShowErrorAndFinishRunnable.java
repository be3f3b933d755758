/*
 * Posted through mUIHandler to show the message for the reader's mMebStatus code via
 * ShowErrorMessage, then finish the reader. mMebStatus must be set before posting.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.drm.ShowErrorMessage;

class ShowErrorAndFinishRunnable implements Runnable
{

    final BookReaderMebObserver observer ;

    ShowErrorAndFinishRunnable(BookReaderMebObserver observer)
    {
        this.observer = observer ;
    }

    public void run()
    {
        ShowErrorMessage.getInstance(this.observer.bookReader.getApplicationContext()).showErrString(
        		this.observer.bookReader.mMebStatus);
        this.observer.bookReader.finish();
    }
}
