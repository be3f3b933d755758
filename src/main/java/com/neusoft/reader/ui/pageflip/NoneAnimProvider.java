/*
 * Turns pages with no animation. A horizontal drag past the touch slop picks the previous or next
 * page and loads both page bitmaps from the shared PageBitmapManager. Releasing the finger then
 * ends the flip at once through flipFinished. startAnim does the same for programmatic flips
 * without a gesture. Drawing shows a single full-screen bitmap chosen by mPageIndex.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;

public class NoneAnimProvider extends AnimationProvider {

	public NoneAnimProvider(Context context, PageAnimObserver observer) {
		super(context, observer);
		mTouch.x = 0.01f; // 不让x,y为0
		mTouch.y = 0.01f;
	}

	/**
	 * 无动画, 直接绘制页面
	 * 
	 * @param canvas
	 */
	private void noneAnimDraw(Canvas canvas) {

		// 翻到下一页时绘制下一页, 否则绘制当前页
		if (mPageIndex == PageIndex.NEXT_PAGE) {
			// For NEXT_PAGE, setBitmaps put the next page here; for PRE_PAGE the previous page was
			// stored in mCurPageBitmap, so the else branch draws it.
			canvas.drawBitmap(mNextPageBitmap, 0, 0, mPaint);
		} else {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, mPaint);
		}

	}

	@Override
	public boolean doTouchEvent(MotionEvent event) {
		boolean res = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		// A new press stops any running scroll, which reports that pending flip as finished, and
		// re-arms gesture checking.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			autoJudgeAbortFlipAnim();
			mTouch.x = event.getX();
			mTouch.y = event.getY();
			mDownX = x;
			mDownY = y;
			mIsTouchChecked = false;
			mCheckTouchable = true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!mCheckTouchable) {
				return false;
			} else if (!mIsTouchChecked) {
				// Example: with a scaled slop of 8, TOUCH_SLOP is 16; a drag from x=300 to x=290
				// differs by 10, stays undecided and is still consumed.
				if (Math.abs(mDownX - x) < TOUCH_SLOP) {
					return true;
				} else if (mDownX - x >= TOUCH_SLOP) {
					if (!canFlipPage(PageIndex.NEXT_PAGE)) {
						mCheckTouchable = false;
						return false;
					}

					mPageIndex = PageIndex.NEXT_PAGE;
					mIsTouchChecked = true;
					setBitmaps(getBitmap(PageIndex.CUR_PAGE), getBitmap(mPageIndex));
				} else if (mDownX - x <= -TOUCH_SLOP) {
					if (!canFlipPage(PageIndex.PRE_PAGE)) {
						mCheckTouchable = false;
						return false;
					}

					mIsTouchChecked = true;
					mPageIndex = PageIndex.PRE_PAGE;
					setBitmaps(getBitmap(mPageIndex), getBitmap(PageIndex.CUR_PAGE));
				}
			}
			// Once a direction is decided, every move updates the touch point and redraws.
			mTouch.x = event.getX();
			mTouch.y = event.getY();
			refreshAttachedView();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// An undecided release goes to the base class, which reports ACTION_UP as a tap; a
			// decided flip completes immediately on release or cancel.
			if (!mIsTouchChecked) {
				return super.doTouchEvent(event);
			} else {
				flipFinished(false);
				refreshAttachedView();
				mIsTouchChecked = false;
				mCheckTouchable = true;
			}
		}
		res = true;
		return res;
	}

	@Override
	public void drawInternal(Canvas canvas) {
		noneAnimDraw(canvas);
	}

	@Override
	public AnimationType getAnimationType() {
		return AnimationType.ANIM_NONE;
	}

	public void setBitmaps(Bitmap curPageBitmap, Bitmap nextPageBitmap) {
		mCurPageBitmap = curPageBitmap;
		mNextPageBitmap = nextPageBitmap;

	}

	@Override
	protected void startAnim(PageIndex pageIndex) {
		// Returns without flipping for CUR_PAGE or when the observer refuses the page.
		if (pageIndex == PageIndex.CUR_PAGE)
			return;

		if (!(mObserver == null || mObserver.canFlipPage(pageIndex)))
			return;

		mPageIndex = pageIndex;
		switch (pageIndex) {
		case PRE_PAGE:
			// The touch position is put at the edge the flip starts from: x=0 for the previous
			// page, mWidth for the next.
			mDownX = 0;
			mTouch.x = 0f;

			setBitmaps(getBitmap(mPageIndex), getBitmap(PageIndex.CUR_PAGE));

			// The flip completes synchronously; flipFinished passes the chosen index to the
			// observer before resetting it to CUR_PAGE.
			flipFinished(false);
			refreshAttachedView();
			break;
		case NEXT_PAGE:
			mDownX = mWidth;
			mTouch.x = mWidth;

			setBitmaps(getBitmap(PageIndex.CUR_PAGE), getBitmap(mPageIndex));

			flipFinished(false);
			refreshAttachedView();
			break;
		default:
			break;
		}
	}

}
