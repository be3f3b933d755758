/*
 * Posted through mUIHandler when a meb read fails with no chapter to fall back to. It shows the
 * short file-error toast, then leaves through onExitFromReader.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;

class ShowFileErrorRunnable implements Runnable
{

    final BookReaderMebObserver observer ;

    ShowFileErrorRunnable(BookReaderMebObserver observer)
    {
        this.observer = observer ;
    }

    public void run()
    {
        Toast.makeText(this.observer.bookReader.mContext,
                ResourceConfig.getStringResource("meb_file_error"),
                Toast.LENGTH_SHORT).show();
        this.observer.bookReader.onExitFromReader();
    }
}
