/*
 * A progress bar node built on Android drawable levels. Progress is clamped to [0, mMax] and shown
 * by setting the level of the progress drawable, or its progress layer, on a 0 to 10000 scale.
 * Refreshes on the thread that built the node apply at once; from other threads they are posted as
 * a runnable, which is reused once it has run. setProgressDrawable makes this node the drawable's
 * callback, so invalidateDrawable can turn the drawable's bounds into a dirty region.
 */
package com.neusoft.html.layout.nodes.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;

public class CNProgressBar extends CNView {

	private boolean mInDrawing;
	int mMinWidth;

	int mMaxWidth;

	int mMinHeight;

	int mMaxHeight;

	/**
	 * Level is progress/mMax scaled to MAX_LEVEL, or 0 when mMax is 0; 30 of 100 gives 0.3 and
	 * level 3000. With no drawable it only invalidates.
	 */
	private synchronized void doRefreshProgress(int id, int progress, boolean fromUser, boolean callBackToApp) {
		float scale = mMax > 0 ? (float) progress / (float) mMax : 0;
		final Drawable d = mCurrentDrawable;
		if (d != null) {
			Drawable progressDrawable = null;

			// For a layer drawable only the layer with the given id gets the level; if no such
			// layer exists the whole drawable does.
			if (d instanceof LayerDrawable) {
				progressDrawable = ((LayerDrawable) d).findDrawableByLayerId(id);
			}

			final int level = (int) (scale * MAX_LEVEL);
			(progressDrawable != null ? progressDrawable : d).setLevel(level);
		} else {
			invalidate();
		}
	}

	private void initProgressBar() {
		mMax = 100;
		mProgress = 0;
		mMinWidth = 24;
		mMaxWidth = 48;
		mMinHeight = 24;
		mMaxHeight = 48;

	}

	private class RefreshProgressRunnable implements Runnable {
		private int mId;
		private int mProgress;
		private boolean mFromUser;

		RefreshProgressRunnable(int id, int progress, boolean fromUser) {
			mId = id;
			mProgress = progress;
			mFromUser = fromUser;
		}

		public void run() {
			doRefreshProgress(mId, mProgress, mFromUser, true);
			// Stores itself back after running so the next off-thread refresh can reuse it instead
			// of allocating.
			mRefreshProgressRunnable = this;
		}

		public void setup(int id, int progress, boolean fromUser) {
			mId = id;
			mProgress = progress;
			mFromUser = fromUser;
		}
	}

	private synchronized void refreshProgress(int id, int progress, boolean fromUser) {
		// mUiThreadId is the thread that ran the constructor.
		if (mUiThreadId == Thread.currentThread().getId()) {
			doRefreshProgress(id, progress, fromUser, true);
		} else {
			RefreshProgressRunnable r;
			if (mRefreshProgressRunnable != null) {
				r = mRefreshProgressRunnable;
				// Taken out of the field while posted, so a second refresh before it runs builds a
				// new runnable instead of rewriting the one already queued.
				mRefreshProgressRunnable = null;
				r.setup(id, progress, fromUser);
			} else {
				r = new RefreshProgressRunnable(id, progress, fromUser);
			}
			post(r);
		}
	}

	private RefreshProgressRunnable mRefreshProgressRunnable;

	private static final int MAX_LEVEL = 10000;

	private int mMax;

	private int mProgress;

	private Drawable mCurrentDrawable;

	private Drawable mProgressDrawable;

	private long mUiThreadId;

	private Drawable mBackgroundDrawable;

	private void updateDrawableBounds(int w, int h) {
		// Bounds start at 0,0 and are the size minus padding; width 200 with padding 10 on each
		// side gives right 180.
		int right = w - mPaddingRight - mPaddingLeft;
		int bottom = h - mPaddingBottom - mPaddingTop;
		if (mProgressDrawable != null) {
			mProgressDrawable.setBounds(0, 0, right, bottom);
		}
	}

	public CNProgressBar(LayoutInfo layoutInfo, EventCallback callback) {
		super(layoutInfo, callback);
		mUiThreadId = Thread.currentThread().getId();
		initProgressBar();
	}

	Drawable getCurrentDrawable() {
		return mCurrentDrawable;
	}

	public synchronized int getMax() {
		return mMax;
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	public Drawable getProgressDrawable() {
		return mProgressDrawable;
	}

	@Override
	public void invalidateDrawable(Drawable dr) {
		// Drawables owned by this node invalidate only their bounds, shifted by scroll and
		// padding; any other drawable goes to the superclass.
		if (!mInDrawing) {
			if (verifyDrawable(dr)) {
				final Rect dirty = dr.getBounds();
				final int scrollX = mScrollX + mPaddingLeft;
				final int scrollY = mScrollY + mPaddingTop;

				invalidate(dirty.left + scrollX, dirty.top + scrollY, dirty.right + scrollX, dirty.bottom + scrollY);
			} else {
				super.invalidateDrawable(dr);
			}
		}
	}

	void onProgressRefresh(float scale, boolean fromUser) {
	}

	void onStartTrackingTouch() {
	}

	void onStopTrackingTouch() {
	}

	public synchronized void setMax(int max) {
		// Negative max becomes 0, and a lower max pulls current progress down to it.
		if (max < 0) {
			max = 0;
		}
		if (max != mMax) {
			mMax = max;
			postInvalidate();

			if (mProgress > max) {
				mProgress = max;
			}
		}
	}

	public synchronized void setProgress(int progress) {
		setProgress(progress, false);
	}

	synchronized void setProgress(int progress, boolean fromUser) {
		// Clamped first; the refresh runs only when the value actually changes, so setting the
		// same value again does nothing.
		if (progress < 0) {
			progress = 0;
		}

		if (progress > mMax) {
			progress = mMax;
		}

		if (progress != mProgress) {
			mProgress = progress;
			refreshProgress(android.R.id.progress, mProgress, fromUser);
		}
	}

	public void setProgressDrawable(Drawable d) {
		boolean needUpdate;
		// Only replacing an existing drawable detaches the old callback and recomputes bounds;
		// setting the first drawable does neither.
		if (mProgressDrawable != null && d != mProgressDrawable) {
			mProgressDrawable.setCallback(null);
			needUpdate = true;
		} else {
			needUpdate = false;
		}

		if (d != null) {
			d.setCallback(this);
		}

		mProgressDrawable = d;
		mCurrentDrawable = d;
		postInvalidate();

		if (needUpdate) {
			updateDrawableBounds(getWidth(), getHeight());
		}

	}

	protected boolean verifyDrawable(Drawable who) {
		return who == mProgressDrawable || mBackgroundDrawable == who;
	}

}
