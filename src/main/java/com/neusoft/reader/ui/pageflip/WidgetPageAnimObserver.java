/*
 * Relays a provider's callbacks to the PageFlipWidget that owns it. Flip permission and finish
 * reports go to the widget's PageFlipObserver with the current animation type, taps become a flip
 * direction through the widget's trigger rectangles, and redraw requests become postInvalidate.
 */
package com.neusoft.reader.ui.pageflip;

import com.neusoft.reader.ui.pageflip.AnimationProvider.PageAnimObserver;
import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;

class WidgetPageAnimObserver implements PageAnimObserver {
    final PageFlipWidget widget;

    WidgetPageAnimObserver(PageFlipWidget widget) {
        this.widget = widget;
    }
    
    @Override
    public boolean canFlipPage(PageIndex pageIndex) {
        // With no PageFlipObserver, no flip is allowed.
        boolean canFlip = false;
        if (widget.mObserver != null) {
            canFlip = widget.mObserver.flipPage(pageIndex, widget.mAnimationType);
            
            if (canFlip && widget.mAnimationType == AnimationType.ANIM_SIMULATE) {
                // An accepted simulate flip switches the widget to a software layer.
                PageFlipWidget.disableHardwareAcceleration(widget);
            }
        }
        return canFlip;
    }
    
    @Override
    public void checkFlip(int x, int y) {
		// The unhandled center is tested first, so a tap there never flips, even where rectangles
		// overlap.
		if (widget.mUnHandledArea.contains(x, y)) {
			// nothing
		} else if (widget.mRightRect.contains(x, y)
				|| widget.mBottomMiddleRect.contains(x, y)) { 
			widget.startPageFlip(PageBitmapManager.PageIndex.NEXT_PAGE);
		} else if (widget.mLeftRect.contains(x, y)
				|| widget.mTopMiddleRect.contains(x, y)) {
			widget.startPageFlip(PageBitmapManager.PageIndex.PRE_PAGE);
		}
    }

    @Override
    public void flipFinished(PageIndex pageIndex, boolean canFlip) {
        if (widget.mObserver != null) {
            widget.mObserver.flipFinished(pageIndex, canFlip, widget.mAnimationType);
        }
    }

    @Override
    public void refreshAttachedView() {
        // postInvalidate queues a redraw and may be called from a non-UI thread.
        widget.postInvalidate();
    }
}
