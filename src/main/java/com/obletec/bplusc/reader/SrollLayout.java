/*
 * Hosts two children side by side: child 0 is a panel of fixed width pinned at the left, and child
 * 1 is a full-width view that slides horizontally between 0 and that width to uncover the panel.
 * When touch handling is switched on, onInterceptTouchEvent claims horizontal drags and
 * onTouchEvent moves child 1 by changing mCenterViewLeft. On release, scrollSmoothlyTo snaps child
 * 1 to an edge with the Scroller, and computeScroll lays it out again on every frame. Reaching a
 * different edge announces the page, either by broadcast right away or, for a BookReader context,
 * once the animation ends, and the observer is told as well. Scrolling depends on the Scroller
 * that initData creates and that clear() drops.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.NLog;

public class SrollLayout extends ViewGroup {
	/**
	 * Scroll state for a horizontal drag owned by this layout; it is passed to the observer
	 * together with the REACH_ values.
	 */
	public static final int ACTION_MOVE_VIEWGROUP = 1;
	private String TAG = "SrollLayout";
	private Scroller mScroller;
	public final int SCROLL_DURATION = 500;
	private Context mContext;

	/**
	 * Left x of child 1 in this layout's coordinates, from 0 (content covers the panel) to
	 * mRightBound (panel fully shown); touch handling, computeScroll and onLayout all read it.
	 */
	private float mCenterViewLeft;
	private float mLeftBound;// 左边界
	private float mRightBound;// 右边界
	private int mFixedWidth; // 固定view的宽度
	private float mLastMotionX;
	private float mLastMotionY;
	private VelocityTracker mVelocityTracker;
	private ViewConfiguration mViewConfiguration;

	private int mMinimumVelocity;
	private int mMaximumVelocity;

	private String mCurrentPage;// 当前view的类型：READER_PAGE表示显示正文，CHAPTER_LIST_PAGE表示显示目录
	private String mActionMoveBroadcastName; // 额外发送的广播名称
	private int mTouchSlopDistance;

	private ScrollLayoutObserver mObserver;

	private final int ACTION_MOVE_IDLE = 0;// 无左右滑动
	private final int ACTION_MOVE_CHILDVIEW = 2;// 纵向滑动，由子view消耗事件

	private int mScrollState = ACTION_MOVE_IDLE;
	/**
	 * Makes computeScroll's end-of-animation work run only once per snap.
	 */
	private boolean mIsAnimationFinished = false;
	/**
	 * Off by default, so every touch goes to the ViewGroup defaults until
	 * setHandleTouchEventFlag(true).
	 */
	private boolean mHandleTouchEventFlag = false;
	/**
	 * Page action held back for a BookReader context until the snap animation finishes.
	 */
	private String mAction = null;
	/**
	 * Set on finger release so the tracking hooks fire only for user-driven snaps.
	 */
	private boolean mIsTouchScroll = false;

	/**
	 * 滑动状态：1为左右滑动，2为上下滑动，3为到达正文页，4为到达目录页
	 */
	public static final int REACH_READER_PAGE = 3;
	public static final int REACH_CHAPTER_PAGE = 4;

	/**
	 * Obtains the tracker lazily and feeds it each event; it is recycled again on ACTION_UP.
	 */
	private void createVelocityTracker(MotionEvent ev) {
		// 按需创建速度追踪器并记录事件
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void destroyVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	public SrollLayout(Context context, int fixedWidth) {

		super(context);
		this.mContext = context;
		this.mFixedWidth = fixedWidth;
		initData();
	}

	private void initData() {
		mScroller = new Scroller(mContext);
		mViewConfiguration = ViewConfiguration.get(mContext);
		mMinimumVelocity = mViewConfiguration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = mViewConfiguration.getScaledMaximumFlingVelocity();

		// The paging touch slop is used on API 8 and above, where that call exists.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			// API 8及以上使用分页TouchSlop
			mTouchSlopDistance = mViewConfiguration.getScaledPagingTouchSlop();
		} else {
			mTouchSlopDistance = mViewConfiguration.getScaledTouchSlop();
		}

		// Child 1 may sit anywhere from 0 to the fixed width, e.g. fixedWidth 300 gives the range
		// 0..300.
		mLeftBound = 0;
		mRightBound = mFixedWidth;
	}

	/**
	 * 
	 * @param destX
	 *            平移到指定X
	 * @param destY
	 */
	private void scrollSmoothlyTo(int destX, int destY) {
		// Cleared first, so an action left pending by an interrupted snap is not sent when a
		// same-page scroll ends.
		mAction = null;
		// Starts from the current position, e.g. at 120 with destX 300 the scroller covers dx 180
		// in 500 ms.
		int startX = Math.round(mCenterViewLeft);
		int dx = destX - startX;
		mScroller.startScroll(startX, 0, dx, 0, SCROLL_DURATION);

		// The destination picks the page: at or left of the left bound is the reader page,
		// anything else is the chapter list.
		String pageTag = (destX <= mLeftBound) ? "READER_PAGEcom.ixmerex.sdk"
				: "CHAPTER_LIST_PAGEcom.ixmerex.sdk";
		// Broadcasts and resets the animation flag only when the page changes or none is recorded
		// yet; otherwise it only redraws.
		if (null == mCurrentPage || !pageTag.equalsIgnoreCase(mCurrentPage)) {

			// Tracking events fire only for a touch release, and the flag is reset so a later
			// programmatic snap does not log.
			if (mIsTouchScroll && (mContext instanceof BookReader)) {
				if ("READER_PAGEcom.ixmerex.sdk".equals(mCurrentPage)
						&& "CHAPTER_LIST_PAGEcom.ixmerex.sdk".equals(pageTag)) {
					startTrackOnEvent("book_srollToList", "");

				} else if (("CHAPTER_LIST_PAGEcom.ixmerex.sdk".equals(mCurrentPage))
						&& ("READER_PAGEcom.ixmerex.sdk".equals(pageTag))) {
					startTrackOnEvent("book_list_srollBack", "");
				} else {
					NLog.d("srollLayout", "bookReader track else ");
				}

				mIsTouchScroll = false;

			}

			mCurrentPage = pageTag;
			// Other contexts are told immediately; a BookReader gets the broadcast from
			// computeScroll once the snap has finished.
			if ((null != mContext) && !(mContext instanceof BookReader)) {
				mContext.sendBroadcast(new Intent(pageTag));
			} else {
				mAction = pageTag;
			}
			mIsAnimationFinished = false;
			this.postInvalidate();
		} else {
			NLog.d(TAG, "no need to send broadcast");
			this.postInvalidate();
		}
	}

	public void clear() {

		if (mScroller != null) {
			mScroller.abortAnimation();
			mScroller = null;
		}

		mVelocityTracker = null;
		mViewConfiguration = null;
		mCurrentPage = null;
		mActionMoveBroadcastName = null;
		mObserver = null;
		mAction = null;
		removeAllViews();
		setBackgroundDrawable(null);
		TAG = null;
		mContext = null;

	}

	/**
	 * Has an empty body here; scrollSmoothlyTo calls it when a touch release changes the page.
	 */
	public void startTrackOnEvent(String eventId, String label) {
	}

	@Override
	public void computeScroll() {

		// While the scroller runs, child 1 follows its x and another frame is requested.
		boolean scrollRet = mScroller.computeScrollOffset();
		if (scrollRet) {
			mCenterViewLeft = mScroller.getCurrX();
			View scrollingView = getChildAt(1);
			// Right edge is width plus x when x is above 0, e.g. width 720 and x 150 give
			// layout(150, 0, 870, h).
			int offSetHorizental = (Math.round(mCenterViewLeft) > 0) ? (scrollingView
					.getMeasuredWidth() + Math.round(mCenterViewLeft)) : (scrollingView
					.getMeasuredWidth());
			scrollingView.layout(Math.round(mCenterViewLeft), 0,
					offSetHorizental, scrollingView.getMeasuredHeight());

			this.postInvalidate();

		} else if (!mIsAnimationFinished) {
			mIsAnimationFinished = true;
			if ((null != mContext) && (mContext instanceof BookReader)
					&& (null != mAction)) {
				if (mContext instanceof BookReader) {
					mContext.sendBroadcast(new Intent(mAction));
				}

				if (null != mObserver) {
					int scrollState = 0;
					// The reader-page action maps to REACH_READER_PAGE and any other action to
					// REACH_CHAPTER_PAGE.
					if (mAction == "READER_PAGEcom.ixmerex.sdk") {
						scrollState = REACH_READER_PAGE;
					} else {
						scrollState = REACH_CHAPTER_PAGE;
					}

					mObserver.scrollState(scrollState);
				}

				// Cleared so later passes through this branch do not resend.
				mAction = null;
			}

		}
	}

	/**
	 * Rebinds the context and width and runs initData again, which replaces the Scroller and
	 * resets the bounds but leaves mCenterViewLeft unchanged.
	 */
	public void initSrollLayout(Context context, int fixedWidth) {
		this.mContext = context;
		this.mFixedWidth = fixedWidth;
		initData();
	}

	/**
	 * Returns true whenever child 1's left edge, in screen coordinates, is not at x 0.
	 */
	public boolean isFistChildOnScroll() {
		boolean isRet = false;
		int curScreen = 0;
		int location[] = new int[2];
		getChildAt(curScreen + 1).getLocationOnScreen(location);

		if (location[0] != 0) {
			isRet = true;
		}

		return isRet;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = true;

		// With handling off, it only records x and defers to the default interception.
		if (!mHandleTouchEventFlag) {
			final float x = ev.getX();
			mLastMotionX = x;
			flag = super.onInterceptTouchEvent(ev);
		} else {
			final int action = ev.getAction();
			// Once a gesture is classified, later moves are claimed (horizontal) or left to the
			// child (vertical) without checking again.
			if ((action == MotionEvent.ACTION_MOVE)) {
				if (mScrollState == ACTION_MOVE_VIEWGROUP) {
					return flag;
				} else if (mScrollState == ACTION_MOVE_CHILDVIEW) {
					return false;
				}
			}

			final float x = ev.getX();
			final float y = ev.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mScrollState = ACTION_MOVE_IDLE;
				mLastMotionX = x;
				mLastMotionY = y;
				mIsTouchScroll = false;
				break;
			case MotionEvent.ACTION_MOVE:
				final float xDiff = Math.abs(mLastMotionX - x);
				final float yDiff = Math.abs(mLastMotionY - y);
				// Horizontal wins when it passes the slop and exceeds the vertical distance. With
				// slop 16, dx 30 and dy 10 give VIEWGROUP; dx 10 and dy 30 give CHILDVIEW.
				if ((xDiff > mTouchSlopDistance) && (xDiff > yDiff)) {
					mScrollState = ACTION_MOVE_VIEWGROUP;
				} else if (yDiff > mTouchSlopDistance) {
					mScrollState = ACTION_MOVE_CHILDVIEW;
				}
				// The observer gets the state on every move, including IDLE (0) while neither
				// distance has passed the slop.
				if (null != mObserver) {
					mObserver.scrollState(mScrollState);
				}
				break;
			case MotionEvent.ACTION_UP:
				mScrollState = ACTION_MOVE_IDLE;
				break;
			}

			// Only horizontal drags are intercepted; from then on the gesture goes to
			// onTouchEvent.
			if (mScrollState != ACTION_MOVE_VIEWGROUP) {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child 0 sits at the origin and child 1 at mCenterViewLeft; children after index 1 are
		// not placed.
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (i == 0) {
				final int childW = child.getMeasuredWidth();
				final int childH = child.getMeasuredHeight();
				child.layout(0, 0, childW, childH);
			} else if (i == 1) {
				int offSetHorizental = (Math.round(mCenterViewLeft) > 0) ? (child
						.getMeasuredWidth() + Math.round(mCenterViewLeft))
						: (child.getMeasuredWidth());
				child.layout(Math.round(mCenterViewLeft), 0,
						offSetHorizental, child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Child 0 gets the fixed width, child 1 the full width, and both get the full height; any
		// further child gets spec 0, which is UNSPECIFIED with size 0.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		final int height = getMeasuredHeight() - 0;
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			int childWidthMeasureSpec = 0;
			if (i == 0) {
				final int width = mFixedWidth;
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
						MeasureSpec.EXACTLY);
			} else if (i == 1) {
				final int width = getMeasuredWidth();
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
						MeasureSpec.EXACTLY);
			}
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = true;
		// With handling off, the event is left to the default handling.
		if (!mHandleTouchEventFlag) {
			flag = super.onTouchEvent(event);
		} else {
			createVelocityTracker(event);
			final float curX = event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops a running snap and marks it finished, so that snap's
				// end-of-animation broadcast is skipped.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
					mIsAnimationFinished = true;
				}
				mLastMotionX = curX;
				mIsTouchScroll = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				// Moves by the finger's delta since the last event and then clamps the position to
				// the bounds.
				float deltaX = curX - mLastMotionX;
				mLastMotionX = curX;

				mCenterViewLeft = mCenterViewLeft + deltaX;
				boolean isScroll = true;

				if (mCenterViewLeft < 0.0f) {
					mCenterViewLeft = 0.0f;
				} else if (mCenterViewLeft < mLeftBound && (mCenterViewLeft >= 0)) {
					mCenterViewLeft = mLeftBound;
					isScroll = false;
				} else if (mCenterViewLeft > mRightBound) {
					mCenterViewLeft = mRightBound;
				}
				// A zero-distance startScroll makes computeScrollOffset report the current x for
				// the default duration, so computeScroll places child 1 under the finger.
				if (isScroll) {
					mScroller.startScroll(Math.round(mCenterViewLeft), 0,
							0, 0);
					postInvalidate();
				}
			}
				break;
			case MotionEvent.ACTION_UP:
				int initialXVelocity;
				// Velocity in pixels per second, capped at the maximum fling velocity.
				mVelocityTracker.computeCurrentVelocity(1000,
						(float) mMaximumVelocity);
				initialXVelocity = (int) mVelocityTracker.getXVelocity();

				mIsTouchScroll = true;

				// A fast fling picks the side by direction. A slow release snaps to the nearer
				// side of the midpoint: with bounds 0..300 the midpoint is 150, so 180 goes right
				// and 120 goes left.
				if (Math.abs(initialXVelocity) > mMinimumVelocity) {
					if (initialXVelocity > 0) {
						scrollSmoothlyTo((int) mRightBound, 0);
					} else {
						scrollSmoothlyTo((int) mLeftBound, 0);
					}
				} else {

					float position = (mRightBound - mLeftBound) / 2;
					if (mCenterViewLeft > position) {
						scrollSmoothlyTo((int) mRightBound, 0);
					} else {
						scrollSmoothlyTo((int) mLeftBound, 0);
					}
				}

				// The tracker is released so the next gesture starts with fresh samples.
				if (null != mObserver) {
					mObserver.turnToFullScreen();
				}
				destroyVelocityTracker();
				break;
			}
		}
		return flag;
	}

	public void registScrollLayoutObserver(ScrollLayoutObserver observer) {
		this.mObserver = observer;
	}

	public void registerExtraSendBroadcast(String broadcastName) {
		mActionMoveBroadcastName = broadcastName;
	}

	/**
	 * scrollState receives the drag states from interception and the REACH_ states once a snap
	 * finishes.
	 */
	public static interface ScrollLayoutObserver {
		void scrollState(int state);

		void turnToFullScreen();
	}

	/**
	 * Moves child 1 back to 0 only when it exists and no snap is running, but always forgets the
	 * page so the next snap counts as a change.
	 */
	public void reset() {

		View nextView = getChildAt(1);
		if ((null != nextView)
				&& ((null == mScroller) || mScroller.isFinished())) {
			int location[] = new int[2];
			nextView.getLocationOnScreen(location);
			int width = nextView.getMeasuredWidth();
			this.mCenterViewLeft = 0;
			nextView.layout(0, 0, width, nextView.getMeasuredHeight());
			this.postInvalidate();
		}

		mCurrentPage = null;
	}

	/**
	 * Snaps child 1 to a bound from its screen x: a negative x goes to 0, a positive x to the
	 * fixed width, and exactly 0 is left alone; child 1 must exist.
	 */
	public void resume() {
		int location[] = new int[2];
		View nextView = getChildAt(1);
		nextView.getLocationOnScreen(location);
		int width = nextView.getMeasuredWidth();
		if ((location[0]) < 0) {
			this.mCenterViewLeft = 0;

			nextView.layout(0, 0, width, nextView.getMeasuredHeight());
			this.postInvalidate();
		} else if ((location[0]) > 0) {
			this.mCenterViewLeft = mFixedWidth;
			nextView.layout(mFixedWidth, 0, width + mFixedWidth,
					nextView.getMeasuredHeight());
			this.postInvalidate();
		}
	}

	/**
	 * Marks the reader page as current so that a touch snap to the list logs the list-open event.
	 */
	public void setCurrentPageForBookReaderTrack() {
		mCurrentPage = "READER_PAGEcom.ixmerex.sdk";
	}

	public void scrollSmoothlyToLeftBound() {

		scrollSmoothlyTo((int) mLeftBound, 0);
	}

	public void scrollSmoothlyToRightBound() {
		scrollSmoothlyTo((int) mRightBound, 0);
	}

	public void setHandleTouchEventFlag(boolean isHandleTouchEvent) {
		this.mHandleTouchEventFlag = isHandleTouchEvent;
	}
}
