/*
 * Posted through mUIHandler by BookReaderMebObserver so showReadLocalDialog runs on that handler's
 * thread.
 */
package com.obletec.bplusc.reader.book;

class ShowReadLocalDialogRunnable implements Runnable
{
	final BookReaderMebObserver observer;

    ShowReadLocalDialogRunnable(BookReaderMebObserver observer)
    {
        this.observer = observer;
    }

    public void run()
    {
        //处理未下载却要阅读离线书的操作
    	this.observer.bookReader.showReadLocalDialog();
    }

}
