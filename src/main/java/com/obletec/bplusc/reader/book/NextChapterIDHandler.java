/*
 * Handles the reply to a next-chapter-id query, and every reply first dismisses the reader's
 * dialogs. On success (arg1 0) with a known next chapter, the reader jumps there. Pending chapter
 * requests and neighbouring pages are dropped, and reading switches to ONLINE at character offset
 * 0. The chapter list is then opened and fetching restarts with no displayed page. arg1 7071 shows
 * a disconnect dialog whose retry resends the query, unless one is already showing. Other codes
 * only close the dialogs.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.layout.ErrorDialog;

class NextChapterIDHandler extends Handler
{
    final BookReader bookReader;


    NextChapterIDHandler(BookReader bookReader)
    {
        super();
        this.bookReader = bookReader;
    }

    @Override
    public void handleMessage(Message message)
    {
        // Replies are ignored once the reader has cleared mNextChapterIDHandler.
        if (this.bookReader.mNextChapterIDHandler != null)
        {
            super.handleMessage(message);
            this.bookReader.dismissDialogs();
            if (message.arg1 == 0)
            {
                if (this.bookReader.mDataRequestChapterIDLinkedList != null)
                {
                    this.bookReader.mDataRequestChapterIDLinkedList.clear();
                }

                if (this.bookReader.mDisplayedPageRsp != null
                        && this.bookReader.mDisplayedPageRsp.getNextChapterID() != null)
                {
                    // The next chapter and fascicle ids are read from the displayed response
                    // before it is moved to mBakDisplayedRsp below.
                    this.bookReader.mToDisplayChapterID = this.bookReader.mDisplayedPageRsp
                            .getNextChapterID();
                    this.bookReader.mCharacterOffset = 0;
                    this.bookReader.mFascicleID = this.bookReader.mDisplayedPageRsp
                            .getNextFascicleID();
                    if (this.bookReader.mPrevPageRsp != null)
                    {
                        this.bookReader.mPrevPageRsp.clear();
                        this.bookReader.mPrevPageRsp = null;
                    }
                    if (this.bookReader.mNextPageRsp != null)
                    {
                        this.bookReader.mNextPageRsp.clear();
                        this.bookReader.mNextPageRsp = null;
                    }
                    this.bookReader.mReadType = BookReader.READ_TYPE.ONLINE;
                    this.bookReader.mOffsetTable.clear();
                    this.bookReader.startChapterListActivity();
                    // startDataFetching runs with mDisplayedPageRsp null; the previous page is
                    // kept only in mBakDisplayedRsp.
                    this.bookReader.mBakDisplayedRsp = this.bookReader.mDisplayedPageRsp;
                    this.bookReader.mDisplayedPageRsp = null;
                    this.bookReader.startDataFetching();
                }
            }
            else if(message.arg1 == 7071 && !ErrorDialog.isDisconnectDialogShowing(this.bookReader)){
                // The isDisconnectDialogShowing check keeps repeated 7071 replies from stacking
                // dialogs.
                ErrorDialog closeErrorDialog = new ErrorDialog(this.bookReader);
                closeErrorDialog.showDisconnectDialog(true, "7071", new ErrorDialogResendCallback(this));
            }
        }
    }

}
