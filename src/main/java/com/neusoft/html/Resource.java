/*
 * Holds process-wide rendering settings in static state: lookup tables for colors, drawable IDs
 * and custom fonts, keyed by the string constants below, plus the extra-title line space, line
 * width and style. Constructing any subclass first resets the media-background color, the
 * extra-title color and the title settings to defaults, then calls initResource so the subclass
 * can override them. Because everything is static, the most recent construction wins for every
 * reader. The static getters also work before any instance exists; then only the field
 * initializers apply, and every color lookup returns white.
 */
package com.neusoft.html;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public abstract class Resource {
	/**
	 * All three maps are shared by every instance and subclass, so one registration is visible to
	 * every reader.
	 */
	private static Map mDrawableResource = new HashMap();
	private static Map mColorValues = new HashMap();
	private static Map mCustomFont = new HashMap();

	public Resource() {
		setColor(COLOR_MEDIA_BACKGROUND, Color.WHITE);
		setColor(COLOR_EXTRAL_TITLE, Color.BLACK);
		setExtralTitleStyle(DEFAULT_EXTRAL_TITLE_STYLE);
		setExtralTitleStyle(DEFAULT_EXTRAL_TITLE_STYLE);
		setExtralTitleLineSpace(DEFAULT_EXTRAL_LINE_SPACE);
		setExtralTitleLineWidth(DEFAULT_EXTRAL_LINE_WIDTH);
		// Runs last, so values the subclass sets here take precedence over the defaults above. It
		// is called from the base constructor, before the subclass's own field initializers have
		// run.
		initResource();
	}

	protected abstract void initResource();

	public static int getColor(String key) {
		Object value = mColorValues.get(key);
		if (value != null) {
			return (Integer)value;
		} else {
			// A key that was never set reads back as white.
			return Color.WHITE;
		}
	}

	public static String getCustomFont(String key) {
		// Normalized the same way as in setCustomFont, so "Times New Roman" and "timesnewroman"
		// hit the same entry. A null key throws NullPointerException, and an unregistered key
		// returns null.
		key = key.replaceAll(" ", "").toLowerCase();
		return (String)mCustomFont.get(key);
	}

	public static int getDrawable(String key) {
		Object value = mDrawableResource.get(key);
		if (value != null) {
			return (Integer) value;
		} else {
			return 0;
		}
	}

	private static float extral_title_line_space = 0.6f;
	
	public static float getExtralTitleLineSpace() {
		return extral_title_line_space;
	}
	
	private static int extral_title_line_width = 1;
	
	public static int getExtralTitleLineWidth() {
		return extral_title_line_width;
	}
	
	private static String extral_title_style = Resource.DEFAULT_EXTRAL_TITLE_STYLE;
	
	public static String getExtralTitleStyle() {
		return extral_title_style;
	}
	
	public static void setColor(String key, int color) {
		mColorValues.put(key, color);
	}

	public static void setCustomFont(String key, String className) {
		key = key.replaceAll(" ", "").toLowerCase();
		// The stored class name is normalized too, so "My Font" is stored as "myfont".
		className = className.replaceAll(" ", "").toLowerCase();
		mCustomFont.put(key, className);
	}

	public static void setDrawable(String key, int resourceID) {
		mDrawableResource.put(key, resourceID);
	}
	
	public static void setExtralTitleLineSpace(float space) {
		extral_title_line_space = space;
	}
	
	public static void setExtralTitleLineWidth(int width) {
		extral_title_line_width = width;
	}
	
	public static void setExtralTitleStyle(String style) {
		extral_title_style = style;
	}

	public final static String IMAGE_DEFAULT = "default_image";
	public static final String COLOR_EXTRAL_TITLE = "color_extral_title";
	public final static String RADIO_CHECKED = "radio_checked";
	public final static String RADIO_UNCHECKED = "radio_unchecked";
	public static final String COLOR_MEDIA_BACKGROUND = "color_media_background";
	public static final String BUTTON_RELEASE = "button_release";
	public static final String BUTTON_PRESSED = "button_pressed";
	public static final String NOTE_PRESSED = "note_pressed";
	public static final String NOTE_RELEASED = "note_release";
	
	public static final String EXTRAL_TITLE_LINE_SPACE = "extral_title_line_space";//标题间距
	public static final String EXTRAL_TITLE_LINE_WIDTH = "extral_title_line_width";
	public static final String DEFAULT_EXTRAL_TITLE_STYLE = "font-weight:bold;text-indent:0em;font-size:1.33em;margin:2em 0em 1em 0em;line-height:1em";
	public static final int DEFAULT_EXTRAL_LINE_WIDTH = 1;
	public static final float DEFAULT_EXTRAL_LINE_SPACE = 0.6f;
	public static final String VIDEO_BACKGROUND="video_background";
	public static final String VIDEO_PLAY_PRESSED="video_pressed";
	public static final String VIDEO_PLAY_RELEASE="video_release";
	public static final String AUDIO_PLAY_PRESSED = "audio_play_pressed";
	public static final String AUDIO_PAUSE_PRESSED = "audio_pause_pressed";
	public static final String AUDIO_PLAY_RELEASE = "audio_play_release";
	public static final String AUDIO_PAUSE_RELEASE = "audio_pause_release";
	public static final String AUDIO_SEEKBAR_THUMB = "audio_seekbar_thumb";
}
