/*
 * Shows the adapter's item views in a vertical wheel and changes the current item as the user
 * drags. setViewAdapter and setVisibleItems allocate a view array with two more slots than the
 * visible count, and onDraw hands each slot's view back to the adapter for reuse. onMeasure asks
 * for the item height times the visible count; the item height is measured once from item 0 and
 * cached. onTouchEvent adds the drag distance to mOffset and calls setCurrentItem once for each
 * half item height crossed; setCurrentItem notifies the listeners only when the index actually
 * changes.
 */
package com.md.yunread.app.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件. Shows the adapter's item views around the current one, which sits between two
 * lines in the middle. Dragging turns the wheel item by item; a cyclic wheel goes round from the
 * last item to the first. Each change of the current item is told to the changing listeners.
 */
public class WheelView extends View {
	/**
	 * Fallback height in raw pixels, used whenever no item is measured or item 0 measures as 0.
	 */
	private static final int DEFAULT_ITEM_HEIGHT = 40;
	private WheelViewAdapter mViewAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem;
	private boolean mCyclic;
	private int mItemHeight;
	/**
	 * Vertical drag shift in pixels added to every drawn row. onTouchEvent folds it back within
	 * half an item height while the current item can still move. At either end of a non-cyclic
	 * wheel it can grow past that until the finger lifts.
	 */
	private float mOffset;
	private float mLastY;
	/**
	 * One slot per drawn row, indexed by row position rather than item index, so a slot's view is
	 * reused for whatever item falls in that row.
	 */
	private View[] mItemViews = new View[0];
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(Color.rgb(200, 200, 200));
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		// Resetting the item height to 0 makes getItemHeight measure item 0 of the new adapter.
		mCurrentItem = 0;
		mOffset = 0;
		mItemHeight = 0;
		// The old views came from the previous adapter, so a fresh array is allocated.
		mItemViews = new View[mVisibleItems + 2];
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		// The array is reallocated, so views from the old size are dropped and created again on
		// the next draw.
		mItemViews = new View[count + 2];
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Out-of-range indexes go round on a cyclic wheel and are ignored on another one.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// Java's % keeps the sign of the dividend, hence the extra + count. With 10 items, -1
			// gives (-1 + 10) % 10 = 9 and 12 gives 2.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Listeners get the old index first and the new index second, and are skipped when nothing
		// changed.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// The measurement happens once per adapter, with a fresh item 0 and no parent, so every
		// row gets the height of item 0.
		if (mItemHeight == 0 && getItemsCount() > 0) {
			View item = mViewAdapter.getItem(0, null, null);
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			mItemHeight = item.getMeasuredHeight();
		}
		// A measured 0 leaves mItemHeight at 0, so the next call measures again, and 40 is
		// returned meanwhile.
		return mItemHeight > 0 ? mItemHeight : DEFAULT_ITEM_HEIGHT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: with 40 px items and 5 visible items the view asks for 200 px, resolved against
		// the parent's height spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int width = getWidth();
		// Top edge of the middle row. A 200 px view with 40 px items gives 80, so the frame lines
		// sit at 80 and 120.
		float top = (getHeight() - itemHeight) / 2f;
		// One extra row beyond each visible edge, so rows sliding in during a drag are already
		// drawn. With 5 visible items, half is 3 and i runs from -3 to 3, giving 7 rows, which
		// matches the 7 slots.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			int slot = i + half;
			// With an even count, such as 4, half is still 3 and gives 7 rows, but the array has
			// only 6 slots. The bottom row (slot 6) is then not drawn.
			if (slot >= mItemViews.length) {
				continue;
			}
			View item = mViewAdapter.getItem(index, mItemViews[slot], null);
			mItemViews[slot] = item;
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, itemHeight);
			canvas.save();
			// Row i is drawn at top + i × itemHeight + offset, so the current item (i = 0) sits in
			// the frame when the offset is 0.
			canvas.translate(0, top + i * itemHeight + mOffset);
			item.draw(canvas);
			canvas.restore();
		}
		// The frame lines are drawn after the items so they appear on top.
		canvas.drawLine(0, top, width, top, mLinePaint);
		canvas.drawLine(0, top + itemHeight, width, top + itemHeight, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, every event is consumed and nothing else changes.
		if (getItemsCount() == 0) {
			return true;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// Dragging down brings the items above into the middle, dragging up those below.
			while (mOffset > itemHeight / 2f && (mCyclic || mCurrentItem > 0)) {
				// Example with 40 px items: an offset of 25 passes the 20 px threshold, becomes
				// -15, and the item above becomes current. The loop repeats when a fast move
				// crosses several items.
				mOffset -= itemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			// Mirror case for upward drags, bounded by the last index on a non-cyclic wheel.
			while (mOffset < -itemHeight / 2f && (mCyclic || mCurrentItem < getItemsCount() - 1)) {
				mOffset += itemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling snaps straight back to the current item, with no animation.
			mOffset = 0;
			invalidate();
			break;
		}
		// Returning true for every action keeps the move and up events coming to this view.
		return true;
	}
}
