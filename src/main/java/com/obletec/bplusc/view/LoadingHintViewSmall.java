/*
 * Builds one centred ImageView that shows the "loading" drawable as its background, and spins it
 * with a CircleRotateAnimation. The view is sized by screen width. Both constructors set the
 * duration and context before initialize(), because that method needs both. start() sets the
 * animation to repeat forever and records that state, and stop() cancels it and clears the flag
 * that hasStarted() reports.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.ui.ResourcesUtil;

/**
 * Small spinner that rotates a "loading" image with a CircleRotateAnimation of mDuration
 * milliseconds.
 */
public class LoadingHintViewSmall extends FrameLayout {
    private Context mContext;
    private CircleRotateAnimation mAnimation;
    private int mDuration;
    private ImageView mAnimImage;
    private boolean mHasStarted;

    public LoadingHintViewSmall(Context context) {
        super(context);
        // Duration handed to CircleRotateAnimation, in the milliseconds that Animation uses.
        mDuration = 1000;
        mContext = context;
        initialize();

    }

    public LoadingHintViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDuration = 1000;
        mContext = context;
        initialize();
    }

    private void initialize() {

        // The image has to exist before the animation is built, because start() attaches the
        // animation to mAnimImage.
        updateUIResource();
        mAnimation = new CircleRotateAnimation(mDuration);

    }

    private void updateUIResource() {

        mAnimImage = new ImageView(mContext);

        setImageResource(mAnimImage,
                ResourcesUtil.getDrawable(ResourceConfig
                        .getDrawableResource("loading")));
        DisplayMetrics dis = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams params;
        // These are raw pixel sizes chosen by screen-width bucket. For example, a width of 1080
        // falls in the second branch and gives 35×35 px, 1440 or more gives 45×45, and anything
        // under 720 gives 20×20.
        if (dis.widthPixels >= 720 && dis.widthPixels < 1080) {
            params = new LayoutParams(25, 25);
        } else if (dis.widthPixels >= 1080 && dis.widthPixels < 1440) {
            params = new LayoutParams(35, 35);
        } else if (dis.widthPixels >= 1440) {
            params = new LayoutParams(45, 45);
        } else {
            params = new LayoutParams(20, 20);
        }
        params.gravity = Gravity.CENTER;
        mAnimImage.setLayoutParams(params);
        // Clearing the children first keeps exactly one image child if this runs again.
        this.removeAllViews();
        this.addView(mAnimImage);
    }

    public boolean hasStarted() {
        return mHasStarted;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setImageResource(View view, Drawable drawable) {
        // The drawable is set as the view's background, not its image content.
        view.setBackgroundDrawable(drawable);
    }

    public void start() {
        mAnimation.setRepeatMode(Animation.RESTART);
        // A repeat count of -1 is Animation.INFINITE, so the spin continues until stop() cancels
        // it.
        mAnimation.setRepeatCount(-1);
        mAnimImage.startAnimation(mAnimation);
        mHasStarted = true;
    }

    public void stop() {
        if (mAnimation != null) {
            mAnimation.cancel();
            mHasStarted = false;
        }
    }

}
