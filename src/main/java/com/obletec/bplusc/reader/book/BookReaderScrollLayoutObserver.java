/*
 * Reacts to scroll-state codes from the reader's scroll layout. State 1 hides an open toolbar
 * popup. State 3 completes a pending chapter-list jump by replaying the saved intent. State 4
 * restores the toolbar without animation when it is not in full-screen state. Other states and
 * turnToFullScreen do nothing.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.SrollLayout;

class BookReaderScrollLayoutObserver implements SrollLayout.ScrollLayoutObserver
{
    final BookReader bookReader;

    BookReaderScrollLayoutObserver(BookReader bookReader)
    {
        this.bookReader = bookReader;
    }
    
    @Override
    public void turnToFullScreen()
    {
    }
    
    @Override
    public void scrollState(int state)
    {
        switch (state)
        {
            case 1:
                if (this.bookReader.mToolBar != null
                        && this.bookReader.mToolBar.isPopupShowing())
                {
                    this.bookReader.mToolBar.hidePopupMenu();
                }
                
                break;
            case 3:
                if (this.bookReader.mTurnByChapterList)
                {
                    // The flag is cleared first. mForceReadChange is set before onNewIntent so it
                    // is in effect during that call, and the saved intent is dropped afterwards so
                    // it replays only once.
                    this.bookReader.mTurnByChapterList = false;
                    
                    if (this.bookReader.mTurnByChapterListIntent != null)
                    {
                        this.bookReader.mForceReadChange = true;
                        this.bookReader.onNewIntent(this.bookReader.mTurnByChapterListIntent);
                        this.bookReader.mTurnByChapterListIntent = null;
                    }
                }
                break;
            case 4:
                if (this.bookReader.mToolBar != null
                        && !this.bookReader.mToolBar.isFullScreen())
                {
                    this.bookReader.mToolBar.switchShowingWithoutAnim();
                }
                break;
            default:
                break;
        }
    }
}
