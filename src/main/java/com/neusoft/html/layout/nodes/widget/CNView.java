/*
 * Base widget node for the layout tree: it draws only while visible, takes its size from its
 * LayoutInfo and turns MotionEvents into press, move, tap, double-tap and long-press hooks.
 * onTouchEvent first offers each event to CNView children in list order, then runs its own
 * DOWN/MOVE/UP state machine. That state machine uses shared flags plus Handler-posted runnables
 * for the long click and for a delayed single tap. A tap on a clickable widget calls performClick,
 * which invokes the OnClickListener and marks the gesture consumed, so the UP returns true. Key,
 * drawable and invalidate callbacks do nothing here and are left for subclasses.
 */
package com.neusoft.html.layout.nodes.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.graphic.DrawableStatesObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.AbsCustomizeEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;
import com.neusoft.html.layout.nodes.widget.interactive.ScaleType;

public class CNView extends AbsCustomizeEntry implements Drawable.Callback, KeyEvent.Callback, WidgetInterface {

	/**
	 * Only VISIBLE draws; draw and onDraw treat any other value as hidden.
	 */
	public static final int VISIBLE = 0;
	public static final int INVISIBLE = 1;

	/**
	 * mViewIsTouched marks a gesture that began inside the widget; the other flags track a press
	 * not yet turned into a move or tap, a second DOWN while a tap was queued, and a long click
	 * that already fired.
	 */
	private boolean mViewIsTouched;
	private volatile boolean mLongClickPerformed;

	private volatile boolean mPendingPress;
	private volatile boolean mPendingDoubleTap;
	private volatile LongClickRunnable mPendingLongClickRunnable;
	private volatile ShortClickRunnable mPendingShortClickRunnable;
	
	/**
	 * Set when this widget consumed the gesture through a clickable tap or a scrolling move;
	 * returning true then ends the child loop of any parent CNView.
	 */
	private boolean occupyTouchEvent;
	
	private int mPressedX;
	private int mPressedY;
	
	/**
	 * One Toast object is shared by all widgets and reused for each message.
	 */
	private static Toast toast;
	
	protected EventCallback mEventCallback;

	protected DrawableStatesObject mBackgroundObject;
	
	protected int mScrollX;
	protected int mScrollY;
	
	protected int mPaddingLeft;
	protected int mPaddingTop;
	protected int mPaddingRight;
	protected int mPaddingBottom;
	
	protected ScaleType mScaleType = null;
	
	private boolean mClickable = false;
	private boolean mScrollable = false;
	private int mVisibility = VISIBLE;
	private int mGravity = Gravity.LEFT;

	/**
	 * new Handler() binds to the Looper of the constructing thread, so the posted tap and
	 * long-click runnables run on that thread.
	 */
	private Handler mHandler = new Handler();
	
	public static interface OnClickListener {
		void onClick(CNView view);
    }
	
	public CNView(LayoutInfo detail, EventCallback eventCallback) {
		super(detail);
		mContentLength = 1;
		mEventCallback = eventCallback;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (isVisible()) {
			super.draw(canvas);
		}
	}
	
	public int getGravity() {
		return mGravity;
	}

	/**
	 * Sizes are the content size truncated to int, or 0 when there is no layout info.
	 */
	public int getHeight() {
		return mLayoutInfo != null? (int) mLayoutInfo.getContentHeight() : 0;
	}

	protected boolean getScrollable() {
		return mScrollable;
	}
	
	public int getVisibility() {
		return mVisibility;
	}

	public int getWidth() {
		return mLayoutInfo != null? (int) mLayoutInfo.getContentWidth() : 0;
	}
	
	/**
	 * Delegates to the layout info with 10 as the extra argument; with no layout info nothing is
	 * hit.
	 */
	public boolean hit(int x, int y) {
		return mLayoutInfo != null? mLayoutInfo.hit(x, y, 10) : false;
	}
	
	public void invalidate() {
		invalidate(true);
	}
	
	public void invalidate(int left, int top, int right, int bottom) {
		if (skipInvalidate()) {
			return;
		}
	}
	
	void invalidate(boolean dirty) {
		if (skipInvalidate()) {
			return;
		}
	}
	
    public void invalidateDrawable(Drawable drawable) {
    }
	
	/**
	 * Returning false makes UP fire onFingerSingleTap at once; a subclass returning true delays
	 * the tap by the double-tap timeout so that a second DOWN can cancel it.
	 */
	boolean isDoubleTapSupported() {
		return false;
	}

	public boolean isVisible() {
		return mVisibility == VISIBLE;
	}

	// Layout first stage
	@Override
	public void layoutStage1(MebPageEntry page, LayoutInfo currentLayoutInfo, LayoutStage layoutstage, LayoutContext context) {}
	
	// Layout second stage
	@Override
    public void layoutStage2(MebPageEntry page, LayoutInfo currentLayoutInfo, LayoutContext context) {
		// Marks the node as having reached stage 2; a null layout info is ignored.
		if(currentLayoutInfo != null) currentLayoutInfo.setLayoutStage(LayoutStage.STAGE2);
    }
	
	@Override
	public void onDraw(Canvas canvas) {
		if (isVisible()) {
			super.onDraw(canvas);
		}
	}
	
	void onFingerDoubleTap(int x, int y) { };
	void onFingerMove(int x, int y) { };
	void onFingerMoveAfterLongPress(int x, int y) { };
	void onFingerPress(int x, int y) { };
	void onFingerRelease(int x, int y) { };
	void onFingerReleaseAfterLongPress(int x, int y) { };
	/**
	 * Only clickable widgets react here; occupyTouchEvent is set even when no listener exists, so
	 * the current UP still reports the event as consumed.
	 */
	void onFingerSingleTap(int x, int y) { 
		if (mClickable) {
			occupyTouchEvent = true;
			performClick();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return false;
    }

	 @Override
	 public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		 return false;
	 }

	 @Override
	 public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		 return false;
	 }
	 
	 @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    return false;
    }
	
	/**
	 * Recreates the Handler if it was cleared, so posting never reaches a null handler.
	 */
	private void postDelayed(Runnable action, long delayMillis) {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		mHandler.postDelayed(action, delayMillis);	
	}

	/**
	 * The delay is twice the system long-press timeout. This clears mPendingPress, so the DOWN
	 * branch must set it to true after this call, not before.
	 */
	private void postLongClickRunnable() {
		mLongClickPerformed = false;
		mPendingPress = false;
		if (mPendingLongClickRunnable == null) {
			mPendingLongClickRunnable = new LongClickRunnable();
		}
		postDelayed(mPendingLongClickRunnable,
				ViewConfiguration.getLongPressTimeout() * 2);
	}

	/**
	 * With no listener it plays no sound and returns false.
	 */
	protected boolean performClick() {
		if (mOnClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnClickListener.onClick(this);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Always reports handled, so LongClickRunnable marks a long click whenever it runs.
	 */
	public boolean performLongClick() {
		return true;
	}

	public void playSoundEffect(int soundConstant) {
	}

	public boolean post(Runnable action) {
		return false;
	}
	
	public void postInvalidate() {
		postInvalidateDelayed(0);
	}
	
	public void postInvalidateDelayed(long delayMilliseconds) {
	}
	
	public void refreshDrawable() {
	}

	public void scheduleDrawable(Drawable who, Runnable what, long when) {
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	/**
	 * Setting a listener also makes the widget clickable; calling setClickable(false) afterwards
	 * keeps the listener but stops taps from reaching it.
	 */
	public void setOnClickListener(OnClickListener listener) {
		if (!mClickable) {
			mClickable = true;
		}
		mOnClickListener = listener;
	}
	
	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
	}
	
	protected void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}
	
	public void setVisibility(int visibility) {
		mVisibility = visibility;
	}

	public boolean skipInvalidate() {
		return false;
	}

	public void unscheduleDrawable(Drawable who, Runnable what) {
	}
	
	private void removeCallbacks(Runnable r) {
		if (mHandler != null) {
			mHandler.removeCallbacks(r);
		}
	}
	
	/**
	 * Created lazily with the HtmlViewer application context; each call swaps the text and shows
	 * the same toast again.
	 */
	protected static void showToast(String msg) {
		if(toast==null) {
			toast = Toast.makeText(HtmlViewer.getInstance().getApplication(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(msg);
		toast.show();
	}

	/**
	 * Fires the deferred tap at the original press point and clears the pending state, so the next
	 * DOWN starts a fresh press rather than a double tap.
	 */
	private class ShortClickRunnable implements Runnable {
		@Override
		public void run() {
			onFingerSingleTap(mPressedX, mPressedY);
			mPendingPress = false;
			mPendingShortClickRunnable = null;
		}
	}
	
	/**
	 * Once this runs, later MOVE and UP events go to the after-long-press hooks instead of press,
	 * move and tap handling.
	 */
	private class LongClickRunnable implements Runnable {
		@Override
		public void run() {
			if (performLongClick()) {
				mLongClickPerformed = true;
			}
		}
	}
	
	private OnClickListener mOnClickListener;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first child that returns true ends dispatch; children see every action, including a
		// DOWN outside this widget.
		if(mLayoutInfo == null) return false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		if(mChildrenNodes != null) {
			for(Object node : mChildrenNodes) {
				if(node instanceof CNView) {
					if(((CNView)node).onTouchEvent(event)) return true;
				}
			}
		}
		boolean inWidget = hit(x, y);
		switch (event.getAction()) {
		// A DOWN outside the widget leaves mViewIsTouched unset, so the following MOVE and UP are
		// ignored. A DOWN while a delayed tap is queued cancels that tap and marks a double tap;
		// otherwise the long-click timer starts.
		case MotionEvent.ACTION_DOWN:
			occupyTouchEvent = false;
			if (inWidget) {
				if (mPendingShortClickRunnable != null) {
					removeCallbacks(mPendingShortClickRunnable);
					mPendingShortClickRunnable = null;
					mPendingDoubleTap = true;
				} else {
					postLongClickRunnable();
					mPendingPress = true;
				}

				mViewIsTouched = true;
				mPressedX = x;
				mPressedY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mViewIsTouched) {
				return false;
			}
			
			// Leaving the widget ends the gesture unless the widget scrolls.
			if (!inWidget && !mScrollable) {
				mViewIsTouched = false;
				mPendingDoubleTap = false;
				mPendingPress = false;
				mViewIsTouched = false;
				occupyTouchEvent = false;
				return false;
			}
			
			boolean doMoveEvent = false;
			// Example: with a slop of 24 px and a press at (100,100), a move to (130,105) exceeds
			// the slop on x and counts as a real move.
			int touchSlop = ViewConfiguration.get(HtmlViewer.getInstance().getApplication()).getScaledTouchSlop();
			doMoveEvent = Math.abs(mPressedX - x) > touchSlop || Math.abs(mPressedY - y) > touchSlop;

			// if move too much，clear DoubleTap
			if (doMoveEvent) {
				mPendingDoubleTap = false;
			}

			if (mLongClickPerformed) {
				onFingerMoveAfterLongPress(x, y);
			} else {
				// The first real move cancels the queued tap and the long-click timer, turns the
				// pending press into onFingerPress at the original point, and then onFingerMove
				// runs in the same event.
				if (mPendingPress) {
					if (doMoveEvent) {
						if (mPendingShortClickRunnable != null) {
							removeCallbacks(mPendingShortClickRunnable);
							mPendingShortClickRunnable = null;
						}
						if (mPendingLongClickRunnable != null) {
							removeCallbacks(mPendingLongClickRunnable);
						}
						onFingerPress(mPressedX, mPressedY);
						mPendingPress = false;
					}
				}
				if (!mPendingPress) {
					onFingerMove(x, y);
				}
			}
			
			// A scrollable widget claims each move it handles, which stops a parent's child loop
			// from passing the move on.
			if(mScrollable) {
				occupyTouchEvent = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(!mViewIsTouched) return false;
			
			if (mPendingDoubleTap) {
				onFingerDoubleTap(x, y);
			}

			if (mLongClickPerformed) {
				onFingerReleaseAfterLongPress(x, y);
			} else {
				// Dropping the runnable here makes the next DOWN build a new one.
				if (mPendingLongClickRunnable != null) {
					removeCallbacks(mPendingLongClickRunnable);
					mPendingLongClickRunnable = null;
				}
				// A press that never moved becomes a tap; a press that moved gets onFingerRelease
				// instead.
				if (mPendingPress) {
					if (isDoubleTapSupported()) {
						if (mPendingShortClickRunnable == null) {
							mPendingShortClickRunnable = new ShortClickRunnable();
						}
						postDelayed(mPendingShortClickRunnable,
								ViewConfiguration.getDoubleTapTimeout());
					} else {
						onFingerSingleTap(x, y);
					}
				} else {
					onFingerRelease(x, y);
				}
			}


			// When the tap was deferred, occupyTouchEvent is still false at this point, so this UP
			// returns false even for a clickable widget.
			mPendingDoubleTap = false;
			mPendingPress = false;
			mViewIsTouched = false;
			
			if(occupyTouchEvent) {
				occupyTouchEvent = false;
				return true;
			}
			
			break;
		}
		return false;
	}
}
