/*
 * Tints the screen with two overlay views added through the window manager: myViewColor holds a
 * color tint and myView a black dim layer, both laid out with mParams. Night mode pairs a
 * transparent tint with half-opaque black, eye protection uses preference colors or the slider
 * conversions, and clearTheme detaches both views. mHasMask records whether the views are
 * attached, and each mask change also saves whether the latest theme was night.
 */
package com.obletec.bplusc.reader.night;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.util.ContextUtil;

public class DayAndNight {
	public static final int DEFALT_EYE_PROTECTION_COLOR_COLOR = 0x1AFF3000;

	public static final int DEFALT_EYE_PROTECTION_COLOR_ALPHA = 0x4D000000;

	public static final int DEFALT_EYE_PROTECTION_COLOR_ALPHA_PROGRESS = 30;

	public static final int DEFALT_EYE_PROTECTION_COLOR_COLOR_PROGRESS = 40;

	private final int mNightColor = 0x7F000000;

	private WindowManager mWindowManager = (WindowManager) ContextUtil.getInstance().getSystemService(
			Context.WINDOW_SERVICE);

	private android.view.WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.TYPE_PHONE, 280, PixelFormat.TRANSLUCENT);

	private boolean mHasMask = false;

	private View myViewColor = new TextView(ContextUtil.getInstance());

	private View myView = new TextView(ContextUtil.getInstance());

	/**
	 * Holder class: the single instance is created when Instance() first touches it, and class
	 * initialization makes that creation happen once.
	 */
	private static class SingletonClassInstence {
		private static final DayAndNight self_ = new DayAndNight();
	}

	public static DayAndNight Instance() {
		return SingletonClassInstence.self_;
	}

	/**
	 * The flag decides between a first addView and a layout update of views that are already
	 * attached.
	 */
	private void updateMask() {
		if (mHasMask) {
			mWindowManager.updateViewLayout(myViewColor, mParams);
			mWindowManager.updateViewLayout(myView, mParams);
		} else {
			mWindowManager.addView(myViewColor, mParams);
			mWindowManager.addView(myView, mParams);
		}
	}

	private void updateNightMask() {
		myViewColor.setBackgroundColor(Color.TRANSPARENT);
		myView.setBackgroundColor(mNightColor);
		updateMask();
		ReaderPreferences.setIsLatestThemeNight(true);
		mHasMask = true;
	}

	public void clearTheme() {
		if (mHasMask) {
			mHasMask = false;
			mWindowManager.removeView(myView);
			mWindowManager.removeView(myViewColor);
		}
	}

	public void closeEyeProtection() {
		if (ReaderPreferences.getNightTheme()) {
			updateNightMask();
		} else {
			clearTheme();
		}
	}

	public void day() {
		if (ReaderPreferences.getEyeProtectionTheme()) {
			openEyeProtection();
		} else {
			clearTheme();
		}
	}

	public int getBlueFilterColor(int blueFilter) {
		// The slider value is scaled into the alpha byte over the fixed color 0xFF3000; 40 gives
		// 40*0.6375=25.5, cut to 25 (0x19), so 0x19FF3000, and only the low 8 bits of the product
		// survive the shift.
		return (int) (blueFilter * 0.6375) << 24 | 0x00FF0000 | 0x00003000 | 0x00000000;
	}

	public int getBrightnessColor(int alpha) {
		// Black with scaled alpha: 30 gives 76.5, cut to 76 (0x4C), so 0x4C000000.
		return (int) (alpha * 2.55) << 24 | 0x00000000 | 0x00000000 | 0x00000000;
	}

	/**
	 * When eye protection is on, this does nothing and the current overlay stays.
	 */
	public void night() {
		if (!ReaderPreferences.getEyeProtectionTheme()) {
			updateNightMask();
		}
	}

	public void openEyeProtection() {
		myViewColor
				.setBackgroundColor(ReaderPreferences.getEyeProtectionColorColor());
		myView.setBackgroundColor(ReaderPreferences.getEyeProtectionColorAlpha());
		updateMask();
		ReaderPreferences.setIsLatestThemeNight(false);
		mHasMask = true;
	}

	/**
	 * Applies both slider values at once and returns the dim color; updateEyeProtectionColor does
	 * the same with its arguments swapped and returns the tint color instead.
	 */
	public int updateEyeProtectionAlpha(int alpha, int blueFilter) {
		int valueAlpha = getBrightnessColor(alpha);
		int valueColor = getBlueFilterColor(blueFilter);
		myViewColor.setBackgroundColor(valueColor);
		myView.setBackgroundColor(valueAlpha);
		updateMask();
		ReaderPreferences.setIsLatestThemeNight(false);
		mHasMask = true;
		return valueAlpha;
	}

	public int updateEyeProtectionColor(int blueFilter, int alpha) {
		int valueAlpha = getBrightnessColor(alpha);
		int valueColor = getBlueFilterColor(blueFilter);
		myViewColor.setBackgroundColor(valueColor);
		myView.setBackgroundColor(valueAlpha);
		updateMask();
		ReaderPreferences.setIsLatestThemeNight(false);
		mHasMask = true;
		return valueColor;
	}

}
