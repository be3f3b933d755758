/*
 * Plays a frame animation taken from the background of a child image view, which is looked up once
 * inflation is done, and consumes every touch so that views beneath get none. start() posts a
 * Runnable, so the animation begins on the UI thread once the current message finishes. stop()
 * halts it. clear() drops both references and the children, so any later start or stop does
 * nothing.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.app.ResourceConfig;

public class LoadingHintView extends LinearLayout {

    private AnimationDrawable mLoadingAnim = null;
    private ImageView mLoadingImageView = null;

    class Starter implements Runnable{

        /**
         * 动画声明时是stop的状态，通过 post 在UI线程中启动动画。
         * @see LoadingHintView#post
         */
        public void run() {
            if (null != mLoadingAnim) {
                mLoadingAnim.start();
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mLoadingImageView = (ImageView) findViewById(ResourceConfig.getIdResource("loading_data_img"));
        // The cast needs the image's background to be an AnimationDrawable, and the id must
        // resolve to a child view. Otherwise inflation fails here.
        mLoadingAnim = (AnimationDrawable) (mLoadingImageView.getBackground());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // Returning true for every event keeps taps from reaching the content under the loading
        // hint.
        return true;
    }

    public LoadingHintView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void clear() {
        if (null != mLoadingImageView) {
            mLoadingImageView.setBackgroundDrawable(null);
            mLoadingImageView = null;
        }
        if (null != mLoadingAnim) {
            mLoadingAnim = null;
        }
        this.removeAllViews();
        this.setBackgroundDrawable(null);
    }

    public void start(){
        // If clear() runs before the Runnable does, it finds mLoadingAnim null and skips starting.
        post(new Starter());
    }

    public void stop(){
        if(mLoadingAnim != null){
            mLoadingAnim.stop();
        }
    }
}
