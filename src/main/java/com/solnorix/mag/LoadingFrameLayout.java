/*
 * Shows a loading spinner made of a circle image, loaded from the asset circle.png, and a second
 * centered image stacked on it in a FrameLayout. start() spins the circle with a
 * CircleRotateAnimation built with DURATION, and stop() cancels it. Both images get their sizes
 * once the view is attached to a window.
 */
package com.solnorix.mag;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.ireader.utils.ImageEngine;
import com.obletec.bplusc.view.CircleRotateAnimation;

/**
 * 功能：一个简单的自定义LoadingVeiw
 */
public class LoadingFrameLayout extends FrameLayout {
	
	private final static int DURATION = 1200;
	
	private ImageView mCircleImage;
	private ImageView mCenterImage;
	private Context mContext;
	private CircleRotateAnimation mAnimation;

	public LoadingFrameLayout(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public LoadingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView(){
		
		mAnimation = new CircleRotateAnimation(DURATION);
		mCircleImage = new ImageView(mContext);
		mCenterImage = new ImageView(mContext);
		
		setImageResource(mCircleImage, "circle.png");
		
		addView(mCircleImage);
		addView(mCenterImage);
	}
	
	private void setImageResource(ImageView v, String path){
		Bitmap bitmap = ImageEngine.initMap(mContext, path);
		v.setImageBitmap(bitmap);
	}
	
	public void start(){
		if(mAnimation != null){
			// Both repeat settings are given INFINITE so the spin runs until stop() is called.
			mAnimation.setRepeatMode(mAnimation.INFINITE);//一直循环
			mAnimation.setRepeatCount(mAnimation.INFINITE);//动画重复的次数
			mCircleImage.startAnimation(mAnimation);
		}
	}
	
	public void stop(){
		if(mAnimation != null){
			mAnimation.cancel();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Sizes are in raw pixels: the circle is 32 by 32 and the center image 22 by 22, since
		// (int)(32*0.7) truncates 22.4.
		FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(32,32);
		par.gravity = Gravity.CENTER;
		mCircleImage.setLayoutParams(par);
		
		par = new FrameLayout.LayoutParams((int)(32*0.7), (int)(32*0.7));
		par.gravity = Gravity.CENTER;
		mCenterImage.setLayoutParams(par);
	}

}
