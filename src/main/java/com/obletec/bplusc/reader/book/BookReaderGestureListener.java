/*
 * Gesture callbacks for the reader page, where only a single tap does any work. A tap either
 * toggles the toolbar or re-evaluates the share selection, and taps are ignored while the page
 * holds touch through mOccupyTouchByPage. onDown reports the down as consumed, while fling and
 * scroll are reported as not consumed.
 */
package com.obletec.bplusc.reader.book;

import android.view.GestureDetector;
import android.view.MotionEvent;

class BookReaderGestureListener implements GestureDetector.OnGestureListener
{

    final BookReader bookReader;

    BookReaderGestureListener(BookReader bookReader)
    {
        this.bookReader = bookReader;
    }
    @Override
    public boolean onDown(MotionEvent event)
    {
        // If this returned false, the detector's onTouchEvent would report ACTION_DOWN as not
        // handled.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        boolean isConsumed = false;
        // When the page has claimed touch, taps are left unconsumed.
        if (!this.bookReader.mOccupyTouchByPage)
        {
            // 单击屏幕中央显示或隐藏工具栏
            if (this.bookReader.mPageFlipWidget.isTurnedFinished()
                    && this.bookReader.mToolBar.isFullScreen()
                    && !this.bookReader.mScrollLayout.isFistChildOnScroll()
                    && this.bookReader.mDisplayedPageRsp != null
                    && !this.bookReader.mIsInShareStatus
                    && this.bookReader.mShowToolbarRect != null
                    && this.bookReader.mShowToolbarRect.contains(
                            (int) event.getX(), (int) (event.getY())))
            {
                this.bookReader.mToolBar.getVisibility();
                // Toggling requires all of these: no page turn in progress, the toolbar in
                // full-screen state, the first child not scrolling, a page displayed, and sharing
                // off. The tap must also fall in mShowToolbarRect after truncating to int, so a
                // tap at (12.7, 40.2) is tested as (12, 40).
                this.bookReader.mToolBar.switchShowing();
                isConsumed = true;
            }
            else if (this.bookReader.mIsInShareStatus
                    && !this.bookReader.mCntDisplayView
                            .isInShareBarRect(event))
            {
                // 重新分析更改哪些分享的选择区域
                if (this.bookReader.mCntDisplayView.setTouchSelect(event))
                {
                    // Only when setTouchSelect reports that the selection changed is
                    // allowShare(false) called and the tap consumed. Taps inside the share bar
                    // fall through unconsumed.
                    this.bookReader.allowShare(false);
                    isConsumed = true;
                }
            }
        }
        return isConsumed;
    }

}
