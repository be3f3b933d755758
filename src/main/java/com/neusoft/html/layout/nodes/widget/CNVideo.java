/*
 * Lays out a video widget as a box of fixed aspect ratio holding a preview image, a play button
 * over that image and a row of three quality radio buttons, and reports play and quality requests
 * through the EventCallback. layoutStage1 sizes the content and adds the background object, while
 * setLayoutInformation rebuilds every child node with positions derived from the layout width.
 * mMediaUrl is the shared state: setData sets it, the radio listener replaces it, and clicks on
 * the image or play button hand it to playVideo. refreshQualityDrawable reads all three radio
 * buttons, so setLayoutInformation has to create them before layoutStage1 or setData calls it.
 */
package com.neusoft.html.layout.nodes.widget;

import android.util.Log;

import com.neusoft.html.Resource;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.graphic.MediaBackgoundColorObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;
import com.neusoft.html.layout.nodes.widget.interactive.MediaData;
import com.neusoft.html.layout.nodes.widget.interactive.MediaQuality;
import com.neusoft.html.layout.nodes.widget.interactive.ScaleType;

public class CNVideo extends CNView{
	
	/**
	 * All five ratios scale from the layout width: the height is 0.67 of it, the preview spans
	 * 0.97 of it with a 0.5628 aspect, padding is 0.015 of it, and the play button is 0.3 of the
	 * preview height.
	 */
	private static final float WH_RATIO = (float) 0.67 ;
	private static final float PLAY_RATIO = (float) 0.3 ;
	private static final float IMGW_RATIO = (float) 0.97 ;
	private static final float IMGWH_RATIO = (float) 0.5628 ;
	private static final float IMG_PADDING_RATIO = (float) 0.015 ;
	
	/**
	 * Both start as empty objects, so clicks and refreshQualityDrawable have non-null values
	 * before setData runs; mMediaUrl is the resource passed to each playVideo and
	 * changeVideoQuality call.
	 */
	MediaData mData= new MediaData();
	MediaData.MediaUrl mMediaUrl = new MediaData.MediaUrl();

	/**
	 * setLayoutInformation replaces these on each call, and the listeners compare against these
	 * references, so they are the same objects held in mChildrenNodes.
	 */
	CNButton mPlayButton;
	CNImage mShotImage;

	CNRadioButton mLRadioButton;
	CNRadioButton mMRadioButton;
	CNRadioButton mHRadioButton;

	/**
	 * A checked button unchecks the other two and picks its quality, while an unchecked event
	 * keeps the MEDIUM default. If mData has a resource for that quality, it becomes mMediaUrl,
	 * and only a checked event reports it through changeVideoQuality. If there is none, the checks
	 * are reset to match the current mMediaUrl and the widget rect is redrawn. For example,
	 * checking HIGH with no high-quality resource snaps the checks back to the previous quality.
	 */
	private CNButton.OnCheckedChangeListener mRadioCheckedChangeListener = new CNButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CNButton buttonView, boolean isChecked) {
			MediaQuality quality = MediaQuality.MEDIUM;
			if(buttonView == mLRadioButton && isChecked) {
				mMRadioButton.setChecked(false);
				mHRadioButton.setChecked(false);
				quality = MediaQuality.LOW;
			}
			else if(buttonView == mMRadioButton && isChecked) {
				mLRadioButton.setChecked(false);
				mHRadioButton.setChecked(false);
				quality = MediaQuality.MEDIUM;
			}
			else if(buttonView == mHRadioButton && isChecked) {
				mLRadioButton.setChecked(false);
				mMRadioButton.setChecked(false);
				quality= MediaQuality.HIGH;
			}			
			MediaData.MediaUrl mediaUrl = mData.findQualityResource(quality);
			if(mediaUrl != null) {
				mMediaUrl = mediaUrl;
				if(isChecked && mEventCallback != null) mEventCallback.changeVideoQuality(CNVideo.this, mMediaUrl);
			}
			else {
				refreshQualityDrawable();
				if(mEventCallback != null) mEventCallback.invalidate(mLayoutInfo.createRect());
			}
		}
	};
	
	/**
	 * Checks only the button matching the quality of mMediaUrl, using MEDIUM when mMediaUrl is
	 * null, and unchecks the other two.
	 */
	final void refreshQualityDrawable() {
		MediaQuality currentQuality = mMediaUrl!=null? mMediaUrl.mQuality :MediaQuality.MEDIUM;
		switch(currentQuality) {
		case LOW:
			mHRadioButton.setChecked(false);
			mMRadioButton.setChecked(false);
			mLRadioButton.setChecked(true);
			break;
		case MEDIUM:
			mHRadioButton.setChecked(false);
			mMRadioButton.setChecked(true);
			mLRadioButton.setChecked(false);
			break;
		case HIGH:
			mHRadioButton.setChecked(true);
			mMRadioButton.setChecked(false);
			mLRadioButton.setChecked(false);
			break;
		}
	}

	public CNVideo(LayoutInfo detail, EventCallback eventCallback) {
		super(detail,eventCallback);
	}

	@Override
	public void layoutStage1(MebPageEntry page, LayoutInfo currentLayoutInfo, LayoutStage layoutstage, LayoutContext context) {
		Log.i("", "zxc video layoutstage!");
		// The content height is fixed from the width alone; a width of 1000 gives a 1000 by 670
		// content box.
		float videoWidth = currentLayoutInfo.getLayoutWidth();
		float videoHeight = videoWidth * WH_RATIO;
		
		currentLayoutInfo.setContentWidth(videoWidth);
		currentLayoutInfo.setContentHeight(videoHeight);
//动态布局
		currentLayoutInfo.insertGraphicsObject(new MediaBackgoundColorObject(0, 0, videoWidth,
				videoHeight), 0);
		
		// Setting the stage here lets setData refresh the radio buttons later, because setData
		// skips that refresh while the stage is NONE.
		currentLayoutInfo.setLayoutStage(layoutstage);

		refreshQualityDrawable();
	}

	public void setData(MediaData data) {
		mData = data;
		// matchResource picks the entry for the data's src; when nothing matches, an empty
		// MediaUrl is used, so mMediaUrl is never null after this call.
		mMediaUrl = MediaData.matchResource(mData, mData.src);
		if(mMediaUrl == null) mMediaUrl = new MediaData.MediaUrl();
		if(mLayoutInfo != null && mLayoutInfo.getLayoutStage() != LayoutStage.NONE) {
			refreshQualityDrawable();
		}
	}
    	
	@Override
	public boolean setLayoutInformation(MebPageEntry page,
			LayoutInfo currentLayoutInfo, LayoutContext context) {
		float videoX = currentLayoutInfo.getPosX();
		float videoY = currentLayoutInfo.getPosY();
		float videoWidth = currentLayoutInfo.getLayoutWidth();
		// Example with width 1000: height 670, preview at offset (15,15) sized 970 by about 545.9,
		// radio row 15 below the preview with height 670-545.9-45 ≈ 79.1, row width 970-60 = 910
		// starting at offset 45, so each radio cell is about 303.3 wide.
		float videoHeight = videoWidth * WH_RATIO;
		
		float playX , playWidth;
		float playHeight;
		float prevY , prevX;
		float prevW , prevH;
		float radioY , radioW , radioX;
		float radioH;
		float areaWidth;
		
		prevX = videoX + videoWidth * IMG_PADDING_RATIO;
		prevY = videoY + videoWidth * IMG_PADDING_RATIO;
		prevW = videoWidth * IMGW_RATIO;
		prevH = videoWidth * IMGW_RATIO * IMGWH_RATIO;
		radioY = prevY + prevH + videoWidth * IMG_PADDING_RATIO;
		radioH = videoHeight - prevH - videoWidth * IMG_PADDING_RATIO * 3;
		areaWidth = prevW -  videoWidth * IMG_PADDING_RATIO * 4;
		radioX = videoX + (videoWidth - areaWidth)/2 ;
		radioW = areaWidth / 3;
			
			{
			// Clearing first keeps repeated layout passes from stacking duplicate children; the
			// add order (image, low, medium, high, play) is the order in which CNView.onTouchEvent
			// offers events to them.
			mChildrenNodes.clear();
			LayoutInfo imgInfo = new LayoutInfoImpl(page);
			mShotImage = new CNImage(imgInfo ,page);
			// imageAttr holds the path at index 0, the height at 1 and the width at 2, all as
			// strings; a null or blank path falls back to the preview box size converted to text.
			String strPath= mData.imageAttr[0];
			mShotImage.setLocalPath(strPath);				
			mShotImage.setScaleType(ScaleType.FILL);
			// A click on the preview image starts playback just as the play button does.
			mShotImage.setOnClickListener(mOnClickListener);
			//如果video中图片路径为空，则使用默认宽高，如果不为空则使用原图宽高
			if(strPath != null&&strPath.trim().length()!=0){
			mShotImage.setImageHeight(mData.imageAttr[1]);
			mShotImage.setImageWidth(mData.imageAttr[2]);
			}else{
			mShotImage.setImageHeight((prevH) + "");
			mShotImage.setImageWidth((prevW) + "");
			}
			mChildrenNodes.add(mShotImage);
			imgInfo.setPosX(prevX);
			imgInfo.setPosY(prevY);
			imgInfo.setLayoutWidth(prevW);
			imgInfo.setLayoutHeight(prevH);
		}
				
		{//L				
			LayoutInfo mqLayoutInfo = new LayoutInfoImpl(page);
			mLRadioButton = new CNRadioButton(mqLayoutInfo ,true ,page);
			mLRadioButton.setOnCheckedChangeListener(mRadioCheckedChangeListener);
			mLRadioButton.setText("流畅");
			mLRadioButton.setScaleType(ScaleType.CENTER_LEFT);
			mChildrenNodes.add(mLRadioButton);
			// The three cells sit side by side at radioX, radioX + radioW and radioX + 2 * radioW,
			// each radioW wide.
			mqLayoutInfo.setPosX(radioX);
			mqLayoutInfo.setPosY(radioY);
			mqLayoutInfo.setLayoutWidth(radioW);
			mqLayoutInfo.setLayoutHeight(radioH);
			
		}
		{//M              
			LayoutInfo lqLayoutInfo = new LayoutInfoImpl(page);
			mMRadioButton = new CNRadioButton(lqLayoutInfo,false,page);
			mMRadioButton.setOnCheckedChangeListener(mRadioCheckedChangeListener);
			mMRadioButton.setText("标清");
			mMRadioButton.setScaleType(ScaleType.CENTER);
			mChildrenNodes.add(mMRadioButton);
			lqLayoutInfo.setPosX(radioX +radioW);
			lqLayoutInfo.setPosY(radioY);        	
			lqLayoutInfo.setLayoutWidth(radioW);
			lqLayoutInfo.setLayoutHeight(radioH);
		}
		{           
			//hHighQuality
			LayoutInfo hqLayoutInfo = new LayoutInfoImpl(page);
			mHRadioButton = new CNRadioButton(hqLayoutInfo,false,page);
			mHRadioButton.setOnCheckedChangeListener(mRadioCheckedChangeListener);
			mHRadioButton.setText("高清");
			mHRadioButton.setScaleType(ScaleType.CENTER_RIGHT);
			mChildrenNodes.add(mHRadioButton);
			hqLayoutInfo.setPosX(radioX + radioW * 2);
			hqLayoutInfo.setPosY(radioY);        	
			hqLayoutInfo.setLayoutWidth(radioW);
			hqLayoutInfo.setLayoutHeight(radioH);
		}
		
		{
			/**Play**/
			playHeight = prevH * PLAY_RATIO;
			// The play button is a square 0.3 of the preview height, centred horizontally in the
			// whole widget and vertically within the preview height measured from videoY; with
			// width 1000 it is about 163.8 wide at offset (418.1, 191.1).
			playWidth = prevH * PLAY_RATIO;
			playX = videoX + (videoWidth - playWidth) / 2;

			LayoutInfo playLayoutInfo = new LayoutInfoImpl(page);
			mPlayButton = new CNButton(playLayoutInfo, page);
			mPlayButton.setOnClickListener(mOnClickListener);
			mPlayButton.setText("");
			mPlayButton.setCheckStateResId(Resource.getDrawable("video_release"), Resource.getDrawable("video_pressed"));
			mChildrenNodes.add(mPlayButton);
			playLayoutInfo.setPosX(playX);
			playLayoutInfo.setPosX(playX);
			playLayoutInfo.setPosY(videoY + (prevH - playHeight) / 2);
			playLayoutInfo.setLayoutWidth(playWidth);
			playLayoutInfo.setLayoutHeight(playHeight);
		}

		return true;
	}

	/**
	 * The image and the play button both start playback with the current mMediaUrl and the same
	 * third argument of 1; clicks from any other view are ignored.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(CNView view) {
			if (view == mShotImage) {
				if(mEventCallback != null) mEventCallback.playVideo(CNVideo.this, mMediaUrl, 1);
			} else if (view == mPlayButton) {
				if(mEventCallback != null) mEventCallback.playVideo(CNVideo.this, mMediaUrl, 1);
			}
		}
	};
}
