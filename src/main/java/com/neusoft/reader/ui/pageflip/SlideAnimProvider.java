/*
 * Animates a slide page turn: one page bitmap moves horizontally over a still page, and a gradient
 * shadow follows its edge. doTouchEvent chooses the direction once the finger passes TOUCH_SLOP,
 * asks the observer through canFlipPage, and loads both bitmaps. While the finger moves, it also
 * tracks whether the finger has reversed far enough to drop the flip. On release, or from
 * startAnim, startAnimation runs a Scroller. computeScroll then copies the Scroller's positions
 * into mTouch until the scroll ends, and finally reports flipFinished with the drop flag.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;

public class SlideAnimProvider extends AnimationProvider {

    /**
     * Left-to-right gradient colors for the page-edge shadow; the last one has zero alpha, so the
     * shadow fades out away from the page.
     */
    private final int[] mSimpleBackShadowColors = new int[] { 0x35333333,
            0x01333333, 0x00333333 };
    private int mShadowStrokenWidth = 30;
	private GradientDrawable mSimpleBackShadowDrawableLR;

    public SlideAnimProvider(Context context, PageAnimObserver observer) {
        super(context, observer);
        
        mPaint = new Paint();
        mPaint.setStyle(Style.FILL);
        mScroller = new Scroller(mContext, new DecelerateInterpolator(1.1f));
        
        mTouch.x = 0.01f;
        mTouch.y = 0.01f;
        mSimpleBackShadowDrawableLR = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, mSimpleBackShadowColors);
        mSimpleBackShadowDrawableLR
                .setGradientType(GradientDrawable.LINEAR_GRADIENT);
        
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Shadow width is 35 dp converted to pixels, replacing the default of 30; at density 2 it
        // is 70 px.
        mShadowStrokenWidth = (int) (dm.density * 35);
        
        // Scroller duration in milliseconds for a scroll across the full width; startAnimation
        // scales it down for shorter distances.
        MAX_DURATION = 500;
    }

    private void slidAnimDraw(Canvas canvas) {
        // Horizontal travel since touch-down, negative when the finger moved left; with a down
        // point of 400 and a touch at 150, the moving page is drawn at x = -250.
        final int offsetWidth = (int)(mTouch.x - mDownX);
        if(mPageIndex == PageIndex.NEXT_PAGE){
        	canvas.drawBitmap(mNextPageBitmap, 0, 0, mPaint);

            if(offsetWidth < 0){
    			canvas.drawBitmap(mCurPageBitmap, offsetWidth, 0, mPaint); 
            // The shadow sits just right of the sliding current page and is skipped once the page
            // and shadow are both off screen; with width 480 and shadow 70, that happens at an
            // offset of -550 or less.
            if(offsetWidth > - mWidth - mShadowStrokenWidth){
        		mSimpleBackShadowDrawableLR.setBounds(mWidth + offsetWidth, 0,
        				offsetWidth + mWidth + mShadowStrokenWidth, mHeight);
    			mSimpleBackShadowDrawableLR.draw(canvas);
            }
            }else{
    			// A rightward offset during a next-page flip leaves the current page unshifted,
    			// fully covering the next page.
    			canvas.drawBitmap(mCurPageBitmap, 0, 0, mPaint); 
        		mSimpleBackShadowDrawableLR.setBounds(offsetWidth, 0,
        				mShadowStrokenWidth + offsetWidth, mHeight);
            }
        }else{
        	canvas.drawBitmap(mNextPageBitmap, 0, 0, mPaint); 
            // For a previous-page flip, the sliding page is drawn with its right edge at
            // offsetWidth and the shadow just to its right. At offset 200 with width 480, the page
            // spans -280..200 and the shadow starts at 200.
            if(offsetWidth > - mShadowStrokenWidth){
    			canvas.drawBitmap(mCurPageBitmap, offsetWidth - mWidth, 0, mPaint); 
        		mSimpleBackShadowDrawableLR.setBounds(offsetWidth, 0,
        				mShadowStrokenWidth + offsetWidth, mHeight);
    			mSimpleBackShadowDrawableLR.draw(canvas);
            }

        }
    }
    
    /**
     * Scrolls from the current touch point to the end of the flip, or back
     * to the start when the flip was dropped.
     * @param maxDuration duration of a scroll over the full width
     */
    private void startAnimation(int maxDuration) {
        // The scroll end is chosen so the final offsetWidth places the page. For a previous flip,
        // offset mWidth means fully in and -shadow means off screen; for a next flip,
        // -(mWidth+shadow) means off screen and 0 means back in place. Example: a previous flip
        // with width 480, down at 100 and touch at 300 gives dx = 280, ending at x = 580 and
        // offset 480.
        int dx;
        
        if(mPageIndex == PageIndex.PRE_PAGE){
	        if(mIsDropFlip){
	        	dx = (int) (mDownX - mTouch.x - mShadowStrokenWidth);
	        }else {
	            dx = (int) (mWidth + mDownX - mTouch.x );
	        }
        }else{
        	if(mIsDropFlip){
	        	dx = (int) (mDownX - mTouch.x);
	        }else{
	        	dx = (int) (-mWidth + mDownX - mTouch.x - mShadowStrokenWidth);
	      }
        }

        // duration proportional to the distance left to scroll
        int time = (int) (Math.abs(dx) * 1.0f * maxDuration / mWidth);
        // Example: dx 280, width 480 and 500 ms give 280*500/480 = 291 ms after truncation.
        mScroller.startScroll((int) mTouch.x, (int) mTouch.y, dx, 0, time);
        // This flag makes computeScroll keep stepping the Scroller and later report the finish.
        mIsScrolling = true;
    }
    
    @Override
    public void computeScroll() {
        // Each frame copies the Scroller position into mTouch and requests a redraw; once the
        // scroll is over, or with no Scroller, a still-set flag leads to flipFinished with the
        // drop flag.
        if (mIsScrolling && mScroller != null && mScroller.computeScrollOffset()) {
            float x = mScroller.getCurrX();
            float y = mScroller.getCurrY();
            mTouch.x = x;
            mTouch.y = y;
            refreshAttachedView();
        } else if (mIsScrolling) {
            flipFinished(mIsDropFlip);
        }
    }

    @Override
    public boolean doTouchEvent(MotionEvent evt) {
        final int action = evt.getAction();
        final int x = (int)evt.getX();
        final int y = (int)evt.getY();

        // Touch-down aborts any running flip, records the start point and re-arms direction
        // detection for the new gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            autoJudgeAbortFlipAnim();    	
            mTouch.x = evt.getX();
            mTouch.y = evt.getY();
            mDownX = x;
            mDownY = y;
            mIsTouchChecked = false;
            mCheckTouchable = true;
        } else if(action == MotionEvent.ACTION_MOVE){
        	// Once a direction has been refused, the remaining moves of this gesture are ignored.
        	if(!mCheckTouchable){
        		return false;
        	}

        	if(!mIsTouchChecked){
        		// Movement under TOUCH_SLOP is consumed without choosing a direction.
        		if(Math.abs(mDownX - x) < TOUCH_SLOP){
        			return true;
        		}

        		// A leftward drag means next page: the current page becomes the sliding front
        		// bitmap and the next page is shown behind it.
        		if(mDownX - x >= TOUCH_SLOP){
            		if(canFlipPage(PageIndex.NEXT_PAGE)){
            			mPageIndex = PageIndex.NEXT_PAGE;
            			mIsTouchChecked = true;
            			mRecordX = x;
            			mRecordY = y;
            			setBitmaps(getBitmap(PageIndex.CUR_PAGE), getBitmap(mPageIndex));
            		}else{
                       	mCheckTouchable = false;
            			return false;
            		}
        		}else if(mDownX - x <= - TOUCH_SLOP){
            		if(canFlipPage(PageIndex.PRE_PAGE)){
            			mPageIndex = PageIndex.PRE_PAGE;
            			mIsTouchChecked = true;
            			mRecordX = x;
            			mRecordY = y;
            			// For a previous flip, the previous page slides in front of the still
            			// current page.
            			setBitmaps(getBitmap(mPageIndex), getBitmap(PageIndex.CUR_PAGE));
            		}else{
                    	mCheckTouchable = false;
            			return false;
            		}
        		}
        	}
    		
        	// mRecordX holds the leftmost x reached. Moving right from it by more than
        	// DROP_TOUCH_SLOP marks the flip as dropped, and moving back clears the mark.
        	if(mPageIndex == PageIndex.NEXT_PAGE){
        		if(x < mRecordX){
        			mRecordX = x;
        		}
	    		if(x - mRecordX > DROP_TOUCH_SLOP){
	    			mIsDropFlip = true;
	    		}else{
	    			mIsDropFlip = false;
	    		}
    		}else if(mPageIndex == PageIndex.PRE_PAGE){
    			// Mirror of the next-page rule: mRecordX holds the rightmost x, and a leftward
    			// move back from it beyond DROP_TOUCH_SLOP drops the flip.
    			if(x > mRecordX){
    				mRecordX = x;
    			}
	    		if(mRecordX - x > DROP_TOUCH_SLOP){
	    			mIsDropFlip = true;
	    		}else{
	    			mIsDropFlip = false;
	    		}
    		}
            
            // Touch is updated only after direction and drop checks, then a redraw is requested
            // through the observer.
            mTouch.x = evt.getX(); 
            mTouch.y = evt.getY(); 
            refreshAttachedView();
        } else if (action == MotionEvent.ACTION_UP || evt.getAction() == MotionEvent.ACTION_CANCEL){
        	// No direction was chosen, as with a tap or a short move, so the base class handles
        	// the event.
        	if(!mIsTouchChecked){
        		return super.doTouchEvent(evt);
        	}

        	// Repeats the drop check with the release x, so the last movement decides whether the
        	// flip completes.
        	if(mPageIndex == PageIndex.NEXT_PAGE){
        		if(x < mRecordX){
        			mRecordX = x;
        		}
	    		if(x - mRecordX > DROP_TOUCH_SLOP){
	    			mIsDropFlip = true;
	    		}else{
	    			mIsDropFlip = false;
	    		}
    		}else if(mPageIndex == PageIndex.PRE_PAGE){
    			if(x > mRecordX){
    				mRecordX = x;
    			}
	    		if(mRecordX - x > DROP_TOUCH_SLOP){
	    			mIsDropFlip = true;
	    		}else{
	    			mIsDropFlip = false;
	    		}
    		}
    		
        	// Animates from the release point, then resets detection flags for the next gesture.
        	startAnimation(MAX_DURATION);
    		refreshAttachedView();
    		
           	mIsTouchChecked = false; 
        	mCheckTouchable = true;
        } 
        return true;
    }
    
    @Override
    public void drawInternal(Canvas canvas) {
        slidAnimDraw(canvas);
    }

    @Override
    public AnimationType getAnimationType() {
        return AnimationType.ANIM_SLIDE;
    }
    
    /**
     * The front bitmap is the one that slides; the back bitmap stays fixed.
     */
    public void setBitmaps(Bitmap frontBitmap, Bitmap backBitmap) {
        mCurPageBitmap = frontBitmap;
        mNextPageBitmap = backBitmap;
    }

    @Override
    protected void startAnim(PageIndex pageIndex) {
		// A CUR_PAGE request, or one the observer refuses, starts nothing.
		if (pageIndex == PageIndex.CUR_PAGE
				|| (mObserver != null && !mObserver.canFlipPage(pageIndex))) {
			return;
		}

        mPageIndex = pageIndex;
        switch (pageIndex) {
        case NEXT_PAGE:
        	// Acts as if the finger went down at the right edge. With no drop flag set, width 480
        	// and shadow 70, dx = -550 and the scroll takes 572 ms.
        	mDownX = mWidth;
        	mTouch.x = mWidth;
        	setBitmaps(getBitmap(PageIndex.CUR_PAGE), getBitmap(mPageIndex));
        	startAnimation(MAX_DURATION);
			break;

        case PRE_PAGE:
        	// Acts as if the finger went down at the left edge. With no drop flag set, dx =
        	// mWidth, so the scroll takes the full MAX_DURATION.
        	mDownX = 0;
        	mTouch.x = 0;
        	setBitmaps(getBitmap(mPageIndex), getBitmap(PageIndex.CUR_PAGE));
        	startAnimation(MAX_DURATION);
			break;
        }
		
        refreshAttachedView();
    }
}
