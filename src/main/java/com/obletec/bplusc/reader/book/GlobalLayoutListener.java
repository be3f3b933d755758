package com.obletec.bplusc.reader.book;

import android.view.ViewTreeObserver;

/**
 * Runs on every global layout pass, so refreshPageByScreenChanged must tolerate repeated calls.
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final BookReader bookReader;

    GlobalLayoutListener(BookReader bookReader)
    {
        this.bookReader = bookReader;
    }

    @Override
    public void onGlobalLayout()
    {
        this.bookReader.refreshPageByScreenChanged();
    }
}
