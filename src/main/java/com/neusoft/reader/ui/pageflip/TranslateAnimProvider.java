/*
 * Slides pages horizontally: two page bitmaps are drawn side by side, shifted by how far mTouch.x
 * has moved from mDownX. doTouchEvent picks the flip direction once a drag passes TOUCH_SLOP,
 * loads the bitmaps through setBitmaps and tracks whether the finger has turned back far enough to
 * drop the flip. On release, startAnimation scrolls mTouch to its end point, and computeScroll
 * feeds each scroller step back into mTouch until it calls flipFinished. startAnim runs the same
 * scroll without a drag.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;

public class TranslateAnimProvider extends AnimationProvider {

	public TranslateAnimProvider(Context context, PageAnimObserver observer) {
		super(context, observer);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mScroller = new Scroller(mContext);
		// Time in milliseconds for a full-width settle; startAnimation scales it by the share of
		// the width still to travel.
		MAX_DURATION = 800;
		mTouch.x = 0.01f;
		mTouch.y = 0.01f;
	}

	/**
	 * distance is the finger's offset from the down point, negative when dragging left. For
	 * NEXT_PAGE the current page follows the finger and is drawn last, on top, with the next page
	 * beside it: width 1080 and distance -300 put the next page at 780 and the current page at
	 * -300. For PRE_PAGE the bitmaps hold (previous, current), so the current page follows the
	 * finger and the previous page, drawn on top, enters from the left: distance 300 puts it at
	 * -780.
	 */
	private void slidAnimDraw(Canvas canvas) {
		int distance = (int) (mTouch.x - mDownX);
		if (mPageIndex == PageIndex.NEXT_PAGE) {// next
			if (distance <= 0) {
				canvas.drawBitmap(mNextPageBitmap, mWidth + distance, 0, mPaint);
			} else {
				canvas.drawBitmap(mNextPageBitmap, distance - mWidth, 0, mPaint);
			}
			canvas.drawBitmap(mCurPageBitmap, distance, 0, mPaint);
		} else {// pre
			canvas.drawBitmap(mNextPageBitmap, distance, 0, mPaint);
			if (distance <= 0) {
				canvas.drawBitmap(mCurPageBitmap, distance + mWidth, 0, mPaint);
			} else {
				canvas.drawBitmap(mCurPageBitmap, distance - mWidth, 0, mPaint);
			}
		}
	}

	/**
	 * dx runs from the touch x to the end point. A dropped flip ends at mDownX, where distance is
	 * 0 and the page is back in place. A completed previous flip ends at mDownX + mWidth, and a
	 * completed next flip ends at mDownX - mWidth.
	 */
	private void startAnimation(int durationTime) {
		int dx;
		if (mPageIndex == PageIndex.PRE_PAGE) {// pre
			if (mIsDropFlip)
				dx = (int) (mDownX - mTouch.x);
			else
				dx = (int) (mWidth + mDownX - mTouch.x);
		} else {
			if (mIsDropFlip) {
                dx = (int) (mDownX - mTouch.x);
            } else {
                dx = (int) (-mWidth + mDownX - mTouch.x);
            }
		}
		// Duration is proportional to the travel: width 1080, dx -780 and 800 ms give 577 ms. The
		// vertical delta is always 0.
		int duration = (int) (1.f * Math.abs(dx) * durationTime / mWidth);
		mScroller.startScroll((int) mTouch.x, (int) mTouch.y, dx, 0, duration);
		mIsScrolling = true;
	}

	@Override
	protected void autoJudgeAbortFlipAnim() {
		// Only a running scroll is cut short; it is then reported as completed or dropped, as
		// the flip it was finishing.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			flipFinished(mIsDropFlip);
		}
	}

	@Override
	public void computeScroll() {
		// Each scroller step moves mTouch and redraws. The first call after the scroller reports
		// completion ends the flip.
		if (mIsScrolling && mScroller != null && mScroller.computeScrollOffset()) {
			final float x = mScroller.getCurrX();
			final float y = mScroller.getCurrY();
			mTouch.x = x;
			mTouch.y = y;
			refreshAttachedView();
		} else if (mIsScrolling) {
			flipFinished(mIsDropFlip);
		}
	}

	@Override
	public boolean doTouchEvent(MotionEvent event) {

		final int x = (int) event.getX();
		final int y = (int) event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            autoJudgeAbortFlipAnim();
            mTouch.x = event.getX();
            mTouch.y = event.getY();
            mDownX = x;
            mDownY = y;
            mIsTouchChecked = false;
            mCheckTouchable = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) { // is moving
            // Once a disallowed direction has been seen, the rest of the gesture is ignored until
            // the next ACTION_DOWN.
            if (!mCheckTouchable) {
                return false;
            }
            // Direction is decided once per gesture: a move left by TOUCH_SLOP or more means the
            // next page, and a move right means the previous page. Smaller moves are consumed
            // without a redraw.
            if (!mIsTouchChecked) {
                int delt = Math.abs(mDownX - x);
                if (delt < TOUCH_SLOP) {
                    return true;
                }
                if (mDownX - x >= TOUCH_SLOP) {
                    if (!canFlipPage(PageIndex.NEXT_PAGE)) {
                        mCheckTouchable = false;
                        return false;
                    }
                    mPageIndex = PageIndex.NEXT_PAGE;
                    mIsTouchChecked = true;
                    mRecordX = x;
                    mRecordY = y;
                    setBitmaps(getBitmap(PageIndex.CUR_PAGE), getBitmap(mPageIndex));
                } else if (mDownX - x <= -TOUCH_SLOP) {
                    if (!canFlipPage(PageIndex.PRE_PAGE)) {
                        mCheckTouchable = false;
                        return false;
                    }
                    mPageIndex = PageIndex.PRE_PAGE;
                    mIsTouchChecked = true;
                    mRecordX = x;
                    mRecordY = y;
                    setBitmaps(getBitmap(mPageIndex), getBitmap(PageIndex.CUR_PAGE));
                }
            }
            // mRecordX holds the furthest x reached in the flip direction. Turning back from it by
            // more than DROP_TOUCH_SLOP marks the flip as dropped: for a next flip with lowest x
            // 200 and a slop of 20, x 221 drops the flip and x 220 does not.
            if (mPageIndex == PageIndex.NEXT_PAGE) {
                if (x < mRecordX) {
                    mRecordX = x;
                }
                if (x - mRecordX > DROP_TOUCH_SLOP) {
                    mIsDropFlip = true;
                } else {
                    mIsDropFlip = false;
                }
            } else if (mPageIndex == PageIndex.PRE_PAGE) {
                if (x > mRecordX) {
                    mRecordX = x;
                }
                if (mRecordX - x > DROP_TOUCH_SLOP) {
                    mIsDropFlip = true;
                } else {
                    mIsDropFlip = false;
                }
            }
            mTouch.x = event.getX();
            mTouch.y = event.getY();
            refreshAttachedView();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) { // stop
            // A gesture that never passed TOUCH_SLOP is handed to the superclass unchanged.
            if (!mIsTouchChecked) {
                return super.doTouchEvent(event);
            }
            if (mPageIndex == PageIndex.NEXT_PAGE) {
                if (x < mRecordX) {
                    mRecordX = x;
                }
                if (x - mRecordX > DROP_TOUCH_SLOP) {
                    mIsDropFlip = true;
                } else {
                    mIsDropFlip = false;
                }
            } else if (mPageIndex == PageIndex.PRE_PAGE) {
                if (x > mRecordX) {
                    mRecordX = x;
                }
                if (mRecordX - x > DROP_TOUCH_SLOP) {
                    mIsDropFlip = true;
                } else {
                    mIsDropFlip = false;
                }
            }

            // The flags are reset after the settle scroll starts, so the next gesture decides its
            // direction afresh.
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
		return AnimationType.ANIM_TRANSLAT;
	}

	/**
	 * bm1 is the page earlier in reading order: (current, next) for a next flip and (previous,
	 * current) for a previous flip. slidAnimDraw relies on this order.
	 */
	public void setBitmaps(Bitmap bm1, Bitmap bm2) {
		this.mCurPageBitmap = bm1;
		this.mNextPageBitmap = bm2;
	}

	@Override
	protected void startAnim(PageIndex pageIndex) {
		// Programmatic flip: mDownX and mTouch.x are set equal, so drawing starts at distance 0.
		// With mIsDropFlip false the scroll covers the full width in MAX_DURATION. A null observer
		// allows every flip.
		if(pageIndex == PageIndex.CUR_PAGE)
			return;
		if (mObserver == null || mObserver.canFlipPage(pageIndex)) {
		    mPageIndex = pageIndex;
			switch (mPageIndex) {
				case PRE_PAGE:
					mDownX = 0;
					mTouch.x = 0;
					setBitmaps(getBitmap(mPageIndex), getBitmap(PageIndex.CUR_PAGE));
					startAnimation(MAX_DURATION);
					break;
				case NEXT_PAGE:
					mDownX = mWidth;
					mTouch.x = mWidth;
					setBitmaps(getBitmap(PageIndex.CUR_PAGE), getBitmap(mPageIndex));
					startAnimation(MAX_DURATION);
					break;
			}
			refreshAttachedView();
		}
	}

}
