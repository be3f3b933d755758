package com.solnorix.mag;

import android.content.Context;

import viva.vmag.render.adapter.PullToRefreshBase;

/**
 * Holds the Vmag1 gallery at full size.
 */
public class PullToRefreshGallery extends PullToRefreshBase {

	public PullToRefreshGallery(Context context, VmagGallery gallery) {
		super(context, gallery);
	}

	/**
	 * Colour of the text the gallery draws itself, the "loading page N" line.
	 */
	public void setTextColor(int color) {
		// Only Vmag1 draws this text; for any other gallery the call does nothing.
		if (mRefreshableView instanceof Vmag1) {
			((Vmag1) mRefreshableView).setLoadTextColor(color);
		}
	}
}
