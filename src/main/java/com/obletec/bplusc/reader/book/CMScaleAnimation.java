package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that controls the scale of an object. You can specify the point
 * to grow the object. By default, the top,left coordinate is 0,0
 * 
 */
public class CMScaleAnimation extends Animation{

    private float mFromX;
    private float mToX;
    private float mFromY;
    private float mToY;

    private float mPivotX;
    private float mPivotY;

    /**
     * Defaults of ABSOLUTE and 0 mean a constructor that never sets the pivot scales about the
     * top-left corner.
     */
    private int mPivotXType = ABSOLUTE;
    private int mPivotYType = ABSOLUTE;
    private float mPivotXValue = 0.0f;
    private float mPivotYValue = 0.0f;

    private Camera camera = new Camera(); 

    /**
     * Constructor used when a ScaleAnimation is loaded from a resource.
     * 
     * @param context Application context to use
     * @param attrs Attribute set from which to read values
     */
    public CMScaleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Listener
    private CMBookAnimView.CMAnimationListener mCMAnimationListener;

    // Previous timeInterpolator
    private float mSavePreTime = 1.0f;

    /**
     * Constructor to use when building a ScaleAnimation from code
     * 
     * @param fromX Horizontal scaling factor to apply at the start of the
     *        animation
     * @param toX Horizontal scaling factor to apply at the end of the animation
     * @param fromY Vertical scaling factor to apply at the start of the
     *        animation
     * @param toY Vertical scaling factor to apply at the end of the animation
     */
    public CMScaleAnimation(float fromX, float toX, float fromY, float toY) {
        // 初始化缩放系数
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;

        // These are overwritten in initialize from the pivot type and value, which stay ABSOLUTE 0
        // here.
        mPivotX = 0;
        mPivotY = 0;
    }

    /**
     * Constructor to use when building a ScaleAnimation from code
     * 
     * @param fromX Horizontal scaling factor to apply at the start of the
     *        animation
     * @param toX Horizontal scaling factor to apply at the end of the animation
     * @param fromY Vertical scaling factor to apply at the start of the
     *        animation
     * @param toY Vertical scaling factor to apply at the end of the animation
     * @param pivotX The X coordinate of the point about which the object is
     *        being scaled, in pixels.
     * @param pivotY The Y coordinate of the point about which the object is
     *        being scaled, in pixels.
     */
    public CMScaleAnimation(float fromX, float toX, float fromY, float toY,
            float pivotX, float pivotY) {
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;

        mPivotXType = ABSOLUTE;
        mPivotYType = ABSOLUTE;
        // Pixel pivots are kept as values and only turned into mPivotX/mPivotY by initialize.
        mPivotXValue = pivotX;
        mPivotYValue = pivotY;
    }

    /**
     * Constructor to use when building a ScaleAnimation from code
     * 
     * @param fromX Horizontal scaling factor to apply at the start of the
     *        animation
     * @param toX Horizontal scaling factor to apply at the end of the animation
     * @param fromY Vertical scaling factor to apply at the start of the
     *        animation
     * @param toY Vertical scaling factor to apply at the end of the animation
     * @param pivotXType Specifies how pivotXValue should be interpreted. One of
     *        Animation.ABSOLUTE, Animation.RELATIVE_TO_SELF, or
     *        Animation.RELATIVE_TO_PARENT.
     * @param pivotXValue The X coordinate of the point about which the object
     *        is being scaled, specified as an absolute number where 0 is the
     *        left edge. (This point remains fixed while the object changes
     *        size.) This value can either be an absolute number if
     *        pivotXType is ABSOLUTE, or a percentage (where 1.0 is 100%)
     *        otherwise.
     * @param pivotYType Specifies how pivotYValue should be interpreted. One of
     *        Animation.ABSOLUTE, Animation.RELATIVE_TO_SELF, or
     *        Animation.RELATIVE_TO_PARENT.
     * @param pivotYValue The Y coordinate of the point about which the object
     *        is being scaled, specified as an absolute number where 0 is the top
     *        edge. (This point remains fixed while the object changes size.)
     *        This value can either be an absolute number if pivotYType is
     *        ABSOLUTE, or a percentage (where 1.0 is 100%) otherwise.
     */
    public CMScaleAnimation(float fromX, float toX, float fromY, float toY,
            int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;

        mPivotXValue = pivotXValue;
        mPivotXType = pivotXType;
        mPivotYValue = pivotYValue;
        mPivotYType = pivotYType;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix m = t.getMatrix();
        float sx = 1.0f;
        float sy = 1.0f;

        // At most one tenth-mark is reported per frame, the lowest one crossed since the previous
        // frame. For example, going from 0.25 to 0.47 crosses 0.3 and 0.4, but only 0.3 is
        // reported. A falling time reports nothing, and 0.0 is reported only after a negative
        // time.
        float[] factors = new float[] {0.0f,0.1f,0.2f,0.3f,0.4f,0.5f,0.6f,0.7f,0.8f,0.9f,1.0f};

        for (int i = 0; i < factors.length; i++) {
            final boolean isInterpolated = mSavePreTime < factors[i] && interpolatedTime >= factors[i];
            if (isInterpolated && mCMAnimationListener != null) {
                mCMAnimationListener.onAnimationInterpolatedTime(this,factors[i]);
                break;
            }
        }
        mSavePreTime = interpolatedTime;

        camera.save();
        // setScale below replaces the whole matrix, so whatever camera.getMatrix writes here is
        // overwritten.
        camera.getMatrix(m);

        // An axis that stays at 1.0 keeps sx at 1. Otherwise the scale is interpolated linearly.
        // For example, from 0.5 to 1.0 at time 0.4 gives 0.5 + 0.5 * 0.4 = 0.7.
        if (mFromX != 1.0f  || mToX != 1.0f) {
            sx = mFromX + ((mToX - mFromX) * interpolatedTime);
        }
        if (mFromY != 1.0f || mToY != 1.0f) {
            sy = mFromY + ((mToY - mFromY) * interpolatedTime);
        }

        // A pivot at the origin uses the two-argument form, which is the same as scaling about
        // (0,0).
        if ((mPivotX == 0) && (mPivotY == 0)) {
            m.setScale(sx, sy);
        } else {
            m.setScale(sx, sy, mPivotX, mPivotY);
        }

        camera.restore();
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Pivots are resolved against the view or parent size, so they are only valid after
        // initialize has run.
        mPivotX = resolveSize(mPivotXType, mPivotXValue, width, parentWidth);
        mPivotY = resolveSize(mPivotYType, mPivotYValue, height, parentHeight);
    }

    public void setInterpolatedListener(CMBookAnimView.CMAnimationListener CMAnimationListener){
        mCMAnimationListener = CMAnimationListener;
    }
}
