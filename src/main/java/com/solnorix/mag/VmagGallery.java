/*
 * Gallery subclass through which the reader drives either magazine engine without knowing which
 * one it holds. Subclasses must supply the abstract lifecycle, paging, catalog-check and text
 * methods. Every other method here is optional and needs overriding only where an engine supports
 * it. isOnline is left for subclasses to set and read.
 */
package com.solnorix.mag;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Gallery;

/**
 * Base of the two magazine engines (Vmag1 for vmag2002, Vmag2 for vmag2012): the members Vmag
 * calls. A member only one engine has does nothing, or answers null/false, in the other.
 */
public abstract class VmagGallery extends Gallery {
	// 是否是线上书
	protected boolean isOnline = false;

	public VmagGallery(Context context) {
		super(context);
	}

	public abstract void cleanData();

	public abstract void reStart(int pageNumber, boolean isOnline);

	public abstract void jumpPage(int pageNumber);

	public abstract int getCurPageNum();

	public abstract int getPageCount();

	public abstract boolean isHasCatalog();

	public abstract boolean isCatalog();

	public abstract void showCatalog();

	public abstract void setPageData(int state, int n, byte[] data);

	public abstract void setTextView(int text_size, int text_color, int b_color, float multiple, boolean isNightModeFalse);

	/**
	 * Null means the engine supplies no navigation bar view, so a caller must check for null
	 * before adding it.
	 */
	public View getNavBarView() {
		return null;
	}

	/**
	 * Returns false unless an engine overrides it; GobackPrevPage below has the same default.
	 */
	public boolean HandleKeyBackEvent() {
		return false;
	}

	public void PlayVideoCallback(String objectId, String resourceId) {
	}

	public boolean GobackPrevPage() {
		return false;
	}

	/**
	 * Empty by default, so an engine with nothing to free can be released without an override.
	 */
	public void release() {
	}

	public void setTitileHeight(int t_height, int b_height) {
	}

	public void notifyRes(byte[] data, int pageType, int n) {
	}

	public void setTextViewMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
	}

	public void prevPage() {
	}

	public void nextPage() {
	}

	public void setAutoPlay(int time) {
	}

	public void setHasDivider(boolean hasDivider) {
	}

	/**
	 * The catalog setters below store nothing here; their values take effect only in an engine
	 * that overrides them.
	 */
	public void setCatalogBgImg(int id) {
	}

	public void setCatalogBgColor(int color) {
	}

	public void setCatalogTitleHeight(int height) {
	}

	public void setCatalogTitleHeight2(int height) {
	}

	public void setCatalogTitleImg(int id) {
	}

	public void setCatalogTitleImg2(int id) {
	}

	public void setCatalogItemHeight(int height) {
	}

	public void setCatalogItemText(int text_size, int text_color) {
	}

	public void setCatalogTitleText(int text_size, int text_color) {
	}

	public void setCatalogSecondTitleText(int text_size, int text_color) {
	}

	public void setTitleMargin(int margin) {
	}

	public void setTitleMargin2(int margin) {
	}

	public void setCatalogItemMargin(int margin) {
	}

	public void setCatalogItemBgResId(int resId) {
	}

	public void setTitleText(String titleText) {
	}

	public void setTitleText2(String titleText) {
	}

	public void setTitleLocation(int location) {
	}

	public void setTitleLocation2(int location) {
	}

	public void setCatalogTitleTypeface(Typeface tf, int style) {
	}

	public void setCatalogTitleTypeface2(Typeface tf, int style) {
	}

	public void setCatalogItemTypeface(Typeface tf, int style) {
	}

	public void setCatalogSummaryText(int text_size, int text_color) {
	}

	public void setCatalogFreeImage(int resId, int width, int height) {
	}

	public void setCatalogItemLine(int line_width, int line_color) {
	}
}
