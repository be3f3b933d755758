/*
 * Rotation animation that turns a view in whole 30-degree steps around its center. initialize
 * takes the pivot from the view size and sets the stored duration, fill-after and a linear
 * interpolator. cancel sets a flag that makes getTransformation stop producing frames until the
 * next initialize.
 */
package com.obletec.bplusc.view;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class CircleRotateAnimation extends Animation {

    private int   mDuration;

    private int   mCenterX;

    private int   mCenterY;

    private float mPivotX;

    private float mPivotY;

    private boolean mCancel = false;

    public CircleRotateAnimation(int duration) {
        super();
        mDuration = duration;
    }

    /**
     * Progress is cut to twelfths of a turn: 0.1 gives 360*0.1/30 = 1.2, truncated to 1, so 30
     * degrees, and 1.0 gives 360.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // rotate in steps of 30 degrees
        int degree = (int)(360 * interpolatedTime / 30) * 30;
        // A zero pivot, as for a zero-sized view, rotates about the origin.
        if (mPivotX == 0.0f && mPivotY == 0.0f)
            t.getMatrix().setRotate(degree);
        else
            t.getMatrix().setRotate(degree, mPivotX, mPivotY);
    }

    @Override
    public void cancel() {
        setStartTime(Long.MIN_VALUE);
        mCancel = true;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        return mCancel ? false : super.getTransformation(currentTime, outTransformation);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCancel = false;
        mCenterX = width / 2;
        mCenterY = height / 2;
        mPivotX = mCenterX;
        mPivotY = mCenterY;
        setDuration(mDuration);
        setFillAfter(true);
        setInterpolator(new LinearInterpolator());
    }

}
