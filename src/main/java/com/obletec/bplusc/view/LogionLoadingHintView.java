/*
 * Runs a frame animation on the layout's first child, which must be an ImageView. After inflation,
 * that child's background is set to the "logion_anim" animation resource. Every window focus
 * change calls start(), on gaining focus and on losing it, so the animation does not depend on an
 * explicit call. The view consumes all touches. clear() stops the animation and drops the image,
 * the animation and the context.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.ResourceConfig;

public class LogionLoadingHintView extends RelativeLayout {
    ImageView mLogionLoadingHintImage;
    AnimationDrawable mLoginAnim;
    Context mContext;
    private long INTERVAL_TIME = 3000;

    public LogionLoadingHintView(Context context) {
        super(context);
    }

    public LogionLoadingHintView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Only this constructor stores the context. The one-argument constructor leaves mContext
        // null.
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the child by position, so the ImageView has to be the first child in the layout
        // XML or the cast throws.
        mLogionLoadingHintImage = (ImageView)this.getChildAt(0);
        
        //update ui resource
        updateUIResource();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        return true;
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // This runs for both true and false, so losing window focus also calls start().
        start();
    }

    public void start(){
        if (mLoginAnim != null) {
            mLoginAnim.start();
        }
    }
    public void stop(){
        if (mLoginAnim != null) {
            mLoginAnim.stop();
        }
    }
    
    public void updateUIResource()
    {
        //login animation resource
        mLogionLoadingHintImage.setBackgroundResource(ResourceConfig.getAnimResource("logion_anim"));
        // This reads back the drawable just set. The cast holds only if the resource is an
        // animation-list.
        mLoginAnim = (AnimationDrawable) (mLogionLoadingHintImage.getBackground());
    }
    
    public void clear() {
        if (null != mLogionLoadingHintImage) {
            mLogionLoadingHintImage.clearAnimation();
            mLogionLoadingHintImage.setBackgroundDrawable(null);
            mLogionLoadingHintImage = null;
        }
        // Once this reference is null, start() and stop() skip their null-guarded bodies.
        if (null != mLoginAnim) {
            mLoginAnim.stop();
            mLoginAnim = null;
        }        
        mContext = null;      
    }
}
