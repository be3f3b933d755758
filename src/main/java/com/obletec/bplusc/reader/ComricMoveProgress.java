/*
 * Progress panel, inflated from the progress_panel layout, that shows and hides itself with a 500
 * ms alpha fade.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.ResourceConfig;

/**
 * 带淡入淡出动画的进度面板
 */
public class ComricMoveProgress extends RelativeLayout {
    /**
     * Wrap-content FrameLayout params anchored at the top left.
     */
    public FrameLayout.LayoutParams DEFAULT_PARAMS = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
    Context mContext;

    public ComricMoveProgress(Context context) {
        // Delegates to the two-argument constructor, which does the inflation.
        this(context, null);
        mContext=context;
    }

    protected ComricMoveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceConfig.getLayoutResource("progress_panel"), this, true);
    }
    
    /**
     * Starts the alpha animation, then sets the final visibility at once rather than when the
     * animation ends.
     */
    private  void fade(int visibility, float startAlpha, float endAlpha) {
        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(500);
        startAnimation(anim);
        setVisibility(visibility);
    }

    public void hide() {
        // Fades only when the visibility actually changes, so repeated hide or show calls do not
        // restart the animation.
        if (getVisibility() == View.VISIBLE) {
            fade(View.GONE, 1.0f, 0.0f);
        }
    }

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            fade(View.VISIBLE, 0.0f, 1.0f);
        }
    }
}
