/*
 * An image node in page layout. Setters record a local path, width and height strings and a
 * page-image flag before layout. layoutStage1 then asks GraphicHelper to build an ImageObject
 * sized against the parent's layout box, registers it on the parent and copies its size into the
 * parent's content size. Afterwards fitImage moves the object's offsets into the node position,
 * and modifyScale can shrink it to a height cap. Taps pass on only once the object is no longer
 * waiting for its bitmap.
 */
package com.neusoft.html.layout.nodes.widget;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.graphic.GraphicHelper;
import com.neusoft.html.elements.support.graphic.ImageObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;

public class CNImage extends CNView {
	private boolean mIsPageImage = false;
	private String mImageWidth;
	private String mImageHeight;
	private String mLocalPath;
	private ImageObject mImageObject;

	public CNImage(LayoutInfo layoutInfo, EventCallback callback) {
		super(layoutInfo, callback);
	}

	/**
	 * Adds the object's left/top offset to the node position and zeroes the offset, so the drawn
	 * spot stays where it was. This does nothing until layoutStage1 has created the object.
	 */
	public void fitImage() {
		if (mImageObject != null) {
			mLayoutInfo.setPosX(mLayoutInfo.getPosX() + mImageObject.left);
			mLayoutInfo.setPosY(mLayoutInfo.getPosY() + mImageObject.top);
			
			mImageObject.left=0;
			mImageObject.top=0;
		}

	}

	public String getImageHeight() {
		return mImageHeight;
	}

	public String getImageLocalPath() {
		return mLocalPath;
	}

	public String getImageWidth() {
		return mImageWidth;
	}

	@Override
	public boolean isBlock() {
		return false;
	}

	@Override
	public boolean isBlockLayoutNode() {
		return true;
	}

	@Override
	public void layoutStage1(MebPageEntry mebPage, LayoutInfo parent, LayoutStage state, LayoutContext layoutContext) {
		final String localImgPath = getImageLocalPath();
		// Both factories size the image against the parent's layout width and height and
		// mScaleType. Page-image mode only switches which factory is used.
		if (mIsPageImage) {
			mImageObject = GraphicHelper.createPageImageObject(localImgPath, getImageWidth(), getImageHeight(),
					parent.getLayoutWidth(), parent.getLayoutHeight(), mScaleType);
		} else {
			mImageObject = GraphicHelper.createImageObject(localImgPath, getImageWidth(), getImageHeight(),
					parent.getLayoutWidth(), parent.getLayoutHeight(), mScaleType);
		}
		parent.addGraphicsObject(mImageObject);
		parent.setContentWidth(mImageObject.width);
		parent.setContentHeight(mImageObject.height);
		parent.setFakeCharactor('\uE004');
		parent.setLayoutStage(state);
	}

	/**
	 * Shrinks the image when it is taller than maxHeight, keeping the aspect ratio, and updates
	 * this node's content size; it returns true only then. Example: 400x300 with maxHeight 150
	 * gives width (int)(400*150/300)=200 and height 150.
	 */
	public boolean modifyScale(float maxHeight) {
		if (mLayoutInfo == null || mImageObject == null) {
			return false;
		}
		float height = mImageObject.height;
		float width = mImageObject.width;
		if (height > maxHeight) {
			mImageObject.width = (int) (width * maxHeight * 1.0f / height);
			mImageObject.height = (int) maxHeight;
			mLayoutInfo.setContentWidth(mImageObject.width);
			mLayoutInfo.setContentHeight(mImageObject.height);
			return true;
		}
		return false;
	}

	@Override
	void onFingerSingleTap(int xInMeb, int yInMeb) {
		// Taps are dropped before layout and while the image object still waits for its bitmap.
		if (mImageObject != null && !mImageObject.isWaitBmp) {
			super.onFingerSingleTap(xInMeb, yInMeb);
		}
	}

	public void setImageHeight(String positionHeight) {
		mImageHeight = positionHeight;
	}

	public void setImageWidth(String positionWidth) {
		mImageWidth = positionWidth;
	}

	public void setIsPageImage(boolean isPageImageMode) {
		mIsPageImage = isPageImageMode;
	}

	public void setLocalPath(String imgSrc) {
		mLocalPath = imgSrc;
	}

	/**
	 * Opens the zoomed view of this image at the node's rectangle; this does nothing without a
	 * callback or layout info.
	 */
	public void showImageGestureView() {
		if (mEventCallback != null && mLayoutInfo != null) {
			mEventCallback.showZoomedImage(this, getImageLocalPath(), mLayoutInfo.createRect());
		}
	}

}
