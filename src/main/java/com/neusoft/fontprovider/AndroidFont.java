/*
 * Adapts Android's TextPaint to the CustomizeFont interface, so the layout engine can measure and
 * style text through one paint object. Most setters forward to the inherited Paint methods. A
 * FontColor's value is unboxed into the paint color. Both drawText overloads do nothing and return
 * 0, and setFontAttribute and destroy are empty.
 */
package com.neusoft.fontprovider;

import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontColor;

public class AndroidFont extends TextPaint implements CustomizeFont {
	private FontColor mFontColor;
	/**
	 * Stays COMMON until setFontProvider replaces it.
	 */
	private FontProvider mFontProvider = FontProvider.COMMON;
	
	public AndroidFont(int style) {
		super(style);
	}

	@Override
	public float getFontHeight() {
		FontMetrics fontMetrics = getFontMetrics();
		// Ascent is negative above the baseline, so the difference is the full height: ascent -30
		// and descent 8 give 38.
		return fontMetrics.descent - fontMetrics.ascent;
	}

	@Override
	public int drawText(String text, int x, int y) {
		// reserverd
		return 0;
	}

	@Override
	public int drawText(String text, int checkLocaction, int len, byte[] bi,
			int start, int count, int textDirection) {
		// reserverd
		return 0;
	}

	@Override
	public void destroy() {

	}

	@Override
	public FontColor getColorAttribute() {
		return mFontColor;
	}

	@Override
	public float getDensity() {
		return density;
	}

	@Override
	public void setColorAttribute(FontColor fontColor) {
		mFontColor = fontColor;
		// Needs a non-null FontColor whose value is an Integer; the cast unboxes it to the color
		// int the paint uses.
		super.setColor((Integer)mFontColor.getValue());
	}

	@Override
	public void setColor(int color) {
		super.setColor(color);
	}

	@Override
	public void setDensity(float density) {
		// Writes the density field inherited from TextPaint, which getDensity reads back.
		this.density = density;
	}

	@Override
	public void setFontAttribute(FontAttribute fontAttribute) {
		
	}

	@Override
	public PathEffect setPathEffect(PathEffect pathEffect) {
		return super.setPathEffect(pathEffect);
	}

	@Override
	public void setStrokeWidth(int width) {
		super.setStrokeWidth(width);
	}

	@Override
	public void setStyle(Style style) {
		super.setStyle(style);
	}

	@Override
	public void setTypeface(Object typeface) {
		// Callers must pass an android Typeface; any other object throws ClassCastException.
		super.setTypeface((Typeface)typeface);
	}

	@Override
	public void setFontProvider(FontProvider fontProvider) {
		mFontProvider = fontProvider;
	}

	@Override
	public FontProvider getFontProvider() {
		return mFontProvider;
	}
}
