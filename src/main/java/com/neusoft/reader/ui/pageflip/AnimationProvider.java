package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;

/**
 * Base for page-flip animations: tracks the touch gesture, which page is being flipped to, and
 * restores the idle state once a flip ends.
 */
public abstract class AnimationProvider {
	protected Context mContext;
	protected PageAnimObserver mObserver;
	protected int mDownX ;
	protected int mDownY ;
	protected int mRecordX;
	protected int mRecordY;
	protected Paint mPaint;
	protected Scroller mScroller;
	protected boolean mIsScrolling = false;
	protected boolean mIsTouchChecked;
	protected boolean mCheckTouchable = true;
	protected PageIndex mPageIndex = PageIndex.CUR_PAGE;

	protected final int NIGHT_COLOR = 0xff1c1c1c;
	protected int mBackgroundColor = 0xffaaaaaa;

	protected int mWidth = 480;
	protected int mHeight = 800;
	protected int TOUCH_SLOP = 10;
	protected int MAX_DURATION = 600;

	protected Bitmap mCurPageBitmap = null;
	protected Bitmap mNextPageBitmap = null;
	protected PointF mTouch = new PointF();
	protected int DROP_TOUCH_SLOP = 0;

	protected boolean mIsDropFlip = false;
	protected float mBorderWidth = 0;

	public AnimationProvider(Context context, PageAnimObserver observer) {
		mContext = context;
		mObserver = observer;
		// Drag threshold is twice the system touch slop, so a small jitter is not taken as a flip.
		TOUCH_SLOP = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
		DROP_TOUCH_SLOP = ViewConfiguration.get(context).getScaledTouchSlop()*4;
	}

	/**
	 * 如果还在Scroll中, 先结束
	 */
	protected void autoJudgeAbortFlipAnim() {
		// Aborting jumps the scroller to its end, so flipFinished is called here to report the
		// flip as done instead of leaving it half-way.
		if (mScroller != null && !mScroller.isFinished()) {
			mScroller.abortAnimation();
			flipFinished(mIsDropFlip);
		}
	}
	
	/**
	 * 是否允许翻页
	 * 
	 * @param index
	 * @return
	 */
	public boolean canFlipPage(PageIndex index) {
		// With no observer attached, every flip is allowed.
		return mObserver == null ? true : mObserver.canFlipPage(index);
	}
	
	/**
	 * 清空数据, 释放内存
	 */
	public void clear() {
		mContext = null;
		mObserver = null;
		mCurPageBitmap = null;
		mNextPageBitmap = null;
		mPaint = null;
		mScroller = null;
		mTouch = null;
	}

	/**
	 * 更新 Animation
	 */
	public void computeScroll() {

	};

	/**
	 * 处理监听 touch 事件
	 * 
	 * @param event
	 * @return
	 */
	public boolean doTouchEvent(MotionEvent event) {
		// When touch checking is off the event is reported as not consumed; otherwise a release
		// that never became a drag is passed to the observer as a tap. A cancelled touch (taken
		// over by a parent) is no tap.
		boolean res = true;
		if (!mCheckTouchable) {
			res = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!mIsTouchChecked && mObserver != null)
				mObserver.checkFlip((int) event.getX(), (int) event.getY());
		}
		return res;
	}

	/**
	 * 执行翻页动画
	 * 
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		// Drawing comes first, then computeScroll moves the animation one step for the next frame.
		drawInternal(canvas);
		computeScroll();
	}

	/**
	 * 执行翻页动画
	 * 如果控件添加外观等，子类需重载该方法
	 * @param canvas
	 */
	protected abstract void drawInternal(Canvas canvas);

	/**
	 * 翻页后状态处理
	 * 
	 * @param isDropFlip 表示该连续快速翻页
	 */
	protected void flipFinished(boolean isDropFlip) {
		// Flags are cleared before the observer is told, so the observer sees a provider that is
		// no longer flipping.
		mIsScrolling = false;
		mCheckTouchable = true;
		mIsTouchChecked = false;
		if (mObserver != null) {
			mObserver.flipFinished(mPageIndex, isDropFlip);
		}
		// Reset after the callback, because the observer needs to receive the page that was
		// flipped to.
		mPageIndex = PageIndex.CUR_PAGE;
		mIsDropFlip = false;
		refreshAttachedView();
	}

	/**
	 * Stops the rest of the current gesture; move events are ignored until the next ACTION_DOWN
	 * turns checking back on.
	 */
	public void forceTouchDone() {
		mIsTouchChecked = false;
		mCheckTouchable = false;
	}

	/**
	 * 返回翻页的动画类型
	 * 
	 * @return 翻页动画类型
	 */
	public abstract AnimationType getAnimationType();

	public Bitmap getBitmap(PageIndex index) {
		return PageBitmapManager.getInstance().getPageBitmap(index).getBitmap();
	}

	public boolean isInPageFlipping() {
		return mIsTouchChecked || mIsScrolling;
	}

	public void refreshAttachedView() {
		if (mObserver != null)
			mObserver.refreshAttachedView();
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public void setBorderWidth(float width) {
		mBorderWidth = width;
	}

	public void setScreen(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * 开始翻页的动画
	 * 
	 * @param pageIndex
	 */
	protected abstract void startAnim(PageIndex pageIndex);

	/**
	 * 开始翻页
	 * 
	 * @param pageIndex
	 */
	public void startPageFlip(PageIndex pageIndex) {
		// Ignored while an animation runs or when asked for the current page, so a flip cannot
		// restart half-way.
		if (!mIsScrolling && pageIndex != PageIndex.CUR_PAGE) {
			mPageIndex = pageIndex;
			mIsDropFlip = false;
			startAnim(pageIndex);
		}
	}

	public interface PageAnimObserver {

		/**
		 * 是否允许翻页
		 * 
		 * @param index
		 * @return
		 */
		public boolean canFlipPage(PageIndex index);

		/**
		 * 检查翻页(点击点之类的)
		 * 
		 * @param x
		 * @param y
		 */
		public void checkFlip(int x, int y);

		/**
		 * 翻页结束之后的动作
		 * 
		 * @param index
		 * @param isDropFlip
		 */
		public void flipFinished(PageIndex index, boolean isDropFlip);

		/**
		 * 刷新View
		 */
		public void refreshAttachedView();
	}
}
