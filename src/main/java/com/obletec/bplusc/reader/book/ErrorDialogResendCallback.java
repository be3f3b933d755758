/*
 * Retry hook for the disconnect dialog raised by NextChapterIDHandler. When the dialog reports
 * isIgnore as true, it sends a fresh next-chapter query for the current content and the displayed
 * chapter, and the reply goes back to the reader's mNextChapterIDHandler. A false isIgnore does
 * nothing.
 */
package com.obletec.bplusc.reader.book;

import android.os.Bundle;

import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.presenter.QueryNextChapterIDPresenter;

class ErrorDialogResendCallback implements ErrorDialogCallback
{
    final NextChapterIDHandler handler;

    ErrorDialogResendCallback(NextChapterIDHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void resendRequest(boolean isIgnore)
    {
        // 重新发请求
        if (isIgnore)
            {
                QueryNextChapterIDPresenter queryNextChapterIDPresenter = new QueryNextChapterIDPresenter(
                    this.handler.bookReader, this.handler.bookReader.mNextChapterIDHandler);
            // 传递参数
            Bundle nextChapterBundle = new Bundle();
            nextChapterBundle.putString("contentId", this.handler.bookReader.mContentID);
            nextChapterBundle.putString("chapterId", this.handler.bookReader.mDisplayedPageRsp.getChapterID());
            // The chapter id and fillRsp both come from mDisplayedPageRsp, so a page must be
            // displayed when the retry runs.
            queryNextChapterIDPresenter.fillRsp = this.handler.bookReader.mDisplayedPageRsp;
            queryNextChapterIDPresenter.sendRequest(nextChapterBundle);
        }
    }
};
