/*
 * Decides whether the page-flip widget or the pull-to-bookmark view may handle a touch. The flip
 * widget is refused while the bookmark view holds the touch or sharing is active. The bookmark
 * view is refused while the toolbar is visible, a flip is unfinished, or sharing is active.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

import com.neusoft.reader.ui.pageflip.TouchHandleObserver;

class BookReaderTouchHandleObserver implements TouchHandleObserver
{
    final BookReader reader;

	BookReaderTouchHandleObserver(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public boolean notifyHandleTouch(View view, MotionEvent ev) {
		// Any view other than these two is always allowed to handle the touch.
		boolean res = true;
		if(view == reader.mPageFlipWidget){
			if ((reader.mPullAddBookMarkView != null  
					&& reader.mPullAddBookMarkView.isOccupyTouch())
					|| reader.mIsInShareStatus) {
				res = false;
			}
		}else if(view == reader.mPullAddBookMarkView){
			if (((reader.mToolBar != null) && (reader.mToolBar.getVisibility() == View.VISIBLE))
					|| ((reader.mPageFlipWidget != null) && (!reader.mPageFlipWidget
							.isTurnedFinished())) || reader.mIsInShareStatus) {
				res = false;
			}
		}
		return res;
	}

}
