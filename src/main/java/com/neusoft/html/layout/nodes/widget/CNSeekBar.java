/*
 * A horizontal seek bar node. layoutStage1 builds a colour progress track in the middle third of
 * the parent's height and a square thumb as tall as the parent. Finger press, move, release and
 * tap map x to a progress value, reposition the thumb through refreshDrawable, then notify the
 * optional listener (start, change or stop) and ask the event callback to repaint the node's
 * rectangle. setProgress sets the value from code, clamped to [0, mMax], and reaches no listener.
 * Progress starts at 100 of 100.
 */
package com.neusoft.html.layout.nodes.widget;

import com.neusoft.html.Resource;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.graphic.ColorProgressObject;
import com.neusoft.html.elements.support.graphic.DrawableStatesObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;

public class CNSeekBar extends CNView {
	public interface OnSeekBarChangeListener {
		void onProgressChanged(CNSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(CNSeekBar seekBar, int progress);

		void onStopTrackingTouch(CNSeekBar seekBar, int progress);
	}

	public static final int CHANGE_TOUCH = 0x0001;
	public static final int START_TOUCH = 0x0000;

	public static final int STOP_TOUCH = 0x0002;
	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	private ColorProgressObject mProgressObject;
	private DrawableStatesObject mThumbDrawableObject;

	private int mMax = 100;
	private int mProgress = 100;

	public CNSeekBar(LayoutInfo layoutInfo, EventCallback callback) {
		super(layoutInfo, callback);
		setScrollable(true);
		setClickable(true);
	}

	/**
	 * Takes x relative to the content left edge (position plus left margin) over content width,
	 * clamps it to [0,1] and scales by mMax, truncating. Example: position 20, margin 10, width
	 * 200, x 130 gives 100/200=0.5 and progress 50.
	 */
	private int caculateProgress(int xInmeb, int yInMeb) {
		final float maxSize = mLayoutInfo.getContentWidth();
		final float xInnode = xInmeb - mLayoutInfo.getPosX() - mLayoutInfo.getMarginLeft();
		int progress;
		float d = xInnode / maxSize;
		if (d < 0) {
			d = 0;
		} else if (d > 1) {
			d = 1;
		}
		progress = (int) (d * mMax);
		return progress;
	}

	private final void onProgressRefresh(boolean fromUser) {
		if (mOnSeekBarChangeListener != null)
			mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
		if (mEventCallback != null)
			mEventCallback.invalidate(mLayoutInfo.createRect());
	}

	private final void onStartTrackingTouch() {
		if (mOnSeekBarChangeListener != null)
			mOnSeekBarChangeListener.onStartTrackingTouch(this, getProgress());
		if (mEventCallback != null)
			mEventCallback.invalidate(mLayoutInfo.createRect());

	}

	private final void onStopTrackingTouch() {
		if (mOnSeekBarChangeListener != null)
			mOnSeekBarChangeListener.onStopTrackingTouch(this, getProgress());
		if (mEventCallback != null)
			mEventCallback.invalidate(mLayoutInfo.createRect());

	}

	/**
	 * Repaints even when the clamped value equals the current one, and calls no listener, so
	 * changes made from code are not reported back.
	 */
	private synchronized void setProgress(int progress, boolean fromUser) {
		if (progress < 0) {
			progress = 0;
		}

		if (progress > mMax) {
			progress = mMax;
		}
		if (progress != mProgress) {
			mProgress = progress;
		}
		refreshDrawable();
		if (mEventCallback != null && mLayoutInfo != null)
			mEventCallback.invalidate(mLayoutInfo.createRect());
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	public void layoutStage1(MebPageEntry mebPage, LayoutInfo parent, LayoutStage state, LayoutContext layoutContext) {
		final float height = parent.getLayoutHeight();
		final float width = parent.getLayoutWidth();
		// Track sits at y = height/3 with height height/3 across the full width; the thumb is a
		// height-by-height square starting at the origin.
		mProgressObject = new ColorProgressObject(0, height / 3, width, height / 3);
		parent.addGraphicsObject(mProgressObject);
		parent.setContentWidth(width);
		parent.setContentHeight(height);
		parent.setLayoutStage(state);
		mThumbDrawableObject = new DrawableStatesObject(0, 0, (int) height, (int) height, false);
		parent.addGraphicsObject(mThumbDrawableObject);
		// The same resource is registered for both states, so the thumb looks the same in either.
		mThumbDrawableObject.addDrawableStatesResId(true, Resource.getDrawable("audio_seekbar_thumb"));
		mThumbDrawableObject.addDrawableStatesResId(false, Resource.getDrawable("audio_seekbar_thumb"));
	}

	@Override
	final void onFingerMove(int xinMeb, int yinMeb) {
		// Dragging reports each change to the listener with fromUser true.
		mProgress = caculateProgress(xinMeb, yinMeb);
		refreshDrawable();
		onProgressRefresh(true);
	}

	@Override
	final void onFingerPress(int xinMeb, int yinMeb) {
		super.onFingerPress(xinMeb, yinMeb);
		mProgress = caculateProgress(xinMeb, yinMeb);
		refreshDrawable();
		onStartTrackingTouch();
	}

	@Override
	final void onFingerRelease(int xinMeb, int yinMeb) {
		mProgress = caculateProgress(xinMeb, yinMeb);
		refreshDrawable();
		onStopTrackingTouch();
	}

	@Override
	final void onFingerSingleTap(int xinMeb, int yinMeb) {
		super.onFingerSingleTap(xinMeb, yinMeb);
		mProgress = caculateProgress(xinMeb, yinMeb);
		refreshDrawable();
		onStopTrackingTouch();
	}

	@Override
	public void refreshDrawable() {
		if (mProgressObject != null) {
			mProgressObject.setCurrentCount(mProgress);
		}
		if (mThumbDrawableObject != null) {
			float width = mLayoutInfo.getContentWidth();
			float position = mProgress * 1.0f / mMax;
			int maxLeft = (int) (width - mThumbDrawableObject.width) + 2;
			int realDirPos = (int) (width * position - mThumbDrawableObject.width / 2);
			if (realDirPos < 0)
				realDirPos = 0;
			else if (realDirPos > maxLeft)
				realDirPos = maxLeft;
			mThumbDrawableObject.left = realDirPos;
		}
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mOnSeekBarChangeListener = l;
	}

	public synchronized void setProgress(int progress) {
		setProgress(progress, false);
	}
}
