/*
 * Connects the page-flip widget to the BookReader. flipPage, called when a flip starts, moves the
 * reader to the neighbouring page and renders its bitmap, or returns false to refuse the flip.
 * flipFinished resets mPageIndex to CUR_PAGE. Depending on toFlipPage, it then either steps the
 * reader back or shifts the cached bitmaps and pre-draws the next page.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginModel;
import com.neusoft.reader.ui.pageflip.AnimationType;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;
import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;

class BookReaderPageFlipObserver implements PageFlipWidget.PageFlipObserver
{
    final BookReader reader;

    BookReaderPageFlipObserver(final BookReader r)
    {
        reader = r;
    }

    public void flipFinished(PageIndex index, boolean toFlipPage, AnimationType type)
    {
        if (reader.mIsFinished)
        {
            return;
        }
        // mPageIndex already being CUR_PAGE means no flip is pending, because flipPage refused or
        // ran for CUR_PAGE, so nothing is stepped or shifted.
        if (reader.mPageIndex == PageIndex.CUR_PAGE)
        {
            return;
        }
        // Reset before stepping, so a repeated callback for the same flip returns early above.
        reader.mPageIndex = PageIndex.CUR_PAGE;
        if (reader.mPageFlipWidget != null)
        {
            reader.mPageFlipWidget.setFlipFooterEnable(true);
        }
        if (toFlipPage)
        {
            // When toFlipPage is true, the reader steps the opposite way to the flip, reversing
            // the nextPage or prePage call made in flipPage.
            switch (index)
            {
            case NEXT_PAGE:
                reader.prePage();
                break;
            case PRE_PAGE:
                reader.nextPage();
                break;
            default:
                break;
            }
        }
        else
        {
            // shift is told whether the flip went to the next page; the following page is then
            // drawn ahead of time.
            PageBitmapManager.getInstance().shift(index == PageIndex.NEXT_PAGE);
            reader.preDrawNextPage(false);
        }
        if (LoginModel.hasValidLogin())
        {
            reader.mPullAddBookMarkView.setBookMarkVisible(true);
        }
        if (reader.mIsScreenChanged)
        {
            reader.resetLayoutParamsRefresh();
        }

    }

    public boolean flipPage(PageIndex index, AnimationType type)
    {
        if (reader.mScreenDataPageInfo == null || reader.mIsFinished)
        {
            return false;
        }
        // Cleared first so that nextPage or prePage can set it when the start or end of the book
        // is reached; it is checked below.
        reader.bIsStartOrEndOfBook = false;
        switch (index)
        {
        case CUR_PAGE:
            reader.mPageIndex = PageIndex.CUR_PAGE;
            break;
        case NEXT_PAGE:
            reader.mIsFlipFromUser = true;
            reader.mPageIndex = PageIndex.NEXT_PAGE;
            reader.nextPage();
            break;
        case PRE_PAGE:
            reader.mIsFlipFromUser = true;
            reader.mPageIndex = PageIndex.PRE_PAGE;
            reader.prePage();
            break;
        default:
            break;
        }
        // Reaching the start or end of the book, or a visible loading dialog, cancels the flip:
        // the index goes back to CUR_PAGE and the widget gets false.
        if ((reader.bIsStartOrEndOfBook && reader.mPageIndex != PageIndex.CUR_PAGE)
                || (reader.mLoadingDialog != null && reader.mLoadingDialog.isShowing()))
        {
            reader.mIsFlipFromUser = false;
            reader.mPageIndex = PageIndex.CUR_PAGE;
            return false;
        }
        // Renders the content view into the bitmap slot of the chosen page before the animation
        // uses it.
        reader.getViewBitmap(reader.mCntDisplayView, reader.mPageIndex);
        return true;
    }
	
}
