/*
 * Relative layout with three loading text lines and a button, bound to its children once inflation
 * finishes. onFinishInflate finds the texts and the button, colors them and moves the first text
 * down by a share of the display height. showAllText and hideAllText toggle visibility, and clear
 * drops the references and backgrounds.
 */
package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.ui.ResourcesUtil;

public class LoadingCancelView extends RelativeLayout {

    private Activity   mParent;

    /**
     * text1's top margin as a share of the display height; 1280 px gives 216 px.
     */
    private final float   topRatio = 0.16875f;

    private TextView   text1;

    private TextView   text2;

    private TextView   text3;

    private Button     mButton;

    /**
     * The context must be an Activity, because its window manager supplies the display height in
     * onFinishInflate.
     */
    public LoadingCancelView(Context context, AttributeSet attr) {
        super(context, attr);

        mParent = (Activity) context;
    }
    
    public void clear() {
    	text1 = null;
    	text2 = null;
    	text3 = null;
        if (mButton != null) {
            mButton.setBackgroundDrawable(null);
            mButton = null;
        }
        mParent = null;
        this.setBackgroundDrawable(null);
    }

    public Button getmButton() {
        return mButton;
    }

    /**
     * Requires onFinishInflate to have run and clear not yet called.
     */
    public void hideAllText() {
    	text1.setVisibility(View.GONE);
    	text2.setVisibility(View.GONE);
    	text3.setVisibility(View.GONE);
    	mButton.setVisibility(View.GONE);
    }

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		int height = mParent.getWindowManager().getDefaultDisplay().getHeight();
		
		text1 = (TextView) findViewById(ResourceConfig
				.getIdResource("loading_data_cancel_view1"));
		text1.setTextColor(ResourcesUtil.getColor(ResourceConfig
				.getColorResource("Unite_Black_Text")));
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text1
				.getLayoutParams();
		params.topMargin = (int) (height * topRatio);

		text2 = (TextView) findViewById(ResourceConfig
				.getIdResource("loading_data_cancel_view2"));
		text2.setTextColor(ResourcesUtil.getColor(ResourceConfig
				.getColorResource("Unite_Black_Text")));

		text3 = (TextView) findViewById(ResourceConfig
				.getIdResource("loading_data_cancel_view3"));
		
		mButton = (Button) findViewById(ResourceConfig
				.getIdResource("loading_data_cancel_button"));
		mButton.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig
				.getDrawableResource("button_background")));
		mButton.setTextColor(ResourcesUtil.getColor(ResourceConfig
				.getColorResource("Unite_Black_Text")));
	}

    /**
     * text2 is not made visible here, so after hideAllText it stays gone.
     */
    public void showAllText() {
        text1.setVisibility(View.VISIBLE);
        text3.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.VISIBLE);
    }
}
