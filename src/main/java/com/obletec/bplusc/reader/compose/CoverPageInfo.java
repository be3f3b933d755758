/*
 * A page that shows a cover image instead of text, holding its path and an optional decoded
 * bitmap; PageInfo treats any instance as a media page and never as a page without text.
 */
package com.obletec.bplusc.reader.compose;

import android.graphics.Bitmap;

public class CoverPageInfo extends PageInfo {
	private boolean mIsCoverPage = true;
	private String mCoverPath = null;

	private Bitmap mCoverBmp = null;

	public CoverPageInfo(String coverPath) {
		mCoverPath = coverPath;
	}

	public CoverPageInfo(String coverPath, Bitmap bitmap) {
		mCoverPath = coverPath;
		mCoverBmp = bitmap;
	}

	@Override
	public void clear() {
		// Recycles the bitmap to release its pixels, skipping one that is already recycled, then
		// nulls the path and bitmap so both getters return null.
		super.clear();
		if(mCoverBmp != null && !mCoverBmp.isRecycled()){
			mCoverBmp.recycle();
		}
		mIsCoverPage = false;
		mCoverBmp = null;
		mCoverPath = null;
	}

	/**
	 * @return the mCoverBmp
	 */
	public Bitmap getCoverBitmap() {
		return mCoverBmp;
	}
	
	public String getCoverPath(){
		return mCoverPath;
	}

	/**
	 * Only swaps the reference; a bitmap set earlier is not recycled here.
	 */
	public void setCoverBitmap(Bitmap coverBitmap){
		mCoverBmp = coverBitmap;
	}
}
