/*
 * Cancel handler for the reader's progress dialog that acts only while the reader is waiting for
 * data. With no page displayed yet it stops and finishes the reader; otherwise it returns to idle
 * on the current page. In both cases the pending offset-cache seek and user-flip flags are
 * cleared.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.view.ProgressAlertDialog;

class ProgressCancelAction implements ProgressAlertDialog.CancelAction
{
    final BookReader bookReader;

    ProgressCancelAction(BookReader bookReader)
    {
        this.bookReader = bookReader;
    }


    @Override
    public void cancel()
    {
        if (this.bookReader.mReaderStatus == BookReader.ReaderStatus.EWaitingData)
		{
			if (this.bookReader.mDisplayedPageRsp == null)
			{
				// 没有初始内容，退出
				this.bookReader.mReaderStatus = BookReader.ReaderStatus.EStop;
				this.bookReader.finish();
			}
			else
			{
				this.bookReader.mReaderStatus = BookReader.ReaderStatus.EIdle;
			}
			
			if (this.bookReader.mIsSeekByOffsetCache)
			{
				this.bookReader.mIsSeekByOffsetCache = false;
			}
			if (this.bookReader.mIsFlipFromUser)
			{
				this.bookReader.mIsFlipFromUser = false;
			}
		}
    }
}
