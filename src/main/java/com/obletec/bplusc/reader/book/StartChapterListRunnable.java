/*
 * Posted through mUIHandler so startChapterListActivity runs on that handler's thread rather than
 * inside the meb callback.
 */
package com.obletec.bplusc.reader.book;

class StartChapterListRunnable implements Runnable
{

    final BookReaderMebObserver observer ;

    StartChapterListRunnable(BookReaderMebObserver observer)
    {
        this.observer = observer ;

    }

    public void run()
    {
        this.observer.bookReader.startChapterListActivity();

    }

}
