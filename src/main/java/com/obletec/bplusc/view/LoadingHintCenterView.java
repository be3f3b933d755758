/*
 * Centered loading indicator: a frame-by-frame animation image placed in the middle of a frame
 * layout. updateUIResource builds the image from the loading_anim resource at a size set by
 * dimensions and replaces any earlier child. start and stop run that animation, and stop and clear
 * also cancel the CircleRotateAnimation created with mDuration of 1200 ms. clear detaches the
 * image and releases the context.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.app.ResourceConfig;

public class LoadingHintCenterView extends FrameLayout {

    private int                 mDuration  = 1200;

    private AnimationDrawable   mAnim      = null;

    private ImageView           mAnimImage;

    private CircleRotateAnimation mAnimation;
    
    private Context				mContext;

    public LoadingHintCenterView(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public LoadingHintCenterView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;

        // On Honeycomb and later, a temporary LayerFrameLayout puts this view on a software layer;
        // the one-argument constructor does not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	LayerFrameLayout tmpLFL = new LayerFrameLayout(this, mContext);
        	tmpLFL.setLayerType(this, View.LAYER_TYPE_SOFTWARE);
		}

        initialize();
    }

    /**
     * Constructors assign mContext before calling this, because updateUIResource creates the
     * ImageView with it.
     */
    private void initialize() {
        updateUIResource();
        mAnimation = new CircleRotateAnimation(mDuration);
    }
    
    public void clear() {
    	if (mAnimImage != null) {
    		mAnimImage.clearAnimation();
    		mAnimImage = null;
    	}
    	if (mAnimation != null) {
    		mAnimation.cancel();
    		mAnimation = null;
    	}
    	mContext = null;
    	removeAllViews();
    	this.setBackgroundDrawable(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void start() {
        if (mAnim != null) {
            mAnim.start();
        }
    }

    public void stop() {
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        if (mAnim != null) {
            mAnim.stop();
        }
    }

    public void updateUIResource() {

        mAnimImage = new ImageView(mContext);
        mAnimImage.setBackgroundResource(ResourceConfig.getAnimResource("loading_anim"));
        // The loading_anim background must be an animation-list, or this cast throws
        // ClassCastException.
        mAnim = (AnimationDrawable) mAnimImage.getBackground();

        int width = (int) (getResources().getDimension(ResourceConfig
                .getDimenResource("loading_imageview_width")));

        int height = (int) (getResources().getDimension(ResourceConfig
                .getDimenResource("loading_imageview_height")));

        FrameLayout.LayoutParams params = new LayoutParams(width,
                height);
        params.gravity = Gravity.CENTER;
        mAnimImage.setLayoutParams(params);

        // Removing the old children first leaves a single image after repeated calls, so mAnim
        // refers to the one shown.
        this.removeAllViews();
        this.addView(mAnimImage);
    }
}
