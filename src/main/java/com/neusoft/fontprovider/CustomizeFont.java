package com.neusoft.fontprovider;

import android.graphics.Paint;
import android.graphics.PathEffect;

import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontColor;

/**
 * Font contract for the layout engine; its paint-style methods match TextPaint, so AndroidFont
 * gets most of them by extending it.
 */
public interface CustomizeFont {
	
	public void setColorAttribute(FontColor fontColor);
	
	public FontColor getColorAttribute();
	
	/** 
	 * set the density 
	 * @param density the density of terminal
	 */
	public void setDensity(float density);
	
	/**
	 * get the height of the font
	 * @return font height
	 */
	public float getFontHeight();
	
	/**
	 * convert the font support into the font style parameters
	 * @param fontAttribute the font style support of layout engine
	 */
	public void setFontAttribute(FontAttribute fontAttribute);
	
	/**
	 * get the font density which set by {@link #setDensity(float)} 
	 * @return font density
	 */
	public float getDensity();
	
	/**
	 * set color
	 * @param color the specified colr the parameter in the method <a>setColor(Color.BLACK)</a>
	 */
	public void setColor(int color);
	
	/**
	 * set pathEffect
	 * @param pathEffect
	 */
	public PathEffect setPathEffect(PathEffect pathEffect);
	
	/**
	 * set style
	 * @param style
	 */
	public void setStyle(Paint.Style style);
	
	/**
	 * set stroke width
	 * @param width
	 */
	public void setStrokeWidth(int width);
	
	/**
	 * Set the text size and position.
	 * The vertical baseline is at the bottom of the characters in the line.
	 * @param text
	 * @param x x coordinate with the right of the text
	 * @param y y coordinate of bottom of the text
	 * @return drawed width of the text
	 */
	public int drawText(String text, int x, int y);
	
	/**
	 * draw text from the given bytes
	 * @param text
	 * @return drawed width of the text
	 */
	public int drawText(String text, int checkLocaction, int len, byte[] bi ,
			int start, int count, int textDirection);
	
	/**
	 * set typeface
	 * @param typeface
	 */
	public void setTypeface(Object typeface);
	
	/**
	 * AndroidFont defaults to FontProvider.COMMON until this is called.
	 */
	public void setFontProvider(FontProvider fontProvider);
	
	/**
	 * Same signatures as the Paint methods, so a Paint subclass satisfies these without extra
	 * code.
	 */
	public Paint.FontMetrics getFontMetrics();
	
	public float getTextSize();

	public void setTextSize(float size);

	public int getTextWidths(String text, float[] widths);

	public float measureText(String text);

	public void setUnderlineText(boolean b);

	public void setFakeBoldText(boolean b);

	public void setTextSkewX(float f);
	
	public FontProvider getFontProvider();
	
	/**
	 * AndroidFont implements this as a no-op.
	 */
	public void destroy();
	
}
