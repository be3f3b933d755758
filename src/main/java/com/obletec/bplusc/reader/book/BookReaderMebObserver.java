/*
 * Receives callbacks from the meb reader: chapters read from the file are passed on to the reader,
 * and read errors decide whether to fall back to online reading. With a network, a fatal error
 * switches the reader to ONLINE and clears the offset table and cached neighbouring pages. It then
 * opens the chapter list and restarts data fetching with no displayed page. Without a network, the
 * reader may be finished with an error message. UI steps are posted to mUIHandler as small
 * runnables that reach the reader through this observer.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.meb.model.Chapter;
import com.obletec.bplusc.meb.observer.MebObserver;
import com.obletec.bplusc.util.NLog;

class BookReaderMebObserver implements MebObserver
{

    final BookReader bookReader;

    BookReaderMebObserver(BookReader bookReader)
    {
        this.bookReader = bookReader;
    }

    /**
     * Passes a chapter read from the meb file to the reader while reading offline.
     */
    @Override
    public void notifyRes(Object chapter, int chapterIndex)
    {
        // Chapters are ignored while the reader is stopped, still initialising, or already reading
        // online.
        if ((this.bookReader.mReaderStatus != BookReader.ReaderStatus.EStop)
                && (this.bookReader.mReaderStatus != BookReader.ReaderStatus.EInit)
                && (this.bookReader.mReadType != BookReader.READ_TYPE.ONLINE))
        {
            this.bookReader.updateOfflineChapterInfo((Chapter) chapter,
                    chapterIndex);
        }
    }

    /**
     * Handles a meb read error; switches to online reading when the network is available.
     * 
     * @param errorCode
     *            error code
     * @param errorType
     *            kind of the error
     * @param chapterID
     *            chapter id
     */
    @Override
    public void handleError(int errorCode, int errorType, String chapterID)
    {
        // Nothing to do once the reader has finished or is already reading online.
        if (this.bookReader.mIsFinished
                || this.bookReader.mReadType == BookReader.READ_TYPE.ONLINE)
        {
            return;
        }
        // errorType 101 or 102 only withdraws this chapter from the pending request list. The read
        // mode stays as it is.
        if (errorType == 101
                || errorType == 102)
        {
            if (this.bookReader.mDataRequestChapterIDLinkedList != null
                    && this.bookReader.mDataRequestChapterIDLinkedList.size() > 0)
            {
                this.bookReader.mDataRequestChapterIDLinkedList
                        .remove(chapterID);
            }
            return;
        }

        // Before reading has started, errorCode 102 sets mNeedConfirmReadLocal. If the network is
        // down, the flag is cleared again and the read-local dialog is posted instead of any
        // fallback. With a network, the flag stays set and handling continues below.
        if (!this.bookReader.mIsStartedRead
                && errorCode == 102)
        {
            this.bookReader.mNeedConfirmReadLocal = true;
            if (!NetState.getInstance().isNetWorkConnected())
            {
                this.bookReader.mNeedConfirmReadLocal = false;
                this.bookReader.mUIHandler.post(new ShowReadLocalDialogRunnable(
                        this));
                return;
            }
        }

        // From here the error counts against the meb source: pending chapter requests are
        // discarded and the code is kept in mMebStatus for the error message.
        if (this.bookReader.mDataRequestChapterIDLinkedList != null)
        {
            this.bookReader.mDataRequestChapterIDLinkedList.clear();
        }

        this.bookReader.mMebStatus = errorCode;
        NLog.d(this.bookReader.TAG, "can't read meb, result code: "
                + errorCode);
        if (NetState.getInstance().isNetWorkConnected())
        {
            NLog.d(this.bookReader.TAG, "turn to online read");
            // Switches to online, clears the offset table built for meb reading, and tells the
            // page data provider about the new read type.
            this.bookReader.mReadType = BookReader.READ_TYPE.ONLINE;
            if (this.bookReader.mOffsetTable != null)
            {
                this.bookReader.mOffsetTable.clear();
            }
            if (this.bookReader.mPageDataProvider != null)
            {
                // 修改provider的read type
                this.bookReader.mPageDataProvider.setReadOnline(
                        this.bookReader.mReadType, null);
            }
            // Only errorType 100 goes on to reload content. Other types stop after the mode
            // switch.
            if (errorType != 100)
            {
                return;
            }

            // An already chosen target chapter is kept; otherwise the failing chapter becomes the
            // target.
            if (this.bookReader.mToDisplayChapterID == null)
            {
                this.bookReader.mToDisplayChapterID = chapterID;
            }
            // Meb阅读失败，使用在线接口阅读
            if (chapterID == null)
            {
                this.bookReader.mUIHandler
                        .post(new ShowFileErrorRunnable(this));
            }
            else
            {
                // Drops the neighbouring page responses so none from the meb source are reused.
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
                this.bookReader.mUIHandler.post(new StartChapterListRunnable(
                        this));
                // The displayed page is kept in mBakDisplayedRsp and cleared before
                // startDataFetching runs, so fetching starts with no displayed page.
                this.bookReader.mBakDisplayedRsp = this.bookReader.mDisplayedPageRsp;

                this.bookReader.mDisplayedPageRsp = null;
                this.bookReader.startDataFetching();
            }
        }
        else
        {
            // Offline with errorType 100 shows the message for mMebStatus and finishes the reader.
            // Other types are left as they are.
            if (errorType == 100)
            {
                // 网络错误
                this.bookReader.mUIHandler
                        .post(new ShowErrorAndFinishRunnable(this));
            }
        }
    }

}
